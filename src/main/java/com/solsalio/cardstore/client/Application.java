/*
 * Application subclass that exposes a static context and helpers: the current member and shop are
 * read from the cache on each call, writes and logout go through BaseService, and a location
 * client is created lazily. The helpers need onCreate to have run.
 */
package com.solsalio.cardstore.client;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.location.LocationClient;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.cache.SnappyDBCache;
import com.solsalio.cardstore.service.BaseService;

/**
 * 应用：当前登录用户与门店从缓存读取，重启后仍保持登录
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate; the static helpers pass it on, so call them only after the application is
     * created.
     */
    public static Context mContext;
    private static LocationClient mLocClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mLocClient = null;
    }

    /**
     * Opens a new cache wrapper on every call and reads the member stored under KEY_CUR_MEMBER.
     */
    public static Member getCurMember() {
        return new SnappyDBCache(mContext).get(BaseService.KEY_CUR_MEMBER, Member.class);
    }

    public static Shop getCurShop() {
        return new SnappyDBCache(mContext).get(BaseService.KEY_CUR_SHOP, Shop.class);
    }

    public static void SetShop(Shop shop) {
        BaseService.storeCurShop(shop);
    }

    /**
     * Clears the member and the shop together.
     */
    public static void Logout() {
        BaseService.removeCurMember();
        BaseService.removeCurShop();
    }

    /**
     * Created on first use with the application context and reused afterwards.
     */
    public static LocationClient getLocClient() {
        if (mLocClient == null) {
            mLocClient = new LocationClient(mContext);
        }
        return mLocClient;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getAppCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
