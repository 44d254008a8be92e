/*
 * Stand-in for the outside servers the app calls (the wallpaper API and the other hosts named in README).
 * A proxy on loopback; the app reaches it through the JVM settings http(s).proxyHost / http(s).proxyPort,
 * which OkHttp and HttpURLConnection honour, so the app's own URLs stay as written. Plain requests and
 * CONNECT tunnels (TLS ended here with the build's stand-in key, build/android-prep.sh) go to one HTTP server
 * that hands each request to the stand-in registered for its Host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandIns {
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static final ExecutorService THREADS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static HttpServer server;
    private static ServerSocket proxy;
    private static SSLContext tls;

    private StandIns() {
    }

    /** Starts the stand-ins once (port 0 = any free port) and makes them this JVM's HTTP and HTTPS proxy. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            registerAll();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandIns::dispatch);
            server.setExecutor(THREADS);
            server.start();
            proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            THREADS.execute(StandIns::acceptLoop);
        }
        String bound = String.valueOf(proxy.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", bound);
        }
        return proxy.getLocalPort();
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket client = proxy.accept();
                THREADS.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A proxy connection: a CONNECT tunnel is answered and its TLS ended here; either way the bytes go to the server. */
    private static void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // an absolute URI without a path ("HEAD http://host HTTP/1.1") gets "/", which HttpServer needs to match
            String head = readLine(in).replaceFirst("^(\\S+ https?://[^/\\s]+) ", "$1/ ");
            Socket peer = client;
            byte[] first = (head + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            if (head.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the tunnel request's headers are not needed
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                secure.startHandshake();
                peer = secure;
                first = new byte[0];
            }
            Socket origin = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            origin.getOutputStream().write(first);
            Socket from = peer;
            THREADS.execute(() -> pipe(from, origin));
            pipe(origin, from);
        } catch (Exception e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The stand-in key (keystore standin.keystore, default target/standin.p12) for the https hosts. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
        }
        return tls;
    }

    public static void register(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    private static void registerAll() {
        // each stand-in registers the hosts it answers for
        register(PromotionServer.API_HOST, new PromotionServer()::handle);
        register(PromotionServer.PROMO_HOST, new PromotionServer()::handle);
        register(PromotionServer.DL_HOST, new PromotionServer()::handle);
        register(FarsNews.HOST, new FarsNews()::handle);
        register(WallpaperApi.HOST, new WallpaperApi()::handle);
        register(OtpServer.HOST, new OtpServer()::handle);
        register(CharkhuneSeller.HOST, new CharkhuneSeller()::handle);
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
}
