package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Notifications.notificationsmodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper over the local groups, chats, notifications and submitted-report tables. Flags
 * are stored as the text 'true'/'false' or 'online'/'offline'. Write methods log exceptions
 * instead of throwing, and the ones returning String always return "yes".
 */
public class TrakdDB extends SQLiteOpenHelper {


    /**
     * Marks a comment or feedback chat as deleted. The response is replaced with a one-element
     * array in the same shape that getgroupsinChatpage reads with optJSONObject(0). TYPE becomes
     * 'delete', so a second call for the same chatid matches no rows. It always returns "yes",
     * even when the update throws.
     */
    public  String updatedeletechat(String chatid, String deletetime){
        SQLiteDatabase db = this.getWritableDatabase();

        JSONObject res=new JSONObject();
        JSONArray resarray=new JSONArray();
        try {
            res.put("values","You deleted the message");
            res.put("type","text");
            res.put("refAttachment","");
            resarray.put(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String updatesql = "update chats SET response=?"+",isDeleted='true',deletedTime=?,deleteSync='false',TYPE='delete',status='online' "+ "WHERE chatid=? AND TYPE IN('comments','feedback')";

        try {

            // For example, this binds [{"values":"You deleted the
            // message","type":"text","refAttachment":""}].
            db.execSQL(updatesql, new Object[]{""+resarray, String.valueOf(deletetime), String.valueOf(chatid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }
    /**
     * Updates every row sharing this uid and marks it 'online'.
     */
    public  String updatechatid(String chatidupdated,String uid,String timeupmupdated){

        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update chats SET chatid=?"+",status='online',time=? "+ "WHERE uid=?";
        try {
            // String.valueOf on a null String gives "null", so a null argument matches rows whose
            // column holds that text.
            db.execSQL(updatesql, new Object[]{String.valueOf(chatidupdated), String.valueOf(timeupmupdated), String.valueOf(uid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }


    public  String updategroupIdgroups(String groupid,String uid){

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on uid because that is the key a locally created row has before it receives a
        // groupid.
        String updatesql = "update CreateGroup SET groupid=?"+",status='online' "+ "WHERE uid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(groupid), String.valueOf(uid)});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public  String updateGroupLatestTime(String groupid,String timeupmupdated, String lastresponse){
        SQLiteDatabase db = this.getWritableDatabase();
        // timeinmaupdated is the sort key for getgroupsinChatpage, so changing it moves the group
        // in that list.
        String updatesql = "update CreateGroup SET timeinmaupdated=?, "
                           +"lastresponse=?"+" "+ "WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(timeupmupdated), String.valueOf(lastresponse), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }



    /**
     * receiverid is bound only for one-to-one rows (isgroup "false"), so it stays NULL for groups.
     * bindString rejects null, so every other argument must be non-null or the row is not
     * inserted.
     */
    public synchronized  void insertgroup(String uid, String groupid, String createdby, String groupname, String createdon, String usersarray, String status, String isgroup, String lastreponse, String timeupdated, String timeinmscreated, String receiverId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        try {
            insert.bindString(1, uid);
            insert.bindString(2, groupid);
            insert.bindString(3, createdby);
            insert.bindString(4, groupname);
            insert.bindString(5, createdon);
            insert.bindString(6, usersarray);
            insert.bindString(7, status);
            insert.bindString(8, isgroup);
            insert.bindString(9, lastreponse);
            insert.bindString(10, timeupdated);
            insert.bindString(11, timeinmscreated);
            if(isgroup.equals("false")){
                insert.bindString(12, receiverId);
            }
            insert.execute();
            insert.clearBindings();
        }catch(Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }



    public synchronized ArrayList<Groupmodel> getgroupsinChatpage(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();


        try{


            // The subquery uses a bare MAX() with GROUP BY groupid, so SQLite takes the other chat
            // columns from the row with the largest timeinms. That gives the latest chat per
            // group. Groups with no chats still appear through the LEFT JOIN, but all their c.*
            // columns are NULL.
            Cursor cursor = db.rawQuery("SELECT uid,CreateGroup.groupid,createdby,groupname,createdon,usersarray,status,isgroup,timeinmaupdated,lastresponse,createGroup.receiverid,c.chat_senderuserid,c.chat_receiverid,c.chat_response,c.chat_timeinms,lastresponse,c.groupid,c.chat_type FROM CreateGroup  LEFT JOIN (SELECT receiverid as chat_receiverid,senderuserid as chat_senderuserid,response as chat_response,TYPE as chat_type,MAX(timeinms) as chat_timeinms,groupid FROM 'chats' GROUP BY groupid) c on CreateGroup.groupid=c.groupid ORDER BY  timeinmaupdated DESC", null);


            if(cursor.moveToFirst()){
                do{

                    int mother = cursor.getColumnIndex("chat_response");

                    Groupmodel groupmodel = new Groupmodel();
                    // These indexes follow the SELECT list above, not the table layout. Index 15
                    // repeats lastresponse and 16 is the chat's groupid, so reordering the select
                    // list means renumbering every getString here.
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodel.setUpdatedtime(cursor.getString(8));
                    groupmodel.setLastresponse(cursor.getString(9));
                    groupmodel.setReceiverid(cursor.getString(10));

                    String senderid = cursor.getString(11);
                    String receiverid = cursor.getString(12);
                    String chatresponse = cursor.getString(13);


                    try {
                        // groups without any chat have no joined chat row
                        if(cursor.getString(11)!=null){
                            JSONObject latestchat = new JSONObject();
                            latestchat.put("senderid", cursor.getString(11));
                            latestchat.put("receiverid", cursor.getString(12));
                            latestchat.put("latestchattime", cursor.getString(14));
                            latestchat.put("type", cursor.getString(17));
                            // The response column holds a JSON array, and only its first element
                            // is kept. If the text is not JSON, the exception is swallowed and
                            // this row is still added without a lastresponsenew value.
                            latestchat.put("response", new JSONArray(cursor.getString(13)).optJSONObject(0));
                            groupmodel.setLastresponsenew(""+latestchat);
                        }
                        else {
                            groupmodel.setLastresponsenew("");
                        }
                    }catch (Exception ex){

                    }


                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }




    /**
     * getCount is the total row count. count stays 0 when the table is empty.
     */
    public synchronized int getChatgroupsCount(){
        int count=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup", null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }



    public synchronized ArrayList<Groupmodel> getgroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();
        try{
            // isgroup holds the text 'true' or 'false', as written by insertAllGroup.
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup WHERE " + " isgroup = 'true' "+" ORDER BY timeinmscreated DESC", null);
            if(cursor.moveToFirst()){
                do{
                    Groupmodel groupmodel = new Groupmodel();
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodel.setLastresponse(cursor.getString(8));
                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }


    public synchronized HashMap<String, String> getgroup(String groupid){
        String query = "SELECT * FROM CreateGroup WHERE "+" groupid =?";
        SQLiteDatabase db = this.getWritableDatabase();

        HashMap<String, String> group=new HashMap<>();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(groupid)});
            if(cursor.moveToFirst()){
                // Positions assume the table columns run uid, groupid, createdby, groupname,
                // createdon, usersarray, status, isgroup. The map is empty when no row matches,
                // and only the first match is read. The "userary" key is read by callers as it
                // stands.
                group.put("groupid",cursor.getString(1));
                group.put("createdby",cursor.getString(2));
                group.put("groupname",cursor.getString(3));
                group.put("createdon",cursor.getString(4));
                group.put("userary",cursor.getString(5));
                group.put("status",cursor.getString(6));
                group.put("isgroup",cursor.getString(7));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return group;
    }
    public synchronized ArrayList<Groupmodel> getgroupsoffline(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup WHERE " + " status = 'offline' ", null);
            if(cursor.moveToFirst()){
                do{
                    Groupmodel groupmodel = new Groupmodel();
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }


    public  synchronized String getGroupUsers(String groupid)
    {
        String users="";
        String query = "SELECT * FROM CreateGroup WHERE "+" groupid = ? ";
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(query, new String[]{String.valueOf(groupid)});
        if(cursor.moveToFirst())
        {
            // Column 5 is the usersarray JSON text. The method returns "" when no group matches.
            users= cursor.getString(5);
        }
        cursor.close();
        return users;
    }


    public  synchronized boolean checkGroupSynced(String uid)
    {
        boolean issynced=false;
        String query = "SELECT * FROM CreateGroup WHERE "+" uid = ? ";
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(query, new String[]{String.valueOf(uid)});
        if(cursor.moveToFirst())
        {
            // The group counts as synced only when its status is 'online'. The method returns
            // false when no row has this uid.
            if(cursor.getString(6).equals("online")){
                issynced= true;
            }
        }
        cursor.close();
        return issynced;
    }



    public  String updateGroupname(String groupid,String groupname){
        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update CreateGroup SET " +" groupname=? WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(groupname), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }

    public  String updateGroupUser(String groupid,String usersarray){
        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update CreateGroup SET usersarray=?"+" WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(usersarray), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }


    public synchronized String getGroupid(String uid){

        String groupid="";
        String query="SELECT * FROM CreateGroup WHERE "+" uid = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(uid)});
        if(cursor.moveToFirst()){
            // Returns "" when no row matches or the groupid is null or empty.
            if(cursor.getString(1)!=null&&!cursor.getString(1).isEmpty()){
                groupid=cursor.getString(1);
            }
        }
        cursor.close();

        return groupid;
    }

    /**
     * Inserts a whole server batch in one transaction. setTransactionSuccessful is reached only
     * after every row executes, so any exception rolls back the entire batch.
     * optBoolean("isGroup") is false when the key is missing, so such entries are stored as
     * one-to-one chats.
     */
    public synchronized void insertAllGroup(JSONArray groups, String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String groupidd="";
        String namm="";
         String crby="";
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid,groupidindividual)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");


        try {
            for(int i=0;i<groups.length();i++){
                JSONObject group=groups.getJSONObject(i);
                insert.bindString(1, "");
                if(group.optBoolean("isGroup")) {
                    insert.bindString(2, group.optString("_id"));
                }
                else{
                    if(group.optString("receiverId").equals(uid)){
                        // A one-to-one groupid is the local uid followed by the other party's id.
                        // For example, uid "u1" with createdBy "u2" and receiverId "u1" stores
                        // groupid "u1u2" and receiverid "u2".
                        insert.bindString(2, uid+group.optString("createdBy"));

                    }
                    else{
                        insert.bindString(2, uid+group.optString("receiverId"));

                    }

                    }

                insert.bindString(3, group.optString("createdBy"));

                if(group.optBoolean("isGroup")) {
                        insert.bindString(4, group.optString("name"));
                }
                else{
                    if(group.optString("receiverId").equals(uid) ) {
                        groupidd=group.optString("_id");
                        // These three values are read only by the log in the catch block. They
                        // hold the last one-to-one chat in which this user was the receiver.
                        namm= Global.getUsernameFromUsermap(group.optString("createdBy"));
                        crby=group.optString("createdBy");
                             if(Global.getUsernameFromUsermap(group.optString("createdBy"))!=null){
                                 insert.bindString(4, Global.getUsernameFromUsermap(group.optString("createdBy")));
                             }
                             else {
                                 insert.bindString(4, "No user found");
                             }
                    }
                    else {
                        if(Global.getUsernameFromUsermap(group.optString("receiverId"))!=null){
                            insert.bindString(4,Global.getUsernameFromUsermap(group.optString("receiverId")));
                        }
                        else {
                            insert.bindString(4, "No user found");
                        }
                    }
                }
                  insert.bindString(5, group.optString("updatedOn"));
                // Concatenating a missing array stores the text "null", not an empty string.
                insert.bindString(6, ""+group.optJSONArray("users"));
                    insert.bindString(7, "online");
                    if(group.optBoolean("isGroup"))
                        insert.bindString(8,"true");
                    else
                        insert.bindString(8,"false");
                insert.bindString(9, "");
                 // lastresponse stays "" unless lastResponse is a JSON object.
                 if(group.optJSONObject("lastResponse")!=null){
                     insert.bindString(9,""+group.optJSONObject("lastResponse"));
                 }

                insert.bindString(10, getTimeinMilisecs(group.optString("updatedOn")));
                insert.bindString(11, getTimeinMilisecs(group.optString("createdOn")));
                if(group.optBoolean("isGroup")) {
                    insert.bindString(12, "");
                }
                else{
                    if(group.optString("receiverId").equals(uid)){
                        insert.bindString(12  ,  group.optString("createdBy"));

                    }
                    else{
                        insert.bindString(12,group.optString("receiverId"));

                    }

                }
                // Column 13, groupidindividual, is never bound, so it is inserted as NULL. Column
                // 1, uid, is always "".
                insert.execute();
                insert.clearBindings();

            }
            db.setTransactionSuccessful();

        }catch (Exception e){
            Log.i("exceptioningroupdb", groupidd+" - "+namm+crby);

            e.printStackTrace();
        }

        db.endTransaction();
    }


    /**
     * Removes only rows with status 'online' and keeps 'offline' rows, which are the ones
     * getgroupsoffline returns and checkGroupSynced reports as not synced.
     */
    public String DeleteGroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from CreateGroup WHERE status = 'online' ");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }


    /**
     * Unlike DeleteGroups, this also removes 'offline' rows.
     */
    public String DeleteallGroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{

            db.execSQL("DELETE from CreateGroup");

        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }


    /**
     * New rows get isnew "false", and that value means unread. getNewnotifications counts "false",
     * and UpdateReadForNotifications sets every row to "true".
     */
    public synchronized  void insertnotifications(String type, String title, String siteid, String descrp, String timeinme,String isticketissue,JSONObject messageobject,String messagetype,String issueid,String sectionid,String sectionname){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO notifications (type,title,descrp,siteid,timeinms,isTicketIssue,isnew,messageobject,messagetype,issueid,sectionid,sectionname)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            insert.bindString(1,type);
            insert.bindString(2,title);
            insert.bindString(3,descrp);
            insert.bindString(4,siteid);
            insert.bindString(5,timeinme);
            insert.bindString(6,isticketissue);
            insert.bindString(7,"false");
            // A null messageobject is stored as the text "null", which getnotifications cannot
            // parse as a JSONObject.
            insert.bindString(8,""+messageobject);
            insert.bindString(9,""+messagetype);
            insert.bindString(10,""+issueid);
            insert.bindString(11,""+sectionid);
            insert.bindString(12,""+sectionname);



            insert.execute();
            insert.clearBindings();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public  String UpdateReadForNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks every notification read. There is no per-row filter.
        String query = "UPDATE notifications  SET "+"isnew ='true'";
        try{
            db.execSQL(query);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized int getNewnotifications(){
        int count=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The query already filters unread rows, so getCount is the unread total. It is 0 when
            // there are none.
            Cursor cursor = db.rawQuery("SELECT * FROM notifications WHERE isnew ='false'", null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public synchronized ArrayList<notificationsmodel> getnotifications(){
        ArrayList<notificationsmodel> notificationsArray=new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM notifications ORDER BY timeinms DESC", null);

            if(cursor.moveToFirst()){

                do{
                    notificationsmodel notification=new notificationsmodel();
                    // Positions assume the table's column order: type, title, descrp, siteid,
                    // timeinms, isTicketIssue, isnew, messageobject, messagetype, issueid,
                    // sectionid, sectionname.
                    notification.setType(cursor.getString(0));
                    notification.setTitle(cursor.getString(1));
                    notification.setText(cursor.getString(2));
                    notification.setSiteid(cursor.getString(3));
                    notification.setTime(cursor.getString(4));
                    notification.setIsTicketissue(cursor.getString(5));
                    notification.setIsnew(cursor.getString(6));
                    // A parse failure here leaves the loop. The caller then gets only the
                    // notifications read before the failing row, and the cursor stays open.
                    notification.setMessageObject(new JSONObject(cursor.getString(7)));
                    notification.setMessagetype(cursor.getString(8));
                    notification.setIssueid(cursor.getString(9));
                    notification.setSectionid(cursor.getString(10));
                    notification.setSectionname(cursor.getString(11));

                    notificationsArray.add(notification);


                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return notificationsArray;
    }

    public String DeleteNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from notifications");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }

// =================================================Dash Scheduled Submitted Reports Table ===========================================


    public synchronized  void insertSchDashsubmittedreports(JSONArray responsearray){
        // Unlike insertAllGroup, the transaction is marked successful even after an exception, so
        // rows executed before a failure are kept.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO SchDashreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon)" +
                " VALUES (?,?,?,?,?,?,?,?,?)");

        try {

            for (int y=0; y<responsearray.length(); y++){

                JSONObject object = responsearray.optJSONObject(y);
                insert.bindString(1,object.optString("_id"));
                insert.bindString(2,object.optString("scheduleId"));
                insert.bindString(3,object.optString("reportTypeId"));
                insert.bindString(4,object.optString("slotId"));
                // locationId is expected to be an object. When it is missing or not an object, the
                // text "null" is stored.
                if(object.optJSONObject("locationId")!=null){
                    insert.bindString(5,object.optJSONObject("locationId").optString("_id"));
                }
                else {
                    insert.bindString(5,"null");
                }
                insert.bindString(6,object.optString("locationCode"));
                insert.bindString(7,Global.convertTimeFormat(object.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // The full server object is kept as JSON text alongside the extracted columns.
                insert.bindString(8,""+object);
                insert.bindString(9,Global.convertTimeFormat(object.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                Log.i("subdetrep "+y,Global.convertTimeFormat(object.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                insert.execute();
                insert.clearBindings();


            }
        }catch (Exception e){
            e.printStackTrace();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public  String deleteDashSchsubmittedreports(){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from SchDashreportssubmittedtable");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }



}
