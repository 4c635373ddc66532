/*
 * Generic RecyclerView adapter base that holds an in-memory item list, an item layout id and
 * optional click and long-click listeners, and leaves view creation and binding to subclasses.
 * Each mutator changes the list first and then sends the matching range notification, so
 * RecyclerView animates only the affected rows. The nested ViewHolder forwards clicks on the item
 * root and on every leaf view under it to the adapter's listeners, passing the holder's current
 * adapter position.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 带ViewHolder的适配器类
 *
 * @param <T> adapter中的item源
 * @param <V> ViewHolder 泛型
 */
public abstract class RvAdapter<T, V extends RvAdapter.ViewHolder> extends RecyclerView.Adapter<V> {


    protected Context mContext;
    /**
     * Both constructors create this list and nothing here reassigns it, so getItemCount can read
     * its size directly.
     */
    protected List<T> mItems; // 适配器填充数据
    protected int mItemLayout; // 每个item布局文件
    protected ItemClickListener mItemClickListener;
    protected ItemLongClickListener mItemLongClickListener;

    /**
     * @param context  上下文
     * @param listener 子项点击事件监听
     */
    public RvAdapter(Context context, int pmItemLayout, ItemClickListener listener, ItemLongClickListener longClick) {
        mContext = context;
        mItems = new ArrayList<T>();
        mItemLayout = pmItemLayout;
        mItemClickListener = listener;
        mItemLongClickListener = longClick;
    }

    /**
     * Leaves the long-click listener null, so a subclass using this constructor gets no long-click
     * callback unless it sets one.
     */
    public RvAdapter(Context context, int mItemLayout, ItemClickListener listener) {
        mContext = context;
        this.mItems = new ArrayList<T>();
        this.mItemLayout = mItemLayout;
        mItemClickListener = listener;

    }

    /**
     * Returns the total number of items in the data set hold by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * 取得某位置子项
     */
    public T getItem(int position) {

        // A position at or past the end yields null instead of throwing, so callers such as
        // onBindViewHolder must handle a null item.
        return mItems != null && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * 移除某个子项
     */
    public void removeItem(int position) {
        mItems.remove(position);
        // The notification is sent after the removal so RecyclerView sees the list already shrunk;
        // the position must be in range or List.remove throws.
        notifyItemRemoved(position);
    }


    /**
     * 使用新数据填充控制器
     */
    public void fillWithItems(Collection<T> items) {
        // A null collection is ignored and the current items stay as they are.
        if (items != null) {
            int count = mItems.size();
            mItems.clear();
            // The old size is captured before clear so the removal range is right: with 3 old and
            // 5 new items, positions 0..2 are reported removed, then 0..4 inserted.
            notifyItemRangeRemoved(0, count);
            mItems.addAll(items);
            notifyItemRangeInserted(0, mItems.size());


        }
    }

    /**
     * 向适配器的原数据集，在前面添加一组数据
     *
     * @param items 新的数据集
     */
    public void beforeWithItems(Collection<T> items) {
        if (items != null) {
            // New items go in at index 0 and existing ones shift down; 2 new before 4 old reports
            // positions 0..1 inserted, and the old items move to 2..5.
            mItems.addAll(0, items);
            notifyItemRangeInserted(0, items.size());
        }
    }

    /**
     * 向适配器的原数据集，新添加一组数据
     *
     * @param items 新的数据集
     */
    public void appendWithItems(Collection<T> items) {
        if (items != null) {
            // Inserting at the old size appends: with 4 existing items and 3 new, the inserted
            // range starts at 4 with a count of 3.
            final int oldSize = mItems.size();
            mItems.addAll(oldSize, items);
            notifyItemRangeInserted(oldSize, items.size());

        }
    }


    /**
     * 点击事件监听接口
     */
    public interface ItemClickListener {
        public void onItemClick(View view, int postion);
    }

    /**
     * 长按事件监听接口
     */
    public interface ItemLongClickListener {
        public boolean onItemLongClick(View view, int postion);
    }


    /**
     * 每项内部子控件通用ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected ItemClickListener mIcl;
        protected ItemLongClickListener mLIcl;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView);
            mIcl = icl;
            itemView.setOnClickListener(this);
            setSubViewClickListener(itemView);
        }

        public ViewHolder(View itemView, ItemClickListener icl, ItemLongClickListener licl) {
            super(itemView);
            mIcl = icl;
            mLIcl = licl;
            itemView.setOnClickListener(this);
            setSubViewClickListener(itemView);
            // Long clicks reach only the leaf views found by the recursive walk; the root itemView
            // itself gets no long-click listener.
            setSubViewLongClickListener(itemView);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, not at bind time, so it reflects later
            // inserts and removals.
            if (mIcl != null)
                mIcl.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // With no long-click listener set, the press is still reported as consumed.
            return mLIcl != null ? mLIcl.onItemLongClick(v, getAdapterPosition()) : true;
        }


        /**
         * 为每项内部子控件绑定点击事件监听
         *
         * @param view 每项Item视图
         */
        protected void setSubViewClickListener(View view) {
            // Recurses through nested ViewGroups and attaches the listener only to non-group
            // views, so container layouts below the root get none; a leaf that takes the touch
            // still reaches onClick and the same item listener.
            if (view instanceof ViewGroup) {
                ViewGroup subView = (ViewGroup) view;
                int subCount = subView.getChildCount();
                for (int i = 0; i < subCount; i++) {
                    View itemView = subView.getChildAt(i);
                    if (itemView instanceof ViewGroup) {
                        setSubViewClickListener(itemView);
                    } else {
                        itemView.setOnClickListener(this);
                    }
                }
            }
        }

        /**
         * 为每项内部子控件绑定长按事件监听
         *
         * @param view 每项Item视图
         */
        protected void setSubViewLongClickListener(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup subView = (ViewGroup) view;
                int subCount = subView.getChildCount();
                for (int i = 0; i < subCount; i++) {
                    View itemView = subView.getChildAt(i);
                    if (itemView instanceof ViewGroup) {
                        setSubViewLongClickListener(itemView);
                    } else {
                        itemView.setOnLongClickListener(this);
                    }
                }
            }
        }
    }


}
