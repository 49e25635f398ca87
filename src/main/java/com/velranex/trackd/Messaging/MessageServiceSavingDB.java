/*
 * Stores each user's delivery, read and answer states for messages in the local database, taking
 * them as a JSON array from the intent's "data" extra on the IntentService worker thread.
 * onHandleIntent parses the extra and passes the array to saving. For each message and each of its
 * users, saving deletes the existing message-user row and inserts a fresh one, so repeated syncs
 * replace rows rather than duplicate them. getTimeinMilisecs converts a server timestamp into
 * epoch milliseconds.
 */
package com.velranex.trackd.Messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceSavingDB extends IntentService {
    TrakdDB database;
    public MessageServiceSavingDB() {
        super("MessageServiceSavingDB");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        JSONArray jsonArray = null;
        try {
            database=TrakdDB.getInstance(this);
            // A missing "data" extra falls back to "[]", an empty array, so nothing is saved; a
            // string that is not a JSON array ends the call.
            jsonArray = new JSONArray(intent.getExtras().getString("data", "" + new JSONArray()));

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        saving(jsonArray);
    }
    public void saving(JSONArray data){
        new Global(this);
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject item = data.getJSONObject(i);
                JSONArray userData = item.optJSONArray("users");
                // A JSONException anywhere in one message drops its remaining users, and the outer
                // loop continues with the next message.
                for (int j = 0; j < userData.length(); j++) {
                    HashMap<String, String> data1 = new HashMap<>();
                    JSONObject subItem = userData.getJSONObject(j);
                    // Deleting first makes the insert below a replacement for this message and
                    // user pair.
                    database.deleteMsgusers(item.optString("_id"), subItem.optString("_id"));
                    data1.put("id", "");
                    data1.put("messageid", item.optString("_id"));
                    data1.put("userid", subItem.optString("_id"));
                    // "time" is overwritten by each later stage whose status is true, so it ends
                    // as the latest stage reached: delivered and read true with answered false
                    // store the read time.
                    if(subItem.optJSONObject("delivered").optString("status").matches("true")) {
                        data1.put("delivered", subItem.optJSONObject("delivered").optString("status"));
                        data1.put("time", subItem.optJSONObject("delivered").optString("time"));
                    }else{
                        data1.put("delivered", subItem.optJSONObject("delivered").optString("status"));
                    }
                    if(subItem.optJSONObject("read").optString("status").matches("true")) {
                        data1.put("read", subItem.optJSONObject("read").optString("status"));
                        data1.put("time", subItem.optJSONObject("read").optString("time"));
                    }else{
                        data1.put("read", subItem.optJSONObject("read").optString("status"));
                    }
                    if(subItem.optJSONObject("answered").optString("status").matches("true")) {
                        data1.put("answered", subItem.optJSONObject("answered").optString("status"));
                        data1.put("time", subItem.optJSONObject("answered").optString("time"));
                    } else{
                        data1.put("answered", subItem.optJSONObject("answered").optString("status"));
                    }
                    database.insertMessageUsers(data1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Parses time with Global.svtimeFormat1 and returns its epoch milliseconds as a decimal
     * string.
     */
    String getTimeinMilisecs(String time){
        SimpleDateFormat curFormater = new SimpleDateFormat(Global.svtimeFormat1);
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("timeinms", ""+dateObj.getTime());
        return ""+dateObj.getTime();
    }


}
