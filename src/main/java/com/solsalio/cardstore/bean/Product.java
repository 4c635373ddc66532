/*
 * Product entity copied into a Bundle under product: keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Product extends Bean<Product> {
    public String Cover;
    public String Name;
    public Double Saleprice;
    public String Introduce;
    public int SaledNum;
    public int Status;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("product:id", Id);
        bundle.putString("product:cover", Cover);
        bundle.putString("product:name", Name);
        // Saleprice is a nullable Double, so null is stored as 0 rather than unboxed into a
        // NullPointerException.
        bundle.putDouble("product:saleprice", Saleprice == null ? 0 : Saleprice);
        bundle.putString("product:introduce", Introduce);
        bundle.putInt("product:salednum", SaledNum);
        bundle.putInt("product:status", Status);
        return bundle;
    }
}
