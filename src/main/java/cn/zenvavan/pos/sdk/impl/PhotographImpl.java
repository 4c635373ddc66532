/*
 * Connects the app to a remote photo service that it looks up by name through the parent's service
 * registry. Requests to take or pick a picture go out over binder, and the service answers through
 * a callback stub that init registers. That callback runs on a binder thread, so it packs the
 * outcome into a Message and posts it to a Handler on the main looper. handleMessage then hands
 * either the image bytes or an error string to the listener. Before each request, checkSelf
 * rebinds if the remote binder has died.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.photo.IPhotograph;
import cn.zenvavan.service.photo.IPhotographCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 照相机service
 */
class PhotographImpl implements Photograph, Handler.Callback {

	final static String SERVICE_NAME = "service_photograph";

	/**
	 * Created in init on the main looper and null until a service binder has been obtained; while
	 * it is null, the callback drops every result.
	 */
	private Handler mHandler = null;
	
	private OnResultListener mOnResultListener;

	/**
	 * One stub instance is kept for the object's lifetime, so each rebind in init registers the
	 * same callback again.
	 */
	private IPhotographCallbackImpl mIPhotographCallbackImpl = new IPhotographCallbackImpl();

	private WeiposImpl parent;
	private IPhotograph mIPhotograph;

	protected PhotographImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent = weipos;
		// If the parent reports no usable service, nothing is bound and each later request returns
		// early.
		if (parent.checkWeiposService())
			init();
	}

	private void init() throws DeviceStatusException {

		IWeiposService weiposService = parent.getWeiposService();
		try {
			// 拿到具体的服务
			IBinder iBinder = weiposService.getService(SERVICE_NAME);
			if (iBinder != null) {
				mIPhotograph = IPhotograph.Stub.asInterface(iBinder); // 拿到具体的服务
				mHandler = null;
				// Tied to the main looper, so the listener runs on the UI thread whichever binder
				// thread delivered the result.
				mHandler = new Handler(Looper.getMainLooper(), this);
				// Registered only after the handler exists, so a result that arrives at once can
				// still be posted.
				mIPhotograph.setCallback(mIPhotographCallbackImpl);
				
			} else {
				parent.sendInitErr("不支持此能力！");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	private void checkSelf() {

		if (mIPhotograph != null) {
			IBinder iBinder = mIPhotograph.asBinder();
			// A binder counts as usable only if it is alive and answers a ping. Otherwise the
			// proxy is dropped and init fetches a fresh one, which also registers the callback
			// again.
			if (!iBinder.isBinderAlive() || !iBinder.pingBinder()) { // 远程服务已失效，重新连接
				mIPhotograph = null;
				init();
			}
		} else {
			mIPhotograph = null;
			init();
		}
	}


	class IPhotographCallbackImpl extends IPhotographCallback.Stub {



		@Override
		public void onResult(int result, String info) throws RemoteException {

			if (mHandler != null) {

				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = result;

				// Only result 1 carries a file path in info; any other code keeps its code and
				// passes info through as the error text.
				if (result == 1) {
					String filePath = info;

					if (filePath != null) {
						File file = new File(filePath);
						if (file.exists()) {
							byte[] byteArray = null;
							ByteArrayBuffer buffer = new ByteArrayBuffer(0);

							FileInputStream in=null;
							try {
								in = new FileInputStream(file);
								int byteCount = 0;
								byte[] bytes = new byte[1024];
								// Reads in chunks of up to 1024 bytes until read returns 0 or -1.
								// For example, a 2500-byte photo is read as 1024, 1024 and 452
								// bytes.
								while ((byteCount = in.read(bytes)) > 0) {
									buffer.append(bytes, 0, byteCount);
								}

								byteArray = buffer.toByteArray();
								
								msg.obj = byteArray;

							} catch (Exception e) {
								e.printStackTrace();
								// Turns the result into a failure (0) with a message, so the
								// listener never gets partially read bytes.
								msg.arg1 = 0;
								msg.obj = "照片读取失败！";
							}finally {
								if(in!=null){
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// After the stream is closed, the photo file is deleted whether or
								// not the read succeeded.
								file.delete();
							}

						} else {
							msg.arg1 = 0;
							msg.obj = "照片文件不存在！";
						}
					} else {
						msg.arg1 = 0;
						msg.obj = "照片保存失败！";
					}

				} else {
					msg.obj = info;
				}

				mHandler.sendMessage(msg);

			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {

		if (mOnResultListener != null) {
			
			byte[] imgBytes = null;
			String err=null;
			// obj holds the image bytes on success or a message on failure, so at most one of
			// imgBytes and err is set. Both stay null when obj is null, as with a null info on a
			// result other than 1.
			if(msg.obj instanceof byte[]){
				imgBytes = (byte[]) msg.obj;
			}else if(msg.obj instanceof String){
				err = (String) msg.obj;
			}
			mOnResultListener.onResult(msg.arg1, imgBytes, err);

		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	@Override
	public void takePicture(boolean doCrop) {

		if (!parent.checkWeiposService()||mIPhotograph==null)
			return; // 服务异常

		try {
			checkSelf();
			// checkSelf may have failed to rebind and left the proxy null.
			if (mIPhotograph == null)
				return;
			mIPhotograph.takePicture(doCrop);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setResultListener(OnResultListener listener) {
		mOnResultListener = listener;
	}

	@Override
	public void pickImage(boolean doCrop) {

		if (!parent.checkWeiposService()||mIPhotograph==null)
			return; // 服务异常

		try {
			
			checkSelf();
			if (mIPhotograph == null)
				return;
			mIPhotograph.pickImage(doCrop);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

}
