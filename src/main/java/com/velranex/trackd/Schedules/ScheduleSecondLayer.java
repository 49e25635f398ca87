/*
 * Shows the time slots of one schedule for one chosen day and lets the user act on a slot.
 * onCreate reads the intent extras (schedule id, date, site, department, filter keyword) into
 * fields. Every onResume reloads the slots from the local database on a worker thread, then posts
 * mUpdateResults to the main-thread handler, which fills the list or shows the empty message. A
 * tap on a slot checks the user type, department access, the day, the slot's time window and
 * location permission. It then opens a new checklist directly, starts the barcode scanner first,
 * or opens the submitted checklist. The scanner result comes back through onActivityResult, and
 * processLocCode compares it with the location code stored at tap time before the checklist opens.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Adapter.ScheduleSecondLayerAdapter;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class ScheduleSecondLayer extends AppCompatActivity {
    ScheduleSecondLayerAdapter adapter;
    ListView lvLocations;
    private ArrayList<HashMap<String, String>> offlineRepDataList;
    private ArrayList<HashMap<String, String>> onlineRepDataList;
    /**
     * Created as the activity is built, so it is bound to the main thread's looper; Loadpagedata's
     * worker thread uses it to run mUpdateResults back on that thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Replaced as a whole by each Loadpagedata run; mUpdateResults reads it afterwards on the main
     * thread.
     */
    ArrayList<slotmodel> list_Schedules = new ArrayList();
    ArrayList<slotmodel> scheduleList = new ArrayList();
    ImageView imback;
    TextView tv_scheduleName,im_scheduleInfo;

    private String schedulename;

    String finalsiteid,deptid;
    Global global;
    private String selDate;
    RelativeLayout rl_container;
    /**
     * Location code of the tapped slot. It is looked up at tap time and compared with the scanned
     * value in processLocCode, and it stays null until a slot with a location is tapped.
     */
    String selLocCode = null;
    /**
     * Location id of the tapped slot, sent to NewChecklist only when a scan opens it.
     */
    String locid;
    /**
     * Starts at 8, but onCreate overwrites it on both branches with one of Global's dashboard
     * values.
     */
    int scheduleDash = 8;
    Bundle extras = null;
    private String checklistname;
    TextView tv_checklistname,tv_dateSelector,tv_dateDetail,tv_menuselected;
    ProgressBar mLoadingView;
    private SwipeRefreshLayout srl_layout;
    private String activity;
    private String schId;
    private String reportTypeId;
    /**
     * The slot last tapped. It is kept because the scan result arrives later in onActivityResult
     * and must open the checklist for this same slot.
     */
    slotmodel selSchedule;
    /**
     * Static, so it refers to the view of the most recently created instance of this screen.
     */
    public static TextView tv_Error;
    private String keyword;
    String scheduletype;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

    /**
     * Request code for the scanner; onActivityResult acts only on results that carry this same
     * code.
     */
    private static int APPSCANQRCODE;
    final Runnable mUpdateResults = new Runnable() {

        public void run() {
            // An empty result hides the list and shows the "no schedules" message, so the user
            // never sees a blank list.
            if (list_Schedules.isEmpty()) {
                lvLocations.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);

                tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound),Global.globalization("Schedules")));
            } else {
                lvLocations.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);

                // A new adapter is built on each reload from the freshly loaded list and the
                // chosen day, so the rows reflect the latest slot counts.
                ScheduleSecondLayerAdapter adapter = new ScheduleSecondLayerAdapter(ScheduleSecondLayer.this, list_Schedules,selDate);
                lvLocations.setAdapter(adapter);
            }
            // Alpha 0 hides the spinner while it keeps its place in the layout; onResume sets it
            // back to 1 before each reload.
            mLoadingView.setAlpha(0);
        }
    };
    /**
     * Toolbar
     */
    Toolbar toolbar;
    JSONArray reports = null;
    JSONArray submittedArr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_second_layer);
        global = new Global(this);
        // Must run before setHelpText, because setupToolbar assigns tv_menuselected, which
        // setHelpText writes to.
        setupToolbar();
        extras = getIntent().getExtras();
        im_scheduleInfo = (TextView) findViewById(R.id.imscheduleInfo);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        tv_scheduleName = (TextView) findViewById(R.id.tv_schedulename);
        tv_checklistname = (TextView) findViewById(R.id.tvchecklistname);
        tv_dateSelector = (TextView) findViewById(R.id.tvdateText);
        tv_dateDetail = (TextView) findViewById(R.id.tvdateDetail);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        tv_Error = (TextView) findViewById(R.id.tvError);

        lvLocations = (ListView) findViewById(R.id.lvLocations);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        tv_scheduleName.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_dateSelector.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_checklistname.setText(extras.getString("reportname"));
        tv_scheduleName.setText(extras.getString("schedulename"));
        // A missing keyword falls back to "all", so setHelpText then shows the all-checklists
        // text.
        if(extras.getString("keyword") != null)
            keyword = extras.getString("keyword");
        else
            keyword="all";

        // Only the string "true" selects the site picked in the multi-site flow from Global;
        // otherwise the user's own site is used. finalsiteid feeds the Adhoc query and is handed
        // on when a submitted checklist opens.
        if(extras.getString("multisite") != null && extras.getString("multisite").equals("true"))
            finalsiteid = Global.siteidfrommultisite;
        else
            finalsiteid = global.getSiteId();

        // Only scheduletype "3" selects the Adhoc query in Loadpagedata; any other or missing
        // value uses the regular query.
        if(extras.getString("scheduletype") != null && extras.getString("scheduletype").equals("3"))
            scheduletype = "Adhoc";
        else
            scheduletype = "notAdhoc";

         // Only activity "dashboard" gives the dashboard value; any other or missing value gives
         // the non-dashboard one.
         if(extras.getString("activity") != null && extras.getString("activity").equals("dashboard"))
        {
            scheduleDash = Global.ScheduleDashBoard;

        }else
        {
            scheduleDash = Global.NotScheduleDashBoard;
        }

        if(extras.getString("deptid") != null)
            deptid = extras.getString("deptid");
        else
            deptid = null;
        // A missing scheduleId or selDate makes the screen call finish(); a present selDate also
        // fills the date header through setDateSelector.
        if(extras.getString("scheduleId") != null)
            schId = extras.getString("scheduleId");
        else
            finish();
        if(extras.getString("selDate") != null)
        {
            selDate = extras.getString("selDate");
            setDateSelector(selDate);
        }else
            finish();


        im_scheduleInfo.setText(String.format(getResources().getString(R.string.showscheduleinfo), Global.globalization("Schedule")));
        im_scheduleInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_curved_black));
        setHelpText();
        // Tapping this label opens Scheduleinfo for the same schedule id.
        im_scheduleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dIntent = new Intent(ScheduleSecondLayer.this, Scheduleinfo.class);
                dIntent.putExtra("scheduleId", schId);
                startActivity(dIntent);
            }
        });

        // Decides what a tap does from the slot's counts, checked in order: pending first, then
        // missed, and otherwise the submitted view. Any exception raised while this runs is
        // caught, and the tap then ends with nothing shown.
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent,
                                              View view,
                                              int position,
                                              long id) {
                try {
                    selSchedule= (slotmodel) parent.getAdapter().getItem(position);

                    // Site admins and viewers can open only slots that already have a submission;
                    // with none, the tap is ignored.
                    if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        if (selSchedule.getSchDashsubmittedcount() == 0) {
                            return;
                        }
                    }
                    if (global.loginPref.getString("usertype", "").equals("fieldviewer") || global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                    }
                    // A pending slot can be submitted only on today's date and only inside its
                    // time window.
                    if (selSchedule.getSchDashPendingcount() > 0) {
                        if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                            // The slot's department must be one of the stored departments. An
                            // alldeptaccess of "true" skips the test.
                            HashMap<String, String> data = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                            String deptnames = data.get("departments");
                            String alldeptacess = data.get("alldeptaccess");
                            if (!Global.containsDeptId(deptnames, selSchedule.getDepartment()) && !alldeptacess.toString().equals("true")) {
                                return;
                            }
                        }
                        // fieldviewer users go through the same department test as
                        // siteadminfielduser.
                        if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                            HashMap<String, String> data = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                            String deptnames = data.get("departments");
                            String alldeptacess = data.get("alldeptaccess");
                            if (!Global.containsDeptId(deptnames, selSchedule.getDepartment()) && !alldeptacess.toString().equals("true")) {
                                return;
                            }
                        }

                        // selDate is compared with today's date formatted in the same pattern that
                        // setDateSelector uses to parse it; any other day only shows a toast.
                        if (!selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                        } else {
                            // The slot's start is compared with the current time in the same
                            // seconds units. Example: a start of 32400 and a current time of 30600
                            // is not yet reached, so the time dialog gets 32400 - 30600 = 1800
                            // seconds, shown as "00 hrs 30 mins left".
                            if (Global.getCurrentTimeinseconds() > Integer.parseInt(selSchedule.getTimeinseconds())) {
                                // "na" marks a slot with no later slot, so it never counts as
                                // expired here. Otherwise the slot expires once the next slot's
                                // start has been reached.
                                if(!selSchedule.getNextslotseconds().equals("na") && Integer.parseInt(selSchedule.getNextslotseconds()) <= Global.getCurrentTimeinseconds())
                                {
                                    Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // When allowChecklistSubmissionnew returns false, coarse
                                    // location permission is requested instead, and the slot is
                                    // not opened on this tap.
                                    if (Global.allowChecklistSubmissionnew(selSchedule.getRecordLocation(), ScheduleSecondLayer.this)) {
                                        // Slots marked "Nolocation" open straight away with a null
                                        // code. All other slots must first have their location
                                        // barcode scanned.
                                        if (selSchedule.getLocationid().matches("Nolocation")) {
                                            openNewChecklist(selSchedule, null);
                                        } else {
                                            locid = selSchedule.getLocationid();
                                            // Only the first row returned for the location id
                                            // supplies the expected loccode.
                                            selLocCode = global.trakdDB.getLocationById(selSchedule.getLocationid()).get(0).get("loccode");
                                            Intent s = new Intent(ScheduleSecondLayer.this,
                                                    BarcodeScannerActivity.class);
                                            // The scanned value comes back through
                                            // onActivityResult under the same request code.
                                            startActivityForResult(s, APPSCANQRCODE);
                                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                        }
                                    }else{
                                        requestPermissionsforLocation();
                                    }
                                }
                            }else
                                Global.ScheduleTimeDialog(ScheduleSecondLayer.this,""+selSchedule.getTag(), getDiffinHrsandMinsnew(Integer.parseInt(selSchedule.getTimeinseconds()) - Global.getCurrentTimeinseconds()));
                        }
                    } else {
                        // A slot with missed submissions and none pending can still be submitted,
                        // but only on today's date and only when getCanSubmitChecklist allows it.
                        if (selSchedule.getSchDashmissedcount() > 0) {
                            if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                                HashMap<String, String> data = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                                String deptnames = data.get("departments");
                                String alldeptacess = data.get("alldeptaccess");
                                if (!Global.containsDeptId(deptnames, selSchedule.getDepartment()) && !alldeptacess.toString().equals("true")) {
                                    return;
                                }
                            }


                            if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                                HashMap<String, String> data = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                                String deptnames = data.get("departments");
                                String alldeptacess = data.get("alldeptaccess");
                                if (!Global.containsDeptId(deptnames, selSchedule.getDepartment()) && !alldeptacess.toString().equals("true")) {
                                    return;
                                }
                            }

                            if (!selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                            } else {
                                if (selSchedule.getCanSubmitChecklist()){
                                    // Automatic time must be switched on. A result of 0 shows the
                                    // time-settings alert and stops the tap here, before any
                                    // location check.
                                    if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
                                        Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
                                        return;
                                    }
                                    if (Global.allowChecklistSubmissionnew(selSchedule.getRecordLocation(), ScheduleSecondLayer.this)) {
                                        if (selSchedule.getLocationid().matches("Nolocation")) {
                                            openNewChecklist(selSchedule, null);
                                        }else{
                                            locid = selSchedule.getLocationid();
                                            selLocCode = global.trakdDB.getLocationById(selSchedule.getLocationid()).get(0).get("loccode");
                                            Intent s = new Intent(ScheduleSecondLayer.this,
                                                    BarcodeScannerActivity.class);
                                            startActivityForResult(s, APPSCANQRCODE);
                                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                        }
                                    }else{
                                        requestPermissionsforLocation();
                                    }

                                }else{
                                    if(selSchedule.getSchDashmissedcount() > 0 && !selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5)))
                                    {
                                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        } else {
                            // With neither pending nor missed submissions, the slot counts as
                            // submitted. Offline submissions are not opened; the others open
                            // ChecklistSubmitted by report id.
                            if (selSchedule.getSubmittedreportStatus() != null && selSchedule.getSubmittedreportStatus().equals("offline")) {
                                //Do Nothing
                            }else{
                                Intent intent = new Intent(ScheduleSecondLayer.this, ChecklistSubmitted.class);
                                // Set before the start so the next screen reads the same site
                                // chosen on this one.
                                Global.siteidfrommultisite =finalsiteid;
                                intent.putExtra("reportId", selSchedule.getReportid());
                                intent.putExtra("schedulename",selSchedule.getSchedulename());
                                intent.putExtra("reportname", selSchedule.getReportname());
                                startActivity(intent);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            }

                        }
                    }
                } catch (Exception ex) {
                }
            }
        });

    }

    /**
     * Takes a difference in seconds. Example: 3725 seconds gives min 62, hrs 62 / 60 = 1 and
     * minutes 62 % 60 = 2, so the result is "01 hrs 02 mins left".
     */
    public static String getDiffinHrsandMinsnew(long difference) {
        long min = difference / 60 ;

        long minutes = min % 60 ;
        long hrs = min/60 ;
        return  String.format("%02d hrs %02d mins left", hrs,minutes);
    }

    /**
     * Runs the database query off the main thread, because every date value it needs is derived
     * from selDate and the query can be slow. Only the posted runnable touches the list view.
     */
    void Loadpagedata() {
        new Thread() {
            public void run() {
                if(scheduletype.equals("Adhoc"))
                {
                    // The Adhoc query takes finalsiteid, so a multi-site choice applies to it; the
                    // regular query takes the user's own site from global. Both queries pass
                    // deptid, which is null when no department was given.
                    list_Schedules = global.trakdDB.getScheduleDashboardSecondSlotsAdhoc(schId, selDate, finalsiteid,
                            Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate),
                            Global.getDateNumberSchDash(selDate), Global.getSchDashCurrentMonth(selDate), ""+ Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate),
                            Global.loginPref.getString("userid", ""),Global.getSchDashgetnthday(selDate),Global.getSchDashStartdaytimeinms(selDate),
                            Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashDateRangeWeek(selDate),Global.getSchDashDateRangeWeekstart(selDate),deptid);

                }else
                {
                    list_Schedules = global.trakdDB.getScheduleDashboardSecondSlots(schId, selDate, global.getSiteId(),
                            Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate),
                            Global.getDateNumberSchDash(selDate), Global.getSchDashCurrentMonth(selDate), ""+ Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate),
                            Global.loginPref.getString("userid", ""),Global.getSchDashgetnthday(selDate),Global.getSchDashStartdaytimeinms(selDate),
                            Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashDateRangeWeek(selDate),Global.getSchDashDateRangeWeekstart(selDate),deptid);

                }
                mLoadingView.setAlpha(1);
                mHandler.post(mUpdateResults);

            }
        }.start();
    }

    /**
     * Reloads on every return to this screen, so counts changed by a checklist just submitted show
     * up when the user comes back. The list stays hidden until mUpdateResults decides between the
     * list and the empty message.
     */
    public void onResume() {

        super.onResume();
        mLoadingView.setAlpha(1);
        lvLocations.setVisibility(View.GONE);
        Global.setAppStateForeground(ScheduleSecondLayer.this);
        Loadpagedata();
    }

    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ScheduleSecondLayer.this);
    }

    /**
     * Fills the two date labels: a day name, or "Today" for the current date, plus the date
     * rewritten from "dd-MM-yyyy" to "dd MMM yyyy".
     */
    public void setDateSelector(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        Date dateobj = null;
        try {
            dateobj = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" gives the full day name in the default locale.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
        String dayOfTheWeek = simpleDateformat.format(dateobj); //Thursday
        // Today is detected by matching the passed date against the current date in "dd-MM-yyyy",
        // so the input must use that pattern to ever show "Today".
        if (date.matches(global.getCurrTimeFormat("dd-MM-yyyy"))) {// check today or dayoftheweek
            tv_dateSelector.setText(getResources().getString(R.string.Today));
        } else {
            tv_dateSelector.setText(dayOfTheWeek);
        }
        tv_dateDetail.setText(global.convertTimeFormat(date, "dd-MM-yyyy", "dd MMM yyyy"));

    }

    /**
     * Chooses the header text from keyword. The listed words contain no regex symbols, so matches
     * acts as an exact comparison here. An unknown keyword leaves the text unchanged.
     */
    public void setHelpText() {
        if(keyword != null && keyword.matches("missed"))
        {
            tv_menuselected.setText(String.format(getResources().getString(R.string.missedChecklists),Global.globalization("Schedules")));

        }else
        if(keyword != null && keyword.matches("pending"))
        {
            tv_menuselected.setText(String.format(getResources().getString(R.string.pendingChecklists),Global.globalization("Schedules")));

        }else
        if(keyword != null && keyword.matches("submitted"))
        {
            tv_menuselected.setText(String.format(getResources().getString(R.string.submittedChecklists),Global.globalization("Checklists")));
        }else
        if(keyword != null && keyword.matches("flag"))
        {
            tv_menuselected.setText(String.format(getResources().getString(R.string.flagraisedinchecklists),Global.globalization("Flags"),Global.globalization("Checklists")));
        }else
            if(keyword != null && keyword.matches("review"))
            {
                tv_menuselected.setText(String.format("%1$s %2$s", Global.globalization("Checklists"), Global.globalization(getResources().getString(R.string.reviewpending))));
            }else{
                if(keyword != null && keyword.matches("all"))
                {
                    tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists),Global.globalization("Schedules")));
                }
            }

    }
    /**
     * Besides the toolbar, this assigns tv_menuselected and wires the three back controls, each of
     * which closes the screen.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);//Very important line

        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });



        // These two back targets play the close animations in the reverse order from imback.
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto,R.anim.closefrom);
            }
        });


        RelativeLayout bottomah = (RelativeLayout) findViewById(R.id.rellay);
        bottomah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.closeto,R.anim.closefrom);

            }
        });

        tv_menuselected.setTypeface(global.typeface);

    }

    /**
     * Only a successful scanner result is handled; a cancelled scan or any other request code does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        if (requestCode == APPSCANQRCODE && resultCode == Activity.RESULT_OK) {
            String s = intent.getStringExtra("locCode");
            processLocCode(s);
        }
    }


    /**
     * The whole scanned value has to equal selLocCode exactly. A null scan, or no expected code,
     * falls through to the error dialog, which shows both values.
     */
    public void processLocCode(String s) {
        if (s != null && selLocCode != null && s.equals(selLocCode)) {
            // Passing the non-null scanned code makes openNewChecklist take its location branch,
            // which also sends the locid saved at tap time.
            openNewChecklist(selSchedule, s);
        } else {
            global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode, s),this);
        }
    }

    /**
     * Opens NewChecklist for the given slot. A non-null loccode adds the location code, the
     * location id and the "locationChecklist" flag; a null code sends only the schedule, slot,
     * report type, department and names.
     */
    public void openNewChecklist(slotmodel list_model, String loccode) {
        try {
            // The shared preferences stored under this report type id are cleared first. A failure
            // is only logged, and the checklist still opens.
            global.deleteSharedPref(list_model.getReporttypeid());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (loccode != null) {
            // Checked again here because the scan path reaches this method without the tap
            // handler's time check.
            if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
                Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
                return;
            }
            Intent intent = new Intent(this, NewChecklist.class);
            intent.putExtra("scheduleId", list_model.getScheduleid());
            intent.putExtra("slotId", list_model.getSlotid());
            intent.putExtra("locationcode", loccode);
            intent.putExtra("locationid", locid);
            intent.putExtra("reportTypeId", list_model.getReporttypeid());
            intent.putExtra("deptId", list_model.getDepartment());
            intent.putExtra("locationChecklist", "yes");

            intent.putExtra("schedulename", list_model.getSchedulename());
            intent.putExtra("reportname", list_model.getReportname());

            // The slot start is turned into a scheduled-on value through Global.getScheduledOn
            // before it is sent.
            intent.putExtra("scheduledOn", ""+Global.getScheduledOn(""+list_model.getTimeinseconds()));
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

        } else {
            if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
                Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
                return;
            }
            Intent intent = new Intent(this, NewChecklist.class);
            intent.putExtra("scheduleId", list_model.getScheduleid());
            intent.putExtra("slotId", list_model.getSlotid());
            intent.putExtra("reportTypeId", list_model.getReporttypeid());
            intent.putExtra("deptId", list_model.getDepartment());
            intent.putExtra("schedulename", list_model.getSchedulename());
            intent.putExtra("reportname", list_model.getReportname());
            intent.putExtra("scheduledOn", ""+Global.getScheduledOn(""+list_model.getTimeinseconds()));
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    /**
     * Takes a difference in milliseconds. Example: 5,400,000 ms gives 90 minutes and 1 hour, so
     * minutes = 90 % 60 = 30 and the result is "01 hrs 30 mins left".
     */
    public static String getDiffinHrsandMins(long difference) {
        long min  = TimeUnit.MILLISECONDS.toMinutes(difference);

        long hrs = TimeUnit.MILLISECONDS.toHours(difference);

        long minutes = min % 60 ;
        return  String.format("%02d hrs %02d mins left", hrs,minutes);
    }

    /**
     * Asks only for coarse location, under request code 78.
     */
    public void requestPermissionsforLocation()
    {
        String[] perm = {  Manifest.permission.ACCESS_COARSE_LOCATION};
        requestPermissions(perm, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                // A grant does nothing further, so the user taps the slot again to continue. A
                // denial or an empty result shows a toast asking for the permission.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {

                    Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.pleaseallowpermissions),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                    return;

                }
                break;
            default:
                // Any other request code is passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
}
