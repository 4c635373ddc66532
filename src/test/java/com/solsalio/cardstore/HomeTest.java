/*
 * Drives the signed-in home screen through AppHost. It checks the shop name, address, balance and
 * cover image, opens each drawer entry and the message menu, and expects the app to exit on a
 * second back press. Two tests break the store load, by deleting the shop row or by pointing the
 * API at an unreachable address, and expect a sign-out back to login. Another relaunches the app
 * to show that the member and shop survive, even offline.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.MainActivity;
import com.solsalio.cardstore.client.ui.MessageActivity;
import com.solsalio.cardstore.service.BaseService;

import org.junit.Test;

public class HomeTest extends ScreenTestBase {

    @Test
    public void homeShowsShopAndBalance() throws Exception {
        MainActivity main = signIn();
        assertEquals("卡券旗舰店", text(main, R.id.tv_name));
        assertEquals("人民路1号", text(main, R.id.tv_address));
        assertEquals("5000.00", text(main, R.id.tv_balance));
        assertTrue("shop cover", imageShown((ImageView) main.findViewById(R.id.iv_user_face)));
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        MainActivity main = signIn();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.navigation_drawer);
        // The drawer child at position i + 1 must start screens[i]. For this package
        // getShortClassName gives ".client.ui.ShopinfoActivity", and the replace leaves
        // "ShopinfoActivity".
        String[] screens = {"ShopinfoActivity", "GalleryActivity", "ShopBranchActivity", "AccountActivity",
                "ChangepwdActivity", "MessageActivity", "FeedbackActivity"};
        for (int i = 0; i < screens.length; i++) {
            click(menu.getChildAt(i + 1));
            assertEquals(screens[i], nextStarted().getComponent().getShortClassName().replace(".client.ui.", ""));
        }
        // Position 8 opens no screen but shows the up-to-date toast, and position 0 starts nothing
        // at all.
        click(menu.getChildAt(8));
        assertEquals("当前已是最新版本", toast());
        click(menu.getChildAt(0));
        assertNull(nextStarted());
    }

    @Test
    public void messageMenuAndBackTwiceExitsReleasingThePos() throws Exception {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.action_message);
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first back press only warns with a toast. The second, through host.back, finishes
        // the activity and must release the POS SDK, so getDeviceInfo then returns null.
        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        host.back(main);
        assertTrue(main.isFinishing());
        assertNull("the POS SDK is released on exit", WeiposImpl.as().getDeviceInfo());
    }

    @Test
    public void failedStoreLoadSignsOut() throws Exception {
        // With the first shop row gone, the store load after sign-in fails with the not-found
        // toast. That clears the current member and restarts LoginActivity.
        host.server.rows("shops").remove(0);
        signIn();
        assertEquals("门店不存在", toast());
        assertNull(Application.getCurMember());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        launchApp();
        submitLogin((LoginActivity) host.nextActivity(), "13800000001", "abc123");
        // The host is switched after submitLogin has already run the login request, but before the
        // home screen starts. Only the store load therefore hits the unreachable address, and it
        // gets the API error toast.
        System.setProperty(BaseService.API_HOST_PROPERTY, "http://127.0.0.1:1");
        host.nextActivity();
        assertEquals("接口异常", toast());
        assertNull(Application.getCurMember());
    }

    @Test
    public void signedInMemberAndShopSurviveRestart() throws Exception {
        signIn();
        // A second launch after sign-in must stay open and keep the signed-in member, with Merid
        // 100, and the shop name.
        MainActivity again = launchApp();
        assertFalse(again.isFinishing());
        assertEquals("卡券旗舰店", text(again, R.id.tv_name));
        assertEquals(Long.valueOf(100), Application.getCurMember().Merid);

        // With the API unreachable, the relaunch still shows the shop name, so the home screen
        // does not need a fresh store request to fill it.
        System.setProperty(BaseService.API_HOST_PROPERTY, "http://127.0.0.1:1");
        MainActivity offline = launchApp();
        assertEquals("卡券旗舰店", text(offline, R.id.tv_name));
    }
}
