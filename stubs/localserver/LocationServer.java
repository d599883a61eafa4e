/*
 * Stand-in for the online location service (ApsConfig.APS_URL) on 127.0.0.1 with an ephemeral
 * port. It takes a V53 request body as the client sends it (POST, any path), undoes the
 * transport the headers announce (et[2] = '1': the NativeCore stand-in's xxt; gzipped = 1: gzip;
 * et[1] = '1': XXTEA with the key LocateClient configures), checks the trailing CRC32, reads the
 * Wi-Fi and cell fields and answers with the XML CellResponseCodec reads, wrapped by xxt(1) since
 * the client applies xxt(-1) to the reply. Known access points give their signal-weighted centre
 * (retype 1), else the first known cell gives its position (retype 3), else the reply is a failure
 * (retype 8 with rdesc), which carries no position.
 *
 * Places file, one entry a line; '#' starts a comment:
 *   ap <bssid> <lat> <lon> <accuracy m>                         e.g. ap 00:11:22:33:44:01 39.9087 116.3975 30
 *   cell <gsm|lte|wcdma|nr> <mcc> <mnc> <lac|tac> <cid> <lat> <lon> <radius m>
 *   cell cdma <sid> <nid> <bid> <lat> <lon> <radius m>
 * Cell identities are plain decimal numbers.
 */
package localserver;

import com.autonavi.cipher.engine.codec.XxteaCipher;
import com.autonavi.jni.location.security.NativeCore;
import com.autonavi.location.model.ErrorCode;
import com.autonavi.location.model.LocationType;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class LocationServer {

    /** The XXTEA key LocateClient puts in its key map for the request's version. */
    private static final String KEY = "";

    private final HttpServer server;
    private final Map<String, double[]> places = new HashMap<>();

    private LocationServer(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] tokens = line.replaceAll("#.*", "").trim().split("\\s+");
            if (tokens.length >= 5) {
                int n = tokens.length;
                String key = String.join(" ", Arrays.copyOfRange(tokens, 0, n - 3)).toLowerCase(Locale.ROOT);
                places.put(key, new double[] {Double.parseDouble(tokens[n - 3]),
                        Double.parseDouble(tokens[n - 2]), Double.parseDouble(tokens[n - 1])});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static LocationServer start(Path places) throws IOException {
        LocationServer result = new LocationServer(places);
        result.server.start();
        return result;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String et = String.valueOf(exchange.getRequestHeaders().getFirst("et"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (et.length() == 3 && et.charAt(2) == '1') {
                body = NativeCore.xxt(body, -1);
            }
            if ("1".equals(exchange.getRequestHeaders().getFirst("gzipped"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            if (et.length() == 3 && et.charAt(1) == '1') {
                body = XxteaCipher.xxteaDecrypt(body, keyBytes(KEY));
            }
            reply = NativeCore.xxt(answer(body).getBytes(StandardCharsets.UTF_8), 1);
        } catch (RuntimeException | IOException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * The key as XxteaCipher.xxteaEncrypt pads it: n bytes of value n up to the next multiple of
     * four (four when it is one already).
     */
    private static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes();
        byte[] padded = Arrays.copyOf(raw, raw.length + 4 - raw.length % 4);
        Arrays.fill(padded, raw.length, padded.length, (byte) (4 - raw.length % 4));
        return padded;
    }

    private String answer(byte[] body) {
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(body, 0, body.length - 8);
        if (crc.getValue() != in.getLong(body.length - 8)) {
            throw new IllegalArgumentException("CRC mismatch");
        }
        List<String> cells = new ArrayList<>();
        Map<String, Integer> aps = new HashMap<>();
        in.get();
        in.getShort();
        skipStrings(in, 10);
        skip(in, in.get() & 0xFF);
        skipStrings(in, 5);
        in.get();
        byte source = in.get();
        if (source == 1) {
            in.get();
        }
        if (source == 1 || source == 2) {
            skip(in, 10);
        }
        byte flags = in.get();
        if ((flags & 0x03) != 0) {
            cells.add((flags & 0x01) != 0 ? readGsm(in) : readCdma(in));
            int count = in.get() & 0xFF;
            skip(in, count * 9);
        }
        skipStrings(in, 1);
        for (int count = in.get() & 0xFF; count > 0; count--) {
            int type = in.get() & 0x07;
            if (type == 1) {
                cells.add(readGsm(in));
                skip(in, 10);
            } else if (type == 2) {
                cells.add(readCdma(in));
            } else if (type == 3) {
                cells.add("cell lte " + u16(in) + " " + u16(in) + " " + u16(in) + " " + in.getInt());
                skip(in, 1 + 2 + 2 + 4 + 4);
            } else if (type == 4) {
                cells.add("cell wcdma " + u16(in) + " " + u16(in) + " " + u16(in) + " " + in.getInt());
                skip(in, 1 + 2 + 2 + 4 + 4);
            } else {
                cells.add("cell nr " + u16(in) + " " + u16(in) + " " + u16(in) + " " + in.getLong());
                skip(in, 1 + 2 + 2 + 4 + 4);
            }
        }
        if (in.get() == 1) {
            String mac = readMac(in);
            skipStrings(in, 1);
            aps.put(mac, (int) in.get());
            in.getShort();
        }
        int count = in.get() & 0xFF;
        for (int i = 0; i < count; i++) {
            String mac = readMac(in);
            skipStrings(in, 1);
            aps.put(mac, (int) in.get());
            skip(in, 4);
        }
        if (count > 0) {
            in.getShort();
        }
        if (in.position() > body.length - 8) {
            throw new IllegalArgumentException("body shorter than its fields");
        }
        return reply(aps, cells);
    }

    private String reply(Map<String, Integer> aps, List<String> cells) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Cell_Req Ver=\"")
                .append(ProtocolVersion.V53).append("\"><coord>0</coord>");
        double lat = 0;
        double lon = 0;
        double radius = 0;
        double total = 0;
        for (Map.Entry<String, Integer> ap : aps.entrySet()) {
            double[] place = places.get("ap " + ap.getKey());
            if (place != null) {
                double weight = Math.max(1, ap.getValue() + 120);
                lat += weight * place[0];
                lon += weight * place[1];
                radius += weight * place[2];
                total += weight;
            }
        }
        LocationType type = LocationType.WIFI;
        for (int i = 0; i < cells.size() && total == 0; i++) {
            double[] place = places.get(cells.get(i));
            if (place != null) {
                lat = place[0];
                lon = place[1];
                radius = place[2];
                total = 1;
                type = LocationType.CELL;
            }
        }
        if (total == 0) {
            return xml.append("<retype>").append(LocationType.FAILUR.getCode()).append("</retype><rdesc>")
                    .append(ErrorCode.FAILUR.getCode()).append("</rdesc></Cell_Req>").toString();
        }
        return xml.append("<retype>").append(type.getCode()).append("</retype><cenx>").append(lon / total)
                .append("</cenx><ceny>").append(lat / total).append("</ceny><radius>")
                .append(Math.round(radius / total)).append("</radius></Cell_Req>").toString();
    }

    /** Base fields of a GSM cell: lac, cid, mcc, mnc, signal, timing advance. */
    private static String readGsm(ByteBuffer in) {
        int lac = u16(in);
        int cid = u16(in);
        int mcc = u16(in);
        int mnc = in.getInt();
        skip(in, 3);
        return "cell gsm " + mcc + " " + mnc + " " + lac + " " + cid;
    }

    /** A CDMA cell: sid, nid, bid, pn, latitude, longitude, signal, ecIo. */
    private static String readCdma(ByteBuffer in) {
        String key = "cell cdma " + u16(in) + " " + u16(in) + " " + u16(in);
        skip(in, 2 + 4 + 4 + 1 + 2);
        return key;
    }

    private static String readMac(ByteBuffer in) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format("%02x", in.get() & 0xFF));
        }
        return mac.toString();
    }

    private static int u16(ByteBuffer in) {
        return in.getShort() & 0xFFFF;
    }

    private static void skipStrings(ByteBuffer in, int count) {
        for (int i = 0; i < count; i++) {
            skip(in, in.get() & 0xFF);
        }
    }

    private static void skip(ByteBuffer in, int bytes) {
        in.position(in.position() + bytes);
    }
}
