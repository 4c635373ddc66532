/*
 * Holds one photo of a merchant and copies its four fields into and out of a Bundle under
 * "shopphoto:" keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class ShopPhoto extends Bean<ShopPhoto> {
	public long MerId;
	public String Url;
	public String Desc;
	public int Type;

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("shopphoto:merid", MerId);
		// Url is stored under the key "shopphoto:imageurl", not under a "url" key.
		bundle.putString("shopphoto:imageurl", Url);
		bundle.putInt("shopphoto:type", Type);
		bundle.putString("shopphoto:desc", Desc);
		return bundle;
	}

	public static ShopPhoto fromBundle(Bundle bundle) {
		// A null bundle yields null here, so callers must check the result before using it.
		if (bundle == null)
			return null;
		ShopPhoto entity = new ShopPhoto();
		entity.MerId = bundle.getLong("shopphoto:merid");
		entity.Url = bundle.getString("shopphoto:imageurl");
		entity.Type = bundle.getInt("shopphoto:type");
		entity.Desc = bundle.getString("shopphoto:desc");
		return entity;
	}
}
