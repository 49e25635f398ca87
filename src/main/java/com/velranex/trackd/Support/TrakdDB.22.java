package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * SQLite helper for the media, userTrackDb, reportDb, commentDb, currentuser and slots tables.
 * Reads pick columns by position, so each index below depends on the table's column order. Most
 * methods catch and print SQL errors, so a failed query yields an empty result instead of
 * throwing.
 */
public class TrakdDB extends SQLiteOpenHelper {

    public synchronized void insertMediawithMetaData(HashMap<String, String> mediamap, String metadata,String blankimgvalue) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("mediafile", mediamap.get("mediafile"));
        String tempmedianame = mediamap.get("mediafile");
        // The stored name is the text after the last "/". For example, "/sdcard/a/b.jpg" becomes
        // "b.jpg". With no slash, lastIndexOf gives -1, so +1 keeps the whole string. A null
        // mediafile throws here, before the try, and nothing is written.
        values.put("medianame", tempmedianame.substring(tempmedianame.lastIndexOf("/") + 1));
        values.put("metadata", metadata);
        values.put("blankimagevalue", blankimgvalue);
        try {
            db.insert("media", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of media rows with this file name, not a flag. 0 means the name is not in
     * the table.
     */
    public synchronized int isMediaSynced(String medianame) {
        ArrayList<String> medianames = new ArrayList<>();
        String selectQuery = "SELECT * FROM media WHERE medianame = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(medianame)});
            if (cursor.moveToFirst()) {
                do {
                    medianames.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medianames.size();
    }

    public synchronized ArrayList<HashMap<String, String>> getMediaforSYnc() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        String selectQuery = "SELECT * FROM media";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Column 0 is returned under the key "bloburl".
                    map.put("bloburl", cursor.getString(0));

                    // Columns 2 and 3 are read separately, so a failure on either one drops just
                    // that key and still keeps the row.
                    try {
                        map.put("metadata", cursor.getString(2));
                    } catch (Exception e) {
                    }

                    try {
                        map.put("blankimagevalue", cursor.getString(3));
                    } catch (Exception e) {
                    }

                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    public synchronized ArrayList<String> getMedia() {
        // The local list is named String, and it hides the type name within this method.
        ArrayList<String> String = new ArrayList<>();
        String selectQuery = "SELECT * FROM media";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String;
    }

    public String deleteMediafile(String mediafile) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from media where mediafile=?";
        try {
            table.execSQL(selectQuery, new Object[]{mediafile});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteAllMediafile() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from media ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    //Usertrack and battery data
    public synchronized void insertUserTrackData(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("logTime", data.get("logTime"));
        values.put("lat", data.get("lat"));
        values.put("long", data.get("long"));
        values.put("accuracy", data.get("accuracy"));
        values.put("batteryLevel", data.get("batteryLevel"));

        values.put("gpsstatus", data.get("gpsstatus"));
        values.put("lac", data.get("lac"));
        values.put("cid", data.get("cid"));
        values.put("speed", data.get("speed"));

        values.put("gprsstatus", data.get("gprsstatus"));
        values.put("mcc", data.get("mcc"));
        values.put("mnc", data.get("mnc"));
        values.put("locTime", data.get("locTime"));

        values.put("gpsStuck", data.get("gpsStuck"));
        values.put("txnid", data.get("txnid"));

        try {
            db.insert("userTrackDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getUserTrackdata() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        // Columns 0 to 15 are mapped in the same order as the keys written by insertUserTrackData.
        String selectQuery = "SELECT  * FROM userTrackDb";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();

                    map.put("uid", cursor.getString(0));
                    map.put("logTime", cursor.getString(1));
                    map.put("lat", cursor.getString(2));
                    map.put("long", cursor.getString(3));
                    map.put("accuracy", cursor.getString(4));
                    map.put("batteryLevel", cursor.getString(5));

                    map.put("gpsstatus", cursor.getString(6));
                    map.put("lac", cursor.getString(7));
                    map.put("cid", cursor.getString(8));
                    map.put("speed", cursor.getString(9));

                    map.put("gprsstatus", cursor.getString(10));
                    map.put("mcc", cursor.getString(11));
                    map.put("mnc", cursor.getString(12));
                    map.put("locTime", cursor.getString(13));

                    map.put("gpsStuck", cursor.getString(14));
                    map.put("txnid", cursor.getString(15));

                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    public void updateUserTrackUid(String oldtxnid, String newtxnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        // Moves every track row from the old uid to the new one, so a later deleteUserTrackData
        // with the new value finds them.
        String selectQuery = "UPDATE userTrackDb SET uid=? where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{newtxnid, oldtxnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against the uid column. The method returns "yes" whether or not any
     * row was deleted.
     */
    public String deleteUserTrackData(String txnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from userTrackDb where uid = ?";
        try {
            table.execSQL(selectQuery, new Object[]{txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";

    }

    public String deleteAllUserTrackData() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from userTrackDb ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    public synchronized void insertreportData(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("reporttypeid", data.get("reporttypeid"));
        values.put("locationcode", data.get("locationcode"));
        values.put("customdata", data.get("customdata"));
        values.put("time", data.get("time"));
        values.put("reportlat", data.get("reportlat"));
        values.put("reportlng", data.get("reportlng"));
        values.put("lac", data.get("lac"));
        values.put("cid", data.get("cid"));
        values.put("mcc", data.get("mcc"));
        values.put("mnc", data.get("mnc"));
        values.put("txnid", data.get("txnid"));
        // The map keys scheduleid, slotid and departmentid are lowercase, but the column names are
        // camelCase.
        values.put("scheduleId", data.get("scheduleid"));
        values.put("slotId", data.get("slotid"));
        values.put("departmentId", data.get("departmentid"));
        values.put("starttime", data.get("starttime"));
        values.put("scheduledOn", data.get("scheduledOn"));
        values.put("siteId", data.get("siteId"));
        values.put("userId", data.get("userId"));
        // Every new report starts offline. updateReportId later marks it online once a report id
        // is known.
        values.put("status", "offline");
        values.put("temptime", data.get("temptime"));
        values.put("timeinms", data.get("timeinms"));
        values.put("metadata", data.get("metadata"));
        try {
            db.insert("reportDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateReportId(String txnid, String reportid) {
        SQLiteDatabase table = this.getWritableDatabase();
        // The row is matched on its uid column. Marking it online moves it out of the offline
        // queue and into getreportDataOnline.
        String selectQuery = "UPDATE reportDb SET status='online' ,reportId=? where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{reportid, txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no WHERE clause, so every reportDb row is reset to offline, given the current
     * user's id and stamped with today's dd-MM-yyyy date. Nothing changes when no current user is
     * stored. The caller passes the database handle in and owns it.
     */
    public void updateOldReports(SQLiteDatabase table) {
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "UPDATE reportDb SET status='offline',userId=?,temptime=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid, getCurrTimeFormat("dd-MM-yyyy")});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public synchronized ArrayList<HashMap<String, String>> getreportDataOffline() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            // Oldest first by timeinms, so pending reports come out in the order they were
            // captured. Only rows owned by the current user are returned.
            String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{userid});
                if (cursor.moveToFirst()) {
                    do {
                        // Columns 0 to 18 are mapped in the same order as the keys written by
                        // insertreportData.
                        HashMap<String, String> map = new HashMap<>();

                        map.put("uid", cursor.getString(0));
                        map.put("reporttypeid", cursor.getString(1));
                        map.put("locationcode", cursor.getString(2));
                        map.put("customdata", cursor.getString(3));
                        map.put("time", cursor.getString(4));
                        map.put("reportlat", cursor.getString(5));
                        map.put("reportlng", cursor.getString(6));
                        map.put("lac", cursor.getString(7));
                        map.put("cid", cursor.getString(8));
                        map.put("mcc", cursor.getString(9));
                        map.put("mnc", cursor.getString(10));
                        map.put("txnid", cursor.getString(11));
                        map.put("scheduleId", cursor.getString(12));
                        map.put("slotId", cursor.getString(13));
                        map.put("departmentId", cursor.getString(14));
                        map.put("starttime", cursor.getString(15));
                        map.put("scheduledOn", cursor.getString(16));
                        map.put("siteId", cursor.getString(17));
                        map.put("userId", cursor.getString(18));
                        // Column 23 is read in its own try, so if it cannot be read the map simply
                        // has no "metadata" key and the rest of the row is still returned.
                        try {
                            map.put("metadata", cursor.getString(23));
                        } catch (Exception e) {
                        }
                        myArrList.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return myArrList;
    }

    public boolean CheckOfflineReports(String scheduleid, String slotid, String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hastxn = false;
        // A report only counts when its temptime equals the current time in Global.mobtimeFormat5.
        // If that format is date-only, this checks for a matching offline report made today.
        String currdatetime = getCurrTimeFormat(Global.mobtimeFormat5);
        String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' AND scheduleId=? AND slotId=?"
                + " AND locationcode=? AND temptime=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(slotid),
                    String.valueOf(location), String.valueOf(currdatetime)});
            if (cursor.moveToFirst()) {
                hastxn = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hastxn;
    }

    public boolean CheckOfflineReports(String scheduleid, String slotid) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hastxn = false;
        String currdatetime = getCurrTimeFormat(Global.mobtimeFormat5);
        String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' AND scheduleId=? AND slotId=?"
                + " AND temptime=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(slotid),
                    String.valueOf(currdatetime)});
            if (cursor.moveToFirst()) {
                hastxn = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hastxn;
    }

    /**
     * Returns column 0 of the last row in currentuser. Returns null when the table is empty or the
     * query fails. Callers treat null or empty as no signed-in user and skip their work.
     */
    public synchronized String getcurrentuserIdOther(SQLiteDatabase db) {
        String userid = null;
        String selectQuery = "SELECT * FROM currentuser";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    userid = cursor.getString(0);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userid;
    }

    /**
     * Only the first slot row for the schedule is read. The method returns null, not an empty map,
     * when no row matches or the query fails.
     */
    public synchronized HashMap<String, String> getScheduleInfo(String schid) {
        SQLiteDatabase db = this.getWritableDatabase();
        HashMap<String, String> map = null;
        String selectQuery = "SELECT * FROM slots where scheduleId=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(schid)});
            if (cursor.moveToFirst()) {
                map = new HashMap<>();
                // Columns 9 and 30 are read by position from the slots row.
                map.put("schedulename", cursor.getString(9));
                map.put("reportname", cursor.getString(30));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Returns true when any report row matches the schedule, type, slot and location for the
     * current user. Status is not filtered, so offline and online rows both count. Returns false
     * when no user is stored.
     */
    public synchronized boolean getreportDataOnlinecount(String schid, String tyid, String slotid, String locationcode, String tim) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasrep = false;
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "SELECT * FROM reportDb"
                    + " where scheduleId=?"
                    + " AND reporttypeid=?"
                    + " AND slotId=?"
                    + " AND locationcode=?"
                    + " AND userId=?";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(schid), String.valueOf(tyid),
                        String.valueOf(slotid), String.valueOf(locationcode), userid});
                if (cursor.moveToFirst()) {
                    hasrep = true;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasrep;
    }



    /**
     * Column 19 holds reportId, which updateReportId sets. It is read only for online rows.
     */
    public synchronized ArrayList<HashMap<String, String>> getreportDataOnline() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "SELECT * FROM reportDb WHERE status = 'online' and userId=?";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{userid});
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", cursor.getString(0));
                        map.put("reporttypeid", cursor.getString(1));
                        map.put("locationcode", cursor.getString(2));
                        map.put("customdata", cursor.getString(3));
                        map.put("time", cursor.getString(4));
                        map.put("reportlat", cursor.getString(5));
                        map.put("reportlng", cursor.getString(6));
                        map.put("lac", cursor.getString(7));
                        map.put("cid", cursor.getString(8));
                        map.put("mcc", cursor.getString(9));
                        map.put("mnc", cursor.getString(10));
                        map.put("txnid", cursor.getString(11));
                        map.put("scheduleId", cursor.getString(12));
                        map.put("slotId", cursor.getString(13));
                        map.put("departmentId", cursor.getString(14));
                        map.put("starttime", cursor.getString(15));
                        map.put("scheduledOn", cursor.getString(16));
                        map.put("siteId", cursor.getString(17));
                        map.put("userId", cursor.getString(18));
                        map.put("reportId", cursor.getString(19));
                        myArrList.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return myArrList;
    }

    /**
     * Clears only the current user's online rows. Offline rows are kept so they can still be sent.
     * When no user is stored, nothing is deleted, but "yes" is still returned.
     */
    public String deleteAllOnlineSynchedData() {
        SQLiteDatabase table = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "DELETE from reportDb WHERE status = 'online' and userId=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "yes";
    }

    /**
     * Same as above, but only for rows whose temptime equals the given string exactly. The string
     * has to use the same format that was stored.
     */
    public String deleteAllOnlineSynchedDataByDate(String date) {
        SQLiteDatabase table = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "DELETE from reportDb WHERE status = 'online' and userId=? and temptime=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid, String.valueOf(date)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "yes";
    }

    public synchronized void insertcomment(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("apikey", data.get("apikey"));
        values.put("reportid", data.get("reportid"));
        values.put("comment", data.get("comment"));
        values.put("txnid", data.get("txnid"));

        try {
            db.insert("commentDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getcomment() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        String selectQuery = "SELECT * FROM commentDb";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Columns 0 to 4 follow the key order of insertcomment.
                    map.put("uid", cursor.getString(0));
                    map.put("apikey", cursor.getString(1));
                    map.put("reportid", cursor.getString(2));
                    map.put("comment", cursor.getString(3));
                    map.put("txnid", cursor.getString(4));
                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    /**
     * Deletes by the uid column. The result is always "yes".
     */
    public String deletecomment(String txnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from commentDb  where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteAllcomment() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from commentDb ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    /**
     * Parses with Global.svtimeFormat1 in the device's default time zone, then re-formats with
     * Global.mobtimeFormat12.
     */
    public String getformatted(String string) {
        String formattedDate = null;
        SimpleDateFormat originalFormat = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat targetFormat = new SimpleDateFormat(Global.mobtimeFormat12);
        originalFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = originalFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedDate = targetFormat.format(date);
        return formattedDate;
    }

    /**
     * Parses the string with Global.svtimeFormat1 in the device's default time zone and returns
     * epoch milliseconds. The same text read on devices in different time zones gives different
     * values.
     */
    public long getSchCreatedDate(String string) {
        SimpleDateFormat originalFormat = new SimpleDateFormat(Global.svtimeFormat1);
        originalFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = originalFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Formats the current moment in the device's default time zone. The result is only comparable
     * with strings made in the same format.
     */
    public static String getCurrTimeFormat(String format) {
        String finalDateTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date d3 = Calendar.getInstance().getTime();
        String s2 = dateFormat.format(d3);
        finalDateTime = s2;

        return finalDateTime;
    }

}
