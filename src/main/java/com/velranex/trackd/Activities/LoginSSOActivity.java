/*
 * Runs a single sign-on login. A WebView loads the SSO page, and when a page whose URL contains
 * "success" finishes over https on the SSO host, the access token is read from its query and
 * runtime permissions are checked. Once all three permissions are granted, registerUser posts the
 * token and device details to the login endpoint. On success it wipes the stored preferences,
 * saves the key, user id and name, writes per-site permission rows to the local database, then
 * fetches app settings. CheckSiteSelected then routes to a site list, a multi-site dashboard or a
 * single-site dashboard.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields regid, accesstoken, dialog and bundle are shared across the asynchronous steps: web
 * client, permission callbacks, login request, settings request and the final navigation.
 */
public class LoginSSOActivity extends AppCompatActivity {
    /**
     * Loaded in onCreate and again after a 401 from the settings request. Its host is the only
     * host onPageFinished accepts for the success redirect.
     */
    public static String SSO = "https://sso.example/sso/api?application_id=YOUR_APPLICATION_ID&ver=2.0";
    /**
     * regid is captured once in onCreate and accesstoken is set by onPageFinished. Both must be
     * non-null before CheckPermissions runs, and both are sent in the registerUser body.
     */
    String regid,email,accesstoken;
    /**
     * Shown by registerUser; each failure path and the final transition dismiss it after checking
     * isShowing, so a dialog that is already closed is left alone.
     */
    ProgressDialog dialog;
    /**
     * Matched in onRequestPermissionsResult; results for any other request code go to the
     * superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 224;
    Global global;
    Bundle bundle;

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sso);
        // May be null when the activity is started without extras; both navigation paths check for
        // that before reading the openSettins flag.
        bundle = getIntent().getExtras();
        dialog = new ProgressDialog(this);
        global = new Global(this);
        // The legacy Firebase getToken returns null while no token has been generated yet. In that
        // case onPageFinished closes the activity instead of logging in.
        regid = FirebaseInstanceId.getInstance().getToken();

        webView = (WebView)findViewById(R.id.webView);
        // With this client, page loads stay in this WebView, so onPageFinished can inspect the
        // final redirect URL for the token.
        webView.setWebViewClient(new myWebClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(SSO);
    }
    /**
     * Collects the three permissions not yet granted. It adds a label only for those where
     * addPermission returned false, meaning no rationale should be shown. With missing permissions
     * and labels, it asks through a dialog first; with missing permissions but no labels, it
     * requests them directly. Only when none are missing does it call registerUser straight away.
     */
    private void CheckPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add(getResources().getString(R.string.readphone));
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add(getResources().getString(R.string.readcamera));
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(getResources().getString(R.string.writedata));

        // Returning in either branch defers registerUser to onRequestPermissionsResult once the
        // system dialog answers.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getResources().getString(R.string.app_name)+" " +getResources().getString(R.string.grantaccess)+" " + permissionsNeeded.get(0);
                // Joins the labels with commas, e.g. labels [phone, camera] give "<app name>
                // <grantaccess> phone, camera".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // The toast uses the application context, so it can still
                                        // show after the activity has started finishing.
                                        finish();
                                        Toast.makeText(getApplicationContext(),"App Permissions required to continue "
                                                , Toast.LENGTH_SHORT).show();
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The permission list is declared final so this listener
                                        // can read it after CheckPermissions has returned.
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                        break;

                                }

                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        registerUser();
        Toast.makeText(getApplicationContext(),"All permissions granted", Toast.LENGTH_SHORT).show();
    }
    /**
     * Adds a permission to the list when it is not granted. Returns false only for a missing
     * permission where shouldShowRequestPermissionRationale is false, which Android reports on the
     * first request and after "don't ask again". Granted permissions, and missing ones that
     * warrant a rationale, return true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    /**
     * One listener serves both buttons; callers tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginSSOActivity.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), okListener)
                .create()
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // The map is pre-filled with GRANTED so that permissions left out of this request,
                // because they were already granted, still pass the check below; actual results
                // overwrite the defaults.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all required permissions were granted
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // Login proceeds only once all three permissions are reported granted.
                    registerUser();
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    showMessageOKCancel("Some permissions were denied. It's required to run the app properly",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            Toast.makeText(getApplicationContext(),"App Permissions required to continue "
                                                    , Toast.LENGTH_SHORT).show();
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Retrying re-runs the full check, so only
                                            // still-missing permissions are requested again.
                                            CheckPermissions();
                                            break;
                                    }
                                }
                            });
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Sends the SSO access token with device details (IMEI, app version, FCM token, SDK level,
     * model and manufacturer). It relies on accesstoken and regid already being set by the web
     * client. The progress dialog stays up through loadAppSettings until a navigation or a failure
     * dismisses it.
     */
    public void registerUser(){
        dialog.show();
        dialog.setMessage("Logging in ..... Please wait");
        final String model = android.os.Build.MODEL;
        final String manufacturer = android.os.Build.MANUFACTURER;
        // Converts the SDK level to a string, e.g. API 30 becomes "30".
        final String version = ""+android.os.Build.VERSION.SDK_INT;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accesstoken", accesstoken);
            jsonObject.put("imei", global.getImei());
            jsonObject.put("appVersion", global.getVersionName());
            jsonObject.put("fcmAndroid", regid);
            jsonObject.put("overwrite","1");
            jsonObject.put("version",version);
            jsonObject.put("model", model);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("logintype","aousetech");

        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.loginppzlink), getApplicationContext()
                , new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Triggered on every successful HTTP response, before the status field is
                        // checked.
                        global.UnsyncDataserviceTrigger();
                        // matches("1") needs the whole string to be exactly "1"; a missing status
                        // gives "" and falls to the else branch.
                        if(response.optString("status").matches("1")){
                            // All three preference stores are cleared before the new user is
                            // saved. This also drops any stored "Site", so CheckSiteSelected later
                            // treats the user as having no site selected.
                            global.shiftPref.edit().clear().commit();
                            global.loginPref.edit().clear().commit();
                            global.appPref.edit().clear().commit();
                            // A user with no site permissions is still logged in at the server but
                            // gets only an alert here, with nothing stored beyond the cleared
                            // preferences.
                            if(response.optJSONArray("sitePermissions")!=null&&response.optJSONArray("sitePermissions").length()>0){
                                global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                global.loginPref.edit().putString("userid", response.optString("_id")).commit();
                                global.loginPref.edit().putString("name", response.optString("name")).commit();
                                // Site permission rows are written before loadAppSettings, because
                                // CheckSiteSelected later reads the current user's site ids from
                                // the database.
                                loaduserSiteperms(response.optJSONArray("sitePermissions"),response.optString("_id"));
                                loadAppSettings();
                            }else{
                                if(dialog.isShowing())dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginSSOActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle(getResources().getString(R.string.app_name));
                                builder.setMessage("User has not been assigned any site. Please contact admin to rectify issue");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }else{
                            // A failed login shows the server's message, if any; otherwise it only
                            // dismisses the dialog.
                            if(dialog.isShowing())dialog.dismiss();
                            String message = response.optString("message");
                            if(message!=null&&!message.isEmpty()){
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        if(dialog.isShowing())dialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Error in contacting Server", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Builds one database row per site entry. The permission ids map to flags: "6" sets sfeiss and
     * stores Issuerdashboard, "4" sets sfefieldu and clears sfeiss, "3" sets sfeviewer and "7"
     * sets sfeadmin. Other ids are skipped without marking a match. Order matters: with ids [6,4]
     * sfeiss ends false, but with [4,6] it ends true. Any exception skips only that site.
     */
    void loaduserSiteperms(JSONArray jsonArray,String userid){
        Log.e("Load Site permitop ",""+System.currentTimeMillis());
        for (int i = 0;i<jsonArray.length();i++){
            try{
                JSONObject object = jsonArray.getJSONObject(i);
                boolean sfeiss = false ,sfefieldu = false,sfeviewer = false,sfeadmin = false;
                int no = 0;
                String perm = "";
                // A site entry without a permissions array makes optJSONArray return null. The
                // length call then throws, and the catch below skips that site.
                for(int p = 0;p<object.optJSONArray("permissions").length();p++){
                    if(object.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("6")){
                        sfeiss = true;
                        global.loginPref.edit().putBoolean("Issuerdashboard",true).commit();
                    }
                    else if(object.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("4")){
                        sfefieldu = true;
                        sfeiss = false;
                    }else if(object.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("3")){
                        sfeviewer = true;
                    }else if(object.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("7")){
                        sfeadmin = true;
                    }else{
                        continue;
                    }
                    // Reached only for one of the four recognised ids, so a site whose ids all
                    // fall through keeps no at 0 and gets no row.
                    no =1;
                }
                perm = calculaterPerms(sfeiss,sfefieldu,sfeviewer,sfeadmin);
                // The row is written only when at least one recognised id was seen. perm may still
                // be "" if only flags that calculaterPerms ignores were set.
                if(object.optJSONArray("permissions")!=null&&object.optJSONArray("permissions").length()>0&&no==1){
                    HashMap<String,String>map = new HashMap<String, String>();
                    map.put("userid",userid);
                    map.put("siteid",object.optString("_id"));
                    map.put("permissions",perm);
                    map.put("name",object.optString("firstname")+" "+object.optString("lastname"));
                    map.put("alldeptaccess",object.optString("accessAllDept"));
                    map.put("departments",""+object.optJSONArray("departments"));
                    map.put("alldeptaccessviewer",object.optString("viewer_accessAllDept"));
                    map.put("departmentsviewer",""+object.optJSONArray("viewer_departments"));
                    // Stored as the JSON text of the array; if combineDepartments returns a null
                    // array, the stored string is "null".
                    map.put("combinedDepts",""+combineDepartments(perm,object.optJSONArray("departments"),object.optJSONArray("viewer_departments")));
                    global.trakdDB.insertUserperm(map);
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Picks the department list that matches the role string. "fieldviewer" gets the deduplicated
     * union of both arrays, "viewer" gets viewer_departments, "false" gets departments, and any
     * other role gets an empty array. For example, departments ["a","b"] with viewer_departments
     * ["b","c"] gives a, b and c, in HashSet iteration order rather than input order.
     */
    JSONArray combineDepartments(String perm,JSONArray departments,JSONArray viewer_departments){
        JSONArray array = new JSONArray();
        Set<String>set = new HashSet<String>();
        JSONArray tmp = new JSONArray();
        if(perm.equals("fieldviewer")){
            for(int i = 0;i<departments.length();i++){
                set.add(departments.optString(i));
            }
            for(int i= 0;i<viewer_departments.length();i++){
                set.add(viewer_departments.optString(i));
            }
            for (String deps:set){
                tmp.put(deps);
            }
            array = tmp;
        }else if(perm.equals("viewer")){
            array = viewer_departments;
        }else if(perm.equals("false")){
            array = departments;
        }
        return array;
    }
    /**
     * Reduces the flags to one role string: sfeiss gives "true"; otherwise sfeadmin gives
     * "siteadminfielduser" or "siteadmin" and stores isSiteAdmin. Without admin, sfeviewer gives
     * "fieldviewer" or "viewer", sfefieldu alone gives "false", and nothing gives "". Example: ids
     * [4,3] set sfefieldu and sfeviewer, giving "fieldviewer". These are the strings
     * activityTransition1 compares against.
     */
    String calculaterPerms(boolean sfeiss, boolean sfefieldu,boolean sfeviewer,boolean sfeadmin){
        String sfnperm = "true";
        if(!sfeiss){
            if(sfeadmin){
                sfnperm = sfefieldu ?"siteadminfielduser" :"siteadmin";
                global.loginPref.edit().putString("isSiteAdmin","true").commit();
            }else{
                if(sfeviewer){
                    sfnperm = sfefieldu?"fieldviewer":"viewer";
                }else if(sfefieldu){
                    sfnperm = "false";
                }else{
                    sfnperm = "";
                }
            }
        }
        return sfnperm;
    }
    /**
     * Returns null if the package lookup fails, and that null is then put into the settings
     * request body.
     */
    public String getVersionName(){
        String visionname = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            visionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return visionname;
    }
    /**
     * Second request of the login chain: it sends the API key and app version to fetch sites,
     * departments, issue settings and site groups, then hands off to storeData and
     * CheckSiteSelected.
     */
    public void loadAppSettings()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("appVersion", getVersionName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.newSettingsLink), getApplicationContext()
                , new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] hs, JSONObject object) {
                        String status = object.optString("status");
                        if(status!=null){
                            if(status.matches("1")){
                                // The check runs on the whole serialized JSON text, so the word
                                // "sites" anywhere in a key or value lets the response through.
                                if(object.toString().contains("sites")) {
                                    // The raw response is cached in appPref under "response";
                                    // CheckSiteSelected parses it back out to pass to
                                    // LoadSettings.
                                    global.appPref.edit().putString("response", "" + object).commit();
                                    storeData(object);
                                    CheckSiteSelected();
                                }else{
                                    if(dialog.isShowing())dialog.dismiss();
                                    global.errorDialog(getResources().getString(R.string.settingsFailed),LoginSSOActivity.this);
                                }
                            }else{
                                if(dialog.isShowing())dialog.dismiss();
                                global.errorDialog(getResources().getString(R.string.settingsFailed),LoginSSOActivity.this);
                            }
                        }else{
                            if(dialog.isShowing())dialog.dismiss();
                            global.errorDialog(getResources().getString(R.string.settingsFailed),LoginSSOActivity.this);
                        }
                    }
                    @Override
                    public void onFailure(int i, cz.msebera.android.httpclient.Header[] hs, JSONObject object) {
                        if(dialog.isShowing())dialog.dismiss();
                        // A 401 clears the login preferences and the user's permission rows, then
                        // reloads the SSO page so the user signs in again.
                        if(i==401) {
                            global.addAnalytics("Logout", LoginSSOActivity.this, "401 Unauthorized Credentials App settings ", "LoginSSo activity");
                            global.loginPref.edit().clear().commit();
                            global.trakdDB.deleteAllPermsCurrentUser();
                            webView.loadUrl(SSO);
                        }
                        else{
                            global.errorDialog(getResources().getString(R.string.errorincontactingserver),LoginSSOActivity.this);
                        }
                    }
                });
    }
    /**
     * Sites are always replaced, even if the array is absent. Departments are always cleared, and
     * refilled only when a non-empty array arrives. Issue settings and site groups are overwritten
     * only when present and non-empty, so older values otherwise remain.
     */
    void storeData(JSONObject object){
        global.trakdDB.deleteAllSites();
        JSONArray sitejs = object.optJSONArray("sites");
        global.trakdDB.insertSitenew(sitejs);
        JSONArray jsarrsettings = object.optJSONArray("issue-settings");
        if(jsarrsettings!=null&&jsarrsettings.length()>0)
            global.appPref.edit().putString( "issueSettings",""+jsarrsettings).commit();
        JSONArray jsarrdeps = object.optJSONArray("departments");
        if(jsarrdeps!=null&&jsarrdeps.length()>0) {
            global.trakdDB.deleteAllDepartment();
            global.trakdDB.insertDepartmentsnew(jsarrdeps,global);
        } else{
            try{global.trakdDB.deleteAllDepartment();}catch (Exception e){e.printStackTrace();}
        }
        try{
            if(object.optJSONArray("siteGroups")!=null&&(object.optJSONArray("siteGroups").length()>0)){
                JSONArray jsonObject = object.optJSONArray("siteGroups");
                global.trakdDB.deleteSiteGroups();
                global.trakdDB.insertAllSitegroups(jsonObject);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * A "Site" value of "nil" (the default) means no site is chosen, which is the normal case
     * right after registerUser clears the preferences. Exactly one site is selected automatically
     * and its settings applied. Zero or several sites go to SiteList when
     * CheckifUserIssuer("true") holds, otherwise to MultiSiteDashboard. An already stored site
     * goes straight to NewDashboard.
     */
    public void CheckSiteSelected(){
        if(global.loginPref.getString("Site","nil").equals("nil")){
            try {
                JSONArray sites = global.trakdDB.getcurrentuserSiteIds();
                String settings = global.appPref.getString("response", "");
                // Parses the response cached by loadAppSettings; if no response was cached, the
                // empty string throws JSONException and no navigation happens.
                JSONObject object = new JSONObject(settings);
                if(sites.length()==1){
                    global.loginPref.edit().putString("Site",sites.getString(0)).commit();
                    LoadSettings(sites.getString(0), object);
                }else {
                    if(dialog.isShowing())dialog.dismiss();
                    if(global.trakdDB.CheckifUserIssuer("true")){
                        Intent issue = new Intent(LoginSSOActivity.this,SiteList.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back does not return
                        // to the login page.
                        issue.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(issue);
                        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                    }else {
                        Intent loginsuuccess = new Intent(LoginSSOActivity.this, MultiSiteDashboard.class);
                        loginsuuccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginsuuccess);
                        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Intent intent = new Intent(LoginSSOActivity.this,NewDashboard.class);
            if(bundle!=null){
                // The incoming extra key openSettins is forwarded under the key opensettings,
                // defaulting to "false".
                intent.putExtra("opensettings",bundle.getString("openSettins","false"));
            }else{
                intent.putExtra("opensettings","false");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);
        }
    }
    /**
     * Applies the site's settings from the cached response; the dashboard transition happens only
     * when processAppSettings returns true.
     */
    public void LoadSettings(String siteid,JSONObject settings){
        SettingsLoader settingsLoader = new SettingsLoader();
        boolean restart = settingsLoader.processAppSettings(siteid,LoginSSOActivity.this, settings, false,"pinphone");
        if(restart){
            activityTransition1();
        }
    }
    /**
     * Finishes this activity first, then picks a dashboard from the current site's permission row.
     * "true" opens DashboardIssuer, and the five other role strings from calculaterPerms open
     * NewDashboard with loadApi set. Anything else shows a toast. An empty row starts nothing, and
     * a missing isissuer value throws into the catch.
     */
    public void activityTransition1() {
        if(dialog.isShowing())dialog.dismiss();
        finish();
        global.loginPref.getString("userid","");
        HashMap<String,String> user = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try{
            if(user.size()!=0){
                if(user.get("isissuer").equals("true")){
                    startActivity(new Intent(LoginSSOActivity.this,DashboardIssuer.class));
                }
                else if(user.get("isissuer").equals("false")||user.get("isissuer").equals("fieldviewer")
                        ||user.get("isissuer").equals("siteadmin")||user.get("isissuer").equals("siteadminfielduser")||user.get("isissuer").equals("viewer")) {
                    Intent intent = new Intent(LoginSSOActivity.this,NewDashboard.class);
                    if(bundle!=null){
                        intent.putExtra("opensettings",bundle.getString("openSettins","false"));
                    }else{
                        intent.putExtra("opensettings","false");
                    }
                    intent.putExtra("loadApi",true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                }else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the whole SSO flow inside the WebView and watches finished pages for the redirect that
     * carries the access token.
     */
    public class myWebClient extends WebViewClient
    {
        // Query strings are left out of the log since they can carry the access token
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("url",url.split("\\?")[0]);
        }
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url){
            Log.e("url",url.split("\\?")[0]);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.e("url",url.split("\\?")[0]);
            // The match is a plain substring test on the full URL, query included.
            if(url.contains("success")){
                Uri uri = Uri.parse(url);
                // The page is ignored unless it is https and its host equals the SSO URL's host,
                // compared without case.
                if(!"https".equalsIgnoreCase(uri.getScheme())||!Uri.parse(SSO).getHost().equalsIgnoreCase(uri.getHost())){
                    return;
                }
                // getQueryParameter returns null when the parameter is absent, which leads to the
                // finish branch below.
                accesstoken  = uri.getQueryParameter("accesstoken");
                email = "user@mail.example";
                // A null FCM token or a missing access token ends the activity with a toast
                // instead of continuing to the permission check.
                if(regid!=null&&accesstoken!=null&&email!=null){
                    CheckPermissions();
                }else{
                    finish();
                    Toast.makeText(getApplicationContext(),"Required Params not found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
