package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Services.StartTracker;
import com.velranex.trackd.Services.UserTrackService;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.UserTrackServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Tracking during a shift (alarm, UserTrackService / UserTrackServiceJobIntent) and LocationTracker / StartTracker. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void device() throws Exception {
        Host.freshJobQueues();
        // The phone's battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private void trackingAlarmFires() throws Exception {
        new UserTrackJobIntentReceiver().onReceive(app, new Intent(app, UserTrackJobIntentReceiver.class));
        assertTrue(Host.runJobs().contains(UserTrackServiceJobIntent.class.getName()));
    }

    @Test
    public void trackingAlarmStoresTheLastAndTheFreshFixThenSyncsThem() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Host.runJobs();

        trackingAlarmFires();
        assertEquals("the last saved position is logged at once", 1, Global.trakdDB.getUserTrackdata().size());
        shadowOf(gps).simulateLocation(fix(51.5072, -0.1276, 8f));
        AppHarness.pump(100);
        List<HashMap<String, String>> rows = Global.trakdDB.getUserTrackdata();
        assertEquals(2, rows.size());
        HashMap<String, String> fresh = rows.get(1);
        assertEquals("51.5072", fresh.get("lat"));
        assertEquals("8.0", fresh.get("accuracy"));
        assertEquals("1", fresh.get("gpsstatus"));
        assertEquals("80.0", fresh.get("batteryLevel"));

        // Online, each stored point starts the sync, which sends the log to the server.
        assertTrue(Host.runJobs().contains(SyncServiceJobIntent.class.getName()));
        assertTrue(Global.trakdDB.getUserTrackdata().isEmpty());
        assertTrue(server.requestLog.contains("sync/track"));
    }

    @Test
    public void trackingWithoutGpsLogsNoPositionAndNothingWhenLoggedOut() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Host.runJobs();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        trackingAlarmFires();
        HashMap<String, String> row = Global.trakdDB.getUserTrackdata().get(0);
        assertEquals("0.0", row.get("lat"));
        assertEquals("301.0", row.get("accuracy"));
        assertEquals("0", row.get("gpsstatus"));

        // Below API 26 the alarm starts UserTrackService, which hands over to the same job.
        Host.runJobs();
        Robolectric.buildService(UserTrackService.class).create().get().onStartCommand(new Intent(app, UserTrackService.class), 0, 1);
        assertTrue(Host.pendingJobs().contains(UserTrackServiceJobIntent.class.getName()));

        app.getSharedPreferences("LoginPrefs", 0).edit().putString("apikey", "no").commit();
        Global.trakdDB.deleteUserTrackData(row.get("uid"));
        Host.runJobs();
        assertTrue("logged out: no point stored", Global.trakdDB.getUserTrackdata().isEmpty());
    }

    @Test
    public void oneShotTrackersStoreOnlyUsableFixes() throws Exception {
        AppHarness.start();
        SharedPreferences traking = app.getSharedPreferences("Traking", 0);
        List<Location> heard = new ArrayList<>();

        // StartTracker: a fix of 300 m or worse is reported but not kept; updates stop after one.
        new StartTracker(app, heard::add).startLocating();
        shadowOf(gps).simulateLocation(fix(48.85, 2.35, 450f));
        AppHarness.pump(100);
        shadowOf(gps).simulateLocation(fix(48.86, 2.36, 20f));
        AppHarness.pump(100);
        assertEquals(1, heard.size());
        assertFalse(traking.contains("latitude"));
        new StartTracker(app, heard::add).startLocating();
        shadowOf(gps).simulateLocation(fix(48.86, 2.36, 20f));
        AppHarness.pump(100);
        assertEquals("48.86", traking.getString("latitude", ""));

        // LocationTracker keeps any fix, but not the position of a mock one.
        new LocationTracker(app, heard::add).startLocating();
        Location mock = fix(40.0, -3.0, 15f);
        mock.setMock(true);
        shadowOf(gps).simulateLocation(mock);
        AppHarness.pump(100);
        assertEquals(3, heard.size());
        assertEquals("0.0", traking.getString("latitude", ""));
        assertEquals(15f, traking.getFloat("accuracy", 0f), 0.01);
    }
}
