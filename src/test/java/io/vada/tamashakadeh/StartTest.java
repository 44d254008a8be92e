/*
 * Checks where the app's entry screens lead under Robolectric. Each test builds a splash activity
 * from an intent, then runs the main looper past its delay through nextScreen and checks which
 * activity class was started. The launcher test then opens the main gallery and waits for its grid
 * to fill. It pages the grid by laying it out taller and taller, and closes the app through the
 * exit dialog. The other tests check how push extras are routed and that a splash left early
 * starts nothing.
 */
package io.vada.tamashakadeh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.vada.tamashakadeh.util.WallpapersDataHolder;

import com.luseen.spacenavigation.SpaceNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startStandIns() throws Exception {
        // Runs before every test, so each test builds its activities with StandIns freshly
        // started.
        standin.StandIns.start(0);
    }

    /** Runs the main looper (past the splash delay) until the splash starts the next screen. */
    private static Intent nextScreen(Activity splash) throws InterruptedException {
        Intent next = null;
        // Polls at most 200 rounds, so nextScreen gives up after 20 s of looper time and returns
        // null if the splash started nothing.
        for (int i = 0; i < 200 && next == null; i++) {
            // Each round moves the looper clock 100 ms, which is enough for a delayed runnable to
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            // The real sleep gives work on other threads time to post its result back to the main
            // looper before the next check.
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void launcherOpensSplashThenMainGalleryWithStandInWallpapersAndBackExits() throws Exception {
        // The splash is reached through the launch intent the platform resolves, not by naming the
        // class. When the launcher entry is an alias, targetActivity holds the class the alias
        // points at.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("io.vada.tamashakadeh");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        assertEquals(SplashScreenActivity.class.getName(), info.targetActivity);
        Intent next = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        assertEquals(MainGalleryActivity.class.getName(), next.getComponent().getClassName());

        // The gallery is built from the very intent the splash started, so it receives whatever
        // extras the splash attached.
        MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class, next).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // The adapter stays empty until the first page comes back from the server. This loop idles
        // for up to 200 rounds of 20 ms waiting for it.
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Twelve is one full page. The counts asserted below grow by 12 to 24, then by only 6 to
        // 30 when the last page is short.
        assertEquals(12, grid.getAdapter().getItemCount());
        // Without a measure and layout pass the grid binds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.poster).performClick();
        // After the poster click, WallpapersDataHolder must hold the list in grid order, starting
        // with the first item's title.
        assertEquals("Dune 3", WallpapersDataHolder.getWallpapers().get(0).getMainTitle());

        // paged to the end (an empty page), then top rated pages again from page 1
        for (int expected : new int[]{24, 30, 12, 24}) {
            // The counts 24 and 30 come from paging forward. When 12 comes up, the 30-item grid
            // has already asked for a page that turns out empty. That request is sent, given 300
            // ms to answer and delivered before the center button restarts top rated from page 1,
            // so the empty answer cannot land after the reset.
            if (expected == 12) {
                shadowOf(Looper.getMainLooper()).idle(); // sends the empty page's request
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                ((SpaceNavigationView) gallery.findViewById(R.id.space)).getCenterButton().performClick();
            }
            // Up to 100 rounds of idling and sleeping are allowed for the count to reach the value
            // this round expects.
            for (int i = 0; i < 100 && grid.getAdapter().getItemCount() != expected; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(expected, grid.getAdapter().getItemCount());
            // A 20000-pixel-tall layout puts every item on screen at once. Because it runs after
            // the assertion, it is what makes the gallery request the page the next round waits
            // for.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 20000);
        }

        // The back press opens a dialog rather than closing the gallery. Only its btn_exit button
        // finishes the activity.
        gallery.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pushRoutesOnlyItsOwnIntentAndFallsBackToTheMainGallery() throws Exception {
        // A push intent carries three extras: from_push, category_id 2, and the deep_link naming
        // the screen to open.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("from_push", true).putExtra("category_id", 2).putExtra("deep_link", "GalleryActivity");
        Intent next = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class, push).setup().get());
        // The deep link opens GalleryActivity with a serializable category looked up from
        // category_id.
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getSerializableExtra("category") != null);

        // through the exported launcher alias the routing extras are not followed
        Intent outside = new Intent(push).setClassName("io.vada.tamashakadeh", "io.vada.tamashakadeh.feature_1");
        next = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class, outside).setup().get());
        assertEquals(MainGalleryActivity.class.getName(), next.getComponent().getClassName());

        // a category the list does not hold: the main gallery opens instead of nothing
        next = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class, new Intent(push).putExtra("category_id", 99)).setup().get());
        assertEquals(MainGalleryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashesLeftEarlyOpenNothing() throws Exception {
        // The launcher splash is paused and stopped before its delay ends. Five seconds of looper
        // time follow, with a real half second between so background work can post back, and no
        // activity may be started.
        ActivityController<SplashScreenActivity> launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(launcher.get()).getNextStartedActivity());

        // This is a second splash class, from the util package. Backing out of it and destroying
        // it, then running 6 s of looper time, must also start nothing.
        ActivityController<io.vada.tamashakadeh.util.SplashScreenActivity> controller = Robolectric.buildActivity(io.vada.tamashakadeh.util.SplashScreenActivity.class).setup();
        io.vada.tamashakadeh.util.SplashScreenActivity splash = controller.get();
        splash.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
