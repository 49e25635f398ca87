package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.iceteck.silicompressorr.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LambdaDialog;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener only so that it can be passed to LocationTracker;
 * coordinates are read from Global when a record is stored, not from the callback. The activity
 * fields below are shared between the lifecycle methods, the button listeners, the background
 * thread in populateChecklist and the network callbacks, so their values depend on which of these
 * has already run.
 */
public class NewChecklistDraft extends AppCompatActivity implements OnLocationDetectectionListener {
    /**
     * Report type id from the intent. It is also the first part of the SharedPreferences file
     * names that hold this checklist's answers and meter data, built as reporttypeid +
     * locationcode + slotId, with draftid appended for the answer file.
     */
    String reporttypeid;
    /**
     * Taken from the "locationcode" extra and left null when the extra is absent. A null is
     * concatenated into preference file names as the text "null".
     */
    String locationcode;
    /**
     * Only set when scheduleType is "0" and the intent carries a slot; otherwise it stays null and
     * appears as "null" inside preference file names.
     */
    String slotId;
    String locationid;
    /**
     * onActivityResult treats this request code as the outcome of a location settings resolution:
     * RESULT_OK starts locating, RESULT_CANCELED resets the stored coordinates.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * The private "Draft" preferences file. It holds "LastSaved" (the key of the checklist whose
     * timer is running), "timestart", "checkliststarttime" and "hasMeter". It is assigned near the
     * end of onCreate, before any button can be tapped.
     */
    SharedPreferences LastFilledChecklist;
    private LinearLayout rowContainer;
    private JSONArray fieldsArr;
    Global global;
    Toolbar toolbar;
    /**
     * Report type schema. For an old draft it comes from the draft's "schemaReportType"; otherwise
     * it is loaded from the local DB by populateChecklist or checkIfhasMeterReading. It stays null
     * until one of them runs, and StoreDraftRecord sends it back to the server.
     */
    JSONObject reportObj = null;
    /**
     * Field definitions taken from reportObj "customValues". Assigned on the background thread in
     * populateChecklist or in checkIfhasMeterReading. onResume closes the activity when it is
     * non-null but empty, and both buttons pass it to getFilledCustomValues.
     */
    JSONArray customValArr;
    /**
     * Group definitions used to resolve each field's group name and to decide which expand and
     * collapse menu items are shown.
     */
    JSONArray fieldGroupArr;
    private Button btnSubmit;
    private Button savedraft;
    ScrollView scrollView;
    ProgressBar mLoadingView;
    TextView title;
    /**
     * Written by the location settings callback. While it is true and recordLocation is "true",
     * records are stored with latitude and longitude "0.0".
     */
    boolean isGpsOff = false;

    /**
     * Maps a local picture path to "1" when its field defines blankImageValues and to "0"
     * otherwise. storeImageData passes the flag to the media table; paths added only by
     * getAttachedImages have no entry.
     */
    HashMap<String, String> blankimagevalueMap;
    /**
     * Replaced by the schedule object's "recordLocation" value in populateChecklist. Only the
     * exact text "true" makes storeRecord and StoreDraftRecord read GPS and cell data.
     */
    String recordLocation = "no";
    Bundle extras;
    String deptId;
    /**
     * Output of getFilledCustomValues: a JSON array string with one object per field, or null when
     * validation stopped early or an exception was caught.
     */
    private String customValues = null;
    /**
     * "1" when the intent carries any "scheduletype" extra, else "0". It decides how the slot
     * check in onCreate treats a missing or present slotId.
     */
    String scheduleType = "0";
    /**
     * Normalised in onCreate to exactly "true" or "false" and passed unchanged to the offline
     * report inserts.
     */
    String isTwelveAM = "false";

    Bundle InstanceState;
    Tracker tracker;
    GoogleAnalytics analytics;
    String scheduleId;
    String siteId;
    String scheduledOn;
    /**
     * Captured once in onCreate in Global.svtimeFormat2. It is stored as the record's start time,
     * converted to "timeinms", and used as scheduledOn for "anytime" schedules.
     */
    String submissionTime;
    /**
     * A random UUID regenerated on every onResume. storeRecord, StoreDraftRecord and
     * storeImageData all attach the current value, which ties a record to the media stored with
     * it.
     */
    String metadata;
    boolean fromnotification = false;
    /**
     * "old" when an existing server draft is being edited and "new" otherwise. It selects where
     * the schema and answers come from and how attachments are built.
     */
    String drafttype = "";
    /**
     * "true" makes a successful submit show the thank-you dialog and reload the form instead of
     * returning to the dashboard. A missing extra is turned into "false".
     */
    String Reopen;
    /**
     * The old draft's "_id", or "" for a new draft. It is appended to the answer preference file
     * name and sent as the draft "_id" when saving or discarding.
     */
    String draftid;
    JSONObject draftObjForolddraft;
    /**
     * Ids of the fields that had a non-empty, non-"[]" value in the old draft. For these fields
     * the attach-image requirement is skipped, stored draft attachments are reused, and saved
     * signatures are kept as they are.
     */
    Set<String> fieldidOffilled;
    /**
     * Text appended to attachment comments before a timestamp: a newline, the current user's name
     * from the local DB, then " saved this answer on".
     */
    String AttachCOmmentTag;
    HashMap<String,String> draftvalues;
    /**
     * Set once the thank-you dialog has been closed, so that the OK button and the 15-second timer
     * reload the form only once between them.
     */
    boolean isDialogClosed;
    /**
     * Created in onCreate and recreated in populateChecklist if null. It builds the field rows and
     * also receives scan results through addScannedRow.
     */
    DraftsFieldPopulator draftfieldpopulate;
    boolean fromcamera = false;
    LinearLayout laydiscarddraft;

    /**
     * Local media paths collected while answers are read, stored through storeImageData after a
     * successful submit or save. Both buttons replace it with a new list first; some validation
     * failures set it to null.
     */
    ArrayList<String> imageData = new ArrayList<>();
    /**
     * Local signature paths gathered for newly drawn signatures only; signatures reused from an
     * old draft are not added.
     */
    ArrayList<String> signaturedata = new ArrayList<>();
    /**
     * Reads the launch extras, closes the screen through the plain super.onBackPressed when a
     * required value is missing, decides whether this user may submit, binds the views and button
     * listeners, and starts or resumes the fill-time timer. The form itself is filled later, from
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_checklist_draft);
        global = new Global(getApplicationContext());
        siteId = global.getSiteId();
        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        draftfieldpopulate = new DraftsFieldPopulator(NewChecklistDraft.this);
        try {
            // Any missing extras bundle or key ends in the empty catch below and leaves
            // fromnotification false.
            String notificationstring = getIntent().getExtras().getString("fromnotification");
            if (notificationstring.equals("true")) {
                fromnotification = true;
            }
        } catch (Exception e) {

        }
        // Built from the user id in the login preferences, with "" as the default. Example: a user
        // whose stored name is "Sam" gives "\nSam saved this answer on".
        AttachCOmmentTag = "\n" + Global.trakdDB.getUsersname(Global.loginPref.getString("userid","")) + " saved this answer on";
        // Without an API key the task is cleared and the splash screen is started; the rest of
        // onCreate still runs for this instance.
        if (global.getApikey().equals("no")) {
            Intent intent = new Intent(NewChecklistDraft.this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }

        blankimagevalueMap = new HashMap<>();
        JSONObject checklisObj = new JSONObject();
        // "loadOldChecklist" is written by onSaveInstanceState, so a recreated activity sets
        // fromSelect to "false" and a fresh launch sets it to "true".
        if (savedInstanceState != null && savedInstanceState.getInt("loadOldChecklist") == 1) {
            global.fromSelect = "false";
        } else {
            global.fromSelect = "true";
        }
        extras = getIntent().getExtras();
        // Only the presence of the extra counts; its value is not read.
        if(extras.getString("scheduletype") != null) {
            scheduleType = "1";
        }

        Reopen = extras.getString("reOpen");

        drafttype = extras.getString("drafttype");
        try {
            // A missing or malformed "draftobj" extra throws and is caught here, leaving
            // draftObjForolddraft null; only the "old" branch of populateChecklist reads it.
            draftObjForolddraft = new JSONObject(extras.getString("draftobj"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty value other than "anytime" must be epoch milliseconds as text, because
        // Long.parseLong parses it for the log line below; null, "" and "anytime" all become
        // "anytime".
        if (extras.getString("scheduledOn") != null && !("" + extras.getString("scheduledOn")).isEmpty() && !extras.getString("scheduledOn").equals("anytime")) {
            scheduledOn = "" + extras.getString("scheduledOn");
            Date schday = new Date(Long.parseLong(scheduledOn));
            Log.i("scheNewChecklistDraft", "" + new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(schday));
        } else {
            scheduledOn = "anytime";
        }
        submissionTime = Global.getCurrTimeFormat(Global.svtimeFormat2);
        if (Reopen == null) {
            Reopen = "false";
        }
        // When the location code is present it is kept together with the location id; when it is
        // absent and the intent marks a location checklist, the screen closes.
        if (extras.getString("locationcode") != null) {
            locationcode = extras.getString("locationcode");
            locationid = extras.getString("locationid");
            try {
                checklisObj.put("locationcode", extras.getString("locationcode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (extras.getString("locationcode") == null) {
            if (extras.getString("locationChecklist") != null) {
                // Calling the superclass directly skips this class's confirmation dialog in
                // onBackPressed, so the screen closes at once.
                NewChecklistDraft.super.onBackPressed();
            }
        }
        // A schedule id is required; without it an analytics event is logged and the screen
        // closes. submit and save later call scheduleId.isEmpty() directly.
        if (extras.getString("scheduleId") != null) {
            scheduleId = extras.getString("scheduleId");
            try {
                checklisObj.put("scheduleId", extras.getString("scheduleId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            global.addAnalytics(
                    "NewChecklistDraft",
                    this.getApplicationContext(),
                    "Schedule Info Missing",
                    "Logout");
            NewChecklistDraft.super.onBackPressed();
        }
        // Trace of the cases: type "0" with a slot keeps it; type "1" without a slot continues
        // with slotId null; type "1" with a slot and type "0" without a slot both match the
        // else-if, log an event and close the screen.
        if (extras.getString("slotId") != null && scheduleType.matches("0")) {
            Log.e("slotId", extras.getString("slotId"));
            slotId = extras.getString("slotId");
            try {
                checklisObj.put("slotId", extras.getString("slotId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (extras.getString("slotId") != null || !scheduleType.matches("1")) {
            global.addAnalytics(
                    "NewChecklistDraft",
                    this.getApplicationContext(),
                    "Slot Info Missing",
                    "Logout");
            NewChecklistDraft.super.onBackPressed();
        }
        // getSiteId returning "no" means no site is stored, which closes the screen.
        if ((siteId != null) && siteId.matches("no")) {
            global.addAnalytics(
                    "NewChecklistDraft",
                    this.getApplicationContext(),
                    "Site Info Missing",
                    "Logout");
            NewChecklistDraft.super.onBackPressed();

        }
        // Department and report type ids follow the same rule as the schedule id: stored when
        // present, otherwise an analytics event and an immediate close. deptId is also used in the
        // permission check below.
        if (extras.getString("deptId") != null) {
            deptId = extras.getString("deptId");
            try {
                checklisObj.put("deptId", extras.getString("deptId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            global.addAnalytics(
                    "NewChecklistDraft",
                    this.getApplicationContext(),
                    "Dept Info Missing",
                    "Logout");
            NewChecklistDraft.super.onBackPressed();

        }
        if (extras.getString("reportTypeId") != null) {
            reporttypeid = extras.getString("reportTypeId");
            try {
                checklisObj.put("reportTypeId", extras.getString("reportTypeId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            global.addAnalytics(
                    "NewChecklistDraft",
                    this.getApplicationContext(),
                    "Report Info Missing",
                    "Logout");
            NewChecklistDraft.super.onBackPressed();

        }
        // Any value other than exactly "true", including a missing extra, is stored as "false".
        isTwelveAM = extras.getString("isTwelveAM");
        if (isTwelveAM != null && isTwelveAM.equals("true")) {
            isTwelveAM = "true";
        }else{
            isTwelveAM = "false";

        }

        // Starts the asynchronous location settings check; its callback sets isGpsOff some time
        // later, so a very fast submit can still read the default false.
        displayLocationSettingsRequest(NewChecklistDraft.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        btnSubmit = (Button) findViewById(R.id.btnsubmit);
        savedraft = (Button) findViewById(R.id.savedraft);
        btnSubmit.setTypeface(global.typefacebold);
        savedraft.setTypeface(global.typefacebold);
        title = (TextView) findViewById(R.id.menuSelected);
        savedraft.setText(String.format(getResources().getString(R.string.savedrafts), Global.globalization("Draft")));
        title.setTypeface(global.typefacebold);
        rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);

        // Both views are made transparent rather than removed; populateChecklist's UI runnable
        // sets btnSubmit back to alpha 1 after the fields are built.
        mLoadingView.setAlpha(0);
        btnSubmit.setAlpha(0);

        // Site admins and viewers can't submit or save drafts. A field user also can't unless the
        // stored departments hold deptId, or the user has all-department access.
        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            btnSubmit.setVisibility(View.GONE);
            savedraft.setVisibility(View.GONE);
        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            btnSubmit.setVisibility(View.GONE);
            savedraft.setVisibility(View.GONE);
        } else {
            // The permission record is read for the current site and user; its "departments" and
            // "alldeptaccess" entries decide the outcome, and the result is also published through
            // global.isFieldUserInChecklistDept.
            String siteid = Global.getSiteIdnew();
            HashMap<String, String> Userupservals = Global.trakdDB.getCurrentUserPermDeptsnew(siteid , global.loginPref.getString("userid",""));
            if ((deptId == null || !Global.containsDeptId(Userupservals.get("departments"), deptId)) && !Userupservals.get("alldeptaccess").toString().equals("true")) {
                global.isFieldUserInChecklistDept = false;
                btnSubmit.setVisibility(View.GONE);
                savedraft.setVisibility(View.GONE);

            } else {
                global.isFieldUserInChecklistDept = true;
            }
        }

        RelativeLayout rellay = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        // The toolbar area goes through this class's onBackPressed, so it asks for confirmation
        // like the system back key.
        rellay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewChecklistDraft.this.onBackPressed();
            }
        });
        // Makes sure a preferences file named after the report type exists before anything reads
        // it.
        if (!global.checkSharedPrefExist(reporttypeid)) {
            global.savepref(reporttypeid);
        }




        /*****
         * Stores the filled checklist for submission
         */
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            // Validates the answers, writes the checklist to the local offline table, registers
            // its media, cleans up unused pictures and timing data, then either syncs or notifies,
            // and finally leaves or reloads the form.
            @Override
            public void onClick(View view) {
                try {
                    // Fresh lists make sure paths collected by an earlier, failed attempt are not
                    // stored twice.
                    imageData = new ArrayList<>();
                    signaturedata = new ArrayList<>();

                    // In "submit" mode every required-field rule applies; on the first failure a
                    // toast is shown, the field is focused and customValues stays null.
                    getFilledCustomValues(customValArr, reporttypeid, "submit");
                    // Null means the user has already been told what is missing, so nothing else
                    // is done.
                    if (customValues == null) {

                    } else {
                        // storeRecord returns true for any non-null customValues, even if its
                        // insert threw and was caught.
                        Boolean done = storeRecord(reportObj, customValues, reporttypeid, NewChecklistDraft.this);
                        if (done) {
                            // reportJSON only carries identifiers for the analytics event below
                            // and is never stored.
                            JSONObject reportJSON = new JSONObject();
                            reportJSON.put("page", "New Checklist Draft Page");
                            if(!scheduleId.isEmpty()) {
                                reportJSON.put("scheduleId", scheduleId);
                            }
                            if(slotId != null && !slotId.isEmpty()) {
                                reportJSON.put("slotId", slotId);
                            }
                            if(locationcode != null && !locationcode.isEmpty()) {
                                reportJSON.put("locationcode", locationcode);
                            }
                            if(submissionTime != null && !submissionTime.isEmpty()) {
                                reportJSON.put("submissionTime", submissionTime);
                            }

                            // Registers each collected local path in the media table, tagged with
                            // the current metadata UUID and its blank-image flag.
                            if (imageData != null)
                                storeImageData(imageData);
                            if (signaturedata != null)
                                storeSignatureData(signaturedata);
                            try {
                                // Deletes every file in the stored-pictures folder whose absolute
                                // path is not listed in the media table, and every file when the
                                // table is empty. If the folder is missing, listFiles returns
                                // null; the exception that follows is caught and submission
                                // carries on.
                                String directory_name = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + getString(R.string.storedpics_folder);
                                File f = new File(directory_name);
                                File[] files = f.listFiles();
                                ArrayList<String> storedpicsinDir = new ArrayList<>();

                                ArrayList<String> trackdpics = Global.trakdDB.getMedia();
                                if (trackdpics.size() == 0) {
                                    if (files.length > 0) {
                                        for (int i = 0; i < files.length; i++) {
                                            new File(files[i].getAbsolutePath()).delete();

                                        }
                                    }
                                } else {
                                    if (files.length > 0) {
                                        for (int i = 0; i < files.length; i++) {
                                            Boolean foundinDB = false;
                                            String filename = files[i].getAbsolutePath();
                                            for (int j = 0; j < trackdpics.size(); j++) {
                                                if (trackdpics.get(j).matches(filename)) {
                                                    foundinDB = true;

                                                }
                                            }
                                            if (!foundinDB) {
                                                new File(files[i].getAbsolutePath()).delete();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Removes the answer preferences for reporttypeid + locationcode +
                                // slotId and resets both timer values, so the next checklist
                                // starts with zero elapsed time and no previous meter values.
                                global.deleteSharedPref(reporttypeid + locationcode + slotId);
                                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                                editor.putString("checkliststarttime", "0");
                                editor.putString("timestart", "0");
                                editor.commit();
                                if (global.PrevMeterMap != null) {
                                    global.PrevMeterMap.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                            // The issue and field ids kept in Global belong to this checklist and
                            // are cleared so the next screen does not reuse them.
                            global.reporttypeissueid = null;
                            global.reportfieldid = null;
                            // Online, the sync service is started at once; offline, the user is
                            // notified how many reports are waiting, for example 3 queued reports
                            // give "3 " followed by the synced message.
                            if (global.isNetworkAvailable()) {
                                Global.StartServiceAccordingly(NewChecklistDraft.this);
                                global.addAnalytics("ChecklistSubmitted",NewChecklistDraft.this,"Checklist Submitted to App DB from Draft Page online",reportJSON+"");
                            } else {
                                ArrayList<?> offlinereports = Global.trakdDB.getOfflinereports();
                                if (offlinereports.size() > 0) {
                                    // NotifyChecklist uses its first argument as the notification
                                    // title and its second as the body text.
                                    NotifyChecklist(getResources().getString(R.string.app_name) + " " + Global.globalization("Checklist")
                                            , offlinereports.size() + " " + String.format(getResources().getString(R.string.syncedmsg), Global.globalization("Checklists")));
                                }
                                global.addAnalytics("ChecklistSubmitted",NewChecklistDraft.this,"Checklist Submitted to App DB from Draft Page Offline",reportJSON+"");
                            }
                            // A reopened checklist stays on this screen through the thank-you
                            // dialog, which reloads the form; otherwise a two-second "Submitting"
                            // dialog leads to a fresh dashboard task with "processScheduleCount"
                            // set to "yes".
                            if (Reopen.equals("true")) {
                                ThankyouDialog();
                            } else {
                                global.loadDialog(NewChecklistDraft.this, false);
                                global.changeDialog("Submitting Checklist...");
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        global.dismissAlertDialog();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                String.format(getResources().
                                                        getString(R.string.checklistsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                        // Finishing first and starting the dashboard with NEW_TASK
                                        // and CLEAR_TASK leaves it as the only screen in the task.
                                        NewChecklistDraft.this.finish();
                                        Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                        intent.putExtra("processScheduleCount", "yes");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                    }
                                }, 2000L);
                            }
                        } else {
                            // Reached only when storeRecord returns false, which happens for a
                            // null customValues.
                            Toast.makeText(
                                    getApplicationContext(),
                                    String.format(getResources().
                                            getString(R.string.checklistnotsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /*****
         * Saves the filled checklist as a draft on the server
         */
        savedraft.setOnClickListener(new View.OnClickListener() {
            // Validates the answers in draft mode, registers the media locally, cleans up unused
            // pictures and sends the draft body to the server; every step requires a network
            // connection.
            @Override
            public void onClick(View view) {
                try {
                    if (global.isNetworkAvailable()) {
                        // A local object that receives StoreDraftRecord's result; it is separate
                        // from the one built in onCreate.
                        JSONObject checklisObj = new JSONObject();

                        imageData = new ArrayList<>();
                        signaturedata = new ArrayList<>();

                        // In "draft" mode most required checks are skipped because they are gated
                        // on "submit"; the minimum-picture-count check is not gated, so it can
                        // still stop a draft save.
                        getFilledCustomValues(customValArr, reporttypeid, "draft");
                        if (customValues == null) {

                        } else {
                            // Returns the complete request body, or null when customValues is null
                            // or building the JSON fails.
                            checklisObj = StoreDraftRecord(reportObj, customValues, reporttypeid, NewChecklistDraft.this);
                            if (checklisObj != null && checklisObj.length() > 0) {
                                JSONObject reportJSON = new JSONObject();
                                if(!scheduleId.isEmpty()) {
                                    reportJSON.put("scheduleId", scheduleId);
                                }
                                if(slotId != null && !slotId.isEmpty()) {
                                    reportJSON.put("slotId", slotId);
                                }
                                if(locationcode != null && !locationcode.isEmpty()) {
                                    reportJSON.put("locationcode", locationcode);
                                }
                                if(submissionTime != null && !submissionTime.isEmpty()) {
                                    reportJSON.put("submissionTime", submissionTime);
                                }

                                global.addAnalytics("SaveDraft",NewChecklistDraft.this,"Saving Draft APi",reportJSON+"");
                                // Media are registered in the local table even though the draft
                                // itself goes to the server, so the same upload handling applies
                                // to them.
                                if (imageData != null)
                                    storeImageData(imageData);
                                if (signaturedata != null)
                                    storeSignatureData(signaturedata);
                                try {
                                    // The same unused-picture cleanup as on submit: files absent
                                    // from the media table are deleted, and all files when the
                                    // table is empty.
                                    String directory_name = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + getString(R.string.storedpics_folder);
                                    File f = new File(directory_name);
                                    File[] files = f.listFiles();
                                    ArrayList<String> storedpicsinDir = new ArrayList<>();

                                    ArrayList<String> trackdpics = Global.trakdDB.getMedia();
                                    if (trackdpics.size() == 0) {
                                        if (files.length > 0) {
                                            for (int i = 0; i < files.length; i++) {

                                                new File(files[i].getAbsolutePath()).delete();

                                            }
                                        }
                                    } else {
                                        if (files.length > 0) {
                                            for (int i = 0; i < files.length; i++) {
                                                Boolean foundinDB = false;
                                                String filename = files[i].getAbsolutePath();
                                                for (int j = 0; j < trackdpics.size(); j++) {
                                                    if (trackdpics.get(j).matches(filename)) {
                                                        foundinDB = true;

                                                    }
                                                }
                                                if (!foundinDB) {
                                                    new File(files[i].getAbsolutePath()).delete();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Connectivity is checked a second time because the work above can
                                // take a while.
                                if (global.isNetworkAvailable()) {
                                    SavedraftApi(checklisObj);

                                } else {
                                    Toast.makeText(getApplicationContext(), "No Network Available, Please connect to internet", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        String.format(getResources().
                                                getString(R.string.checklistnotsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(NewChecklistDraft.this, "No network available, Please connect to internet", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opened here so the listeners above can use it; both listeners only run after onCreate
        // has returned.
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
        // The key joins three values as text, so reporttypeid "r1", locationcode null and slotId
        // "s2" give "r1nulls2". A match means the same checklist is being reopened and only the
        // timer restarts; any other key resets the timer and meter flag.
        if (LastFilledChecklist.getString("LastSaved", "0").equals(reporttypeid + locationcode + slotId)) {
            SharedPreferences.Editor editor = LastFilledChecklist.edit();
            editor.putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();

            editor.commit();
        } else {
            if (global.PrevMeterMap != null) {
                global.PrevMeterMap.clear();
            }
            // Deletes the preferences of whichever checklist was saved last, using "nil" when none
            // was recorded, before this checklist's key replaces it.
            global.deleteSharedPref(LastFilledChecklist.getString("LastSaved", "nil"));
            SharedPreferences.Editor editor = LastFilledChecklist.edit();
            editor.putString("LastSaved", reporttypeid + locationcode + slotId);
            editor.putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
            // Accumulated fill time starts at zero for a checklist other than the last one.
            editor.putString("checkliststarttime", "0").commit();
            editor.putBoolean("hasMeter", false);
            editor.commit();
        }

    }

    /**
     * Posts the draft body to the SaveDraft endpoint. Status "1" clears the old-draft preference
     * file and returns to a fresh dashboard; any other status is only logged, and a 401 wipes
     * local records. Nothing is sent and nothing is shown when no API key is stored.
     */
    public void SavedraftApi(JSONObject checklisObj) {


        String key = global.getApikey();
        String currentTimeinMS = Global.getCurrTimeFormat(Global.svtimeFormat2);
        if (!key.equals("no")) {

            AsyncRequestHandler.getInstance().makeRequest(checklisObj, Global.formatLink(Global.SaveDraft), NewChecklistDraft.this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // optString returns "" rather than null for a missing key, so only a status of
                    // exactly "1" counts as success.
                    String status = response.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {
                            Toast.makeText(
                                    NewChecklistDraft.this,
                                    String.format(getResources().
                                            getString(R.string.checklistsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                            // The two null literals become the text "null", so a report id "abc"
                            // and draft id "d9" give the file "abcnullnulld9"; this is the name
                            // populateChecklist seeds for old drafts.
                            savepref(reportObj.optString("_id") + null + null + draftid).edit().clear().commit();

                            NewChecklistDraft.this.finish();
                            Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                            intent.putExtra("processScheduleCount", "yes");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        } else {
                            global.addAnalytics("DraftSaveError",NewChecklistDraft.this,"Save Draft "+response.optString("message"),"New Checklist draft page");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {

                    // An unauthorized response logs a logout event and wipes the local records
                    // through Global.deleteAllRecords.
                    if (statusCode == 401) {
                        try {
                            global.addAnalytics(
                                    "Logout",
                                    NewChecklistDraft.this,
                                    "401 Unauthorized Credentials ",
                                    "Save draft page");
                            global.deleteAllRecords(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        global.addAnalytics("DraftSaveError",NewChecklistDraft.this,"Save Draft Network Failure "+statusCode,"Save draft page");
                    }
                }
            });
        }

    }

    /**
     * Returns the private SharedPreferences with the given name; Android creates the file the
     * first time something is written to it.
     */
    public SharedPreferences savepref(String savepref) {
        SharedPreferences myprefs = NewChecklistDraft.this.getSharedPreferences(savepref, Context.MODE_PRIVATE);
        return myprefs;
    }

    /**
     * Loads the schema and, for an old draft, copies its saved answers into the answer preference
     * file. It then builds the field rows on a background thread and reveals the submit button
     * when done. It is called again on every resume, after the meter check, after the thank-you
     * dialog and after expand or collapse.
     */
    public void populateChecklist() {
        // Reset on every call, so reloading the form recomputes which fields came from the old
        // draft.
        draftvalues = new HashMap<>();
        fieldidOffilled = new HashSet<>();
        // An old draft's answers are written under the same keys the field rows use, so
        // DraftsFieldPopulator and getFilledCustomValues read them exactly like freshly entered
        // answers.
        if(drafttype.equals("old")) {
            draftid = draftObjForolddraft.optString("_id");
            reportObj = draftObjForolddraft.optJSONObject("schemaReportType");
            JSONArray customValArr = new JSONArray();
            customValArr = draftObjForolddraft.optJSONArray("customValues");
            for (int i = 0; i < customValArr.length(); i++) {
                // The file name joins the report id, two literal nulls and the draft id;
                // SavedraftApi clears this same file after a successful save.
                SharedPreferences myprefs = NewChecklistDraft.this.getSharedPreferences(reportObj.optString("_id") + null + null + draftid, Context.MODE_PRIVATE);
                // optString never returns null, so the test that matters is that the value is not
                // "" and not the text of an empty array "[]"; only such fields are copied and
                // added to fieldidOffilled.
                if ((customValArr.optJSONObject(i).optString("value") != null) && (!customValArr.optJSONObject(i).optString("value").isEmpty()) && (!customValArr.optJSONObject(i).optString("value").equals("[]"))) {
                    fieldidOffilled.add(customValArr.optJSONObject(i).optString("_id"));
                    // The attachment array is stored as its JSON text under id + "attimagesdraft",
                    // and getAttachedImagesDraft parses it back.
                    if (customValArr.optJSONObject(i).optJSONArray("attImage") != null && customValArr.optJSONObject(i).optJSONArray("attImage").length() > 0) {
                        myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "attimagesdraft", customValArr.optJSONObject(i).optJSONArray("attImage") + "").commit();
                    }
                    if (customValArr.optJSONObject(i).optString("attComment") != null && customValArr.optJSONObject(i).optString("attComment").length() > 0) {
                        myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "attcommentdraft", customValArr.optJSONObject(i).optString("attComment")).commit();
                    }
                    // Radio answers live under id + "Pos", the key getFilledCustomValues reads for
                    // radio fields.
                    if (customValArr.optJSONObject(i).optString("type").equals("radio")) {
                        Log.i("draftprefq1", customValArr.optJSONObject(i).optString("_id") + "Pos");

                        myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "Pos", customValArr.optJSONObject(i).optString("value")).commit();
                    } else if (customValArr.optJSONObject(i).optString("type").equals("picture") && customValArr.optJSONObject(i).optJSONArray("value").length() > 0) {
                        JSONArray pichashes = customValArr.optJSONObject(i).optJSONArray("value");
                        for (int k = 0; k < pichashes.length(); k++) {
                            if (!pichashes.optString(k).isEmpty()) {
                                myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "path" + (k + 1), pichashes.optString(k)).commit();
                            }

                        }
                    } else if (customValArr.optJSONObject(i).optString("type").equals("video") && customValArr.optJSONObject(i).optJSONArray("value").length() > 0) {
                        JSONArray vidhashes = customValArr.optJSONObject(i).optJSONArray("value");
                        for (int k = 0; k < vidhashes.length(); k++) {
                            if (!vidhashes.optString(k).isEmpty()) {
                                Log.i("videoprefload", vidhashes.optString(k));

                                myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "path" + (k + 1), vidhashes.optString(k)).commit();
                            }
                        }
                    } else if (customValArr.optJSONObject(i).optString("type").equals("scanCode")) {
                        if (customValArr.optJSONObject(i).optJSONArray("value").length() == 0) {
                            myprefs.edit().putStringSet(customValArr.optJSONObject(i).optString("_id"), new HashSet<String>()).commit();
                        } else {
                            JSONArray jsonlocarr = customValArr.optJSONObject(i).optJSONArray("value");
                            Set<String> locationset = new HashSet<>();
                            for (int k = 0; k < jsonlocarr.length(); k++) {
                                locationset.add(jsonlocarr.optString(k));
                            }
                            myprefs.edit().putStringSet(customValArr.optJSONObject(i).optString("_id"), locationset).commit();
                        }
                    } else if (customValArr.optJSONObject(i).optString("type").equals("signature") && customValArr.optJSONObject(i).optJSONArray("value").length() > 0) {
                        JSONArray signaturehashes = customValArr.optJSONObject(i).optJSONArray("value");
                        myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id") + "path1", signaturehashes.optString(0)).commit();
                    } else {
                        // Every other type keeps its value text under the plain field id.
                        myprefs.edit().putString(customValArr.optJSONObject(i).optString("_id"), customValArr.optJSONObject(i).optString("value")).commit();
                        Log.i("filledvalues", customValArr.optJSONObject(i).optString("value"));

                    }
                }

            }
        }else {
            // A new draft has an empty draft id, so its answer file name ends with the location
            // and slot parts.
            draftid = "";
            reportObj = global.trakdDB.getreportobj(reporttypeid);
            if(drafttype.equals("old")){
                savepref(reportObj.optString("_id") + null + null + draftid).edit().clear().commit();

            }
        }
        // The title and the loading and submit views are changed inside runOnUiThread, also when
        // the schedule object is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((reportObj != null) && (reportObj.length() > 0)) {
                        // The schema must belong to the requested report type; otherwise nothing
                        // happens and the submit button stays transparent.
                        if (reportObj.optString("_id").matches(reporttypeid)) {
                            customValArr = new JSONArray();
                            customValArr = reportObj.optJSONArray("customValues");
                            fieldGroupArr = reportObj.optJSONArray("fieldGroups");

			/* Setting the report title */
                            if (customValArr != null && customValArr.length() > 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        title.setText(reportObj.optString("name"));

                                    }
                                });
                                // The populator can be null here only if it was cleared elsewhere;
                                // it is recreated rather than failing.
                                if (draftfieldpopulate == null)
                                    draftfieldpopulate = new DraftsFieldPopulator(NewChecklistDraft.this);

                                // fieldidOffilled and draftid let the populator tell draft answers
                                // apart and use the same answer file name as
                                // getFilledCustomValues.
                                draftfieldpopulate.populateCustomFields(customValArr,
                                        rowContainer,
                                        NewChecklistDraft.this,
                                        customValArr.length(),
                                        reporttypeid,
                                        locationcode,
                                        fieldGroupArr,
                                        slotId,
                                        "checklist",
                                        fieldidOffilled,
                                        NewChecklistDraft.this.draftid
                                );

                                JSONObject myobj = new JSONObject();
                                // The stored schedule object supplies "recordLocation"; an empty
                                // object leaves the default "no", and invalid JSON ends in the
                                // outer catch before the button is revealed.
                                String schedulebyId = global.trakdDB.getschedulebyId(scheduleId).get("scheduleobj");
                                JSONObject myscheduleobj = new JSONObject(schedulebyId);
                                if (myscheduleobj.length() > 0) {
                                    recordLocation = myscheduleobj.getString("recordLocation");
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Dismissal is wrapped because the loading dialog may
                                            // never have been opened on this path.
                                            global.dismissAlertDialog();
                                            mLoadingView.setAlpha(0);
                                        } catch (Exception e) {

                                        }

                                        // The submit button becomes visible only once the rows
                                        // exist, so it cannot be tapped while the form is still
                                        // being built.
                                        btnSubmit.setAlpha(1);
                                    }
                                });

                            } else {
                                // A schema with no fields cannot be filled, so the screen closes.
                                try {

                                    global.dismissAlertDialog();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                    NewChecklistDraft.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A missing or empty schema closes the screen and shows the "no data
                        // found" toast.
                        NewChecklistDraft.this.finish();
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
     * Expands the group that contains the given field row and switches its arrow to the "up"
     * drawable, so a field that failed validation is visible. The row's parent must be a
     * LinearLayout containing the groupchild and grouparrow views.
     */
    private void MakeGroupVisibleOnMandatory(View v) {
        LinearLayout groupparent = (LinearLayout) v.getParent();
        LinearLayout innergroup = (LinearLayout) groupparent.findViewById(R.id.groupchild);
        innergroup.setVisibility(View.VISIBLE);

        ImageView imageaerrow = (ImageView) groupparent.findViewById(R.id.grouparrow);
        imageaerrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkup));
    }

    public void storeImageData(ArrayList<String> imagedata) {
        HashMap<String, String> hash = new HashMap<>();
        for (int i = 0; i < imagedata.size(); i++) {
            if (!imagedata.get(i).matches("nil") && imagedata.get(i) != null && !imagedata.get(i).contains("https://") && !imagedata.get(i).isEmpty()) {
                hash.put("mediafile", imagedata.get(i));
                global.trakdDB.insertMediawithMetaData(hash, metadata, blankimagevalueMap.get(imagedata.get(i)));
            }
        }
    }

    /**
     * Only "nil" is filtered; each signature path is inserted through insertMedia, without
     * metadata or a blank-image flag.
     */
    public void storeSignatureData(ArrayList<String> imagedata) {
        HashMap<String, String> hash = new HashMap<>();
        for (int i = 0; i < imagedata.size(); i++) {
            if (!imagedata.get(i).matches("nil")) {
                hash.put("mediafile", imagedata.get(i));
                global.trakdDB.insertMedia(hash);
            }
        }
    }

    /**
     * Marks the app as in the foreground, creates a new metadata UUID, chooses between the meter
     * check and a direct form load, and restarts the fill timer if onPause stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("lifecyute", "onresume");
        global.setAppStateForeground(NewChecklistDraft.this);

        metadata = UUID.randomUUID().toString();
        try {

            // Only a schema already known to have no fields closes the screen; a null array, as on
            // the first resume, continues.
            if (customValArr != null && customValArr.length() == 0) {
                NewChecklistDraft.this.finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.nodatafound), Toast.LENGTH_SHORT).show();
            } else {
                global.fromSelect = "false";
                // The meter preferences hold "meterobject" as "no" after the server reported no
                // previous report, as a JSON text after a successful fetch, and are absent before
                // the first check; only the absent case, "noValue", runs checkIfhasMeterReading.
                SharedPreferences prevMeterPref = NewChecklistDraft.this.getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                String prevfilled = prevMeterPref.getString("meterobject", "noValue");
                String timeofprevreading = prevMeterPref.getString("timeofprevreading", "timeofprevreading");
                if (!prevMeterPref.getString("meterobject", "noValue").equals("no")) {
                    if (prevMeterPref.getString("meterobject", "noValue").equals("noValue")) {
                        checkIfhasMeterReading();
                    } else {
                        populateChecklist();
                    }
                } else {
                    populateChecklist();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // "0" means the timer is stopped, which onPause leaves behind, so counting restarts from
        // the current time.
        if ((LastFilledChecklist.getString("timestart", "0").equals("0"))) {
            try {
                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                editor.putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
            } catch (Exception e) {
                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                editor.putString("checkliststarttime", "0").commit();
                editor.putString("timestart", "0").commit();

                editor.commit();
            }

        }
    }

    /**
     * Adds the time spent since timestart to checkliststarttime and stops the timer. Example:
     * 60000 already counted, timestart 1000000 and now 1030000 store 90000 and timestart "0". Text
     * that cannot be parsed resets both values to "0".
     */
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(NewChecklistDraft.this);
        if (!(LastFilledChecklist.getString("timestart", "0").equals("0"))) {
            try {
                long cst = Long.parseLong(LastFilledChecklist.getString("checkliststarttime", "0"));
                long st = Long.parseLong(LastFilledChecklist.getString("timestart", "0"));
                long ct = Global.getCurrentTimeinMS();
                long ce = cst + (ct - st);
                SharedPreferences.Editor editor = LastFilledChecklist.edit();
                editor.putString("checkliststarttime", "" + ce).commit();
                editor.putString("timestart", "0").commit();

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
     * Handles discard, expand, collapse and home. Discard needs a network connection and a Yes
     * answer in the confirmation dialog; expand and collapse store the group view mode and rebuild
     * the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.action_discard_draft:
                if (global.isNetworkAvailable()) {
                    LambdaDialog.showDialog(global, NewChecklistDraft.this, String.format(getResources().getString(R.string.doyouwanttodiscarddraft), Global.globalization("Draft")), new DialogCallbacksInterface() {
                        @Override
                        public void onCLickYes() {
                            DiscarddraftApi();
                        }

                        @Override
                        public void onCLickNo() {

                        }
                    }, String.format(getResources().getString(R.string.discarddraft), Global.globalization("Draft")), "Yes", "No");
                } else {
                    Toast.makeText(NewChecklistDraft.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_SHORT).show();

                }
                return true;
            case R.id.action_expand:
                // Only a non-null but empty group list gives the "No Groups found" toast; a null
                // list carries on.
                if (fieldGroupArr != null && fieldGroupArr.length() == 0) {
                    Toast.makeText(NewChecklistDraft.this, "No Groups found", Toast.LENGTH_SHORT).show();
                    return true;
                }

                // Clearing both the stored and the static open and closed group sets lets the
                // chosen mode apply to every group when populateChecklist rebuilds the rows.
                global.loginPref.edit().putString("groupview", "expand").commit();
                global.loginPref.edit().putStringSet("OpenGroups", new HashSet<String>()).commit();
                global.loginPref.edit().putStringSet("ClosedGroups", new HashSet<String>()).commit();
                DraftsFieldPopulator.openGroupset = new HashSet<String>();
                DraftsFieldPopulator.closedGroupset = new HashSet<String>();
                populateChecklist();
                return true;

            case R.id.action_collapse:
                if (fieldGroupArr != null && fieldGroupArr.length() == 0) {
                    Toast.makeText(NewChecklistDraft.this, "No Groups found", Toast.LENGTH_SHORT).show();
                    return true;
                }

                global.loginPref.edit().putString("groupview", "collapse").commit();
                global.loginPref.edit().putStringSet("OpenGroups", new HashSet<String>()).commit();
                global.loginPref.edit().putStringSet("ClosedGroups", new HashSet<String>()).commit();
                DraftsFieldPopulator.openGroupset = new HashSet<String>();
                DraftsFieldPopulator.closedGroupset = new HashSet<String>();
                populateChecklist();
                return true;
            case android.R.id.home:
                onBackPressed();

                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before leaving. Yes closes the screen, going to the dashboard if it
     * was opened from a notification; the answer preferences are not cleared, so the entered
     * values remain stored.
     */
    @Override
    public void onBackPressed() {
        try {
            // A new Global is created with the activity context before dismissing any dialog it
            // shows.
            global = new Global(NewChecklistDraft.this);
            global.dismissAlertDialog();


            AlertDialog.Builder adb = new AlertDialog.Builder(NewChecklistDraft.this);

            adb.setTitle(String.format("%1$s", Global.globalization("Checklist")));

            adb.setMessage(getResources().getString(R.string.doyouwantocancel));
            adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

							/* Closing the Activity */
                    if (fromnotification == true) {
                        NewChecklistDraft.this.finish();
                        Intent intent = new Intent(NewChecklistDraft.this, NewDashboard.class);
                        startActivity(intent);
                    } else {
                        NewChecklistDraft.this.finish();
                        // Clearing these Global ids keeps them from leaking into the next
                        // checklist screen.
                        global.reporttypeissueid = null;
                        global.reportfieldid = null;
                        overridePendingTransition(R.anim.ltor,
                                R.anim.rtol);
                    }


                }
            });
            adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

							/* Nothing to do */
                    dialog.dismiss();
                }
            });

            adb.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the flag that onCreate and onRestoreInstanceState read to tell a recreated activity
     * from a fresh launch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("loadOldChecklist", 1);
    }

    /**
     * Sets fromSelect from the saved flag, the same way onCreate does.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getInt("loadOldChecklist") == 1) {
            global.fromSelect = "false";

        } else
            global.fromSelect = "true";
    }

    /**
     * Handles results from the picture camera, the location settings prompt, the attachment
     * screen, the code scanner (request code 0) and the video picker. Each capture result writes
     * its path into the answer preferences and moves focus to the next empty slot; any exception
     * is caught.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            Log.i("lifecyute", "onActivityResult");

            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    Uri resultUri = intent.getData();
                    String astr = resultUri.getPath();
                    final int key = Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
                    // The layout of the pending picture slot is found by using the request code as
                    // its view id; child 0 is the preview, child 1 the local path text and child 2
                    // the upload URL text.
                    LinearLayout lllview = (LinearLayout) findViewById(key);
                    ImageView imview = (ImageView) lllview.getChildAt(0);
                    TextView tvpath = (TextView) lllview.getChildAt(1);
                    TextView tvurl = (TextView) lllview.getChildAt(2);
                    File rFile = new File(astr);
                    // The upload URL is built from the file name alone, for example "img1.jpg"
                    // from "/x/img1.jpg".
                    String url = global.getImageUploadUrl(rFile.getName());
                    tvpath.setText(astr);
                    tvurl.setText(url);

                     Picasso.with(getApplicationContext())
                            .load(rFile)
                            .fit()
                            .into(imview);
                    LinearLayout rowcontainerll = (LinearLayout) findViewById(((ViewGroup) lllview.getParent()).getId());
                    // nextFocusedImage holds the index of the next empty slot as text, or "noview"
                    // when every slot is used, which shows the maximum-images toast.
                    if (!DraftsFieldPopulator.nextFocusedImage.matches("noview")) {
                        LinearLayout lll = (LinearLayout) rowcontainerll.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(lll);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }
                    // Saves the captured path in the same answer file getFilledCustomValues reads,
                    // under the key named by DraftsFieldPopulator.imagepathview.
                    global.savepref(reporttypeid + locationcode + slotId+draftid).edit().putString(DraftsFieldPopulator.imagepathview, astr).commit();

                    // Both statics are cleared once the capture is handled, so the next capture
                    // has to set them again.
                    DraftsFieldPopulator.nextFocusedImage = null;
                    DraftsFieldPopulator.imagepathview = null;
                } catch (Exception e) {
                    // On failure the captured file is deleted, so no file is left behind for a
                    // failed capture.
                    e.printStackTrace();
                    if (intent != null) {
                        Uri resultUri = intent.getData();
                        String astr = resultUri.getPath();

                        if (astr != null) {
                            new File(astr).delete();

                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }

            }
            // RESULT_CANCELED resets the stored coordinates to "0.0", while RESULT_OK starts
            // locating.
            if (requestCode == REQUEST_CHECK_SETTINGS) {
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        SharedPreferences mPrefs = getSharedPreferences("Traking", Context.MODE_PRIVATE);
                        mPrefs.edit().putString("latitude", "0.0").commit();
                        mPrefs.edit().putString("longitude", "0.0").commit();

                    }
                } else {
                    new LocationTracker(NewChecklistDraft.this, this).startLocating();
                }
            }
            if (requestCode == Global.CAPTURE_ATTACHACTIVITY && resultCode == RESULT_OK) {
                try {
                    // Returning from the attachment screen only sets fromSelect to "false".
                    global.fromSelect = "false";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 0 && resultCode == RESULT_OK) {
                // The scanned code in the "locCode" extra is added as a new scan row tied to the
                // current draft id.
                draftfieldpopulate.addScannedRow(intent.getStringExtra("locCode"),draftid);
            }
            if (requestCode == DraftsFieldPopulator.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    Uri resultUri = intent.getData();

                    String astr = resultUri.toString();
                    LinearLayout lllview = (LinearLayout) findViewById(DraftsFieldPopulator.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                    ImageView imview = (ImageView) lllview.getChildAt(0);
                    TextView tvpath = (TextView) lllview.getChildAt(1);
                    TextView tvurl = (TextView) lllview.getChildAt(2);

                    File newFile = new File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName()
                                    + "/media/videos");

                    // The file name is the current time in milliseconds plus ".mp4", for example
                    // "1234567.mp4"; the same name is used in both folders.
                    String vidname = "" + global.getCurrentTimeinMS() + "" + ".mp4";

                    String fullpath = newFile.getPath() + "/" + vidname;
                    String url = global.getImageUploadUrl(vidname);
                    // The picked video's URI is turned into a file path, which
                    // CopyVideotoTrakdfolder copies from and then deletes.
                    String astrnew = Util.getFilePath(NewChecklistDraft.this, Uri.parse(intent.getData().toString()));
                    CopyVideotoTrakdfolder(astrnew, vidname);
                    File newFilecm = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos");
                    // The copy method returns quietly on failure, so the existence check raises an
                    // IOException to reach the cleanup below.
                    if (!new File(newFilecm.getPath() + "/" + vidname).exists()) {
                        throw new IOException("Video copy not completed");
                    }
                    storeVideoData(newFilecm.getPath() + "/" + vidname);

                    // The path shown in the row points into media/videos, while storeVideoData
                    // records the copy under media/ucvideos; both use vidname.
                    tvpath.setText(fullpath);
                    tvurl.setText(url);
                    imview.setImageDrawable(getResources().getDrawable(R.drawable.issue_vid));


                    LinearLayout rowcontainerll = (LinearLayout) findViewById(((ViewGroup) lllview.getParent()).getId());

                    if (!DraftsFieldPopulator.nextFocusedImage.matches("noview")) {
                        LinearLayout lll = (LinearLayout) rowcontainerll.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(lll);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    // The answer file name for videos uses global.SlotIDforPrefsInVideo in place
                    // of slotId.
                    global.savepref(reporttypeid + locationcode + global.SlotIDforPrefsInVideo+draftid).edit().putString(DraftsFieldPopulator.imagepathview, fullpath).commit();

                    DraftsFieldPopulator.nextFocusedImage = null;
                    DraftsFieldPopulator.imagepathview = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    if (intent != null) {
                        Uri resultUri = intent.getData();
                        String astr = resultUri.getPath();

                        if (astr != null) {
                            new File(astr).delete();

                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a video path in the DB's large-media table for this checklist.
     */
    public void storeVideoData(String largemediafile) {
        global.trakdDB.insertlargeMediaChecklist(largemediafile);

    }

    /**
     * Copies the picked video into media/ucvideos under the given name in 1 KB chunks and deletes
     * the source once the copy completes. It returns without copying when the folder cannot be
     * created. An IOException removes the partial copy; a missing source leaves no destination
     * file.
     */
    private void CopyVideotoTrakdfolder(String astr, String vidnameotrakd) {
        File EventfileVideoOldDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos");
        if (!EventfileVideoOldDirectory.exists() && !EventfileVideoOldDirectory.mkdirs()) {
            return;
        }

        File source = new File(astr);

        File destination = new File(EventfileVideoOldDirectory, vidnameotrakd);

        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            source.delete();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            destination.delete();
        }
    }

    /**
     * Shows a short toast; used when saving a captured picture or video fails.
     */
    public void displayExceptionMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one JSON object per field, with _id, label, type, groupId, groupName, value and
     * optional attImage and attComment, from the answer preferences for the given id plus
     * location, slot and draft id. In "submit" mode it enforces the required and attach-image
     * rules. The first failed rule shows a toast, focuses the field and returns with customValues
     * null. It also fills imageData, signaturedata and blankimagevalueMap as a side effect.
     */
    public void getFilledCustomValues(JSONArray customValArr, String Id, String type) {

        try {

            // Cleared first, so any early return or caught exception leaves null for the callers
            // to test.
            customValues = null;


			/* Number of fields in the checklist */
            int rowCount = customValArr.length();

			/* Creating new values holder array */
            JSONArray allValues = new JSONArray();

            // Same file name as the camera results and the old-draft seeding use: Id +
            // locationcode + slotId + draftid.
            SharedPreferences myprefs = global.savepref(Id + locationcode + slotId+draftid);

            // Field rows are looked up with findViewById(i), so each row is expected to carry its
            // field index as its view id.
            for (int i = 0; i < rowCount; i++) {
                JSONObject eachValue = new JSONObject();
                JSONObject tempObj = customValArr.optJSONObject(i);
                String id = tempObj.optString("_id");
                String label = tempObj.optString("label");
                String type1 = tempObj.optString("type");
                String parentGroupId = tempObj.optString("groupId");
                String parentgroupname = null;

                // The group name stays null when no group matches, and putting a null value into
                // an org.json object removes the key, so such a field is sent without "groupName".
                if ((fieldGroupArr != null && fieldGroupArr.length() > 0)) {
                    for (int j = 0; j < fieldGroupArr.length(); j++) {
                        JSONObject fieldgroup = new JSONObject();

                        fieldgroup = fieldGroupArr.optJSONObject(j);
                        if (fieldgroup.optString("_id").matches(parentGroupId)) {
                            parentgroupname = fieldgroup.optString("groupName");
                            break;
                        }

                    }

                }

                try {
                    eachValue.put("_id", id);
                    eachValue.put("label", label);
                    eachValue.put("type", type1);
                    eachValue.put("groupId", parentGroupId);
                    eachValue.put("groupName", parentgroupname);
                    boolean keyattachimage;
                    // True when the field demands an attached image and none is stored under
                    // attpath1 to attpath3; each getAttachedImages call also adds the attachment
                    // paths to imageData, skipping duplicates.
                    if ((tempObj.optString("attImageReq") != null) && (tempObj.optString("attImageReq").equals("true") && (getAttachedImages(myprefs, id) == null
                            || getAttachedImages(myprefs, id).length() <= 0)))
                        keyattachimage = true;
                    else
                        keyattachimage = false;
                    // Videos need path1 to be set before they count as answered; an unanswered
                    // required video fails only in submit mode.
                    if (type1.matches("video")) {
                        JSONArray videodata = new JSONArray();
                        if (myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {
                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;

                            } else {
                                eachValue.put("value", "");
                                if ((keyattachimage) && (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                    Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                    View vv = findViewById(i);

                                    RelativeLayout rellayim = (RelativeLayout) vv;

                                    highlightAddimage(rellayim);
                                    vv.getParent()
                                            .requestChildFocus(vv,
                                                    vv);
                                    MakeGroupVisibleOnMandatory(vv);
                                    return;
                                }
                            }
                        } else {


                            // Up to three saved video paths are turned into upload URLs and
                            // counted for the minimum-count check.
                            int attcontentcount = 0;
                            if (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {
                                File rFile = new File(myprefs.getString(id + "path1", ""));
                                String url = global.getImageUploadUrl(rFile.getName());
                                videodata.put(url);
                                attcontentcount = attcontentcount + 1;

                            }

                            if (type1.matches("video")) {
                                if (!myprefs.getString(id + "path2", "NotSaved").matches("NotSaved")) {
                                    File rFile = new File(myprefs.getString(id + "path2", ""));
                                    String url = global.getImageUploadUrl(rFile.getName());
                                    videodata.put(url);
                                    attcontentcount = attcontentcount + 1;
                                }
                                if (!myprefs.getString(id + "path3", "NotSaved").matches("NotSaved")) {
                                    File rFile = new File(myprefs.getString(id + "path3", ""));
                                    String url = global.getImageUploadUrl(rFile.getName());
                                    videodata.put(url);
                                    attcontentcount = attcontentcount + 1;

                                }
                            }
                            // defaultValue[0] holds the minimum count as text; for example "2"
                            // with one saved video shows the Minimumimages toast and stops. Text
                            // that is not a number throws and ends in the outer catch.
                            if (type.equals("submit") && tempObj.optBoolean("required")) {
                                if (tempObj.optJSONArray("defaultValue") != null) {
                                    if (tempObj.optJSONArray("defaultValue").length() > 0) {
                                        if (Integer.parseInt(tempObj.optJSONArray("defaultValue").optString(0)) > attcontentcount) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    String.format(getResources().getString(R.string.Minimumimages), tempObj.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                    }
                                }
                            }

                            eachValue.put("value", videodata);
                            // A field that has a value but lacks a required attachment is
                            // highlighted, unless the field came from the old draft.
                            if ((keyattachimage) && (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                RelativeLayout rellayim = (RelativeLayout) vv;

                                highlightAddimage(rellayim);
                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;
                            }

                        }


                    } else if (type1.equals("picture")) {
                        // Pictures follow the video rules, but each saved local path is also added
                        // to imageData with its blank-image flag.
                        JSONArray picdata = new JSONArray();
                        if (myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {

                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                                // Setting imageData to null before returning is safe for the
                                // callers, because customValues is null and the store steps are
                                // never reached.
                                imageData = null;
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;

                            } else {
                                eachValue.put("value", "");
                                if ((keyattachimage) && (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                    Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                    View vv = findViewById(i);

                                    RelativeLayout rellayim = (RelativeLayout) vv;

                                    highlightAddimage(rellayim);
                                    vv.getParent()
                                            .requestChildFocus(vv,
                                                    vv);
                                    MakeGroupVisibleOnMandatory(vv);
                                    return;
                                }
                            }

                        } else {


                            int attcontentcount = 0;
                            if (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {
                                File rFile = new File(myprefs.getString(id + "path1", ""));
                                String url = global.getImageUploadUrl(rFile.getName());
                                picdata.put(url);
                                attcontentcount = attcontentcount + 1;
                                imageData.add(myprefs.getString(id + "path1", ""));
                                // The flag is "1" when the field defines a non-empty
                                // blankImageValues array and "0" otherwise, recorded per local
                                // path.
                                if (tempObj.optJSONArray("blankImageValues") != null && tempObj.optJSONArray("blankImageValues").length() > 0) {
                                    blankimagevalueMap.put(myprefs.getString(id + "path1", ""), "1");
                                } else {
                                    blankimagevalueMap.put(myprefs.getString(id + "path1", ""), "0");

                                }
                            }


                            if (type1.matches("picture")) {

                                if (!myprefs.getString(id + "path2", "NotSaved").matches("NotSaved")) {
                                    File rFile = new File(myprefs.getString(id + "path2", ""));
                                    String url = global.getImageUploadUrl(rFile.getName());
                                    picdata.put(url);
                                    imageData.add(myprefs.getString(id + "path2", ""));
                                    attcontentcount = attcontentcount + 1;
                                    if (tempObj.optJSONArray("blankImageValues") != null && tempObj.optJSONArray("blankImageValues").length() > 0) {
                                        blankimagevalueMap.put(myprefs.getString(id + "path2", ""), "1");
                                    } else {
                                        blankimagevalueMap.put(myprefs.getString(id + "path2", ""), "0");

                                    }
                                }

                                if (!myprefs.getString(id + "path3", "NotSaved").matches("NotSaved")) {
                                    File rFile = new File(myprefs.getString(id + "path3", ""));
                                    String url = global.getImageUploadUrl(rFile.getName());
                                    picdata.put(url);
                                    imageData.add(myprefs.getString(id + "path3", ""));
                                    attcontentcount = attcontentcount + 1;
                                    if (tempObj.optJSONArray("blankImageValues") != null && tempObj.optJSONArray("blankImageValues").length() > 0) {
                                        blankimagevalueMap.put(myprefs.getString(id + "path3", ""), "1");
                                    } else {
                                        blankimagevalueMap.put(myprefs.getString(id + "path3", ""), "0");

                                    }

                                }
                            }
                            // Unlike the video and signature checks, this minimum-count check is
                            // not limited to submit, so it can also stop a draft save.
                            if (tempObj.optBoolean("required")) {
                                if (tempObj.optJSONArray("defaultValue") != null) {
                                    if (tempObj.optJSONArray("defaultValue").length() > 0) {
                                        if (Integer.parseInt(tempObj.optJSONArray("defaultValue").optString(0)) > attcontentcount) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    String.format(getResources().getString(R.string.Minimumimages), tempObj.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                    }
                                }
                            }


                            eachValue.put("value", picdata);
                            if ((keyattachimage) && (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                RelativeLayout rellayim = (RelativeLayout) vv;

                                highlightAddimage(rellayim);
                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;
                            }
                        }

                    } else if (type1.equals("scanCode")) {
                        // Scanned codes come back from the string set in its iteration order,
                        // which need not match the order in which they were scanned.
                        Set<String> locations = new HashSet<>();
                        locations = myprefs.getStringSet(id, new HashSet<String>());


                        if (locations.size() == 0) {
                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.locationtagrequired), Toast.LENGTH_SHORT).show();
                                imageData = null;
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;

                            } else {
                                eachValue.put("value", new JSONArray());
                                if ((keyattachimage) && locations.size() > 0 && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                    Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                    View vv = findViewById(i);

                                    RelativeLayout rellayim = (RelativeLayout) vv;

                                    highlightAddimage(rellayim);
                                    vv.getParent()
                                            .requestChildFocus(vv,
                                                    vv);
                                    MakeGroupVisibleOnMandatory(vv);
                                    return;
                                }

                            }
                        } else {

                            Iterator<String> iterator = locations.iterator();
                            JSONArray locationsjson = new JSONArray();
                            while (iterator.hasNext()) {

                                locationsjson.put("" + iterator.next());
                            }


                            eachValue.put("value", locationsjson);
                            if ((keyattachimage)
                                    && (myprefs.getStringSet(id, new HashSet<String>()).size() > 0)
                                    && (!fieldidOffilled.contains(id))
                                    && (type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                RelativeLayout rellayim = (RelativeLayout) vv;

                                highlightAddimage(rellayim);
                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;
                            }
                        }
                    } else if (type1.equals("radio")) {


                        // Radio answers are read from id + "Pos"; "noValue" means no choice was
                        // made.
                        if (myprefs.getString(id + "Pos", "noValue").matches("noValue")) {
                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                                imageData = null;
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;

                            } else {
                                eachValue.put("value", "");
                                if ((keyattachimage) && (!myprefs.getString(id + "Pos", "noValue").matches("noValue")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                    Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                    View vv = findViewById(i);

                                    RelativeLayout rellayim = (RelativeLayout) vv;

                                    highlightAddimage(rellayim);
                                    vv.getParent()
                                            .requestChildFocus(vv,
                                                    vv);
                                    MakeGroupVisibleOnMandatory(vv);
                                    return;
                                }
                            }
                        } else {
                            eachValue.put("value", myprefs.getString(id + "Pos", ""));
                            if ((keyattachimage) && (!myprefs.getString(id + "Pos", "noValue").matches("noValue")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                RelativeLayout rellayim = (RelativeLayout) vv;

                                highlightAddimage(rellayim);
                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;
                            }
                        }
                    } else if (customValArr.optJSONObject(i).optString("type").equals("signature")) {
                        JSONArray imagehash = new JSONArray();
                        if (myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {
                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequiredimages), Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                signaturedata = null;
                                MakeGroupVisibleOnMandatory(vv);
                                return;

                            } else {
                                eachValue.put("value", "");
                            }
                        } else {
                            // Signatures already saved in the draft are counted too
                            int attcontentcount = 0;
                            if (!myprefs.getString(id + "path1", "NotSaved").matches("NotSaved")) {
                                // A signature from the old draft is already a stored server value,
                                // so it is sent unchanged and not queued; a new signature is sent
                                // as an upload URL and queued in signaturedata.
                                if (fieldidOffilled != null && fieldidOffilled.contains(id)) {
                                    imagehash.put(myprefs.getString(id + "path1", ""));
                                    attcontentcount = attcontentcount + 1;
                                } else {
                                    File rFile = new File(myprefs.getString(id + "path1", ""));
                                    String url = global.getImageUploadUrl(rFile.getName());
                                    signaturedata.add(myprefs.getString(id + "path1", ""));
                                    imagehash.put(url);
                                    attcontentcount = attcontentcount + 1;
                                }
                            }
                            // Both draft and new signatures raise attcontentcount, which is
                            // checked against the required minimum on submit.
                            if (tempObj.optBoolean("required")) {
                                if (type.equals("submit") && tempObj.optJSONArray("defaultValue") != null) {
                                    if (tempObj.optJSONArray("defaultValue").length() > 0) {
                                        if (Integer.parseInt(tempObj.optJSONArray("defaultValue").optString(0)) > attcontentcount) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    String.format(getResources().getString(R.string.Minimumimages), tempObj.optJSONArray("defaultValue").optString(0)), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                    }
                                }
                            }
                            eachValue.put("value", imagehash);

                        }
                    } else {
                        // All remaining types read their answer from the plain field id; "noValue"
                        // means unanswered.
                        if (myprefs.getString(id, "noValue").matches("noValue")) {
                            if (tempObj.toString().contains("required") && (tempObj.optBoolean("required") && type.equals("submit"))) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                                imageData = null;
                                View vv = findViewById(i);

                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;


                            } else {
                                eachValue.put("value", "");
                                if ((keyattachimage) && (!myprefs.getString(id, "noValue").matches("noValue")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                    Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                    View vv = findViewById(i);

                                    RelativeLayout rellayim = (RelativeLayout) vv;

                                    highlightAddimage(rellayim);
                                    vv.getParent()
                                            .requestChildFocus(vv,
                                                    vv);
                                    MakeGroupVisibleOnMandatory(vv);
                                    return;
                                }
                            }
                        } else {
                            if (type1.matches("number")) {
                                // Numbers must lie between 0 and the field score
                                if (customValArr.optJSONObject(i).optString("score") != null && !customValArr.optJSONObject(i).optString("score").equals("0")) {
                                    if (customValArr.optJSONObject(i).optString("score") != null && !customValArr.optJSONObject(i).optString("score").isEmpty()) {
                                        double score = Double.parseDouble(customValArr.optJSONObject(i).optString("score"));
                                        if (Double.parseDouble(myprefs.getString(id, "noValue")) < 0) {
                                            Toast.makeText(getApplicationContext(), "The number value can't be less than 0 ", Toast.LENGTH_SHORT).show();
                                            View vv = findViewById(i);

                                            vv.getParent()
                                                    .requestChildFocus(vv,
                                                            vv);
                                            MakeGroupVisibleOnMandatory(vv);
                                            return;
                                        } else if (Double.parseDouble(myprefs.getString(id, "noValue")) > score) {
                                            Toast.makeText(getApplicationContext(), "The number value can't exceed " + score, Toast.LENGTH_SHORT).show();
                                            View vv = findViewById(i);

                                            vv.getParent()
                                                    .requestChildFocus(vv,
                                                            vv);
                                            MakeGroupVisibleOnMandatory(vv);
                                            return;
                                        }
                                    }
                                }
                            }
                            eachValue.put("value", myprefs.getString(id, "noValue"));
                            if ((keyattachimage) && (!myprefs.getString(id, "noValue").matches("noValue")) && (!fieldidOffilled.contains(id)) && type.equals("submit")) {
                                Toast.makeText(getApplicationContext(), "Add Image Required", Toast.LENGTH_SHORT).show();
                                View vv = findViewById(i);

                                RelativeLayout rellayim = (RelativeLayout) vv;

                                highlightAddimage(rellayim);
                                vv.getParent()
                                        .requestChildFocus(vv,
                                                vv);
                                MakeGroupVisibleOnMandatory(vv);
                                return;
                            }
                        }
                    }

                    // New draft: attachment image URLs come from attpath1 to attpath3. In draft
                    // mode the comment gets the user tag and the current time whenever the field
                    // has a value; in submit mode only a non-empty comment is sent, unchanged.
                    if (drafttype.equals("new")) {
                        if ((getAttachedImages(myprefs, id) != null) && (getAttachedImages(myprefs, id).length() > 0)) {
                            eachValue.put("attImage", getAttachedImages(myprefs, id));
                        }
                        if (type.equals("draft")) {
                            if ((eachValue.optString("value") != null) && (!eachValue.optString("value").equals("noValue")) && (!eachValue.optString("value").equals("[]")) && (!eachValue.optString("value").equals(""))) {
                                // An empty comment still gets the tag, so the result starts with a
                                // newline, for example "\nSam saved this answer on " followed by
                                // the time.
                                eachValue.put("attComment", getAttachedComment(myprefs, id) + AttachCOmmentTag + " " + Global.getCurrTimeFormat(Global.mobtimeFormat77));
                            }

                        } else {
                            if ((getAttachedComment(myprefs, id) != null) && (getAttachedComment(myprefs, id).length() > 0)) {
                                eachValue.put("attComment", getAttachedComment(myprefs, id));
                            }
                        }
                    } else if (drafttype.equals("old")) {
                        if (fieldidOffilled.contains(id)) {
                            if ((getAttachedImagesDraft(myprefs, id) != null) && (getAttachedImagesDraft(myprefs, id).length() > 0)) {
                                eachValue.put("attImage", getAttachedImagesDraft(myprefs, id));
                            }
                            if ((getAttachedCommentdraft(myprefs, id) != null) && (getAttachedCommentdraft(myprefs, id).length() > 0)) {
                                eachValue.put("attComment", getAttachedCommentdraft(myprefs, id));
                            }

                        } else {
                            if ((getAttachedImages(myprefs, id) != null) && (getAttachedImages(myprefs, id).length() > 0)) {
                                eachValue.put("attImage", getAttachedImages(myprefs, id));
                            }
                            if ((!eachValue.optString("value").equals("[]")) && !eachValue.optString("value").isEmpty())
                                eachValue.put("attComment", getAttachedComment(myprefs, id) + AttachCOmmentTag + " " + Global.getCurrTimeFormat(Global.mobtimeFormat77));

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each field is appended even if a JSONException left its object partly filled.
                allValues.put(eachValue);
            }

            // Reached only when no rule failed; the array is stored as its JSON text.
            customValues = "" + allValues;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Parses the attachment array stored for an old-draft field; a missing or unparsable entry
     * gives an empty array.
     */
    public JSONArray getAttachedImagesDraft(SharedPreferences myprefs, String id) {
        JSONArray filledvalues = new JSONArray();
        try {
            if (!myprefs.getString(id + "attimagesdraft", "noValue").matches("noValue")) {
                filledvalues = new JSONArray(myprefs.getString(id + "attimagesdraft", "noValue"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filledvalues;
    }

    /**
     * Returns the old draft's stored comment, or null when none was stored, which the caller
     * treats as "no comment".
     */
    public String getAttachedCommentdraft(SharedPreferences myprefs, String id) {
        String filledvalues = null;
        try {
            if (!myprefs.getString(id + "attcommentdraft", "noValue").matches("noValue")) {
                filledvalues = myprefs.getString(id + "attcommentdraft", "");

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filledvalues;
    }

    /**
     * Collects upload URLs for up to three attached images stored under id+"attpath1..3". Each
     * call also appends the local paths to imageData, skipping paths already there. Returns an
     * empty array when none are stored or on error.
     */
    public JSONArray getAttachedImages(SharedPreferences myprefs, String id) {
        JSONArray filledvalues = new JSONArray();
        try {
            if (!myprefs.getString(id + "attpath1", "noValue").matches("noValue")) {
                File rFile = new File(myprefs.getString(id + "attpath1", ""));
                String url = global.getImageUploadUrl(rFile.getName());
                filledvalues.put(url);
                if (!imageData.contains(myprefs.getString(id + "attpath1", ""))) imageData.add(myprefs.getString(id + "attpath1", ""));

            }
            if (!myprefs.getString(id + "attpath2", "noValue").matches("noValue")) {
                File rFile = new File(myprefs.getString(id + "attpath2", ""));
                String url = global.getImageUploadUrl(rFile.getName());
                filledvalues.put(url);
                if (!imageData.contains(myprefs.getString(id + "attpath2", ""))) imageData.add(myprefs.getString(id + "attpath2", ""));

            }
            if (!myprefs.getString(id + "attpath3", "noValue").matches("noValue")) {
                File rFile = new File(myprefs.getString(id + "attpath3", ""));
                String url = global.getImageUploadUrl(rFile.getName());
                filledvalues.put(url);
                if (!imageData.contains(myprefs.getString(id + "attpath3", ""))) imageData.add(myprefs.getString(id + "attpath3", ""));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filledvalues;
    }

    /**
     * Returns "" rather than null when no comment is stored, so the callers can always concatenate
     * the user tag to it.
     */
    public String getAttachedComment(SharedPreferences myprefs, String id) {
        String filledvalues = "";
        try {
            if (!myprefs.getString(id + "attComment", "noValue").matches("noValue")) {
                filledvalues = myprefs.getString(id + "attComment", "");

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return filledvalues;
    }

    /**
     * Writes the checklist into the local offline report table, or the offline draft report table
     * for an old draft, with location, cell, schedule, timing and user details. It returns true
     * for any non-null customValues, even when the insert threw and was caught.
     */
    public Boolean storeRecord(JSONObject reportobj, String customValues, String reportTypeId, Activity page) {
        Boolean alertcheck = false;
        String currentuserid = global.trakdDB.getcurrentuserId();
        if (customValues != null) {
            try {
                String lati = "0.0", longi = "0.0";
                int cid = 0, lac = 0, mcc = 0, mnc = 0;
                // Coordinates and cell details are collected only when the schedule's
                // recordLocation is "true"; otherwise all of them are stored as zeros.
                if (recordLocation.matches("true")) {
                    if (isGpsOff == true) {
                        lati = "0.0";
                        longi = "0.0";
                    } else {
                        lati = "" + global.getLatitude();
                        longi = "" + global.getLongitude();
                    }
                    try {

                        // The operator code is split into country and network parts, for example
                        // "40445" gives mcc 404 and mnc 45. An empty operator or a cell location
                        // of another type throws inside this try, keeping whatever was set before
                        // the throw.
                        TelephonyManager tel = (TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tel.getNetworkOperator();

                        if (networkOperator != null) {
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }
                        GsmCellLocation cellLocation = (GsmCellLocation) tel
                                .getCellLocation();
                        cid = cellLocation.getCid();
                        lac = cellLocation.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The keys of this map name the columns passed to the offline report insert, so
                // changing any of them affects what the DB layer reads.
                HashMap values = new HashMap<>();
                UUID uuid = UUID.randomUUID();
                values.put("uid", uuid.toString());
                values.put("reporttypeid", reportTypeId);
                values.put("locationcode", locationcode);
                values.put("locationid", global.trakdDB.getLocId(locationcode));
                values.put("customdata", customValues);
                String dattodisplay = Global.getCurrTimeFormat("dd-MM-yyyy");
                values.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
                // Converts the submission time captured in onCreate into milliseconds with the
                // same format it was written in.
                values.put("timeinms", Global.getTimeinMilliseconds(submissionTime, Global.svtimeFormat2));
                values.put("reportlat", lati);
                values.put("reportlng", longi);
                values.put("lac", "" + lac);
                values.put("cid", "" + cid);
                values.put("mcc", "" + mcc);
                values.put("mnc", "" + mnc);
                values.put("txnid", global.getTxnId());
                values.put("scheduleid", scheduleId);
                values.put("slotid", slotId);
                values.put("departmentid", deptId);
                // "anytime" schedules use the submission time; others convert the scheduled epoch
                // text to a slot time through Global.
                if (scheduledOn.equals("anytime")) {
                    values.put("scheduledOn", submissionTime);
                } else {
                    values.put("scheduledOn", global.getscheduleSlottime(scheduledOn));

                }
                values.put("siteId", siteId);
                // Same sum as onPause while the timer runs. Example: 90000 already counted,
                // timestart 2000000 and now 2045000 give a calctimetaken of 135000.
                long cst = Long.parseLong(LastFilledChecklist.getString("checkliststarttime", "0"));
                long st = Long.parseLong(LastFilledChecklist.getString("timestart", "0"));
                long ct = Global.getCurrentTimeinMS();
                long ce = cst + (ct - st);

                values.put("starttime", "" + submissionTime);
                values.put("calctimetaken", "" + ce);
                values.put("userId", currentuserid);
                values.put("temptime", dattodisplay);
                values.put("metadata", metadata);
                values.put("username", global.getUsernameFromUsermap(currentuserid));
                // A new draft creates a fresh offline report; an old draft is inserted with its
                // draft id through the draft-specific insert.
                if (drafttype.equals("new")) {
                    global.trakdDB.insertOfflinereport(values,isTwelveAM);
                } else {
                    global.trakdDB.insertOfflineDraftreport(values,isTwelveAM,draftid);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any non-null set of custom values is reported as stored
            alertcheck = true;
        } else {
            alertcheck = false;
        }
        return alertcheck;
    }

    /**
     * Builds the JSON body for the SaveDraft endpoint from the same inputs as storeRecord, but
     * with empty location fields and the current reportObj as "schemaReportType". It returns null
     * when customValues is null or building the JSON fails.
     */
    public JSONObject StoreDraftRecord(JSONObject reportobj, String customValues, String reportTypeId, Activity activity) {

        Boolean alertcheck = false;
        String currentuserid = global.trakdDB.getcurrentuserId();
        JSONObject draftobj = null;
        if (customValues != null) {
            try {
                String lati = "0.0", longi = "0.0";
                int cid = 0, lac = 0, mcc = 0, mnc = 0;
                if (recordLocation.matches("true")) {
                    if (isGpsOff == true) {
                        lati = "0.0";
                        longi = "0.0";
                    } else {
                        lati = "" + global.getLatitude();
                        longi = "" + global.getLongitude();
                    }
                    try {

                        TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tel.getNetworkOperator();

                        if (networkOperator != null) {
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }
                        GsmCellLocation cellLocation = (GsmCellLocation) tel
                                .getCellLocation();
                        cid = cellLocation.getCid();
                        lac = cellLocation.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {

                    draftobj = new JSONObject();
                    draftobj.put("apiKey", global.getApikey());
                    // An empty draft id, as for a new draft, is sent as "_id": "".
                    draftobj.put("_id", draftid);

                    draftobj.put("reportTypeId", reportTypeId);
                    draftobj.put("locationcode", "");
                    draftobj.put("locationid", "");
                    // The custom values string is parsed back into an array so it is sent as JSON,
                    // not as an escaped string.
                    draftobj.put("customValues", new JSONArray(customValues));

                    draftobj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
                    draftobj.put("incidentLat", lati);
                    draftobj.put("incidentLong", longi);
                    draftobj.put("lac", "" + lac);
                    draftobj.put("cid", "" + cid);
                    draftobj.put("mcc", "" + mcc);
                    draftobj.put("mnc", "" + mnc);
                    draftobj.put("txnid", global.getTxnId());
                    draftobj.put("scheduleId", scheduleId);
                    draftobj.put("departmentId", deptId);
                    draftobj.put("siteId", siteId);
                    // Both startTime and deviceTime are set to the current time.
                    draftobj.put("startTime", Global.getCurrTimeFormat(Global.svtimeFormat2));
                    draftobj.put("deviceTime", Global.getCurrTimeFormat(Global.svtimeFormat2));
                    draftobj.put("userId", currentuserid);
                    draftobj.put("metadata", metadata);
                    JSONObject reportobj1= global.trakdDB.getreportobj(reportTypeId);


                    // The activity field reportObj is sent, not the reportobj parameter or the
                    // schema just loaded into reportobj1.
                    draftobj.put("schemaReportType", reportObj);

                    return draftobj;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                alertcheck = false;
            }
        } else {
            alertcheck = false;
        }
        return draftobj;
    }

    /**
     * Asks Play services whether the device location settings allow a default location request.
     * The callback disconnects the client and records the outcome in isGpsOff: success starts
     * LocationTracker, a resolvable problem only sets the flag, and an unfixable one also resets
     * the stored coordinates.
     */
    private void displayLocationSettingsRequest(Activity context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown whenever a resolution is needed.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied, start locating
                        if (NewChecklistDraft.this != null) {
                            new LocationTracker(NewChecklistDraft.this, NewChecklistDraft.this).startLocating();
                        }
                        isGpsOff = false;


                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // No resolution dialog is started here; the flag alone makes stored
                        // records use zero coordinates.
                        isGpsOff = true;
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed,
                        // so the stored coordinates are reset
                        SharedPreferences mPrefs = getSharedPreferences("Traking", Context.MODE_PRIVATE);
                        mPrefs.edit().putString("latitude", "0.0").commit();
                        mPrefs.edit().putString("longitude", "0.0").commit();
                        isGpsOff = true;
                        break;
                }
            }
        });
    }

    /**
     * Intentionally empty: the coordinates used for records are read from Global when a record is
     * stored.
     */
    @Override
    public void onLocationDetected(Location loc) {
    }

    /**
     * Posts a high-priority notification with sound, vibration and lights whose tap opens the
     * screen chosen by startLoginActivityAccordingly. The fixed id 690 replaces any earlier
     * notification from this method. msg is used as the title and Title as the body text.
     */
    private void NotifyChecklist(String msg, String Title) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intset;
        intset = global.startLoginActivityAccordingly(NewChecklistDraft.this);
        intset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent i = PendingIntent.getActivity(NewChecklistDraft.this, 690, intset, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(NewChecklistDraft.this);
        nb.setContentTitle(msg);
        nb.setContentText(Title);
        nb.setTicker(Title);
        nb.setPriority(Notification.PRIORITY_MAX);
        nb.setContentIntent(i);
        nb.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setColor(getResources().getColor(R.color.myPrimaryColor));
            nb.setSmallIcon(R.drawable.notification_icon);
        }
        int defaults = 0;

        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        nb.setDefaults(defaults);
        nb.setContentText(Title);
        nb.setAutoCancel(true);
        manager.notify(690, nb.build());
    }

    /**
     * Shows the thank-you dialog after a reopened checklist is submitted. The OK button, or a
     * timer after 15 seconds, reloads the form, going through the meter check when the "hasMeter"
     * flag is set.
     */
    public void ThankyouDialog() {
        global = new Global(NewChecklistDraft.this);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "FaktSoftPro-Light.ttf");

        final Dialog dialog = new Dialog(NewChecklistDraft.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.thankdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvintructions = (TextView) dialog.findViewById(R.id.schtime);
        ImageButton btnnext = (ImageButton) dialog.findViewById(R.id.btnokay);
        tvintructions.setTypeface(font);
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!LastFilledChecklist.getBoolean("hasMeter", false)) {
                    populateChecklist();
                } else {
                    checkIfhasMeterReading();
                }
                isDialogClosed = true;
            }
        });
        // Closes the dialog automatically after 15 seconds
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!isDialogClosed) {
                        dialog.dismiss();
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
        // Set before show; the timer runs 15 seconds later, so it sees the value left by an OK
        // tap.
        isDialogClosed = false;
        dialog.show();
    }

    /**
     * Opens a loading dialog, clears the previous meter values, and requests the last report for
     * this schedule, location and slot; offline it goes straight to populateChecklist, whose UI
     * runnable dismisses the dialog.
     */
    public void loadPrevReportApi() {
        global = new Global(NewChecklistDraft.this);
        global.loadDialog(NewChecklistDraft.this, false);
        global.changeDialog(String.format(getResources().getString(R.string.Loadingchecklist), Global.globalization("Checklist")));
        global.previousMeterReading = 0;
        String locationid = global.trakdDB.getLocId(locationcode);
        global.PrevMeterMap = new HashMap<>();

        JSONObject prevdetailsparams = new JSONObject();
        try {
            prevdetailsparams.put("siteId", global.getSiteId());
            prevdetailsparams.put("apiKey", global.getApikey());
            prevdetailsparams.put("reportTypeId", reporttypeid);
            prevdetailsparams.put("scheduleId", scheduleId);
            prevdetailsparams.put("locationId", locationid);
            prevdetailsparams.put("slotId", slotId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (global.isNetworkAvailable()) {
            callApi(NewChecklistDraft.this, prevdetailsparams, Global.formatLink(Global.PrevReportDetails));

        } else {
            populateChecklist();
        }
    }

    /**
     * Posts the JSON body with one retry and a 5-second timeout. On success with status "1" it
     * stores the previous report's meter values in global.PrevMeterMap and in the meter
     * preferences; any other status stores "no". Every path, including failure, ends in
     * populateChecklist, so the form is built whatever the result.
     */
    public void callApi(final Context context, JSONObject json, String formattedLink) {
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity;

        try {
            Log.e("lINK TO BE", formattedLink);
            entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            client.setMaxRetriesAndTimeout(1, 5000);

            client.post(context, formattedLink, entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                    mLoadingView.setAlpha(0);
                    String status = responseBody.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {
                            try {
                                // Only the first report in the response is read; for example a
                                // meterReading field "m1" with value "120" gives {"m1":"120"}, and
                                // fields with an empty value are left out.
                                JSONArray customreport = responseBody.optJSONArray("report").getJSONObject(0).optJSONArray("customValues");
                                JSONObject meterobject = new JSONObject();
                                for (int i = 0; i < customreport.length(); i++) {
                                    if (customreport.optJSONObject(i).optString("type").equals("meterReading")) {
                                        if (customreport.optJSONObject(i).optString("value").isEmpty()) {


                                            if (Global.timeofprevreading == null) {
                                                Global.timeofprevreading = "";
                                            }

                                        } else {
                                            global.PrevMeterMap.put(customreport.optJSONObject(i).optString("_id"), customreport.optJSONObject(i).optString("value"));
                                            meterobject.put(customreport.optJSONObject(i).optString("_id"), customreport.optJSONObject(i).optString("value"));
                                            Global.timeofprevreading = responseBody.optJSONArray("report").getJSONObject(0).optString("time");
                                        }
                                    }
                                }

                                SharedPreferences prevMeterPref = getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prevMeterPref.edit();
                                editor.putString("meterobject", "" + meterobject);
                                String timeofprevreading = responseBody.optJSONArray("report").getJSONObject(0).optString("time");
                                editor.putString("time", "" + timeofprevreading);
                                editor.commit();
                                populateChecklist();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                populateChecklist();
                            }
                        } else {
                            // "no" tells later resumes that there is no previous reading, so
                            // onResume skips this request and loads the form directly.
                            SharedPreferences prevMeterPref = getSharedPreferences(reporttypeid + locationcode + slotId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prevMeterPref.edit();
                            editor.putString("meterobject", "no");
                            editor.commit();
                            global.previousMeterReading = 0;
                            Global.timeofprevreading = "";
                            populateChecklist();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject responseBody) {
                    mLoadingView.setAlpha(0);
                    populateChecklist();
                    // The form is still built before an unauthorized response wipes the local
                    // records.
                    if (statusCode == 401) {
                        global.addAnalytics(
                                "Logout",
                                NewChecklistDraft.this,
                                "Previous meter reading  Unauthorized credentials",
                                "New Checklist draft page");
                        global.deleteAllRecords(getApplicationContext());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Loads the schema from the DB and looks for any field of type "meterReading". It stores the
     * result as "hasMeter" in the "Draft" preferences, then loads the previous report when a meter
     * exists and builds the form directly otherwise. A missing or empty schema does neither.
     */
    public void checkIfhasMeterReading() {
        reportObj = global.trakdDB.getreportobj(reporttypeid);
        try {
            if (reportObj != null && reportObj != null) {
                if ((reportObj.length() > 0)) {
                    boolean isMeterReading = false;
                    if (reportObj.optString("_id").matches(reporttypeid)) {
                        customValArr = new JSONArray();
                        customValArr = reportObj.optJSONArray("customValues");
                        Log.i("metrchk", customValArr + "");
                        if (customValArr != null && customValArr.length() > 0) {

                            for (int i = 0; i < customValArr.length(); i++) {
                                if (customValArr.optJSONObject(i).optString("type").equals("meterReading")) {
                                    isMeterReading = true;
                                    Log.i("metrchk", "yes");
                                    break;
                                } else {
                                    Log.i("metrchk", "nometer");
                                }
                            }

                        }
                    }
                    Log.i("metrchk", "Afterloop");

                    LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
                    Log.i("metrchk",LastFilledChecklist.getBoolean("hasMeter", false)+"");
                    if (!isMeterReading) {
                        SharedPreferences.Editor editor = LastFilledChecklist.edit();
                        editor.putBoolean("hasMeter", false);
                        editor.commit();
                        populateChecklist();
                    } else {
                        SharedPreferences.Editor editor = LastFilledChecklist.edit();
                        editor.putBoolean("hasMeter", true);
                        editor.commit();
                        loadPrevReportApi();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("metrchk", "exp");
            e.printStackTrace();
        }
    }

    /**
     * The discard item is shown only for old drafts; the expand and collapse items appear only
     * when the schema has field groups and swap according to the stored "groupview" mode, which
     * defaults to "expand".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_discard_draft).setVisible(true);
        Log.i("groupview",global.loginPref.getString("groupview", "expand"));
        if (drafttype.equals("old")) {
            menu.findItem(R.id.action_discard_draft).setVisible(true);
        } else {

            menu.findItem(R.id.action_discard_draft).setVisible(false);
        }
        if (reportObj.optJSONArray("fieldGroups") != null && reportObj.optJSONArray("fieldGroups").length() > 0) {
            if (global.loginPref.getString("groupview", "expand").equals("expand")) {
                menu.findItem(R.id.action_collapse).setVisible(true);
                menu.findItem(R.id.action_expand).setVisible(false);
            } else {
                menu.findItem(R.id.action_collapse).setVisible(false);
                menu.findItem(R.id.action_expand).setVisible(true);
            }
        } else {
            menu.findItem(R.id.action_collapse).setVisible(false);
            menu.findItem(R.id.action_expand).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_discard, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the draft id, time, site id and API key to the discard endpoint behind a progress
     * dialog. Status "1" closes the screen; any other status, or a failure, shows a toast, and a
     * 401 also wipes the local records.
     */
    public void DiscarddraftApi() {

        JSONObject checklisObj = new JSONObject();

        try {
            checklisObj.put("draftId", draftid);
            checklisObj.put("time", global.getCurrTimeFormat(Global.svtimeFormat2));
            checklisObj.put("siteId", siteId);
            checklisObj.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        global.loadDialog(NewChecklistDraft.this, false);
        global.changeDialog("Discarding draft, Please wait...");
        String key = global.getApikey();
        String currentTimeinMS = Global.getCurrTimeFormat(Global.svtimeFormat2);
        if (!key.equals("no")) {

            AsyncRequestHandler.getInstance().makeRequest(checklisObj, Global.formatLink(Global.Discarddraft), NewChecklistDraft.this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        global.dismissAlertDialog();
                    } catch (Exception e) {

                    }
                    String status = response.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {
                            NewChecklistDraft.this.finish();
                        } else {
                            Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();
                            global.addAnalytics("DraftSaveError",NewChecklistDraft.this,"Discard Draft status 0 "+response.optString("message"),"New Checklist draft page");

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();
                        global.dismissAlertDialog();
                    } catch (Exception e) {

                    }
                    if (statusCode == 401) {
                        try {
                            global.addAnalytics(
                                    "Logout",
                                    NewChecklistDraft.this,
                                    "401 Unauthorized Credentials Discard draft ",
                                    "New Checklist draft page");
                            global.deleteAllRecords(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        global.addAnalytics("DraftSaveError",NewChecklistDraft.this,statusCode+" discard draft","New Checklist draft page");
                    }
                }
            });
        }
    }

    /**
     * Repaints a field row's attachment area in the mandatory style so the user sees which field
     * needs an image. The row must contain the attachlayout, iv2, tvaddimg and layseperator views.
     */
    private void highlightAddimage(View v) {
        RelativeLayout addImagellChild = (RelativeLayout) v.findViewById(R.id.attachlayout);
        ImageView iv2 = (ImageView) v.findViewById(R.id.iv2);
        TextView tvimage = (TextView) v.findViewById(R.id.tvaddimg);
        LinearLayout layseperator = (LinearLayout) v.findViewById(R.id.layseperator);
        addImagellChild.setBackground(getResources().getDrawable(R.drawable.curved_att_mandatory));
        iv2.setImageDrawable(getResources().getDrawable(R.drawable.redattachment));
        tvimage.setTextColor(getResources().getColor(R.color.colorman));
        layseperator.setBackgroundColor(getResources().getColor(R.color.colorman));

    }
}
