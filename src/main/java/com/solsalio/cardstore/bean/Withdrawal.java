/*
 * Holds one withdrawal request and copies it into and out of a Bundle under "withdrawal:" keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Withdrawal extends Bean<Withdrawal> {
	/**
	 * These ids and amounts are boxed, so they can be null. toBundle skips any that are null.
	 */
	public Long Merid;
	public Long Applyuserid;
	public String Paydate;
	public String Applydate;
	public String Applyuser;
	public int Status;
	public Double Amount;
	public Double Accountbalance;

	public static Withdrawal fromBundle(Bundle bundle) {
		Withdrawal ret = new Withdrawal();
		ret.Id = bundle.getLong("withdrawal:id",0);
		ret.Paydate = bundle.getString("withdrawal:paydate");
		// getDouble returns 0.0 for a missing key, so a null Amount that was skipped by toBundle
		// comes back as 0.0, not null.
		ret.Amount = bundle.getDouble("withdrawal:amount");
		ret.Applydate = bundle.getString("withdrawal:applydate");
		ret.Status = bundle.getInt("withdrawal:status");
		// Likewise, a null Merid round-trips as 0L. For example, Merid = null gives no key, then
		// getLong(..., 0) boxes to 0.
		ret.Merid = bundle.getLong("withdrawal:merid",0);
		ret.Applyuserid = bundle.getLong("withdrawal:applyuserid",0);
		ret.Applyuser = bundle.getString("withdrawal:applyuser");
		ret.Accountbalance = bundle.getDouble("withdrawal:accountbalance");
		return ret;
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("withdrawal:id", Id);
		// Unboxing a null Long would throw, so each boxed field is written only when present.
		if (Merid != null)
			bundle.putLong("withdrawal:merid", Merid);
		if (Applyuserid != null)
			bundle.putLong("withdrawal:applyuserid", Applyuserid);
		bundle.putString("withdrawal:paydate", Paydate);
		bundle.putString("withdrawal:applydate", Applydate);
		bundle.putString("withdrawal:applyuser", Applyuser);
		bundle.putInt("withdrawal:status", Status);
		if (Amount != null)
			bundle.putDouble("withdrawal:amount", Amount);
		if (Accountbalance != null)
			bundle.putDouble("withdrawal:accountbalance",Accountbalance);
		return bundle;
	}
}
