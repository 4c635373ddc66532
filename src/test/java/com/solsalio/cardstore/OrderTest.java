/*
 * Walks the order list, whose position 0 holds a header with the line chart and the filter
 * spinner, followed by the orders. onMore appends further orders, onRefresh reloads the first
 * page, and the spinner and the toolbar search narrow the list.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.db.chart.view.LineChartView;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.client.ui.OrderActivity;
import com.solsalio.cardstore.service.BaseService;

import org.junit.Test;

public class OrderTest extends ScreenTestBase {

    @Test
    public void ordersPageFilterSearchAndChart() throws Exception {
        signIn();
        OrderActivity orders = open(OrderActivity.class);
        RecyclerView list = list(orders, android.R.id.list);
        // 1 + 10 is the header plus the first page of orders; onMore below adds 4 more, for 14.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        LineChartView chart = (LineChartView) item(list, 0).findViewById(R.id.linechart);
        assertEquals(7, chart.getData().get(0).size());
        String firstPage = orderNo(list, 1) + " " + orderNo(list, 10);

        orders.onMore();
        host.runServices();
        assertEquals(1 + 14, list.getAdapter().getItemCount());

        // A failed page load must show the API error toast and leave the list visible. The host is
        // restored straight afterwards so that the refresh below reaches the server again.
        System.setProperty(BaseService.API_HOST_PROPERTY, "http://127.0.0.1:1");
        orders.onMore();
        host.runServices();
        System.setProperty(BaseService.API_HOST_PROPERTY, host.server.baseUrl());
        assertEquals("接口异常", toast());
        assertEquals(View.VISIBLE, list.getVisibility());

        // The observer starts from the current count and applies each reported insert and removal.
        // After the refresh, notified[0] therefore equals 11 only if the adapter's notifications
        // match its new contents.
        int[] notified = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified[0] -= count;
            }
        });
        orders.onRefresh();
        host.runServices();
        list = list(orders, android.R.id.list);
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        assertEquals(1 + 10, notified[0]);
        assertEquals(firstPage, orderNo(list, 1) + " " + orderNo(list, 10));
        // Rebinding the header after the refresh must leave the chart holding a single data set.
        list.getAdapter().notifyItemChanged(0);
        stubs.host.AppHost.idle();
        chart = (LineChartView) item(list(orders, android.R.id.list), 0).findViewById(R.id.linechart);
        assertEquals(1, chart.getData().size());

        ((Spinner) item(list(orders, android.R.id.list), 0).findViewById(R.id.list_spinner)).setSelection(1);
        // Spinner index 1 narrows the list to 4 orders below the header.
        host.runServices();
        assertEquals(1 + 4, list.getAdapter().getItemCount());

        SearchView search = (SearchView) ((Toolbar) orders.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("D000003", true);
        host.runServices();
        // Searching for one order number leaves just the header and that order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("D000003", orderNo(list(orders, android.R.id.list), 1));
    }

    private String orderNo(RecyclerView list, int position) {
        return ((android.widget.TextView) item(list, position).findViewById(R.id.tv_order_no)).getText().toString();
    }
}
