/*
 * Ultrasonic link: init takes a receive frequency, send takes wave bytes, the listener takes
 * received bytes, and pause, resume and release control its lifetime.
 */
package cn.zenvavan.pos.sdk;

/**
 * 超声波
 */
public interface Sonar {
	public interface OnReceiveListener {
		public void onReceive(byte[] data);
	}

	void setOnReceiveListener(OnReceiveListener onReceiveListener);

	void send(byte[] sonarWaveData);

	void init(int recFrequency);

	void pause();

	void resume();

	void release();
}
