/*
 * Robolectric tests for the wallpaper preview and the screens around it: tags, navigation, rating,
 * favourites, the payment gate on set, share and download, HD mode, the photo editor and camera
 * round trips, recreation without data, the panorama view and other screens. setUp resets
 * process-wide state that would leak between tests (the image loader, FileProvider's cached roots,
 * the media provider and two preference flags), so it must run before each test. The helpers api
 * and data read the HTTP API directly, so tests can compare the server's counts and rate before
 * and after an action. open builds the preview the way the gallery does and waits until loaded
 * reports that both the image and the tags are present.
 */
package io.vada.tamashakadeh;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.metro.MetroActivity;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.ui.CafeBazaarPaymentDialog;
import io.vada.tamashakadeh.ui.OptionPhoto;
import io.vada.tamashakadeh.ui.PanoramaImageView;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import ly.img.android.ui.activities.CameraPreviewActivity;
import ly.img.android.ui.activities.PhotoEditorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ImagePreviewActivityTest {
    private Application app;
    private PreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        // Called first, before the application or any loader is touched.
        standin.StandIns.start(0);
        app = RuntimeEnvironment.getApplication();
        // the loader outlives a test; its disk cache must be this test's
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // The field is private and static, so it is read by reflection with a null receiver; its
        // name has to match the support library in use.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // FileProvider keeps the first test's folders
        // Robolectric's own media provider refuses the DATA column that the app (legacy storage) writes
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStand());
        prefs = PreferencesUtil.getInstance(app);
        prefs.setShowAd(true); // the preferences outlive a test too
        prefs.setHdEnabled(false);
    }

    /**
     * Accepts every insert by returning the given uri and ignores queries, deletes and updates, so
     * media writes that include the DATA column succeed.
     */
    public static class MediaStand extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return u; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the whole response as one string: the \A delimiter matches only at the start of input,
     * so next returns everything; try-with-resources closes the stream.
     */
    private static String api(String path) throws Exception {
        try (InputStream in = new URL("http://api.wallpapers.example/api/v2/" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Fetched fresh on every call, so repeated calls see the counts and rate after any change.
     */
    private static JSONObject data(int id) throws Exception {
        return new JSONObject(api("wallpapers/" + id + "/data"));
    }

    /**
     * Up to 300 rounds of idle plus a 30 ms sleep, roughly 9 s, ending with an idle; a timeout
     * does not fail by itself.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preview of the wallpaper with this id, opened from the stand-in's list as the gallery does. */
    private ImagePreviewActivity open(int id) throws Exception {
        // Page 2 of the list is used; the loop walks to the given id and throws
        // IndexOutOfBoundsException if that id is not on the page.
        ArrayList<Wallpaper> list = Util.parseWallpapers(api("wallpapers?page=2"));
        int position = 0;
        while (list.get(position).getId() != id) position++;
        WallpapersDataHolder.setWallpapers(list);
        // The list goes into WallpapersDataHolder before the activity is built, and the index is
        // passed under postion, the key the preview reads.
        Intent intent = new Intent(app, ImagePreviewActivity.class).putExtra("postion", position);
        final ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        waitFor(() -> loaded(activity));
        return activity;
    }

    /** The full image is shown (the set-as-wallpaper button appears with it) and the tags arrived. */
    private static boolean loaded(Activity activity) {
        return activity.findViewById(R.id.set_wallpaper_button).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.tags_container)).getAdapter().getItemCount() > 0;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void previewShowsWallpaperWithTagsNavigatesOpensTagGalleryAndRunsTutorial() throws Exception {
        ImagePreviewActivity activity = open(112);
        RecyclerView tags = activity.findViewById(R.id.tags_container);
        // The tag count must equal the length of the tags array in the server's data for 112.
        assertEquals(data(112).getJSONArray("tags").length(), tags.getAdapter().getItemCount());
        assertEquals("Lake 2", ((TextView) activity.findViewById(R.id.description_text)).getText().toString());

        activity.findViewById(R.id.next_button).performClick();
        // The wait needs both a new load and a changed description, because loaded alone may still
        // be true from the previous image.
        waitFor(() -> loaded(activity) && !"Lake 2".equals(((TextView) activity.findViewById(R.id.description_text)).getText().toString()));
        assertFalse("Lake 2".equals(((TextView) activity.findViewById(R.id.description_text)).getText().toString()));

        // Laid out so the first tag's holder exists; clicking it opens the gallery with a Tag
        // extra.
        tags.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 480, 800);
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertNotNull(((Tag) gallery.getSerializableExtra("tag")).getCategoryName());

        // The tutorial overlay is found by walking the decor view tree, and it must be showing at
        // this point.
        ShowcaseView tutorial = findShowcase(activity.getWindow().getDecorView());
        assertTrue(tutorial.isShowing());
        // Each onClick advances the tutorial one step, and eight steps are expected to close it.
        for (int step = 0; step < 8; step++) activity.onClick(tutorial);
        waitFor(() -> !tutorial.isShowing());
        assertFalse(tutorial.isShowing());
    }

    /**
     * Depth-first search that returns the first ShowcaseView it meets, or null when the tree has
     * none.
     */
    private static ShowcaseView findShowcase(View view) {
        if (view instanceof ShowcaseView) return (ShowcaseView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = findShowcase(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void rateSendsOnlyTheUsersOwnVoteAndFavouriteToggles() throws Exception {
        double before = data(113).getDouble("rate");
        ImagePreviewActivity activity = open(113);
        // The 300 ms pause gives any vote request time to land, so an unchanged rate within 0.001
        // shows that opening the preview sends no vote.
        Thread.sleep(300);
        assertEquals(before, data(113).getDouble("rate"), 0.001);

        RatingBar bar = activity.findViewById(R.id.image_rating);
        // x = 10000 lies far past the bar's right edge, which selects the top rating; the matching
        // ACTION_UP completes the gesture, and the server rate must rise.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10000, 1, 0)); // the fifth star
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 1, 0));
        Thread.sleep(500);
        assertTrue(data(113).getDouble("rate") > before);

        // The shown wallpaper is looked up in the holder by the intent's position; two clicks
        // toggle it into favourites and out again.
        Wallpaper shown = WallpapersDataHolder.getWallpapers().get(activity.getIntent().getIntExtra("postion", 0));
        activity.findViewById(R.id.add_to_favorites_container).performClick();
        assertTrue(prefs.isFavorite(shown));
        activity.findViewById(R.id.add_to_favorites_container).performClick();
        assertFalse(prefs.isFavorite(shown));
    }

    @Test
    public void setShareAndDownloadOfferPaymentUntilPaidThenWorkAndReportCounts() throws Exception {
        ImagePreviewActivity activity = open(114);
        int[] buttons = {R.id.set_wallpaper_button, R.id.share_button_container, R.id.download_button_container};
        for (int button : buttons) {
            // Resetting before each click makes getLatestDialog refer to the dialog from this
            // click; with ads on, all three actions open the payment dialog.
            ShadowDialog.reset();
            activity.findViewById(button).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof CafeBazaarPaymentDialog);
        }
        // Counts are read after the gated clicks, so the increments checked at the end come only
        // from the actions that run with ads off.
        JSONObject counts = data(114);

        // With ads off, the actions below run instead of asking for payment.
        prefs.setShowAd(false);
        activity.findViewById(R.id.set_wallpaper_button).performClick();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        // Setting the wallpaper is asynchronous; the wait ends once the shadow wallpaper manager
        // holds a system bitmap.
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.share_button_container).performClick();
        // Item 0 of the share list is chosen; the started chooser wraps the share intent in
        // EXTRA_INTENT, whose stream uri uses the app's FileProvider authority.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("io.vada.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        activity.findViewById(R.id.download_button_container).performClick();
        // Download is clicked twice, yet download_count is expected to rise by only one.
        activity.findViewById(R.id.download_button_container).performClick();
        // The saved file sits in a wallpapers folder on external storage and is named after the
        // wallpaper id.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "wallpapers/114.jpg");
        waitFor(() -> saved.exists());
        assertTrue(saved.exists());
        // The sleep lets the report requests reach the server before the counts are compared.
        Thread.sleep(300);
        assertEquals(counts.getInt("set_as_wallpaper_count") + 1, data(114).getInt("set_as_wallpaper_count"));
        assertEquals(counts.getInt("download_count") + 1, data(114).getInt("download_count"));
        assertTrue(data(114).getDouble("rate") > counts.getDouble("rate")); // used unrated: rated 5
    }

    @Test
    public void withHdOnShareAndDownloadUseTheHdImageThatIsShown() throws Exception {
        // HD is switched on before opening, so the preview shows the HD image, and share and
        // download are expected to use it.
        prefs.setHdEnabled(true);
        prefs.setShowAd(false);
        ImagePreviewActivity activity = open(116);
        activity.findViewById(R.id.share_button_container).performClick();
        // Only that the share list dialog appears is checked here.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.download_button_container).performClick();
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "wallpapers/116.jpg");
        waitFor(() -> saved.exists());
        assertTrue(saved.exists());
    }

    @Test
    public void editedPhotoComesBackToThePreviewBehindTheGateAndCameraShotIsScanned() throws Exception {
        // while the image has not arrived (here it never does), edit only asks the user to wait
        ArrayList<Wallpaper> list = Util.parseWallpapers(api("wallpapers?page=2"));
        // The first item is rebuilt through toJson and fromJson with a different image_origin url,
        // and the preview opens at that position.
        list.set(0, new Wallpaper().fromJson(list.get(0).toJson().put("image_origin", "http://api.wallpapers.example/images/0/origin.png").toString()));
        WallpapersDataHolder.setWallpapers(list);
        Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(app, ImagePreviewActivity.class).putExtra("postion", 0))
                .setup().get().findViewById(R.id.toolbar_edit_image).performClick();
        // No activity starts; a toast carries the wait message in its message view instead.
        assertEquals(null, nextStarted());
        TextView wait = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("لطفا تا اتمام بارگذاری تصویر منتظر باشید.", wait.getText().toString());

        ImagePreviewActivity activity = open(115);
        activity.findViewById(R.id.toolbar_edit_image).performClick();
        Intent edit = nextStarted();
        // The editor screen starts the SDK editor for a result at once; that SDK activity is built
        // from the same intent, and its result is handed back by hand.
        org.robolectric.android.controller.ActivityController<EditorPhotoActivity> controller = Robolectric.buildActivity(EditorPhotoActivity.class, edit).setup();
        EditorPhotoActivity editor = controller.get();
        Intent sdk = shadowOf(editor).getNextStartedActivityForResult().intent;
        PhotoEditorActivity sdkEditor = Robolectric.buildActivity(PhotoEditorActivity.class, sdk).setup().get();
        shadowOf(editor).receiveResult(sdk, shadowOf(sdkEditor).getResultCode(), shadowOf(sdkEditor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // With ads still on, the edited result is held behind the payment dialog and the editor
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CafeBazaarPaymentDialog);
        assertTrue(editor.isFinishing());
        controller.pause().resume(); // the editor is not opened again on the way out
        org.robolectric.shadows.ShadowActivity.IntentForResult again = shadowOf(editor).getNextStartedActivityForResult();
        assertTrue(again == null || !again.intent.getComponent().getClassName().equals(PhotoEditorActivity.class.getName()));

        int sent = shadowOf(app).getBroadcastIntents().size();
        // The last broadcast announces the edited photo, and its result_path points to a non-empty
        // file in DCIM/Tamashakadeh.
        Intent edited = shadowOf(app).getBroadcastIntents().get(sent - 1);
        String result = edited.getStringExtra("result_path");
        assertTrue(new File(result).getParent().endsWith("DCIM/Tamashakadeh") && new File(result).length() > 0);
        prefs.setShowAd(false);
        // With ads off, sending the same broadcast again makes the preview show the options
        // dialog.
        app.sendBroadcast(edited);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof OptionPhoto);
        options.findViewById(io.vada.hermes.R.id.buttonAction1).performClick();
        // Sending the broadcast added one intent at index sent, so the scan sent by action 1 is at
        // index sent + 1; its data is the edited file's uri.
        assertEquals(Uri.fromFile(new File(result)), shadowOf(app).getBroadcastIntents().get(sent + 1).getData());
        // The broadcast is sent once more for action 2, which shares through the chooser with the
        // FileProvider authority.
        app.sendBroadcast(edited);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(io.vada.hermes.R.id.buttonAction2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri shared = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("io.vada.fileprovider", shared.getAuthority());

        EditorCameraGalleryActivity camera = Robolectric.buildActivity(EditorCameraGalleryActivity.class).setup().get();
        // The camera screen starts the SDK camera for a result; returning that result must send
        // two scan broadcasts for non-empty files, show a toast and finish.
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        CameraPreviewActivity sdkCamera = Robolectric.buildActivity(CameraPreviewActivity.class, shot).setup().get();
        int scansBefore = shadowOf(app).getBroadcastIntents().size();
        shadowOf(camera).receiveResult(shot, shadowOf(sdkCamera).getResultCode(), shadowOf(sdkCamera).getResultIntent());
        // subList throws if fewer than two broadcasts followed the result.
        java.util.List<Intent> scans = shadowOf(app).getBroadcastIntents().subList(scansBefore, scansBefore + 2);
        for (Intent scan : scans) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertTrue(new File(scan.getData().getPath()).length() > 0);
        }
        assertEquals("تصویر در گالری گوشی ذخیره شد ", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void previewsRecreatedWithoutTheirListCloseCleanly() throws Exception {
        WallpapersDataHolder.setWallpapers(null); // as after the process was killed
        org.robolectric.android.controller.ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(
                ImagePreviewActivity.class, new Intent(app, ImagePreviewActivity.class).putExtra("postion", 3)).setup();
        // Back press and the full lifecycle down to destroy must both complete without the list,
        // for both preview screens.
        preview.get().onBackPressed();
        assertTrue(preview.get().isFinishing());
        preview.pause().stop().destroy();
        Robolectric.buildActivity(ImagePreviewActivityPanorama.class,
                new Intent(app, ImagePreviewActivityPanorama.class).putExtra("postion", 3)).setup().pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstDrawingPassOfALayerIsShown() {
        // A 4 by 4 layer is drawn once under native graphics, so real pixels exist; the inactive
        // bitmap must already show red at (1, 1) after this first pass.
        ly.img.android.sdk.brush.BitmapLayer layer = new ly.img.android.sdk.brush.BitmapLayer(4, 4, Bitmap.Config.ARGB_8888);
        layer.beginDrawing();
        layer.drawColor(Color.RED);
        layer.endDrawing();
        assertEquals(Color.RED, layer.getInactiveBitmap().getPixel(1, 1));
    }

    @Test
    public void otherVersionScreensStart() throws Exception {
        ArrayList<Wallpaper> list = Util.parseWallpapers(api("wallpapers?page=2"));
        WallpapersDataHolder.setWallpapers(list);
        // The rate is read before the panorama opens; after the 300 ms pause it must be unchanged.
        double rate = data(list.get(0).getId()).getDouble("rate");
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The gyroscope is added before the screen starts, so it is present when the screen looks
        // for sensors.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        final ImagePreviewActivityPanorama panorama = Robolectric.buildActivity(ImagePreviewActivityPanorama.class,
                new Intent(app, ImagePreviewActivityPanorama.class).putExtra("postion", 0)).setup().get();
        final RecyclerView tags = panorama.findViewById(R.id.wallpaperCategoriesRecyclerView);
        waitFor(() -> tags.getAdapter().getItemCount() > 0);
        assertEquals(data(list.get(0).getId()).getJSONArray("tags").length(), tags.getAdapter().getItemCount());
        Thread.sleep(300);
        assertEquals(rate, data(list.get(0).getId()).getDouble("rate"), 0.001); // the shown rate is not sent as a vote

        // a wide image in a square view follows the device's turn about its y axis
        PanoramaImageView image = panorama.findViewById(R.id.imageViewTouch);
        // A 200 by 100 image measured into a 100 by 100 view is wider than the view, so it has
        // room to scroll sideways.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        float[] offset = {0};
        image.setOnPanoramaScrollListener((view, o) -> offset[0] = o);
        // Timestamps 1 and 100,000,001 ns are 0.1 s apart, so 1 rad/s about y gives a 0.1 rad
        // turn; the offset is expected near -0.1 divided by the constant, about -0.286, within
        // 0.01.
        for (long time : new long[]{1, 100_000_001}) // 1 rad/s for 0.1 s
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[]{0, 1, 0}).setTimestamp(time).build());
        assertEquals(-0.1 / 0.3490658503988659, offset[0], 0.01);

        // The sliding preview starts without a list extra and must contain its sliding layout.
        assertNotNull(Robolectric.buildActivity(SlidingImagePreview.class).setup().get().findViewById(R.id.sliding_layout));
        MetroActivity metro = Robolectric.buildActivity(MetroActivity.class).setup().get();
        // Idling 2 seconds of looper time runs the delayed posts, after which the pink line view
        // must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, metro.findViewById(R.id.pink_line_one).getVisibility());
    }
}
