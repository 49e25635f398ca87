package com.velranex.trackd.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velranex.trackd.ServicesJobIntent.UserTrackServiceJobIntent;

/**
 * Target of TrakdAlarmManager.UserTrackServiceStarter's repeating alarm below API 26 (every 10
 * minutes, no extras). It records a tracking point by handing the start to
 * UserTrackServiceJobIntent, so the location, battery and cell logic lives in one place: below
 * API 26 a JobIntentService runs as an ordinary started service under a wake lock.
 */
public class UserTrackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserTrackServiceJobIntent.enqueueWork(this, intent != null ? intent : new Intent());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
