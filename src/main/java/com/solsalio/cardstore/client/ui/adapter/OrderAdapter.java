/*
 * Shows a list of orders below a header row that holds a line chart of per-day order counts and a
 * filter spinner. fillWithItems keeps an empty Order at index 0 as the header's slot,
 * getItemViewType maps index 0 to HEADER, and the nested createHolder picks HeaderHolder or
 * ItemViewHolder from that type. When the header holder is created its chart view is remembered in
 * mChart, and binding the header attaches the stored spinner listener and redraws the chart from
 * the stored data through ShowChart. setChartData and setSpinnerItemSelectedListener therefore
 * take effect on the next header bind.
 */
package com.solsalio.cardstore.client.ui.adapter;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Order;
import com.solsalio.cardstore.bean.OrderStat;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Utils;

import java.util.Collection;
import java.util.List;

public class OrderAdapter extends RvAdapter<Order, OrderAdapter.ViewHolder> {
    public OrderAdapter(Context context, int mItemLayout, ItemClickListener mItemClickListener) {
        super(context, mItemLayout, mItemClickListener);
        if(mPaint==null){
            mPaint = new Paint();
            mPaint.setColor(Application.mContext.getResources().getColor(R.color.line_grid));
            mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
        }
    }

    @Override
    public void fillWithItems(Collection<Order> items) {
        if(items != null) {
            // count includes the previous header placeholder, so the old order rows number count -
            // 1.
            final int count = mItems.size();
            if(count > 0)
                mItems.clear();
            // This placeholder occupies the header position; none of its fields are ever shown.
            mItems.add(new Order());
            // For example, with a header and 5 orders (count 6), rows 1 to 5 are reported removed
            // while the header position stays; with an empty list the new header is reported as
            // inserted at 0.
            if (count > 0)
                notifyItemRangeRemoved(1, count - 1);
            else
                notifyItemInserted(0);

            mItems.addAll(items);
            notifyItemRangeInserted(1,items.size());
        }
    }
    @Override
    public void appendWithItems(Collection<Order> items) {
        if (items != null) {
            final int oldSize = mItems.size();
            // New orders go after everything already present, so the header stays at index 0.
            mItems.addAll(oldSize, items);
            notifyItemRangeInserted(oldSize, items.size());
        }
    }

    /**
     * 数据切换集合
     */
    private Spinner.OnItemSelectedListener itemSelect = null;

    /**
     * 设置数据切换
     */
    public void setSpinnerItemSelectedListener(Spinner.OnItemSelectedListener isl) {
        itemSelect = isl;
    }

    /**
     * 图表数据
     */
    private List<OrderStat> chartData = null;

    /**
     * Only stores the list; the chart redraws when the header row is next bound.
     */
    public void setChartData(List<OrderStat> stats) {
        chartData = stats;
    }

    // chart配置
    private static int LINE_MAX = 100;
    /**
     * Lower bound of the count axis; LINE_MAX is static too and is recomputed on every ShowChart
     * call, so all adapters share both values.
     */
    private static int LINE_MIN = 0;
    private static Paint mPaint = null;
    /**
     * Row type codes returned by getItemViewType and checked by createHolder and onBindViewHolder.
     */
    public static class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int HEADER = 2;
        public static final int FIRST_VIEW = 3;
    }
    /**
     * chart 视图集合
     */
    private LineChartView mChart = null;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header because fillWithItems puts the placeholder there.
        if (position == 0)
            return VIEW_TYPES.HEADER;
        else
            return VIEW_TYPES.NORMAL;
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPES.HEADER)
            view = LayoutInflater.from(mContext).inflate(R.layout.header_order_chart, parent, false);
        else
            view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        if (view == null)
            return null;
        OrderAdapter.ViewHolder result = OrderAdapter.ViewHolder.createHolder(view, mItemClickListener, viewType);
        // The chart view is kept so ShowChart can draw into it later; each newly created header
        // holder replaces the earlier reference.
        if (viewType == VIEW_TYPES.HEADER) {
            mChart = ((HeaderHolder) result).chartView;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(OrderAdapter.ViewHolder holder, int position) {
        Order item = getItem(position);
        // holder.getItemViewType is the type the holder was created with, so it matches what
        // getItemViewType returned for its position.
        if(holder.getItemViewType() == VIEW_TYPES.HEADER &&  holder != null) {
            HeaderHolder itemholder= (HeaderHolder)holder;
            if (itemSelect != null)
                ((HeaderHolder)holder).spinner.setOnItemSelectedListener(itemSelect);

            // Any exception while building the chart is logged at debug level, and the rest of the
            // header stays bound.
            if (chartData != null)
                try {
                    ShowChart(chartData);
                } catch (Exception e) {
                    Log.d("bind chart", "error");
                }
        }
        else { if(item != null &&  holder != null && holder.getItemViewType() == VIEW_TYPES.NORMAL) {
            // The cast holds because createHolder builds an ItemViewHolder for every non-header
            // type.
            ItemViewHolder itemholder= (ItemViewHolder)holder;
                itemholder.tvAmount.setText(Utils.getBanlanceFormat(item.OrderAmount));
                itemholder.tvName.setText(item.Name);
                itemholder.tvOrderCreate.setText(item.Date);
                itemholder.tvOrderNo.setText(item.Orderno);
                itemholder.tvOrderStatus.setText(item.StatusName);

                // Concatenating with an empty string turns the number into text; an int passed
                // straight to setText would be read as a string resource id.
                itemholder.tvNum.setText(item.Buynum+"");
                itemholder.tvCreator.setText(item.Username);
                itemholder.tvFacevalue.setText(Utils.getBanlanceFormat(item.Facevalue));


         }
        }
    }
    /**
     * Header row holder: it configures the chart axes and fills the spinner with three fixed
     * filter labels once, at construction, so a rebind only needs to attach the listener and the
     * chart data.
     */
    public static class HeaderHolder extends ViewHolder {
        public LineChartView chartView;
        public Spinner spinner;

        public HeaderHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);
            this.chartView = (LineChartView) itemView.findViewById(R.id.linechart);
            chartView
                    .setBorderSpacing(Tools.fromDpToPx(4))
                    .setXAxis(false)
                    .setXLabels(AxisController.LabelPosition.OUTSIDE)
                    .setYAxis(false)
                    .setYLabels(AxisController.LabelPosition.OUTSIDE);

            spinner = (Spinner) itemView.findViewById(R.id.list_spinner);
            String[] arr = { "全部", "未支付", "已支付" };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Application.mContext, R.layout.row_spn, arr);
            adapter.setDropDownViewResource(R.layout.row_spn_dropdown); //创建一个数组适配器
            spinner.setAdapter(adapter);
            viewtype=VIEW_TYPES.HEADER;

        }
    }

    /**
     * 显示图表
     */
    public void ShowChart(List<OrderStat> statlist) {
        // Draws nothing until a header holder has been created and mChart set.
        if (mChart != null) {
            LineSet lset = new LineSet();
            for (OrderStat item : statlist) {
                lset.addPoint(item.Day, (float) item.Count);
            }
            // The axis top and step both come from the largest daily count.
            int countmax = GetMaxCount(statlist);
            int countstep = 20;
            LINE_MAX = 100;
            // For example, a peak of 30 gives axis 0 to 50 with step 10; 80 keeps 0 to 100 with
            // step 20; exactly 100 also keeps 100 because it is not above it; 230 rounds up to 300
            // with step 50.
            if (countmax < 50) {
                LINE_MAX = 50;
                countstep = 10;
            } else if (countmax > LINE_MAX) {
                // round the axis maximum up to the next hundred
                LINE_MAX = (int) Math.ceil(countmax / 100.0) * 100;
                countstep = 50;
            }
            mChart.setAxisBorderValues(LINE_MIN, LINE_MAX, countstep);
            lset.setColor(mContext.getResources().getColor(R.color.line)).setThickness(Tools.fromDpToPx(3f))
                    .setSmooth(true).setDotsColor(mContext.getResources().getColor(R.color.white));
            // Old line sets are cleared so each call shows only the latest data instead of
            // stacking lines.
            mChart.getData().clear();
            mChart.addData(lset);
            mChart.show();
        }
    }
    /**
     * Returns 0 for an empty list or when no count is positive, which leads to the 0 to 50 axis.
     */
    private int GetMaxCount(List<OrderStat> statlist) {
        int max = 0;
        for (OrderStat item : statlist) {
            if (item.Count > max) {
                max = item.Count;
            }
        }
        return max;
    }


    public static class ItemViewHolder extends ViewHolder {
        public TextView tvOrderCreate;
        public TextView tvOrderNo;
        public TextView tvOrderStatus;

        public TextView tvName;
        public TextView tvNum;

        public TextView tvAmount;
        public TextView tvCreator;
        public TextView tvFacevalue;



        public ItemViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);
            tvOrderCreate = (TextView) itemView.findViewById(R.id.tv_order_create);
            tvOrderNo = (TextView) itemView.findViewById(R.id.tv_order_no);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_status);


            tvName= (TextView) itemView.findViewById(R.id.tv_name);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);

            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvCreator= (TextView) itemView.findViewById(R.id.tv_order_creator);
            tvFacevalue=(TextView) itemView.findViewById(R.id.tv_facevalue);

            viewtype=VIEW_TYPES.NORMAL;

        }

    }
    /**
     * Base holder for both row kinds; viewtype is set by each subclass constructor to record which
     * kind it is.
     */
    public static class ViewHolder extends RvAdapter.ViewHolder {

        public int viewtype;
        public ViewHolder(View itemView, ItemClickListener icl) {
            super(itemView, icl);
        }

        /**
         * 创建viewHolder
         */
        public static OrderAdapter.ViewHolder createHolder(View itemView, ItemClickListener icl, int viewtype) {
            // Any type other than HEADER, including NORMAL, gets an item holder.
            if (viewtype == OrderAdapter.VIEW_TYPES.HEADER) {
                return new OrderAdapter.HeaderHolder(itemView, icl);
            } else {
                return new OrderAdapter.ItemViewHolder(itemView,icl);
            }
        }
    }


}
