package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.slotmodel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

public class TrakdDB extends SQLiteOpenHelper {

    void printtimelogs(int noofhours) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse("13-05-2019");
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Calendar mycal = java.util.Calendar.getInstance();
        mycal.setTime(date);
        mycal.set(Calendar.HOUR_OF_DAY, 0);
        mycal.set(Calendar.MINUTE, 0);
        long millis = mycal.getTimeInMillis();
        millis = millis + (noofhours * 1000);
        mycal.setTimeInMillis(millis);
        Date nextDate = mycal.getTime();
        Log.i("dashonehourminusin", simpleDateFormat0.format(nextDate));
    }

    void printtimelogs2(int noofhours) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse("13-05-2019");
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Calendar mycal = java.util.Calendar.getInstance();
        mycal.setTime(date);
        mycal.set(Calendar.HOUR_OF_DAY, 0);
        mycal.set(Calendar.MINUTE, 0);
        long millis = mycal.getTimeInMillis();
        millis = millis + (noofhours * 1000);
        mycal.setTimeInMillis(millis);
        Date nextDate = mycal.getTime();
        Log.i("dashonehourminusin", simpleDateFormat0.format(nextDate));
    }


    public ArrayList<slotmodel> getDashboardSlots(String currentDate,
                                                  String siteid,
                                                  String nameofDay,
                                                  String startTime,
                                                  String currentDateInWeek,
                                                  String currentMonthName, String user,
                                                  int CurrentTimeDashboardInseconds,
                                                  int twelveamCurrentTimeDashboardInseconds,
                                                  int maxTimeToShowReports,
                                                  String userid,
                                                  String accessdepartments,
                                                  String weekoffDays, long minsubmittedTime,
                                                  String weekOfmonth) {


        ArrayList<slotmodel> slots_list = new ArrayList<>();


        if (Global.isTwelvetoThreeAmTimenew()) {
            // previous day's slots are added into slots_list
            getPreviousdaySlots(slots_list, currentDate, siteid, nameofDay, startTime, currentDateInWeek, currentMonthName, user, CurrentTimeDashboardInseconds, twelveamCurrentTimeDashboardInseconds, maxTimeToShowReports, userid, accessdepartments, weekoffDays);
        }
        String selectQuery = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=?" +
                " or ismonthlyanytime ='true' or isweeklyanytime='true' or weekOfMonth = ?) r ON r.formattedid=s.id where s.siteid= ?" +
                " AND (( (r.status = 'offline') OR ((slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='onetimeanytime' AND sloton =?" +
                ") or (slottype='weeklyspecificdayanytime' AND day =?" +
                ") or (slottype='monthlyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?" +
                ") or (slottype='monthlyspecificdateanytime' and `date` =?) " +
                "OR (slottype='daily' and ((timeinseconds >=?) and (timeinseconds <?))  ) or (slottype='weeklyspecificdayspecifictime' AND day =? AND (timeinseconds>? and timeinseconds<" +
                "?) )  or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>? and timeinseconds<" +
                "?)  ) OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds>? and timeinseconds<?) ) " +
                "OR (slottype='onetimespecifictime' AND sloton =? AND  (timeinseconds >? and timeinseconds<?) ))" +
                "and ((createdoninms < ? and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>=?)) and department IN (" + accessdepartments +
                ")And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (holidaysetdays not like '%' || ? || '%'" +
                "  AND holidays NOT LIKE '%' || ? || '%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                getSkipmonths(currentMonthName) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) ))) group by s.slotid order by slottimeinms";

        String cur = String.valueOf(CurrentTimeDashboardInseconds);
        String twelve = String.valueOf(twelveamCurrentTimeDashboardInseconds);
        String date = String.valueOf(currentDate);
        String day = String.valueOf(nameofDay);
        String monthWeek = String.valueOf(weekOfmonth);
        String offDays = String.valueOf(weekoffDays);
        String dateInWeek = String.valueOf(currentDateInWeek);
        String[] selectArgs = new String[]{date, monthWeek, String.valueOf(siteid), date, day,
                monthWeek, offDays, day, dateInWeek, cur, twelve, day, cur, twelve,
                offDays, day, cur, twelve, dateInWeek, cur, twelve, date, cur, twelve,
                String.valueOf(user), String.valueOf(minsubmittedTime), date, day};


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                HashMap<String, String> permDeptsallitems = getCurrentUserPermDeptsnew(Global.getSiteIdnew(), userid);
                String alldeptlocatonaccess = "";
                if (permDeptsallitems.get("alldeptaccess") != null) {
                    if (!permDeptsallitems.get("alldeptaccess").isEmpty() &&
                            permDeptsallitems.get("alldeptaccess").equals("true")) {
                        alldeptlocatonaccess = "true";
                    }else{
                        if(permDeptsallitems.get("departments") != null) {
                            alldeptlocatonaccess = permDeptsallitems.get("departments");
                        }
                    }
                }else{
                    if(permDeptsallitems.get("departments") != null) {
                        alldeptlocatonaccess = permDeptsallitems.get("departments");
                    }
                }

                do {
                    slotmodel store = new slotmodel();
                    store.setRowtype("schedule" );
                    store.setId(cursor.getString(0));
                    store.setScheduleid(cursor.getString(1));
                    store.setSlotid(cursor.getString(2));
                    store.setLocationid(cursor.getString(3));
                    store.setSlottimeinms(cursor.getString(4));
                    store.setSlottype(cursor.getString(5));
                    store.setScheduletype(cursor.getString(6));
                    store.setScheduleplan(cursor.getString(7));
                    store.setSchedulename(cursor.getString(9));
                    store.setDepartment(cursor.getString(10));
                    store.setCreatedoninms(cursor.getString(12));
                    store.setRecordLocation(cursor.getString(14));
                    store.setReopen(cursor.getString(16));
                    store.setSiteid(cursor.getString(17));
                    store.setReporttypeid(cursor.getString(18));
                    store.setReviewreport(cursor.getString(23));
                    store.setTimeinseconds(cursor.getString(24));
                    store.setTag(cursor.getString(28));
                    store.setNextslotseconds(cursor.getString(29));
                    store.setReportname(cursor.getString(30));


                    if (cursor.getString(3).equals("Nolocation")) {

                        store.setSubmittedreportStatus(cursor.getString(32));


                    } else {

                        String locationIds = getLocationidsfromSlots(cursor.getString(2));
                        int sub_locations_size = 0;
                        HashSet<String> scheduleidset = new HashSet<String>();
                        scheduleidset = Global.getReportIdSet();

                        // count the locations with a submitted report, stopping at the first one without
                        String[] mySccheduleArray = locationIds.split(",");
                        for (int f = 0; f < mySccheduleArray.length; f++) {

                                    String keyToCompare = cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f];


                                    if (cursor.getString(5).equals("dailyanytime")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {

                                            break;
                                        }
                                    } else if (cursor.getString(5).equals("monthlyanytime") || cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f]
                                        )) {
                                            sub_locations_size++;
                                        } else
                                            break;
                                    } else {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {
                                            break;
                                        }
                                    }


                        }
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {

                            store.setReportunsynced(true);

                        } else {
                            store.setReportunsynced(false);
                        }
                        if (sub_locations_size == mySccheduleArray.length) {
                            store.setSubmittedreportStatus("online");

                        } else if (sub_locations_size > 0) {
                            store.setSubmittedreportStatus("partiallysubmitted");
                        } else if (sub_locations_size == 0) {

                            store.setSubmittedreportStatus("submit");
                        }
                    }


                    if(Integer.parseInt(cursor.getString(33)) == 1){

                        store.setIsmissedDashboard(1);
                    }else{
                        store.setIsmissedDashboard(0);
                    }
                    store.setTwelveamchecklist(false);

                    if(Integer.parseInt(cursor.getString(24)) < maxTimeToShowReports
                            && !cursor.getString(24).equals("0")){
                        store.setShowmissed(true);
                    }else{
                        store.setShowmissed(false);
                    }

                    boolean showifcurrenttime;
                    if (cursor.getString(29).equals("na")) {
                        showifcurrenttime = true;
                    } else {
                        if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                            showifcurrenttime = false;
                        } else {
                            showifcurrenttime = true;
                        }
                    }

                    if(alldeptlocatonaccess.equals("true") || alldeptlocatonaccess.contains(cursor.getString(10))) {
                        if (showifcurrenttime) {
                            slots_list.add(store);
                        }
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slots_list;
    }




    public boolean checkifreportsubmitted(String formattedid) {

        boolean submittedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(formattedid)});
            if (cursor.moveToFirst()) {

                submittedornot = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return submittedornot;
    }

    public boolean checkifreportsubmitted(String slotid, String currentdate) {

        boolean submittedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=? And scheduledon=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(slotid), String.valueOf(currentdate)});
            if (cursor.moveToFirst()) {

                submittedornot = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return submittedornot;
    }

    public boolean checkiflocationreportunsynced(String slotid) {

        boolean submittedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(slotid)});
            if (cursor.moveToFirst()) {
                if (cursor.getString(18) != null && cursor.getString(18).equals("offline")) {
                    submittedornot = true;
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return submittedornot;
    }



    public boolean checkifreportunsynced(String scheduleid, String slotid) {

        boolean reportunsyncedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where slotid=? AND scheduleid=? AND status=" + "'offline'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(slotid), String.valueOf(scheduleid)});
            if (cursor.moveToFirst()) {
                if (cursor.getString(18) != null && cursor.getString(18).equals("offline")) {
                    reportunsyncedornot = true;
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportunsyncedornot;
    }

    public ArrayList<slotmodel> getAllSlots(String currentDate,
                                            String siteid,
                                            String nameofDay,
                                            String startTime,
                                            String currentDateInWeek, String currentMonthName, String user,
                                            String weekoffDays, long minsubmittedTime,
                                            String weekOfmonth) {


        ArrayList<slotmodel> slots_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM 'slots' where siteid= ?" +
                " AND ((slottype='dailyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='onetimeanytime' AND sloton =? and timeinseconds = '0')" +
                " or (slottype='weeklyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?)" +
                " or (slottype='monthlyanytime')  or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?)" +
                " or (slottype='monthlyspecificdateanytime' and `date` =?)" +
                " or (slottype='adhoc')  or (slottype='daily')  OR (slottype='weeklyspecificdayspecifictime' AND day =?) " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=?)" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =?) " +
                "OR (slottype='onetimespecifictime' AND sloton =?)) " +
                "AND ((createdoninms < ? and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>=?))" +
                "And ((slottype   IN ( 'weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%' || ? || '%'  AND holidays NOT LIKE '%' || ? || '%')) " +
                "AND ( slottype NOT IN ( 'monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                getSkipmonths(currentMonthName) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) ) group by slotid order by slottimeinms";

        String date = String.valueOf(currentDate);
        String day = String.valueOf(nameofDay);
        String offDays = String.valueOf(weekoffDays);
        String dateInWeek = String.valueOf(currentDateInWeek);
        String[] selectArgs = new String[]{String.valueOf(siteid), String.valueOf(weekOfmonth), date, day,
                offDays, day, dateInWeek, day, offDays, day, dateInWeek, date,
                String.valueOf(user), String.valueOf(minsubmittedTime), date, day};


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel store = new slotmodel();
                    store.setId(cursor.getString(0));
                    store.setScheduleid(cursor.getString(1));
                    store.setSlotid(cursor.getString(2));
                    store.setLocationid(cursor.getString(3));
                    store.setSlottimeinms(cursor.getString(4));
                    store.setSlottype(cursor.getString(5));
                    store.setScheduletype(cursor.getString(6));
                    store.setScheduleplan(cursor.getString(7));
                    store.setSchedulename(cursor.getString(9));
                    store.setDepartment(cursor.getString(10));
                    store.setCreatedoninms(cursor.getString(12));
                    store.setRecordLocation(cursor.getString(14));
                    store.setReopen(cursor.getString(16));
                    store.setSiteid(cursor.getString(17));
                    store.setReporttypeid(cursor.getString(18));
                    store.setReviewreport(cursor.getString(23));
                    store.setTimeinseconds(cursor.getString(24));
                    store.setTag(cursor.getString(28));
                    store.setNextslotseconds(cursor.getString(29));
                    store.setReportname(cursor.getString(30));


                    if (!cursor.getString(3).equals("Nolocation")) {

                        String locationIds = getLocationidsfromSlots(cursor.getString(2));
                        int sub_locations_size = 0;
                        HashSet<String> scheduleidset = new HashSet<String>();
                        scheduleidset = Global.getReportIdSet();

                        // count the locations with a submitted report, stopping at the first one without
                        String[] mySccheduleArray = locationIds.split(",");
                        for (int f = 0; f < mySccheduleArray.length; f++) {

                            String keyToCompare = cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f];


                                    if (cursor.getString(5).equals("dailyanytime")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {

                                            break;
                                        }
                                    } else if (cursor.getString(5).equals("monthlyanytime") || cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f]
                                        )) {
                                            sub_locations_size++;
                                        } else
                                            break;
                                    } else {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {
                                            break;
                                        }
                                    }


                        }
                        if (sub_locations_size == mySccheduleArray.length) {
                            store.setSubmittedreportStatus("online");

                        } else if (sub_locations_size > 0) {
                            store.setSubmittedreportStatus("partiallysubmitted");
                        } else if (sub_locations_size == 0) {

                            store.setSubmittedreportStatus("submit");
                        }
                    }

                    slots_list.add(store);


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slots_list;

    }


    public String getLocationidsfromSlots(String slotid) {

        String locationIds = "";

        String selectQuery = "SELECT  GROUP_CONCAT(locationid)  FROM (SELECT * FROM 'slots' where slotid=?) ";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(slotid)});
            if (cursor.moveToFirst()) {
                do {
                    locationIds = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationIds;

    }





}
