/*
 * Shows the signed-in member's name, the current shop's name and a fixed password mask, all read
 * from Application when the screen is built. Tapping the change-password entry opens
 * ChangepwdActivity by its name.
 */
package com.solsalio.cardstore.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;

public class AccountActivity extends BaseActivity implements View.OnClickListener{

	private Member mUser;
	private Shop mShop;
	private TextView tvAccount,tvShop,tvPwd;
	private TextView tvChangePwd;
	
	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_account);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
	}

	protected void initView()
	{
		mShop = Application.getCurShop();
		mUser = Application.getCurMember();
		tvAccount = (TextView)findViewById(R.id.tv_account);
		tvAccount.setText(mUser.Name);
		
		tvShop = (TextView)findViewById(R.id.tv_store);
		tvShop.setText(mShop.Name);
		
		tvPwd = (TextView)findViewById(R.id.tv_pwd);
		// A fixed mask is shown, not the real password, which this screen never reads.
		tvPwd.setText("********");
		
		tvChangePwd = (TextView)findViewById(R.id.tv_changepwd);
		// The listener is attached only when the layout has this view, so a layout without it just
		// has no change-password entry.
		if(tvChangePwd!=null)
			tvChangePwd.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_changepwd:
			startActivity("ChangepwdActivity");
			break;
		}

	}

}
