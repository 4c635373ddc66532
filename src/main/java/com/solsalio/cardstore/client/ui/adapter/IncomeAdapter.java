/*
 * Lists incoming payments, each row showing date, payer name, amount, payment number and a status
 * that decides which icons and actions appear. The adapter passes an extra click listener down to
 * every holder; bind attaches it to the print-receipt label only for finished payments and tags
 * the label with the payment so the listener can read it back. Whether the print action can show
 * at all then depends on MainActivity.isPOS, checked after the status has been applied.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.MainActivity;

public class IncomeAdapter extends RvAdapter<Payment, IncomeAdapter.ViewHolder> {

    /**
     * Handler for the print-receipt label, kept here until onCreateViewHolder hands it to each new
     * holder; all holders share the same instance.
     */
    private View.OnClickListener onClickListener;

    public IncomeAdapter(Context context, int mItemLayout,
                          ItemClickListener mItemClickListener,View.OnClickListener onClickListener) {
        super(context,mItemLayout,mItemClickListener);
        this.onClickListener=onClickListener;
    }


    @Override
    public IncomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        ViewHolder holder=new IncomeAdapter.ViewHolder(view, mItemClickListener, onClickListener);
        return  holder;

    }


    @Override
    public void onBindViewHolder(IncomeAdapter.ViewHolder holder, int position) {
        holder.bind(mContext,getItem(position));
    }


    public static class ViewHolder extends RvAdapter.ViewHolder {

        public TextView tvAmount;

        public TextView tvName;
        public TextView tvDate;
        public TextView tvStatus;
        public TextView tvSeq;
        public TextView tvPrintReceipt;

        public ImageView ivRefund;
        public ImageView ivMsg;

        private View.OnClickListener onClickListener;


        public ViewHolder(View itemView, ItemClickListener icl, View.OnClickListener onClickListener) {
            super(itemView, icl);

                this.onClickListener=onClickListener;
                tvAmount= (TextView) itemView.findViewById(R.id.tv_amount);
                tvName= (TextView) itemView.findViewById(R.id.tv_name);
                tvDate= (TextView) itemView.findViewById(R.id.tv_date);
                tvStatus= (TextView) itemView.findViewById(R.id.tv_status);
                tvSeq= (TextView) itemView.findViewById(R.id.tv_seq);

                tvPrintReceipt= (TextView) itemView.findViewById(R.id.tv_print_receipt);
                ivRefund= (ImageView) itemView.findViewById(R.id.iv_refund);
                ivMsg= (ImageView) itemView.findViewById(R.id.iv_confirm);

        }

        public void bind(Context context,Payment item) {

            if(tvDate!=null)
                tvDate.setText(item.Date);
            if(tvName!=null)
                tvName.setText(Application.mContext.getString(R.string.txt_fmt_income_username,item.Username));

            if(tvAmount!=null)
                tvAmount.setText(Utils.getBanlanceFormat(item.Amount));
            if(tvSeq!=null)
                tvSeq.setText(item.Paymentno);

            // 10: pending, 30: finished, 40: refunded
            switch (item.Status){
                // The status text and the three icon and label views are set only for these three
                // codes; any other status leaves them as the reused row last had them.
                case 10:
                    ivRefund.setVisibility(View.GONE);
                    ivMsg.setVisibility(View.VISIBLE);
                    tvPrintReceipt.setVisibility(View.INVISIBLE);
                    tvStatus.setText(R.string.txt_payment_status_pending);
                    break;
                case 30:
                    ivMsg.setVisibility(View.GONE);
                    ivRefund.setVisibility(View.VISIBLE);
                    tvPrintReceipt.setVisibility(View.VISIBLE);
                    // The payment is stored as the view's tag so the shared listener, which
                    // receives only the clicked view, can tell which payment to print.
                    tvPrintReceipt.setTag(item);
                    tvPrintReceipt.setOnClickListener(onClickListener);
                    tvStatus.setText(R.string.txt_payment_status_success);
                    break;
                case 40:
                    ivMsg.setVisibility(View.GONE);
                    ivRefund.setVisibility(View.GONE);
                    tvPrintReceipt.setVisibility(View.INVISIBLE);
                    tvStatus.setText(R.string.txt_payment_status_refund);
                    break;
            }

            // Runs after the switch, so it overrides the visible receipt label of a finished
            // payment: off POS the label is hidden for every status.
            if(!MainActivity.isPOS)
                tvPrintReceipt.setVisibility(View.INVISIBLE);

        }
    }

}
