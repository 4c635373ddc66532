/*
 * Controls the device LED lights through a Binder service fetched by name from the Weipos service.
 * The proxy is obtained once at construction and re-checked with checkSelf before each call. When
 * the remote binder has died, init rebuilds it.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.leds.ILedlightService;

class LedLightManagerImpl implements LedLightManager {
    static final String SERVICE_NAME = "service_leds";
    private WeiposImpl parent;

    LedLightManagerImpl(WeiposImpl parent) {
        this.parent = parent;
        if (parent.checkWeiposService()) {
            init();
        }
    }

    private ILedlightService mILedlightService;

    /**
     * Looks the binder up by SERVICE_NAME; a null binder means the device lacks the capability,
     * which is reported through sendInitErr and leaves the proxy null.
     */
    private void init() throws DeviceStatusException {
        IWeiposService weiposService = parent.getWeiposService();
        try {
            IBinder b = weiposService.getService(SERVICE_NAME);
            if (b != null) {
                mILedlightService = ILedlightService.Stub.asInterface(b);
            } else {
                parent.sendInitErr("不支持此能力！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            parent.sendInitErr(e.getMessage());
        }
    }

    /**
     * Keeps the proxy only if its binder is alive and answers a ping; otherwise it clears it and
     * calls init again, so a restarted service gets a fresh proxy.
     */
    private void checkSelf() {
        if (mILedlightService != null) {
            IBinder iBinder = mILedlightService.asBinder();
            if (iBinder.isBinderAlive() && iBinder.pingBinder()) {
                return;
            }
        }
        mILedlightService = null;
        init();
    }

    @Override
    public void setLedlightState(int colorType, boolean isTurnOn) {
        // Requires a proxy from an earlier successful init, so if the constructor never obtained
        // one this only logs and does not retry.
        if (parent.checkWeiposService() && mILedlightService != null) {
            try {
                checkSelf();
                if (mILedlightService == null)
                    return;
                mILedlightService.setLedlightState(colorType, isTurnOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Weipos_SDK", "LED灯服务未准备好，请稍后再试！");
        }
    }
}
