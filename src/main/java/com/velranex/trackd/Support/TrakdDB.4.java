package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Open helper over the 'slots' table and reportstable. The methods shown build schedule dashboard
 * rows from slots left-joined to their reports.
 */
public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Returns one slotmodel per slot of the schedule that applies to the selected day, ordered by
     * slottimeinms. A slot matched by several reports in the join yields one row per report. Any
     * exception ends the read and returns the rows gathered so far, which may be an empty list.
     */
    public ArrayList<slotmodel> getScheduleDashboardSecondSlots(String scheduleid, String selectedcurrentdate, String siteid,
                                                                String currentday, String currentmonth, String currentdate, String year,
                                                                String defaultdate, int realtimeinseconds, String currenttime, String currentweek,
                                                                long deletedsince, String reviewneeded, String scheduletype, String currentweekofmonth,
                                                                String slotnumber, String selectedpreference){
        ArrayList<slotmodel> results = new ArrayList<>();

        String query = "";
        // A slot is kept if it was created before defaultdate and is not deleted, or if it was
        // deleted at or after deletedsince. The report side takes reports scheduled on the
        // selected date, reports flagged monthly or weekly anytime, and reports for the given week
        // of month.
        String[] args;

        // values are bound as text, matching the quoted literals they replace
        if (selectedpreference != null) {
            // The args must follow the ? order exactly: two time checks, schedule, report date,
            // report week of month, site, department, the per-type matches, the created and
            // deleted cutoffs, then the two holiday patterns. getSkipmonths(year) is pasted as SQL
            // text between the two holiday conditions, so its text must join them into valid SQL,
            // and any ? inside it would shift every later argument.
            query = "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = ? ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = ?                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = ?                           OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= ? AND s.department =? AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                  AND      sloton =?                  AND      timeinseconds = '0')         OR       (                           slottype='monthlyspecificweek'                  AND      week  =?)         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day =?)         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` =?)         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day =?)         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` =?)         OR       (                           slottype='onetimespecifictime'                  AND      sloton =?))AND      ((                           createdoninms < ?                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>=?))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " + getSkipmonths(year) + " holidays NOT LIKE '%' || ? || '%'))  ORDER BY slottimeinms";
            // These 22 values map as follows. sloton takes selectedcurrentdate. The
            // monthlyspecificweek week takes currentweekofmonth, while the other week matches take
            // currentweek. Day matches take currentday and date matches take currentdate.
            // holidaysetdays is tested against selectedcurrentdate and holidays against
            // currentday.
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedpreference), String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(selectedcurrentdate), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        } else {
            // Same query without the department filter, so the args below hold 21 values instead
            // of 22.
            query = "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = ? ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = ?                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = ?                           OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= ? AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                  AND      sloton =?                  AND      timeinseconds = '0')         OR       (                           slottype='monthlyspecificweek'                  AND      week  =?)         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day =?)         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` =?)         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day =?)         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` =?)         OR       (                           slottype='onetimespecifictime'                  AND      sloton =?))AND      ((                           createdoninms < ?                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>=?))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%'  " + getSkipmonths(year) + " holidays NOT LIKE '%' || ? || '%'))  ORDER BY slottimeinms";
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(selectedcurrentdate), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel model = new slotmodel();

                    // s.* fills columns 0 to 31, so the slots table must keep exactly 32 columns.
                    // After it come r.reportobject at 32, r.id 33, r.ischecked 34, r.status 35,
                    // missed 36, submitted 37, reviewpending 38, flagscount 39 and pending 40. A
                    // column added to slots shifts all of these.
                    model.setId(cursor.getString(0));
                    model.setScheduleid(cursor.getString(1));
                    model.setSlotid(cursor.getString(2));
                    model.setLocationid(cursor.getString(3));
                    model.setSlottimeinms(cursor.getString(4));
                    model.setSlottype(cursor.getString(5));
                    model.setScheduletype(cursor.getString(6));
                    model.setScheduleplan(cursor.getString(7));
                    model.setSchedulename(cursor.getString(9));
                    model.setDepartment(cursor.getString(10));
                    model.setCreatedoninms(cursor.getString(12));
                    model.setRecordLocation(cursor.getString(14));
                    model.setReopen(cursor.getString(16));
                    model.setSiteid(cursor.getString(17));
                    model.setReporttypeid(cursor.getString(18));
                    model.setReviewreport(cursor.getString(23));
                    model.setTimeinseconds(cursor.getString(24));
                    model.setTag(cursor.getString(28));
                    model.setNextslotseconds(cursor.getString(29));

                    model.setReportname(cursor.getString(30));
                    // The report object is null when no report joined. An empty JSONObject is
                    // stored instead, so the model never holds null. Malformed JSON throws and
                    // ends the whole read at the outer catch.
                    if (cursor.getString(32) != null) {
                        model.setReportObj(new JSONObject(cursor.getString(32)));
                    } else {
                        model.setReportObj(new JSONObject());
                    }
                    model.setReportid(cursor.getString(33));
                    model.setIsreviewed(cursor.getString(34));
                    model.setSubmittedreportStatus(cursor.getString(35));
                    // missed is 1 for a timed slot whose timeinseconds is at or before
                    // realtimeinseconds and that has no report. submitted is 1 when a report
                    // joined. Both are CASE results, so they are always 0 or 1 and parse cleanly.
                    model.setSchDashmissedcount(Integer.parseInt(cursor.getString(36)));
                    model.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(37)));
                    try {
                        // flagscount is null for a slot with no joined report. parseInt then
                        // throws and the count falls back to 0.
                        model.setSchDashFlagscount(Integer.parseInt(cursor.getString(39)));
                    } catch (Exception e) {
                        model.setSchDashFlagscount(0);
                    }
                    try {
                        // pending is 1 only for a non-adhoc slot that is anytime or still ahead of
                        // realtimeinseconds and has no report.
                        model.setSchDashPendingcount(Integer.parseInt(cursor.getString(40)));
                    } catch (Exception e) {
                        model.setSchDashPendingcount(0);
                    }
                    cursor.getString(29);
                    // "na" means no deadline: the slot is never expired and always submittable.
                    // Any other value must parse as whole seconds. The slot expires once the
                    // current time is strictly past it, so an equal time still allows submission.
                    // A null or non-numeric value throws here and stops the read at the outer
                    // catch.
                    if (cursor.getString(29).equals("na")) {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        model.setCanSubmitChecklist(false);
                        model.setIsexpired(true);
                    } else {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    }
                    results.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Adhoc-only variant. Reports join on scheduleid instead of formattedid, so every matching
     * report of the schedule attaches to every adhoc slot. For example, 2 slots and 3 matching
     * reports give 6 rows, and a slot with no report still gives one row.
     */
    public ArrayList<slotmodel> getScheduleDashboardSecondSlotsAdhoc (String scheduleid, String selectedcurrentdate,String siteid,
                                                                       String currentday,String currentmonth,String currentdate, String year,
                                                                       String defaultdate,int realtimeinseconds,String currenttime,String currentweek,
                                                                       long deletedsince, String reviewneeded,String scheduletype, String currentweekofmonth,
                                                                       String slotnumber, String selectedpreference){
        ArrayList<slotmodel> results=new ArrayList<>();
        String query="";
        String[] args;
        if(selectedpreference!=null) {

            // Only adhoc slots pass, so missed and pending are always 0 here. The holiday clause
            // always passes through its IN list, but its two ? still need values.
            query = "SELECT " +
                    "  s.*, " +
                    "  r.reportobject," +
                    "  r.id," +
                    "  r.ischecked," +
                    "  r.status," +
                    " CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') " +
                    "             and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed," +
                    "             CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted," +
                    "             CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending," +
                    "             r.flagscount," +
                    "             CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) " +
                    "             AND r.id IS NULL THEN 1 ELSE 0 end AS pending " +
                    " FROM " +
                    " (SELECT * from " +
                    "  'slots' where scheduleid = ? ) s " +
                    " LEFT JOIN (SELECT *" +
                    "                 FROM   reportstable " +
                    "                 WHERE  scheduledon = ? " +
                    "                         OR ismonthlyanytime = 'true' " +
                    "                         OR     weekOfMonth = ? " +
                    "                          OR isweeklyanytime = 'true') r " +
                    "              ON r.scheduleid = s.scheduleid " +"WHERE    s.siteid= ?"+" AND s.department = ? AND      ( " +
                    "                          (" +
                    "                           slottype='adhoc'))" +
                    "AND      ((" +
                    "                          createdoninms < ?" +
                    "                 AND      isdeteled='false') " +
                    "        OR       (" +
                    "                          isdeteled='true' " +
                    "                 AND      deletedoninms>=?)) " +
                    " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " +
                    getSkipmonths(year)+" "+"holidays NOT LIKE '%' || ? || '%'))" +
                    " ORDER BY slottimeinms";
            // 11 values in ? order: two time checks, schedule, report date, week of month, site,
            // department, created cutoff, deleted cutoff, and the two holiday patterns.
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedpreference), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        }
        else {

            // Same query without the department filter, so 10 values are bound below.
            query = "SELECT " +
                    "  s.*, " +
                    "  r.reportobject," +
                    "  r.id," +
                    "  r.ischecked," +
                    "  r.status," +
                    " CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') " +
                    "             and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed," +
                    "             CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted," +
                    "             CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending," +
                    "             r.flagscount," +
                    "             CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) " +
                    "             AND r.id IS NULL THEN 1 ELSE 0 end AS pending " +
                    " FROM " +
                    " (SELECT * from " +
                    "  'slots' where scheduleid = ? ) s " +
                    " LEFT JOIN (SELECT *" +
                    "                 FROM   reportstable " +
                    "                 WHERE  scheduledon = ? " +
                    "                         OR ismonthlyanytime = 'true' " +
                    "                         OR     weekOfMonth = ? " +
                    "                          OR isweeklyanytime = 'true') r " +
                    "              ON r.scheduleid = s.scheduleid " +"WHERE    s.siteid= ?"+" AND      ( " +
                    "                          (" +
                    "                           slottype='adhoc'))" +
                    "AND      ((" +
                    "                          createdoninms < ?" +
                    "                 AND      isdeteled='false') " +
                    "        OR       (" +
                    "                          isdeteled='true' " +
                    "                 AND      deletedoninms>=?)) " +
                    " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " +
                    getSkipmonths(year)+" "+"holidays NOT LIKE '%' || ? || '%'))" +
                    " ORDER BY slottimeinms";
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};

        }

        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query,args);
            if(cursor.moveToFirst()){
                do{
                    slotmodel model=new slotmodel();

                    // Same column layout as getScheduleDashboardSecondSlots: slot columns fill 0
                    // to 31, and report and computed columns fill 32 to 40.
                    model.setId(cursor.getString(0));
                    model.setScheduleid(cursor.getString(1));
                    model.setSlotid(cursor.getString(2));
                    model.setLocationid(cursor.getString(3));
                    model.setSlottimeinms(cursor.getString(4));
                    model.setSlottype(cursor.getString(5));
                    model.setScheduletype(cursor.getString(6));
                    model.setScheduleplan(cursor.getString(7));
                    model.setSchedulename(cursor.getString(9));
                    model.setDepartment(cursor.getString(10));
                    model.setCreatedoninms(cursor.getString(12));
                    model.setRecordLocation(cursor.getString(14));
                    model.setReopen(cursor.getString(16));
                    model.setSiteid(cursor.getString(17));
                    model.setReporttypeid(cursor.getString(18));
                    model.setReviewreport(cursor.getString(23));
                    model.setTimeinseconds(cursor.getString(24));
                    model.setTag(cursor.getString(28));
                    model.setNextslotseconds(cursor.getString(29));

                    model.setReportname(cursor.getString(30));
                    if (cursor.getString(32) != null) {
                        model.setReportObj(new JSONObject(cursor.getString(32)));
                    } else {
                        model.setReportObj(new JSONObject());
                    }
                    model.setReportid(cursor.getString(33));
                    model.setIsreviewed(cursor.getString(34));
                    model.setSubmittedreportStatus(cursor.getString(35));
                    model.setSchDashmissedcount(Integer.parseInt(cursor.getString(36)));
                    model.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(37)));
                    try {
                        model.setSchDashFlagscount(Integer.parseInt(cursor.getString(39)));
                    } catch (Exception e) {
                        model.setSchDashFlagscount(0);
                    }
                    try {
                        model.setSchDashPendingcount(Integer.parseInt(cursor.getString(40)));
                    } catch (Exception e) {
                        model.setSchDashPendingcount(0);
                    }
                    cursor.getString(29);
                    // Same expiry rule as above: "na" never expires, otherwise the slot expires
                    // strictly after the stored second. A null value throws and ends the read.
                    if (cursor.getString(29).equals("na")) {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        model.setCanSubmitChecklist(false);
                        model.setIsexpired(true);
                    }else {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    }
                    results.add(model);
                }while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.i("adhocloccount",""+results.size());
        return results;
    }


}
