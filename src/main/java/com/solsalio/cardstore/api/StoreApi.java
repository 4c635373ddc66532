/*
 * Store calls, each returning its payload inside a RetVal with a code and message; addFeedback and
 * getStoreCode are keyed by merid and userid, the rest by shopid.
 */
package com.solsalio.cardstore.api;

import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.ShopCode;
import com.solsalio.cardstore.bean.ShopStat;

/**
 * 门店接口
 */
public interface StoreApi {
    RetVal<ActionResult> addFeedback(long merid, long userid, String content, String packagename, int version);

    RetVal<ShopCode> getStoreCode(long merid, long userid);

    RetVal<Shop> getStore(long shopid);

    RetVal<ShopStat> getStoreStat(long shopid);
}
