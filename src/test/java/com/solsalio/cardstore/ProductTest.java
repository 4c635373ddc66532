/*
 * Checks the product screen's on-sale and offline tabs. The on-sale tab starts with 2 products
 * with covers, and taking the first off sale drops it to 1. The offline tab then holds 2, the
 * first offering to be put on sale. After putting it back, the on-sale tab shows 2 again.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.cardstore.client.ui.ProductActivity;

import org.junit.Test;

public class ProductTest extends ScreenTestBase {

    private String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void tabsAndTakingOffSaleAndBack() throws Exception {
        signIn();
        ProductActivity products = open(ProductActivity.class);
        RecyclerView list = list(products, android.R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("百元购物卡", name(list, 0));
        assertTrue("product cover", imageShown((ImageView) item(list, 0).findViewById(R.id.iv_cover)));

        // The same btn_up acts according to the tab: here it takes the product off sale, while in
        // the offline tab it puts it back on sale.
        click(item(list, 0).findViewById(R.id.btn_up));
        assertEquals(1, list(products, android.R.id.list).getAdapter().getItemCount());

        click(products, R.id.tv_offline);
        list = list(products, android.R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("上架", ((TextView) item(list, 0).findViewById(R.id.btn_up)).getText().toString());
        click(item(list, 0).findViewById(R.id.btn_up));

        click(products, R.id.tv_onsale);
        assertEquals(2, list(products, android.R.id.list).getAdapter().getItemCount());
    }
}
