/*
 * Shows an alarm-delivered notification and filters schedule reminders against holidays. The
 * Notification and its id arrive as intent extras. When a schedule id is present, the stored
 * schedule JSON is looked up. The notification is posted only if the current time is not a holiday
 * in its holidaySet, or if checkScheduleIsweeklyMonthlyAnytime accepts the schedule. Intents
 * without a schedule id post unconditionally, and the record keyed by the notification id is
 * always deleted afterwards.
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
import com.velranex.trackd.Support.Global;

import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleNotification extends BroadcastReceiver {
  public static String NOTIFICATION_ID = "notification_id";
  public static String NOTIFICATION = "notification";
  public static String SCHEDULEID = "scheduleid";
    Context mcontect;
    Global global;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mcontect = context;
        global= new Global(this.mcontect);

        if (getApikey().equals("no")) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
        // Channels exist from Android 8.0; recreating channel 1001 on every alarm is allowed,
        // because creating an existing id does not reset the user's channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1001",
                    mcontect.getResources().getString(R.string.app_name)+" Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }

        if(intent.getStringExtra(SCHEDULEID)!=null && intent.getStringExtra(SCHEDULEID).length()>0) {
            String scheduleid=   intent.getStringExtra(SCHEDULEID);
            HashMap<String, String> schedule= global.trakdDB.getschedulebyId(scheduleid);
            // Current time in global.mobtimeFormat5, compared by checkHoliday against the
            // schedule's holidaySet.
            String curTime= global.getCurrTimeFormat(global.mobtimeFormat5);
             if(schedule!=null && schedule.get("scheduleobj")!=null) {
                 try {
                     JSONObject scheduleobj = new JSONObject(schedule.get("scheduleobj"));

                     // Example: on a holiday, a schedule that fails the weekly/monthly/anytime
                     // check is suppressed, while one that passes it is still posted.
                     if(!global.trakdDB.checkHoliday(scheduleobj.optString("holidaySet"), curTime) || global.checkScheduleIsweeklyMonthlyAnytime(scheduleobj))
                        notificationManager.notify(notificationId, notification);
                 } catch (Exception e) {
                     // Malformed scheduleobj JSON lands here and the notification is not shown,
                     // though its record is still deleted below.
                     e.printStackTrace();
                 }
             }
          }else{
            notificationManager.notify(notificationId, notification);
        }

        try {
            global.trakdDB.deleteIssueNotification("" + notificationId);
        } catch (Exception e) {
        }


    }

    public String getApikey() {
        SharedPreferences custPref = mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        return custPref.getString("apikey", "no");
    }

}
