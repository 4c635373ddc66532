/*
 * Forwards printing calls to a remote print service over Binder: line spacing, text, raw dot data,
 * key-press checks and text measurement. The service handle mIPrintService is inherited from
 * PrinterBaseImpl, along with parent, checkSelf and sendEventMsg. Every public method except
 * writeData requires both parent.checkWeiposService() and a non-null service, and calls checkSelf
 * before the remote call. Remote failures become an event message with code EVENT_UNKNOWN instead
 * of an exception thrown to the caller.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.DeadObjectException;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

class LatticePrinterImpl extends PrinterBaseImpl implements LatticePrinter {
    protected LatticePrinterImpl(WeiposImpl parent)
            throws DeviceStatusException {
        super(parent);
    }

    /**
     * Value returned by getServiceName; changing it changes the service name this printer reports.
     */
    static final String SERVICE_NAME = "service_lattice_print";

    @Override
    String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * 设置行间距
     */
    @Override
    public void setLineSpacing(double m) {
        if (parent.checkWeiposService() && mIPrintService != null) {
            try {
                checkSelf();
                if (mIPrintService == null)
                    return;
                mIPrintService.setLineSpacing(m);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "调用函数setLineSpacing异常！ " + e.getMessage());
            }
        }
    }

    /**
     * 打印文字
     */
    @Override
    public void printText(String text, FontFamily fontFamily,
                          FontSize fontSize, FontStyle fontStyle) {
        if (text == null) {
            sendEventMsg(EVENT_UNKNOWN, "打印内容为空！ ");
        } else if (parent.checkWeiposService() && mIPrintService != null) {
            try {
                checkSelf();
                // Font family, size and style travel as enum ordinals, so reordering the constants
                // in those enums changes the integers the service receives.
                mIPrintService.printText(text, fontFamily.ordinal(),
                        fontSize.ordinal(), fontStyle.ordinal(), 0);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "调用函数printText异常！ " + e.getMessage());
            }
        }
    }

    /**
     * 提交打印
     */
    @Override
    public void submitPrint() {
        if (parent.checkWeiposService() && mIPrintService != null) {
            try {
                checkSelf();
                if (mIPrintService == null)
                    return;
                mIPrintService.submitPrint();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "调用函数submitPrint异常！ " + e.getMessage());
            }
        }
    }

    @Override
    public void checkKeyPress() {
        if (parent.checkWeiposService() && mIPrintService != null) {
            // checkSelf runs outside the try, so anything it throws reaches the caller; failures
            // of the remote call itself are only printed, with no event message.
            checkSelf();
            try {
                mIPrintService.checkKeyPress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int[] getTextFontSize(String text, FontFamily fontFamily,
                                 FontSize fontSize, FontStyle fontStyle) {
        // Null text is reported and yields null, the same result as an unavailable service or a
        // failed call, so the return value alone cannot tell these cases apart.
        if (text == null) {
            sendEventMsg(EVENT_UNKNOWN, "内容为空！ ");
            return null;
        }
        if (parent.checkWeiposService() && mIPrintService != null) {
            try {
                checkSelf();
                if (mIPrintService == null)
                    return null;
                return mIPrintService.getTextFontSize(text, fontFamily.ordinal(),
                        fontSize.ordinal(), fontStyle.ordinal());
            } catch (DeadObjectException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "调用函数getTextFontSize异常！ " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void writeData(byte[] dot_data, int data_length) {
        // The result of the service check is ignored here: checkSelf always runs, and only the
        // null test on mIPrintService decides whether data is sent.
        parent.checkWeiposService();
        checkSelf();
        if (mIPrintService != null) {
            try {
                // data_length is passed through unchanged alongside the array; nothing here ties
                // it to dot_data.length.
                mIPrintService.writeData(dot_data, data_length);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "服务异常，请稍后调用！ " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
                sendEventMsg(EVENT_UNKNOWN, "调用函数writeData异常！ " + e.getMessage());
            }
        }

    }
}
