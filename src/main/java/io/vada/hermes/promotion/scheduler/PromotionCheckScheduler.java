/*
 * Registers an inexact daily alarm whose broadcast goes to HermesBroadcastReceiver with request
 * code "promotion_check", which PromotionCheckNotifier handles. The first run is the next 06:00
 * local time.
 */
package io.vada.hermes.promotion.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiver;
import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiverConfig;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PromotionCheckScheduler {

    public static void scheduleDailyCheck(Context context) {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        // At 05:30 the first run is today at 06:00:00; at 06:15 or 23:00 the date moves forward a
        // day, so the first run is tomorrow at 06:00:00.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 6)
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, HermesBroadcastReceiver.class);
        intent.setAction("hermes.intent.action.ALARM_NOTIFIED");
        intent.putExtra("request_code", "promotion_check");


        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
        // rather than creating a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                HermesBroadcastReceiverConfig.getLastRunTime("promotion_check"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, and the inexact repeat lets the system shift each
        // delivery around the daily interval.
        am.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }


}
