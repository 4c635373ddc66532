/*
 * Checks initialisation when no simulated device services exist. Init must call onError exactly
 * once and never onInitOk, and device info must stay null afterward.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenvavan.pos.sdk.Weipos;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiposInitTest {

    @Test
    public void initWithoutDeviceServiceReportsError() {
        final List<String> errors = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        final boolean[] ok = {false};
        WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
            @Override
            public void onInitOk() {
                ok[0] = true;
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
        // Callbacks are only checked after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ok[0]);
        assertEquals(1, errors.size());
        assertNull(WeiposImpl.as().getDeviceInfo());
        WeiposImpl.as().destroy();
    }
}
