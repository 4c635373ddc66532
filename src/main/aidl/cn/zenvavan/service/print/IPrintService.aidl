package cn.zenvavan.service.print;

import cn.zenvavan.service.print.IPrintCallback;

interface IPrintService {
    void setPrintCallback(IPrintCallback callback);
    void setLineSpacing(double spacing);
    void printText(String text, int fontFamily, int fontSize, int fontStyle, int gravity);
    void submitPrint();
    void checkKeyPress();
    int[] getTextFontSize(String text, int fontFamily, int fontSize, int fontStyle);
    void writeData(in byte[] data, int length);
    void goBlackLabel();
    int readData(out byte[] buffer, int limit);
}
