/*
 * Signs a device in with a licence number, user name and phone number, then loads the account's
 * settings before opening the Dashboard. On creation, a stored API key that is not "no" sends the
 * user straight to the Dashboard; otherwise the form is prefilled from intent extras and the SIM
 * or locale dial code. A login tap on API 23+ first passes through a runtime-permission check,
 * then registerUser validates the fields, fetches a Firebase token off the main thread and posts
 * the registration. A status of "1" clears the preference stores, saves the new API key, and
 * chains into loadAppSettings and processAppSettings, which fill TrakdDB and SharedPreferences and
 * finally open the Dashboard. One ProgressDialog field is shared across this whole chain, and
 * isdcode and regid are written by callbacks and read later.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.DownloadImageService;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;
import com.velranex.trackd.Support.TrakdDB;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenceLogin extends AppCompatActivity{



    private EditText etusername;
    private EditText etlicence;
    private EditText etusermobile;
    private TextView tvname;
    private TextView tvlicense;
    private TextView tvmobilenumber;
    /**
     * Dial-code prefix joined to the mobile number at registration; it stays null when neither the
     * default country lookup nor the picker has produced a code.
     */
    private String isdcode;
    private TextView tvfieldlabel;
    private Button btnlogin;
    private Global global;
    /**
     * Firebase token written in the background step of registerUser and read in its onPostExecute;
     * null there means no token was obtained.
     */
    private String regid;
    TrakdAlarmManager Trakdalarm;
    private TextView tvterms;
    private String licenseIntent,nameIntent,mobileIntent;
    private TextView tvloginpin;
    private RelativeLayout lllogin;
    private TextView tvisd;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this screen's permission batch.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private CountryPicker mCountryPicker;
    private EditText etIsd;

    public static final String GCM_PROJECT_ID="YOUR_GCM_PROJECT_ID";

    /**
     * Progress dialog shared by registerUser, loadAppSettings and processAppSettings; it is null
     * until loadDialog runs, which is why changeDialog and dismissAlertDialog guard against null.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_login_licence);

        // The Global helper supplies typefaces, stored preferences, network checks and error
        // dialogs used throughout this activity, so it must exist before any view setup.
        global= new Global(getApplicationContext());
        Trakdalarm=new TrakdAlarmManager();
        mCountryPicker = CountryPicker.newInstance("Select Country");
        tvname=(TextView)findViewById(R.id.tvusername);
        tvlicense=(TextView)findViewById(R.id.tvhintliscense);
        tvmobilenumber=(TextView)findViewById(R.id.tvhintmob);
        tvfieldlabel=(TextView)findViewById(R.id.tvfieldlabel);
        tvisd=(TextView)findViewById(R.id.tvhintisd);
        tvterms=(TextView)findViewById(R.id.terms);
        tvloginpin=(TextView)findViewById(R.id.loginpin);

        etusername=(EditText)findViewById(R.id.etusn);
        etusermobile=(EditText)findViewById(R.id.etMob);
        etlicence=(EditText)findViewById(R.id.etlicense);
        etIsd=(EditText)findViewById(R.id.etIsd);
        btnlogin=(Button)findViewById(R.id.btnSubmit);

        tvname.setTypeface(global.typeface);
        tvlicense.setTypeface(global.typeface);
        tvmobilenumber.setTypeface(global.typeface);
        tvisd.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        etusername.setTypeface(global.typeface);
        etlicence.setTypeface(global.typeface);
        etusermobile.setTypeface(global.typeface);
        etIsd.setTypeface(global.typeface);

        // A stored API key means this device is already registered, so the login form is skipped.
        // finish() does not return from onCreate, so the setup below still runs on the closing
        // instance.
        if (!global.getApikey().equals("no"))
        {
            activityTransition();
        }


        try {
            // Callers may pass "licence", "name" and "phone" extras to prefill the form; null or
            // empty values leave the field as laid out.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("licence") != null && extras.getString("licence").length() > 0) {
                    etlicence.setText(extras.getString("licence"));
                }
                if (extras.getString("name") != null && extras.getString("name").length() > 0) {
                    etusername.setText(extras.getString("name"));
                }
                if (extras.getString("phone") != null && extras.getString("phone").length() > 0) {
                    etusermobile.setText(extras.getString("phone"));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }


                // The picker's guess of the user's country supplies a default dial code. Only a
                // code containing "+" is used; otherwise the field is blanked and isdcode stays
                // null, so the phone is later sent without a prefix.
                Country country = mCountryPicker.getUserCountryInfo(this);
                if(country.getDialCode().contains("+")) {
                    etIsd.setText(country.getDialCode());
                    isdcode=country.getDialCode();
                }else{
                    etIsd.setText("");
                }

        tvterms.setText(Html.fromHtml("<font color=#ffffff>By logging in, you agree to Trakd's <u>Terms and Conditions</u>"));

        tvterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms screen opens only when a network is available, but the transition
                // animation is applied either way.
                if(global.isNetworkAvailable()) {
                    Intent intent = new Intent(LicenceLogin.this, TermsActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        etIsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

                // The listener is re-registered on every tap. A chosen country replaces both the
                // visible code and isdcode, with no "+" check, unlike the default path in
                // onCreate.
                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,
                                                int flagDrawableResID) {
                        mCountryPicker.dismiss();
                        etIsd.setText(dialCode);
                        isdcode=dialCode;
                    }


                });
            }
        });


        tvloginpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished before the PIN/phone login screen starts, so Back from
                // there does not return here.
                finish();
                Intent intent = new Intent(LicenceLogin.this,PinPhoneLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.ltor,R.anim.rtol);

            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23, permissions are granted at install and there is no runtime
                // request, so registration starts at once.
                if(Build.VERSION.SDK_INT<23) {
                    registerUser();
                }else{
                    CheckPermissions();
                }
            }
        });
    }

    /**
     * Collects the five permissions this login needs that are not yet granted. For those where
     * Android says no rationale should be shown, a readable label is also collected. Example: if
     * location is missing with no rationale and the other four are granted, the dialog reads
     * "...grant access to GPS". OK then requests every missing permission. If all missing ones
     * need a rationale, the request is made without the dialog. When nothing is missing,
     * registration goes ahead directly.
     */
    private void CheckPermissions() {
            List<String> listPermissionsNeeded = new ArrayList<>();
            List<String> permissionNeeded = new ArrayList<>();

        if(!addPermission(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)){
            permissionNeeded.add("GPS");
        }
        if(!addPermission(listPermissionsNeeded, Manifest.permission.READ_PHONE_STATE)){
            permissionNeeded.add("Phone State");
        }
        if(!addPermission(listPermissionsNeeded, Manifest.permission.READ_SMS)){
            permissionNeeded.add("Read SMS");
        }
        if(!addPermission(listPermissionsNeeded, Manifest.permission.CAMERA)){
            permissionNeeded.add("Camera");
        }
        if(!addPermission(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            permissionNeeded.add("Write Data");
        }

        if (listPermissionsNeeded.size() > 0) {
                if (permissionNeeded.size() > 0) {
                    String message = "Trakd requires you to grant access to " + permissionNeeded.get(0);
                    // Joins the labels after the first with ", ", e.g. GPS and Camera give
                    // "...GPS, Camera".
                    for (int i = 1; i < permissionNeeded.size(); i++){
                        message = message + ", " + permissionNeeded.get(i);
                    }
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(listPermissionsNeeded.toArray(
                                            new String[listPermissionsNeeded.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            });
                    // Returns so the request is made only from the dialog's OK button; Cancel
                    // makes no request and registration does not start.
                    return;
                }
                requestPermissions(listPermissionsNeeded.toArray(
                        new String[listPermissionsNeeded.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            } else {
                registerUser();
            }
    }



    /**
     * Hides the keyboard before validation and network work so error highlights and the progress
     * dialog are not covered. The token comes from the currently focused view.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. It returns false only when it is
     * missing and shouldShowRequestPermissionRationale is false; a granted permission, or a
     * missing one with a rationale to show, returns true.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Only the missing permissions were requested, so the others are absent from the
                // results. Seeding all five as granted lets those count as granted; the actual
                // results then overwrite the ones that were asked.
                Map<String, Integer> perms = new HashMap<>();
                // Default every permission to granted
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Register only when every permission is granted
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // If any of the five is denied, nothing else happens here: no message is shown
                    // and the user must tap login again to retry.
                    registerUser();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs the full login. The fields are validated in the order licence, username, mobile, and
     * the first failure stops the run, so only one field is highlighted at a time. A network check
     * follows, then the Firebase token is fetched in the background and the registration request
     * is posted from onPostExecute on the main thread.
     */
    public void registerUser(){
        hideSoftKeyBoard();
        if (!validateLicense()) {
            return;
        }

        if (!validateUsername()) {
            return;
        }

        if (!validateMobile()) {
            return;
        }

        if(global.isNetworkAvailable())
        {

            // The token fetch runs off the main thread. The returned string carries the outcome:
            // an exception becomes a message starting with "Error", which onPostExecute tests.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadDialog();
                    changeDialog("Logging in ...");
                }
                @Override
                protected String doInBackground(Void... params) {
                    String result="";
                    try {
                        regid = FirebaseInstanceId.getInstance().getToken();
                        result = "Device registered, registration ID=" + regid;
                    } catch (Exception e) {
                        result= "Error :" + e.getMessage();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Two failure paths are kept apart: an exception while getting the token, and
                    // a call that returned but left regid null. Each dismisses the progress dialog
                    // before showing its own error.
                    if(s.startsWith("Error")){
                        dismissAlertDialog();
                        global.errorDialog("Error in contacting Google Server",LicenceLogin.this);
                    }else{
                        if(regid==null){
                            dismissAlertDialog();
                            global.errorDialog("Error in connecting to internet.Please try again",LicenceLogin.this);
                        }else {
                            changeDialog("Logging in ...");
                            // Dashes and spaces are removed and the licence is lower-cased before
                            // sending, e.g. "AB-12 34" becomes "ab1234".
                            String stringlicence = etlicence.getText().toString();
                            stringlicence = stringlicence.replace("-", "");
                            stringlicence = stringlicence.replace(" ", "");
                            final String model = android.os.Build.MODEL;
                            final String manufacturer = android.os.Build.MANUFACTURER;
                            final String version = "" + android.os.Build.VERSION.SDK_INT;
                            String licence = stringlicence.toLowerCase();

                            JSONObject obj = new JSONObject();

                            try {
                                obj.put("name", etusername.getText().toString());
                                obj.put("licenceNo", licence);
                                obj.put("imei", global.getImei());
                                if(isdcode!=null) {
                                    // The dial code is prefixed with no separator, e.g. "+44" and
                                    // "12345" give "+44" followed by "12345".
                                    obj.put("phone", isdcode + etusermobile.getText().toString());
                                }else{
                                    obj.put("phone", etusermobile.getText().toString());
                                }
                                obj.put("fcmAndroid", regid);
                                // The flag and the device fields below are sent as strings;
                                // version is the SDK level turned into text by concatenating it
                                // with "".
                                obj.put("overwrite", "1");
                                obj.put("version",version );
                                obj.put("model", model);
                                obj.put("manufacturer", manufacturer);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissAlertDialog();
                                global.errorDialog("Error in code !!", LicenceLogin.this);
                            }
                            AsyncRequestHandler.getInstance().makeRequest(obj, Global.formatLink(Global.RegisterLink), getApplicationContext(), new RequestListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    Log.e("login response", "" + response);
                                    // matches("1") needs the whole status to be exactly "1"; a
                                    // missing status gives "" and goes to the error branch with
                                    // the server's message.
                                    if (response.optString("status").matches("1")) {
                                        // All three preference stores are cleared before the new
                                        // key and name are written; putting the key first would
                                        // let the clear erase it. loadAppSettings runs after these
                                        // commits and reads the key back through
                                        // global.getApikey().
                                        Global.shiftPref.edit().clear().commit();
                                        Global.loginPref.edit().clear().commit();
                                        Global.appPref.edit().clear().commit();
                                        Global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                        Global.loginPref.edit().putString("name", etusername.getText().toString()).commit();
                                        loadAppSettings();
                                    } else {
                                        dismissAlertDialog();
                                        global.errorDialog(response.optString("message"), LicenceLogin.this);
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                                    // A 401 is left unhandled here: neither the progress dialog is
                                    // dismissed nor an error shown.
                                    if(statusCode!=401) {
                                        dismissAlertDialog();
                                        global.errorDialog("Error in Contacting Server", LicenceLogin.this);
                                    }
                                }
                            });
                        }
                    }
                }
            }.execute(null, null, null);
        }
        else{
            global.errorDialog("No Internet",LicenceLogin.this);
           }
    }




    /**
     * Second step after a successful registration. It posts the stored API key to the settings
     * endpoint and, on status "1", hands the whole response to processAppSettings. Any other
     * status shows the server's message, and transport failures other than 401 show a generic
     * error.
     */
    public void loadAppSettings(){
        changeDialog("Logging in ...");
        JSONObject jsonObject=new JSONObject();
        try {
            // A JSONException is only printed; the request is still sent with whatever the object
            // holds.
            jsonObject.put("apiKey",global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.newSettingsLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String status =response.optString("status");
                // optString returns "" rather than null for a missing key, so a response without a
                // status reaches the inner else and shows the server's message.
                if(status!=null) {
                    if (status.matches("1")) {
                        processAppSettings(response);
                    } else {
                        dismissAlertDialog();
                        global.errorDialog(response.optString("message"), LicenceLogin.this);
                    }
                }else{
                    dismissAlertDialog();
                    global.errorDialog(response.optString("message"), LicenceLogin.this);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if(statusCode!=401) {
                    dismissAlertDialog();
                    global.errorDialog("Error in Contacting Server", LicenceLogin.this);
                }
            }
        });

    }


    /**
     * Copies the settings response into local storage section by section, then finishes the login
     * by sending analytics, recording the sync time, closing the dialog and opening the Dashboard.
     * Each section is tested with obj.toString().contains(key), which matches the key text
     * anywhere in the serialised JSON, including nested values, before the typed opt getter is
     * tried.
     */
    public void processAppSettings(JSONObject obj){
        TrakdDB db= new TrakdDB(LicenceLogin.this);
        // This local Global is a new instance for this activity context and shadows the field for
        // the rest of the method, including the analytics call.
        Global global = new Global(LicenceLogin.this);


        if(obj.toString().contains("report-types")){
            JSONArray asyncTypes;
            asyncTypes = obj.optJSONArray("report-types");
            // The raw report-types array is stored as text. When the value is not an array, "" +
            // null stores the string "null".
            Global.appPref.edit().putString("customsettings", "" + asyncTypes).commit();
            if(asyncTypes!=null) {
                try {
                    if(asyncTypes.length()>0) {
                        for (int i = 0; i < asyncTypes.length(); i++) {
                            JSONObject jsbs = new JSONObject();
                            jsbs = asyncTypes.getJSONObject(i);
                            JSONArray custom = new JSONArray();
                            custom = jsbs.optJSONArray("customValues");
                            if (custom != null) {
                                if (custom.length() > 0) {
                                    for (int j = 0; j < custom.length(); j++) {
                                        JSONObject cust = new JSONObject();
                                        cust = custom.optJSONObject(j);

                                        // Each custom value with a non-empty refImage URL is
                                        // recorded once in the reference-image table, with "nil"
                                        // as its file, when no row for that URL exists yet.
                                        // Duplicates across report types are therefore inserted
                                        // only once.
                                        if (cust.toString().contains("refImage") && cust.optString("refImage") != null && cust.optString("refImage").length() > 0) {
                                                ArrayList<HashMap<String, String>> imagesaved = new ArrayList<>();
                                                imagesaved = db.getRefImageByUrl(cust.optString("refImage"));
                                                if (imagesaved.size() == 0) {
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put("url", cust.getString("refImage"));
                                                    map.put("file", "nil");
                                                    db.insertRefImage(map);
                                                }
                                        }
                                    }
                                }
                            }
                            // The download service is started once per report type inside the
                            // loop, not once after it. An exception anywhere here abandons the
                            // remaining types.
                            startService(new Intent(getApplicationContext(), DownloadImageService.class));
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }


        if(obj.toString().contains("locations") && obj.optJSONArray("locations")!=null){
            JSONArray locations;
            locations=obj.optJSONArray("locations");
            // A non-empty array only adds locations whose _id is not stored yet, using nfcTag as
            // the name and locationCode as the code. Existing rows are left as they are. An empty
            // array wipes every stored location.
            if(locations.length()>0) {
                for(int i=0;i<locations.length();i++){
                    JSONObject location =new JSONObject();
                    location=locations.optJSONObject(i);
                    if(db.getLocationById(location.optString("_id")).size()==0)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("locid", location.optString("_id"));
                        map.put("locname", location.optString("nfcTag"));
                        map.put("loccode", location.optString("locationCode"));
                        db.insertLocation(map);
                    }else{
                        db.getLocationById(location.optString("_id")).size();
                    }

                }
            }
            else{
                try {
                    db.deleteAllLocations();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }


        if(obj.toString().contains("appVersion")) {
            // appVersion and minVersion go to the "LoginPrefs" preference file by name rather than
            // through Global.loginPref.
            SharedPreferences sblogin = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edlogin= sblogin.edit();
            edlogin.putString("appVersion", obj.optString("appVersion")).commit();
        }

        if(obj.toString().contains("minVersion")) {
            SharedPreferences sblogin = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edlogin= sblogin.edit();
            edlogin.putString("minVersion", obj.optString("minVersion")).commit();
        }

        if(obj.toString().contains("departments") && obj.optJSONArray("departments")!=null){
            JSONArray departments;
            departments=obj.optJSONArray("departments");

            // Departments are keyed by _id. With no stored row one is inserted; with exactly one,
            // its name and isComp are updated; with more than one stored row nothing changes. In
            // the first two cases a non-empty users array is saved as JSON text in appPref under
            // the department id. An empty departments array deletes all stored departments.
            if(departments.length()>0) {
                for(int i=0;i<departments.length();i++)
                {
                    JSONObject department;
                    department=new JSONObject();
                    department=departments.optJSONObject(i);
                    if(db.getDepartment(department.optString("_id")).size()==0)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("deptid", department.optString("_id"));
                        map.put("deptname", department.optString("name"));
                        db.insertDepartment(map);
                        if(department.optJSONArray("users") != null) {
                            if(department.optJSONArray("users").length()>0) {
                                Global.appPref.edit().putString(department.optString("_id"), department.optJSONArray("users").toString()).commit();
                            }
                        }

                    }else if(db.getDepartment(department.optString("_id")).size()==1){
                        //update
                        db.updateDepartment(department.optString("_id"),department.optString("name"),department.optString("isComp"));
                        if(department.optJSONArray("users") != null) {
                            if(department.optJSONArray("users").length()>0) {
                                Global.appPref.edit().putString(department.optString("_id"), department.optJSONArray("users").toString()).commit();
                            }
                        }
                    }

                }
            }
            else{
                try {
                    db.deleteAllDepartment();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

   // Shift settings come from the "Shift" preference file. A shifttype that is absent (default
   // "null") or set to anything other than "1" stores the new settings and re-triggers the shift
   // alarm. A shifttype of "1" keeps the existing settings and alarm untouched, e.g. "2" updates
   // them and "1" does not.
   if(obj.toString().contains("shiftSett")){
       SharedPreferences shiftpref = getSharedPreferences("Shift", MODE_PRIVATE);
       String isEnabled = shiftpref.getString("shifttype","null");
       if(!isEnabled.matches("null")){
            if(!isEnabled.matches("1"))
            {
                JSONObject shiftsett= obj.optJSONObject("shiftSett");
                shiftpref.edit().putString("settings", "" + shiftsett).commit();
                global.TriggerShiftAlarm("" + shiftsett);
            }
       }else{
           JSONObject shiftsett= obj.optJSONObject("shiftSett");
           shiftpref.edit().putString("settings", "" + shiftsett).commit();
           global.TriggerShiftAlarm("" + shiftsett);
       }
   }

        try {
            // optString stores "" for any of these keys the response lacks, replacing earlier
            // values.
            Global.loginPref.edit().putString("clientName", obj.optString("clientName")).commit();
            Global.loginPref.edit().putString("enableBeat", obj.optString("enableBeat")).commit();
            Global.loginPref.edit().putString("enableGps", obj.optString("enableGps")).commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        if(obj.toString().contains("issue-settings")){
            JSONArray asyncTypes=obj.optJSONArray("issue-settings");
            // The issue settings are kept as raw text in appPref, to be parsed later by their
            // readers.
            Global.appPref.edit().putString("issueSettings", "" + asyncTypes).commit();

        }

        if(obj.toString().contains("assignedIssues")){
            JSONArray issues=obj.optJSONArray("assignedIssues");
            // Both branches store the same value, so an empty list overwrites any previously saved
            // assigned issues with "[]".
            if(issues.length()>0){
                Global.appPref.edit().putString("myIssues", "" + issues).commit();
            }else{
                Global.appPref.edit().putString("myIssues", "" + issues).commit();
            }
        }

        // These last steps run in order: analytics, the sync timestamp, closing the progress
        // dialog, and only then leaving for the Dashboard.
        addGoogleAnalyticTraking(global);
        saveLastSync();
        dismissAlertDialog();
        activityTransition1();
    }


    public void saveLastSync(){
        // Records the moment settings were loaded, formatted with Global's mobtimeFormat14
        // pattern, as "lastSync" in the login preferences.
        global.loginPref.edit().putString("lastSync", global.getCurrTimeFormat(global.mobtimeFormat14)).commit();
    }


    /**
     * Sends one screen view for this login, carrying the client name as custom dimension 1 and a
     * count of 1 as custom metric 1. It is skipped when the API base address contains "beta". All
     * exceptions are swallowed so analytics can never block the move to the Dashboard.
     */
    public void addGoogleAnalyticTraking(Global global){
        try {
            if (!global.ApiBase.contains("beta")) {
                String name = global.getClientName();
                Log.e("clientname", global.getClientName());

                Tracker mTracker;
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                mTracker = analytics.newTracker("UA-XXXXXXXX-X");
                String screenName = "Licence Login";
                mTracker.setScreenName(screenName);

                HitBuilders.AppViewBuilder appViewBuilder = new HitBuilders.AppViewBuilder();
                appViewBuilder.setCustomDimension(1, name);
                appViewBuilder.setCustomMetric(1,1);
                mTracker.send(appViewBuilder.build());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used when an API key already exists at startup. It opens the Dashboard with showView set to
     * "yes", and the clear-task flags drop this screen and any earlier ones so Back cannot return
     * to login.
     */
    public void activityTransition(){
        finish();
        Intent resetNotice= new Intent(this,Dashboard.class);
        resetNotice.putExtra("showView","yes");
        resetNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(resetNotice);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

    }

    /**
     * Same as activityTransition but without the showView extra; used after a fresh login has
     * loaded its settings.
     */
    public void activityTransition1(){
        finish();
        Intent resetNotice= new Intent(this,Dashboard.class);
        resetNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(resetNotice);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

    }



    /**
     * Each validator marks its empty field with the error background and focuses it. When filled,
     * the field is reset to the normal background, so an earlier error mark is cleared. Input made
     * only of spaces counts as empty.
     */
    private boolean validateUsername() {
        if (etusername.getText().toString().trim().isEmpty()) {
            etusername.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etusername);
            return false;
        }else{
            etusername.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }
        return true;
    }

    private boolean validateMobile() {
        if (etusermobile.getText().toString().trim().isEmpty()) {
            etusermobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etusermobile);
            return false;
        }else{
            etusermobile.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }
        return true;
    }

    private boolean validateLicense() {
        if (etlicence.getText().toString().trim().isEmpty()) {
            etlicence.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etlicence);
            return false;
        }else{
            etlicence.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }

        return true;
    }


    public void loadDialog(){
        // The dialog is cancelable, so Back can hide it; the running requests continue and their
        // callbacks may still update or dismiss it.
        dialog = new ProgressDialog(LicenceLogin.this,ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void changeDialog(String text){
        if(dialog!=null) {
            dialog.setMessage(text);
        }
    }
    public void dismissAlertDialog(){
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no permission request follows.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LicenceLogin.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * When the field accepts focus, the keyboard is forced visible so the user can correct the
     * highlighted value at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
