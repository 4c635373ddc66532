/*
 * Shows the current shop's products one page at a time, filtered by the selected status tab, and
 * lets the user switch a product between status 60 and 70. initView takes the shop id, wires up
 * the two tabs and the adapter, and loads page 1 if the list is empty. Each load goes through
 * startServicePullData, which sends the page, store id and current status to ProductService. Pages
 * come back as EventProductList and are handed to the base class. A status change sends an update
 * intent and shows a dialog; the matching EventRet closes the dialog and reloads from page 1.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Product;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.ui.adapter.ProductAdapter;
import com.solsalio.cardstore.client.ui.decoration.HorizontalDividerItemDecoration;
import com.solsalio.cardstore.service.ProductService;

import de.greenrobot.event.EventBus;

public class ProductActivity extends ListActivity implements View.OnClickListener {

    /**
     * Dialog shown while a status update is running; the EventRet handler for
     * "ca:action_update_status" dismisses it.
     */
    Dialog loading;
    // product status: 60 = on sale, 70 = offline
    private int mStatus = 60;
    /**
     * Stays 0 when no shop is current, and that 0 is then sent as the store id with every request.
     */
    private long mStoreid = 0;
    private TextView tvOnsale, tvOffline;

    @Override
    public void initView() {
        super.initView();
        Shop _shop = Application.getCurShop();
        if (_shop != null) {
            mStoreid = _shop.Id;
        }
        tvOnsale = (TextView) findViewById(R.id.tv_onsale);
        tvOnsale.setOnClickListener(this);
        tvOffline = (TextView) findViewById(R.id.tv_offline);
        tvOffline.setOnClickListener(this);
        mAdapter = new ProductAdapter(this, R.layout.list_item_product, this);
        mListView.setAdapter(mAdapter);
        // The first load runs only when the adapter has no rows yet.
        if (mAdapter.getItemCount() < 1) {
            showLoading();
            onRefresh();
        }
    }

    /**
     * EventBus finds this handler by its name and event type and calls it on the main thread; the
     * page of products goes to the base class.
     */
    public void onEventMainThread(Events.EventProductList productList) {
        super.onEventMainThread(productList);
    }

    /**
     * Gets every EventRet posted and reacts only to the update action sent from onItemClick,
     * reloading page 1 so the list shows the new status.
     */
    public void onEventMainThread(Events.EventRet<?> event) {
        if (event != null && event.action.equals("ca:action_update_status")) {

            if (loading != null)
                loading.dismiss();

            onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is used up here and does nothing further.
        if (item.getItemId() == R.id.action_search) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so results are received for the
        // activity's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_product);
    }

    @Override
    protected void setDefDivider() {
        setListDivider(new HorizontalDividerItemDecoration.Builder(this).size(15)
                .drawable(R.drawable.list_divider).build());
    }

    @Override
    public void onRefresh() {
        startServicePullData(1);
        // isLoading is always true after startServicePullData, because it either sets it or finds
        // it already set, so the swipe indicator shows.
        mSrl.setRefreshing(isLoading);
    }

    @Override
    public void onMore() {
        // Asks for the page after the last one requested; for example, mCurPage 3 asks for 4.
        startServicePullData(mCurPage + 1);
    }

    @Override
    public void onItemClick(View view, int position) {
        int btnid = view.getId();
        // Only a click on the row's btn_up view acts.
        if (btnid == R.id.btn_up) {
            Product item = (Product) mAdapter.getItem(position);
            // Flips 60 to 70 and 70 to 60; any other status leaves newStatus at 0, so nothing is
            // sent.
            int newStatus = 0;
            if (item.Status == 60) {
                newStatus = 70;
            } else if (item.Status == 70) {
                newStatus = 60;
            }
            if (newStatus > 0) {
                Intent intent = new Intent(this, ProductService.class);
                intent.setAction("ca:action_update_status");
                intent.putExtra("ca:args_product_id", item.Id);
                intent.putExtra("ca:args_store_id", mStoreid);
                intent.putExtra("ca:args_store_status", newStatus);
                this.startService(intent);
                loading = createLoadingDialog(this, "操作中...");
                loading.show();
            }
        }
    }

    private void startServicePullData(int page) {
        // Calls made while a load is running are dropped, not queued.
        if (!isLoading) {
            // mCurPage is set before the request, so onMore counts on from the page last asked
            // for.
            mCurPage = page;
            isLoading = true;
            Intent intent = new Intent(this, ProductService.class);
            intent.setAction("ca:action_get_products");
            intent.putExtra("ca:args_product_page", page);
            intent.putExtra("ca:args_store_id", mStoreid);
            intent.putExtra("ca:args_store_status", mStatus);
            this.startService(intent);
        }
    }

    /**
     * The selected tab gets the green-bottom-line background and red text; the other tab gets the
     * plain line and grey 0x757575 text.
     */
    private void refreshToolbar() {
        Drawable greenline = getResources().getDrawable(R.drawable.bg_white_with_greenbottom_line);
        Drawable whiteline = getResources().getDrawable(R.drawable.bg_white_with_bottom_line);

        if (mStatus == 60) {
            tvOnsale.setBackground(greenline);
            tvOnsale.setTextColor(Color.rgb(0xff, 0x00, 0x00));
            tvOffline.setBackground(whiteline);
            tvOffline.setTextColor(Color.rgb(0x75, 0x75, 0x75));
        } else {
            tvOnsale.setBackground(whiteline);
            tvOnsale.setTextColor(Color.rgb(0x75, 0x75, 0x75));
            tvOffline.setPadding(15, 15, 15, 15);
            tvOffline.setBackground(greenline);
            tvOffline.setTextColor(Color.rgb(0xff, 0x00, 0x00));
        }
    }

    @Override
    public void onClick(View v) {

        // A click on the tab already selected does nothing; otherwise the status filter changes,
        // the tabs are restyled and page 1 is reloaded.
        switch (v.getId()) {
            case R.id.tv_onsale:
                if (mStatus != 60) {
                    mStatus = 60;
                    refreshToolbar();
                    onRefresh();
                }
                break;
            case R.id.tv_offline:
                if (mStatus != 70) {
                    mStatus = 70;
                    refreshToolbar();
                    onRefresh();
                }
                break;
        }
    }
}
