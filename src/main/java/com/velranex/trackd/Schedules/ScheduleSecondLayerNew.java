/*
 * Shows one schedule's slots for a chosen date, filtered by a keyword from the launching Intent,
 * and lets the user either start a checklist for a missed slot or open an already submitted
 * report. onCreate copies the Intent extras into fields such as keyword, schId, slotid, selDate,
 * deptid and multisite, then wires the click listeners. Each onResume reloads submittedArr from
 * preferences and calls Loadpagedata, which fills pagelist from the local database and posts
 * mUpdateResults to draw the list or an empty message. For a location-bound missed slot, the tap
 * stores selSchedule, selLocCode and locid and starts the barcode scanner. onActivityResult then
 * hands the scanned code to processLocCode, which reads those same fields and calls
 * openNewChecklist, so they must still hold the tapped row when the scan returns.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Adapter.ScheduleSecondLayerAdapterNew;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleSecondLayerNew extends AppCompatActivity {

    private SwipeRefreshLayout srl_layout;


    Global global;
    Toolbar toolbar;
    ImageView imback;
    RelativeLayout rl_container;
    TextView tv_scheduleName, tv_dateDetail, tv_dateSelector, tv_checklistname, im_scheduleInfo, tv_menuselected,tv_Error;


    private ArrayList<HashMap<String, String>> onlineRepDataList;
    private ArrayList<HashMap<String, String>> offlineRepDataList;

    ArrayList<schedulesecondlayermodel> pagelist;

    /**
     * submittedArr is rebuilt on every onResume from a per-site, per-date preference string.
     */
    JSONArray submittedArr, reports;

    ListView lvLocations;
    private String checklistname, schedulename;
    ProgressBar mLoadingView;
    Bundle extras = null;
    /**
     * Request code for the barcode scanner; onActivityResult checks for the same value to
     * recognise the scan result.
     */
    private static int APPSCANQRCODE = 0;


    ArrayList<Schedule> list_Schedules = new ArrayList<Schedule>();
    ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();

    /**
     * Created while the activity is constructed, so the Handler is bound to the main thread's
     * Looper and anything posted to it runs on the UI thread.
     */
    final Handler mHandler = new Handler();
    String locid, deptid, scheduletype, selDate;
    private String keyword, slotid, reportTypeId, schId;
    String selLocCode = null;
    /**
     * The starting value is replaced in onCreate by one of the two Global dashboard constants,
     * depending on the "activity" extra.
     */
    int scheduleDash = 8;
    private String activity;
    boolean multisite = false;

    /**
     * Row tapped most recently; processLocCode reads it after the scanner returns, so it links the
     * click handler to the scan-result path.
     */
    schedulesecondlayermodel selSchedule;

    /**
     * Draws the current pagelist. An empty list hides the ListView and shows tv_Error: the "no
     * reports submitted" text for the submitted and review keywords, and the "no schedules" text
     * for every other keyword. A non-empty list gets a new adapter on each refresh.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            tv_checklistname.setText(checklistname);
            tv_scheduleName.setText(schedulename);

            if (pagelist.isEmpty()) {
                lvLocations.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);
                if (keyword != null && keyword.matches("submitted") || keyword.matches("review"))
                    tv_Error.setText(getResources().getString(R.string.noreportssubmitted));
                else
                    tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            } else {
                lvLocations.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);
                ScheduleSecondLayerAdapterNew sslan = new ScheduleSecondLayerAdapterNew(ScheduleSecondLayerNew.this, pagelist, keyword, selDate);
                lvLocations.setAdapter(sslan);
            }
            // The spinner is hidden through its alpha, not its visibility; onResume sets the alpha
            // back to 1 before each reload.
            mLoadingView.setAlpha(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_second_layer);

        global = new Global(this);
        // setupToolbar has to run before setHelpText because it looks up tv_menuselected, and it
        // needs global to be set already for the typeface.
        setupToolbar();
        extras = getIntent().getExtras();

        im_scheduleInfo = (TextView) findViewById(R.id.imscheduleInfo);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        pagelist = new ArrayList<schedulesecondlayermodel>();
        tv_scheduleName = (TextView) findViewById(R.id.tv_schedulename);
        tv_checklistname = (TextView) findViewById(R.id.tvchecklistname);
        tv_dateSelector = (TextView) findViewById(R.id.tvdateText);
        tv_dateDetail = (TextView) findViewById(R.id.tvdateDetail);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tv_Error = (TextView) findViewById(R.id.tvError);
        lvLocations = (ListView) findViewById(R.id.lvLocations);
        mLoadingView = findViewById(R.id.loading_spinner);

        //setting-up the fonts
        tv_scheduleName.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_dateSelector.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);

        // extras is read here with no null check, so the activity must be started with extras.
        schedulename = extras.getString("schedulename");
        checklistname = extras.getString("reportname");

        // A missing keyword falls back to "all", so keyword is never null after this point and the
        // equals calls below can rely on that.
        if (extras.getString("keyword") != null)
            keyword = extras.getString("keyword");
        else
            keyword = "all";

        // Only the exact string "3" gives "Adhoc"; a missing or different value gives "notAdhoc".
        if (extras.getString("scheduletype") != null && extras.getString("scheduletype").equals("3"))
            scheduletype = "Adhoc";
        else
            scheduletype = "notAdhoc";


        // An empty deptid is normalised to null, and that value is then passed to each database
        // query in Loadpagedata.
        if (extras.getString("deptid") != null && !extras.getString("deptid").isEmpty())
            deptid = extras.getString("deptid");
        else
            deptid = null;

        if (extras.getString("activity") != null && extras.getString("activity").equals("dashboard")) {
            scheduleDash = Global.ScheduleDashBoard;
        } else {
            scheduleDash = Global.NotScheduleDashBoard;
        }

        // slotId is read only when scheduleId is present. Without a scheduleId the activity calls
        // finish.
        if (extras.getString("scheduleId") != null) {
            slotid = extras.getString("slotId");
            schId = extras.getString("scheduleId");
        } else
            finish();

        Log.i("frommultisitefirst2", "" + extras.getString("frommultisite"));
        // multisite is true only for the exact string "true"; openNewChecklist later forwards it
        // as the "frommultisite" extra.
        try {
            if (extras.getString("frommultisite") != null && extras.getString("frommultisite").equals("true"))
                multisite = true;
            else
                multisite = false;
        } catch (Exception e) {
            multisite = false;
        }

        // selDate is the key for the submitted-reports preference and the date behind every query
        // in Loadpagedata.
        if (extras.getString("selDate") != null) {
            selDate = extras.getString("selDate");
            setDateSelector(selDate);
        } else
            finish();

        // The info button opens Scheduleinfo for the same schId that the lists here are filtered
        // by.
        im_scheduleInfo.setText(String.format(getResources().getString(R.string.showscheduleinfo), Global.globalization("Schedule")));
        im_scheduleInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_curved_black));
        setHelpText();
        im_scheduleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScheduleSecondLayerNew.this, Scheduleinfo.class);
                intent.putExtra("scheduleId", schId);
                startActivity(intent);
            }
        });

        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The row comes from the adapter at the tapped position, so it is an entry of
                    // the pagelist that the adapter was built with.
                    selSchedule=(schedulesecondlayermodel) adapterView.getAdapter().getItem(i);

                    //checking if its siteadmin or viewer who is not allowed to submit it if it is missed checklists
                    if ((global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) && keyword.equals("missed"))
                        return;

                    // A missed slot passes these checks in order, and each failure returns without
                    // any message. The slot must be for today, a fieldviewer must have department
                    // access, and the slot must not have expired. If the location check fails,
                    // location permission is requested. Otherwise a slot with the "Nolocation" id
                    // opens straight away, and any other slot needs a scan first.
                    if (keyword.equals("missed")) {
                        //if its not the current date the user is not allowed to submit a checklist
                        if (!(Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(selDate)))
                            return;

                        //a fieldviewer may only submit for slots of departments he has access to
                        if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {

                            // The slot's department must be one of the stored departments. A user
                            // with alldeptaccess "true" is let through either way.
                            HashMap<String, String> currentUserLocations = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                            //check if it is not from all dept
                            if (!Global.containsDeptId(currentUserLocations.get("departments"), selSchedule.getDepartment())) {
                                //check if it is from allDept
                                if (!currentUserLocations.get("alldeptaccess").toString().equals("true")) { //finally  if it is not from allDept
                                    return; //disallow user
                                }//else allow user
                            }//else allow user
                        }
                        // A slot whose next-slot time has already been reached can no longer be
                        // submitted as missed.
                        if ((checkSlotExpired(selSchedule.getNextslotseconds()))) {
                            return;
                        }

                        // When this check fails, the only action is a location permission request;
                        // after permission is granted, the user has to tap the row again.
                        if (Global.allowChecklistSubmissionnew(selSchedule.getRecordlocation(), ScheduleSecondLayerNew.this)) {
                            if (selSchedule.getLocationid().equals("Nolocation"))
                                openNewChecklist(selSchedule, null);
                            else {//location bound slot: the location code has to be scanned first
                                // The expected location code and the location id are stored before
                                // the scanner starts, because processLocCode and openNewChecklist
                                // read them when the scan result comes back.
                                selLocCode = global.trakdDB.getLocationInfo(selSchedule.getLocationid()).get("loccode");
                                locid = selSchedule.getLocationid();
                                Intent intent = new Intent(ScheduleSecondLayerNew.this, BarcodeScannerActivity.class);
                                startActivityForResult(intent, APPSCANQRCODE);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            }
                        } else {
                            requestPermissionsforLocation();
                        }
                    } else if (keyword.equals("review") || keyword.equals("flags") || keyword.equals("submitted") || keyword.equals("submittedlate")) {
                        // Rows marked "offline" have no server report id yet, so a toast is shown
                        // instead of opening ChecklistSubmitted.
                        if (selSchedule.getOffline() != null && selSchedule.getOffline().matches("offline"))
                            Toast.makeText(ScheduleSecondLayerNew.this, "Checklist not uploaded to server", Toast.LENGTH_SHORT).show();
                        else {
                            Intent intent = new Intent(ScheduleSecondLayerNew.this, ChecklistSubmitted.class);
                            intent.putExtra("reportId", selSchedule.getSubmittedreportid());
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the tap handling, including a parse failure in
                    // checkSlotExpired, is printed and the tap is ignored.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * "na" counts as never expired. Any other value is parsed as whole seconds and compared with
     * the current time in seconds, with equality counting as expired: "5000" against a current
     * 5000 returns true, and against 4999 returns false. A non-numeric value other than "na"
     * throws NumberFormatException.
     */
    boolean checkSlotExpired(String nextslottimeinseconds) {
        if (!nextslottimeinseconds.equals("na") && (Integer.parseInt(nextslottimeinseconds) <= Global.getCurrentTimeinseconds())) {
            return true;
        }
        return false;
    }
    /**
     * Runs on first display and again after every return from a child screen, so a checklist
     * submitted there shows up in the reloaded list.
     */
    @Override
    public void onResume() {

        super.onResume();
        mLoadingView.setAlpha(1.0f);
        lvLocations.setVisibility(View.GONE);
        Global.setAppStateForeground(this);

        // The key joins the site id, the literal "reportSubmitted" and selDate. The default "1"
        // means nothing is stored and gives an empty array. If the stored text fails to parse, the
        // exception is printed and submittedArr keeps its previous value.
        String reportSubmitted = global.appPref.getString(global.getSiteId() + "reportSubmitted" + selDate, "1");
        if (!reportSubmitted.matches("1")) {
            try {
                submittedArr = new JSONArray(reportSubmitted);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else submittedArr = new JSONArray();


        Loadpagedata();

    }

    /**
     * Runs the database query on the calling thread, which is the UI thread from onResume. Each
     * branch passes values derived from selDate by Global helpers. The missed and submitted
     * queries take schId without slotid, while review, flags and submittedlate also take slotid.
     * Any other keyword, including the default "all", leaves pagelist unchanged.
     */
    void Loadpagedata() {
        if (keyword.equals("missed"))
            pagelist = global.trakdDB.getMissedslotsSecondlayer(selDate, Global.siteidfrommultisite, Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate), Global.getDateNumberSchDash(selDate), Global.getSchDashCurrentMonth(selDate), "" + Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate), schId, Global.getSchDashgetnthday(selDate), Global.getSchDashStartdaytimeinms(selDate), deptid);
        else if (keyword.equals("review"))
            pagelist = global.trakdDB.getReviewpendingslotsSecondlayer(selDate, slotid, schId, Global.siteidfrommultisite, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashDateRangeWeekstart(selDate), deptid);
        else if (keyword.equals("flags"))
            pagelist = global.trakdDB.getFlagslotsSecondlayer(selDate, slotid, schId, Global.siteidfrommultisite, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashDateRangeWeekstart(selDate), deptid);
        else if (keyword.equals("submitted"))
            pagelist = global.trakdDB.getSubmittedSecondlayer(selDate, Global.siteidfrommultisite, Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate), Global.getDateNumberSchDash(selDate), Global.getSchDashCurrentMonth(selDate), "" + Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate), schId, Global.getSchDashgetnthday(selDate), Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashStartdaytimeinms(selDate), Global.getSchDashDateRangeWeekstart(selDate), deptid);
        else if (keyword.equals("submittedlate"))
            pagelist = global.trakdDB.getSubmittedlateslotsSecondlayer(selDate, slotid, schId, Global.siteidfrommultisite, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(selDate), Global.getSchDashDateRangeWeekstart(selDate), deptid);

        // Posting defers the redraw to the next main-loop message instead of running it inside the
        // onResume call.
        mHandler.post(mUpdateResults);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with setAppStateForeground in onResume, so Global sees this screen as background
        // whenever it is paused.
        Global.setAppStateBackground(this);
    }


    /**
     * The weekday name comes from parsing selDate with mobtimeFormat5 and formatting it with
     * "EEEE". The Today check and the detail line both treat selDate as dd-MM-yyyy. In the Today
     * check, matches acts as plain equality because a dd-MM-yyyy string holds no regex
     * metacharacters other than the literal hyphen.
     */
    public void setDateSelector(String selDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat(Global.mobtimeFormat5);
        Date date = null;
        try {
            date = simpledateformat.parse(selDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        String day = dateFormat.format(date);
        if (selDate.matches(Global.getCurrTimeFormat("dd-MM-yyyy"))) {
            tv_dateSelector.setText(getResources().getString(R.string.Today));
        } else
            tv_dateSelector.setText(day);
        tv_dateDetail.setText(Global.convertTimeFormat(selDate, "dd-MM-yyyy", "dd MMM yyyy"));
    }

    /**
     * Picks the toolbar title for the keyword, with the terms passed through Global.globalization.
     * Each matches call on a plain word acts as equality, and a keyword that matches none of these
     * leaves the text unchanged.
     */
    public void setHelpText() {
        if (keyword != null && keyword.matches("missed"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.missedChecklists), Global.globalization("Schedules")));
        else if (keyword != null && keyword.matches("pending"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.pendingChecklists), Global.globalization("Schedules")));
        else if (keyword != null && keyword.matches("submitted"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.submittedChecklists), Global.globalization("Checklists")));
        else if (keyword != null && keyword.matches("flags"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.flagraisedinchecklists), Global.globalization("Flags"), Global.globalization("Checklists")));
        else if (keyword != null && keyword.matches("review"))
            tv_menuselected.setText(String.format("%1$s %2$s", Global.globalization("Checklists"), Global.globalization(getResources().getString(R.string.reviewpending))));
        else if (keyword != null && keyword.matches("submittedlate"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.submittedlateChecklists), Global.globalization("Checklists")));
        else if (keyword != null && keyword.matches("all"))
            tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Schedules")));

    }

    /**
     * Looks up the toolbar views, including tv_menuselected, and makes three separate areas close
     * the activity. imback plays the close animations in the opposite order from the two layouts.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        this.setSupportActionBar(toolbar);


        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);


        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        RelativeLayout rellay = (RelativeLayout) findViewById(R.id.rellay);
        rellay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        tv_menuselected.setTypeface(global.typeface);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan for this request is handled; a cancelled scan does nothing, so
        // the list stays as it was.
        if (requestCode == APPSCANQRCODE) {
            if (resultCode == RESULT_OK) {
                // The scanner returns the code in the "locCode" extra, and that value may be null;
                // processLocCode handles the null case.
                String locCode = data.getStringExtra("locCode");
                processLocCode(locCode);
            }

        }
    }

    /**
     * The scanned code has to equal selLocCode exactly. A null scan and a mismatch show the same
     * dialog, with both codes in it.
     */
    public void processLocCode(String scanLocCode) {
        if (scanLocCode != null) {
            if (selLocCode != null && scanLocCode.equals(selLocCode)) {
                openNewChecklist(selSchedule, scanLocCode);
            } else {
                global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode, scanLocCode), this);
            }
        } else {
            global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode, scanLocCode), this);
        }
    }

    /**
     * First clears the shared preferences keyed by the report type, and any failure there is
     * printed and ignored. If automatic time is off (checkForAutomaticTime returns 0), it shows
     * the time-settings alert and opens nothing. The two branches differ only in the location
     * extras added when locCode is non-null.
     */
    public void openNewChecklist(schedulesecondlayermodel schedule, String locCode) {
        try {
            global.deleteSharedPref(schedule.getReporttypeid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locCode != null) {
            if (global.checkForAutomaticTime(this) == 0) {
                Global.showTimesettingsAlert(this, this);
            } else {
                Intent intent = new Intent(this, NewChecklist.class);
                intent.putExtra("scheduleId", schedule.getScheduleid());
                intent.putExtra("slotId", schedule.getSlotid());
                intent.putExtra("locationcode", locCode);
                // locid comes from the field set when the row was tapped, not from the schedule
                // argument, so it matches the slot whose code was scanned.
                intent.putExtra("locationid", locid);
                intent.putExtra("reportTypeId", schedule.getReporttypeid());
                intent.putExtra("deptId", schedule.getDepartment());
                intent.putExtra("locationChecklist", "yes");
                intent.putExtra("schedulename", schedule.getSchedulename());
                intent.putExtra("reportname", schedule.getReportname());
                // scheduledOn is worked out by Global.getScheduledOn from the slot's time in
                // seconds, passed as a string.
                intent.putExtra("scheduledOn", "" + Global.getScheduledOn("" + schedule.getTimeinseconds()));
                Log.i("multisiteinnavi", "" + multisite);
                if (multisite)
                    intent.putExtra("frommultisite", "true");
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        } else {
            if (global.checkForAutomaticTime(this) == 0) {
                Global.showTimesettingsAlert(this, this);
            } else {
                Intent intent = new Intent(this, NewChecklist.class);
                intent.putExtra("scheduleId", schedule.getScheduleid());
                intent.putExtra("slotId", schedule.getSlotid());
                intent.putExtra("reportTypeId", schedule.getReporttypeid());
                intent.putExtra("deptId", schedule.getDepartment());
                intent.putExtra("schedulename", schedule.getSchedulename());
                intent.putExtra("reportname", schedule.getReportname());
                intent.putExtra("scheduledOn", "" + Global.getScheduledOn("" + schedule.getTimeinseconds()));
                Log.i("multisiteinnavi", "" + multisite);
                if (multisite)
                    intent.putExtra("frommultisite", "true");
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        }
    }


    /**
     * Hours are total hours and minutes are the remainder within the hour. For example, 5,400,000
     * ms gives 1 hour and 90 % 60 = 30 minutes, so "01 hrs 30 mins left". Hours are not capped at
     * 24, so 90,000,000 ms gives "25 hrs 00 mins left".
     */
    public static String getDiffinHrsandMins(long diffMilliSecs) {
        String diffinHrsandMins = String.format("%02d hrs %02d mins left", TimeUnit.MILLISECONDS.toHours(diffMilliSecs), TimeUnit.MILLISECONDS.toMinutes(diffMilliSecs) % TimeUnit.HOURS.toMinutes(1));
        return diffinHrsandMins;
    }

    /**
     * Request code for the coarse location request; onRequestPermissionsResult matches the same
     * value.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

    public void requestPermissionsforLocation() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    /**
     * A grant needs no action here, because the user taps the slot again to retry. A denial, or a
     * cancelled request with empty result arrays, shows a toast. Any other request code goes to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, String.format(getResources().getString(R.string.pleaseallowpermissions), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
