package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.db.chart.view.LineChartView;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.client.ui.OrderActivity;

import org.junit.Test;

public class OrderTest extends ScreenTestBase {

    @Test
    public void ordersPageFilterSearchAndChart() throws Exception {
        signIn();
        OrderActivity orders = open(OrderActivity.class);
        RecyclerView list = list(orders, android.R.id.list);
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        LineChartView chart = (LineChartView) item(list, 0).findViewById(R.id.linechart);
        assertEquals(7, chart.getData().get(0).size());

        orders.onMore();
        host.runServices();
        assertEquals(1 + 14, list.getAdapter().getItemCount());

        ((Spinner) item(list(orders, android.R.id.list), 0).findViewById(R.id.list_spinner)).setSelection(1);
        host.runServices();
        assertEquals(1 + 4, list.getAdapter().getItemCount());

        SearchView search = (SearchView) ((Toolbar) orders.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("D000003", true);
        host.runServices();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("D000003", ((android.widget.TextView) item(list(orders, android.R.id.list), 1)
                .findViewById(R.id.tv_order_no)).getText().toString());
    }
}
