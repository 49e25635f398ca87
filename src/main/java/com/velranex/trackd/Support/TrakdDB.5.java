package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Dashboard queries over the 'slots' and 'reportstable' tables. When a query throws, each method
 * returns 0, "0", or the rows gathered up to that point.
 */
public class TrakdDB extends SQLiteOpenHelper {

    // number of reports stored for the given slot entry
    public int getTwelveamSubmitted(String formattedid) {
        ArrayList<slotmodel> datalist = new ArrayList<>();
        int count = 0;
        // getCount is the size of the whole result, so every pass of the loop stores the same
        // number. When nothing matches, count stays 0.
        String reports = "SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(reports, new String[]{formattedid});
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getCount();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Total of flagscount over all reports of scheduleid, returned as a decimal string.
     */
    public String getAdhocflagscount(String scheduleid) {
        String flagscount = "0";
        String reports = " SELECT  sum(flagscount) FROM 'reportstable' where scheduleid = ?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            // A SUM query always returns one row. When no report has this scheduleid, the sum is
            // NULL, parseInt throws, and the catch leaves flagscount at "0".
            Cursor cursor = dbA.rawQuery(reports, new String[]{scheduleid});
            String count;
            if (cursor.moveToFirst()) {
                do {
                    count = Integer.parseInt(cursor.getString(0)) + "";
                    if (count == null) {
                        count = "0";
                    }
                } while (cursor.moveToNext());
            } else {
                count = "0";
            }
            cursor.close();
            flagscount = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flagscount;
    }

    /**
     * Number of reports stored for scheduleid; 0 when the query fails.
     */
    public int getAdhoccount(String scheduleid) {
        int count = 0;
        String reports = "SELECT * FROM 'reportstable' where scheduleid = ?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(reports, new String[]{scheduleid});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        }
        return count;
    }


    // number of slots expected on the given date for the given departments
    public double getTotalExpctdDash(String todaydate, String siteidnew, String dayoftheweek, String date, String dateofthemonth, String month, String lastsynctime, String deptstr, String nthweek, long currenttimemillis, String weekday) {
        // The getSkipmonths text sits between two predicates, so it has to begin and end with a
        // boolean connective. deptstr is inserted as is, so it must be a comma-separated list of
        // quoted SQL values.
        double expected = 0;
        // Slot types tied to a day or date are matched against dayoftheweek, nthweek,
        // dateofthemonth or todaydate, and a onetime anytime slot also needs timeinseconds '0'. A
        // slot counts if it was created before lastsynctime and not deleted, or deleted at or
        // after currenttimemillis. Weekly anytime, monthly anytime and adhoc slots skip the
        // holiday checks.
        String slottimes = " select count(*) as totalToday " +
                "   from slots s   where " +
                "s.siteid= '" + siteidnew + "' " +
                "AND ((slottype='dailyanytime')" +
                "   or (slottype='onetimeanytime' AND sloton ='" + todaydate + "' " +
                "and timeinseconds = '0') " +
                "or (slottype='weeklyspecificdayanytime' AND day ='" + dayoftheweek + "') " +
                "or (slottype='monthlyspecificweekspecificdayanytime' " +
                "And `week` ='" + nthweek + "' " +
                "and day='" + dayoftheweek + "') " +
                "or (slottype='monthlyspecificdateanytime' and `date` ='" + dateofthemonth + "') " +
                " OR (slottype='daily')" +
                " or (slottype='weeklyspecificdayspecifictime' AND day ='" + dayoftheweek + "' )" +
                "  or (slottype='monthlyspecificweekspecificdayspecifictime' " +
                "AND `week` ='" + nthweek + "' and day='" + dayoftheweek + "') " +
                "OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + dateofthemonth + "') " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + todaydate + "')" +
                ")" +
                "and ((createdoninms < '" + lastsynctime + "' and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>='" + currenttimemillis + "')) " +
                "and department IN (" + deptstr + ") " +
                " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%" + todaydate + "%' " + getSkipmonths(month) + " holidays NOT LIKE '%" + dayoftheweek + "%'))" +
                "  group by null";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            // With group by null, no matching slot yields no row at all, so expected keeps its 0.
            if (cursor.moveToFirst()) {
                do {
                    expected = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            expected = 0;
        }
        return expected;
    }


    //previous day missed slots
    ArrayList<slotmodel> getPreviousdaySlots(ArrayList<slotmodel> slotmodels, String query, String siteidnew, String todaydate,
                                             String dayoftheweek, String nthweek, String date, String lastsynctime,
                                             int timeinseconds, int pasttimeinseconds, int nexttimeinseconds, String userName,
                                             String deptstr, String comptypestr) {
        String previousdaydate, previousday, previousdatenumber, previousmonth, previousweek;
        long previousnine;
        int presenttime;
        previousdaydate = Global.getPreviousday();
        // The previous day's weekday, date number, month and week of the month stand in for
        // today's values in the query.
        previousday = Global.getCurrentDaySchDash(previousdaydate);
        previousdatenumber = Global.getDateNumberSchDash(previousdaydate);
        previousmonth = Global.getSchDashCurrentMonth(previousdaydate);
        previousweek = Global.getSchDashgetnthday(previousdaydate);
        //time
        previousnine = Global.getPreviousdaystarttime();
        // presenttime is a second of the day. Daily slots qualify at or after it; the other timed
        // types qualify only strictly after it.
        presenttime = Global.getNinePMinSeconds();
        // missed is 1 when no report scheduled on the previous day has this slot's id. A deleted
        // slot still shows if it was deleted at or after previousnine.
        String slottimes = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon='" + previousdaydate + "') r ON r.formattedid=s.id where " +
                "s.siteid= '" + siteidnew + "' " +
                "AND (" +
                "((" +
                "(" +
                "slottype='daily' and ((timeinseconds >='" + presenttime + "'))" +
                " ) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day ='" + previousday + "' AND (timeinseconds>'" + presenttime + "') ) " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + previousweek + "' and day='" + previousday + "' AND (timeinseconds>'" + presenttime + "') " +
                " ) " +
                "OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + previousdatenumber + "' AND (timeinseconds >'" + presenttime + "') " +
                ") " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + previousdaydate + "'" +
                " AND " +
                " (timeinseconds >'" + presenttime + "')) )" +
                "and ((createdoninms < '" + lastsynctime + "' and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>='" + previousnine + "')) " +
                "and department IN (" + deptstr + ") " +
                "And (" +
                "(holidaysetdays not like '%" + previousdaydate + "%' " + " " + getSkipmonths(previousmonth) + " " +
                " holidays NOT LIKE " +
                "'%" + previousday + "%')) " +
                ")" +
                ")" +
                " group by s.slotid order by slottimeinms";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            if (cursor.moveToFirst()) {
                // Permissions are read once, on the first row; when the query returns no rows, the
                // lookup never happens.
                HashMap<String, String> permmap = getCurrentUserPermDeptsnew(Global.getSiteIdnew(), userName);
                String permdepts = "";
                if (permmap.get("alldeptaccess") != null && !permmap.get("alldeptaccess").isEmpty() && permmap.get("alldeptaccess").equals("true")) {
                    permdepts = "true";
                } else if (permmap.get("departments") != null) {
                    permdepts = permmap.get("departments");
                }
                do {
                    int navaliable = 0;
                    slotmodel slots = new slotmodel();
                    boolean allschloccompleted = false;
                    // A Nolocation slot that already has a report stored for its id goes to the
                    // per-location branch instead.
                    if (cursor.getString(3).equals("Nolocation") && getTwelveamSubmitted(cursor.getString(0)) == 0) {
                        if (cursor.getString(29).equals("na"))
                            navaliable = 1;
                        //to check if all the reports in this slot are already synced with the server or not
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {
                            slots.setReportunsynced(true);
                        } else {
                            slots.setReportunsynced(false);
                        }
                    } else {
                        String locAllids = getLocationidsfromSlots(cursor.getString(2));
                        int completedlocchecker = 0;
                        Set<String> secondStr = new HashSet<String>();
                        secondStr = Global.getReportIdSet();
                        // An empty locAllids splits into one empty string, so the check then looks
                        // for the key made of scheduleid and slotid alone.
                        String s[] = locAllids.split(",");
                        //just checking if all the reports in this schedule are completed or not
                        for (int i = 0; i < s.length; i++) {
                            String tt = cursor.getString(1) + cursor.getString(2) + s[i];
                            if (!secondStr.contains(cursor.getString(1) + cursor.getString(2) + s[i]))
                                break;
                            completedlocchecker++;
                        }
                        //to check if all the reports in this slot are already synced with the server or not
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {
                            slots.setReportunsynced(true);
                        } else {
                            slots.setReportunsynced(false);
                        }
                        if (completedlocchecker == s.length) {
                            allschloccompleted = true;
                        }

                        if (cursor.getString(29).equals("na"))
                            navaliable = 1;
                    }
                    //if reported for all the locations, then don't set missed
                    if (!allschloccompleted) {
                        slots.setRowtype("schedule");
                        slots.setId(cursor.getString(0));
                        slots.setScheduleid(cursor.getString(1));
                        slots.setSlotid(cursor.getString(2));
                        slots.setLocationid(cursor.getString(3));
                        slots.setSlottimeinms(cursor.getString(4));
                        slots.setSlottype(cursor.getString(5));
                        slots.setScheduletype(cursor.getString(6));
                        slots.setScheduleplan(cursor.getString(7));
                        slots.setSchedulename(cursor.getString(9));
                        slots.setDepartment(cursor.getString(10));
                        slots.setCreatedoninms(cursor.getString(12));
                        slots.setRecordLocation(cursor.getString(14));
                        slots.setReopen(cursor.getString(16));
                        slots.setSiteid(cursor.getString(17));
                        slots.setReporttypeid(cursor.getString(18));
                        slots.setReviewreport(cursor.getString(23));
                        slots.setTimeinseconds(cursor.getString(24));
                        slots.setTag(cursor.getString(28) + " (Previous day)");
                        slots.setNextslotseconds(cursor.getString(29));
                        slots.setReportname(cursor.getString(30));
                        // s.* fills columns 0 to 30, so r.status from the join lands at 31 and
                        // missed at 32.
                        slots.setSubmittedreportStatus(cursor.getString(31));

                        slots.setTwelveamchecklist(true);
                        slots.setIsmissedDashboard(1);
                        slots.setShowmissed(true);
                        // permdepts is either "true" for access to all departments, or the stored
                        // departments text, which is matched here by substring.
                        if (permdepts.equals("true") || permdepts.contains(cursor.getString(10))) {
                            // navaliable is set only when column 29 holds "na", so only such rows
                            // are added.
                            if (navaliable != 0) {
                                slotmodels.add(slots);
                            }

                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotmodels;
    }

    /**
     * Slots of the site due on the given date, grouped by scheduleid,
     * with the summed submitted, missed, pending and flag counts of each schedule.
     */

    public ArrayList<slotmodel> getScheduleDashboardSlots(String calendardate, String siteidss, String day, String date1, String date,
                                                          String date2, String lastsynctime, int slotscurrenttimeinseconds, String stringweek,
                                                          String nthweek, long currenttimemillis, String compstring, String compstring1, String stringweek1,
                                                          String desscedatestr) {

        // Reports are joined one per formattedid and taken from calendardate, from week
        // stringweek1, or from any weekly or monthly anytime report. The inner query groups by
        // slotid and the outer one sums per scheduleid. times is the number of distinct slotids in
        // the schedule. Monthly types must also pass getSkipmonths(date2), which is placed after
        // "1", so it too must begin and end with a connective.
        ArrayList<slotmodel> datalist = new ArrayList<>();
        // Per slot, missed is 1 for a timed slot type whose timeinseconds is at or before
        // slotscurrenttimeinseconds and that has no report. pending is 1 for a non-adhoc slot
        // without a report that is either an anytime type or still ahead. Example: a slot at 36000
        // with no report is missed when the current value is 39600, and pending when it is 32400.
        String slottimes = "SELECT   " +
                "schedulename, " +
                "        reportname, " +
                "         id, " +
                "         scheduleid, " +
                "         slotid, " +
                "         Sum(submitted1), " +
                "         Sum(missed1), " +
                "         Sum(pending1), " +
                "         Sum(flagscount1), " +
                "        " +
                " locationcount, " +
                "         slottype , " +
                "        sum(reviewpending1),times,holidayset FROM     " +
                "(    " +
                "select *,Sum(submitted) as submitted1, " +
                "         Sum(missed) as missed1, " +
                "         Sum(pending) as pending1, " +
                "         Sum(flagscount) as flagscount1, " +
                " sum(reviewpending) as reviewpending1 from " +
                "  (    " +
                "SELECT    s.*,  " +
                " CASE WHEN ( s.slottype NOT IN ('adhoc', 'dailyanytime', 'monthlyanytime','weeklyanytime','monthlyspecificweek') AND s.timeinseconds <= '" + slotscurrenttimeinseconds + "') " +
                "   AND  r.id IS NULL THEN 1 " +
                " ELSE 0  " +
                " END AS missed," +
                " CASE  WHEN r.formattedid IS NOT NULL THEN 1 " +
                " ELSE 0  END AS submitted, " +
                " CASE " +
                " WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1" +
                " ELSE 0 " +
                " END AS reviewpending," +
                " r.flagscount, " +
                " CASE " +
                " WHEN s.slottype!='adhoc' AND (s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>'" + slotscurrenttimeinseconds + "') " +
                "  AND  r.id IS NULL THEN 1 ELSE 0 " +
                " END AS pending,times " +
                "       FROM     " +
                "'slots' s LEFT JOIN (SELECT COUNT(DISTINCT slotid) as times,scheduleid as tmpscheduleid from slots group by scheduleid) stmp ON stmp.tmpscheduleid=s.scheduleid" +
                "             LEFT JOIN     " +
                "                         (     " +
                "                                SELECT *     " +
                "                                FROM   reportstable     " +
                "                                WHERE  scheduledon = '" + calendardate + "'     " +
                "                                OR     ismonthlyanytime = 'true'     " +
                "                                OR     weekOfMonth = '" + stringweek1 + "'     " +
                "                                OR     isweeklyanytime = 'true'group by formattedid ) r     " +
                "                    ON        r.formattedid = s.id     " +
                "                    WHERE     s.siteid= '" + siteidss + "'     " +
                "                    AND       ((     " +
                "                                                 slottype='dailyanytime') " +
                " " +
                "                              OR        (     " +
                "                                                 slottype='onetimeanytime'     " +
                "                                        AND       sloton ='" + calendardate + "'     " +
                "                                        AND       timeinseconds = '0') " +
                " " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweek'     " +
                "                                        AND       `week` ='" + stringweek1 + "') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyanytime') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyspecificdayanytime'     " +
                "                                        AND       day ='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyanytime') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweekspecificdayanytime'     " +
                "                                       AND       `week` ='" + nthweek + "'     " +
                "                                        AND       day='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificdateanytime'     " +
                "                                        AND       `date` ='" + date + "') " +
                "                              OR        (     " +
                "                                                 slottype='adhoc') " +
                "                              OR        (     " +
                "                                                 slottype='daily') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyspecificdayspecifictime'     " +
                "                                        AND       day ='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweekspecificdayspecifictime'     " +
                "                                       AND       `week` ='" + nthweek + "'     " +
                "                                        AND       day='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificdatespecifictime'     " +
                "                                        AND       `date` ='" + date + "') " +
                "                              OR        (     " +
                "                                                 slottype='onetimespecifictime'     " +
                "                                        AND       sloton ='" + calendardate + "'))     " +
                "                    AND       ((     " +
                "                                                 createdoninms < '" + lastsynctime + "'     " +
                "                                        AND       isdeteled='false')     " +
                " " +
                "                              OR        (     " +
                "                                                 isdeteled='true'     " +
                "                                        AND       deletedoninms >='" + currenttimemillis + "' AND       createdoninms <='" + lastsynctime + "')) " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%" + calendardate + "%' " + "" + " AND holidays NOT LIKE '%" + day + "%')) " +
                "AND ( " +
                "slottype NOT" +
                " IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') " +
                "OR  "+
                " (  1  " + getSkipmonths(date2) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime'" +
                "  ) " +
                ") " +
                ")  " +
                "                    GROUP BY  slotid                " +
                "    ORDER BY  slottimeinms)GROUP BY scheduleid ORDER BY slottimeinms";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            if (cursor.moveToFirst()) {
                do {
                    // Result columns: 0–4 are names and ids, 5–8 are the summed submitted, missed,
                    // pending and flags counts, 9 is locationcount, 10 is slottype, 11 is the
                    // summed reviewpending, 12 is times and 13 is holidayset.
                    slotmodel slots = new slotmodel();
                    slots.setSchedulename(cursor.getString(0));
                    slots.setReportname(cursor.getString(1));
                    slots.setId(cursor.getString(2));
                    slots.setScheduleid(cursor.getString(3));
                    slots.setSlotid(cursor.getString(4));
                    slots.setSchDashsubmittedcount(cursor.getInt(5));
                    slots.setSchDashmissedcount(cursor.getInt(6));
                    slots.setSchDashPendingcount(cursor.getInt(7));
                    slots.setSchDashFlagscount(cursor.getInt(8));
                    slots.setSchDashLocationscount(cursor.getInt(9));
                    slots.setSlottype(cursor.getString(10));

                    slots.setTimes(cursor.getString(12));
                    datalist.add(slots);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datalist;
    }


    /**
     * Slots of the site due on the given date for one location,
     * without the deleted ones, grouped by slotid and ordered by slottimeinms.
     */
    public ArrayList<slotmodel> getlocationFilteredSlots(String calendardate, String siteidss, String day,
                                                         String date, String date1, String date2,
                                                         String lastsynctime, String stringweek, String locationid,
                                                         long currenttimemillis, String stringweek1) {
        ArrayList<slotmodel> slotsandlocations = new ArrayList<>();

        // Same day filter as the schedule dashboard, restricted to locationid. A deleted slot
        // still shows if it was deleted at or after currenttimemillis, and weekly anytime, monthly
        // anytime and adhoc slots ignore holidays.
        String query = "SELECT * FROM 'slots' where siteid= '" + siteidss + "' AND ((slottype='dailyanytime') or (slottype='monthlyspecificweek' AND `week` ='" + stringweek1 + "') or " +
                "(slottype='onetimeanytime' AND sloton ='" + calendardate + "' and timeinseconds = '0') " +
                "or (slottype='weeklyanytime')  or (slottype='weeklyspecificdayanytime' AND day ='" + day + "') or " +
                "(slottype='monthlyanytime') " +
                " or (slottype='monthlyspecificweekspecificdayanytime' And `week` ='" + stringweek + "' and day='" + day + "') or " +
                "(slottype='monthlyspecificdateanytime' and `date` ='" + date1 + "') or " +
                "(slottype='adhoc') " +
                " or (slottype='daily')  OR (slottype='weeklyspecificdayspecifictime' AND day ='" + day + "')  or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + stringweek + "' and day='" + day + "') OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + date1 + "') " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + calendardate + "')" +
                ") AND ((createdoninms < '" + lastsynctime + "' and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>='" + currenttimemillis + "'))And ((slottype   IN " +
                "('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%" + calendardate + "%' " + " " +
                " AND holidays NOT LIKE '%" + day + "%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                "" + getSkipmonths(date2) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime'," +
                "'monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) )" +
                "and locationid = '" + locationid + "' group by slotid order by slottimeinms";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel slots = new slotmodel();
                    // These indexes follow the column order of the slots table, so they shift if a
                    // column is added or removed before them.
                    slots.setId(cursor.getString(0));
                    slots.setScheduleid(cursor.getString(1));
                    slots.setSlotid(cursor.getString(2));
                    slots.setLocationid(cursor.getString(3));
                    slots.setSlottimeinms(cursor.getString(4));
                    slots.setSlottype(cursor.getString(5));
                    slots.setScheduletype(cursor.getString(6));
                    slots.setScheduleplan(cursor.getString(7));
                    slots.setSchedulename(cursor.getString(9));
                    slots.setDepartment(cursor.getString(10));
                    slots.setCreatedoninms(cursor.getString(12));
                    slots.setRecordLocation(cursor.getString(14));
                    slots.setReopen(cursor.getString(16));
                    slots.setSiteid(cursor.getString(17));
                    slots.setReporttypeid(cursor.getString(18));
                    slots.setReviewreport(cursor.getString(23));
                    slots.setTimeinseconds(cursor.getString(24));
                    slots.setTag(cursor.getString(28));
                    slots.setNextslotseconds(cursor.getString(29));
                    slots.setReportname(cursor.getString(30));
                    slotsandlocations.add(slots);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotsandlocations;
    }


    // number of slots with a report submitted on the given date for the given departments
    public int getSubmittedTodayCount(String calendardatedashtop, String deptstr, String date1, String date) {
        int todaycount = 0;
        // A report with no matching slot has a NULL slottype, fails the NOT IN test and is not
        // counted. Because of group by s.id, getCount gives the number of distinct slots, not the
        // number of reports.
        String slots = "SELECT * FROM reportstable r left join slots s ON r.formattedid=s.id  where  r.scheduledon='" + calendardatedashtop + "' and departmentId IN (" + deptstr + ")  AND slottype not in ('adhoc','weeklyanytime','monthlyanytime','monthlyspecificweek') And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%" + calendardatedashtop + "%' " + "" + getSkipmonths(date1) + " holidays NOT LIKE '%" + date + "%'))      group by s.id";
        SQLiteDatabase dbS = this.getReadableDatabase();
        try {
            Cursor cursor1 = dbS.rawQuery(slots, null);
            if (cursor1.moveToFirst()) {
                do {
                    todaycount = cursor1.getCount();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todaycount;
    }

}
