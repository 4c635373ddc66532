package cn.zenvavan.service.bizProvider;

import cn.zenvavan.service.bizProvider.IEventCallback;

interface IBizProviderService {
    void setEventCallback(String pkgName, IEventCallback callback);
    void disconnect(String pkgName);
    void invokeService(int type, String providerId, in Map msg, String callingPackage, String cbActivity);
    void getAllServiceProvider(String pkgName, int type);
}
