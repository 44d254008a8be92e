package io.vada.tamashakadeh.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import io.vada.tamashakadeh.util.PreferencesUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm and unlock receivers, reached by their manifest actions, against the wallpaper API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtil prefs = PreferencesUtil.getInstance(app);

    @BeforeClass
    public static void startStandIns() throws Exception {
        standin.StandIns.start(0);
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private boolean wallpaperSet() {
        return WallpaperManager.getInstance(app).getWallpaperId(WallpaperManager.FLAG_SYSTEM) > 0;
    }

    @Test
    public void elasticAlarmSetsAWallpaperOfAChosenCategoryOnlyWhileSwitchedOn() throws Exception {
        prefs.setIntegerList("ELASTIC_CATEGORIES", Arrays.asList(2));
        app.sendBroadcast(new Intent(ElasticWallpaparChangeReceiver.elasticAction));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertFalse(wallpaperSet());

        prefs.setFlag("ELASTIC", true);
        app.sendBroadcast(new Intent(ElasticWallpaparChangeReceiver.elasticAction));
        await(this::wallpaperSet);
    }

    @Test
    public void badgeAlarmCountsNewWallpapersFromTheServerCount() throws Exception {
        prefs.setWallpaperCount(25);
        app.sendBroadcast(new Intent(BadgerNewWallpapaerCountReciever.badgerAction));
        await(() -> prefs.getNewWallpaperCount() == 5);
        assertEquals(30, prefs.getWallpaperCount());
    }

    @Test
    public void unlockKeepsTheUsualLauncherAliasOutsideTheSurpriseWindowAndSetsAWallpaperWhenOn() throws Exception {
        prefs.setFlag("SURPRISE", true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(app, "io.vada.tamashakadeh.feature_1")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, "io.vada.tamashakadeh.feature_2")));
        await(this::wallpaperSet);
    }
}
