/*
 * Runs as a background job that fetches app settings from the server and saves them on the device.
 * SyncAppSettings takes the pending param-specific keys from the login preferences, clears them,
 * and posts them along with the API key and app version. A response whose paramSpecific array is
 * non-empty is merged into the stored "response" JSON by EditOriginalResponse. Other successful
 * responses replace the stored JSON outright. Both paths then rebuild the site table with
 * storeData and reapply the selected site's settings through CheckSiteSelected and LoadSettings. A
 * non-"1" status or a 401 failure puts the taken keys back so a later run sends them again.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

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

public class AppSettingsServiceJobIntent extends JobIntentService {

    public static TrakdDB trakdDB;
    private SharedPreferences prefs,CustomSettings;
    Global global;
    ProgressDialog mProgressDialog;
    Boolean fromGcm=false;
    Handler mhandler;

    /**
     * Identifies this job to JobIntentService; every enqueue for this class must use the same ID.
     */
    static final int JOB_ID = 7860;

    /**
     * Entry point for callers; onHandleWork never reads the extras of the Intent passed here.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppSettingsServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The field is set here because the report-types branch of EditOriginalResponse relies on
        // it.
        global = new Global(this);
        SyncAppSettings();
    }

    public void SyncAppSettings() {
        // This local shadows the field, and the request callbacks below use the local.
        final Global global=new Global(this);
        CustomSettings = getSharedPreferences("CustomSettings", 0);
        prefs = getSharedPreferences("LoginPrefs", 0);

        // Take the pending param-specific keys and clear them; they are restored if the request fails
        Set<String> cacheparamset=Global.loginPref.getStringSet("SettingsParama",new HashSet<String>());
        // The keys are cleared before the request. RestoreCache later unions them back rather than
        // overwriting, so keys added by other code meanwhile survive.
        Global.loginPref.edit().putStringSet("SettingsParama",new HashSet<String>()).commit();
        String apikey = getApikey();
        // getApikey returns "no" when no key is stored, and in that case nothing is requested.
        if(!apikey.matches("no")) {
            JSONObject params = new JSONObject();
            try {
                params.put("apiKey", apikey);
                params.put("appVersion", getVersionName());
                // paramSpecific is sent only when keys are pending; an empty set leaves it out of
                // the request.
                if (cacheparamset.size() != 0) {
                    JSONArray paramspecific = new JSONArray();
                    for (String param : cacheparamset) {
                        paramspecific.put(param);
                    }
                    params.put("paramSpecific", paramspecific);
                }
            }catch( JSONException e){
                e.printStackTrace();
            }
            Log.i("appsettingsflow","appsettingsservice beforeapicall");
            SyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newSettingsLink),AppSettingsServiceJobIntent.this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String status = response.optString("status");
                    if (status!=null){
                        // Only a status of exactly "1" counts as success. optString gives "" for a
                        // missing status, which goes to the else branch.
                        if (status.matches("1")) {
                            Global.setReceivedSettingsBackground(false);
                            Log.i("appsettingsflow","appsettingsservice success");
                            Log.i("appsettings",""+response);
                            Log.i("ReceivedSettings", response.optString("status"));
                            // A non-empty paramSpecific array marks a partial answer. For example,
                            // with pending {"users","sites"} and paramSpecific ["users"], the keys
                            // are first restored, then "users" is removed, leaving {"sites"} for
                            // the next sync.
                            if (response.optJSONArray("paramSpecific")!=null&&response.optJSONArray("paramSpecific").length()>0) {
                                RestoreCache(cacheparamset);
                                ResetParamsSet(response.optJSONArray("paramSpecific"));
                                EditOriginalResponse(response);
                            }
                            else {
                                // The check is on the response text, so "sites" appearing anywhere
                                // in it is enough. If it is absent, nothing is stored and the
                                // pending keys stay cleared.
                                if (response.toString().contains("sites")) {
                                    Global.appPref.edit().putString("response", "" + response).commit();
                                    storeData(response);
                                    CheckSiteSelected();
                                }
                            }
                        }
                        else {
                            RestoreCache(cacheparamset);
                            global.addAnalytics("Appsettingsfailed", getApplicationContext(), response.optString("status"), "App Settings Service");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                    // Only a 401 restores the pending keys, logs a logout event and deletes local
                    // records. Other failure codes do nothing here.
                    if (statusCode==401){
                        try {
                            RestoreCache(cacheparamset);
                            Log.i("ReceivedSettings", errorResponse.optString("status") + " failure");
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized credentials", "App Settings Service");
                            global.deleteAllRecords(getApplicationContext());
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public String getVersionName(){

        String versionName=null;
        try {
            // Returns null if the package lookup fails.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Replaces every stored site row with the response's sites array, so calling it again with the
     * same response gives the same table.
     */
    void storeData(JSONObject response){
        Log.i("appsettingsflow","appsettingsservice storedata start");
        Global.trakdDB.deleteAllSites();
        JSONArray site1 = response.optJSONArray("sites");
        Global.trakdDB.insertSitenew(site1);
        Log.i("appsettingsflow","appsettingsservice storedata end");
    }

    public void CheckSiteSelected() {
        Log.i("appsettingsflow", "appsettingsservice CheckSiteSelected start");
        // "nil" is the default that means no site has been chosen, and in that case no settings
        // are applied.
        if (!prefs.getString("Site", "nil").equals("nil")) {
            LoadSettings(prefs.getString("Site", "nil"));

        }

        Log.i("appsettingsflow", "appsettingsservice CheckSiteSelected end");
    }

    public String getApikey() {
        SharedPreferences shareloginPref = getSharedPreferences("LoginPrefs", 0);
        return shareloginPref.getString("apikey","no");
    }

    public void LoadSettings(String sitename)
    {
        Log.i("appsettingsflow","appsettingsservice LoadSettings start");
        // "1" is the default for a missing stored response. A stored value that fails to parse
        // leaves json null, and then nothing is applied or broadcast.
        if(!Global.appPref.getString("response","1").matches("1"))
        {
            JSONObject json=null;
            try
            {
                json=new JSONObject(Global.appPref.getString("response","1"));
            }
            catch (JSONException je)
            {
                je.printStackTrace();
            }
            if(json!=null) {
                SettingsLoader settingsLoader = new SettingsLoader();
                settingsLoader.processAppSettings(sitename, this, json, false, "Appsettings");

                // Tells receivers registered for this action that settings were reapplied by this
                // service.
                Intent intent = new Intent();
                intent.putExtra("fromAppSettings", "yes");
                intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);
            }
        }
    }

    private void RestoreCache(Set<String> cacheset) {
        // The set is copied because a set returned by getStringSet must not be modified in place.
        // The cached keys are then unioned in, so duplicates collapse.
        Set<String> loginset= new HashSet<String>(Global.loginPref.getStringSet("SettingsParama",new HashSet<String>()));
        loginset.addAll(cacheset);
        Global.loginPref.edit().putStringSet("SettingsParama",loginset).commit();
    }

    private void ResetParamsSet(JSONArray paramset) {
        // Removes each key the server answered. Keys it did not answer stay pending.
        Set<String> loginset= new HashSet<String>(Global.loginPref.getStringSet("SettingsParama",new HashSet<String>()));
        for (int i=0;i<paramset.length();i++){
            loginset.remove(paramset.optString(i));
        }
        Global.loginPref.edit().putStringSet("SettingsParama",loginset).commit();
    }

    // Merges the param-specific parts of the response into the stored full settings response
    private void EditOriginalResponse(JSONObject paramspecific) {
        // appVersion, minVersion and messages are overwritten on every merge. If messages is
        // absent, optJSONObject gives null and put removes that key from the stored JSON.
        JSONObject resposejson=null;
        try {
            // An empty or unparsable stored response throws here, leaving resposejson null, so
            // nothing is saved. A failure after parsing leaves a partly merged object, which is
            // still saved.
            resposejson=new JSONObject(Global.appPref.getString("response",""));
            resposejson.put("appVersion",paramspecific.optString("appVersion"));
            resposejson.put("minVersion",paramspecific.optString("minVersion"));
            resposejson.put("messages",paramspecific.optJSONObject("messages"));
            Iterator<String> iterator=paramspecific.keys();
            while (iterator.hasNext()){
                // Only the listed keys are copied over; any other key in the partial response is
                // ignored.
                switch (iterator.next()){

                    case "sites":
                        resposejson.put("sites",paramspecific.optJSONArray("sites"));
                        break;
                    case "departments":
                        resposejson.put("departments",paramspecific.optJSONArray("departments"));
                        break;
                    case "siteGroups":
                        resposejson.put("siteGroups",paramspecific.optJSONArray("siteGroups"));
                        break;
                    case "report-types":
                        // Report types changed, so the saved draft named by LastSaved is deleted
                        // along with them.
                        SharedPreferences draftPrefs = getSharedPreferences("Draft", Context.MODE_PRIVATE);
                        global.deleteSharedPref(draftPrefs.getString("LastSaved","0"));
                        resposejson.put("report-types",paramspecific.optJSONArray("report-types"));
                        break;
                    case "issue-settings":
                        resposejson.put("issue-settings",paramspecific.optJSONArray("issue-settings"));
                        break;
                    case "locations":
                        resposejson.put("locations",paramspecific.optJSONArray("locations"));
                        break;
                    case "schedules":
                        resposejson.put("schedules",paramspecific.optJSONArray("schedules"));
                        break;
                    case "wordOptions":
                        resposejson.put("wordOptions",paramspecific.optJSONObject("wordOptions"));
                        break;
                    case "users":
                        resposejson.put("users",paramspecific.optJSONArray("users"));
                        break;
                    case "shiftSett":
                        resposejson.put("shiftSett",paramspecific.optJSONObject("shiftSett"));
                        break;
                    case "userProfile":
                        resposejson.put("userProfile",paramspecific.optJSONObject("userProfile"));
                        break;
                    case "holidaySets":
                        resposejson.put("holidaySets",paramspecific.optJSONArray("holidaySets"));
                        break;
                    case "permissions":
                        resposejson.put("permissions",paramspecific.optJSONObject("permissions"));
                        break;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (resposejson==null) {
            return;
        }
        // The merged JSON then goes through the same storage and site-settings steps as a full
        // response.
        Global.appPref.edit().putString("response",""+resposejson).commit();
        storeData(resposejson);
        CheckSiteSelected();
    }
}
