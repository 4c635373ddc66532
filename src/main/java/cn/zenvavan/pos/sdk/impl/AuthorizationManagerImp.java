/*
 * Connects the app to the device's authorization service so it can ask for an authorization and
 * set the list of apps shown with it. The constructor binds the remote service through the parent
 * WeiposImpl and registers one callback stub. Results arrive on a binder thread, are posted to a
 * main-looper Handler, and handleMessage passes them to the app's AuthorizeCallback. Each public
 * call first checks the parent service, then rebinds if the stored binder has died.
 */
package cn.zenvavan.pos.sdk.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.authorize.IAuthorizeCallback;
import cn.zenvavan.service.authorize.IAuthorizeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorizationManagerImp implements AuthorizationManager, Handler.Callback {
	public static final String TAG = "AuthorizationManagerImp";
	// **************************************************
	// Constants :
	// **************************************************

	public static final int AuthorFail = 0;// 授权失败
	public static final int AuthorSuccess = 1;// 授权成功
	public static final int AuthorException = 2;// 异常（获取授权时没有网络等异常时）
	static final String SERVICE_NAME = "service_authorize";

	// **************************************************
	// Variables :
	// **************************************************
	private IAuthorizeService mIAuthorizeService;
	private WeiposImpl parent;
	private Handler mHandler = null;
	private String SHOW_AUTHORIZE_DIALOG = "weipos.intent.action.authorize_dialog";
	private IAuthorizeCallbackImp mIAuthorizeCallbackImp = new IAuthorizeCallbackImp();
	private AuthorizeCallback mAuthorizeCallback;

	/**
	 * When checkWeiposService fails the service stays unbound, and every later call returns
	 * without doing anything.
	 */
	protected AuthorizationManagerImp(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		Log.i(TAG, "create AuthorizationManagerImp");
		if (parent.checkWeiposService())
			init();
	}

	/**
	 * Looks up the remote service by SERVICE_NAME; a null binder means the device lacks the
	 * capability, which is reported through sendInitErr. The Handler is created before the
	 * callback is registered, so results sent after registration always find it.
	 */
	private void init() {
		Log.i(TAG, "init AuthorizationManagerImp");
		IWeiposService service = parent.getWeiposService();
		try {

			IBinder binder = service.getService(SERVICE_NAME);
			if (binder != null) {
				mIAuthorizeService = IAuthorizeService.Stub.asInterface(binder);
				mHandler = null;
				mHandler = new Handler(Looper.getMainLooper(), this);
				mIAuthorizeService.setAuthorizeCallback(mIAuthorizeCallbackImp);
			} else {
				String msg = "不支持此能力！";
				parent.sendInitErr(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * A proxy counts as usable only if its binder is both alive and answers a ping. Otherwise it
	 * is dropped and init runs again, which also registers the callback stub on the new binder.
	 */
	private void checkSelf() {
		if (mIAuthorizeService != null) {
			IBinder binder = mIAuthorizeService.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder())
				return;
		}
		mIAuthorizeService = null;
		init();
	}

	@Override
	public void requestAuthorize(String number, String pkname, String authorizationname) {
		// Returns silently if the service was never bound, so checkSelf below only rebinds a
		// service that once existed.
		if (parent.checkWeiposService() == false || mIAuthorizeService == null)
			return;
		checkSelf();
		if (mIAuthorizeService == null)
			return;
		try {
			mIAuthorizeService.askAuthorize(number, pkname, authorizationname);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (mAuthorizeCallback != null)
			mAuthorizeCallback.getAuthorizeResult(msg.arg1);
		return false;
	}

	class IAuthorizeCallbackImp extends IAuthorizeCallback.Stub {
		@Override
		public void getAuthorizeResult(int result) throws RemoteException {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = result;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void setAuthorizeCallback(AuthorizeCallback callback) {
		mAuthorizeCallback = callback;
	}

	@Override
	public void setAuthorizeApplicationList(String number, Bitmap logoImage, int resouceid, List<String> alist) {
		if (parent.checkWeiposService() == false || mIAuthorizeService == null)
			return;
		checkSelf();
		if (mIAuthorizeService == null)
			return;
		// The service takes a map, so the single logo is keyed by the same number that is passed
		// alongside it.
		Map<String, Bitmap> amap = new HashMap<String, Bitmap>();
		amap.put(number, logoImage);
		try {
			mIAuthorizeService.setAuthorizeApplicationList(number, amap, resouceid, alist);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
