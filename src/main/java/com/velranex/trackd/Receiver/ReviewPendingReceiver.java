/*
 * Posts a prebuilt notification carried in the intent when the user is logged in. It then removes
 * the pending record keyed by that notification's id from the database.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velranex.trackd.Support.Global;

public class ReviewPendingReceiver extends BroadcastReceiver {
    Context mcontect;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mcontect = context;

        if (getApikey().matches("no")) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra("notification");
        // A missing id defaults to 0, so all such notifications share, and replace, one slot.
        int notificationId = intent.getIntExtra("notificationid", 0);
        notificationManager.notify(notificationId, notification);

        try {
            // Any failure while deleting the record is ignored; the notification has already been
            // shown.
            Global.trakdDB.deleteIssueNotification("" + notificationId);
        } catch (Exception e) {
        }


    }

    public String getApikey() {
        SharedPreferences custPref = mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        return custPref.getString("apikey", "no");
    }

}
