/*
 * Holds a user's account (id, amount, face image, phone, name) and copies it into and out of a
 * Bundle under "useraccount:" keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class UserAccount extends Bean<UserAccount> {

	public double Amount;
	public String Face;
	public String Phone;
	public String Name;

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("useraccount:id", Id);
		bundle.putDouble("useraccount:amount", Amount);
		bundle.putString("useraccount:name", Name);
		bundle.putString("useraccount:face", Face);
		bundle.putString("useraccount:phone", Phone);
		return bundle;
	}

	public static UserAccount fromBundle(Bundle bundle) {
		UserAccount entity = new UserAccount();
		// A missing id reads back as 0.
		entity.Id = bundle.getLong("useraccount:id",0);
		entity.Amount = bundle.getDouble("useraccount:amount");
		entity.Name = bundle.getString("useraccount:name");
		entity.Face = bundle.getString("useraccount:face");
		entity.Phone = bundle.getString("useraccount:phone");
		return entity;
	}
}
