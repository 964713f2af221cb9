package funzay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Funzay game server: a small HTTP server on loopback answering the requests of
 * the calendar SDK (device FzUDID, signed login with a session cookie, push click confirmations).
 * Plain JDK, no Android classes.
 */
public class FunzayServer {
    public static final String CONSUMER_KEY = "FUNZAY_CONSUMER_KEY_PLACEHOLDER";
    public static final String CONSUMER_SECRET = "FUNZAY_CONSUMER_SECRET_PLACEHOLDER";

    private static final List<String> LOGIN_PARAMS = List.of("consumer_key", "udid", "player_id", "level", "version");
    private static final DateTimeFormatter COOKIE_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final String CLICK_PATH = "/push/click/";

    private final Map<String, String> udids = new ConcurrentHashMap<>();
    // push id -> confirmed
    private final Map<String, Boolean> pushes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int port;

    /** Binds 127.0.0.1 on a free port, or after a stop on the same one; returns the server's base address. */
    public URI start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return URI.create("http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** An id the server "sent" in a push; it can be confirmed once. */
    public void registerPush(String pushId) {
        pushes.putIfAbsent(pushId, false);
    }

    public boolean isConfirmed(String pushId) {
        return Boolean.TRUE.equals(pushes.get(pushId));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (!"GET".equals(ex.getRequestMethod())) {
            reply(ex, 404, "");
        } else if (path.equals("/udid")) {
            String device = params(query).get("device");
            if (device == null || device.isEmpty()) {
                reply(ex, 400, "");
            } else {
                reply(ex, 200, udids.computeIfAbsent(device, d -> UUID.randomUUID().toString()));
            }
        } else if (path.equals("/login")) {
            if (validLogin(query)) {
                byte[] session = new byte[16];
                random.nextBytes(session);
                String expires = COOKIE_DATE.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(1));
                ex.getResponseHeaders().add("Set-Cookie",
                        "fzsession=" + hex(session) + "; Path=/; Expires=" + expires);
                reply(ex, 200, "");
            } else {
                reply(ex, 401, "");
            }
        } else if (path.startsWith(CLICK_PATH)) {
            String id = path.substring(CLICK_PATH.length());
            if (id.isEmpty()) {
                reply(ex, 400, "");
            } else {
                // only a sent id not yet confirmed turns confirmed
                reply(ex, pushes.replace(id, false, true) ? 200 : 404, "");
            }
        } else {
            reply(ex, 404, "");
        }
    }

    /** Key, a udid and the signature of the exact query string before "&sig=" must all match. */
    private boolean validLogin(String query) {
        if (query == null) return false;
        int at = query.lastIndexOf("&sig=");
        if (at < 0) return false;
        String signed = query.substring(0, at);
        Map<String, String> p = params(signed);
        if (!new ArrayList<>(p.keySet()).equals(LOGIN_PARAMS)) return false;
        if (!CONSUMER_KEY.equals(p.get("consumer_key")) || p.get("udid").isEmpty()) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(CONSUMER_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = hex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                    query.substring(at + 5).getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decoded parameters in the order they came. */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
