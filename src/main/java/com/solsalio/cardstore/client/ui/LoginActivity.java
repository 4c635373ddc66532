/*
 * Signs a user in through MemberService and waits for the result on the EventBus. When the submit
 * button is clicked, the two fields are checked, a loading dialog is shown and a login intent is
 * sent to the service. The reply comes back as an EventRet whose action matches the request. A
 * success registers the push ID, stores the member, opens MainActivity only when this screen is
 * the task root, and closes this screen. A failure shows a toast. The subscription is made in
 * onCreate and removed in onDestroy.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.MemberService;

import de.greenrobot.event.EventBus;

/**
 * 用户登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 用户名
     */
    AutoCompleteTextView actvUserName;

    /**
     * 密码
     */
    EditText etPassword;

    /**
     * 登录按钮
     */
    Button btnSubmit;


    TextView tvForgetPwd;

    /**
     * Created on each valid submit and dismissed by the login event handler, so it stays null
     * until the first request has been sent.
     */
    Dialog loading;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request is sent ensures the login reply posted by MemberService
        // can reach this activity.
        EventBus.getDefault().register(this);

        initView();
    }

    /**
     * EventBus calls this on the main thread for every EventRet<Member> that is posted, so the
     * action check drops replies that belong to other requests.
     */
    public void onEventMainThread(Events.EventRet<Member> bean) {
        if (bean != null && bean.action.equals("ca:action_login")) {
            if (bean.isSuccessful) {
                // Sends the current JPush registration ID to the service so the signed-in member
                // can be linked to this device.
                Intent intent = new Intent(LoginActivity.this, MemberService.class);
                intent.setAction("ca:action_update_jpush_reg_id");
                intent.putExtra("ca:args_jpush_id", JPushInterface.getRegistrationID(LoginActivity.this));
                startService(intent);

                // Passes the returned Member to the BaseActivity login routine before the screen
                // is left.
                loginUser(bean.retVal.Val);

                // When MainActivity sent the user here, it is still on the back stack and
                // finishing is enough; otherwise MainActivity is started so the app does not
                // close.
                if (isTaskRoot()) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                }
                finish();
            } else {
                // An empty server message falls back to a generic failure text.
                if (!"".equals(bean.getMessage())) {
                    Utils.toastMessage(LoginActivity.this, bean.getMessage());
                } else {
                    Utils.toastMessage(LoginActivity.this, "登录失败");
                }
            }
            // Runs for both success and failure, so the dialog never stays on screen after a
            // reply.
            if (loading != null) {
                loading.dismiss();
            }
        }
    }

    /**
     * Each view is null-checked because setActivityLayout may supply a layout that lacks it; a
     * missing view is simply left unset.
     */
    protected void initView() {
        actvUserName = (AutoCompleteTextView) findViewById(R.id.act_username);
        if (actvUserName != null) {
            int btnIconSize = getResources().getDimensionPixelSize(R.dimen.btn_login_icon_size);
            Drawable username = getResources().getDrawable(R.drawable.ic_user_face);
            // setCompoundDrawables draws nothing without bounds, so the icon is sized here to the
            // dimen value, for example 0..48 px on each side if the dimen is 48 px.
            username.setBounds(0, 0, btnIconSize, btnIconSize);
            actvUserName.setCompoundDrawablePadding(10);
            actvUserName.setCompoundDrawables(username, null, null, null);
        }

        etPassword = (EditText) findViewById(R.id.et_password);
        if (etPassword != null) {
            int btnIconSize = getResources().getDimensionPixelSize(R.dimen.btn_login_icon_size);
            Drawable pwd = getResources().getDrawable(R.drawable.ic_pwd);
            pwd.setBounds(0, 0, btnIconSize, btnIconSize);
            etPassword.setCompoundDrawablePadding(5);
            etPassword.setCompoundDrawables(pwd, null, null, null);
        }

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(this);
        }

        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        if (tvForgetPwd != null) {
            tvForgetPwd.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The forgot-password view uses this listener too, but it has no case here, so clicking it
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                String username = actvUserName.getText().toString();
                String password = etPassword.getText().toString();

                if (TextUtils.isEmpty(username)) {
                    Utils.toastMessage(this, getString(R.string.toast_username_empty));
                } else if (TextUtils.isEmpty(password)) {
                    Utils.toastMessage(this, getString(R.string.toast_password_empty));
                } else {
                    // The dialog is shown before the service starts, which blocks repeated taps
                    // while the request runs.
                    loading = createLoadingDialog(this, "登录中...");
                    loading.show();

                    Intent intent = new Intent(this, MemberService.class);
                    intent.putExtra("ca:args_mobile", username);
                    intent.putExtra("ca:args_password", password);

                    intent.setAction("ca:action_login");
                    startService(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
