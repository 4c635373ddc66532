/*
 * Binds message records to rows showing their date, title and body text, with row clicks going to
 * the item listener given to the base holder. Each view is looked up once when the holder is
 * created and filled only if the inflated layout contains it, so one adapter can serve layouts
 * that omit some of the three fields.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Message;

public class MessageAdapter extends RvAdapter<Message, MessageAdapter.ViewHolder> {

    public MessageAdapter(Context context, int mItemLayout,
                          ItemClickListener mItemClickListener) {
        super(context,mItemLayout,mItemClickListener);
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        ViewHolder holder=new MessageAdapter.ViewHolder(view, mItemClickListener);
        return  holder;

    }


    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {
        holder.bind(mContext,getItem(position));
    }


    public static class ViewHolder extends RvAdapter.ViewHolder {


        public TextView tvMessage;
        public TextView tvTitle;
        public TextView tvDate;

        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);

            tvMessage= (TextView) itemView.findViewById(R.id.tv_msgbody);
            tvTitle= (TextView) itemView.findViewById(R.id.tv_msgtitle);
            tvDate= (TextView) itemView.findViewById(R.id.tv_msgtime);
        }

        /**
         * Every present field is set again on each bind, so a recycled row never keeps text from
         * the message it showed before.
         */
        public void bind(Context context,Message item) {


            if(tvDate!=null)
                tvDate.setText(item.Date);

            if(tvTitle!=null)
                tvTitle.setText(item.Title);


            if(tvMessage!=null)
                tvMessage.setText(item.Content);

        }
    }

}
