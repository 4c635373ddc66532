package cn.zenvavan.service.bizProvider;

interface IEventCallback {
    void onError(String msg);
    void onGetProviders(in List providers, int serviceType);
}
