/*
 * Runs scans on a remote scan service that it looks up by name through the parent. scan stores the
 * listener and passes the callback stub with each request. The stub is called on a binder thread
 * and posts the result code and text to a main-looper Handler, whose handleMessage calls the
 * listener. checkSelf rebinds when the binder is dead.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.scan.IScanCallback;
import cn.zenvavan.service.scan.IScanService;

/**
 * 扫描Service
 */
class ScannerImpl implements Scanner, Handler.Callback {

	final static String SERVICE_NAME = "service_scan";
	
	private Handler mHandler=null;
	/**
	 * Replaced by every scan call, so only the latest listener gets results, including late
	 * results from an earlier scan.
	 */
	private OnResultListener mOnResultListener;

	private IScanCallbackImpl mIScanCallbackImpl = new IScanCallbackImpl();

	private WeiposImpl parent;
	private IScanService mIScanService;

	protected ScannerImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent=weipos;
		if(parent.checkWeiposService())
			init();
	}

	private void init(){
		
		IWeiposService weiposService = parent.getWeiposService();
		try {
			// 拿到具体的服务
			IBinder iBinder = weiposService.getService(SERVICE_NAME);
			if (iBinder != null) {
				mIScanService = IScanService.Stub.asInterface(iBinder); // 拿到具体的服务
				mHandler = null;
				// Uses the main looper so the listener runs on the UI thread.
				mHandler = new Handler(Looper.getMainLooper(), this);
			} else {
				parent.sendInitErr("不支持此能力！");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
		
	}
	
	private void checkSelf() {

		if (mIScanService != null) {
			IBinder iBinder = mIScanService.asBinder();
			if (!iBinder.isBinderAlive() || !iBinder.pingBinder()) { // 远程服务已失效，重新连接
				mIScanService = null;
				init();
			}
		} else {
			mIScanService = null;
			init();
		}
	}

	@Override
	public void scan(int time, OnResultListener onResultListener) {

		// Stored before the availability checks, so even a call that returns early replaces the
		// previous listener.
		mOnResultListener = onResultListener;

		try {
			if (!parent.checkWeiposService() || mIScanService == null)
				return; // 服务异常

			checkSelf();
			if (mIScanService == null)
				return;
			// time is passed through unchanged, and the remote service decides its meaning.
			mIScanService.scan(time, mIScanCallbackImpl);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean handleMessage(Message msg) {

		if (mOnResultListener != null) {

			// obj is the String from the callback and may be null.
			mOnResultListener.onResult(msg.arg1, (String) msg.obj);

		}
		return false;
	}

	
	class IScanCallbackImpl extends IScanCallback.Stub {

		@Override
		public void onResult(int result, String msg) throws RemoteException {

			// With no handler, no service was ever bound, and the result is dropped.
			if (mHandler != null) {

				Message message = mHandler.obtainMessage(0);
				message.arg1 = result;
				message.obj = msg;
				mHandler.sendMessage(message);
			}
		}

	}

}
