package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.DataModels.Schedule;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local store for the schedule, site, notification, location and shift tables. Nearly every method
 * catches and prints its own exceptions, so a failed query gives back an empty or null result
 * instead of throwing.
 */
public class TrakdDB extends SQLiteOpenHelper {

    //Adding schedules in bulk
    public synchronized void insertschedulestablenew(JSONArray arraylist) {
        SQLiteDatabase db = this.getWritableDatabase();
        // All rows go in one transaction with one compiled statement, so a large array costs one
        // commit rather than one per row.
        db.beginTransaction();
        String sql = "INSERT INTO schedulestable (scheduleid,scheduletype,department,siteid,reportTypeId,scheduleobj,locations) VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for  (int i=0;i<arraylist.length();i++) {
                JSONObject jsonobj = arraylist.optJSONObject(i);
                String locs ="";
                // Locations are stored as the JSON array text, or as an empty string when the
                // array is empty. getschedulesForlocFiltered matches on this text.
                if(jsonobj.optJSONArray("locations").length()>0){
                    locs =""+ jsonobj.optJSONArray("locations");
                }else{
                    locs ="";
                }
                statement.bindString(1, jsonobj.optString("_id"));
                statement.bindString(2, jsonobj.optString("scheduleType"));
                // Only the first department is kept in its own column. The full list stays inside
                // scheduleobj.
                statement.bindString(3, ""+jsonobj.optJSONArray("departments").opt(0));
                statement.bindString(4, jsonobj.optString("siteId"));
                statement.bindString(5, jsonobj.optString("reportTypeId"));
                // The whole schedule object is stored as text. Readers rebuild it from column
                // index 5.
                statement.bindString(6, ""+jsonobj.toString());
                statement.bindString(7, locs);
                statement.execute();
                // Cleared so that no value from the previous row stays bound before the next one.
                statement.clearBindings();
            }
        }catch (Exception e){e.printStackTrace();}

        // This runs even after an exception in the loop, so rows written before the failing
        // element are committed and the remaining elements are skipped.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //Add schedule
    public synchronized void insertschedulestable(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("scheduleid",map.get("scheduleid"));
        values.put("scheduletype",map.get("scheduletype"));
        values.put("department", map.get("department"));
        values.put("siteid", map.get("siteid"));
        values.put("reportTypeId", map.get("reportTypeId"));
        values.put("scheduleobj",map.get("scheduleobj"));
        values.put("locations",map.get("locations"));

        try{db.insert("schedulestable", null, values);}catch (Exception e){
            e.printStackTrace();
        }
    }
    public synchronized JSONArray getschedulesForlocFiltered(String siteid,String loccode) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND locations LIKE ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This is a substring match on the stored locations JSON. A code "A1" also matches a
            // row listing "A12", and % or _ in loccode act as wildcards.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid, "%"+loccode+"%"});
            if (cursor.moveToFirst()) {

                do {
                    // Index 5 is scheduleobj, matching the column order read in getschedulebyId.
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    public synchronized JSONArray getAdhocschedulesJsonAry(String siteid) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND scheduletype = '3'";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    //Get all the schedules of a perticular site
    public synchronized JSONArray getschedulesJsonAry(String siteid) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=?";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    /**
     * Returns the schedules in force at timeinms. A schedule must be created at or before that
     * instant and be either not deleted or deleted at or after it.
     */
    public synchronized JSONArray getschedulesJsonArynew(String siteid,long timeinms) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND ?"+
                " >=  createdontimeinms"+" AND (isdeleted='false'"+
                " OR deletedoninms >=?)";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // timeinms is passed twice, once for the creation bound and once for the deletion
            // bound.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid, ""+timeinms, ""+timeinms});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    //Get schedule details by schedule id; null when there is none
    public synchronized HashMap<String, String> getschedulebyId(String id) {
        HashMap<String, String> schedulmap = null;
        String selectQuery = "SELECT * FROM schedulestable where scheduleid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The ""+ prefix turns a null id into the text "null". That matches no row, whereas a
            // null bind argument would make rawQuery throw.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+id});
            if (cursor.moveToFirst()) {

                do {
                    schedulmap = new HashMap<String, String>();
                    schedulmap.put("scheduleid", cursor.getString(0));
                    schedulmap.put("scheduletype", cursor.getString(1));
                    schedulmap.put("department", cursor.getString(2));
                    schedulmap.put("siteid", cursor.getString(3));
                    schedulmap.put("reportTypeId", cursor.getString(4));
                    schedulmap.put("scheduleobj", cursor.getString(5));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return schedulmap;
    }
    /**
     * Always returns "yes", whether or not the delete succeeded.
     */
    public  String deleteAllScheduletable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from schedulestable");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

//=====================================================schedulestable===================================================

//=====================================================sites================================================
    //Adding sites
    public synchronized void insertSite(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("siteid",map.get("siteid"));
        values.put("name",map.get("name"));
        values.put("enableBeat",map.get("enableBeat"));
        values.put("enableGps", map.get("enableGps"));
        values.put("enableSms", map.get("enableSms"));
        try{db.insert("sites", null, values);}catch (Exception e){
            Log.i("dataexceptions", "insertsite");
            e.printStackTrace();}
    }
    //Adding sites in bulk
    public synchronized void insertSitenew(JSONArray arraylist) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT INTO sites (siteid,name,enableBeat,enableGps,enableSms) VALUES (?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for  (int i=0;i<arraylist.length();i++) {
                JSONObject jsonobj = arraylist.optJSONObject(i);
                statement.bindString(1, jsonobj.optString("_id"));
                statement.bindString(2, jsonobj.optString("name"));
                statement.bindString(3, jsonobj.optString("enableBeat"));
                statement.bindString(4, jsonobj.optString("enableGps"));
                statement.bindString(5, jsonobj.optString("enableSms"));
                statement.execute();
                statement.clearBindings();
            }
        }catch (Exception e){e.printStackTrace();}

        db.setTransactionSuccessful();
        db.endTransaction();
    }
    //Deletes every site whose id is not in the given list
    public synchronized void removeWebDeletedSites(ArrayList<String> sitelist) {


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sitelist.size(); i++) {
            // Single quotes are doubled so each id is a valid SQL literal. For example O'Hare
            // becomes 'O''Hare'.
            sb.append("'"+(""+sitelist.get(i)).replace("'", "''")+"'" + ",");
        }
        String nameString = sb+"";
        // Drops the trailing comma. The list a, b gives 'a','b'.
        nameString = nameString.substring(0, nameString.length() - 1);


        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE  FROM sites where siteid  not in(" + nameString + ")";

        try {
            db.execSQL(selectQuery);
            Log.i("editedlist", "truesites");

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Builds a fragment of OR'd LIKE conditions on a sitelist column, one per permitted site. For
     * sites s1 and s2 it gives "sitelist like '%s1%' or sitelist like '%s1%' or sitelist like
     * '%s2%' ". The repeated first term does not change the OR result. With no permitted sites it
     * returns "".
     */
    public synchronized String getSitesGalleryfilterForGroups(){
        StringBuilder sitelistsb = new StringBuilder();
        // group by gives one row per site even when the user holds several of these permissions on
        // it.
        String selectQuery ="SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                sitelistsb.append("sitelist like '%"+cursor.getString(0)+"%'"+" ");
            }
            // Moving to the first row again restarts the loop there, so the first site is appended
            // a second time, now with "or".
            if (cursor.moveToFirst()) {
                do {
                    sitelistsb.append("or sitelist like '%"+cursor.getString(0)+"%'"+" ");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sitelistsb+"";
    }
    //Get the sites on which the current user has one of the listed permissions, key is sitename value is siteid
    public synchronized HashMap<String,String> getSitesGalleryfilter() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String sitearry= getcurrentuserSiteIds()+"";
            String selectQuery ="SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(1), cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites key is sitename value is siteid
    public synchronized HashMap<String,String> getSitesAssignpage() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String sitearry= getcurrentuserSiteIds()+"";
        String selectQuery = "SELECT * FROM sites";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(1), cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites key is siteid value is sitename
    public synchronized HashMap<String,String> getSitesMap() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String selectQuery = "SELECT * FROM sites";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites keyed by siteid
    public synchronized HashMap<String,HashMap<String,String>> getSitesHashmap(){
        ArrayList<HashMap<String, String>> sitelist = new ArrayList<HashMap<String, String>>();
        HashMap<String,HashMap<String,String>> shm = new HashMap<>();
        String selectQuery = "SELECT * FROM sites ORDER BY name";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> sitedetmap = new HashMap<String, String>();
                    sitedetmap.put("siteid", cursor.getString(0));
                    sitedetmap.put("name", cursor.getString(1));
                    sitedetmap.put("enableBeat", cursor.getString(2));
                    sitedetmap.put("enableGps", cursor.getString(3));
                    sitedetmap.put("enableSms", cursor.getString(4));
                    shm.put( cursor.getString(0),sitedetmap);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            Log.i("hashmaplength","exception");
            e.printStackTrace();
        }
        return shm;
    }
    //Get all the sites in arrayList
    public synchronized ArrayList<HashMap<String, String>> getSites() {
        ArrayList<HashMap<String, String>> sitelist = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM sites ORDER BY name";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> sitedetmap = new HashMap<String, String>();
                    sitedetmap.put("siteid", cursor.getString(0));
                    sitedetmap.put("name", cursor.getString(1));
                    sitedetmap.put("enableBeat", cursor.getString(2));
                    sitedetmap.put("enableGps", cursor.getString(3));
                    sitedetmap.put("enableSms", cursor.getString(4));
                    sitelist.add(sitedetmap);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return sitelist;
    }
    //Get site details by using site id
    public HashMap<String, String> getSitebyId(String id) {
        HashMap<String, String> sitemap = new HashMap<String, String>();
        String selectQuery = "SELECT * from sites where siteid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+id});
            if (cursor.moveToFirst()) {
                do {
                    sitemap.put("siteid", cursor.getString(0));
                    sitemap.put("name", cursor.getString(1));
                    sitemap.put("enableBeat", cursor.getString(2));
                    sitemap.put("enableGps", cursor.getString(3));
                    sitemap.put("enableSms", cursor.getString(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sitemap;
    }
    public String deleteAllSites() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from sites");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

//=====================================================sites================================================
//=====================================================notifications========================================


    public synchronized void insertIssueNotification(String issueId,String notificationId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notificationId",notificationId);
        values.put("issueId",issueId);
        try{db.insert("issueNotfications", null, values);}catch(Exception e){e.printStackTrace();}
    }

    public synchronized ArrayList<HashMap<String,String>> getAllIssueNotifyIds(){
        ArrayList<HashMap<String,String>> ids = new ArrayList<HashMap<String,String>>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT notificationId FROM issueNotfications";
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {	HashMap<String,String> m = new HashMap<String,String>();
                    m.put("notificationId",cursor.getString(0));
                    ids.add(m);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;

    }

    public String deleteIssueNotification(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from issueNotfications where notificationId=?";
        try{
            db.execSQL(query, new Object[]{""+id});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Returns null when the issue has no notification row.
     */
    public String  getIssueNotificationid(String issueId) {
        SQLiteDatabase dbb = this.getWritableDatabase();
        String selectQuery = "SELECT notificationId from issueNotfications  where issueId=?";
        SQLiteDatabase db = this.getWritableDatabase();
        String notficationid =null;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+issueId});

            if (cursor.moveToFirst()) {
                notficationid = cursor.getString(0);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return notficationid;
    }
    public String  deleteAllIssueNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from issueNotfications");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    /**
     * A null code returns null without querying. When several locations share the code, the first
     * row is used.
     */
    public String  getLocId(String locCode) {
        String id = null;
        if(locCode != null) {
            Log.i("loccod",locCode);
            SQLiteDatabase dbb = this.getWritableDatabase();
            String selectQuery = "SELECT locid from locations  where loccode=?";
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{locCode});

                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }
    /**
     * Restricts the lookup to one site, so the same loccode under a different site is not
     * returned.
     */
    public String  getLocIdNew(String locCode,String siteid) {
        String id = null;
        if(locCode != null) {
            Log.i("loccod",locCode);
            SQLiteDatabase dbb = this.getWritableDatabase();
            String selectQuery = "SELECT locid from locations  where loccode=? AND siteid =?";
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{locCode, ""+siteid});

                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Stores the ids that link a schedule slot to its notification. getAllNotifyIdsSchedules reads
     * back only notifyId.
     */
    public synchronized void insertSchedule(Schedule s){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id",s.getScheduleId());
        values.put("slotId",s.getSlotId());
        values.put("notifyId",s.getNotifyId());
        try{db.insert("schedules", null, values);}catch(Exception e){e.printStackTrace();}
    }

    public synchronized ArrayList<HashMap<String,String>> getAllNotifyIdsSchedules(){
        ArrayList<HashMap<String,String>> ids = new ArrayList<HashMap<String,String>>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT notifyId FROM schedules";

        try{Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {	HashMap<String,String> m = new HashMap<String,String>();
                    m.put("notifyId",cursor.getString(0));
                    ids.add(m);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;

    }

    public  String deleteAllSchedules() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from schedules");
        }catch(Exception e){
            e.printStackTrace();}
        return "yes";
    }

    /**
     * The input map uses the keys shiftid, locid and type. They are stored in the columns shiftId,
     * locId and logType.
     */
    public synchronized void insertShiftRecord(HashMap<String,String> m) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", m.get("uid"));
        values.put("shiftId",m.get("shiftid"));
        values.put("locId", m.get("locid"));
        values.put("time", m.get("time"));
        values.put("lat",m.get("lat"));
        values.put("lng", m.get("lng"));
        values.put("lac", m.get("lac"));
        values.put("cid",m.get("cid"));
        values.put("mcc", m.get("mcc"));
        values.put("mnc", m.get("mnc"));
        values.put("logType", m.get("type"));
        values.put("txnid", m.get("txnid"));
        try{db.insert("shiftRecord", null, values);}catch(Exception e){e.printStackTrace();}
    }

    /**
     * The maps returned here use the keys shiftId, locId and type, not the shiftid and locid that
     * insertShiftRecord reads. The column indexes assume the table's columns are in the same order
     * as the values put by insertShiftRecord.
     */
    public synchronized ArrayList<HashMap<String,String>> getShiftData(){
        ArrayList<HashMap<String, String>> shiftdata = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM shiftRecord";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("uid", cursor.getString(0));
                    map.put("shiftId", cursor.getString(1));
                    map.put("locId", cursor.getString(2));
                    map.put("time", cursor.getString(3));
                    map.put("lat", cursor.getString(4));
                    map.put("lng", cursor.getString(5));
                    map.put("lac", cursor.getString(6));
                    map.put("cid", cursor.getString(7));
                    map.put("mcc", cursor.getString(8));
                    map.put("mnc", cursor.getString(9));
                    map.put("type", cursor.getString(10));
                    map.put("txnid", cursor.getString(11));
                    shiftdata.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return shiftdata;

    }

    /**
     * Removes every shift record carrying this uid, not just one.
     */
    public String deleteshiftRecord(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from shiftRecord  where uid=?";
        try{
            db.execSQL(query, new Object[]{""+uid});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public  String deleteAllShiftRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from shiftRecord");
        }catch(Exception e){
            e.printStackTrace();}
        return "yes";
    }

}
