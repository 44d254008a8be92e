/*
 * Handles the one-shot comeback alarm, on its own action only: it builds a splash-screen intent
 * flagged from_2days and posts an auto-cancelling notice with the app name and the comeback text.
 */
package io.vada.tamashakadeh.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.SplashScreenActivity;

/**
 * The one-shot alarm set about 48 hours ahead: posts a notice that brings the user back through the
 * splash screen (extra from_2days).
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static String alarmAction = "io.vada.tamashakadeh.alarm";
    /**
     * Serves as both request code and notification id, so a second firing replaces the earlier
     * notice instead of stacking, and FLAG_UPDATE_CURRENT refreshes the same PendingIntent.
     */
    public static final int NOTIFICATION_ID = 20002;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver posts nothing.
        if (!alarmAction.equals(intent.getAction()))
            return;
        Intent splashIntent = new Intent(context, SplashScreenActivity.class);
        splashIntent.putExtra("from_2days", true);
        // The splash screen is launched from a notification rather than from an activity, so it
        // needs a task of its own.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.come_back_notification))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
