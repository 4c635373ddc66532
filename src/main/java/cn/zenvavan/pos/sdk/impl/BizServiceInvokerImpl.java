/*
 * Client implementation of BizServiceInvoker on top of the remote biz-invoke manager. On creation
 * it fetches the manager binder and registers an EventCallback stub under the app's package name.
 * The stub runs on a binder thread, so it packs each event into an Object array and posts it to a
 * main-looper Handler; handleMessage unpacks it and calls the single OnResponseListener. Every
 * public call rechecks the parent service and the binder before forwarding, and returns a neutral
 * value when it cannot.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;
import cn.zenvavan.service.bizInvoke.IEventCallback;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

public class BizServiceInvokerImpl implements BizServiceInvoker,
		Handler.Callback, Initializer {

	static final String SERVICE_NAME = "service_biz_invoke";

	private static final int EVENT_RESPONSE = 0;
	private static final int EVENT_SUBSCRIBESERVICE = 1;

	private WeiposImpl parent;
	private IBizServiceInvokeManager mIBizServiceInvokeManager;
	private EventCallback mEventCallback = new EventCallback();
	private Handler mHandler = null;
	private OnResponseListener mOnResponseListener;

	protected BizServiceInvokerImpl(WeiposImpl parent) {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			registCallback();
		}
	}

	/**
	 * Runs only once the parent reports it is initialized. Any exception, not just a
	 * RemoteException, is reported through sendInitErr, and a missing binder means the capability
	 * is unsupported.
	 */
	private void registCallback() {
		if (parent.isInit()) {
			IWeiposService service = parent.getWeiposService();
			try {
				IBinder binder = service.getService(SERVICE_NAME);
				if (binder != null) {
					mIBizServiceInvokeManager = IBizServiceInvokeManager.Stub
							.asInterface(binder);
					mHandler = new Handler(Looper.getMainLooper(), this);
					mIBizServiceInvokeManager.setEventCallback(
							parent.getPkgName(), mEventCallback);
				} else {
					String msg = "不支持此能力！";
					parent.sendInitErr(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
	}

	/**
	 * Rebinds when the stored binder is dead or does not answer a ping. registCallback then
	 * registers the event callback again, so events keep arriving after a dead binder is replaced.
	 */
	private void checkSelf() {
		if (mIBizServiceInvokeManager != null) {
			IBinder binder = mIBizServiceInvokeManager.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder())
				return;
		}
		mIBizServiceInvokeManager = null;
		registCallback();
	}

	@Override
	public RequestResult request(RequestInvoke req) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.request(req);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the parent service check fails, the manager is unavailable, or the remote
		// call throws; REQ_NONE (-1) tells the caller that no request was made.
		return new RequestResult(REQ_NONE,null,null);
	}

	@Override
	public void setOnResponseListener(OnResponseListener onResponseListener) {
		mOnResponseListener = onResponseListener;
	}

	private class EventCallback extends IEventCallback.Stub {

		@Override
		public void onResponse(String sd_code, String token, byte[] response)
				throws RemoteException {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(EVENT_RESPONSE);
				// The order sdCode, token, data must match the indexes read back in handleMessage.
				msg.obj = new Object[] { sd_code, token, response };
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFinishSubscribeService(boolean result, String err)
				throws RemoteException {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(EVENT_SUBSCRIBESERVICE);
				// The boolean is boxed here and unboxed in handleMessage.
				msg.obj = new Object[] { result, err };
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread; with no listener set, events are consumed and dropped.
		if (msg != null && msg.obj != null) {
			Object[] objs;
			switch (msg.what) {
			case EVENT_RESPONSE:
				objs = (Object[]) msg.obj;
				String sd_code = (String) objs[0];
				String token = (String) objs[1];
				byte[] response = (byte[]) objs[2];
				if (mOnResponseListener != null)
					mOnResponseListener.onResponse(sd_code, token, response);
				break;
			case EVENT_SUBSCRIBESERVICE:
				objs = (Object[]) msg.obj;
				boolean result = (Boolean) objs[0];
				String err = (String) objs[1];
				if (mOnResponseListener != null)
					mOnResponseListener.onFinishSubscribeService(result, err);
				break;
			}
		}
		return false;
	}

	@Override
	public void destory() {
		// Unregisters by passing a null callback for this package; errors are only logged.
		if (mIBizServiceInvokeManager != null) {
			try {
				mIBizServiceInvokeManager.setEventCallback(
						parent.getPkgName(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isSubscribeService(String sd_code, String bp_id) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.isSubscribeService(sd_code,
							bp_id);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public void subscribeService(String sd_code, String bp_id) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				String pkgname = parent.getPkgName();
				try {
					// Fire and forget: the outcome arrives later through onFinishSubscribeService,
					// and nothing happens if the service is unavailable.
					mIBizServiceInvokeManager.subscribeService(pkgname, sd_code,
							bp_id);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
