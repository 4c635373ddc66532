/*
 * Lists the current shop's branches page by page with keyword search, and returns the tapped
 * branch to the activity that started it. onCreate reads the shop id and asks ShopService for page
 * 1. Results arrive as EventShopBranchList and go to the base class. Submitting or closing the
 * search changes mKeyword and reloads from page 1. Tapping a row sets the result and finishes.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.ui.adapter.ShopAdapter;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

public class ShopBranchActivity extends ListActivity {

    SearchView searchView;
    private long mStoreid = 0;
    /**
     * An empty keyword is sent when no search is active; closing the search restores it.
     */
    private String mKeyword = "";

    public void onEventMainThread(Events.EventShopBranchList event) {
        super.onEventMainThread(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Shop _shop = Application.getCurShop();
        if (_shop != null) {
            mStoreid = _shop.Id;
        }
        // The first page is requested after registering, so its result event is received.
        startPullDataService(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.order, menu);
        MenuItem searchViewButton = menu.findItem(R.id.action_search);
        // The search menu item's action view is the appcompat SearchView.
        searchView = (SearchView) searchViewButton.getActionView();
        searchView.setQueryHint("请输入分店名");
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing the search drops the filter and reloads the unfiltered first page.
                // Returning false lets SearchView do its own clearing and collapsing.
                mKeyword = "";
                searchView.clearFocus();
                mCurPage = 1;
                onRefresh();

                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // Returning true here means typing alone starts no search; only submit does.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells SearchView the submit was handled, so it runs no default
                // search action.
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        // Runs after the base layout call, so this layout is the one that ends up shown.
        setContentView(R.layout.activity_branch);
    }

    @Override
    public void initView() {
        super.initView();
        mAdapter = new ShopAdapter(this, R.layout.list_item_shop_branch, this);
        if (mListView != null) mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        startPullDataService(1);
    }

    @Override
    public void onMore() {
        startPullDataService(mCurPage + 1);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Any click in the row returns that branch, whatever view id was clicked.
        Shop item = (Shop) mAdapter.getItem(position);
        int btnId = view.getId();
        Intent in = new Intent();
        // The branch goes back as a Bundle in the result intent; RESULT_OK and finish deliver it
        // to the caller's onActivityResult.
        in.putExtra("ca:args_branch", item.toBundle());
        setResult(RESULT_OK, in);
        finish();
    }

    private void startPullDataService(int page) {
        // Skipped while isLoading is true; otherwise sends store id, keyword and page to
        // ShopService.
        if (!isLoading) {
            mCurPage = page;
            Intent service = new Intent(this, ShopService.class);
            service.setAction("ca:action_get_branch");
            service.putExtra("ca:args_store_id", mStoreid);
            service.putExtra("ca:args_branch_keyword", mKeyword);
            service.putExtra("ca:args_branch_page", page);
            startService(service);
        }
    }
}
