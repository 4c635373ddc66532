/*
 * Adapter that shows withdrawal records: it inflates the item layout and fills in the date, the
 * formatted amount and a status label for each row. Clicks go through the base ViewHolder to the
 * item click listener.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Withdrawal;
import com.solsalio.cardstore.client.Utils;

/**
 * 提现列表适配器
 */
public class WithdrawalAdapter extends RvAdapter<Withdrawal, WithdrawalAdapter.ViewHolder> {

    public WithdrawalAdapter(Context context, int pmItemLayout, ItemClickListener listener) {
        super(context, pmItemLayout, listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        return new ViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binds whatever getItem returns for this position; getItem returns null past the end of
        // the list.
        holder.bind(mContext, getItem(position));
    }

    public static class ViewHolder extends RvAdapter.ViewHolder {
        public TextView tvAmount;
        public TextView tvStatus;
        public TextView tvDate;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        }


        /**
         * Each view is looked up once in the constructor and may be missing from the layout, so
         * every write is null-guarded.
         */
        public void bind(Context context, Withdrawal item) {
            if (tvDate != null) {
                tvDate.setText(item.Applydate);
            }
            if (tvAmount != null) {
                // The amount is shown through Utils.getBanlanceFormat rather than as a raw number.
                tvAmount.setText(Utils.getBanlanceFormat(item.Amount));
            }
            if (tvStatus != null) {
                // Status 30 shows 支付完成 and 50 shows 未通过; 15 and any other value fall through to
                // 审核中. The returns only leave bind, which has nothing after the switch.
                switch (item.Status) {
                    case 30: {
                        tvStatus.setText("支付完成");
                        return;
                    }
                    case 50: {
                        tvStatus.setText("未通过");
                        return;
                    }
                    case 15:
                    default: {
                        tvStatus.setText("审核中");
                        return;
                    }
                }
            }
        }
    }
}
