package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.Utills;
import com.velranex.trackd.server.StandInServer;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Slot taps (with the time gate, department filter, PROCESS_RESPONSE receiver, NFC tag) and
 * the network-change hook on NewDashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardSlotsTest {

    @Test
    public void slotTapsOpenTheChecklistOrItsLocationsOnlyOnceDue() throws Exception {
        StandInServer server = AppHarness.start();
        // An administrator adds two daily checks: a meter check without locations (an anytime
        // slot and one at the end of this hour, as the dashboard lists this hour's timed slots)
        // and a door check at the entrance, due half an hour ago.
        // (The harness runs the clock at 11:00 when a test class starts: this hour has time left.)
        Calendar now = Calendar.getInstance();
        String soon = String.format("%02d:59", now.get(Calendar.HOUR_OF_DAY));
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -30);
        String past = before.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                ? String.format("%02d:%02d", before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE)) : "00:00";
        Dash.put(server, "schedules", schedule("sc-dash-meter", "Meter Check", new JSONArray(), "false",
                slot("slot-meter-any", ""), slot("slot-meter-soon", soon)));
        Dash.put(server, "schedules", schedule("sc-dash-door", "Door Check", new JSONArray().put("loc-entrance"), "true",
                slot("slot-door-past", past)));
        try {
            NewDashboard home = NewDashboardTest.home();
            ListView slots = home.findViewById(R.id.scheduleslistview);

            // Not due yet: the time left is shown and nothing opens.
            tap(slots, "slot-meter-soon");
            assertTrue(Dash.dialogText(), Dash.dialogText().contains("mins left"));
            assertNull(AppHarness.nextStarted());

            // Due, without locations: the checklist itself, for this schedule and slot.
            tap(slots, "slot-meter-any");
            Intent checklist = AppHarness.next(500);
            assertEquals(NewChecklist.class.getName(), Dash.screen(checklist));
            assertEquals("sc-dash-meter", checklist.getStringExtra("scheduleId"));
            assertEquals("slot-meter-any", checklist.getStringExtra("slotId"));
            assertEquals("rt-walk", checklist.getStringExtra("reportTypeId"));
            assertEquals("dept-fac", checklist.getStringExtra("deptId"));
            assertEquals("Meter Check", checklist.getStringExtra("schedulename"));
            assertEquals("", checklist.getStringExtra("scheduledOn"));

            // Due, at locations: the slot's locations, the slot handed over.
            tap(slots, "slot-door-past");
            Intent locations = AppHarness.next(500);
            assertEquals(ScheduleLocations.class.getName(), Dash.screen(locations));
            assertEquals("true", locations.getStringExtra("showsubmit"));
            assertEquals("false", locations.getStringExtra("isTwelveAM"));
            assertFalse(locations.getStringExtra("scheduledOn").isEmpty());
            assertEquals("slot-door-past", Utills.slotWithLocations.getSlotid());

            // Automatic time off: the time settings alert instead.
            Application app = RuntimeEnvironment.getApplication();
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
            tap(slots, "slot-door-past");
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
            assertTrue(Dash.dialogText(), Dash.dialogText().contains("Automatic date and time is off"));
            assertNull(AppHarness.nextStarted());

            // A slot that records the location, without the location permission: it is asked for.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            tap(slots, "slot-door-past");
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppHarness.nextStarted().getAction());
            assertNull(AppHarness.nextStarted());
            assertTrue(java.util.Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        } finally {
            Dash.remove(server, "schedules", "sc-dash-meter");
            Dash.remove(server, "schedules", "sc-dash-door");
        }
    }

    /** A daily schedule of the Facilities department at Harbour Point, made 30 days ago. */
    private static JSONObject schedule(String id, String name, JSONArray locations, String recordLocation,
                                       JSONObject... slots) throws Exception {
        return new JSONObject().put("_id", id).put("name", name).put("siteId", "site-harbour")
                .put("reportTypeId", "rt-walk").put("departments", new JSONArray().put("dept-fac"))
                .put("locations", locations).put("scheduleType", "1").put("schedulePlan", "").put("skipMonths", "")
                .put("createdOn", System.currentTimeMillis() - 30 * 86400000L).put("isDeleted", "false")
                .put("deletedOn", 0).put("recordLocation", recordLocation).put("reOpen", "false")
                .put("isDraftEnabled", "false").put("holidaySet", "").put("holidays", new JSONArray())
                .put("slots", new JSONArray(java.util.Arrays.asList(slots)));
    }

    /** A slot at a time of day ("HH:mm"), or an anytime slot for "". */
    private static JSONObject slot(String id, String time) throws Exception {
        return new JSONObject().put("_id", id).put("time", time).put("timeStr", time);
    }

    /** Taps today's row of a slot (not a carried-over one of yesterday). */
    private static void tap(ListView slots, String slotId) {
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            slotmodel slot = (slotmodel) slots.getAdapter().getItem(i);
            if (slotId.equals(slot.getSlotid()) && !slot.isTwelveamchecklist()) {
                slots.performItemClick(slots.getAdapter().getView(i, null, slots), i, i);
                return;
            }
        }
        throw new AssertionError("no slot " + slotId + " in " + Dash.rowTexts(slots));
    }

    @Test
    public void slotsOfADepartmentWhoseIdIsOnlyPartOfTheUsersAreNotListed() throws Exception {
        NewDashboardTest.home();
        // Elena's rights name "dept-security", an id that holds Security's "dept-sec" but is not it.
        Global.trakdDB.getWritableDatabase().execSQL("UPDATE currentuser SET departments = ? WHERE userid = ?",
                new Object[] {"[\"dept-security\",\"dept-fac\"]", "user-elena"});
        ListView slots = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), NewDashboard.class))
                .findViewById(R.id.scheduleslistview);
        Dash.waitFor("today's slots", 20000, () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        assertTrue(Dash.rowTexts(slots).contains("Site Walk"));
        assertFalse(Dash.rowTexts(slots).contains("Security Patrol"));
    }

    @Test
    public void departmentFilterKeepsOnlyTheChosenDepartmentsSlots() throws Exception {
        NewDashboard home = NewDashboardTest.home();
        ListView slots = home.findViewById(R.id.scheduleslistview);
        assertTrue(Dash.rowTexts(slots).contains("Security Patrol"));

        // Cancel keeps the filter as it was.
        home.findViewById(R.id.laydeptfilter).performClick();
        box("Security").setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertEquals(set("dept-fac", "dept-sec"), filter());

        // OK stores the choice for the site and lists only the slots of the departments left.
        home.findViewById(R.id.laydeptfilter).performClick();
        assertTrue(box("Facilities").isChecked() && box("Security").isChecked());
        box("Security").setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertEquals(set("dept-fac"), filter());
        Dash.waitFor("the filtered slots", 10000, () -> !Dash.rowTexts(slots).contains("Security Patrol"));
        assertFalse(Dash.rowTexts(slots).contains("|Security|"));
    }

    @Test
    public void dashboardReceiverRefreshesBellDraftsAndSlotsAndIgnoresNetworkChanges() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        Application app = RuntimeEnvironment.getApplication();

        // A document update pushed to her: the push service records it and the bell shows it.
        push("key1", "docsupdated", "sectionId", "sec-safety", "sectionName", "Safety");
        int unread = Global.trakdDB.getNewnotifications();
        assertTrue(unread > 0);
        AppHarness.pump(200);
        assertTrue(home.findViewById(R.id.tvnotificationscount).isShown());
        assertEquals("" + unread, Dash.text(home, R.id.tvnotificationscount));

        // A draft saved on another device: the drafts are fetched again.
        int from = server.requestLog.size();
        push("key1", "newdraft");
        Dash.waitFor("the drafts request", 5000, () -> Dash.requestsSince(server, from).contains("drafts"));

        // New app settings: the slots are counted again from the database.
        ListView slots = home.findViewById(R.id.scheduleslistview);
        slots.setAdapter(null);
        app.sendBroadcast(processResponse("fromAppSettings", "yes"));
        Dash.waitFor("the slots again", 10000, () -> slots.getAdapter() != null && Dash.rowTexts(slots).contains("Security Patrol"));

        // The network coming back starts the sync and tells the dashboard, which ignores it.
        int before = server.requestLog.size();
        Intent connectivity = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(connectivity);
        AppHarness.pump(500);
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "yes".equals(sent.getStringExtra("onNetworkChange"));
        }
        assertTrue(told);
        assertFalse(Dash.requestsSince(server, before).contains("reports"));
        assertTrue(Dash.rowTexts(slots).contains("Security Patrol"));
    }

    @Test
    public void nfcTagOpensTheLocationDetailsOfItsCode() throws Exception {
        NewDashboard home = NewDashboardTest.home();
        home.onNewIntent(tag("HP-001"));
        Intent details = AppHarness.next(500);
        assertEquals(Location_Details.class.getName(), Dash.screen(details));
        assertEquals("HP-001", details.getStringExtra("locCode"));
        assertEquals("Main Entrance", details.getStringExtra("locationName"));
        assertEquals("loc-entrance", details.getStringExtra("locationId"));

        // A tag of no location of this site.
        home.onNewIntent(tag("RD-001"));
        assertNull(AppHarness.nextStarted());
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("Location not found(RD-001)"));
    }

    /** Hands a data message to the app's push service, as Google's service delivers it. */
    private static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            data.put(kv[i], kv[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    /** The broadcast the app's parts send to the dashboard. */
    private static Intent processResponse(String key, String value) {
        Intent i = new Intent(NewDashboard.DashboardReceiver.PROCESS_RESPONSE);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(key, value);
        return i;
    }

    /** The intent Android delivers for a tag written with the app's location link. */
    private static Intent tag(String code) {
        String id = Base64.encodeToString(code.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("trakd://?id=" + id));
    }

    /** The check box of a department in the open filter dialog. */
    private static CheckBox box(String department) {
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.parent);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = (CheckBox) ((LinearLayout) rows.getChildAt(i)).getChildAt(0);
            if (box.getText().toString().equals(department)) {
                return box;
            }
        }
        throw new AssertionError("no " + department + " in the filter");
    }

    /** The departments the filter keeps for the site. */
    private static Set<String> filter() {
        return new HashSet<>(RuntimeEnvironment.getApplication().getSharedPreferences("DEPTFILTER", 0)
                .getStringSet("site-harbour", new HashSet<>()));
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(java.util.Arrays.asList(items));
    }
}
