package cn.zenvavan.service.bizInvoke;

interface IEventCallback {
    void onResponse(String sdCode, String token, in byte[] response);
    void onFinishSubscribeService(boolean result, String err);
}
