/*
 * Unchecked exception carrying only a message, so methods need not declare it.
 */
package cn.zenvavan.pos.sdk.execption;

/**
 * 设备状态异常
 */
public class DeviceStatusException extends RuntimeException {
	public DeviceStatusException(String message) {
		super(message);
	}
}
