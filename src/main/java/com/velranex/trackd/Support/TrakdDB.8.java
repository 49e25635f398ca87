package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import java.util.ArrayList;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Lists reports at one site and schedule that need review and are not yet checked, for the
     * picked date or the open weekly or monthly window.
     */
    public ArrayList<schedulesecondlayermodel> getReviewpendingslotsSecondlayer(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduleid, String siteid, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        // Values are bound as text, so they compare exactly like quoted literals
        String[] selectionArgs;
        // A null department drops both the filter and its argument, so every department matches.
        // Apart from that, the two branches must keep the same placeholder order.
        if (department != null) {
            // The tests on s.siteid and s.scheduleid drop reports that have no matching slot, even
            // though the join is LEFT. Anytime slots count any report after the window start.
            // monthlyspecificweek uses >=, so it also includes a report on the start value itself.
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.reviewmandatory='true' AND r.ischecked='false' and s.siteid=? AND s.department = ? " +
                    "AND s.scheduleid = ? " +
                    "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
            // String.valueOf on a null String gives the text "null", so a null siteid or date
            // binds that text instead of failing.
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(department), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.reviewmandatory='true' AND r.ischecked='false' and s.siteid=? AND s.scheduleid = ? " +
                    "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // The list is returned empty, never null, when nothing matches or the query throws.
        ArrayList<schedulesecondlayermodel> arrayList = new ArrayList<>();
        schedulesecondlayermodel schedulesecondlayermodelclass;
        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    schedulesecondlayermodelclass = new schedulesecondlayermodel();
                    schedulesecondlayermodelclass.setSchedulename(cursor.getString(0));//Schedule name
                    schedulesecondlayermodelclass.setSlotid(cursor.getString(1));//Slot Id
                    schedulesecondlayermodelclass.setReportname(cursor.getString(2));//Report Name
                    schedulesecondlayermodelclass.setScheduleid(cursor.getString(3));//Schedule id
                    schedulesecondlayermodelclass.setDepartment(cursor.getString(4));//department
                    schedulesecondlayermodelclass.setScheduletype(cursor.getString(5));//scheduletype
                    schedulesecondlayermodelclass.setSubmittedreportid(cursor.getString(6));
                    // A reportobject that is not valid JSON throws here. The catch then ends the
                    // scan, and the rows read so far are returned.
                    JSONObject jsonObject = new JSONObject(cursor.getString(7));
                    schedulesecondlayermodelclass.setRepobj(jsonObject);
                    schedulesecondlayermodelclass.setTag(cursor.getString(8));
                    schedulesecondlayermodelclass.setFlagscount(cursor.getString(9));
                    // The status column is what the model keeps as its offline value.
                    schedulesecondlayermodelclass.setOffline(cursor.getString(10));
                    schedulesecondlayermodelclass.setLocationid(cursor.getString(11));
                    arrayList.add(schedulesecondlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Builds a SQL fragment that excludes rows whose skipmonths list holds the given month. It
     * opens and closes with AND, so it must sit between two conditions. month must not be null, or
     * equals throws.
     */
    String getSkipmonths(String month) {
        String skip = "";
        // "0" and "1" also occur inside "10" and "11", so the brackets are turned into commas and
        // the month is matched with a comma on each side. For [1,10,11] the column becomes
        // ,1,10,11, and month "1" matches only the first element.
        if (month.equals("0") || month.equals("1")) {
            skip = " AND REPLACE(REPLACE(skipmonths,'[',','),']',',') not like '%," + month + ",%' AND ";
        } else {
            skip = " AND skipmonths not like '%" + month + "%' AND ";
        }

        return skip;
    }

    /**
     * Lists reports with at least one flag for one site and schedule, using the same date rules as
     * the review list. Review state is not checked here.
     */
    public ArrayList<schedulesecondlayermodel> getFlagslotsSecondlayer(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduleid, String siteid, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {

        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status  FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id where s.siteid=? AND s.department = ? " +
                    "AND s.scheduleid = ? And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and r.flagscount>0";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(department), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status  FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id where s.siteid=? AND s.scheduleid = ? And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and r.flagscount>0";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulesecondlayermodel> arrayList = new ArrayList<>();
        schedulesecondlayermodel schedulesecondlayermodelclass;
        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    schedulesecondlayermodelclass = new schedulesecondlayermodel();
                    schedulesecondlayermodelclass.setSchedulename(cursor.getString(0));//Schedule name
                    schedulesecondlayermodelclass.setSlotid(cursor.getString(1));//Slot Id
                    schedulesecondlayermodelclass.setReportname(cursor.getString(2));//Report Name
                    schedulesecondlayermodelclass.setScheduleid(cursor.getString(3));//Schedule id
                    schedulesecondlayermodelclass.setDepartment(cursor.getString(4));//department
                    schedulesecondlayermodelclass.setScheduletype(cursor.getString(5));//scheduletype
                    schedulesecondlayermodelclass.setSubmittedreportid(cursor.getString(6));
                    JSONObject jsonObject = new JSONObject(cursor.getString(7));
                    schedulesecondlayermodelclass.setRepobj(jsonObject);
                    schedulesecondlayermodelclass.setTag(cursor.getString(8));
                    schedulesecondlayermodelclass.setFlagscount(cursor.getString(9));
                    schedulesecondlayermodelclass.setOffline(cursor.getString(10));
                    // This query selects eleven columns, so locationid is not read and stays
                    // unset.
                    arrayList.add(schedulesecondlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts, per schedule, the slots at one site that have a submitted report for the chosen date
     * or the open weekly or monthly window. A slot counts only if it was created before
     * createdoninms and is not deleted, or if it was deleted at or after dateinmilis. This keeps a
     * slot visible for dates before its removal.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlotsFirstlayer(String scheduledatefromdatepicker, String siteid, String day, String businessweekday, String date, String weekoftheyear, String createdoninms, int month, String week, String zeroorone, String weeklyfromdate, String monthlyfromdate, long dateinmilis, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            // The inner query gives one row per slot, because it groups by r.formattedid and
            // submitted is 1 for every joined report. The outer SUM therefore counts slots with at
            // least one submission, not reports. For example, a schedule whose slot A has two
            // reports and slot B has one gives submittedCount 2.
            selectQuery = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r left join slots s ON r.formattedid=s.id where  (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and s.siteid=? And s.department =  ? AND (   (slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='monthlyspecificweek') " +
                    "or (slottype='onetimeanytime')    or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?) " +
                    "or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and " + "day=?)  or    (slottype='monthlyspecificdateanytime' and `date` =?) or (slottype='daily') " +
                    " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)  or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                    "OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR    (slottype = 'onetimespecifictime' AND sloton = ?) " +
                    ") AND (    (createdoninms < ? and s.isdeteled ='false')  OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?) ) AND slottype not in ('adhoc') And submitted>0  group by r.formattedid) group by scheduleid";
            // Arguments are positional and must follow the ? order exactly. day fills four
            // placeholders, week and date fill two each, and scheduledatefromdatepicker is used
            // both for scheduledon and for sloton. A new condition needs its value inserted at the
            // matching index in both branches.
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(siteid), String.valueOf(department),
                    String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(scheduledatefromdatepicker),
                    String.valueOf(createdoninms), String.valueOf(dateinmilis)};

        } else {
            selectQuery = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r left join slots s ON r.formattedid=s.id where  (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and s.siteid=? AND (   (slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='monthlyspecificweek') " +
                    "or (slottype='onetimeanytime')    or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?) " +
                    "or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and " + "day=?)  or    (slottype='monthlyspecificdateanytime' and `date` =?) or (slottype='daily') " +
                    " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)  or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                    "OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR    (slottype = 'onetimespecifictime' AND sloton = ?) " +
                    ") AND (    (createdoninms < ? and s.isdeteled ='false')  OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?) ) AND slottype not in ('adhoc') And submitted>0  group by r.formattedid) group by scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(siteid),
                    String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(scheduledatefromdatepicker),
                    String.valueOf(createdoninms), String.valueOf(dateinmilis)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    // Rows with a null scheduleid are skipped, so the list can be shorter than the
                    // cursor.
                    if (cursor.getString(4) != null) {
                        firstlayermodelclass.setSubmittedcount(cursor.getString(0));
                        firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                        firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                        firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                        firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                        firstlayermodelclass.setDepartment(cursor.getString(5));//department
                        firstlayermodelclass.setScheduletype(cursor.getString(6));
                        arrayList.add(firstlayermodelclass);
                    }
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Sums flag counts per schedule across all sites, because there is no siteid filter here. Only
     * reports with flagscount above zero add to the sum.
     */
    public ArrayList<schedulefirstlayermodel> getFlagslots(String scheduledatefromdatepicker, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id  where (scheduledon=?  or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?) ) and r.flagscount>0 and s.department = ? Group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(department)};
        } else {
            selectQuery = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id  where (scheduledon=?  or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?) ) and r.flagscount>0 Group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setFlagscount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));
                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts adhoc reports per schedule for the exact date only. No weekly or monthly window
     * applies to them here.
     */
    public ArrayList<schedulefirstlayermodel> getAdhocSubmitted(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduledatefromstoredpicker1, String scheduledatefromstoredpicker2, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc'" + "AND s.department=? AND (scheduledon=?) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(department), String.valueOf(scheduledatefromdatepicker)};
        } else {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc' AND (scheduledon=?) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setReviewpendingcount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));

                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts late-submitted reports per schedule for the date or window, across all sites. The
     * count is stored as the model's review-pending count.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlateslots(String scheduledatefromdatepicker, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.submittedlate='true'  And s.department = ?  AND (scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(department), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            // Without a department filter nothing else tests s, so s.id is not null is what keeps
            // reports without a slot out of the count.
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.submittedlate='true' and s.id is not null AND (scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setReviewpendingcount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));
                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

}
