/*
 * Declares one call that turns an LED, chosen by an int colour type, on or off.
 */
package cn.zenvavan.pos.sdk;

/**
 * LED 灯
 */
public interface LedLightManager {
	void setLedlightState(int colorType, boolean isTurnOn);
}
