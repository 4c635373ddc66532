package com.solsalio.cardstore.client.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.RvAdapter;
import com.solsalio.cardstore.client.ui.decoration.HorizontalDividerItemDecoration;

/**
 * 列表类Fragment基类
 */
public abstract class ListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,RvAdapter.ItemClickListener{
    protected RecyclerView mListView;
    protected View mRoot;
    protected SwipeRefreshLayout mSrl;  //下拉刷新控件
    protected RvAdapter mAdapter;
    protected boolean hasNextPage = true; // 是否还有下一页
    protected boolean isLoading; // 当前是否在加载数据
    protected int mCurPage; // 当前页码

    TextView mEmpty;
    ImageView mIvEmpty;
    View mLLEmpty;


    /**
     * Fragment 列表数据返回消息响应方法
     */
    protected <T extends Events.BaseList> void onEventMainThread(T event) {
        isLoading = false;
        mSrl.setRefreshing(false);
        if (event != null) {
            if (event.isSuccess()) {
                hasNextPage = event.hasNext();
                showTotalSize(event.getTotalSize());
                if (event.isRefresh())
                    mAdapter.fillWithItems(event.getResult());
                else
                    mAdapter.appendWithItems(event.getResult());
                if (mAdapter.getItemCount() < 1) {
                    showEmpty();
                } else {
                    showDataList();
                }
            } else {
                showMessage(event.getMessage());
                Utils.toastMessage(getActivity(), event.getMessage());

            }
        }

    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onViewCreated(View, Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.

     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_list, null);
        initView();
        return mRoot;
    }


    /**
     * 显示加载动画
     */
    protected void showLoading() {
        if (mLLEmpty != null)
            mLLEmpty.setVisibility(View.VISIBLE);
        if (mListView != null)
            mListView.setVisibility(View.GONE);
        if (mEmpty != null)
            mEmpty.setText(getString(R.string.txt_loading));
        if (mIvEmpty != null)
            mIvEmpty.setImageResource(R.drawable.loading);
    }

    /**
     * 界面属性回复
     */
    protected void showDataList() {
        if (mLLEmpty != null)
            mLLEmpty.setVisibility(View.GONE);
        if (mListView != null)
            mListView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示界面为空数据
     */
    protected void showEmpty() {
        if (mLLEmpty != null)
            mLLEmpty.setVisibility(View.VISIBLE);
        if (mListView != null)
            mListView.setVisibility(View.GONE);
        if (mEmpty != null)
            mEmpty.setText(getString(R.string.list_empty));
        if (mIvEmpty != null)
            mIvEmpty.setImageResource(R.drawable.empty);

    }

    /**
     * 显示提示之类自定义文本
     */
    protected void showMessage(String msg) {
        showMessage(getResources().getDrawable(R.drawable.empty), msg);
    }

    /**
     * 显示提示之类自定义文本
     */
    protected void showMessage(int drawable, int strId) {
        showMessage(getResources().getDrawable(drawable), getString(strId));
    }

    /**
     * 显示提示之类自定义文本
     */
    protected void showMessage(Drawable drawable, String msg) {
        if (mLLEmpty != null)
            mLLEmpty.setVisibility(View.VISIBLE);
        if (mListView != null)
            mListView.setVisibility(View.GONE);
        if (mEmpty != null) {
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setText(msg);
        }
        if (mIvEmpty != null) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mIvEmpty.setImageDrawable(drawable);
        }
    }

    protected void showTotalSize(int count) {
    }

    protected void showTotalPage(int page) {

    }

    protected void initView() {
        if (mRoot != null) {
            mSrl = (SwipeRefreshLayout) mRoot.findViewById(R.id.srl_layout);
            if (mSrl != null) {
                mSrl.setOnRefreshListener(this);
            }
            mLLEmpty = mRoot.findViewById(R.id.ll_empty);
            if (mLLEmpty != null) {
                mEmpty = (TextView) mLLEmpty.findViewById(android.R.id.empty);
                mIvEmpty = (ImageView) mLLEmpty.findViewById(android.R.id.icon);
            } else {
                mEmpty = (TextView) mRoot.findViewById(android.R.id.empty);
                mIvEmpty = (ImageView) mRoot.findViewById(android.R.id.icon);
            }

            mListView = (RecyclerView) mRoot.findViewById(android.R.id.list);
            if (mListView != null) {
                mListView.setHasFixedSize(true);
                final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                mListView.setLayoutManager(manager);
                mListView.getItemAnimator().setAddDuration(1000);
                setDefDivider();
                //滑动到底部加载更多监听
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                        //当前RecyclerView显示出来的最后一个的item的position
                        int lastVisibleItem = llm.findLastVisibleItemPosition();

                        //当前RecyclerView的所有项数
                        int totalItemCount = llm.getItemCount();


                        //RecyclerView的滑动状态
                            /*
		                     * dy = int[1]:getScrollingOffset;条目垂直滚动偏移位置（正值时，表示用户向上滚动；负值时表示用户向下滚动）
		                     * dx = int[0]: getScrollingOffset；同上条目水平滚动偏移位置
		                     */

                        //判断，当RecyclerView滑动到底部最后两条时，并且RecyclerView正在滑动，并且当前没有在加载数据
                        if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && !isLoading) {
                            if (hasNextPage) {
                                onMore();
                            }
                        }
                    }
                };

                //设置回调
                mListView.setOnScrollListener(onScrollListener);
            }
        }
    }

    protected void setDefDivider() {
        RecyclerView.ItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity()).size(1).build();
        setListDivider(decoration);
    }

    /**
     * 修改Listview分割线
     */
    public void setListDivider(RecyclerView.ItemDecoration decoration) {
        if (mListView != null)
            mListView.addItemDecoration(decoration);
    }

    /**
     * 当刷新到底部时调用
     */
    public abstract void onMore();

}
