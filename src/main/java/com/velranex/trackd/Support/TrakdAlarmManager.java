/*
 * Schedules and cancels two repeating wake-up alarms, one for sync every 30 minutes and one for
 * user tracking every 10 minutes, and posts a tracking notification. Below API level 26 each alarm
 * starts a Service directly; from 26 on it sends a broadcast to a job-intent receiver. Each stop
 * method rebuilds a PendingIntent with the same target class and request code 0 as its starter,
 * which lets AlarmManager find and cancel the alarm even from a new instance. The AlarmManager and
 * PendingIntent fields are reassigned on every call rather than carried between calls.
 */
package com.velranex.trackd.Support;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Services.UserTrackService;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.JobIntentServiceReceiver;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrakdAlarmManager {
    AlarmManager syncAlarm;
    AlarmManager userTrackAlarm;
    AlarmManager shiftAlarm;
    PendingIntent syncPendingIntent;
    PendingIntent userTrackPendingIntent;
    PendingIntent shiftIntent;
    /**
     * Minutes between sync runs, converted to milliseconds at scheduling: 30 * 60 * 1000 =
     * 1,800,000 ms.
     */
    Integer SyncInterval = 30;
    /**
     * Minutes between tracking runs: 10 * 60 * 1000 = 600,000 ms per repeat.
     */
    Integer userTackInterval = 10;
    Integer shiftNotifyInterval = 15;

    public void syncServiceStarter(Context context) {
        Log.e("started syncing", "Sync Service Started");
        Calendar calendar_main = new GregorianCalendar();
        calendar_main.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar_current = new GregorianCalendar();
        // After this add, every date and time field is overwritten from calendar_main. The first
        // trigger therefore lands at the current moment, and the alarm fires right away.
        calendar_current.add(Calendar.DAY_OF_YEAR, calendar_main.get(Calendar.DAY_OF_YEAR));
        calendar_current.set(Calendar.HOUR_OF_DAY, calendar_main.getTime().getHours());
        calendar_current.set(Calendar.MINUTE, calendar_main.getTime().getMinutes());
        calendar_current.set(Calendar.SECOND, calendar_main.getTime().getSeconds());
        calendar_current.set(Calendar.MILLISECOND, calendar_main.get(Calendar.MILLISECOND));
        calendar_current.set(Calendar.DATE, calendar_main.getTime().getDate());
        calendar_current.set(Calendar.MONTH, calendar_main.getTime().getMonth());
        // Date.getYear() counts from 1900, hence the + 1900.
        calendar_current.set(Calendar.YEAR, calendar_main.getTime().getYear() + 1900);

        if (Build.VERSION.SDK_INT < 26) {
            Intent backgroundServiceIntent = new Intent(context, SyncService.class);
            syncAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            syncPendingIntent = PendingIntent.getService(context, 0, backgroundServiceIntent,0);
            // RTC_WAKEUP runs on wall-clock time and wakes the device. Setting the alarm again
            // with an equal PendingIntent replaces the earlier alarm rather than adding a second
            // one.
            syncAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar_current.getTimeInMillis(), SyncInterval * 60 * 1000, syncPendingIntent);
        } else {
            Intent backgroundServiceIntent = new Intent(context, JobIntentServiceReceiver.class);
            syncAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT does not change which PendingIntent is matched, so the stop
            // method's flag 0 still finds this one.
            syncPendingIntent = PendingIntent.getBroadcast(context, 0, backgroundServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            syncAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar_current.getTimeInMillis(), SyncInterval * 60 * 1000, syncPendingIntent);
        }

    }

    /**
     * The Intent must target the same class as the starter's branch for this API level, and the
     * request code must stay 0. Otherwise cancel finds no alarm.
     */
    public void StopSyncService(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            Log.e("stopped syncing", "Sync Service Stopped");
            syncAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent backgroundServiceIntent = new Intent(context, SyncService.class);
            syncPendingIntent = PendingIntent.getService(context, 0, backgroundServiceIntent, 0);
            syncAlarm.cancel(syncPendingIntent);
        } else {
            Log.e("stopped syncing", "Sync Service Stopped");
            syncAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent backgroundServiceIntent = new Intent(context, JobIntentServiceReceiver.class);
            syncPendingIntent = PendingIntent.getBroadcast(context, 0, backgroundServiceIntent, 0);
            syncAlarm.cancel(syncPendingIntent);
        }
    }

    /**
     * Uses the same first-trigger computation as syncServiceStarter. Both alarms use request code
     * 0, but their different target classes keep their PendingIntents distinct.
     */
    public void UserTrackServiceStarter(Context context) {
        Log.e("started tracking", "User Track Started");
        Calendar calendar_main = new GregorianCalendar();
        calendar_main.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar_current = new GregorianCalendar();
        calendar_current.add(Calendar.DAY_OF_YEAR, calendar_main.get(Calendar.DAY_OF_YEAR));
        calendar_current.set(Calendar.HOUR_OF_DAY, calendar_main.getTime().getHours());
        calendar_current.set(Calendar.MINUTE, calendar_main.getTime().getMinutes());
        calendar_current.set(Calendar.SECOND, calendar_main.getTime().getSeconds());
        calendar_current.set(Calendar.MILLISECOND, calendar_main.get(Calendar.MILLISECOND));
        calendar_current.set(Calendar.DATE, calendar_main.getTime().getDate());
        calendar_current.set(Calendar.MONTH, calendar_main.getTime().getMonth());
        calendar_current.set(Calendar.YEAR, calendar_main.getTime().getYear() + 1900);

        if (Build.VERSION.SDK_INT < 26) {
            Intent backgroundServiceIntent = new Intent(context, UserTrackService.class);
            userTrackAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            userTrackPendingIntent = PendingIntent.getService(context, 0, backgroundServiceIntent, 0);
            userTrackAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar_current.getTimeInMillis(), userTackInterval * 60 * 1000, userTrackPendingIntent);
        } else {
            Intent backgroundServiceIntent = new Intent(context, UserTrackJobIntentReceiver.class);
            userTrackAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            userTrackPendingIntent = PendingIntent.getBroadcast(context, 0, backgroundServiceIntent, 0);
            userTrackAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar_current.getTimeInMillis(), userTackInterval * 60 * 1000, userTrackPendingIntent);
        }

    }

    /**
     * Cancels only the tracking alarm; the sync alarm keeps running.
     */
    public void StopUserTrackService(Context context) {
        Log.e("stopped tracking", "User Track Stopped");
        if (Build.VERSION.SDK_INT < 26) {
            Log.e("stopped syncing", "Sync Service Stopped");
            userTrackAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent backgroundServiceIntent = new Intent(context, UserTrackService.class);
            userTrackPendingIntent = PendingIntent.getService(context, 0, backgroundServiceIntent, 0);
            userTrackAlarm.cancel(userTrackPendingIntent);
        } else {
            Log.e("stopped syncing", "Sync Service Stopped");
            userTrackAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent backgroundServiceIntent = new Intent(context, UserTrackJobIntentReceiver.class);
            userTrackPendingIntent = PendingIntent.getBroadcast(context, 0, backgroundServiceIntent, 0);
            userTrackAlarm.cancel(userTrackPendingIntent);
        }
    }

    /**
     * Shows gpsLoc as both the short text and the expanded big text. Tapping the notification
     * opens PinPhoneLogin and dismisses it.
     */
    public void genTrackingNotification(Context context, String gpsLoc) {
        // Uses NotificationCompat.Builder to create the notification
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        PendingIntent pIntent = PendingIntent.getActivity(context, 3, new Intent(context, PinPhoneLogin.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("Trakd Field App Traking")  // required
                .setContentText(gpsLoc)  // required
                .setSmallIcon(R.mipmap.ic_launcher) // required
                .setStyle(new NotificationCompat.BigTextStyle().bigText(gpsLoc));
        builder.setContentIntent(pIntent);
        // Called before build(), so anything it sets on the builder is included.
        Global.getNotificationcompatChannel(mNotificationManager, builder);
        builder.setAutoCancel(true);
        // The fixed id 3 means each call replaces the previous tracking notification instead of
        // adding a new one.
        mNotificationManager.notify(3, builder.build());
    }
}
