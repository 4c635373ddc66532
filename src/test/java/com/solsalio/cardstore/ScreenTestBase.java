package com.solsalio.cardstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.cardstore.client.ui.LoginActivity;
import com.solsalio.cardstore.client.ui.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.host.AppHost;

/** Starts the host for each test; helpers act as a person would on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost(posTerminal());
        // A subscriber that throws fails the test, where the app's bus would only log it.
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
    }

    protected boolean posTerminal() {
        return true;
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    protected MainActivity launchApp() throws Exception {
        return host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Types into the login screen and submits it. */
    protected void submitLogin(LoginActivity login, String mobile, String password) throws Exception {
        type(login, R.id.act_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_submit);
    }

    /** Opens the app signed out, signs in and returns the home screen. */
    protected MainActivity signIn(String mobile, String password) throws Exception {
        launchApp();
        LoginActivity login = (LoginActivity) host.nextActivity();
        submitLogin(login, mobile, password);
        Activity next = host.nextActivity();
        assertTrue("home after sign-in, got " + next, next instanceof MainActivity);
        return (MainActivity) next;
    }

    protected MainActivity signIn() throws Exception {
        return signIn("13800000001", "abc123");
    }

    /** Opens a screen of the signed-in app from an Intent as the app starts it. */
    protected <T extends Activity> T open(Class<T> cls) throws Exception {
        return host.launch(cls, new Intent(host.app, cls));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    protected void click(View view) throws Exception {
        assertTrue(view.performClick());
        host.runServices();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String screen(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list's item views in adapter order, laid out as on screen. */
    protected android.support.v7.widget.RecyclerView list(Activity activity, int id) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    protected View item(android.support.v7.widget.RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the button or text with this label in the latest dialog. */
    protected void clickInDialog(String label) throws Exception {
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View target = find(root, label);
        assertTrue("no " + label + " in dialog", target != null);
        click(target);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Whether the picture the screen loads into this view arrives (off the main thread, as on a device). */
    protected boolean imageShown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return view.getDrawable() != null;
    }

    protected Intent nextStarted() {
        return shadowOf(host.app).getNextStartedActivity();
    }
}
