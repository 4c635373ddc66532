/*
 * Printer backed by a remote print service. Binding, rebinding (checkSelf) and event reporting
 * (sendEventMsg) come from PrinterBaseImpl; this class supplies the service name, forwards each
 * printer call and reports remote failures as EVENT_UNKNOWN events.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.DeadObjectException;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

/**
 * 打印service
 */
class PrinterImpl extends PrinterBaseImpl implements Printer {

	final static String SERVICE_NAME = "service_print";


	/**
	 * 格式化输出 小票打印
	 */
	@Override
	public void printText(String msg, FontFamily family, FontSize size, FontStyle style, IPrint.Gravity gravity) {
		// Null text is reported as an event instead of being sent to the service.
		if (msg == null) {
			sendEventMsg(EVENT_UNKNOWN, "打印内容为空！ ");
			return;
		}

		if (!parent.checkWeiposService() || mIPrintService == null)
			return; // 服务异常

		try {
			checkSelf();
			// Each enum is sent as its ordinal, so the remote side depends on the declaration
			// order, and reordering constants changes what is printed.
			mIPrintService.printText(msg, family.ordinal(), size.ordinal(), style.ordinal(), gravity.ordinal());
		} catch (DeadObjectException e) {
			e.printStackTrace();
			sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			sendEventMsg(EVENT_UNKNOWN, "调用函数printText异常！ " + e.getMessage());
		}

	}


	protected PrinterImpl(WeiposImpl weipos) throws DeviceStatusException {
		super(weipos);
	}

	@Override
	public void goBlackLabel() {
		if (!parent.checkWeiposService() || mIPrintService == null)
			return;

		try {
			checkSelf();
			if (mIPrintService == null)
				return;
			mIPrintService.goBlackLabel();
		} catch (RemoteException e) {
			e.printStackTrace();
			sendEventMsg(EVENT_UNKNOWN, "调用函数goBlackLabel异常！ " + e.getMessage());
		}
	}

	@Override
	public void writeData(byte[] datas, int limit) {

		// Unlike the other calls, the result of the service check is ignored here; the write goes
		// ahead whenever a proxy exists after checkSelf.
		parent.checkWeiposService();

		checkSelf();

		if (mIPrintService != null) {

			try {
				mIPrintService.writeData(datas,limit);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
			} catch (RemoteException e) {
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOWN, "调用函数writeData异常！ " + e.getMessage());
			}
		}

	}

	@Override
	public int readData(byte[] buffer,int limit) {
		// Stays 0 when the service is unavailable or the call throws, so a failure and an empty
		// read both return 0.
		int len=0;
		if (parent.checkWeiposService() && mIPrintService != null) {
			try {
				checkSelf();
				if (mIPrintService == null)
					return len;
				len=mIPrintService.readData(buffer,limit);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
			} catch (RemoteException e) {
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOWN, "调用函数readData异常！ " + e.getMessage());
			}

		}

		return len;
	}


	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}
}
