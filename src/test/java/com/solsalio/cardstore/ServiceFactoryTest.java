/*
 * Runs ServiceFactory as an IntentService on its own, with no screen involved, and checks that
 * each action posts its result on the default EventBus. The products action yields a product
 * listing event for the store and status passed as extras. The store action yields a generic
 * return event carrying the fetched Shop.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.service.ServiceFactory;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ServiceFactoryTest extends ScreenTestBase {

    /**
     * EventBus of this generation finds handlers by the public onEvent name and their parameter
     * type, so this class and its methods must stay public. Each list keeps every event of its
     * type in arrival order.
     */
    public static class Listener {
        public final List<Events.EventProductList> lists = new ArrayList<>();
        public final List<Events.EventRet> rets = new ArrayList<>();

        public void onEvent(Events.EventProductList event) {
            lists.add(event);
        }

        public void onEvent(Events.EventRet event) {
            rets.add(event);
        }
    }

    @Test
    public void productListingIsHandedToProductService() throws Exception {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        Intent intent = new Intent(host.app, ServiceFactory.class).setAction("ca:action_get_products")
                .putExtra("ca:args_store_id", 100L).putExtra("ca:args_store_status", 70);
        // handleIntent runs onHandleIntent on the test thread, so the event has already been
        // posted when the assertion runs.
        Robolectric.buildIntentService(ServiceFactory.class, intent).create().handleIntent();
        assertEquals(1, listener.lists.size());
        assertEquals("二百元礼品卡", listener.lists.get(0).getResult().iterator().next().Name);

        intent = new Intent(host.app, ServiceFactory.class).setAction("ca:action_get_store").putExtra("ca:args_store_id", 100L);
        Robolectric.buildIntentService(ServiceFactory.class, intent).create().handleIntent();
        assertEquals("ca:action_get_store", listener.rets.get(0).action);
        assertEquals(100L, ((Shop) listener.rets.get(0).retVal.Val).Id);
    }
}
