package unitwifi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a unit's own Wi-Fi access point, as the app's setup wizard reaches it over HTTP
 * (IHService: the old protocol under /ih/, form fields in, plain text out; AWService: the new one
 * under /aw/, JSON in and out). It holds the networks the unit sees, its last error, its region,
 * and stores every configuration, identify, WPS and region it is sent; each reply is computed from
 * that state. JDK only: java stubs/unit-wifi/UnitWifiStandIn.java [port] (default 8081).
 */
public class UnitWifiStandIn {
    /** A network the unit sees: security 0 open, 1 WEP, 2 WPA, 3 WPA2, 4 WPA/WPA2; signal in dBm. */
    public static class Network {
        public final String ssid;
        public final int security;
        public final int dbm;
        public final int channel;

        public Network(String ssid, int security, int dbm, int channel) {
            this.ssid = ssid;
            this.security = security;
            this.dbm = dbm;
            this.channel = channel;
        }
    }

    public final List<Network> networks = new CopyOnWriteArrayList<>();
    public volatile int lastError = 0;
    public volatile int regdomain = 1;
    public volatile int identifyCount = 0;
    public volatile int wpsCount = 0;
    /** The last configuration received, field by field, with "protocol" = ih or aw. */
    public volatile Map<String, String> config = new LinkedHashMap<>();

    private final HttpServer server;

    public UnitWifiStandIn(int port) throws IOException {
        networks.add(new Network("HomeNet", 3, -50, 6));
        networks.add(new Network("CafeOpen", 0, -72, 1));
        networks.add(new Network("OldLab", 1, -65, 11));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = null;
        switch (path) {
            case "/ih/networks": {
                StringBuilder text = new StringBuilder();
                for (Network n : networks) {
                    String word = n.security == 0 ? "none" : n.security == 1 ? "wep" : "wpa-personal";
                    text.append(n.ssid).append('\t').append(word).append('\t').append(100 + n.dbm)
                            .append('\t').append(n.channel).append('\n');
                }
                reply = text.toString();
                break;
            }
            case "/ih/lasterror": reply = String.valueOf(lastError); break;
            case "/ih/regdomain":
                if (!body.isEmpty()) regdomain = received("region", Integer.parseInt(form(body).get("region")));
                reply = String.valueOf(regdomain);
                break;
            case "/ih/config": config = received("configuration", withProtocol("ih", form(body))); reply = "OK"; break;
            case "/aw/scan": {
                List<String> items = new ArrayList<>();
                for (Network n : networks) {
                    items.add("{\"ssid\":" + quote(n.ssid) + ",\"security\":" + n.security + ",\"rssi\":"
                            + (256 + n.dbm) + ",\"channel\":" + n.channel + "}");
                }
                reply = "{\"aplist\":[" + String.join(",", items) + "]}";
                break;
            }
            case "/aw/info": reply = "{\"lasterror\":" + lastError + ",\"regdomain\":" + regdomain + "}"; break;
            case "/aw/regdomain": regdomain = received("region", Integer.parseInt(json(body).get("regdomain"))); reply = "{}"; break;
            case "/aw/config": config = received("configuration", withProtocol("aw", json(body))); reply = "{}"; break;
            case "/ih/identify": case "/aw/identify": identifyCount = received("identify", identifyCount + 1); reply = "OK"; break;
            case "/ih/wps": case "/aw/wps": wpsCount = received("WPS", wpsCount + 1); reply = "OK"; break;
            default: break;
        }
        byte[] bytes = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Prints what the unit stored, one line each, so that a run shows it. */
    private static <T> T received(String what, T value) {
        System.out.println("unit received " + what + ": " + value);
        return value;
    }

    private static Map<String, String> withProtocol(String protocol, Map<String, String> fields) {
        fields.put("protocol", protocol);
        return fields;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A flat JSON object's members as text: strings unquoted, numbers and booleans as written, nulls left out. */
    private static Map<String, String> json(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(body);
        while (m.find()) {
            if (m.group(3) == null && m.group(2).equals("null")) continue;
            fields.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2));
        }
        return fields;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        UnitWifiStandIn unit = new UnitWifiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Unit access-point stand-in on http://127.0.0.1:" + unit.port());
    }
}
