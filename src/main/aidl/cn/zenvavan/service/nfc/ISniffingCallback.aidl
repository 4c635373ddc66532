package cn.zenvavan.service.nfc;

import cn.zenvavan.service.nfc.INFCCard;

interface ISniffingCallback {
    void onCardConnected(INFCCard card);
}
