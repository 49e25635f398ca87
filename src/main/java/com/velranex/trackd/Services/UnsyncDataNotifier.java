/*
 * Runs on the IntentService worker thread and counts the rows still held offline in seven
 * Global.trakdDB tables. If any rows exist and the network is available, it starts the sync
 * service through Global.StartServiceAccordingly. If the network is unavailable, it instead posts
 * notification 12, which opens the login activity chosen by Global with an "openSettins" extra.
 * Nothing happens when the total is zero.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class UnsyncDataNotifier extends IntentService {

    Global global;

    public UnsyncDataNotifier() {
        super("UnsyncDataNotifier");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkData();
    }

    private void checkData() {
        global = new Global(this);
        Log.i("UnsyncTrigger","Yes");
        // The network check below uses this local Global, which shadows the field assigned just
        // above.
        Global global = new Global(this);
        ArrayList<HashMap<String, String>> shiftData = Global.trakdDB.getShiftData();
        ArrayList<HashMap<String, String>> usertrackdata = Global.trakdDB.getUserTrackdata();
        ArrayList<String> media = Global.trakdDB.getMedia();
        ArrayList<HashMap<String, String>> issueData = Global.trakdDB.getIssueData();
        ArrayList<HashMap<String, String>> reportOffline = Global.trakdDB.getreportDataOffline();
        ArrayList<HashMap<String, String>> commentOffline = Global.trakdDB.getcomment();
        ArrayList<HashMap<String, String>> issuecommentOffline = Global.trakdDB.getissuecomment();
        // The result of this call is discarded, and it does not count toward the total below.
        Global.trakdDB.getIssueRead();

        // The total is the sum of all seven table sizes. For example, 2 shift rows plus 5 track
        // points gives 7, which is non-zero, so syncing or the notification follows.
        int cout = shiftData.size() + usertrackdata.size() + media.size() + issueData.size() + reportOffline.size() + commentOffline.size() + issuecommentOffline.size();
        if (cout != 0) {
            if (global.isNetworkAvailable()) {
                Global.StartServiceAccordingly(this);
            }else {
                Log.i("UnsyncTrigger","Yeselse");
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = Global.startLoginActivityAccordingly(this);
                // The extra is read under the key "openSettins", spelled exactly as written, with
                // the string value "true".
                intent.putExtra("openSettins", "true");
                // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
                // replaces any existing task of the app when the notification is tapped.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 12 with FLAG_UPDATE_CURRENT, together with notification id 12,
                // makes repeated offline checks update a single pending intent and a single
                // notification rather than stacking new ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentText("Submitted data has not been synced to the Server,Please connect to the Internet to sync your data to Server.");
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText("Submitted data has not been synced to the server, Please connect to the internet to sync your data to server");
                builder.setStyle(bigTextStyle);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.notification_icon);
                // The accent color is applied only from Lollipop onward; the small icon is the
                // same drawable on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    builder.setSmallIcon(R.drawable.notification_icon);
                }
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

                // This call overrides the earlier content text, so the collapsed notification
                // shows this shorter sentence and the big text style shows the longer one when
                // expanded.
                builder.setContentText("Please connect to the internet to sync your data to server");

                builder.setAutoCancel(true);
                manager.notify(12, builder.build());
            }
        }
    }

}
