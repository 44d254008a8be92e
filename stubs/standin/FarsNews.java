/*
 * Stand-in for http://www.farsnews.com, the site hermes' Ping (network events) asks with HEAD to learn
 * whether a wifi network reaches the internet: the home page answers 200, any other path 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class FarsNews {
    public static final String HOST = "www.farsnews.com";

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean home = path == null || path.isEmpty() || path.equals("/");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        StandIns.send(exchange, home ? 200 : 404, "text/html", home && !head ? "<html><body>Fars News</body></html>" : "");
    }
}
