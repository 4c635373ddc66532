/*
 * Connects the app to a remote provider service. init binds it by name, registers an event
 * callback under the app's package and creates a main-looper Handler. Requests to list providers,
 * invoke a provider or disconnect go out over binder and return nothing. Answers come back on a
 * binder thread through IEventCallbackImpl, and both they and local RemoteException failures pass
 * through sendMsg. handleMessage then delivers them to the EventCallback on the main thread,
 * choosing onGetProviders or onError by message code.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizProvider.IBizProviderService;
import cn.zenvavan.service.bizProvider.IEventCallback;

import java.util.List;
import java.util.Map;

/**
 * 第三方服务调用
 */
class ServiceManagerImpl implements ServiceManager, Handler.Callback, Initializer {

	final static String SERVICE_NAME = "service_biz_provider";
	/**
	 * Message codes: MSG_GETLIST carries the provider list with the service type in arg1, and
	 * MSG_ERR carries an error string.
	 */
	private final static int MSG_GETLIST = 0;
	private final static int MSG_ERR = 1;

	private IBizProviderService mIBizProviderService;

	private IEventCallbackImpl mIEventCallbackImpl = new IEventCallbackImpl();
	private EventCallback mEventCallback;
	private Handler mHandler = null;

	private WeiposImpl parent;

	ServiceManagerImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent = weipos;
		if (parent.checkWeiposService()) { // 服务可用才初始化
			init();
		}

	}

	private void init() {

		IWeiposService weiposService = parent.getWeiposService();
		try {
			// 拿到具体的服务
			IBinder iBinder = weiposService.getService(SERVICE_NAME);
			if (iBinder != null) {
				mIBizProviderService = IBizProviderService.Stub.asInterface(iBinder);
				if (mIBizProviderService != null) {
					// On the first bind, the callback is registered before the Handler exists, so
					// an event arriving in that gap finds mHandler null and is only logged.
					mIBizProviderService.setEventCallback(parent.getPkgName(), mIEventCallbackImpl);
					mHandler = null;
					mHandler = new Handler(Looper.getMainLooper(), this);
				}
			} else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}

	}

	private void checkSelf() {

		if (mIBizProviderService != null) {
			IBinder iBinder = mIBizProviderService.asBinder();
			// Rerunning init also registers the event callback again with the fresh binder.
			if (!iBinder.isBinderAlive() || !iBinder.pingBinder()) { // 远程服务已失效，重新连接
				mIBizProviderService = null;
				init();
			}
		} else {
			mIBizProviderService = null;
			init();
		}
	}

	@Override
	public void destory() {
		if (!parent.checkWeiposService() || mIBizProviderService == null)
			return;
		try {
			checkSelf();
			if (mIBizProviderService == null)
				return;
			mIBizProviderService.disconnect(parent.getPkgName());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void invokeService(int type, String providerId, Map<String, String> msg, String cbActivity) {
		// The calling package is always taken from the parent, never from the caller.
		String callingPackage = parent.getPkgName();
		if (!parent.checkWeiposService() || mIBizProviderService == null)
			return;
		try {
			checkSelf();
			if (mIBizProviderService == null)
				return;
			mIBizProviderService.invokeService(type, providerId, msg, callingPackage, cbActivity);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Local call failures reach the same onError path as errors the service reports.
			sendMsg(MSG_ERR, e.getMessage(), 0);
		}
	}

	@Override
	public void setEventCallback(EventCallback callback) {
		// The field is assigned before the null check, so passing null clears the callback and
		// then throws.
		mEventCallback = callback;
		if (mEventCallback == null) {
			throw new RuntimeException("回调对象不能为空！");
		}
	}

	@Override
	public void getAllServiceProvider(int type) {
		if (!parent.checkWeiposService() || mIBizProviderService == null)
			return; // 服务异常
		try {
			checkSelf();
			if (mIBizProviderService == null)
				return;
			// Nothing is returned here; the list arrives later through onGetProviders as a
			// MSG_GETLIST message.
			mIBizProviderService.getAllServiceProvider(parent.getPkgName(), type);
		} catch (RemoteException e) {
			e.printStackTrace();
			sendMsg(MSG_ERR, e.getMessage(), 0);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		if (mEventCallback != null) {
			switch (msg.what) {
			case MSG_GETLIST:
				// The list comes untyped from the binder layer and is passed on as a raw List,
				// with the service type from arg1.
				mEventCallback.onGetProviders((List) msg.obj, msg.arg1);
				break;
			case MSG_ERR:
				mEventCallback.onError((String) msg.obj);
				break;
			default:
				break;
			}
			// Drops the payload reference once it has been delivered.
			msg.obj = null;

		} else {
			// Events that arrive before setEventCallback is called are logged and lost.
			Log.e("ServiceManager", "缺少回调对象！");
		}

		return false;
	}

	// 子线程不能刷新UI
	private void sendMsg(int resultCode, Object obj, int arg1) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(resultCode);
			msg.what = resultCode;
			msg.obj = obj;
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		} else {
			// Without a handler, meaning no successful bind yet, the event is logged and lost.
			Log.e("ServiceManager", "缺少Handler！");
		}
	}

	class IEventCallbackImpl extends IEventCallback.Stub {
		@Override
		public void onError(String msg) throws RemoteException {
			sendMsg(MSG_ERR, msg, 0);
		}

		@Override
		public void onGetProviders(List providers, int serviceType) throws RemoteException {
			// serviceType travels in arg1 alongside the list.
			sendMsg(MSG_GETLIST, providers, serviceType);
		}
	}

}
