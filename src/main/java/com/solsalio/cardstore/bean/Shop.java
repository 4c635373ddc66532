/*
 * Holds one shop's record (address, contact details, cover image, categories, products, stats and
 * coordinates) and converts part of it to and from an Android Bundle. toBundle and fromBundle use
 * the same "shop:" keys. The nested ShopStat travels as a child Bundle made by its own
 * toBundle/fromBundle pair.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class Shop extends Bean<Shop> {
    public String Address;
    public int BranchNum;
    public String BusinessTime;
    public List<String> Category;
    public boolean Ismain;
    public String Name;
    public String Phone;
    public String Cover;
    public List<Product> Product;
    public int ProductNum;
    public ShopStat Stat;
    public int TotalSale;
    public double Longitude;
    public double Latitude;

    /**
     * Returns the first category, or an empty string when the list is null or empty, so callers
     * never see null.
     */
    public String getCategory(){
        return Category!=null&&Category.size()>0?Category.get(0):"";
    }

    /**
     * Returns Cover unchanged when it already starts with "http:" or "https:", and an empty string
     * when Cover is null or empty.
     */
    public String getCover() {
        String coverUrl = "";
        if (!TextUtils.isEmpty(Cover)) {
            if (Cover.startsWith("http:") || Cover.startsWith("https:")) {
                coverUrl = Cover;
            } else {
                // A relative path is put after a fixed https host, so "/img/a.jpg" becomes that
                // host followed by "/img/a.jpg".
                coverUrl = "https://ca.cardshop.example" + Cover;
            }
        }
        return coverUrl;
    }

    @Override
    public Bundle toBundle() {
        // Only id, name, phone, cover, address, main flag, coordinates and stats are written.
        // Category, Product, BranchNum, BusinessTime, ProductNum and TotalSale come back from
        // fromBundle with their Java defaults.
        Bundle bundle = new Bundle();
        bundle.putLong("shop:id", Id);
        bundle.putString("shop:name", Name);
        bundle.putString("shop:phone", Phone);
        bundle.putString("shop:cover", Cover);
        bundle.putString("shop:address", Address);
        bundle.putBoolean("shop:ismain", Ismain);
        bundle.putDouble("shop:longitude", Longitude);
        bundle.putDouble("shop:latitude", Latitude);
        // Without stats the key is left out, so fromBundle leaves Stat null rather than building
        // an empty ShopStat.
        if (Stat != null) {
            bundle.putBundle("shop:stat", Stat.toBundle());
        }
        return bundle;
    }

    public static Shop fromBundle(Bundle bundle) {
        Shop entity = new Shop();
        entity.Name = bundle.getString("shop:name");
        // Id is inherited from Bean and reads back as 0 when the key is absent.
        entity.Id = bundle.getLong("shop:id", 0);
        entity.Phone = bundle.getString("shop:phone");
        entity.Cover = bundle.getString("shop:cover");
        entity.Address = bundle.getString("shop:address");
        entity.Ismain = bundle.getBoolean("shop:ismain");
        entity.Longitude = bundle.getDouble("shop:longitude");
        entity.Latitude = bundle.getDouble("shop:latitude");
        if (bundle.getBundle("shop:stat") != null)
            entity.Stat = ShopStat.fromBundle(bundle.getBundle("shop:stat"));
        return entity;
    }
}
