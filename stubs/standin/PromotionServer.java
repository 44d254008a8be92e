/*
 * Stand-in for the promotion servers of io.vada.hermes: the promotion API
 * (https://api.promotion.example/api/v2/promotion), the icon host (http://server1.promo-host.example/promo/icons/)
 * and the apk hosts (http://www.dl.farsroid.com/..., http://server1.promo-host.example/promo/apks/).
 * Builds the promotion JSON from a small data set of its own, draws each app's icon as a solid PNG and
 * serves each app's apk (tiny aapt-made packages in stubs/standin/promo/) with HEAD and Range (206) support.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the promotion API, icon and apk hosts from four fixed apps. The API path gets a
 * promotion JSON built on each call. An icon path gets a 96x96 solid PNG in the app's colour. A
 * URL equal to an app's url gets that package's apk, read from disk on each request. The JSON's
 * gid, valid_date and time_stamp are fixed text, so they are the same on every call.
 */
public final class PromotionServer {
    public static final String API_HOST = "api.promotion.example";
    public static final String PROMO_HOST = "server1.promo-host.example";
    public static final String DL_HOST = "www.dl.farsroid.com";
    static final String VERSION = "2.1";

    static final class App {
        String gid, title, category, packageName, version, url, price;
        int icon, color;
        String group;
    }

    private final List<App> apps = new ArrayList<>();

    PromotionServer() {
        add(null, "3454", "کچل خان", "سرگرمی", "com.errorsevendev.games.hexasmashPro", "1.03",
                "http://" + DL_HOST + "/game/Hexasmash-Pro-1.03(Farsroid.com).apk", null, 0, 0xe53935);
        add(null, "2578", "ساندیس خور", "آموزشی", "io.vada.app2", "5.9",
                "http://" + DL_HOST + "/app.apk", "5000", 1, 0x43a047);
        add("5gtsdwg5", "5gtg5", "دخترانه", "film", "io.vada.app3", "9.7",
                "http://" + PROMO_HOST + "/promo/apks/app3.apk", null, 2, 0x1e88e5);
        add("5gtsdwg5", "5rwe6", "app 4 in group 2", "film", "io.vada.app4", "5.36",
                "http://" + PROMO_HOST + "/promo/apks/app4.apk", null, 4, 0xfdd835);
    }

    private void add(String group, String gid, String title, String category, String packageName, String version,
                     String url, String price, int icon, int color) {
        App a = new App();
        a.group = group;
        a.gid = gid;
        a.title = title;
        a.category = category;
        a.packageName = packageName;
        a.version = version;
        a.url = url;
        a.price = price;
        a.icon = icon;
        a.color = color;
        apps.add(a);
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*$", "");
        String path = exchange.getRequestURI().getPath();
        if (host.equals(API_HOST) && path.equals("/api/v2/promotion")) {
            StandIns.send(exchange, 200, "application/json", promotionJson());
            return;
        }
        for (App a : apps) {
            if (path.equals("/promo/icons/icon_" + a.icon + ".png") && host.equals(PROMO_HOST)) {
                StandIns.send(exchange, 200, "image/png", WallpaperApi.Color.png(96, 96, a.color));
                return;
            }
            if (("http://" + host + path).equals(a.url)) {
                sendFile(exchange, Files.readAllBytes(Paths.get("stubs/standin/promo/" + a.packageName + ".apk")));
                return;
            }
        }
        StandIns.send(exchange, 404, "text/plain", "not found: " + path);
    }

    private String promotionJson() {
        StringBuilder cards = new StringBuilder();
        String openGroup = null;
        for (App a : apps) {
            // Runs of consecutive apps with the same non-null group are wrapped in one type-0
            // card. The last two apps share group 5gtsdwg5, so they come out as one group card
            // holding two app cards, after the two ungrouped cards.
            if (openGroup != null && !openGroup.equals(a.group)) {
                cards.append("]}");
                openGroup = null;
            }
            if (cards.length() > 0 && cards.charAt(cards.length() - 1) != '[') cards.append(',');
            if (a.group != null && openGroup == null) {
                openGroup = a.group;
                cards.append("{\"type\":0,\"gid\":").append(str(a.group)).append(",\"cards\":[");
            }
            cards.append("{\"type\":1,\"gid\":").append(str(a.gid))
                    .append(",\"title\":").append(str(a.title))
                    .append(",\"icon\":").append(str("http://" + PROMO_HOST + "/promo/icons/icon_" + a.icon + ".png"))
                    .append(",\"description\":").append(str("About " + a.packageName))
                    .append(",\"package_name\":").append(str(a.packageName))
                    .append(",\"version\":").append(str(a.version))
                    .append(",\"url\":").append(str(a.url))
                    .append(",\"price\":").append(a.price == null ? "null" : str(a.price))
                    .append(",\"pin\":-1,\"category\":").append(str(a.category))
                    .append(",\"in_app_purchase\":false}");
        }
        if (openGroup != null) cards.append("]}");
        return "{\"type\":0,\"gid\":\"2sd578\",\"version\":" + str(VERSION)
                + ",\"valid_date\":\"2016-12-2\",\"time_stamp\":\"2016-12-2\",\"cards\":[" + cards + "]}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Whole file (200) or the asked byte range (206, Content-Range); HEAD gets the headers only. */
    private static void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        long from = 0, to = file.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] p = range.substring(6).split("-", -1);
            from = Long.parseLong(p[0]);
            if (!p[1].isEmpty()) to = Math.min(to, Long.parseLong(p[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                StandIns.send(exchange, 416, "text/plain", "");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = (int) (to - from + 1);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, (int) from, length);
        }
    }
}
