package cn.zenvavan.service;

import cn.zenvavan.service.IBizCallback;
import cn.zenvavan.service.IBizPushCallback;

interface IBizManager {
    void registePushCallback(String pkgName, IBizPushCallback callback);
    void unRegistePushCallback(String pkgName);
    void requestBiz(String pkgName, in byte[] data, IBizCallback callback);
}
