package cn.zenvavan.service;

interface IBizPushCallback {
    void onReceiveData(in byte[] data);
}
