package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    //insert messageusers data offline from msgs alone
    public synchronized void insertMessageUsersSingleMessage(JSONArray mu_array,String msgid) {
        // Logs only the milliseconds within the current second, so start and stop values are not
        // directly comparable across seconds.
        Log.i("messageUsers","insertMessageUsersSingleMessage");
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("msgusers offline sttime",""+System.currentTimeMillis() % 1000);
        db.beginTransaction();
        // All rows go through one transaction and one compiled statement, so a failure on any
        // element rolls back the whole batch, because setTransactionSuccessful is never reached.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers"
                + " (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
        try {

            for(int i=0;i<mu_array.length();i++) {
                JSONObject todo = mu_array.optJSONObject(i);
                stmt.bindString(3, todo.optString("_id"));
                stmt.bindString(1, "");
                stmt.bindString(2, msgid);

                // Statuses are compared as text; only the exact string "true" takes these
                // branches. A missing "answered", "delivered" or "read" object throws
                // NullPointerException, which rolls back the batch.
                if(todo.optJSONObject("answered").optString("status").matches("true")){
                    stmt.bindString(4, todo.optJSONObject("answered").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("read").optString("time"));
                }else{
                    stmt.bindString(4, todo.optJSONObject("answered").optString("status"));
                }
                if(todo.optJSONObject("delivered").optString("status").matches("true")){
                    stmt.bindString(6, todo.optJSONObject("delivered").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("delivered").optString("time"));
                }else{
                    stmt.bindString(6, todo.optJSONObject("delivered").optString("status"));
                }
                // The binds to index 7 run in order, so the last match wins: a true read status
                // overrides the delivered time, which overrides the time bound in the answered
                // branch.
                if(todo.optJSONObject("read").optString("status").matches("true")){
                    stmt.bindString(5, todo.optJSONObject("read").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("read").optString("time"));
                }else{
                    stmt.bindString(5, todo.optJSONObject("read").optString("status"));
                }
                stmt.execute();
                // Clearing bindings means index 7 (time) stays NULL for the next row unless one of
                // the status checks below binds it.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Log.e("msgofflinestop time",""+System.currentTimeMillis() % 1000);
        // endTransaction is outside the try so it runs after a caught failure too; without
        // setTransactionSuccessful it rolls back.
        db.endTransaction();
    }
    public synchronized void insertMessageUsers(HashMap<String,String> muDetail) {
        Log.i("messageUsers","insertMessageUsers");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", muDetail.get("id"));
        values.put("messageid", muDetail.get("messageid"));
        values.put("userid", muDetail.get("userid"));
        values.put("answered",muDetail.get("answered"));
        values.put("read",muDetail.get("read"));
        values.put("delivered",muDetail.get("delivered"));
        values.put("time",muDetail.get("time"));

        try{
            db.insert("messagesUsers", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String updateUsersStats(String msgid,String userid,String answerd,String read,String delivered){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messagesUsers SET answered=?,read=?,delivered=? WHERE messageid=? AND userid=?";
        try{
            db.execSQL(updateQuery, new Object[]{answerd, read, delivered, msgid, userid});
        }catch (Exception e){
            e.printStackTrace();
        }
        // Always returns "yes". Errors are only printed, so callers cannot tell whether the update
        // ran.
        return "yes";
    }


    public String updateDelivered(String msgid,String userid,String delivered,String sync,String time){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM messagesUsers where messageid =? AND userid=?";
        SQLiteDatabase db_select = this.getWritableDatabase();
        try{
            // This is an upsert by (messageid, userid): an existing row gets its sync, delivered
            // and time updated, otherwise a new row is inserted with answered and read set to
            // "false".
            Cursor c = db_select.rawQuery(selectQuery, new String[]{msgid, userid});
            if(c.moveToFirst()){
                String updateQuery="update messagesUsers SET sync=?,delivered=?,time=? WHERE messageid=? AND userid=?";
                try{
                    db.execSQL(updateQuery, new Object[]{sync, delivered, time, msgid, userid});
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("messageid", msgid);
                values.put("userid", userid);
                values.put("answered", "false");
                values.put("read", "false");
                values.put("delivered", "true");
                values.put("time", time);
                values.put("sync", sync);
                try{
                    db_select.insert("messagesUsers", null, values);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateMsgSyncStatus(String msgsId,String userId,String sync){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messagesUsers SET sync=? WHERE messageid=? AND userid=?";
        try{
            db.execSQL(updateQuery, new Object[]{sync, msgsId, userId});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateRead(String msgid,String userid,String read,String sync,String time){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM messagesUsers where messageid =? AND userid=?";
        SQLiteDatabase db_select = this.getWritableDatabase();
        try{
            // Same upsert as updateDelivered. A newly inserted row is also marked delivered, since
            // a read message counts as delivered.
            Cursor c = db_select.rawQuery(selectQuery, new String[]{msgid, userid});
            if(c.moveToFirst()){
                String updateQuery="update messagesUsers SET sync=?,read=?,time=? WHERE messageid=? AND userid=?";
                try{
                    db.execSQL(updateQuery, new Object[]{sync, read, time, msgid, userid});
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("messageid", msgid);
                values.put("userid", userid);
                values.put("answered", "false");
                values.put("read", "true");
                values.put("delivered", "true");
                values.put("time", time);
                values.put("sync", sync);
                try{
                    db_select.insert("messagesUsers", null, values);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteMsgusers(String msgid,String userid){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers WHERE messageid=? AND userid=?";
        try{
            db.execSQL(deleteQuery, new Object[]{msgid, userid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized HashMap<String,String> getAnsweredUser(String msgid,String userid) {
        String selectQuery = "SELECT * FROM messagesUsers WHERE messageid =? AND userid =?";
        SQLiteDatabase db = this.getWritableDatabase();
        HashMap<String, String> msguser_map = new HashMap<String,String>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid, userid});
            // When several rows match, each overwrites the map, so only the last row is kept. If
            // none match, the map is empty.
            if(c.moveToFirst()){
                do{
                    // Indices assume the column order id, messageid, userid, answered, read,
                    // delivered, time. Reordering the table breaks every reader in this class.
                    msguser_map.put("messageid",c.getString(1));
                    msguser_map.put("userid",c.getString(2));
                    msguser_map.put("answered",c.getString(3));
                    msguser_map.put("read",c.getString(4));
                    msguser_map.put("delivered",c.getString(5));
                }while(c.moveToNext());
            }
            // If rawQuery or iteration throws, the cursor is not closed here; the exception is
            // only printed.
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msguser_map;
    }
    public synchronized ArrayList<HashMap<String, String>> getAnswered(String msgid) {
        String selectQuery = "SELECT * FROM messagesUsers WHERE messageid =? AND answered ='true'";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> msguseranswered = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid});
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> msguseranswered_map = new HashMap<String,String>();
                    msguseranswered_map.put("messageid",c.getString(1));
                    msguseranswered_map.put("userid",c.getString(2));
                    msguseranswered_map.put("answered",c.getString(3));
                    msguseranswered_map.put("read",c.getString(4));
                    msguseranswered_map.put("delivered",c.getString(5));
                    msguseranswered_map.put("time",c.getString(6));
                    msguseranswered.add(msguseranswered_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msguseranswered;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllMessageUsers(String msgid) {
        String selectQuery = "SELECT * FROM messagesUsers where messageid =?";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid});
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> message_map = new HashMap<String,String>();
                    message_map.put("messageid",c.getString(1));
                    message_map.put("userid",c.getString(2));
                    message_map.put("answered",c.getString(3));
                    message_map.put("read",c.getString(4));
                    message_map.put("delivered",c.getString(5));
                    message_map.put("time",c.getString(6));
                    message_list.add(message_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return message_list;
    }

    public String updateMsgIdMsgusers(String msgid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the row id column. A row inserted with an empty id matches only an empty uid.
        String updateQuery="update messagesUsers SET messageid=? WHERE id=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid, uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized ArrayList<HashMap<String, String>> syncStatusMsgUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> syncstatus_mu_list = new ArrayList<HashMap<String,String>>();
        try{
            // Matches only the text 'true'. The maps carry no userid, so rows are identified only
            // by messageid.
            String selectQuery="SELECT * FROM messagesUsers WHERE sync='true'";
            Cursor c = db.rawQuery(selectQuery, null);
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> statusmu_map = new HashMap<String,String>();
                    statusmu_map.put("messageid",c.getString(1));
                    statusmu_map.put("read",c.getString(4));
                    statusmu_map.put("delivered",c.getString(5));
                    statusmu_map.put("time",c.getString(6));
                    syncstatus_mu_list.add(statusmu_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return syncstatus_mu_list;
    }

    public String deleteAllMsgusers(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers";
        try{
            db.execSQL(deleteQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteMsgusersByMsgId(String msgid){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers  where messageid =?";
        try{
            db.execSQL(deleteQuery, new Object[]{msgid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteMsgusers(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The concatenation yields the literal text 'null', so this keeps rows whose messageid is
        // the string "null", as well as rows with SQL NULL, because a comparison with NULL is
        // never true.
        String deleteQuery="DELETE from messagesUsers  where messageid !='"+null+"'";
        try{
            db.execSQL(deleteQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized void insertmyMessages(HashMap<String,String> message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_id", message.get("message_id"));
        values.put("expiry", message.get("expiry"));
        values.put("createdby", message.get("createdby"));
        values.put("archived", message.get("archived"));
        values.put("department",message.get("department"));
        values.put("sites",message.get("sites"));
        values.put("time",message.get("time"));
        values.put("offline",message.get("offline"));
        values.put("uid",message.get("uid"));
        values.put("label",message.get("label"));
        values.put("type",message.get("type"));
        values.put("attachment",message.get("attachment"));
        values.put("attachmentreq",message.get("attachmentreq"));
        // The map key "values" is stored in column qvalues, and "receiverid" in receiverId.
        values.put("qvalues",message.get("values"));
        values.put("timeinms",message.get("timeinms"));
        values.put("answertype",message.get("answertype"));
        values.put("users",message.get("users"));
        values.put("question",message.get("question"));
        values.put("percentage",message.get("percentage"));
        values.put("fraction",message.get("fraction"));
        values.put("responsePrivate",message.get("responsePrivate"));
        values.put("createdtime",message.get("createdtime"));
        values.put("attachmentfiletype",message.get("attachmentfiletype"));
        values.put("ccusers",message.get("ccusers"));
        values.put("groupid", message.get("groupid"));
        values.put("receiverId", message.get("receiverid"));

        try{
            db.insert("messages", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String updateMsgCcusers(String jCcUsers,String messageId){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET ccusers=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{jCcUsers, messageId});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized void insertAllMessages(JSONArray msg_array) {
        SQLiteDatabase db = this.getWritableDatabase();
        double msgUniqueStTime = System.currentTimeMillis();
        Log.e("msg users  start time",""+msgUniqueStTime % 1000);
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO messages"
                + " (message_id,expiry,createdby,archived,department,sites,time,offline,uid,label,type,attachment,attachmentreq,qvalues," +
                "timeinms,answertype,users,question,percentage,fraction,responsePrivate,createdtime,attachmentfiletype,ccusers) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {

            for(int i=0;i<msg_array.length();i++){
                JSONObject todo = msg_array.getJSONObject(i);
                stmt.bindString(1, todo.optString("_id"));
                if(todo.optString("expiry").isEmpty()){
                    stmt.bindString(2,"");
                }else {
                    stmt.bindString(2, todo.optString("expiry"));
                }
                stmt.bindString(3,todo.optString("createdBy"));
                Log.i("CRTDBY",todo.optString("createdby"));
                stmt.bindString(4, todo.optString("archived"));
                // optJSONArray returns null for a missing key, and ""+null stores the text "null"
                // instead of failing the bind.
                stmt.bindString(5, ""+ todo.optJSONArray("departments"));
                stmt.bindString(6, ""+todo.optJSONArray("sites"));
                stmt.bindString(7, todo.optString("updatedOn"));
                stmt.bindString(8, "online");
                stmt.bindString(9, todo.optString("uid"));
                // Only the first question supplies label, attachment, values and answer type. A
                // missing questions array throws and rolls back the batch.
                stmt.bindString(10,todo.optJSONArray("questions").optJSONObject(0).optString("label"));
                stmt.bindString(11, todo.optString("type"));
                stmt.bindString(12, todo.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
                stmt.bindString(13, todo.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
                stmt.bindString(14, ""+todo.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
                // getTimeinMilisecs throws NullPointerException when updatedOn does not match
                // Global.svtimeFormat1, which aborts and rolls back the whole batch.
                stmt.bindString(15, getTimeinMilisecs(todo.optString("updatedOn")));
                stmt.bindString(16, todo.optJSONArray("questions").optJSONObject(0).optString("type"));
                stmt.bindString(17,""+todo.optJSONArray("users"));
                stmt.bindString(18,""+ todo.optJSONArray("questions"));
                int l=todo.optJSONArray("users").length();

                // answeredBy must be a whole number as text. An empty value becomes ".0", which
                // parses as 0.0, but "3.5" becomes "3.5.0" and throws, rolling back the batch.
                double a=Double.parseDouble(todo.optString("answeredBy")+".0");
                double b=Double.parseDouble(l+".0");
                // Example: answeredBy "3" with 4 users gives a=3.0, b=4.0, p=75, stored as "75%"
                // and "3.0 / 4". The cast truncates, so 2 of 3 gives 66.
                int p=(int)((a/b)*100);
                stmt.bindString(19,String.format("%d",p)+"%");
                stmt.bindString(20,a+" / "+l);
                Log.i("resprivate", todo.optString("responsePrivate"));
                stmt.bindString(21,todo.optString("responsePrivate"));
                stmt.bindString(22,todo.optString("time"));
                // optString never returns null, so only the empty check decides. Missing
                // attachmentTypes stores "".
                if(todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes")!=null && !todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes").isEmpty()) {
                    stmt.bindString(23, "" + todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes"));
                }else {
                    stmt.bindString(23, "");
                }
                JSONArray usersArrays=new JSONArray();
                JSONArray ccUsersArr=new JSONArray();
                // Stores only the _id of each cc entry as a JSON array, e.g. two entries with ids
                // a and b become ["a","b"]. A missing or empty ccTo stores "[]".
                ccUsersArr=todo.optJSONArray("ccTo");
                if(ccUsersArr!=null && ccUsersArr.length()>0) {
                    for (int j = 0; j < ccUsersArr.length(); j++) {
                        usersArrays.put(ccUsersArr.optJSONObject(j).optString("_id"));
                    }
                    stmt.bindString(24,  "" + usersArrays);
                }else{
                    stmt.bindString(24,  "" + new JSONArray());
                }
                Log.i("ccuser+",todo.optJSONArray("ccusers")+"-"+i);
                stmt.execute();
                stmt.clearBindings();
            }
            // Reached only when every element binds and executes; any exception above skips it and
            // the batch is discarded.
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        long msgUniqueTimestop = System.currentTimeMillis() % 1000;
        // The transaction is ended before the message users are cleared and rebuilt, so those two
        // steps run even when the message batch was rolled back.
        db.endTransaction();
        // The old message-user rows must be removed before insertAllMessageUsers adds rows for the
        // same messages.
        deleteMsgusers();
        insertAllMessageUsers(msg_array);
    }
    /**
     * Returns epoch milliseconds as a string. On a parse failure parsed stays null and the return
     * throws NullPointerException.
     */
    String getTimeinMilisecs(String updatedtime) {
        Date parsed = null;
        SimpleDateFormat df = new SimpleDateFormat(Global.svtimeFormat1);
        try {
            parsed = df.parse(updatedtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed.getTime() + "";
    }
    public String updateMsgLatestTimenew(String messageid,String timeInsecs){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET  timeinms=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{timeInsecs, messageid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateMsgLatestTime(String messageid,String updatedtime,String timeInsecs){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET time=?, timeinms=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{updatedtime, timeInsecs, messageid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateMsgIdMsgs(String msgid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are found by uid, not message_id, so this replaces the message id and marks the row
        // online in one statement.
        String updateQuery="update messages SET message_id=?,offline='online' WHERE uid=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid, uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateArchivedMsgId(String msgid){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET archived='true' WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized HashMap<String,String> CheckMsgSynced(String uid) {
        String selectQuery = "SELECT * FROM messages where uid =?";
        HashMap<String, String> synced = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{uid});
            if(c.moveToFirst()){
                do{
                    synced.put("messageid",c.getString(1));
                    // Index 8 assumes offline is the ninth column of messages. With several rows
                    // for one uid, the last one wins, and an unknown uid gives an empty map.
                    synced.put("offline",c.getString(8));
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return synced;
    }

    public synchronized String getCcUsersFromMsg(String messageId) {
        String ccUsers="";
        String selectQuery = "SELECT * FROM messages where message_id =?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{messageId});
            if(c.moveToFirst()){
                // column 25 holds the cc users of the message
                ccUsers=c.getString(25);
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ccUsers;
    }
}
