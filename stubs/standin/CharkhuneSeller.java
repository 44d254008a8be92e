/*
 * Stand-in for the Charkhune seller (billing) API https://seller.melsafen.com/ws/androidpublisher/v2/
 * (CharkhunePurchaseHelper.checkSubscription). Subscriptions are kept by purchase token; every token it
 * doesn't know answers 404, so nobody is subscribed unless a test's own call to subscribe() adds one.
 * The wallpaper API's cancel endpoint (WallpaperApi) cancels through cancel().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CharkhuneSeller {
    public static final String HOST = "seller.melsafen.com";
    static final String PACKAGE = "com.example.wallpapers";

    private static final class Subscription {
        String productId;
        long start, expiry;
        boolean autoRenewing;
    }

    private static final Map<String, Subscription> BY_TOKEN = new HashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        // /ws/androidpublisher/v2/applications/{pkg}/purchases/subscriptions/{productId}/tokens/{token}
        String[] p = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        if (p.length != 11 || !"applications".equals(p[4]) || !"subscriptions".equals(p[7]) || !"tokens".equals(p[9])) {
            StandIns.send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
            return;
        }
        if (query == null || !query.matches("(.*&)?access_token=[^&]+.*")) {
            StandIns.send(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
            return;
        }
        Subscription s;
        synchronized (CharkhuneSeller.class) {
            s = PACKAGE.equals(p[5]) ? BY_TOKEN.get(p[10]) : null;
        }
        if (s == null || !s.productId.equals(p[8])) {
            StandIns.send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"The subscription purchase token was not found.\"}}");
            return;
        }
        StandIns.send(exchange, 200, "application/json", "{\"kind\":\"androidpublisher#subscriptionPurchase\",\"startTimeMillis\":\"" + s.start
                + "\",\"expiryTimeMillis\":\"" + s.expiry + "\",\"autoRenewing\":" + s.autoRenewing + "}");
    }

    /** Stops renewal of the token's subscription of the product; false when there is no such subscription. */
    static synchronized boolean cancel(String packageName, String productId, String token) {
        Subscription s = PACKAGE.equals(packageName) && token != null ? BY_TOKEN.get(token) : null;
        if (s == null || !s.productId.equals(productId)) return false;
        s.autoRenewing = false;
        return true;
    }

    /** For a test's own use only: a 30-day subscription under this token. */
    public static synchronized void subscribe(String token, String productId) {
        Subscription s = new Subscription();
        s.productId = productId;
        s.start = System.currentTimeMillis();
        s.expiry = s.start + 30L * 24 * 3600 * 1000;
        s.autoRenewing = true;
        BY_TOKEN.put(token, s);
    }
}
