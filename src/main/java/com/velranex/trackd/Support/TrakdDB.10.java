package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    // Insert JSON Array in the DATABASE
    public synchronized void insertscheduleslots(JSONArray schedarray) {
        // The 32 placeholders follow this column list; insertsingleSlot binds indices 1 to 32 in
        // the same order, so adding or moving a column means changing both places.
        String INSERT_SINGLE_SLOT = "INSERT INTO slots (id,scheduleid,slotid,locationid,slottimeinms,slottype,scheduletype,scheduleplan,skipmonths,schedulename,department,createdon,createdoninms,isdeteled,recordLocation,holidayset,reopen,siteid,reporttypeid,day,week,date,sloton,reviewreport,timeinseconds,holidays,deletedoninms,holidaysetdays,tag,nextslotseconds,reportname,locationcount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase db = this.getWritableDatabase();

        // All inserts share one transaction so the whole batch commits together instead of each
        // execute() committing on its own.
        db.beginTransaction();

        // Compiled once and reused for every row; each insertsingleSlot call rebinds all 32
        // indices before execute().
        SQLiteStatement stmt = db.compileStatement(INSERT_SINGLE_SLOT);
        JSONObject singleSchedule;
        int i = 0;

        // daily = 1 , weekly = 2 , adhoc = 3, monthly = 4, onetime = 5

        try {

            // i is declared outside the loop so the catch below can log the index of the schedule
            // that failed.
            for (i = 0; i < schedarray.length(); i++) {
                singleSchedule = schedarray.optJSONObject(i);

                Log.i("schname",singleSchedule.optString("name"));
                JSONArray slots = singleSchedule.optJSONArray("slots");
                JSONArray locations = singleSchedule.optJSONArray("locations");

                // Slots are sorted per schedule type and plan before inserting, because the
                // next-slot time below is read from the element at k+1 and relies on this order.
                // Types and plans not matched here, such as daily or monthly plans 3 and 4, go
                // through SortSlots with the current time.
                if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                    slots = Global.SortMonthlySlots(singleSchedule.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2")) {
                    slots = Global.SortMonthlyWeeklySlots(singleSchedule.optJSONArray("slots"));
                    Log.i("schname",singleSchedule.optString("name")+"endsort"+slots.length());
                }else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("2"))
                    slots = Global.SortWeeklySlots(singleSchedule.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("5"))
                    slots = Global.SortSlotsOneTime(singleSchedule.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));
                else if (slots != null && slots.length() > 0)
                    slots = Global.SortSlots(singleSchedule.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));

                Log.i("skipmonths",singleSchedule.optString("skipMonths"));
                // Computed once per schedule and stored on every row of that schedule.
                String holidayset_days = getHolidaysetDays(singleSchedule.optString("holidaySet"));
                if (singleSchedule.optString("scheduleType").equals("3")) {
                    // create a random string for adhoc

                    String randomuid = UUID.randomUUID().toString();
                    if (locations.length() > 0) {
                        for (int j = 0; j < locations.length(); j++) {
                            // Row id is schedule id plus location id, so an adhoc schedule gets
                            // exactly one row per location.
                            insertsingleSlot(stmt, singleSchedule.optString("_id") + locations.optString(j), singleSchedule.optString("_id"), singleSchedule.optString("_id") + randomuid, locations.optString(j), "e",
                                    "adhoc", singleSchedule.optString("scheduleType"),singleSchedule.optString("schedulePlan"),singleSchedule.optString("skipMonths"), singleSchedule.optString("name"), singleSchedule.optJSONArray("departments").optString(0), singleSchedule.optString("createdOn"), Global.getTimeinMilliseconds(singleSchedule.optString("createdOn"), Global.svtimeFormat1), singleSchedule.optString("isDeleted")
                                    , singleSchedule.optString("recordLocation"), singleSchedule.optString("holidaySet"),
                                    singleSchedule.optString("reOpen"), singleSchedule.optString("siteId"), singleSchedule.optString("reportTypeId"), "", "", "", "", 0l, "" + singleSchedule.optJSONArray("holidays"), singleSchedule.optString("deletedOn"),holidayset_days,"Adhoc","na","" + locations.length());
                        }
                    } else {
                        // With no locations, a single row is written with "Nolocation" as the
                        // location and a location count of "0".
                        insertsingleSlot(stmt, singleSchedule.optString("_id") + "Nolocation", singleSchedule.optString("_id"), singleSchedule.optString("_id") + randomuid, "Nolocation", "e",
                                "adhoc", singleSchedule.optString("scheduleType"),singleSchedule.optString("schedulePlan"),singleSchedule.optString("skipMonths"), singleSchedule.optString("name"), singleSchedule.optJSONArray("departments").optString(0), singleSchedule.optString("createdOn"), Global.getTimeinMilliseconds(singleSchedule.optString("createdOn"), Global.svtimeFormat1), singleSchedule.optString("isDeleted")
                                , singleSchedule.optString("recordLocation"), singleSchedule.optString("holidaySet"),
                                singleSchedule.optString("reOpen"), singleSchedule.optString("siteId"), singleSchedule.optString("reportTypeId"), "", "", "", "", 0l, "" + singleSchedule.optJSONArray("holidays"), singleSchedule.optString("deletedOn"),holidayset_days,"Adhoc","na","0");

                    }
                } else {
                    for (int k = 0; k < slots.length(); k++) {
                        // process each slot in the json array
                        JSONObject currentSlot = slots.optJSONObject(k);
                        if (locations.length() > 0) {
                            for (int j = 0; j < locations.length(); j++) {

                                    // The last sorted slot has no successor, so its next-slot
                                    // value is always "na".
                                    if ((k + 1) == slots.length())
                                        processSlot(stmt, singleSchedule, currentSlot, locations.optString(j),holidayset_days,"na","" + locations.length());
                                    else
                                    {
                                        String nextslotseconds = "na";
                                        // The next slot must be timed, meaning its "time" is
                                        // non-empty. An anytime successor gives "na".
                                        if(!slots.optJSONObject(k+1).optString("time").isEmpty())
                                        {
                                            // For one-time slots, the next time is only used when
                                            // both slots fall on the same slotOn.
                                            if(singleSchedule.optString("scheduleType").equals("5"))
                                                nextslotseconds = slots.optJSONObject(k).optString("slotOn").equals(slots.optJSONObject(k+1).optString("slotOn")) ?  Global.getTimeinsecondsOnetime(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("slotOn"))+"" : "na";
                                            else  if(singleSchedule.optString("scheduleType").equals("2")) {
                                                Log.i("SortedSLots", slots.optJSONObject(k).optString("day"));
                                                // Weekly uses "88000" where the other types use
                                                // "na". That covers both an untimed current slot and
                                                // a next slot on a different day.
                                                nextslotseconds = slots.optJSONObject(k).optString("timeStr").isEmpty() ? "88000" : (slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(k+1).optString("timeStr")) + "" : "88000");
                                            }
                                            else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                                            {
                                                //check if the date fits
                                                nextslotseconds = slots.optJSONObject(k).optString("date").equals(slots.optJSONObject(k+1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("date")) + "" : "na";

                                            }
                                            else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2"))
                                            {
                                                //check if the nth week and day fits
                                                if(slots.optJSONObject(k).optString("timeStr").isEmpty())
                                                    nextslotseconds =   "na" ;
                                                else
                                                    nextslotseconds = slots.optJSONObject(k).optString("nthTime").equals(slots.optJSONObject(k+1).optString("nthTime")) && slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k+1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(k+1).optString("timeStr"),Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na";

                                            }
                                            else
                                            {
                                                Log.i("Schedulename",singleSchedule.optString("name"));
                                                nextslotseconds = "na";
                                                try{
                                                    // Any other type takes the next slot's time without
                                                    // a same-day check. A parse failure keeps "na".
                                                    nextslotseconds = Global.getTimeinseconds(slots.optJSONObject(k + 1).optString("timeStr")) + "";
                                                }
                                                catch(Exception e1)
                                                {
                                                    // keep "na" when the time can't be parsed
                                                }
                                            }
                                        }
                                        else
                                            nextslotseconds = "na";

                                        // The next-slot value is recomputed for every location but
                                        // depends only on k, so all location rows of one slot
                                        // share it.
                                        processSlot(stmt, singleSchedule, currentSlot, locations.optString(j),holidayset_days,""+nextslotseconds,"" + locations.length());
                                    }

                            }
                        } else {

                            // No locations: one "Nolocation" row per slot, with the same next-slot
                            // rules as the location branch.
                            if ((k + 1) == slots.length())
                                processSlot(stmt, singleSchedule, currentSlot, "Nolocation",holidayset_days,"na","0");
                            else
                            {
                                String nextslotseconds = "na";
                                if(!slots.optJSONObject(k+1).optString("time").isEmpty())
                                {
                                    if(singleSchedule.optString("scheduleType").equals("5"))
                                        nextslotseconds = slots.optJSONObject(k).optString("slotOn").equals(slots.optJSONObject(k+1).optString("slotOn")) ? Global.getTimeinsecondsOnetime(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("slotOn"))+"" : "na";
                                    else  if(singleSchedule.optString("scheduleType").equals("2")) {
                                        Log.i("SortedSLots", slots.optJSONObject(k).optString("day"));

                                        nextslotseconds = slots.optJSONObject(k).optString("timeStr").isEmpty() ? "88000" : (slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(k+1).optString("timeStr")) + "" : "88000");
                                    }
                                    else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                                    {
                                        //check if the date fits
                                        nextslotseconds = slots.optJSONObject(k).optString("date").equals(slots.optJSONObject(k+1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("date")) + "" : "na";

                                    }
                                    else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2"))
                                    {
                                        //check if the nth week and day fits
                                        if(slots.optJSONObject(k).optString("timeStr").isEmpty())
                                            nextslotseconds =   "na" ;
                                        else
                                            nextslotseconds = slots.optJSONObject(k).optString("nthTime").equals(slots.optJSONObject(k+1).optString("nthTime")) && slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k+1).optString("day")) ? Global.getTimeinsecondsnew(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("date")) + "" : "na";

                                    }
                                    else
                                    {
                                        nextslotseconds = "na";
                                        try{
                                            nextslotseconds = Global.getTimeinseconds(slots.optJSONObject( k +1).optString("timeStr")) + "";
                                        }
                                        catch(Exception e1)
                                        {
                                            // keep "na" when the time can't be parsed
                                        }
                                    }
                                }
                                else
                                    nextslotseconds = "na";

                                processSlot(stmt, singleSchedule, currentSlot, "Nolocation",holidayset_days,""+nextslotseconds,"0");
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("position", i + "");

            e.printStackTrace();

        }
        // This runs even when the loop above threw and was caught, so rows inserted before the
        // failing schedule are committed and the remaining schedules are dropped, not rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Maps one slot of a schedule to the slot_type, schedule_type, day and date fields and the
     * display text, then inserts one row. The row id is the schedule id plus slot id plus
     * location, so the same slot gets one row per location. Adhoc (type 3) never reaches here.
     */
    void processSlot(SQLiteStatement stmt, JSONObject OSchedule, JSONObject OSlot, String location,String holidaysetdays,String nextslotseconds,String locationcount) {
        // daily = 1 ,weekly = 2, adhoc = 3, monthly = 4, onetime = 5
        JSONObject Obj = OSchedule;
        String OSlotid = Obj.optString("_id") + OSlot.optString("_id") + location;
        String weekday = "";
        String monthweekday = "";
        String monthdate = "";
        String oneTimeslotOn = "";
        long slottimeinseconds = 0;
        String slot_type = "";
        String schedule_type = "";
        String lastcompletedtext = "";
        // A non-empty "time" marks a timed slot; otherwise the slot is an anytime slot handled in
        // the else branch.
        if (!OSlot.optString("time").isEmpty()) {
            // for timed slots the slot's time text is stored as the last completed text
            lastcompletedtext = OSlot.optString("timeStr");
            // A timeStr of "0" is treated as no time, so both slot_type and schedule_type stay
            // empty.
            if(lastcompletedtext!=null && !lastcompletedtext.equals("0"))
            {
                try
                {
                    // If parsing fails, slottimeinseconds stays 0 and the row is still written
                    // with slot_type "0".
                    slottimeinseconds = Global.getTimeinseconds(OSlot.optString("timeStr"));
                }
                catch(Exception e)
                {
                    // keep 0 when the time can't be parsed
                }
                    // For timed slots, slot_type holds the time in seconds as text. Type 4 with a
                    // plan other than 1 or 2 matches none of these blocks and keeps empty types.
                    if (Obj.optString("scheduleType").equals("1")) {
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "daily";

                    }
                    if (Obj.optString("scheduleType").equals("2")) {
                        slot_type = "" + slottimeinseconds;
                        weekday = OSlot.optString("day");
                        schedule_type = "weeklyspecificdayspecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("2")) {
                        monthweekday = OSlot.optString("nthTime");
                        weekday = OSlot.optString("day");
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "monthlyspecificweekspecificdayspecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("1")) {
                        monthdate = OSlot.optString("date");
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "monthlyspecificdatespecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("5")) {
                        slot_type = "" + slottimeinseconds;
                        oneTimeslotOn = OSlot.optString("slotOn");
                        schedule_type = "onetimespecifictime";
                    }

            }
            else
            {
                slot_type = "";
                schedule_type="";
            }

        } else {
            // Anytime slots use letter codes for slot_type: "a" daily, "b" one-time, "c" weekly
            // and monthly plan 4, "d" monthly plans 1 to 3. The lastcompletedtext is the period
            // label shown for them.
            if (Obj.optString("scheduleType").equals("1")) {
                //time anytime on daily
                slot_type = "a";
                slottimeinseconds = 0;
                schedule_type = "dailyanytime";
                lastcompletedtext = "Today";
            }
            if (Obj.optString("scheduleType").equals("2")) {
                //time anytime on weekly no specific day
                if (OSlot.optString("day").isEmpty()) {
                    slot_type = "c";
                    schedule_type = "weeklyanytime";
                    lastcompletedtext = "This Week";
                } else {
                    weekday = OSlot.optString("day");
                    slot_type = "c";
                    schedule_type = "weeklyspecificdayanytime";
                    lastcompletedtext = "Today";
                }

            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("3")) {
                //time anytime on monthly plan-3
                slot_type = "d";
                schedule_type = "monthlyanytime";
                lastcompletedtext = "This Month";
            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("2")) {
                //time anytime on monthly plan-2
                monthweekday = OSlot.optString("nthTime");
                weekday = OSlot.optString("day");
                slot_type = "d";
                schedule_type = "monthlyspecificweekspecificdayanytime";
                lastcompletedtext = "Today";
            }

            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("1")) {
                //time-anytime-monthly-plan-1
                slot_type = "d";
                monthdate = OSlot.optString("date");
                schedule_type = "monthlyspecificdateanytime";
                lastcompletedtext = "Today";
            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("4")) {
                //time-anytime-monthly-plan-4
                slot_type = "c";
                // Plan 4 reads "nthWeek", whereas plan 2 reads "nthTime", into the same
                // monthweekday column.
                monthweekday = OSlot.optString("nthWeek");
                schedule_type = "monthlyspecificweek";
                lastcompletedtext = "This Week";
            }
            if (Obj.optString("scheduleType").equals("5")) {
                slot_type = "b";
                oneTimeslotOn = OSlot.optString("slotOn");
                schedule_type = "onetimeanytime";
                lastcompletedtext = "Today";
            }
        }
        // Only the first department is stored. The holidays array is stored as its JSON text, and
        // a missing array becomes the string "null" through concatenation.
        insertsingleSlot(stmt, OSlotid, Obj.optString("_id"), OSlot.optString("_id"), location, slot_type, schedule_type, Obj.optString("scheduleType"),Obj.optString("schedulePlan"),Obj.optString("skipMonths"), Obj.optString("name"), Obj.optJSONArray("departments").optString(0), Obj.optString("createdOn"), Global.getTimeinMilliseconds(Obj.optString("createdOn"), Global.svtimeFormat1), Obj.optString("isDeleted")
                , Obj.optString("recordLocation"), Obj.optString("holidaySet"),
                Obj.optString("reOpen"), Obj.optString("siteId"), Obj.optString("reportTypeId"), weekday, monthweekday, monthdate, oneTimeslotOn, slottimeinseconds, "" + Obj.optJSONArray("holidays"), Obj.optString("deletedOn"),holidaysetdays,lastcompletedtext,nextslotseconds,locationcount);
    }

    /**
     * Binds one row in the column order of the INSERT in insertscheduleslots. bindString throws on
     * a null value. The catch then logs, skips only this row and lets the caller continue. Stale
     * bindings cannot leak into the next row because every index is bound again.
     */
    void insertsingleSlot(SQLiteStatement stmt, String oSlotid, String scheduleid, String sloteid, String location, String slot_type, String schedule_type
            , String scheduletype,String scheduleplan,String skipMonths, String schedulename, String department, String createdon, String createdon_inms, String isDeleted
            , String recordLocation, String holidayset, String reOpen, String siteId, String reporttypeid, String weekday, String monthweekday, String monthdate, String oneTimeslotOn, long slottimeinseconds,String holidays, String deletedOn,String holidaysetdays,String lastcompletedtext,String nextslotseconds,String locationcount) {

        try {

            stmt.bindString(1, oSlotid);
            stmt.bindString(2, scheduleid);
            stmt.bindString(3, sloteid);
            stmt.bindString(4, location);
            stmt.bindString(5, slot_type);
            stmt.bindString(6, schedule_type);
            stmt.bindString(7, scheduletype);
            stmt.bindString(8, scheduleplan);
            stmt.bindString(9, skipMonths);
            stmt.bindString(10, schedulename);
            stmt.bindString(11, department);
            stmt.bindString(12, createdon);
            stmt.bindString(13, createdon_inms);
            stmt.bindString(14, isDeleted);
            // An empty or missing recordLocation is stored as "false".
            if(recordLocation!=null && !recordLocation.isEmpty())
            {
                stmt.bindString(15, recordLocation);
            }
            else
            {
                stmt.bindString(15,"false");
            }
            stmt.bindString(16, holidayset);
            stmt.bindString(17, reOpen);
            stmt.bindString(18, siteId);
            stmt.bindString(19, reporttypeid);
            stmt.bindString(20, weekday);
            stmt.bindString(21, monthweekday);
            stmt.bindString(22, monthdate);
            stmt.bindString(23, oneTimeslotOn);
            // The review flag is looked up by report type id. A missing entry yields null, which
            // makes bindString throw and skips the row.
            stmt.bindString(24, Global.reporttypeReview.get(reporttypeid));
            stmt.bindLong(25, slottimeinseconds);
            stmt.bindString(26, holidays);
            // deletedOn is stored converted to milliseconds; an empty value stays an empty string.
            if(deletedOn!=null && !deletedOn.isEmpty()) {
                stmt.bindString(27, Global.getTimeinMilliseconds(deletedOn,Global.svtimeFormat1));
            }
            else {
                stmt.bindString(27, "");
            }
            stmt.bindString(28, holidaysetdays);
            stmt.bindString(29, lastcompletedtext);
            stmt.bindString(30, nextslotseconds);
            stmt.bindString(31,getreportobj(reporttypeid).optString("name"));
            stmt.bindString(32, locationcount);
            stmt.execute();
            stmt.clearBindings();

        }
        catch (Exception e)
        {
            Log.i("weeklyexception","insertsingleSlot");
            e.printStackTrace();
        }
    }

    /**
     * Returns the fields of the location with this locid, or an empty map when none matches. If
     * several rows match, the last one overwrites the earlier values.
     */
    public synchronized HashMap<String,String> getLocationInfo(String location)
    {
       HashMap<String,String>locmap = new HashMap<>();
       String selectQuery = "SELECT  * FROM locations where locid=?";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The location id is passed as a bound argument, not concatenated into the SQL.
            Cursor c = db.rawQuery(selectQuery, new String[]{location});
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    // SELECT * is read by position, so these indices depend on the column order of
                    // the locations table.
                    locmap.put("locid", c.getString(0));
                    locmap.put("locname", c.getString(1));
                    locmap.put("loccode", c.getString(2));
                    locmap.put("cordinates", c.getString(3));
                    locmap.put("address", c.getString(4));
                    locmap.put("area", c.getString(5));
                    locmap.put("city", c.getString(6));
                    locmap.put("unitname", c.getString(7));
                    locmap.put("incharge", c.getString(8));
                    locmap.put("siteid", c.getString(9));

                } while (c.moveToNext());
            }
            c.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return locmap;
    }
}
