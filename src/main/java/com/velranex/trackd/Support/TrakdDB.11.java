package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.DeptGroupData;
import com.velranex.trackd.DataModels.multisitemodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store for per-site and per-department counts, holiday sets and chat messages. Errors are
 * printed and swallowed, so callers get empty or partial results rather than exceptions.
 */
public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Always returns "yes", even when the delete failed.
     */
    public String deleteMultisitedata() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s = "DELETE from multisitedata ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteMultisiteDeptdata() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s = "DELETE from multisiteDeptdata ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized void insertMultisitedata(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO multisitedata (siteid,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc ) VALUES (?,?,?,?,?,?,?,?,?,? )");
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                pStmt.bindString(2, json.optString("totalToday"));
                pStmt.bindString(3, json.optString("totalScheduleSubmitted"));
                pStmt.bindString(4, json.optString("totalMissed"));
                pStmt.bindString(5, json.optString("totalPending"));
                pStmt.bindString(6, json.optString("totalFlagRaised"));
                pStmt.bindString(7, json.optString("totalIssueOpened"));
                pStmt.bindString(8, json.optString("totalReviewPending"));
                pStmt.bindString(9, json.optString("totalSubmittedLate"));
                pStmt.bindString(10, json.optString("totalAdhocSubmitted"));
                pStmt.execute();
                // The compiled statement is reused for every element, so bindings are cleared
                // after each row.
                pStmt.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The transaction is marked successful even when the loop threw, so rows bound before a
        // bad element stay committed. A missing key binds an empty string, which later makes
        // Integer.parseInt in getMultisitedata throw.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public synchronized void insertMultisiteDeptdata(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO multisiteDeptdata (departmentId,deptname,sitesarray,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc ) VALUES (?,?,?,?,?,?,?,?,?,?,?,? )");
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                pStmt.bindString(2, json.optString("name"));
                // If "sites" is absent this stores the text "null". getDeptData then fails
                // building a JSONArray from it, and the list stops at that row.
                pStmt.bindString(3, json.optJSONArray("sites")+"");
                pStmt.bindString(4, json.optString("totalToday"));
                pStmt.bindString(5, json.optString("totalScheduleSubmitted"));
                pStmt.bindString(6, json.optString("totalMissed"));
                pStmt.bindString(7, json.optString("totalPending"));
                pStmt.bindString(8, json.optString("totalFlagRaised"));
                pStmt.bindString(9, json.optString("totalIssueOpened"));
                pStmt.bindString(10, json.optString("totalReviewPending"));
                pStmt.bindString(11, json.optString("totalSubmittedLate"));
                pStmt.bindString(12, json.optString("totalAdhocSubmitted"));
                pStmt.execute();
                pStmt.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in insertMultisitedata, rows inserted before a failing element are still committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Returns departments sorted by name, ignoring case. The cursor indexes follow the column
     * order of the INSERT in insertMultisiteDeptdata. Column 1 fills both the group name and the
     * department name.
     */
    public synchronized  ArrayList<DeptGroupData> getDeptData() {
        ArrayList<DeptGroupData> itemlist = new ArrayList<DeptGroupData>();
        String selectQuery = "SELECT * FROM multisiteDeptdata order by deptname COLLATE NOCASE ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    DeptGroupData deptGroupData=new DeptGroupData();
                    deptGroupData.setDeptId(cursor.getString(0));
                    deptGroupData.setGroupname(cursor.getString(1));
                    deptGroupData.setDeptname(cursor.getString(1));
                    // Column 2 holds the sites array serialized as JSON text by
                    // insertMultisiteDeptdata.
                    deptGroupData.setSitesarray(new JSONArray(cursor.getString(2)));
                    deptGroupData.setTotaltoday(Integer.parseInt(cursor.getString(3)));
                    deptGroupData.setTotalsubmitted(Integer.parseInt(cursor.getString(4)));
                    deptGroupData.setMissed(cursor.getString(5));
                    deptGroupData.setPending(cursor.getString(6));
                    deptGroupData.setFlags(cursor.getString(7));
                    deptGroupData.setOpenissues(cursor.getString(8));
                    deptGroupData.setReviewpending(cursor.getString(9));
                    deptGroupData.setSubmittedlate(cursor.getString(10));
                    deptGroupData.setAdhoc(cursor.getString(11));
                    itemlist.add(deptGroupData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemlist;
    }

    /**
     * Returns the site models keyed by site id and, as a side effect, saves the summed counts
     * through Global. Synchronizing on this takes the same lock as the synchronized methods.
     */
    public HashMap<String, multisitemodel> getMultisitedata() {
        synchronized (this) {
            int totalsubmitted = 0, totaltoday = 0, totalmissed = 0;
            int totalflags = 0, totalissues = 0;
            int totalreviewpending = 0, totalsubmittedlate = 0, totaladhoc = 0;

            String selectQuery = "SELECT * FROM multisitedata";
            SQLiteDatabase db = this.getReadableDatabase();

            HashMap<String, multisitemodel> map = new HashMap<String, multisitemodel>();

            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        multisitemodel multi = new multisitemodel();

                        multi.setSiteid(cursor.getString(0));
                        Log.i("totaladhocdb", "0");
                        multi.setTotalToday(Integer.parseInt(cursor.getString(1)));
                        Log.i("totaladhocdb", "1");
                        multi.setTotalScheduleSubmitted(Integer.parseInt(cursor.getString(2)));
                        Log.i("totaladhocdb", "2");
                        multi.setTotalMissed(Integer.parseInt(cursor.getString(3)));
                        Log.i("totaladhocdb", "3");
                        multi.setTotalPending(Integer.parseInt(cursor.getString(4)));
                        Log.i("totaladhocdb", "4");
                        multi.setTotalFlagRaised(Integer.parseInt(cursor.getString(5)));
                        Log.i("totaladhocdb", "5");
                        multi.setTotalIssueOpened(Integer.parseInt(cursor.getString(6)));
                        Log.i("totaladhocdb", "6");
                        multi.setTotalReviewPending(Integer.parseInt(cursor.getString(7)));
                        Log.i("totaladhocdb", "7");
                        Log.i("totaladhocdb", cursor.getString(8));
                        multi.setTotalsubmittedlate(Integer.parseInt(cursor.getString(8)));
                        Log.i("totaladhocdb", "8");
                        multi.setTotaladhoc(Integer.parseInt(cursor.getString(9)));
                        Log.i("totaladhocdb", Integer.parseInt(cursor.getString(9))+"");

                        // Columns are parsed again here. A row with a non-numeric column throws
                        // before it is added to the map or the totals, and reading stops there.
                        totalmissed = totalmissed + Integer.parseInt(cursor.getString(3));
                        totaladhoc = totaladhoc + Integer.parseInt(cursor.getString(9));
                        totalsubmittedlate = totalsubmittedlate + Integer.parseInt(cursor.getString(8));
                        totalreviewpending = totalreviewpending + Integer.parseInt(cursor.getString(7));
                        totalflags = totalflags + Integer.parseInt(cursor.getString(5));
                        totalissues = totalissues + Integer.parseInt(cursor.getString(6));
                        totalsubmitted = totalsubmitted + Integer.parseInt(cursor.getString(2));
                        totaltoday = totaltoday + Integer.parseInt(cursor.getString(1));

                        // Rows are keyed by site id, so a later duplicate replaces the earlier
                        // model, but the running totals still count both rows.
                        map.put(cursor.getString(0), multi);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("totaladhocdb", "Exception");
                e.printStackTrace();
            }
            // The percentage is submitted over today for all sites, truncated toward zero: 45 of
            // 60 gives 75. If totaltoday is 0, a zero submitted count gives NaN, which the int
            // cast turns into 0, and any positive count gives Infinity, which becomes
            // Integer.MAX_VALUE. The counts are saved even after an exception, so they can cover
            // only the rows read before it.
            Global.saveallcounts((int) ((double) totalsubmitted / (double) totaltoday * 100.0) + "", totalreviewpending + "", totalissues + "", totalflags + "", totalmissed + "", totaladhoc + "", totalsubmittedlate + "");
            return map;
        }
    }

    /**
     * Each holiday becomes one row pairing the calendar's _id with the holiday's date string.
     */
    public synchronized void insertholidayset(JSONArray calids) {

        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // One ContentValues is reused for every row. Each insert overwrites both keys, so no value
        // carries over. These inserts run outside any transaction.
        for (int i = 0; i < calids.length(); i++) {
            JSONObject cal = new JSONObject();
            cal = calids.optJSONObject(i);
            // A calendar without a "holidays" array makes holiarray null. The length call below
            // then throws out of the method, and the holidays already inserted stay.
            JSONArray holiarray = cal.optJSONArray("holidays");
            for (int j = 0; j < holiarray.length(); j++) {
                JSONObject holi = new JSONObject();
                holi = holiarray.optJSONObject(j);

                values.put("setid", cal.optString("_id"));
                values.put("date", holi.optString("date"));
                try {
                    db1.insert("holidayset", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public String deleteHoliday(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s="DELETE from holidayset ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Matches the date as an exact string, so the caller must use the same format as the "date"
     * values stored by insertholidayset.
     */
    public synchronized boolean checkHoliday(String schid, String date) {
        String selectQuery = "SELECT * FROM holidayset WHERE setid=? AND date= ?";

        boolean isexist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{schid, date});
            isexist = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isexist;
    }

    public synchronized ArrayList<JSONObject> getofflinedeletechats() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<JSONObject> chatslist = new ArrayList<JSONObject>();
        try {
            // Selects local deletes not yet sent. deleteSync is stored as the text 'false' or
            // 'true', not as a boolean. Column 1 is chatid and column 6 is time, as in
            // getchatsoffline.
            String query = "SELECT * FROM chats WHERE TYPE='delete' AND deleteSync= 'false'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    JSONObject json=new JSONObject();
                    json.put("groupChatResponseId",cursor.getString(1));
                    json.put("time",cursor.getString(6));
                    chatslist.add(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return chatslist;
    }

    public synchronized void insertAllChats(JSONArray chats, String userid, String isgroup) {
        SQLiteDatabase db = this.getWritableDatabase();
        long timeinms = System.currentTimeMillis() % 1000;
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO chats (chatid,response,receiverid,senderuserid,TYPE,time,status,commentTime,timeinms,offlineUri,synctime,responsePrivate,deleteSync,deletedTime,isDeleted,isgroup,groupid,logType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < chats.length(); i++) {
                JSONObject json = chats.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                // The response array is stored as its JSON text. A missing array is stored as
                // "null".
                pStmt.bindString(2, json.optJSONArray("response") + "");
                pStmt.bindString(3, json.optString("receiverId"));
                pStmt.bindString(4, json.optString("userId"));
                pStmt.bindString(5, json.optString("type"));
                pStmt.bindString(6, json.optString("time"));
                // Rows from the server are marked "online". deleteChat removes only these rows,
                // which keeps locally created "offline" rows.
                pStmt.bindString(7, "online");
                pStmt.bindString(8, Global.convertTimeFormat(json.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                pStmt.bindString(9, getSchCreatedDate(json.optString("time")) + "");
                pStmt.bindString(10, "");
                pStmt.bindString(11, Global.convertTimeFormat(json.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                pStmt.bindString(12, "");
                pStmt.bindString(13, "");
                pStmt.bindString(14, "");
                pStmt.bindString(15, json.optString("isDeleted"));
                pStmt.bindString(16, isgroup);
                // Group chats are keyed by the server groupId. For a direct chat where the local
                // user is A, a message from A to B and a message from B to A both get the key
                // "AB", so both directions read back as one conversation.
                if (isgroup.equals("true")) {
                    pStmt.bindString(17, json.optString("groupId"));
                } else {
                    // direct chats are keyed by the local user's id followed by the other party's id
                    if (json.optString("userId").equals(userid))
                        pStmt.bindString(17, json.optString("userId") + "" + json.optString("receiverId"));
                    else
                        pStmt.bindString(17, json.optString("receiverId") + "" + json.optString("userId"));
                }
                pStmt.bindString(18, json.optString("logType"));
                pStmt.execute();
                pStmt.clearBindings();
            }
            // This runs only when every element is inserted, so any exception rolls back the whole
            // batch. The multisite inserts commit partial batches instead.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    public synchronized void insertchat(HashMap<String, String> map) {

        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // A key absent from the map gives null, which is stored as NULL in that column.
        values.put("uid", map.get("uid"));
        values.put("response", map.get("response"));
        values.put("receiverid", map.get("receiverid"));
        values.put("senderuserid", map.get("senderuserid"));
        values.put("TYPE", map.get("TYPE"));
        values.put("time", map.get("time"));
        values.put("status", map.get("status"));
        values.put("commentTime", map.get("commentTime"));
        values.put("timeinms", map.get("timeinms"));
        values.put("offlineUri", map.get("offlineUri"));
        values.put("synctime", map.get("synctime"));
        values.put("responsePrivate", map.get("responsePrivate"));
        values.put("deleteSync", map.get("deleteSync"));
        values.put("deletedTime", map.get("deletedTime"));
        values.put("isDeleted", map.get("isDeleted"));
        values.put("isgroup", map.get("isgroup"));
        values.put("groupid", map.get("groupid"));
        values.put("chatid", map.get("chatid"));
        values.put("logType", map.get("logType"));


        try {
            db1.insert("chats", null, values);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns chats still waiting to be sent. Column indexes 0 to 17 follow the table order: uid,
     * chatid, response, and so on. logType is not read here.
     */
    public synchronized ArrayList<ChatModel> getchatsoffline() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatModel> chatslist = new ArrayList<ChatModel>();
        try {
            String selectQuery = "SELECT * FROM chats  WHERE status='offline'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatModel chatModel = new ChatModel();
                    chatModel.setUid(cursor.getString(0));
                    chatModel.setChatid(cursor.getString(1));
                    chatModel.setResponse(cursor.getString(2));
                    chatModel.setReceiverid(cursor.getString(3));
                    chatModel.setSenderuserid(cursor.getString(4));
                    chatModel.setTYPE(cursor.getString(5));
                    chatModel.setTime(cursor.getString(6));
                    chatModel.setStatus(cursor.getString(7));
                    chatModel.setCommentTime(cursor.getString(8));
                    chatModel.setTimeinms(cursor.getString(9));
                    // Uri.parse throws on null, so rows without an offline URI keep the model's
                    // default.
                    if (cursor.getString(10) != null)
                        chatModel.setOfflineuri(Uri.parse(cursor.getString(10)));
                    chatModel.setSynctime(cursor.getString(11));
                    chatModel.setResponsePrivate(cursor.getString(12));
                    chatModel.setDeleteSync(cursor.getString(13));
                    chatModel.setDeletedTime(cursor.getString(14));
                    chatModel.setIsDeleted(cursor.getString(15));
                    chatModel.setIsgroup(cursor.getString(16));
                    chatModel.setGroupid(cursor.getString(17));
                    chatslist.add(chatModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatslist;
    }

    /**
     * Returns one conversation ordered by the timeinms column as stored. Unlike getchatsoffline,
     * this leaves uid unset and fills logType from column 18.
     */
    public synchronized ArrayList<ChatModel> getchats(String groupid) {

        String selectQuery = "SELECT * FROM chats  WHERE groupid=? ORDER BY timeinms";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatModel> chatslist = new ArrayList<ChatModel>();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupid});
            if (cursor.moveToFirst()) {
                do {
                    ChatModel chatModel = new ChatModel();
                    chatModel.setChatid(cursor.getString(1));
                    chatModel.setResponse(cursor.getString(2));
                    chatModel.setReceiverid(cursor.getString(3));
                    chatModel.setSenderuserid(cursor.getString(4));
                    chatModel.setTYPE(cursor.getString(5));
                    chatModel.setTime(cursor.getString(6));
                    chatModel.setStatus(cursor.getString(7));
                    chatModel.setCommentTime(cursor.getString(8));
                    chatModel.setTimeinms(cursor.getString(9));
                    if (cursor.getString(10) != null)
                        chatModel.setOfflineuri(Uri.parse(cursor.getString(10)));
                    chatModel.setSynctime(cursor.getString(11));
                    chatModel.setResponsePrivate(cursor.getString(12));
                    chatModel.setDeleteSync(cursor.getString(13));
                    chatModel.setDeletedTime(cursor.getString(14));
                    chatModel.setIsDeleted(cursor.getString(15));
                    chatModel.setIsgroup(cursor.getString(16));
                    chatModel.setGroupid(cursor.getString(17));
                    chatModel.setLogType(cursor.getString(18));
                    chatslist.add(chatModel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatslist;
    }

    public String updatedeleteChatFrmNotify(String chatid, String comment) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject json = new JSONObject();

        try {
            json.put("values", comment);
            json.put("type", "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces the response with a one-element array in the same JSON layout as server
        // responses. Only comment and feedback rows change. Setting deleteSync to 'true' keeps the
        // row out of getofflinedeletechats.
        String updatetest = "update chats SET response=?,isDeleted='true',deleteSync='true',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            db.execSQL(updatetest, new Object[]{"" + new JSONArray().put(json), chatid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteSyncchat(String chatid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // After this the delete is treated as synced and no longer returned by
        // getofflinedeletechats.
        String updatetest = "update chats SET deleteSync='true' WHERE chatid=? AND TYPE= 'delete'";
        try {
            db.execSQL(updatetest, new Object[]{chatid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    public String deleteChat(String groupid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the synced rows of one conversation. Offline rows for the same groupid
        // remain.
        String delete = "DELETE from chats WHERE status='online'AND groupid=?";
        try {
            db.execSQL(delete, new Object[]{groupid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteallChat() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String delete = "DELETE from chats";
            db.execSQL(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Walks every matching row and keeps the last chatid. Returns an empty string when no row has
     * this uid.
     */
    public synchronized String getchatid(String uid) {
        String selectQuery = "SELECT * FROM chats WHERE uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String chatid="";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
            if (cursor.moveToFirst()) {
                do {
                   chatid=cursor.getString(1);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatid;
    }


    public String deleteRchatwithuid(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String delete = "DELETE from chats WHERE uid=?";
        try {
            db.execSQL(delete, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

}
