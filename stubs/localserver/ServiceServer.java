/*
 * Stand-in for the app's service hosts (CloudManager.host, Tunnel.host, LocationCollector.host,
 * OpenUploadUtil.baseUrl) on 127.0.0.1 with an ephemeral port. It takes the requests as the client
 * code sends them and prints one line for each:
 * - POST /cloud/config (body {"product":..,"version":..}): answers the JSON of the cloud
 *   configuration file it was started with. A gather.ice_gather.stgy.url without a scheme names the
 *   fence file, relative to the configuration file's folder: the answer carries it as a URL on the
 *   host the request came to, with the file's MD5 (upper-case hex, as Md5Util compares it) when
 *   the configuration gives none.
 * - GET or HEAD of that fence file's path: the fence file.
 * - POST /uptunnel/upload?type=N: the rows of one channel, each type, time and value length
 *   (big-endian ints) then the value; answers with the number of rows taken.
 * - POST /uptunnel/command: a command the app carried out, acknowledged with its commandType.
 * - POST /collection/upload?type=..&time=..: JSON samples, one a line; answers the count taken.
 * - POST /upload?product=..&channel=..&key=..&type=..&version=..: a crash log, stored in a
 *   temporary file; answers {"code":1} once stored ({"code":0} for an empty log).
 * Anything else is answered 404.
 */
package localserver;

import com.amap.ice.gather.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceServer {

    private final HttpServer server;
    private final Path cloud;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private Path fence;
    private String fencePath;

    private ServiceServer(Path cloud) throws IOException {
        this.cloud = cloud;
        String url;
        try {
            JSONObject stgy = stgy(new JSONObject(new String(Files.readAllBytes(cloud), StandardCharsets.UTF_8)));
            url = stgy == null ? "" : stgy.optString("url");
        } catch (JSONException e) {
            throw new IOException(cloud + ": " + e.getMessage(), e);
        }
        if (!url.isEmpty() && !url.contains("://")) {
            fence = cloud.toAbsolutePath().getParent().resolve(url);
            fencePath = "/" + url;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static ServiceServer start(Path cloud) throws IOException {
        ServiceServer result = new ServiceServer(cloud);
        result.server.start();
        return result;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The lines printed so far, one for each request taken.
     */
    public List<String> received() {
        return lines;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        int status = 200;
        String line;
        try {
            if (path.equals(fencePath)) {
                reply = Files.readAllBytes(fence);
                line = "fence file " + exchange.getRequestMethod() + " " + path + ": " + reply.length + " bytes of " + fence;
                if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.length));
                    reply = null;
                }
            } else if (path.equals("/cloud/config")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject config = config(exchange.getRequestHeaders().getFirst("Host"));
                reply = config.toString().getBytes(StandardCharsets.UTF_8);
                line = "cloud config for product " + request.opt("product") + " version " + request.opt("version")
                        + ": " + cloud + " (" + String.join(", ", config.keySet()) + ")";
            } else if (path.equals("/uptunnel/upload")) {
                StringBuilder rows = new StringBuilder();
                int count = 0;
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
                while (in.available() > 0) {
                    int type = in.readInt();
                    int time = in.readInt();
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    if (count++ < 3) {
                        rows.append(count == 1 ? "" : "; ").append(type).append(" @").append(time).append(' ')
                                .append(query.startsWith("type=1") && value.length == 4
                                        ? "count " + new DataInputStream(new ByteArrayInputStream(value)).readInt()
                                        : describe(value));
                    }
                }
                if (count > 3) {
                    rows.append("; ...");
                }
                reply = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
                line = "uptunnel upload " + query + ": " + count + (count == 1 ? " row: " : " rows: ") + rows;
            } else if (path.equals("/uptunnel/command")) {
                JSONObject command = new JSONObject(new String(body, StandardCharsets.UTF_8));
                reply = new JSONObject().put("commandType", command.getInt("commandType")).toString()
                        .getBytes(StandardCharsets.UTF_8);
                line = "uptunnel command: " + command;
            } else if (path.equals("/collection/upload")) {
                String[] samples = new String(body, StandardCharsets.UTF_8).split("\n");
                JSONObject last = null;
                for (String sample : samples) {
                    last = new JSONObject(sample);
                }
                reply = String.valueOf(samples.length).getBytes(StandardCharsets.UTF_8);
                line = "collection upload " + query + ": " + samples.length + " samples, the last "
                        + String.format(Locale.ROOT, "%.6f,%.6f acc %s, wifis %s, cells %s", last.getDouble("lat"),
                        last.getDouble("lng"), last.opt("acc"), last.optJSONArray("wifis"), last.optJSONArray("cells"));
            } else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
                int code = 0;
                String stored = "not stored (empty)";
                if (body.length > 0) {
                    Path log = Files.createTempFile("crash_", ".log");
                    Files.write(log, body);
                    code = 1;
                    stored = "stored in " + log;
                }
                reply = new JSONObject().put("code", code).toString().getBytes(StandardCharsets.UTF_8);
                line = "crash log " + query + ": " + body.length + " bytes " + stored;
            } else {
                status = 404;
                reply = new byte[0];
                line = "not served: " + exchange.getRequestMethod() + " " + exchange.getRequestURI();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            line = "bad request " + exchange.getRequestURI() + ": " + e;
        }
        lines.add(line);
        System.out.println("server: " + line);
        exchange.sendResponseHeaders(status, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) {
                out.write(reply);
            }
        }
    }

    /**
     * The configuration file, its fence file named by a URL on this host.
     */
    private JSONObject config(String host) throws IOException, JSONException {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(cloud), StandardCharsets.UTF_8));
        JSONObject stgy = stgy(config);
        if (stgy != null && fence != null) {
            stgy.put("url", "http://" + host + fencePath);
            if (stgy.optString("md5").isEmpty()) {
                stgy.put("md5", Md5Util.md5Hex(Files.readAllBytes(fence)));
            }
        }
        return config;
    }

    private static JSONObject stgy(JSONObject config) throws JSONException {
        JSONObject gather = config.optJSONObject("gather");
        JSONObject ice = gather == null ? null : gather.optJSONObject("ice_gather");
        return ice == null ? null : ice.optJSONObject("stgy");
    }

    /**
     * A value as text when it is printable, else its size; a base64 gzip block (as the gather
     * payloads go) as its unpacked size.
     */
    private static String describe(byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        if (!text.matches("[\\x20-\\x7e]*")) {
            return value.length + " bytes";
        }
        try {
            byte[] packed = Base64.getDecoder().decode(text);
            if (packed.length > 2 && packed[0] == (byte) 0x1f && packed[1] == (byte) 0x8b) {
                return value.length + " bytes base64 of gzip, "
                        + new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes().length + " bytes unpacked";
            }
        } catch (IllegalArgumentException | IOException e) {
            // plain text
        }
        return "'" + (text.length() > 80 ? text.substring(0, 80) + "..." : text) + "'";
    }
}
