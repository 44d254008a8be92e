/*
 * Turns a reminder broadcast into a notification about one selected photo category. onReceive
 * stores the context and, when the action matches and the REMINDER flag is set, asks
 * DataManager.loadCategories for the categories with this receiver as the callback. onSuccess
 * filters them against the REMINDER_CATEGORIES preference list and passes one match to
 * showNewPhotosNotification, which posts the notification and schedules the next reminder; onError
 * only schedules the next reminder. Both callbacks read the context and preferences fields, so
 * they rely on onReceive having set those fields first.
 */
package io.vada.tamashakadeh.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import io.vada.tamashakadeh.ContactUsActivity;
import io.vada.tamashakadeh.GalleryActivity;
import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.manager.TamashakadehAlaramManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.util.ArrayList;

public class ReminderReceiver extends BroadcastReceiver implements DataManager.CategoryResult {
    /**
     * Compared with the incoming action ignoring case; any other action leaves the receiver doing
     * nothing.
     */
    public static String reminderAction = "io.vada.tamashakadeh.reminder";
    /**
     * Set on every onReceive and read later by the callbacks, which receive no context of their
     * own.
     */
    Context context;
    /**
     * Assigned only when the reminder action arrives, which is also the only path here that calls
     * loadCategories, so onSuccess finds it set when reached through that call.
     */
    PreferencesUtil preferences;
    /**
     * This list is never cleared, so matches from every onSuccess call on this instance add up.
     */
    ArrayList<Category> matchedCategories = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("salam salam ", "intent " + intent.getAction());
        if (intent.getAction().equalsIgnoreCase(reminderAction)) {
            preferences = PreferencesUtil.getInstance(context);
            // The flag is checked here before loading and again in onSuccess. If it is turned off
            // while the load is pending, selectedCategories stays empty and nothing is shown.
            if (preferences.getFlag("REMINDER"))
                DataManager.loadCategories(context, false, this);
        }
    }

    @Override
    public void onSuccess(ArrayList<Category> categories) {
        ArrayList<Integer> selectedCategories = new ArrayList<>();
        // Both conditions must hold for the list to be copied; otherwise no category can match.
        // getIntegerList is called twice, once for the size check and once for the copy.
        if (preferences.getFlag("REMINDER") && preferences.getIntegerList("REMINDER_CATEGORIES").size() > 0)
            selectedCategories.addAll(preferences.getIntegerList("REMINDER_CATEGORIES"));

        for (Category category : categories) {
            // Categories at position 0, 1 or 2 are never offered, even when selected. Example:
            // positions 1, 4 and 6 with ids 10, 20 and 30, and a saved list of [10, 30], add only
            // id 30; id 10 is dropped by its position.
            if (category.getPosition() < 3) continue;
            if (selectedCategories.contains(category.getId())) {
                matchedCategories.add(category);
            }
        }
        // The last element is the newest match from this call. If this call matched nothing but an
        // earlier call on this instance did, it is an older match, because the list keeps growing.
        if (matchedCategories.size() > 0) {
            showNewPhotosNotification(context, matchedCategories.get(matchedCategories.size() - 1));
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed load still schedules the next reminder, using the same argument 30 as after a
        // posted notification.
        TamashakadehAlaramManager.scheduleReminder(context, 30);
    }

    /**
     * Posts a notification whose tap opens GalleryActivity with the category and a from_reminder
     * extra, then schedules the next reminder. Everything after the first PendingIntent runs
     * inside a try that logs any exception and drops it; in that case scheduleReminder is not
     * reached.
     */
    private void showNewPhotosNotification(Context context, Category category) {
        Intent resultIntent1 = new Intent(context, GalleryActivity.class);
        resultIntent1.putExtra("from_reminder", true);
        resultIntent1.putExtra("category", category);
        // Uses request code 100 with FLAG_UPDATE_CURRENT. A later getActivity call with the same
        // code and an equivalent intent (same target class) returns this same pending intent and
        // replaces its extras.
        PendingIntent resultPendingIntent1 = PendingIntent.getActivity(context, 100, resultIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Notification mNotification;
            PendingIntent pIntent;
            // Below Jelly Bean the framework builder is finished with getNotification(). That
            // notification has no big-text style and no action buttons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mNotification = new Notification.Builder(context)
                        .setContentTitle("\u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f")
                        .setContentText("\u06f5 \u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f \u0628\u0631\u0627\u06cc \u06af\u0627\u0644\u0631\u06cc " + category.getTitle() + " \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0631\u062f\u0647 \u0628\u0648\u062f\u06cc\u062f\u060c \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.")
                        .setSmallIcon(R.drawable.ic_notif)
                        .setLights(Color.GREEN, 300, 300)
                        .setVibrate(new long[]{100, 250})
                        .setContentIntent(resultPendingIntent1)
                        .setAutoCancel(true)
                        .getNotification();
            } else {
                // From Jelly Bean on, the compat builder adds a big-text style whose expanded text
                // is the same sentence as the collapsed text, plus two action buttons. Light and
                // vibration match the older branch: green light 300 ms on and 300 ms off, then a
                // 100 ms wait followed by 250 ms of vibration.
                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle("\u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("\u06f5 \u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f \u0628\u0631\u0627\u06cc \u06af\u0627\u0644\u0631\u06cc " + category.getTitle() + " \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0631\u062f\u0647 \u0628\u0648\u062f\u06cc\u062f\u060c \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a."))
                        .setContentText("\u06f5 \u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f \u0628\u0631\u0627\u06cc \u06af\u0627\u0644\u0631\u06cc " + category.getTitle() + " \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0631\u062f\u0647 \u0628\u0648\u062f\u06cc\u062f\u060c \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.")
                        .setSmallIcon(R.drawable.ic_notif)
                        .setLights(Color.GREEN, 300, 300)
                        .setVibrate(new long[]{100, 250})
                        .setContentIntent(resultPendingIntent1)
                        .setAutoCancel(true)
                        .setDefaults(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true);
                // The first action opens ContactUsActivity. Its intent differs from resultIntent1
                // by target class, so sharing request code 100 does not merge the two pending
                // intents.
                Intent resultIntent2 = new Intent(context, ContactUsActivity.class);
                resultIntent2.putExtra("from_reminder", true);
                pIntent = PendingIntent.getActivity(context, 100, resultIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotifyBuilder.addAction(R.drawable
                        .ic_propose, "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u06af\u0627\u0644\u0631\u06cc", pIntent);
                // The second action targets GalleryActivity with the same extras and request code
                // as resultPendingIntent1. getActivity therefore resolves to the same pending
                // intent as the content tap.
                Intent resultIntent3 = new Intent(context, GalleryActivity.class);
                resultIntent3.putExtra("from_reminder", true);
                resultIntent3.putExtra("category", category);
                pIntent = PendingIntent.getActivity(context, 100, resultIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotifyBuilder.addAction(R.drawable
                        .ic_see_through, "\u0628\u0631\u0648 \u0628\u0647 \u06af\u0627\u0644\u0631\u06cc", pIntent);
                mNotification = mNotifyBuilder.build();
            }
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // android.R.attr.id is a fixed int used as the notification id, so a new reminder
            // replaces one that is still showing rather than stacking.
            notificationManager.notify(android.R.attr.id, mNotification);
            // Reached only when building and notify return without throwing.
            TamashakadehAlaramManager.scheduleReminder(context, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
