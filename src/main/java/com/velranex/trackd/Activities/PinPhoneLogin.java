/*
 * Runs the phone-and-PIN sign-in screen. A user with a stored API key is sent straight on to a
 * dashboard; otherwise local tables are wiped, picture folders are prepared, and the form waits
 * for a number and PIN. The number and PIN can come from typing, a deep link, the forgot-PIN
 * screen or an SMS. Pressing login checks camera and storage permissions, fetches a Firebase token
 * off the main thread, and posts the credentials with device details. On status 1 it stores the
 * API key and per-site roles, then requests app settings, which decide the next screen. Network
 * failures can switch the base link to a backup and rerun the login from registerUser, and one
 * shared progress dialog spans each attempt.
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
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;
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

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views and the state shared across the async callbacks: isdcode, regid and dialog
 * are written by one step and read by a later one, so they live in fields rather than locals.
 */
public class PinPhoneLogin extends AppCompatActivity {
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    /**
     * pinIntent and mobileIntent hold values decoded from the launching link's query parameters.
     */
    private EditText etpin, etusermobile, etIsd;
    private String pinIntent, mobileIntent;
    private CountryPicker mCountryPicker;
    private Button btnlogin;
    private TextView tvmobilenumber, tvisd, tvpin, tvterms, tvloginemail, tvfieldlabel, tvfieldlabel1, tv_forgotpin, tv_loginlicense;
    /**
     * Dial code sent as "isd". It is set from the detected country or the picker, and set to null
     * when the number arrives in a link, which leaves the key out of the login payload.
     */
    private String isdcode;
    private RelativeLayout lllogin;
    LinearLayout ll_tvmobile, ll_etmobile, brandlabel;
    /**
     * URI of the launching intent, read for query parameters in onCreate and forwarded unchanged
     * to the email login screen.
     */
    Uri data;
    /**
     * Extras of the launching intent; whenever a dashboard is opened, its "openSettins" value is
     * passed on as "opensettings", defaulting to "false".
     */
    Bundle bundle;
    /**
     * Firebase token, written on the background thread of the login task and read afterwards in
     * onPostExecute and the success callback.
     */
    private String regid;
    Global global;
    Bundle extras;
    TrakdAlarmManager Trakdalarm;
    /**
     * Matched in onRequestPermissionsResult; results for any other request code go to the
     * superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * At most one progress dialog is referenced at a time: loadDialog replaces it, and
     * changeDialog and dismissAlertDialog do nothing while it is still null.
     */
    private ProgressDialog dialog = null;
    /**
     * Started in onStart only when the forgot-PIN screen passed a number, but stopped in every
     * onStop.
     */
    SmsVerifyCatcher smsVerifyCatcher;
    /**
     * Private "LoginPrefs" file; its "Site" key, read with "nil" as the unset default, decides the
     * routing in CheckSiteSelected and activityTransition.
     */
    SharedPreferences loginprefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Builds the form, handles deep links and extras, wires every click handler and the SMS
        // listener, and then starts the sync service.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_pin);
        // Global is created first because its typefaces, database and preferences are used by
        // nearly every step below.
        global = new Global(this);
        tv_forgotpin = (TextView) findViewById(R.id.forgotpin);
        tv_loginlicense = (TextView) findViewById(R.id.loginlicense);
        Trakdalarm = new TrakdAlarmManager();
        mCountryPicker = CountryPicker.newInstance(getResources().getString(R.string.selectcountry));
        tvmobilenumber = (TextView) findViewById(R.id.tvhintmob);
        tvfieldlabel = (TextView) findViewById(R.id.tvfieldlabel);
        tvfieldlabel1 = (TextView) findViewById(R.id.tvfieldlabel1);
        tvisd = (TextView) findViewById(R.id.tvhintisd);
        tvterms = (TextView) findViewById(R.id.terms);
        tvpin = (TextView) findViewById(R.id.tvhintpin);
        tvloginemail = (TextView) findViewById(R.id.loginemail);
        brandlabel = (LinearLayout) findViewById(R.id.brandlabel);

        etusermobile = (EditText) findViewById(R.id.etMob);
        etpin = (EditText) findViewById(R.id.etpin);
        etIsd = (EditText) findViewById(R.id.etIsd);
        ll_tvmobile = (LinearLayout) findViewById(R.id.tvmobilelabel);
        ll_etmobile = (LinearLayout) findViewById(R.id.etmobile);
        btnlogin = (Button) findViewById(R.id.btnSubmit);
        tvmobilenumber.setTypeface(global.typeface);
        tvisd.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etusermobile.setTypeface(global.typeface);
        etIsd.setTypeface(global.typeface);
        tvloginemail.setTypeface(global.typeface);
        tvfieldlabel1.setTypeface(global.typefacebold);


        loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        // The brand label is shown only when the app_name resource equals one of two fixed names;
        // otherwise it keeps its layout visibility.
        if (getResources().getString(R.string.app_name).equals("VR Retailer") || getResources().getString(R.string.app_name).equals("PeeCeee"))
            brandlabel.setVisibility(View.VISIBLE);

        // One catch covers routing, folder setup, table wipes and link parsing, so an exception at
        // any point skips the steps after it, and the screen still finishes loading.
        try {
            data = getIntent().getData();
            bundle = getIntent().getExtras();
            Log.i("apikey", global.getApikey().equals("no") ? "no" : "set");


            // Any stored key other than "no" counts as signed in, so routing starts at once.
            // onCreate still runs to its end afterwards, wiring views that are being left.
            if (!global.getApikey().equals("no")) {
                activityTransition();
            } else {


                //create trakd image folder
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        getString(R.string.storedpics_folder));
                // The mkdirs result is ignored. The ".nomedia" file keeps Android's media scanner
                // out of the folder, and createNewFile simply returns false when the file already
                // exists.
                file.mkdirs();
                File nomediafile = new File(file.getPath(), ".nomedia");
                try {
                    nomediafile.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }


                //create trakd issue image folder
                File file1 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "TrakdGallery");
                file1.mkdirs();
                File nomediafile1 = new File(file1.getPath(), ".nomedia");
                try {
                    nomediafile1.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Each call empties one local table or store, so a new account never starts with
                // another account's schedules, issues, messages, permissions or report ids.
                global.trakdDB.deleteAllSchedules();
                global.trakdDB.deleteAllLocations();
                global.trakdDB.deleteAllDepartment();
                global.trakdDB.deleteAllRefImage();
                global.trakdDB.deleteAllUserTrackData();
                global.trakdDB.deleteAllcomment();
                global.trakdDB.deleteAllIssuecomment();
                global.trakdDB.deleteAllissueData();
                global.trakdDB.deleteAllIssueNotifications();
                global.trakdDB.deleteresponses();
                global.trakdDB.deletemessages();
                global.trakdDB.deleteAllMsgusers();
                global.trakdDB.deleteAllPermsCurrentUser();
                global.trakdDB.deleteSiteGroups();
                global.trakdDB.deleteMultisitedata();
                global.deleteReportIds();
            }
            // Link parameters are checked in order: mobile pre-fills this form, email hands off to
            // the email login, "l" hands off to the licence login, and a lone pin only pre-fills
            // the PIN field.
            if (data != null) {

                if (data.getQueryParameter("mobile") != null && data.getQueryParameter("mobile").length() > 0) {

                    // URLDecoder turns every '+' into a space; the space is turned back into '+'
                    // further down, before the number is shown.
                    mobileIntent = URLDecoder.decode(data.getQueryParameter("mobile"), "UTF-8");
                }
                else if (data.getQueryParameter("email") != null && data.getQueryParameter("email").length() > 0) {

                    // The email link starts the email login and clears the task, passing the
                    // decoded email and the pin exactly as it appears in the query.
                    Intent intent = new Intent(this, PinEmailLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("email", URLDecoder.decode(data.getQueryParameter("email"), "UTF-8"));
                    intent.putExtra("pin", data.getQueryParameter("pin"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                } else if (data.getQueryParameter("l") != null && data.getQueryParameter("l").length() > 0) {
                    // The licence value is passed as "licence", and the optional n and p
                    // parameters are forwarded as "name" and "phone" only when they are non-empty.
                    Intent intent = new Intent(this, LicenceLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("licence", data.getQueryParameter("l"));

                    if (data.getQueryParameter("n") != null && data.getQueryParameter("n").length() > 0) {
                        intent.putExtra("name", data.getQueryParameter("n"));
                    }
                    if (data.getQueryParameter("p") != null && data.getQueryParameter("p").length() > 0) {
                        intent.putExtra("phone", data.getQueryParameter("p"));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else if (data.getQueryParameter("l") == null && data.getQueryParameter("email") == null && data.getQueryParameter("mobile") == null && data.getQueryParameter("pin") != null && data.getQueryParameter("pin").length() > 0) {
                    pinIntent = URLDecoder.decode(data.getQueryParameter("pin"), "UTF-8");
                    etpin.setText(pinIntent);

                }
                // This check runs after whichever branch above was taken, so a pin parameter also
                // fills the PIN field when a mobile number came with it.
                if (data.getQueryParameter("pin") != null && data.getQueryParameter("pin").length() > 0) {
                    pinIntent = URLDecoder.decode(data.getQueryParameter("pin"), "UTF-8");
                    etpin.setText(pinIntent);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("sitesidpin", "Exception" + e.getMessage());
        }


        // Uses the country the picker detects for the device; a dial code without '+' leaves the
        // field empty and isdcode unchanged.
        Country country = mCountryPicker.getUserCountryInfo(this);

        if (country.getDialCode().contains("+")) {
            etIsd.setText(country.getDialCode());
            isdcode = country.getDialCode();

        } else {
            etIsd.setText("");
        }
        try {
            // A number from a link is used as typed, with no separate dial code. The ISD views are
            // hidden and isdcode is cleared so "isd" drops out of the payload.
            if (mobileIntent != null && mobileIntent.length() > 0) {
                etIsd.setVisibility(View.GONE);
                tvisd.setVisibility(View.GONE);
                isdcode = null;
                // Restores the plus that URL decoding turned into a space; for example,
                // "mobile=+15550100" decodes to " 15550100" and becomes "+15550100" again.
                mobileIntent = mobileIntent.replace(" ", "+");
                etusermobile.setText(mobileIntent);
                etusermobile.setSelection(etusermobile.getText().length());
                // params to set
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ll_etmobile.getLayoutParams();
                // Weight 2 lets the number label and field take the room that the hidden ISD views
                // used to share.
                params1.weight = 2.0f;
                etusermobile.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_tvmobile.getLayoutParams();
                params2.weight = 2.0f;
                tvmobilenumber.setLayoutParams(params2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The forgot-PIN screen passes the number back under "mobileFromForgotPin"; when it is
            // present, it overwrites whatever the link put in the field.
            extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("mobileFromForgotPin") != null && extras.getString("mobileFromForgotPin").length() > 0)
                    etusermobile.setText(extras.getString("mobileFromForgotPin"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text is wrapped in an HTML font tag so Html.fromHtml renders it white. It is built
        // from the agreement string, the app name and the terms string.
        String tos = "<font color=#ffffff>" + getResources().getString(R.string.Bylogginginyouagree) + " " + getResources().getString(R.string.app_name) + "'s " + getResources().getString(R.string.termsofservice);

        tvterms.setText(Html.fromHtml(tos));
        tvterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen opens only while the network is available, but the transition
                // animation is applied either way.
                if (global.isNetworkAvailable()){
                    Intent intent = new Intent(PinPhoneLogin.this, TermsActivity.class);
                    intent.putExtra("link", "http://www.vendor.example/terms.html");
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        //country picker
        etIsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on every tap; a selection closes the picker and updates both
                // the field and isdcode, which is what the login payload reads.
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        mCountryPicker.dismiss();
                        etIsd.setText(dialCode);
                        isdcode = dialCode;

                    }
                });
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the API base to the first link before every attempt, so an earlier switch
                // to the backup link does not carry over into a new login.
                global.changeNetworkCall(global.firstlink);
                // Runtime permissions exist only from Android 6.0 (API 23), so older devices go
                // straight to login.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                    registerUser();
                }
                else{
                    CheckPermissions();
                }
            }
        });
        tv_forgotpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinPhoneLogin.this, ForgotPin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        tv_loginlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    Intent intent = new Intent(PinPhoneLogin.this, TermsActivity.class);
                    intent.putExtra("link", "http://vendor.example/privacy-policy");
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });


        tvloginemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinPhoneLogin.this, PinEmailLogin.class);
                if (data != null)
                    intent.putExtra("Uri", data);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });


        // Fills the PIN field from an incoming SMS; the catcher must be told about onStart and
        // onStop, which the lifecycle methods below do.
        smsVerifyCatcher = new SmsVerifyCatcher(PinPhoneLogin.this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                try {
                    // a 4-digit code followed by whitespace
                    String pattern = "(\\d{4})\\s";

                    Pattern r = Pattern.compile(pattern);

                    // Now create matcher object.
                    Matcher m = r.matcher(message);
                    // find takes the first match. For "code 12345 ok", the try at '1' fails
                    // because '5' is not whitespace, and the try at '2' matches, so the PIN
                    // becomes 2345.
                    if (m.find()) {

                        etpin.setText(m.group(1));


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Log.i("pinphonelogin", "yes");

        // Runs on every creation of this screen, including when a signed-in user is routed away at
        // once.
        Trakdalarm.syncServiceStarter(PinPhoneLogin.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The SMS catcher is started only when the forgot-PIN screen handed over a number. Any
            // exception here, including one from absent extras, is logged and the screen carries
            // on.
            if (extras.getString("mobileFromForgotPin") != null && extras.getString("mobileFromForgotPin").length() > 0)
                smsVerifyCatcher.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard through the focused view's window token, and only when the input method
     * reports it is accepting text.
     */
    private void hideSoftKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Stop is called even when onStart never started the catcher, so exceptions from
            // stopping are caught and the activity stops normally.
            smsVerifyCatcher.onStop();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }
    }


    /**
     * Gathers every permission not yet granted. If none are missing, it logs in at once; otherwise
     * it asks the system, first explaining in a dialog when addPermission flagged a permission.
     */
    private void CheckPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        final List<String> permissionsList = new ArrayList<String>();
        // addPermission adds any ungranted permission to permissionsList. It returns false when
        // the system says no rationale is needed, and that puts the permission's label into
        // missingPermissions.
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            missingPermissions.add(this.getResources().getString(R.string.readcamera));
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            missingPermissions.add(this.getResources().getString(R.string.writedata));
        if (permissionsList.size() > 0) {
            // When missingPermissions is non-empty, the request runs only after the user presses
            // OK in the explanation dialog; Cancel ends the attempt without logging in.
            if (missingPermissions.size() > 0) {
                // need justification?
                String message = this.getResources().getString(R.string.app_name) + " " + this.getResources().getString(R.string.grantaccess) + " " + missingPermissions.get(0);
                // Joins the labels with ", ", so labels A and B give "<app name> <grantaccess
                // text> A, B".
                for (int i = 1; i < missingPermissions.size(); i++)
                    message = message + ", " + missingPermissions.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            // Ungranted permissions that all needed a rationale are requested directly, without
            // the explanation dialog.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;

        }
        registerUser();


    }

    /**
     * Returns true for a granted permission or for an ungranted one whose rationale should be
     * shown. Only an ungranted permission that needs no rationale returns false.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions start as granted, so one left out of the results, such as one
                // granted earlier, does not block the check below.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Login runs only when both permissions end up granted; any denial leaves the form
                // as it is with no message.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    registerUser();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //Firebase token registration and registering user
    public void registerUser() {
        // Validation stops at the first empty field, so a blank number is flagged and focused
        // while the PIN is not checked yet.
        hideSoftKeyBoard();
        if (!validateMobile())
            return;
        if (!validatePin())
            return;


        // The token is fetched in doInBackground so the blocking call stays off the main thread.
        // The request is sent from onPostExecute, back on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Failures while showing the dialog are ignored, so login goes ahead without a
                    // progress display.
                    loadDialog();
                    changeDialog(getResources().getString(R.string.logginin) + " ...");
                } catch (Exception e) {

                }
            }

            // msg carries the outcome from the background thread; the "Error :" prefix marks a
            // failed token fetch.
            String msg = "";

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // getToken may return null when no token is ready yet; that case is not an
                    // exception, so it is caught separately by the regid check in onPostExecute.
                    regid = FirebaseInstanceId.getInstance().getToken();
                    msg = "Device registered, registration ID=" + regid;
                } catch (Exception ex) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + ex.getMessage(), "Pinphone login page");
                    msg = "Error :" + ex.getMessage();
                }
                return msg;

            }

            @Override
            protected void onPostExecute(String msg) {

                // A thrown exception ends the attempt with a server-contact error; a null token
                // without an exception ends it with the no-internet message.
                if (msg.startsWith("Error :")) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + msg, "Pinphone login page post");
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                } else {
                    if (regid == null) {
                        global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error : regid = null", "Pinphone login page post");
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.nointernet), PinPhoneLogin.this);
                    } else {
                        String model = android.os.Build.MODEL;
                        String manufacturer = android.os.Build.MANUFACTURER;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String sdkversion = version + "";
                        // The payload pairs the typed PIN and number with the dial code, token and
                        // device details: IMEI, app version, SDK level, model and manufacturer.
                        JSONObject trakdData = new JSONObject();

                        try {
                            trakdData.put("pin", etpin.getText().toString());
                            trakdData.put("imei", global.getImei());
                            trakdData.put("appVersion", global.getVersionName());
                            trakdData.put("username", etusermobile.getText().toString());
                            // When isdcode is null, org.json's put removes the key, so the request
                            // carries no "isd" field.
                            trakdData.put("isd", isdcode);
                            trakdData.put("fcmAndroid", regid);
                            trakdData.put("overwrite", "1");
                            trakdData.put("version", sdkversion);
                            trakdData.put("model", model);
                            trakdData.put("manufacturer", manufacturer);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissAlertDialog();
                            global.errorDialog(getResources().getString(R.string.error), PinPhoneLogin.this);
                        }
                        // Posts the payload to the formatted login link. Exactly one of the three
                        // callbacks below decides whether login goes on, fails, or retries.
                        Asynchandlerlogin.getInstance().makeRequest(trakdData, Global.formatLink(global.LoginLink), getApplicationContext(), new RequestInterface() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject baseJson) {
                                // Triggered on every successful HTTP response, before the status
                                // is checked, so it also runs after a rejected login.
                                global.UnsyncDataserviceTrigger();
                                // matches is a whole-string regex match, so only a status of
                                // exactly "1" counts as success.
                                if (baseJson.optString("status").matches("1")) {
                                    // The three preference stores are cleared before the new API
                                    // key, user id and name are written, so no key left by a
                                    // previous account survives.
                                    global.shiftPref.edit().clear().commit();
                                    global.loginPref.edit().clear().commit();
                                    global.appPref.edit().clear().commit();

                                    Log.i("loginsuccess", "status " + baseJson.optString("status"));
                                    global.loginPref.edit().putString("apikey", baseJson.optString("apiKey")).commit();
                                    global.loginPref.edit().putString("userid", baseJson.optString("_id")).commit();
                                    global.loginPref.edit().putString("name", baseJson.optString("name")).commit();
                                    global.addAnalytics("LoginSuccess", getApplicationContext(), "User Loggedin successful", etusermobile.getText().toString());

                                    // Per-site roles are written to the database before the
                                    // settings request is made.
                                    loaduserSiteperms(baseJson.optJSONArray("sitePermissions"), baseJson.optString("_id"));
                                    // Crashlytics and Answers errors are swallowed so that
                                    // reporting can never stop a login that has already succeeded.
                                    try {
                                        Crashlytics.setUserIdentifier(baseJson.optString("_id"));
                                        Crashlytics.setUserName(baseJson.optString("name"));
                                        Answers.getInstance().logCustom(new CustomEvent("LoginDetails")
                                                .putCustomAttribute("Firebaseid", regid)
                                                .putCustomAttribute("userid", baseJson.optString("_id"))
                                                .putCustomAttribute("username", baseJson.optString("name")));
                                    } catch (Exception e) {

                                    }

                                    // The progress dialog stays open; the settings request and its
                                    // follow-ups close it on error or navigation.
                                    loadAppSettings();
                                } else {
                                    // Known server messages are mapped to localized strings, and
                                    // any other non-empty message is shown as the server sent it.
                                    dismissAlertDialog();
                                    String message = baseJson.optString("message");
                                    // An empty message closes the dialog but shows no error and
                                    // logs no analytics event.
                                    if (message != null && !message.isEmpty()) {
                                        if (message.equals("Invalid Params"))
                                            global.errorDialog(getResources().getString(R.string.invalidparams), PinPhoneLogin.this);
                                        else if (message.equals("User not found"))
                                            global.errorDialog(getResources().getString(R.string.usernotfound), PinPhoneLogin.this);
                                        else if (message.equals("Invalid User Access"))
                                            global.errorDialog(getResources().getString(R.string.invaliduseraccess), PinPhoneLogin.this);
                                        else if (message.equals("Invalid PIN"))
                                            global.errorDialog(getResources().getString(R.string.invalidpin), PinPhoneLogin.this);
                                        else if (message.equals("Unable to Login"))
                                            global.errorDialog(getResources().getString(R.string.unabletologin), PinPhoneLogin.this);
                                        else
                                            global.errorDialog(message, PinPhoneLogin.this);
                                        global.addAnalytics("LoginFailed", getApplicationContext(), "Pin Phone Login: " + message, etusermobile.getText().toString() + "");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, JSONObject baseJson) {
                                // Failover for the login request. If the current base URL contains
                                // "app", the attempt ends with an error and the base is reset to
                                // firstlink. Any other base is switched to backuplink and
                                // registerUser runs again from the start, repeating validation,
                                // the dialog and the token fetch. A 401 ends the attempt with an error.
                                if (statusCode != 401) {
                                    if (Global.NetworkPref.getString("apibase", global.firstlink).contains("app")) {
                                        dismissAlertDialog();
                                        global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                                        global.changeNetworkCall(global.firstlink);
                                    } else {
                                        dismissAlertDialog();
                                        global.changeNetworkCall(global.backuplink);
                                        registerUser();
                                    }
                                } else {
                                    dismissAlertDialog();
                                    global.errorDialog(getResources().getString(R.string.unabletologin), PinPhoneLogin.this);
                                }
                            }

                            @Override
                            public void onFailureThrowable(int statusCode, Header[] headers, String s, Throwable bTrakd) {
                                // Same failover as onFailure but without a 401 case, so every
                                // thrown failure either ends on the first link or retries on the
                                // backup link.
                                if (Global.NetworkPref.getString("apibase", global.firstlink).contains("app")) {
                                    dismissAlertDialog();
                                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                                    global.changeNetworkCall(global.firstlink);
                                } else {
                                    dismissAlertDialog();
                                    global.changeNetworkCall(global.backuplink);
                                    registerUser();
                                }
                            }
                        });

                    }
                }
            }
        }.execute(null, null, null);
    }

    //Check permission for user and site
    void loaduserSiteperms(JSONArray sitePermissions, String userid) {
        // Walks the sitePermissions array and stores one permission row per site that grants at
        // least one recognized role; sites without one get no row.
        Log.e("Load Site permitop ", "" + System.currentTimeMillis());
        for (int loopitr = 0; loopitr < sitePermissions.length(); loopitr++) {
            // Each site has its own try, so a malformed entry is skipped silently and the rest are
            // still stored.
            try {
                JSONObject trakdData = sitePermissions.getJSONObject(loopitr);
                boolean isissuer = false, isproductviewer = false, isproductviewer_fielduser = false, issiteadmin = false;
                boolean hasperms = false;
                // Permission ids are compared as strings: "6" sets the issuer flag and the
                // Issuerdashboard preference, "4" the field-user flag, "3" the viewer flag and "7"
                // the site-admin flag.
                for (int v = 0; v < trakdData.optJSONArray("permissions").length(); v++) {
                    if (trakdData.optJSONArray("permissions").optJSONObject(v).optString("_id").equals("6")) {
                        isissuer = true;
                        global.loginPref.edit().putBoolean("Issuerdashboard", true).commit();
                        hasperms = true;
                    } else if (trakdData.optJSONArray("permissions").optJSONObject(v).optString("_id").equals("4")) {
                        // A later "4" clears an issuer flag set by an earlier "6" in the same
                        // site, but the Issuerdashboard preference written for that "6" stays
                        // true.
                        isissuer = false;
                        isproductviewer_fielduser = true;
                        hasperms = true;
                    } else if (trakdData.optJSONArray("permissions").optJSONObject(v).optString("_id").equals("3")) {
                        isproductviewer = true;
                        hasperms = true;
                    } else if (trakdData.optJSONArray("permissions").optJSONObject(v).optString("_id").equals("7")) {
                        issiteadmin = true;
                        hasperms = true;
                    }
                }
                // For example, ids "3" and "4" give isproductviewer and isproductviewer_fielduser
                // with no issuer or admin flag, so calculaterPerms returns "fieldviewer".
                String permtype = calculaterPerms(isissuer, isproductviewer_fielduser, isproductviewer, issiteadmin);
                // hasperms is true only when an id above matched, so a site listing only other ids
                // gets no row.
                if (trakdData.optJSONArray("permissions") != null && trakdData.optJSONArray("permissions").length() > 0 && hasperms == true) {
                    HashMap<String, String> useraccessmap = new HashMap<String, String>();
                    useraccessmap.put("userid", userid);
                    useraccessmap.put("siteid", trakdData.optString("_id"));
                    useraccessmap.put("permissions", permtype);
                    useraccessmap.put("name", trakdData.optString("firstname") + " " + trakdData.optString("lastname"));
                    useraccessmap.put("alldeptaccess", trakdData.optString("accessAllDept"));
                    // Department arrays are stored as JSON text; a missing array concatenates to
                    // the string "null".
                    useraccessmap.put("departments", trakdData.optJSONArray("departments") + "");
                    useraccessmap.put("alldeptaccessviewer", trakdData.optString("viewer_accessAllDept"));
                    useraccessmap.put("departmentsviewer", trakdData.optJSONArray("viewer_departments") + "");
                    // The combined list depends on the role string, so it must be computed after
                    // calculaterPerms.
                    useraccessmap.put("combinedDepts", combineDepartments(permtype, trakdData.optJSONArray("departments"), trakdData.optJSONArray("viewer_departments")) + "");
                    global.trakdDB.insertUserperm(useraccessmap);
                }
            } catch (Exception e) {

            }
        }
    }

    //Combine departments according to the permission type
    JSONArray combineDepartments(String perms, JSONArray dept1, JSONArray dept2) {
        // "fieldviewer" gets the union of both lists, "viewer" gets the viewer list, and "false"
        // gets the field list; any other role gets an empty array. For example, ["a","b"] and
        // ["b","c"] give a, b and c once each. The union passes through a HashSet, so its order is
        // not kept.
        Set<String> alldepts = new HashSet<String>();
        JSONArray departments = new JSONArray();
        if (perms.equals("fieldviewer")) {
            for (int i = 0; i < dept1.length(); i++) {
                alldepts.add(dept1.optString(i));
            }
            for (int j = 0; j < dept2.length(); j++) {
                alldepts.add(dept2.optString(j));
            }
            for (String x : alldepts) {
                departments.put(x);
            }
            return departments;

        } else if (perms.equals("viewer"))
            return dept2;
        else if (perms.equals("false"))
            return dept1;

        return departments;
    }
    /**
     * function to get the permission type based on roles
     */
    String calculaterPerms(boolean isissuer, boolean isproductviewer_fielduser, boolean isproductviewer, boolean issiteadmin) {
        // Issuer wins over every other flag and yields "true". Site admin comes next, then viewer;
        // a user with none of these yields "false" if they are a field user and "" otherwise. For
        // example, admin plus field user gives "siteadminfielduser", and viewer alone gives
        // "viewer".
        String permtype = "true";
        if (!isissuer) {
            if (issiteadmin) {
                if (isproductviewer_fielduser)
                    permtype = "siteadminfielduser";
                else
                    permtype = "siteadmin";
                // Site admin is also recorded in login preferences as "isSiteAdmin", whether or
                // not the user is a field user.
                global.loginPref.edit().putString("isSiteAdmin", "true").commit();

            } else {
                if (isproductviewer) {
                    if (isproductviewer_fielduser)
                        permtype = "fieldviewer";
                    else
                        permtype = "viewer";
                } else {
                    if (isproductviewer_fielduser)
                        permtype = "false";
                    else
                        permtype = "";
                }
            }
        }
        return permtype;
    }
    public String getVersionName() {
        // Returns null when the package lookup fails; the settings payload then leaves out
        // "appVersion", because put with null removes the key.
        String versionname = null;

        try {
            versionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }
    //load app settings subscriptions for site
    public void loadAppSettings() {
        // Requests the settings for the user's sites, using the API key held by Global and this
        // app's version, and continues to storeData and CheckSiteSelected on success.
        JSONObject trakdData = new JSONObject();
        try {
            trakdData.put("apiKey", global.getApikey());
            trakdData.put("appVersion",  getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Settingslink", Global.formatLink(Global.newSettingsLink));
        AsyncRequestHandler.getInstance().makeRequest(trakdData, Global.formatLink(Global.newSettingsLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject baseJson) {
                String status = baseJson.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        // Success needs status exactly "1" and the text "sites" somewhere in the
                        // serialized response; anything else shows the settings-failed error.
                        if(baseJson.toString().contains("sites"))
                        {
                            // The raw response is saved before storing, because CheckSiteSelected
                            // reads it back from the same preference.
                            global.appPref.edit().putString("response", baseJson + "").commit();
                            storeData(baseJson);
                            CheckSiteSelected();
                        } else {
                            dismissAlertDialog();
                            global.errorDialog(getResources().getString(R.string.settingsFailed), PinPhoneLogin.this);
                        }
                    } else {
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.settingsFailed), PinPhoneLogin.this);
                        global.addAnalytics("Loginappsettings", getApplicationContext(), "Status 0", "Pinphone login page");
                    }
                } else {
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.settingsFailed), PinPhoneLogin.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject baseJson) {
                // A 401 shows the server's "error" text and logs it to analytics; any other
                // failure shows the generic server-contact error.
                if (statusCode == 401) {
                    dismissAlertDialog();
                    global.errorDialog(baseJson.optString("error"), PinPhoneLogin.this);
                    global.addAnalytics("Loginappsettings", getApplicationContext(), baseJson.optString("error"), "Pinphone login page");
                } else {
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                }
            }
        });
    }

    /**
     * Sites are always replaced in full. Issue settings are overwritten only when non-empty, so an
     * empty or missing list keeps the earlier value. Departments are always cleared and refilled
     * only when non-empty.
     */
    void storeData(JSONObject data) {
        Global.trakdDB.deleteAllSites();
        JSONArray siteArray = data.optJSONArray("sites");
        Global.trakdDB.insertSitenew(siteArray);
        JSONArray issueSettings = data.optJSONArray("issue-settings");
        if (issueSettings != null && issueSettings.length() > 0)
            Global.appPref.edit().putString("issueSettings", issueSettings + "").commit();
        JSONArray departments = data.optJSONArray("departments");
        if (departments != null && departments.length() > 0) {
            Global.trakdDB.deleteAllDepartment();
            Global.trakdDB.insertDepartmentsnew(departments, global);
        } else {
            try {
                Global.trakdDB.deleteAllDepartment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Site groups are replaced only when the list is non-empty, so an empty or missing
            // list keeps the stored groups; any error here is logged and ignored.
            if (data.optJSONArray("siteGroups") != null && data.optJSONArray("siteGroups").length() > 0) {
                JSONArray jsonsitegrps = data.optJSONArray("siteGroups");
                Global.trakdDB.deleteSiteGroups();
                Global.trakdDB.insertAllSitegroups(jsonsitegrps);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void CheckSiteSelected() {
        // With no site chosen yet, exactly one site is selected automatically. Zero or several
        // sites send the user to a chooser; a site that is already chosen opens the dashboard
        // directly.
        if (loginprefs.getString("Site", "nil").equals("nil")) {
            try {
                JSONArray sites = Global.trakdDB.getcurrentuserSiteIds();
                String response = Global.appPref.getString("response", "");
                JSONObject jresponse = new JSONObject(response);
                // The single site id is saved under "Site" before LoadSettings, so later routing
                // treats it as the chosen site.
                if (sites.length() == 1) {
                    loginprefs.edit().putString("Site", sites.getString(0)).commit();
                    LoadSettings(sites.getString(0), jresponse);
                } else {
                    dismissAlertDialog();
                    // Closes the dialog first. Users the database marks as issuers get the site
                    // list, and everyone else gets the multi-site dashboard.
                    if (global.trakdDB.CheckifUserIssuer("true")) {
                        Intent intent = new Intent(PinPhoneLogin.this, SiteList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        Intent intent = new Intent(PinPhoneLogin.this, MultiSiteDashboard.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This branch starts the dashboard without closing the progress dialog.
            Intent intent = new Intent(PinPhoneLogin.this, NewDashboard.class);
            if (bundle != null)
                intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
            else
                intent.putExtra("opensettings", "false");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    public void LoadSettings(String sites, JSONObject jresponse){
        // Applies the stored response for the one site through SettingsLoader; navigation follows
        // only when it reports success.
        boolean isSuccess = new SettingsLoader().processAppSettings(sites, PinPhoneLogin.this,  jresponse, false, "pinphone");
        if(isSuccess){
            dismissAlertDialog();
            activityTransition1();
        }
    }
    public void activityTransition1() {
        // finish only schedules this screen's end, so the intents below still start from it.
        dismissAlertDialog();
        finish();

        String currentuserid = global.loginPref.getString("userid", "");
        HashMap<String, String> currUser = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try
        {
            // An empty permission row for the current site leaves the screen finishing with
            // nothing started.
            if(currUser.size()!=0)
            {
                if (currUser.get("isissuer").equals("true")) {
                    Intent intent = new Intent(PinPhoneLogin.this, DashboardIssuer.class);
                    startActivity(intent);
                } else if (currUser.get("isissuer").equals("false") || currUser.get("isissuer").equals("fieldviewer") || currUser.get("isissuer").equals("siteadmin") || currUser.get("isissuer").equals("siteadminfielduser") || currUser.get("isissuer").equals("viewer")) {
                    Intent intent = new Intent(PinPhoneLogin.this, NewDashboard.class);
                    if (bundle != null)
                        intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
                    else
                        intent.putExtra("opensettings", "false");

                    intent.putExtra("loadApi", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else {
                    // An empty role string, given to a user with no recognized role, ends here
                    // with a user-not-found toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    public void saveLastSync(){
        // Stores the current time, formatted with Global's mobtimeFormat14 pattern, under
        // "lastSync".
        global.loginPref.edit().putString("lastSync", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();

    }//This is to decide which activity to redirect to based on site selection and permissions
    public void activityTransition() {
        // Routes a user who is already signed in: the site chooser or multi-site view when no site
        // is saved, and otherwise a dashboard chosen by the stored role for the current site.
        Log.i("sitesidpin", loginprefs.getString("Site", "nil"));

        if (loginprefs.getString("Site", "nil").equals("nil")) {
            Log.i("sitesidpin", "1");
            // A "usertype" of "true" in Global's login preferences sends the user to the site
            // list; any other value opens the multi-site dashboard.
            if (global.loginPref.getString("usertype", "").equals("true")) {
                Intent intent = new Intent(PinPhoneLogin.this, SiteList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            } else {
                Intent intent = new Intent(PinPhoneLogin.this, MultiSiteDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        } else {
            HashMap<String, String> currUser = global.trakdDB.getcurrentuserPerm(global.getSiteId());
            Log.i("sitesidpin", "3");

            // The isEmpty check comes first, so a site with no permission row falls through to the
            // dashboard branch and never reads a missing role.
            if (!currUser.isEmpty() && currUser.get("isissuer").matches("true")) {
                loginprefs.edit().putString("usertype", "true").commit();

                finish();
                Intent intent = new Intent(PinPhoneLogin.this, DashboardIssuer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            } else {
                Log.i("sitesidpin", "4");

                finish();
                // Saves the role from the permission row as "usertype"; with no row, the map
                // yields null for "isissuer".
                loginprefs.edit().putString("usertype", currUser.get("isissuer")).commit();
                Intent intent = new Intent(PinPhoneLogin.this, NewDashboard.class);
                if (bundle != null)
                    intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
                else
                    intent.putExtra("opensettings", "false");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        }
    }

    private boolean validateMobile() {
        // Only checks that the field is non-blank after trimming. On failure the field gets the
        // error background and focus; on success the normal background is restored.
        if (etusermobile.getText().toString().trim().isEmpty()) {
            etusermobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etusermobile);
            return false;
        }
        etusermobile.setBackgroundColor(getResources().getColor(R.color.opawhite));
        return true;
    }

    private boolean validatePin() {
        if (etpin.getText().toString().trim().isEmpty()) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etpin);
            return false;
        }
        etpin.setBackgroundColor(getResources().getColor(R.color.opawhite));
        return true;
    }

    public void loadDialog() {
        // A new dialog is created on every call, including each retry after a failover, and the
        // field then points at the newest one.
        dialog = new ProgressDialog(PinPhoneLogin.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        // Cancelable means Back closes the dialog, but the request and its callbacks continue.
        dialog.setCancelable(true);
        dialog.show();

    }

    public void changeDialog(String message) {
        if (dialog != null)
            dialog.setMessage(message);
    }

    public void dismissAlertDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog and the permission request never
        // runs.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // Asks for the keyboard to be shown, but only when the view actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
