/*
 * Runs each queued intent on the IntentService worker thread and routes it, by its action string,
 * to a new ProductService or ShopService that does the work. Intents whose action matches neither
 * service are dropped without any result. Callers enqueue work through sendIntent.
 */
package com.solsalio.cardstore.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 功能服务队列
 */
public class ServiceFactory extends IntentService {

    private static final String TAG = ServiceFactory.class.getSimpleName();

    public ServiceFactory() {
        super("CA:SERVICEFACTORY");
    }

    public ServiceFactory(String name) {
        super(name);
    }

    public static ServiceFactory getDefault() {
        ServiceFactory service = new ServiceFactory();
        return service;
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public static void handleAction(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action: " + action);

        BaseService service = null;
        // The action must not be null, because a switch on a null String throws
        // NullPointerException. A fresh service object is made for each intent, so no state
        // carries over between requests.
        switch (action) {
            case "ca:action_get_products":
                service = new ProductService();
                break;
            case ShopService.ACTION_GET_STORE:
            case ShopService.ACTION_UPDATE_SHOPINFO:
            case ShopService.ACTION_GET_STORESTAT:
            case ShopService.ACTION_ADD_PHOTO:
            case ShopService.ACTION_DELETE_PHOTO:
            case ShopService.ACTION_GET_STOREGALLERY:
            case ShopService.ACTION_GET_BRANCH:
            case ShopService.ACTION_GET_SHOPCODE:
            case ShopService.ACTION_ADD_FEEDBACK:
                service = new ShopService();
                break;
        }
        // Unknown actions leave service null, so the intent is ignored.
        if (service != null) {
            service.handleAction(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The call goes to the static handleAction, so the new instance only serves as the
        // receiver expression.
        ServiceFactory service = ServiceFactory.getDefault();
        service.handleAction(intent);
    }

    /**
     * 普通发送
     *
     * @param intent
     */
    public static void sendIntent(Context context, Intent intent) {
        // The intent must name this service as its component for the work to reach onHandleIntent.
        context.startService(intent);
    }

}
