/*
 * Login screen that signs a user in with an email address and PIN and prepares the app's local
 * data before opening a dashboard. A tap on submit clears runtime permissions first (API 23 and
 * up), then runs registerUser, which validates the fields, fetches a Firebase token on a
 * background thread and posts the credentials to the login endpoint. A successful login resets the
 * shared preference stores, saves the API key and user details, writes one permission row per site
 * and then calls loadAppSettings. loadAppSettings stores the settings and hands off to
 * CheckSiteSelected, which picks the next screen. One ProgressDialog field is shared across all
 * these callbacks and is dismissed on every terminal path.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.LoginNetwork.Asynchandlerlogin;
import com.velranex.trackd.LoginNetwork.RequestInterface;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.TrakdAlarmManager;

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
 * Activity for the email-and-PIN login; links to terms, privacy, forgot-PIN and the phone-based
 * login screen sit around the form.
 */
public class PinEmailLogin extends AppCompatActivity {

    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    /**
     * Helper that supplies typefaces, network checks, analytics, error dialogs and the local
     * database used throughout this screen.
     */
    Global global;

    private TextView tv_forgotpin,tv_loginlicense,tvemailaddress,tvfieldlabel,tvfieldlabel1,tvloginphone,tvpin,tvterms;
    private  EditText etuseremail,etpin;

    private Button btnlogin;
    Uri data;
    TrakdAlarmManager Trakdalarm;

    /**
     * Firebase token written by the background task and read in onPostExecute; it is sent to the
     * server as "fcmAndroid".
     */
    private String regid;
    private RelativeLayout lllogin;
    /**
     * Request code that ties requestPermissions calls in CheckPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private String pinIntent,emailIntent;
    private String isdcode;

    /**
     * The only progress dialog; loadDialog replaces it, and changeDialog and dismissAlertDialog
     * act on whichever instance is current.
     */
    private ProgressDialog dialog = null;

    /**
     * Private "LoginPrefs" store; CheckSiteSelected reads the "Site" key from it and
     * activityTransition1 writes "usertype" to it.
     */
    SharedPreferences loginprefs;

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_email_login);

        global=new Global(this);
        tv_forgotpin= (TextView) findViewById(R.id.forgotpin);
        tv_loginlicense= (TextView) findViewById(R.id.loginlicense);
        Trakdalarm = new TrakdAlarmManager();

        tvemailaddress= (TextView) findViewById(R.id.tvhintemail);
        tvfieldlabel= (TextView) findViewById(R.id.tvfieldlabel);
        tvfieldlabel1= (TextView) findViewById(R.id.tvfieldlabel1);
        tvterms= (TextView) findViewById(R.id.terms);
        tvpin= (TextView) findViewById(R.id.tvhintpin);
        tvloginphone= (TextView) findViewById(R.id.loginphone);
        etuseremail= (EditText) findViewById(R.id.etemail);
        etpin= (EditText) findViewById(R.id.etpin);
        btnlogin= (Button) findViewById(R.id.btnSubmit);

        tvemailaddress.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etuseremail.setTypeface(global.typeface);
        tvloginphone.setTypeface(global.typeface);
        tvfieldlabel1.setTypeface(global.typefacebold);

        // Opened before the extras are read and the listeners are set, so every handler below can
        // use it.
        loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);


        // Prefills the form from launch extras; any failure is only printed, so a bad extra leaves
        // the fields empty instead of stopping the screen.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("email") != null && extras.getString("email").length()>0) {
                    etuseremail.setText(extras.getString("email"));
                    etuseremail.setSelection(etuseremail.getText().length());
                }
                if (extras.getString("pin") != null && extras.getString("pin").length()>0) {
                    pinIntent = extras.getString("pin");
                    etpin.setText(pinIntent);
                }
                // Applied after "email", so when both extras arrive the forgot-PIN address is the
                // one left in the field.
                if (extras.getString("emailFromForgotPin")!= null && extras.getString("emailFromForgotPin").length()>0) {
                    etuseremail.setText(extras.getString("emailFromForgotPin"));
                }
            }}catch (Exception e){
            e.printStackTrace();

        }
        // Joins the agreement text, app name and terms label into one string and renders it
        // through Html.fromHtml so the font colour tag takes effect.
        String  str="<font color=#ffffff>"+getResources().getString(R.string.Bylogginginyouagree)+" "+getResources().getString(R.string.app_name)+"'s "+getResources().getString(R.string.termsofservice);
        tvterms.setText(Html.fromHtml(str));

        tvterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is opened, but the transition on the next lines still
                // runs.
                if(global.isNetworkAvailable()) {
                    Intent intent=new Intent(PinEmailLogin.this, TermsActivity.class);
                    intent.putExtra("link","http://app.example/terms");
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });


        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each manual attempt starts from the primary API base, even if a previous attempt
                // switched to the backup.
                Global.changeNetworkCall(Global.firstlink);
                // Before API 23, permissions are granted at install time, so registration can
                // start at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    registerUser();
                }
                else {
                    CheckPermissions();
                }
            }
        });

        tv_forgotpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PinEmailLogin.this, ForgotPin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        tv_loginlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(global.isNetworkAvailable()) {
                    Intent intent=new Intent(PinEmailLogin.this, TermsActivity.class);
                    intent.putExtra("link","http://app.example/privacy-policy");
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom,R.anim.closeto);
            }
        });

        tvloginphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen before opening whichever login activity Global chooses,
                // passing the stored Uri along when one is set.
                finish();

                Intent intent= Global.startLoginActivityAccordingly(PinEmailLogin.this);
                if(data!=null)
                    intent.putExtra("Uri", data);
                startActivity(intent);
                overridePendingTransition(R.anim.ltor,R.anim.rtol);
            }
        });
    }

    /**
     * Hides the keyboard only while it is accepting text, using the window token of the view that
     * currently has focus.
     */
    private void hideSoftKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText())
        {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Builds the list of missing permissions and the labels for an explanation dialog. When
     * nothing is missing it goes straight to registerUser; otherwise registration resumes only
     * through onRequestPermissionsResult.
     */
    private void CheckPermissions() {
        List<String> permissionsText = new ArrayList<>();

        final List<String> permissionsToRequest = new ArrayList<>();
        // A label is added only when addPermission returns false, that is, when the permission is
        // missing and no rationale is flagged.
        if (!addPermission(permissionsToRequest,
                Manifest.permission.CAMERA))
            permissionsText.add(getResources().getString(R.string.readcamera));
        if (!addPermission(permissionsToRequest,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsText.add(getResources().getString(R.string.writedata));

        if (permissionsToRequest.size() > 0) {

            // When there are labels, the system request is shown only after the user confirms the
            // explanation; Cancel ends the attempt without asking.
            if (permissionsText.size() > 0) {
                // Example: with two labels A and B the message reads app name, the grant-access
                // text, then "A, B".
                String message = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.grantaccess)+ " " + permissionsText.get(0);
                for (int i = 1; i < permissionsText.size(); i++)
                    message = message + ", " + permissionsText.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        } else
            registerUser();
    }

    /**
     * Adds the permission to the list when it is not granted. It returns true when the permission
     * is already granted or when a rationale should be shown, and false otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only this screen's request code is handled here; any other code is passed to the
        // superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Both permissions start out as granted, so one missing from the results, for
                // example after a partial request, does not block the check below.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Login continues only when both permissions end up granted; a denial leaves the
                // screen idle with no message.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        &&  perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    registerUser();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Entry point for every login attempt, including the automatic retry from the failure
     * callbacks. It validates the email field (not empty, then pattern), then the PIN, before any
     * dialog or network work starts.
     */
    public void registerUser() {
        hideSoftKeyBoard();
        if (!validateMobile()) {
            return;
        }
        if (!isValidEmail(etuseremail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enteremailaddress), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!validatePin()) {
            return;
        }

        (new AsyncTask<Void, Void, String>() {
            // Shows the progress dialog on the UI thread; a failure here is only logged to
            // analytics and the background work still runs.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadDialog();
                    changeDialog(getResources().getString(R.string.logginin)+" ...");
                } catch (Exception e) {
                    global.addAnalytics("FirebaseRegistration",
                            getApplicationContext(),"Error :"+e.getMessage(),"Pinphone login page");
                }
            }

            // Fetches the Firebase token off the main thread and encodes the outcome in the
            // returned string, which onPostExecute tests by its "Error :" prefix.
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    regid = FirebaseInstanceId.getInstance().getToken();
                    msg = "Device registered, registration ID=" + regid;

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // The prefix check and the null check are separate, because the token call can
                // return null without throwing.
                if (msg.startsWith("Error :")) {
                    dismissAlertDialog();
                    global.addAnalytics("FirebaseRegistration",getApplicationContext(),"Error :"+msg,"Pinemail page post");
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                } else {

                    if (regid == null) {
                        global.addAnalytics("FirebaseRegistration",getApplicationContext(),"Error : regid = null","Pinemail login page post");
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.nointernet), PinEmailLogin.this);
                    } else {
                        changeDialog(getResources().getString(R.string.logginin)+" ...");

                        String phoneModelName = Build.MODEL;
                        String phoneMake = Build.MANUFACTURER;
                        String androidVersion = Build.VERSION.SDK_INT + "";

                        // Request body: the PIN, device IMEI, email as username, token, overwrite
                        // flag set to "1", OS level, device model, maker and app version.
                        JSONObject OBJ = new JSONObject();
                        try {
                            OBJ.put("pin", etpin.getText().toString());
                            OBJ.put("imei", global.getImei());
                            OBJ.put("username", etuseremail.getText().toString());
                            OBJ.put("fcmAndroid", regid);
                            OBJ.put("overwrite", "1");
                            OBJ.put("version", androidVersion);
                            OBJ.put("model", phoneModelName);
                            OBJ.put("manufacturer", phoneMake);
                            OBJ.put("appVersion", global.getVersionName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissAlertDialog();
                            global.errorDialog(getResources().getString(R.string.error), PinEmailLogin.this);
                        }

                        // The URL is built from Global.LoginLink through Global.formatLink, so it
                        // follows whichever API base is active at this moment.
                        Asynchandlerlogin.getInstance().makeRequest(OBJ, Global.formatLink(Global.LoginLink), getApplicationContext(), new RequestInterface() {
                            @Override
                            public void onSuccess(final int statusCode, final Header[] headers, final org.json.JSONObject response) {

                                global.UnsyncDataserviceTrigger();
                                // matches("1") is a full-string match, so only a status of exactly
                                // "1" counts as success; "10" or a missing status goes to the
                                // error branch.
                                if (response.optString("status").matches("1")) {
                                    // All three preference stores are cleared before the new
                                    // user's API key, id and name are saved, so nothing from an
                                    // earlier account carries over.
                                    Global.shiftPref.edit().clear().commit();
                                    Global.loginPref.edit().clear().commit();
                                    Global.appPref.edit().clear().commit();

                                    Global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                    Global.loginPref.edit().putString("userid", response.optString("_id")).commit();
                                    Global.loginPref.edit().putString("name", response.optString("name")).commit();

                                    // Crashlytics tagging is best effort; any exception is ignored
                                    // so it cannot stop the login.
                                    try {
                                        Crashlytics.setUserIdentifier(response.optString("_id"));
                                        Crashlytics.setUserName(response.optString("name"));
                                    } catch (Exception e) {
                                    }


                                    global.addAnalytics("LoginSuccess",getApplicationContext(),"User Loggedin successful",etuseremail.getText().toString());

                                    // Site permissions are written before settings are fetched,
                                    // because CheckSiteSelected and activityTransition1 later read
                                    // them from the database.
                                    loaduserSiteperms(response.optJSONArray("sitePermissions"),response.optString("_id"));
                                    loadAppSettings();
                                } else {
                                    dismissAlertDialog();

                                    // Known server messages map to localized strings and anything
                                    // else is shown as-is; an empty message closes the dialog with
                                    // no error shown.
                                    String message=response.optString("message");

                                    if (message!=null && !message.isEmpty()) {

                                            if (message.equals("Invalid Params")) {
                                                global.errorDialog(getResources().getString(R.string.invalidparams), PinEmailLogin.this);
                                            }
                                            else if (message.equals("User not found")) {
                                                global.errorDialog(getResources().getString(R.string.usernotfound), PinEmailLogin.this);
                                            } else if (message.equals("Invalid User Access")) {
                                                global.errorDialog(getResources().getString(R.string.invaliduseraccess), PinEmailLogin.this);
                                            } else if (message.equals("Invalid PIN")) {
                                                global.errorDialog(getResources().getString(R.string.invalidpin), PinEmailLogin.this);
                                            } else if (message.equals("Unable to Login")) {
                                                global.errorDialog(getResources().getString(R.string.unabletologin), PinEmailLogin.this);
                                            } else {
                                                global.errorDialog(message, PinEmailLogin.this);
                                            }
                                            global.addAnalytics("LoginFailed", getApplicationContext(), "Pin Email Login: " + message, "" + etuseremail.getText().toString());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(final int statusCode, final Header[] headers, final org.json.JSONObject response) {
                                if (statusCode != 401) {
                                    // Non-401 failures use the fallback here. If the current base
                                    // already contains "app", the attempt ends with an error and
                                    // the base is reset to the first link. Otherwise the base is
                                    // switched to the backup link and the whole login is run
                                    // again, including validation and token fetch.
                                    if (Global.NetworkPref.getString("apibase",Global.firstlink).contains("app")) {
                                        dismissAlertDialog();
                                        global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                                        Global.changeNetworkCall(Global.firstlink);
                                    }
                                    else{
                                        dismissAlertDialog();
                                        Global.changeNetworkCall(Global.backuplink);
                                        registerUser();
                                    }
                                } else {
                                    // A 401 ends the attempt with the generic unable-to-login
                                    // error and no switch of API base.
                                    dismissAlertDialog();
                                    global.errorDialog(getResources().getString(R.string.unabletologin), PinEmailLogin.this);
                                }


                            }

                            // Transport-level failures use the same base fallback as non-401
                            // failures, whatever the status code.
                            @Override
                            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                if (Global.NetworkPref.getString("apibase",Global.firstlink).contains("app")) {
                                    dismissAlertDialog();
                                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                                    Global.changeNetworkCall(Global.firstlink);
                                }
                                else{
                                    dismissAlertDialog();
                                    Global.changeNetworkCall(Global.backuplink);
                                    registerUser();
                                }
                            }
                        });
                    }
                }
            }
        }).execute(null, null, null);
    }

    /**
     * Turns each site entry from the login response into one database row holding its combined
     * permission string and department access. Any exception inside a site, such as a missing
     * "permissions" array, skips that site and moves on to the next.
     */
    void loaduserSiteperms(JSONArray perms,String userid){
        Log.e("Load Site permitop ",""+System.currentTimeMillis());
        for(int a=0;a<perms.length();a++){
            try {
                JSONObject permsite=perms.getJSONObject(a);
                boolean isIssuer=false,isFielduser=false,isViewer=false,isSiteadmin=false;
                String finalperm =null;
                boolean permissionadded=false;

                // Permission ids are compared as strings. "6" sets issuer and also saves
                // "Issuerdashboard" straight away; "4" sets field user and clears issuer. So [6,4]
                // ends as non-issuer, while [4,6] ends as issuer.
                for(int p=0;p<permsite.optJSONArray("permissions").length();p++){
                    if(permsite.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("6")){
                        isIssuer=true;
                        permissionadded=true;
                        Global.loginPref.edit().putBoolean("Issuerdashboard",true).commit();
                    }else if(permsite.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("4")){
                        isFielduser=true;
                        permissionadded=true;
                        isIssuer=false;
                    }else if(permsite.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("3")){
                        isViewer=true;
                        permissionadded=true;
                    }else if(permsite.optJSONArray("permissions").optJSONObject(p).optString("_id").equals("7")){
                        isSiteadmin=true;
                        permissionadded=true;
                    }
                }
                // Example: permissions [4,3] give field user and viewer, so calculaterPerms
                // returns "fieldviewer" and combineDepartments merges both department lists.
                finalperm=calculaterPerms(isIssuer,isFielduser,isViewer,isSiteadmin);
                // A row is written only when at least one known id was seen; a site whose ids are
                // all unknown is not stored.
                if(permsite.optJSONArray("permissions")!=null && permsite.optJSONArray("permissions").length()>0 && permissionadded){
                    HashMap<String,String> usershiftmap=new HashMap<>();
                    usershiftmap.put("userid", userid);
                    usershiftmap.put("siteid", permsite.optString("_id"));
                    usershiftmap.put("permissions", finalperm);
                    usershiftmap.put("name", permsite.optString("firstname")+" "+permsite.optString("lastname"));
                    usershiftmap.put("alldeptaccess", permsite.optString("accessAllDept"));
                    // The department arrays are stored as their JSON text; a missing array becomes
                    // the string "null".
                    usershiftmap.put("departments", "" + permsite.optJSONArray("departments"));
                    usershiftmap.put("alldeptaccessviewer", permsite.optString("viewer_accessAllDept"));
                    usershiftmap.put("departmentsviewer", "" + permsite.optJSONArray("viewer_departments"));
                    usershiftmap.put("combinedDepts", "" + combineDepartments(finalperm, permsite.optJSONArray("departments"), permsite.optJSONArray("viewer_departments")));

                    global.trakdDB.insertUserperm(usershiftmap);
                }

            }catch (Exception e){

            }
        }
    }

    /**
     * Chooses the department list that matches the permission string. "fieldviewer" gets the union
     * of both lists, "viewer" gets the viewer list, "false" gets the field list, and every other
     * value gets an empty array.
     */
    JSONArray combineDepartments(String finalperm,JSONArray fielduserdept,JSONArray viewerdept){
        Set<String> hs = new HashSet<>();
        JSONArray combinedDept=new JSONArray();
        // Example: field ["a","b"] and viewer ["b","c"] give a, b and c once each; HashSet
        // iteration order decides the output order, not the input order.
        if(finalperm.equals("fieldviewer")){
            for(int i=0;i<fielduserdept.length();i++)
                hs.add(fielduserdept.optString(i));
            for(int j=0;j<viewerdept.length();j++)
                hs.add(viewerdept.optString(j));

            for(String k:hs)
                combinedDept.put(k);

        }else if(finalperm.equals("viewer")){
            return viewerdept;
        }else if(finalperm.equals("false")){
            return fielduserdept;
        }
        return combinedDept;
    }

    /**
     * Reduces the flags to one string in priority order: issuer "true", then site admin, then
     * viewer, then plain field user. The field flag only picks the variant inside the chosen
     * branch.
     */
    String calculaterPerms(boolean isissuer,boolean isfield,boolean isviewer,boolean isadminas){
        String perm="true";
        if(isissuer)
            return perm;
        else if(isadminas){
            perm=isfield?"siteadminfielduser":"siteadmin";
            // Writing isSiteAdmin here is a side effect of this calculation, so any site with
            // admin rights marks the whole login as site admin.
            Global.loginPref.edit().putString("isSiteAdmin", "true").commit();
        }else if(isviewer){
            perm=isfield?"fieldviewer":"viewer";
        }else{
            // Without admin or viewer rights this returns "false" for a field user and "" when no
            // flag is set.
            perm=isfield?"false":"";
        }
        return perm;
    }
    /**
     * Reads versionName from the package manager; it returns null if the package lookup fails.
     */
    public String getVersionName(){
        String versionName=null;
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Second network step after a successful login: fetches app settings with the newly saved API
     * key. It must run after the key is written to the login preferences.
     */
    public void loadAppSettings() {
        final JSONObject OBJ=new JSONObject();
        try {
            OBJ.put("apiKey", global.getApikey());
            OBJ.put("appVersion",getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(OBJ, Global.formatLink(Global.newSettingsLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final org.json.JSONObject response) {
                // optString returns an empty string for a missing key, so a response without
                // "status" fails the match below and shows the settings error.
                final String status = response.optString("status");

                if (status != null) {
                    if (status.matches("1")) {
                        // This is a substring test on the whole JSON text, not a check that a
                        // "sites" key exists. If it fails, the dialog is closed and the settings
                        // error is shown.
                        if (response.toString().contains("sites")) {

                            // The raw response is kept in appPref under "response", where
                            // CheckSiteSelected reads it back and parses it again.
                            Global.appPref.edit().putString("response", "" + response).commit();
                            storeData(response);
                            // Reached only after storeData has refreshed sites, departments and
                            // site groups, because site selection reads those tables.
                            CheckSiteSelected();
                        } else {
                            dismissAlertDialog();
                            global.errorDialog(getResources().getString(R.string.settingsFailed), PinEmailLogin.this);
                        }
                    } else {
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.settingsFailed), PinEmailLogin.this);
                        global.addAnalytics("Loginappsettings",getApplicationContext(),"Status 0","Pinemail login page");

                    }
                } else {
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.settingsFailed), PinEmailLogin.this);

                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final org.json.JSONObject response) {
                // For 401 the server's own "error" text is logged and shown, which may be empty if
                // the body has no such key.
                if (statusCode == 401){
                    dismissAlertDialog();
                    global.addAnalytics("Loginappsettings",getApplicationContext(),response.optString("error"),"Pinemail login page");

                    global.errorDialog(response.optString("error"), PinEmailLogin.this);

                }
                else {
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                }
            }
        });
    }
    /**
     * Sites are always replaced. A missing "issue-settings" or "departments" array is treated as
     * empty. Departments are cleared in both branches, so stale ones never survive. Site groups
     * are only replaced when the response carries a non-empty list, otherwise the old ones stay.
     */
    void storeData(final org.json.JSONObject response){
        // Sites are deleted before the new array is inserted, so the table holds only this
        // response's sites.
        Global.trakdDB.deleteAllSites();

        JSONArray sitesarray=response.optJSONArray("sites");

        Global.trakdDB.insertSitenew(sitesarray);

        JSONArray issuesettingsarray=response.optJSONArray("issue-settings");
        // When the array is absent or empty nothing is written; after the login clear of appPref
        // this leaves "issueSettings" unset.
        if(issuesettingsarray!=null&&issuesettingsarray.length()>0)
            Global.appPref.edit().putString("issueSettings",""+issuesettingsarray).commit();

        JSONArray departmentsarray=response.optJSONArray("departments");
        if(departmentsarray!=null&&departmentsarray.length()>0)
        {
            Global.trakdDB.deleteAllDepartment();
            Global.trakdDB.insertDepartmentsnew(departmentsarray, global);
        }
        else {
            try {
                Global.trakdDB.deleteAllDepartment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (response.optJSONArray("siteGroups") != null && response.optJSONArray("siteGroups").length() > 0) {
                JSONArray siteGroups = response.optJSONArray("siteGroups");
                Global.trakdDB.deleteSiteGroups();
                Global.trakdDB.insertAllSitegroups(siteGroups);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Chooses where to go after settings are stored. A stored "Site" goes straight to the
     * dashboard. Without one, a single site is selected automatically and its settings loaded;
     * otherwise the user is sent to a site list or multi-site screen.
     */
    public void CheckSiteSelected() {

        // "nil" is the default for a missing key, so a fresh install or cleared store always takes
        // the selection path.
        if (loginprefs.getString("Site", "nil").equals("nil")) {

            try {
                JSONArray siteIdsarr = Global.trakdDB.getcurrentuserSiteIds();
                String stringdata = Global.appPref.getString("response", "");
                JSONObject response = new JSONObject(stringdata);
                // Exactly one site is saved as the selection; zero sites and several sites both
                // take the branch below.
                if (siteIdsarr.length() == 1) {
                    loginprefs.edit().putString("Site", siteIdsarr.getString(0)).commit();
                    JSONObject settings = response;
                    LoadSettings(siteIdsarr.getString(0), settings);
                } else {
                    dismissAlertDialog();

                    // Users flagged as issuer get the site list; everyone else gets the multi-site
                    // dashboard. Both clear the task so Back cannot return to login.
                    if (global.trakdDB.CheckifUserIssuer("true")) {
                        Intent myIntent = new Intent(PinEmailLogin.this, SiteList.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        Intent myIntent = new Intent(PinEmailLogin.this, MultiSiteDashboard.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                }


            }catch (JSONException e){
                // A parse failure of the stored response is only printed and leaves the progress
                // dialog open.
                e.printStackTrace();
            }
        } else {
            Intent myIntent = new Intent(PinEmailLogin.this, NewDashboard.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    /**
     * Applies settings for the chosen site through SettingsLoader; the next screen opens only when
     * processAppSettings returns true.
     */
    public void LoadSettings(String Siteid, final JSONObject response) {

        if(new SettingsLoader().processAppSettings(Siteid, this, response,false,"pinemail")) {
            dismissAlertDialog();
            activityTransition1();
        }
    }

    /**
     * Finishes this activity, then opens a screen based on the user's permission string for the
     * selected site. An empty permission map leaves the user with no next screen.
     */
    public  void activityTransition1(){

         dismissAlertDialog();
        finish();
        Global.loginPref.getString("userid", "");
        // The map key "isissuer" holds the string from calculaterPerms, so it is "true",
        // "siteadmin", "viewer" and so on, not a boolean.
        HashMap<String,String> map=global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try {
            if(map.size()!=0) {
                // Any exception, such as a missing "isissuer" value, is caught below and no screen
                // opens.
                if (map.get("isissuer").equals("true")) {
                    loginprefs.edit().putString("usertype", "true").commit();
                    startActivity(new Intent(PinEmailLogin.this, DashboardIssuer.class));
                } else if (map.get("isissuer").equals("false") || map.get("isissuer").equals("fieldviewer") || map.get("isissuer").equals("siteadmin")||map.get("isissuer").equals("siteadminfielduser")||map.get("isissuer").equals("viewer")) {
                    loginprefs.edit().putString("usertype", map.get("isissuer")).commit();

                    Intent myIntent = new Intent(this, NewDashboard.class);
                    myIntent.putExtra("loadApi", true);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else {
                    Toast.makeText(getApplicationContext(), "User Not Found", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }

    /**
     * Checks only that the email field is not blank after trimming. It marks the field with the
     * error background and focuses it on failure, and restores the normal background on success.
     */
    private boolean validateMobile() {
        if (etuseremail.getText().toString().trim().isEmpty()) {
            etuseremail.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etuseremail);
            return false;
        } else {
            etuseremail.setBackgroundColor(getResources().getColor(R.color.opawhite));

        }
        return true;
    }

    /**
     * Returns false for null; otherwise the whole text must match Android's email pattern.
     */
    public final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // The text is not trimmed here, so an address with a trailing space passes the blank
            // check but fails this match.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Same rule as the email check, applied to the PIN field; the PIN's format and length are not
     * checked.
     */
    private boolean validatePin() {
        if (etpin.getText().toString().trim().isEmpty()) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etpin);
            return false;
        } else {
            etpin.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }

        return true;
    }

    /**
     * Creates a new dialog on each call, so a retry through registerUser replaces the reference.
     * The user can cancel it with Back while the requests keep running.
     */
    public void loadDialog() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Null-guarded so messages can be updated safely before any dialog exists.
     */
    public void changeDialog(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    /**
     * Null-guarded for paths that run before loadDialog has been called; dismissing an already
     * dismissed dialog has no effect.
     */
    public void dismissAlertDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Two-button confirmation dialog; only the positive button runs the given listener, and the
     * negative button only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }


    /**
     * When the view takes focus, the window is told to keep the soft keyboard visible so the user
     * can correct the field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
