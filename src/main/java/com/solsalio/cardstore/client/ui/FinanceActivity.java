/*
 * Shows the current shop's balance and today's income and a paged list of financial records,
 * building on ListActivity's list, paging and loading state. Records are requested from
 * FinanceService one page at a time, and the list event is forwarded to ListActivity to handle.
 * Main shops also get a withdrawal button that opens WithdrawalActivity with the balance. After a
 * successful withdrawal event the balance is re-read from the shop held by Application.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.Withdrawal;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.FinanceAdapter;
import com.solsalio.cardstore.service.FinanceService;

import de.greenrobot.event.EventBus;

public class FinanceActivity extends ListActivity implements
		View.OnClickListener{

	TextView tvSummary, tvIncome;
	Button btnWithdrawal;

	/**
	 * Both stay 0 when the shop or its statistics are missing, and then 0 is what the screen
	 * shows.
	 */
	double mBalance = 0, mIncome = 0;

	/**
	 * 当前商户对象
	 */
	Shop mShop;
	Long mStoreid;

	public void onEventMainThread(Events.EventFinanceList event) {
		// The list result is handled by ListActivity's own handler.
		super.onEventMainThread(event);
		if (null != event) {
			if (event.isSuccess()) {
				
			} else {

			}
		}
	}

	public void onEventMainThread(Events.EventRet<?> event) {

		if (null != event && event.action.equals("ca:action_add_withdrawal")) {
			if (event.isSuccessful && event.retVal.Val != null) {

				Withdrawal withdrawal = (Withdrawal) event.retVal.Val;
				mShop = Application.getCurShop();
				// The new balance comes from the shop held by Application, not from the returned
				// withdrawal object.
				mBalance = mShop.Stat.Balance;
				tvSummary.setText(Utils.getBanlanceFormat(mBalance));
			} 
		}
	}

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
		setContentView(R.layout.activity_finance);
	}

	@Override
	public void initView() {
		super.initView();
		mShop = Application.getCurShop();

		if (mShop != null && mShop.Stat != null) {
			mBalance = mShop.Stat.Balance;
			mIncome = mShop.Stat.TodayIncome;
			mStoreid = mShop.Id;
		} else {
			Utils.toastMessage(this, "请重新登录");
			Application.Logout();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}

		tvSummary = (TextView) findViewById(R.id.tv_income_summary);
		tvSummary.setText(Utils.getBanlanceFormat(mBalance));

		tvIncome = (TextView) findViewById(R.id.tv_today_income);
		tvIncome.setText(Utils.getBanlanceFormat(mIncome));

		btnWithdrawal = (Button) findViewById(R.id.buttonWithdrawal);
		// Only a shop flagged as main can withdraw; for any other shop the button is removed from
		// the layout.
		if (mShop != null && mShop.Ismain) {
			btnWithdrawal.setOnClickListener(this);
			btnWithdrawal.setEnabled(true);
		} else {
			btnWithdrawal.setVisibility(View.GONE);
		}

		mAdapter = new FinanceAdapter(this, R.layout.list_item_finance, this);
		mListView.setAdapter(mAdapter);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		startServicePullData(1);
	}

	@Override
	public void onMore() {
		// Asks for the page after the last one requested: after page 2, onMore requests page 3.
		startServicePullData(mCurPage + 1);
	}

	@Override
	public void onItemClick(View view, int position) {

	}

	private void startServicePullData(int page) {
		// While a request is in flight (isLoading) or with no shop, the call is ignored, so at
		// most one page request goes out at a time. The page number is stored before the request
		// so onMore can count on from it.
		if (!isLoading && mShop != null) {
			mCurPage = page;
			isLoading = true;
			Intent service = new Intent(this, FinanceService.class);
			service.setAction("ca:action_get_finacialrecords");
			service.putExtra("ca:args_finance_page",  mCurPage);
			service.putExtra("ca:args_store_id", mStoreid);
			startService(service);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonWithdrawal:

			Intent withdrawal = new Intent(this, WithdrawalActivity.class);
			// The balance shown on this screen is passed on as the withdrawal screen's current
			// balance.
			withdrawal.putExtra("ca:args_current_balance", mBalance);
			startActivity(withdrawal);
			break;
		}
	}

}
