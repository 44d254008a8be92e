/*
 * Sends each API request through a new WebProvider and passes the raw response string, or the
 * exception, to the caller's ApiResultListener. Each request method first stores its listener in
 * the one shared field, then passes this object to WebProvider as its response listener.
 * onResponse and onFailure therefore reach whichever listener was stored last. A listener must be
 * set by one of these methods before WebProvider calls back, and one instance serves one request
 * at a time; DataManager creates a new instance for every call.
 */
package io.vada.tamashakadeh.manager;

import android.content.Context;

import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.provider.WebProvider;

public class ApiManager implements WebProvider.WebResponseListener {
    private ApiResultListener resultListener;
    private Context context;

    public static ApiManager newInstance(Context context) {
        return new ApiManager(context);
    }

    public ApiManager(Context context) {
        this.context = context;
    }

    public void fetchWallpapers(int categoryId, String order, int page, boolean refresh, ApiResultListener resultListener) {
        this.resultListener = resultListener;
        // A categoryId of -1 means all categories, and if page is also -1 a single random
        // wallpaper is fetched in the given order without using refresh. For example, (-1, "date",
        // -1, false) fetches a random wallpaper, (-1, "date", 3, true) fetches page 3 of all
        // wallpapers, and (7, "rate", 3, true) fetches page 3 of category 7.
        if (categoryId == -1) {
            if (page == -1) {
                new WebProvider(context).fetchRandomWallpaper(order, this);
            } else {
                new WebProvider(context).fetchWallpapers(page, order, refresh, this);
            }
        } else {
            new WebProvider(context).fetchCategoryWallpapers(categoryId, order, page, refresh, this);
        }
    }

    public void fetchWallpaperData(Wallpaper item, ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).fetchWallpaperData(item, this);
    }

    public void searchWallpapers(String query, int page, ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).search(query, page, this);
    }

    /**
     * Returns true as soon as the request is started; the outcome arrives later through
     * resultListener.
     */
    public boolean rateWallpaper(Wallpaper item, int value, ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).rateWallpaper(item, value, this);
        return true;
    }

    public void fetchCategories(ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).fetchCategories(this);
    }

    public void sendDownload(int id, ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).setDownloadCount(id , this);
    }

    public void sendSetAsWallpaper(int id,ApiResultListener resultListener) {
        this.resultListener = resultListener;
        new WebProvider(context).setAsWallpaperCount(id , this);
    }

    @Override
    public void onResponse(String response) {
        this.resultListener.onSuccess(response);
    }

    @Override
    public void onFailure(Exception e) {
        this.resultListener.onError(e);
    }

    public void fetchWallpaperCount(ApiResultListener resultListener) {

        this.resultListener = resultListener;
        // This object is passed for both listener parameters.
        new WebProvider(this.context).fetchAllWallpapersCount(this, this);
    }

    public interface ApiResultListener {
        void onSuccess(String response);
        void onError(Exception e);
    }
}
