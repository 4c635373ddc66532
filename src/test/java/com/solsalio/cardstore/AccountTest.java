/*
 * Screen tests for the account page and the password change against the stubbed server. After
 * sign-in, the account page must show the member and shop names and open the change-password
 * screen. The change test drives one screen through a table of invalid inputs, each expecting a
 * specific toast. It ends with a valid change that finishes the screen and updates the stored
 * password.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsalio.cardstore.client.ui.AccountActivity;
import com.solsalio.cardstore.client.ui.ChangepwdActivity;

import org.junit.Test;

public class AccountTest extends ScreenTestBase {

    /**
     * Retypes all three fields before submitting, so one screen instance serves every case without
     * leftover input.
     */
    private void change(ChangepwdActivity screen, String old, String pwd, String repeat) throws Exception {
        type(screen, R.id.et_oldpwd, old);
        type(screen, R.id.et_newpwd, pwd);
        type(screen, R.id.et_rptpwd, repeat);
        click(screen, R.id.btn_submit);
    }

    @Test
    public void accountShowsMemberAndShop() throws Exception {
        signIn();
        AccountActivity account = open(AccountActivity.class);
        assertEquals("王店长", text(account, R.id.tv_account));
        assertEquals("卡券旗舰店", text(account, R.id.tv_store));
        click(account, R.id.tv_changepwd);
        assertEquals(ChangepwdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changePasswordRulesThenSuccess() throws Exception {
        signIn();
        ChangepwdActivity screen = open(ChangepwdActivity.class);
        // Each row holds the old password, new password, repeat and expected toast. Each row
        // breaks one rule; the last uses a wrong old password, so the change fails.
        String[][] cases = {
                {"", "abc456", "abc456", "请输入旧密码"},
                {"abc123", "", "", "请输入新密码"},
                {"abc123", "abc123", "abc123", "新密码不可与旧密码一致"},
                {"abc123", "ab1", "ab1", "请输入长度在6至18之间的字符"},
                {"abc123", "abc_456", "abc_456", "只可输入数字或字符"},
                {"abc123", "abc456", "abc457", "重复输入不一致，请重新输入"},
                {"wrong1", "abc456", "abc456", "修改密码失败"}};
        for (String[] c : cases) {
            change(screen, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        change(screen, "abc123", "abc456", "abc456");
        assertEquals("密码修改成功，下次登录生效", toast());
        assertTrue(screen.isFinishing());
        // The seeded member row on the server now holds the new password.
        assertEquals("abc456", host.server.rows("members").get(0).get("Password").getAsString());
    }
}
