/*
 * Entry point of the device SDK: init connects and reports through OnInitListener, each open
 * method returns one capability, and destroy ends the session. In WeiposImpl, getDeviceInfo
 * returns null until init has connected the device service.
 */
package cn.zenvavan.pos.sdk;

/**
 * 旺POS 设备能力入口
 */
public interface Weipos {

	/**
	 * 初始化回调
	 */
	public interface OnInitListener {
		public void onInitOk();

		public void onError(String message);
	}

	void init(android.content.Context context, OnInitListener listener);

	String getDeviceInfo();

	Printer openPrinter();

	LatticePrinter openLatticePrinter();

	Scanner openScanner();

	Sonar openSonar();

	MagneticReader openMagneticReader();

	Photograph openPhotograph();

	PsamManager openPsamManager();

	ServiceManager openServiceManager();

	AuthorizationManager openAuthorizationManager();

	BizServiceInvoker openBizServiceInvoker();

	BizServiceProvider openBizServiceProvider();

	DataChannel openDataChannel();

	NFCReader openNFCReader();

	LedLightManager openLedLightManager();

	void destroy();
}
