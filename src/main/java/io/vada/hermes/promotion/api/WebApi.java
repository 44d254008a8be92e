/*
 * Network access for the promotion feature: loadImage fetches bitmaps through a Volley queue,
 * fetchPromotions downloads the promotion JSON with OkHttp, and checkVersion answers from a
 * built-in JSON string. Results go back through listeners: BitmapLoadingListener for images and
 * WebResponseListener for JSON, whose onSuccess receives the raw text for the caller to parse. The
 * Volley queue is created on the first image load and reused after that, while each promotion
 * fetch builds its own OkHttpClient.
 */
package io.vada.hermes.promotion.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.promotion.interfaces.BitmapLoadingListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebApi {

    private Context context;
    /**
     * Null until the first loadImage call, then shared by all later image requests.
     */
    private RequestQueue queue;

    public WebApi(Context context) {
        this.context = context;
    }

    /**
     * Returns a nested promotion document. The root has type 0 and a cards array whose type 1
     * entries carry app fields such as package_name, url, price and pin, while a type 0 entry
     * holds its own cards array one level deeper. The string is logged before it is returned.
     */
    private static String getPromotionJson() {
        String json = "" +
                "{\n" +
                "\t\"type\": 0,\n" +
                "\t\"gid\": \"2sd578\",\n" +
                "\t\"version\": \"2.1\",\n" +
                "\t\"valid_date\": \"2016-12-2\",\n" +
                "\t\"time_stamp\": \"2016-12-2\",\n" +
                "\t\"cards\": [{\n" +
                "\t\t\"type\": 1,\n" +
                "\t\t\"gid\": \"3454\",\n" +
                "\t\t\"title\": \"کچل خان\",\n" +
                "\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_0.png\",\n" +
                "\t\t\"description\": \"برنامه ای در مورد کچل های تنبل\",\n" +
                "\t\t\"package_name\": \"com.errorsevendev.games.hexasmashPro\",\n" +
                "\t\t\"version\": \"2.3\",\n" +
                "\t\t\"url\": \"http://www.dl.farsroid.com/game/Hexasmash-Pro-1.03(Farsroid.com).apk\",\n" +
                "\t\t\"price\": null,\n" +
                "\t\t\"pin\": -1,\n" +
                "\t\t\"category\": \"سرگرمی\",\n" +
                "\t\t\"in_app_purchase\": false\n" +
                "\t}, {\n" +
                "\t\t\"type\": 1,\n" +
                "\t\t\"gid\": \"2578\",\n" +
                "\t\t\"title\": \"ساندیس خور\",\n" +
                "\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_1.png\",\n" +
                "\t\t\"description\": \"آشنایی با ساندیس خورها و شیوه های رفتاری آنها\",\n" +
                "\t\t\"package_name\": \"io.vada.app2\",\n" +
                "\t\t\"version\": \"5.9\",\n" +
                "\t\t\"url\": \"http://www.dl.farsroid.com/app.apk\",\n" +
                "\t\t\"price\": \"5000\",\n" +
                "\t\t\"pin\": -1,\n" +
                "\t\t\"category\": \"آموزشی\",\n" +
                "\t\t\"in_app_purchase\": false\n" +
                "\t}, {\n" +
                "\t\t\"type\": 0,\n" +
                "\t\t\"gid\": \"5gtsdwg5\",\n" +
                "\t\t\"valid_date\": \"2016-12-2\",\n" +
                "\t\t\"time_stamp\": \"2016-12-2\",\n" +
                "\t\t\"cards\": [{\n" +
                "\t\t\t\"type\": 1,\n" +
                "\t\t\t\"gid\": \"5gtg5\",\n" +
                "\t\t\t\"title\": \"دخترانه\",\n" +
                "\t\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_2.png\",\n" +
                "\t\t\t\"description\": \"رفتارشناسی دخترهای نمونه\",\n" +
                "\t\t\t\"package_name\": \"io.vada.app3\",\n" +
                "\t\t\t\"version\": \"9.7\",\n" +
                "\t\t\t\"url\": \"http://server1.promo-host.example/promo/icons/app.apk\",\n" +
                "\t\t\t\"price\": null,\n" +
                "\t\t\t\"pin\": -1,\n" +
                "\t\t\t\"category\": \"film\",\n" +
                "\t\t\t\"in_app_purchase\": false\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type\": 1,\n" +
                "\t\t\t\"gid\": \"5rwe6\",\n" +
                "\t\t\t\"title\": \"app 4 in group 2\",\n" +
                "\t\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_4.png\",\n" +
                "\t\t\t\"description\": \"description of app 4 in group 2\",\n" +
                "\t\t\t\"package_name\": \"io.vada.app4\",\n" +
                "\t\t\t\"version\": \"5.36\",\n" +
                "\t\t\t\"url\": \"http://server1.promo-host.example/promo/icons/app.apk\",\n" +
                "\t\t\t\"price\": null,\n" +
                "\t\t\t\"pin\": -1,\n" +
                "\t\t\t\"category\": \"film\",\n" +
                "\t\t\t\"in_app_purchase\": false\n" +
                "\t\t}]\n" +
                "\t}, {\n" +
                "\t\t\"type\": 1,\n" +
                "\t\t\"gid\": \"344ju54\",\n" +
                "\t\t\"title\": \" 2کچل خان\",\n" +
                "\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_0.png\",\n" +
                "\t\t\"description\": \"برنامه ای در مورد کچل های تنبل\",\n" +
                "\t\t\"package_name\": \"io.vada.app5\",\n" +
                "\t\t\"version\": \"22.3\",\n" +
                "\t\t\"url\": \"http://www.dl.farsroid.com/game/Hexasmash-Pro-1.03(Farsroid.com).apk\",\n" +
                "\t\t\"price\": null,\n" +
                "\t\t\"pin\": -1,\n" +
                "\t\t\"category\": \"سرگرمی\",\n" +
                "\t\t\"in_app_purchase\": false\n" +
                "\t}, {\n" +
                "\t\t\"type\": 1,\n" +
                "\t\t\"gid\": \"34s4ju54\",\n" +
                "\t\t\"title\": \" 3کچل خان\",\n" +
                "\t\t\"icon\": \"http://server1.promo-host.example/promo/icons/icon_0.png\",\n" +
                "\t\t\"description\": \"برنامه ای در مورد کچل های تنبل\",\n" +
                "\t\t\"package_name\": \"com.google.android.apps.currents\",\n" +
                "\t\t\"version\": \"3.3\",\n" +
                "\t\t\"url\": \"http://www.dl.farsroid.com/app/Google-Currents-2.3.0(www.farsroid.com).apk\",\n" +
                "\t\t\"price\": null,\n" +
                "\t\t\"pin\": -1,\n" +
                "\t\t\"category\": \"سرگرمی\",\n" +
                "\t\t\"in_app_purchase\": false\n" +
                "\t}]\n" +
                "}";

        Log.d("salamsalam",json);
        return json;
    }

    /**
     * Asynchronous: returns at once and reports through the listener, which Volley calls on the
     * main thread; with a null listener the outcome is only logged.
     */
    public void loadImage(final String url, final BitmapLoadingListener listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // Max width and height of 0 make Volley decode at full size, so FIT_CENTER has no effect;
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 icon takes 20,000 bytes.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                HermesLog.info("WebApi", "Bitmap loaded successfully from web, url = " + url);

                if (listener != null) {
                    listener.onBitmapLoaded(url, bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HermesLog.error("WebApi", error.toString());

                if (listener != null) {
                    listener.onBitmapFailed(url, error);
                }
            }
        }) {
            // Headers sent with every image fetch; overriding getHeaders replaces the empty map
            // that Volley's Request returns by default.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                return params;
            }
        };
        // 30 s first timeout, one retry, backoff multiplier 1: Volley grows the timeout by timeout
        // times multiplier, so the retry waits 30 + 30 = 60 s, about 90 s in all before
        // onErrorResponse.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1);
        imageRequest.setRetryPolicy(defaultRetryPolicy);
        //start the image Request
        queue.add(imageRequest);
    }

    /**
     * Performs an asynchronous GET and returns at once; the listener is called on an OkHttp worker
     * thread, not the main thread, and is used without a null check, so it must be non-null. The
     * JSON from getPromotionJson is only logged here.
     */
    public void fetchPromotions(final WebResponseListener listener) {
        Log.d("WebApi","response: "+getPromotionJson());

        Log.d("API", "dorequest: " + System.currentTimeMillis());

        // A new client per call, with 10 s limits each for connecting, writing and reading, so a
        // server that stalls in any of these steps ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://api.promotion.example/api/v2/promotion")
                .build();
        client.newCall(request).enqueue(new Callback() {
            // Called for network-level failures such as timeouts or unreachable hosts; the
            // exception is passed on unchanged.
            @Override
            public void onFailure(Call call, IOException ex) {
                Log.d("API", "onFail: " + System.currentTimeMillis());
                listener.onFailure(ex);
                ex.printStackTrace();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // A non-2xx status still arrives here, so it is turned into a generic failure; the
                // response is closed because its body is never read.
                if (!response.isSuccessful()) {
                    Log.d("API", "onResponseFail: " + System.currentTimeMillis());
                    response.close();
                    listener.onFailure(new Exception("Failed to send request"));
                } else try {
                    Log.d("API", "onResponseSuccess: " + System.currentTimeMillis());
                    // string() reads the whole body into memory and closes the response; an
                    // IOException while reading is reported as a failure.
                    listener.onSuccess(response.body().string());
                } catch (IOException ex) {
                    listener.onFailure(ex);
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * isNew true gives new_version "2.2", false gives new_version null; the two shapes differ only
     * in whether that field is a string or null.
     */
    private String getVersionJson(final boolean isNew) {

        if (isNew)
            return "{\n " +
                    "\"new_version\":\"2.2\" \n}";
        else
            return "{\n" +
                    " \"new_version\":null\n}";
    }

    /**
     * Runs synchronously on the caller's thread and never calls onFailure; a null listener makes
     * it a no-op.
     */
    public void checkVersion(final WebResponseListener listener, String currentVersion) {
        // the version check currently always reports a new version
        if (listener != null) listener.onSuccess(getVersionJson(true));
    }

    /**
     * Callback for JSON requests: onSuccess gets the raw body text, onFailure the cause, and
     * fetchPromotions reports each request through one of the two.
     */
    public interface WebResponseListener {
        void onSuccess(String result);
        void onFailure(Exception ex);
    }
}
