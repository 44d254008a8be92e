/*
 * Holds one push notification as Gson fills it from the push data, and posts it with
 * sendNotification. A tap opens SplashScreenActivity with from_push, category_id and deep_link, so
 * the routing is decided there, not here. Fields missing from the JSON keep Java defaults:
 * category_id 0 and deep_link null.
 */
package io.vada.tamashakadeh.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.gson.annotations.SerializedName;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.SplashScreenActivity;

/**
 * A push notification: its text and where the splash screen routes it (category_id, the index of
 * the category; deep_link, the simple class name of a screen).
 */
public class BaseModel {
    /**
     * Used as both the PendingIntent request code and the notification id. Pushes with distinct
     * ids get separate notices and separate extras, while a repeated id replaces the earlier
     * notice and, through FLAG_UPDATE_CURRENT, its extras.
     */
    private int id;
    private String title;
    private String message;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("deep_link")
    private String deepLink;

    public void setId(int id) {
        this.id = id;
    }

    /** Posts the notification; tapping it opens the splash screen with the routing extras. */
    public void sendNotification(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("from_push", true);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("deep_link", deepLink);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
