/*
 * Stand-in for the Android device and the outside programs around the app, under Robolectric: it
 * starts the merchant API stand-in on a free loopback port and points the app's setting at it,
 * registers the POS device stand-in for the service WeiposImpl binds, runs each service Intent the
 * app starts as Android would, brings up each activity the app starts, and delivers what outside
 * apps would (a scanner's result, the system picker's image, a JPush custom message).
 * Used by the tests and by AppLauncher.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.solsalio.cardstore.client.ui.MainActivity;
import com.solsalio.cardstore.client.ui.fragment.MemberHomeFragment;
import com.solsalio.cardstore.intent.IntentIntegrator;
import com.solsalio.cardstore.service.BaseService;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubs.device.WeiposDevice;
import stubs.server.MerchantApiServer;

public class AppHost {

    public final MerchantApiServer server;
    public final WeiposDevice device = new WeiposDevice();
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public AppHost() throws IOException {
        this(true);
    }

    /** On a phone rather than a POS terminal there is no device service to bind. */
    public AppHost(boolean posTerminal) throws IOException {
        server = MerchantApiServer.start(0);
        System.setProperty(BaseService.API_HOST_PROPERTY, server.baseUrl());
        if (posTerminal) {
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(WeiposImpl.SERVICE_PACKAGE, WeiposImpl.SERVICE_CLASS), device);
        }
    }

    /** Ends the run: the server stops and what the process kept in statics is gone. */
    public void stop() throws Exception {
        server.stop();
        System.clearProperty(BaseService.API_HOST_PROPERTY);
        WeiposImpl.as().destroy();
        MainActivity.printer = null;
        MainActivity.isPOS = false;
        MemberHomeFragment.isGetShop = true;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service Intent started so far, and those they lead to, as Android would. */
    @SuppressWarnings("unchecked")
    public void runServices() throws ClassNotFoundException {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!app.getPackageName().equals(intent.getComponent().getPackageName()))
                continue; // a bound service of another app, such as the POS device service
            Class<? extends IntentService> cls =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
            idle();
        }
    }

    /** Starts an activity as the launcher or another app would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) throws ClassNotFoundException {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        runServices();
        return controller.get();
    }

    /** The person presses Back; a screen that finishes then ends as Android ends it. */
    public void back(Activity activity) throws ClassNotFoundException {
        activity.onBackPressed();
        if (activity.isFinishing())
            controllers.remove(activity).pause().stop().destroy();
        runServices();
    }

    /** Brings up the next activity the app started, or null when there is none. */
    @SuppressWarnings("unchecked")
    public Activity nextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            return null;
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands an activity result back to the activity that asked for it. */
    public void deliverResult(Activity from, ShadowActivity.IntentForResult request, int resultCode, Intent data)
            throws ClassNotFoundException {
        shadowOf(from).receiveResult(request.intent, resultCode, data);
        runServices();
    }

    /** The barcode scanner app answers the scan the app asked for. */
    public void scanResult(Activity from, String code) throws ClassNotFoundException {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        deliverResult(from, request, Activity.RESULT_OK,
                new Intent(IntentIntegrator.ACTION_SCAN).putExtra(IntentIntegrator.EXTRA_SCAN_RESULT, code));
    }

    /** The system picker answers with an image file. */
    public void pickImage(Activity from, byte[] image) throws IOException, ClassNotFoundException {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        deliverResult(from, request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The customer confirms a payment on the phone; the answer is what JPush then pushes. */
    public String customerConfirms(String paymentno) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
                server.baseUrl() + "/customer/confirm?paymentno=" + paymentno).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** JPush delivers a custom message to the app. */
    public void push(String message) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        idle();
    }

    /** The texts a person sees on the screen, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                sb.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), sb);
        }
    }
}
