package cn.zenvavan.service.print;

interface IPrintCallback {
    void onEvent(int what, String info);
}
