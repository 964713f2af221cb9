package facebook.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for Facebook's Graph API (graph.facebook.com): a small HTTPS server on loopback that
 * answers the SDK's "me" request for the access tokens registered with addUser, and refuses any
 * other token as Facebook does. Plain JDK, no Android classes; the key is the JVM's default one.
 */
public class GraphServer {
    // access token -> the user's JSON
    private final Map<String, String> users = new ConcurrentHashMap<>();

    /** Binds 127.0.0.1 on a free port over TLS; returns the port. */
    public int start() throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** A user who logged in and got this access token. */
    public void addUser(String token, String id, String name) {
        users.put(token, "{\"id\":" + json(id) + ",\"name\":" + json(name) + "}");
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().matches("(/v[0-9.]+)?/me")) {
            reply(ex, 404, "{}");
            return;
        }
        String token = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
        }
        String user = token == null ? null : users.get(token);
        if (user != null) {
            reply(ex, 200, user);
        } else {
            reply(ex, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
