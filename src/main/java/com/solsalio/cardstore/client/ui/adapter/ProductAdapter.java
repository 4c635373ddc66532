/*
 * Shows a shop's products with cover image, name, price, introduction, sold count and a review or
 * sale status. Each bind loads the cover through Picasso at fixed cover dimensions, turns the
 * numeric status into a label and shows a toggle button only for products that are on or off sale.
 * The button's tag carries the current status, and the button is hidden on every row when the
 * current shop's Ismain is false.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Product;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Utils;

public class ProductAdapter extends RvAdapter<Product, ProductAdapter.ViewHolder> {
    public ProductAdapter(Context context, int mItemLayout, ItemClickListener mItemClickListener) {
        super(context, mItemLayout, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
        Product item = getItem(position);
        // A position with no item, or a null holder, is left untouched.
        if (item != null && holder != null) {

            // Resizing to the cover dimension resources decodes each image at the slot size rather
            // than its source size.
            if(holder.iv_cover!=null)
            Picasso.with(mContext)
                    .load(item.Cover)
                    .resize(mContext.getResources().getDimensionPixelSize(R.dimen.cover_width),
                            mContext.getResources().getDimensionPixelSize(R.dimen.cover_height))
                    .into(holder.iv_cover);

            holder.tvName.setText(item.Name);
            holder.tvPrice.setText(Utils.getBanlanceFormat(item.Saleprice.doubleValue()));
            holder.tvAd.setText(item.Introduce);
            // The sold count is placed into a format string resource rather than shown as a bare
            // number.
            holder.tvSaled.setText(mContext.getString(R.string.txt_fmt_saled_num,item.SaledNum));

            // 10: not audited, 15: auditing, 50: audit failed, 60: online, 70: offline
            switch (item.Status){
                // Status codes outside these five cases leave tvStatus and btnOnline as the reused
                // row last set them.
                case 10:
                    holder.tvStatus.setText("未审核");
                    holder.btnOnline.setVisibility(View.GONE);
                    break;
                case 15:
                    holder.tvStatus.setText("审核中");
                    holder.btnOnline.setVisibility(View.GONE);
                    break;
                case 50:
                    holder.tvStatus.setText("审核失败");
                    holder.btnOnline.setVisibility(View.GONE);
                    break;
                case 60:
                    holder.tvStatus.setText("上架中");
                    holder.btnOnline.setVisibility(View.VISIBLE);
                    holder.btnOnline.setText("下架");
                    // The tag records the status the button acts on, 60 here with the take-down
                    // label and 70 below with the put-up label, so click handling can tell which
                    // action was pressed.
                    holder.btnOnline.setTag(60);
                    break;
                case 70:
                    holder.tvStatus.setText("已下架");
                    holder.btnOnline.setVisibility(View.VISIBLE);
                    holder.btnOnline.setText("上架");
                    holder.btnOnline.setTag(70);
                    break;
            }

            // Checked after the switch so it overrides the visibility chosen there; when Ismain is
            // false no row shows the toggle button.
            Shop mShop = Application.getCurShop();
            if(!mShop.Ismain){
                holder.btnOnline.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        ViewHolder holder=new ProductAdapter.ViewHolder(view, mItemClickListener);
        return  holder;
    }

    public static class ViewHolder extends RvAdapter.ViewHolder {
        public ImageView iv_cover;
        public TextView tvName;
        public TextView tvPrice;
        public TextView tvAd;
        public TextView tvSaled;
        public TextView tvStatus;
        public Button btnOnline;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);

            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvAd = (TextView) itemView.findViewById(R.id.tv_ad);
            tvSaled = (TextView) itemView.findViewById(R.id.tv_saled);
            tvStatus= (TextView) itemView.findViewById(R.id.tv_status);
            btnOnline= (Button) itemView.findViewById(R.id.btn_up);

            // The holder itself is the button's listener, so button clicks reach the same onClick
            // the holder inherits from the base class.
            btnOnline.setOnClickListener(this);
        }
    }
}
