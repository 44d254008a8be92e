/*
 * Drives the menu and each screen it opens through Robolectric, and checks the intents, dialogs,
 * alarms, preferences, services, notifications and files that each click produces. Every test
 * starts from freshState, which clears the static instances of PreferencesUtil and Preferences and
 * destroys an initialised ImageLoader, so flags set by one test never reach the next. prefs is
 * then the new PreferencesUtil that the tests read and write. Tests that need the image loader
 * initialise it themselves after that reset. nextStarted and nextAlarm each remove one entry from
 * the shadows' queues.
 */
package io.vada.tamashakadeh;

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
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.receiver.ElasticWallpaparChangeReceiver;
import io.vada.tamashakadeh.surpriseme.LockMonitor;
import io.vada.tamashakadeh.ui.CafeBazaarPaymentDialog;
import io.vada.tamashakadeh.ui.DorsaUnsubscribeDialog;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Preferences;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu and the settings screens it opens, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The Robolectric application that every screen and the preferences share; the alarm and
     * notification managers are fetched from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferencesUtil prefs;

    @Before
    public void freshState() throws Exception {
        // StandIns.start(0) is called first in every test, before any singleton is rebuilt; its
        // return value is not used here.
        standin.StandIns.start(0);
        // the preferences and the image loader outlive a test
        ReflectionHelpers.setStaticField(PreferencesUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        // This runs after both instance fields are cleared, so prefs is a new object bound to this
        // test's application.
        prefs = PreferencesUtil.getInstance(app);
        // The loader is destroyed only when it was initialised; tests that need it call
        // ImageLoaderUtil again.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /**
     * Returns the oldest activity intent started from the application, or null when none is
     * queued; each call consumes that intent, so reads must follow the order of the clicks.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns and removes the next alarm scheduled through the shadowed AlarmManager, or null if
     * none was scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void menuRowsOpenWhatTheyName() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        ViewGroup rows = (ViewGroup) menu.findViewById(R.id.list);
        // The array is indexed by child position in R.id.list. Null marks row 4 (subscription
        // status) and row 6 (send to friends), which open dialogs and are tested separately; row 8
        // is checked after the loop.
        Class<?>[] opens = {ElasticActivity.class, SurpriseMeActivity.class, ReminderActivity.class, CacheStatusActivity.class,
                null, FavoriteActivity.class, null, ContactUsActivity.class};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) continue;
            rows.getChildAt(i).performClick();
            // Because nextStarted consumes intents, each click must start exactly one activity, or
            // the next comparison reads the wrong intent.
            assertEquals(opens[i].getName(), nextStarted().getComponent().getClassName());
        }
        rows.getChildAt(8).performClick();
        // Row 8 opens this package's store page through a bazaar: URI rather than an activity of
        // the app.
        assertEquals("bazaar://details?id=io.vada.tamashakadeh", nextStarted().getDataString());
        menu.findViewById(R.id.navigation_actionbar_promotion_layout).performClick();
        // Only the prefix is fixed; the id after aid= is not asserted.
        assertTrue(nextStarted().getDataString().startsWith("bazaar://collection?slug=by_author&aid="));
    }

    @Test
    public void subscriptionStatusRowIsOffForBazaarAndOpensTheOperatorsUnsubscribeDialog() {
        assertFalse(((ViewGroup) Robolectric.setupActivity(MenuActivity.class).findViewById(R.id.list)).getChildAt(4).isEnabled());
        // A second MenuActivity is set up after the flag is set, because the first one was built
        // before the flag existed.
        prefs.setDorsaFlag();
        android.view.View status = ((ViewGroup) Robolectric.setupActivity(MenuActivity.class).findViewById(R.id.list)).getChildAt(4);
        assertTrue(status.isEnabled());
        status.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DorsaUnsubscribeDialog);
    }

    @Test
    public void sendToFriendsSharesFiveTimesADayThenOffersThePayment() {
        // The share path runs with the image loader, which freshState left destroyed, so it is
        // initialised here.
        ImageLoaderUtil.init(app);
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        android.view.View row = ((ViewGroup) menu.findViewById(R.id.list)).getChildAt(6);
        // Each of the first five clicks shows an alert dialog. The dialog is dismissed so the
        // dialog from the next click becomes the latest one.
        for (int i = 0; i < 5; i++) {
            row.performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // The sixth click in the same test gets the payment dialog instead of a share.
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CafeBazaarPaymentDialog);
    }

    @Test
    public void elasticIsBehindThePaymentAndOnceOnSchedulesTheChangeAtTheChosenInterval() {
        ActivityController<ElasticActivity> controller = Robolectric.buildActivity(ElasticActivity.class).setup();
        ElasticActivity elastic = controller.get();
        // Before setShowAd(false), the switch leaves ELASTIC unset and shows the payment dialog.
        elastic.findViewById(R.id.switchElastic).performClick();
        assertFalse(prefs.getFlag("ELASTIC"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CafeBazaarPaymentDialog);

        // Turning ads off is what unlocks the feature here, so the second click sets ELASTIC.
        prefs.setShowAd(false);
        elastic.findViewById(R.id.switchElastic).performClick();
        assertTrue(prefs.getFlag("ELASTIC"));
        ((SeekBar) elastic.findViewById(R.id.sbar_timerange)).setProgress(2);
        // The alarm is read after pause and stop; seek-bar progress 2 gives an interval of
        // 3,600,000 ms, one hour.
        controller.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(60 * 60 * 1000L, alarm.interval);
        // The alarm's PendingIntent carries the action that ElasticWallpaparChangeReceiver
        // declares.
        assertEquals(ElasticWallpaparChangeReceiver.elasticAction, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void reminderSchedulesTheAlarmWhoseNotificationOpensTheChosenCategory() throws Exception {
        // Both the flag and category 2 are stored before the screen opens, and the alarm is then
        // read after it pauses and stops.
        prefs.setFlag("REMINDER", true);
        prefs.setIntegerList("REMINDER_CATEGORIES", Arrays.asList(2));
        Robolectric.buildActivity(ReminderActivity.class).setup().pause().stop();
        // Sending the PendingIntent directly delivers the reminder without advancing any clock.
        nextAlarm().operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted asynchronously, so the main looper is idled every 20 ms
        // until one is active or 15 s pass. After a timeout, indexing the empty array below
        // throws.
        long end = System.currentTimeMillis() + 15000;
        while (nm.getActiveNotifications().length == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification n = nm.getActiveNotifications()[0].getNotification();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens GalleryActivity with the Category whose id was saved in
        // REMINDER_CATEGORIES.
        assertEquals(2, ((io.vada.tamashakadeh.model.Category) open.getSerializableExtra("category")).getId());
        // The first action button leads to ContactUsActivity.
        assertEquals(ContactUsActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void surpriseSwitchSetsTheFlagAndRunsTheLockMonitor() {
        SurpriseMeActivity surprise = Robolectric.setupActivity(SurpriseMeActivity.class);
        // The first click turns SURPRISE on and starts LockMonitor; the second click below turns
        // it off and stops the same service.
        surprise.findViewById(R.id.surpriseSwitch).performClick();
        assertTrue(prefs.getFlag("SURPRISE"));
        assertEquals(LockMonitor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        surprise.findViewById(R.id.surpriseSwitch).performClick();
        assertFalse(prefs.getFlag("SURPRISE"));
        assertEquals(LockMonitor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cacheStatusShowsTheImageCacheSizeAndClearEmptiesIt() throws Exception {
        ImageLoaderUtil.initImageLoaderWithMd5(app);
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        // 3 * 1024 * 1024 zero bytes go into the loader's disk cache directory before the screen
        // is created, so the size is there when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cached"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        CacheStatusActivity status = Robolectric.setupActivity(CacheStatusActivity.class);
        String shown = ((TextView) status.findViewById(R.id.cachedSizeText)).getText().toString();
        // The shown text must begin with 3 and a space, converted to Persian digits; passing shown
        // as the message prints the actual text on failure.
        assertTrue(shown, shown.startsWith(io.vada.tamashakadeh.util.Util.toPersianDigits("3 ")));
        // digits already in Persian stay as they are
        assertEquals("\u06f4\u0663 MB", io.vada.tamashakadeh.util.Util.toPersianDigits("\u06f4\u0663 MB"));
        // Clearing must delete the file written above from the cache directory.
        status.findViewById(R.id.clearCacheButton).performClick();
        assertFalse(new File(dir, "cached").exists());
    }

    @Test
    public void contactUsRefusesAnEmptyFieldAndMailsTheMessageWithTheDevice() {
        ContactUsActivity contact = Robolectric.setupActivity(ContactUsActivity.class);
        EditText name = (EditText) contact.findViewById(R.id.text_name);
        EditText message = (EditText) contact.findViewById(R.id.text_message);
        // Only the message is filled, so sending shows a toast and starts no activity.
        message.setText("salam");
        contact.findViewById(R.id.send_button).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());

        // With both fields filled, send starts an ACTION_SENDTO mail to the support address, and
        // the body holds the name, the message and Build.MODEL.
        name.setText("Ali");
        contact.findViewById(R.id.send_button).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.support_mail), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Ali") && body.contains("salam") && body.contains(Build.MODEL));

        // with no mail app on the device the screen says so and keeps the text
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent fail; both fields are filled
        // again before this send.
        name.setText("Ali");
        message.setText("salam");
        // The toasts are reset so the next assertion can only see a toast from this click.
        ShadowToast.reset();
        contact.findViewById(R.id.send_button).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("salam", message.getText().toString());
        ShadowToast.reset();
        // The email text reports through a toast as well when no activity can handle the mail
        // intent.
        contact.findViewById(R.id.email_text).performClick();
        assertNotNull(ShadowToast.getLatestToast());
    }
}
