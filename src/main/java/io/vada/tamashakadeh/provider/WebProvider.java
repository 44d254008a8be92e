/*
 * Builds addresses for a wallpaper REST API and sends each one as a GET request through OkHttp.
 * The raw response text, or an error, comes back through WebResponseListener. Every public fetch
 * or report method only assembles a URL string and passes it to doRequest. Some of those URLs
 * carry the Android device id from Util, which is the only thing the Context is used for. Requests
 * are enqueued, so results arrive later on OkHttp's background thread, not on the caller's thread.
 */
package io.vada.tamashakadeh.provider;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import io.vada.tamashakadeh.manager.ApiManager;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebProvider {

    /**
     * Kept only so Util.getAndroidId can add this device's id to the data and rate URLs.
     */
    private Context context;


    public WebProvider(Context context) {
        this.context = context;
    }

    public void fetchCategories(WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/categories   ");
    }

    public void fetchAllWallpapersCount(ApiManager apiManager, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/allwallpaperscount");
    }

    /**
     * The device id and the wallpaper's image value are joined into the query string as given.
     * Only the id and image getters of Wallpaper are read.
     */
    public void fetchWallpaperData(Wallpaper wallpaper, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/wallpapers/" + wallpaper.getId()
                + "/data?device_id=" + Util.getAndroidId(context)
                + "&wallpaper_image=" + wallpaper.getImage());
    }

    /**
     * Uri.encode turns spaces and reserved characters into percent escapes, so "blue sky" on page
     * 2 is sent as q=blue%20sky&page=2.
     */
    public void search(String query, int page, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/search?q=" + Uri.encode(query) + "&page=" + page);
    }

    /**
     * For example, categoryId 7, sort "new", page 2 and onlyHD true give
     * .../categories/7/wallpapers?page=2&order_by=new&hd=true. With onlyHD false the hd parameter
     * is left out entirely.
     */
    public void fetchCategoryWallpapers(int categoryId, String sort, int page, boolean onlyHD, WebResponseListener listener) {
        String request = "https://api.wallpapers.example/api/v2/categories/" + categoryId
                + "/wallpapers?page=" + page
                + "&order_by=" + sort;

        if (onlyHD) {
            request = request.concat("&hd=true");
        }
        doRequest(listener, request);
    }

    /**
     * Builds the same query as the category listing, but without a category path segment, so page
     * 1 with sort "top" gives wallpapers?page=1&order_by=top.
     */
    public void fetchWallpapers(int page, String sort, boolean onlyHD, WebResponseListener listener) {
        String request = "https://api.wallpapers.example/api/v2/wallpapers?page=" + page
                + "&order_by=" + sort;
        if (onlyHD) {
            request = request.concat("&hd=true");
        }
        doRequest(listener, request);
    }

    public void fetchRandomWallpaper(String sort, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/wallpapers/random?");
    }

    /**
     * The rate value is sent exactly as passed, with no range check here. It sits beside the
     * device id and image value, like the data request.
     */
    public void rateWallpaper(Wallpaper wallpaper, int rate, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/wallpapers/" + wallpaper.getId()
                + "/rate?device_id=" + Util.getAndroidId(context)
                + "&rate=" + rate
                + "&wallpaper_image=" + wallpaper.getImage());
    }

    /**
     * Sends only the wallpaper id in the path. The listener receives whatever body the server
     * returns.
     */
    public void setDownloadCount(int wallpaperId, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/wallpapers/" + wallpaperId + "/setdownloadcount");
    }

    public void setAsWallpaperCount(int wallpaperId, WebResponseListener listener) {
        doRequest(listener, "https://api.wallpapers.example/api/v2/wallpapers/" + wallpaperId + "/setaswallpapercount");
    }

    // Sends a GET request and reports the body or the failure to the listener.
    public void doRequest(final WebResponseListener listener, String url) {
        // Timestamps logged at the start and in each callback make it possible to measure
        // round-trip time in the log.
        Log.d("API", "dorequest: " + System.currentTimeMillis());
        // A new client with 10-second connect, write and read timeouts is built on every call, so
        // each request has its own client and limits. A stalled phase fails after 10 seconds and
        // goes to onFailure.
        new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Reached for transport problems such as no network, a timeout or a
                        // cancelled call. The IOException is passed to the listener unchanged.
                        Log.d("API", "onFail: " + System.currentTimeMillis());
                        listener.onFailure(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any non-2xx status counts as a failure. The response is closed here
                        // because its body is never read. The listener gets a generic Exception,
                        // not the status code.
                        if (!response.isSuccessful()) {
                            Log.d("API", "onResponseFail: " + System.currentTimeMillis());
                            response.close();
                            listener.onFailure(new Exception("Failed to send request"));
                        } else {
                            try {
                                Log.d("API", "onResponseSuccess: " + System.currentTimeMillis());
                                // string() reads the whole body into memory and closes it. A read
                                // error during that goes to the catch below, so each request ends
                                // in a single listener call.
                                listener.onResponse(response.body().string());
                            } catch (IOException e) {
                                listener.onFailure(e);
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Both methods are called on OkHttp's background thread, so an implementer that touches views
     * must post back to the main thread.
     */
    public interface WebResponseListener {
        void onResponse(String response);

        void onFailure(Exception e);
    }
}
