/*
 * Schedules the app's broadcasts with AlarmManager: repeating reminders, badge-count updates and
 * timed wallpaper changes, plus a one-shot alarm about 48 hours ahead. Each kind uses its own
 * action and a fixed request code. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
 * same code, so calling a schedule method again resets that alarm instead of adding a second one.
 * setAlarm arms the one-shot and badge alarms together, and cancelAlarm clears the one-shot by
 * rebuilding a matching PendingIntent.
 */
package io.vada.tamashakadeh.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.vada.tamashakadeh.receiver.AlarmReceiver;
import io.vada.tamashakadeh.receiver.BadgerNewWallpapaerCountReciever;
import io.vada.tamashakadeh.receiver.ElasticWallpaparChangeReceiver;
import io.vada.tamashakadeh.receiver.ReminderReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TamashakadehAlaramManager {

    /**
     * The three codes differ so that the reminder, badge and wallpaper-change PendingIntents do
     * not replace one another. Each code is also put in its intent as the "id" extra.
     */
    public static int reminderRequestCode = 101010;
    public static int badgerRequestCode = 101011;
    public static int elasticRequestCode = 101012;

    public static void scheduleReminder(Context context, int requestCode) {

        Intent reminderIntent = new Intent(ReminderReceiver.reminderAction);
        reminderIntent.putExtra("id",reminderRequestCode);
        reminderIntent.setAction(ReminderReceiver.reminderAction);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderRequestCode, reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // First fires 3 hours from now, then about every 3 hours (10,800,000 ms). Because the
        // alarm is inexact, the system may shift deliveries to batch them with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * android.text.format.DateUtils.HOUR_IN_MILLIS, 3 * android.text.format.DateUtils.HOUR_IN_MILLIS, pendingIntent);
    }

    public static void scheduleElasticWallpaperChange(Context context, long interval) {
        // interval is in minutes, so 15 gives 15 × 60 × 1000 = 900,000 ms. The same value is used
        // as the first delay and as the repeat period.
        long intervalMillis = interval * 60 * 1000;
        Intent elasticIntent = new Intent(ElasticWallpaparChangeReceiver.elasticAction);
        elasticIntent.setAction(ElasticWallpaparChangeReceiver.elasticAction);
        elasticIntent.putExtra("id",elasticRequestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, elasticRequestCode, elasticIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
    }

    public static void scheduleBadgerCount(Context context, int requestCode) {

        Intent badgerIntent = new Intent(BadgerNewWallpapaerCountReciever.badgerAction);
        badgerIntent.putExtra("id", badgerRequestCode);
        badgerIntent.setAction(BadgerNewWallpapaerCountReciever.badgerAction);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, badgerRequestCode, badgerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * android.text.format.DateUtils.HOUR_IN_MILLIS, 3 * android.text.format.DateUtils.HOUR_IN_MILLIS, pendingIntent);
    }

    public static void scheduleDelayedAlarm(Context context) {
        GregorianCalendar calendar = null;

        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar = new GregorianCalendar();
        // HOUR is the 12-hour field, and the lenient calendar carries the overflow into days while
        // keeping AM/PM, minutes and seconds. For example, at 3:20 PM HOUR 3 becomes 51, which
        // resolves to 3:20 PM two days later, 48 hours ahead.
        calendar.set(Calendar.HOUR, Calendar.getInstance().get(Calendar.HOUR) + 48);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(AlarmReceiver.alarmAction);
        intent.setAction(AlarmReceiver.alarmAction);
        intent.putExtra("requestCode", 0);
        // Uses request code 0 and no flags. Setting the alarm again with an equal PendingIntent
        // makes AlarmManager.set replace the earlier alarm rather than add another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * Arms the one-shot come-back alarm and the repeating launcher badge count.
     */
    public static void setAlarm(Context context) {
        scheduleDelayedAlarm(context);
        scheduleBadgerCount(context, badgerRequestCode);
    }

    /**
     * Cancels the come-back alarm set with this request code.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        // Intent matching ignores extras, so this action-only intent matches the one built in
        // scheduleDelayedAlarm when requestCode is 0. That match is what lets cancel find the
        // alarm.
        Intent intent = new Intent(AlarmReceiver.alarmAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }
}
