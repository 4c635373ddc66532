/*
 * Declares three reads: raw bytes, one decoded string, and a string array of track data.
 */
package cn.zenvavan.pos.sdk;

/**
 * 磁条卡读卡器
 */
public interface MagneticReader {
	byte[] readCard();

	String getCardDecodeData();

	String[] getCardDecodeThreeTrackData();
}
