/*
 * Handles shift alarms for a logged-in user in two modes, chosen by the shifttype extra. For
 * "stopShiftNotify" it posts the carried notification only while the Shift preferences still mark
 * a shift as active with shifttype "1". For any other value it ends the shift locally by nulling
 * the stored start and stop times, coordinates and tag code, then posts the notification. Both
 * posting paths first make sure notification channel 1001 exists on Android 8.0 and later.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.velranex.trackd.R;

public class shiftNotification extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";
    /**
     * Used both as the intent extra name and as the key in the Shift preferences.
     */
    public static String SHIFTTYPE = "shifttype";

    public shiftNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getLoginPref(context).getString("apikey", "no").matches("no")) {
            return;
        }
        // Null when no shift has been started, or after the reset branch below has cleared it.
        String shifttype = getShiftPref(context).getString(SHIFTTYPE, null);

        // The extra, not the stored value, picks the branch; the stored value only gates the
        // reminder.
        if (intent.getStringExtra(SHIFTTYPE).matches("stopShiftNotify")) {
            if (shifttype != null && shifttype.matches("1")) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("1001",
                            context.getResources().getString(R.string.app_name)+" Notifications", NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(true);
                    channel.setLightColor(Color.BLUE);
                    channel.enableVibration(true);
                    // Pattern alternates off and on durations in milliseconds, starting with a 100
                    // ms wait before the first buzz.
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
                Notification notification = intent.getParcelableExtra(NOTIFICATION);
                int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
                notificationManager.notify(notificationId, notification);
            }
        } else {
            // Putting null removes each key; every edit commits synchronously on its own, so all
            // keys are cleared one by one before the notification posts.
            getShiftPref(context).edit().putString("shifttype",null).commit();
            getShiftPref(context).edit().putString("stopshifttime", null).commit();
            getShiftPref(context).edit().putString("stopshiftlat", null).commit();
            getShiftPref(context).edit().putString("stopshiftlng", null).commit();
            getShiftPref(context).edit().putString("startshifttagcode", null).commit();
            getShiftPref(context).edit().putString("startshifttime", null).commit();
            getShiftPref(context).edit().putString("startshiftlat", null).commit();
            getShiftPref(context).edit().putString("startshiftlng", null).commit();
            getShiftPref(context).edit().putString("startshifttagcode", null).commit();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("1001",
                        context.getResources().getString(R.string.app_name)+" Notifications", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(notificationId, notification);
        }

    }
    /**
     * Opens the Shift file, which holds shifttype and the start and stop details cleared above.
     */
    public SharedPreferences getShiftPref(Context context) {
        SharedPreferences shiftPref = context.getSharedPreferences("Shift", Context.MODE_PRIVATE);
        return shiftPref;
    }
    /**
     * LoginPrefs holds the apikey checked at the top of onReceive; "no" is returned when none is
     * stored.
     */
    public SharedPreferences getLoginPref(Context context) {
        SharedPreferences loginPref = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        return loginPref;
    }
}
