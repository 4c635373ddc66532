/*
 * Shows a paged list of messages for the current shop, using the shared ListActivity list, paging
 * and refresh logic. Each refresh or load-more sends a page request to MessageService. The
 * EventMessageList reply is received through EventBus and passed on to the parent's handler, which
 * fills the adapter.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.ui.adapter.MessageAdapter;
import com.solsalio.cardstore.service.MessageService;

import de.greenrobot.event.EventBus;

public class MessageActivity extends ListActivity {

    /**
     * Stays 0 when no current shop is cached, and that 0 is then sent as the store ID.
     */
    private long mStoreid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The override is needed so that EventBus finds a subscriber method on this registered class;
     * the work is done by the parent's handler.
     */
    public void onEventMainThread(Events.EventMessageList bean) {
        super.onEventMainThread(bean);
    }

    @Override
    public void initView() {
        // Must be set before super.initView runs, because the parent reads it while building the
        // list.
        needDivider = false;//不使用默认分割线
        super.initView();

        Shop _shop = Application.getCurShop();
        if (_shop != null) {
            mStoreid = _shop.Id;
        }
        RecyclerView rv = (RecyclerView) findViewById(android.R.id.list);
        rv.setBackgroundColor(Color.parseColor("#F3F3F3"));
        mAdapter = new MessageAdapter(this, R.layout.list_item_message, this);
        mListView.setAdapter(mAdapter);
        // Loads page 1 as soon as the list exists.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        startServicePullData(1);
    }

    @Override
    public void onMore() {
        startServicePullData(mCurPage + 1);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void startServicePullData(int page) {
        // Requests made while one is in flight are dropped. isLoading is set here and must be
        // cleared when the result arrives, or every later pull is ignored.
        if (!isLoading) {
            mCurPage = page;
            isLoading = true;


            Intent intent = new Intent(this, MessageService.class);
            intent.setAction("ca:action_get_messages");
            intent.putExtra("ca:args_message_page", mCurPage);
            intent.putExtra("ca:args_store_id", mStoreid);
            startService(intent);
        }
    }
}
