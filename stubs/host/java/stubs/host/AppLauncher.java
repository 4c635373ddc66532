/*
 * Starts the app as the launcher does, with Robolectric as its host, and prints what the screen
 * shows; with -Dcardstore.screenshot=FILE it also draws the screen into a PNG (needs
 * -Drobolectric.graphicsMode=NATIVE). Run by the README's start command, not by the test suite.
 */
package stubs.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solsalio.cardstore.client.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            MainActivity main = host.launch(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            android.app.Activity shown = main.isFinishing() ? host.nextActivity() : main;
            View screen = shown.getWindow().getDecorView();
            System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
            System.out.print(AppHost.visibleTexts(screen));
            String png = System.getProperty("cardstore.screenshot");
            if (png != null) {
                screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, 480, 800);
                Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png);
            }
        } finally {
            host.stop();
        }
    }
}
