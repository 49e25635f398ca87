package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import com.velranex.trackd.Messaging.responsemodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row readers use fixed getString indices that follow the responses table's column order: 1
 * messageid, 2 response_id, 3 response, 4 userid, 6 TYPE, 7 time, 8 status, 9 commentTime, 10
 * actualtime, 11 uid, 12 offlineUri, 18 isDeleted. Reordering the table's columns shifts every one
 * of them.
 */
public class TrakdDB extends SQLiteOpenHelper {
    synchronized public void insertAllResponsesSingleMessage(JSONArray response) {
        SQLiteDatabase db = getWritableDatabase();
        long start = System.currentTimeMillis() % 1000;
        // All rows go in one transaction. setTransactionSuccessful is reached only if every row
        // inserts, so any exception, including a null entry in the array, rolls the whole batch
        // back when endTransaction runs.
        db.beginTransaction();
        android.util.Log.i("stopmillis", start + "start");
        SQLiteStatement statement = db.compileStatement("INSERT INTO responses (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog,isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject responseObj = response.optJSONObject(i);
                statement.bindString(1, responseObj.optString("messageId"));
                statement.bindString(2, responseObj.optString("_id"));
                // A missing or non-object "response" is stored as the text "null" through the
                // string concatenation.
                statement.bindString(3, (responseObj.optJSONObject("response") + ""));
                statement.bindString(4, responseObj.optString("userId"));
                statement.bindString(5, responseObj.optString("siteId"));
                statement.bindString(6, responseObj.optString("type"));
                // The same server time is stored three ways: column 7 in one mobile format, column
                // 9 in another, and column 10 as getSchCreatedDate's value.
                statement.bindString(7, Global.convertTimeFormat(responseObj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                // Server rows start as online with responseLog false, so getofflineresponses skips
                // them and getsingleuserresponse can still find them.
                statement.bindString(8, "online");
                statement.bindString(9, Global.convertTimeFormat(responseObj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                statement.bindString(10, String.valueOf(getSchCreatedDate(responseObj.optString("time"))));
                statement.bindString(11, ("false"));
                statement.bindString(12, responseObj.optString("isDeleted"));
                statement.execute();
                // Clearing the bindings keeps one row's values from carrying over into the next
                // row.
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stop = System.currentTimeMillis() % 1000;
        android.util.Log.i("stopmillis", "" + stop);
        // endTransaction must run even after an exception, otherwise the database stays locked in
        // an open transaction.
        db.endTransaction();
    }

    synchronized public void insertresponses(HashMap<String, String> queryValues) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageid", queryValues.get("messageid"));
        contentValues.put("response_id", queryValues.get("response_id"));
        contentValues.put("response", queryValues.get("response"));
        contentValues.put("userid", queryValues.get("userid"));
        contentValues.put("siteId", queryValues.get("siteId"));
        contentValues.put("TYPE", queryValues.get("TYPE"));
        contentValues.put("time", queryValues.get("time"));
        contentValues.put("status", queryValues.get("status"));
        contentValues.put("commentTime", queryValues.get("commentTime"));
        contentValues.put("actualtime", queryValues.get("actualtime"));
        contentValues.put("uid", queryValues.get("uid"));
        contentValues.put("offlineUri", queryValues.get("offlineUri"));
        contentValues.put("responseLog", queryValues.get("responseLog"));
        contentValues.put("synctime", queryValues.get("synctime"));
        // isDeleted is always written as "false", whatever the map holds. Keys missing from the
        // map are stored as NULL.
        contentValues.put("isDeleted", "false");
        try {
            db.insert("responses", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String updateCurrentUserOfflineResponse(String messageid, String userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Once responseLog is 'true', getsingleuserresponse no longer returns these answer rows.
        String selectQuery = "update responses SET responseLog='true' WHERE messageid=? AND userid=? AND TYPE= 'answer'";
        try {
            db.execSQL(selectQuery, new Object[]{messageid, userID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "yes" even when the statement fails or matches no row. The other update and
        // delete methods do the same.
        return "yes";
    }

    public String updateResponse(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the local uid. Setting status to online takes the row out of
        // getofflineresponses.
        String selectQuery = "update responses SET response_id=?,response=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE= 'answer'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, Response, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateLog(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "update responses SET response_id=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE= 'logs'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatechat(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only comments and feedback rows match. Answer and logs rows have their own update
        // methods.
        String selectQuery = "update responses SET response_id=?,response=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE IN ('comments','feedback')";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, Response, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteFrmNotify(String ResponseId, String Response) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The stored response becomes {"values": Response}.
        JSONObject json = new JSONObject();
        String isDeleted = "true";
        String Deletesync = "true";
        try {
            json.put("values", Response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows match only while TYPE is still 'comments', and TYPE becomes 'delete', so a repeated
        // call changes nothing. deleteSync 'true' keeps the row out of getofflinedeleteresponses.
        String selectQuery = "update responses SET response=?,isDeleted=?,deleteSync=?,TYPE='delete',status='online' WHERE response_id=? AND TYPE= 'comments'";
        try {
            db.execSQL(selectQuery, new Object[]{json.toString(), isDeleted, Deletesync, ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteresponse(String ResponseId, String Response) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Here the stored response wraps ResponseId, and the Response argument is written to
        // deletedTime.
        JSONObject json = new JSONObject();
        String isDeleted = "true";
        String Deletesync = "false";
        try {
            json.put("values", ResponseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // deleteSync 'false' queues the row for getofflinedeleteresponses until updatedeleteSync
        // marks it.
        String selectQuery = "update responses SET response=?,isDeleted=?,deletedTime=?,deleteSync=?,TYPE='delete',status='online' WHERE response_id=? AND TYPE IN('comments','feedback')";
        try {
            db.execSQL(selectQuery, new Object[]{json.toString(), isDeleted, Response, Deletesync, ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteSync(String ResponseId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows already turned into TYPE 'delete' are affected.
        String selectQuery = "update responses SET deleteSync='true' WHERE response_id=? AND TYPE= 'delete'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    synchronized public String getresponseid(String uid) {
        String responseId = "";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE uid=?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{uid});
            if (cursor.moveToFirst()) {
                // When several rows share the uid, the last row read wins. Returns "" when none
                // match or on error.
                do {
                    responseId = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    synchronized public JSONObject getsingleuserresponse(String messageid, String userid) {
        JSONObject resultArray = new JSONObject();
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE userid=? AND messageid=? AND TYPE='answer' AND responseLog='false'";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{userid, messageid});
            if (cursor.moveToFirst()) {
                // The last matching row's JSON is kept. Invalid JSON stops the loop, and the
                // object parsed before that, or an empty one, is returned.
                do {
                    String response = cursor.getString(3);
                    resultArray = new JSONObject(response);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public String getSystemLog(String messageid) {
        String values = "";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? AND TYPE IN ('systemlogs')  ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            // Only the first row in actualtime order is read. Returns "" when there is no row or
            // no "values" key.
            if (cursor.moveToFirst()) {
                String response = cursor.getString(3);
                JSONObject response_obj = new JSONObject(response);
                values = response_obj.optString("values");
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    synchronized public ArrayList<responsemodel> getresponsesnew(String messageid, String createdDate) {
        ArrayList<responsemodel> resultArray = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // The header entry is always first, even when no rows match or the query fails. It carries
        // createdDate as its time.
        responsemodel header = new responsemodel();
        header.setType("header");
        header.setTime(createdDate);
        header.setIsDeleted("false");
        resultArray.add(header);
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? AND TYPE IN ('comments','logs','delete','feedback')  ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {
                    responsemodel model = new responsemodel();
                    model.setMessageid(cursor.getString(1));
                    model.setResponse(cursor.getString(3));
                    model.setUserid(cursor.getString(4));
                    model.setType(cursor.getString(6));
                    model.setTime(cursor.getString(7));
                    model.setStatus(cursor.getString(8));
                    model.setCommenttime(cursor.getString(9));
                    model.setActualtime(cursor.getString(10));
                    model.setUid(cursor.getString(11));
                    model.setResponseId(cursor.getString(2));
                    model.setIsDeleted(cursor.getString(18));
                    // Only a stored offlineUri is parsed. Otherwise the model keeps its default.
                    if (cursor.getString(12) != null)
                        model.setOfflineUri(Uri.parse(cursor.getString(12)));
                    resultArray.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<JSONObject> getofflineresponses() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<JSONObject> resultArray = new ArrayList<>();
        try {
            // These are answer rows not yet confirmed by the server. updateResponse sets them
            // online.
            Cursor c = database.rawQuery("SELECT * FROM responses WHERE status='offline' And TYPE = 'answer'", null);
            if (c.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId", c.getString(1));
                    object.put("type", c.getString(6));
                    object.put("time", c.getString(14));
                    // Invalid response JSON stops the loop, and only the rows built before it are
                    // returned.
                    object.put("response", new JSONObject(c.getString(3)));
                    object.put("uid", c.getString(11));
                    resultArray.add(object);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<JSONObject> getofflinedeleteresponses() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<JSONObject> resultArray = new ArrayList<>();
        try {
            // Pending deletions. updatedeleteSync removes each one from this list.
            Cursor c = database.rawQuery("SELECT * FROM responses WHERE TYPE='delete' AND deleteSync= 'false'", null);
            if (c.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId", c.getString(1));
                    object.put("type", c.getString(6));
                    object.put("time", c.getString(17));
                    object.put("response", new JSONObject(c.getString(3)));
                    resultArray.add(object);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<responsemodel> getresponses(String messageid) {
        ArrayList<responsemodel> resultArray = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {
                    responsemodel model = new responsemodel();

                    model.setMessageid(cursor.getString(1));
                    model.setResponse(cursor.getString(3));
                    model.setUserid(cursor.getString(4));
                    model.setType(cursor.getString(6));
                    model.setTime(cursor.getString(7));
                    model.setStatus(cursor.getString(8));
                    model.setCommenttime(cursor.getString(9));
                    model.setActualtime(cursor.getString(10));
                    if (cursor.getString(12) != null)
                        model.setOfflineUri(Uri.parse(cursor.getString(12)));
                    resultArray.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public String getlastresponseid() {
        String LastResponseid = "";
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM responses WHERE status='online'ORDER BY actualtime", null);
            // moveToLast followed by moveToNext reads exactly one row, the latest by actualtime,
            // so the loop body runs once.
            if (cursor.moveToLast()) {
                do {
                    LastResponseid = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return LastResponseid;
    }

    /**
     * Returns 1 if any row has this response_id, and 0 if none does or the query fails.
     */
    synchronized public int checkResponseinDB(String msgId) {
        int hasTask = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE response_id=?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{msgId});
            if (cursor.moveToFirst()) {

                hasTask = 1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    synchronized public String checkuidinDB(String responseId) {
        String uid = "";
        // The argument is compared with the uid column. The first match's column 13 is returned,
        // or "" if there is no match.
        String selectQuery = "SELECT * FROM responses WHERE uid=?";
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{responseId});
            if (c.moveToFirst()) {

                uid = c.getString(13);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    public String deleteUidresponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteExistingResponse(String messageID, String UserID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE messageid=? AND userid=? AND TYPE='answer'";
        try {
            db.execSQL(deleteQuery, new Object[]{messageID, UserID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteAllresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Offline rows are kept, so unsent local responses survive this clear.
            String deleteQuery = "DELETE from responses WHERE status='online'";
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteResponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteResponsesByMessageId(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Offline rows for the message are kept, as in deleteAllresponses.
        String deleteQuery = "DELETE from responses WHERE status='online' AND messageid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row, including offline ones still waiting to be sent.
            String deleteQuery = "DELETE from responses";
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    synchronized public void insertAllMessageUsers(JSONArray array) {
        android.util.Log.i("messageUsers", "insertAllMessageUsers");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // One transaction for the whole array. A missing delivered, read or answered object on any
        // user throws and rolls back every row.
        SQLiteStatement statement = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");

        try {

            for (int i = 0; i < array.length(); i++) {

                JSONObject messageobj = array.optJSONObject(i);
                JSONArray userarray = messageobj.optJSONArray("users");

                if (userarray != null) {

                    if (userarray.length() > 0) {
                        for (int j = 0; j < userarray.length(); j++) {
                            JSONObject indexObj = userarray.getJSONObject(j);
                            // id is always bound as an empty string here.
                            statement.bindString(1, "");
                            statement.bindString(2, messageobj.optString("_id"));
                            statement.bindString(3, indexObj.optString("_id"));
                            // matches needs the whole status to be exactly "true".
                            if (indexObj.optJSONObject("delivered").optString("status").matches("true")) {

                                statement.bindString(6, indexObj.optJSONObject("delivered").optString("status"));
                                statement.bindString(7, indexObj.optJSONObject("delivered").optString("time"));
                            } else {

                                statement.bindString(6, indexObj.optJSONObject("delivered").optString("status"));
                            }
                            if (indexObj.optJSONObject("read").optString("status").matches("true")) {

                                statement.bindString(5, indexObj.optJSONObject("read").optString("status"));
                                // The time column is overwritten by each true status in turn:
                                // delivered, then read, then answered. When none is true it stays
                                // unbound, and clearBindings leaves it NULL.
                                statement.bindString(7, indexObj.optJSONObject("read").optString("time"));
                            } else {

                                statement.bindString(5, indexObj.optJSONObject("read").optString("status"));
                            }
                            if (indexObj.optJSONObject("answered").optString("status").matches("true")) {

                                statement.bindString(4, indexObj.optJSONObject("answered").optString("status"));
                                // The answered branch writes read.time again, so the stored time
                                // comes from read.
                                statement.bindString(7, indexObj.optJSONObject("read").optString("time"));
                            } else {

                                statement.bindString(4, indexObj.optJSONObject("answered").optString("status"));
                            }
                            statement.execute();
                            statement.clearBindings();
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stop = System.currentTimeMillis();
        android.util.Log.e("msg users stop time", "" + (double) stop % 1000);
        db.endTransaction();
    }

    synchronized public void insertMessageUsersSingleMessageOffline(JSONArray array, String msgid) {
        android.util.Log.i("messageUsers", "insertMessageUsersSingleMessageOffline");
        SQLiteDatabase db = getWritableDatabase();
        android.util.Log.e("msgusers offline sttime", "" + (System.currentTimeMillis() % 1000));
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
        try {

            android.util.Log.e("usrrs ", "" + array.length());

            for (int j = 0; j < array.length(); j++) {
                // A null element throws here and rolls back the batch.
                String id = array.opt(j).toString();
                // msgid is bound to the id column, and messageid is left empty.
                statement.bindString(1, msgid);
                statement.bindString(2, "");
                statement.bindString(3, id);
                // Offline recipients start with every flag "false" and an empty time.
                statement.bindString(4, "false");
                statement.bindString(5, "false");
                statement.bindString(6, "false");
                statement.bindString(7, "");
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.e("msgofflinestop time", "" + (System.currentTimeMillis() % 1000));
        db.endTransaction();
    }


}
