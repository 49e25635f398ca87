package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.ScheduleSecondLayer;
import com.velranex.trackd.Schedules.ScheduleSecondLayerNew;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The all-checklists list (ScheduleDashboard) and the schedules listed by keyword
 * (ScheduleFirstLayer), each opening the slots of the tapped schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListsTest {

    @Test
    public void checklistsListShowsEachScheduleWithItsCountsAndOpensItsSlots() throws Exception {
        StandInServer server = AppHarness.start();
        Activity dashboard = signedIn();
        dashboard.findViewById(R.id.laychecklist).performClick();
        dashboard.findViewById(R.id.checklists).performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(ScheduleDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("back", next.getStringExtra("screen"));
        ActivityController<ScheduleDashboard> screen = AppHarness.open(next);
        AppHarness.pump(500);

        String walk = AppHarness.texts(row(screen.get(), R.id.lvschedules, "sc-walk"));
        assertTrue(walk, walk.contains("Site Walk") && walk.contains("Daily Site Walk") && walk.contains("2 Locations"));
        assertTrue(walk, walk.contains(submittedOn(NewChecklistTest.today("dd-MM-yyyy")) + " Submitted")
                && walk.contains("Missed") && walk.contains("Pending"));
        tap(screen.get(), R.id.lvschedules, "sc-walk");
        next = AppHarness.nextStarted();
        assertEquals(ScheduleSecondLayer.class.getName(), next.getComponent().getClassName());
        assertEquals("sc-walk", next.getStringExtra("scheduleId"));
        assertEquals("Site Walk", next.getStringExtra("schedulename"));
        assertEquals("Daily Site Walk", next.getStringExtra("reportname"));
        assertEquals(NewChecklistTest.today("dd-MM-yyyy"), next.getStringExtra("selDate"));
        assertEquals("dashboard", next.getStringExtra("activity"));

        tap(screen.get(), R.id.lvschedules, "sc-incident");
        next = AppHarness.nextStarted();
        assertEquals("submitted", next.getStringExtra("keyword"));
        assertEquals("3", next.getStringExtra("scheduletype"));

        // The previous day's arrow loads that day's reports from the server and lists them.
        int before = server.requestLog.size();
        screen.get().findViewById(R.id.rl_prev).performClick();
        AppHarness.pump(1000);
        assertTrue(server.requestLog.subList(before, server.requestLog.size()).contains("reports"));
        String day = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        String yesterday = AppHarness.texts(row(screen.get(), R.id.lvschedules, "sc-walk"));
        assertTrue(yesterday, yesterday.contains(submittedOn(day) + " Submitted"));
    }

    @Test
    public void schedulesWithMissedOrAdhocChecklistsOpenTheirSlots() throws Exception {
        Activity dashboard = signedIn();
        dashboard.findViewById(R.id.layoutmissed).performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(ScheduleFirstLayer.class.getName(), next.getComponent().getClassName());
        assertEquals("missed", next.getStringExtra("keyword"));
        ActivityController<ScheduleFirstLayer> missed = AppHarness.open(next);
        String shown = Steps.texts(missed.get());
        assertTrue(shown, shown.contains("Security Patrol") && shown.contains("1 Missed"));
        tap(missed.get(), R.id.lvschedules, "sc-patrol");
        next = AppHarness.nextStarted();
        assertEquals(ScheduleSecondLayerNew.class.getName(), next.getComponent().getClassName());
        assertEquals("missed", next.getStringExtra("keyword"));
        assertEquals("sc-patrol", next.getStringExtra("scheduleId"));
        assertEquals(NewChecklistTest.today("dd-MM-yyyy"), next.getStringExtra("selDate"));

        // As the multi-site dashboard opens the ad hoc list: reports are fetched for the site first.
        Intent adhoc = new Intent(RuntimeEnvironment.getApplication(), ScheduleFirstLayer.class);
        adhoc.putExtra("keyword", "adhoc");
        adhoc.putExtra("loadreportsapi", "true");
        adhoc.putExtra("siteid", "site-harbour");
        adhoc.putExtra("dateselected", NewChecklistTest.today("dd-MM-yyyy"));
        adhoc.putExtra("frommultisite", "true");
        ActivityController<ScheduleFirstLayer> list = AppHarness.open(adhoc);
        AppHarness.pump(500);
        assertTrue(Steps.texts(list.get()), Steps.texts(list.get()).contains("Incident Report"));
        tap(list.get(), R.id.lvschedules, "sc-incident");
        next = AppHarness.nextStarted();
        assertEquals(ScheduleSecondLayer.class.getName(), next.getComponent().getClassName());
        assertEquals("submitted", next.getStringExtra("keyword"));
        assertEquals("3", next.getStringExtra("scheduletype"));
        assertEquals("true", next.getStringExtra("multisite"));
    }

    // ------------------------------------------------------------------------------------- steps

    /** Signs in as a field user of one site and returns the dashboard, its own starts drained. */
    static Activity signedIn() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(300);
        while (AppHarness.nextStarted() != null) {
            // Screens the dashboard started by itself while loading.
        }
        return dashboard;
    }

    /**
     * How many Site Walk slot visits the server holds a report for on a day (dd-MM-yyyy): the
     * distinct slot and location pairs of its reports scheduled that day.
     */
    static int submittedOn(String day) throws Exception {
        org.json.JSONArray reports = Steps.ask(com.velranex.trackd.Support.Global.newgetReports,
                new org.json.JSONObject().put("fromDate", day)).getJSONArray("reports");
        java.util.Set<String> visits = new java.util.HashSet<>();
        for (int i = 0; i < reports.length(); i++) {
            org.json.JSONObject r = reports.getJSONObject(i);
            String scheduled = com.velranex.trackd.Support.Global.convertTimeFormat(r.getString("scheduledOn"),
                    com.velranex.trackd.Support.Global.svtimeFormat1, "dd-MM-yyyy");
            if (r.getString("scheduleId").equals("sc-walk") && day.equals(scheduled)) {
                visits.add(r.getString("slotId") + r.getString("locationCode"));
            }
        }
        return visits.size();
    }

    /** The position of the first list row whose item belongs to a schedule. */
    static int position(Activity screen, int listId, String scheduleId) {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String id = item instanceof slotmodel ? ((slotmodel) item).getScheduleid()
                    : ((schedulefirstlayermodel) item).getScheduleid();
            if (scheduleId.equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + scheduleId + " in " + AppHarness.texts(screen.getWindow().getDecorView()));
    }

    static View row(Activity screen, int listId, String scheduleId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position(screen, listId, scheduleId), null, list);
    }

    /** Taps the row of a schedule as a person would. */
    static void tap(Activity screen, int listId, String scheduleId) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        int i = position(screen, listId, scheduleId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppHarness.pump(100);
    }
}
