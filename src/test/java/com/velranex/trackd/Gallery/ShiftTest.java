package com.velranex.trackd.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** Starting and stopping a work shift (NewDashboard) and the shift reminders (shiftNotification). */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aShiftScannedInAndOutIsTrackedInBetweenAndItsRowsReachTheServer() throws Exception {
        StandInServer server = AppHarness.start();
        Activity home = homeWithShiftSettings(Steps.ELENA, "5555");
        FloatingActionButton shift = home.findViewById(R.id.fab_shift);
        assertFalse(tracking());

        shift.performClick();
        scan(home, "HP-001");
        assertEquals("Stop shift", shift.getLabelText());
        String info = ((TextView) home.findViewById(R.id.tv_shiftInfod)).getText().toString();
        assertTrue(info, info.startsWith("Shift started at "));
        assertTrue(tracking());

        shift.performClick();
        scan(home, "HP-001");
        assertEquals("Start shift", shift.getLabelText());
        assertFalse(tracking());

        int sent = count(server.requestLog, "sync/shift");
        assertEquals(2, Global.trakdDB.getShiftData().size());
        Thread sync = new Thread(() -> SyncService.syncAll(app));
        sync.start();
        sync.join(30000);
        assertTrue(Global.trakdDB.getShiftData().isEmpty());
        assertEquals(sent + 2, count(server.requestLog, "sync/shift"));
    }

    @Test
    public void theScannedTagMustBeTheShiftsTagOrASiteLocationAndTheShiftsOwnSite() throws Exception {
        // Harbour Point shifts start at the Main Entrance tag.
        Activity home = homeWithShiftSettings(Steps.ELENA, "5555");
        FloatingActionButton shift = home.findViewById(R.id.fab_shift);
        shift.performClick();
        scan(home, "HP-003");
        assertEquals("Scan to start your shift at Main Entrance.", AppHarness.dialogMessage());
        assertEquals("Start shift", shift.getLabelText());

        // Riverside Depot shifts start at any of its locations, and only at those.
        signOut();
        Activity river = homeWithShiftSettings("7700900106", "6666");
        shift = river.findViewById(R.id.fab_shift);
        shift.performClick();
        scan(river, "ZZ-404");
        assertEquals("Invalid location (ZZ-404). Please try again", AppHarness.dialogMessage());
        assertTrue(Global.trakdDB.getShiftData().isEmpty());
        shift.performClick();
        scan(river, "RD-002");
        assertEquals("Stop shift", shift.getLabelText());
        assertEquals("loc-coldstore", Global.trakdDB.getShiftData().get(0).get("locId"));

        // Asha's shift belongs to Harbour Point: at Riverside Depot the app offers to switch.
        signOut();
        Activity overview = Steps.home(Steps.ASHA, "1111");
        AppHarness.siteRow(overview, "site-river").findViewById(R.id.layoutentersite).performClick();
        Activity asha = AppHarness.open(AppHarness.next()).get();
        AppHarness.drain();
        asha.findViewById(R.id.fab_shift).performClick();
        AppHarness.pump(300);
        assertEquals("Your shift belongs to Harbour Point Office Do you want to switch?", AppHarness.dialogMessage());
        assertEquals("Start shift", ((FloatingActionButton) asha.findViewById(R.id.fab_shift)).getLabelText());
    }

    @Test
    public void remindersNotifyAtTheShiftsStartAndAtItsEndOnlyWhileItRuns() throws Exception {
        Activity home = homeWithShiftSettings(Steps.ELENA, "5555");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent start = reminder("startShiftNotify");
        Intent stop = reminder("stopShiftNotify");
        SharedPreferences shiftPref = app.getSharedPreferences("Shift", 0);
        assertEquals(12, shiftPref.getInt("startShiftNotify", 0));
        assertEquals(13, shiftPref.getInt("stopShiftNotify", 0));

        new shiftNotification().onReceive(app, stop);
        assertEquals("no shift running: no reminder", 0, shadowOf(notifications).getAllNotifications().size());

        FloatingActionButton shift = home.findViewById(R.id.fab_shift);
        shift.performClick();
        scan(home, "HP-001");
        new shiftNotification().onReceive(app, stop);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(app.getString(R.string.global_shift_stop_reminder),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        // The start reminder begins a new day: the last shift's state is cleared.
        new shiftNotification().onReceive(app, start);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertNull(shiftPref.getString("shifttype", null));
        assertNull(shiftPref.getString("startshifttime", null));
    }

    // ------------------------------------------------------------------------------------- steps

    /** Answers the scan the shift button asks for with a scanned location code. */
    private static void scan(Activity home, String code) throws InterruptedException {
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        AppHarness.drain();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
        AppHarness.pump(300);
    }

    /** Signs in and waits until the settings have stored the site's shift settings. */
    private Activity homeWithShiftSettings(String phone, String pin) throws Exception {
        Activity home = Steps.home(phone, pin);
        AppHarness.waitFor("the shift settings", () -> app.getSharedPreferences("Shift", 0).getString("settings", null) != null);
        return home;
    }

    /** Leaves the device as a logout leaves it, so that another user can sign in. */
    private void signOut() {
        app.getSharedPreferences("LoginPrefs", 0).edit().clear().putString("apikey", "no").commit();
        app.getSharedPreferences("Shift", 0).edit().clear().commit();
        AppHarness.drain();
    }

    /** Whether the 10-minute tracking alarm is set. */
    private boolean tracking() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Intent i = alarm.operation == null ? new Intent() : shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(UserTrackJobIntentReceiver.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The broadcast the shift reminder alarm of this kind will send. */
    private Intent reminder(String kind) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Intent i = alarm.operation == null ? new Intent() : shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(shiftNotification.class.getName())
                    && kind.equals(i.getStringExtra(shiftNotification.SHIFTTYPE))) {
                return i;
            }
        }
        throw new AssertionError("no " + kind + " alarm");
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return new ArrayList<>(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
    }

    private static int count(List<String> log, String path) {
        int n = 0;
        synchronized (log) {
            for (String p : log) {
                n += p.equals(path) ? 1 : 0;
            }
        }
        return n;
    }
}
