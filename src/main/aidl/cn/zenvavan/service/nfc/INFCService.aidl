package cn.zenvavan.service.nfc;

import cn.zenvavan.service.nfc.ISniffingCallback;

interface INFCService {
    void sniffing(ISniffingCallback callback);
}
