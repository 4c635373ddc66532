/*
 * Serves as the base activity for the app's screens. onCreate runs the setActivityLayout hook and
 * then wires the toolbar, so layouts must exist before the toolbar lookup. It holds login and shop
 * helpers that read Application state and write through BaseService. It forwards resume and pause
 * to JPushInterface and MobclickAgent. It opens other screens by name and shows fragments by tag,
 * using the back stack as the record of which fragments were already added. It keeps one loading
 * dialog, which is dismissed when the activity is destroyed.
 */
package com.solsalio.cardstore.client;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.umeng.analytics.MobclickAgent;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.ui.AccountActivity;
import com.solsalio.cardstore.client.ui.ChangepwdActivity;
import com.solsalio.cardstore.client.ui.FeedbackActivity;
import com.solsalio.cardstore.client.ui.GalleryActivity;
import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.MainActivity;
import com.solsalio.cardstore.client.ui.MessageActivity;
import com.solsalio.cardstore.client.ui.ShopBranchActivity;
import com.solsalio.cardstore.client.ui.ShopinfoActivity;
import com.solsalio.cardstore.client.ui.fragment.MemberHomeFragment;
import com.solsalio.cardstore.service.BaseService;

public abstract class BaseActivity extends ActionBarActivity {
	public static final String BUNDLE_BEAN = "ca:bundle_bean";
	public static final String EXTRA_TITLE = "ca:extra_title";
	private static final String TAG = BaseActivity.class.getSimpleName();
	protected Context mContext;
	protected Toolbar mToolBar;
	/**
	 * Only the most recently created dialog is kept here, so an earlier one is no longer tracked
	 * and onDestroy will not dismiss it.
	 */
	Dialog loadingDialog = null;

	/**
	 * Builds a non-cancelable dialog showing message and stores it in loadingDialog. The caller
	 * still has to call show().
	 */
	public Dialog createLoadingDialog(Context context, String message) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.ctl_loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

		tipTextView.setText(message);// 设置加载信息

		loadingDialog = new Dialog(context, R.style.loading_dialog);// 读取自定义样式style
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

		return loadingDialog;

	}

	public boolean isLogin() {
		Member user = Application.getCurMember();
		// Counts as logged in only when a member is stored and its Id is positive. An Id of 0
		// counts as logged out.
		return user != null && user.Id > 0;
	}

	public boolean isMain() {
		Shop shop = Application.getCurShop();
		// Returns false when no shop is stored or its Id is not positive. Otherwise it returns the
		// shop's Ismain flag.
		return shop != null && shop.Id > 0 ? shop.Ismain : false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// setActivityLayout must set the content view before initToolBar, which looks up
		// R.id.toolbar in that view.
		setActivityLayout();
		initToolBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps an open dialog from outliving its activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is paired with the onPause call below so the SDKs see matching pairs.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * A null user stores nothing and leaves the current shop as it is.
	 */
	public void loginUser(Member user) {
		if (user != null) {
			BaseService.storeCurMember(user);
		}

		Shop cshop = Application.getCurShop();
		// A stored shop whose Id differs from the new member's Merid is cleared, so a shop from
		// the previous account is not kept.
		if (cshop != null && user != null && cshop.Id != user.Merid) {
			BaseService.removeCurShop();
		}
	}

	/**
	 * Removes only the member. Any stored shop stays until loginUser sees a different merchant.
	 */
	public void logout() {
		BaseService.removeCurMember();
	}

	protected void initToolBar() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		// Activities whose layout has no toolbar view skip all toolbar setup.
		if (mToolBar != null) {
			/**
			 * 使用Toolbar必须调用的方法
			 */
			setSupportActionBar(mToolBar);

			/**
			 * 以下是一些使用Toolbar的方法，如果你不想使用、你可以删除或则注释
			 */
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true); // 设置返回键可用
				actionBar.setDisplayHomeAsUpEnabled(true); // 返回键背景
			}
			mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity finishes only when the clicked navigation view has no id (-1).
					// Other ids are ignored.
					if (v.getId() == -1) {
						finish();
					}
				}
			});
		}
	}

	/**
	 * 打开activity
	 * @param activity
	 */
	protected void startActivity(String activity){
		// Names not listed below leave intent null, so the call does nothing.
		Intent intent = null;
		switch (activity) {
			case "MainActivity":
				intent = new Intent(this, MainActivity.class);
				break;
			case "FeedbackActivity":
				intent = new Intent(this, FeedbackActivity.class);
				break;
			case "MessageActivity":
				intent = new Intent(this, MessageActivity.class);
				break;
			case "LoginActivity":
				intent = new Intent(this, LoginActivity.class);
				break;
			case "GalleryActivity":
				intent = new Intent(this, GalleryActivity.class);
				break;
			case "ShopinfoActivity":
				intent = new Intent(this, ShopinfoActivity.class);
				break;
			case "ShopBranchActivity":
				intent = new Intent(this, ShopBranchActivity.class);
				break;
			case "ChangepwdActivity":
				intent = new Intent(this, ChangepwdActivity.class);
				break;
			case "AccountActivity":
				intent = new Intent(this, AccountActivity.class);
				break;
		}
		if ( intent != null){
			// Each screen opened here gets FLAG_ACTIVITY_BROUGHT_TO_FRONT.
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}

	}

	/**
	 * 显示Fragment
	 * @param fragmentName
	 * @param args
	 */
	protected  void showFragment(String fragmentName,Bundle args){
		FragmentManager fm = this.getSupportFragmentManager();
		// The fragment name doubles as its tag and its back stack entry name. That lets a later
		// call find the fragment again.
		Fragment fragment = fm.findFragmentByTag(fragmentName);
		boolean isAdd = false;
		// Only "MemberHomeFragment" can be created here. Any other unknown tag leaves fragment
		// null and nothing is shown.
		if (fragment == null ) {
			switch (fragmentName){
				case "MemberHomeFragment":
					fragment = new MemberHomeFragment();
					break;
			}

			if (fragment != null) {
				isAdd = true;
			}
		}

		Log.d(TAG, "showFragment: " + fragmentName);

		if (fragment != null) {
			if (args != null )
			{
				// 第一次加载，设置参数，之后设置参数会报错，说已经被添加不能设置参数
				if (!fragment.isAdded()) {
					fragment.setArguments(args);
				}
			}
			// A new fragment is added into R.id.container with a back stack entry under its tag.
			if (isAdd) {
				fm.beginTransaction().add(R.id.container, fragment, fragmentName)
						.addToBackStack(fragmentName)
						.commit();
			} else {
				// With flags 0, everything above the named entry is popped, which brings the
				// existing fragment back to the top.
				fm.popBackStack(fragmentName, 0);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// All three home ids lead to the same up navigation.
			case R.id.home:
			case android.R.id.home:
			case R.id.homeAsUp:
				// When this is the only activity in the task, MainActivity is started first, so
				// finishing does not leave the task empty.
				if (isTaskRoot()){
					Intent intent = new Intent(this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showWaitingAnimation() {


		ProgressWheel pw1 = new ProgressWheel(this);

		pw1.setBarColor(Color.BLUE);
	}

	/**
	 * 默认的activity layout，可以自行设置
	 */
	protected void setActivityLayout(){
	}
}
