package cn.zenvavan.service.scan;

interface IScanCallback {
    void onResult(int result, String msg);
}
