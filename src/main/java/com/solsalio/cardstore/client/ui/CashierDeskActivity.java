/*
 * Lets a cashier charge a customer's card balance from a scanned pay code, talking to
 * PaymentService by intents and getting replies back as EventBus events. onCreate reads the pay
 * code, registers for events and asks the service to look up the account. Input stays disabled
 * until the lookup reply fills in the customer and enables it. Submitting checks the amount
 * against the balance, shows a loading dialog and starts a payment request. A successful payment
 * opens ConfirmPayActivity with the payment and account, and this screen closes.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.UserAccount;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.PaymentService;

import de.greenrobot.event.EventBus;

public class CashierDeskActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the customer's pay code.
	 */
	public static final String ARGS_USER_PAY_CODE = "ca:args_user_pay_code";

	ImageView ivUserFace;
	TextView tvName;
	TextView tvBalance;
	EditText etAmount;
	Button btnSubmit;

	Dialog loading;

	/**
	 * Set only by a successful account lookup; the amount check on submit reads its balance.
	 */
	UserAccount mAccount;

	String mPaycode;

	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_cachier_desk);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPaycode = getIntent().getStringExtra(ARGS_USER_PAY_CODE);
		// Registration comes before the lookup request so the reply event has a subscriber to
		// reach.
		EventBus.getDefault().register(this);
		getAccount();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: {
			double amount;
			String amountInput = etAmount.getText().toString();
			// Empty input does nothing at all: no toast, no request.
			if (!amountInput.equals("")) {
				try {
					amount = Double.parseDouble(amountInput);
				} catch (NumberFormatException e) {
					Log.d(TAG, amountInput + " convert failed");
					Utils.toastMessage(this, "请输入正确的金额");
					break;
				}
				// The amount must be above zero and no more than the balance, both ends inclusive
				// of the balance: with a balance of 50.00, "50" passes while "50.01" and "0" get
				// the invalid-amount toast.
				if (amount <= 0 || amount > mAccount.Amount) {
					Utils.toastMessage(this, "请输入正确的金额");
					break;
				}
				loading = createLoadingDialog(this, "卡支付中...");
				loading.show();

				Intent payment = new Intent(this, PaymentService.class);
				Shop cshop = Application.getCurShop();
				if (cshop != null) {
					payment.putExtra("ca:args_merchant_id", cshop.Id);
					payment.putExtra("ca:args_payment_amount", amount);
					payment.putExtra("ca:args_user_paycode", mPaycode);
					payment.putExtra("ca:args_merchant_userid", mAccount.Id);
					payment.setAction("ca:action_add_payment");
					startService(payment);
				}
			}
			break;
		}
		}
	}

	/**
	 * Both service replies arrive as EventRet and are told apart by their action string. A failed
	 * lookup leaves the input disabled. A failed payment keeps this screen open with the service's
	 * message, and the loading dialog is dismissed on either payment outcome.
	 */
	public void onEventMainThread(Events.EventRet<?> event) {
		if (null != event) {

			if (event.action.equals("ca:action_get_useraccount")) {
				if (event.isSuccessful && event.retVal.Val != null) {
					mAccount = (UserAccount) event.retVal.Val;
					initUser(mAccount);
				} else {
					Utils.toastMessage(this, "支付码未识别");
				}
			} else if (event.action.equals("ca:action_add_payment")) {
				if (event.isSuccessful) {

					Intent intent = new Intent(this, ConfirmPayActivity.class);
					Payment payment = (Payment) event.retVal.Val;
					intent.putExtra("payment", payment);
					intent.putExtra("mAccount", mAccount);
					startActivity(intent);
					finish();
				} else {
					Utils.toastMessage(this, event.getMessage());
				}
				if (loading != null) {
					loading.dismiss();
				}
			}
		}
	}

	protected void initView() {
		ivUserFace = (ImageView) findViewById(R.id.iv_user_face);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		etAmount = (EditText) findViewById(R.id.et_amount);
		// Amount entry and submit start disabled; initUser enables them once an account has been
		// found, so a submit cannot run while mAccount is still unset.
		etAmount.setEnabled(false);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setEnabled(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void getAccount() {
		// With no pay code no lookup is sent, so the screen stays disabled.
		if (!"".equals(mPaycode) && null != mPaycode) {
			Intent intent = new Intent(this, PaymentService.class);
			intent.setAction("ca:action_get_useraccount");
			intent.putExtra("ca:args_user_paycode", mPaycode);
			startService(intent);
		}
	}

	protected void initUser(UserAccount entity) {
		if (null != entity) {
			// The face image is fetched only when the account has a non-empty face path, which is
			// appended to a fixed image host.
			if (!"".equals(entity.Face)) {
				Picasso.with(this)
						.load("http://images.cardshop.example" + entity.Face)
						.into(ivUserFace);
			}

			// The name field shows the account's phone number.
			tvName.setText(entity.Phone);
			tvBalance.setText(Utils.getBanlanceFormat(entity.Amount));
			etAmount.setEnabled(true);
			btnSubmit.setEnabled(true);
		}

	}

}
