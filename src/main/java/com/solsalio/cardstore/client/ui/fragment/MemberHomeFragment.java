/*
 * Member home screen: it shows the current shop's name, address, cover image and balance, and
 * routes taps to other screens. It registers with EventBus in onCreate and unregisters in
 * onDestroy, and on the main thread it receives results for loading the store, its statistics and
 * new withdrawals. Those handlers keep the shop held by Application and the local mShop in step,
 * then refresh the balance text. A scanned code comes back through onActivityResult and, if it has
 * the expected pay-code form, opens the cashier screen with it.
 */
package com.solsalio.cardstore.client.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.SnackBar;
import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.ShopStat;
import com.solsalio.cardstore.bean.Withdrawal;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.CashierDeskActivity;
import com.solsalio.cardstore.client.ui.FinanceActivity;
import com.solsalio.cardstore.client.ui.IncomeActivity;
import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.OrderActivity;
import com.solsalio.cardstore.client.ui.ProductActivity;
import com.solsalio.cardstore.client.ui.ShopCodeActivity;
import com.solsalio.cardstore.client.ui.WithdrawalActivity;
import com.solsalio.cardstore.intent.IntentIntegrator;
import com.solsalio.cardstore.intent.IntentResult;

import de.greenrobot.event.EventBus;

/**
 * 个人中心Fragment类
 */
public class MemberHomeFragment extends Fragment implements View.OnClickListener {

    View mRoot;
    ImageView ivFace;
    SnackBar mSnackBar;
    TextView tvName;
    TextView tvAddress;
    Button btnBalance;
    TextView tvScan;
    TextView tvCode;
    TextView tvOrder;
    TextView tvIncome;
    TextView tvProduct;
    TextView tvFinance;
    TextView tvLabelBalance;
    TextView tvBalance;

    /**
     * Static, so every instance shares it; it gates the withdrawal button and is set back to true
     * once the store loads.
     */
    public static boolean isGetShop = true;
    /**
     * Starts from the arguments bundle when one is given, and is later replaced by event results
     * and by the shop stored in Application.
     */
    private Shop mShop = null;
    private Member mUser;
    private Double mBalance = 0D;
    private Double mIncome = 0D;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it the onEventMainThread handler never
        // receives events.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // The shop arrives as a nested Bundle under this key and is rebuilt with Shop.fromBundle;
        // a missing key or a null bundle leaves mShop null.
        if (bundle != null && bundle.containsKey("ca:current_shop")) {
            Bundle shopbdl = bundle.getBundle("ca:current_shop");
            if (shopbdl != null)
                mShop = Shop.fromBundle(shopbdl);

        }
        mUser = Application.getCurMember();
    }

    public void onEventMainThread(Events.EventRet<?> data) {
        if (data != null) {
            //获取门店
            if (data.verifyAction("ca:action_get_store")) {
                // On failure entity is null and goes unused; only the success branch reads it.
                Shop entity = data.isSuccessful ? (Shop) (data.retVal.Val) : null;
                if (data.isSuccessful) {
                    // The shop is stored in Application first, because the statistics and
                    // withdrawal branches read it back through Application.getCurShop.
                    Application.SetShop(entity);
                    mShop = entity;
                    RefreshUI(mShop);
                    initShop(mShop);
                    isGetShop = true;
                } else {
                    Utils.toastMessage(getActivity(), data.getMessage());
                    // Any failure to load the store clears the stored data and sends the user to
                    // the login screen.
                    Application.Logout(); // 获取当前门店失败直接清除数据
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
            //获取门店统计数据
            else if (data.verifyAction("ca:action_get_storestat")) {
                if (data.isSuccessful && data.retVal.Val != null) {
                    // The shop is re-read from Application, so this branch expects one already
                    // stored there, as the store branch does; the fetched stats are attached to it
                    // and saved back.
                    mShop = Application.getCurShop();
                    ShopStat stat = (ShopStat) (data.retVal.Val);
                    mShop.Stat = stat;
                    Application.SetShop(mShop);
                    mBalance = stat.Balance;
                    mIncome = stat.TodayIncome;
                    RefreshUI(stat);
                }
            }//添加提现申请
            else if (data.action.equals("ca:action_add_withdrawal")) {
                if (data.isSuccessful && data.retVal.Val != null) {
                    mShop = Application.getCurShop();
                    // The balance is adjusted locally instead of fetched again: a balance of 100.0
                    // and a withdrawal Amount of 30.0 leave 70.0, which RefreshUI then shows. This
                    // needs Stat to have been set by an earlier statistics event.
                    ShopStat stat = mShop.Stat;
                    Withdrawal mWithdrawal = (Withdrawal) data.retVal.Val;
                    stat.Balance -= mWithdrawal.Amount;
                    Application.SetShop(mShop);
                    RefreshUI(mShop);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onViewCreated(View, Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initShop, because initShop writes into the views that initView
        // finds.
        mRoot = inflater.inflate(R.layout.fragment_member_home, container, false);
        initView();
        initShop(mShop);
        return mRoot;
    }

    protected void initView() {
        tvLabelBalance = (TextView) mRoot.findViewById(R.id.tv_label_balance);
        if (tvLabelBalance != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are first set to a
            // square whose side comes from the dimension resource.
            final int size = getResources().getDimensionPixelSize(R.dimen.tv_label_balance_icon_size);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_date);
            drawable.setBounds(0, 0, size, size);
            tvLabelBalance.setCompoundDrawablePadding(5);
            tvLabelBalance.setCompoundDrawables(drawable, null, null, null);
        }
        tvBalance = (TextView) mRoot.findViewById(R.id.tv_balance);

        btnBalance = (Button) mRoot.findViewById(R.id.btn_balance);
        if (btnBalance != null) {
            btnBalance.setOnClickListener(this);
        }
        tvScan = (TextView) mRoot.findViewById(R.id.tv_scan);
        if (tvScan != null) {
            tvScan.setOnClickListener(this);
        }
        tvCode = (TextView) mRoot.findViewById(R.id.tv_pay_code);
        if (tvCode != null) {
            tvCode.setOnClickListener(this);
        }

        tvName = (TextView) mRoot.findViewById(R.id.tv_name);
        tvAddress = (TextView) mRoot.findViewById(R.id.tv_address);
        ivFace = (ImageView) mRoot.findViewById(R.id.iv_user_face);

        tvOrder = (TextView) mRoot.findViewById(R.id.tv_order);
        if (tvOrder != null) {
            tvOrder.setOnClickListener(this);
        }
        tvIncome = (TextView) mRoot.findViewById(R.id.tv_income);
        if (tvIncome != null) {
            tvIncome.setOnClickListener(this);
        }
        tvProduct = (TextView) mRoot.findViewById(R.id.tv_product);
        if (tvProduct != null) {
            tvProduct.setOnClickListener(this);
        }
        tvFinance = (TextView) mRoot.findViewById(R.id.tv_finance);
        if (tvFinance != null) {
            tvFinance.setOnClickListener(this);
        }
    }

    /**
     * Only passes the call on when the shop carries statistics; a shop without Stat leaves the
     * balance text unchanged.
     */
    protected void RefreshUI(Shop shop) {
        if (shop != null) {
            ShopStat stat = shop.Stat;
            if (stat != null)
                RefreshUI(stat);
        }
    }

    /**
     * Expects a non-null stat and updates only the balance text.
     */
    protected void RefreshUI(ShopStat stat) {
        if (tvBalance != null) {
            tvBalance.setText(Utils.getBanlanceFormat(stat.Balance));
        }
    }

    /**
     * The views are written without null checks, so they must exist in the layout; a null shop
     * changes nothing.
     */
    protected void initShop(Shop shop) {
        if (shop != null) {
            tvName.setText(shop.Name);
            tvAddress.setText(shop.Address);
            // The withdrawal button is only ever hidden, for shops that are not the main one;
            // nothing here shows it again.
            if (!shop.Ismain) {
                btnBalance.setVisibility(View.GONE);
            }
            // Picasso loads the cover asynchronously and scales it to fit inside 50 by 50 pixels
            // before setting it on ivFace.
            Picasso.with(getActivity()).load(shop.Cover).resize(50, 50).centerInside().into(ivFace);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // When parseActivityResult returns null, the result is not one it recognises and it is
        // ignored.
        if (scanResult != null) {
            //判断返回值是否为用户付款码
            String bindCode = scanResult.getContents();
            if (bindCode != null) {
                // A code is accepted only if it starts with "86" and is exactly 18 characters
                // long, for example "86" followed by 16 more characters; it is passed to the
                // cashier screen under "ca:args_user_pay_code".
                if (bindCode.startsWith("86") && 18 == bindCode.length()) {
                    Intent cashierDesk = new Intent(getActivity(), CashierDeskActivity.class);
                    cashierDesk.putExtra("ca:args_user_pay_code", bindCode);
                    startActivity(cashierDesk);
                } else {
                    Toast.makeText(getActivity(), "无效付款码", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A recognised scan with no contents shows an error dialog instead of the
                // invalid-code toast.
                Utils.showResultDialog(getActivity(), "扫描结果未获取", "Error");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tappable view registered in initView is told apart by its id; btn_balance is gated
        // and the others open their screens directly.
        switch (v.getId()) {
            case R.id.btn_balance: {
                // The withdrawal screen opens only while isGetShop is true; otherwise a short wait
                // toast is shown.
                if (isGetShop) {
                    Intent withdrawal = new Intent(getActivity(), WithdrawalActivity.class);
                    startActivity(withdrawal);
                } else
                    Utils.toastMessage(getActivity(), "请稍等...");

                break;
            }
            case R.id.tv_scan: {
                // Starts the scanner; its outcome is read back in onActivityResult through
                // IntentIntegrator.parseActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(MemberHomeFragment.this);
                integrator.initiateScan();
                break;
            }
            case R.id.tv_pay_code: {
                Intent code = new Intent(getActivity(), ShopCodeActivity.class);
                startActivity(code);
                break;
            }
            case R.id.tv_order: {
                Intent order = new Intent(getActivity(), OrderActivity.class);
                startActivity(order);
                break;
            }
            case R.id.tv_income: {
                Intent income = new Intent(getActivity(), IncomeActivity.class);
                startActivity(income);
                break;
            }
            case R.id.tv_product: {
                Intent product = new Intent(getActivity(), ProductActivity.class);
                startActivity(product);
                break;
            }
            case R.id.tv_finance: {
                Intent finance = new Intent(getActivity(), FinanceActivity.class);
                startActivity(finance);
                break;
            }
            default:
                break;
        }

    }
}
