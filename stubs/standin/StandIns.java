/*
 * Stand-in for the outside servers the app calls (the wallpaper API and the other hosts named in README).
 * One HTTP server on loopback; the app reaches it as its HTTP proxy (the JVM settings http.proxyHost /
 * http.proxyPort, which OkHttp and HttpURLConnection honour), so the app's own URLs stay as written.
 * Each request goes to the stand-in registered for its Host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandIns {
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandIns() {
    }

    /** Starts the server once (port 0 = any free port), registers every stand-in and makes it this JVM's HTTP proxy. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            registerAll();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandIns::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        int bound = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(bound));
        return bound;
    }

    public static void register(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    private static void registerAll() {
        // each stand-in registers the hosts it answers for
        // STAND-INS
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = exchange.getRequestURI().getHost();
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        HttpHandler handler = host == null ? null : HOSTS.get(host);
        try {
            if (handler == null) send(exchange, 502, "text/plain", "no stand-in for " + host);
            else handler.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole answer. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java -cp target/classes standin.StandIns [port]: runs the stand-ins until stopped. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-ins on 127.0.0.1:" + port + " (use as http.proxyHost/http.proxyPort)");
    }
}
