/*
 * Applies a site's settings payload after a site is chosen. It clears earlier settings records,
 * resets the site's counters, and copies message, permission and site flags from the JSON payload
 * and the local database into the app, login and module preference stores. Unless told not to, it
 * then hands the payload to SettingsExe, sets Firebase Analytics user properties and stamps the
 * sync time. saveLastSync reads the global field that processAppSettings assigns, so it only works
 * after that method has run on the same instance.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsLoader {
    JSONArray schedulesarray,userarray,locations;
    Global global;
    public boolean processAppSettings(final String siteid,Context context,JSONObject settings,boolean NoExe,String siteName){
        //clear any old setting preference that may have setup
        global = new Global(context);
        // Earlier settings records are removed before any new values are written below.
        global.deleteAllRecordsForSettings(context);
        // Each counter key joins the site id, the counter name and the current time in
        // mobtimeFormat5. The reset to "0" therefore touches only the key for the current value of
        // that format, and a different value of the format gives new keys.
        global.appPref.edit().putString(siteid+"missedCount" + global.getCurrTimeFormat(global.mobtimeFormat5), "" + 0).commit();
        global.appPref.edit().putString(siteid+"pendingCount" + global.getCurrTimeFormat(global.mobtimeFormat5), "" + 0).commit();
        global.appPref.edit().putString(siteid+"reviewedCount" + global.getCurrTimeFormat(global.mobtimeFormat5), "" + 0).commit();
        global.appPref.edit().putString(siteid+"submittedCount" + global.getCurrTimeFormat(global.mobtimeFormat5), "" + 0).commit();
        global.appPref.edit().putString(siteid+"totalExpected" + global.getCurrTimeFormat(global.mobtimeFormat5), "" + 0).commit();

        // String concatenation stores the JSON object's text under these keys, or the text "null"
        // when the inner object is absent.
        global.appPref.edit().putString("tasks", "" + settings.optJSONObject("messages").optJSONObject("tasks")).commit();
        global.appPref.edit().putString("approval", "" + settings.optJSONObject("messages").optJSONObject("approval")).commit();

        // The site id is saved to LoginPrefs before Global is rebuilt and before the permission
        // lookup below runs with global.getSiteId().
        context.getSharedPreferences("LoginPrefs", 0).edit().putString("Site", siteid).commit();
        //retrieve user info
        global = new com.velranex.trackd.Support.Global(context);
        String currUserId = global.loginPref.getString("userid","");

        //code to check whether it is it's a supervisor or an issuer
        HashMap<String,String> CurrUserPerm = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        // usertype receives the isissuer value. When the lookup yields no map or no such key, the
        // exception path stores "false" instead.
        try {
            if (CurrUserPerm.get("isissuer").equals("true"))
                global.loginPref.edit().putString("usertype", CurrUserPerm.get("isissuer")).commit();

            else
                global.loginPref.edit().putString("usertype", CurrUserPerm.get("isissuer")).commit();
        }catch (Exception e){e.printStackTrace();global.loginPref.edit().putString("usertype","false").commit();}

        HashMap<String, String> site = global.trakdDB.getSitebyId(siteid);
        // The writes run in order inside one try. An exception, such as a missing permissions
        // object or site row, skips every write after it, and the method then carries on.
        try {
            global.loginPref.edit().putString("clientName", settings.optString("clientName")).commit();
            global.loginPref.edit().putString("enableBeat", site.get("enableBeat")).commit();
            global.loginPref.edit().putString("enableGps", site.get("enableGps")).commit();
            global.loginPref.edit().putString("sitename", "" + site.get("name")).commit();
            global.modulePrefs.edit().putString("communication", settings.optJSONObject("permissions").optString("enableCommunication")).commit();
            global.modulePrefs.edit().putString("workshift", settings.optJSONObject("permissions").optString("enableWorkShift")).commit();
            global.modulePrefs.edit().putString("enableTextOverlay", settings.optJSONObject("permissions").optString("enableTextOverlay")).commit();
            global.modulePrefs.edit().putString("beat", site.get("enableBeat")).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Passing true for NoExe keeps the preferences written above but skips applying the
        // payload through SettingsExe.
        if(!NoExe){
            SettingsExe settingsExe = new SettingsExe();
            settingsExe.executeSettings( settings,global.trakdDB,currUserId,context);
        }
        addGoogleAnalyticTraking(global,context);
        saveLastSync();
        return true;
    }
    /**
     * Sets user properties from the stored client, site and user names. A user name of "Trkd User"
     * means no properties are set, and any exception is printed and ignored.
     */
    public void addGoogleAnalyticTraking(Global global,Context context){
        try {
            String clientIDPre = global.getClientName();
            String sitePref = global.getSiteName();
            String userNamePref = global.getFieldUserName();
            if (userNamePref.equals("Trkd User"))
                return;

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            mFirebaseAnalytics.setUserProperty("userName", userNamePref);
            mFirebaseAnalytics.setUserProperty("siteName",sitePref);
            // The OS property is the numeric API level, for example "29", not the release name.
            mFirebaseAnalytics.setUserProperty("osVersion",Build.VERSION.SDK_INT+"");
            mFirebaseAnalytics.setUserProperty("mobileDeviceModel", Build.MANUFACTURER +" - "+ Build.MODEL);
            mFirebaseAnalytics.setUserProperty("clientName", clientIDPre);
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Uses the global field assigned in processAppSettings, so calling this first on a new
     * instance throws a NullPointerException.
     */
    public void saveLastSync(){
        global.loginPref.edit().putString("lastSync", global.getCurrTimeFormat(global.mobtimeFormat14)).commit();
    }
}
