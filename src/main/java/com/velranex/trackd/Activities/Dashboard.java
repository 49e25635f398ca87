/*
 * Runs the main screen: it shows issue counters and today's checklist counters for the current
 * site, keeps a list of upcoming schedule slots, and offers shortcuts to issues, schedules,
 * messages, QR/NFC scanning and shift start/stop. Counters are stored in Global.appPref under keys
 * built from the site id, a counter name and, for checklist figures, the date. Network callbacks
 * and a background thread write those keys, and the mUpdateResults runnable reads them back on the
 * UI thread. onResume calls loaDashbaordData, which either asks the server for fresh data or
 * reuses the cached submitted-reports array; both paths end in processReportsThread, which posts
 * mUpdateResults. Shift records are written to the local database after an optional location scan
 * and a location fix delivered through onLocationDetected, and DashboardReceiver lets broadcasts
 * trigger a reprocess, a repaint or a message badge update.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.Messages;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.SchedulesForToday;
import com.velranex.trackd.Services.StartTracker;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.TrakdAlarmManager;
import com.velranex.trackd.Support.Utills;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener so that StartTracker can hand a location fix back to
 * onLocationDetected. The selModule field tells that callback whether the fix belongs to a shift
 * record or a beat record.
 */
public class Dashboard extends AppCompatActivity implements OnLocationDetectectionListener {
    private FloatingActionMenu fab_menu;
    private Toolbar toolbar;
    private LinearLayout ll_issues, ll_schedules;
    private ProgressBar mLoadingView;
    private RelativeLayout rl_allissue, rl_allschedule,relmsgnotification;
    private SwipeRefreshLayout srl_layout;
    private FloatingActionButton fab_checklist, fab_issue,fab_beat,fab_shift,fab_scanqrnfc,fab_newmessage;
    /**
     * Helper created in onCreate with this activity as context. Site id, api key, database access,
     * dialogs and device checks all go through it or through its static members.
     */
    Global global;
    private ScrollView sl_scrollContent;
    private TextView tvError;
    private TextView tv_issuesheader, tv_checklistheader;
    private ListView lv_schedules;
    private TextView tv_set1_1, tv_set1_2, tv_set1_3, tv_set1_4, tv_set1_5;
    private TextView tv_set2_1, tv_set2_2, tv_set2_3, tv_set2_4, tv_set2_5;
    private TextView tv_set1_label1, tv_set1_label2, tv_set1_label3, tv_set1_label4, tv_set1_label5;
    private TextView tv_allissue, tv_allschedule;
    private LinearLayout ll_overdue, ll_duetoday, ll_duetom, ll_pendingclosure, ll_raisedtoday, ll_totaltoday, ll_missed, ll_pending, ll_submitted, ll_reviewcomments;
    private TextView tv_set2_label1, tv_set2_label2, tv_set2_label3, tv_set2_label4, tv_set2_label5;
    private TextView tv_shiftinfo;
    /**
     * Upcoming slots shown on the screen. processDashbaordScheduleCounts rebuilds it in this
     * order: timed slots within an hour of now, then previous-day slots, then whole-day, weekly
     * and monthly ones. mUpdateResults shows the empty-list message when it is null or empty.
     */
    ArrayList<Schedule> dashList;
    /**
     * Whole-day, weekly and monthly entries. They are sorted by the small rank held in
     * slotInMillis and then appended to dashList last.
     */
    ArrayList<Schedule> dashboardScheduleListAnytime;
    private ArrayList<HashMap<String,String>>offlineRepDataList;
    private ArrayList<HashMap<String,String>>onlineRepDataList;
    /**
     * Previous-day ("twelve AM") entries that are still open. They are sorted by slot time and
     * appended to dashList after the timed slots.
     */
    ArrayList<Schedule> previouslist;
    ArrayList<Department> deptList;
    JSONObject deptobjs;
    private DashboardReceiver receiver;
    private TrakdAlarmManager TrakdAlarm;
    ScheduleCounterAdapter adapter;
    private PendingIntent pendingIntent;
    private static NfcAdapter mAdapter;
    /**
     * Request codes for startActivityForResult. CAPTURESHIFTDATA is 1; APPSCANQRCODE has no
     * initializer and so holds 0. onActivityResult tells a shift location scan from a plain QR
     * lookup only by these values, so they must stay different.
     */
    private static int CAPTURESHIFTDATA=1;
    private static int APPSCANQRCODE;
    /**
     * When true, a shift is stored at once with "0.0" coordinates and no location fix is
     * requested.
     */
    private Boolean isGpsOff=false;
    /**
     * Set to "shift" just before StartTracker.startLocating. onLocationDetected stores a beat when
     * it is "beat", stores a shift record for any other non-null value, and does nothing when it
     * is null.
     */
    private String selModule;
    /**
     * First holds the code returned by the scanner, then is swapped for the location's database
     * id, or set to null when no scan is required. storeShiftRecord writes it as "locid" and then
     * clears it.
     */
    private String shiftLocCode;
    private String beatlocCode;
    /**
     * Today's date in Global.mobtimeFormat5, set in onCreate. It is the suffix of the checklist
     * counter keys, and processReportsThread passes it to Global.SortSlots.
     */
    public String dateSel = null;
    /**
     * Today's submitted reports, either from the server or parsed from the cached
     * "reportSubmitted" pref. It stays null until a load assigns it; a cached value of "1" means
     * no reports and gives an empty array.
     */
    private JSONArray submittedArr;
    /**
     * Running totals. processDashbaordScheduleCounts resets them to zero on each call and then
     * writes them to appPref for mUpdateResults to display.
     */
    int submittedCount = 0;
    int totalmissedCount = 0;
    int reviewCount = 0, totalPending = 0, totalExpected = 0, totalcomments = 0;
    /**
     * Created while the activity is being constructed, which happens on the main thread. A post
     * from the worker thread in processReportsThread therefore runs mUpdateResults on the UI
     * thread, where views may be touched.
     */
    final Handler mHandler = new Handler();
    /**
     * Set to "loadAllApi" only when the launching intent carries loadApi=true. loaDashbaordData
     * then goes to the server; otherwise it works from cached data.
     */
    String loadType = null;
    /**
     * Read once in onCreate and used as the prefix of every counter key. LoadSettings recreates
     * the activity, which reads it again.
     */
    String currentSiteId = null;
    SharedPreferences loginprefs,mprefs;
    Handler handler;
    TextView tvsync;
    TextView notificationcount;
    Button tvDept;
    Dialog dialog,messagedialog;
    /**
     * Snapshot of the department filter taken when the filter dialog opens. Cancel writes it back
     * so that unsaved checkbox changes are dropped.
     */
    Set<String> deptsetCancel;
    /**
     * Department ids the schedules are filtered by. processReportsThread reloads it from the
     * DEPTFILTER prefs, and the filter dialog edits a copy of it.
     */
    Set<String>deptset;
    NetworkReceiver networkreceiver;
    /**
     * Timer created by doTheAutoRefresh. It refreshes submittedArr from the cached pref every 58
     * seconds.
     */
    Timer autoUpdate;
    /**
     * UI-thread step that ends every load. It shows the hidden sections, applies the module
     * switches, copies the stored counters into the tiles, shows the empty message when needed,
     * hides the spinner and finally starts the sync service.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            // The sync label is made visible when a load starts (loaDashbaordData and
            // swipe-to-refresh) and is hidden here once the results are displayed.
            tvsync.setVisibility(View.INVISIBLE);
            ll_issues.setVisibility(View.VISIBLE);
            tvDept.setVisibility(View.VISIBLE);

            // Messaging is shown unless the "communication" module pref is set to something other
            // than "1"; a missing pref counts as enabled.
            if(global.modulePrefs.getString("communication","1").equals("1")){
                relmsgnotification.setVisibility(View.VISIBLE);
                fab_newmessage.setVisibility(View.VISIBLE);
            }else {
                relmsgnotification.setVisibility(View.GONE);
                fab_newmessage.setVisibility(View.GONE);
            }

            // The shift button follows the "workshift" module pref in the same way; a missing
            // value counts as enabled.
            if(global.modulePrefs.getString("workshift","1").equals("1")){
                fab_shift.setVisibility(View.VISIBLE);
            }else {
                fab_shift.setVisibility(View.GONE);
            }
            Dashboard.this.ll_schedules.setVisibility(View.VISIBLE);
            // Issue counters are stored per site only, without a date. For a site id "S1" this
            // line reads the key "S1overDueCount", and a missing key shows "0".
            Dashboard.this.tv_set1_1.setText(Global.appPref.getString(currentSiteId + "overDueCount", "0"));
            Dashboard.this.tv_set1_2.setText(Global.appPref.getString(currentSiteId + "dueTodayCount", "0"));
            Dashboard.this.tv_set1_3.setText(Global.appPref.getString(currentSiteId + "dueTomCount", "0"));
            Dashboard.this.tv_set1_4.setText(Global.appPref.getString(currentSiteId + "pendingClosureCount", "0"));
            Dashboard.this.tv_set1_5.setText(Global.appPref.getString(currentSiteId + "raisedTodayCount", "0"));
            // Checklist counters are stored per site and per day. For site "S1" and a dateSel of D
            // the key is "S1totalExpected" followed by D, so counts from another day are never
            // shown.
            Dashboard.this.tv_set2_1.setText(Global.appPref.getString(currentSiteId + "totalExpected" + dateSel , "0"));
            // The submitted count is only shown once a load has assigned submittedArr; before that
            // the tile shows "0" even if a stored count exists.
            if(submittedArr!=null){
                Dashboard.this.tv_set2_3.setText(Global.appPref.getString(currentSiteId + "submittedCount" + dateSel, "0"));
            }else {
                Dashboard.this.tv_set2_3.setText("0");
            }
            Dashboard.this.tv_set2_2.setText(Global.appPref.getString(currentSiteId + "missedCount" + dateSel, "0"));
            Dashboard.this.tv_set2_4.setText(Global.appPref.getString(currentSiteId + "pendingCount" + dateSel, "0"));
            Dashboard.this.tv_set2_5.setText(Global.appPref.getString(currentSiteId + "reviewedCount" + dateSel, "0"));

            try {
                // With nothing to show, the error text says there are no upcoming schedules, using
                // the globalized word for "Schedules", and the list is hidden. A non-empty list
                // leaves both views as they were.
                if (dashList == null || dashList.size() <= 0) {
                    tvError.setVisibility(View.VISIBLE);
                    lv_schedules.setVisibility(View.GONE);
                   tvError.setText(String.format(getResources().getString(R.string.NoUpcomingSchedules), Global.globalization("Schedules")));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fab_menu.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);



            // Started only after the screen has been filled, so each completed load also sets off
            // a sync.
            Global.StartServiceAccordingly(Dashboard.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_SINGLE_TOP makes an NFC tag scanned under foreground dispatch reach this
        // same instance through onNewIntent instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        NfcManager manager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
        // The adapter is null on devices without NFC. EnableForeground and DisableForeground both
        // check for null before using it.
        mAdapter = manager.getDefaultAdapter();
        setContentView(R.layout.activity_dashboard);
        global = new Global(this);
        currentSiteId = global.getSiteId();
        // Must run before the visibility calls further down and before mUpdateResults, because it
        // assigns tvDept, tvsync and notificationcount.
        setupToolbar();
        handler = new Handler();

        try {
            DateFormat dateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar cal = Calendar.getInstance();
            // Works out yesterday's date in the same format as dateSel, for example the day before
            // if today is the 10th.
            cal.add(Calendar.DATE, -1);
            String previousdate = dateFormat.format(cal.getTime());
            if (!previousdate.isEmpty()) {
                // Marks yesterday as "1" (no cached reports) and deletes yesterday's online-synced
                // rows from the local database. Any error here is only logged, so start-up
                // continues.
                Global.appPref.edit().putString(currentSiteId + "reportSubmitted" + previousdate, "1").commit();
                Global.trakdDB.deleteAllOnlineSynchedDataByDate(previousdate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Taken once here, so a screen left open past midnight keeps using the old date in its
        // counter keys until onCreate runs again.
        dateSel = global.getCurrTimeFormat(Global.mobtimeFormat5);
        try{
            Bundle extras = getIntent().getExtras();
            boolean openSettings = false;
            // With no extras at all, this getString throws NullPointerException, which is
            // swallowed and leaves openSettings false.
            try {
                String ag = extras.getString("opensettings");
                openSettings = ag != null && ag.equals("true");
            } catch (NullPointerException e) {

            }
            // When the intent asks for settings, the system settings screen is opened and loadType
            // is left null. Otherwise a loadApi extra of true selects a full server load; with no
            // extras the getBoolean call throws and the outer catch leaves loadType null.
            if (openSettings) {
                Intent danger_intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(danger_intent);
            } else {
                if (extras.getBoolean("loadApi")) {
                    loadType = "loadAllApi";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The drawer is kept in a static field of Global so that other classes can reach it;
        // setupToolbar and onBackPressed use it from here.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        ll_issues = (LinearLayout) findViewById(R.id.ll_issues);
        ll_schedules = (LinearLayout) findViewById(R.id.ll_schedules);

        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        TrakdAlarm = new TrakdAlarmManager();
        relmsgnotification = (RelativeLayout) findViewById(R.id.relmsgnotification);
        rl_allschedule = (RelativeLayout) findViewById(R.id.rl_allschedule);
        rl_allissue = (RelativeLayout) findViewById(R.id.rl_allissue);

        ll_duetoday = (LinearLayout) findViewById(R.id.ll_duetoday);
        ll_duetom = (LinearLayout) findViewById(R.id.ll_duetom);
        ll_overdue = (LinearLayout) findViewById(R.id.ll_overdue);
        ll_pendingclosure = (LinearLayout) findViewById(R.id.ll_pendingclosure);
        ll_raisedtoday = (LinearLayout) findViewById(R.id.ll_raisedtoday);

        ll_totaltoday = (LinearLayout) findViewById(R.id.ll_totaltoday);
        ll_missed = (LinearLayout) findViewById(R.id.ll_missed);
        ll_pending = (LinearLayout) findViewById(R.id.ll_pending);
        ll_submitted = (LinearLayout) findViewById(R.id.ll_submitted);
        ll_reviewcomments = (LinearLayout) findViewById(R.id.ll_reviewcomments);

        lv_schedules = (ListView) findViewById(R.id.lvschedules);
        sl_scrollContent = (ScrollView) findViewById(R.id.scrollContent);
        fab_menu = (FloatingActionMenu) findViewById(R.id.fac_dashboard);
        tvError = (TextView) findViewById(R.id.tvError);
        tv_issuesheader = (TextView) findViewById(R.id.tv_issuesheader);
        tv_checklistheader = (TextView) findViewById(R.id.tv_scheduleHeader);

        tv_set1_1 = (TextView) findViewById(R.id.tv_set1_1);
        tv_set1_2 = (TextView) findViewById(R.id.tv_set1_2);
        tv_set1_3 = (TextView) findViewById(R.id.tv_set1_3);
        tv_set1_4 = (TextView) findViewById(R.id.tv_set1_4);
        tv_set1_5 = (TextView) findViewById(R.id.tv_set1_5);

        tv_set2_1 = (TextView) findViewById(R.id.tv_set2_1);
        tv_set2_2 = (TextView) findViewById(R.id.tv_set2_2);
        tv_set2_3 = (TextView) findViewById(R.id.tv_set2_3);
        tv_set2_4 = (TextView) findViewById(R.id.tv_set2_4);
        tv_set2_5 = (TextView) findViewById(R.id.tv_set2_5);

        tv_set1_label1 = (TextView) findViewById(R.id.tv_set1_label1);
        tv_set1_label2 = (TextView) findViewById(R.id.tv_set1_label2);
        tv_set1_label3 = (TextView) findViewById(R.id.tv_set1_label3);
        tv_set1_label4 = (TextView) findViewById(R.id.tv_set1_label4);
        tv_set1_label5 = (TextView) findViewById(R.id.tv_set1_label5);

        tv_set2_label1 = (TextView) findViewById(R.id.tv_set2_label1);
        tv_set2_label2 = (TextView) findViewById(R.id.tv_set2_label2);
        tv_set2_label3 = (TextView) findViewById(R.id.tv_set2_label3);
        tv_set2_label4 = (TextView) findViewById(R.id.tv_set2_label4);
        tv_set2_label5 = (TextView) findViewById(R.id.tv_set2_label5);

        tv_shiftinfo=(TextView)findViewById(R.id.tv_shiftInfo);

        tv_allissue = (TextView) findViewById(R.id.tv_allissue);
        tv_allschedule = (TextView) findViewById(R.id.tv_allschedule);

        tv_allissue.setTypeface(global.typefacenormal);
        tv_allschedule.setTypeface(global.typefacenormal);

        tv_set1_1.setTypeface(global.typefacebold);
        tv_set1_2.setTypeface(global.typefacebold);
        tv_set1_3.setTypeface(global.typefacebold);
        tv_set1_4.setTypeface(global.typefacebold);
        tv_set1_5.setTypeface(global.typefacebold);


        tv_set2_1.setTypeface(global.typefacebold);
        tv_set2_2.setTypeface(global.typefacebold);
        tv_set2_3.setTypeface(global.typefacebold);
        tv_set2_4.setTypeface(global.typefacebold);
        tv_set2_5.setTypeface(global.typefacebold);

        tv_issuesheader.setTypeface(global.typeface);
        tv_checklistheader.setTypeface(global.typeface);

        tv_set1_label1.setTypeface(global.typeface);
        tv_set1_label2.setTypeface(global.typeface);
        tv_set1_label3.setTypeface(global.typeface);
        tv_set1_label4.setTypeface(global.typeface);
        tv_set1_label5.setTypeface(global.typeface);

        tv_set2_label1.setTypeface(global.typeface);
        tv_set2_label2.setTypeface(global.typeface);
        tv_set2_label3.setTypeface(global.typeface);
        tv_set2_label4.setTypeface(global.typeface);
        tv_set2_label5.setTypeface(global.typeface);

        tv_shiftinfo.setTypeface(global.typeface);

        fab_checklist = (FloatingActionButton) findViewById(R.id.fab_checklist);
        fab_issue = (FloatingActionButton) findViewById(R.id.fab_issue);
        fab_beat=(FloatingActionButton)findViewById(R.id.fab_beat);
        fab_shift=(FloatingActionButton)findViewById(R.id.fab_shift);
        fab_scanqrnfc=(FloatingActionButton)findViewById(R.id.fab_scanqrnfc);
        fab_newmessage=(FloatingActionButton)findViewById(R.id.fab_newmessage);

        fab_checklist.setLabelText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
        fab_issue.setLabelText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")));
        fab_newmessage.setLabelText(String.format("%1$s", Global.globalization("message")));
        String ds= Global.globalization("Issues");
        // Builds the issues header word. The first letter of Global.globalization("Issues") is
        // upper-cased and joined to the globalized R.string.Issues from its second character on.
        // If both returned "defects", the header word would be "Defects". An empty result from the
        // first call would make substring throw.
        String ds2= ds.substring(0,1).toUpperCase()+Global.globalization(getResources().getString(R.string.Issues)).substring(1);
        tv_issuesheader.setText(String.format(getResources().getString(R.string.IssuesGlobal), ds2));
        tv_checklistheader.setText(String.format(getResources().getString(R.string.ChecklistScheduleGlobal), Global.globalization("Checklist"),Global.globalization("Schedule")));

        // Everything except the toolbar starts hidden. mUpdateResults reveals the sections and the
        // menu once a load has finished.
        lv_schedules.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        ll_issues.setVisibility(View.GONE);
        ll_schedules.setVisibility(View.GONE);
        fab_menu.setVisibility(View.GONE);
        tvDept.setVisibility(View.GONE);
        relmsgnotification.setVisibility(View.GONE);
        tvError.setTypeface(global.typeface);

        // Other components send PROCESS_RESPONSE broadcasts to ask for a reprocess, a repaint or a
        // badge update. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(DashboardReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DashboardReceiver();
        registerReceiver(receiver, filter);

        // The connectivity receiver is registered at runtime only on Android O and later;
        // onDestroy unregisters it only when this field was set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter networkchangereceiver = new IntentFilter();
            networkchangereceiver.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkreceiver = new NetworkReceiver();
            registerReceiver(networkreceiver, networkchangereceiver);
        }

        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        // Reuses the menu fragment the FragmentManager already holds, for example after a
        // configuration change, and adds a new one only when none is found, so two menus are never
        // stacked.
        if (mMenuFragment == null) {
            fm.beginTransaction()
                    .add(R.id.id_container_menu, mMenuFragment = new NewMenuFragment())
                    .commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

        // Shift label and tracking state are restored before the first load, so the shift button
        // shows Start or Stop from the stored shift type.
        checkForCurrShift();
        // Handles an NFC tag that started the activity. It also sends the user to login and
        // finishes this screen when no api key is stored.
        processTagData(getIntent());

        // Each checklist tile opens ScheduleFirstLayer with a keyword ("missed", "pending",
        // "submitted") that selects which list is shown there.
        ll_missed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                i.putExtra("keyword", "missed");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                i.putExtra("keyword", "pending");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_submitted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                i.putExtra("keyword", "submitted");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_reviewcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, ChecklistCommentActivity.class);
                i.putExtra("keyword", "review");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_totaltoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, SchedulesForToday.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        // The overdue, due today, due tomorrow and pending closure tiles all open the same
        // unfiltered issue list; only the raised-today tile adds an extra.
        ll_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_duetoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_duetom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_pendingclosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        ll_raisedtoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                i.putExtra("raised", "yes");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        // Dims the scroll content to 0.1 opacity while the action menu is open and restores it on
        // close. Every menu item below resets the opacity to 1 before acting.
        fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()) {
                    sl_scrollContent.setAlpha(1);
                    fab_menu.close(true);
                } else {
                    sl_scrollContent.setAlpha((float) 0.1);
                    fab_menu.open(true);
                }
            }
        });
        fab_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha(1);
                fab_menu.close(true);
                loadChecklist();
            }
        });
        fab_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha(1);
                fab_menu.close(true);
                loadmessagetypeDialog();
            }
        });
        fab_shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.close(true);
                sl_scrollContent.setAlpha(1);
                // The current label is passed through because checkSiteIdforShift decides between
                // starting and stopping a shift by whether the label contains "Stop".
                checkSiteIdforShift("" + fab_shift.getLabelText());
            }
        });
        fab_scanqrnfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha(1);
                fab_menu.close(true);
                loadScanQr();
            }
        });
        fab_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha(1);
                fab_menu.close(true);
                loadIssue();
            }
        });
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // A manual refresh always goes to the server, whatever loadType is. The swipe
                    // indicator is stopped at once, and the progress spinner shown by loadApi
                    // marks the load instead.
                    mLoadingView.setAlpha((float) 1.0);
                    tvsync.setVisibility(View.VISIBLE);
                    loadApi();
                    srl_layout.setRefreshing(false);


            }
        });

        rl_allissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        rl_allschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, ScheduleDashboard.class);
                i.putExtra("screen", "back");
                startActivity(i);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });
        relmsgnotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Dashboard.this,Messages.class);
                startActivity(i);

            }
        });


}


    /**
     * Builds the new-message menu. The MessageData prefs are cleared first so that a type chosen
     * earlier is not carried into this message.
     */
    void loadmessagetypeDialog() {
        messagedialog = new Dialog(this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(R.layout.message_types);
        mprefs=getSharedPreferences("MessageData",0);
        mprefs.edit().clear().commit();

        ImageView closedialog= messagedialog.findViewById(R.id.ivclosemsgdialog);
        TextView tvsndmsg= messagedialog.findViewById(R.id.tvsendmsg);
        TextView tvrequestapproval= messagedialog.findViewById(R.id.tvapproval);
        TextView tvcreatetask= messagedialog.findViewById(R.id.tvtask);
        TextView tvaskquestion= messagedialog.findViewById(R.id.tvquestion);
        tvsndmsg.setText(String.format(getResources().getString(R.string.sndmsg), Global.globalization("message")));
        tvrequestapproval.setText(String.format(getResources().getString(R.string.requestapproval), Global.globalization("approval")));
        tvcreatetask.setText(String.format(getResources().getString(R.string.createtask), Global.globalization("task")));
        tvaskquestion.setText(String.format(getResources().getString(R.string.askqstn), Global.globalization("question")));

        tvsndmsg.setTypeface(global.typeface);
        tvrequestapproval.setTypeface(global.typeface);
        tvcreatetask.setTypeface(global.typeface);
        tvaskquestion.setTypeface(global.typeface);

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
            }
        });
        // Each option closes the menu and opens NewMessage as an independent message. It passes
        // the type both as an intent extra and in the MessageData prefs, so the next screen can
        // read it either way.
        tvsndmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i=new Intent(Dashboard.this,NewMessage.class);
                i.putExtra("isgroup", "independent");
                i.putExtra("questiontype", "message");
                mprefs.edit().putString("questiontype","message").commit();
                startActivity(i);
            }
        });
        tvrequestapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                messagedialog.dismiss();
                Intent i=new Intent(Dashboard.this,NewMessage.class);
                i.putExtra("isgroup", "independent");
                i.putExtra("questiontype", "approval");
                mprefs.edit().putString("questiontype","approval").commit();
                startActivity(i);
            }
        });
        tvcreatetask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i=new Intent(Dashboard.this,NewMessage.class);
                i.putExtra("isgroup", "independent");
                i.putExtra("questiontype", "task");
                mprefs.edit().putString("questiontype","task").commit();
                startActivity(i);
            }
        });
        tvaskquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i=new Intent(Dashboard.this,NewMessage.class);
                i.putExtra("isgroup", "independent");
                i.putExtra("questiontype", "question");
                mprefs.edit().putString("questiontype","question").commit();
                startActivity(i);
            }
        });

        messagedialog.show();
    }

    /**
     * Re-reads today's cached reports every 58,000 ms, starting at once. The timer thread cannot
     * touch activity state safely, so the work is moved to the UI thread. It only refreshes
     * submittedArr and does not reprocess counts.
     */
    private void doTheAutoRefresh() {

        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The cached value is either "1", meaning no reports for today, or the
                        // JSON text of the reports array. A value that fails to parse leaves
                        // submittedArr as it was.
                        String reportArray= Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                        if(!reportArray.matches("1")) {
                            try {
                                submittedArr = new JSONArray(reportArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            submittedArr=new JSONArray();
                        }
                    }
                });
            }
        }, 0, 58000);
    }

    /**
     * Called from onResume. A full load goes to the server; otherwise the spinner is hidden and
     * today's cached reports are processed straight away, so a resume without loadApi needs no
     * network.
     */
    public void loaDashbaordData() {
                tvsync.setVisibility(View.VISIBLE);
                if (loadType!=null && loadType.matches("loadAllApi")) {
                    loadApi();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    try {

                        String reportArray= Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                        if(!reportArray.matches("1")) {
                            try {
                                submittedArr = new JSONArray(reportArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            submittedArr=new JSONArray();
                        }
                                 // Both paths reach mUpdateResults through processReportsThread,
                                 // so the counters and list are refreshed on every resume.
                                 processReportsThread(submittedArr);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
    }

    /**
     * Starts the issue request and the reports request one after the other. Issue counters reach
     * the screen whenever mUpdateResults next runs; the reports path is what posts it.
     */
    public void loadApi() {
        mLoadingView.setVisibility(View.VISIBLE);
        getDashIssuesInfo();
        getReportsApi();
    }

    /**
     * Requests the issue counters for the current site. On status "1" each field is stored under
     * its per-site key; any other status leaves the stored counts as they were.
     */
    public void getDashIssuesInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", global.getSiteId());
            params.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newDashboardApi), this, new RequestListener() {
            @Override
            public void onSuccess(int id, Header[] hdrs, JSONObject response) {
                String status = response.optString("status");
                if (status != null && status.matches("1")) {
                    // The response field names differ from the pref names, for example "dueTomo"
                    // is stored as dueTomCount. optString gives "" for a missing field, so a blank
                    // number may be shown.
                    Global.appPref.edit().putString(currentSiteId + "overDueCount", response.optString("overDue")).commit();
                    Global.appPref.edit().putString(currentSiteId + "dueTodayCount", response.optString("dueToday")).commit();
                    Global.appPref.edit().putString(currentSiteId + "dueTomCount", response.optString("dueTomo")).commit();
                    Global.appPref.edit().putString(currentSiteId + "pendingClosureCount", response.optString("pendingClosure")).commit();
                    Global.appPref.edit().putString(currentSiteId + "raisedTodayCount", response.optString("raisedToday")).commit();
                }
            }

            @Override
            public void onFailure(int id, Header[] hdrs, JSONObject error) {
                // A 401 reply clears all stored records through global.deleteAllRecords. Other
                // failures keep the last stored counters.
                if (id == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * Requests today's submitted reports. fromDate and toDate are both today in
     * Global.mobtimeFormat5, and prevDay is sent as "true".
     */
    public void getReportsApi() {
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", global.getSiteId());
            params.put("apiKey", global.getApikey());
            DateFormat dateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            params.put("fromDate", global.getCurrTimeFormat(Global.mobtimeFormat5));
            params.put("toDate", global.getCurrTimeFormat(Global.mobtimeFormat5));
            params.put("prevDay", "true");
            Log.i("reportsparams", params.optString("fromDate") + " " + params.optString("toDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newgetReports), this, new RequestListener() {
            @Override
            public void onSuccess(int id, Header[] hdrs, JSONObject response) {
                String status = response.optString("status");
                if (status != null && status.matches("1")) {
                    // A non-empty array replaces the server-report table in the database and is
                    // cached as JSON text under today's key. An empty or missing array clears the
                    // table and caches "1" so later reads give an empty array.
                    if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                        submittedArr = response.optJSONArray("reports");
                        Global.trakdDB.deleteserversubmittedreports();
                        Global.trakdDB.insertserversubmittedreports(submittedArr);
                        Global.appPref.edit().putString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + submittedArr).commit();
                    } else {
                        Global.trakdDB.deleteserversubmittedreports();
                        Global.appPref.edit().putString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1").commit();
                    }
                }
                // Runs even when status is not "1". In that case the previous submittedArr, which
                // may be null, is processed.
                processReportsThread(submittedArr);

            }

            @Override
            public void onFailure(int id, Header[] hdrs, JSONObject error) {
                // Besides a 401, which clears records, any failure falls back to today's cached
                // reports, so the screen still fills while offline.
                if (id == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }else {

                    String reportArray= Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if(!reportArray.matches("1")) {
                        try {
                            submittedArr = new JSONArray(reportArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        submittedArr=new JSONArray();
                    }
                    processReportsThread(submittedArr);
                }
            }

        });
    }

    /**
     * Seeds the department filter with every department. This happens only while the site's
     * "firsttime" flag is still "yes" and its filter set is empty; the flag becomes "no" only when
     * seeding happens. For departments 4 and 9 the stored set becomes {"4","9"}.
     */
    void CheckDeptsFirstLogin(){
        SharedPreferences sharedpreferences = getSharedPreferences("DEPTFILTER", MODE_PRIVATE);
        Set<String> deptset = sharedpreferences.getStringSet(global.getSiteId(), new HashSet<String>());
        //CHECK FIRST TIME LOGIN
        if (sharedpreferences.getString(global.getSiteId() + "firsttime", "yes").equals("yes")) {
            if (deptset.size() == 0) {//CHCEK FOR DEPT FILTERS
                ArrayList<HashMap<String, String>> deptdataList = global.trakdDB.getAllDepartments();//fetching depts
                for (int i = 0; i < deptdataList.size(); i++) {//UPDATING DEPT FILTERS
                    deptset.add(String.valueOf(deptdataList.get(i).get("deptid")));
                }
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putStringSet(global.getSiteId(), deptset);
                editor.putString(global.getSiteId() + "firsttime", "no");
                editor.commit();
            }
        }
    }

    /**
     * Does the schedule work on a new thread so that database reads and JSON handling stay off the
     * UI thread. It ends by posting mUpdateResults through mHandler. The reportsArray argument is
     * not read inside.
     */
    protected void processReportsThread(final JSONArray reportsArray) {

        Thread s = new Thread() {
            public void run() {
                boolean allowed;
                JSONArray tempscheduleslistTomorrow=new JSONArray();
                // Global.isTwelvetoThreeAmTime decides whether previous-day slots are checked at
                // all in this run.
                allowed = Global.isTwelvetoThreeAmTime();
                ArrayList<Schedule> scheduleslist=new ArrayList<>();
                    try {
                        SimpleDateFormat dateformat = new SimpleDateFormat(Global.mobtimeFormat5);
                       dateformat.setTimeZone(TimeZone.getDefault());
                        try {
                            dateformat.parse(dateSel);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Three snapshots are taken from the local database: the site's schedules
                        // and the offline and online report rows. They are stored in fields but
                        // not read further within this method.
                        JSONArray tempscheduleslist = global.trakdDB.getschedulesJsonAry(global.getSiteId());
                        offlineRepDataList=new ArrayList<>();
                        offlineRepDataList = global.trakdDB.getreportDataOffline();
                        onlineRepDataList=new ArrayList<>();
                        onlineRepDataList = global.trakdDB.getreportDataOnline();
                        if(tempscheduleslist!=null) {
                            // seeds the department filter with all departments on first login
                            CheckDeptsFirstLogin();
                                    if (tempscheduleslist.length() > 0) {
                                        // The filter is reloaded after CheckDeptsFirstLogin so
                                        // that a set seeded just now is used in this run.
                                        SharedPreferences sharedpreferences = getSharedPreferences("DEPTFILTER", MODE_PRIVATE);
                                        deptset= sharedpreferences.getStringSet(global.getSiteId(), new HashSet<String>());
                                        JSONObject jsonObject;
                                        JSONObject scheduleObj;
                                        JSONObject reportobj;
                                        Log.i("dashboardprocessstart", Global.getCurrTimeFormat(Global.mobtimeFormat69));
                                        if (tempscheduleslist != null && tempscheduleslist.length() > 0) {
                                            for (int i = 0; i < tempscheduleslist.length(); i++) {//SCHEDULES LOOP
                                                jsonObject = new JSONObject();
                                                scheduleObj = tempscheduleslist.optJSONObject(i);

                                                reportobj= global.trakdDB.getreportobj(scheduleObj.optString("reportTypeId"));
                                                    // A schedule is considered only when its report type
                                                    // record has isDisabled equal to "false"; a missing
                                                    // record or flag gives "" and skips the schedule.
                                                    if (reportobj.optString("isDisabled")!=null && reportobj.optString("isDisabled").matches("false")) {
                                                        Iterator<String> iter = deptset.iterator();//Dept Filters after login only
                                                        while (iter.hasNext()) {
                                                            String key = "" + iter.next();
                                                            // A schedule passes the department filter when its
                                                            // first department id equals one of the selected
                                                            // ids. A schedule with no departments array never
                                                            // passes, and later departments in its array are
                                                            // ignored.
                                                            if (scheduleObj.optJSONArray("departments") != null && ("" + key).equals("" + scheduleObj.optJSONArray("departments").opt(0))) {
                                                                    // Schedules of type "3" are left out of the
                                                                    // previous-day check.
                                                                    if (allowed && !scheduleObj.optString("scheduleType").equals("3")) {
                                                                        JSONArray processedSlots =new JSONArray();
                                                                        // The slots are ordered for dateSel, and the last
                                                                        // one is combined with yesterday's date. If it falls
                                                                        // at or after the value from Global.getNinePMinMs
                                                                        // for yesterday, the schedule goes into
                                                                        // tempscheduleslistTomorrow.
                                                                        processedSlots = Global.SortSlots(scheduleObj.optJSONArray("slots"), dateSel);
                                                                        if (processedSlots.length() > 0 && !processedSlots.optJSONObject(processedSlots.length() - 1).optString("time").isEmpty()) {
                                                                            long millisecs = Global.getCombinedDate(processedSlots.optJSONObject(processedSlots.length() - 1).optString("timeStr"),
                                                                                    Global.getPreviousday());
                                                                            SimpleDateFormat currtime = new SimpleDateFormat(Global.svtimeFormat2);
                                                                            if (Global.getNinePMinMs(Global.getPreviousday()) <= millisecs) {
                                                                                tempscheduleslistTomorrow.put(scheduleObj);
                                                                            }
                                                                        }
                                                                    }
                                                            }

                                                        }
                                                    }
                                            }
                                        }
                                    }
                            Log.i("dashboardprocessstop", Global.getCurrTimeFormat(Global.mobtimeFormat69));
                                 // When the list holds entries, processDashbaordScheduleCounts
                                 // builds the lists and counters. Otherwise all three lists are
                                 // replaced with empty ones and today's five checklist counters
                                 // are stored as "0".
                                 if(scheduleslist.size()>0) {
                                     processDashbaordScheduleCounts(scheduleslist);
                                 }else {
                                     dashList = new ArrayList<>();
                                     dashboardScheduleListAnytime = new ArrayList<>();
                                     previouslist = new ArrayList<>();
                                     dashList.clear();
                                     dashboardScheduleListAnytime.clear();
                                     previouslist.clear();
                                        Global.appPref.edit().putString(currentSiteId + "missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                        Global.appPref.edit().putString(currentSiteId + "pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                        Global.appPref.edit().putString(currentSiteId + "reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                        Global.appPref.edit().putString(currentSiteId + "submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                        Global.appPref.edit().putString(currentSiteId + "totalExpected" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();

                                    }
                            }else{
                                // When the database returns no schedule array at all, today's five
                                // checklist counters are reset to "0" without touching the lists.
                                Global.appPref.edit().putString(currentSiteId + "missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                Global.appPref.edit().putString(currentSiteId + "pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                Global.appPref.edit().putString(currentSiteId + "reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                Global.appPref.edit().putString(currentSiteId + "submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                                Global.appPref.edit().putString(currentSiteId + "totalExpected" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "0").commit();
                            }
                        // Posted from the worker thread so that views are updated on the UI
                        // thread. An exception anywhere above is caught before this line, so in
                        // that case the screen is not repainted.
                        mHandler.post(mUpdateResults);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        };
        s.start();
    }

    /**
     * Walks each schedule's processed slots and builds dashList, previouslist and
     * dashboardScheduleListAnytime. It also totals expected, missed, pending, submitted and
     * reviewed checklists and records location codes with unsynced offline reports in
     * Utills.unsyncedLocs. It then stores the totals under today's keys and puts dashList in its
     * final order.
     */
    public void processDashbaordScheduleCounts(ArrayList<Schedule> scheduleList1) {
        JSONObject tempScheduleObj;
        Schedule schedule;
        int listCount = scheduleList1.size();
        Set<String> tempMessArraySubmitted=new HashSet<String>();
        Set<String> tempMessArrayLate=new HashSet<String>();
        JSONArray tempArray;
        submittedCount = 0;totalmissedCount = 0;reviewCount=0;totalPending = 0;totalExpected=0;totalcomments=0;
        Long currMilliSecs=global.getCurrTimeinMillisecsNew();
        // Defines a window of one hour (3,600,000 ms) either side of now. With now at 10:00 a
        // timed slot from 09:00 to 11:00, both ends excluded, is listed.
        Long secondsdiff=3600000L;
        Long currMillisecss=currMilliSecs-secondsdiff;
        Long currMillisecs_later=currMilliSecs+secondsdiff;
        // The time used for the countdown comes from a different method than the one used for the
        // window above.
        currMilliSecs=global.getCurrTimeinMillisecs();

        dashList = new ArrayList<>();
        dashboardScheduleListAnytime = new ArrayList<>();
        previouslist = new ArrayList<>();
        // Replaced on every run, so only locations found unsynced in this pass are kept.
        Utills.unsyncedLocs=new HashSet<String>();

        for (int i = 0; i < listCount; i++) {
            if(scheduleList1!=null && scheduleList1.get(i).getProcessedSlots()!=null && scheduleList1.get(i).getProcessedSlots().length()>0) {
                int slotCount = scheduleList1.get(i).getProcessedSlots().length();
                JSONArray settSlots = scheduleList1.get(i).getSettSlots();
                JSONArray settLoc = scheduleList1.get(i).getSettLoc();
                for (int j = 0; j < slotCount; j++) {
                    tempScheduleObj = scheduleList1.get(i).getProcessedSlots().optJSONObject(j);
                    // Ends up describing only the last entry in "totalexpected": 1 when that entry
                    // is a twelve-AM one. When it is 0 (including when the array is empty), the
                    // slot's components are also counted into missed, pending, submitted and
                    // review totals.
                    int flag = 0;
                    if (tempScheduleObj.optJSONArray("totalexpected") != null && tempScheduleObj.optJSONArray("totalexpected").length() > 0) {
                        tempArray = tempScheduleObj.optJSONArray("totalexpected");
                        boolean flagnounsyncedloc;
                        JSONObject obj;
                        for (int k = 0; k < tempArray.length(); k++) {
                            obj = new JSONObject();
                            obj = tempArray.optJSONObject(k);
                            if (obj.optString("isTwelveAm") != null && obj.optString("isTwelveAm").equals("true")) {
                                flag = 1;
                            } else {
                                flag = 0;
                            }
                            if (obj.optString("isTwelveAm") != null && obj.optString("isTwelveAm").equals("false")) {//ONLY NON TWELVEAM SLOTS ARE CHECKED FOR UNSYNCED REPORTS
                                // Starts true ("synced") and becomes false when any location of
                                // the entry, or the entry itself when it has no locations, still
                                // has a report in the offline table. Twelve-AM entries are never
                                // checked and count as synced.
                                flagnounsyncedloc = true;
                                if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                    for (int l = 0; l < obj.optJSONArray("locations").length(); l++) {
                                        JSONObject locationsobj = obj.optJSONArray("locations").optJSONObject(l);
                                        // Unsynced locations are both marked on the entry and
                                        // recorded in Utills.unsyncedLocs, so other screens can
                                        // flag them.
                                        if (global.trakdDB.CheckOfflineReports(obj.optString("scheduleId"), obj.optString("slotId"), locationsobj.optString("locationCode"))) {
                                            flagnounsyncedloc = false;
                                            Utills.unsyncedLocs.add(locationsobj.optString("locationCode"));
                                        }
                                    }
                                } else {
                                    if (global.trakdDB.CheckOfflineReports(obj.optString("scheduleId"), obj.optString("slotId"))) {
                                        flagnounsyncedloc = false;
                                    }
                                }
                            } else {
                                flagnounsyncedloc = true;
                            }
                            // A previous-day entry is listed when its type is not "2" and the
                            // schedule has no set locations, or when fewer locations were
                            // submitted than the schedule has. locationsubmittedcount must be
                            // numeric: parseInt throws otherwise, which ends the whole run. With 3
                            // set locations and 1 submitted, the entry is listed.
                            if (obj.optString("isTwelveAm").equals("true")) {
                                if ((!obj.optString("type").equals("2") && settLoc.length() == 0) || (settLoc.length() > 0 && settLoc.length() > Integer.parseInt(obj.optString("locationsubmittedcount")))) {
                                    schedule = new Schedule();
                                    schedule.setReportName(obj.optString("checklistName"));
                                    schedule.setReportSynced(flagnounsyncedloc);
                                    schedule.setSchedulename(obj.optString("scheduleName"));
                                    schedule.setScheduleId(obj.optString("scheduleId"));
                                    schedule.setSlotId(obj.optString("slotId"));
                                    schedule.setReportTypeId(obj.optString("reportypeId"));
                                    schedule.setShowsubmit(obj.optString("showsubmit"));
                                    schedule.setScheduledon("" + obj.optLong("slotTimeMillis"));
                                    schedule.setSlotInMillis(obj.optLong("slotTimeMillis"));
                                    // The label marks the entry as belonging to the previous day.
                                    // Such entries can always be submitted.
                                    schedule.setSlotTimeStr(obj.optString("slotTimeStr") + "(Previous day)");
                                    schedule.setTwelveAm("true");
                                    if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                        schedule.setSettLoc(obj.optJSONArray("locations"));
                                    }
                                    schedule.setDeptId(obj.optString("departmentId"));
                                    if (obj.optString("type") != null) {
                                        schedule.setType(obj.optString("type"));
                                    }
                                    schedule.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
                                    schedule.setCanSubmitChecklist("1");
                                    previouslist.add(schedule);
                                }
                            } else {
                                // A timed slot today is listed when it lies inside the one-hour
                                // window, or at any time when it still has unsynced reports, so
                                // pending uploads stay visible.
                                if (!(obj.optString("slotTimeStr").matches("Whole Day")) && obj.optString("isTwelveAm").equals("false") && ((obj.optLong("slotTimeMillis") > currMillisecss && obj.optLong("slotTimeMillis") < currMillisecs_later) || flagnounsyncedloc == false)) {
                                    long ddd = obj.optLong("slotTimeMillis");
                                    // Positive when the slot is still ahead. A value up to 60,000
                                    // ms (one minute ahead, or any time past) allows submission.
                                    // Otherwise the countdown text is shown: 5,400,000 ms gives
                                    // "01 hrs 30 mins left".
                                    long datediff = (obj.optLong("slotTimeMillis") - currMilliSecs);
                                    schedule = new Schedule();
                                    schedule.setReportName(obj.optString("checklistName"));
                                    schedule.setReportSynced(flagnounsyncedloc);
                                    schedule.setSchedulename(obj.optString("scheduleName"));
                                    schedule.setScheduleId(obj.optString("scheduleId"));
                                    schedule.setSlotId(obj.optString("slotId"));
                                    schedule.setReportTypeId(obj.optString("reportypeId"));
                                    schedule.setSlotInMillis(ddd);
                                    schedule.setShowsubmit(obj.optString("showsubmit"));
                                    schedule.setTwelveAm("false");
                                    schedule.setScheduledon("" + ddd);
                                    schedule.setSlotTimeStr(obj.optString("slotTimeStr"));
                                    if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                        schedule.setSettLoc(obj.optJSONArray("locations"));
                                        Log.i("dashlocations",""+obj.optJSONArray("locations"));
                                    }
                                    schedule.setDeptId(obj.optString("departmentId"));
                                    if (obj.optString("type") != null) {
                                        schedule.setType(obj.optString("type"));
                                    }
                                    if (datediff <= 60000) {
                                        schedule.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
                                        schedule.setCanSubmitChecklist("1");
                                    } else {
                                        String diff = getDiffinHrsandMins(datediff);
                                        schedule.setSlotTimehrs(diff);
                                        schedule.setCanSubmitChecklist("0");
                                    }
                                    dashList.add(schedule);
                                }
                                // Whole-day entries bypass the time window. slotInMillis holds a
                                // rank instead of a time, so sorting puts ordinary day entries (1)
                                // before type-2 day entries (2), then weekly (3), then monthly
                                // (4).
                                if (obj.optString("slotTimeStr").matches("Whole Day")) {
                                    schedule = new Schedule();
                                    schedule.setReportName(obj.optString("checklistName"));
                                    schedule.setReportSynced(flagnounsyncedloc);
                                    schedule.setSchedulename(obj.optString("scheduleName"));
                                    schedule.setScheduleId(obj.optString("scheduleId"));
                                    schedule.setSlotId(obj.optString("slotId"));
                                    schedule.setReportTypeId(obj.optString("reportypeId"));
                                    schedule.setShowsubmit(obj.optString("showsubmit"));
                                    schedule.setScheduledon("");
                                    schedule.setTwelveAm("false");

                                    // For type-2 schedules a "This Week" slot is ranked 3 and not
                                    // counted as expected; any other slot is a day entry that adds
                                    // its location count, or 1 when it has no locations.
                                    if (scheduleList1.get(i).getScheduleType() == 2) {
                                      if (tempScheduleObj.optString("slotTime").equals("This Week")) {
                                            schedule.setSlotInMillis(Long.parseLong("3"));
                                            schedule.setSlotTimeStr("This Week");
                                        } else {
                                            schedule.setSlotInMillis(Long.parseLong("2"));
                                            schedule.setSlotTimeStr("Today");
                                          if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                                totalExpected+= obj.optJSONArray("locations").length();
                                            }else {
                                                totalExpected+=1;
                                            }
                                        }
                                    } else if (scheduleList1.get(i).getScheduleType() == 4 && scheduleList1.get(i).getSchedulePlan().equals("3")) {
                                        if (tempScheduleObj.optString("slotTime").equals("This Month")) {
                                            schedule.setSlotInMillis(Long.parseLong("4"));
                                            schedule.setSlotTimeStr("This Month");
                                        }
                                    } else {
                                        schedule.setSlotInMillis(Long.parseLong("1"));
                                        schedule.setSlotTimeStr("Today");
                                        if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                            totalExpected+= obj.optJSONArray("locations").length();
                                        }else {
                                            totalExpected+= 1;
                                        }

                                    }

                                        if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                            schedule.setSettLoc(obj.optJSONArray("locations"));
                                        }
                                   schedule.setDeptId(obj.optString("departmentId"));
                                    if (obj.optString("type") != null) {
                                       schedule.setType(obj.optString("type"));
                                    }
                                    schedule.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
                                    schedule.setCanSubmitChecklist("1");
                                    dashboardScheduleListAnytime.add(schedule);
                                }else {
                                    // Non-whole-day, non-twelve-AM entries are always added to the
                                    // expected total, whether or not they fall in the window. An
                                    // entry with three locations adds 3.
                                    if (obj.optJSONArray("locations") != null && obj.optJSONArray("locations").length() > 0) {
                                        totalExpected+= obj.optJSONArray("locations").length();
                                    }else {
                                        totalExpected+=1;
                                    }
                                }
                            }
                        }
                    }
                    if (flag == 0) {
                        if (tempScheduleObj.optJSONArray("components") != null && tempScheduleObj.optJSONArray("components").length() > 0) {
                            tempArray = tempScheduleObj.optJSONArray("components");
                            JSONObject obj;
                            for (int k = 0; k < tempArray.length(); k++) {
                                obj = new JSONObject();
                                obj = tempArray.optJSONObject(k);
                                // Components of weekly, monthly and slot-less entries only add
                                // their review counts. Missed, pending and submitted totals are
                                // taken from dated slots only.
                                if (tempScheduleObj.optString("slotTime").equals("This Week") || tempScheduleObj.optString("slotTime").isEmpty() || tempScheduleObj.optString("slotTime").equals("This Month")) {
                                  totalcomments+=obj.optInt("reviews");
                                } else {
                                    // Component type "0" counts as missed and "1" as pending; type
                                    // "2" is a submission.
                                    if (obj.optString("type") != null && obj.optString("type").matches("0")) {
                                        totalmissedCount += 1;
                                    } else if (obj.optString("type") != null && obj.optString("type").matches("1")) {
                                        totalPending += 1;
                                    }
                                    if (obj.optString("type") != null && obj.optString("type").matches("2")) {
                                        // Submissions are collected in a set keyed by schedule id,
                                        // slot id and location name, so a repeated component is
                                        // counted once. Two components with the same three values
                                        // give one submission.
                                        tempMessArraySubmitted.add(scheduleList1.get(i).getScheduleId() + "" + tempScheduleObj.optString("slotId") + "" + obj.optString("locationName"));
                                        if (obj.optString("isLate") != null && obj.optString("isLate").matches("1")) {
                                            tempMessArrayLate.add(scheduleList1.get(i).getScheduleId() + "" + tempScheduleObj.optString("slotId") + "" + obj.optString("locationName"));
                                        }
                                        // Among submissions, those with isChecked "true" are added
                                        // to reviewCount.
                                        if (obj.optString("isChecked").matches("true")) {
                                            reviewCount += 1;
                                        }
                                    }
                                    // The reviewed tile shows this sum of per-component review
                                    // counts, not reviewCount.
                                    totalcomments += obj.optInt("reviews");
                                }

                            }
                        }
                    }

                }
            }
        }
        submittedCount=tempMessArraySubmitted.size();
        // Stored under keys suffixed with dateSel, which are the keys mUpdateResults reads back.
        Global.appPref.edit().putString(currentSiteId + "missedCount"  + dateSel, ""+totalmissedCount).commit();
        Global.appPref.edit().putString(currentSiteId + "pendingCount" + dateSel, ""+totalPending).commit();
        Global.appPref.edit().putString(currentSiteId + "reviewedCount" + dateSel, ""+totalcomments).commit();
        Global.appPref.edit().putString(currentSiteId + "submittedCount" + dateSel, ""+submittedCount).commit();
        Global.appPref.edit().putString(currentSiteId + "totalExpected" + dateSel, ""+totalExpected).commit();

        if (dashList != null && dashList.size() > 0) {
            // Timed slots are put in ascending slot time, so the nearest due slot comes first.
            Collections.sort(dashList, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
        }

        if (previouslist != null && previouslist.size() > 0) {
            Collections.sort(previouslist, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
        }
        // Previous-day entries are appended after today's timed slots, followed by the ranked
        // whole-day entries.
        if (previouslist != null && previouslist.size() > 0) {
            dashList.addAll(previouslist);
        }
        if (dashboardScheduleListAnytime != null && dashboardScheduleListAnytime.size() > 0) {
            Collections.sort(dashboardScheduleListAnytime, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
            dashList.addAll(dashboardScheduleListAnytime);
        }
    }

    /**
     * Formats a positive interval as whole hours and the remaining minutes, both padded to two
     * digits. 9,000,000 ms is 150 minutes, giving "02 hrs 30 mins left". Negative input gives
     * negative numbers.
     */
    public static String getDiffinHrsandMins(long differenceInMillis) {
        return String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(differenceInMillis),
                TimeUnit.MILLISECONDS.toMinutes(differenceInMillis) % TimeUnit.HOURS.toMinutes(1));
    }

    /**
     * Lets a shift be started or stopped only for the site it belongs to. status is the shift
     * button label; a running shift is recognised by the "Stop" text set in checkForCurrShift. A
     * mismatch opens ChangeDialog to switch sites.
     */
    void checkSiteIdforShift(String status){
        SharedPreferences check = getSharedPreferences("Shift",MODE_PRIVATE);
        try {
            String settings=check.getString("settings",null);
            String siteincode=check.getString("sitename","");
            HashMap<String,String> map = global.trakdDB.getSitebyId(siteincode);
            String sitename = map.get("name");
            // With no shift settings stored, the site that started the shift is taken from
            // StartedShiftId. Stopping is allowed only from that site.
            if (settings == null) {
                if (status.contains("Stop")) {
                    if (check.getString("StartedShiftId", "").equals(global.getSiteId())) {
                        loadShift();
                    } else {
                        ChangeDialog(check.getString("StartedShiftId", ""), check.getString("sitename", ""));
                    }
                } else {
                    // Starting a shift records the current site id and site name as its owner
                    // before the checks in loadShift run.
                    SharedPreferences.Editor ed = check.edit();
                    ed.putString("StartedShiftId", global.getSiteId());
                    ed.putString("sitename", Global.loginPref.getString("sitename", ""));
                    ed.commit();
                    loadShift();
                }
            } else {
                // With shift settings stored, their siteId decides ownership. The dialog shows the
                // name looked up for the stored sitename, not for the settings' site.
                JSONObject settingsObj = new JSONObject(settings);

                if (settingsObj.optString("siteId").equals(global.getSiteId())) {
                    loadShift();
                } else {
                    ChangeDialog(settingsObj.optString("siteId"), sitename);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to switch to the site that owns the shift. OK stores the new site in
     * LoginPrefs, shows a loading dialog and reloads settings on a worker thread; cancel only
     * closes the prompt.
     */
    public void ChangeDialog(final String siteId,String sitename){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(false);
        builder1.setTitle(getResources().getString(R.string.app_name));
        builder1.setMessage(getResources().getString(R.string.shiftbelongsto)+" "+sitename+" "+getResources().getString(R.string.doyouwanttoswitch));
        builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteId).commit();
                try{
                    dialogInterface.dismiss();
                }catch (Exception e){

                }
                global.loadDialog(Dashboard.this,false);
                global.changeDialog(getResources().getString(R.string.loadingsettings));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread, so each view change inside changeAppSettings and
                        // LoadSettings goes through runOnUiThread.
                        changeAppSettings(siteId);
                    }
                }).start();
            }
        });
        builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog openDialog = builder1.create();
        openDialog.show();
    }

    /**
     * Reapplies the cached app settings response for the chosen site. A missing or unparsable
     * cached response, or a NullPointerException, only closes the loading dialog.
     */
    void changeAppSettings(String siteId){
        try {
            String response = Global.appPref.getString("response", "");

            LoadSettings(siteId,new JSONObject(response));

        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                }
            });
        } catch (NullPointerException npe){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                }
            });
        }

    }

    /**
     * processAppSettings is given this activity and the "Dashboard" tag. When it returns true, the
     * loading dialog is closed and the activity is recreated, so onCreate reads the new site id
     * again.
     */
    public void LoadSettings(final String siteId, JSONObject response) {
        boolean error=false;
        error = new SettingsLoader().processAppSettings(siteId,Dashboard.this,response,true,"Dashboard");
        if (error){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                    recreate();
                }
            });
        }
    }

    /**
     * A shift can go ahead only with airplane mode off, automatic time on (checkForAutomaticTime
     * returns 1) and mock locations off. Any failed check calls global.checkSetting instead.
     */
    public void loadShift(){
        if(!global.isAirplaneModeOn(Dashboard.this)) {
            if (global.checkForAutomaticTime(getApplicationContext())==1) {
                if (!global.isMockSettingsON(getApplicationContext())) {
                    checkLocSettings(Dashboard.this);
                } else {
                    global.checkSetting(this);
                }
            } else {
                global.checkSetting(this);
            }
        } else {
            global.checkSetting(this);
        }
    }

    public void loadScanQr(){
        Intent i = new Intent(this, BarcodeScannerActivity.class);
        i.putExtra("displayLocDetails","false");
        // Uses APPSCANQRCODE so that onActivityResult sends the code to processLocCode rather than
        // the shift flow.
        startActivityForResult(i, APPSCANQRCODE);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    public void loadChecklist(){
        Intent i = new Intent(this, AllSchedulestoSubmit.class);
        startActivity(i);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    public void loadIssue(){
        // Cleared so that SelectLocation treats this as a fresh issue, not one started from an
        // attachment.
        Global.RaiseIssueFromAttachment=false;
        Intent i = new Intent(this, SelectLocation.class);
        i.putExtra("navigate","front");
        i.putExtra("displayLocDetails","false");
        startActivity(i);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A plain QR scan leads to the location details screen through processLocCode. Cancelled
        // scans and other request codes are ignored.
        if (requestCode == APPSCANQRCODE && resultCode == RESULT_OK) {
            String locCode = data.getStringExtra("locCode");
            processLocCode(locCode,this);
        } else if(requestCode == CAPTURESHIFTDATA && resultCode == RESULT_OK) {
            shiftLocCode = data.getStringExtra("locCode");
            SharedPreferences shiftpref=getSharedPreferences("Shift",0);
            try {
                // Missing settings are replaced with an empty object, which leads to the database
                // lookup branch below.
                JSONObject settings=new JSONObject(shiftpref.getString("settings",""+new JSONObject()));
                // When a start NFC location is configured, the scanned code must equal its
                // locationCode and is then replaced by its "_id". A different code shows an error
                // naming the expected tag, with stop or start wording chosen by the button label.
                if (!settings.optString("startNfcLoc").isEmpty()){
                    JSONObject startNfcLocObj=settings.optJSONObject("startNfcLocInfo");
                    try {
                        if(startNfcLocObj!=null) {
                            if (shiftLocCode.equals(startNfcLocObj.optString("locationCode"))) {
                                shiftLocCode = startNfcLocObj.optString("_id");
                                if (isGpsOff) {
                                    storeShiftRecord("0.0", "0.0");
                                } else {
                                    selModule = "shift";
                                    global.loadDialog(this, false);
                                    global.changeDialog(getResources().getString(R.string.retreivinglocation));
                                    new StartTracker(this, this).startLocating();
                                }
                            } else {
                                if (!fab_shift.getLabelText().toString().contains("Start")) {
                                    global.errorDialog(getResources().getString(R.string.stopshift) + startNfcLocObj.optString("nfcTag")+".", this);
                                } else {
                                    global.errorDialog(getResources().getString(R.string.startshift) + startNfcLocObj.optString("nfcTag")+".", this);
                                }
                            }
                        }else {
                            global.errorDialog(getResources().getString(R.string.invalidlocation)+" ("+shiftLocCode+")", this);
                        }

                    } catch (Exception e){
                        global.errorDialog(getResources().getString(R.string.invalidlocation)+" ("+shiftLocCode+")", this);
                    }
                }
                else {
                    // Without a configured start location, the code must match a location of the
                    // current site in the database; the first match's id is used.
                    ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
                    map = global.trakdDB.getLocationbyCode(shiftLocCode,global.getSiteId());
                    Log.i("Locmapsize", shiftLocCode+map.size());

                    if (map.size() > 0) {
                        shiftLocCode = map.get(0).get("locid");
                        if (isGpsOff) {
                            storeShiftRecord("0.0", "0.0");
                        } else {
                            selModule = "shift";
                            global.loadDialog(this, false);
                            global.changeDialog(getResources().getString(R.string.retreivinglocation));
                            new StartTracker(this, this).startLocating();
                        }
                    } else {
                        global.errorDialog(getResources().getString(R.string.invalidlocation)+" ("+shiftLocCode+")", this);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        processTagData(intent);
    }

    /**
     * Sets up the toolbar views used by the rest of the class, including tvsync, tvDept and
     * notificationcount, and wires the drawer toggle and the department filter dialog.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);
        TextView tvMenuSelected = (TextView) findViewById(R.id.menuSelected);
        tvsync = (TextView) findViewById(R.id.sync);
        tvDept = (Button) findViewById(R.id.tvDept);
        notificationcount=findViewById(R.id.notificationcount);
        tvMenuSelected.setText(Global.loginPref.getString("name", ""));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.mLeftDrawerLayout.toggle();
            }
        });

        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter dialog edits a copy of the saved set, so unticking boxes does not
                // change stored data until OK is pressed.
                dialog = new Dialog(Dashboard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deptfilterlayout);
                deptset=new HashSet<String>();
                deptsetCancel=new HashSet<String>();
                deptsetCancel.clear();
                deptset.clear();
                final SharedPreferences deptpref = Dashboard.this.getSharedPreferences("DEPTFILTER",MODE_PRIVATE);
                deptset= new HashSet<String>(deptpref.getStringSet(global.getSiteId(),new HashSet<String>()));
                // Kept as the set held by the prefs at opening time; Cancel writes it back.
                deptsetCancel= deptpref.getStringSet(global.getSiteId(),new HashSet<String>());
                final ArrayList<HashMap<String, String>> deptdataList = global.trakdDB.getAllDepartments();
                deptList=new ArrayList<Department>();
                final LinearLayout parent=(LinearLayout)dialog.findViewById(R.id.parent);
                final TextView tvDept=(TextView)dialog.findViewById(R.id.deptheader);
                tvDept.setText(String.format("%1$s", Global.globalization("departments")));
                final TextView tvok=(TextView)dialog.findViewById(R.id.tvOk);
                final TextView tvcancel=(TextView)dialog.findViewById(R.id.tvCancel);
                String userId=Global.loginPref.getString("userid", "");
                final HashMap<String, String> p1 = Global.trakdDB.getcurrentuserPerm(global.getSiteId());

                Log.i("userdeptssize",""+p1.size());
                String deptaccess=p1.get("departments");
                String alldeptAccess=p1.get("alldeptaccess");
                // A department is only listed when the user's permissions allow it. The
                // alldeptaccess value must be present, because a null makes equals throw, which is
                // caught and skips that row.
                for (int i = 0; i < deptdataList.size(); i++) {
                   try {
                       // A department is listed when the user has all-department access, or its id
                       // is one of the user's departments.
                       if (alldeptAccess.equals("true") || Global.containsDeptId(deptaccess, "" + deptdataList.get(i).get("deptid"))) {
                           LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                           LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.deptrow, null);
                           CheckBox cb = (CheckBox) layout.findViewById(R.id.checkBox);
                           // The checkbox id is the department's index in deptdataList, so the
                           // listener can find the department id again from buttonView.getId().
                           cb.setId(i);
                           if (deptset != null && deptset.contains(deptdataList.get(i).get("deptid") + "")) {
                               cb.setChecked(true);
                           } else {
                               cb.setChecked(false);
                           }
                           cb.setText(deptdataList.get(i).get("deptname"));
                           cb.setTypeface(global.typeface);
                           cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                               @Override
                               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                   int index = buttonView.getId();
                                   if (isChecked) {
                                       deptset.add("" + deptdataList.get(index).get("deptid"));
                                   } else {
                                       deptset.remove("" + deptdataList.get(index).get("deptid"));
                                   }
                               }
                           });
                           parent.addView(layout);
                       }
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                }

                // OK saves the edited set and reprocesses today's cached reports, so the list and
                // counters follow the new filter without a server call.
                tvok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet(global.getSiteId(), deptset);
                        editor.commit();
                        dialog.cancel();
                        String reportArray= Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                        if(!reportArray.matches("1")) {
                            try {
                                submittedArr = new JSONArray(reportArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            submittedArr=new JSONArray();
                        }
                        Log.e("show from app settings","once");
                        processReportsThread(submittedArr);

                    }
                });

                // Cancel writes the opening-time set back and closes the dialog without
                // reprocessing.
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet(global.getSiteId(), deptsetCancel);
                        editor.commit();
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });
        tvMenuSelected.setTypeface(global.typefacebold);
        tvsync.setTypeface(global.typeface);
        tvDept.setTypeface(global.typeface);
    }

    /**
     * Asks for coarse location with request code 78, which onRequestPermissionsResult matches
     * below.
     */
    public void requestPermissionsforLocation(Activity activity)
    {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION=78;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For code 78, any result other than a single granted permission shows a toast; other
        // request codes go to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 1
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,grantResults);
            }
        }
    }

    // no location settings check is performed
    private void checkLocSettings(Activity activity) {
        checkForLocMandatory();
    }

    /**
     * Turns on NFC foreground dispatch, checks the app version, reloads the dashboard and
     * refreshes the unread message badge every time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        EnableForeground();
        global.checkForVersionDialog(this);
        loaDashbaordData();

        // The badge shows how many message ids are stored in the ChatPage prefs and is hidden when
        // there are none.
        SharedPreferences sharedPreferences= getSharedPreferences("ChatPage",0);
        Set<String>msgset=sharedPreferences.getStringSet("messageids",new HashSet<String>());
        if(msgset!=null && msgset.size()>0){
            notificationcount.setVisibility(View.VISIBLE);
            notificationcount.setText(""+msgset.size());
        }else {
            notificationcount.setVisibility(View.GONE);
        }


        // Starts the app settings service when settings are flagged as received in the background
        // and a network is available.
        if (Global.getReceivedSettingsBackground() && global.isNetworkAvailable()) {
            Global.StartAppSettingsServiceAccordingly(this);
        }
        Global.setAppStateForeground(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DisableForeground();
        handler.removeCallbacksAndMessages(null);

        Global.setAppStateBackground(this);

    }

    private void DisableForeground() {

        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    private void EnableForeground() {
        if (mAdapter != null) {
            // Null filters and tech lists send every tag to this activity while it is in the
            // foreground; the intent arrives through pendingIntent.
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    /**
     * With no stored api key (the value "no"), the screen is closed and the login screen started.
     * Otherwise an NDEF tag whose data starts with the app's own id prefix is turned into a
     * location code and looked up; other tags are ignored.
     */
    public void processTagData(Intent intent) {
        if (global.getApikey().matches("no")){
            finish();
            startActivity(Global.startLoginActivityAccordingly(Dashboard.this));
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            String data = intent.getDataString();
            if (data.contains("trakd://?id=")) {
                // The prefix is removed and the rest is passed through Global.DecryptData to get
                // the location code.
                String code = Global.DecryptData(data.replace("trakd://?id=", ""));
                processLocCode(code,this);
            }
        }
    }

    /**
     * Back first closes the drawer, then the action menu (restoring the dimmed content), and only
     * then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (Global.mLeftDrawerLayout.isShownMenu()) {
            Global.mLeftDrawerLayout.closeDrawer();
        } else {
            if (fab_menu.isOpened()) {
                sl_scrollContent.setAlpha(1);
                fab_menu.close(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Both receivers registered in onCreate are released here.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (networkreceiver != null) {
            unregisterReceiver(networkreceiver);
        }
        super.onDestroy();
    }

    /**
     * Opens location details for a scanned code. It needs the same device checks as loadShift and
     * exactly one matching location in the current site; zero or several matches show "Location
     * not found".
     */
    public void processLocCode(String locCode, final Activity activity) {
        if(!global.isAirplaneModeOn(activity)) {
            if (global.checkForAutomaticTime(activity)==1) {
                if (!global.isMockSettingsON(activity)) {
                    ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
                    map = global.trakdDB.getLocationbyCode(locCode,global.getSiteId());
                    ArrayList<Location> user_locList = new ArrayList<Location>();
                    if (map.size() == 1) {

                        for (HashMap<String, String> entry : map) {
                            Location location = new Location();
                            location.setlocid(entry.get("locid"));
                            location.setlocName(entry.get("locname"));
                            location.setlocCode(entry.get("loccode"));
                            location.setAddress(entry.get("address"));
                            location.setArea(entry.get("area"));
                            location.setCity(entry.get("city"));
                            location.setIncharge(entry.get("incharge"));
                            location.setUnitname(entry.get("unitname"));
                            try {
                                // Coordinates that do not parse as JSON become an empty object, so
                                // the details screen still opens.
                                location.setCordainates(new JSONObject(entry.get("cordinates")));
                            } catch (Exception e) {
                                location.setCordainates(new JSONObject());
                                e.printStackTrace();
                            }
                            user_locList.add(location);
                        }
                        Intent i = new Intent(Dashboard.this, Location_Details.class);
                        i.putExtra("locationName", user_locList.get(0).getlocName());
                        i.putExtra("locationId", user_locList.get(0).getlocid());
                        i.putExtra("locCode", user_locList.get(0).getlocCode());
                        i.putExtra("address", user_locList.get(0).getAddress());
                        i.putExtra("area", user_locList.get(0).getArea());
                        i.putExtra("city", user_locList.get(0).getCity());
                        i.putExtra("incharge", user_locList.get(0).getIncharge());
                        i.putExtra("unitname", user_locList.get(0).getUnitname());
                        // Coordinates are passed on as JSON text.
                        i.putExtra("cordinates", "" + user_locList.get(0).getCordainates());
                        startActivity(i);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Location not found", activity);
                    }
                } else {
                    global.checkSetting(activity);
                }

            } else {
                global.checkSetting(activity);
            }
        } else {
            global.checkSetting(activity);
        }


      }

    /**
     * Records a presence visit at the location in beatlocCode. It stores a report row with no
     * report type, the phone's cell details and the fix (or "0.0"), then starts the track service
     * and, when online, the sync service. beatlocCode is cleared at the end.
     */
    public void storeBeat(android.location.Location location){
        global.dismissAlertDialog();
        int mcc=0;
        int mnc=0;
        int cid=0;
        int lac=0;
        String lat="0.0";
        String lng="0.0";
        String txnid;
        String userid=global.trakdDB.getcurrentuserId();
        ArrayList<HashMap<String, String>> map = new ArrayList<>();
        map = global.trakdDB.getLocationbyCode(beatlocCode,global.getSiteId());
        if (map.size() == 1) {
           try {
                // The code is stored URL-encoded in UTF-8, so a code with a space such as "A 1" is
                // saved as "A+1".
                beatlocCode=URLEncoder.encode(beatlocCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The operator string starts with a three-digit country code followed by the
                // network code: "310260" gives mcc 310 and mnc 260. A short or empty string throws
                // and the catch sets mcc, mnc and cid to 0.
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                // Cell id and area code come from a GSM cell location. Any other cell type fails
                // the cast and lands in the same catch.
                GsmCellLocation l = (GsmCellLocation) telephonyManager.getCellLocation();
                cid = l.getCid();
                lac = l.getLac();
            }catch (Exception e){
                mcc=0;
                mnc=0;
                cid=0;
            }
            if(location==null){
                lat="0.0";
                lng="0.0";
            }else {
                lat=""+location.getLatitude();
                lng = "" +location.getLongitude();
            }

            // A row is only stored when a current user id is known; otherwise a toast is shown and
            // nothing is saved.
            if(!userid.isEmpty()) {
                HashMap<String, String> values = new HashMap<>();
                values.put("uid", UUID.randomUUID().toString());
                values.put("locationcode", beatlocCode);
                values.put("reporttypeid", "");
                values.put("customdata", "");
                String curr_time = global.getCurrTimeFormat(Global.svtimeFormat2);
                values.put("time", curr_time);
                // The millisecond time is derived from the same formatted string as "time", so
                // both fields describe the same moment.
                values.put("timeinms", Global.getTimeinMilliseconds(curr_time, Global.svtimeFormat2) + "");
                values.put("reportlat", lat);
                values.put("reportlng", lng);
                values.put("lac", "" + lac);
                values.put("cid", "" + cid);
                values.put("mcc", "" + mcc);
                values.put("mnc", "" + mnc);
                txnid = global.getTxnId();
                values.put("txnid", txnid);
                values.put("siteId", global.getSiteId());
                values.put("userId", userid);
                global.trakdDB.insertreportData(values);
                Global.StartUserTrackServiceAccordingly(this);
                if (global.isNetworkAvailable()) {
                    Global.StartServiceAccordingly(this);
                }
                global.errorDialog("Presence in  " + map.get(0).get("locname") + "  marked", this);
            }else {
                Toast.makeText(getApplicationContext(),"Logged in user details not found",Toast.LENGTH_SHORT).show();
            }
        }else{
            global.errorDialog(beatlocCode+getResources().getString(R.string.locationnotfound), this);
        }
        beatlocCode =null;
    }

    /**
     * Restores the shift state from Global.shiftPref. Type "1" means a shift is running: the Stop
     * label and start time are shown and tracking follows global.enableTracking(). Type "2" shows
     * the Start label and stop time and stops tracking. A missing type hides the info line.
     */
    public void checkForCurrShift(){
        global.checkSetting(this);
        String shiftType= Global.shiftPref.getString("shifttype",null);
        if (shiftType!=null){
            if(shiftType.matches("1")){
                tv_shiftinfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.Stopshift));
                if(global.enableTracking()){
                    TrakdAlarm.UserTrackServiceStarter(getApplicationContext());
                }
                else{
                    TrakdAlarm.StopUserTrackService(getApplicationContext());
                }
                tv_shiftinfo.setText(getResources().getString(R.string.startedshiftat)+global.shiftPref.getString("startshifttime",null));
            }else if(shiftType.matches("2")){
                tv_shiftinfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.StartShift));
                TrakdAlarm.StopUserTrackService(getApplicationContext());
                tv_shiftinfo.setText(getResources().getString(R.string.stoppedshiftat)+global.shiftPref.getString("stopshifttime",null));
            }
        }else{
            tv_shiftinfo.setVisibility(View.GONE);
        }
    }

    /**
     * When a location is mandatory, the scanner is opened with CAPTURESHIFTDATA and the record is
     * stored after the scan. Otherwise the shift is stored without a location id, immediately when
     * GPS is off or after a location fix.
     */
    public void checkForLocMandatory(){
        if (global.checkLocMandatory()){
            Intent i = new Intent(this, BarcodeScannerActivity.class);

            startActivityForResult(i, CAPTURESHIFTDATA);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            shiftLocCode = null;
            if (isGpsOff) {
                storeShiftRecord("0.0", "0.0");
            } else {
                selModule = "shift";
                global.loadDialog(this, false);
                global.changeDialog(getResources().getString(R.string.retreivinglocation));
                new StartTracker(this, this).startLocating();
            }
        }
    }

    @Override
    public void onLocationDetected(android.location.Location location) {
        global.dismissAlertDialog();
        if(selModule!=null){
            if(selModule.matches("beat")){
                storeBeat(location);
            }else{
                // The shift path reads the fix directly, so a null location would throw here,
                // unlike storeBeat, which accepts null.
                storeShiftRecord(""+location.getLatitude(),""+location.getLongitude());
            }
        }
    }

    /**
     * Writes a start or stop record for the shift, then flips the stored shift type, records the
     * start or stop time, syncs when online and refreshes the shift label.
     */
    public void storeShiftRecord(String lat, String lng) {
        int mcc=0,mnc=0,cid=0,lac=0;

        try {
            TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            if (networkOperator != null) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            GsmCellLocation l = (GsmCellLocation) tel.getCellLocation();
            cid = l.getCid();
            lac = l.getLac();
        }catch (Exception e){
            e.printStackTrace();
        }
        String shiftmode, txnid = null;
        shiftmode = getShiftMode();
        // Starting creates a new transaction id and saves it in loginPref. Stopping takes the id
        // from global.getTxnId(), so a start and its stop can share one id.
        if (shiftmode.matches("1")) {
            txnid = UUID.randomUUID().toString();
            Global.loginPref.edit().putString("txnid", txnid).commit();
        } else if (shiftmode.matches("2")) {
            txnid = global.getTxnId();
        }
        HashMap<String, String> newrec = new HashMap<>();
        newrec.put("uid", UUID.randomUUID().toString());
        newrec.put("shiftid", global.getShiftId());
        // The location id prepared by onActivityResult, or null when no scan was required.
        newrec.put("locid", shiftLocCode);
        newrec.put("time", global.getCurrTimeFormat(Global.svtimeFormat2));
        newrec.put("lat", lat);
        newrec.put("lng", lng);
        newrec.put("lac", "" + lac);
        newrec.put("cid", "" + cid);
        newrec.put("mcc", "" + mcc);
        newrec.put("mnc", "" + mnc);
        newrec.put("type", shiftmode);
        newrec.put("txnid", txnid);
        global.trakdDB.insertShiftRecord(newrec);
        // Saving the new mode makes the next getShiftMode call return the opposite action.
        Global.shiftPref.edit().putString("shifttype", shiftmode).commit();
        if (shiftmode != null && shiftmode.matches("1")) {
            Global.shiftPref.edit().putString("startshifttime", global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        } else if (shiftmode != null && shiftmode.matches("2")) {
            Global.shiftPref.edit().putString("stopshifttime", global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        }
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(this);
        }
        // Refreshes the label and tracking state from the type just saved; shiftLocCode is cleared
        // afterwards so it cannot leak into the next record.
        checkForCurrShift();
        shiftLocCode = null;

    }

    /**
     * Returns the next shift action from the stored type: no type or "2" gives "1" (start), "1"
     * gives "2" (stop), and any other value gives null.
     */
    public String getShiftMode() {
        String shiftType=null, sts2c="1";
        shiftType= Global.shiftPref.getString("shifttype",null);
        if (shiftType!=null) {
            if (shiftType.matches("1")) {
                sts2c="2";
            } else if (!shiftType.matches("2")) {
                sts2c=null;
            }
        }
        return sts2c;
    }

    /**
     * Registered in onCreate for PROCESS_RESPONSE. Each broadcast is told apart by its extras.
     */
    public class DashboardReceiver extends BroadcastReceiver {

        /**
         * Action string both the sender and the IntentFilter in onCreate must use; changing it on
         * one side only stops the broadcasts from arriving.
         */
        public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bndle=intent.getExtras();
            try {
                // "fromAppSettings" reprocesses today's cached reports, so the list reflects newly
                // loaded settings.
                if (bndle != null && (bndle.getString("fromAppSettings") != null) && bndle.getString("fromAppSettings").matches("yes")) {
                    Log.i("showfrom", "appsettings");
                    mLoadingView.setAlpha((float) 1.0);
                    String reportArray= Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if(!reportArray.matches("1")) {
                        try {
                            submittedArr = new JSONArray(reportArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        submittedArr=new JSONArray();
                    }
                    Log.e("showfromappsettings", "once");
                    processReportsThread(submittedArr);
                } else if (bndle != null && (bndle.getString("fromGcm") != null) && bndle.getString("fromGcm").matches("yes")) {
                    Log.i("showfrom", "fromGcm");
                    Log.i("mhandler", "fromGcm");
                    mHandler.post(mUpdateResults);
                } else if (bndle != null && (bndle.getString("onNetworkChange") != null) && bndle.getString("onNetworkChange").matches("yes")) {
                    // nothing to do on a network change
                } else if (bndle != null && (bndle.getString("newmessage") != null) && bndle.getString("newmessage").matches("response")) {

                    // A "newmessage" broadcast shows the badge with the current count of stored
                    // message ids, even when that count is 0.
                    SharedPreferences sharedPreferences=getSharedPreferences("ChatPage",0);
                    Set<String>msgset=sharedPreferences.getStringSet("messageids",new HashSet<String>());
                    notificationcount.setVisibility(View.VISIBLE);
                    notificationcount.setText(""+msgset.size());

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
