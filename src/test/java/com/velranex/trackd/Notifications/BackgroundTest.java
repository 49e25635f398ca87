package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Receiver.BootStartupReceiver;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Services.UnsyncDataNotifier;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.JobIntentServiceReceiver;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.Support.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

/**
 * The unsynced-data reminder, boot restore (BootStartupReceiver) and network up
 * (NetworkReceiver, in the manifest and registered by the home screen).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void freshDevice() throws Exception {
        Host.freshJobQueues();
    }

    /** The repeating alarms set for a receiver class. */
    private int alarmsTo(Class<?> target) {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            n += i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()) ? 1 : 0;
        }
        return n;
    }

    /** Cancels every alarm set so far (what the app set at login), as a device just started has none. */
    private void clearAlarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(a.operation);
        }
    }

    private static HashMap<String, String> trackRow() {
        HashMap<String, String> m = new HashMap<>();
        for (String k : new String[] {"lat", "long", "accuracy", "batteryLevel", "gpsstatus", "lac", "cid", "speed",
                "gprsstatus", "mcc", "mnc", "locTime", "gpsStuck", "txnid"}) {
            m.put(k, "0");
        }
        m.put("uid", "tr-" + System.nanoTime());
        m.put("logTime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        return m;
    }

    private void runUnsyncNotifier() throws Exception {
        UnsyncDataNotifier service = Robolectric.buildService(UnsyncDataNotifier.class).create().get();
        java.lang.reflect.Method handle = UnsyncDataNotifier.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, UnsyncDataNotifier.class));
    }

    @Test
    public void unsyncedDataAfterLoginIsSyncedOrTheUserIsAskedToConnect() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        boolean started = false;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            started |= s.getComponent().getClassName().equals(UnsyncDataNotifier.class.getName());
        }
        assertTrue("login starts the unsynced-data check", started);
        AppHarness.pump(1000);
        Host.runJobs();

        runUnsyncNotifier();
        assertFalse("nothing queued: no sync", Host.pendingJobs().contains(SyncServiceJobIntent.class.getName()));

        Global.trakdDB.insertUserTrackData(trackRow());
        runUnsyncNotifier();
        assertTrue(Host.pendingJobs().contains(SyncServiceJobIntent.class.getName()));

        shadowOf(cm).setActiveNetworkInfo(null);
        runUnsyncNotifier();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PinPhoneLogin.class.getName(), opens.getComponent().getClassName());
        assertEquals("true", opens.getStringExtra("openSettins"));
    }

    @Test
    public void bootRestoresTrackingAndSyncOnlineAndShiftRemindersOffline() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        clearAlarms();
        Global.shiftPref.edit().putString("shifttype", "1")
                .putString("settings", "{\"startTime\":\"09:00 AM\",\"endTime\":\"05:00 PM\"}").commit();
        Global.loginPref.edit().putString("enableGps", "1").commit();

        new BootStartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("a running shift is tracked again", 1, alarmsTo(UserTrackJobIntentReceiver.class));
        assertEquals(1, alarmsTo(JobIntentServiceReceiver.class));
        assertEquals(0, alarmsTo(shiftNotification.class));

        // Offline, tracking no longer enabled: tracking and sync stop, the shift reminders are set.
        clearAlarms();
        Global.loginPref.edit().putString("enableGps", "0").commit();
        shadowOf(cm).setActiveNetworkInfo(null);
        new BootStartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarmsTo(UserTrackJobIntentReceiver.class));
        assertEquals(0, alarmsTo(JobIntentServiceReceiver.class));
        assertEquals(2, alarmsTo(shiftNotification.class));

        // Logged out: nothing is armed.
        clearAlarms();
        Global.loginPref.edit().putString("apikey", "no").commit();
        new BootStartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void networkComingUpSyncsOnceAndTellsTheOpenScreens() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1000);
        Host.runJobs();
        clearAlarms();
        NetworkReceiver receiver = new NetworkReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver.onReceive(app, change);
        assertTrue(Host.runJobs().contains(SyncServiceJobIntent.class.getName()));
        assertEquals(1, alarmsTo(JobIntentServiceReceiver.class));
        boolean told = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            told |= "yes".equals(b.getStringExtra("onNetworkChange"));
        }
        assertTrue(told);

        // Still connected: nothing more.
        receiver.onReceive(app, change);
        assertTrue(Host.pendingJobs().isEmpty());

        // Down, then up again: a new sync.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        receiver.onReceive(app, change);
        assertTrue(Host.pendingJobs().isEmpty());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        receiver.onReceive(app, change);
        assertTrue(Host.pendingJobs().contains(SyncServiceJobIntent.class.getName()));

        // Logged out: ignored.
        Host.runJobs();
        Global.loginPref.edit().putString("apikey", "no").commit();
        new NetworkReceiver().onReceive(app, change);
        assertTrue(Host.pendingJobs().isEmpty());
    }

    @Test
    public void networkComingUpWhileTheHomeScreenIsOpenSyncs() throws Exception {
        // From Android O on, the receiver in the manifest no longer hears that the network changed.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof NetworkReceiver) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        assertEquals(NewDashboard.class, AppHarness.signIn("7700900105", "5555").getClass());
        AppHarness.pump(1000);
        Host.runJobs();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.pump(100);
        assertTrue(Host.pendingJobs().contains(SyncServiceJobIntent.class.getName()));
    }
}
