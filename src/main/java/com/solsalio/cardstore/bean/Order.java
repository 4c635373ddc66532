/*
 * Order entity copied into a Bundle under order: keys; its amounts are primitive doubles, so
 * unlike FinancialRecord and Product it needs no null handling.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Order extends Bean<Order> {
    public double OrderAmount;
    public String Name;
    public String Date;
    public String Orderno;
    public String StatusName;
    public int Buynum;
    public String Username;
    public double Facevalue;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Keys are the lowercase field names, and any reader of the Bundle must use exactly these
        // strings.
        bundle.putLong("order:id", Id);
        bundle.putDouble("order:orderamount", OrderAmount);
        bundle.putString("order:name", Name);
        bundle.putString("order:date", Date);
        bundle.putString("order:orderno", Orderno);
        bundle.putString("order:statusname", StatusName);
        bundle.putInt("order:buynum", Buynum);
        bundle.putString("order:username", Username);
        bundle.putDouble("order:facevalue", Facevalue);
        return bundle;
    }
}
