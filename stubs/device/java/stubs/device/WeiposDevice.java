/*
 * Stand-in for the POS terminal's device service (IWeiposService and its sub-services), a device
 * that is not here. Each sub-service is a Binder stub of the SDK's AIDL interface doing the
 * plainest thing that lets the SDK's own code run: printers keep what they were sent, readers
 * answer with what a run feeds them, callbacks get what the run or the caller hands in.
 * Under Robolectric the host registers it for the intent that WeiposImpl binds.
 */
package stubs.device;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.zenvavan.service.IBizCallback;
import cn.zenvavan.service.IBizManager;
import cn.zenvavan.service.IBizPushCallback;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.authorize.IAuthorizeCallback;
import cn.zenvavan.service.authorize.IAuthorizeService;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;
import cn.zenvavan.service.bizInvoke.IEventCallback;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;
import cn.zenvavan.service.bizProvider.IBizProviderService;
import cn.zenvavan.service.leds.ILedlightService;
import cn.zenvavan.service.magnetic.IMagneticService;
import cn.zenvavan.service.nfc.INFCCard;
import cn.zenvavan.service.nfc.INFCService;
import cn.zenvavan.service.nfc.ISniffingCallback;
import cn.zenvavan.service.photo.IPhotograph;
import cn.zenvavan.service.photo.IPhotographCallback;
import cn.zenvavan.service.print.IPrintCallback;
import cn.zenvavan.service.print.IPrintService;
import cn.zenvavan.service.sam.IPsamService;
import cn.zenvavan.service.sam.SamResult;
import cn.zenvavan.service.scan.IScanCallback;
import cn.zenvavan.service.scan.IScanService;
import cn.zenvavan.service.sonar.ISonarCallback;
import cn.zenvavan.service.sonar.ISonarService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the POS terminal's device service and its sub-services inside the test process, with no
 * hardware behind them. getService hands back one of the thirteen Binder objects that the
 * constructor registers, and each one records what it is sent in public fields and answers from
 * what a run put there beforehand. Callbacks run at once on the calling thread, inside the call
 * that triggers them. A scan, card or push event arrives only when a run calls feed, present,
 * swipe or push.
 */
public class WeiposDevice extends IWeiposService.Stub {

    public final String serial = "SN" + Long.toHexString(System.nanoTime()).toUpperCase();
    public final PrintService printer = new PrintService();
    public final PrintService latticePrinter = new PrintService();
    public final ScanService scanner = new ScanService();
    public final MagneticService magnetic = new MagneticService();
    public final NfcService nfc = new NfcService();
    public final PsamService psam = new PsamService();
    public final SonarService sonar = new SonarService();
    public final PhotoService photo = new PhotoService();
    public final LedService leds = new LedService();
    public final BizManager biz = new BizManager();
    public final BizInvokeManager bizInvoke = new BizInvokeManager();
    public final ProviderService providers = new ProviderService();
    public final AuthorizeService authorize = new AuthorizeService();
    public final Map<String, IBinder> services = new LinkedHashMap<>();

    public WeiposDevice() {
        services.put("service_print", printer);
        services.put("service_lattice_print", latticePrinter);
        services.put("service_scan", scanner);
        services.put("service_magnetic", magnetic);
        services.put("service_nfc", nfc);
        services.put("service_psam", psam);
        services.put("service_sonar", sonar);
        services.put("service_photograph", photo);
        services.put("service_leds", leds);
        services.put("service_biz", biz);
        services.put("service_biz_invoke", bizInvoke);
        services.put("service_biz_provider", providers);
        services.put("service_authorize", authorize);
    }

    @Override
    public IBinder getService(String name) {
        return services.get(name);
    }

    @Override
    public String getDeviceInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("sn", serial);
        info.addProperty("model", "WPOS stand-in");
        info.addProperty("services", String.join(",", services.keySet()));
        return info.toString();
    }

    /** One line of printed text with the font and gravity it was sent with. */
    public static class Line {
        public final String text;
        public final int family, size, style, gravity;

        Line(String text, int family, int size, int style, int gravity) {
            this.text = text;
            this.family = family;
            this.size = size;
            this.style = style;
            this.gravity = gravity;
        }
    }

    public static class PrintService extends IPrintService.Stub {
        public final List<Line> lines = new ArrayList<>();
        public final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        public final ArrayDeque<Byte> toRead = new ArrayDeque<>();
        public double lineSpacing;
        public int blackLabels, submits, keyChecks;
        public boolean paperOut;
        private IPrintCallback callback;

        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Line line : lines)
                sb.append(line.text);
            return sb.toString();
        }

        private void event(int what, String info) throws RemoteException {
            if (callback != null)
                callback.onEvent(what, info);
        }

        @Override
        public void setPrintCallback(IPrintCallback cb) {
            callback = cb;
        }

        @Override
        public void setLineSpacing(double spacing) {
            lineSpacing = spacing;
        }

        @Override
        public void printText(String text, int fontFamily, int fontSize, int fontStyle, int gravity) throws RemoteException {
            if (paperOut) {
                event(2, "缺纸");
                return;
            }
            lines.add(new Line(text, fontFamily, fontSize, fontStyle, gravity));
            event(1, "打印完成");
        }

        @Override
        public void submitPrint() throws RemoteException {
            submits++;
            event(paperOut ? 2 : 1, paperOut ? "缺纸" : "打印完成");
        }

        @Override
        public void checkKeyPress() {
            keyChecks++;
        }

        @Override
        public int[] getTextFontSize(String text, int fontFamily, int fontSize, int fontStyle) {
            // In this stub the size comes from a fixed formula rather than from real font metrics,
            // and fontFamily and fontStyle are ignored. Each character below 128 counts half of 16
            // + 8 × fontSize dots and any other character counts the full amount. For example,
            // fontSize 1 gives 24 dots, so "Ab中" measures 12 + 12 + 24 = 48 wide and 24 high.
            int dots = 16 + 8 * fontSize;
            int width = 0;
            for (char c : text.toCharArray())
                width += c < 128 ? dots / 2 : dots;
            return new int[]{width, dots};
        }

        @Override
        public void writeData(byte[] data, int length) {
            raw.write(data, 0, Math.min(length, data.length));
        }

        @Override
        public void goBlackLabel() {
            blackLabels++;
        }

        @Override
        public int readData(byte[] buffer, int limit) {
            int n = 0;
            while (n < Math.min(limit, buffer.length) && !toRead.isEmpty())
                buffer[n++] = toRead.poll();
            return n;
        }
    }

    public static class ScanService extends IScanService.Stub {
        private IScanCallback waiting;
        private String pending;

        /** A code held in front of the scanner. */
        public void feed(String code) throws RemoteException {
            pending = code;
            deliver();
        }

        private void deliver() throws RemoteException {
            if (waiting != null && pending != null) {
                IScanCallback cb = waiting;
                String code = pending;
                waiting = null;
                pending = null;
                cb.onResult(1, code);
            }
        }

        @Override
        public void scan(int time, IScanCallback callback) throws RemoteException {
            waiting = callback;
            deliver();
        }
    }

    public static class MagneticService extends IMagneticService.Stub {
        public final Set<String> connected = new HashSet<>();
        private byte[] swipe;

        /** Raw bytes of the next card swiped. */
        public void swipe(byte[] data) {
            swipe = data;
        }

        @Override
        public void connect(String pkgName) {
            connected.add(pkgName);
        }

        @Override
        public void disconnect(String pkgName) {
            connected.remove(pkgName);
        }

        @Override
        public byte[] readCard() {
            if (connected.isEmpty())
                return null;
            byte[] data = swipe;
            swipe = null;
            return data;
        }
    }

    public static class Card extends INFCCard.Stub {
        private final int type;
        private final Map<Integer, byte[]> blocks = new HashMap<>();

        public Card(int type) {
            this.type = type;
        }

        @Override
        public int getCardType() {
            return type;
        }

        @Override
        public byte[] readData(int index) {
            byte[] block = blocks.get(index);
            return block == null ? new byte[16] : block.clone();
        }

        @Override
        public void writeData(int index, byte[] data) {
            blocks.put(index, Arrays.copyOf(data, 16));
        }
    }

    public static class NfcService extends INFCService.Stub {
        private ISniffingCallback callback;

        /** A card brought to the reader. */
        public void present(Card card) throws RemoteException {
            if (callback != null)
                callback.onCardConnected(card);
        }

        @Override
        public void sniffing(ISniffingCallback cb) {
            callback = cb;
        }
    }

    public static class PsamService extends IPsamService.Stub {
        public final Set<String> connected = new HashSet<>();
        private final SecureRandom random = new SecureRandom();

        @Override
        public void connect(String pkgName) {
            connected.add(pkgName);
        }

        @Override
        public void disconnect(String pkgName) {
            connected.remove(pkgName);
        }

        /** The applications on the card, by AID in upper-case hex; a run puts them there. */
        public final Set<String> applications = new HashSet<>();

        /**
         * An APDU: SELECT answers 9000 for an AID the card holds and 6A82 for any other, GET
         * CHALLENGE Le random bytes and 9000, others 6D00.
         */
        @Override
        public SamResult doCommand(byte[] cmd) {
            // This card tells apart only SELECT and GET CHALLENGE and ignores CLA, P1 and P2.
            // Every other instruction gets 6D00, which ISO 7816-4 defines as instruction not
            // supported, where a real card would carry many of them out. With no package
            // connected, or with a command shorter than four bytes, it returns result -1 with no
            // data.
            if (connected.isEmpty() || cmd.length < 4)
                return new SamResult(-1, null);
            if (cmd[1] == (byte) 0xA4) {
                StringBuilder aid = new StringBuilder();
                int end = cmd.length > 4 ? Math.min(cmd.length, 5 + (cmd[4] & 0xff)) : 0;
                for (int i = 5; i < end; i++)
                    aid.append(String.format("%02X", cmd[i]));
                return new SamResult(0, applications.contains(aid.toString())
                        ? new byte[]{(byte) 0x90, 0x00} : new byte[]{0x6A, (byte) 0x82});
            }
            if (cmd[1] == (byte) 0x84 && cmd.length == 5) {
                byte[] out = new byte[(cmd[4] & 0xff) + 2];
                random.nextBytes(out);
                out[out.length - 2] = (byte) 0x90;
                out[out.length - 1] = 0x00;
                return new SamResult(0, out);
            }
            return new SamResult(0, new byte[]{0x6D, 0x00});
        }
    }

    public static class SonarService extends ISonarService.Stub {
        public int frequency;
        public boolean paused, released;
        private ISonarCallback callback;

        @Override
        public void setSonarCallback(ISonarCallback cb) {
            callback = cb;
        }

        /** What is sent is heard again by the receiver. */
        @Override
        public void send(byte[] data) throws RemoteException {
            if (callback != null && frequency > 0 && !paused && !released)
                callback.onReceive(data);
        }

        @Override
        public void init(int recFrequency) {
            frequency = recFrequency;
            released = false;
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void resume() {
            paused = false;
        }

        @Override
        public void release() {
            released = true;
        }
    }

    public static class PhotoService extends IPhotograph.Stub {
        private IPhotographCallback callback;
        private File next;

        /** The image file the next picture or pick answers with; none means cancelled. */
        public void nextImage(File file) {
            next = file;
        }

        @Override
        public void setCallback(IPhotographCallback cb) {
            callback = cb;
        }

        private void answer() throws RemoteException {
            File file = next;
            next = null;
            if (file != null)
                callback.onResult(1, file.getAbsolutePath());
            else
                callback.onResult(0, "已取消");
        }

        @Override
        public void takePicture(boolean doCrop) throws RemoteException {
            answer();
        }

        @Override
        public void pickImage(boolean doCrop) throws RemoteException {
            answer();
        }
    }

    public static class LedService extends ILedlightService.Stub {
        public final Map<Integer, Boolean> state = new HashMap<>();

        @Override
        public void setLedlightState(int colorType, boolean isTurnOn) {
            state.put(colorType, isTurnOn);
        }
    }

    public static class BizManager extends IBizManager.Stub {
        private final Map<String, IBizPushCallback> push = new HashMap<>();

        /** Pushes data to an app that registered for it. */
        public boolean push(String pkgName, String data) throws RemoteException {
            IBizPushCallback cb = push.get(pkgName);
            if (cb != null)
                cb.onReceiveData(data.getBytes(StandardCharsets.UTF_8));
            return cb != null;
        }

        @Override
        public void registePushCallback(String pkgName, IBizPushCallback callback) {
            push.put(pkgName, callback);
        }

        @Override
        public void unRegistePushCallback(String pkgName) {
            push.remove(pkgName);
        }

        /** Answers a JSON request with the request it understood, or an error for one it cannot read. */
        @Override
        public void requestBiz(String pkgName, byte[] data, IBizCallback callback) throws RemoteException {
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                callback.onError("请求不是 JSON 对象");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("pkg", pkgName);
            answer.add("request", request);
            callback.onFinished(answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class BizInvokeManager extends IBizServiceInvokeManager.Stub {
        private final Map<String, IEventCallback> callbacks = new HashMap<>();
        private final Set<String> subscribed = new HashSet<>();
        /** Requests waiting for a provider's response, by token. */
        public final Map<String, RequestInvoke> pending = new LinkedHashMap<>();

        @Override
        public void setEventCallback(String pkgName, IEventCallback callback) {
            if (callback == null)
                callbacks.remove(pkgName);
            else
                callbacks.put(pkgName, callback);
        }

        @Override
        public boolean isSubscribeService(String sdCode, String bpId) {
            return subscribed.contains(sdCode + "/" + bpId);
        }

        @Override
        public void subscribeService(String pkgName, String sdCode, String bpId) throws RemoteException {
            boolean valid = sdCode != null && !sdCode.isEmpty() && bpId != null && !bpId.isEmpty();
            if (valid)
                subscribed.add(sdCode + "/" + bpId);
            IEventCallback cb = callbacks.get(pkgName);
            if (cb != null)
                cb.onFinishSubscribeService(valid, valid ? null : "参数错误");
        }

        @Override
        public RequestResult request(RequestInvoke req) {
            if (req == null || req.sdCode == null || req.sdCode.isEmpty() || req.pkgName == null)
                return new RequestResult(1, req == null ? null : req.seqNo, null);
            if (!isSubscribeService(req.sdCode, req.bpId))
                return new RequestResult(3, req.seqNo, null);
            String token = UUID.randomUUID().toString();
            pending.put(token, req);
            return new RequestResult(0, req.seqNo, token);
        }

        @Override
        public int response(String token, byte[] response) throws RemoteException {
            if (token == null || token.isEmpty())
                return 2;
            RequestInvoke req = pending.get(token);
            if (req == null)
                return 1;
            IEventCallback cb = callbacks.get(req.pkgName);
            if (cb == null)
                return 4;
            pending.remove(token);
            cb.onResponse(req.sdCode, token, response);
            return 0;
        }
    }

    public static class ProviderService extends IBizProviderService.Stub {
        private final Map<String, cn.zenvavan.service.bizProvider.IEventCallback> callbacks = new HashMap<>();
        /** Providers by service type: each a map with id and name. */
        public final Map<Integer, List<Map<String, String>>> byType = new HashMap<>();
        /** What was invoked: provider id, the message and the calling package. */
        public final List<Object[]> invoked = new ArrayList<>();

        public void addProvider(int type, String id, String name) {
            Map<String, String> provider = new HashMap<>();
            provider.put("id", id);
            provider.put("name", name);
            byType.computeIfAbsent(type, k -> new ArrayList<>()).add(provider);
        }

        @Override
        public void setEventCallback(String pkgName, cn.zenvavan.service.bizProvider.IEventCallback callback) {
            callbacks.put(pkgName, callback);
        }

        @Override
        public void disconnect(String pkgName) {
            callbacks.remove(pkgName);
        }

        @Override
        public void invokeService(int type, String providerId, Map msg, String callingPackage, String cbActivity)
                throws RemoteException {
            for (Map<String, String> provider : byType.getOrDefault(type, new ArrayList<>())) {
                if (provider.get("id").equals(providerId)) {
                    invoked.add(new Object[]{providerId, msg, callingPackage});
                    return;
                }
            }
            cn.zenvavan.service.bizProvider.IEventCallback cb = callbacks.get(callingPackage);
            if (cb != null)
                cb.onError("服务不存在：" + providerId);
        }

        @Override
        public void getAllServiceProvider(String pkgName, int type) throws RemoteException {
            cn.zenvavan.service.bizProvider.IEventCallback cb = callbacks.get(pkgName);
            if (cb != null)
                cb.onGetProviders(new ArrayList<>(byType.getOrDefault(type, new ArrayList<>())), type);
        }
    }

    public static class AuthorizeService extends IAuthorizeService.Stub {
        /** Numbers the device holds an authorization for. */
        public final Set<String> granted = new HashSet<>();
        public final Map<String, List<String>> applicationLists = new HashMap<>();
        private IAuthorizeCallback callback;

        @Override
        public void setAuthorizeCallback(IAuthorizeCallback cb) {
            callback = cb;
        }

        @Override
        public void askAuthorize(String number, String pkName, String authorizationName) throws RemoteException {
            if (callback != null)
                callback.getAuthorizeResult(granted.contains(number) ? 1 : 0);
        }

        @Override
        public void setAuthorizeApplicationList(String number, Map logos, int resourceId, List<String> apps) {
            applicationLists.put(number, apps);
        }
    }
}
