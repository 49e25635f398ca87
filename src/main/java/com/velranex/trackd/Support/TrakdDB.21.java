package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * SQLite helper for departments, tickets, issues, comments, reference images and media lists.
 * Reads return plain maps or lists, and every SQL error is printed and swallowed, so callers get
 * an empty or partial result instead of an exception. Most methods are synchronized on this
 * instance so they never interleave with each other.
 */
public class TrakdDB  extends SQLiteOpenHelper {

    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentsAssignpage() {
        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER BY genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list, keyed by department name
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Keyed by department name (column 1) with the id (column 0) as value, one
                    // single-entry map per row. This is the reverse of the "deptid"/"deptname"
                    // maps the other department readers return.
                    ActMap.put(cursor.getString(1), cursor.getString(0));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentswithAllusers() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // pseudo department standing for all users, listed first
        HashMap<String, String> ActMap = new HashMap<String, String>();
        ActMap.put("deptid", "786");
        ActMap.put("deptname", "< All Users >");
        ActMap.put("isComp", "no");
        ActList.add(ActMap);


        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap1 = new HashMap<String, String>();
                    ActMap1.put("deptid", cursor.getString(0));
                    ActMap1.put("deptname", cursor.getString(1));
                    ActMap1.put("isComp", cursor.getString(2));

                    ActList.add(ActMap1);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;

    }

    /**
     * Getting all department ids
     **/
    public synchronized Set<String> getAllDepartmentsSet() {

        // A set drops the ORDER BY order and collapses duplicate ids.
        Set<String> ActList = new HashSet<String>();



        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartments() {
        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Column indexes assume departments is laid out as deptid, deptname, isComp,
                    // because the query selects *.
                    ActMap.put("deptid", cursor.getString(0));
                    ActMap.put("deptname", cursor.getString(1));
                    ActMap.put("isComp", cursor.getString(2));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    /***
     * Delete all departments
     ***/
    public String deleteAllDepartment() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deletedDept = "DELETE from departments";
        try {
            db.execSQL(deletedDept);
        }catch (Exception  e){
            e.printStackTrace();
        }
        // Returns "yes" whether or not the delete succeeded, since errors are only printed. The
        // same holds for every other delete method here.
        return "yes";
    }
    public synchronized void updateDepartment(String uid, String deptname, String isComp) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "UPDATE departments SET deptname=?,isComp=? where deptid=?";
        try {
            // Bind order must follow the placeholders: name, flag, then the id in the WHERE
            // clause.
            db.execSQL(selectQuery, new Object[]{deptname, isComp, uid});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }
    public synchronized void insertTicketData(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issuetypeid", map.get("issuetypeid"));
        values.put("departmentid", map.get("departmentid"));
        values.put("locationcode", map.get("locationcode"));
        values.put("customdata", map.get("customdata"));
        values.put("time", map.get("time"));
        values.put("reportlat", map.get("reportlat"));
        values.put("reportlng", map.get("reportlng"));
        values.put("lac", map.get("lac"));
        values.put("cid", map.get("cid"));
        values.put("mcc", map.get("mcc"));
        values.put("mnc", map.get("mnc"));
        values.put("txnid", map.get("txnid"));
        values.put("licenceid", map.get("licenceid"));
        values.put("siteId", map.get("siteId"));




        // Inserting Row
        try {
            // insert reports a failed row by returning -1 instead of throwing, so this catch only
            // sees other errors. Keys absent from the map are stored as NULL.
            db.insert("ticket", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public String deleteticketData(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from ticket  where uid=?";
        try {
            // Removes every ticket row with this uid. Zero matches is not an error.
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public synchronized ArrayList<HashMap<String, String>> getticketData() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM ticket";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 14 rely on the ticket table columns being in the same order as
                    // the keys written by insertTicketData.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issuetypeid", cursor.getString(1));
                    ActMap.put("departmentid", cursor.getString(2));
                    ActMap.put("locationcode", cursor.getString(3));
                    ActMap.put("customdata", cursor.getString(4));
                    ActMap.put("time", cursor.getString(5));
                    ActMap.put("reportlat", cursor.getString(6));
                    ActMap.put("reportlng", cursor.getString(7));
                    ActMap.put("lac", cursor.getString(8));
                    ActMap.put("cid", cursor.getString(9));
                    ActMap.put("mcc", cursor.getString(10));
                    ActMap.put("mnc", cursor.getString(11));
                    ActMap.put("txnid", cursor.getString(12));
                    ActMap.put("licenceid", cursor.getString(13));
                    ActMap.put("siteId", cursor.getString(14));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public synchronized void insertIssueData(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issuetypeid", map.get("issuetypeid"));
        values.put("departmentid", map.get("departmentid"));
        values.put("locationcode", map.get("locationcode"));
        values.put("customdata", map.get("customdata"));
        values.put("time", map.get("time"));
        values.put("reportlat", map.get("reportlat"));
        values.put("reportlng", map.get("reportlng"));
        values.put("lac", map.get("lac"));
        values.put("cid", map.get("cid"));
        values.put("mcc", map.get("mcc"));
        values.put("mnc", map.get("mnc"));
        values.put("txnid", map.get("txnid"));
        values.put("licenceid", map.get("licenceid"));
        values.put("siteId", map.get("siteId"));
        values.put("flagobj", map.get("flagobj"));

        // Inserting Row
        try {
            // Same fields as a ticket plus flagobj. A failed row returns -1 rather than throwing.
            db.insert("issue", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getIssueData() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM issue";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 15 rely on the issue table column order, with flagobj last.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issuetypeid", cursor.getString(1));
                    ActMap.put("departmentid", cursor.getString(2));
                    ActMap.put("locationcode", cursor.getString(3));
                    ActMap.put("customdata", cursor.getString(4));
                    ActMap.put("time", cursor.getString(5));
                    ActMap.put("reportlat", cursor.getString(6));
                    ActMap.put("reportlng", cursor.getString(7));
                    ActMap.put("lac", cursor.getString(8));
                    ActMap.put("cid", cursor.getString(9));
                    ActMap.put("mcc", cursor.getString(10));
                    ActMap.put("mnc", cursor.getString(11));
                    ActMap.put("txnid", cursor.getString(12));
                    ActMap.put("licenceid", cursor.getString(13));
                    ActMap.put("siteId", cursor.getString(14));
                    ActMap.put("flagobj", cursor.getString(15));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }
    public String deleteissueData(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue  where uid=?";
        try {
            // Removes all issue rows with this uid. An unknown uid deletes nothing and still
            // returns "yes".
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public String deleteAllissueData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue";
        try {
            db.execSQL(selectQuery);
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized void insertissuecomment(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issueid", map.get("issueid"));
        values.put("comment",map.get("comment"));
        values.put("type",map.get("type"));
        values.put("txnid", map.get("txnid"));
        values.put("isTicket", map.get("isTicket"));


        // Inserting Row
        try {
            db.insert("issueComment", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getissuecomment() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM issueComment";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 5 rely on the issueComment column order matching the keys in
                    // insertissuecomment.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issueid", cursor.getString(1));
                    ActMap.put("comment", cursor.getString(2));
                    ActMap.put("type", cursor.getString(3));
                    ActMap.put("txnid", cursor.getString(4));
                    ActMap.put("isTicket", cursor.getString(5));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public String deleteissuecomment(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches comments by their own uid column, not by issueid.
        String selectQuery = "DELETE from issueComment  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public String deleteAllIssuecomment() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deletelargeimage = "DELETE from issueComment";
        try {
            db.execSQL(deletelargeimage);
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }

    public synchronized void DeleteRefImageFiles() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT  * FROM RefImage", null);
            // deleting the stored file of every row
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of RefImage holds the file path. Files go before the rows because
                    // once the rows are deleted the paths are gone; a missing file only makes
                    // delete() return false.
                    File file = new File(cursor.getString(1));
                    file.delete();

                }
                while (cursor.moveToNext());
            }


            cursor.close();
            // Reached only if every row was read without an exception, so a failure mid-loop keeps
            // the rows even though some files may already be gone.
            deleteAllRefImage();

        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized void insertRefImage(HashMap<String, String> map){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("file",map.get("file"));
            values.put("url",map.get("url"));
            db.insert("RefImage", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }
    }

    public void updateFile(String url,String file) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "UPDATE RefImage SET file=? where url=?";
        try {
            // Arguments follow the placeholders: the new file first, then the url that selects the
            // row.
            db.execSQL(selectQuery, new Object[]{file, url});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }



    public synchronized ArrayList<HashMap<String, String>> getRefImage(String file) {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM RefImage where file=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{file});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Column 0 of RefImage is read as the url and column 1 as the file.
                    // insertRefImage uses named columns, so it does not depend on this order.
                    ActMap.put("url", cursor.getString(0));
                    ActMap.put("file", cursor.getString(1));
                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<HashMap<String, String>> getRefImageByUrl(String url) {

            ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only the file column is selected, so index 0 is always the file path.
            Cursor cursor = db.query("RefImage", new String[]{"file"}, "url = ?", new String[]{url}, null, null, null);

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> ActMap = new HashMap<String, String>();
                        ActMap.put("file", cursor.getString(0));
                        ActList.add(ActMap);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
            return ActList;
    }

    public String deleteAllRefImage() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from RefImage ";
        try {
            db.execSQL(selectQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }




    public synchronized void insertlargeMediaChecklist(String medianame) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", medianame);
        // New rows start as 'uncompressed', which is what getUnCompressedVideoMedia filters on.
        values.put("coloumalpha", "uncompressed");
        // Same rule as the other media inserts: "/x/y.mp4" gives "y.mp4", and a path without '/'
        // is kept whole. A null argument throws before the try and reaches the caller.
        String name= medianame.substring(medianame.lastIndexOf("/") + 1);
        values.put("medianame", name);

        // Inserting Row
        try {
            db.insert("videosdb", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public void updateVideoCompressed(String medianame, String videofile) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();
        // The literal 'compresed' must stay spelled exactly as the filter in
        // getCompressedVideoMedia, or updated rows will no longer be found there. Rows are matched
        // by medianame and get a new mediafile path, so afterwards deleteVideofile must be given
        // that new path.
        selectQuery = "UPDATE videosdb SET coloumalpha='compresed',mediafile=? where medianame=?";
        try {
            db.execSQL(selectQuery, new Object[]{videofile, medianame});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }


    public String deleteVideofile(String medianame) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the mediafile column, not medianame, so the full stored path is expected here
        // despite the parameter name.
        String selectQuery = "DELETE from videosdb where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{medianame});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }




    public synchronized ArrayList<String> getUnCompressedVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Rows marked by insertlargeMediaChecklist and not yet passed through
        // updateVideoCompressed.
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'uncompressed'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Returns only the first column of each videosdb row.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<String> getCompressedVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'compresed'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }

        return ActList;
    }


    public synchronized ArrayList<String> getVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM videosdb";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public  synchronized void insertlargeMedia(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", map.get("mediafile"));
        String name=map.get("mediafile");
        // Derives medianame from the path, e.g. "/m/v.3gp" gives "v.3gp". A null mediafile throws
        // here, outside the try.
        String medianame= name.substring(name.lastIndexOf("/")+1);
        values.put("medianame", medianame);
        values.put("msguid", map.get("msguid"));
        // Logs the full path before inserting, even if the insert later fails.
        Log.i("Videolinks2",name);

        // Inserting Row
        try {
            db.insert("largemedia", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }



    public  synchronized void insertlargemedianew(HashMap<String, String> map) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The row is committed only if setTransactionSuccessful runs. A failed bind or execute
        // skips it, and endTransaction then rolls the insert back.
        db.beginTransaction();
        String name=map.get("mediafile");
       // Keeps the text after the last '/', e.g. "/a/b/clip.mp4" gives "clip.mp4". With no '/' the
       // index is -1 + 1 = 0, so the whole string is kept. A null mediafile throws before the try.
       String namme= name.substring(name.lastIndexOf("/")+1);

        String INSERT_ROW_SQL = "INSERT INTO largemedianew (mediafile,msguid,medianame) VALUES (?,?,?)";
        SQLiteStatement statement = db.compileStatement(INSERT_ROW_SQL);





            try {
                // bindString rejects a null value, so a missing mediafile or msguid throws here
                // and the insert is rolled back.
                statement.bindString(1, map.get("mediafile"));
                statement.bindString(2, map.get("msguid"));
                statement.bindString(3, namme);

                statement.execute();
                statement.clearBindings();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }

        db.endTransaction();


    }



    public synchronized int isLargeMediaSynced(String medname) {
        ArrayList<String> ActList = new ArrayList<String>();

        String selectQuery = "SELECT * FROM largemedia WHERE medianame=?";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{medname});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Only the row count is used. Zero means no largemedia row has this medianame,
                    // and it is also returned when the query fails.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }

        // The count can exceed 1 when the same medianame was inserted more than once.
        return ActList.size();
    }



    public synchronized String getlargeMediaByUid(String msguid){
        String result="false";
        String selectQuery = "SELECT * FROM largemedia where msguid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{msguid});
            if (cursor.moveToFirst()) {
                // Returns the string "true" if any row matches, else "false". A failed query also
                // gives "false".
                result = "true";
            }
            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return result;
    }

    public synchronized ArrayList<String> getlargeMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM largemedia";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Returns only the first column of each largemedia row.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public String deleteLargeMediafile(String mediafile) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the full stored path, so a bare medianame will not match.
        String selectQuery = "DELETE from largemedia where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{mediafile});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }

    public synchronized void insertMedia(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", map.get("mediafile"));
        String name=map.get("mediafile");
        // Same derivation as above; only the path and its last segment are stored.
        String medianame= name.substring(name.lastIndexOf("/")+1);
        values.put("medianame", medianame);

        // Inserting Row
        try {
            db.insert("media", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }



}
