package cn.zenvavan.service.nfc;

interface INFCCard {
    int getCardType();
    byte[] readData(int index);
    void writeData(int index, in byte[] data);
}
