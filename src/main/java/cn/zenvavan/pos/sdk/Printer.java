/*
 * Receipt printer calls: aligned text with font choices, goBlackLabel, and raw writes and reads
 * bounded by a limit.
 */
package cn.zenvavan.pos.sdk;

/**
 * 小票打印机
 */
public interface Printer extends IPrint {
	void printText(String msg, FontFamily family, FontSize size, FontStyle style, IPrint.Gravity gravity);

	void goBlackLabel();

	void writeData(byte[] datas, int limit);

	int readData(byte[] buffer, int limit);
}
