/*
 * Renders a list of financial records as rows showing date, memo and a formatted amount, with one
 * record type given its own colour and sign. The adapter inflates the single item layout for every
 * row and hands each record to its holder's bind method, which fills whichever of the three text
 * views the layout actually contains.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.FinancialRecord;
import com.solsalio.cardstore.client.Utils;

public class FinanceAdapter extends RvAdapter<FinancialRecord, FinanceAdapter.ViewHolder> {

    public FinanceAdapter(Context context,  int mItemLayout, ItemClickListener mItemClickListener) {
        super(context,mItemLayout,mItemClickListener);
    }

    @Override
    public FinanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        return  new FinanceAdapter.ViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(FinanceAdapter.ViewHolder holder, int position) {
        holder.bind(mContext,getItem(position));
    }


    public static class ViewHolder extends RvAdapter.ViewHolder{

        public TextView tvAmount;
        public TextView tvMemo;
        public TextView tvDate;
        /**
         * The amount view's original colours, read once from the inflated layout, so a recycled
         * row that was turned green can be put back to its default look.
         */
        private final ColorStateList amountColors;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);
            tvAmount= (TextView) itemView.findViewById(R.id.tv_amount);
            tvMemo= (TextView) itemView.findViewById(R.id.tv_memo);
            tvDate= (TextView) itemView.findViewById(R.id.tv_date);
            // Null when the layout has no amount view; bind then skips the amount entirely, so it
            // is never applied.
            amountColors = tvAmount != null ? tvAmount.getTextColors() : null;
        }

        public void bind(Context context,FinancialRecord item) {

            if(tvDate!=null)
                tvDate.setText(item.Date);

            if(tvAmount!=null) {
               // type 20 is an outgoing payment, shown in green with a minus sign
               if(item.Type==20) {
                   tvAmount.setTextColor(Color.parseColor("#05B401"));
                   tvAmount.setText("-" + Utils.getBanlanceFormat(item.Amount.doubleValue()));
               }
                else {
                   // Restoring the saved colours is needed because holders are reused: without it
                   // a row that once showed a type 20 record would stay green for other types.
                   tvAmount.setTextColor(amountColors);
                   tvAmount.setText(Utils.getBanlanceFormat(item.Amount.doubleValue()));
                }
            }

            if(tvMemo!=null)
                tvMemo.setText(item.Memo);
        }
    }
}
