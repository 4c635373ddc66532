/*
 * Robolectric tests that drive the POS SDK facade against a simulated device, checking what each
 * device stub received and which callbacks fired. Each test gets a fresh host and device and
 * initialises the facade with a listener that logs into the shared events list. The host is
 * stopped afterward. Most tests call a wrapper, run AppHost.idle() so queued work completes, and
 * only then assert. The track helper builds synthetic magnetic-stripe images so the decoder can be
 * checked in both directions and with truncated or blank input.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.service.IBizCallback;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.WeiposDevice;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PosSdkTest {

    private AppHost host;
    private WeiposDevice device;
    /**
     * Collects init results as "ok" or "error <message>" and listener events as "what info", in
     * arrival order. Several tests assert only on its last entries.
     */
    private final List<String> events = new ArrayList<>();
    private final WeiposImpl pos = WeiposImpl.as();

    @Before
    public void init() throws Exception {
        host = new AppHost();
        device = host.device;
        pos.init(host.app, new Weipos.OnInitListener() {
            @Override
            public void onInitOk() {
                events.add("ok");
            }

            @Override
            public void onError(String message) {
                events.add("error " + message);
            }
        });
        // Idling right after init lets the init callback land before the test body runs, which is
        // why the logs checked below start with "ok".
        AppHost.idle();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Adapts a print event listener to the shared log, so event code 1 with text T is logged as "1
     * T".
     */
    private IPrint.OnEventListener recordEvents() {
        return (what, info) -> events.add(what + " " + info);
    }

    @Test
    public void initAndDeviceInfo() {
        // Init must have succeeded exactly once, with no error logged.
        assertEquals(Collections.singletonList("ok"), events);
        assertTrue(pos.getDeviceInfo().contains(device.serial));
    }

    @Test
    public void missingCapabilityIsReported() {
        // With the NFC binding removed, opening the reader logs the unsupported-capability message
        // through the init listener's onError.
        device.services.remove("service_nfc");
        pos.openNFCReader();
        assertEquals("error 不支持此能力！", events.get(events.size() - 1));
    }

    @Test
    public void printerPrintsWritesReadsAndReportsEvents() {
        Printer printer = pos.openPrinter();
        printer.setOnEventListener(recordEvents());
        printer.printText("合计 12.00", IPrint.FontFamily.HEI, IPrint.FontSize.LARGE, IPrint.FontStyle.BOLD, IPrint.Gravity.CENTER);
        // Null text yields an empty-content event with code 0; its text ends in a trailing space,
        // as the expected log shows.
        printer.printText(null, IPrint.FontFamily.SONG, IPrint.FontSize.SMALL, IPrint.FontStyle.NORMAL, IPrint.Gravity.LEFT);
        printer.goBlackLabel();
        // Only the first two bytes reach the device because the length argument is 2.
        printer.writeData(new byte[]{1, 2, 3}, 2);
        // Two bytes are queued on the device and read into a four-byte buffer. The call returns 2,
        // and the last two slots keep their zero fill.
        device.printer.toRead.addAll(Arrays.asList((byte) 5, (byte) 6));
        byte[] buffer = new byte[4];
        assertEquals(2, printer.readData(buffer, 4));
        AppHost.idle();

        WeiposDevice.Line line = device.printer.lines.get(0);
        assertEquals("合计 12.00", line.text);
        // Family, size, style and gravity arrive at the device as the numeric codes 1, 2, 1, 1 for
        // HEI, LARGE, BOLD and CENTER.
        assertEquals(Arrays.asList(1, 2, 1, 1), Arrays.asList(line.family, line.size, line.style, line.gravity));
        assertEquals(1, device.printer.blackLabels);
        assertArrayEquals(new byte[]{1, 2}, device.printer.raw.toByteArray());
        assertArrayEquals(new byte[]{5, 6, 0, 0}, buffer);
        assertEquals(Arrays.asList("ok", "1 打印完成", "0 打印内容为空！ "), events);

        // With the paper-out flag set, the next print reports event code 2 instead of completion.
        device.printer.paperOut = true;
        printer.printText("x", IPrint.FontFamily.SONG, IPrint.FontSize.SMALL, IPrint.FontStyle.NORMAL, IPrint.Gravity.LEFT);
        AppHost.idle();
        assertEquals("2 缺纸", events.get(events.size() - 1));
    }

    @Test
    public void latticePrinter() {
        LatticePrinter printer = pos.openLatticePrinter();
        printer.setOnEventListener(recordEvents());
        printer.setLineSpacing(1.5);
        printer.printText("ab中", IPrint.FontFamily.SONG, IPrint.FontSize.MEDIUM, IPrint.FontStyle.NORMAL);
        // Text measurement is compared against the device's own answer for the same enum ordinals,
        // so the wrapper must pass ordinals through. Null text returns null.
        assertArrayEquals(device.latticePrinter.getTextFontSize("ab中", IPrint.FontFamily.SONG.ordinal(),
                IPrint.FontSize.MEDIUM.ordinal(), IPrint.FontStyle.NORMAL.ordinal()),
                printer.getTextFontSize("ab中", IPrint.FontFamily.SONG, IPrint.FontSize.MEDIUM, IPrint.FontStyle.NORMAL));
        assertNull(printer.getTextFontSize(null, IPrint.FontFamily.SONG, IPrint.FontSize.MEDIUM, IPrint.FontStyle.NORMAL));
        printer.writeData(new byte[]{7, 8}, 2);
        printer.checkKeyPress();
        printer.submitPrint();
        AppHost.idle();
        assertEquals(1.5, device.latticePrinter.lineSpacing, 0);
        assertEquals("ab中", device.latticePrinter.text());
        assertEquals(1, device.latticePrinter.submits);
        assertEquals(1, device.latticePrinter.keyChecks);
        assertArrayEquals(new byte[]{7, 8}, device.latticePrinter.raw.toByteArray());
        // The empty-content event is second to last, so one more event follows it in the log.
        assertEquals("0 内容为空！ ", events.get(events.size() - 2));
    }

    @Test
    public void scannerAnswersWithTheFedCode() throws Exception {
        List<String> results = new ArrayList<>();
        // The callback receives result code 1 and exactly the code fed into the device stub.
        pos.openScanner().scan(10, (result, value) -> results.add(result + " " + value));
        device.scanner.feed("6901234567892");
        AppHost.idle();
        assertEquals(Collections.singletonList("1 6901234567892"), results);
    }

    /** One track as the decoder reads it: inverted, 5-bit odd-parity characters ';' ... '?' read backward or forward. */
    static byte[] track(String digits, boolean forward) {
        // Wraps the digits in the ';' and '?' characters. A 16-digit number gives 18 characters,
        // or 90 bits, well inside the 160-bit area.
        String chars = ";" + digits + "?";
        // The output length matches the 88-byte slots the test copies into the swipe buffer.
        int len = 88;
        // There are 160 bit positions (20 bytes). All start set, so unused positions stay set.
        boolean[] bits = new boolean[20 * 8];
        Arrays.fill(bits, true);
        for (int i = 0; i < chars.length(); i++) {
            // A character's value is its index in this 16-character table: '0' is 0, ';' is 11 and
            // '?' is 15.
            int v = "0123456789:;<=>?".indexOf(chars.charAt(i));
            // Bit 4 is added when the value has an even number of one bits, making every 5-bit
            // code odd parity. For example, '3' (value 3, two ones) becomes 19, while '1' stays 1.
            int code = ((Integer.bitCount(v) % 2 == 0) ? 16 : 0) | v;
            // Bits are written least significant first. A forward track fills from position 0
            // upward and a backward one from position 159 downward, so the same codes appear
            // mirrored.
            for (int j = 0; j < 5; j++)
                bits[forward ? 5 * i + j : bits.length - 1 - 5 * i - j] = ((code >> j) & 1) == 1;
        }
        byte[] out = new byte[len];
        // Bytes 20 to 87 stay 0xff, while the first 20 bytes start at zero and take the encoded
        // bits.
        Arrays.fill(out, (byte) 0xff);
        Arrays.fill(out, 0, 20, (byte) 0);
        for (int pos = 0; pos < bits.length; pos++) {
            // The output is inverted: each clear bit sets its output bit, most significant first.
            // So position 0 is mask 0x80 of byte 0, and position 9 is mask 0x40 of byte 1.
            if (!bits[pos])
                out[pos >> 3] |= (byte) (1 << (7 - (pos & 7)));
        }
        return out;
    }

    @Test
    public void magneticReaderDecodesSwipes() {
        MagneticReader reader = pos.openMagneticReader();
        // The 270-byte swipe keeps its first 90 bytes at 0xff. One track goes at offset 90 and
        // another at 178, each 88 bytes, and the final four bytes stay 0xff.
        byte[] swipe = new byte[270];
        Arrays.fill(swipe, (byte) 0xff);
        System.arraycopy(track("6225880012345678", false), 0, swipe, 90, 88);
        System.arraycopy(track("99887766", false), 0, swipe, 178, 88);

        // Every read below is preceded by its own swipe, and readCard must return the raw swipe
        // bytes unchanged.
        device.magnetic.swipe(swipe);
        assertArrayEquals(swipe, reader.readCard());
        device.magnetic.swipe(swipe);
        assertEquals("6225880012345678", reader.getCardDecodeData());
        device.magnetic.swipe(swipe);
        // The three-track result lists the block at 178 first, the block at 90 second, and null
        // for the third slot.
        assertArrayEquals(new String[]{"99887766", "6225880012345678", null}, reader.getCardDecodeThreeTrackData());

        // Replacing the first track with a forward-encoded copy exercises the other read
        // direction.
        System.arraycopy(track("6225880012345678", true), 0, swipe, 90, 88);
        // Standard output is captured only around this decode and restored in finally. The
        // assertion below can then check that the card number was not printed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            device.magnetic.swipe(swipe);
            assertEquals("6225880012345678", reader.getCardDecodeData());
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("6225880012345678"));

        // A 200-byte swipe cuts off the second track (178 + 88 = 266). The single read then gives
        // null and the three-track read gives three nulls.
        device.magnetic.swipe(Arrays.copyOf(swipe, 200));
        assertNull(reader.getCardDecodeData());
        device.magnetic.swipe(Arrays.copyOf(swipe, 200));
        assertArrayEquals(new String[3], reader.getCardDecodeThreeTrackData());
        // A full-length buffer of zeros also decodes to null, and readCard returns null for it.
        device.magnetic.swipe(new byte[270]);
        assertNull(reader.getCardDecodeData());
        assertNull(reader.readCard());
    }

    @Test
    public void nfcCardSniffedReadAndWritten() throws Exception {
        List<NFCReader.NFCCard> cards = new ArrayList<>();
        // The sniffing listener receives the card the device presents once idle has run.
        pos.openNFCReader().sniffing(cards::add);
        device.nfc.present(new WeiposDevice.Card(NFCReader.TYPE_M1));
        AppHost.idle();
        NFCReader.NFCCard card = cards.get(0);
        assertEquals(NFCReader.TYPE_M1, card.getCardType());
        // Blocks are 16 bytes, so the text is zero-padded to that size. It is written to block 4
        // and read back unchanged, while untouched block 5 reads as zeros.
        byte[] block = Arrays.copyOf("balance=100".getBytes("UTF-8"), 16);
        card.writeData(4, block);
        assertArrayEquals(block, card.readData(4));
        assertArrayEquals(new byte[16], card.readData(5));
    }

    @Test
    public void psamSonarPhotographAndLeds() throws Exception {
        PsamManager psam = pos.openPsamManager();
        device.psam.applications.add("A0000003330101");
        byte[] select = {0, (byte) 0xA4, 4, 0, 7, (byte) 0xA0, 0, 0, 3, 0x33, 1, 1};
        // The wrapper's response data must equal what the device stub returns for the same
        // command. A null command returns null.
        byte[] selected = psam.doCommand(select).data;
        assertArrayEquals(device.psam.doCommand(select).data, selected);
        assertNull(psam.doCommand(null));

        List<byte[]> heard = new ArrayList<>();
        Sonar sonar = pos.openSonar();
        sonar.setOnReceiveListener(heard::add);
        // The send after pause is not delivered, so only the first payload reaches the listener.
        sonar.init(19000);
        sonar.send(new byte[]{1, 2});
        sonar.pause();
        sonar.send(new byte[]{3});
        AppHost.idle();
        assertEquals(1, heard.size());
        assertArrayEquals(new byte[]{1, 2}, heard.get(0));

        List<String> photos = new ArrayList<>();
        Photograph photograph = pos.openPhotograph();
        // Logs the result code with the image length, or with the error text when no image came
        // back.
        photograph.setResultListener((result, image, err) -> photos.add(result + " " + (image == null ? err : image.length)));
        File file = new File(host.app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1500]);
        }
        device.photo.nextImage(file);
        // Taking a picture returns the prepared 1500-byte file, which no longer exists afterward.
        // The pick call reports cancellation with code 0.
        photograph.takePicture(false);
        photograph.pickImage(true);
        AppHost.idle();
        assertEquals(Arrays.asList("1 1500", "0 已取消"), photos);
        assertFalse(file.exists());

        pos.openLedLightManager().setLedlightState(2, true);
        assertTrue(device.leds.state.get(2));
    }

    /**
     * This is a field rather than a local because the anonymous stubs below read it after it
     * changes. Java only lets them capture effectively final locals.
     */
    private boolean alive = true;

    @Test
    public void servicesThatDieAndCannotBeBoundAgainAreSkipped() {
        // Each replacement binding reports itself alive until the flag flips, so the wrappers open
        // normally first.
        device.services.put("service_print", new WeiposDevice.PrintService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        device.services.put("service_scan", new WeiposDevice.ScanService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        device.services.put("service_sonar", new WeiposDevice.SonarService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        device.services.put("service_photograph", new WeiposDevice.PhotoService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        device.services.put("service_leds", new WeiposDevice.LedService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        device.services.put("service_authorize", new WeiposDevice.AuthorizeService() {
            @Override
            public boolean isBinderAlive() {
                return alive;
            }
        });
        Printer printer = pos.openPrinter();
        Scanner scanner = pos.openScanner();
        Sonar sonar = pos.openSonar();
        Photograph photograph = pos.openPhotograph();
        LedLightManager leds = pos.openLedLightManager();
        AuthorizationManager auth = pos.openAuthorizationManager();
        // From here every binding reports dead, and the emptied service map means none can be
        // bound again.
        alive = false;
        device.services.clear();

        // None of these calls may throw. The printer read returns 0, the scan callback never
        // fires, and the unsupported-capability error is the last event logged.
        printer.goBlackLabel();
        assertEquals(0, printer.readData(new byte[4], 4));
        scanner.scan(10, (result, value) -> events.add("scanned"));
        sonar.send(new byte[]{1});
        sonar.pause();
        photograph.takePicture(false);
        photograph.pickImage(false);
        leds.setLedlightState(1, true);
        auth.requestAuthorize("N1", "com.solsalio.cardstore", "收款");
        auth.setAuthorizeApplicationList("N1", null, 0, Collections.singletonList("com.solsalio.cardstore"));
        AppHost.idle();
        assertEquals("error 不支持此能力！", events.get(events.size() - 1));
        assertFalse(events.contains("scanned"));
    }

    @Test
    public void dataChannelRequestAndPush() throws Exception {
        List<String> got = new ArrayList<>();
        DataChannel channel = pos.openDataChannel();
        channel.setOnPushDataListener(data -> got.add("push " + data));
        DataChannel.ResponseCallback callback = new DataChannel.ResponseCallback() {
            @Override
            public void onResponse(String data) {
                got.add("response " + data);
            }

            @Override
            public void onError(String error) {
                got.add("error " + error);
            }
        };
        channel.request("{\"op\":\"balance\"}", callback);
        // Sending the same JSON straight to the device stub gives the expected answer. The channel
        // must then have delivered an identical response.
        List<String> answered = new ArrayList<>();
        device.biz.requestBiz(host.app.getPackageName(), "{\"op\":\"balance\"}".getBytes(StandardCharsets.UTF_8), new IBizCallback.Stub() {
            @Override
            public void onFinished(byte[] data) {
                answered.add("response " + new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(String error) {
                answered.add("error " + error);
            }
        });
        // Text that is not a JSON object comes back through onError.
        channel.request("not json", callback);
        device.biz.push(host.app.getPackageName(), "新订单");
        AppHost.idle();
        // The log order is: the response, then the rejection, then the push.
        assertEquals(Arrays.asList(answered.get(0), "error 请求不是 JSON 对象", "push 新订单"), got);
    }

    @Test
    public void bizInvokerAndProvider() {
        List<String> got = new ArrayList<>();
        BizServiceInvoker invoker = pos.openBizServiceInvoker();
        invoker.setOnResponseListener(new BizServiceInvoker.OnResponseListener() {
            @Override
            public void onResponse(String sdCode, String requestToken, byte[] data) {
                got.add(sdCode + " " + requestToken + " " + new String(data));
            }

            @Override
            public void onFinishSubscribeService(boolean isSuccess, String error) {
                got.add("subscribed " + isSuccess);
            }
        });
        RequestInvoke req = new RequestInvoke();
        req.pkgName = host.app.getPackageName();
        req.sdCode = "SD01";
        req.bpId = "BP01";
        req.seqNo = "1";
        // Before subscribing, the request fails with REQ_ERR_NO_BP. After subscribeService, the
        // same request succeeds and carries a token.
        assertEquals(BizServiceInvoker.REQ_ERR_NO_BP, invoker.request(req).requestCode);
        invoker.subscribeService("SD01", "BP01");
        assertTrue(invoker.isSubscribeService("SD01", "BP01"));
        RequestResult result = invoker.request(req);
        assertEquals(BizServiceInvoker.REQ_SUCCESS, result.requestCode);

        BizServiceProvider provider = pos.openBizServiceProvider();
        // The provider accepts only known tokens. Answering the issued token delivers "done" to
        // the invoker's listener along with the sdCode.
        assertEquals(BizServiceProvider.RESP_ERR_NO_TOKEN, provider.response("unknown", new byte[0]));
        assertEquals(BizServiceProvider.RESP_SUCCESS, provider.response(result.token, "done".getBytes()));
        AppHost.idle();
        assertEquals(Arrays.asList("subscribed true", "SD01 " + result.token + " done"), got);
    }

    @Test
    public void serviceManagerAndAuthorization() {
        List<String> got = new ArrayList<>();
        device.providers.addProvider(1, "recharge", "充值");
        ServiceManager manager = pos.openServiceManager();
        manager.setEventCallback(new ServiceManager.EventCallback() {
            @Override
            public void onGetProviders(List providers, int serviceType) {
                got.add(serviceType + " " + providers.size());
            }

            @Override
            public void onError(String message) {
                got.add(message);
            }
        });
        // The type-1 lookup reports one provider. Invoking an unregistered name reports
        // "服务不存在：unknown" and leaves the invoked list at one entry.
        manager.getAllServiceProvider(1);
        manager.invokeService(1, "recharge", Collections.singletonMap("amount", "10"), null);
        manager.invokeService(1, "unknown", Collections.emptyMap(), null);

        // Only N1 is granted, so its request reports 1 and N2's reports 0.
        device.authorize.granted.add("N1");
        AuthorizationManager auth = pos.openAuthorizationManager();
        auth.setAuthorizeCallback(result -> got.add("authorize " + result));
        auth.requestAuthorize("N1", "com.solsalio.cardstore", "收款");
        auth.requestAuthorize("N2", "com.solsalio.cardstore", "收款");
        AppHost.idle();
        assertEquals(Arrays.asList("1 1", "服务不存在：unknown", "authorize 1", "authorize 0"), got);
        assertEquals(1, device.providers.invoked.size());
    }

    @Test
    public void destroyClosesWhatWasOpened() throws Exception {
        pos.openMagneticReader();
        pos.openPsamManager();
        pos.openDataChannel();
        pos.openServiceManager().getAllServiceProvider(1);
        assertFalse(device.magnetic.connected.isEmpty());
        // After destroy, no magnetic or PSAM connection remains, a push to this package is
        // refused, and device info is null.
        pos.destroy();
        assertTrue(device.magnetic.connected.isEmpty());
        assertTrue(device.psam.connected.isEmpty());
        assertFalse(device.biz.push(host.app.getPackageName(), "x"));
        assertNull(pos.getDeviceInfo());
    }
}
