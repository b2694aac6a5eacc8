/*
 * Stand-in for the game's servers (the KengSDK server and the SF server), for tests and the start only.
 * One HTTP server on 127.0.0.1; every answer is computed from the request and the in-memory state of the
 * route classes: /keng/... -> KengRoutes, /sf/api/order/... -> SfOrderRoutes, /sf/... -> SfRoutes.
 * Bodies are JSON both ways.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {
    /** The port the manifest's base URLs name. */
    public static final int PORT = Integer.getInteger("standin.port", 18090);
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            JSONObject reply;
            int status = 200;
            try {
                String text = read(exchange.getRequestBody());
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                if (path.startsWith("/keng/")) reply = KengRoutes.handle(path.substring(6), query, body);
                else if (path.startsWith("/sf/api/order/")) reply = SfOrderRoutes.handle(path.substring(14), query, body);
                else if (path.startsWith("/sf/")) reply = SfRoutes.handle(path.substring(4), query, body);
                else reply = null;
                if (reply == null) {
                    status = 404;
                    reply = new JSONObject().put("code", 404).put("msg", "no route " + path);
                }
            } catch (Exception e) {
                status = 500;
                reply = new JSONObject();
                try { reply.put("code", 500).put("msg", String.valueOf(e)); } catch (Exception ignored) { }
            }
            System.out.println("stand-in server " + path + " -> " + status);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
    }
}
