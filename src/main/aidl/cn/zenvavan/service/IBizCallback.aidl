package cn.zenvavan.service;

interface IBizCallback {
    void onFinished(in byte[] data);
    void onError(String errorMessage);
}
