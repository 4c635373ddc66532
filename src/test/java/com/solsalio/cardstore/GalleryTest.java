/*
 * Runs the gallery screens in phone mode and checks the shop cover, both image grids, adding an
 * image, opening the viewer at the tapped position, and deleting by long-press. The add flow
 * starts the chooser for a result and feeds it image bytes. It then delivers the chooser's result
 * back to the gallery and opens the new entry's URL to confirm the same bytes are served.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.solsalio.cardstore.client.ui.GalleryActivity;
import com.solsalio.cardstore.client.ui.GalleryDetailActivity;
import com.solsalio.cardstore.client.ui.ImageChooserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import stubs.host.AppHost;

/** On a phone: the gallery's add tile picks an image (a POS terminal hides it). */
public class GalleryTest extends ScreenTestBase {

    @Override
    protected boolean posTerminal() {
        return false;
    }

    @Test
    public void gridsAddViewAndDelete() throws Exception {
        signIn();
        GalleryActivity gallery = open(GalleryActivity.class);
        assertTrue("shop cover", imageShown((ImageView) gallery.findViewById(R.id.imgCover)));
        RecyclerView shop = list(gallery, R.id.rv_shop_gallery);
        assertEquals(3, shop.getAdapter().getItemCount());
        assertEquals(3, list(gallery, R.id.rv_product_gallery).getAdapter().getItemCount());

        // Tapping the tile at position 2 starts the image chooser for a result rather than the
        // viewer.
        click(item(shop, 2).findViewById(R.id.iv_cover));
        ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        ImageChooserActivity chooser = host.launch(ImageChooserActivity.class, request.intent);
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        host.pickImage(chooser, image);
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are delivered to the gallery's pending request,
        // after which the grid is read again.
        host.deliverResult(gallery, request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shop = list(gallery, R.id.rv_shop_gallery);
        assertEquals(4, shop.getAdapter().getItemCount());
        // The new image sits first in the grid. Its URL must serve all seven bytes unchanged in
        // one read.
        String url = ((com.solsalio.cardstore.client.ui.adapter.GalleryAdapter) shop.getAdapter()).getItem(0).Url;
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = new byte[image.length];
            assertEquals(image.length, in.read(served));
            assertArrayEquals(image, served);
        }

        click(item(shop, 1).findViewById(R.id.iv_cover));
        GalleryDetailActivity viewer = (GalleryDetailActivity) host.nextActivity();
        // The viewer opens on the tapped position, page 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

        assertTrue(item(shop, 0).findViewById(R.id.iv_cover).performLongClick());
        clickInDialog("删除");
        // Confirming delete drops the grid back to 3 tiles, while the server holds 4 photo rows.
        assertEquals(3, list(gallery, R.id.rv_shop_gallery).getAdapter().getItemCount());
        assertEquals(4, host.server.rows("photos").size());

        // a delete dialog closed with Back keeps nothing, so the next long-press deletes again
        shop = list(gallery, R.id.rv_shop_gallery);
        assertTrue(item(shop, 0).findViewById(R.id.iv_cover).performLongClick());
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.onBackPressed();
        AppHost.idle();
        assertFalse(closed.isShowing());
        assertTrue(item(shop, 0).findViewById(R.id.iv_cover).performLongClick());
        // The second long-press must build a fresh dialog rather than reuse the one closed with
        // Back.
        assertNotSame(closed, ShadowDialog.getLatestDialog());
        clickInDialog("删除");
        // Confirming in the new dialog deletes again, leaving 2 tiles.
        assertEquals(2, list(gallery, R.id.rv_shop_gallery).getAdapter().getItemCount());
    }
}
