package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 用户服务队列
 */
public class MemberService extends BaseService {

    //登录
    public static final String ACTION_LOGIN = "ca:action_login";

    //上报推送注册Id
    public static final String ACTION_UPDATE_JPUSH_REG_ID = "ca:action_update_jpush_reg_id";

    //修改密码
    public static final String ACTION_CHANGE_PWD = "ca:action_change_pwd";

    //手机号
    public static final String ARGS_MOBILE = "ca:args_mobile";

    //密码
    public static final String ARGS_PASSWORD = "ca:args_password";

    //新密码
    public static final String ARGS_NEW_PASSWORD = "ca:args_new_password";

    //推送注册Id
    public static final String ARGS_JPUSH_ID = "ca:args_jpush_id";

    //用户Id
    public static final String ARGS_USERID = "ca:args_userid";

    //商户Id
    public static final String ARGS_MERID = "ca:args_merid";

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void handleAction(Intent intent) {
        String action = intent.getAction();
        RetVal retVal;
        switch (action) {
            case ACTION_LOGIN:
                retVal = login(intent.getStringExtra(ARGS_MOBILE), intent.getStringExtra(ARGS_PASSWORD));
                EventBus.getDefault().post(new Events.EventRet<>(ACTION_LOGIN, retVal));
                break;
            case ACTION_UPDATE_JPUSH_REG_ID:
                Member member = Application.getCurMember();
                if (member != null) {
                    retVal = updateJPushRegId(member.Id, intent.getStringExtra(ARGS_JPUSH_ID));
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_UPDATE_JPUSH_REG_ID, retVal));
                }
                break;
            case ACTION_CHANGE_PWD:
                retVal = changePassword(intent.getLongExtra(ARGS_USERID, 0), intent.getLongExtra(ARGS_MERID, 0),
                        intent.getStringExtra(ARGS_PASSWORD), intent.getStringExtra(ARGS_NEW_PASSWORD));
                EventBus.getDefault().post(new Events.EventRet<>(ACTION_CHANGE_PWD, retVal));
                break;
        }
    }

    //登录
    public RetVal<Member> login(String mobile, String password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        Type type = new TypeToken<RetVal<Member>>() {
        }.getType();
        return (RetVal<Member>) method(BaseService.Method.POST, "/merchant/login", params, type);
    }

    //上报推送注册Id
    public RetVal<ActionResult> updateJPushRegId(long userid, String regid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userid", "" + userid);
        params.put("regid", regid);
        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        return (RetVal<ActionResult>) method(BaseService.Method.POST, "/merchant/regid", params, type);
    }

    //修改密码
    public RetVal<ActionResult> changePassword(long userid, long merid, String password, String newpassword) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userid", "" + userid);
        params.put("merid", "" + merid);
        params.put("password", password);
        params.put("newpassword", newpassword);
        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        return (RetVal<ActionResult>) method(BaseService.Method.POST, "/merchant/changepwd", params, type);
    }
}
