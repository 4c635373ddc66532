/*
 * Checks how SnappyDBCache stores lists. Each list key maps to "lst:" plus the key, holding the
 * comma-joined ids in list order, and each item is stored once under its class name and id, so
 * lists that share an id share that item. It also covers removing a list by putting null, missing
 * keys reading as null, and how the cache behaves while another handle holds the database open.
 */
package com.solsalio.cardstore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.solsalio.cardstore.bean.Order;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnappyDBCacheTest {

    private static Order order(long id, String no) {
        Order order = new Order();
        order.Id = id;
        order.Orderno = no;
        return order;
    }

    @Test
    public void listsKeepIdsUnderListKeyAndItemsUnderClassKeys() throws Exception {
        SnappyDBCache cache = new SnappyDBCache(RuntimeEnvironment.getApplication());
        cache.putList("orders:100", new ArrayList<>(Arrays.asList(order(7, "D7"), order(3, "D3"))));
        assertTrue(cache.existListKey("orders:100"));
        assertEquals("7,3", cache.get("lst:orders:100", String.class));
        assertEquals("D3", cache.get("Order:3", Order.class).Orderno);

        // Order 3 is written again under another list, so the first list now reads it as "changed"
        // while keeping its id order of 7, 3.
        cache.putList("orders:101", new ArrayList<>(Arrays.asList(order(3, "changed"))));
        ArrayList<Order> list = cache.getList("orders:100", Order.class);
        assertEquals(2, list.size());
        assertEquals("D7", list.get(0).Orderno);
        assertEquals("changed", list.get(1).Orderno);

        cache.putList("orders:100", null);
        assertFalse(cache.existListKey("orders:100"));
        assertNull(cache.getList("orders:100", Order.class));
        assertNull(cache.get("Order:99", Order.class));

        // While a second handle keeps "cardAgent" open, existKey reports false and removeCache
        // leaves the entry in place rather than throwing. Once that handle closes, the list is
        // still there.
        DB held = DBFactory.open(RuntimeEnvironment.getApplication(), "cardAgent");
        assertFalse(cache.existKey("lst:orders:101"));
        cache.removeCache("lst:orders:101");
        held.close();
        assertTrue(cache.existListKey("orders:101"));
    }
}
