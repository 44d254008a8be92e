/*
 * Robolectric tests for the promotion module: one drives the promotion screen from the loaded card
 * list through to download service intents and progress broadcasts, one fires the daily alarm and
 * waits for the cache file to be rewritten, one exercises the disk icon cache, and one binds the
 * communication service and asks it for its package map. setUp initialises DataProvider with the
 * test application and points cacheFile at the file name the tests write and read, so every test
 * relies on it having run. waitFor idles the main looper between short sleeps so that background
 * work and the results it posts can finish.
 */
package io.vada.hermes.promotion;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;

import io.vada.hermes.R;
import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiver;
import io.vada.hermes.core.cache.DiskLruCacheWrapper;
import io.vada.hermes.core.downloadmanager.model.DownloadModel;
import io.vada.hermes.core.service.CommunicationService;
import io.vada.hermes.core.utils.HermesUtil;
import io.vada.hermes.promotion.provider.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HermesPromotionTest {
    private Application app;
    /**
     * The same file name appears again as a literal in two tests, so a rename has to change all
     * three places.
     */
    private File cacheFile;

    @Before
    public void setUp() throws Exception {
        // Called first in every test, before DataProvider or any activity is created.
        standin.StandIns.start(0);
        app = RuntimeEnvironment.getApplication();
        // DataProvider is reached through getInstance, so init runs again for each test with that
        // test's Application.
        DataProvider.getInstance().init(app);
        cacheFile = new File(app.getCacheDir(), "promotion_data_file");
    }

    /**
     * Polls done up to 300 times, idling the main looper and sleeping 30 ms each round, so it
     * gives up after roughly 9 seconds without failing; the caller's next assertion is what fails
     * on a timeout. The final idle runs even when done was already true, so callbacks posted just
     * before are still delivered.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cards from the API (then cached), install / cancel start the service, progress lands on its card. */
    @Test
    public void promotionScreenShowsCardsAndDrivesDownloads() throws Exception {
        // Counts Volley cache dispatcher threads already alive before the activity starts, since
        // threads from earlier work persist; the later check allows at most one more.
        long volleyQueues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        assertEquals(activity.getString(R.string.promotion_title), ((TextView) activity.findViewById(R.id.activityTitle)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // The adapter fills asynchronously; waitFor returns once any item exists, and then the
        // exact count of 3 is checked.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(cacheFile.exists());
        // A 480 by 4000 pixel layout binds the holders at positions 0 and 1;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        View free = rv.findViewHolderForAdapterPosition(0).itemView;
        View paid = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("5000 تومان", ((Button) paid.findViewById(R.id.actionButton)).getText().toString());
        // all icons load through one request queue
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count() <= volleyQueues + 1);

        // Install on the free card starts a service whose intent carries the card's download url,
        // and that url is then the key for progress.
        free.findViewById(R.id.actionButton).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("http://www.dl.farsroid.com/game/Hexasmash-Pro-1.03(Farsroid.com).apk", start.getStringExtra("url"));
        Intent progress = new Intent("download_progress_action_filter");
        // The model is built with that url and the values 100, 40 and 40.0, which the card is
        // expected to show as 40%.
        progress.putExtra("download_model_key", new DownloadModel(start.getStringExtra("url"), 100, 40, 40.0));
        app.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", ((TextView) free.findViewById(R.id.downloadPercentage)).getText().toString());
        // Progress is matched by url, so the paid card, whose url differs, keeps an empty
        // percentage.
        assertEquals("", ((TextView) paid.findViewById(R.id.downloadPercentage)).getText().toString());
        // the paid card's view bound again, to the free card: the paid card's progress no longer reaches it
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(1), 0);
        // 60% for the paid card's url must not appear in the rebound view, which now belongs to
        // the free card.
        progress.putExtra("download_model_key", new DownloadModel("http://www.dl.farsroid.com/app.apk", 100, 60, 60.0));
        app.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) paid.findViewById(R.id.downloadPercentage)).getText().toString());

        // Cancel starts the service again with pause_task set to true rather than stopping it.
        free.findViewById(R.id.cancelButton).performClick();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("pause_task", false));
    }

    /** The daily alarm's version check re-fetches the cards into the cache file. */
    @Test
    public void dailyAlarmRefreshesCachedCards() throws Exception {
        // Seeds the cache file with an empty card list and version 1.0; after the alarm the file
        // must hold content from a fresh fetch.
        HermesUtil.writeFile("{\"gid\":\"g\",\"valid_date\":\"d\",\"time_stamp\":\"t\",\"version\":\"1.0\",\"cards\":[]}",
                app.getCacheDir().getPath(), "promotion_data_file");
        Intent alarm = new Intent("hermes.intent.action.ALARM_NOTIFIED").putExtra("request_code", "promotion_check");
        // The alarm is delivered straight to onReceive with the request code that selects the
        // promotion check.
        new HermesBroadcastReceiver().onReceive(app, alarm);
        waitFor(() -> HermesUtil.readFile(app.getCacheDir().getPath(), "promotion_data_file").contains("2sd578"));
        assertTrue(HermesUtil.readFile(app.getCacheDir().getPath(), "promotion_data_file").contains("io.vada.app4"));
    }

    /** Icons are kept under their url. */
    @Test
    public void iconCacheStoresBitmapsByUrl() {
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(app, "promotion_cache", 1 << 20, Bitmap.CompressFormat.PNG, 0);
        String url = "http://server1.promo-host.example/promo/icons/icon_0.png";
        // A url that was never stored gives false from contains and null from get.
        assertFalse(cache.contains(url));
        assertNull(cache.get(url));
        // A 4 by 3 bitmap is stored as PNG and read back; a height of 3 shows the bitmap itself
        // survives, not just the key.
        cache.put(url, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        assertTrue(cache.contains(url));
        assertEquals(3, cache.get(url).getHeight());
    }

    /** A bound Messenger's what=1 is answered with the package map of the stored promotion. */
    @Test
    public void communicationServiceAnswersWithPackages() throws Exception {
        // One group card (type 0) holds one app card (type 1) for io.vada.app3 with version 9.7;
        // the service's reply must map that package to that version.
        HermesUtil.writeFile("{\"gid\":\"g\",\"valid_date\":\"d\",\"time_stamp\":\"t\",\"version\":\"1\",\"cards\":[{\"type\":0,\"gid\":\"x\",\"cards\":["
                        + "{\"type\":1,\"gid\":\"1\",\"title\":\"a\",\"category\":\"c\",\"package_name\":\"io.vada.app3\",\"icon\":\"i\",\"url\":\"u\","
                        + "\"description\":\"d\",\"version\":\"9.7\",\"price\":null,\"pin\":-1,\"in_app_purchase\":false}]}]}",
                app.getCacheDir().getPath(), "promotion_data_file");
        CommunicationService service = Robolectric.setupService(CommunicationService.class);
        // onBind is called directly with an explicit component intent, and the binder is wrapped
        // in a Messenger as a bound client would hold it.
        Messenger messenger = new Messenger(service.onBind(new Intent().setComponent(new ComponentName(app, CommunicationService.class))));
        // A one-element array lets the anonymous handler hand the reply back to the assertions.
        final Bundle[] reply = new Bundle[1];
        Message ask = Message.obtain(null, 1);
        // The reply Messenger posts to the main looper, so the reply only arrives once the looper
        // is idled below.
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        });
        messenger.send(ask);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reply[0]);
        // The data entry of the reply is a serialized HashMap keyed by package name with the
        // card's version as its value.
        assertEquals("9.7", ((HashMap<?, ?>) reply[0].getSerializable("data")).get("io.vada.app3"));
    }
}
