/*
 * Turns an Intent into one of two merchant product requests and posts the result on the default
 * EventBus. handleAction reads the merchant id and status extras and picks the request by the
 * intent action. It then wraps the returned RetVal in an event. getProducts and updateStatus each
 * build a sorted parameter map and capture the generic response type with a Gson TypeToken. Both
 * hand these to the inherited method() call together with the HTTP verb and path.
 */
package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.Product;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 商品服务队列
 */
public class ProductService extends BaseService {

    //商品列表
    public static final String ACTION_GET_PRODUCTS = "ca:action_get_products";

    //商品上下架
    public static final String ACTION_UPDATE_STATUS = "ca:action_update_status";

    //商户Id
    public static final String ARGS_STORE_ID = "ca:args_store_id";

    //商品状态
    public static final String ARGS_STORE_STATUS = "ca:args_store_status";

    //商品Id
    public static final String ARGS_PRODUCT_ID = "ca:args_product_id";

    //当前页数
    public static final String ARGS_PRODUCT_PAGE = "ca:args_product_page";

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void handleAction(Intent intent) {
        // Missing extras fall back to 0 for both the merchant id and the status, and the same
        // status extra feeds both actions.
        long sid = intent.getLongExtra(ARGS_STORE_ID, 0);
        int status = intent.getIntExtra(ARGS_STORE_STATUS, 0);
        // A switch on a String dereferences it, so the intent must carry an action. Any action
        // other than the two constants posts nothing.
        switch (intent.getAction()) {
            case ACTION_GET_PRODUCTS:
                EventBus.getDefault().post(new Events.EventProductList(
                        getProducts(sid, status, intent.getIntExtra(ARGS_PRODUCT_PAGE, 1))));
                break;
            case ACTION_UPDATE_STATUS:
                // The product id defaults to 0 when absent. The posted event carries the action
                // string alongside the result.
                RetVal<ActionResult> retVal = updateStatus(sid, intent.getLongExtra(ARGS_PRODUCT_ID, 0), status);
                EventBus.getDefault().post(new Events.EventRet<>(ACTION_UPDATE_STATUS, retVal));
                break;
        }
    }

    //商品列表
    public RetVal<Pager<Product>> getProducts(long merid, int status, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("status", "" + status);
        params.put("page", "" + page);
        // The anonymous subclass keeps the full generic type RetVal<Pager<Product>> at runtime,
        // which a plain class literal would lose to erasure.
        Type type = new TypeToken<RetVal<Pager<Product>>>() {
        }.getType();
        return (RetVal<Pager<Product>>) method(BaseService.Method.GET, "/merchant/products", params, type);
    }

    //商品上下架
    public RetVal<ActionResult> updateStatus(long merid, long productid, int status) {
        TreeMap<String, String> params = new TreeMap<>();
        // Here the merchant id goes under "merid" and the product id under "id". In the product
        // list, "id" holds the merchant id instead.
        params.put("merid", "" + merid);
        params.put("id", "" + productid);
        params.put("status", "" + status);
        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        return (RetVal<ActionResult>) method(BaseService.Method.POST, "/merchant/productstatus", params, type);
    }
}
