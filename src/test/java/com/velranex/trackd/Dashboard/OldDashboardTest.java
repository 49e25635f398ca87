package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.Dashboard;
import com.velranex.trackd.Activities.LicenceLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Activities.issueBot;
import com.velranex.trackd.Activities.multisitedemo;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Menu.OldMainMenu;
import com.velranex.trackd.Messaging.Messages;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.SchedulesForToday;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * The legacy dashboard, reached from a signed-in session through the licence login link,
 * and the old main menu that also leads to it; the two empty demo screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OldDashboardTest {

    /** Signs in, then follows a licence link: a session skips the licence to the old dashboard. */
    private static Dashboard oldDashboard() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.drain();
        AppHarness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/login?l=AB12-CD34"))
                .setClass(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        Intent licence = null;
        for (Intent next = AppHarness.nextStarted(); next != null; next = AppHarness.nextStarted()) {
            if (LicenceLogin.class.getName().equals(Dash.screen(next))) {
                licence = next;
            }
        }
        assertEquals("ab12-cd34", licence.getStringExtra("licence").toLowerCase());
        AppHarness.launch(licence);
        Intent old = AppHarness.next(500);
        assertEquals(Dashboard.class.getName(), Dash.screen(old));
        assertEquals("yes", old.getStringExtra("showView"));
        Activity dashboard = AppHarness.launch(old);
        AppHarness.pump(500);
        AppHarness.drain();
        return (Dashboard) dashboard;
    }

    @Test
    public void sessionReachesTheOldDashboardWhichCountsTodaysIssuesFromTheServer() throws Exception {
        StandInServer server = AppHarness.start();
        Dashboard old = oldDashboard();
        int from = server.requestLog.size();
        SwipeRefreshLayout swipe = old.findViewById(R.id.swipe_refresh_layout);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        Dash.waitFor("the counts", 10000, () -> Dash.requestsSince(server, from).contains("dashboard/issues")
                && Dash.requestsSince(server, from).contains("reports") && old.findViewById(R.id.ll_issues).isShown());
        AppHarness.pump(500);
        JSONObject counts = Dash.post(server, "newDashboardApi",
                new JSONObject().put("apiKey", Dash.apiKey()).put("siteId", "site-harbour"));
        assertEquals(counts.optString("overDue"), Dash.text(old, R.id.tv_set1_1));
        assertEquals(counts.optString("dueToday"), Dash.text(old, R.id.tv_set1_2));
        assertEquals(counts.optString("dueTomo"), Dash.text(old, R.id.tv_set1_3));
        assertEquals(counts.optString("pendingClosure"), Dash.text(old, R.id.tv_set1_4));
        assertEquals(counts.optString("raisedToday"), Dash.text(old, R.id.tv_set1_5));

        Object[][] taps = {
            {R.id.ll_missed, ScheduleFirstLayer.class, "keyword", "missed"},
            {R.id.ll_pending, ScheduleFirstLayer.class, "keyword", "pending"},
            {R.id.ll_submitted, ScheduleFirstLayer.class, "keyword", "submitted"},
            {R.id.ll_reviewcomments, ChecklistCommentActivity.class, "keyword", "review"},
            {R.id.ll_totaltoday, SchedulesForToday.class, null, null},
            {R.id.ll_overdue, IssuesListActivity.class, null, null},
            {R.id.ll_raisedtoday, IssuesListActivity.class, "raised", "yes"},
            {R.id.rl_allschedule, ScheduleDashboard.class, "screen", "back"},
            {R.id.rl_allissue, IssuesListActivity.class, null, null},
            {R.id.relmsgnotification, Messages.class, null, null},
            {R.id.fab_checklist, AllSchedulestoSubmit.class, null, null},
            {R.id.fab_issue, SelectLocation.class, "navigate", "front"},
        };
        for (Object[] tap : taps) {
            old.findViewById((Integer) tap[0]).performClick();
            Intent next = AppHarness.next(500);
            assertEquals(((Class<?>) tap[1]).getName(), Dash.screen(next));
            if (tap[2] != null) {
                assertEquals(tap[3], next.getStringExtra((String) tap[2]));
            }
        }
        // A new message starts with its kind: here a task.
        old.findViewById(R.id.fab_newmessage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvtask).performClick();
        Intent newMessage = AppHarness.next(500);
        assertEquals(NewMessage.class.getName(), Dash.screen(newMessage));
        assertEquals("task", old.getSharedPreferences("MessageData", 0).getString("questiontype", ""));
        assertEquals("independent", newMessage.getStringExtra("isgroup"));
        // The form opens (it needs "isgroup") as a task form.
        Activity form = AppHarness.launch(newMessage);
        assertEquals(form.getString(R.string.task), Dash.text(form, R.id.tvqstn));
    }

    @Test
    public void startShiftScansTheSiteTagAndStoresAStartThenAStopRecordAtTheFix() throws Exception {
        Dashboard old = oldDashboard();
        Dash.waitFor("the shift settings", 10000, () -> old.getSharedPreferences("Shift", 0).getString("settings", null) != null);
        FloatingActionButton shift = old.findViewById(R.id.fab_shift);
        LocationManager gps = (LocationManager) old.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Harbour Point shifts need a scan of the Main Entrance tag (HP-001): another tag is refused.
        String[][] scans = {{"HP-003", "Start shift"}, {"HP-001", "Stop shift"}, {"HP-001", "Start shift"}};
        for (String[] scan : scans) {
            shift.performClick();
            ShadowActivity.IntentForResult scanner = AppHarness.startedForResult(old);
            assertEquals(BarcodeScannerActivity.class.getName(), Dash.screen(scanner.intent));
            shadowOf(old).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", scan[0]));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.5068);
            fix.setLongitude(-0.127);
            fix.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(fix);
            AppHarness.pump(300);
            assertEquals(scan[1], shift.getLabelText());
            if (scan[0].equals("HP-003")) {
                assertEquals("Scan to start your shift at Main Entrance.", AppHarness.dialogMessage());
                assertTrue(Global.trakdDB.getShiftData().isEmpty());
            }
        }
        List<HashMap<String, String>> rows = Global.trakdDB.getShiftData();
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).get("type"));
        assertEquals("2", rows.get(1).get("type"));
        for (HashMap<String, String> row : rows) {
            assertEquals("shift-harbour", row.get("shiftId"));
            assertEquals("loc-entrance", row.get("locId"));
            assertEquals("51.5068", row.get("lat"));
        }
        assertEquals(rows.get(0).get("txnid"), rows.get(1).get("txnid"));
    }

    @Test
    public void oldMainMenuOpensTheOldDashboardIssuesAndBeats() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.drain();
        Object[][] rows = {
            {R.id.dashboard, Dashboard.class},
            {R.id.issue, IssuesListActivity.class},
            {R.id.beatpatrol, BeatLocations.class},
        };
        for (Object[] row : rows) {
            Activity menu = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), OldMainMenu.class));
            assertTrue(Dash.text(menu, R.id.version).startsWith("v"));
            assertTrue(Dash.text(menu, R.id.lastSync).contains("Last Synced: "));
            menu.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), Dash.screen(AppHarness.next(500)));
            assertTrue(menu.isFinishing());
        }
        // The checklist row does nothing; the header only closes the menu.
        Activity menu = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), OldMainMenu.class));
        menu.findViewById(R.id.checklist).performClick();
        assertNull(AppHarness.nextStarted());
        menu.findViewById(R.id.headerlayout).performClick();
        assertNull(AppHarness.nextStarted());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void demoScreensShowTheirLayout() throws Exception {
        AppHarness.start();
        for (Class<?> demo : new Class<?>[] {issueBot.class, multisitedemo.class}) {
            Activity screen = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), demo));
            assertTrue(Dash.shown(screen).contains(screen.getString(R.string.app_name)));
        }
    }
}
