/*
 * Financial entry that flattens into a Bundle under financialrecord: keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class FinancialRecord extends Bean<FinancialRecord> {
    public String Date;
    public int Type;
    public Double Amount;
    public String Memo;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("financialrecord:id", Id);
        bundle.putString("financialrecord:date", Date);
        bundle.putInt("financialrecord:type", Type);
        // Amount is a nullable Double, so null is stored as 0 rather than unboxed into a
        // NullPointerException.
        bundle.putDouble("financialrecord:amount", Amount == null ? 0 : Amount);
        bundle.putString("financialrecord:memo", Memo);
        return bundle;
    }
}
