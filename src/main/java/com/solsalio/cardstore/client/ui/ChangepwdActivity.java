/*
 * Lets the signed-in member change their password. Submit trims three fields and checks them in
 * order (old given, new given, new differs from old, length, character set, repeat matches),
 * stopping with a toast at the first failure. When all pass it shows a loading dialog and asks
 * MemberService to change the password. The service's reply arrives on EventBus; success closes
 * the screen, and the dialog is dismissed either way.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.MemberService;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangepwdActivity extends BaseActivity implements View.OnClickListener {

	Button btnSubmit;
	EditText etOldPwd;
	EditText etNewPwd;
	EditText etRptPwd;

	Member mUser;
	Dialog loading;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_change_pwd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void initView() {
		// The member is captured once here and supplies the user and merchant ids sent with the
		// request.
		mUser = Application.getCurMember();
		etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		etRptPwd = (EditText) findViewById(R.id.et_rptpwd);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		if (btnSubmit != null)
			btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: {

			// All three values are trimmed first, so leading or trailing spaces never count toward
			// length or the repeat comparison.
			String oldpwd = etOldPwd.getText().toString().trim();
			String newpwd = etNewPwd.getText().toString().trim();
			String rptpwd = etRptPwd.getText().toString().trim();

			if ("".equals(oldpwd)) {
				Utils.toastMessage(this, "请输入旧密码");
				break;
			}

			if ("".equals(newpwd)) {
				Utils.toastMessage(this, "请输入新密码");
				break;
			}
			// Checked before the format rules, so a new password equal to the old one is refused
			// even if it would otherwise be valid.
			if (oldpwd.equals(newpwd)) {
				Utils.toastMessage(this, "新密码不可与旧密码一致");
				break;
			}

			if (!IsPasswLength(newpwd)) {
				Utils.toastMessage(this, "请输入长度在6至18之间的字符");
				break;
			}

			// Inner spaces survive trimming and fail here: "abc 123" passes the length check but
			// is rejected for its character set.
			if (!IsPassword(newpwd)) {
				Utils.toastMessage(this, "只可输入数字或字符");
				break;
			}

			if (!newpwd.equals(rptpwd)) {
				Utils.toastMessage(this, "重复输入不一致，请重新输入");
				break;
			}

			loading = createLoadingDialog(this, "提交修改中...");
			loading.show();

			Intent intent = new Intent(this, MemberService.class);
			intent.setAction("ca:action_change_pwd");
			intent.putExtra("ca:args_userid", mUser.Id);
			intent.putExtra("ca:args_merid", mUser.Merid);
			intent.putExtra("ca:args_password", oldpwd);
			intent.putExtra("ca:args_new_password", newpwd);
			startService(intent);
		}
			break;
		}

	}

	/**
	 * 验证模板
	 * */
	private boolean match(String regex, String str) {
		// matches() requires the whole string to fit the pattern, not just a part of it; the
		// pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 是否只含数字和字母
	 * */
	public boolean IsPassword(String str) {
		// One or more ASCII letters or digits, nothing else; an empty string fails.
		String regex = "[A-Za-z0-9]+";
		return match(regex, str);
	}

	/**
	 * 密码长度
	 * */
	public boolean IsPasswLength(String str) {
		// Both bounds are allowed: 6 and 18 characters pass, while "abc12" (5) and a 19-character
		// string fail.
		int slength = str.length();
		if (slength < 6 || slength > 18) {
			return false;
		} else {
			return true;
		}
	}

	public void onEventMainThread(Events.EventRet<?> event) {
		if (null != event) {
			if (event.action.equals("ca:action_change_pwd")) {
				// Success needs both the success flag and a non-null result; either missing shows
				// the failure toast and leaves the screen open for another try.
				if (event.isSuccessful && event.retVal.Val != null) {
					Utils.toastMessage(this, "密码修改成功，下次登录生效");
					finish();
				} else {
					Utils.toastMessage(this, "修改密码失败");
				}
				if (loading != null)
					loading.dismiss();
			}
		}
	}
}
