package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.Order;
import com.solsalio.cardstore.bean.OrderStat;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TreeMap;

/**
 * 订单服务队列
 */
public class OrderService extends BaseService {

    //订单列表
    public static final String ACTION_GET_ORDERS = "ca:action_get_orders";

    //每日订单统计
    public static final String ACTION_GET_ORDERSTAT = "ca:action_get_orderstat";

    //商户Id
    public static final String ARGS_STORE_ID = "ca:args_store_id";

    //当前页数
    public static final String ARGS_ORDER_PAGENUM = "ca:args_order_pagenum";

    //订单状态
    public static final String ARGS_ORDER_STATUS = "ca:args_order_status";

    //查询字符
    public static final String ARGS_SEARCH_KEYWORD = "ca:args_search_keyword";

    public void handleAction(Intent intent) {
        long sid = intent.getLongExtra(ARGS_STORE_ID, 0);
        switch (intent.getAction()) {
            case ACTION_GET_ORDERS:
                EventBus.getDefault().post(new Events.EventOrderList(getOrders(sid,
                        intent.getIntExtra(ARGS_ORDER_STATUS, 0), intent.getStringExtra(ARGS_SEARCH_KEYWORD),
                        intent.getIntExtra(ARGS_ORDER_PAGENUM, 1))));
                break;
            case ACTION_GET_ORDERSTAT:
                EventBus.getDefault().post(new Events.EventRet<>(ACTION_GET_ORDERSTAT, getOrderStat(sid)));
                break;
        }
    }

    //订单列表
    public RetVal<Pager<Order>> getOrders(long merid, int status, String keyword, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("status", "" + status);
        params.put("keyword", keyword);
        params.put("page", "" + page);
        Type type = new TypeToken<RetVal<Pager<Order>>>() {
        }.getType();
        return (RetVal<Pager<Order>>) method(BaseService.Method.GET, "/merchant/orders", params, type);
    }

    //每日订单统计
    public RetVal<List<OrderStat>> getOrderStat(long merid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        Type type = new TypeToken<RetVal<List<OrderStat>>>() {
        }.getType();
        return (RetVal<List<OrderStat>>) method(BaseService.Method.GET, "/merchant/orderstat", params, type);
    }
}
