/*
 * Sends UTF-8 JSON requests to the device's biz service and receives pushed data from it. The push
 * callback is registered once per binding under the app's package name, guarded by the registed
 * flag. Each request gets its own IBizCallbackImp carrying the caller's ResponseCallback. Both
 * callback stubs run on binder threads, decode bytes to strings and post them to a main-looper
 * Handler, and handleMessage delivers responses, errors and pushes to the app on the main thread.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IBizCallback;
import cn.zenvavan.service.IBizManager;
import cn.zenvavan.service.IBizPushCallback;
import cn.zenvavan.service.IWeiposService;

import java.io.UnsupportedEncodingException;

/**
 * 数据通道
 * 
 * 
 */
class DataChannelImpl implements DataChannel, Initializer, Handler.Callback {
	private static final int MSG_REQ_CALLBACK = 0;
	private static final int MSG_REQ_CALLBACK_ERR = 1;
	private static final int MSG_PUSH_CALLBACK = 2;
	private static final int MSG_PUSH_CALLBACK_ERR = 3;

	// *****************************
	// 外观模式引用
	// *****************************
	private WeiposImpl parent;
	static final String SERVICE_NAME = "service_biz";

	final static String charsetName = "UTF-8";
	// *****************************
	// 内部变量
	// *****************************
	private IBizManager mIBizManager;
	private OnPushDataListener mOnPushDataListener;
	private boolean registed = false;
	private Handler mHandler = null;

	/**
	 * 构造函数
	 */
	protected DataChannelImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			// 注册回调接口
			registerPushCallback();
		}
	}

	/**
	 * 注册回调接口
	 */
	void registerPushCallback() throws DeviceStatusException {
		// Returns at once before the parent is initialized or when already registered, so repeated
		// calls from request cost nothing.
		if (parent.isInit() == false || registed)
			return;
		IWeiposService service = parent.getWeiposService();
		try {
			IBinder binder = service.getService(SERVICE_NAME);
			if (binder != null) {
				mIBizManager = IBizManager.Stub.asInterface(binder);
				mIBizManager.registePushCallback(parent.getPkgName(),
						new IBizPushCallbackImpl());
				// Set only after registration succeeds, so a failed attempt is tried again on the
				// next call.
				this.registed = true;

				mHandler = null;
				mHandler=new Handler(Looper.getMainLooper(), this);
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
	 * Clearing registed along with the proxy is what lets registerPushCallback register again on
	 * the fresh binder; without it the guard would return early.
	 */
	private void checkSelf() {
		if (mIBizManager != null) {
			IBinder binder = mIBizManager.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder())
				return;
		}
		mIBizManager = null;
		registed = false;
		registerPushCallback();
	}
	
	class IBizPushCallbackImpl extends IBizPushCallback.Stub {
		@Override
		public void onReceiveData(byte[] data) throws RemoteException {
			try {
				// Push bytes are decoded with the same UTF-8 charset used for requests; if
				// decoding fails, the push is only logged.
				String result =new String(data, charsetName);
				if (mHandler!=null) {
					Message msg = mHandler.obtainMessage(MSG_PUSH_CALLBACK);
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void setOnPushDataListener(OnPushDataListener onPushDataListener) {
		mOnPushDataListener = onPushDataListener;
	}

	@Override
	public void request(String data_josn, ResponseCallback responseCallback) {
		try {
			// A null payload does nothing and never calls back.
			if (data_josn != null && parent.checkWeiposService()) {
				checkSelf();
				registerPushCallback();
				if (mIBizManager != null) {
					String pkgname = parent.getPkgName();
					byte[] data = data_josn.getBytes(charsetName);
					mIBizManager
							.requestBiz(pkgname, data, new IBizCallbackImp(responseCallback));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while sending, including encoding and remote errors, reach onError directly
			// on the calling thread rather than through the Handler.
			if (responseCallback != null) {
				responseCallback.onError(e.getMessage());
			}
		}

	}

	/** 请求数据的回调类 */
	private class IBizCallbackImp extends IBizCallback.Stub {

		ResponseCallback callback;

		/**
		 * Each request wraps its own callback, so replies to concurrent requests go to the right
		 * caller.
		 */
		IBizCallbackImp(ResponseCallback p) {
			callback = p;
		}

		@Override
		public void onFinished(byte[] data) throws RemoteException {
			// Null data and decode failures are both turned into an onError call for this
			// request's callback.
			if (data != null) {
				try {
					String result =new String(data, charsetName);

					sendBizCallbackMsg(MSG_REQ_CALLBACK, new Object[]{callback,result});
				} catch (Exception e) {
					e.printStackTrace();
					sendError(e.getMessage());
				}
			} else {
				sendError("没有返回数据！");
			}
		}

		@Override
		public void onError(String error_message) throws RemoteException {
			sendError(error_message);
		}
		
		private void sendError(String error_message){
			sendBizCallbackMsg(MSG_REQ_CALLBACK_ERR, new Object[]{callback,error_message});
		}

	}

	@Override
	public void destory() {
		try {
			if (mIBizManager!=null) {
				mIBizManager.unRegistePushCallback(parent.getPkgName());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	
	/** 发送请求数据回调消息 */
	private void sendBizCallbackMsg(int msg_what, Object obj) {
		// Without a Handler the message is dropped, so the caller receives neither onResponse nor
		// onError.
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(msg_what);
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REQ_CALLBACK:
			// The array holds the callback at index 0 and the decoded text or error message at
			// index 1, as packed by IBizCallbackImp.
			Object[]objs=(Object[])msg.obj;
			if (objs!=null) {
				ResponseCallback callback=(ResponseCallback)objs[0];
				String data=(String)objs[1];
				if (callback!=null) {
					callback.onResponse(data);
				}
			}else{
				Log.e("Weipos", "缺少回调类和结果！");
			}
			// Clears the message's reference to the callback and the result after delivery.
			msg.obj=null;
			break;
		case MSG_REQ_CALLBACK_ERR:
			Object[]objs1=(Object[])msg.obj;
			if (objs1!=null) {
				ResponseCallback callback=(ResponseCallback)objs1[0];
				String error_message=(String)objs1[1];
				if (callback!=null) {
					callback.onError(error_message);
				}
			}else{
				Log.e("Weipos", "缺少回调类和结果！");
			}
			break;
		case MSG_PUSH_CALLBACK:
			String data=(String)msg.obj;
			// With no listener set, pushed data is discarded.
			if (mOnPushDataListener!=null) {
				mOnPushDataListener.onDataReceived(data);
			}
			break;
		}
		return false;
	}

}
