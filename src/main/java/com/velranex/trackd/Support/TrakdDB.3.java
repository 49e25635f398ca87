package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

        /**
         * True when at least one currentuser row has exactly this permission value. Returns false
         * on any query error.
         */
        public synchronized boolean CheckifUserIssuer(String permission) {

                String selectQuery = "SELECT * FROM currentuser where permissions = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{permission});
                        result = cursor.moveToFirst();
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;

        }

        /**
         * True when a draft with this refid exists. Returns false on any query error.
         */
        public synchronized boolean CheckifDraftsaved(String refid) {

                String selectQuery = "SELECT * FROM draftlist where refid = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refid});
                        result = cursor.moveToFirst();
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;

        }

        /**
         * Removes every draft row. Always returns "yes", even when the delete fails.
         */
        public String deleteDrafts() {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                String string = "yes";
                String tablename = "DELETE from draftlist ";

                try {
                        sqLiteDatabase.execSQL(tablename);
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                return string;


        }

        public synchronized void insertDraft(JSONArray jsonArray) {


                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                // All drafts go in one transaction with one compiled statement. A row that throws
                // is skipped and the rest are still committed.
                sqLiteDatabase.beginTransaction();
                String tablename = "INSERT INTO draftlist (deptid,checklistname,refid,time,user,scheduleid,siteid,draftobj,timeinms ) VALUES (?,?,?,?,?,?,?,?,?)";
                SQLiteStatement statement = sqLiteDatabase.compileStatement(tablename);
                int len = jsonArray.length();

                for (int i = 0; i < len; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        try {
                                statement.bindString(1, object.optString("departmentId"));

                                // The checklist name comes from the stored schedule's JSON, not
                                // from the draft itself.
                                String reportobj = getschedulebyId(object.optString("scheduleId")).get("scheduleobj");
                                JSONObject obj = new JSONObject(reportobj);


                                statement.bindString(2, obj.optString("name"));

                                statement.bindString(3, object.optString("reportRefId"));
                                statement.bindString(4, Global.convertTimeFormat((object.optString("time")), Global.svtimeFormat1, Global.mobtimeFormat77));
                                statement.bindString(5, object.optString("userId"));
                                statement.bindString(6, object.optString("scheduleId"));
                                statement.bindString(7, object.optString("siteId"));
                                // The whole source object is kept as JSON text. The getters
                                // rebuild it from column index 7.
                                statement.bindString(8, object + "");
                                // Milliseconds are stored alongside the formatted time so the list
                                // queries can sort newest first.
                                statement.bindString(9, Global.getTimeinMilliseconds(object.optString("time"), Global.svtimeFormat1));
                                statement.execute();
                                // This is skipped when a row throws. The next row still rebinds
                                // all nine parameters before executing.
                                statement.clearBindings();

                        } catch (Exception ex) {
                                ex.printStackTrace();
                        }

                }
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();

        }

        /**
         * Returns an empty draftmodel, never null, when no row matches. If several rows share the
         * refid, the last one read wins.
         */
        public synchronized draftmodel getDraftsbyrefid(String refId) {
                draftmodel obj = new draftmodel();

                String selectQuery = "SELECT  * from draftlist where refid = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refId});
                        if (cursor.moveToFirst()) {
                                do {
                                        // Indexes follow the column order used by insertDraft:
                                        // deptid, checklistname, refid, time, user, scheduleid,
                                        // siteid, draftobj.
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);
                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return obj;
        }

        public synchronized ArrayList<draftmodel> getDraftslist(Set<String> userId) {
                String docuserId = "";
                StringBuilder str = new StringBuilder();
                boolean flag = false;
                // one placeholder per department id
                for (String temp : userId) {
                        str.append(flag ? "," : "").append("?");
                        flag = true;
                }
                docuserId = str + "";
                draftmodel obj = null;

                String selectQuery = "SELECT  * from draftlist where deptid IN (" + docuserId + ") ORDER BY  timeinms DESC";
                SQLiteDatabase db = this.getWritableDatabase();
                ArrayList<draftmodel> taskslist = new ArrayList<draftmodel>();
                try {
                        // If one row's draftobj fails to parse, the loop stops there. The rows
                        // read before it are still returned.
                        Cursor cursor = db.rawQuery(selectQuery, userId.toArray(new String[0]));
                        if (cursor.moveToFirst()) {
                                do {
                                        obj = new draftmodel();
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                        taskslist.add(obj);
                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return taskslist;
        }

        /**
         * This behaves the same as getDraftsbyrefid. IN with a single placeholder is just an
         * equality test, and the last matching row wins.
         */
        public synchronized draftmodel getDraftbyId(String refid) {
                draftmodel obj = new draftmodel();

                String selectQuery = "SELECT  * from draftlist where refid IN (?) ";
                SQLiteDatabase db = this.getWritableDatabase();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refid});
                        if (cursor.moveToFirst()) {
                                do {
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return obj;
        }

        public synchronized ArrayList<slotmodel> getDraftslistDashboard(Set<String> userId) {
                String docuserId = "";
                StringBuilder str = new StringBuilder();
                boolean flag = false;
                // one placeholder per department id
                for (String temp : userId) {
                        str.append(flag ? "," : "").append("?");
                        flag = true;
                }
                docuserId = str + "";
                slotmodel obj = null;

                String selectQuery = "SELECT  * from draftlist where deptid IN (" + docuserId + ") ORDER BY  timeinms DESC";
                SQLiteDatabase db = this.getWritableDatabase();
                ArrayList<slotmodel> taskslist = new ArrayList<slotmodel>();
                try {
                        // Rows come newest first by timeinms. A draftobj that fails to parse ends
                        // the loop, keeping earlier rows.
                        Cursor cursor = db.rawQuery(selectQuery, userId.toArray(new String[0]));
                        if (cursor.moveToFirst()) {
                                do {
                                        obj = new slotmodel();
                                        // The "draft" row type marks these entries apart from
                                        // other slot rows in the dashboard list.
                                        obj.setRowtype("draft");
                                        obj.setDepartment((cursor.getString(0)));
                                        obj.setReportname(cursor.getString(1));
                                        obj.setRefidfordraft(cursor.getString(2));
                                        // Column 3 holds the formatted time string, not a count of
                                        // seconds.
                                        obj.setTimeinseconds(cursor.getString(3));
                                        obj.setUseriddraft(cursor.getString(4));
                                        obj.setScheduleid(cursor.getString(5));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                        taskslist.add(obj);
                                }
                                while (cursor.moveToNext());
                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return taskslist;

        }

        /**
         * Always returns "yes", whether or not a row matched or the delete failed.
         */
        public String deleteSubmittedDraftReport(String uid) {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                String deldraft = "DELETE from draftsreportstable where uid = ?";
                try {
                        sqLiteDatabase.execSQL(deldraft, new Object[]{uid});
                } catch (Exception e) {
                        e.printStackTrace();

                }


                return "yes";
        }

        public synchronized void insertOfflineDraftreport(HashMap<String, String> map, String
                dashboardload, String reportId) {

                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                sqLiteDatabase.beginTransaction();
                // Forty placeholders, but 12 to 18, 38 and 39 are never bound, so those columns
                // are stored as NULL. Any required map key that is missing makes bindString throw,
                // and the row is then skipped.
                String tablename = "INSERT INTO draftsreportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,reviewmandatory ,weekOfMonth ,calctimetaken  ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement statement = sqLiteDatabase.compileStatement(tablename);


                try {
                        statement.bindString(1, reportId);
                        statement.bindString(2, map.get("scheduleid"));
                        statement.bindString(3, map.get("reporttypeid"));
                        if (map.get("slotid") != null) {
                                statement.bindString(4, map.get("slotid"));
                        } else statement.bindString(4, "");
                        if (map.get("locationid") != null) {
                                statement.bindString(5, map.get("locationid"));
                        } else statement.bindString(5, "");
                        // An absent or empty location code leaves parameter 6 unbound, so the
                        // column is stored as NULL rather than as an empty string.
                        if (map.get("locationcode") != null && !map.get("locationcode").isEmpty())
                                statement.bindString(6, map.get("locationcode"));

                        statement.bindString(7, Global.convertTimeFormat(map.get("time"), Global.svtimeFormat2, Global.mobtimeFormat5));
                        // The stored report object holds only the user (name, empty last name, id)
                        // and the time in server format, not the full report.
                        JSONObject reportobj = new JSONObject();
                        JSONObject userobj = new JSONObject();
                        userobj.put("firstname", map.get("username"));
                        userobj.put("lastname", "");
                        userobj.put("_id", map.get("userId"));
                        String time = Global.convertTimeFormat(map.get("time"), Global.svtimeFormat2, Global.svtimeFormat1);


                        reportobj.put("userId", userobj);
                        reportobj.put("time", time);


                        statement.bindString(8, reportobj + "");
                        statement.bindString(9, Global.convertTimeFormat(map.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat5));
                        statement.bindString(10, Global.getSiteIdnew());

                        // The formatted id is built by concatenation. For example, scheduleid
                        // "S1", slotid "T2" and no location give "S1T2Nolocation". With a slot, an
                        // empty locationid counts as no location.
                        if (map.get("slotid") != null && !map.get("slotid").isEmpty()) {
                                if (map.get("locationid") != null && !map.get("locationid").isEmpty()) {
                                        statement.bindString(11, map.get("scheduleid") + map.get("slotid") + map.get("locationid"));
                                        // The id is recorded in Global only when dashboardload is
                                        // exactly "false". It is recorded before execute, so it
                                        // stays recorded even if a later bind or the insert fails.
                                        // A null dashboardload throws here and skips the row.
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("slotid") + map.get("locationid"));
                                        }
                                } else {
                                        statement.bindString(11, map.get("scheduleid") + map.get("slotid") + "Nolocation");
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("slotid") + "Nolocation");

                                        }
                                }

                        } else {
                                // Without a slot, only a null locationid falls back to
                                // "Nolocation". An empty one gives just the schedule id.
                                if (map.get("locationid") != null) {
                                        statement.bindString(11, map.get("scheduleid") + map.get("locationid"));
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("locationid"));
                                        }
                                } else {
                                        statement.bindString(11, map.get("scheduleid") + "Nolocation");
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + "Nolocation");
                                        }
                                }
                        }

                        statement.bindString(19, "offline");
                        statement.bindString(20, map.get("uid"));
                        statement.bindString(21, map.get("customdata"));
                        statement.bindString(22, map.get("time"));
                        statement.bindString(23, map.get("reportlat"));
                        statement.bindString(24, map.get("reportlng"));
                        statement.bindString(25, map.get("lac"));
                        statement.bindString(26, map.get("cid"));
                        statement.bindString(27, map.get("mcc"));
                        statement.bindString(28, map.get("mnc"));
                        // A missing or empty txnid leaves parameter 29 unbound, so it is stored as
                        // NULL.
                        if (map.get("txnid") != null && !map.get("txnid").isEmpty()) {
                                statement.bindString(29, map.get("txnid"));
                        }
                        statement.bindString(30, map.get("departmentid"));
                        statement.bindString(31, map.get("starttime"));
                        statement.bindString(32, map.get("userId"));
                        statement.bindString(33, map.get("temptime"));
                        statement.bindString(34, map.get("timeinms"));
                        statement.bindString(35, map.get("metadata"));
                        statement.bindString(36, map.get("scheduledOn"));
                        statement.bindString(37, Global.convertTimeFormat(map.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat78));
                        statement.bindString(40, map.get("calctimetaken"));


                        statement.execute();
                        statement.clearBindings();
                } catch (Exception e) {
                        e.printStackTrace();
                }


                // This is reached even when the insert threw, so the transaction always commits. A
                // failed row simply leaves nothing behind.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
        }


        public boolean CheckHolidayFromSet(String setid, String formdate) {
                String holidaydate = "";


                // GROUP_CONCAT joins every date in the set into one comma-separated string. An
                // aggregate always returns one row, which is NULL when the set has no dates.
                String selectQuery = "SELECT  GROUP_CONCAT(date)  FROM (SELECT * FROM 'holidayset' where setid = ?) ";
                SQLiteDatabase db = this.getReadableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{setid});


                        if (cursor.moveToFirst()) {
                                do {
                                        holidaydate = cursor.getString(0);

                                } while (cursor.moveToNext());
                        }
                        cursor.close();

                        if (holidaydate != null) {
                                // This is a substring test, so formdate must use the stored date
                                // format. Any shorter string contained in a stored date also
                                // matches.
                                if (holidaydate.contains(formdate)) {
                                        result = true;
                                }

                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }


                return result;
        }

        /**
         * Counts every slot row. Returns 0 for an empty table or on error.
         */
        public int getSlotCount() {

                String selectQuery = "SELECT * from slots";
                SQLiteDatabase db = this.getReadableDatabase();
                int count = 0;
                ArrayList<String> slotlist = new ArrayList<String>();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor.moveToFirst()) {
                                count = cursor.getCount();

                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }


                return count;
        }

        /**
         * Returns "0" when no slot matches. If several rows match, the last one read wins. A NULL
         * column gives null.
         */
        public String gettimesinSecondsofSlot(String slotid, String scheduleid) {
                String selectQuery = "SELECT timeinseconds FROM 'slots' where slotid = ? and scheduleid = ?";
                SQLiteDatabase db = this.getReadableDatabase();
                String seconds = "0";
                ArrayList<String> slotlist = new ArrayList<String>();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{slotid, scheduleid});

                        if (cursor.moveToFirst()) {
                                do {
                                        seconds = cursor.getString(0);
                                } while (cursor.moveToNext());
                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return seconds;
        }


}
