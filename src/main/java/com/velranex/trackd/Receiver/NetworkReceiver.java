/*
 * Reacts to connectivity broadcasts for a logged-in user by checking whether any network reports
 * CONNECTED. On the first connected check for this receiver instance, it starts services through
 * Global.StartServiceAccordingly and starts the sync service. It then broadcasts an
 * onNetworkChange extra so listeners can refresh. Later connected checks do nothing until a
 * disconnected check resets the flag.
 */
package com.velranex.trackd.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";
    public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_Net_RESPONSE";
    /**
     * Keeps the start-up work from repeating: set true on the first connected network and cleared
     * whenever no network is connected.
     */
    private boolean isConnected = false;
    Global global;

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.v(LOG_TAG, "Receieved notification about network status");
        global=new Global(context);
        if(!global.getApikey().equals("no")) {
            isNetworkAvailable(context);
        }
    }

    private boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Any single interface in the CONNECTED state counts; the loop returns at the
                    // first one, so later entries are never inspected.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (!isConnected) {
                            Log.v(LOG_TAG, "Connected to Internet!");
                            isConnected = true;
                            Global.StartServiceAccordingly(context);

                            TrakdAlarmManager Trakdalarm=new TrakdAlarmManager();
                            Trakdalarm.syncServiceStarter(context);

                            try {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra("onNetworkChange", "yes");
                                broadcastIntent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
                                // Every category on a broadcast must appear in a receiver's
                                // filter, so listeners must declare the default category to get
                                // this one.
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                context.sendBroadcast(broadcastIntent);
                            }catch (Exception w){
                                w.printStackTrace();
                            }

                        }
                        return true;
                    }
                }
            }
        }
        Log.v(LOG_TAG, "You are not connected to Internet!");
        isConnected = false;
        return false;
    }


}
