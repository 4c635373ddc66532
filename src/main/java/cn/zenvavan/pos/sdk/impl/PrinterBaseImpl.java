/*
 * Common part of the receipt and lattice printers: binds the print service named by
 * getServiceName, registers a callback for the printer's events and delivers those events, and the
 * SDK's own error messages, to the app's OnEventListener on the main thread.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.print.IPrintCallback;
import cn.zenvavan.service.print.IPrintService;

/**
 * Also serves as its own Handler.Callback, so the printer events posted to the main thread are
 * handled in handleMessage.
 */
abstract class PrinterBaseImpl implements IPrint, Handler.Callback {

	/**
	 * Owner of the device service connection; used to look up the print service and to report
	 * errors through OnInitListener.
	 */
	WeiposImpl parent;
	/**
	 * Stays null when the device service was not connected at construction or the service name was
	 * not found.
	 */
	IPrintService mIPrintService;
	private OnEventListener mOnEventListener;
	/**
	 * Bound to the main looper, so OnEventListener runs on the main thread even though binder
	 * callbacks arrive on a binder thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
	/**
	 * One callback object per printer, registered with the print service in init.
	 */
	private final IPrintCallbackImpl mIPrintCallbackImpl = new IPrintCallbackImpl();

	protected PrinterBaseImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent = weipos;
		// If the device service is not connected, checkWeiposService sends the error and no print
		// service is bound, leaving mIPrintService null.
		if (parent.checkWeiposService())
			init();
	}

	/**
	 * Subclasses return the name under which the device service holds their print service.
	 */
	abstract String getServiceName();

	private void init() {
		IWeiposService weiposService = parent.getWeiposService();
		try {
			IBinder iBinder = weiposService.getService(getServiceName());
			if (iBinder != null) {
				mIPrintService = IPrintService.Stub.asInterface(iBinder);
				mIPrintService.setPrintCallback(mIPrintCallbackImpl);
			} else {
				// A null binder means the device offers no service under that name.
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * Keeps the current proxy while its binder is alive and answers a ping; otherwise drops it and
	 * binds again, which leaves it null if the lookup fails.
	 */
	void checkSelf() {
		if (mIPrintService != null) {
			IBinder iBinder = mIPrintService.asBinder();
			if (iBinder.isBinderAlive() && iBinder.pingBinder())
				return;
		}
		mIPrintService = null;
		init();
	}

	/**
	 * The message's what carries the event code and obj the info string; handleMessage reads both
	 * back.
	 */
	void sendEventMsg(int what, String info) {
		Message msg = mHandler.obtainMessage(what);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	@Override
	public void setOnEventListener(OnEventListener listener) {
		mOnEventListener = listener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (mOnEventListener != null) {
			mOnEventListener.onEvent(msg.what, (String) msg.obj);
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * Binder stub the print service calls; it only moves each event onto the main thread.
	 */
	class IPrintCallbackImpl extends IPrintCallback.Stub {
		@Override
		public void onEvent(int what, String info) throws RemoteException {
			sendEventMsg(what, info);
		}
	}
}
