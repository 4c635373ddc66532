/*
 * Payment entity copied into a Bundle under payment: keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Payment extends Bean<Payment> {
    public String Paymentno;
    public double Amount;
    public int Status;
    public String Date;
    public String Username;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // All fields are primitives or strings, so every value is put as is.
        bundle.putLong("payment:id", Id);
        bundle.putString("payment:paymentno", Paymentno);
        bundle.putDouble("payment:amount", Amount);
        bundle.putInt("payment:status", Status);
        bundle.putString("payment:date", Date);
        bundle.putString("payment:username", Username);
        return bundle;
    }
}
