/*
 * Provider implementation that forwards a response for a request token to the remote biz-invoke
 * manager, fetched by the same service name the invoker uses. The manager is looked up when the
 * parent service is available and fetched again whenever its binder is dead or fails a ping. No
 * callback is registered here.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;

public class BizServiceProviderImpl implements BizServiceProvider {

	static final String SERVICE_NAME = "service_biz_invoke";

	private WeiposImpl parent;
	private IBizServiceInvokeManager mIBizServiceInvokeManager;

	BizServiceProviderImpl(WeiposImpl parent) {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			regist();
		}
	}

	private void regist() {
		if (parent.isInit()) {
			IWeiposService service = parent.getWeiposService();
			try {
				IBinder binder = service.getService(SERVICE_NAME);
				if (binder != null) {
					mIBizServiceInvokeManager = IBizServiceInvokeManager.Stub
							.asInterface(binder);
				} else {
					String msg = "不支持此能力！";
					parent.sendInitErr(msg);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
	}

	private void checkSelf() {
		if (mIBizServiceInvokeManager != null) {
			IBinder binder = mIBizServiceInvokeManager.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder())
				return;
		}
		mIBizServiceInvokeManager = null;
		regist();
	}

	@Override
	public int response(String token, byte[] response) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.response(token, response);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// -1 equals RESP_NONE and means the response never reached the manager, either because the
		// service was unavailable or because the call threw.
		return -1;
	}

}
