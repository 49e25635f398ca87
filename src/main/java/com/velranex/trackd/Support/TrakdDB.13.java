package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Returns one parsed report object per matching row of SchDashreportssubmittedtable. The array
     * is empty when nothing matches or the query fails.
     */
    public synchronized JSONArray getSchDashsubmittedreports(String scheduleid,String reportTypeId,String slotId,String locationId,String scheduledOn,boolean isWeekly){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();
        String queryin="";
        String[] args;
        // The weekly lookup drops the scheduledOn filter, so reports from any date for the same
        // schedule, slot and location match.
        if(isWeekly){
            queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId)};
        }else{
            queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId),String.valueOf(scheduledOn)};
        }
        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    // Index 7 is read as the stored report JSON, so this depends on the table's
                    // column order. If a row there fails to parse, the loop stops: earlier rows
                    // are returned and later ones are dropped.
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }

    /**
     * Adhoc lookups match on the date instead of the slot.
     */
    public synchronized JSONArray getSchDashsubmittedAdhocreports(String scheduleId,String reportTypeId,String locationId,String scheduledOn){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();

            String queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
            String[] args=new String[]{String.valueOf(scheduleId),String.valueOf(reportTypeId),String.valueOf(locationId),String.valueOf(scheduledOn)};

        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }


    /**
     * Returns 1 when the current user has at least one offline report, otherwise 0. It also
     * returns 0 when no user id is found or the query fails.
     */
    public synchronized int checklistofflinedata() {

        int yes=0;
        SQLiteDatabase mydb1 = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb1);
        // With no user id the query is skipped and 0 is returned.
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  yes;

        String query="SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb1.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){
               yes=1; // yes is offline data present
            }else{
               yes=0;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return yes;
    }

    /**
     * The column positions below follow the draftsreportstable definition. Reading by index breaks
     * if its columns are reordered.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineDraftsreports(){
        ArrayList<HashMap<String, String>> reportarray = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase mydb = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb);
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  reportarray;

        String query="SELECT * FROM draftsreportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){

                do{
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("draftid",cursor.getString(0));
                    map.put("uid",cursor.getString(19));
                    map.put("reporttypeid",cursor.getString(2));
                    map.put("locationcode",cursor.getString(5));
                    map.put("customdata",cursor.getString(20));
                    map.put("time",cursor.getString(21));
                    map.put("reportlat",cursor.getString(22));
                    map.put("reportlng",cursor.getString(23));
                    map.put("lac",cursor.getString(24));
                    map.put("cid",cursor.getString(25));
                    map.put("mcc",cursor.getString(26));
                    map.put("mnc",cursor.getString(27));
                    map.put("txnid",cursor.getString(28));
                    map.put("scheduleId",cursor.getString(1));
                    map.put("slotId",cursor.getString(3));
                    map.put("departmentId",cursor.getString(29));
                    map.put("starttime",cursor.getString(30));
                    map.put("scheduledOn", cursor.getString(35));
                    map.put("siteId",cursor.getString(9)); // draft
                    map.put("userId",cursor.getString(31));
                    // These two indexes sit in their own try, so a table without them still yields
                    // the map, just without these keys. If only the later index fails, metadata is
                    // kept.
                    try {
                        map.put("metadata", cursor.getString(34));
                        map.put("calctimetaken", cursor.getString(40));
                    }catch (Exception ex){}
                    reportarray.add(map);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return reportarray;
    }

    /**
     * Same mapping as drafts minus draftid, with rows returned oldest first by timeinms.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflinereports(){
        ArrayList<HashMap<String, String>> reportarray = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase mydb = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb);
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  reportarray;

        String query="SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){

                do{
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid",cursor.getString(19));
                    map.put("reporttypeid",cursor.getString(2));
                    map.put("locationcode",cursor.getString(5));
                    map.put("customdata",cursor.getString(20));
                    map.put("time",cursor.getString(21));
                    map.put("reportlat",cursor.getString(22));
                    map.put("reportlng",cursor.getString(23));
                    map.put("lac",cursor.getString(24));
                    map.put("cid",cursor.getString(25));
                    map.put("mcc",cursor.getString(26));
                    map.put("mnc",cursor.getString(27));
                    map.put("txnid",cursor.getString(28));
                    map.put("scheduleId",cursor.getString(1));
                    map.put("slotId",cursor.getString(3));
                    map.put("departmentId",cursor.getString(29));
                    map.put("starttime",cursor.getString(30));
                    map.put("scheduledOn", cursor.getString(35));
                    map.put("siteId",cursor.getString(9)); // report
                    map.put("userId",cursor.getString(31));
                    try {
                        map.put("metadata", cursor.getString(34));
                        map.put("calctimetaken", cursor.getString(40));
                    }catch (Exception ex){}
                    reportarray.add(map);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return reportarray;
    }

    /**
     * Stores a report made without a connection as an offline row in reportstable. msg keys are
     * read exactly as named here, e.g. departmentid is lower case while userId and siteId are
     * mixed case.
     */
    public synchronized void insertOfflinereport(HashMap<String,String> msg,String checkbooleanfromactivity){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,calctimetaken) VALUES" +
                " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteStatement statement = db.compileStatement(insertQuery);
        // bindString throws on a null value, so a missing scheduleid, reporttypeid, siteId, uid or
        // other bound key aborts this row before execute. The exception is caught, nothing is
        // inserted, and Global.insertReportId may already have run.
        try {
            // The id starts empty. updateReportIdnew later writes the server id and flips status
            // to online, finding the row by uid.
            statement.bindString(1,"");
            statement.bindString(2,msg.get("scheduleid"));
            statement.bindString(3,msg.get("reporttypeid"));

            if(msg.get("slotid")!= null){
                statement.bindString(4,msg.get("slotid"));
            }else {
                statement.bindString(4,"");
            }
            if(msg.get("locationid")!= null){
                statement.bindString(5,msg.get("locationid"));
            }else {
                statement.bindString(5,"");
            }
            // This is left unbound when null or empty, so the column is stored as NULL. The same
            // holds for txnid and for columns 12 to 18, which are never bound.
            if(msg.get("locationcode")!= null){
                if(!msg.get("locationcode").isEmpty()){
                    statement.bindString(6,msg.get("locationcode"));
                }
            }
            statement.bindString(7, Global.convertTimeFormat(msg.get("time"),Global.svtimeFormat2,Global.mobtimeFormat5));


            JSONObject objectforsubmitobject = new JSONObject();
            JSONObject objectofuser = new JSONObject();
            objectofuser.put("firstname", msg.get("username"));
            objectofuser.put("lastname","");
            objectofuser.put("_id", msg.get("userId"));

            // The same "time" is kept three ways: converted in submitteddate, in svtimeFormat1
            // inside the report object, and raw in the time column.
            String timeformatsv = Global.convertTimeFormat(msg.get("time"),Global.svtimeFormat2,Global.svtimeFormat1);

            objectforsubmitobject.put("userId",objectofuser);
            objectforsubmitobject.put("time",timeformatsv);

            // Column 8 gets a small object holding the user and time in the server's shape, so
            // readers that parse cursor index 7 as JSON also work for offline rows.
            statement.bindString(8, ""+objectforsubmitobject);
            statement.bindString(9, Global.convertTimeFormat(msg.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat5));

            statement.bindString(10,msg.get("siteId"));
            // The formatted id must be built exactly as in insertServerreports so that ids
            // registered here and ids saved from the server compare equal. Example: scheduleid
            // "s1", slotid "t2" and no location give "s1t2Nolocation"; no slot and locationid "L9"
            // give "s1L9".
            if(msg.get("slotid")!= null && !msg.get("slotid").isEmpty()) {
                if(msg.get("locationid") != null && !msg.get("locationid").isEmpty()){
                    statement.bindString(11,msg.get("scheduleid")+msg.get("slotid")+msg.get("locationid") );
                    // Only the exact string "false" registers the id with Global. Any other value
                    // stores the row without registering it.
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("slotid")+msg.get("locationid"));
                    }
                }else{

                    statement.bindString(11,msg.get("scheduleid")+msg.get("slotid")+"Nolocation");
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("slotid")+"Nolocation");
                    }
                }
            }else {
                // Only null counts as missing here, so without a slot an empty locationid yields
                // the bare scheduleid, not "Nolocation".
                if(msg.get("locationid") != null){
                    statement.bindString(11,msg.get("scheduleid")+msg.get("locationid"));
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("locationid"));
                    }

                }else{
                    statement.bindString(11,msg.get("scheduleid")+"Nolocation");
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+"Nolocation");
                    }

                }
            }
            // checklistofflinedata and getOfflinereports select on this offline status.
            statement.bindString(19,"offline");
            statement.bindString(20,msg.get("uid"));
            statement.bindString(21,msg.get("customdata"));
            statement.bindString(22,msg.get("time"));
            statement.bindString(23,msg.get("reportlat"));
            statement.bindString(24,msg.get("reportlng"));
            statement.bindString(25,msg.get("lac"));
            statement.bindString(26,msg.get("cid"));
            statement.bindString(27,msg.get("mcc"));
            statement.bindString(28,msg.get("mnc"));
            if(msg.get("txnid")!= null) {
                if (!(msg.get("txnid")).isEmpty()) {
                    statement.bindString(29, msg.get("txnid"));
                }
            }
            statement.bindString(30,msg.get("departmentid"));
            statement.bindString(31,msg.get("starttime"));
            statement.bindString(32, msg.get("userId"));
            statement.bindString(33, msg.get("temptime"));
            statement.bindString(34, msg.get("timeinms"));
            statement.bindString(35, msg.get("metadata"));
            statement.bindString(36, msg.get("scheduledOn"));
            // scheduledOn is stored raw in scheduledonsync and converted in scheduledonRev,
            // matching what insertServerreports writes to scheduledonRev.
            statement.bindString(37, Global.convertTimeFormat(msg.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat78));
            statement.bindString(38, msg.get("calctimetaken"));
            statement.execute();
            statement.clearBindings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a caught exception, so whatever executed before the failure is
        // committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Marks the row as synced. A null uid or id is written as the text "null" by String.valueOf.
     */
    public void updateReportIdnew(String uid,String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String update="UPDATE reportstable SET status='online' ,id=? where uid=?";
        try{
            db.execSQL(update,new Object[]{String.valueOf(id),String.valueOf(uid)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void insertServerreports(JSONArray response) {
        JSONObject jsonObj;
        // Ids are cleared before the batch and saved only after the whole loop. If any row throws,
        // saveReportIds is skipped and the id set stays empty, while the rows inserted so far are
        // committed.
        Global.deleteReportIds();

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,departmentId,scheduledonRev,reviewmandatory,weekOfMonth,submittedlate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertQuery);
        // This is a set, so several reports for the same schedule, slot and location save one id.
        Set<String> set = new HashSet<String>();
        try {
            for (int i = 0; i < response.length(); i++) {
                jsonObj =response.optJSONObject(i);

                statement.bindString(1,jsonObj.optString("_id"));
                statement.bindString(2,jsonObj.optString("scheduleId"));
                statement.bindString(3,jsonObj.optString("reportTypeId"));
                statement.bindString(4,jsonObj.optString("slotId"));
                if(jsonObj.optJSONObject("locationId") != null){
                    statement.bindString(5,jsonObj.optJSONObject("locationId").optString("_id"));
                }else{
                    // A missing location is stored as the text "null". A lookup that passes a null
                    // locationId gets the same text from String.valueOf, so it matches these rows.
                    statement.bindString(5,"null");
                }
                statement.bindString(6,jsonObj.optString("locationCode"));
                statement.bindString(7,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // The whole server object is kept as text so the lookups can return it unchanged.
                statement.bindString(8,""+jsonObj);
                statement.bindString(9,Global.convertTimeFormat(jsonObj.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // siteid comes from Global, not from the report JSON.
                statement.bindString(10, Global.getSiteIdnew());
                if(jsonObj.optString("slotId")!= null && !jsonObj.optString("slotId").isEmpty()) {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id") );
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{

                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                    }
                }else {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{
                        statement.bindString(11,jsonObj.optString("scheduleId")+"Nolocation");
                        set.add(jsonObj.optString("scheduleId")+"Nolocation");
                    }
                }
                // commentscount is the number of reviews; three entries give 3. A missing reviews
                // array, an unparsable flagsCount or a missing departmentId object throws and ends
                // the batch at that row.
                statement.bindLong(12,jsonObj.optJSONArray("reviews").length());

                Log.i("commentscountindb",""+jsonObj.optJSONArray("reviews").length());
                statement.bindLong(13, Integer.parseInt(jsonObj.optString("flagsCount")));
                statement.bindString(14,jsonObj.optString("reviewed"));
                statement.bindString(15,jsonObj.optString("isChecked"));
                statement.bindString(16,jsonObj.optString("reportedByMe"));
                statement.bindString(17,jsonObj.optString("isMonthlyAnyTime"));
                statement.bindString(18, jsonObj.optString("isWeeklyAnyTime"));
                // Server copies are marked online, which is what deleteserversubmittedreportsnew
                // removes, so offline rows survive a refresh.
                statement.bindString(19, "online");
                statement.bindString(20, jsonObj.optJSONObject("departmentId").optString("_id"));
                statement.bindString(21, Global.convertTimeFormat(jsonObj.optString("scheduledOn"), Global.svtimeFormat1, Global.mobtimeFormat78));
                statement.bindString(22, jsonObj.optString("toBeReviewed"));
                statement.bindString(23,jsonObj.optString("weekOfMonth"));
                statement.bindString(24,jsonObj.optString("submittedLate"));
                Log.i("subdetrep "+i,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                statement.execute();
                statement.clearBindings();
            }
            // keep the formatted ids of the submitted reports
            Global.saveReportIds(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();

        db.endTransaction();
    }


    public String deleteserversubmittedreportsnew(){

        SQLiteDatabase mydb=this.getWritableDatabase();
        try{
            // Offline rows are kept. Only server copies and rows already synced by
            // updateReportIdnew are removed.
            mydb.execSQL( "DELETE from reportstable where status = 'online'");
        }catch (Exception e){e.printStackTrace();}
        // Returns "yes" even when the delete fails.
        return "yes";
    }

/**
 * There is no status filter, so offline rows match too. Their index 7 holds the small object built
 * in insertOfflinereport.
 */
public synchronized JSONArray getserversubmittedreportsnew(String scheduleid,String reportTypeId,String slotId,String locationId,String scheduledOn,boolean isWeekly){
    List list=new ArrayList();
    JSONArray jsonArr=new JSONArray();
    String queryin="";
    String[] args;
    if(isWeekly){
        queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
        args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId)};
    }else{
        queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
        args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId),String.valueOf(scheduledOn)};
    }

    SQLiteDatabase mydb = this.getWritableDatabase();
    try{
        Cursor cursor=mydb.rawQuery(queryin,args);
        if(cursor.moveToFirst()){

            JSONObject jsonObj =new JSONObject();
            do{
                jsonObj = new JSONObject(cursor.getString(7));
                jsonArr.put(jsonObj);
            }while (cursor.moveToNext());
        }
        cursor.close();
    }catch (Exception e){
        e.printStackTrace();
    }
    return jsonArr;
}

    /**
     * Matches on date and location without the slot.
     */
    public synchronized JSONArray getserversubmittedreportsAdhocnew(String scheduleid,String reportTypeId,String locationId,String scheduledOn){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();

        String queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
        String[] args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(locationId),String.valueOf(scheduledOn)};


        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }

    /**
     * Copies server reports into serverreportssubmittedtable. The server _id goes into uid, no
     * status is written, and the Global id set is left untouched.
     */
    public synchronized void insertserversubmittedreports(JSONArray response) {
        JSONObject jsonObj;

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO serverreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertQuery);
        try {
            for (int i = 0; i < response.length(); i++) {
                jsonObj =response.optJSONObject(i);

                statement.bindString(1,jsonObj.optString("_id"));
                statement.bindString(2,jsonObj.optString("scheduleId"));
                statement.bindString(3,jsonObj.optString("reportTypeId"));
                statement.bindString(4,jsonObj.optString("slotId"));
                if(jsonObj.optJSONObject("locationId") != null){
                    statement.bindString(5,jsonObj.optJSONObject("locationId").optString("_id"));
                }else{
                    // A missing location is stored as the text "null", the same as in
                    // reportstable.
                    statement.bindString(5,"null");
                }
                statement.bindString(6,jsonObj.optString("locationCode"));
                statement.bindString(7,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                statement.bindString(8,""+jsonObj);
                statement.bindString(9,Global.convertTimeFormat(jsonObj.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                statement.bindString(10, Global.getSiteIdnew());
                if(jsonObj.optString("slotId")!= null && !jsonObj.optString("slotId").isEmpty()) {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id") );
                    }else{

                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                    }
                }else {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{
                        statement.bindString(11,jsonObj.optString("scheduleId")+"Nolocation");
                    }
                }
                statement.bindLong(12,jsonObj.optJSONArray("reviews").length());

                statement.bindLong(13, Integer.parseInt(jsonObj.optString("flagsCount")));
                statement.bindString(14,jsonObj.optString("reviewed"));
                statement.bindString(15,jsonObj.optString("isChecked"));
                statement.bindString(16,jsonObj.optString("reportedByMe"));
                statement.bindString(17,jsonObj.optString("isMonthlyAnyTime"));
                statement.bindString(18, jsonObj.optString("isWeeklyAnyTime"));

                Log.i("subdetrep "+i,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                statement.execute();
                statement.clearBindings();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();

        db.endTransaction();
    }

}
