/*
 * Broadcast receiver that ignores the incoming intent's action and extras and just passes its
 * context to Global.StartUserTrackServiceAccordingly.
 */
package com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.Support.Global;

public class UserTrackJobIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Global.StartUserTrackServiceAccordingly(context);
    }
}
