/*
 * Sends a shop member's free-text feedback to ShopService with the shop and user ids, app version
 * code and package name. A user not logged in or with no current shop is sent to LoginActivity
 * instead. The reply comes back on EventBus, clears the text on success and dismisses the loading
 * dialog either way.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private Button btnSubmit;
	private EditText etFeedback;
	
	/**
	 * Captured once in initView from the current shop and member and sent with every submission.
	 */
	private long mStoreid;
	private long mUserid;
	
	Dialog loading;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_feedback);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	EventBus.getDefault().register(this);
    	initView();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
    
    protected void initView(){
    	// The early return skips binding the views, so this screen is closed without ever wiring
    	// the submit button.
    	if (!isLogin() || Application.getCurShop() == null) {
    		startActivity("LoginActivity");
    		finish();
    		return;
    	}
    	mStoreid = Application.getCurShop().Id;
    	mUserid = Application.getCurMember().Id;
    	
    	etFeedback = (EditText)findViewById(R.id.et_feedback);
    	btnSubmit = (Button)findViewById(R.id.btn_submit);
    	if(btnSubmit!=null)
    		btnSubmit.setOnClickListener(this);
    		
    }
    
    
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_submit:
			String feedback = etFeedback.getText().toString().trim();
			
			// Trimmed input that is empty gets a toast and sends nothing.
			if("".equals(feedback))
			{
				Utils.toastMessage(this, "请输入反馈内容");
				break;
			}
			
			loading = createLoadingDialog(this, "提交反馈中...");
			loading.show();
			
			Intent service = new Intent(this, ShopService.class);
			service.setAction("ca:action_add_feedback");
			service.putExtra("ca:args_store_userid", mUserid);
			service.putExtra("ca:args_store_id", mStoreid);
			service.putExtra("ca:args_feedback_content", feedback);
			service.putExtra("ca:args_version_code", Application.getAppCode(this));
			service.putExtra("ca:args_package_name", Application.getPackageName(this));
			startService(service);
			
			break;
		}
	}
	
	public void onEventMainThread(Events.EventRet<?> event)
	{
		// Only replies with the feedback action are handled; the text is kept on failure so the
		// user can resend it.
		if (null != event && event.action.equals("ca:action_add_feedback")) {
			if(event.isSuccessful  && event.retVal.Val!=null)
			{
				etFeedback.setText("");
				Utils.toastMessage(this, getString(R.string.toast_feedback_success));
			}
			else{
				Utils.toastMessage(this, getString(R.string.toast_feedback_error));
			}
			if(loading!=null)
				loading.dismiss();
		}
	}


}
