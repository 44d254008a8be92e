/*
 * Process-wide singleton for promotion data: once init supplies a Context, it loads bitmaps
 * through a disk LRU cache with retries, loads cards from a stored JSON file or the web API, and
 * asks the server whether a newer promotion version exists. The file "promotion_data_file" in the
 * app cache directory is the shared state: loadCardsFromApi writes it after a successful parse,
 * while loadCards, checkNewPromotion and getData read it. loadBitmap, loadCards and getData throw
 * IllegalStateException until init has been called.
 */
package io.vada.hermes.promotion.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import io.vada.hermes.core.cache.DiskLruCacheWrapper;
import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.core.utils.HermesUtil;
import io.vada.hermes.promotion.api.WebApi;
import io.vada.hermes.promotion.interfaces.BitmapLoadingListener;
import io.vada.hermes.promotion.interfaces.CardLoadingListener;
import io.vada.hermes.promotion.interfaces.NewPromotionLoadingListener;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.models.cards.GroupedCard;
import io.vada.hermes.promotion.models.cards.PromotionCard;
import io.vada.hermes.promotion.util.PromotionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider {

    private static DataProvider instance;

    private Context context;
    private DiskLruCacheWrapper cache;
    private WebApi webApi;


    /**
     * Creates the instance on first call and returns that same instance on every later call.
     */
    public static DataProvider getInstance() {
        if (instance == null)
            instance = new DataProvider();
        return instance;
    }

    /**
     * Calling init again replaces the context, web API and cache with new ones built from the new
     * context.
     */
    public DataProvider init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Valid context is required.");

        this.context = context;
        this.webApi = new WebApi(context);
        initCache();

        return this;
    }

    private void initCache() {
        // The size limit is 50L * 1024 * 1024 = 52,428,800 bytes; the long literal keeps the
        // product in long arithmetic.
        cache = new DiskLruCacheWrapper(
                context, "promotion_cache", 50L * 1024 * 1024, Bitmap.CompressFormat.PNG, 0);
    }


    public boolean isInitialized() {
        return this.context != null;
    }


    /**
     * A non-null cached bitmap is delivered at once on the calling thread; a miss, or an entry
     * that reads back as null, falls through to the network path.
     */
    public void loadBitmap(final String url, final BitmapLoadingListener listener, final int maxRetry) {
        checkInitialized();

        if (cache.contains(url)) {
            Bitmap bitmap = cache.get(url);

            if (bitmap != null) {
                HermesLog.debug("DataProvider", "Bitmap loaded from cache, url = " + url);
                listener.onBitmapLoaded(url, bitmap);
            } else {
                HermesLog.debug("DataProvider", "Bitmap exist in cache but as null value, url = " + url);
                loadBitmapFromApi(url, listener, maxRetry);
            }

        } else {
            HermesLog.debug("DataProvider", "Bitmap not exist in cache load it from api");
            loadBitmapFromApi(url, listener, maxRetry);
        }
    }


    /**
     * maxRetry counts total attempts: with 3, a failure retries with 2, then with 1, and the third
     * failure reaches onBitmapFailed. Values of 1 or less allow a single attempt.
     */
    private void loadBitmapFromApi(final String url, final BitmapLoadingListener listener, final int maxRetry) {
        HermesLog.debug("DataProvider", "Load image from WebApi with max retry = " + maxRetry + " and url =" + url);
        webApi.loadImage(url, new BitmapLoadingListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                // The bitmap is cached before the listener runs, so a loadBitmap call made from
                // the callback already finds it.
                cache.put(url, bitmap);
                listener.onBitmapLoaded(url, bitmap);
            }


            @Override
            public void onBitmapFailed(String url, Exception e) {

                if (maxRetry > 1) {
                    loadBitmapFromApi(url, listener, maxRetry - 1);
                } else {
                    HermesLog.debug("DataProvider", "Loading of image failed with max retry = " + maxRetry + " and url =" + url);
                    listener.onBitmapFailed(url, e);
                }
            }
        });
    }


    /**
     * The stored file takes priority over the network; the API is called only when the file is
     * absent or fails to parse as JSON.
     */
    public void loadCards(CardLoadingListener listener) {

        checkInitialized();

        String rawData = HermesUtil.readFile(getCachePath(), "promotion_data_file");

        if (rawData != null) {
            try {

                ArrayList<BaseCard> allCards = PromotionUtil.parsePromotion(
                        PromotionUtil.toJsonObject(rawData)).getCards();

                // The listener may be null, in which case the cards are parsed but not delivered.
                if (listener != null)
                    listener.onCardsLoaded(allCards);

                HermesLog.info("DataProvider", "Promotion loaded from local data store.");
                // Returning here skips the API call; it is reached only after the stored data
                // parsed.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Also reached after a JSONException, so corrupt stored data is replaced by fresh data
        // from the server.
        loadCardsFromApi(listener);
    }


    /**
     * Passing a null listener just refreshes the stored file, as PromotionCheckNotifier does.
     */
    public void loadCardsFromApi(final CardLoadingListener listener) {
        webApi.fetchPromotions(new WebApi.WebResponseListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {

                    Log.d("DataProvider", jsonString);

                    // Parsing happens before the write, so a response that fails to parse never
                    // replaces the stored file.
                    ArrayList<BaseCard> allCards = PromotionUtil.parsePromotion(
                            PromotionUtil.toJsonObject(jsonString)).getCards();

                    // A failed write is only logged, and the cards are still delivered to the
                    // listener.
                    if (!HermesUtil.writeFile(jsonString, getCachePath(), "promotion_data_file"))
                        HermesLog.info("DataProvider", "Promotion loaded from web api but writing in file failed.");
                    else
                        HermesLog.info("DataProvider", "Promotion loaded from web api");

                    if (listener != null)
                        listener.onCardsLoaded(allCards);


                } catch (JSONException e) {
                    HermesLog.error("DataProvider", "Promotion loaded from web api but cannot be parsed!");
                    if (listener != null)
                        listener.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                HermesLog.error("DataProvider", "Cannot load Promotion from web api due to error!");
                if (listener != null)
                    listener.onError(e);
            }
        });
    }


    /**
     * The current version stays null when no file is stored or it fails to parse, and the check is
     * still sent to the server with that null version.
     */
    public void checkNewPromotion(NewPromotionLoadingListener listener) {

        String rawData = HermesUtil.readFile(getCachePath(), "promotion_data_file");

        String currentVersion = null;

        if (rawData != null) {
            try {
                currentVersion = PromotionUtil.parsePromotion(PromotionUtil.toJsonObject(rawData)).getVersion();
                requestNewPromotion(listener, currentVersion);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        requestNewPromotion(listener, currentVersion);
    }

    /**
     * Unlike the card callbacks, this one calls the listener without a null check, so a non-null
     * listener is required.
     */
    private void requestNewPromotion(final NewPromotionLoadingListener listener, String currentVersion) {


        webApi.checkVersion(new WebApi.WebResponseListener() {
            @Override
            public void onSuccess(String jsonString) {

                try {

                    JSONObject object = new JSONObject(jsonString);

                    // A missing "new_version" key or a JSON null means no update: the result is
                    // (false, null). Any other value is read as a string and reported as (true,
                    // value).
                    if (object.isNull("new_version")) {
                        listener.onCheckResult(false, null);
                    } else {
                        listener.onCheckResult(true, object.getString("new_version"));
                    }
                } catch (JSONException e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(e);
            }
        }, currentVersion);
    }


    /**
     * Package name to version of every app card in the stored promotion file; empty when none is
     * stored.
     */
    public HashMap<String, String> getData() {
        checkInitialized();
        HashMap<String, String> packages = new HashMap<>();
        String rawData = HermesUtil.readFile(getCachePath(), "promotion_data_file");
        if (rawData != null) {
            try {
                putPackages(PromotionUtil.parsePromotion(PromotionUtil.toJsonObject(rawData)).getCards(), packages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return packages;
    }

    /**
     * Nested grouped cards are flattened by recursion; if two promotion cards share a package
     * name, the later card's version overwrites the earlier one.
     */
    private void putPackages(ArrayList<BaseCard> cards, HashMap<String, String> packages) {
        for (BaseCard card : cards) {
            if (card instanceof PromotionCard)
                packages.put(((PromotionCard) card).getPackageName(), ((PromotionCard) card).getVersion());
            else if (card instanceof GroupedCard)
                putPackages(((GroupedCard) card).getCards(), packages);
        }
    }


    private void checkInitialized() {
        if (!isInitialized())
            throw new IllegalStateException("DataProvider.getInstance().init must be called before");
    }


    /**
     * Android may clear the cache directory to free space, in which case loadCards falls back to
     * the API.
     */
    private String getCachePath() {
        return context.getCacheDir().getPath();
    }


}
