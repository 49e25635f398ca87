package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Rules of the checklist screens: day-key date helpers, slot order, server links, client words. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A schedule as the settings send it, with slots given as {id, time text, extra key, value}. */
    static JSONObject schedule(String id, String type, String plan, String[]... slots) throws Exception {
        JSONArray s = new JSONArray();
        for (String[] slot : slots) {
            JSONObject o = new JSONObject().put("_id", slot[0]).put("time", slot[1]).put("timeStr", slot[1]);
            if (slot.length > 2) {
                o.put(slot[2], slot[3]);
            }
            s.put(o);
        }
        return new JSONObject().put("_id", id).put("name", id).put("siteId", "site-x").put("reportTypeId", "rt-x")
                .put("departments", new JSONArray().put("dept-x")).put("locations", new JSONArray())
                .put("scheduleType", type).put("schedulePlan", plan).put("skipMonths", "").put("createdOn", "2026-01-01T00:00:00.000Z")
                .put("isDeleted", "false").put("recordLocation", "false").put("reOpen", "false").put("holidaySet", "")
                .put("holidays", new JSONArray()).put("slots", s);
    }

    /** The stored slots of a schedule in their stored order, as "slot id:next slot seconds". */
    static String stored(TrakdDB db, String scheduleId) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT slotid, nextslotseconds FROM slots WHERE scheduleid = ? ORDER BY rowid", new String[] {scheduleId})) {
            while (c.moveToNext()) {
                out.append(out.length() == 0 ? "" : " ").append(c.getString(0)).append(':').append(c.getString(1));
            }
        }
        return out.toString();
    }

    @Test
    public void dayKeyHelpersGiveTheSlotColumnsOfThatDay() throws Exception {
        // Thursday 17 December 2026: weekday 4 (Sunday 0), the 3rd Thursday, month 11 (January 0).
        String day = "17-12-2026";
        assertEquals("4", Global.getCurrentDaySchDash(day));
        assertEquals("17", Global.getDateNumberSchDash(day));
        assertEquals("11", Global.getSchDashCurrentMonth(day));
        assertEquals("3", Global.getSchDashgetnthday(day));
        assertEquals("2026-12-15", Global.getSchDashDateRangeWeekstart(day));
        assertEquals("2026-12-12", Global.getSchDashStartOfWeekDate("2026-12-17"));
        assertEquals("2026-11-30", Global.getSchDashStartOfmonth(day));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse(day).getTime(), Global.getSchDashStartdaytimeinms(day));

        // Missed cut-off: all of a past day, nothing of a future day, an hour ago today.
        assertEquals(86400, Global.getSchDashCurrentTimeinsecondsMinusHour("01-01-2000"));
        assertEquals(-1, Global.getSchDashCurrentTimeinsecondsMinusHour("01-01-2100"));

        // Clock texts of slots, the due time of a slot today, and converting day texts.
        assertEquals(52200, Global.getTimeinseconds("02:30 PM"));
        assertEquals(52200, Global.getTimeinseconds("14:30"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(String.valueOf(midnight.getTimeInMillis() + 3600000L), Global.getScheduledOn("3600"));
        assertEquals("17 Dec 2026", Global.convertTimeFormat(day, Global.mobtimeFormat5, "dd MMM yyyy"));
        assertNull(Global.convertTimeFormat("not a day", Global.mobtimeFormat5, "dd MMM yyyy"));
        assertEquals("01 Jan 2027", Global.changeDate(1, "31 Dec 2026"));
    }

    @Test
    public void slotsAreStoredInOrderWithTheTimeTheirNextSlotBegins() throws Exception {
        new Global(app);
        TrakdDB db = TrakdDB.getInstance(app);
        // The settings bring the report types (with their review flag) before the schedules.
        db.insertreporttypesnew(new JSONArray().put(new JSONObject().put("_id", "rt-x").put("name", "X").put("isDisabled", "false")
                .put("review", "false").put("customValues", new JSONArray()).put("fieldGroups", new JSONArray())));
        JSONArray schedules = new JSONArray()
                // Daily: by clock time, anytime slots last; a slot followed by an anytime one never ends.
                .put(schedule("daily", "1", "", new String[] {"ten", "10:00 AM"}, new String[] {"any", ""},
                        new String[] {"eight", "08:00 AM"}, new String[] {"half9", "09:30 AM"}))
                // Weekly: by weekday, then time; the last slot of a weekday lasts the day (88000).
                .put(schedule("weekly", "2", "", new String[] {"wed10", "10:00 AM", "day", "3"},
                        new String[] {"mon9", "09:00 AM", "day", "1"}, new String[] {"mon8", "08:00 AM", "day", "1"}))
                // Monthly on dates: by date; a slot ends only at a later slot of the same date.
                .put(schedule("monthly", "4", "1", new String[] {"d15", "09:00 AM", "date", "15"},
                        new String[] {"d1b", "11:00 AM", "date", "1"}, new String[] {"d1a", "07:00 AM", "date", "1"}));
        db.insertscheduleslots(schedules);

        assertEquals("eight:34200 half9:36000 ten:na any:na", stored(db, "daily"));
        assertEquals("mon8:32400 mon9:88000 wed10:na", stored(db, "weekly"));
        assertEquals("d1a:39600 d1b:na d15:na", stored(db, "monthly"));
    }

    @Test
    public void linksAreBuiltOnTheServerSettingAndFailOverToTheBackup() throws Exception {
        new Global(app);
        String base = app.getString(R.string.api_base);
        assertEquals(base + "reports", Global.formatLink(Global.newgetReports));

        Global.NetworkPref.edit().putString("apibase", "http://10.0.2.2:8080/").commit();
        assertEquals("http://10.0.2.2:8080/report", Global.formatLink(Global.getreportbyid));
        Global.changeNetworkCall("http://10.0.2.2:8080/");
        Global.changeNetworkCall(Global.backuplink);
        assertEquals("http://10.0.2.2:8080/app/report/reviews", Global.formatLink(Global.getReportByid));
        Global.changeNetworkCall(Global.firstlink);
        assertEquals("http://10.0.2.2:8080/reports/comments", Global.formatLink(Global.GETCHECKLISTCOMMENTS));
    }

    @Test
    public void clientWordsReplaceTheDefaultTermsOnTheScreens() throws Exception {
        new Global(app);
        TrakdDB.getInstance(app).insertAllWordOptions(new JSONObject().put("Schedule", "Roster").put("Checklist", "Inspection"));

        assertEquals("Inspection", Global.globalization("Checklist"));
        assertEquals("Issues", Global.globalization("Issues"));
        Activity screen = Robolectric.buildActivity(SchedulesLocFiltered.class, new Intent(app, SchedulesLocFiltered.class)
                .putExtra("Locid", "loc-x").putExtra("Loccode", "X-1")).setup().get();
        assertEquals("Submit Inspection", ((TextView) screen.findViewById(R.id.menuSelected)).getText().toString());
    }
}
