package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class TrakdDB extends SQLiteOpenHelper {

    public long getCommentsCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String query = "SELECT sum (r.commentscount) FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id where (scheduledon='" + scheduledon + "'" +
                "  OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "') or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "') or " +
                "(s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "'))" +
                "    AND department IN (" + list + ")GROUP BY null";
        SQLiteDatabase db = this.getReadableDatabase();
        long commentsCount = 0;
        try {
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    commentsCount = c.getLong(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            commentsCount = 0;
        }

        return commentsCount;
    }

    public int getFlagsCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String query = "SELECT sum (r.flagscount) FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id where (scheduledon='" + scheduledon + "'" +
                " OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "') or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "') or " +
                "(s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "') )" +
                "  AND department IN (" + list + ") GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        int flagsCount = 0;
        try {
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    flagsCount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            flagsCount = 0;
        }
        return flagsCount;
    }

    public ArrayList<schedulefirstlayermodel> getReviewpendingslots(String scheduledOn, String weeklyanytimeFormat, String monthlyanytimeFormat, String monthlyspecificweekFormat, String department) {
        String selectQueryforprocess;
        if (department != null) {
            selectQueryforprocess = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                    "s.scheduletype FROM 'reportstable' r LEFT join slots s " +
                    "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                    "AND r.ischecked='false'And s.department ='" + department + "' " +
                    "AND (scheduledon='" + scheduledOn + "' or (s.slottype='weeklyanytime' and r.scheduledonRev >'" + weeklyanytimeFormat + "')" +
                    " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + monthlyanytimeFormat + "')" +
                    " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + monthlyspecificweekFormat + "')) " +
                    "group by s.scheduleid";
        } else {
            selectQueryforprocess = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                    "s.scheduletype FROM 'reportstable' r LEFT join slots s " +
                    "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                    "AND r.ischecked='false' AND (scheduledon='" + scheduledOn + "' or " +
                    "(s.slottype='weeklyanytime' and r.scheduledonRev >'" + weeklyanytimeFormat + "')" +
                    " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + monthlyanytimeFormat + "')" +
                    " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + monthlyspecificweekFormat + "')) " +
                    "group by s.scheduleid";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> reviewcountslist = new ArrayList<>();
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    schedulefirstlayermodel data = new schedulefirstlayermodel();
                    data.setReviewpendingcount(c.getString(0));
                    data.setSchedulename(c.getString(1));
                    data.setSlotid(c.getString(2));
                    data.setReportname(c.getString(3));
                    data.setScheduleid(c.getString(4));
                    data.setDepartment(c.getString(5));
                    data.setScheduletype(c.getString(6));
                    reviewcountslist.add(data);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviewcountslist;
    }

    public int getReviewpendingCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String selectQueryforprocess = "SELECT COUNT(r.id) FROM 'reportstable' r LEFT join slots s " +
                "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                "AND r.ischecked='false' AND (scheduledon='" + scheduledon + "'" +
                "  OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "')" +
                "  or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "') " +
                ") AND department IN (" + list + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        int missedcount = 0;
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    missedcount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            missedcount = 0;
        }
        return missedcount;
    }

    public ArrayList<schedulefirstlayermodel> getMissedslotsfirstlayer(String scheduledOn,
                                                                String siteid, String daynames,
                                                                String slottype, String datesofmonth,
                                                                String skipmonths, String createdoninms, int timeinseconds, String weekofmon, long deletedoninms, String department) {
        String selectQueryforprocess;
        if (department != null) {
            if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(scheduledOn)) {
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND s.department ='" + department + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + deletedoninms + "'))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype  not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                        "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') And missed>0) " +
                        "group by scheduleid";
            } else {
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid," +
                        "s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join " +
                        "(SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND s.department ='" + department + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' " +
                        "and day ='" + daynames + "')or (slottype ='monthlyspecificdateanytime' AND `date` ='" + datesofmonth + "')" +
                        "or (slottype ='dailyanytime' ) or (slottype ='weeklyspecificdayanytime' AND day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND s.deletedoninms <= '" + createdoninms + "')))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%'  " + getSkipmonths(skipmonths) +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') And missed>0) group by scheduleid";

            }
        } else {
            if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(scheduledOn)) {
                Log.i("missedexception", "Missedexception1");
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND createdoninms <= '" + createdoninms + "')))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype  not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                        "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') And missed>0) " +
                        "group by scheduleid";
            } else {
                Log.i("missedexception", "Missedexception2");
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from " +
                        "(select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' " +
                        "and day ='" + daynames + "')or (slottype ='monthlyspecificdateanytime' AND `date` ='" + datesofmonth + "')" +
                        "or (slottype ='dailyanytime' ) or (slottype ='weeklyspecificdayanytime' AND day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND createdoninms <= '" + createdoninms + "'))) " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') And missed>0) group by scheduleid";
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> distinctslotslist = new ArrayList<>();
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    schedulefirstlayermodel data = new schedulefirstlayermodel();
                    data.setMissedcount(c.getString(0));
                    data.setSchedulename(c.getString(1));
                    data.setSlotid(c.getString(2));
                    data.setReportname(c.getString(3));
                    data.setScheduleid(c.getString(4));
                    data.setDepartment(c.getString(5));
                    data.setScheduletype(c.getString(6));
                    distinctslotslist.add(data);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            Log.i("missedexception", "Missedexception");
            e.printStackTrace();
        }
        return distinctslotslist;
    }

    public int getMissedcount(String scheduledOn, String siteid, String daynames,
                       String slottype, String datesofmonth, String skipmonths,
                       String createdoninms, int timeinseconds, String list, String weekofmon,
                       long deletedoninms) {

        String selectQueryforprocess;
        selectQueryforprocess = "select SUM(missed) as missedCount from (select s.schedulename,s.slotid, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s " +
                "left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                "where s.siteid='" + siteid + "' AND ((slottype='daily')  OR " +
                "(slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  or " +
                "(slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR " +
                "(slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + deletedoninms + "'))  " +
                "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= " + timeinseconds + " AND department IN (" + list + ") " +
                "AND slottype not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek'))";
        SQLiteDatabase db = this.getReadableDatabase();
        int missedcount = 0;
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    missedcount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            missedcount = 0;
        }
        return missedcount;
    }

    public synchronized String getHolidaysetDays(String setid) {
        String distinctslots = "";
        String deleteQuery = "SELECT  GROUP_CONCAT(date)" +
                "  FROM (SELECT * FROM (holidayset) where setid = '" + setid + "')  GROUP BY setid";
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor c = db.rawQuery(deleteQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    distinctslots = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {

            e.printStackTrace();
            distinctslots = "";
        }
        return distinctslots;
    }

    public synchronized boolean CheckifReportSubmitted(String formattedid) {
        String deleteQuery = "SELECT * FROM serverreportssubmittedtable where formattedid = '" + formattedid + "'";
        SQLiteDatabase db = getWritableDatabase();
        boolean est = false;
        try {
            Cursor c = db.rawQuery(deleteQuery, null);
            est = c.moveToFirst();


            c.close();
        } catch (Exception e) {

            e.printStackTrace();
            est = false;
        }
        return est;
    }

    public String deleteSlots() {
        String deleteQuery = "DELETE from slots ";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteQuery);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "yes";
    }

    JSONArray getprocessedSkipmonths(JSONArray jsonArray) {
        HashMap<String, String> monthequivalent = Global.getMonthEquivalents();
        JSONArray jsonArray1 = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Log.i("processedmonths", monthequivalent.get(jsonArray.optString(i)));
            jsonArray1.put(monthequivalent.get(jsonArray.optString(i)));
        }
        return jsonArray1;
    }
}
