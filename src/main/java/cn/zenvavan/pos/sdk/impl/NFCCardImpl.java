/*
 * Wraps a remote NFC card handle that is handed to the sniffing listener, forwarding block reads
 * and writes to it. A null handle or a RemoteException gives -1 from getCardType and null from
 * readData. writeData does nothing then, so callers learn of failures only through these returned
 * values.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.RemoteException;

import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.service.nfc.INFCCard;

class NFCCardImpl implements NFCReader.NFCCard {
    private INFCCard card;

    NFCCardImpl(INFCCard c) {
        card = c;
    }
    @Override
    public int getCardType() {
        if (card != null) {
            try {
                return card.getCardType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public byte[] readData(int blockNum) {
        if (card != null) {
            try {
                return card.readData(blockNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void writeData(int blockNum, byte[] data) {
        if (card != null) {
            try {
                card.writeData(blockNum, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
