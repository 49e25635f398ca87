package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Refreshing today's data, the floating action menu (with its role and module rules)
 * and the version check on the dashboard, on NewDashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActionsTest {

    @Test
    public void refreshFetchesTodaysReportsAgainAndFallsBackToTheCacheOffline() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        String cacheKey = "site-harbour" + "reportSubmitted" + home.dateSel;
        int from = server.requestLog.size();
        home.findViewById(R.id.layrefresh).performClick();
        assertTrue(home.findViewById(R.id.progressBar3).isShown());
        Dash.waitFor("the refreshed reports", 10000, () -> Dash.requestsSince(server, from).contains("reports")
                && home.findViewById(R.id.sync).isShown());
        assertFalse(home.findViewById(R.id.progressBar3).isShown());
        // The site's reports of today (and yesterday) are kept for the site and day, as the
        // server has them, and stored as the server's reports.
        String cached = Global.appPref.getString(cacheKey, "");
        JSONArray reports = Dash.post(server, "newgetReports", new JSONObject().put("apiKey", Dash.apiKey())
                .put("siteId", "site-harbour").put("fromDate", home.dateSel).put("toDate", home.dateSel)
                .put("prevDay", "true")).getJSONArray("reports");
        assertTrue(reports.length() > 0);
        assertEquals(ids(reports), ids(new JSONArray(cached)));
        assertTrue(Dash.count("select count(*) from reportstable where status='online'") > 0);

        // Offline: the server cannot be reached, and the dashboard counts from the cached reports.
        String percentKey = "site-harbour" + "schedulespercentage" + home.dateSel;
        String percent = Global.appPref.getString(percentKey, "");
        String missed = Dash.text(home, R.id.tvmissedcount);
        RuntimeEnvironment.getApplication().getSharedPreferences("NetworkPref", 0).edit()
                .putString("apibase", "http://127.0.0.1:9/app/").commit();
        ListView slots = home.findViewById(R.id.scheduleslistview);
        slots.setAdapter(null);
        int offline = server.requestLog.size();
        home.findViewById(R.id.layrefresh).performClick();
        Dash.waitFor("the cached counts", 20000, () -> slots.getAdapter() != null && home.findViewById(R.id.sync).isShown());
        assertFalse(Dash.requestsSince(server, offline).contains("reports"));
        assertEquals(cached, Global.appPref.getString(cacheKey, ""));
        assertEquals(percent, Global.appPref.getString(percentKey, ""));
        assertEquals(missed, Dash.text(home, R.id.tvmissedcount));
        assertTrue(Dash.rowTexts(slots).contains("Security Patrol"));
    }

    @Test
    public void floatingMenuOpensEachActionAndStartsAndStopsTheShift() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        FloatingActionMenu menu = home.findViewById(R.id.fac_dashboard);
        View content = home.findViewById(R.id.content);
        menuButton(menu).performClick();
        AppHarness.pump(500);
        assertTrue(menu.isOpened());
        assertEquals(0.1f, content.getAlpha(), 0.01f);

        home.findViewById(R.id.fab_checklist).performClick();
        assertEquals(1f, content.getAlpha(), 0.01f);
        assertEquals(AllSchedulestoSubmit.class.getName(), Dash.screen(AppHarness.next(500)));
        home.findViewById(R.id.fab_issue).performClick();
        Intent issue = AppHarness.next(500);
        assertEquals(SelectLocation.class.getName(), Dash.screen(issue));
        assertEquals("front", issue.getStringExtra("navigate"));
        assertEquals("false", issue.getStringExtra("displayLocDetails"));
        home.findViewById(R.id.fab_newmessage).performClick();
        assertEquals(StartChat.class.getName(), Dash.screen(AppHarness.next(500)));

        // Scan: the scanned code's location opens.
        home.findViewById(R.id.fab_scanqrnfc).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), Dash.screen(scan.intent));
        assertEquals(0, scan.requestCode);
        AppHarness.drain();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", "HP-002"));
        Intent details = AppHarness.next(500);
        assertEquals(Location_Details.class.getName(), Dash.screen(details));
        assertEquals("HP-002", details.getStringExtra("locCode"));

        // The shift: her site names a start location, whose tag is scanned to start and to stop.
        FloatingActionButton shift = home.findViewById(R.id.fab_shift);
        assertEquals("Start shift", shift.getLabelText());
        shift.performClick();
        scanForShift(home, "HP-001");
        assertEquals("Stop shift", shift.getLabelText());
        assertTrue(home.findViewById(R.id.tv_shiftInfod).isShown());
        assertEquals(1, Dash.count("select count(*) from shiftRecord where logType='1' and locId='loc-entrance'"));
        // Another tag does not stop it, and says which tag to scan.
        shift.performClick();
        scanForShift(home, "HP-002");
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("Scan to stop your shift at Main Entrance."));
        assertEquals("Stop shift", shift.getLabelText());
        shift.performClick();
        scanForShift(home, "HP-001");
        assertEquals("Start shift", shift.getLabelText());
        assertEquals(1, Dash.count("select count(*) from shiftRecord where logType='2'"));
        assertEquals(1, Dash.count("select count(distinct txnid) from shiftRecord"));
    }

    /** Answers the scan the shift button asks for with a scanned location code. */
    private static void scanForShift(Activity home, String code) throws InterruptedException {
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), Dash.screen(scan.intent));
        assertEquals(1, scan.requestCode);
        AppHarness.drain();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
        AppHarness.pump(300);
    }

    @Test
    public void floatingMenuItemsFollowTheUserTypeAndTheModules() throws Exception {
        StandInServer server = AppHarness.start();
        // A site admin gets neither the shift nor the checklist button.
        Activity admin = AppHarness.signIn("7700900104", "4444");
        assertEquals(NewDashboard.class, admin.getClass());
        assertEquals(View.GONE, admin.findViewById(R.id.fab_shift).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.fab_checklist).getVisibility());
        // (Items shown in the menu are INVISIBLE while it is closed, GONE ones never show.)
        assertNotEquals(View.GONE, admin.findViewById(R.id.fab_newmessage).getVisibility());

        // With messaging and work shifts switched off for the client, a field user gets neither.
        JSONObject perms = Dash.client(server).getJSONObject("permissions");
        JSONObject before = new JSONObject(perms.toString());
        perms.put("enableCommunication", "0").put("enableWorkShift", "0");
        try {
            Dash.signOut();
            Activity field = AppHarness.signIn("7700900105", "5555");
            assertEquals(View.GONE, field.findViewById(R.id.fab_shift).getVisibility());
            assertEquals(View.GONE, field.findViewById(R.id.fab_newmessage).getVisibility());
            assertNotEquals(View.GONE, field.findViewById(R.id.fab_checklist).getVisibility());
            // The messages shortcut says the module is off instead of opening.
            field.findViewById(R.id.laymsgs).performClick();
            assertTrue(Dash.dialogText().length() > 0);
            assertEquals(null, AppHarness.nextStarted());
        } finally {
            Dash.client(server).put("permissions", before);
        }
    }

    @Test
    public void newerAppVersionIsOfferedOnceAndAnUnsupportedOneMustUpdate() throws Exception {
        StandInServer server = AppHarness.start();
        JSONObject client = Dash.client(server);
        String latest = client.optString("appVersion");
        String minimum = client.optString("minVersion");
        try {
            client.put("appVersion", "9.1.0");
            Activity home = AppHarness.signIn("7700900105", "5555");
            AppHarness.pump(300);
            assertTrue(Dash.dialogText(), Dash.dialogText().contains("Version 9.1.0 of the app is available."));
            ShadowDialog.getLatestDialog().dismiss();
            // Shown once per offered version: not again on the next resume.
            ((NewDashboard) home).onResume();
            assertEquals("", Dash.dialogText());

            client.put("minVersion", "9.0.0");
            Dash.signOut();
            AppHarness.signIn("7700900105", "5555");
            AppHarness.pump(300);
            String required = Dash.dialogText();
            assertTrue(required, required.contains("no longer supported") && required.contains("9.0.0"));
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        } finally {
            client.put("appVersion", latest).put("minVersion", minimum);
        }
    }

    /** The "_id"s of a list of server objects. */
    private static java.util.Set<String> ids(JSONArray list) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.optJSONObject(i).optString("_id"));
        }
        return ids;
    }

    /** The menu's own round button, which opens and closes it. */
    private static View menuButton(FloatingActionMenu menu) throws Exception {
        java.lang.reflect.Field f = FloatingActionMenu.class.getDeclaredField("mMenuButton");
        f.setAccessible(true);
        return (View) f.get(menu);
    }
}
