/*
 * Capture or pick an image, optionally cropped; the single OnResultListener takes a result code,
 * image bytes and an error string.
 */
package cn.zenvavan.pos.sdk;

/**
 * 拍照与选图
 */
public interface Photograph {
	public interface OnResultListener {
		public void onResult(int result, byte[] image, String err);
	}

	void takePicture(boolean doCrop);

	void pickImage(boolean doCrop);

	void setResultListener(OnResultListener listener);
}
