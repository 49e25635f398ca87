package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Documents.sectionsmodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    public String deleteserversubmittedreports() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from serverreportssubmittedtable";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized JSONArray getserversubmittedreports(String scheduleid, String reportid, String slotid, String locationid, String scheduledon, boolean withscheduledon) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        JSONArray jsonarray = new JSONArray();
        String query = "";
        String[] args;
        if (withscheduledon) {
            query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(slotid), String.valueOf(locationid)};
        } else {
            query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(slotid), String.valueOf(locationid), String.valueOf(scheduledon)};
        }

        try {
            Cursor cursor = database.rawQuery(query, args);
            JSONObject json;
            if (cursor.moveToFirst()) {

                json = new JSONObject();
                do {

                    json = new JSONObject(cursor.getString(7));

                    jsonarray.put(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonarray;

    }


    public synchronized JSONArray getserversubmittedreportsAdhoc(String scheduleid, String reportid, String locationid, String scheduledon) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        JSONArray jsonarray = new JSONArray();


        String query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
        String[] args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(locationid), String.valueOf(scheduledon)};

        try {
            Cursor cursor = database.rawQuery(query, args);
            JSONObject json;
            if (cursor.moveToFirst()) {

                json = new JSONObject();
                do {

                    json = new JSONObject(cursor.getString(7));

                    jsonarray.put(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonarray;

    }


    public synchronized void insertAllSections(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO sections (id,name,createddate,datems) VALUES (?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("name")));
                stmt.bindString(3, getformatted(currentmessage.optString("createdOn")));
                stmt.bindString(4, "" + getSchCreatedDate(currentmessage.optString("createdOn")));

                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized void insertAllfiles(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("sectionId")));
                stmt.bindString(3, (currentmessage + ""));

                stmt.bindString(4, (getSchCreatedDate(currentmessage.optString("createdOn")) + ""));
                stmt.bindString(5, (getSchCreatedDate(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")) + ""));
                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }


    public synchronized void updateFiles(JSONArray allmessages, String id) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);
                if (id.equals(currentmessage.optString("sectionId"))) {
                    stmt.bindString(1, (currentmessage.optString("_id")));
                    stmt.bindString(2, (currentmessage.optString("sectionId")));
                    stmt.bindString(3, (currentmessage + ""));

                    stmt.bindString(4, (getSchCreatedDate(currentmessage.optString("createdOn")) + ""));
                    stmt.bindString(5, (getSchCreatedDate(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")) + ""));
                    stmt.execute();
                    stmt.clearBindings();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized ArrayList<filesmodel> getfiles(String id) {
        String query;
        ArrayList<filesmodel> al = new ArrayList<filesmodel>();
        query = "SELECT * FROM files where sectionid =?";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    filesmodel model = new filesmodel();

                    JSONObject currentmessage = new JSONObject(cursor.getString(2));
                    model.setFileid(cursor.getString(0));
                    model.setCreateddate(getformatted(currentmessage.optString("createdOn")));
                    model.setFilename(currentmessage.optString("title"));
                    model.setMaindoc(currentmessage.optJSONObject("currentVersion").optString("fileLink"));

                    model.setSuppdocs(currentmessage.optJSONObject("currentVersion").optJSONArray("attachments"));
                    model.setVersionnumber(currentmessage.optJSONObject("currentVersion").optString("version"));
                    model.setLastupdated(getformatted(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")));
                    al.add(model);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return al;
    }

    public synchronized ArrayList<sectionsmodel> getSsections() {
        String query;
        ArrayList<sectionsmodel> al = new ArrayList<sectionsmodel>();
        query = "SELECT sections.*,COUNT(files.sectionid) as filescount FROM sections LEFT JOIN files on files.sectionid=sections.id GROUP BY sections.id";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    sectionsmodel model = new sectionsmodel();
                    model.setId(cursor.getString(0));
                    model.setSectionname(cursor.getString(1));
                    model.setCreateddate(cursor.getString(2));
                    model.setCount(cursor.getString(4));
                    al.add(model);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return al;
    }

    public String deleteSections() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from sections";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deletefiles() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from files";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized void insertAllSitegroups(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO sitegroups (id,name,sitelist) VALUES (?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("name")));
                stmt.bindString(3, (currentmessage.optJSONArray("sites") + ""));


                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized ArrayList<HashMap<String, String>> getSiteGroupsfilter(String filter) {

        ArrayList<HashMap<String, String>> sitegroups = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // filter is a caller-supplied WHERE clause
        String query = "SELECT * FROM sitegroups where " + filter;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> sites = new HashMap<>();

                    sites.put("id", cursor.getString(0));
                    sites.put("name", cursor.getString(1));
                    sites.put("issitegroup", "true");
                    sites.put("sitelist", cursor.getString(2));

                    sitegroups.add(sites);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sitegroups;

    }

    public synchronized ArrayList<HashMap<String, String>> getSiteGroups() {

        ArrayList<HashMap<String, String>> sitegroups = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM sitegroups order by name COLLATE NOCASE ASC";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> sites = new HashMap<>();

                    sites.put("id", cursor.getString(0));
                    sites.put("name", cursor.getString(1));
                    sites.put("issitegroup", "true");
                    sites.put("sitelist", cursor.getString(2));

                    sitegroups.add(sites);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sitegroups;

    }

    public String deleteSiteGroups() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from sitegroups";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteWordOptions() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from wordOptions";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized void insertAllWordOptions(JSONObject worldOptions) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO wordOptions (key,value,lang) VALUES (?,?,?)");

        String key;
        Iterator<String> iterator = worldOptions.keys();

        try {
            for (; iterator.hasNext(); ) {
                key = iterator.next();
                String value = worldOptions.optString(key);
                stmt.bindString(1, (key));
                stmt.bindString(2, (value));
                stmt.bindString(3, ("en"));

                stmt.execute();
                stmt.clearBindings();

            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized String getWordOption(String key, String lang) {

        String returnword = "";


        String query;

        query = "SELECT * FROM wordOptions WHERE key =? and lang=?";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key), String.valueOf(lang)});
            if (cursor.moveToFirst()) {
                do {
                    returnword = cursor.getString(1);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnword;

    }


    public synchronized void insertMessageNotify(HashMap<String, String> values) {

        SQLiteDatabase database;

        database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("messageid", (values.get("messageid")));
        contentValues.put("msg", (values.get("msg")));
        try {


            database.insert("messageNotify", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String deleteMessaageNotify(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String deletelargemedia = "DELETE from messageNotify WHERE messageid=?";
            db.execSQL(deletelargemedia, new Object[]{String.valueOf(messageid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteLargeMedia() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String deletelargemedia = "DELETE from largemedia";
            db.execSQL(deletelargemedia);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized ArrayList<HashMap<String, String>> getMessageNotifyById(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT * FROM messageNotify WHERE messageid =?";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("msg", cursor.getString(1));

                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }


    public synchronized ArrayList<HashMap<String, String>> getCommentUserById(String messageid, String userid) {

        ArrayList<HashMap<String, String>> commentsList = new ArrayList<>();

        String query;

        query = "SELECT response_id,siteId,userid,commenttime,response FROM responses where messageid =? and userid=? and TYPE='comments' ORDER BY commenttime ASC";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid), String.valueOf(userid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("responseid", cursor.getString(0));
                    mapdata.put("siteId", cursor.getString(1));
                    mapdata.put("userId", cursor.getString(2));
                    mapdata.put("commenttime", cursor.getString(3));
                    mapdata.put("response", cursor.getString(4));
                    commentsList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commentsList;

    }

    public synchronized ArrayList<HashMap<String, String>> getAnswersList(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT response_id,siteId,userid,commenttime,response,time FROM responses where messageid =? and TYPE='answer' ORDER BY siteId ASC";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("responseid", cursor.getString(0));
                    mapdata.put("siteId", cursor.getString(1));
                    mapdata.put("userId", cursor.getString(2));
                    mapdata.put("commenttime", cursor.getString(3));
                    mapdata.put("response", cursor.getString(4));
                    mapdata.put("time", cursor.getString(5));
                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }

    public synchronized ArrayList<HashMap<String, String>> getMessageDetails(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT type,answertype,question,qvalues,sites,label,archived FROM messages where message_id =?";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("type", cursor.getString(0));
                    mapdata.put("answertype", cursor.getString(1));
                    mapdata.put("question", cursor.getString(2));
                    mapdata.put("qvalues", cursor.getString(3));
                    mapdata.put("sites", cursor.getString(4));
                    mapdata.put("label", cursor.getString(5));
                    mapdata.put("archived", cursor.getString(6));
                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }

    public synchronized void insertAllresponses(JSONArray messages) {

        SQLiteDatabase db;
        db = this.getWritableDatabase();

        long stopmillis, startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        Log.i("stopmillis", startmillis + "start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO responses (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject currentmessage = messages.optJSONObject(i);
                JSONArray responses = currentmessage.optJSONArray("responses");
                if (responses != null && responses.length() > 0) {
                    for (int k = 0; k < responses.length(); k++) {

                        JSONObject currentresponse = responses.getJSONObject(k);

                        stmt.bindString(1, (currentresponse.optString("messageId")));
                        stmt.bindString(2, (currentresponse.optString("_id")));
                        stmt.bindString(3, currentresponse.optJSONObject("response") + "");

                        stmt.bindString(4, (currentresponse.optString("userId")));
                        stmt.bindString(5, (currentresponse.optString("siteId")));
                        stmt.bindString(6, (currentresponse.optString("type")));
                        stmt.bindString(7, (Global.convertTimeFormat(currentresponse.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5)));
                        stmt.bindString(8, ("online"));
                        stmt.bindString(9, (Global.convertTimeFormat(currentresponse.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2)));
                        stmt.bindString(10, "" + getSchCreatedDate(currentresponse.optString("time")));
                        stmt.bindString(11, ("false"));

                        stmt.execute();
                        stmt.clearBindings();

                    }
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }

        stopmillis = System.currentTimeMillis() % 1000;

        Log.i("stopmillis", stopmillis + "");
        db.endTransaction();

    }


}
