/*
 * Calls DataManager's static loaders the way the screens do, each with a callback, against the API
 * served by standin.StandIns. Result brings those callbacks, which arrive on other threads, back
 * to the test thread. Each helper (categories, page, data, rawData, newCount) creates a Result,
 * passes a callback that fills it, then blocks in get while idling the main looper. The server
 * starts only once per class, so ratings, download reports and count changes carry over between
 * tests. The tests that write therefore use positions 1 and 2 of the first page, while the data
 * check reads position 0.
 */
package io.vada.tamashakadeh.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jakewharton.disklrucache.DiskLruCache;
import com.sun.management.UnixOperatingSystemMXBean;

import io.vada.tamashakadeh.helper.DiskLruCacheHelper;
import io.vada.tamashakadeh.manager.DataManager.Order;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.model.WallpaperData;
import io.vada.tamashakadeh.provider.WebProvider;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data jobs through DataManager, as the screens call it, against the wallpaper API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the whole class, so server-side counters changed by one test are still
        // changed in the next.
        standin.StandIns.start(0);
    }

    /** Collects one callback (from OkHttp's threads) and waits for it, running the main looper meanwhile. */
    static final class Result<T> {
        /**
         * The latch opens on the first set or fail. Any later call only overwrites the fields
         * after get may already have returned.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Both fields are written on the callback thread and read by the test thread once the
         * latch opens.
         */
        private volatile T value;
        private volatile Exception error;

        void set(T v) {
            value = v;
            done.countDown();
        }

        void fail(Exception e) {
            error = e;
            done.countDown();
        }

        T get() throws Exception {
            long end = System.currentTimeMillis() + 15000;
            // Waits in 20 ms slices and idles the main looper between them, so callbacks posted to
            // the main thread can still run. After 15 s the test fails with "no answer".
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) org.junit.Assert.fail("no answer");
            }
            // An error beats a value. It is rethrown as it came, so a test can assert its message,
            // as the offline test does.
            if (error != null) throw error;
            return value;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private ArrayList<Category> categories() throws Exception {
        final Result<ArrayList<Category>> r = new Result<>();
        DataManager.loadCategories(app, false, new DataManager.CategoryResult() {
            public void onSuccess(ArrayList<Category> c) { r.set(c); }
            public void onError(Exception e) { r.fail(e); }
        });
        return r.get();
    }

    private ArrayList<Wallpaper> page(int categoryId, int page, boolean hd, Order order) throws Exception {
        final Result<ArrayList<Wallpaper>> r = new Result<>();
        // Only the id of this Category matters to the loader: -1 is the all-wallpapers entry that
        // categories() puts first. The other constructor arguments are filler.
        DataManager.loadWallpapers(new Category(categoryId, "", "", "", "", 0, 1), page, hd, app, order, wallpapers(r));
        return r.get();
    }

    private static DataManager.WallpaperResult wallpapers(final Result<ArrayList<Wallpaper>> r) {
        return new DataManager.WallpaperResult() {
            public void onSuccess(ArrayList<Wallpaper> w) { r.set(w); }
            public void onError(Exception e) { r.fail(e); }
        };
    }

    private WallpaperData data(Wallpaper w) throws Exception {
        final Result<WallpaperData> r = new Result<>();
        DataManager.loadWallpaperData(app, w, new DataManager.WallpaperDataResult() {
            public void onSuccess(WallpaperData d) { r.set(d); }
            public void onError(Exception e) { r.fail(e); }
        });
        return r.get();
    }

    private JSONObject rawData(Wallpaper w) throws Exception {
        final Result<String> r = new Result<>();
        // Goes around DataManager and fetches the data JSON directly, so the raw download_count
        // and set_as_wallpaper_count fields can be compared.
        new WebProvider(app).doRequest(new WebProvider.WebResponseListener() {
            public void onResponse(String s) { r.set(s); }
            public void onFailure(Exception e) { r.fail(e); }
        }, "http://api.wallpapers.example/api/v2/wallpapers/" + w.getId() + "/data");
        return new JSONObject(r.get());
    }

    private int newCount() throws Exception {
        final Result<Integer> r = new Result<>();
        DataManager.loadWallpaperCount(app, new DataManager.WallpaperCountResult() {
            public void onCount(int count) { r.set(count); }
        });
        return r.get();
    }

    @Test
    public void loadsCategoriesOfEachTypeAfterTheMainGallery() throws Exception {
        ArrayList<Category> list = categories();
        // Position 0 must be the combined entry with id -1. Its count is checked below to equal
        // the sum of all the other categories.
        assertEquals(-1, list.get(0).getId());
        Set<Integer> types = new HashSet<>();
        int sum = 0;
        for (Category c : list.subList(1, list.size())) {
            types.add(c.getType());
            sum += c.getAllWallpapersCount();
            assertTrue(c.getIcon().startsWith("http://api.wallpapers.example/"));
        }
        // The real categories must cover exactly the types 1, 2 and 3, each at least once.
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3)), types);
        assertEquals(sum, list.get(0).getAllWallpapersCount());
    }

    @Test
    public void loadsWallpapersPageByPageByDateOrRateAndHdOnly() throws Exception {
        ArrayList<Wallpaper> first = page(-1, 1, false, Order.ORDER_BY_DATE);
        ArrayList<Wallpaper> second = page(-1, 2, false, Order.ORDER_BY_DATE);
        assertFalse(first.isEmpty() || second.isEmpty());
        // Date pages run newest first. The last item of page 1 must be strictly newer than the
        // first of page 2, so the two pages cannot overlap.
        assertTrue(first.get(first.size() - 1).getReleasedAt().compareTo(second.get(0).getReleasedAt()) > 0);
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getReleasedAt().compareTo(first.get(i).getReleasedAt()) >= 0);
        }
        ArrayList<Wallpaper> byRate = page(-1, 1, false, Order.ORDER_BY_RATE);
        for (int i = 1; i < byRate.size(); i++) assertTrue(byRate.get(i - 1).getRate() >= byRate.get(i).getRate());
        ArrayList<Wallpaper> hd = page(-1, 1, true, Order.ORDER_BY_DATE);
        assertFalse(hd.isEmpty());
        for (Wallpaper w : hd) assertTrue(w.isHd());

        Category category = categories().get(1);
        int total = 0;
        // Pages are requested until the first empty one. The items collected must add up to the
        // category's count, so paging neither stops early nor runs past the end.
        for (int p = 1; ; p++) {
            ArrayList<Wallpaper> list = page(category.getId(), p, false, Order.ORDER_BY_RATE);
            if (list.isEmpty()) break;
            total += list.size();
        }
        assertEquals(category.getAllWallpapersCount(), total);
    }

    @Test
    public void loadsOneRandomWallpaper() throws Exception {
        final Result<Wallpaper> r = new Result<>();
        DataManager.loadOneWallpaper(app, Order.ORDER_BY_DATE, new DataManager.OneWallpaperResult() {
            public void onSuccess(Wallpaper w) { r.set(w); }
            public void onError(Exception e) { r.fail(e); }
        });
        Wallpaper w = r.get();
        // A positive id and an image origin show that a real wallpaper was parsed, not an empty
        // object.
        assertTrue(w.getId() > 0);
        assertNotNull(w.getImageOrigin());
    }

    @Test
    public void searchesByTitle() throws Exception {
        Result<ArrayList<Wallpaper>> r = new Result<>();
        // The search for "Cat 1", page 1, must find something, and every title found must contain
        // the query.
        DataManager.searchWallpapers(app, "Cat 1", 1, wallpapers(r));
        ArrayList<Wallpaper> found = r.get();
        assertFalse(found.isEmpty());
        for (Wallpaper w : found) assertTrue(w.getMainTitle().contains("Cat 1"));
    }

    @Test
    public void loadsWallpaperDataWithRateAndTags() throws Exception {
        Wallpaper w = page(-1, 1, false, Order.ORDER_BY_DATE).get(0);
        WallpaperData data = data(w);
        // The rate in the list and the rate in the data answer must agree within 0.001. The tags
        // must include the wallpaper's own category.
        assertEquals(w.getRate(), data.getRate(), 0.001);
        Set<Integer> tagIds = new HashSet<>();
        for (Tag tag : data.getTags()) tagIds.add(tag.getCategoryId());
        assertTrue(tagIds.contains(w.getCategoryId()));
    }

    @Test
    public void ratingUpdatesTheAverage() throws Exception {
        // Position 1 keeps this rating away from position 0, which
        // loadsWallpaperDataWithRateAndTags reads.
        final Wallpaper w = page(-1, 1, false, Order.ORDER_BY_DATE).get(1);
        final Result<Integer> r = new Result<>();
        DataManager.rateWallpaper(app, w, 5, new DataManager.RateResult() {
            public void onSuccess(Wallpaper wallpaper, int rate) { r.set(rate); }
            public void onError(Exception e) { r.fail(e); }
        });
        assertEquals(5, (int) r.get());
        // The stricter than check holds only while the wallpaper's average is below 5, because a 5
        // can then only raise it.
        assertTrue(data(w).getRate() > w.getRate());
    }

    @Test
    public void reportsDownloadAndSetAsWallpaper() throws Exception {
        Wallpaper w = page(-1, 1, false, Order.ORDER_BY_DATE).get(2);
        // Raw counters are read before and after, and each report must raise its counter by
        // exactly one.
        JSONObject before = rawData(w);
        final Result<Integer> down = new Result<>();
        DataManager.sendDownload(app, w.getId(), new DataManager.DownloadSentResult() {
            public void onSuccess(int id) { down.set(id); }
            public void onError(Exception e) { down.fail(e); }
        });
        assertEquals(w.getId(), (int) down.get());
        final Result<Integer> set = new Result<>();
        DataManager.sendSetAsWallpaper(app, w.getId(), new DataManager.SetAsWallpaperSentResult() {
            public void onSuccess(int id) { set.set(id); }
            public void onError(Exception e) { set.fail(e); }
        });
        assertEquals(w.getId(), (int) set.get());
        JSONObject after = rawData(w);
        assertEquals(before.getInt("download_count") + 1, after.getInt("download_count"));
        assertEquals(before.getInt("set_as_wallpaper_count") + 1, after.getInt("set_as_wallpaper_count"));
    }

    @Test
    public void allWallpapersCountBecomesTheNewWallpaperCount() throws Exception {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        // With a stored count of 0, newCount reports 0 but stores the server total. For example,
        // if the total is 30, setting 26 makes the next call report 4 and store 4 as the new
        // count.
        prefs.setWallpaperCount(0);
        assertEquals(0, newCount());
        int all = prefs.getWallpaperCount();
        // There must be more than 4 wallpapers, or all - 4 would drop to zero or below.
        assertTrue(all > 4);
        prefs.setWallpaperCount(all - 4);
        assertEquals(4, newCount());
        assertEquals(4, prefs.getNewWallpaperCount());
    }

    @Test
    public void offlineParsesTheLastCachedAnswers() throws Exception {
        ArrayList<Category> online = categories();
        ArrayList<Wallpaper> onlinePage = page(-1, 2, false, Order.ORDER_BY_RATE);
        // the answers are cached right after the callbacks
        long end = System.currentTimeMillis() + 5000;
        while ((CacheManager.getInstance(app).getObject("key_cache_category") == null
                || CacheManager.getInstance(app).getObject("key_cache_wallpaper_rate_cat_-1_page_2") == null)
                && System.currentTimeMillis() < end) Thread.sleep(20);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the loaders must answer from the cache.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(online.size(), categories().size());
        ArrayList<Wallpaper> offlinePage = page(-1, 2, false, Order.ORDER_BY_RATE);
        assertEquals(onlinePage.get(0).getId(), offlinePage.get(0).getId());
        try {
            // Page 99 by date was never fetched, so there is no cache entry. The loader reports
            // the exact message asserted below.
            page(-1, 99, false, Order.ORDER_BY_DATE);
            fail("a page never cached must fail offline");
        } catch (Exception expected) {
            assertEquals("cached wallpapers was null", expected.getMessage());
        }
    }

    @Test
    public void aFailedImageDownloadIsReported() throws Exception {
        final Result<String> r = new Result<>();
        String missing = "http://api.wallpapers.example/images/999/origin.png";
        // The image URL has no file behind it, so the download must end in fail with that URL.
        // Reaching onComplete counts as an error.
        TamashakadehDownloadManager.downloadImage(app, missing, new TamashakadehDownloadManager.DownloadComplete() {
            public void onComplete(String url, String path) { r.fail(new Exception("downloaded " + path)); }
            public void fail(String url) { r.set(url); }
            public void onProgress(int progress) { }
        }, "missing.jpg");
        assertEquals(missing, r.get());
    }

    @Test
    public void diskCacheKeepsLongTextWholeAndClosesItsFiles() throws Exception {
        DiskLruCache cache = DiskLruCacheHelper.openCache(app, "helper_test");
        // one ASCII letter first, so that a two-byte letter straddles the 1024-byte reads
        String text = "a" + new String(new char[1500]).replace('\0', '\u0633');
        DiskLruCacheHelper.putString(cache, text, "text");
        // the cache keeps text in the platform charset
        assertEquals(new String(text.getBytes()), DiskLruCacheHelper.getString(cache, "text"));

        // The cast works only on a JVM with this Unix bean, which the descriptor count needs.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long before = os.getOpenFileDescriptorCount();
        // The loop makes 400 put and get calls. A leak of one descriptor per call would pass the
        // bound of 50 many times over, while a few files opened by other code fit under it.
        for (int i = 0; i < 100; i++) {
            DiskLruCacheHelper.putString(cache, text, "text");
            DiskLruCacheHelper.getString(cache, "text");
            DiskLruCacheHelper.putObject(cache, text, "object");
            assertEquals(text, DiskLruCacheHelper.getObject(cache, "object"));
        }
        long opened = os.getOpenFileDescriptorCount() - before;
        // The cache is deleted before the assertion, so it is removed even when the check fails.
        cache.delete();
        assertTrue("files left open: " + opened, opened < 50);
    }
}
