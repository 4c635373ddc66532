/*
 * Declares the authorization capability: a request taking three strings, one callback slot whose
 * method receives an int result, and an application-list setter.
 */
package cn.zenvavan.pos.sdk;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 授权
 */
public interface AuthorizationManager {
	public interface AuthorizeCallback {
		public void getAuthorizeResult(int result);
	}

	void requestAuthorize(String number, String pkname, String authorizationname);

	void setAuthorizeCallback(AuthorizeCallback callback);

	void setAuthorizeApplicationList(String number, Bitmap logoImage, int resouceid, List<String> alist);
}
