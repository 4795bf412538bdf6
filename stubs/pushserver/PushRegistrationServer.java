// Replacement for the push registration server (the "url" setting of the push code): a small HTTP server on
// 127.0.0.1 that takes the registration GET, records the token it is sent under its installation id and
// answers with what it recorded. Tests and the start run it; the app's URL setting points at url().
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRegistrationServer {
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PushRegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String token = query.get("token");
            int status = token == null || token.isEmpty() || !query.containsKey("uid") ? 400 : 200;
            if (status == 200) {
                registrations.put(query.get("uid"), query);
            }
            byte[] body = (status == 200 ? "registered " + query.get("uid") : "token and uid required")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL template the push code fills in ({package} {uid} {token} {version} {test} {platform}). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort()
                + "/register?package={package}&uid={uid}&token={token}&version={version}&test={test}&platform={platform}";
    }

    public void stop() {
        server.stop(0);
    }
}
