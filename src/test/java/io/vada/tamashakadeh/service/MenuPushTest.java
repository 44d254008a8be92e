/*
 * Runs three Robolectric checks on the app's Firebase wiring. The messaging service is fed data
 * messages directly, and the posted notification is read back through the NotificationManager
 * shadow. The token service is started with the instance-id action, and its log is inspected. The
 * main gallery is brought up so that its topic subscriptions can be read from Firebase's
 * preferences. The last two tests initialise FirebaseApp themselves before touching Firebase.
 */
package io.vada.tamashakadeh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import io.vada.tamashakadeh.MainGalleryActivity;
import io.vada.tamashakadeh.SplashScreenActivity;
import io.vada.tamashakadeh.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A push data message through the messaging service to the notification that opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class MenuPushTest {

    @Test
    public void dataMessageBecomesANotificationOpeningTheSplashWithItsRouting() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The payload travels as a JSON string under the data key, and the id is a separate key;
        // the asserts below check title, category_id and deep_link from that JSON.
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("data", "{\"notification\":{\"title\":\"New\",\"message\":\"Cities\",\"category_id\":2,\"deep_link\":\"GalleryActivity\"}}")
                .addData("id", "7").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under 7, the message's id value; a null here means nothing
        // was posted under that id.
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("New", n.extras.getString(Notification.EXTRA_TITLE));
        // Reads the Intent wrapped in the content PendingIntent, which is what a tap on the
        // notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_push", false));
        assertEquals(2, open.getIntExtra("category_id", -1));
        assertEquals("GalleryActivity", open.getStringExtra("deep_link"));
        // A message with an id but no data key must post nothing, so id 8 stays empty.
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("id", "8").build());
        assertNull(shadowOf(nm).getNotification(8));
    }

    @Test
    public void tokenRefreshEventReachesTheInstanceIdService() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // FirebaseInitProvider's job on a device
        // buildService, create and startCommand pass the INSTANCE_ID_EVENT intent to
        // onStartCommand, which is where onTokenRefresh gets called.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // Checks only the prefix of the first line logged under the Registration tag.
        assertTrue(ShadowLog.getLogsForTag("Registration").get(0).msg.startsWith("Refreshed token: "));
    }

    @Test
    public void mainGallerySubscribesItsTopics() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        Robolectric.buildActivity(MainGalleryActivity.class).setup();
        // Topic operations not yet sent are kept in this preference as one string, and subscribe
        // entries carry the S! prefix, so both topics must appear with it. The queue is passed as
        // the failure message so that its content shows when the assert fails.
        String queue = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        assertTrue(queue, queue.contains("S!" + Util.getFirstTopic(app)) && queue.contains("S!" + Util.getFourthTopic(app)));
    }
}
