/*
 * Wraps a remote PSAM service that it looks up by name through the parent. init binds it and
 * registers the caller's package with connect, doCommand forwards a raw command and returns the
 * service's SamResult, and destory sends the matching disconnect. checkSelf rebinds, and so
 * reconnects, when the binder has died.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.sam.IPsamService;
import cn.zenvavan.service.sam.SamResult;

/**
 * PSAM 服务接口
 */
class PsamManagerImpl implements PsamManager, Initializer {

	final static String SERVICE_NAME = "service_psam";

	private IPsamService mIPsamService;
	private WeiposImpl parent;

	PsamManagerImpl(WeiposImpl weipos) throws DeviceStatusException {
		parent = weipos;
		if (parent.checkWeiposService()) { // 服务可用才初始化
			init();
		}
	}

	private void init() {
		IWeiposService weiposService = parent.getWeiposService();

		try {
			IBinder iBinder = weiposService.getService(SERVICE_NAME);
			if (iBinder != null) {
				mIPsamService = IPsamService.Stub.asInterface(iBinder);
				// The connection is keyed by the calling package name, and every rebind through
				// checkSelf repeats this connect.
				mIPsamService.connect(parent.getPkgName());
			}else{
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	private void checkSelf() {

		if (mIPsamService != null) {
			IBinder iBinder = mIPsamService.asBinder();
			if (!iBinder.isBinderAlive() || !iBinder.pingBinder()) {
				mIPsamService = null;
				init();
			}
		} else {
			mIPsamService = null;
			init();
		}
	}

	@Override
	public SamResult doCommand(byte[] cmd) {
		// Stays null when the service is unavailable, the command is null, or the remote call
		// throws any exception.
		SamResult result = null;
		if (!parent.checkWeiposService() || mIPsamService == null || cmd==null)
			return result;

		try {
			checkSelf();
			result = mIPsamService.doCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void destory() {
		if (!parent.checkWeiposService() || mIPsamService == null)
			return;

		try {
			// Disconnects with the same package name used to connect, without a liveness check
			// first.
			mIPsamService.disconnect(parent.getPkgName());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
