/*
 * Turns UI requests into ApiManager calls, parses the raw responses with Util and delivers typed
 * results through small callback interfaces. Wallpaper pages and categories are also stored in
 * CacheManager as the raw response string. This copy is written after each successful online fetch
 * and parsed again when Util.isNetworkAvailable reports no network. The offline path can therefore
 * only return what an earlier online call stored under the same key. Image display goes through
 * the Universal Image Loader singleton, with options from ImageLoaderUtil, and every method
 * returns at once while results arrive through the callbacks.
 */
package io.vada.tamashakadeh.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.model.WallpaperData;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

public class DataManager {

    /**
     * Cache keys combine order, category id and page; for example, ORDER_BY_RATE, category 5 and
     * page 2 give "key_cache_wallpaper_rate_cat_5_page_2". A null context produces no callback.
     * order must not be null, because a switch on a null enum throws NullPointerException.
     * ignoreCache is passed to ApiManager as its refresh flag.
     */
    public static void loadWallpapers(final Category category, final int page,
                                      boolean ignoreCache, final Context context,
                                      Order order, final WallpaperResult result) {
        if (context != null) {
            if (Util.isNetworkAvailable(context)) {
                switch (order) {
                    case ORDER_BY_DATE:
                        ApiManager.newInstance(context).fetchWallpapers(category.getId(), "date", page, ignoreCache, new ApiManager.ApiResultListener() {
                            @Override
                            public void onSuccess(String response) {
                                // The result is delivered before the response is cached, so the
                                // caller gets its data even if the cache write fails.
                                ArrayList<Wallpaper> wallpapers = Util.parseWallpapers(response);
                                result.onSuccess(wallpapers);
                                // The unparsed response string is stored, not the parsed list, and
                                // the offline path parses it again.
                                CacheManager.getInstance(context).putObject(response, "key_cache_wallpaper_date_cat_" + category.getId() + "_page_" + page);
                            }

                            @Override
                            public void onError(Exception e) {
                                result.onError(e);
                            }
                        });
                        break;

                    case ORDER_BY_RATE:
                        ApiManager.newInstance(context).fetchWallpapers(category.getId(), "rate", page, ignoreCache, new ApiManager.ApiResultListener() {
                            @Override
                            public void onSuccess(String response) {
                                ArrayList<Wallpaper> wallpapers = Util.parseWallpapers(response);
                                result.onSuccess(wallpapers);
                                CacheManager.getInstance(context).putObject(response, "key_cache_wallpaper_rate_cat_" + category.getId() + "_page_" + page);
                            }

                            @Override
                            public void onError(Exception e) {
                                result.onError(e);
                            }
                        });
                        break;
                }
            } else {
                // Offline, only a page already fetched online with the same order, category and
                // page can be returned; otherwise onError is called.
                switch (order) {
                    case ORDER_BY_DATE:
                        // The cache is read twice, once for the null check and once for the value.
                        if (!(CacheManager.getInstance(context).getObject("key_cache_wallpaper_date_cat_" + category.getId() + "_page_" + page) == null)) {
                            result.onSuccess(Util.parseWallpapers((String) CacheManager.getInstance(context).getObject("key_cache_wallpaper_date_cat_" + category.getId() + "_page_" + page)));
                        } else {
                            result.onError(new Exception("cached wallpapers was null"));
                        }
                        break;
                    case ORDER_BY_RATE:
                        if (!(CacheManager.getInstance(context).getObject("key_cache_wallpaper_rate_cat_" + category.getId() + "_page_" + page) == null)) {
                            result.onSuccess(Util.parseWallpapers((String) CacheManager.getInstance(context).getObject("key_cache_wallpaper_rate_cat_" + category.getId() + "_page_" + page)));
                        } else {
                            result.onError(new Exception("cached wallpapers was null"));
                        }
                        break;
                }
            }
        }

    }

    /**
     * Fetches and parses one wallpaper's details on every call. Nothing is cached, and network
     * availability is not checked.
     */
    public static void loadWallpaperData(Context context, Wallpaper wallpaper, final WallpaperDataResult result) {
        if (context != null) {
            ApiManager.newInstance(context).fetchWallpaperData(wallpaper, new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    WallpaperData data = Util.parseWallpaperData(response);
                    result.onSuccess(data);
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        }
    }

    /**
     * Search results are neither cached nor read from the cache.
     */
    public static void searchWallpapers(Context context, String query, int page, final WallpaperResult result) {
        if (context != null) {
            ApiManager.newInstance(context).searchWallpapers(query, page, new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    ArrayList<Wallpaper> wallpapers = Util.parseWallpapers(response);
                    result.onSuccess(wallpapers);
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        }
    }

    /**
     * On success it reports the wallpaper and rating that were passed in; the response body is not
     * read.
     */
    public static void rateWallpaper(Context context, final Wallpaper wallpaper, final int rating, final RateResult result) {
        if (context != null) {
            ApiManager.newInstance(context).rateWallpaper(wallpaper, rating, new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    result.onSuccess(wallpaper, rating);
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        }
    }

    /**
     * On success the same id is passed back; the response body is ignored.
     */
    public static void sendDownload(Context context, final int id, final DownloadSentResult result) {
        if (context != null) {
            ApiManager.newInstance(context).sendDownload(id, new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    result.onSuccess(id);
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        }
    }

    public static void sendSetAsWallpaper(Context context, final int id, final SetAsWallpaperSentResult result) {
        if (context != null) {
            ApiManager.newInstance(context).sendSetAsWallpaper(id, new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    result.onSuccess(id);
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        }
    }

    /**
     * Failures are dropped, so onCount is called only after a successful response, with the count
     * that Util.updateNewWallpaperCount returns.
     */
    public static void loadWallpaperCount(final Context context,final WallpaperCountResult result) {
        ApiManager.newInstance(context).fetchWallpaperCount(new ApiManager.ApiResultListener() {
            @Override
            public void onSuccess(String response) {
                int wallpaperCount = Util.updateNewWallpaperCount(response, context);
                result.onCount(wallpaperCount);
            }


            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Online, the response is cached under "key_cache_category" only when it parses into at least
     * one category. An empty parse is reported as IllegalStateException and leaves any earlier
     * cached copy in place. Offline, the cached string is parsed with the same checkRate flag, and
     * the result goes to onSuccess even if it is empty.
     */
    public static void loadCategories(final Context context, final boolean checkRate, final CategoryResult result) {
        if (Util.isNetworkAvailable(context)) {
            ApiManager.newInstance(context).fetchCategories(new ApiManager.ApiResultListener() {
                @Override
                public void onSuccess(String response) {
                    ArrayList<Category> categories = Util.parseCategories(response, context, checkRate);

                    if (categories.size() > 0) {
                        CacheManager.getInstance(context).putObject(response, "key_cache_category");
                        result.onSuccess(categories);
                    } else {
                        result.onError(new IllegalStateException("Categories cannot be parsed!"));
                    }
                }

                @Override
                public void onError(Exception e) {
                    result.onError(e);
                }
            });
        } else {
            if (!(CacheManager.getInstance(context).getObject("key_cache_category") == null)) {
                result.onSuccess(Util.parseCategories((String) CacheManager.getInstance(context).getObject("key_cache_category"), context, checkRate));
            } else {
                result.onError(new Exception("cached categories was null"));
            }
        }
    }

    public static void displayImage(final Context context, ImageView imageView, String url, final DownloadListener listener) {
        if (context != null) {
            StorageUtils.getCacheDirectory
                    (context);
            DisplayImageOptions options = ImageLoaderUtil.initImageLoaderWithMd5(context);
            // With an ImageView the image is displayed in it; with none the image is only loaded
            // and passed to listener.onLoaded.
            if (imageView != null) {
                ImageLoader.getInstance().displayImage(url, imageView, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                listener.onStart(imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                listener.onFail(imageUri);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                listener.onLoaded(loadedImage);
                            }

                            // Cancellation is not passed on to listener.
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // Progress is turned into a percentage using float arithmetic; for
                                // example, 512 of 2048 bytes gives 100.0 × 512 / 2048 = 25.
                                listener.onProgress(imageUri,(int) (100.0f * current / total));
                            }

                        });
            } else {
                ImageLoader.getInstance().loadImage(url, null, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                listener.onStart(imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                listener.onFail(imageUri);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                listener.onLoaded(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                listener.onProgress(imageUri, (int) (100.0f * current / total));
                            }

                        });
            }

        }

    }

    /**
     * Passing -1 for both category and page makes ApiManager fetch a single random wallpaper,
     * ordered by date or rate. If Util.parseWallpaper cannot turn the response into a wallpaper,
     * onError gets an IllegalStateException. Nothing is cached, and a null context gives no
     * callback.
     */
    public static void loadOneWallpaper(Context context, Order order, final OneWallpaperResult result) {
        if (context != null) {
            switch (order) {
                case ORDER_BY_DATE:
                    ApiManager.newInstance(context).fetchWallpapers(-1, "date", -1, false, new ApiManager.ApiResultListener() {
                        @Override
                        public void onSuccess(String response) {
                            Wallpaper wallpaper = Util.parseWallpaper(response);
                            if (wallpaper == null)
                                result.onError(new IllegalStateException("wallpaper cannot be parsed!"));
                            else
                                result.onSuccess(wallpaper);
                        }

                        @Override
                        public void onError(Exception e) {
                            result.onError(e);
                        }
                    });
                    break;

                case ORDER_BY_RATE:
                    ApiManager.newInstance(context).fetchWallpapers(-1, "rate", -1, false, new ApiManager.ApiResultListener() {
                        @Override
                        public void onSuccess(String response) {
                            Wallpaper wallpaper = Util.parseWallpaper(response);
                            if (wallpaper == null)
                                result.onError(new IllegalStateException("wallpaper cannot be parsed!"));
                            else
                                result.onSuccess(wallpaper);
                        }

                        @Override
                        public void onError(Exception e) {
                            result.onError(e);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Receives a parsed page of wallpapers from loadWallpapers or searchWallpapers, or the error
     * that stopped it.
     */
    public interface WallpaperResult {
        void onSuccess(ArrayList<Wallpaper> wallpapers);
        void onError(Exception e);
    }

    public interface OneWallpaperResult {
        void onSuccess(Wallpaper wallpaper);
        void onError(Exception e);
    }

    public interface WallpaperDataResult {
        void onSuccess(WallpaperData data);
        void onError(Exception e);
    }

    public interface RateResult {
        void onSuccess(Wallpaper wallpaper, int rate);
        void onError(Exception e);
    }

    public interface DownloadSentResult {
        void onSuccess(int id);
        void onError(Exception e);
    }

    public interface SetAsWallpaperSentResult {
        void onSuccess(int id);
        void onError(Exception e);
    }

    public interface CategoryResult {
        void onSuccess(ArrayList<Category> categories);
        void onError(Exception e);
    }

    /**
     * Receives image loading events from displayImage; onProgress gets a whole percentage computed
     * from the bytes loaded and the total.
     */
    public interface DownloadListener {
        void onStart(String url);
        void onProgress(String url, int percent);
        void onLoaded(Bitmap bitmap);
        void onFail(String url);
    }

    /**
     * ORDER_BY_DATE and ORDER_BY_RATE are sent to the API as "date" and "rate", and they also
     * choose which set of cache keys loadWallpapers uses.
     */
    public enum Order {
        ORDER_BY_DATE,
        ORDER_BY_RATE
    }

    /**
     * Has no error callback because loadWallpaperCount drops failures.
     */
    public static interface WallpaperCountResult {
        void onCount(int count);
    }

}
