/*
 * A scan call takes an int time and a listener for a result code and a string value.
 */
package cn.zenvavan.pos.sdk;

/**
 * 扫码
 */
public interface Scanner {
	public interface OnResultListener {
		public void onResult(int result, String value);
	}

	void scan(int time, OnResultListener onResultListener);
}
