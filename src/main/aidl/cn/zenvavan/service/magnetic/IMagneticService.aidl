package cn.zenvavan.service.magnetic;

interface IMagneticService {
    void connect(String pkgName);
    void disconnect(String pkgName);
    byte[] readCard();
}
