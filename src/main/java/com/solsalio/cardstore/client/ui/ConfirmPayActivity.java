/*
 * Shows a submitted payment's order number, payer phone and amount, then waits about a minute for
 * the payer's confirmation. handleLogic reads both from the launching intent and starts a
 * one-second countdown shared through the field time. If the countdown reaches zero, the waiting
 * panel is swapped for a resend panel. Resending asks PaymentService to re-add the order and, when
 * that succeeds, restores the waiting panel and restarts the countdown. A push-message event ends
 * the wait by showing its text and stopping the timer.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.bean.UserAccount;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.PaymentService;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class ConfirmPayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Countdown length in timer ticks; with one tick per second that is 60 seconds.
	 */
	static final int OVERTIME = 60;

	private TextView confirmPayOrder;
	private TextView confirmPayUser;
	private TextView confirmPayMoney;

	private LinearLayout confirmPayWait;
	private ProgressBar confirmPayProgress;
	private TextView confirmPayWaitHint;

	private LinearLayout confirmPayResend;
	private TextView confirmPayResendHint;
	private Button confirmPayResendBtn;
	private Button confirmPayHome;

	private Payment payment;

	private Timer timer;
	/**
	 * Counts down on the timer thread and is reset to OVERTIME on the UI thread when resending.
	 */
	int time = OVERTIME;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_confirm_pay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initView();
		setListener();
		handleLogic();
	}

	/**
	 * 初始化 UI 组件
	 */
	private void initView() {
		confirmPayOrder = (TextView) findViewById(R.id.confirm_pay_order);
		confirmPayUser = (TextView) findViewById(R.id.confirm_pay_user);
		confirmPayMoney = (TextView) findViewById(R.id.confirm_pay_money);

		confirmPayWait = (LinearLayout) findViewById(R.id.confirm_pay_wait);
		confirmPayProgress = (ProgressBar) findViewById(R.id.confirm_pay_progress);
		confirmPayWaitHint = (TextView) findViewById(R.id.confirm_pay_wait_hint);

		confirmPayResend = (LinearLayout) findViewById(R.id.confirm_pay_resend);
		confirmPayResendHint = (TextView) findViewById(R.id.confirm_pay_resend_hint);
		confirmPayResendBtn = (Button) findViewById(R.id.confirm_pay_resend_btn);
		confirmPayHome = (Button) findViewById(R.id.confirm_pay_home);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		confirmPayResendBtn.setOnClickListener(this);
		confirmPayHome.setOnClickListener(this);
	}

	/**
	 * 逻辑处理
	 */
	private void handleLogic() {
		payment = (Payment) getIntent().getSerializableExtra("payment");
		UserAccount mAccount = (UserAccount) getIntent().getSerializableExtra("mAccount");
		// Without both extras nothing is shown and no timer is started, so timer stays null.
		if (payment != null && mAccount != null) {
			confirmPayOrder.setText("订单号：" + payment.Paymentno);
			confirmPayUser.setText("支付用户：" + mAccount.Phone);
			confirmPayMoney.setText("支付金额：" + payment.Amount);

			timer = new Timer();
			// The first tick runs at once, then one per second, so the resend panel appears on the
			// 61st tick, about 60 seconds in.
			timer.schedule(new MyTimerTask(), 0, 1000);
		}
	}

	public void onEventMainThread(Events.EventRet<?> event) {
		if (null != event) {
			
			if (event.action.equals("ca:action_readd_payment")) {
				if (event.isSuccessful) {
					confirmPayWait.setVisibility(View.VISIBLE);
					confirmPayResend.setVisibility(View.GONE);
					// The old Timer is cancelled and a new one made because a cancelled Timer
					// cannot take new tasks.
					timer.cancel();
					timer = new Timer();
					timer.schedule(new MyTimerTask(), 0, 1000);
				} else {
					Utils.toastMessage(this, event.getMessage());
				}
			} else if(event.action.equals("ca:action_get_jpush_message")) {
				confirmPayProgress.setVisibility(View.INVISIBLE);
				confirmPayWaitHint.setText(event.retVal.Toast);
				timer.cancel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_pay_resend_btn:
			if (payment != null) {
				// The countdown is reset before the request goes out, so the restarted timer after
				// a successful resend begins from the full value.
				time = OVERTIME;
				Intent intent = new Intent(this, PaymentService.class);
				intent.putExtra("ca:args_payment_orderno", payment.Paymentno);
				intent.setAction("ca:action_readd_payment");
				startService(intent);
			}
			break;
		case R.id.confirm_pay_home:
			finish();
			break;
		}
	}

	/**
	 * 承载定时任务
	 */
	public class MyTimerTask extends TimerTask {
		/**
		 * Checks before decrementing: starting from 60, the checks see 60 down to 1 with no
		 * effect, then 0, which posts the panel swap to the UI thread and cancels this task; time
		 * ends at -1.
		 */
		@Override
		public void run() {
			if (time <= 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmPayWait.setVisibility(View.GONE);
						confirmPayResend.setVisibility(View.VISIBLE);
					}
				});
				cancel();
			}
			time--;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The timer is stopped here as well so no tick posts view changes after the activity is
		// gone.
		if (timer != null)
			timer.cancel();
	}
}
