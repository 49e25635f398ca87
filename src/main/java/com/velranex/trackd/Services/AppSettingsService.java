/*
 * Fetches the app's settings from the server in the background and caches them in local
 * preferences and the site table. When an API key is stored, it posts the key, the app version and
 * any queued setting names under paramSpecific. A reply that lists paramSpecific is merged into
 * the cached full response, while any other successful reply containing sites replaces it
 * outright. Either way the site table is rebuilt from the cached sites, and when a site is already
 * chosen its settings are loaded and a broadcast announces them. The queue of setting names in
 * loginPref is emptied before the request and rebuilt in the callbacks, so names queued while a
 * request is in flight are kept.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SyncRequestHandler;
import com.velranex.trackd.Support.TrakdDB;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on a single worker thread, one intent at a time.
 */
public class AppSettingsService extends IntentService {

    /**
     * Set in onHandleIntent; LoadSettings reads this field, so it depends on onHandleIntent having
     * run first.
     */
    Global global;
    private SharedPreferences CustomSettings;
    /**
     * Assigned in SyncAppSettings and read by CheckSiteSelected, which runs from that method's
     * request callback.
     */
    private SharedPreferences prefs;
    public static TrakdDB trakdDB;
    Handler mhandler;
    Boolean fromGcm = false;
    ProgressDialog mProgressDialog;

    public AppSettingsService() {
        super("SettingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        global = new Global(this);

        SyncAppSettings();
    }

    public void SyncAppSettings() {
        // This local shadows the field, and the request callbacks below use the local one.
        final Global global = new Global(this);
        CustomSettings = getSharedPreferences("CustomSettings", Context.MODE_PRIVATE);
        prefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // Parameters queued for a partial refresh; cleared now and restored if the request fails
        final Set<String> cacheparamset = Global.loginPref.getStringSet("SettingsParama",new HashSet<String>());
        // Names added while the request is in flight land in this fresh set, which RestoreCache
        // later merges with the names sent now.
        Global.loginPref.edit().putStringSet("SettingsParama",new HashSet<String>()).commit();
        String apikey=getApikey();
           // A missing key reads as "no", and then no request is made.
           if(!apikey.matches("no")) {

               JSONObject jsonobj = new JSONObject();

               try {
                   jsonobj.put("apiKey", apikey);
                   jsonobj.put("appVersion", getVersionName());
                   // Only a non-empty queue adds paramSpecific, with each queued name as one array
                   // element.
                   if(cacheparamset.size() != 0){
                       JSONArray jsonArray = new JSONArray();
                       for(String p: cacheparamset){
                           jsonArray.put(p);
                       }
                       jsonobj.put("paramSpecific",jsonArray);
                   }
           } catch (JSONException e) {
               e.printStackTrace();
           }
            Log.i("appsettingsflow","appsettingsservice beforeapicall");
        SyncRequestHandler.getInstance().makeRequest(jsonobj, global.formatLink(global.newSettingsLink), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String checkstatus = response.optString("status");
                if (checkstatus != null) {
                    // matches is a regex test, and "1" only matches the exact string "1"; any
                    // other status, including the empty string optString gives for a missing key,
                    // goes to the else branch.
                    if (checkstatus.matches("1")) {
                        global.setReceivedSettingsBackground(false);
                        Log.i("appsettingsflow","appsettingsservice success");
                        Log.i("ReceivedSettings", response.optString("status"));

                        // Partial reply: the requested names are put back, then the ones the
                        // server answered are removed, so unanswered names stay queued. E.g. {A,B}
                        // was sent, C was queued meanwhile, and the reply lists [A]: RestoreCache
                        // gives {A,B,C}, ResetParamsSet leaves {B,C}.
                        if(response.optJSONArray("paramSpecific")!=null && response.optJSONArray("paramSpecific").length() > 0){
                            RestoreCache(cacheparamset);
                            ResetParamsSet(response.optJSONArray("paramSpecific"));
                            EditOriginalResponse(response);
                        }else if(response.toString().contains("sites")) {
                            global.appPref.edit().putString("response",""+response).commit();

                            storeData(response);
                            CheckSiteSelected();
                        }
                    } else {

                        RestoreCache(cacheparamset);
                        global.addAnalytics("Appsettingsfailed", getApplicationContext(), response.optString("status"), "App Settings Service");

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // Only 401 is handled: the queue is restored, then all local records are deleted.
                // Other status codes are ignored here.
                if(statusCode == 401) {
                    try {
                        RestoreCache(cacheparamset);
                        Log.i("ReceivedSettings", response.optString("status") + " failure");
                        global.addAnalytics("Logout", getApplicationContext(),"401 Unauthorized credentials", "App Settings Service");
                        global.deleteAllRecords(getApplicationContext());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });

    }
      
}
    /**
     * Returns the installed versionName, or null if the package lookup fails; Android's
     * JSONObject.put drops the key for a null value, so the request then carries no appVersion.
     */
    public String getVersionName(){String version=null;

        try {
            PackageManager manager = getPackageManager();


            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;}


    /**
     * Replaces every stored site with the given sites array, so the site table mirrors the latest
     * cached response.
     */
    void storeData(JSONObject newresponse){
        Log.i("appsettingsflow","appsettingsservice storedata start");
        Global.trakdDB.deleteAllSites();
        JSONArray siteArray = newresponse.optJSONArray("sites");
        Global.trakdDB.insertSitenew(siteArray);

        Log.i("appsettingsflow","appsettingsservice storedata end");
    }

    /**
     * "nil" stands for no chosen site, and in that case nothing is loaded or broadcast.
     */
    public void CheckSiteSelected() {
        Log.i("appsettingsflow","appsettingsservice CheckSiteSelected start");
        if (!prefs.getString("Site", "nil").equals("nil")) {
            LoadSettings(prefs.getString("Site", "nil"));
        }

        Log.i("appsettingsflow","appsettingsservice CheckSiteSelected end");
    }

    /**
     * Returns "no" when no key is stored, which SyncAppSettings treats as having no key.
     */
    public String getApikey() {
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);


        return prefs.getString("apikey", "no");

    }

    /**
     * A stored response equal to the default "1" counts as absent; an unparseable one also leaves
     * AppSettingsJson null, and then nothing is processed or broadcast.
     */
    public void LoadSettings(String sitename) {
        Log.i("appsettingsflow","appsettingsservice LoadSettings start");
        JSONObject AppSettingsJson = null;
        if (!global.appPref.getString("response", "1").matches("1")) {
            try {
                AppSettingsJson = new JSONObject(global.appPref.getString("response", "1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (AppSettingsJson != null) {
            new SettingsLoader().processAppSettings(sitename, this, AppSettingsJson, false, "Appsettings");

            // Receivers of this action can tell from the fromAppSettings extra that the settings
            // were refreshed by this service.
            Intent intent = new Intent();
            intent.putExtra("fromAppSettings", "yes");
            intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(intent);
        }

    }

    /**
     * Merges into whatever is queued now instead of overwriting, so names queued during the
     * request survive. A copy is made because the set returned by getStringSet must not be
     * modified in place.
     */
    private void RestoreCache(Set<String> set) {
        Set<String> toStore = new HashSet<String>(Global.loginPref.getStringSet("SettingsParama",new HashSet<String>()));
        toStore.addAll(set);
        Global.loginPref.edit().putStringSet("SettingsParama",toStore).commit();
    }

    /**
     * Removes each name the server returned; names that are not queued are ignored.
     */
    private void ResetParamsSet(JSONArray array){
       Set<String> settings = new HashSet<String>(Global.loginPref.getStringSet("SettingsParama",new HashSet<String>()));
        for(int i = 0; i < array.length(); i++){
            settings.remove(array.optString(i));
        }
        Global.loginPref.edit().putStringSet("SettingsParama",settings).commit();
    }

    // Merges a partial settings response into the cached full response
    private void EditOriginalResponse(JSONObject resp) {
        JSONObject settings = null;
        try {
            settings = new JSONObject(Global.appPref.getString("response",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the cached response is missing or unparseable, settings stays null and the method
        // returns without merging, storing or loading anything.
        if (settings == null) {
            return;
        }
        try {
            // These three are overwritten whether or not the reply has them: a missing version
            // becomes an empty string, and a missing messages object removes that key.
            settings.put("appVersion", resp.optString("appVersion"));
            settings.put("minVersion", resp.optString("minVersion"));
            settings.put("messages", resp.optJSONObject("messages"));
            // Only the listed keys are copied. Others such as status and paramSpecific are
            // skipped, and cached keys absent from the reply keep their values.
            Iterator<String> iter = resp.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    switch (key) {
                        case "sites":
                            settings.put("sites", resp.optJSONArray("sites"));
                            break;
                        case "departments":
                            settings.put("departments", resp.optJSONArray("departments"));
                            break;
                        case "siteGroups":
                            settings.put("siteGroups", resp.optJSONArray("siteGroups"));
                            break;
                        case "report-types":
                            // A new report-types list also deletes the draft preferences named by
                            // Draft's LastSaved value before the list is stored.
                            SharedPreferences Draft = getSharedPreferences("Draft", Context.MODE_PRIVATE);
                            global.deleteSharedPref(Draft.getString("LastSaved", "0"));
                            settings.put("report-types", resp.optJSONArray("report-types"));
                            break;
                        case "issue-settings":
                            settings.put("issue-settings", resp.optJSONArray("issue-settings"));
                            break;
                        case "locations":
                            settings.put("locations", resp.optJSONArray("locations"));
                            break;
                        case "schedules":
                            settings.put("schedules", resp.optJSONArray("schedules"));
                            break;
                        case "wordOptions":
                            settings.put("wordOptions", resp.optJSONObject("wordOptions"));
                            break;
                        case "users":
                            settings.put("users", resp.optJSONArray("users"));
                            break;
                        case "shiftSett":
                            settings.put("shiftSett", resp.optJSONObject("shiftSett"));
                            break;
                        case "userProfile":
                            settings.put("userProfile", resp.optJSONObject("userProfile"));
                            break;
                        case "holidaySets":
                            settings.put("holidaySets",resp.optJSONArray("holidaySets"));
                            break;
                        case "permissions":
                            settings.put("permissions",resp.optJSONObject("permissions"));
                            break;
                    }
                }catch (JSONException ex){
                    // a key that cannot be copied keeps its cached value
                }
            }
        }catch (Exception ex){
            // keep whatever was merged so far
        }
        // The merged result becomes the new full cache, and then the site table and the chosen
        // site's settings are refreshed from it.
        Global.appPref.edit().putString("response",""+settings).commit();
        storeData(settings);
        CheckSiteSelected();
    }
}
