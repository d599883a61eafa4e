/*
 * Tests the request-encoding and reply-decoding path. request() builds a location packet from a
 * fingerprint of two access points and one LTE cell, and LocateClient encodes it under whatever
 * version init last set. body() then removes the gzip and XXTEA layers, so the raw body can be
 * checked against the packet's own size and checksum. decode() feeds an unencrypted XML reply
 * through a CipherEngine built from a version-to-key map. LocateClient is a shared instance, so
 * each test calls init with the version it needs before building and executing a request.
 */
package com.autonavi.cipher.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.amap.android.location.NlpStart;
import com.amap.location.request.LocateClient;
import com.amap.location.request.RequestDataBuilder;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.autonavi.a.a.a.decode.message.Message2;
import com.autonavi.a.a.a.decode.response.Response;
import com.autonavi.cipher.CipherFactory;
import com.autonavi.cipher.engine.codec.XxteaCipher;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.location.model.DataFormat;
import com.autonavi.location.model.LocationType;
import com.autonavi.location.model.Position;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.DeviceMessage;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.protocol.message.PacketV41;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherEngineTest {
    /**
     * Registered only under version 5.3 in engine().
     */
    private static final String KEY = "0123456789abcdef";

    /**
     * Builds a new engine on each call; its key map has a single entry, for 5.3.
     */
    private static CipherEngine engine() {
        HashMap<ProtocolVersion, String> keys = new HashMap<>();
        keys.put(ProtocolVersion.fromString("5.3"), KEY);
        CipherConfig config = new CipherConfig();
        config.setKeyMap(keys);
        return CipherFactory.create(config);
    }

    private static Response decode(String xml) {
        Message2 message = new Message2();
        message.setData(xml.getBytes(StandardCharsets.UTF_8));
        // The version goes through setStatus and matches the only key-map entry; the message is
        // marked unencrypted and uncached, with an XML format.
        message.setStatus(ProtocolVersion.fromString("5.3"));
        message.setCached(false);
        message.setEncrypted(false);
        message.setFormat(DataFormat.XML);
        return (Response) engine().decodeResponse(message);
    }

    /**
     * A request built by RequestDataBuilder from two access points and an LTE cell, in the version
     * LocateClient was initialised with.
     */
    private static PacketBase request() {
        Fingerprint fingerprint = new Fingerprint();
        for (String mac : new String[] {"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            WifiInfo2 wifi = new WifiInfo2(false);
            wifi.bssid = WifiInfo2.parseBssid(mac);
            wifi.rssi = -55;
            wifi.ssid = "office";
            fingerprint.amapWifiList.add(wifi);
        }
        // The cell is added to the list and also set as the main cell.
        CellCdma lte = new CellCdma(true);
        lte.mcc = "460";
        lte.mnc = "00";
        lte.tac = 4660;
        lte.ci = 123456;
        fingerprint.amapCellList.add(lte);
        fingerprint.mainAmapCell = lte;
        // The packet class follows LocateClient's current version, which is why the tests cast the
        // result to LocationReport, PacketV41 or DeviceMessage after the matching init.
        return RequestDataBuilder.buildRequest(new NavMessageSource(), fingerprint,
                null, null, "860000000000001", "nlp_test", null, false, false, false, 5, 2);
    }

    /**
     * The body as encoded, before the transport's XXTEA and gzip steps.
     */
    private static byte[] body(RequestEncoder encoded) throws Exception {
        // The transport body is gzip data; unzipping it leaves the XXTEA-sealed bytes.
        byte[] zipped = encoded.build().getBody();
        byte[] sealed = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
        // LocateClient's key is empty; XXTEA pads an empty key with the byte 4.
        return XxteaCipher.xxteaDecrypt(sealed, new byte[] {4, 4, 4, 4});
    }

    @Test
    public void fingerprintWithTwoAccessPointsAndACellEncodesToTheReportSize() throws Exception {
        // Version 5.3 makes request() produce a LocationReport.
        LocateClient.getInstance().init("5.3");

        LocationReport report = (LocationReport) request();
        RequestEncoder encoded = LocateClient.getInstance().execute(report);

        // For the single LTE cell in the fingerprint, the test pins two entries in the cell set
        // and one in the cell-info list.
        assertEquals(2, report.getCellSet().size());
        assertEquals(1, report.getCellInfoList().size());

        assertSame(ResultCode.SUCCESS, encoded.getCode());
        byte[] body = body(encoded);
        // The decrypted body is exactly as long as the report's own byte size.
        assertEquals(report.getByteSize(), body.length);
        CRC32 crc = new CRC32();
        // The last 8 bytes hold a little-endian CRC32 of everything before them; for a 100-byte
        // body the CRC covers bytes 0 to 91 and is read from bytes 92 to 99.
        crc.update(body, 0, body.length - 8);
        assertEquals(crc.getValue(), ByteBuffer.wrap(body, body.length - 8, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
    }

    @Test
    public void sameRequestBuiltAsV41AndV50EncodesToEachPacketsSize() throws Exception {
        // The app's start opens its V53 session on the worker; the second wait runs behind the
        // tasks the worker queued at its start, so that session cannot switch the version below.
        NlpStart.awaitStart(null);
        NlpStart.awaitStart(null);
        LocateClient.getInstance().init("5.3");
        // The 5.3 body is kept only so the 4.1 and 5.0 bodies can be shown to differ from it.
        byte[] v53 = body(LocateClient.getInstance().execute(request()));

        // init has to come before each request(), because request() builds a packet in the version
        // current at that moment.
        LocateClient.getInstance().init("4.1");
        PacketV41 v41 = (PacketV41) request();
        RequestEncoder encoded41 = LocateClient.getInstance().execute(v41);
        LocateClient.getInstance().init("5.0");
        DeviceMessage v50 = (DeviceMessage) request();
        RequestEncoder encoded50 = LocateClient.getInstance().execute(v50);

        assertSame(ResultCode.SUCCESS, encoded41.getCode());
        assertSame(ResultCode.SUCCESS, encoded50.getCode());
        byte[] body41 = body(encoded41);
        byte[] body50 = body(encoded50);
        // Each packet class has its own length method, and both have to match the body that was
        // actually encoded.
        assertEquals(v41.computeEncodedLength(), body41.length);
        assertEquals(v50.encodedSize(), body50.length);
        assertFalse(Arrays.equals(v53, body41));
        assertFalse(Arrays.equals(v53, body50));
    }

    @Test
    public void packetWithoutItsDeviceFlagsFailsToEncodeAndSendsNoBody() {
        LocateClient.getInstance().init("4.1");
        PacketV41 packet = new PacketV41();
        // With no device info the encoder fails, so this request never reaches body(), which could
        // not unzip a missing body.
        packet.setDeviceInfo(null);

        RequestEncoder encoded = LocateClient.getInstance().execute(packet);

        assertSame(ResultCode.REQ_ENC_ERROR, encoded.getCode());
        // A failed encode produces no body at all rather than an empty one.
        assertNull(encoded.build().getBody());
    }

    @Test
    public void positionReplyDecodesToItsCoordinates() {
        Response response = decode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Cell_Req Ver=\"5.3\">"
                + "<coord>0</coord><retype>1</retype><cenx>116.3975</cenx><ceny>39.9087</ceny>"
                + "<radius>35</radius></Cell_Req>");

        assertSame(ResultCode.SUCCESS, response.getResultCode());
        Position position = response.getRecords().get(0);
        // The coordinates are taken from ceny as latitude and cenx as longitude, so 116.3975 comes
        // back from getLon and 39.9087 from getLat.
        assertEquals(39.9087, position.getLat(), 1e-9);
        assertEquals(116.3975, position.getLon(), 1e-9);
        assertEquals(35, position.getRadius());
    }

    @Test
    public void failureReplyGivesNoPosition() {
        Response response = decode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Cell_Req Ver=\"5.3\">"
                + "<coord>0</coord><retype>8</retype><rdesc>1</rdesc></Cell_Req>");

        // A reply whose retype is 8 maps to FAILUR, and its record list is null rather than empty.
        assertSame(LocationType.FAILUR, response.getLocateResult());
        assertNull(response.getRecords());
    }
}
