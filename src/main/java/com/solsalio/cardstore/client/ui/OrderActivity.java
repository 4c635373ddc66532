/*
 * Lists the current shop's orders with paging, a status filter and keyword search, and requests
 * the per-status statistics shown as a chart in the adapter. The spinner, the search view and
 * pull-to-refresh all change mStatus, mKeyword or mCurPage and then call onRefresh. onRefresh
 * sends those values to OrderService. Order pages return as EventOrderList and go to the parent's
 * handler. Statistics return as an EventRet with the orderstat action and are handed to the
 * adapter.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.OrderStat;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.ui.adapter.OrderAdapter;
import com.solsalio.cardstore.client.ui.decoration.HorizontalDividerItemDecoration;
import com.solsalio.cardstore.service.OrderService;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderActivity extends ListActivity implements View.OnClickListener {


    /**
     * The page last requested; onMore asks for the one after it, and onRefresh for page 1.
     */
    private int mCurPage = 1;

    private long mStoreid = 0;

    /**
     * Status code sent with each order request. Spinner positions 0, 1 and 2 map to 0, 10 and 30.
     */
    private int mStatus = 0;//默认网络请求状态

    /**
     * An empty keyword means the list is not narrowed by search. Closing the search view resets it
     * to this.
     */
    private String mKeyword = "";

    private SearchView searchView;

    private Toolbar toolbar;

    private ViewStub mystub;

    private TextView tvAll;

    private TextView tvUnpay;

    private TextView tvPay;

    private Spinner mySpinner;

    private LineChartView chart;

    @Override
    public void initView() {
        super.initView();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Shop _shop = Application.getCurShop();

        if (_shop != null) {
            mStoreid = _shop.Id;
        }

        mAdapter = new OrderAdapter(this, R.layout.list_item_order, this);

        ((OrderAdapter) mAdapter).setSpinnerItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View itemView, int i, long l) {
                int selectedstatus = 0;
                switch (i) {
                    case 0:
                        selectedstatus = 0;
                        break;
                    case 1:
                        selectedstatus = 10;
                        break;
                    case 2:
                        selectedstatus = 30;
                        break;
                }

                Log.d("selected status", selectedstatus + "");

                if (selectedstatus != mStatus) {
                    mStatus = selectedstatus;
                    mCurPage = 1;
                    onRefresh();
                }
            }
        });

        mListView.setAdapter(mAdapter);

        // The first page is fetched only when the adapter is empty. The statistics request that
        // follows is sent every time.
        if (mAdapter.getItemCount() < 1) {
            showLoading();
            onRefresh();
        }
        startServicePullChart();
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order, menu);
        MenuItem searchViewButton = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchViewButton.getActionView();
        searchView.setQueryHint("请输入订单号或手机号");
        // This activity's onClick is empty, so tapping the search icon only expands the view.
        searchView.setOnSearchClickListener(this);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mKeyword = "";
                searchView.clearFocus();
                mCurPage = 1;
                onRefresh();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on every keystroke means typing alone never reloads. Only a
                // submit changes mKeyword.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("SearchClick", "search" + query);
                searchView.clearFocus();
                mKeyword = query;
                mCurPage = 1;
                onRefresh();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true consumes the search item's own click, so the action view handles it
        // alone.
        if (id == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The wildcard type means every EventRet that is posted arrives here. The action check keeps
     * only statistics replies, and the unchecked cast relies on that action always carrying a
     * List<OrderStat>.
     */
    public void onEventMainThread(Events.EventRet<?> bean) {
        if (bean != null && bean.action.equals("ca:action_get_orderstat")) {
            if (bean.isSuccessful) {
                List<OrderStat> orderStats = (List<OrderStat>) bean.retVal.Val;
                // A null or empty list leaves the chart as it was.
                if (orderStats != null && orderStats.size() > 0) {
                    ((OrderAdapter) mAdapter).setChartData(orderStats);
                    ((OrderAdapter) mAdapter).ShowChart(orderStats);
                }
            }
        }
    }

    public void onEventMainThread(Events.EventOrderList bean) {
        super.onEventMainThread(bean);
    }

    @Override
    public void onRefresh() {
        startServicePullData(1, mStatus, mKeyword);

        // After the call, isLoading is true whether a new request was sent or one was already
        // running, so the spinner is shown in both cases.
        mSrl.setRefreshing(isLoading);
    }

    @Override
    public void onMore() {
        startServicePullData(mCurPage + 1, mStatus, mKeyword);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    protected void setDefDivider() {
        setListDivider(new HorizontalDividerItemDecoration.Builder(this).size(15).drawable(R.drawable.list_divider).build());
    }


    /**
     * Like MessageActivity, a call is ignored while isLoading is true. The page, status and
     * keyword values are sent together, so one request reflects the whole filter.
     */
    private void startServicePullData(int page, int status, String mKeyword) {
        if (!isLoading) {
            isLoading = true;//标志下拉刷新正在执行
            mCurPage = page;

            Intent intent = new Intent(this, OrderService.class);
            intent.setAction("ca:action_get_orders");
            intent.putExtra("ca:args_order_pagenum", page);
            intent.putExtra("ca:args_order_status", status);
            intent.putExtra("ca:args_search_keyword", mKeyword);
            intent.putExtra("ca:args_store_id", mStoreid);
            startService(intent);
        }
    }


    //拉取订单分组状态数据
    private void startServicePullChart() {
        // Sent without the isLoading guard, so it runs in parallel with any order page request.
        Intent statintent = new Intent(this, OrderService.class);
        statintent.setAction("ca:action_get_orderstat");
        statintent.putExtra("ca:args_store_id", mStoreid);
        startService(statintent);
    }

    private static int LINE_MAX = 100;
    private static int LINE_MIN = 0;

    /**
     * Returns the largest Count in the list. It returns 0 for an empty list or when every count is
     * 0 or lower; for counts 3, 9 and 4 it returns 9.
     */
    private int GetMaxCount(List<OrderStat> stats) {
        int max = 0;
        for (OrderStat item : stats) {
            if (item.Count > max) {
                max = item.Count;
            }
        }
        return max;
    }
}
