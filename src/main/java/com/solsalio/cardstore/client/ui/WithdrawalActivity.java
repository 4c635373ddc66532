/*
 * Shows the shop's balance, accepts withdrawal requests, and lists past withdrawal records page by
 * page. initView reads the shop and balance; if they are missing it logs out and opens
 * LoginActivity. It then sets the adapter and loads page 1 from FinanceService. Records arrive as
 * EventWithdrawalList and go to the base class. Submit checks the amount against mBalance and
 * sends "ca:action_add_withdrawal"; a successful reply lowers the local balance and adds the new
 * record to the list.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.Withdrawal;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.WithdrawalAdapter;
import com.solsalio.cardstore.service.FinanceService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WithdrawalActivity extends ListActivity implements View.OnClickListener{

    TextView tvSummary;
    EditText etAmount;
    Button btnSubmit;
    /**
     * Read once from the shop's Stat and lowered after each successful withdrawal; submit refuses
     * any amount above it before sending.
     */
    double mBalance = 0;
    Dialog loading;
    Shop mShop;
    /**
     * Boxed, and null until a shop is read.
     */
    Long mStoreid;
    Withdrawal mWithdrawal;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_withdrawal);
    }

    @Override
    public void initView() {
        super.initView();

        tvSummary = (TextView) findViewById(R.id.tv_income_summary);
        etAmount = (EditText) findViewById(R.id.et_amount);
        mShop = Application.getCurShop();
        // Both the shop and its Stat are needed; without them the user is logged out and sent to
        // LoginActivity.
        if (mShop!=null && mShop.Stat!=null){
            mBalance = mShop.Stat.Balance;
            mStoreid = mShop.Id;
        } else {
            Utils.toastMessage(this, "请重新登录");
            Application.Logout();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Shows 0 formatted when no shop was found.
        tvSummary.setText(Utils.getBanlanceFormat(mBalance));
        etAmount.setEnabled(true);
        btnSubmit = (Button) findViewById(R.id.buttonApply);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setEnabled(true);

        mAdapter = new WithdrawalAdapter(this, R.layout.list_item_withdrawal, this);
        mListView.setAdapter(mAdapter);
        // The first page loads once the adapter is in place.
        onRefresh();
    }

    public void onEventMainThread(Events.EventWithdrawalList event) {
        if (event != null){
            super.onEventMainThread(event);
        }
    }

    public void onEventMainThread(Events.EventRet<?> event) {
        if (event != null && event.action.equals("ca:action_add_withdrawal")) {
            // For example, a balance of 500 and a withdrawal of 120 shows 380. The record is
            // wrapped in a one-item list, passed to beforeWithItems, and the list scrolls to its
            // first row.
            if (event.isSuccessful && event.retVal.Val!= null) {
                mWithdrawal = (Withdrawal) event.retVal.Val;
                mBalance -= mWithdrawal.Amount;
                tvSummary.setText(Utils.getBanlanceFormat(mBalance));
                etAmount.setText("");
                ArrayList<Withdrawal> list = new ArrayList<>();
                list.add(mWithdrawal);
                mAdapter.beforeWithItems(list);
                mListView.scrollToPosition(0);

            } else {
                Utils.toastMessage(this, "提交申请失败");
            }
            // The dialog is dismissed whether the request succeeded or failed.
            if (loading != null) loading.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonApply:
                // Empty input gets a toast, and input that cannot be parsed logs and gets a toast.
                // An amount of 0 or less, or above the balance, is refused: with a balance of 100,
                // "100" is sent but "100.01" and "0" are not.
                String amountInput = etAmount.getText().toString().trim();
                double amount;
                if ("".equals(amountInput)) {
                    Utils.toastMessage(this, "请输入金额");
                } else {
                    try {
                        amount = Double.parseDouble(amountInput);
                    } catch (NumberFormatException nfe) {
                        Log.d(TAG, amountInput + " convert failed");
                        Utils.toastMessage(this, "请输入正确的金额");
                        break;
                    }
                    if (amount<=0 || amount>mBalance) {
                        Utils.toastMessage(this, "请输入正确的金额");
                    } else {
                        // The dialog is shown before the service starts; the EventRet handler
                        // dismisses it.
                        loading = createLoadingDialog(this, "提交申请中...");
                        loading.show();
                        Intent intent = new Intent(this, FinanceService.class);
                        intent.setAction("ca:action_add_withdrawal");
                        intent.putExtra("ca:args_store_id", mStoreid);
                        intent.putExtra("ca:args_withdrawal_amount", amount);
                        intent.putExtra("ca:args_member_id", Application.getCurMember().Id);
                        this.startService(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        startServicePullData(1);
    }

    @Override
    public void onMore() {
        startServicePullData(mCurPage + 1);
    }

    private void startServicePullData(int page) {
        // Needs a shop and no load running. isLoading blocks overlapping requests, and the page is
        // stored in mCurPage before it is sent, so onMore counts on from it.
        if (!isLoading && mShop != null) {
            mCurPage = page;
            isLoading = true;
            Intent service = new Intent(this, FinanceService.class);
            service.setAction("ca:action_get_records");
            service.putExtra("ca:args_finance_page", mCurPage);
            service.putExtra("ca:args_store_id", mStoreid);
            this.startService(service);
        }
    }
}
