/*
 * Stand-in for the Dorsa OTP / subscription server at the fixed address 203.0.113.10:9090 (misanor's
 * WebProvider). No run may call that address: the JVM's HTTP proxy setting sends the app's requests
 * here. It runs the flow for real from its own small data set: an authentication request makes a
 * 6-digit code for a valid mobile number (kept as the operator's SMS, see smsFor), verify trades the
 * right code for an access token, and a request carrying a token is answered with the subscription
 * state of that number (an array, as the app's checkPurchase reads it). No number is subscribed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class OtpServer {
    public static final String HOST = "203.0.113.10";
    static final String BASE = "/portal/services/api/v1/client_authentication/";
    static final String APP_CODE = "1453", PRODUCT_CODE = "141295";
    static final long CODE_LIFETIME_MS = 2 * 60 * 1000;
    static final int MAX_TRIES = 3;

    private static final class Pending {
        String code;
        long expires;
        int tries;
    }

    private static final Map<String, Pending> PENDING = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Set<String> BLOCKED = new HashSet<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    static {
        BLOCKED.add("9350000000");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST") || !path.startsWith(BASE)) {
            StandIns.send(exchange, 404, "application/json", "{\"status\":\"SVC0004\"}");
            return;
        }
        Map<String, String> form = form(exchange.getRequestBody());
        String body;
        synchronized (OtpServer.class) {
            switch (path.substring(BASE.length())) {
                case "authentication_request":
                    body = form.containsKey("access_token") ? check(form) : request(form);
                    break;
                case "verify_authentication_code":
                    body = verify(form);
                    break;
                default:
                    body = "{\"status\":\"SVC0004\"}";
            }
        }
        StandIns.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private String request(Map<String, String> f) {
        String mobile = f.get("mobile_number");
        if (!APP_CODE.equals(f.get("app_code"))) return status("POL0104");
        if (mobile == null || !mobile.matches("9[0-9]{9}")) return status("SVC0002");
        if (BLOCKED.contains(mobile)) return status("POL0103");
        Pending p = new Pending();
        p.code = String.format("%06d", random.nextInt(1000000));
        p.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        PENDING.put(mobile, p);
        SMS.put(mobile, "Tamashakadeh code: " + p.code);
        return status("0");
    }

    private String verify(Map<String, String> f) {
        String mobile = f.get("mobile_number");
        if (!APP_CODE.equals(f.get("app_code"))) return status("POL0104");
        Pending p = PENDING.get(mobile);
        if (p == null || p.expires < System.currentTimeMillis()) {
            PENDING.remove(mobile);
            return status("SVC0002");
        }
        if (!p.code.equals(f.get("authentication_code"))) {
            if (++p.tries >= MAX_TRIES) {
                PENDING.remove(mobile);
                BLOCKED.add(mobile);
                return status("POL0103");
            }
            return status("SVC0001");
        }
        PENDING.remove(mobile);
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, mobile);
        return "{\"status\":\"0\",\"access_token\":\"" + token + "\"}";
    }

    /** Subscription state of the token's number for the product, as an array of one entry. */
    private String check(Map<String, String> f) {
        String mobile = TOKENS.get(f.get("access_token"));
        if (mobile == null || !mobile.equals(f.get("mobile_number"))) return "[" + status("POL0103") + "]";
        if (!PRODUCT_CODE.equals(f.get("product_code"))) return "[" + status("POL0104") + "]";
        return "[{\"status\":\"0\",\"data\":[{\"product_code\":\"" + PRODUCT_CODE + "\",\"product_status\":\"INACTIVE\"}]}]";
    }

    private static String status(String s) {
        return "{\"status\":\"" + s + "\"}";
    }

    /** The last SMS the operator (sender 3003) sent to this number, null if none. */
    public static synchronized String smsFor(String mobile) {
        return SMS.get(mobile);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        Map<String, String> map = new HashMap<>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
