/*
 * Robolectric tests for the browsing screens (categories, the paged gallery, search and
 * favourites), each driven through real clicks and layout. Lists fill asynchronously, so tests
 * poll with waitFor and force binding with layOut, whose 20000-pixel height binds every row;
 * binding the last row asks for the next page, so each layOut call inside a paging loop triggers
 * the following request. Launched screens are read back with nextStarted, which takes the next
 * started activity intent from the shadow application. CustomCache.categories,
 * WallpapersDataHolder and the favourites in PreferencesUtil outlive a single test, so tests clear
 * or set them before relying on them.
 */
package io.vada.tamashakadeh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    @Before
    public void startStandIns() throws Exception {
        // Called first in every test, before any screen is built.
        standin.StandIns.start(0);
    }

    /**
     * Up to 300 rounds of idle plus a 30 ms sleep, about 9 s in all, with a final idle; a timeout
     * is silent and the caller's assertion reports it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough to bind every row (the last row asks for the next page). */
    private static RecyclerView layOut(RecyclerView rv) {
        // Pending main-looper work, such as adapter updates posted by a response, runs first so
        // the layout sees the current item count.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /**
     * Each call consumes one started intent; a second call gives the next one, or null when none
     * is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void tapPoster(RecyclerView rv, int position) {
        // The list is laid out first so the holder at that position exists, and the click goes to
        // the poster view inside the row, not the row itself.
        layOut(rv).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.poster).performClick();
    }

    @Test
    public void categoriesRetryFillsListsByTypeAndTapOpensGalleryResettingNewCount() throws Exception {
        // Cleared so that the wait below only counts categories from this load, since the cache is
        // static.
        CustomCache.categories.clear();
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        final RecyclerView categories = activity.findViewById(R.id.categoryRecycler);
        // Clicking the banner is the retry path; the test continues once the cache holds 8
        // categories.
        activity.findViewById(R.id.banner_container_inner).performClick();
        waitFor(() -> CustomCache.categories.size() == 8);
        // The 8 categories are split by type across three lists, 4 plain, 2 theme and 2 featured,
        // and the theme title shows because its list is not empty.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.themeRecycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.featuredRecycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.themeTitle).getVisibility());

        // Gives the first category a new count of 5; opening it must reset the count to 0.
        CustomCache.categories.get(0).setPosition(5);
        layOut(categories).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The tapped category reaches the gallery as a serializable extra; here its id is -1.
        assertEquals(-1, ((Category) gallery.getSerializableExtra("category")).getId());
        assertEquals(0, CustomCache.categories.get(0).getPosition());

        activity.findViewById(R.id.scoreLayout).performClick();
        // Only the prefix of the store collection uri is fixed, because the author id follows it.
        assertTrue(nextStarted().getDataString().startsWith("bazaar://collection?slug=by_author&aid="));
    }

    @Test
    public void galleryKeepsPagingPastPageTwoAndOpensPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("category", new Category(-1, "all", "", "#ffffff", "", 0, 1));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // Pages arrive as 12, then 24, then a short page that brings the total to 30; each layOut
        // binds the last row and asks for the next page, so the loop shows paging continues past
        // page two.
        for (final int expected : new int[]{12, 24, 30}) {
            waitFor(() -> rv.getAdapter().getItemCount() == expected);
            assertEquals(expected, rv.getAdapter().getItemCount());
            layOut(rv);
        }
        // Position 29 is the last row; the preview receives it under the key postion, and the
        // shared holder carries all 30 wallpapers.
        tapPoster(rv, 29);
        Intent preview = nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(29, preview.getIntExtra("postion", -1));
        assertEquals(30, WallpapersDataHolder.getWallpapers().size());

        // past the end (an empty page), sorting by rate pages again from page 1
        shadowOf(Looper.getMainLooper()).idle(); // sends the empty page's request
        // The sleep lets the empty page's response come back off the main thread before the next
        // idle delivers it, so the list has ended before the sort changes.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the sort restarts from page 1, so the count falls back to 12 and then grows to
        // 24 instead of growing past 30.
        activity.findViewById(R.id.sort_button).performClick();
        for (final int expected : new int[]{12, 24}) {
            waitFor(() -> rv.getAdapter().getItemCount() == expected);
            assertEquals(expected, rv.getAdapter().getItemCount());
            layOut(rv);
        }
    }

    @Test
    public void gallerySortByRateRestartsFromPageOneBestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("category", new Category(1, "Nature", "", "#ffffff", "", 0, 1));
        // The activity is only created, not started, so the sort click happens while the first
        // request ordered by date is still pending.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).create();
        GalleryActivity activity = controller.get();
        final RecyclerView rv = activity.findViewById(R.id.recycler_view);
        activity.findViewById(R.id.sort_button).performClick(); // the first page by date is still on its way
        controller.start().resume().visible();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The extra sleep and idle let any late response ordered by date arrive; the count staying
        // at 10 and the order check below show it was not added.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // Tapping a poster fills WallpapersDataHolder from the shown list, so its order can be
        // checked: no item may rate higher than the first.
        tapPoster(rv, 0);
        double best = WallpapersDataHolder.getWallpapers().get(0).getRate();
        for (Wallpaper w : WallpapersDataHolder.getWallpapers()) assertTrue(w.getRate() <= best);
    }

    @Test
    public void galleryOpensFromATagOrAReminderPosition() throws Exception {
        Intent byTag = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("tag", new Tag().fromJson("{\"category_id\":2,\"category_name\":\"Cities\"}"));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, byTag).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("Cities", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(10, rv.getAdapter().getItemCount());

        // Without a category extra, the position extra picks an index in CustomCache.categories,
        // so the cache is filled by hand first: index 1 is Minimal.
        CustomCache.categories.clear();
        CustomCache.categories.add(new Category(-1, "all", "", "#ffffff", "", 0, 1));
        CustomCache.categories.add(new Category(7, "Minimal", "", "#ffffff", "", 0, 3));
        Intent byReminder = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("position", 1);
        activity = Robolectric.buildActivity(GalleryActivity.class, byReminder).setup().get();
        assertEquals("Minimal", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void galleryOfflineShowsRetryBannerThatReloadsWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting null makes the app see
        // no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("category", new Category(3, "Animals", "", "#ffffff", "", 0, 1));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // One idle lets the screen react to being offline and show the retry banner.
        shadowOf(Looper.getMainLooper()).idle();
        View banner = activity.findViewById(R.id.banner_container_inner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Connectivity is restored before the retry click so the reload succeeds and hides the
        // banner.
        shadowOf(cm).setActiveNetworkInfo(online);
        banner.performClick();
        final RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertTrue(banner.getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchShowsResultsAndOpensPreview() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("Nature");
        // The search starts from the keyboard's search action rather than the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(10, rv.getAdapter().getItemCount());
        tapPoster(rv, 3);
        Intent preview = nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("postion", -1));

        // the first list ended (an empty page 2); a new query pages again
        shadowOf(Looper.getMainLooper()).idle(); // sends the empty page's request
        // The sleep and idle deliver the empty page 2 response before the query changes.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The button is clicked once before and once after the new text; the second click starts
        // the Blue search, which fills a full page of 12 and then a partial page of 3, 15 in all.
        activity.findViewById(R.id.search_button).performClick();
        input.setText("Blue");
        activity.findViewById(R.id.search_button).performClick();
        for (final int expected : new int[]{12, 15}) {
            waitFor(() -> rv.getAdapter().getItemCount() == expected);
            assertEquals(expected, rv.getAdapter().getItemCount());
            layOut(rv);
        }
    }

    @Test
    public void searchWithoutResultsShowsEmptyTextAndEmptyQuerySendsNothing() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With an empty query, clicking search sends nothing, so the loading layout stays
        // invisible.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        final View empty = activity.findViewById(R.id.empty_text);
        EditText input = activity.findViewById(R.id.search_input);
        // A query with no matches shows the empty text once its response arrives.
        input.setText("zzz");
        activity.findViewById(R.id.search_button).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void favoritesShowSavedWallpapersOrTheEmptyLayout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Favourites persist in preferences across tests, so all are removed before the empty
        // layout is checked.
        for (Wallpaper w : PreferencesUtil.getInstance(app).getFavoriteWallpapers()) PreferencesUtil.getInstance(app).removeFavorite(w);
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());

        // Two favourites are built from JSON holding only an id and a small image; a newly created
        // activity reads them.
        PreferencesUtil.addFavorite(new Wallpaper().fromJson("{\"id\":101,\"image_small\":\"http://api.wallpapers.example/images/101/small.png\"}"));
        PreferencesUtil.addFavorite(new Wallpaper().fromJson("{\"id\":102,\"image_small\":\"http://api.wallpapers.example/images/102/small.png\"}"));
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        tapPoster(rv, 1);
        Intent preview = nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview position indexes WallpapersDataHolder, and position 1 yields id 102, so the
        // holder keeps the favourites in the order they were added.
        assertEquals(102, WallpapersDataHolder.getWallpapers().get(preview.getIntExtra("postion", -1)).getId());
    }
}
