/*
 * Drives a remote sonar service that it looks up by name through the parent. send transmits wave
 * data, init(int) sets the receive frequency, and pause, resume and release control the service;
 * each forwards only when a live binder is bound. Received data travels from ISonarCallbackImpl on
 * a binder thread, through a main-looper Handler, to the OnReceiveListener. The callback is
 * registered by setOnReceiveListener and, once a listener exists, again on every rebind in the
 * private init, so reception carries on after the service restarts.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.sonar.ISonarCallback;
import cn.zenvavan.service.sonar.ISonarService;

/**
 * 超声波
 */
class SonarImpl implements Sonar, Handler.Callback {

	final static String SERVICE_NAME = "service_sonar";
	private Handler mHandler=null;
	/**
	 * Also serves as a flag: the private init registers the callback only when this is non-null.
	 */
	private OnReceiveListener mOnReceiveListener;

	private ISonarCallbackImpl mISonarCallbackImpl = new ISonarCallbackImpl();

	private WeiposImpl parent;
	private ISonarService mISonarService;

	protected SonarImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent=weipos;
		if(parent.checkWeiposService())
			init();
	}
	
	/**
	 * Private no-argument overload that binds the service, separate from the public init(int) that
	 * configures it.
	 */
	private void init(){
		IWeiposService weiposService = parent.getWeiposService();
		try {
			// 拿到具体的服务
			IBinder iBinder = weiposService.getService(SERVICE_NAME);
			if (iBinder != null) {
				mISonarService = ISonarService.Stub.asInterface(iBinder); 
				mHandler = null;
				mHandler = new Handler(Looper.getMainLooper(), this);
				// On the first bind, from the constructor, the listener is still null, so
				// registration waits for setOnReceiveListener.
				if (mOnReceiveListener != null) // 重新连接后再次注册回调
					mISonarService.setSonarCallback(mISonarCallbackImpl);
			} else {
				parent.sendInitErr("不支持此能力！");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}
	
	
	private void checkSelf() {

		if (mISonarService != null) {
			IBinder iBinder = mISonarService.asBinder();
			if (!iBinder.isBinderAlive() || !iBinder.pingBinder()) { // 远程服务已失效，重新连接
				mISonarService = null;
				init();
			}
		} else {
			mISonarService = null;
			init();
		}
	}

	@Override
	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		// Stored before the checks, so a later rebind can still register the callback even if this
		// call returns early.
		mOnReceiveListener = onReceiveListener;

		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {

			checkSelf();
			if (mISonarService == null)
				return;
			// Registers the same stub whatever the listener is. Passing null therefore leaves the
			// remote callback in place, and handleMessage then discards the data.
			mISonarService.setSonarCallback(mISonarCallbackImpl);

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void send(byte[] sonarWaveData) {
		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {
			checkSelf();
			if (mISonarService == null)
				return;
			mISonarService.send(sonarWaveData);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(int recFrequency) {
		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {

			checkSelf();
			if (mISonarService == null)
				return;
			mISonarService.init(recFrequency);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {

			checkSelf();
			if (mISonarService == null)
				return;
			mISonarService.pause();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {
		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {
			checkSelf();
			if (mISonarService == null)
				return;
			mISonarService.resume();

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void release() {
		if (!parent.checkWeiposService() || mISonarService == null)
			return; // 服务异常

		try {
			checkSelf();
			if (mISonarService == null)
				return;
			mISonarService.release();

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		
		if (mOnReceiveListener != null) {

			// obj is always the byte array posted by the callback, possibly null.
			mOnReceiveListener.onReceive((byte[]) msg.obj);

		}
		return false;
	}

	
	class ISonarCallbackImpl extends ISonarCallback.Stub {

		@Override
		public void onReceive(byte[] data) throws RemoteException {

			// Data received before any handler exists is dropped.
			if (mHandler != null) {

				Message message = mHandler.obtainMessage(0);
				message.obj = data;
				mHandler.sendMessage(message);
			}
		}

	}

}
