/*
 * Re-arms tracking and sync work when the broadcast arrives, reading login state and shift
 * preferences through Global. While a shift is active (shifttype "1"), the tracking service is
 * started or stopped according to global.enableTracking(). With a network it starts the sync
 * service. Without one it re-posts schedule notifications and shift alarms from stored data, then
 * stops sync.
 */
package com.velranex.trackd.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

import org.json.JSONArray;

public class BootStartupReceiver extends BroadcastReceiver {
    TrakdAlarmManager Trakdalarm;
    Global global;

    public BootStartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Trakdalarm = new TrakdAlarmManager();
        global=new Global(context.getApplicationContext());
        // matches on a plain literal tests the whole string, so only an API key of exactly "no"
        // skips all work.
        if(!global.getApikey().matches("no")) {
          String shifttype=  global.shiftPref.getString("shifttype",null);
            String settings=  global.shiftPref.getString("settings","1");
            if(shifttype!=null && shifttype.matches("1")){
                if (global.enableTracking()) {
                    Trakdalarm.UserTrackServiceStarter(context.getApplicationContext());
                } else {
                    Trakdalarm.StopUserTrackService(context.getApplicationContext());
                }
            }
            if(global.isNetworkAvailable()) {
                Trakdalarm.syncServiceStarter(context.getApplicationContext());
            }else{

                // Schedules are rebuilt from the local database only when customsettings differs
                // from its default "1"; settings is treated the same way below.
                if(!global.appPref.getString("customsettings","1").matches("1")){
                    JSONArray scheduleJsonarray = global.trakdDB.getschedulesJsonAry(global.getSiteId());

                    global.scheduleNotification(scheduleJsonarray);
                }

                if(!settings.matches("1")){
                    global.TriggerShiftAlarm(settings);
                }


                Trakdalarm.StopSyncService(context.getApplicationContext());
            }
            }

    }


}
