/*
 * Listens for NFC cards through a Binder service and delivers each detected card to the app's
 * listener on the main thread. The constructor fetches the service by name, and sniffing stores
 * the listener and registers a callback stub. The stub's onCardConnected runs on a Binder thread
 * and posts the card handle to a main-looper Handler. That Handler's handleMessage wraps the
 * handle in NFCCardImpl and calls the listener.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.nfc.INFCCard;
import cn.zenvavan.service.nfc.INFCService;
import cn.zenvavan.service.nfc.ISniffingCallback;

class NFCReaderImpl implements NFCReader, Handler.Callback {
    static final String SERVICE_NAME = "service_nfc";
    private WeiposImpl parent;
    private static final int MSG_RECEIVE = 0;
    private Handler mHandler;
    protected NFCReaderImpl(WeiposImpl parent)
            throws DeviceStatusException {
        this.parent = parent;
        if (parent.checkWeiposService()) {
            // The handler is only created when the service check passes; the callback needs it to
            // hand cards to the main thread.
            mHandler = new Handler(Looper.getMainLooper(), this);
            IWeiposService weiposService = this.parent.getWeiposService();
            try {
                IBinder b = weiposService.getService(SERVICE_NAME);
                if (b != null) {
                    mINFCService = INFCService.Stub.asInterface(b);
                } else {
                    parent.sendInitErr("不支持此能力！");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                parent.sendInitErr(e.getMessage());
            }
        }
    }

    private INFCService mINFCService;
    /**
     * One callback instance is reused, so every sniffing call registers the same stub with the
     * service.
     */
    private ISniffingCallbackImpl mISniffingCallbackImpl = new ISniffingCallbackImpl();

    @Override
    public void sniffing(OnSniffingListener _onSniffingListener) {
        // The listener is stored before registration, so a card reported right away finds it; a
        // later call replaces it, and a null listener makes handleMessage drop cards.
        mOnSniffingListener = _onSniffingListener;
        if (mINFCService != null) {
            try {
                mINFCService.sniffing(mISniffingCallbackImpl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECEIVE:
                if (mOnSniffingListener != null) {
                    NFCCard card = new NFCCardImpl((INFCCard) msg.obj);
                    mOnSniffingListener.onCardConnected(card);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which for a plain
        // Handler does nothing.
        return false;
    }

    private OnSniffingListener mOnSniffingListener;

    // Binder callback; forwards the card to the main thread
    class ISniffingCallbackImpl extends ISniffingCallback.Stub {

        @Override
        public void onCardConnected(final INFCCard card) throws RemoteException {
            // Posting the card instead of calling the listener directly moves delivery off the
            // Binder thread onto the main looper.
            Message msg = mHandler.obtainMessage(MSG_RECEIVE);
            msg.obj = card;
            mHandler.sendMessage(msg);
        }

    }
}
