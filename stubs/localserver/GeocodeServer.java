/*
 * Stand-in for the online geocode service (the hosts GeoSettings.baseUrl replaces) on 127.0.0.1
 * with an ephemeral port. It answers the two requests GeocodeClient sends, wrapping each reply in
 * the NativeCore stand-in's xxt(1) since the client applies xxt(-1):
 * - POST /rgeo/r (reverse): undoes the body's xxt, reads the point from the ReverseGeoRQ XML in the
 *   JSON's "data" and answers {"isRedirect":"0","dataSource":"1","data":<regeocode JSON>} for the
 *   place nearest to it.
 * - GET /geo/r?address=... (forward): answers {"status":1,"count":n,"geocodes":[...]} with every
 *   place whose name contains the address (ignoring case); the client keeps those inside its box.
 * The formatted addresses are laid out the way the client splits them: for language "zh" the area
 * names run together ahead of the place, otherwise they are separated by spaces (reverse: place,
 * township, district, city, province; forward: province, city, district, place), a name equal to
 * the one before it left out.
 *
 * Places file, one place a line, fields separated by '|'; '#' starts a comment:
 *   <lat> <lon> | <name> | <township> | <district> | <city> | <province> | <country> | <adcode> | <citycode>
 *   e.g. 39.9087 116.3975 | Tiananmen Square | Donghuamen | Dongcheng District | Beijing | Beijing | China | 110101 | 010
 */
package localserver;

import com.autonavi.jni.location.security.NativeCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeServer {

    private static final Pattern POINT = Pattern.compile("<latitude>([-0-9.]+)</latitude><longitude>([-0-9.]+)</longitude>");

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>();

    private GeocodeServer(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] fields = line.replaceAll("#.*", "").split("\\|");
            if (fields.length == 9) {
                String[] place = new String[10];
                String[] point = fields[0].trim().split("\\s+");
                place[0] = point[0];
                place[1] = point[1];
                for (int i = 1; i < 9; i++) {
                    place[i + 1] = fields[i].trim();
                }
                places.add(place);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rgeo/r", exchange -> reply(exchange, true));
        server.createContext("/geo/r", exchange -> reply(exchange, false));
    }

    public static GeocodeServer start(Path places) throws IOException {
        GeocodeServer result = new GeocodeServer(places);
        result.server.start();
        return result;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, boolean reverse) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            boolean chinese = "zh".equals(param(query, "language"));
            String answer;
            if (reverse) {
                byte[] body = NativeCore.xxt(exchange.getRequestBody().readAllBytes(), -1);
                String data = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("data");
                answer = reverse(data, chinese);
            } else {
                answer = forward(param(query, "address"), chinese);
            }
            reply = NativeCore.xxt(answer.getBytes(StandardCharsets.UTF_8), 1);
        } catch (RuntimeException | JSONException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String reverse(String data, boolean chinese) throws JSONException {
        Matcher point = POINT.matcher(data);
        if (!point.find()) {
            throw new IllegalArgumentException("no point in " + data);
        }
        double lat = Double.parseDouble(point.group(1));
        double lon = Double.parseDouble(point.group(2));
        String[] place = places.stream().min(Comparator.comparingDouble(p -> distance(p, lat, lon)))
                .orElseThrow(() -> new IllegalStateException("no places"));
        String formatted = chinese ? area("", place[6], place[5], place[4]) + place[3] + place[2]
                : join(" ", place[2], place[3], area(" ", place[4], place[5], place[6]));
        JSONObject regeocode = new JSONObject().put("formatted_address", formatted)
                .put("addressComponent", fields(place).put("country", place[7]));
        String result = new JSONObject().put("status", 1).put("regeocode", regeocode).toString();
        return new JSONObject().put("isRedirect", "0").put("dataSource", "1").put("data", result).toString();
    }

    private String forward(String address, boolean chinese) throws JSONException {
        JSONArray geocodes = new JSONArray();
        for (String[] place : places) {
            if (place[2].toLowerCase(Locale.ROOT).contains(address.toLowerCase(Locale.ROOT))) {
                String area = area(chinese ? "" : " ", place[6], place[5], place[4]);
                geocodes.put(fields(place).put("location", place[1] + "," + place[0])
                        .put("formatted_address", chinese ? area + place[2] : join(" ", area, place[2])));
            }
        }
        return new JSONObject().put("status", 1).put("count", geocodes.length()).put("geocodes", geocodes).toString();
    }

    private static JSONObject fields(String[] place) throws JSONException {
        return new JSONObject().put("township", place[3]).put("district", place[4]).put("city", place[5])
                .put("province", place[6]).put("adcode", place[8]).put("citycode", place[9]);
    }

    /** The names joined, leaving out an empty one and one equal to the name before it. */
    private static String area(String separator, String... names) {
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isEmpty() && (i == 0 || !names[i].equals(names[i - 1]))) {
                kept.add(names[i]);
            }
        }
        return String.join(separator, kept);
    }

    private static String join(String separator, String... parts) {
        List<String> kept = new ArrayList<>();
        for (String part : parts) {
            if (!part.isEmpty()) {
                kept.add(part);
            }
        }
        return String.join(separator, kept);
    }

    /** Squared distance in degrees, longitude scaled by the cosine of the latitude. */
    private static double distance(String[] place, double lat, double lon) {
        double dLat = Double.parseDouble(place[0]) - lat;
        double dLon = (Double.parseDouble(place[1]) - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
