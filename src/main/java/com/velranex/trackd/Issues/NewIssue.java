/*
 * Lets the user compose a new issue on an Android screen and saves it to a local database, from
 * which it is later synced. onCreate reads the intent extras (location, report type, flag origin
 * and shared images), builds the form with custom field rows from Global, and wires the pickers
 * for due date, department, location and assignee. Attachments come back through onActivityResult,
 * which checks or copies each file, shows it in a slot view and records its path in issuePrefs. On
 * submit, getFilledCustomValues turns those stored values into a JSON array, storeRecord validates
 * the fixed fields and inserts the issue row, and storeImageData queues the attached files. Picker
 * results depend on Global fields such as nextFocusedImage, imagepathview and the CAPTURE_* ids
 * being set before the picker returns, and the handlers reset them afterwards.
 */
package com.velranex.trackd.Issues;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.ImageUtility;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.SelectDepartment;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.Adapter.UserListAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener so that this activity can be passed as the callback
 * when a LocationTracker is started, both after the settings check and after the settings dialog
 * returns.
 */
public class NewIssue extends AppCompatActivity implements OnLocationDetectectionListener {

    /**
     * Container that Global.populateCustomFields fills with one row per custom field definition in
     * fieldsArr.
     */
    private LinearLayout rowContainer;
    Global global;
    /**
     * loginprefs is read for the "usertype" flag. issuePrefs holds the values of the custom fields
     * and the attachment paths for the current issue type; a successful submit clears it through
     * deleteSharedPref.
     */
    SharedPreferences loginprefs, issuePrefs;
    TextView title;
    private TextView tv_location, tv_department, tv_licence;
    private TextView tv_labellocation, tv_labeldept, tv_labellicence, tv_name, tv_labelname;
    private TextView tv_labelduedate;
    private TextView viewissues;
    /**
     * Start out from the intent extras and are replaced by the SelectLocation result; storeRecord
     * refuses to save while locId is null.
     */
    private String locName, locId, locCode;
    /**
     * Only whether this is null matters: when it is set, a successful submit just finishes instead
     * of opening a dashboard.
     */
    private String reporttypeid;

    private LinearLayout ll_department, ll_licence;
    LinearLayout ll_location, datelayout, layoutdayandhour;
    /**
     * Request codes for the location and department pickers, matched again in onActivityResult.
     */
    private static int CAPTURELOCATIONCODE = 7878, CAPTUREDEPARTMENTCODE = 8789;
    final ArrayList<Location> loclist = new ArrayList<>();
    /**
     * Filled by loadDataList and shown by changeDepartment; entries are appended and never
     * cleared.
     */
    final ArrayList<Department> deptList = new ArrayList<>();
    /**
     * Screen size taken in onCreate; its width is used as both target width and height when shared
     * or gallery images are decoded.
     */
    private Point mSize;
    /**
     * New random UUID for each onCreate, so a recreated activity starts a fresh issue id; it
     * becomes the row's "uid" and is also written back to reportPrefs so a report field can refer
     * to the issue.
     */
    String issueUid;
    private Button btnSubmit;
    Toolbar toolbar;
    private Button btnNumber, btnValue, btn_today, btn_tomorrow, btn_anotherday;


    /**
     * Department id of the issue; required by storeRecord and used to look up assignable users.
     */
    private String departmentId;
    /**
     * User id of the chosen assignee, or null when none is picked; cleared whenever the department
     * changes.
     */
    private String licenceId;
    /**
     * Due date string that storeRecord requires to be non-null. The tomorrow handler converts
     * addDays output from Global.svtimeFormat2, so every setter is expected to produce that
     * pattern.
     */
    private String duedate;
    private String fieldid;

    /**
     * Copied from the extras only when raiseissuefromflag is "true"; storeRecord packs them into
     * the "flagobj" JSON.
     */
    String parentReportId, scheduleId, questionId, scheduleName, checklistName, questionName, reportTypeIdFlagissue;
    String originatedDeptId;
    /**
     * JSON array text built by getFilledCustomValues; it is left null when a required field is
     * empty, and that stops the submit.
     */
    String customValues = null;
    /**
     * Local file paths gathered while building customValues, later queued by storeImageData; set
     * to null when validation fails.
     */
    ArrayList<String> imageData = new ArrayList<>();
    /**
     * The selected department's isComp value: "true" switches the due date input to the date row,
     * while null, empty or "false" keep the number and unit row.
     */
    String comp;
    /**
     * True when the issue is raised from a flagged answer; this drives department preselection and
     * the flagobj payload.
     */
    Boolean RAISEISSUEFROMFLAG = false;
    /**
     * days backs the number popup and Value backs the unit popup.
     */
    ArrayList<Integer> days;
    ArrayList<String> Value;

    /**
     * prefs1 is the "Traking" store where "0.0" coordinates are written when location cannot be
     * used; reportPrefs is set only when the issue is raised from a report field.
     */
    SharedPreferences prefs1, reportPrefs;
    /**
     * Custom field definitions from Global; they drive both the form rows and
     * getFilledCustomValues, so both stay in the same order.
     */
    private JSONArray fieldsArr;

    /**
     * Request code passed to startResolutionForResult; the matching branch in onActivityResult
     * handles the user's answer.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Set to true when the settings check needs a resolution or cannot change settings, and it
     * stays true if the user cancels that dialog; storeRecord then stores 0.0 coordinates.
     */
    Boolean isGpsOff = false;
    /**
     * Set by loadDepartmentChanges when the user's permissions list exactly one department; it
     * disables the department picker.
     */
    Boolean singleDeptUser = false;
    /**
     * The value "no" closes the activity as soon as onCreate sees it.
     */
    String siteId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_new);
        // Generated before anything else so that every later step of this screen uses the same id.
        issueUid = UUID.randomUUID().toString();

        layoutdayandhour = (LinearLayout) findViewById(R.id.layoutdayandhour);
        datelayout = (LinearLayout) findViewById(R.id.datelayout);
        // Hidden until a department with isComp "true" is chosen.
        datelayout.setVisibility(View.GONE);
        prefs1 = getSharedPreferences("Traking", 0);
        btnNumber = findViewById(R.id.btnnumber);
        btnValue = findViewById(R.id.btnunit);
        Value = new ArrayList<>();
        tv_name = findViewById(R.id.issuename);


        // setDuedate treats the unit as days only when the button text is exactly "Days" or "Day",
        // so the strings that changegrammer writes from resources have to match those words or the
        // unit is read as hours.
        Value.add("Hours");
        Value.add("Days");
        // Holds 1 to 60 in order; the popup loop reads indexes 0 to 59, so the list must keep at
        // least 60 entries.
        days = new ArrayList<Integer>();
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
        days.add(8);
        days.add(9);
        days.add(10);
        days.add(11);
        days.add(12);
        days.add(13);
        days.add(14);
        days.add(15);
        days.add(16);
        days.add(17);
        days.add(18);
        days.add(19);
        days.add(20);
        days.add(21);
        days.add(22);
        days.add(23);
        days.add(24);
        days.add(25);
        days.add(26);
        days.add(27);
        days.add(28);
        days.add(29);
        days.add(30);
        days.add(31);
        days.add(32);
        days.add(33);
        days.add(34);
        days.add(35);
        days.add(36);
        days.add(37);
        days.add(38);
        days.add(39);
        days.add(40);
        days.add(41);
        days.add(42);
        days.add(43);
        days.add(44);
        days.add(45);
        days.add(46);
        days.add(47);
        days.add(48);
        days.add(49);
        days.add(50);
        days.add(51);
        days.add(52);
        days.add(53);
        days.add(54);
        days.add(55);
        days.add(56);
        days.add(57);
        days.add(58);
        days.add(59);
        days.add(60);
        // Global has to be built before the settings request and the field setup below, since both
        // read from it.
        global = new Global(getApplicationContext());
        // The settings check runs asynchronously; its callback may set isGpsOff or start a
        // LocationTracker after onCreate returns.
        displayLocationSettingsRequest(NewIssue.this);
        loginprefs = getSharedPreferences("LoginPrefs", 0);

        // Each optional extra overwrites its field only when present, so fields stay null for
        // extras that are absent.
        Bundle extras = getIntent().getExtras();

        if (extras.getString("locId") != null)
            locId = extras.getString("locId");

        if (extras.getString("locName") != null)
            locName = extras.getString("locName");

        if (extras.getString("locCode") != null)
            locCode = extras.getString("locCode");

        if (extras.getString("reporttypeId") != null) {
            reporttypeid = extras.getString("reporttypeId");
        }

        // Only the exact string "true" turns on the flag path; any other value sets the flag to
        // false.
        if (extras.getString("raiseissuefromflag") != null) {
            if (extras.getString("raiseissuefromflag").equals("true")) {
                RAISEISSUEFROMFLAG = true;
                scheduleName = extras.getString("scheduleName");
                checklistName = extras.getString("checklistName");
                questionName = extras.getString("questionName");
                scheduleId = extras.getString("scheduleId");
                parentReportId = extras.getString("parentReportId");
                questionId = extras.getString("questionId");
                originatedDeptId = extras.getString("originatedDeptId");
                String answer = extras.getString("answer");
                // Prefills the issue name; for schedule "Daily", question "Clean?" and answer "No"
                // the text is "[" plus the globalized "Flag" plus "]Daily.Q:Clean?Submitted
                // Answer:No".
                tv_name.setText("[" + Global.globalization("Flag") + "]" + scheduleName + ".Q:" + extras.getString("questionName") + "Submitted Answer:" + answer);
                reportTypeIdFlagissue = extras.getString("reporttypeidflag");
            } else {
                RAISEISSUEFROMFLAG = false;
            }
        }


        siteId = global.getSiteId();

        // finish() does not return from onCreate, so the remaining setup still runs before the
        // activity closes.
        if (siteId != null) {
            if (siteId.matches("no")) {
                Toast.makeText(getApplicationContext(), "No Site Found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        Global.slotIdforprefs = Global.slotIdforprefs;

        toolbar = findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);

        // The toolbar tap area goes through onBackPressed, so leaving this way also asks for
        // confirmation.
        RelativeLayout rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewissues = findViewById(R.id.viewissues);

        tv_labellocation = findViewById(R.id.labellocation);
        tv_labeldept = findViewById(R.id.labeldepartment);
        tv_labelname = findViewById(R.id.labelname);
        tv_labelduedate = findViewById(R.id.labelduedate);
        tv_labellicence = findViewById(R.id.labellicence);
        tv_location = findViewById(R.id.location);
        tv_department = findViewById(R.id.department);
        tv_licence = findViewById(R.id.licence);
        btn_today = findViewById(R.id.today);
        btn_tomorrow = findViewById(R.id.tomorrow);
        btn_anotherday = findViewById(R.id.anotherday);

        tv_labellocation.setTypeface(global.typefacebold);
        tv_labeldept.setTypeface(global.typefacebold);
        tv_labelduedate.setTypeface(global.typefacebold);
        tv_labelname.setTypeface(global.typefacebold);
        tv_labellicence.setTypeface(global.typefacebold);
        viewissues.setTypeface(global.typefacebold);

        ll_location = findViewById(R.id.linlay);
        ll_department = findViewById(R.id.layoutDepartment);
        ll_licence = findViewById(R.id.layoutLicence);

        // Labels are built from resource patterns filled with Global.globalization terms, so
        // wording follows the site's terminology.
        viewissues.setText(String.format(getResources().getString(R.string.ViewDuplicates), Global.globalization("Issues")));

        // setRequiredText adds a red asterisk to mark the name, department and location as
        // mandatory, matching the checks in storeRecord.
        setRequiredText(String.format(getResources().getString(R.string.issuenamelabel), Global.globalization("Issue")).toUpperCase(), tv_labelname);
        setRequiredText(String.format(getResources().getString(R.string.issuedeptlabel), Global.globalization("department")).toUpperCase(), tv_labeldept);
        // The location label reuses the issuedeptlabel pattern, filled with the globalized
        // "Location".
        setRequiredText(String.format(getResources().getString(R.string.issuedeptlabel), Global.globalization("Location")).toUpperCase(), tv_labellocation);

        tv_labellicence.setText(getResources().getString(R.string.selectuser).toUpperCase());
        tv_labelduedate.setText(getResources().getString(R.string.duein).toUpperCase());

        // For users whose usertype is "true", the assignee row is hidden, and the location row is
        // hidden too when the generallocation extra is "true".
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            if (getIntent().getExtras().getString("generallocation") != null) {
                if (getIntent().getExtras().getString("generallocation").equals("true")) {
                    tv_labellocation.setVisibility(View.GONE);
                    ll_location.setVisibility(View.GONE);
                }
            }
            tv_labellicence.setVisibility(View.GONE);
            ll_licence.setVisibility(View.GONE);
        }

        btnSubmit = findViewById(R.id.btnsubmit);
        btnSubmit.setTypeface(global.typefacebold);
        title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.newissue), Global.globalization("Issue")));
        title.setTypeface(global.typefacebold);
        tv_location.setText(locName);
        rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);


        // Both statics have to be set for the issue to be tied to a report field; the store key
        // joins reporttypeissueid, reportloccode and reportslotid, and a saved attComment restores
        // the issue name.
        if (Global.reporttypeissueid != null && Global.reportfieldid != null) {
            reportPrefs = global.savepref(Global.reporttypeissueid + Global.reportloccode + Global.reportslotid);
            if (!reportPrefs.getString(Global.reportfieldid + "attComment", "noValue").matches("noValue")) {
                tv_name.setText(reportPrefs.getString(Global.reportfieldid + "attComment", ""));
            }
        }

        // This is the same store that the attachment handlers write and that getFilledCustomValues
        // reads.
        issuePrefs = global.savepref(global.getIssueTypeId());

        // Starts as an empty array, so if loading the definitions throws, submit loops over zero
        // fields and customValues becomes "[]", which still passes the length check.
        fieldsArr = new JSONArray();

        // Any failure here is only logged, leaving the form without custom rows.
        try {
            fieldsArr = global.getIssueCustomValues();
            global.populateCustomFields(fieldsArr, rowContainer, this, fieldsArr.length(), global.getIssueTypeId(), null, null, null, "issue");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Users whose usertype is "true" cannot open the duplicate issue list for this location.
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            viewissues.setVisibility(View.GONE);
        }

        viewissues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filterIssue = new Intent(NewIssue.this, FilteredLocationIssues.class);
                filterIssue.putExtra("locationName", locName);
                filterIssue.putExtra("locationId", locId);
                filterIssue.putExtra("locCode", locCode);
                startActivity(filterIssue);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        // Mirrors the issue name into the report's attComment entry so that it comes back if the
        // screen is reopened from the same report field.
        tv_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that becomes empty is not written, so clearing the field leaves the last
                // non-empty name stored.
                if (s.length() != 0) {
                    if (Global.reporttypeissueid != null && Global.reportfieldid != null) {
                        if (reportPrefs != null) {
                            reportPrefs.edit().putString(Global.reportfieldid + "attComment", s.toString()).commit();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Submit runs in this order: build customValues, store the record, queue attachments,
        // navigate, clear issuePrefs, then sync or notify. Any exception is only logged.
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saving goes ahead only when airplane mode is off, checkForAutomaticTime
                    // returns 1 and mock settings are off; otherwise checkSetting takes over.
                    if (!Global.isAirplaneModeOn(NewIssue.this) && global.checkForAutomaticTime(getApplicationContext()) == 1 && !Global.isMockSettingsON(getApplicationContext())) {
                        // Reset on each tap so that paths from an earlier failed attempt are not
                        // queued twice.
                        imageData = new ArrayList<>();
                        // Leaves customValues null and shows a toast when a required custom field
                        // is empty.
                        getFilledCustomValues(fieldsArr, global.getIssueTypeId());
                        // A null or empty customValues ends the tap without storing anything; the
                        // reason has already been shown.
                        if (customValues != null && customValues.length() > 0) {
                            if (storeRecord(customValues, global.getIssueTypeId(), NewIssue.this)) {
                                if (imageData != null) {
                                    storeImageData(imageData);
                                }

                                // The first matching case decides where the user goes next: a
                                // report-launched issue just closes and clears the report statics,
                                // an issuer user goes to DashboardIssuer, an attachment-raised
                                // issue counts and closes, and any other case counts and opens
                                // NewDashboard.
                                if (reporttypeid != null) {
                                    NewIssue.this.finish();
                                    Global.reporttypeissueid = null;
                                    Global.reportfieldid = null;
                                    Global.reportloccode = null;
                                    overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                                } else if (loginprefs.getString("usertype", "nil").equals("true")) {
                                    // The task is cleared so that back from DashboardIssuer cannot
                                    // return to this form.
                                    finish();
                                    Intent dashboardIssuer = new Intent(getApplicationContext(), DashboardIssuer.class);
                                    dashboardIssuer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(dashboardIssuer);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                } else if (Global.RaiseIssueFromAttachment) {
                                    // Counts the raised issue for today before closing.
                                    increaseRaiseIssueCount();
                                    finish();
                                } else {
                                    // "processIssueCount" tells NewDashboard that an issue was
                                    // just raised; the task is cleared as in the issuer branch.
                                    increaseRaiseIssueCount();
                                    Intent newDb = new Intent(getApplicationContext(), NewDashboard.class);
                                    newDb.putExtra("processIssueCount", "yes");
                                    newDb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(newDb);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                }
                                // Runs after every navigation branch, so the next issue of this
                                // type starts with empty values.
                                global.deleteSharedPref(global.getIssueTypeId());
                                // Online, the sync service is started right away; offline, the
                                // issue stays in the local database.
                                if (global.isNetworkAvailable()) {
                                    Global.StartServiceAccordingly(NewIssue.this);
                                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Issuehasbeensubmitted), Global.globalization("Issue")), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Warns that the issue will sync later and, when pending rows
                                    // exist, posts a notification with their count.
                                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.offlineissue), Global.globalization("Issue")), Toast.LENGTH_SHORT).show();
                                    ArrayList submittedData = Global.trakdDB.getIssueData();
                                    if (submittedData.size() > 0) {
                                        // With three pending rows the text reads "3 " plus the
                                        // globalized Issues plus " yet to be synced.Please turn on
                                        // your Internet".
                                        NotifyIssue(String.format("%s ", Global.globalization("Issues")), String.format(submittedData.size() + " %s yet to be synced.Please turn on your Internet", Global.globalization(getResources().getString(R.string.Issues))));

                                    }
                                }
                            }
                        }
                    } else {
                        global.checkSetting(NewIssue.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each due date button highlights itself in orange and resets the other two to the primary
        // color, so the orange one shows the source of duedate.
        btn_today.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current time in the server pattern as the due date; the label shows it
                // in mobtimeFormat12.
                duedate = global.getCurrTimeFormat(Global.svtimeFormat2);
                tv_labelduedate.setText("Due Date " + global.getCurrTimeFormat(Global.mobtimeFormat12));
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
            }
        });

        btn_tomorrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // addDays(1) is read back with Global.svtimeFormat2 on the next line, so that
                // pattern has to match what addDays returns.
                duedate = global.addDays(1);
                tv_labelduedate.setText("Due Date " + global.convertTimeFormat(duedate, Global.svtimeFormat2, Global.mobtimeFormat12));
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
            }
        });

        // Opens the bounded date picker; its OK button sets duedate.
        btn_anotherday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog();
            }
        });

        // Does nothing for single department users, whose department was preselected by
        // loadDepartmentChanges.
        ll_department.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!singleDeptUser) {
                    Intent deptSelect = new Intent(NewIssue.this, SelectDepartment.class);
                    startActivityForResult(deptSelect, CAPTUREDEPARTMENTCODE);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            }
        });

        // The extras ask SelectLocation to navigate back and not show location details; the result
        // arrives under CAPTURELOCATIONCODE.
        ll_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locSel = new Intent(NewIssue.this, SelectLocation.class);
                locSel.putExtra("navigate", "back");
                locSel.putExtra("displayLocDetails", "false");
                startActivityForResult(locSel, CAPTURELOCATIONCODE);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        ll_licence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLicence();
            }
        });


        // Together with the "Hours" default below, the initial due date is now plus 4 hours once
        // setDuedate runs.
        btnNumber.setText("4");
        btnNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item i has id i, order i + 1 and title days.get(i), giving 60 entries from 1 to
                // 60.
                PopupMenu popup = new PopupMenu(NewIssue.this, btnNumber);
                for (int i = 0; i < 60; i++) {
                    popup.getMenu().add(Menu.NONE, i, i + 1, "" + String.valueOf(days.get(i)));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getTitle();

                        // The chosen number becomes the button text, which setDuedate then parses
                        // as an integer.
                        btnNumber.setText(item.getTitle());
                        changegrammer();
                        setDuedate();

                        return false;
                    }
                });
                popup.show();

            }
        });

        // Defaults to "Hours", the first unit.
        btnValue.setText(Value.get(0));
        btnValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(NewIssue.this, btnValue);
                for (int i = 0; i < 2; i++) {
                    popup.getMenu().add(Menu.NONE, i, i + 1, "" + Value.get(i));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getTitle();

                        btnValue.setText(item.getTitle());
                        changegrammer();
                        setDuedate();

                        return false;
                    }
                });
                popup.show();

            }
        });


        // Preselects the department first; for an isComp "true" department this shows the date row
        // and sets duedate to null.
        loadDepartmentChanges();
        // Runs after loadDepartmentChanges, so duedate holds the number and unit value when the
        // form first appears.
        setDuedate();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A multi-image share sets share to true before the images are handled;
        // pupulateShareImages sets it back to false.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/") && getIntent().getType() != null && getIntent().getType().startsWith("image/")) {
                share = true;
                handleIncomingImages(getIntent(), MULTIIMAGESSELECTED);
            }
        }
        // A single shared image in EXTRA_STREAM goes to the first slot.
        if (getIntent().hasExtra(Intent.EXTRA_STREAM) && type.startsWith("image/")) {
            handleIncomingImages(getIntent(), SINGLEIMAGESELECTED);
        }

        // Runs last, so an image from the gallery extra is placed after any shared images.
        checkRaiseIssueFromGallery(getIntent());
    }

    // Loads the image passed in from the gallery, if the intent carries one.
    void checkRaiseIssueFromGallery(Intent intent) {
        // Only an extra equal to "true" triggers the load; "imagepath" must then hold the image's
        // URI string.
        if (intent.getExtras().getString("GalleryImage") != null) {
            if (intent.getExtras().getString("GalleryImage").equals("true")) {
                handleIncomingImageFromGallery(intent);
            }
        }
    }

    // Parses the gallery image path to a uri and puts it into the first image slot.
    void handleIncomingImageFromGallery(Intent intent) {
        // The image always goes to the first share slot under the "issuePicspath1" key.
        Uri imageUri = Uri.parse(intent.getExtras().getString("imagepath"));
        if (imageUri != null) {
            global.fromSelect = "false";
            global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
            // When global.defaultvalueSHare parses to 1 the next slot is "noview", so
            // pupulateShareImages shows the max images toast instead of revealing a second slot.
            if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                global.nextFocusedImage = "noview";
            } else {
                global.nextFocusedImage = "1";
            }
            global.imagepathview = "issuePicspath1";
            // Handle the single image
            pupulateShareImages(imageUri, global.CAPTURE_GALLERYPIC, global.imagepathview);
        }
    }

    // Handles images shared to the app, putting up to three of them into the image slots.
    int SINGLEIMAGESELECTED = 0, MULTIIMAGESSELECTED = 1;
    /**
     * Maps shared URIs onto up to three slots: index 0 goes to slot 1, index 1 to slot 2 when the
     * list has two or more, index 2 to slot 3 when it has three or more. With five shared images,
     * the last two are ignored.
     */
    void handleIncomingImages(Intent intent, int noOfImages) {
        Uri imageuri = null;
        ArrayList<Uri> imageUris = null;
        // Single share image -- call getParcelable on the Intent object
        if (noOfImages == SINGLEIMAGESELECTED) {
            imageuri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            // Multiple share images -- call getParcelableArrayListExtra on the
            // Intent object
            imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        // A non-null list means the multiple share path; otherwise the single URI, if any, is
        // used.
        if (imageUris != null) {
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    global.fromSelect = "false";
                    global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
                    if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                        global.nextFocusedImage = "noview";
                    } else {
                        global.nextFocusedImage = "1";
                    }
                    global.imagepathview = "issuePicspath1";
                    Uri temp = imageUris.get(i);
                    // Handle the single image
                    pupulateShareImages(temp, global.CAPTURE_GALLERYPIC, global.imagepathview);
                }

                // Slot 2 reveals slot "2" next unless defaultvalueSHare is 1.
                if (i == 1 && imageUris.size() > 1) {
                    global.fromSelect = "false";
                    global.CAPTURE_GALLERYPIC = global.ll_photoView2share.getId();
                    if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                        global.nextFocusedImage = "noview";
                    } else {
                        global.nextFocusedImage = "2";
                    }
                    global.imagepathview = "issuePicspath2";
                    Uri temp = imageUris.get(i);
                    // Handle the single image
                    pupulateShareImages(temp, global.CAPTURE_GALLERYPIC, global.imagepathview);
                }

                // The third slot is the last one, so its next slot is always "noview".
                if (i == 2) {
                    if (imageUris.size() > 2) {
                        global.fromSelect = "false";
                        global.CAPTURE_GALLERYPIC = global.ll_photoView3share.getId();
                        global.nextFocusedImage = "noview";
                        global.imagepathview = "issuePicspath3";
                        Uri temp = imageUris.get(i);
                        // Handle the single image
                        pupulateShareImages(temp, global.CAPTURE_GALLERYPIC, global.imagepathview);
                    }
                }
            }
        } else {
            // A single image follows the same setup as index 0 of the list.
            if (imageuri != null) {
                global.fromSelect = "false";
                global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
                if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                    global.nextFocusedImage = "noview";
                } else {
                    global.nextFocusedImage = "1";
                }
                global.imagepathview = "issuePicspath1";
                // Handle the single image
                pupulateShareImages(imageuri, global.CAPTURE_GALLERYPIC, global.imagepathview);
            }
        }
    }

    // Copies a shared image into the app's picture folder and shows it in the given slot.
    void pupulateShareImages(Uri imageuri, int layoutid, String imagepath) {
        // Decodes the image, writes a JPEG copy into the app's external pictures folder, shows it
        // in the slot with id layoutid, reveals the next slot and saves the copy's path in
        // issuePrefs under imagepath. Any failure shows the unabletosavephoto toast.
        Bitmap bitmap = null;
        String whatsapp = "whatsapp";
        try {
            // URIs containing the substring held in whatsapp are decoded straight from a content
            // stream instead of being resolved to a file path.
            if (imageuri.toString().contains(whatsapp)) {
                // A file URI that points into the app's own data directory is refused; content
                // URIs are opened directly.
                if ("file".equals(imageuri.getScheme()) && isInsideAppDataDir(imageuri.getPath())) {
                    throw new IOException("Unsupported image location");
                }
                InputStream istream = getContentResolver().openInputStream(imageuri);
                try {
                    bitmap = BitmapFactory.decodeStream(istream);
                } finally {
                    if (istream != null) {
                        istream.close();
                    }
                }
            } else {

                // Other URIs are resolved to a file path, which must not lie inside the app's data
                // directory.
                String path = global.getPath(getApplicationContext(), imageuri);
                if (isInsideAppDataDir(path)) {
                    throw new IOException("Unsupported image location");
                }
                File f = new File(path);
                // Decodes a sampled bitmap with the screen width used for both target dimensions,
                // to limit memory.
                bitmap = ImageUtility.decodeSampledBitmapFromPath(path, mSize.x, mSize.x);
                Matrix matrix = new Matrix();
                // Rotates by the EXIF orientation so the copy appears upright; 0 degrees gives an
                // unrotated copy of the same size.
                int orientation = global.getExifOrientation(path);
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Copies go to the storedpics_folder subfolder of the app's external pictures
            // directory.
            File filedirs = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
            boolean success = true;
            // If the folder cannot be created, success is false and the block below is skipped
            // without any message, since nothing is thrown.
            if (!filedirs.exists()) {
                success = filedirs.mkdirs();
            }
            if (success) {
                java.util.Date date = new java.util.Date();
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                // The name joins the second-level timestamp and the current milliseconds, so two
                // copies made within one second still get different names.
                File imagefile = new File(filedirs.getPath() + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");
                try {
                    imagefile.createNewFile();
                    FileOutputStream ostream = new FileOutputStream(imagefile);
                    try {
                        // A failed compress is turned into an IOException so that the outer catch
                        // shows the save error.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                ostream)) {
                            throw new IOException("Unable to write image");
                        }
                        ostream.flush();
                    } finally {
                        ostream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown after logging so that the outer catch shows the unabletosavephoto
                    // toast.
                    throw e;
                }
                String picturePath = imagefile.getPath();

                // A slot has a fixed layout: child 0 is the preview ImageView, child 1 holds the
                // local path and child 2 holds the upload URL.
                LinearLayout b = (LinearLayout) findViewById(layoutid);
                ImageView v = (ImageView) b.getChildAt(0);
                TextView attachment = (TextView) b.getChildAt(1);
                TextView attachmentserver = (TextView) b.getChildAt(2);
                File imgFile = new File(picturePath);
                // The upload URL comes from the copy's file name, the same way
                // getFilledCustomValues later derives its keys, so the two match.
                String serverurl = global.getImageUploadUrl(imagefile.getName());
                attachment.setText(picturePath);
                attachmentserver.setText(serverurl);
                Picasso.with(getApplicationContext()).load(imgFile).fit()
                        .into(v);

                //Then show next view according to its nextfocuseview id
                LinearLayout layout = (LinearLayout) findViewById(((ViewGroup) b.getParent()).getId());
                // nextFocusedImage is an index into the children of the slot's parent row; a
                // failed lookup is only logged.
                try {
                    if (!global.nextFocusedImage.matches("noview")) {
                        LinearLayout nextView = (LinearLayout) layout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                        global.loadNextImllView(nextView);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getFilledCustomValues reads keys of the form field id plus "path1" to "path3",
                // so "issuePicspath1" is picked up for a field whose _id is issuePics.
                issuePrefs.edit().putString(imagepath, picturePath).commit();
                // Cleared so that the next picker has to set its own target again.
                global.nextFocusedImage = null;
                global.imagepathview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
        // Reset even on failure, so a later gallery result reads getData() again.
        share = false;
    }

    /**
     * Preselects the department for a user with a single department, or the
     * originating department when the issue is raised from a flag.
     */
    public void loadDepartmentChanges() {
        // Either preselects the single permitted department for usertype "true" users, or
        // preselects the originating department for flag-raised issues; in all other cases the
        // picker is left open.
        ArrayList<HashMap<String, String>> deptmlist = new ArrayList<HashMap<String, String>>();
        String sitedata = null;

        // Reads the static Global.loginPref rather than this activity's loginprefs.
        if (Global.loginPref.getString("usertype", "nil").equals("true")) {

            String getPermission = Global.loginPref.getString("userid", "1");
            // A userid equal to "1", which is also the default when none is stored, skips
            // preselection.
            if (!getPermission.matches("1")) {
                sitedata = Global.trakdDB.getcurrentuserPerm(global.getSiteId()).get("departments");
                JSONArray jarr = null;
                try {
                    jarr = new JSONArray(sitedata);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jarr != null) {
                    // Exactly one permitted department is needed; zero or several leave the
                    // department unset and the picker enabled.
                    if (jarr.length() == 1) {
                        deptmlist = global.trakdDB.getDepartment(jarr.optString(0));
                        tv_department.setText(deptmlist.get(0).get("deptname"));
                        departmentId = deptmlist.get(0).get("deptid");
                        comp = deptmlist.get(0).get("isComp");
                        duedate = null;
                        singleDeptUser = true;


                        // For isComp "true" the date row replaces the number row; for empty or
                        // "false" the number row stays and setDuedate refills duedate; for null
                        // the assignee is cleared. Any other non-empty value such as "yes" leaves
                        // duedate null and both rows unchanged.
                        if (comp != null) {
                            if (!comp.isEmpty() && !comp.equals("false")) {
                                if (comp.equals("true")) {
                                    layoutdayandhour.setVisibility(View.GONE);
                                    datelayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                setDuedate();
                                layoutdayandhour.setVisibility(View.VISIBLE);
                                datelayout.setVisibility(View.GONE);
                            }
                        } else {
                            Log.i("deptseltdcomp", "" + deptmlist.get(0).get("isComp"));
                            tv_licence.setText("");
                            licenceId = null;
                        }

                    }
                }
            }
        } else {
            // For the flag path the department list from getDepartment must not be empty, since
            // its first entry is read; singleDeptUser stays false, so the user can still change
            // the department.
            if (RAISEISSUEFROMFLAG) {
                departmentId = originatedDeptId;
                deptmlist = global.trakdDB.getDepartment(departmentId);
                HashMap<String, String> hmap;
                hmap = deptmlist.get(0);
                tv_department.setText(hmap.get("deptname"));
                comp = hmap.get("isComp");
                duedate = null;
                tv_licence.setText("");
                licenceId = null;
                if (comp != null) {
                    if (!comp.isEmpty() && !comp.equals("false")) {
                        if (comp.equals("true")) {
                            layoutdayandhour.setVisibility(View.GONE);
                            datelayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setDuedate();
                        layoutdayandhour.setVisibility(View.VISIBLE);
                        datelayout.setVisibility(View.GONE);
                    }
                } else {
                    tv_licence.setText("");
                    licenceId = null;

                }
            }
        }
    }

    public void increaseRaiseIssueCount() {
        // The count is a string under the site id plus "raisedTodayCount"; a missing value reads
        // as "0", so the first issue stores "1" and a stored "4" becomes "5".
        Integer raisecount = Integer.valueOf(Global.appPref.getString(global.getSiteId() + "raisedTodayCount", "0"));
        raisecount = raisecount + 1;
        Global.appPref.edit().putString(global.getSiteId() + "raisedTodayCount", raisecount + "").commit();
    }

    /**
     * Switches the unit label between singular and plural: a number of "1" picks the day or hour
     * string, anything else the plural one, based on whether the current label contains "Day" or
     * "Hour".
     */
    void changegrammer() {
        if (btnNumber.getText().equals("1")) {
            if (btnValue.getText().toString().contains("Day")) {
                btnValue.setText(getResources().getString(R.string.day));
            } else if (btnValue.getText().toString().contains("Hour")) {
                btnValue.setText(getResources().getString(R.string.hour));
            }
        } else {
            if (btnValue.getText().toString().contains("Day")) {
                btnValue.setText(getResources().getString(R.string.days));
            } else if (btnValue.getText().toString().contains("Hour")) {
                btnValue.setText(getResources().getString(R.string.hours));
            }
        }
    }

    /**
     * Derives duedate from the number and unit buttons; with "4" and "Hours" it is addHours(4),
     * with "2" and "Days" it is addDays(2).
     */
    public void setDuedate() {
        if (btnValue.getText().toString().trim().equals("Days") || btnValue.getText().toString().trim().equals("Day")) {
            // btnNumber must hold a plain integer here, which the popup titles and the "4" default
            // give.
            duedate = global.addDays(Integer.parseInt(btnNumber.getText().toString()));
            Log.i("newDueDate", duedate);
        } else {
            duedate = global.addHours(Integer.parseInt(btnNumber.getText().toString()));
            Log.i("newDueDate", duedate);
        }
    }

    /**
     * Lists the users of the current site and department in a dialog and sets the assignee from
     * the row that is tapped.
     */
    public void changeLicence() {
        try {
            final ArrayList<Users> userList;
            final ArrayList<HashMap<String, String>> usersdata;
            // The query uses the current departmentId, so the list follows whatever department was
            // chosen last.
            usersdata = global.trakdDB.getUsersWithSiteIdDeptId(global.getSiteId(), departmentId);

            if (usersdata.size() > 0) {
                try {

                    if (usersdata.size() > 0) {
                        userList = new ArrayList<Users>();

                        // Users are built with name and id from each row and are marked "no" as
                        // current user for UserListAdapter.
                        for (int i = 0; i < usersdata.size(); i++) {
                            Users users = new Users();
                            users.setuserName(usersdata.get(i).get("name"));
                            users.setuserid(usersdata.get(i).get("userid"));
                            users.setCurrentuser("no");
                            userList.add(users);
                        }


                        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogView = inflater.inflate(R.layout.dialog_list_names, null);
                        builder.setView(dialogView);
                        builder.setCancelable(true);
                        TextView title = (TextView) dialogView.findViewById(R.id.dialogHeader);
                        title.setText(getResources().getString(R.string.assignuser));
                        title.setTypeface(global.typefacebold);
                        ListView list = (ListView) dialogView.findViewById(R.id.dialogList);
                        list.setAdapter(new UserListAdapter(NewIssue.this, userList));
                        final AlertDialog usersList = builder.create();
                        // Choosing a row closes the dialog and keeps both the display name and the
                        // user id; licenceId is what storeRecord saves.
                        list.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                usersList.dismiss();
                                tv_licence.setText(userList.get(pos).getuserName());
                                licenceId = userList.get(pos).getuserid();
                            }
                        });

                        usersList.show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows deptList in a dialog; deptList has to be filled by loadDataList first, otherwise a "No
     * Departments Found" toast appears.
     */
    public void changeDepartment() {
        try {

            if (deptList.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_list_names, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                TextView title = (TextView) dialogView.findViewById(R.id.dialogHeader);
                title.setText("Select Department");
                ListView list = (ListView) dialogView.findViewById(R.id.dialogList);
                list.setAdapter(new DeptListAdapter(NewIssue.this, deptList));
                final AlertDialog departmentList = builder.create();
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        departmentList.dismiss();
                    }
                });

                departmentList.show();
            } else {
                Toast.makeText(getApplicationContext(), "No Departments Found", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The allowed range runs from today to today plus 12 months and 5 days; from the 10th of a
     * month the last allowed day is the 15th of the same month one year later.
     */
    public void dateDialog() {
        Calendar mcurrentDate = Calendar.getInstance();
        final int minYear = mcurrentDate.get(Calendar.YEAR);
        final int minMonth = mcurrentDate.get(Calendar.MONTH);
        final int minDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // Cloned so that moving the maximum does not change the minimum taken from mcurrentDate.
        final Calendar maxDate = (Calendar) mcurrentDate.clone();
        maxDate.add(Calendar.MONTH, 12);
        maxDate.add(Calendar.DAY_OF_MONTH, 5);
        final int maxYear = maxDate.get(Calendar.YEAR);
        final int maxMonth = maxDate.get(Calendar.MONTH);
        final int maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);

        LayoutInflater inflater = getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.dialog_date, null);
        builder.setView(alertView);
        builder.setTitle(getResources().getString(R.string.selectdate));

        final DatePicker dp = (DatePicker) alertView.findViewById(R.id.datePicker1);
        // The picker starts on today, and the listener pushes any earlier date back to the minimum
        // and any later one forward to the maximum.
        dp.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                if (year < minYear)
                    view.updateDate(minYear, minMonth, minDay);

                if (monthOfYear < minMonth && year == minYear)
                    view.updateDate(minYear, minMonth, minDay);

                if (dayOfMonth < minDay && year == minYear && monthOfYear == minMonth)
                    view.updateDate(minYear, minMonth, minDay);

                // A later year, or a later month in the maximum year, is clamped to the maximum
                // date.
                if (year > maxYear || (monthOfYear > maxMonth && year == maxYear))
                    view.updateDate(maxYear, maxMonth, maxDay);

                if (dayOfMonth > maxDay && year == maxYear && monthOfYear == maxMonth)
                    view.updateDate(maxYear, maxMonth, maxDay);

            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar newtime = Calendar.getInstance();
                // The chosen day is set to 23:59, so the issue is due at the end of that day.
                newtime.set(year, month, day, 23, 59);

                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(Global.mobtimeFormat5);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(Global.svtimeFormat2);
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(Global.mobtimeFormat9);
                java.util.Date date = null;

                // Formatting and then parsing with mobtimeFormat9 keeps only the fields that
                // pattern holds before the value is formatted into Global.svtimeFormat2.
                duedate = simpleDateFormat3.format(newtime.getTime());

                try {
                    date = simpleDateFormat3.parse(duedate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                duedate = simpleDateFormat2.format(date);
                SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat(Global.mobtimeFormat12);
                // Both the label and the button show the chosen day in mobtimeFormat12 after the
                // duedatestr prefix.
                tv_labelduedate.setText(getResources().getString(R.string.duedatestr) + simpleDateFormat4.format(newtime.getTime()));
                btn_anotherday.setText(getResources().getString(R.string.duedatestr) + simpleDateFormat4.format(newtime.getTime()));
                dialog.dismiss();
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.orangeissues));
            }
        });


        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * The home item goes through the same cancel confirmation as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving; issuePrefs is not cleared here, so entered values stay stored for the
     * next issue of this type.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
        builder.setTitle(String.format(String.format("%s", Global.globalization("Issue"))));
        builder.setMessage(getResources().getString(R.string.doyouwantocancel));
        // Yes closes the screen with the ltor/rtol transition; No keeps the form open.
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches on request code. The camera, video or document, and gallery codes are also used
     * as the view ids of their target slots, so each must match a slot in the current layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Camera result: the returned path is shown in the slot and stored, provided the file
            // is at most 10 MB.
            if (requestCode == global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                    && resultCode == Activity.RESULT_OK) {

                try {
                    // The path comes straight from the returned URI, with no content resolver
                    // involved.
                    String path = data.getData().getPath();
                    // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE serves as the slot's view id here as
                    // well as the request code.
                    LinearLayout b = (LinearLayout) findViewById(global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    ImageView v = (ImageView) b.getChildAt(0);
                    TextView attachment = (TextView) b.getChildAt(1);
                    TextView attachmentserver = (TextView) b.getChildAt(2);
                    File file = new File(path);
                    // The size is in megabytes from whole kilobytes. For example, 11,400,000 bytes
                    // gives 11132 KB and then about 10.87, which fails the check below.
                    float file_size = Integer.parseInt(String.valueOf(file.length() / 1024)) / 1024f;
                    // The check is inclusive, so a file of exactly 10.0 MB is accepted.
                    if (file_size <= 10) {
                        String serverurl = global.getImageUploadUrl(file.getName());
                        attachment.setText(path);
                        attachmentserver.setText(serverurl);
                        Picasso.with(getApplicationContext()).load(file).fit()
                                .into(v);
                        //Then show next view according to its nextfocuseview id
                        LinearLayout layout = (LinearLayout) findViewById(((ViewGroup) b.getParent()).getId());
                        // Reveals the slot at index nextFocusedImage in the parent row, or shows
                        // the max images toast when it is "noview".
                        if (!global.nextFocusedImage.matches("noview")) {
                            LinearLayout nextView = (LinearLayout) layout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                            global.loadNextImllView(nextView);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                        }
                        // For an issue raised from a report field, the path is also stored in the
                        // report's prefs under Global.reportimagepathview.
                        if (Global.reportimagepathview != null && reportPrefs != null)
                            reportPrefs.edit().putString(Global.reportimagepathview, path).commit();
                        // Saved under the key chosen when the picker was opened, which
                        // getFilledCustomValues reads on submit.
                        issuePrefs.edit().putString(global.imagepathview, path).commit();
                        global.nextFocusedImage = null;
                        global.imagepathview = null;
                    } else {
                        Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the file at the returned path is deleted, so a broken capture is
                    // not left behind.
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }
            } else {
                // Video or document result: the file must exist with at least 1 KB and at most 10
                // MB; the preview is a video icon.
                if (requestCode == global.CAPTURE_Video_orDoc_REQUEST_CODE
                        && resultCode == Activity.RESULT_OK) {

                    try {
                        Uri uri = data.getData();
                        // Unlike the camera branch, the URI is resolved to a file path through
                        // global.getPath.
                        String path = global.getPath(getApplicationContext(), uri);
                        LinearLayout b = (LinearLayout) findViewById(global.CAPTURE_Video_orDoc_REQUEST_CODE);
                        ImageView v = (ImageView) b.getChildAt(0);
                        TextView attachment = (TextView) b.getChildAt(1);
                        TextView attachmentserver = (TextView) b.getChildAt(2);
                        File file = new File(path);
                        // Whole kilobytes, so a file of 800 bytes gives 0 and is reported as not
                        // found.
                        long check_size = file.length() / 1024;
                        float file_size = Integer.parseInt(String.valueOf(check_size)) / 1024f;
                        if (check_size != 0) {
                            if (file_size <= 10) {
                                // The upload name is the part after the last slash with spaces
                                // removed and then URI-encoded; "my report.pdf" gives
                                // "myreport.pdf".
                                String filename = path.substring(path.lastIndexOf("/") + 1);
                                String filenamecorrect = Uri.encode(filename.replace(" ", "")).trim().replace(" ", "");
                                String serverurl = global.getImageUploadUrl(filenamecorrect);
                                attachment.setText(path);
                                attachmentserver.setText(serverurl);
                                v.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
                                //Then show next view according to its nextfocuseview id
                                LinearLayout layout = (LinearLayout) findViewById(((ViewGroup) b.getParent()).getId());
                                if (!global.nextFocusedImage.matches("noview")) {
                                    LinearLayout nextView = (LinearLayout) layout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                                    global.loadNextImllView(nextView);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                                }
                                if (Global.reportimagepathview != null && reportPrefs != null)
                                    reportPrefs.edit().putString(Global.reportimagepathview, path).commit();
                                issuePrefs.edit().putString(global.imagepathview, path).commit();
                                global.nextFocusedImage = null;
                                global.imagepathview = null;
                            } else {
                                Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Filenotfound), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (data != null) {
                            String path = data.getData().getPath();
                            // Only files inside the app's data directory are deleted on failure,
                            // so the user's original file is kept.
                            if (path != null && isInsideAppDataDir(path)) {
                                File file = new File(path);
                                file.delete();
                            }
                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    }
                } else if (requestCode == 1024 && resultCode == RESULT_OK) {
                    // File picker result: it fills the same slot as the video or document branch
                    // and picks the icon from the file extension.
                    try {
                        // The last picked file is the one used
                        ArrayList<NormalFile> pickedFiles = data.getParcelableArrayListExtra("ResultPickFILE");
                        String path = "";
                        // Each picked file overwrites path, so only the last one is attached.
                        for (NormalFile pickedFile : pickedFiles) {
                            path = pickedFile.getPath();
                        }
                        // The target slot is the one with id
                        // global.CAPTURE_Video_orDoc_REQUEST_CODE, so that field must be set
                        // before the picker opens.
                        LinearLayout b = (LinearLayout) findViewById(global.CAPTURE_Video_orDoc_REQUEST_CODE);
                        ImageView v = (ImageView) b.getChildAt(0);
                        TextView attachment = (TextView) b.getChildAt(1);
                        TextView attachmentserver = (TextView) b.getChildAt(2);
                        float file_size = Integer.parseInt(String.valueOf(new File(path).length() / 1024)) / 1024f;
                        if (file_size <= 10) {
                            String filename = path.substring(path.lastIndexOf("/") + 1);
                            String filenamecorrect = Uri.encode(filename.replace(" ", "")).trim().replace(" ", "");
                            String serverurl = global.getImageUploadUrl(filenamecorrect);
                            attachment.setText(path);
                            attachmentserver.setText(serverurl);
                            // The icon is chosen from the extension of the server URL.
                            chaneIconAttachemnt(v, serverurl);
                            //Then show next view according to its nextfocuseview id
                            LinearLayout layout = (LinearLayout) findViewById(((ViewGroup) b.getParent()).getId());
                            if (!global.nextFocusedImage.matches("noview")) {
                                LinearLayout nextView = (LinearLayout) layout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                                global.loadNextImllView(nextView);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                            }
                            if (Global.reportimagepathview != null && reportPrefs != null)
                                reportPrefs.edit().putString(Global.reportimagepathview, path).commit();
                            issuePrefs.edit().putString(global.imagepathview, path).commit();
                            global.nextFocusedImage = null;
                            global.imagepathview = null;
                        } else {
                            Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (data != null) {
                            String path = data.getData().getPath();
                            if (path != null) {
                                File file = new File(path);
                                file.delete();
                            }
                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    }
                } else {
                    // Gallery result: decoded and copied like pupulateShareImages, with the slot
                    // taken from global.CAPTURE_GALLERYPIC.
                    if (requestCode == global.CAPTURE_GALLERYPIC
                            && resultCode == Activity.RESULT_OK) {
                        try {
                            Uri selectedImage;
                            // During a share the URI is read from EXTRA_STREAM of the result;
                            // otherwise it comes from getData().
                            if (share) {
                                selectedImage = data.getParcelableExtra(Intent.EXTRA_STREAM);
                            } else {
                                selectedImage = data.getData();
                            }
                            Bitmap bitmap = null;
                            String whatsapp = "whatsapp";
                            // Same decode rules as pupulateShareImages: stream decoding for the
                            // marker substring, otherwise path decoding with sampling and EXIF
                            // rotation, and locations inside the app's data directory are refused.
                            if (selectedImage.toString().contains(whatsapp)) {
                                if ("file".equals(selectedImage.getScheme()) && isInsideAppDataDir(selectedImage.getPath())) {
                                    throw new IOException("Unsupported image location");
                                }
                                InputStream istream = getContentResolver().openInputStream(selectedImage);
                                try {
                                    bitmap = BitmapFactory.decodeStream(istream);
                                } finally {
                                    if (istream != null) {
                                        istream.close();
                                    }
                                }
                            } else {

                                String path = global.getPath(getApplicationContext(), selectedImage);
                                if (isInsideAppDataDir(path)) {
                                    throw new IOException("Unsupported image location");
                                }
                                File f = new File(path);
                                bitmap = ImageUtility.decodeSampledBitmapFromPath(path, mSize.x, mSize.x);
                                Matrix matrix = new Matrix();
                                int orientation = global.getExifOrientation(path);
                                matrix.postRotate(orientation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                            // The copy is written to the same folder and under the same naming
                            // scheme as shared images.
                            File filedirs = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
                            boolean success = true;
                            if (!filedirs.exists()) {
                                success = filedirs.mkdirs();
                            }
                            if (success) {
                                java.util.Date date = new java.util.Date();
                                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                                File imagefile = new File(filedirs.getPath() + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");
                                try {
                                    imagefile.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(imagefile);
                                    try {
                                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                                ostream)) {
                                            throw new IOException("Unable to write image");
                                        }
                                        ostream.flush();
                                    } finally {
                                        ostream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                                String picturePath = imagefile.getPath();

                                LinearLayout b = (LinearLayout) findViewById(global.CAPTURE_GALLERYPIC);
                                ImageView v = (ImageView) b.getChildAt(0);
                                TextView attachment = (TextView) b.getChildAt(1);
                                TextView attachmentserver = (TextView) b.getChildAt(2);
                                File imgFile = new File(picturePath);
                                String serverurl = global.getImageUploadUrl(imagefile.getName());
                                attachment.setText(picturePath);
                                attachmentserver.setText(serverurl);
                                Picasso.with(getApplicationContext()).load(imgFile).fit()
                                        .into(v);

                                //Then show next view according to its nextfocuseview id
                                LinearLayout layout = (LinearLayout) findViewById(((ViewGroup) b.getParent()).getId());
                                try {
                                    if (!global.nextFocusedImage.matches("noview")) {
                                        LinearLayout nextView = (LinearLayout) layout.getChildAt(Integer.parseInt(global.nextFocusedImage));
                                        global.loadNextImllView(nextView);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The stored path is the copy, not the gallery original.
                                if (Global.reportimagepathview != null && reportPrefs != null)
                                    reportPrefs.edit().putString(Global.reportimagepathview, picturePath).commit();
                                issuePrefs.edit().putString(global.imagepathview, picturePath).commit();
                                global.nextFocusedImage = null;
                                global.imagepathview = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (data != null) {
                                String path = data.getData().getPath();
                                if (path != null && isInsideAppDataDir(path)) {
                                    File file = new File(path);
                                    file.delete();
                                }
                            }
                            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                        }
                        // Reset after every gallery result, whether it succeeded or failed.
                        share = false;
                    } else {
                        // Takes the name, id and code of the chosen location; locId is what
                        // storeRecord saves as "locationcode".
                        if (requestCode == CAPTURELOCATIONCODE
                                && resultCode == Activity.RESULT_OK) {
                            try {
                                locName = data.getStringExtra("locName");
                                locId = data.getStringExtra("locId");
                                locCode = data.getStringExtra("locCode");
                                tv_location.setText(locName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (requestCode == CAPTUREDEPARTMENTCODE && resultCode == Activity.RESULT_OK) {

                            // A new department resets the due date and the assignee, because both
                            // depend on the department.
                            tv_department.setText(data.getStringExtra("deptName"));
                            departmentId = data.getStringExtra("deptId");
                            comp = data.getStringExtra("isComp");
                            // With duedate null, an isComp "true" department needs a date from the
                            // picker before storeRecord accepts the issue.
                            duedate = null;
                            tv_licence.setText("");
                            licenceId = null;



                            // Same isComp rules as in loadDepartmentChanges.
                            if (comp != null) {
                                if (!comp.isEmpty() && !comp.equals("false")) {
                                    if (comp.equals("true")) {
                                        layoutdayandhour.setVisibility(View.GONE);
                                        datelayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    setDuedate();
                                    layoutdayandhour.setVisibility(View.VISIBLE);
                                    datelayout.setVisibility(View.GONE);
                                }
                            } else {
                                Log.i("deptseltdcomp", data.getStringExtra("isComp"));
                                tv_licence.setText("");
                                licenceId = null;

                            }

                        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                            // OK starts location tracking and clears isGpsOff; cancel stores 0.0
                            // coordinates and leaves isGpsOff true.
                            switch (resultCode) {
                                case Activity.RESULT_OK:
                                    Log.i("location", "User chose to make required location settings changes.");
                                    LocationTracker tracker = new LocationTracker(this, this);
                                    tracker.startLocating();
                                    isGpsOff = false;
                                    break;
                                case Activity.RESULT_CANCELED:
                                    Log.i("location", "User chose not to make required location settings changes.");
                                    // "0.0" is the same fallback that storeRecord uses when
                                    // isGpsOff is true.
                                    prefs1.edit().putString("latitude", "0.0").commit();
                                    prefs1.edit().putString("longitude", "0.0").commit();
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last dot with dots removed, such as "pdf" for "a/b/file.pdf" or
     * "gz" for "x.tar.gz"; null or empty gives "". A non-empty value must contain a dot, since
     * substring(-1) throws otherwise.
     */
    public static String getMimeTypenew(String url) {
        String extension = "";

        if (url != null && !url.isEmpty()) {
            extension = url.substring(url.lastIndexOf("."));
        }

        extension = extension.replace(".", "");
        return extension;

    }

    /**
     * Picks a document icon from the extension; an empty path leaves the view unchanged.
     */
    void chaneIconAttachemnt(ImageView v, String attachemntPath) {
        if (!attachemntPath.isEmpty()) {
            String type = getMimeTypenew(attachemntPath);
            // The checks use contains and run in order, so "docx" gets the doc icon and "xlsx"
            // matches "xls". Anything unmatched, images included, gets the video icon.
            if (type.contains("doc")) {
                v.setImageResource(R.drawable.issue_doc);
            } else if (type.contains("txt")) {
                v.setImageResource(R.drawable.issue_txt);
            } else if (type.contains("ppt")) {
                v.setImageResource(R.drawable.issue_ppt);
            } else if (type.contains("pdf")) {
                v.setImageResource(R.drawable.issue_pdf);
            } else if (type.contains("xls") || type.contains("xlsx") || type.contains("csv")) {
                v.setImageResource(R.drawable.issue_xls);
            } else {
                v.setImageResource(R.drawable.issue_vid);
            }
        }
    }

    /**
     * Short toast shown when an attachment cannot be saved.
     */
    public void displayExceptionMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // Tells whether a file path resolves into the app's own data directory.
    private boolean isInsideAppDataDir(String path) throws IOException {
        if (path == null) {
            return false;
        }
        // Both sides are made canonical so that ".." parts and symbolic links resolve before they
        // are compared.
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adding the separator keeps a sibling directory whose name merely starts with the data
        // directory's name from counting as inside it.
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Appends every department from the database to deptList as a Department marked "no" as
     * current; calling it twice lists each department twice. Failures are only logged.
     */
    public void loadDataList() {

        try {
            ArrayList<HashMap<String, String>> deptlist = global.trakdDB.getAllDepartments();
            for (HashMap<String, String> map : deptlist) {
                Department dept = new Department();
                dept.setdeptid(map.get("deptid"));
                dept.setdeptName(map.get("deptname"));
                dept.setCurrentdept("no");
                deptList.add(dept);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one object per field definition with _id, label, type and value, and stores the array
     * text in customValues. If a required field is empty it shows a toast, sets customValues and
     * imageData to null and returns early.
     */
    public void getFilledCustomValues(JSONArray fieldsArr, String currentissueid) {
        try {
            // Objects are added in the same order as fieldsArr.
            JSONArray filledDataArr = new JSONArray();
            for (int i = 0; i < fieldsArr.length(); i++) {
                JSONObject jobs = new JSONObject();
                jobs = fieldsArr.optJSONObject(i);
                JSONObject fieldObj = new JSONObject();
                String id = jobs.optString("_id");
                String label = jobs.optString("label");
                String type = jobs.optString("type");
                try {
                    fieldObj.put("_id", id);
                    fieldObj.put("label", label);
                    fieldObj.put("type", type);

                    // Picture and signature fields store a JSON array of upload URLs, and their
                    // local paths go into imageData for storeImageData.
                    if (type.matches("picture") || type.matches("signature")) {
                        JSONArray imglist = new JSONArray();
                        // The first slot decides whether the field counts as filled: a missing
                        // value or "NotSaved" makes it empty, even when path2 or path3 hold
                        // images.
                        if (!issuePrefs.getString(id + "path1", "no").matches("no") && !issuePrefs.getString(id + "path1", "no").matches("NotSaved")) {
                            //Get Image path
                            if (!issuePrefs.getString(id + "path1", "no").matches("no")) {
                                File imgFile = new File(issuePrefs.getString(id + "path1", ""));
                                String key = global.getImageUploadUrl(imgFile.getName());
                                imglist.put(key);
                                imageData.add(issuePrefs.getString(id + "path1", ""));
                            }

                            // Signatures have one slot; pictures also read path2 and path3, and
                            // for those only "no" counts as missing.
                            if (type.matches("picture")) {
                                if (!issuePrefs.getString(id + "path2", "no").matches("no")) {
                                    File imgFile = new File(issuePrefs.getString(id + "path2", ""));
                                    String key = global.getImageUploadUrl(imgFile.getName());
                                    imglist.put(key);
                                    imageData.add(issuePrefs.getString(id + "path2", ""));
                                }
                                if (!issuePrefs.getString(id + "path3", "no").matches("no")) {
                                    File imgFile = new File(issuePrefs.getString(id + "path3", ""));
                                    String key = global.getImageUploadUrl(imgFile.getName());
                                    imglist.put(key);
                                    imageData.add(issuePrefs.getString(id + "path3", ""));
                                }
                            }
                            // For a picture with images in slots 1 and 3 the value holds two URLs
                            // in slot order.
                            fieldObj.put("value", imglist);
                        } else {
                            // A field counts as required when its "required" key is true; a
                            // required empty image field ends the whole build.
                            if ((jobs.toString().contains("required")) && (jobs.optBoolean("required") == true)) {
                                Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                                imageData = null;
                                customValues = null;
                                fieldObj = null;
                                return;
                            } else {
                                fieldObj.put("value", "");
                            }
                        }
                    } else {
                        //If the value is not present then we will set ""
                        if (!id.matches("issueName") && !id.matches("dueDate")) {
                            // Fields other than issueName and dueDate read their value from
                            // issuePrefs, with "noValue" marking a missing entry.
                            String svVal = issuePrefs.getString(id, "noValue");
                            if (issuePrefs.getString(id, "noValue").matches("noValue")) {
                                if ((jobs.toString().contains("required")) && (jobs.optBoolean("required") == true)) {
                                    Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                                    imageData = null;
                                    customValues = null;
                                    fieldObj = null;
                                    // Scrolls to the view whose id equals the field's index i, so
                                    // rows are expected to carry their index as id.
                                    View requestview = (View) findViewById(i);
                                    requestview.getParent().requestChildFocus(requestview, requestview);
                                    return;
                                } else {
                                    fieldObj.put("value", "");
                                }
                            } else {
                                // Dates are converted from mobtimeFormat4, and date-times from
                                // mobtimeFormat11, into the server pattern; other types are copied
                                // as stored.
                                if (currentissueid.matches(global.getIssueTypeId())) {
                                    if (type.matches("date")) {
                                        fieldObj.put("value", global.convertTimeFormat(issuePrefs.getString(id, ""), Global.mobtimeFormat4, Global.svtimeFormat2));
                                    } else if (type.matches("datetime")) {
                                        fieldObj.put("value", global.convertTimeFormat(issuePrefs.getString(id, ""), Global.mobtimeFormat11, Global.svtimeFormat2));
                                    } else {
                                        fieldObj.put("value", issuePrefs.getString(id, ""));
                                    }
                                } else {
                                    fieldObj.put("value", issuePrefs.getString(id, ""));
                                }
                            }
                        } else if (id.matches("issueName")) {
                            // The issue name comes from the text view, not from issuePrefs.
                            fieldObj.put("value", tv_name.getText().toString());
                        } else if (id.matches("dueDate")) {
                            // The due date is the current duedate, which may be null when no date
                            // has been chosen; storeRecord checks that afterwards.
                            fieldObj.put("value", duedate);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                filledDataArr.put(fieldObj);
            }
            // Only reached when no required field was missing; an exception in the loop leaves
            // customValues as it was.
            customValues = filledDataArr + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////Location Settings Request/////////////////////////////////////////////////////////
    private void displayLocationSettingsRequest(Activity context) {
        // Connects to Google Play services, checks the location settings against a default
        // request, and handles the outcome in the callback below.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // The client is disconnected in the callback once a result arrives.
        googleApiClient.connect();

        boolean gpsEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        LocationRequest locationRequest = LocationRequest.create();


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Success starts location tracking, resolution required asks the user, and
                // unavailable settings store 0.0 coordinates; both of the latter set isGpsOff to
                // true.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("Location", "All location settings are satisfied.");
                        LocationTracker tracker = new LocationTracker(NewIssue.this, NewIssue.this);
                        tracker.startLocating();
                        isGpsOff = false;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("Location", "Location settings are not satisfied. Show the user a dialog to " + "upgrade location settings ");
                        isGpsOff = true;
                        try {
                            // The user's answer comes back to onActivityResult under
                            // REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(NewIssue.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i("Location", "Location settings are inadequate, and cannot be fixed here. Dialog " + "not created.");
                        SharedPreferences prefs = getSharedPreferences("Traking", 0);
                        prefs.edit().putString("latitude", "0.0").commit();
                        prefs.edit().putString("longitude", "0.0").commit();
                        isGpsOff = true;
                        break;
                }
                // Disconnecting after any status releases the client made for this check.
                googleApiClient.disconnect();
            }
        });
    }


    /****
     * Method to store the issue details in local DB
     * @param values
     * @param typeId
     */
    public Boolean storeRecord(String values, String typeId, Activity c) {
        // Returns false without saving when a fixed field is missing, and true once the row has
        // been inserted.
        Boolean valueStored = false;


        // Checks run in the order name, location, department, due date, and the first one that
        // fails is the only toast shown.
        if (tv_name.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.enterissuename), Global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return valueStored;
        } else if (locId == null) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.enterissuelocation), Global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return valueStored;
        } else if (departmentId == null) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.assignadept), Global.globalization("department")), Toast.LENGTH_SHORT).show();
            return valueStored;
        } else if (duedate == null) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.selectduedatew), Global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return valueStored;
        } else {
            try {
                HashMap<String, String> issueData = new HashMap<String, String>();
                String latitude = null;
                String longitude = null;

                // Coordinates come from Global unless the settings check or the dialog left
                // isGpsOff true.
                if (isGpsOff) {
                    latitude = "0.0";
                    longitude = "0.0";
                } else {
                    latitude = global.getLatitude() + "";
                    longitude = global.getLongitude() + "";
                }

                // Cell data defaults to 0 and stays 0 for any value that could not be read.
                int mcc = 0, mnc = 0, cellid = 0, lac = 0;
                try {

                    TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                    String networkOperator = manager.getNetworkOperator();

                    if (networkOperator != null) {
                        // The operator string is MCC then MNC; "310260" gives mcc 310 and mnc 260.
                        // An empty string throws here, so mnc and the cell fields keep 0.
                        mcc = Integer.parseInt(networkOperator.substring(0, 3));
                        mnc = Integer.parseInt(networkOperator.substring(3));
                    }

                    // A cell location that is not a GsmCellLocation throws on the cast; mcc and
                    // mnc read before that are kept.
                    GsmCellLocation cellLocation = (GsmCellLocation) manager.getCellLocation();
                    cellid = cellLocation.getCid();
                    lac = cellLocation.getLac();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "locationcode" stores locId, not locCode.
                issueData.put("uid", issueUid);
                issueData.put("issuetypeid", typeId);
                issueData.put("departmentid", departmentId);
                issueData.put("locationcode", locId);
                issueData.put("customdata", values);

                String currentTime = null;
                currentTime = (global.getCurrTimeFormat(Global.svtimeFormat2));
                issueData.put("time", currentTime);
                issueData.put("reportlat", latitude);
                issueData.put("reportlng", longitude);
                issueData.put("lac", lac + "");
                issueData.put("cid", cellid + "");
                issueData.put("mcc", mcc + "");
                issueData.put("mnc", mnc + "");

                // A transaction id from Global is stored with each issue; licenceId may be null
                // when no assignee is picked.
                String txnid = global.getTxnId();
                issueData.put("txnid", txnid);
                issueData.put("licenceid", licenceId);

                issueData.put("siteId", siteId);

                JSONObject obj = new JSONObject();
                // Flag-raised issues carry their origin as JSON text under "flagobj"; other issues
                // have no such entry.
                if (RAISEISSUEFROMFLAG) {
                    obj.put("scheduleName", scheduleName);
                    obj.put("checklistName", checklistName);
                    obj.put("questionName", questionName);
                    obj.put("reportTypeId", reportTypeIdFlagissue);
                    obj.put("scheduleId", scheduleId);
                    obj.put("parentReportId", parentReportId);
                    obj.put("questionId", questionId);
                    obj.put("originatedDeptId", originatedDeptId);
                    issueData.put("flagobj", obj + "");

                }
                // valueStored turns true only after the insert returns.
                global.trakdDB.insertIssueData(issueData);
                valueStored = true;
                // Records the new issue's uid against the report field so that the report can
                // refer to this issue.
                if (Global.reporttypeissueid != null && Global.reportfieldid != null && reportPrefs != null) {
                    reportPrefs.edit().putString(Global.reportfieldid + "issueid", issueUid).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returns whatever valueStored holds at that point, so a failure after the insert
                // still reports true.
                return valueStored;
            }
        }
        return valueStored;
    }

    /**
     * Queues each attachment path for upload: png, jpg and jpeg files go to insertMedia, any other
     * extension to insertlargeMedia with msguid "dumy".
     */
    public void storeImageData(ArrayList<String> imagedata) {
        HashMap<String, String> imgMap = new HashMap<String, String>();
        for (int i = 0; i < imagedata.size(); i++) {
            // Entries equal to "nil" are skipped.
            if (!imagedata.get(i).matches("nil")) {
                // The extension test uses contains, so "jpeg" also matches the "jpg" check.
                if (getMimeTypenew(imagedata.get(i)).contains("png") || getMimeTypenew(imagedata.get(i)).contains("jpg") || getMimeTypenew(imagedata.get(i)).contains("jpeg")) {
                    imgMap.put("mediafile", imagedata.get(i));
                    global.trakdDB.insertMedia(imgMap);
                } else {
                    // Non-image files such as documents and videos go to the large media table.
                    imgMap.put("mediafile", imagedata.get(i));
                    imgMap.put("msguid", "dumy");
                    global.trakdDB.insertlargeMedia(imgMap);
                }
            }
        }
    }

    /**
     * This will be called when we have pending issue to be processed.
     *
     * @param tittle
     * @param msg
     */
    private void NotifyIssue(String tittle, String msg) {
        // The notification opens whatever screen startLoginActivityAccordingly picks, in a cleared
        // task.
        NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent i = Global.startLoginActivityAccordingly(this);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code and the notification id are both 692, so a newer pending notice
        // replaces the earlier one instead of stacking, and FLAG_UPDATE_CURRENT keeps the intent
        // current.
        PendingIntent pi = PendingIntent.getActivity(this, 692, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this).setContentTitle(tittle).setContentText(msg).setTicker(msg).setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pi);
        builder.setSmallIcon(R.drawable.notification_icon);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            builder.setSmallIcon(R.drawable.notification_icon);
        }
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        // From Android O on, a notification needs a channel, which Global.getNotificationChannel
        // provides.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationChannel(m, builder);
        }
        m.notify(692, builder.build());
    }

    /**
     * True while a multi-image share is being handled; the gallery branch then reads EXTRA_STREAM
     * from the result instead of getData().
     */
    boolean share = false;

    /**
     * Reports the foreground state to Global every time the screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    /**
     * Paired with onResume, so Global sees the app as in the background while this screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    public void onLocationDetected(android.location.Location location) {

    }

    /**
     * Shows the text with a red " *" appended to mark a required field.
     */
    public void setRequiredText(String simpleText, TextView textView) {
        SpannableStringBuilder spnbldr = new SpannableStringBuilder();
        spnbldr.append(simpleText);
        // The span covers only the two appended characters; for "ISSUE NAME", of length 10, it
        // runs from 10 to 12.
        int start = simpleText.length();
        spnbldr.append(" *");
        int stop = spnbldr.length();
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
        spnbldr.setSpan(fcs, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spnbldr);
    }
}
