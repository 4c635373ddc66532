package com.solsalio.cardstore.client.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

/**
 * 门店收款二维码
 */
public class ShopCodeFragment extends Fragment {

    private static final int CODE_SIZE = 400;
    ImageView ivCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shopcode, container, false);
        ivCode = (ImageView) root.findViewById(R.id.iv_code);
        Shop shop = Application.getCurShop();
        Member member = Application.getCurMember();
        if (shop != null && member != null) {
            Intent intent = new Intent(getActivity(), ShopService.class);
            intent.setAction(ShopService.ACTION_GET_SHOPCODE);
            intent.putExtra(ShopService.ARGS_STORE_ID, shop.Id);
            intent.putExtra(ShopService.ARGS_STORE_USERID, member.Id);
            getActivity().startService(intent);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.ShopCode code) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(code.shopCode, BarcodeFormat.QR_CODE, CODE_SIZE, CODE_SIZE);
        int[] pixels = new int[CODE_SIZE * CODE_SIZE];
        for (int y = 0; y < CODE_SIZE; y++) {
            for (int x = 0; x < CODE_SIZE; x++) {
                pixels[y * CODE_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, CODE_SIZE, CODE_SIZE, Bitmap.Config.ARGB_8888);
        ivCode.setImageBitmap(bitmap);
        ivCode.setContentDescription(code.shopCode);
    }
}
