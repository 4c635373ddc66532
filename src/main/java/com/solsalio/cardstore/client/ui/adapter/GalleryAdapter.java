/*
 * Shows shop photos where the final position is an add slot rather than a photo. getItemViewType
 * marks the last position as ADD; onBindViewHolder loads every other position's photo through
 * Picasso and, for the add slot, shows an add drawable or hides the cover when running as POS. A
 * shared tag set through setViewTag is copied onto each cover at bind time, and long clicks are
 * forwarded for every position except the add slot.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.ShopPhoto;
import com.solsalio.cardstore.client.ui.MainActivity;

public class GalleryAdapter extends RvAdapter<ShopPhoto, GalleryAdapter.ViewHolder> {

     final int ADD=2;
     final int ITEM=1;

     /**
      * Tag applied to every bound cover image; rows bound before a change keep the old tag until
      * they are rebound.
      */
     Object currViewTag=null;

    public GalleryAdapter(Context context, int mItemLayout, RvAdapter.ItemClickListener mItemClickListener,RvAdapter.ItemLongClickListener mLongItemClickListener) {
        super(context, mItemLayout, mItemClickListener, mLongItemClickListener);
    }
    public void setViewTag(Object Tag){
        currViewTag=Tag;
    }

    @Override
    public int getItemViewType(int position) {

        // With n items the item at n-1 is never bound as a photo; for example 4 items give three
        // photos and one add slot.
        if (position == getItemCount() -1)
            return ADD;
        else
            return ITEM;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        return new ViewHolder(view,mItemClickListener,mItemLongClickListener);

    }


    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {

        int viewtype = getItemViewType(position);
        holder.setViewTag(currViewTag);
        if(viewtype==ITEM) {
         holder.bind(mContext,getItem(position));
        }
        if (viewtype == ADD && holder.ivCover != null)
        {
            if(MainActivity.isPOS) {
                holder.ivCover.setVisibility(View.GONE);
            }
           else {
                holder.ivCover.setVisibility(View.VISIBLE);
                holder.ivCover.setBackgroundResource(R.drawable.add_gallery);
            }
        }


    }




    /**
     * Not static, so getItemCount in onLongClick refers to the enclosing adapter's count.
     */
    public class ViewHolder extends RvAdapter.ViewHolder {

        public ImageView ivCover;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);

            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);

        }
        public ViewHolder(View itemView, ItemClickListener icl,ItemLongClickListener licl) {
            super(itemView, icl,licl);

            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }

        @Override
        public boolean onLongClick(View v) {
            // Adding one turns the zero-based position into a count, which equals getItemCount
            // only for the last row: with 4 items, position 3 gives 4, so the add slot's long
            // click is not forwarded but is still consumed by returning true.
            int position=getAdapterPosition()+1;
            if(mLIcl!=null &&  position!=getItemCount())
                mLIcl.onItemLongClick(v,getAdapterPosition());
            return true;
        }

        public void setViewTag(Object Tag){
            ivCover.setTag(Tag);
        }

        public void bind(Context context,ShopPhoto item) {
            if (ivCover != null) {
                Picasso.with(context).load(item.Url).into(ivCover);
            }
        }


    }
}
