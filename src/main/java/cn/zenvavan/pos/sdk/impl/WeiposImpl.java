/*
 * Entry point of the SDK: binds the terminal's device service (IWeiposService) as one app binds
 * another app's service, reports the outcome through Weipos.OnInitListener and opens each
 * capability on top of the bound service. Capabilities that hold resources on the device are kept
 * so that destroy can release them.
 */
package cn.zenvavan.pos.sdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.service.IWeiposService;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton obtained through as(); all state lives in the instance, so a second init
 * reuses a live connection instead of binding again.
 */
public class WeiposImpl implements Weipos {

	/** 设备服务所在的应用与服务类 */
	public static final String SERVICE_PACKAGE = "cn.zenvavan.service";
	public static final String SERVICE_CLASS = "cn.zenvavan.service.WeiposService";

	private static WeiposImpl instance;

	/**
	 * Application context when available, so the binding does not keep an activity alive.
	 */
	private Context mContext;
	private OnInitListener mOnInitListener;
	private IWeiposService mWeiposService;
	/**
	 * Set only by onServiceConnected with a non-null binder, and cleared on disconnect or destroy.
	 */
	private boolean isInit = false;
	/**
	 * True only after bindService succeeded; destroy unbinds only then, since unbindService throws
	 * for a connection that was never registered.
	 */
	private boolean bound = false;
	/**
	 * Capabilities that implement Initializer, in opening order; destroy releases and clears them.
	 */
	private final List<Initializer> opened = new ArrayList<Initializer>();

	/**
	 * Lazily creates the single instance; synchronized so that two threads cannot each create one.
	 */
	public static synchronized WeiposImpl as() {
		if (instance == null) {
			instance = new WeiposImpl();
		}
		return instance;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service == null) {
				sendInitErr("设备服务不存在！");
				return;
			}
			// The proxy is stored before onInitOk, so capabilities opened inside that callback
			// find a connected service.
			mWeiposService = IWeiposService.Stub.asInterface(service);
			isInit = true;
			if (mOnInitListener != null) {
				mOnInitListener.onInitOk();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The service process ended; the connection stays registered, so Android may call
			// onServiceConnected again later and onInitOk would run again.
			mWeiposService = null;
			isInit = false;
		}
	};

	@Override
	public void init(Context context, OnInitListener listener) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mOnInitListener = listener;
		// Already connected: succeed at once. If isInit is still true but the binder has died,
		// checkWeiposService first sends onError and the binding below still runs.
		if (isInit && checkWeiposService()) {
			listener.onInitOk();
			return;
		}
		Intent intent = new Intent();
		// Explicit package and class, so the intent reaches only that one service.
		intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
		try {
			// A SecurityException from bindService, such as a denied or unexported service, is
			// treated like a failed bind.
			bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		// Only the bind request is checked here; success is reported later, in onServiceConnected.
		if (!bound) {
			sendInitErr("设备服务不存在！");
		}
	}

	@Override
	public String getDeviceInfo() {
		// Returns null both when unconnected and when the remote call fails.
		if (!checkWeiposService())
			return null;
		try {
			return mWeiposService.getDeviceInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Treats a missing or dead binder as unconnected and, as a side effect, sends an error message
	 * to the listener, so every failed check also reaches onError.
	 */
	boolean checkWeiposService() {
		if (mWeiposService != null && mWeiposService.asBinder().isBinderAlive()) {
			return true;
		}
		sendInitErr("设备服务未连接！");
		return false;
	}

	boolean isInit() {
		return isInit;
	}

	IWeiposService getWeiposService() {
		return mWeiposService;
	}

	/**
	 * mContext is set by init, so this needs init to have been called first.
	 */
	String getPkgName() {
		return mContext.getPackageName();
	}

	/**
	 * Does nothing until init has stored a listener.
	 */
	void sendInitErr(String message) {
		if (mOnInitListener != null) {
			mOnInitListener.onError(message);
		}
	}

	/**
	 * Records the capability for destroy when it implements Initializer and returns it unchanged,
	 * so an open method can wrap its return value in one call.
	 */
	private <T> T keep(T capability) {
		if (capability instanceof Initializer) {
			opened.add((Initializer) capability);
		}
		return capability;
	}

	@Override
	public Printer openPrinter() {
		// Not passed through keep, so destroy does not release it.
		return new PrinterImpl(this);
	}

	@Override
	public LatticePrinter openLatticePrinter() {
		return new LatticePrinterImpl(this);
	}

	@Override
	public Scanner openScanner() {
		return new ScannerImpl(this);
	}

	@Override
	public Sonar openSonar() {
		return new SonarImpl(this);
	}

	@Override
	public MagneticReader openMagneticReader() {
		return keep(new MagneticReaderImpl(this));
	}

	@Override
	public Photograph openPhotograph() {
		return new PhotographImpl(this);
	}

	@Override
	public PsamManager openPsamManager() {
		return keep(new PsamManagerImpl(this));
	}

	@Override
	public ServiceManager openServiceManager() {
		return keep(new ServiceManagerImpl(this));
	}

	@Override
	public AuthorizationManager openAuthorizationManager() {
		return new AuthorizationManagerImp(this);
	}

	@Override
	public BizServiceInvoker openBizServiceInvoker() {
		return keep(new BizServiceInvokerImpl(this));
	}

	@Override
	public BizServiceProvider openBizServiceProvider() {
		return new BizServiceProviderImpl(this);
	}

	@Override
	public DataChannel openDataChannel() {
		return keep(new DataChannelImpl(this));
	}

	@Override
	public NFCReader openNFCReader() {
		return new NFCReaderImpl(this);
	}

	@Override
	public LedLightManager openLedLightManager() {
		return new LedLightManagerImpl(this);
	}

	@Override
	public void destroy() {
		// Kept capabilities are released first, while the service is still bound.
		for (Initializer initializer : opened) {
			initializer.destory();
		}
		opened.clear();
		if (bound) {
			mContext.unbindService(mConnection);
			bound = false;
		}
		// Clearing the proxy and isInit makes the next init bind afresh.
		mWeiposService = null;
		isInit = false;
	}
}
