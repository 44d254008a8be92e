/*
 * Sends the broadcasts that the app's alarm, badge, unlock and screen-off receivers answer, then
 * checks their effects. The effects are a changed system wallpaper id, updated counts, launcher
 * alias states and a posted notification. freshState restarts StandIns, nulls the static instances
 * of PreferencesUtil and Preferences, and destroys ImageLoader, so flags and loader setup cannot
 * pass from one test to the next.
 */
package io.vada.tamashakadeh.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.SplashScreenActivity;
import io.vada.tamashakadeh.manager.TamashakadehAlaramManager;
import io.vada.tamashakadeh.surpriseme.LockMonitor;
import io.vada.tamashakadeh.util.Preferences;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm and unlock receivers, reached by their manifest actions, against the wallpaper API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferencesUtil prefs;

    @Before
    public void freshState() throws Exception {
        standin.StandIns.start(0);
        // the preferences and the image loader outlive a test
        ReflectionHelpers.setStaticField(PreferencesUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        prefs = PreferencesUtil.getInstance(app);
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * JUnit builds a new instance per test, so this baseline is taken for each test, before
     * freshState runs.
     */
    private final int wallpaperBefore = WallpaperManager.getInstance(app).getWallpaperId(WallpaperManager.FLAG_SYSTEM);

    private boolean wallpaperSet() {
        return WallpaperManager.getInstance(app).getWallpaperId(WallpaperManager.FLAG_SYSTEM) != wallpaperBefore;
    }

    @Test
    public void elasticAlarmSetsAWallpaperOfAChosenCategoryOnlyWhileSwitchedOn() throws Exception {
        // Category 2 is chosen while the ELASTIC flag is still off. Half a second of real time
        // later the wallpaper must be unchanged.
        prefs.setIntegerList("ELASTIC_CATEGORIES", Arrays.asList(2));
        app.sendBroadcast(new Intent(ElasticWallpaparChangeReceiver.elasticAction));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertFalse(wallpaperSet());

        // The same broadcast, with the flag turned on, must now set a wallpaper.
        prefs.setFlag("ELASTIC", true);
        app.sendBroadcast(new Intent(ElasticWallpaparChangeReceiver.elasticAction));
        await(this::wallpaperSet);
    }

    @Test
    public void badgeAlarmCountsNewWallpapersFromTheServerCount() throws Exception {
        // The stored count is 25 and the server total is 30, so the badge count becomes 30 - 25 =
        // 5 and 30 is stored as the new total.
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
        // Outside the surprise window, the unlock must leave feature_1 enabled and feature_2
        // disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(app, "io.vada.tamashakadeh.feature_1")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, "io.vada.tamashakadeh.feature_2")));
        await(this::wallpaperSet);
    }

    @Test
    public void comeBackAlarmTwoDaysAheadPostsANoticeOpeningTheSplash() throws Exception {
        // setAlarm can schedule several alarms. The loop keeps the last one whose saved intent
        // carries alarmAction.
        TamashakadehAlaramManager.setAlarm(app);
        ShadowAlarmManager.ScheduledAlarm comeBack = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (AlarmReceiver.alarmAction.equals(shadowOf(a.operation).getSavedIntent().getAction())) comeBack = a;
        // The alarm must be set about two days ahead. The margin of one hour allows for time that
        // passed since it was scheduled.
        assertTrue(comeBack.triggerAtTime - System.currentTimeMillis() > 47 * 3600 * 1000L);
        // Firing the pending intent by hand delivers it to AlarmReceiver, which must post under
        // NOTIFICATION_ID.
        comeBack.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AlarmReceiver.NOTIFICATION_ID);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        // The notice must open the splash with from_2days set.
        assertTrue(open.getBooleanExtra("from_2days", false));
    }

    @Test
    public void lockMonitorHearsTheScreenGoOffAndChangesTheWallpaper() throws Exception {
        prefs.setFlag("SURPRISE", true);
        // The screen is reported as not interactive when the screen-off broadcast arrives.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        LockMonitor monitor = Robolectric.buildService(LockMonitor.class).create().get();
        // The first start, with a null intent, sets the monitor up to hear ACTION_SCREEN_OFF.
        monitor.onStartCommand(null, 0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The monitor answers the broadcast by starting a service with the screen state as an
        // extra. Feeding that intent back as start 2 must change the wallpaper.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_SCREEN_OFF, check.getStringExtra("io.vada.tamashakadeh.supriseme.LockMonitor.EXTRA_STATE"));
        monitor.onStartCommand(check, 0, 2);
        await(this::wallpaperSet);
    }
}
