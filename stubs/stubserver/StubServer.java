/*
 * Stand-in for the app's server (README): a small HTTP server on this machine that answers every path
 * the app calls, computed from the seeded Store. The app reaches it through Java's HTTP proxy
 * properties (http.proxyHost/http.proxyPort), so it routes by path and ignores the host.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    private static StubServer running;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        AccountRoutes.register(routes);
        BookRoutes.register(routes);
        HomeRoutes.register(routes);
        ProfileRoutes.register(routes);
        WalletRoutes.register(routes);
        ShopRoutes.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::answer);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on the port once in this JVM (the tests' and the start command's). */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("http.proxyPort", "18080"));
        start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            Request request = new Request(exchange);
            Route route = routes.get(path);
            Object result = route != null ? route.handle(request) : Images.find(path);
            if (result == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) result;
            } else {
                if (result instanceof String) {
                    type = "text/html;charset=utf-8";
                }
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
