/*
 * Covers the sign-in gate. A signed-out launch finishes MainActivity and starts LoginActivity. The
 * login form refuses an empty mobile, an empty password and a wrong password with toasts while
 * staying open. A correct sign-in reaches home and stores this device's JPush registration id on
 * the member row.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.MainActivity;

import org.junit.Test;

public class LoginTest extends ScreenTestBase {

    @Test
    public void signedOutStartShowsLogin() throws Exception {
        MainActivity main = launchApp();
        assertTrue(main.isFinishing());
        assertTrue(host.nextActivity() instanceof LoginActivity);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        launchApp();
        LoginActivity login = (LoginActivity) host.nextActivity();
        // Each field is tried empty while the other is filled, so each prompt is checked on its
        // own.
        submitLogin(login, "", "abc123");
        assertEquals("请输入手机号", toast());
        submitLogin(login, "13800000001", "");
        assertEquals("请输入密码", toast());
        submitLogin(login, "13800000001", "wrong1");
        assertEquals("用户名或密码错误", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPasswordOpensHomeAndSendsPushId() throws Exception {
        MainActivity main = signIn();
        assertTrue(screen(main).contains("卡券旗舰店"));
        JsonObject member = host.server.rows("members").get(0);
        assertEquals(JPushInterface.getRegistrationID(host.app), member.get("RegId").getAsString());
    }
}
