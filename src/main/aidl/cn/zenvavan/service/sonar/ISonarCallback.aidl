package cn.zenvavan.service.sonar;

interface ISonarCallback {
    void onReceive(in byte[] data);
}
