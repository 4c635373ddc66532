/*
 * Adds dot-matrix operations to IPrint: text with font choices, a text measurement returning an
 * int array, raw dot data with an explicit length, and submitPrint.
 */
package cn.zenvavan.pos.sdk;

/**
 * 点阵打印机
 */
public interface LatticePrinter extends IPrint {
	void setLineSpacing(double m);

	void printText(String text, FontFamily fontFamily, FontSize fontSize, FontStyle fontStyle);

	void submitPrint();

	void checkKeyPress();

	int[] getTextFontSize(String text, FontFamily fontFamily, FontSize fontSize, FontStyle fontStyle);

	void writeData(byte[] dot_data, int data_length);
}
