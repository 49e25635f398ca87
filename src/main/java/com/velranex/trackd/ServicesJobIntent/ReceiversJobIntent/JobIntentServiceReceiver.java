package com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;

/**
 * Target of TrakdAlarmManager's repeating sync alarm from API 26 on (the broadcast carries no
 * extras). Like UserTrackJobIntentReceiver it hands the work to a JobIntentService, here
 * SyncServiceJobIntent; it enqueues it directly rather than through Global.StartServiceAccordingly,
 * so the alarm path does not depend on how that starter reaches the service and cannot come back
 * to this receiver.
 */
public class JobIntentServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SyncServiceJobIntent.enqueueWork(context, new Intent());
    }
}
