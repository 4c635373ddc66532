/*
 * Declares a request/response channel in which each request carries its own ResponseCallback,
 * while pushed data goes to one separately set listener.
 */
package cn.zenvavan.pos.sdk;

/**
 * 数据通道
 */
public interface DataChannel {
	public interface ResponseCallback {
		public void onResponse(String data);

		public void onError(String error);
	}

	public interface OnPushDataListener {
		public void onDataReceived(String data);
	}

	void setOnPushDataListener(OnPushDataListener onPushDataListener);

	void request(String data_josn, ResponseCallback responseCallback);
}
