/*
 * Shows a checklist form built from a report definition in the local database, checks the values
 * the user has saved into per-checklist SharedPreferences, and stores the result as an offline
 * report with its media rows. onCreate reads and checks the intent extras, starts a
 * location-settings check, wires the submit button and opens the "Draft" preferences that track
 * time spent. onResume either fills the form at once through populateChecklist or goes through
 * checkIfhasMeterReading, which may fetch the previous report's meter readings with
 * loadPrevReportApi and callApi before filling it. On submit, getFilledCustomValues builds the
 * customValues JSON text or stops with a toast, and storeRecord inserts the report, after which
 * media paths are stored, stray picture files are deleted and the draft is cleared. onPause,
 * onRestart, onResume and storeRecord share the Draft keys "checkliststarttime", "timestart" and
 * "restarttime" to count the time spent on the checklist.
 */
package com.velranex.trackd.Checklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.iceteck.silicompressorr.SiliCompressor;
import com.iceteck.silicompressorr.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LoggingExceptionHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener so the activity can be handed to LocationTracker as
 * its listener, both after the settings check succeeds and after the user accepts the settings
 * dialog.
 */
public class NewChecklist extends AppCompatActivity implements OnLocationDetectectionListener {
    ScrollView scrollView;
    ProgressBar mLoadingView;
    private Button btnSubmit;

    private LinearLayout rowContainer;
    private JSONArray fieldsArr;
    Toolbar toolbar;
    /**
     * reporttypeid, locationcode and slotId are joined into the name of the per-checklist
     * preferences file that holds the filled values. Reopen is "true" when the same checklist is
     * to be filled again after submission, in which case a thank-you dialog is shown instead of
     * returning to the dashboard.
     */
    String locationid, locationcode, scheduleId, slotId, Reopen;
    String reporttypeid;
    String deptId;
    /**
     * Local file paths of picture answers and attached images, gathered while
     * getFilledCustomValues runs and later handed to storeImageData. The submit handler replaces
     * the list before each attempt so paths from a failed earlier attempt are not stored twice.
     */
    ArrayList<String> imageData = new ArrayList<>();
    ArrayList<String> videodataData = new ArrayList<>();

    /**
     * Local file paths of signature answers, filled by getFilledCustomValues and handed to
     * storeSignatureData after the report row is inserted.
     */
    ArrayList<String> signaturedata = new ArrayList<>();
    Bundle extras;
    Bundle InstanceState;
    TextView title;
    GoogleAnalytics analytics;
    Tracker tracker;
    Global global;
    /**
     * The "Draft" preferences file. It holds "LastSaved" (the draft key of the checklist in
     * progress), "timestart", "checkliststarttime", "restarttime" and "hasMeter". It is assigned
     * near the end of onCreate, after the submit listener that reads it is set up, which works
     * because the listener only runs on a later click.
     */
    SharedPreferences LastFilledChecklist;
    /**
     * Report definition for reporttypeid, read from the local database by populateChecklist and
     * checkIfhasMeterReading. onCreateOptionsMenu reads its "fieldGroups" to decide whether a menu
     * is shown.
     */
    JSONObject reportObj = null;
    /**
     * Request code for the location-settings dialog; onActivityResult starts location tracking on
     * RESULT_OK and writes 0.0 coordinates on RESULT_CANCELED.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;//gps off on
    boolean multisite = false;

    /**
     * Reads the intent extras that identify the checklist (site, schedule, slot, department,
     * report type, location) and records them in prevmetr. Each missing required extra logs an
     * analytics event and calls super.onBackPressed, which ends the activity through the base
     * class and so skips this class's confirmation dialog; the rest of the method still runs. It
     * then builds the views with the loading spinner and submit button hidden, wires the submit
     * flow and decides whether this opening continues an existing draft or starts a new one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_new);
        // Global is built from the application context and carries the database, shared flags and
        // preferences used throughout this class.
        global = new Global(getApplicationContext());

        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker("UA-00000000-0");
        // "no" is what getApikey returns when no key is stored; the task is cleared and Splash is
        // started, while onCreate keeps running.
        if (global.getApikey().equals("no")) {
            //no api key
            Intent intent = new Intent(NewChecklist.this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

        }
        // Created before any submit can happen so getFilledCustomValues can record, per picture
        // path, whether the field defines blank image values.
        blankimagevalueMap = new HashMap<>();
        // Collects the identifying extras so LoggingExceptionHandler can relaunch the screen with
        // them after a crash.
        JSONObject prevmetr = new JSONObject();
        // A saved state carries loadOldChecklist = 1 (written by onSaveInstanceState), which sets
        // fromSelect to "false"; a fresh launch sets it to "true". onResume later sets it to
        // "false" in its main branch.
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("loadOldChecklist");
            if (id == 1) {
                global.fromSelect = "false";
            } else {
                global.fromSelect = "true";
            }
        } else {
            global.fromSelect = "true";
        }
        extras = getIntent().getExtras();


        // Any exception while reading the "frommultisite" flag falls back to the site stored in
        // Global, the same as when the flag is absent or not "true".
        try {
            if (extras.getString("frommultisite") != null && extras.getString("frommultisite").equals("true")) {
                siteId = global.siteidfrommultisite;
            } else {
                siteId = global.getSiteId();
            }

        } catch (Exception e) {
            siteId = global.getSiteId();
        }

        // Any non-null "scheduletype" extra, whatever its value, makes scheduleType "1", which is
        // what later lets a checklist run without a slot.
        if (extras.getString("scheduletype") != null) {
            scheduleType = "1";
        }

        Reopen = extras.getString("reOpen");
        // A value other than "anytime" is taken as epoch milliseconds; it is kept as the raw
        // string in scheduledOn and the formatted form is only logged. storeRecord later passes
        // the raw string to getscheduleSlottime.
        if (!(extras.getString("scheduledOn") + "").isEmpty() && extras.getString("scheduledOn") + "" != null && !extras.getString("scheduledOn").equals("anytime")) {
            scheduledOn = extras.getString("scheduledOn") + "";
            Date date = new Date(Long.parseLong(scheduledOn));
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            String dateFormatted = formatter.format(date);
            Log.i("scheduledOnNewchecklist", "" + dateFormatted);
        } else {
            scheduledOn = "anytime";

        }
        // The submission time is captured when the screen opens, not when the user submits;
        // storeRecord uses it for "starttime", "timeinms" and, for "anytime" schedules,
        // "scheduledOn".
        submissionTime = Global.getCurrTimeFormat(Global.svtimeFormat2);
        if (Reopen == null) {
            Reopen = "false";
        }
        if (extras.getString("locationcode") != null) {
            locationcode = extras.getString("locationcode");
            locationid = (extras.getString("locationid"));

            try {
                prevmetr.put("locationcode", extras.getString("locationcode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (extras.getString("locationcode") == null && extras.getString("locationChecklist") != null) {
            super.onBackPressed();

        }


        if (extras.getString("scheduleId") != null) {
            scheduleId = (extras.getString("scheduleId"));
            try {
                prevmetr.put("scheduleId", extras.getString("scheduleId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            global.addAnalytics("NewChecklistPage", getApplicationContext(), "Schedule Info Missing", "Custom event");
            super.onBackPressed();

        }

        // Slot rules: a slot is accepted only with scheduleType "0"; with scheduleType "1" a
        // missing slot is fine and slotId stays null. The other two combinations, a slot with type
        // "1" or no slot with type "0", both close the screen.
        if (extras.getString("slotId") != null && scheduleType.matches("0")) {
            Log.e("slotId", extras.getString("slotId"));
            slotId = (extras.getString("slotId"));

            try {
                prevmetr.put("slotId", extras.getString("slotId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (extras.getString("slotId") == null && scheduleType.matches("1")) {

        } else {
            global.addAnalytics("NewChecklistPage", getApplicationContext(), "Slot Info Missing", "Custom event");
            super.onBackPressed();

        }

        // "no" is the site value that means no site is set, so the screen is closed.
        if (siteId != null && siteId.matches("no")) {
            global.addAnalytics("NewChecklistPage", getApplicationContext(), "Site Info Missing", "Custom event");
            super.onBackPressed();

        }
        if (extras.getString("deptId") != null) {
            deptId = (extras.getString("deptId"));
            try {
                prevmetr.put("deptId", extras.getString("deptId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            global.addAnalytics("NewChecklistPage", getApplicationContext(), "Dept Info Missing", "Custom event");
            super.onBackPressed();

        }

        if (extras.getString("reportTypeId") != null) {
            reporttypeid = (extras.getString("reportTypeId"));
            try {
                prevmetr.put("reportTypeId", extras.getString("reportTypeId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            global.addAnalytics("NewChecklistPage", getApplicationContext(), "Report Info Missing", "CUstom event");
            super.onBackPressed();
        }
        // A crash on this screen from here on relaunches it with the extras kept in prevmetr.
        new LoggingExceptionHandler(this, prevmetr);

        // Normalised so that anything other than the exact string "true", including a missing
        // extra, becomes "false"; storeRecord passes it to insertOfflinereport.
        isTwelveAM = extras.getString("isTwelveAM");

        if (isTwelveAM != null && isTwelveAM.equals("true")) {
            isTwelveAM = "true";
        } else {
            isTwelveAM = "false";
        }


        // The location check runs at creation so isGpsOff is settled, and tracking started, before
        // the user can submit.
        displayLocationSettingsRequest(NewChecklist.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        btnSubmit = (Button) findViewById(R.id.btnsubmit);

        btnSubmit.setTypeface(global.typefacebold);

        title = (TextView) findViewById(R.id.menuSelected);
        title.setTypeface(global.typefacebold);
        rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);


        //hideallviews
        mLoadingView.setAlpha(0);

        btnSubmit.setAlpha(0);



        // The toolbar's tappable area goes through this class's onBackPressed, so leaving always
        // asks for confirmation.
        RelativeLayout relativeLayout = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        // Ensures a preferences file named by the report type id exists before any field writes
        // into it.
        if (!global.checkSharedPrefExist(reporttypeid)) {
            //doesnt exist
            global.savepref(reporttypeid);

        }







        // Submit flow: build and check the filled values, insert the report, store media paths,
        // delete picture files the database no longer knows, clear the draft, then navigate and
        // report the result. Every step runs on the UI thread and any exception is only printed.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    imageData = new ArrayList<>();
                    signaturedata = new ArrayList<>();

                    // getFilledCustomValues first sets customValues to null and only assigns it
                    // after every field passes, so a failed check leaves it null and nothing below
                    // runs.
                    getFilledCustomValues(customValArr, reporttypeid);
                    if (customValues != null) {


                        // storeRecord returns true whenever customValues is non-null, so the
                        // success path is taken even if the insert itself threw inside
                        // storeRecord.
                        if (storeRecord(reportObj, customValues, reporttypeid, NewChecklist.this)) {
                            StringBuilder tagpair = new StringBuilder();
                            // jsonTag gathers the identifying values present for this submission
                            // and is sent as the label of the analytics event below.
                            JSONObject jsonTag = new JSONObject();


                            jsonTag.put("page","NewChecklist Page");
                            if (!scheduleId.isEmpty()) {
                                tagpair.append("s1-" + scheduleId + ",");
                                jsonTag.put("scheduleId", scheduleId);

                            }
                            if (slotId != null && !slotId.isEmpty()) {
                                tagpair.append("s2-" + slotId + ",");
                                jsonTag.put("slotId", slotId);

                            }
                            if (locationcode != null && !locationcode.isEmpty()) {
                                tagpair.append("l1-" + locationcode + ",");
                                jsonTag.put("locationcode", locationcode);

                            }
                            if (submissionTime != null && !submissionTime.isEmpty()) {
                                tagpair.append("t1-" + submissionTime);
                                jsonTag.put("submissionTime", submissionTime);


                            }


                            // Media rows are written after the report row, tagged with the same
                            // metadata UUID that storeRecord put into the report map.
                            if (imageData != null)
                                storeImageData(imageData);

                            if (signaturedata != null)
                                storeSignatureData(signaturedata);



                            //delete unwanted trakd files and images not present in dB
                            try {
                                // Deletes every file in the stored-pictures folder whose absolute
                                // path is not among the database's media paths; when the database
                                // lists no media, all files in the folder are deleted. A missing
                                // folder makes listFiles return null and the resulting exception
                                // is caught, so submission still completes.
                                String Tpath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + getString(R.string.storedpics_folder);
                                File d = new File(Tpath);
                                File list[] = d.listFiles();
                                ArrayList<String> listpresent = new ArrayList<>();

                                listpresent = global.trakdDB.getMedia();
                                if (listpresent.size() != 0) {
                                    if (list.length > 0) {
                                        for (int i = 0; i < list.length; i++) {
                                            Boolean isPresent = false;
                                            String filenowpresent = list[i].getAbsolutePath();
                                            for (int j = 0; j < listpresent.size(); j++) {
                                                if (listpresent.get(j).matches(filenowpresent)) {
                                                    isPresent = true;
                                                }

                                            }
                                            if (!isPresent) {

                                                File nowPresent = new File(list[i].getAbsolutePath());
                                                nowPresent.delete();
                                            }
                                        }

                                    }

                                } else if (list.length > 0) {
                                    for (int i = 0; i < list.length; i++) {

                                        File nowPresent = new File(list[i].getAbsolutePath());
                                        nowPresent.delete();
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Clears the draft for this checklist: its per-checklist
                                // preferences, the accumulated and running timers, and any
                                // previous meter readings held in Global.
                                global.deleteSharedPref(reporttypeid + locationcode + slotId);

                                LastFilledChecklist.edit().putString("checkliststarttime", "0").commit();
                                LastFilledChecklist.edit().putString("timestart", "0").commit();
                                LastFilledChecklist.edit().commit();
                                if (global.PrevMeterMap == null) {
                                } else {
                                    global.PrevMeterMap.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With Reopen "true" the user stays on this screen and gets a fresh
                            // copy after the thank-you dialog; otherwise the task is cleared and
                            // the dashboard is asked to recount schedules.
                            if (Reopen.equals("true")) {
                                ThankyouDialog();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                intent.putExtra("processScheduleCount", "yes");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                            }

                            Global.StartVideoServiceAccordingly(NewChecklist.this);



                            // Clears the issue and field ids held in Global so they do not carry
                            // into the next checklist.
                            global.reporttypeissueid = null;
                            global.reportfieldid = null;


                            // Offline, the count of reports still waiting in the database is shown
                            // in a notification, for example "3" followed by the synced message
                            // when three reports are pending.
                            if (global.isNetworkAvailable()) {
                                global.addAnalytics("ChecklistSubmitted", NewChecklist.this, "Online Checklist Submitted to App DB", "" + jsonTag);
                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                            } else {
                                global.addAnalytics("ChecklistSubmitted", NewChecklist.this, "OFFline Checklist Submitted to App DB", "" + jsonTag);
                                ArrayList offlinereps = global.trakdDB.getOfflinereports();

                                int offlinecount = offlinereps.size();
                                if (offlinecount > 0) {

                                    String appName = getResources().getString(R.string.app_name);
                                    NotifyChecklist(appName + " " + Global.globalization("Checklist"),
                                            offlinecount + " " + String.format(getResources().getString(R.string.syncedmsg), Global.globalization("Checklists")));
                                }
                            }

                        } else {
                            //toast not added
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistnotsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();


                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Draft handling: if LastSaved equals this checklist's key the user is returning to the
        // same draft and only the running timer restarts. Otherwise the previous draft's
        // preferences are deleted and the timers, meter flag and open or closed group sets are
        // reset. The key is plain concatenation, so reporttypeid "R", locationcode "L" and a null
        // slotId give "RLnull".
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);

        if (LastFilledChecklist.getString("LastSaved", "0").equals(reporttypeid + locationcode + slotId)) {


            LastFilledChecklist.edit().putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
            LastFilledChecklist.edit().commit();

        } else {
            if (global.PrevMeterMap == null) {
            } else {
                global.PrevMeterMap.clear();
            }
            global.deleteSharedPref(LastFilledChecklist.getString("LastSaved", "0"));

            //lastsaved not set
            SharedPreferences.Editor editor = LastFilledChecklist.edit();
            editor.putString("LastSaved", reporttypeid + locationcode + slotId);
            editor.putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
            editor.putString("checkliststarttime", "0").commit();
            editor.putBoolean("hasMeter", false).commit();

            editor.commit();
            global.loginPref.edit().putStringSet("OpenGroupsChecklist", new HashSet<String>()).commit();
            global.loginPref.edit().putStringSet("ClosedGroupsChecklist", new HashSet<String>()).commit();

        }


    }


    /**
     * Loads the report definition on a background thread, sets the title and rebuilds the menu on
     * the UI thread, builds the field rows with Global.populateCustomFields, then reads the
     * schedule to learn whether location is recorded and shows the submit button. It is called
     * again after collapse or expand, after a reopen and after meter readings are fetched.
     */
    public void populateChecklist()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    reportObj = global.trakdDB.getreportobj(reporttypeid);
                    // No report definition for this type closes the screen with a "no data found"
                    // toast.
                    if (reportObj != null && reportObj.length()>0) {
                        //populate report

                        if (reportObj.optString("_id").matches(reporttypeid)) {

                            customValArr = new JSONArray();
                            customValArr = reportObj.optJSONArray("customValues");
                            fieldGroupArr = reportObj.optJSONArray("fieldGroups");
                            // A report with no custom values, or with the key missing, closes the
                            // screen instead of showing an empty form.
                            if (customValArr != null && customValArr.length() > 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        title.setText(reportObj.optString("name"));
                                        // Rebuilding the menu lets onCreateOptionsMenu see
                                        // reportObj's field groups, which were not loaded when the
                                        // menu was first created.
                                        invalidateOptionsMenu();
                                    }
                                });


                                // add the whole checklist;
                                if (global != null) {
                                    global.populateCustomFields(customValArr, rowContainer, NewChecklist.this, customValArr.length(), reporttypeid, locationcode, fieldGroupArr, slotId, "checklist");

                                } else {
                                    global = new Global(NewChecklist.this);
                                    global.populateCustomFields(customValArr, rowContainer, NewChecklist.this, customValArr.length(), reporttypeid, locationcode, fieldGroupArr, slotId, "checklist");
                                }

                                JSONObject scheduleobj = new JSONObject();
                                // The schedule row stores its JSON as the "scheduleobj" string;
                                // its "recordLocation" value decides in storeRecord whether
                                // coordinates and cell data are captured.
                                HashMap scheduleMap = global.trakdDB.getschedulebyId(scheduleId);
                                String scheduledata = (String) scheduleMap.get("scheduleobj");
                                JSONObject scheduleobjlocal = new JSONObject(scheduledata);

                                if (scheduleobjlocal.length() > 0) {

                                    recordLocation = scheduleobjlocal.getString("recordLocation");


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                global.dismissAlertDialog();
                                                mLoadingView.setAlpha(0);

                                            } catch (Exception e) {

                                            }
                                            btnSubmit.setAlpha(1);

                                        }
                                    });


                                } else {
                                    //schedule not found
                                    try {
                                        global.dismissAlertDialog();
                                        mLoadingView.setAlpha(0);

                                    } catch (Exception e) {

                                    }

                                    btnSubmit.setAlpha(1);

                                }


                            } else {
                                try {
                                    global.dismissAlertDialog();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                        }
                                    });
                                    finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                    }

                    else{
                        finish();
                    //toast no datafound
                        runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodatafound), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();





    }

    /**
     * JSON array text of the filled values, built by getFilledCustomValues. null means the last
     * check failed or has not run yet.
     */
    private String customValues = null;
    JSONArray customValArr;
    JSONArray fieldGroupArr;
    /**
     * Defaults to "no" so storeRecord leaves coordinates at 0.0 until the schedule says "true".
     */
    String recordLocation = "no";
    String siteId;
    /**
     * Maps a picture's local path to "1" when its field defines blankImageValues and "0"
     * otherwise; storeImageData passes the flag along with each media row.
     */
    HashMap<String, String> blankimagevalueMap;

    /**
     * Stores one media row per path, skipping the "nil" marker, with the report's metadata UUID
     * and the path's blank-image flag. One HashMap is reused and its "mediafile" entry overwritten
     * each time. Attached-image paths added by getAttachedImages are not put into
     * blankimagevalueMap, so their lookup gives null.
     */
    public void storeImageData(ArrayList<String> dataarray) {


        HashMap md = new HashMap();
        for (int i = 0; i < dataarray.size(); i++) {
            if (!dataarray.get(i).matches("nil")) {
                md.put("mediafile", dataarray.get(i));
                global.trakdDB.insertMediawithMetaData(md, metadata,blankimagevalueMap.get(dataarray.get(i)));
            }
        }


    }

    /**
     * Called from onActivityResult as soon as a recorded video has been copied, so video rows are
     * written when captured rather than at submit.
     */
    public void storeVideoData(String data) {

        global.trakdDB.insertlargeMediaChecklist(data);
    }

    /**
     * Same loop as storeImageData without the metadata or blank-image flag, so signature rows are
     * not tagged with the report's UUID.
     */
    public void storeSignatureData(ArrayList<String> dataarray) {

        HashMap md = new HashMap();
        for (int i = 0; i < dataarray.size(); i++) {
            if (!dataarray.get(i).matches("nil")) {
                md.put("mediafile", dataarray.get(i));
                global.trakdDB.insertMedia(md);
            }
        }


    }

    /**
     * Set by the location-settings callback; when true storeRecord writes 0.0 coordinates even if
     * the schedule asks for location.
     */
    boolean isGpsOff = false;


    /**
     * Adds the time between onPause's "restarttime" and now to the accumulated
     * "checkliststarttime", so time spent away after the activity was stopped is also counted. For
     * example 60000 ms accumulated and a restart 30000 ms after the pause store 90000. If
     * "restarttime" is absent its default "0" makes the added amount the whole current clock
     * value.
     */
    @Override
    protected void onRestart() {
        String startTimeofChecklist = LastFilledChecklist.getString("checkliststarttime", "0");//time already spent on the checklist
        long starttime = Long.parseLong(startTimeofChecklist);
        long currtime = Long.parseLong(LastFilledChecklist.getString("restarttime", "0"));
        long subratimefromeventstart = Global.getCurrTimeinMillisecs() - currtime;
        long finaltime = starttime + subratimefromeventstart;
        LastFilledChecklist.edit().putString("checkliststarttime", "" + finaltime).commit();


        super.onRestart();
    }

    /**
     * Runs only while the timer is going ("timestart" not "0"): the elapsed time since "timestart"
     * is added to "checkliststarttime", the timer is stopped and the pause moment is saved as
     * "restarttime". For example an accumulated 0, a "timestart" of 1000 and a current time of
     * 61000 store 60000. A value that fails to parse resets both timers to "0".
     */
    @Override
    protected void onPause() {
        super.onPause();

        Global.setAppStateBackground(this);

        if (!LastFilledChecklist.getString("timestart", "0").equals("0")) {
            try {
                String startTimeofChecklist = LastFilledChecklist.getString("checkliststarttime", "0");
                long starttime = Long.parseLong(startTimeofChecklist);
                long currentTime = Long.parseLong(LastFilledChecklist.getString("timestart", "0"));
                long subratimefromeventstart = Global.getCurrTimeinMillisecs() - currentTime;
                long finaltime = starttime + subratimefromeventstart;
                SharedPreferences.Editor editor = LastFilledChecklist.edit();

                editor.putString("checkliststarttime", "" + finaltime).commit();
                editor.putString("timestart", "0").commit();
                editor.putString("restarttime", "" + Global.getCurrTimeinMillisecs());
                editor.commit();
            } catch (Exception e) {

                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                editor.putString("checkliststarttime", "0").commit();
                editor.putString("timestart", "0").commit();
                editor.commit();

            }

        }
    }
    /**
     * A new UUID each time the screen resumes; storeRecord and storeImageData read it during the
     * same submit, which ties the report to its picture rows.
     */
    String metadata;
    String isTwelveAM = "false";
    String scheduledOn;
    /**
     * "0" means a slot is required; onCreate sets "1" when the intent carries a "scheduletype",
     * which allows no slot.
     */
    String scheduleType = "0";
    String submissionTime;

    /**
     * Chooses how to fill the form. A definition already loaded with no custom values closes the
     * screen. Otherwise the per-checklist preferences are checked for "meterobject": "no" (the
     * server had no earlier report) or any stored JSON means meter readings are settled and
     * populateChecklist runs, while the default "noValue" (never fetched) goes through
     * checkIfhasMeterReading. On the first resume customValArr is still null, so the first branch
     * is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Global.setAppStateForeground(this);

        metadata = UUID.randomUUID().toString();

        try {
            if (customValArr != null && customValArr.length() == 0) {
                //toast for no data found
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodatafound), Toast.LENGTH_SHORT).show();
            } else {
                global.fromSelect = "false";
                SharedPreferences PrevMetReadingSaved;
                // The meter readings fetched by callApi live in the same preferences file as the
                // checklist's filled values, named by the draft key.
                PrevMetReadingSaved = getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                String previousMeterReadingSaved = PrevMetReadingSaved.getString("meterobject", "noValue");
                String previousMeterreadingTime = PrevMetReadingSaved.getString("timeofprevreading", "timeofprevreading");
                if (PrevMetReadingSaved.getString("meterobject", "noValue").equals("no") || !PrevMetReadingSaved.getString("meterobject", "noValue").equals("noValue")) {
                    populateChecklist();


                } else {
                    checkIfhasMeterReading();




                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // "timestart" is "0" on a new draft and after onPause, so the running timer restarts from
        // now on every resume that follows a pause.
        if (LastFilledChecklist.getString("timestart", "0").equals("0")) {
            try {

                LastFilledChecklist.edit().putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();

            } catch (Exception e) {

                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                editor.putString("checkliststarttime", "0").commit();
                editor.putString("timestart", "0").commit();
                editor.commit();

            }


        }
    }


    /**
     * Collapse and expand store the chosen view in loginPref, clear the remembered open and closed
     * groups in both the preferences and Global's static sets, and rebuild the form. An empty
     * group array shows "No Groups found"; a null array is not caught by that check and the
     * rebuild goes ahead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_collapse:
                //collapse group
                if (fieldGroupArr != null && fieldGroupArr.length() == 0) {
                    Toast.makeText(this, "No Groups found", Toast.LENGTH_SHORT).show();
                } else {
                    global.loginPref.edit().putString("groupviewChecklist", "collapse").commit();
                    global.loginPref.edit().putStringSet("OpenGroupsChecklist", new HashSet<String>()).commit();
                    global.loginPref.edit().putStringSet("ClosedGroupsChecklist", new HashSet<String>()).commit();
                    Global.openGroupset =new HashSet<String>();
                    Global.closedGroupset =new HashSet<String>();
                    populateChecklist();
                }
                return true;
            case R.id.action_expand:
                //expand group
                if (fieldGroupArr != null && fieldGroupArr.length() == 0) {
                    Toast.makeText(this, "No Groups found", Toast.LENGTH_SHORT).show();
                } else {
                    global.loginPref.edit().putString("groupviewChecklist", "expand").commit();
                    global.loginPref.edit().putStringSet("OpenGroupsChecklist", new HashSet<String>()).commit();
                    global.loginPref.edit().putStringSet("ClosedGroupsChecklist", new HashSet<String>()).commit();
                    Global.openGroupset =new HashSet<String>();
                    Global.closedGroupset =new HashSet<String>();
                    populateChecklist();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving; "yes" finishes the screen and clears the issue and field ids in Global,
     * "no" only closes the dialog. A fresh Global is created first so the confirmation works even
     * after its earlier dialog state.
     */
    @Override
    public void onBackPressed() {

        try {
            global = new Global(NewChecklist.this);
            global.dismissAlertDialog();
            AlertDialog.Builder adb = new AlertDialog.Builder(NewChecklist.this);
            adb.setTitle(String.format("%1$s", Global.globalization("Checklist")));
            adb.setMessage(getResources().getString(R.string.doyouwantocancel));
            adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    NewChecklist.this.finish();
                    global.reporttypeissueid = null;
                    global.reportfieldid = null;
                    overridePendingTransition(R.anim.ltor, R.anim.rtol);

                }

            });
            adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = adb.create();
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker read by onCreate and onRestoreInstanceState to set fromSelect to "false" when the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("loadOldChecklist", 1);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getInt("loadOldChecklist") == 1) {
            global.fromSelect = "false";
        } else {
            global.fromSelect = "true";
        }
    }

    /**
     * Handles results by request code: picture capture, video capture, location settings,
     * attachment screen and location scan. Each handler is independent, and any exception in the
     * whole method is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
        if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = data.getData();//path
                    String imagePath = imageUri.getPath();

                    // The capture target is the LinearLayout whose view id was set to the request
                    // code; its children are, in order, the thumbnail, the local path text and the
                    // upload path text.
                    LinearLayout ll = (LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) ll.getChildAt(0);
                    TextView textViewPath = (TextView) ll.getChildAt(1);
                    TextView textViewUploadPath = (TextView) ll.getChildAt(2);
                    File imgFile = new File(imagePath);
                    String uploadPath = global.getImageUploadUrl(imgFile.getName());

                    textViewPath.setText(imagePath);
                    textViewUploadPath.setText(uploadPath);
                    Picasso.with(getApplicationContext()).load(imgFile).fit().into(imgView);
                    ViewGroup mainImgLayout = (ViewGroup) ll.getParent();
                    LinearLayout imgmlayout = (LinearLayout) findViewById(mainImgLayout.getId());

                    // nextFocusedImage holds the child index of the next empty image slot, or
                    // "noview" when the field already has its maximum number of images.
                    if (!global.nextFocusedImage.matches("noview")) {
                        LinearLayout nextview = (LinearLayout) imgmlayout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                        global.loadNextImllView(nextview);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    SharedPreferences dailyRep;
                    // The path is saved under the key held in imagepathview, in the preferences
                    // file for this report, location and Global's image slot id, which is where
                    // getFilledCustomValues later reads "path1" to "path3".
                    dailyRep = global.savepref(reporttypeid + locationcode + global.SlotIDforPrefsInImage);
                    SharedPreferences.Editor editor = dailyRep.edit();
                    editor.putString(global.imagepathview, imagePath).commit();



                    // Both values are cleared so a later result cannot be written into the slot
                    // chosen for this capture.
                    global.nextFocusedImage = null;
                    global.imagepathview = null;


                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the file the camera returned is deleted so no unsaved picture
                    // is left behind, then an error toast is shown.
                    try {
                        if (data != null) {
                            Uri videoUri = data.getData();
                            String videoPath = videoUri.getPath();
                            if (videoPath != null) {
                                File file = new File(videoPath);

                                file.delete();

                            }

                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    } catch (Exception ep) {
                        ep.printStackTrace();
                        return;
                    }

                }
            }

        }
        if (requestCode == Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {


                    Uri videoUri = data.getData();
                    String attachmentvideoPath = videoUri.toString();

                    LinearLayout ll = (LinearLayout) findViewById(Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) ll.getChildAt(0);
                    TextView textViewPath = (TextView) ll.getChildAt(1);
                    TextView textViewUploadPath = (TextView) ll.getChildAt(2);

                    // The path shown in the row and saved to preferences is under media/videos,
                    // while the file itself is copied into media/ucvideos. Both carry the same
                    // timestamp name, and getImageUploadUrl uses only the file name, so the upload
                    // URL matches either way.
                    File videoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/videos");
                    String attackmentvideoname = Global.getCurrentTimeinMS() + ".mp4";
                    String videoStoredPath = videoFile.getPath() + "/" + attackmentvideoname;
                    String uploadPath = global.getImageUploadUrl(attackmentvideoname);


                    String originalpathVideo = Util.getFilePath(NewChecklist.this, Uri.parse(videoUri.toString()));
                    CopyVideotoTrakdfolder(originalpathVideo, attackmentvideoname);
                    File video = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos");
                    // A copy that did not produce the target file is turned into an IOException so
                    // the catch below deletes the source and reports the failure.
                    if (!new File(video.getPath() + "/" + attackmentvideoname).exists()) {
                        throw new IOException("Video copy not completed");
                    }
                    storeVideoData(video.getPath() + "/" + attackmentvideoname);

                    textViewPath.setText(videoStoredPath);
                    textViewUploadPath.setText(uploadPath);


                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.issue_vid));
                    ViewGroup mainImgLayout = (ViewGroup) ll.getParent();
                    LinearLayout imgmlayout = (LinearLayout) findViewById(mainImgLayout.getId());

                    if (!global.nextFocusedImage.matches("noview")) {
                        LinearLayout nextview = (LinearLayout) imgmlayout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                        global.loadNextImllView(nextview);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    SharedPreferences dailyRep;
                    dailyRep = global.savepref(reporttypeid + locationcode + global.SlotIDforPrefsInVideo);
                    SharedPreferences.Editor editor = dailyRep.edit();
                    editor.putString(global.imagepathview, videoStoredPath).commit();


                    global.nextFocusedImage = null;
                    global.imagepathview = null;


                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (data != null) {
                            Uri videoUri = data.getData();
                            String videoPath = videoUri.getPath();
                            if (videoPath != null) {
                                File file = new File(videoPath);

                                file.delete();

                            }

                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    } catch (Exception ep) {
                        ep.printStackTrace();
                        return;
                    }

                }
            }

        }
        // RESULT_OK starts location tracking after the user turned location on; RESULT_CANCELED
        // stores 0.0 coordinates in the "Traking" preferences.
        if (requestCode == REQUEST_CHECK_SETTINGS) {//gps settings
            switch (resultCode) {
                case Activity.RESULT_OK:
                    LocationTracker loc = new LocationTracker(NewChecklist.this, NewChecklist.this);
                    loc.startLocating();
                    break;
                case Activity.RESULT_CANCELED:
                    SharedPreferences latlngSetprefs = getSharedPreferences("Traking", Context.MODE_PRIVATE);
                    latlngSetprefs.edit().putString("latitude", "0.0").commit();
                    latlngSetprefs.edit().putString("longitude", "0.0").commit();
                    break;
                default:
                    break;
            }
        }


        if (requestCode == Global.CAPTURE_ATTACHACTIVITY) {
            if (resultCode == RESULT_OK) {
                try {
                    global.fromSelect = "false";

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }

        // Request code 0 is the location-code scanner; the scanned code from the "locCode" extra
        // is handed to Global to add as a row.
        if (requestCode == 0 && resultCode == RESULT_OK) { // location scan
            String value = data.getStringExtra("locCode");
            global.addScannedRow(value);
        }}catch(Exception e){
            e.printStackTrace();
        }

    }




    /**
     * Copies the file at path into media/ucvideos under the given name through a 1 KB buffer, then
     * deletes the source. Returns silently if the folder cannot be created. On an I/O error the
     * source is kept, and the partial copy is removed.
     */
    private void CopyVideotoTrakdfolder(String path, String attackmentvideoname) {
        File attachmentDatalocation = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos");
        if (!attachmentDatalocation.exists()) {
            // mkdirs can fail without throwing, so existence is checked again before copying.
            attachmentDatalocation.mkdirs();
            if (!attachmentDatalocation.exists()) {
                return;
            }
        }

        File file = new File(path);
        // set the video file path
        File videoFile = new File(attachmentDatalocation, attackmentvideoname);
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(videoFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            // The source is deleted only after the loop has copied every byte; an IOException
            // skips this line and removes the partial target instead.
            file.delete();
            //also delete the orginal file


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            videoFile.delete();
        }
    }

    /**
     * Compresses the video from the intent into the reference-pictures folder under a file named
     * with the current milliseconds and toasts the compressed size in KB, for example 2,560,000
     * bytes / 1024 = 2500. Every path returns null, including after a successful compression, and
     * a folder that cannot be created also returns null.
     */
    public Uri savePicture(Intent data) {

        File targetLocation = null;
        File mediaStorageDir = null;

        try {
            mediaStorageDir = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), getString(R.string.refPics));
            // Create a storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            targetLocation = new File(mediaStorageDir
                    .getPath() + File.separator + Global.getCurrentTimeinMS());

            String originalpathVideo = null;
            String compressedVideo = null;

            try {
                originalpathVideo = data.getData().toString();
                compressedVideo = SiliCompressor.with(NewChecklist.this).compressVideo(originalpathVideo, targetLocation.getPath());


                File compressedVideoFile = new File(compressedVideo);
                int file_size = Integer.parseInt(String.valueOf(compressedVideoFile.length() / 1024));
                Toast.makeText(NewChecklist.this,"" + file_size, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void displayExceptionMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Expects the field's parent to be a group layout that contains "groupchild" and "grouparrow";
     * it expands the group and turns the arrow up so the focused field is visible.
     */
    private void MakeGroupVisibleOnMandatory(View view) {


        //check parent
        LinearLayout outerParentlay = (LinearLayout) view.getParent();
        LinearLayout groupchild = (LinearLayout) outerParentlay.findViewById(R.id.groupchild);
        groupchild.setVisibility(View.VISIBLE);
        ImageView grouparrow = (ImageView) outerParentlay.findViewById(R.id.grouparrow);
        //arrow up
        grouparrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkup));


    }

    /**
     * Builds the submission JSON by walking the field definitions in order and reading each answer
     * from the preferences file named by the draft key. Each output object holds _id, label, type,
     * groupId, groupName, any attached images, comment or issue id, and "value". Any failed check
     * shows a toast, scrolls to the view whose id equals the field's index and returns, leaving
     * customValues null. Only when every field passes is customValues set to the array's text.
     */
    public void getFilledCustomValues(JSONArray dataToRecord, String reportTypeId) {

        try {
            customValues = null;

            JSONArray val = new JSONArray();
            SharedPreferences savepref;
            savepref = global.savepref(reportTypeId + locationcode + slotId);

            for (int i = 0; i < dataToRecord.length(); i++) {

                JSONObject valobj = new JSONObject();
                JSONObject valobjnew = dataToRecord.optJSONObject(i);
                JSONObject valobjnewsub = new JSONObject();

                String elementid = valobjnew.optString("_id");
                String elementname = valobjnew.optString("label");
                String elementtype = valobjnew.optString("type");
                String groupid = valobjnew.optString("groupId");
                // Stays null when no group matches; Android's JSONObject.put with a null value
                // removes the key, so such fields carry no groupName.
                String groupname = null;
                if (fieldGroupArr != null && fieldGroupArr.length() > 0) {
                    for (int j = 0; j < fieldGroupArr.length(); j++) {

                        JSONObject grpobject = new JSONObject();
                        grpobject = fieldGroupArr.optJSONObject(j);

                        if (grpobject.optString("_id").matches(groupid)) {
                            groupname = grpobject.optString("groupName");
                            break;
                        }
                    }
                }

                // attach image is mandatory for this field but none was attached
                boolean isAttachImageBlank = false;
                try {
                    valobjnewsub.put("_id", elementid);
                    valobjnewsub.put("label", elementname);
                    valobjnewsub.put("type", elementtype);

                    //also add groupId
                    valobjnewsub.put("groupId", groupid);
                    valobjnewsub.put("groupName", groupname);


                    // A field with attImageReq "true" and no attached images is marked so later
                    // branches can stop the submit with "Add Image Required".
                    if(valobjnew.optString("attImageReq") != null && valobjnew.optString("attImageReq").equals("true")) {
                        if(getAttachedImages(savepref, elementid) == null || getAttachedImages(savepref, elementid).length() <= 0){
                            isAttachImageBlank = true;
                        }
                    }


                    //attached images, if any
                    if(getAttachedImages(savepref, elementid) != null && getAttachedImages(savepref, elementid).length()>0){
                        valobjnewsub.put("attImage", getAttachedImages(savepref, elementid));
                    }

                    String  atcomment  = getAttachedComment(savepref, elementid);
                    if(atcomment !=null && atcomment.length()>0)
                        valobjnewsub.put("attComment", getAttachedComment(savepref, elementid));

                    // An issue raised against this field is stored under the field id plus
                    // "issueid" and sent as issueUid.
                    if (!savepref.getString(elementid+ "issueid", "noValue").matches("noValue")) {
                        valobjnewsub.put("issueUid", savepref.getString(elementid + "issueid", "noValue"));
                    }

                }catch(JSONException  e){

                    // A JSON error while copying the field's basics still adds the partly built
                    // object and moves on, so one bad field does not block the submit.
                    String msg = e.getMessage();
                    global.addAnalytics("FilledValuesExcption", NewChecklist.this, msg, "Exception while getting filled values during submission");
                    e.printStackTrace();
                    val.put(valobjnewsub);
                    continue;
                }


                // Video answers are up to three saved paths, keys "path1" to "path3", turned into
                // upload URLs. A missing "path1" means no video: required fields stop the submit,
                // others send an empty string.
                if (elementtype.matches("video")) {
                    JSONArray vd = new JSONArray();
                    if (savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {

                        if (valobjnew.toString().contains("required") && valobjnew.optBoolean("required")) {   // "required":true

                            Toast.makeText(getApplicationContext(), elementname + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                            videodataData= null;
                            //  attach view to focus
                            View seperator = findViewById(i);
                            seperator.getParent().requestChildFocus(seperator, seperator);
                            MakeGroupVisibleOnMandatory(seperator);
                            return;
                        } else {
                            valobjnewsub.put("value", "");
                            if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                                RelativeLayout ll = (RelativeLayout) findViewById(i);
                                highlightAddimage(ll);
                                ll.getParent().requestChildFocus(ll, ll);

                                MakeGroupVisibleOnMandatory(ll);

                                return;
                            }

                        }
                    } else {
                        if (!savepref.getString(elementid + "path1", "notSaved").matches("notSaved")) {
                            File upFile = new File((savepref.getString(elementid + "path1", "")));
                            String urltopass = global.getImageUploadUrl(upFile.getName());
                            vd.put(urltopass);
                        }

                        if(elementtype.matches("video")){
                            //add extra videos
                            if (!savepref.getString(elementid + "path2", "NotSaved").matches("NotSaved")) {
                                File upFile = new File((savepref.getString(elementid + "path2", "")));
                                String urltopass = global.getImageUploadUrl(upFile.getName());
                                vd.put(urltopass);

                            }

                            if (!savepref.getString(elementid + "path3", "NotSaved").matches("NotSaved")) {
                                File upFile = new File((savepref.getString(elementid + "path3", "")));
                                String urltopass = global.getImageUploadUrl(upFile.getName());
                                vd.put(urltopass);

                            }

                        }

                        if (valobjnew.optBoolean("required")) {

                            if(valobjnew.optJSONArray("defaultValue")!=null && valobjnew.optJSONArray("defaultValue").length()>0){
                                // The first defaultValue entry is the minimum count for required
                                // fields. For example defaultValue ["2"] with one saved video
                                // gives 2 > 1, so the minimum toast is shown and the submit stops.
                                if(Integer.parseInt(valobjnew.optJSONArray("defaultValue").optString(0))> vd.length()) { // first default value is the minimum count
                                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Minimumimages), valobjnew.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();

                                    return;
                                }

                            }

                        }
                        if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                            Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                            RelativeLayout ll = (RelativeLayout) findViewById(i);
                            highlightAddimage(ll);
                            ll.getParent().requestChildFocus(ll, ll);

                            return;
                        }
                        // The value is an array of upload URLs, one for each saved path.
                        valobjnewsub.put("value", vd);

                    }


                }

               else if (elementtype.matches("picture") || elementtype.matches("signature")) {

                    JSONArray allimages = new JSONArray();


                   // Picture answers follow the video rules, and each saved local path is also
                   // queued in imageData and flagged in blankimagevalueMap for storeImageData.
                   if (elementtype.matches("picture")) {


                       if (savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {

                           //if no images toast


                           if (valobjnew.toString().contains("required") && valobjnew.optBoolean("required")) {

                               Toast.makeText(getApplicationContext(), elementname + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                               imageData= null;
                               //  attach view to focus
                               View seperator = findViewById(i);
                               seperator.getParent().requestChildFocus(seperator, seperator);
                               MakeGroupVisibleOnMandatory(seperator);
                               return;
                           } else {
                               valobjnewsub.put("value", "");
                               if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                                   Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                                   RelativeLayout ll = (RelativeLayout) findViewById(i);
                                   highlightAddimage(ll);
                                   ll.getParent().requestChildFocus(ll, ll);

                                   MakeGroupVisibleOnMandatory(ll);

                                   return;
                               }

                           }


                       } else {
                           if(!savepref.getString(elementid +"path1","notSaved").matches("notSaved")) {
                               File upFile = new File((savepref.getString(elementid + "path1", "")));
                               String urltopass = global.getImageUploadUrl(upFile.getName());
                               allimages.put(urltopass);
                               imageData.add(savepref.getString(elementid + "path1", ""));
                               //mark whether the field has blank image values
                               JSONArray blankimagevals = null;
                               // blankImageValues present and non-empty marks the path "1",
                               // otherwise "0"; the same rule is repeated for path2 and path3.
                               if(elementtype.equals("picture")){

                                   blankimagevals = valobjnew.optJSONArray("blankImageValues");
                                   if(blankimagevals!=null && blankimagevals.length()>0){
                                       blankimagevalueMap.put(savepref.getString(elementid + "path1", ""),"1");

                                   }
                                   else
                                       blankimagevalueMap.put(savepref.getString(elementid + "path1", ""),"0");
                               }



                           }

                           if (elementtype.matches("picture")) {
                               //add extra images
                               if (!savepref.getString(elementid + "path2", "notSaved").matches("notSaved")) {
                                   File upFile = new File((savepref.getString(elementid + "path2", "")));
                                   String urltopass = global.getImageUploadUrl(upFile.getName());
                                   allimages.put(urltopass);
                                   imageData.add(savepref.getString(elementid + "path2", ""));
                                   if (valobjnew.optJSONArray("blankImageValues") != null && valobjnew.optJSONArray("blankImageValues").length() > 0) {
                                       blankimagevalueMap.put(savepref.getString(elementid + "path2", ""), "1");
                                   } else
                                       blankimagevalueMap.put(savepref.getString(elementid + "path2", ""), "0");

                               }

                               if (!savepref.getString(elementid + "path3", "notSaved").matches("notSaved")) {
                                   File upFile = new File((savepref.getString(elementid + "path3", "")));
                                   String urltopass = global.getImageUploadUrl(upFile.getName());
                                   allimages.put(urltopass);
                                   imageData.add(savepref.getString(elementid + "path3", ""));
                                   if (valobjnew.optJSONArray("blankImageValues") != null && valobjnew.optJSONArray("blankImageValues").length() > 0) {
                                       blankimagevalueMap.put(savepref.getString(elementid + "path3", ""), "1");
                                   } else
                                       blankimagevalueMap.put(savepref.getString(elementid + "path3", ""), "0");
                               }

                           }

                           //check minimum

                           if (valobjnew.optBoolean("required")) {

                               if(valobjnew.optJSONArray("defaultValue")!=null && valobjnew.optJSONArray("defaultValue").length()>0){
                                   // Same minimum rule as for videos: with defaultValue ["3"] and
                                   // two pictures, 3 > 2 stops the submit.
                                   if(Integer.parseInt(valobjnew.optJSONArray("defaultValue").optString(0))> allimages.length()) { // first default value is the minimum count
                                       Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Minimumimages), valobjnew.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();

                                       return;
                                   }

                               }

                           }



                           if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                               Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                               RelativeLayout ll = (RelativeLayout) findViewById(i);
                               highlightAddimage(ll);
                               ll.getParent().requestChildFocus(ll, ll);

                               MakeGroupVisibleOnMandatory(ll);

                               return;
                           }

                           valobjnewsub.put("value", allimages);


                       }
                   } else if (elementtype.matches("signature")) {
                       // Signature answers read only "path1"; the saved path goes to signaturedata
                       // instead of imageData, and the value is an array with at most one upload
                       // URL.
                       if (savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {

                           //if no images toast


                           if (valobjnew.toString().contains("required") && valobjnew.optBoolean("required")) {

                               Toast.makeText(getApplicationContext(), elementname + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                               signaturedata= null;
                               //  attach view to focus
                               View seperator = findViewById(i);
                               seperator.getParent().requestChildFocus(seperator, seperator);
                               MakeGroupVisibleOnMandatory(seperator);
                               return;
                           } else {
                               valobjnewsub.put("value", "");
                               if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                                   Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                                   RelativeLayout ll = (RelativeLayout) findViewById(i);
                                   highlightAddimage(ll);
                                   ll.getParent().requestChildFocus(ll, ll);

                                   MakeGroupVisibleOnMandatory(ll);

                                   return;
                               }
                           }


                       } else {
                           if (!savepref.getString(elementid + "path1", "notSaved").matches("notSaved")) {
                               File upFile = new File((savepref.getString(elementid + "path1", "")));
                               String urltopass = global.getImageUploadUrl(upFile.getName());
                               allimages.put(urltopass);
                               signaturedata.add(savepref.getString(elementid + "path1", ""));

                           }


                          if (elementtype.matches("picture")) {
                                //add extra images
                                if (!savepref.getString(elementid + "path2", "notSaved").matches("notSaved")) {
                                    File upFile = new File((savepref.getString(elementid + "path2", "")));
                                    String urltopass = global.getImageUploadUrl(upFile.getName());
                                    allimages.put(urltopass);
                                    signaturedata.add(savepref.getString(elementid+"path2",""));

                                }

                                if (!savepref.getString(elementid + "path3", "notSaved").matches("notSaved")) {
                                    File upFile = new File((savepref.getString(elementid + "path3", "")));
                                    String urltopass = global.getImageUploadUrl(upFile.getName());
                                    allimages.put(urltopass);
                                    signaturedata.add(savepref.getString(elementid+"path3",""));
                                }

                            }

                            //check minimum

                            if (valobjnew.optBoolean("required")) {

                                if(valobjnew.optJSONArray("defaultValue")!=null && valobjnew.optJSONArray("defaultValue").length()>0){
                                    if(Integer.parseInt(valobjnew.optJSONArray("defaultValue").optString(0))> allimages.length()) { // first default value is the minimum count
                                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Minimumimages), valobjnew.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();

                                        return;
                                    }

                                }

                            }


                            if(isAttachImageBlank && !savepref.getString(elementid + "path1", "NotSaved").matches("NotSaved")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                                RelativeLayout ll = (RelativeLayout) findViewById(i);
                                highlightAddimage(ll);
                                ll.getParent().requestChildFocus(ll, ll);

                                MakeGroupVisibleOnMandatory(ll);

                                return;
                            }


                            valobjnewsub.put("value", allimages);





                        }
                    }
                }

                else if (elementtype.matches("scanCode")) {
                    // Scan-code answers are a string set of scanned codes stored under the field
                    // id; an empty set is treated as no answer.
                    if (savepref.getStringSet(elementid, new LinkedHashSet<String>()).size() == 0) {

                        if (valobjnew.toString().contains("required") && valobjnew.optBoolean("required")) {

                            Toast.makeText(getApplicationContext(), elementname + getResources().getString(R.string.locationtagrequired), Toast.LENGTH_SHORT).show();
                            imageData= null;
                            //  attach view to focus
                            View seperator = findViewById(i);
                            seperator.getParent().requestChildFocus(seperator, seperator);
                            MakeGroupVisibleOnMandatory(seperator);
                            return;
                        } else {

                            valobjnewsub.put("value", new JSONArray());
                            if(isAttachImageBlank && !(savepref.getStringSet(elementid, new LinkedHashSet<String>()).size() <= 0)){
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                                RelativeLayout ll = (RelativeLayout) findViewById(i);
                                highlightAddimage(ll);
                                ll.getParent().requestChildFocus(ll, ll);

                                MakeGroupVisibleOnMandatory(ll);

                                return;
                            }

                        }
                    } else {
                        // The set's iteration order is used for the JSON array, which is then the
                        // order SharedPreferences returns.
                        Iterator<String> entries = savepref.getStringSet(elementid, new LinkedHashSet<String>()).iterator();
                        JSONArray selectedValues = new JSONArray();

                        while (entries.hasNext()) {
                            String entry = entries.next();
                            selectedValues.put("" + entry);
                        }

                        if(isAttachImageBlank && !(savepref.getStringSet(elementid, new LinkedHashSet<String>()).size() <= 0)){
                            Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                            RelativeLayout ll = (RelativeLayout) findViewById(i);
                            highlightAddimage(ll);
                            ll.getParent().requestChildFocus(ll, ll);

                            MakeGroupVisibleOnMandatory(ll);

                            return;
                        }
                        valobjnewsub.put("value", selectedValues);
                    }

                } else if (savepref.getString(elementid, "noValue").matches("noValue")) {

                    if (valobjnew.toString().contains("required") && valobjnew.optBoolean("required")) {   // "required":true

                        Toast.makeText(getApplicationContext(), elementname + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                        imageData= null;
                        //  attach view to focus
                        View seperator = findViewById(i);
                        seperator.getParent().requestChildFocus(seperator, seperator);
                        MakeGroupVisibleOnMandatory(seperator);
                        return;
                    } else {
                        valobjnewsub.put("value", "");



                        if(isAttachImageBlank  && !savepref.getString(elementid, "noValue").equals("noValue")){
                            Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                            RelativeLayout ll = (RelativeLayout) findViewById(i);
                            highlightAddimage(ll);
                            ll.getParent().requestChildFocus(ll, ll);

                            MakeGroupVisibleOnMandatory(ll);

                            return;

                        }

                    }
                } else {
                    // a number field is validated against its score, a score of "0" means no limit
                    if(elementtype.matches("number") && valobjnew.optString("score")!=null && !valobjnew.optString("score").equals("0")){
                        // A score that is not a number, or an answer that is not a number, throws
                        // NumberFormatException; the outer catch takes it, so the submit stops
                        // without a toast and customValues stays null.
                        if(valobjnew.optString("score")!=null && !valobjnew.optString("score").isEmpty()) {
                            double maxScore = Double.parseDouble(valobjnew.optString("score"));
                            if(!(Double.parseDouble(savepref.getString(elementid, "noValue"))<0)) {
                                // For example score "10": an answer of "12" is above 10 and is
                                // refused, "-1" is refused as below 0, and "7" passes.
                                if ((Double.parseDouble(savepref.getString(elementid, "noValue")) > maxScore)) {
                                    Toast.makeText(getApplicationContext(), "The number value can't exceed " + maxScore, Toast.LENGTH_SHORT).show();
                                    View seperator = findViewById(i);
                                    seperator.getParent().requestChildFocus(seperator, seperator);
                                    MakeGroupVisibleOnMandatory(seperator);
                                    return;
                                }
                            } else{
                                Toast.makeText(getApplicationContext(), "The number value can't be less than 0 ", Toast.LENGTH_SHORT).show();
                                View seperator = findViewById(i);
                                seperator.getParent().requestChildFocus(seperator, seperator);
                                MakeGroupVisibleOnMandatory(seperator);
                                return;
                            }
                        }
                    }

                    // The answer is sent as the stored string, including for number fields.
                    valobjnewsub.put("value", savepref.getString(elementid, "noValue"));

                    if(isAttachImageBlank  && !savepref.getString(elementid, "noValue").equals("noValue")){
                        Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();


                        RelativeLayout ll = (RelativeLayout) findViewById(i);
                        highlightAddimage(ll);
                        ll.getParent().requestChildFocus(ll, ll);

                        MakeGroupVisibleOnMandatory(ll);

                        return;

                    }
                }


                valobj = valobjnewsub;

                val.put(valobj);

            }

            // Concatenating with an empty string gives the array's JSON text; this line is reached
            // only when every field passed.
            customValues = val + "";
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Restyles the field's attachment area, icon, label and separator in the mandatory colour so
     * the user sees which attachment is missing.
     */
    private void highlightAddimage(View view){

        RelativeLayout attachLayout = (RelativeLayout) view.findViewById(R.id.attachlayout);
        ImageView attachimageClick = (ImageView) view.findViewById(R.id.iv2);
        TextView tvaddimage = (TextView)view.findViewById(R.id.tvaddimg);
        LinearLayout seporator = (LinearLayout)view.findViewById(R.id.layseperator);
        attachLayout.setBackground(getResources().getDrawable(R.drawable.curved_att_mandatory));
        attachimageClick.setImageDrawable(getResources().getDrawable(R.drawable.redattachment));
        tvaddimage.setTextColor(getResources().getColor(R.color.colorman));
        seporator.setBackgroundColor(getResources().getColor(R.color.colorman));

    }

    /**
     * Returns the upload URLs for "attpath1" to "attpath3" of one field. The result is never null
     * and is empty when nothing is attached. Each call also appends the local paths to imageData,
     * skipping paths already there.
     */
    public JSONArray getAttachedImages( SharedPreferences savepref,String elementid) {


            JSONArray allImages = new JSONArray();

            try {
            // Each of the three slots is read on its own, so a gap, for example only attpath2 set,
            // still yields a one-element array.
            if(!savepref.getString(elementid + "attpath1", "noValue").matches("noValue")) {
                File upFile = new File((savepref.getString(elementid + "attpath1", "")));
                String urltopass = global.getImageUploadUrl(upFile.getName());
                allImages.put(urltopass);
                if (!imageData.contains(savepref.getString( elementid+ "attpath1", ""))) imageData.add(savepref.getString( elementid+ "attpath1", ""));
  }
             if(!savepref.getString(elementid + "attpath2", "noValue").matches("noValue")) {
                File upFile = new File((savepref.getString(elementid + "attpath2", "")));
                String urltopass = global.getImageUploadUrl(upFile.getName());
                allImages.put(urltopass);
                if (!imageData.contains(savepref.getString( elementid+ "attpath2", ""))) imageData.add(savepref.getString( elementid+ "attpath2", ""));
  }
             if(!savepref.getString(elementid + "attpath3", "noValue").matches("noValue")) {
                File upFile = new File((savepref.getString(elementid + "attpath3", "")));
                String urltopass = global.getImageUploadUrl(upFile.getName());
                allImages.put(urltopass);
                if (!imageData.contains(savepref.getString(elementid + "attpath3", ""))) imageData.add(savepref.getString(elementid + "attpath3", ""));

            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return allImages;




    }

    /**
     * Returns null when no comment is stored; the caller then leaves attComment out of the field
     * object.
     */
    public String getAttachedComment(SharedPreferences savepref,String elementid){

        String attComment = null;

        try{
            if(!savepref.getString(elementid+"attComment","noValue").matches("noValue")){
                attComment = savepref.getString(elementid+"attComment","");
            }

        }catch(Exception e){
            e.printStackTrace();

        }

        return attComment;
    }


    /**
     * Inserts one offline report row built from the filled values and the screen's identifiers. It
     * returns false only when custDataVal is null; once the values are present it returns true
     * even if building or inserting the row threw, since that exception is caught before rs is
     * set.
     */
    public Boolean storeRecord(JSONObject reportObj, String custDataVal, String reportTypeId, Activity activity) {
        Boolean rs = false;

        String userId = global.trakdDB.getcurrentuserId();



        if (custDataVal != null) {
            try {

                String latitude = "0.0";
                String longitude = "0.0";

                int lac = 0;
                int cid = 0;
                int mcc = 0;
                int mnc = 0;

                //location is recorded only when the schedule asks for it
                if(recordLocation.matches("true")) {
                    if (isGpsOff) {
                        latitude = "0.0";
                        longitude = "0.0";
                    } else {
                        latitude = "" + global.getLatitude();
                        longitude = "" + global.getLongitude();

                    }

                    try {

                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String operator = tm.getNetworkOperator();

                        if (operator != null) {

                            mcc = Integer.parseInt(operator.substring(0, 3));
                            mnc = Integer.parseInt(operator.substring(3));

                        }

                        final GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

                        cid = location.getCid();
                        lac = location.getLac();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                HashMap map = new HashMap();
                // Each stored report gets a new random uid, so submitting the same checklist twice
                // creates two rows.
                String uid = UUID.randomUUID().toString();

                map.put("uid", uid);


                map.put("reporttypeid", reporttypeid);
                map.put("locationcode", locationcode);

                // This local locationid, looked up by code in the database, is what the report row
                // stores, not the field of the same name set from the extras.
                String locationid = global.trakdDB.getLocId(locationcode);
                map.put("locationid", locationid);
                map.put("customdata", custDataVal);

                String temptime = Global.getCurrTimeFormat("dd-MM-yyyy");
                String timeFormat = Global.getCurrTimeFormat(Global.svtimeFormat2);

                map.put("time", timeFormat);
                // timeinms is derived from submissionTime, captured when the screen opened, while
                // "time" is the clock at submit.
                map.put("timeinms", Global.getTimeinMilliseconds(submissionTime, Global.svtimeFormat2));
                map.put("reportlat", latitude);
                map.put("reportlng", longitude);





                map.put("lac", "" + lac);
                map.put("cid", "" + cid);
                map.put("mcc", "" + mcc);
                map.put("mnc", "" + mnc);
                map.put("txnid", global.getTxnId());
                map.put("scheduleid", scheduleId);

                map.put("slotid", slotId);
                map.put("departmentid", deptId);

                // "anytime" schedules use the opening time; others send the slot time that Global
                // derives from the raw milliseconds string.
                if(scheduledOn.equals("anytime")) {
                    map.put("scheduledOn", submissionTime);
                } else {
                    map.put("scheduledOn", global.getscheduleSlottime(scheduledOn));
                }

                map.put("siteId", siteId);


                // Time taken is the accumulated "checkliststarttime" plus the time since the timer
                // last started. For example 90000 ms accumulated and a timer started 30000 ms ago
                // give 120000.
                String startTimeofChecklist = LastFilledChecklist.getString("checkliststarttime", "0");//time already spent on the checklist
                long starttime = Long.parseLong(startTimeofChecklist);
                long currentTime = Long.parseLong(LastFilledChecklist.getString("timestart", "0"));
                long subratimefromeventstart = Global.getCurrTimeinMillisecs() - currentTime;
                long finaltime = starttime + subratimefromeventstart;


                map.put("starttime", "" + submissionTime);
                map.put("calctimetaken", "" + finaltime);
                Log.i("finaltime", "" + finaltime);


                map.put("userId", userId);

                map.put("temptime", temptime);
                map.put("metadata", metadata);
                map.put("username", global.getUsernameFromUsermap(userId));

                global.trakdDB.insertOfflinereport(map,isTwelveAM);
            } catch (Exception e) {
                e.printStackTrace();

            }
            rs = true;
        }
        return rs;
    }


    /**
     * Checks whether the device's location settings meet a default location request, with the
     * dialog allowed to be shown. SUCCESS starts LocationTracker and clears isGpsOff;
     * RESOLUTION_REQUIRED only sets isGpsOff; SETTINGS_CHANGE_UNAVAILABLE also sets isGpsOff and
     * writes 0.0 coordinates to the "Traking" preferences. The result arrives on a callback, so
     * isGpsOff keeps its default false until then.
     */
    private void displayLocationSettingsRequest(Activity activity) {
        GoogleApiClient gls = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();
        gls.connect();
        LocationRequest mLocationRequest = LocationRequest.create();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(gls, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        LocationTracker loc = new LocationTracker(NewChecklist.this, NewChecklist.this);
                        loc.startLocating();
                        isGpsOff = false;

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        isGpsOff = true;


                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        isGpsOff = true;
                        SharedPreferences latlngSetprefs = getSharedPreferences("Traking", Context.MODE_PRIVATE);
                        latlngSetprefs.edit().putString("latitude", "0.0").commit();
                        latlngSetprefs.edit().putString("longitude", "0.0").commit();

                        // Location settings are not satisfied and cannot be fixed from here.
                        break;
                }
            }
        });
    }


    /**
     * The body is empty; storeRecord reads coordinates from Global when it needs them.
     */
    @Override
    public void onLocationDetected(Location location) {


    }

    /**
     * Posts the offline-count notification under a fixed id 690, so a new submission replaces the
     * earlier notification instead of adding another. Tapping it opens whatever activity Global
     * chooses, clearing the task, and auto-cancel removes it.
     */
    private void NotifyChecklist(String appName, String message) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent Targetintent = Global.startLoginActivityAccordingly(NewChecklist.this);
        Targetintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(NewChecklist.this, 690, Targetintent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(appName)
                .setContentText(message)
                .setTicker(message)
                .setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.drawable.notification_icon);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));

            builder.setSmallIcon(R.drawable.notification_icon);


        }

        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        builder.setContentText(message);
        builder.setAutoCancel(true);
        mNotifyMgr.notify(690, builder.build());


    }

    /**
     * Shows the thank-you dialog after a reopen-style submission. Closing it, either by the button
     * or by the 15000 ms timer, restarts the checklist timer and rebuilds a blank form, going
     * through checkIfhasMeterReading when the Draft "hasMeter" flag is true. isDialogClosed makes
     * sure only the first of the two paths does this.
     */
    public void ThankyouDialog() {

        global = new Global(NewChecklist.this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "FaktSoftPro-Light.ttf");
        final Dialog thankDialog = new Dialog(NewChecklist.this);
        thankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankDialog.setContentView(R.layout.thankdialog);


        thankDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView thankforSub = (TextView) thankDialog.findViewById(R.id.schtime);
        ImageButton okay = (ImageButton) thankDialog.findViewById(R.id.btnokay);
        thankforSub.setTypeface(typeface);
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
        okay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                thankDialog.dismiss();
                // The blank copy's time is counted from now, as a new opening's would be.
                LastFilledChecklist.edit().putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
                if (!LastFilledChecklist.getBoolean("hasMeter", false)) {
                    populateChecklist();
                } else {
                    checkIfhasMeterReading();


                }

                isDialogClosed = true;
            }
        });


        final Handler handler = new Handler();
        // The Handler is created on the UI thread, so the delayed dismissal and the rebuild also
        // run there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //auto dismiss the thank you dialog
                    if (!isDialogClosed) {

                        thankDialog.dismiss();
                        LastFilledChecklist.edit().putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
                        if (!LastFilledChecklist.getBoolean("hasMeter", false)) {
                            populateChecklist();
                        } else {
                            checkIfhasMeterReading();


                        }
                        isDialogClosed = true;
                    }
                } catch (Exception e) {
                }

            }
        }, 15000);


        // Reset before showing so a value left true by an earlier dialog does not stop this
        // dialog's auto-dismissal.
        isDialogClosed = false;

        thankDialog.show();

    }

    boolean isDialogClosed;


    ProgressDialog dialogforvideo;

    /**
     * Shows a loading dialog, clears the previous meter values held in Global, and asks the server
     * for the last report of this site, schedule, location and slot. Without a network the form is
     * built at once without earlier readings.
     */
    public void loadPrevReportApi() {
        //for load prev report
        global = new Global(NewChecklist.this);

        global.loadDialog(NewChecklist.this, false);

        global.changeDialog(String.format(getResources().getString(R.string.Loadingchecklist), Global.globalization("Checklist")));

        global.previousMeterReading = 0L;

        String locationId = global.trakdDB.getLocId(locationcode);
        global.PrevMeterMap = new HashMap<String, String>();

        JSONObject prevmetr = new JSONObject();
        try {
            prevmetr.put("siteId", siteId);
            prevmetr.put("apiKey", global.getApikey());
            prevmetr.put("reportTypeId", reporttypeid);
            prevmetr.put("scheduleId", scheduleId);
            prevmetr.put("locationId", locationId);
            prevmetr.put("slotId", slotId);
            Log.i("prevdetailsparams", "" + prevmetr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (global.isNetworkAvailable()) {


            callApi(NewChecklist.this, prevmetr, Global.formatLink(Global.PrevReportDetails));
        }
        else{
            populateChecklist();
        }


    }

    /**
     * Posts the parameters as JSON with one retry and a 5000 ms timeout, and in every outcome ends
     * by calling populateChecklist. Status "1" saves the earlier meter readings; any other status
     * stores "meterobject" = "no"; an HTTP failure builds the form anyway, and a 401 also logs the
     * user's records out through deleteAllRecords.
     */
    public void callApi(final Context context, JSONObject params, String link) {

        Log.i("Json in login", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            Log.e("lINK TO BE", link);
            StringEntity entity = new StringEntity(params.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));


            client.setMaxRetriesAndTimeout(1, 5000);
            client.post(context, link, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {


                    mLoadingView.setAlpha(0);
                    String status = response.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {

                            try {
                                // Only the first report is read. Each meterReading field with a
                                // value is stored by field id both in Global's PrevMeterMap and in
                                // the JSON saved to preferences, and the report's time becomes
                                // timeofprevreading.
                                JSONArray prevReportAr = response.optJSONArray("report");
                                JSONObject obj1 = prevReportAr.getJSONObject(0);
                                JSONArray cust = obj1.optJSONArray("customValues");
                                JSONObject prevMetReading = new JSONObject();
                                for (int j = 0; j < cust.length(); j++) {
                                    if (cust.optJSONObject(j).optString("type").equals("meterReading")) {

                                        if(cust.optJSONObject(j).optString("value").isEmpty()){
                                            if(global.timeofprevreading == null){
                                                global.timeofprevreading = "";
                                            }
                                        }else {
                                            global.PrevMeterMap.put(cust.optJSONObject(j).optString("_id"), cust.optJSONObject(j).optString("value"));
                                            prevMetReading.put(cust.optJSONObject(j).optString("_id"), cust.optJSONObject(j).optString("value"));
                                            global.timeofprevreading = response.optJSONArray("report").getJSONObject(0).optString("time");

                                        }


                                    }
                                }
                                SharedPreferences previousMeterReadingSaved;
                                previousMeterReadingSaved = getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = previousMeterReadingSaved.edit();
                                // Even with no meter values the saved text is "{}", which onResume
                                // treats as fetched, so later resumes skip the server call.
                                editor.putString("meterobject", "" + prevMetReading);
                                editor.putString("time", "" + response.optJSONArray("report").getJSONObject(0).optString("time"));
                                editor.commit();

                                populateChecklist();


                            } catch (JSONException e) {
                                e.printStackTrace();
                                populateChecklist();
                            }


                        } else {
                            SharedPreferences PrevMetReadingSaved;
                            PrevMetReadingSaved = getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = PrevMetReadingSaved.edit();
                            editor.putString("meterobject", "no");
                            editor.commit();
                            global.previousMeterReading = 0L;
                            global.timeofprevreading = "";
                            populateChecklist();

                        }


                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject response) {
                    mLoadingView.setAlpha(0);
                    populateChecklist();

                    if (statusCode == 401) {

                        global.addAnalytics("Logout", NewChecklist.this, "Previous meter reading  Unauthorized credentials", "New checklist page");
                        global.deleteAllRecords(getApplicationContext());

                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //if the checklist has a meter reading, load the previous report first

    public void checkIfhasMeterReading() {
        boolean meterReadingPresent = false;

        reportObj = global.trakdDB.getreportobj(reporttypeid);
        if (reportObj != null && reportObj!=null) {

            try {
                if (reportObj.length() > 0) {


                    if (reportObj.optString("_id").matches(reporttypeid)) {

                        customValArr = new JSONArray();
                        customValArr = reportObj.optJSONArray("customValues");
                        Log.i("metrchk",""+customValArr);
                        if (customValArr != null && customValArr.length() > 0) {

                            for (int i = 0; i < customValArr.length(); i++) {

                                if (customValArr.optJSONObject(i).optString("type").equals("meterReading")) {
                                    Log.i("metrchk","yes");
                                    meterReadingPresent = true;
                                    break;
                                }else{
                                    Log.i("metrchk","nometer");
                                    meterReadingPresent = false;
                                }
                            }



                        }

                    }
                    Log.i("metrchk","Afterloop");
                    LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
                    Log.i("metrchk",""+LastFilledChecklist.getBoolean("hasMeter", false));
                    if(!meterReadingPresent){//no meter reading, open the checklist directly
                        SharedPreferences.Editor editor = LastFilledChecklist.edit();
                        editor.putBoolean("hasMeter", false);
                        editor.commit();
                        populateChecklist();
                    }else {

                        SharedPreferences.Editor editor = LastFilledChecklist.edit();
                        editor.putBoolean("hasMeter", true);
                        editor.commit();
                        loadPrevReportApi();
                    }

                    }

            }catch(Exception e){

                Log.i("metrchk","exp");
                e.printStackTrace();

              }
        }




    }

    /**
     * The saved group view defaults to "expand". While groups are expanded only "collapse" is
     * offered, and the other way round, so each tap switches the view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the discard draft button in the menu.
        menu.findItem(R.id.action_discard_draft).setVisible(false);

        String checklistGroupView = global.loginPref.getString("groupviewChecklist", "expand");
        if(checklistGroupView.equals("expand")){

            menu.findItem(R.id.action_collapse).setVisible(true);
            menu.findItem(R.id.action_expand).setVisible(false);


        }else{
            menu.findItem(R.id.action_collapse).setVisible(false);
            menu.findItem(R.id.action_expand).setVisible(true);



        }



        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shown only when the report has field groups. Before the report is loaded
        // none is shown; populateChecklist rebuilds the menu once it is.

        JSONArray fieldGroupArr = reportObj != null ? reportObj.optJSONArray("fieldGroups") : null;

        if (fieldGroupArr != null && fieldGroupArr.length() > 0) {



            // The menu is inflated only here; returning false below means no menu is shown for
            // reports without groups.
            getMenuInflater().inflate(R.menu.menu_discard, menu);
        return super.onCreateOptionsMenu(menu);
        }
        return false;

    }

    /**
     * Shows a non-cancelable "Saving video..." progress dialog kept in dialogforvideo; any
     * exception while creating it is ignored, in which case no dialog appears.
     */
    public void loadVideoDialog() {

        try {

            dialogforvideo = new ProgressDialog(this, 3);
            dialogforvideo.setIndeterminate(false);
            dialogforvideo.setCancelable(false);
            dialogforvideo.setMessage("Saving video...");

            dialogforvideo.show();

        } catch (Exception e) {

        }
    }
}
