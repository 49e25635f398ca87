package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.Messaging.messagemodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local SQLite store for the messages, reporttypes and currentuser tables. Rows are read by column
 * position, so every index below depends on the table column order staying as it is.
 */
public class TrakdDB extends SQLiteOpenHelper {

    // Rolling colour code handed to listed messages
    int count =1;

    /**
     * Builds one map from the message rows with this id. If several rows match, the last one wins.
     * The map is empty when nothing matches or the query throws.
     */
    public synchronized HashMap<String, String> getMessageById(String selectedmsgId) {


        final String selectQuery = ("SELECT * FROM messages where message_id =?");

        SQLiteDatabase database = this.getWritableDatabase();

        HashMap<String, String> messages = new HashMap<String, String>();

        try{

        // String.valueOf turns a null id into the text "null", so it is matched as that text
        // rather than bound as SQL NULL. The same applies to every String.valueOf bind in this
        // class.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(selectedmsgId)});

        if (cursor.moveToFirst()) {
            do {
                messages.put("messageid",cursor.getString(1));
                messages.put("label",cursor.getString(10));
                messages.put("fraction",cursor.getString(20));
                messages.put("attachment", cursor.getString(12));
                messages.put("createdby", cursor.getString(3));
                messages.put("question", cursor.getString(18));
                messages.put("type", cursor.getString(11));
                messages.put("time",cursor.getString(7));
                // Callers can always read responsePrivate; a NULL column becomes the text "false".
                if(cursor.getString(22) !=null){
                    messages.put("responsePrivate", cursor.getString(22));
                }else {
                    messages.put("responsePrivate", "false");
                }

                // Both branches store the column value, so the attachmenttype key is always
                // present and maps to null when the column is NULL.
                if(cursor.getString(24) ==null) {
                    messages.put("attachmenttype",null);
                }else {
                    messages.put("attachmenttype",cursor.getString(24));
                }

            } while (cursor.moveToNext());
        }
        // The cursor is closed only on the normal path; an exception goes straight to the catch.
        cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return messages;


    }

    //Get the unarchived messages of the given kind from the local database
    public synchronized List<messagemodel> getMessages(String type, String trakduser) {

        final String selectQuery;
        String[] selectionArgs = null;
        // type must not be null, because equals is called on it outside the try.
        if(type.equals("all")){
             selectQuery = "SELECT * FROM messages ORDER BY timeinms DESC";


        }else if(type.equals("me")){
             selectQuery = ("SELECT * FROM messages where createdby =? ORDER BY timeinms DESC");
             selectionArgs = new String[]{String.valueOf(trakduser)};

        }else if(type.equals("archived")){

             // Whatever the query, only rows whose column 4 is exactly the text "false" are added
             // further down.
             selectQuery = ("SELECT * FROM messages where archived = true ORDER BY timeinms DESC");

        }else{

             selectQuery = ("SELECT * FROM messages where type =? ORDER BY timeinms DESC");
             selectionArgs = new String[]{String.valueOf(type)};

        }



        SQLiteDatabase database = this.getWritableDatabase();

        List<messagemodel> fetchedmessages = new ArrayList<messagemodel>();

        try {

            // selectionArgs stays null for "all" and "archived", whose queries have no
            // placeholders.
            Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(1));
                    messagemodel.setExpiry(cursor.getString(2));
                    messagemodel.setCreatedby(cursor.getString(3));
                    messagemodel.setArchived(cursor.getString(4));
                    messagemodel.setDepartment(cursor.getString(5));
                    messagemodel.setSites(cursor.getString(6));
                    messagemodel.setTime(cursor.getString(7));
                    messagemodel.setOffline(cursor.getString(8));
                    messagemodel.setUid(cursor.getString(9));
                    messagemodel.setLabel(cursor.getString(10));
                    messagemodel.setType(cursor.getString(11));
                    messagemodel.setAttachment(cursor.getString(12));
                    messagemodel.setAttachmentreq(cursor.getString(13));
                    messagemodel.setValues(cursor.getString(14));
                    messagemodel.setAnswertype(cursor.getString(16));
                    messagemodel.setUserResponse(cursor.getString(17));
                    messagemodel.setQuestion(cursor.getString(18));
                    messagemodel.setUsersanswered(cursor.getString(19));
                    messagemodel.setUserfraction(cursor.getString(20));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setCreatedtime(cursor.getString(23));
                    messagemodel.setAttachmenttype(cursor.getString(24));
                    messagemodel.setCcusers(cursor.getString(25));

                    // A NULL creator in column 3 throws here. The catch then returns only the
                    // messages gathered before that row.
                    if(cursor.getString(3).equals(trakduser)){

                        messagemodel.setCurrentUserAnswered("false");

                    }else {

                        // One extra lookup runs for each message the given user did not create.
                        HashMap<String, String> answereddetails = this.getAnsweredUser(cursor.getString(1), trakduser);

                        // An empty result counts as not answered, the same as an explicit "false".
                        if (answereddetails.size() > 0) {
                            if(answereddetails.get("answered").toString().equals("true")){

                                messagemodel.setCurrentUserAnswered("true");

                            }else {

                                messagemodel.setCurrentUserAnswered("false");

                            }
                        } else {

                            messagemodel.setCurrentUserAnswered("false");

                        }
                    }

                    // Rows with any other value in column 4, including NULL, are left out. NULL
                    // also throws and ends the listing early.
                    if(cursor.getString(4).equals("false")) {

                        // Colour codes cycle through 0..3
                        if(count ==4){
                            count =0;
                        }

                        messagemodel.setColorcode(count);

                        // The increment happens only for listed rows, so skipped rows do not shift
                        // the colour sequence.
                        count++;

                        fetchedmessages.add(messagemodel);

                    }

                } while (cursor.moveToNext());

            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return fetchedmessages;

    }


 public synchronized List<messagemodel> getMessagesNewdash(String type, String trakduser) {

        String selectQuery = null;
        String[] selectionArgs = null;

     // Only "createdbyothers" sets a query; the filtering below also checks this type.
     if(type.equals("createdbyothers")){

         // Type 'message' rows and the user's own messages are filtered in SQL. Archive and
         // answered state are checked per row afterwards.
         selectQuery = ("SELECT * FROM messages where createdby !=? AND type != 'message' ORDER BY timeinms DESC");
         selectionArgs = new String[]{String.valueOf(trakduser)};

     }
        SQLiteDatabase database = this.getWritableDatabase();

        List<messagemodel> fetchedmessages = new ArrayList<messagemodel>();

        try {

            Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
            Log.i("msgsindash",""+cursor.getCount());
            if (cursor.moveToFirst()) {

                do {
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(1));
                    messagemodel.setExpiry(cursor.getString(2));
                    messagemodel.setCreatedby(cursor.getString(3));
                    messagemodel.setArchived(cursor.getString(4));
                    messagemodel.setDepartment(cursor.getString(5));
                    messagemodel.setSites(cursor.getString(6));
                    messagemodel.setTime(cursor.getString(7));
                    messagemodel.setOffline(cursor.getString(8));
                    messagemodel.setUid(cursor.getString(9));
                    messagemodel.setLabel(cursor.getString(10));
                    messagemodel.setType(cursor.getString(11));
                    messagemodel.setAttachment(cursor.getString(12));
                    messagemodel.setAttachmentreq(cursor.getString(13));
                    messagemodel.setValues(cursor.getString(14));
                    messagemodel.setAnswertype(cursor.getString(16));
                    messagemodel.setUserResponse(cursor.getString(17));
                    // Column 18 must hold a JSON array. Any other text throws JSONException, which
                    // ends the listing with the rows collected so far.
                    messagemodel.setQuestion(""+new JSONArray(cursor.getString(18)));
                    messagemodel.setUsersanswered(cursor.getString(19));
                    messagemodel.setUserfraction(cursor.getString(20));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setCreatedtime(cursor.getString(23));
                    messagemodel.setAttachmenttype(cursor.getString(24));
                    messagemodel.setCcusers(cursor.getString(25));

                    // Skip messages where the user is only in copy
                    if(!cursor.getString(25).contains(trakduser)) {


                        HashMap<String, String> answereddetails = new HashMap<String, String>();
                        answereddetails= this.getAnsweredUser(cursor.getString(1), trakduser);

                        if (type.equals("createdbyothers") && cursor.getString(4).equals("false")) {


                            // Only messages the user has not yet answered are added.
                            if (answereddetails.get("answered").toString().equals("false")) {

                                fetchedmessages.add(messagemodel);

                            }
                        }



               }

                } while (cursor.moveToNext());

            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return fetchedmessages;

    }


    /**
     * Returns the rows still queued as 'offline', one map per row. The map keys are the names the
     * consumer reads.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineMessages() {

        SQLiteDatabase database = this.getWritableDatabase();

        ArrayList<HashMap<String, String>> offlinemsg = new ArrayList<HashMap<String, String>>();

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM messages where offline= 'offline' ", null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> msgdetails = new HashMap<String, String>();
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(0));
                    msgdetails.put("expiry", cursor.getString(2));
                    msgdetails.put("createdby", cursor.getString(3));

                    msgdetails.put("department", cursor.getString(5));

                    msgdetails.put("sites", cursor.getString(6));

                    msgdetails.put("time", cursor.getString(7));

                    msgdetails.put("uid", cursor.getString(9));

                    msgdetails.put("label", cursor.getString(10));

                    msgdetails.put("type", cursor.getString(11));

                    msgdetails.put("attachment", cursor.getString(12));

                    msgdetails.put("attachmentreq", cursor.getString(13));

                    msgdetails.put("values", cursor.getString(14));

                    msgdetails.put("answertype", cursor.getString(16));

                    // Column 17 is userResponse in getMessages but is keyed "users" here.
                    msgdetails.put("users", cursor.getString(17));

                    msgdetails.put("question", cursor.getString(18));

                    msgdetails.put("responsePrivate", cursor.getString(22));

                    // Keyed attachmentfiletype here, whereas getMessageById uses attachmenttype
                    // for the same column.
                    msgdetails.put("attachmentfiletype",cursor.getString(24));

                    msgdetails.put("ccusers",cursor.getString(25));

                    // Columns 26 and 27 are read only by this method.
                    msgdetails.put("groupid",cursor.getString(26));

                    msgdetails.put("receiverid",cursor.getString(27));


                    offlinemsg.add(msgdetails);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){

            e.printStackTrace();

        }

        return offlinemsg;

    }

    /**
     * Returns 1 if at least one row has this id and 0 otherwise. A query failure also yields 0.
     */
    public synchronized int checkMsginDB(String Msgid) {

        String selectQuery = ("SELECT * FROM messages where message_id=?");

        SQLiteDatabase database = this.getWritableDatabase();

        int msgavailable =0;

        try {


            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(Msgid)});

            if (cursor.moveToFirst()) {
                msgavailable =1;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msgavailable;

    }


    //Delete all messages that are not pending offline
    public String deleteAllmessages() {


        SQLiteDatabase database = this.getWritableDatabase();


        try {


            // Rows marked 'offline' survive this delete, so queued messages remain for
            // getOfflineMessages. Rows with any other offline value, including NULL, also remain.
            database.execSQL("DELETE from messages where offline = 'online' ");

        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns "yes" even when the delete threw.
        return "yes";

    }


    public String deleteMessageById(String ids){


        SQLiteDatabase database = this.getWritableDatabase();

        String deleteQuery = "DELETE from messages where message_id =?";


        try {

            // execSQL with bind args keeps the id out of the SQL text.
            database.execSQL(deleteQuery, new Object[]{String.valueOf(ids)});
        }catch (Exception e){

            e.printStackTrace();
        }

        return "yes";

    }



    public String deletemessages() {


        SQLiteDatabase database = this.getWritableDatabase();



        try {


            // Unlike deleteAllmessages, this also removes queued 'offline' rows.
            database.execSQL("DELETE from messages");

        }catch (Exception e){
            e.printStackTrace();
        }

        return "yes";

    }
    public synchronized void insertreporttypes(HashMap<String, String> sitesdetails) {



        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id", sitesdetails.get("id"));

        contentValues.put("name", sitesdetails.get("name"));

        contentValues.put("isDisabled", sitesdetails.get("isDisabled"));

        contentValues.put("review",sitesdetails.get("review"));

        contentValues.put("customValues",sitesdetails.get("customValues"));

        contentValues.put("fieldGroups",sitesdetails.get("fieldGroups"));

        contentValues.put("reportobj",sitesdetails.get("reportobj"));



        try {

            // insert reports a failed row by returning -1 rather than throwing. That result is
            // ignored, so the catch sees only other exceptions.
            database.insert("reporttypes", null, contentValues);

        }catch (Exception e){
            Log.i("inReporttype","insertexcep");


            e.printStackTrace();
        }
    }
    /**
     * Bulk load of report types inside one transaction. One compiled statement is reused for every
     * row, which avoids recompiling the SQL per row.
     */
    public synchronized void insertreporttypesnew(JSONArray reportsArray) {


        SQLiteDatabase db = this.getWritableDatabase();
        // The review cache is replaced before any row is inserted. It ends up holding only the
        // entries processed before a failure, if one occurs.
        Global.reporttypeReview = new HashMap<>();
        db.beginTransaction();

        String sql = "INSERT INTO reporttypes (id,name,isDisabled,review,customValues,fieldGroups,reportobj) VALUES (?,?,?,?,?,?,?)" ;
        SQLiteStatement stmt = db.compileStatement(sql);
         JSONObject object;


        try {


            int len = reportsArray.length();

            for (int i=0; i< len ;i++)
            {
                // optJSONObject gives null for an element that is not an object. The next line
                // then throws and stops the loop.
                object = reportsArray.optJSONObject(i);

                // Missing keys become "" through optString, so bindString is never given null by
                // these calls.
                Global.reporttypeReview.put(object.optString("_id"),object.optString("review"));

                stmt.bindString(1, object.optString("_id"));
                stmt.bindString(2, object.optString("name"));
                stmt.bindString(3, object.optString("isDisabled"));
                stmt.bindString(4, object.optString("review"));
                // A report type without a customValues or fieldGroups array throws here, because
                // optJSONArray returns null. Later entries are not inserted.
                stmt.bindString(5, object.optJSONArray("customValues").toString());
                stmt.bindString(6, object.optJSONArray("fieldGroups").toString());
                stmt.bindString(7, ""+object);

                stmt.execute();
                // Bindings are cleared so no value from one row carries into the next.
                stmt.clearBindings();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // This runs after the catch as well, so rows executed before an exception are committed.
        // It is a partial load rather than a rollback.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every report type whose id is not in the list.
     */
    public synchronized void removeWebDeletedReporttypes(ArrayList<String> onlineusers){

        StringBuilder mStringBuilder = new StringBuilder();
        // One bind argument per id. Each one gets a matching "?" below.
        Object[] bindArgs = new Object[onlineusers.size()];

        for(int i=0; i<onlineusers.size(); i++)
        {
            mStringBuilder.append("?,");
            bindArgs[i] = String.valueOf(onlineusers.get(i));
        }
        String arr= ""+mStringBuilder;
        // For three ids the text is "?,?,?," and trimming gives "?,?,?". An empty list leaves "",
        // and substring(0, -1) throws StringIndexOutOfBoundsException before the try, so the
        // exception reaches the caller.
        String removeLastcomma = arr.substring(0,arr.length() -1);
        SQLiteDatabase database = this.getWritableDatabase();

        String deleteQuery = "DELETE  FROM reporttypes where id  not in("+removeLastcomma+")";

        try {
            database.execSQL(deleteQuery, bindArgs);
            Log.i("editedlist","truereport");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Returns the stored reportobj JSON for this id, or an empty object when there is no row.
     */
    public synchronized JSONObject getreportobj(String reportsid) {

        String selectQuery = "SELECT * FROM reporttypes where id=?";

        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject reporttype = new JSONObject();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reportsid)});
            if (cursor.moveToFirst()) {
                do {

                    // Column 6 is parsed as a whole JSON object. Invalid text is caught, and
                    // whatever was parsed before, possibly the empty object, is returned.
                    reporttype = new JSONObject(cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return reporttype;

    }


    /**
     * Same lookup as getreportobj, but returns the separate columns 0 to 5 and leaves out
     * reportobj.
     */
    public synchronized HashMap<String, String> getreporttype(String reportsid) {

         String selectQuery = "SELECT * FROM reporttypes where id=?";

       SQLiteDatabase database = this.getWritableDatabase();

        HashMap<String, String> reporttype = new HashMap<String, String>();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reportsid)});
            if (cursor.moveToFirst()) {
                do {

                    reporttype.put("id", cursor.getString(0));

                    reporttype.put("name",cursor.getString(1));

                    reporttype.put("isDisabled", cursor.getString(2));

                    reporttype.put("review",cursor.getString(3));

                    reporttype.put("customValues",cursor.getString(4));

                    reporttype.put("fieldGroups",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return reporttype;

    }


    public String deleteAllreporttypes() {


        SQLiteDatabase database = this.getWritableDatabase();


        try {


            database.execSQL("DELETE from reporttypes");

        }catch (Exception e){

            Log.i("inReporttype","indeleteallreport");
            e.printStackTrace();
        }

        return "yes";

    }
    /**
     * Stores one permission row for a user at a site. A null map value is written as SQL NULL.
     */
    public synchronized void insertUserperm(HashMap<String, String> userdetails) {



        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("userid", userdetails.get("userid"));

        contentValues.put("siteid", userdetails.get("siteid"));

        contentValues.put("permissions", userdetails.get("permissions"));

        contentValues.put("name", userdetails.get("name"));

        contentValues.put("alldeptaccess", userdetails.get("alldeptaccess"));

        contentValues.put("departments", userdetails.get("departments"));

        contentValues.put("alldeptaccessviewer", userdetails.get("alldeptaccessviewer"));

        contentValues.put("departmentsviewer", userdetails.get("departmentsviewer"));

        contentValues.put("combinedDepts", userdetails.get("combinedDepts"));



        try {

            // As with insertreporttypes, a failed insert returns -1 and is not checked.
            database.insert("currentuser", null, contentValues);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsnew(String siteid,String currentuserid) {

        //Get the field department access of the user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // The field department access is in columns 4 and 5. If several rows match, the last one
        // wins; with no match the map is empty.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND (permissions ='fieldviewer' OR permissions ='false' OR permissions ='siteadminfielduser')");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsViewer(String siteid,String currentuserid) {

        //Get the viewer department access of the user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // Viewer access is kept in separate columns, 6 and 7, but under the same map keys as the
        // field methods.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='viewer'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                        userdetails.put("alldeptaccess", cursor.getString(6));

                    userdetails.put("departments",cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }
    public synchronized void updateCombinedDeptsFieldUser(String siteidFielduser,String combinedDepts){



        SQLiteDatabase database = this.getWritableDatabase();

        // Matches on siteid only, so every currentuser row for the site is updated whatever its
        // userid or permission. A null combinedDepts is stored as the text "null".
        String updQuery = "UPDATE currentuser SET combinedDepts=? where siteid=?";

        try {
            database.execSQL(updQuery, new Object[]{String.valueOf(combinedDepts), String.valueOf(siteidFielduser)});


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsfieldViewer(String siteid,String currentuserid) {

        //Get the field and viewer department access of a field viewer at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='fieldviewer'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                    userdetails.put("alldeptaccessviewer", cursor.getString(6));

                    userdetails.put("departmentsviewer",cursor.getString(7));

                    // Column 8 is inserted as combinedDepts but returned under the key "combined".
                    userdetails.put("combined",cursor.getString(8));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }
    public synchronized HashMap<String, String> getCurrentUserPermDeptsfielduser(String siteid,String currentuserid) {

        //Get the department access of a field user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='false'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized String getSiteperms(String siteid) {

        //Get the permissions stored for the site
        String selectQuery = ("SELECT * FROM currentuser WHERE   siteid =?");
        SQLiteDatabase database = this.getWritableDatabase();
        String permissions ="";

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {
                    permissions = cursor.getString(2);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return permissions;

    }
    public synchronized HashMap<String, String> getCurrentUserPermDepts(String siteid,String currentuserid) {

        //Get the viewer department access of a viewer or field viewer at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // Both permission kinds return the viewer columns 6 and 7. A field viewer's field access
        // is not included.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND (permissions ='fieldviewer' OR permissions ='viewer')");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(6));

                    userdetails.put("departments",cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized String getcurrentuserId() {


        //Get Current User UserId from the local database
        String userdetails = null;
        // The id comes from column 0 of the last row. The result is null when the table is empty
        // or the query fails.
        String selectQuery = "SELECT * FROM currentuser";
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    userdetails=cursor.getString(0);


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized JSONArray getcurrentuserSiteIds() {


        //Get the site ids of the current user from the local database

        String selectQuery = "SELECT * FROM currentuser";
        SQLiteDatabase database = this.getWritableDatabase();

        JSONArray siteids = new JSONArray();

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    // One entry per row, duplicates included. A NULL site id becomes the text
                    // "null".
                    siteids.put(""+cursor.getString(1));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return siteids;


    }

}
