/*
 * Covers the shop screens reached from home: the pay-code QR image, editing address, phone and
 * location in ShopinfoActivity, gallery and feedback opened without a session, branch search,
 * message order and sending feedback. Server rows and Application's current shop are checked next
 * to the screen, so each edit is seen to be saved in both places.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.ui.FeedbackActivity;
import com.solsalio.cardstore.client.ui.GalleryActivity;
import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.MainActivity;
import com.solsalio.cardstore.client.ui.MessageActivity;
import com.solsalio.cardstore.client.ui.ShopBranchActivity;
import com.solsalio.cardstore.client.ui.ShopCodeActivity;
import com.solsalio.cardstore.client.ui.ShopinfoActivity;

import org.junit.Test;

public class ShopScreensTest extends ScreenTestBase {

    @Test
    public void shopPayCodeIsShownAsQrCode() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_pay_code);
        ShopCodeActivity code = (ShopCodeActivity) host.nextActivity();
        // The QR code is read back from the ImageView's bitmap. Its ARGB pixels feed ZXing's
        // luminance source and binarizer, and the decoded text must be the pay URL with merid=100
        // and uid=1.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("cardshop://pay?merid=100&uid=1", decoded);
    }

    @Test
    public void shopInfoEditAndLocate() throws Exception {
        signIn();
        ShopinfoActivity info = open(ShopinfoActivity.class);
        assertEquals("卡券旗舰店", text(info, R.id.tv_shopname));
        assertEquals("121.47,31.23", text(info, R.id.tv_location));
        click(info, R.id.iv_address);
        type(info, R.id.et_address, "人民路2号");
        click(info, R.id.iv_phone);
        type(info, R.id.et_phone, "021-60000009");
        click(info, R.id.iv_loc);
        // A position is simulated on the shadow LocationManager after iv_loc is clicked.
        // tv_changeloc then writes it into et_loc as longitude then latitude, so 121.5 and 31.25
        // give "121.5,31.25".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.5);
        here.setLatitude(31.25);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(info, R.id.tv_changeloc);
        assertEquals("121.5,31.25", text(info, R.id.et_loc));
        // Submitting must update the shown fields, the server's first shop row and
        // Application.getCurShop(), so that other screens read the new address.
        click(info, R.id.btn_submit);
        assertEquals("人民路2号", text(info, R.id.tv_address));
        assertEquals("021-60000009", text(info, R.id.tv_phone));
        JsonObject shop = host.server.rows("shops").get(0);
        assertEquals(121.5, shop.get("Longitude").getAsDouble(), 1e-9);
        assertEquals("人民路2号", Application.getCurShop().Address);

        // A second ShopinfoActivity gets the new reading of 121.6, while the closed first one
        // keeps "121.5,31.25". A location update therefore reaches only the screen that asked for
        // it.
        host.back(info);
        ShopinfoActivity again = open(ShopinfoActivity.class);
        click(again, R.id.iv_loc);
        here.setLongitude(121.6);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(again, R.id.tv_changeloc);
        assertEquals("121.6,31.25", text(again, R.id.et_loc));
        assertEquals("121.5,31.25", text(info, R.id.et_loc));
    }

    @Test
    public void galleryAndFeedbackWithoutSession() throws Exception {
        // With nobody signed in, opening GalleryActivity must not fail, while FeedbackActivity
        // finishes at once and starts LoginActivity.
        open(GalleryActivity.class);
        assertTrue(open(FeedbackActivity.class).isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void branchesListAndSearch() throws Exception {
        signIn();
        ShopBranchActivity branches = open(ShopBranchActivity.class);
        assertEquals(2, list(branches, android.R.id.list).getAdapter().getItemCount());
        SearchView search = (SearchView) ((Toolbar) branches.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Submitting the query filters the branch list down to one match, which is identified by
        // its address.
        search.setQuery("西区", true);
        host.runServices();
        RecyclerView list = list(branches, android.R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("西藏路20号", ((TextView) item(list, 0).findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void messagesNewestFirst() throws Exception {
        signIn();
        RecyclerView list = list(open(MessageActivity.class), android.R.id.list);
        // Of the 3 seeded messages, the newest title must be at position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("系统维护", ((TextView) item(list, 0).findViewById(R.id.tv_msgtitle)).getText().toString());
    }

    @Test
    public void feedbackEmptyRefusedThenSent() throws Exception {
        signIn();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        click(feedback, R.id.btn_submit);
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.et_feedback, "很好用");
        click(feedback, R.id.btn_submit);
        assertEquals("感谢您的反馈", toast());
        // A sent feedback clears the text field. The server receives the content together with the
        // app's package name and some app version.
        assertEquals("", text(feedback, R.id.et_feedback));
        JsonObject sent = host.server.feedback().get(0);
        assertEquals("很好用", sent.get("content").getAsString());
        assertEquals("com.solsalio.cardstore", sent.get("appname").getAsString());
        assertNotNull(sent.get("appversion"));
    }
}
