/*
 * Stand-in for the wallpaper API server api.wallpapers.example/api/v2/ (https for the app's
 * provider.WebProvider). Serves categories, paged wallpaper lists (by date or rate, HD only), random,
 * search, wallpaper data, rating, download / set-as-wallpaper counts and the all-wallpapers count
 * from a small data set of its own, and the wallpaper and category images as solid-colour PNGs
 * under /images/ on the same host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves seven categories and thirty wallpapers (ids 101 to 130), all built in the constructor.
 * Each request runs under the instance lock, and ratings and counters live only in memory. Paths
 * under /api/v2/ go through route, which gives JSON, or null for a 404. Paths under /images/ get
 * solid-colour PNGs sized by file name.
 */
public final class WallpaperApi {
    public static final String HOST = "api.wallpapers.example";
    static final int PAGE_SIZE = 12;

    private static final class Cat {
        int id, type, color;
        String title, description;
        boolean special;
    }

    private static final class Wp {
        int id, color, categoryId, downloads, setAsWallpaper;
        boolean hd;
        String mainTitle, subTitle, description, releasedAt, createdAt;
        double ratingSum;
        int ratingCount;
        final Map<String, Integer> ratingsByDevice = new HashMap<>();
        final List<Integer> tags = new ArrayList<>();

        double rate() {
            return ratingCount == 0 ? 0 : Math.round(ratingSum * 100 / ratingCount) / 100.0;
        }
    }

    private final List<Cat> categories = new ArrayList<>();
    private final List<Wp> wallpapers = new ArrayList<>();
    private final Random random = new Random();

    WallpaperApi() {
        // type 1 = category, 2 = theme (colour), 3 = feature
        addCategory(1, 1, "Nature", "Forests, seas and mountains", 0x2e7d32, false);
        addCategory(2, 1, "Cities", "Streets and skylines", 0x546e7a, false);
        addCategory(3, 1, "Animals", "Wild and tame", 0x8d6e63, false);
        addCategory(4, 2, "Blue", "Blue wallpapers", 0x1565c0, false);
        addCategory(5, 2, "Red", "Red wallpapers", 0xc62828, false);
        addCategory(6, 3, "Editor's choice", "Picked by the editors", 0xf9a825, true);
        addCategory(7, 3, "Minimal", "Plain and calm", 0x9e9e9e, false);
        String[] subjects = {"Forest", "Lake", "Peak", "Street", "Bridge", "Tower", "Cat", "Horse", "Eagle", "Dune"};
        for (int i = 0; i < 30; i++) {
            Wp w = new Wp();
            w.id = 101 + i;
            // Wallpaper i gets category 1 + i % 3, theme 4 or 5 by parity, tag 6 when i % 5 == 0
            // and tag 7 when i % 4 == 1, and is HD when i % 3 == 0, which gives ten HD wallpapers.
            // For example, i = 5 gives id 106 in category 3, not HD, with tags 3, 5, 6 and 7.
            w.categoryId = 1 + i % 3;
            w.hd = i % 3 == 0;
            w.mainTitle = subjects[i % 10] + " " + (i / 10 + 1);
            w.subTitle = categoryById(w.categoryId).title;
            w.description = i % 4 == 0 ? "" : "A picture of " + subjects[i % 10].toLowerCase(Locale.ROOT);
            w.releasedAt = String.format(Locale.ROOT, "2016-%02d-%02d %02d:00:00", 10 + i / 28, 1 + i % 28, 8 + i % 12);
            w.createdAt = w.releasedAt;
            // start with three ratings whose average is 1.0 .. 5.0
            w.ratingCount = 3;
            // For i = 3, (3 * 7) % 41 = 21, so the starting average is 1 + 2.1 = 3.1 and the sum
            // is about 9.3 over three ratings.
            w.ratingSum = 3 * (1 + (i * 7) % 41 / 10.0);
            w.color = Color.hsv((i * 37) % 360);
            w.tags.add(w.categoryId);
            w.tags.add(i % 2 == 0 ? 4 : 5);
            if (i % 5 == 0) w.tags.add(6);
            if (i % 4 == 1) w.tags.add(7);
            wallpapers.add(w);
        }
    }

    private void addCategory(int id, int type, String title, String description, int color, boolean special) {
        Cat c = new Cat();
        c.id = id;
        c.type = type;
        c.title = title;
        c.description = description;
        c.color = color;
        c.special = special;
        categories.add(c);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
            return;
        }
        if (!path.startsWith("/api/v2/")) {
            StandIns.send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
            return;
        }
        String body = route(path.substring("/api/v2/".length()).split("/"), query);
        if (body == null) StandIns.send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
        else StandIns.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** One case per endpoint; answers null for an unknown path. */
    private String route(String[] p, Map<String, String> q) {
        switch (p[0]) {
            case "categories":
                if (p.length == 1) return categoriesJson();
                if (p.length == 3 && p[2].equals("wallpapers")) {
                    Cat c = categoryById(toInt(p[1], 0));
                    return c == null ? null : page(filtered(c.id, q), q);
                }
                return null;
            case "wallpapers":
                if (p.length == 1) return page(filtered(null, q), q);
                if (p.length == 2 && p[1].equals("random")) return wallpaperJson(wallpapers.get(random.nextInt(wallpapers.size())));
                Wp w = p.length == 3 ? wallpaperById(toInt(p[1], 0)) : null;
                if (w == null) return null;
                switch (p[2]) {
                    case "data":
                        return dataJson(w);
                    case "rate":
                        int rate = Math.max(1, Math.min(5, toInt(q.get("rate"), 0)));
                        // Each device_id counts once: a repeat rating replaces its old value in
                        // the sum and leaves the count as it is. A missing device_id is keyed as
                        // the text "null". For example, wallpaper 101 starts at sum 3 over 3. A
                        // new device rating 5 gives 8 / 4 = 2.0, and the same device then rating 1
                        // gives 4 / 4 = 1.0.
                        Integer old = w.ratingsByDevice.put(String.valueOf(q.get("device_id")), rate);
                        if (old == null) w.ratingCount++;
                        else w.ratingSum -= old;
                        w.ratingSum += rate;
                        return "{\"rate\":" + w.rate() + "}";
                    case "setdownloadcount":
                        return "{\"id\":" + w.id + ",\"download_count\":" + (++w.downloads) + "}";
                    case "setaswallpapercount":
                        return "{\"id\":" + w.id + ",\"set_as_wallpaper_count\":" + (++w.setAsWallpaper) + "}";
                    default:
                        return null;
                }
            case "search":
                String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                List<Wp> found = new ArrayList<>();
                for (Wp x : wallpapers) {
                    StringBuilder names = new StringBuilder(x.mainTitle + " " + x.subTitle);
                    for (int tag : x.tags) names.append(' ').append(categoryById(tag).title);
                    if (!text.isEmpty() && names.toString().toLowerCase(Locale.ROOT).contains(text)) found.add(x);
                }
                return page(sorted(found, "date"), q);
            case "allwallpaperscount":
                return "{\"all_wallpapers_count\":" + wallpapers.size() + "}";
            case "payment":
                // /api/v2/payment/charkhooneh/cancel: "{}" once the seller stops the token's subscription
                if (p.length == 3 && p[1].equals("charkhooneh") && p[2].equals("cancel"))
                    return CharkhuneSeller.cancel(q.get("package"), q.get("product_id"), q.get("token")) ? "{}" : "{\"error\":\"subscription not found\"}";
                return null;
            default:
                return null;
        }
    }

    /** Wallpapers of a category (null = all), HD only when hd=true, sorted by order_by. */
    private List<Wp> filtered(Integer categoryId, Map<String, String> q) {
        List<Wp> list = new ArrayList<>();
        for (Wp w : wallpapers) {
            if (categoryId != null && !w.tags.contains(categoryId)) continue;
            if ("true".equals(q.get("hd")) && !w.hd) continue;
            list.add(w);
        }
        return sorted(list, q.getOrDefault("order_by", "date"));
    }

    private static List<Wp> sorted(List<Wp> list, String order) {
        Comparator<Wp> byDate = Comparator.comparing((Wp w) -> w.releasedAt).reversed();
        // Sorting by "rate" puts the highest average first, with ties newest first. Any other or
        // missing order_by sorts by released_at newest first; the text has a fixed width, so it
        // sorts in date order.
        list.sort("rate".equals(order) ? Comparator.comparingDouble(Wp::rate).reversed().thenComparing(byDate) : byDate);
        return list;
    }

    private String page(List<Wp> list, Map<String, String> q) {
        int page = Math.max(1, toInt(q.get("page"), 1));
        StringBuilder sb = new StringBuilder("{\"current_page\":" + page + ",\"per_page\":" + PAGE_SIZE + ",\"total\":" + list.size() + ",\"data\":[");
        // Page n covers indices (n - 1) * 12 up to n * 12, and a missing, unparsable or sub-1 page
        // becomes 1. With all 30 wallpapers, page 3 holds indices 24 to 29, and page 4 has an
        // empty data array while total is still 30.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            if (i > (page - 1) * PAGE_SIZE) sb.append(',');
            sb.append(wallpaperJson(list.get(i)));
        }
        return sb.append("]}").toString();
    }

    private String categoriesJson() {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (Cat c : categories) {
            int count = 0;
            double rateSum = 0;
            for (Wp w : wallpapers) {
                if (w.tags.contains(c.id)) {
                    count++;
                    rateSum += w.rate();
                }
            }
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"id\":").append(c.id)
                    .append(",\"title\":").append(str(c.title))
                    .append(",\"icon\":").append(str("http://" + HOST + "/images/category/" + c.id + ".png"))
                    .append(",\"color\":").append(str(String.format("#%06x", c.color)))
                    .append(",\"description\":").append(str(c.description))
                    .append(",\"all_wallpapers_count\":").append(count)
                    .append(",\"rate\":").append(count == 0 ? 0 : Math.round(rateSum * 100 / count) / 100.0)
                    .append(",\"type\":").append(c.type)
                    .append(",\"is_special\":").append(c.special)
                    .append('}');
        }
        return sb.append("]}").toString();
    }

    private String wallpaperJson(Wp w) {
        String base = "http://" + HOST + "/images/" + w.id + "/";
        return "{\"id\":" + w.id
                + ",\"hd\":" + w.hd
                + ",\"description\":" + str(w.description)
                + ",\"rate\":" + w.rate()
                + ",\"category_id\":" + w.categoryId
                + ",\"category_name\":" + str(categoryById(w.categoryId).title)
                + ",\"image\":" + str(base + "image.png")
                + ",\"image_origin\":" + str(base + "origin.png")
                + ",\"image_hd\":" + str(w.hd ? base + "hd.png" : "")
                + ",\"image_medium\":" + str(base + "medium.png")
                + ",\"image_xmedium\":" + str(base + "xmedium.png")
                + ",\"image_small\":" + str(base + "small.png")
                + ",\"image_xsmall\":" + str(base + "xsmall.png")
                + ",\"main_title\":" + str(w.mainTitle)
                + ",\"sub_title\":" + str(w.subTitle)
                + ",\"released_at\":" + str(w.releasedAt)
                + ",\"created_at\":" + str(w.createdAt)
                + "}";
    }

    private String dataJson(Wp w) {
        StringBuilder sb = new StringBuilder("{\"rate\":" + w.rate() + ",\"download_count\":" + w.downloads
                + ",\"set_as_wallpaper_count\":" + w.setAsWallpaper + ",\"tags\":[");
        for (int i = 0; i < w.tags.size(); i++) {
            Cat c = categoryById(w.tags.get(i));
            sb.append(i > 0 ? "," : "").append("{\"category_id\":").append(c.id).append(",\"category_name\":").append(str(c.title)).append('}');
        }
        return sb.append("]}").toString();
    }

    /** /images/{id}/{size}.png for wallpapers, /images/category/{id}.png for category icons. */
    private void image(HttpExchange exchange, String rest) throws IOException {
        String[] p = rest.split("/");
        int[] size = null;
        int color = 0;
        if (p.length == 2 && p[0].equals("category") && categoryById(toInt(p[1].replace(".png", ""), 0)) != null) {
            color = categoryById(toInt(p[1].replace(".png", ""), 0)).color;
            size = new int[]{128, 128};
        } else if (p.length == 2 && wallpaperById(toInt(p[0], 0)) != null) {
            color = wallpaperById(toInt(p[0], 0)).color;
            switch (p[1]) {
                case "xsmall.png": size = new int[]{45, 80}; break;
                case "small.png": size = new int[]{90, 160}; break;
                case "medium.png": size = new int[]{135, 240}; break;
                case "xmedium.png": size = new int[]{180, 320}; break;
                case "image.png":
                case "origin.png": size = new int[]{270, 480}; break;
                case "hd.png": size = new int[]{540, 960}; break;
                default: break;
            }
        }
        if (size == null) StandIns.send(exchange, 404, "text/plain", "no image");
        else StandIns.send(exchange, 200, "image/png", Color.png(size[0], size[1], color));
    }

    private Cat categoryById(int id) {
        for (Cat c : categories) if (c.id == id) return c;
        return null;
    }

    private Wp wallpaperById(int id) {
        for (Wp w : wallpapers) if (w.id == id) return w;
        return null;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** Colours and solid-colour PNG files. */
    static final class Color {
        static int hsv(int hue) {
            float h = hue / 60f;
            // Turns a hue into a full-saturation RGB colour. For example, hue 90 gives h = 1.5 and
            // x = round(255 * 0.5) = 128, and sector 1 then gives 0x80ff00.
            int x = Math.round(255 * (1 - Math.abs(h % 2 - 1)));
            int[][] rgb = {{255, x, 0}, {x, 255, 0}, {0, 255, x}, {0, x, 255}, {x, 0, 255}, {255, 0, x}};
            int[] c = rgb[(int) h % 6];
            return c[0] << 16 | c[1] << 8 | c[2];
        }

        static byte[] png(int width, int height, int rgb) throws IOException {
            // Each row starts with a zero filter byte (the array default), followed by width RGB
            // triples. IHDR declares bit depth 8, colour type 2 (truecolour) and no interlace.
            byte[] raw = new byte[height * (1 + width * 3)];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int at = y * (1 + width * 3) + 1 + x * 3;
                    raw[at] = (byte) (rgb >> 16);
                    raw[at + 1] = (byte) (rgb >> 8);
                    raw[at + 2] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                    (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            writeInt(out, data.length);
            out.write(t);
            out.write(data);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            writeInt(out, (int) crc.getValue());
        }

        private static void writeInt(ByteArrayOutputStream out, int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
        }
    }
}
