/*
 * Reads raw magnetic-stripe data from a Binder service and decodes it locally into track strings.
 * init fetches the service by name and registers the caller's package with connect; destory
 * disconnects, and checkSelf reconnects through init when the binder has died. readCard returns
 * the raw bytes, which getCardDecodeData and getCardDecodeThreeTrackData cut into fixed 88-byte
 * slices for decodeIdByMagcardTrackBData. That decoder inverts the bits and reads 5-bit characters
 * that carry an odd parity bit. It keeps the longest run that starts with ';' and stops at '?' or
 * at the first parity error.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.magnetic.IMagneticService;

import java.util.Arrays;

class MagneticReaderImpl implements MagneticReader, Initializer {
    static final String SERVICE_NAME = "service_magnetic";
    private WeiposImpl parent;

    protected MagneticReaderImpl(WeiposImpl parent)
            throws DeviceStatusException {
        this.parent = parent;
        if (parent.checkWeiposService()) {
            init();
        }
    }

    private void init() throws DeviceStatusException {
        IWeiposService weiposService = parent.getWeiposService();
        try {
            IBinder b = weiposService.getService(SERVICE_NAME);
            if (b != null) {
                mIMagneticService = IMagneticService.Stub.asInterface(b);
                if (mIMagneticService != null) {
                    // connect registers this app's package name; destory later calls disconnect
                    // with the same name.
                    mIMagneticService.connect(parent.getPkgName());
                }
            } else {
                parent.sendInitErr("不支持此能力！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            parent.sendInitErr(e.getMessage());
        }
    }

    private IMagneticService mIMagneticService;

    @Override
    public void destory() {
        if (mIMagneticService != null) {
            try {
                mIMagneticService.disconnect(parent.getPkgName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // With the field cleared, readCard returns null from then on, since it requires a
            // bound service before checkSelf can reconnect.
            mIMagneticService = null;
        }
    }

    private void checkSelf() {
        if (mIMagneticService != null) {
            IBinder iBinder = mIMagneticService.asBinder();
            if (iBinder.isBinderAlive() && iBinder.pingBinder()) {
                return;
            }
        }
        mIMagneticService = null;
        init();
    }

    @Override
    public byte[] readCard() {
        // Any failure, including a dead service, is printed and ends in null, the same value
        // returned when no service is bound.
        if (parent.checkWeiposService() && mIMagneticService != null) {
            try {
                checkSelf();
                return mIMagneticService.readCard();
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getCardDecodeData() {
        byte[] cardDatas = readCard();
        String cardData = null;
        if (cardDatas != null) {
            cardData = decodeIdByMagcardData(cardDatas);
        }
        return cardData;
    }

    @Override
    public String[] getCardDecodeThreeTrackData() {
        byte[] cardDatas = readCard();
        String[] cardData = null;
        if (cardDatas != null) {
            cardData = decode(cardDatas);
        }
        return cardData;
    }


    /**
     * Characters for 5-bit codes, indexed by the low four data bits: index 11 is ';' and index 15
     * is '?'.
     */
    static final char[] CS5 = "0123456789:;<=>?".toCharArray();

    /** The allowable input characters for codeset 7. */
    static final char[] CS7 = " !'#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_"
            .toCharArray();

    /**
     * Expected parity bit for each 4-bit value, so that the five bits always hold an odd number of
     * ones: 1011 (11) already has three ones, so mask[11] is 0.
     */
    private static final byte[] mask = { 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1,
            0, 0, 1 };

    private static final byte[] keys5 = new byte[mask.length];

    static {
        for (int i = 0; i < mask.length; i++) {
            // Each entry is the full valid 5-bit code for digit i, for example keys5[15] = (1 <<
            // 4) | 15 = 31.
            keys5[i] = (byte) ((mask[i] << 4) | i);
        }
    }

    // The fifth bit is the parity bit expected for the four data bits
    private static boolean check(int b) {
        int key = b & 0xF;
        // Values come from getBit5 and lie in 0..31, so b >> 4 is exactly the parity bit.
        return (b >> 4) == mask[key];
    }

    private static char getChar(int b) {
        // 0 is not in CS5, so a returned 0 marks a parity failure for the callers.
        return check(b) ? CS5[b & 0xF] : 0;
    }

    private static int getDataLen(byte[] x, byte value) {
        int len = 0;
        int i = 0;
        // Returns the index of the first pair of adjacent bytes equal to value, or 0 when there is
        // none; for {5, 6, 7, 8, 9, -1, -1} with value 0xff that index is 5.
        for (i = 0; i < x.length - 1; i++) {
            if (x[i] == value && x[i + 1] == value) {
                len = i;
                break;
            }
        }
        return len;
    }

    // Reads 5-bit groups from the bit stream, forward when s <= e, backward otherwise
    private static byte[] getBit5(byte[] arr, int s, int e) {
        byte[] data;
        int i;
        if (s <= e) {
            int len = e - s;
            // Only whole groups are kept: 42 bits give 8 characters and the last 2 bits are
            // dropped.
            data = new byte[len / 5];
            for (i = 0; i < data.length; i++) {
                int offset = s + (i * 5);
                int result = 0;
                for (int j = 0; j < 5; j++) {
                    // Bits are taken most significant first within each byte, and the first bit
                    // read becomes bit 0 of the result, so the parity bit ends up at bit 4.
                    result |= ((arr[(offset + j) >> 3] >> (7 - ((offset + j) & 7))) & 1) << j;
                }
                data[i] = (byte) result;
            }
        } else {
            int len = s - e;
            data = new byte[len / 5];
            for (i = 0; i < data.length; i++) {
                // The backward read starts at bit s-1 and walks toward e, so the last bit of the
                // range becomes bit 0 of the first character.
                int offset = s - (i * 5) - 1;
                int result = 0;
                for (int j = 0; j < 5; j++) {
                    result |= ((arr[(offset - j) >> 3] >> (7 - ((offset - j) & 7))) & 1) << j;
                }
                data[i] = (byte) result;
            }
        }
        return data;
    }

    private static int getDataLen(byte[] x) {
        int len = x.length;
        int i = 0;
        for (i = 0; i < x.length; i++) {
            // Returns the count of leading groups that pass parity, or the full length when all of
            // them pass.
            if (getChar(x[i]) == 0) {
                len = i;
                break;
            }
        }
        return len;
    }

    private static void not(byte[] datas) {
        for (int i = 0; i < datas.length; i++) {
            // The raw data is inverted before decoding, so a 0 bit in the buffer counts as a 1
            // from here on.
            datas[i] = (byte) ((~datas[i]));
        }
    }

    private static String decodeIdByMagcardTrackBData(byte[] data) {

        String magcardData = null;
        int i = 0;
        int dataLen = 0;
        // Fewer than five bytes before the first 0xff pair yields null; this includes the case
        // where no pair exists and the length is 0.
        if ((dataLen = getDataLen(data, (byte) 0xff)) <= 4) {
            return magcardData;
        }

        // The copy drops the bytes from the 0xff pair onward and keeps not from altering the array
        // passed in.
        data = Arrays.copyOf(data, dataLen);

        not(data);

        StringBuilder maxSb = null;
        char code = 0;
        int maxLen = 0;
        int startIndex = 0;

        // Try every bit offset reading backward and keep the longest result
        for (startIndex = 0; startIndex < 8; startIndex++) {
            // Each start index shifts the backward read by one bit, so the eight passes cover
            // every bit alignment; data holds at least 40 bits, so chars has at least six entries
            // and chars[1] exists.
            byte[] chars = getBit5(data, data.length * 8 - startIndex, 0);
            if (getChar(chars[0]) == ';' && getChar(chars[1]) != 0) {
                int pos = getDataLen(chars);
                StringBuilder sb = new StringBuilder();
                // Index 0 is the ';' start sentinel and is skipped; copying stops at a parity
                // failure or at the '?' end sentinel.
                for (i = 1; i < pos; i++) {
                    code = getChar(chars[i]);
                    if (code == 0 || code == '?') {
                        break;
                    }
                    sb.append(code);
                }
                if (maxLen < sb.length()) {
                    maxLen = sb.length();
                    maxSb = sb;
                }
            }
        }

        // Fall back to reading forward from the start
        if (maxLen < 4) {
            byte[] chars = getBit5(data, 0, data.length * 8);
            if (getChar(chars[0]) == ';' && getChar(chars[1]) != 0) {
                int pos = getDataLen(chars);
                StringBuilder sb = new StringBuilder();
                for (i = 1; i < pos; i++) {
                    code = getChar(chars[i]);
                    if (code == 0 || code == '?') {
                        break;
                    }
                    sb.append(code);
                }
                maxSb = sb;
            }
        }
        // A result needs at least four characters; otherwise null is returned.
        if (maxSb != null && maxSb.length() >= 4) {
            magcardData = maxSb.toString();
        }

        return magcardData;
    }

    private static String decodeIdByMagcardData(byte[] data) {
        // Input shorter than 270 bytes gives null; bytes 90 to 177 are the slice decoded here.
        if (data.length < 270) {
            return null;
        }

        byte[] trackBdata = Arrays.copyOfRange(data, 90, 178);

        return decodeIdByMagcardTrackBData(trackBdata);
    }

    private static String[] decode(byte[] data) {
        // Short input yields an array of three nulls rather than null, and any track that fails to
        // decode stays null.
        String[] track = new String[3];
        if (data.length < 270) {
            return track;
        }

        byte[] trackAdata = Arrays.copyOfRange(data, 2, 90);
        byte[] trackBdata = Arrays.copyOfRange(data, 90, 178);
        byte[] trackCdata = Arrays.copyOfRange(data, 178, 266);
        // The slices are stored in reverse order: bytes 2 to 89 go to index 2 and bytes 178 to 265
        // go to index 0.
        track[2] = decodeIdByMagcardTrackBData(trackAdata);
        track[1] = decodeIdByMagcardTrackBData(trackBdata);
        track[0] = decodeIdByMagcardTrackBData(trackCdata);
        return track;
    }

}
