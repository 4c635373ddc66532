/*
 * Base screen for a vertical RecyclerView list with pull-to-refresh and paging triggered by
 * scrolling. Subclasses start loads in onRefresh and onMore and send the results to
 * onEventMainThread. That handler clears the loading state, replaces or appends adapter items, and
 * switches between the list and an empty/message area. onCreate reads the id extra and then calls
 * initView. isLoading and hasNextPage are shared with subclasses to stop duplicate or unneeded
 * page requests.
 */
package com.solsalio.cardstore.client.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.RvAdapter;
import com.solsalio.cardstore.client.ui.decoration.HorizontalDividerItemDecoration;

public abstract class ListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RvAdapter.ItemClickListener {

    public static String ARGS_ID = "ca:args_id";

    public static String ARGS_TITLE = "ca:args_title";

    /**
     * Id from the starting intent, or 0 if the extra is absent.
     */
    protected long mId;
    protected String mTitle;
    /**
     * Set by subclasses when a request starts and cleared by onEventMainThread; scroll paging is
     * blocked while it is true.
     */
    Boolean isLoading = false;
    /**
     * Taken from the last successful event; starts false, so scrolling loads nothing before the
     * first result.
     */
    Boolean hasNextPage = false;

    RecyclerView mListView;
    SwipeRefreshLayout mSrl;
    View mLLEmpty;
    ImageView mIvEmpty;
    TextView mEmpty;
    RvAdapter mAdapter;
    /**
     * Page last requested; maintained by subclasses.
     */
    int mCurPage;
    /**
     * Read once in initView, so it must already be false by then to leave out the divider.
     */
    protected boolean needDivider = true;

    /**
     * Clears the loading flag and spinner for every event, even a failed one. A refresh result
     * replaces the items and a later page appends them. The empty view appears when the adapter
     * ends up with no items.
     */
    protected <T extends Events.BaseList> void onEventMainThread(T event) {
        isLoading = false;
        if (mSrl != null) {
            mSrl.setRefreshing(false);
        }
        if (event != null) {
            if (event.isSuccess()) {
                hasNextPage = event.hasNext();
                if (event.isRefresh()) {
                    mAdapter.fillWithItems(event.getResult());
                } else {
                    mAdapter.appendWithItems(event.getResult());
                }

                if (mAdapter.getItemCount() < 1) {
                    showEmpty();
                } else {
                    showDataList();
                }
            } else {
                // On failure existing items stay visible; the message fills the empty area only
                // when nothing is listed, and a toast is shown either way.
                if (mAdapter.getItemCount() < 1)
                    showMessage(event.getMessage());
                Utils.toastMessage(this, event.getMessage());
            }
        }
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getLongExtra(ARGS_ID, 0);
        initView();
    }

    protected void setAdapter(RvAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public void initView() {
        // Any of these views may be missing from the layout; every later use checks for null.
        mListView = (RecyclerView) findViewById(android.R.id.list);
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl_layout);
        mLLEmpty = findViewById(R.id.ll_empty);
        // The empty text and icon are looked up inside ll_empty when it exists, otherwise anywhere
        // in the layout.
        if (mLLEmpty != null) {
            mEmpty = (TextView) mLLEmpty.findViewById(android.R.id.empty);
            mIvEmpty = (ImageView) mLLEmpty.findViewById(android.R.id.icon);
        } else {
            mEmpty = (TextView) findViewById(android.R.id.empty);
            mIvEmpty = (ImageView) findViewById(android.R.id.icon);
        }
        if (mListView != null) {
            mListView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(manager);
            // Slows the add animation to 1000 ms.
            mListView.getItemAnimator().setAddDuration(1000);
            if (needDivider) {
                setDefDivider();
            }
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = llm.findLastVisibleItemPosition();
                    int totalItemCount = llm.getItemCount();

                    // Loads more only while scrolling down with the last visible item within two
                    // of the end. For example, with 20 items a last visible position of 18 meets
                    // 18 >= 18. The flags prevent a second request while one is running or when no
                    // page remains.
                    if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && !isLoading && hasNextPage) {
                        onMore();
                    }
                }
            };
            mListView.setOnScrollListener(onScrollListener);
        }
        if (mSrl != null) {
            mSrl.setOnRefreshListener(this);
        }
    }

    protected void setDefDivider() {
        // Adds a horizontal divider of size 1 between rows.
        setListDivider(new HorizontalDividerItemDecoration.Builder(this).size(1).build());
    }

    public void setListDivider(RecyclerView.ItemDecoration decor) {
        if (mListView != null) {
            mListView.addItemDecoration(decor);
        }
    }

    /**
     * Hides the list and shows the loading text and image in the empty area.
     */
    protected void showLoading() {
        if (mLLEmpty != null) {
            mLLEmpty.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setText(getString(R.string.txt_loading));
        }
        if (mIvEmpty != null) {
            mIvEmpty.setImageResource(R.drawable.loading);
        }
    }

    protected void showDataList() {
        if (mLLEmpty != null) {
            mLLEmpty.setVisibility(View.GONE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmpty() {
        if (mLLEmpty != null) {
            mLLEmpty.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setText(getString(R.string.list_empty));
        }
        if (mIvEmpty != null) {
            mIvEmpty.setImageResource(R.drawable.empty);
        }

    }

    protected void showMessage(String msg) {
        showMessage(getResources().getDrawable(R.drawable.empty), msg);
    }

    protected void showMessage(int drawableId, int msgId) {
        showMessage(getResources().getDrawable(drawableId), getString(msgId));
    }

    /**
     * Unlike showEmpty, this also forces the text and icon visible, in case a subclass hid them.
     */
    protected void showMessage(Drawable drawable, String msg) {
        if (mLLEmpty != null) {
            mLLEmpty.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setText(msg);
        }
        if (mIvEmpty != null) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mIvEmpty.setImageDrawable(drawable);
        }
    }

    /**
     * Called by the pull-to-refresh gesture, and by subclasses directly, to reload from the first
     * page.
     */
    public abstract void onRefresh();

    /**
     * Called by the scroll listener when the end of the list is near and another page exists.
     */
    public abstract void onMore();
}
