/*
 * Holds a shop's running figures (balance, today's income, new orders, new payments, product
 * count) and copies them into and out of a Bundle. Shop nests these Bundles under its own
 * "shop:stat" key.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class ShopStat extends Bean<ShopStat> {
    public double Balance;
    public int NewOrders;
    public int NewPays;
    public int Products;
    public long Shopid;
    public double TodayIncome;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("shopstat:id", Id);
        bundle.putLong("shopstat:shopid", Shopid);
        bundle.putDouble("shopstat:balance", Balance);
        bundle.putDouble("shopstat:todayincome", TodayIncome);
        // NewOrders is written under "shopstat:cover", and fromBundle reads the same key, so the
        // value still round-trips. Any other reader of this Bundle must use that key.
        bundle.putInt("shopstat:cover", NewOrders);
        bundle.putInt("shopstat:products", Products);
        bundle.putInt("shopstat:newpays", NewPays);
        return bundle;
    }

    public static ShopStat fromBundle(Bundle bundle) {
        ShopStat entity = new ShopStat();
        entity.Shopid = bundle.getLong("shopstat:shopid");
        // Absent keys read back as 0 for ids and counts and 0.0 for the doubles.
        entity.Id = bundle.getLong("shopstat:id", 0);
        entity.Balance = bundle.getDouble("shopstat:balance");
        entity.TodayIncome = bundle.getDouble("shopstat:todayincome");
        entity.NewOrders = bundle.getInt("shopstat:cover");
        entity.NewPays = bundle.getInt("shopstat:newpays");
        entity.Products = bundle.getInt("shopstat:products");
        return entity;
    }
}
