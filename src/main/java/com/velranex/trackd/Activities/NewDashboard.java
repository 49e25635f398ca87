/*
 * Runs the main dashboard screen. It shows today's checklist slots with completion counts, plus
 * tabs for messages, open issues and document sections. Each tab is filled first from the local
 * database or a preference cache, then refreshed from the server through AsyncRequestHandler.
 * Server callbacks write results to the database or to preferences keyed by site id and date.
 * Worker threads rebuild the slot list while holding a lock on the activity, then post to
 * main-thread Handlers that redraw the views. The screen also starts and stops work shifts,
 * records a location from a scanned code or NFC tag, and keeps badges for drafts, notifications
 * and unsynced offline data; the field tabselected decides which list a late asynchronous refresh
 * may still redraw.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Location;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.R;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Documents.sectionsmodel;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.Notifications.notifications_main;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Services.StartTracker;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.DepartmentsAnalysis;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.TrakdAlarmManager;
import com.velranex.trackd.Support.Utills;

import cz.msebera.android.httpclient.Header;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboard extends AppCompatActivity implements OnLocationDetectectionListener {
    /**
     * loadType becomes "loadAllApi" only when the launching intent carries loadApi=true;
     * loaDashbaordData then asks the server first instead of reading the local database.
     * currentSiteId is captured once in onCreate and prefixes most preference keys, so a site
     * switch depends on the recreate done in LoadSettings.
     */
    private String loadType = null, currentSiteId;
    SharedPreferences loginprefs, tabcountsprefs;
    Global global;
    TrakdAlarmManager TrakdAlarm;
    TextView tv_shiftInfo, tvappname,tvschedulescount, tvmissedcount, tvopeniscount, tvdraftcount, textView3, tvschedulelist, tvmissedhead, tvcommentshead, tvreviewpendinghead, tvflagshead, tvcommentscount,
            tvflagscount, tvreviewpendingcount, tvapprovalcount, tvapptask, tvopenissues, tvdocs, tvdocscount, tvmesgs, tvissues, tvchecklist, tvtxt,tvnotification, tvpercentage, tvtodays, tvallchecklist, tvdrafts, tvcancelchecklist,unsyncsymbol, tvnotificationscount, tvnotificationsdraft;
    private RingProgressBar mRingProgressBar1;
    ProgressBar progressBar3;
    ArrayList<slotmodel> slotslist;
    /**
     * Reports already submitted today, taken from the server response or rebuilt from the cached
     * "reportSubmitted" preference string; a cached value of "1" stands for none and yields an
     * empty array.
     */
    JSONArray submittedArr;
    /**
     * Today's date in Global.mobtimeFormat5, fixed in onCreate; it is the date suffix of every
     * count key and the day passed to every slot query.
     */
    public String dateSel = null;
    Toolbar toolbar;
    ImageView ivpazologo,ivsync,ivdeptfilter;
    RelativeLayout layfilterbg,layrefreshbg;
    LinearLayout layoutmissed, layoutcomments, layoutreviewpending, layoutflags, layoutmessages, layoutissues, layoutchecklist, layoutnotifications;
    RelativeLayout laychecklistdraft, layouttabSchedules, layouttabMessages, layouttabopenissues, layouttabdocuments, activetab, botchecklistcancel, checklists, drafts, laydeptfilter,layrefresh,burgerlayout;
    LinearLayout scheduleshighlight, messageshighlight, openissueshighlight, documentshighlight, activehighlight, maintoolbar;
    TextView tverrortabs;
    CoordinatorLayout cl;
    ListView maintablist,scheduleslistview;
    List<Issues> Issueslist;
    Dialog messagedialog, dialog;
    List<messagemodel> msglist;
    List<sectionsmodel> sectionslist;
    MessageAdapter messageAdapter;
    IssuesAdapter iadapter;
    SectionsAdapter sadapter;
    ArrayList<Department> deptList;
    ScheduleCounterAdapter schedulesadapter;
    SharedPreferences mprefs;
    JSONObject deptobjs;
    /**
     * True while the server report fetch runs with an empty schedule list, so LoadschedulesTab
     * leaves the "Loading Schedules..." text in place instead of showing the no-schedules message.
     */
    boolean isLoadingSchedules = false;
    /**
     * Quoted, comma-separated department ids built by deptSetup and passed as a plain string to
     * every count and slot query.
     */
    StringBuilder deptbuilder;
    /**
     * Percentage read back in mUpdateResultsReports; the ring animation thread loops up to this
     * value.
     */
    int completionpercentage = 0;
    private NetworkReceiver networkreceiver;
    /**
     * Location code for a presence ("beat") record; storeBeat consumes it and resets it to null on
     * every path.
     */
    private String beatlocCode;
    /**
     * selModule tells onLocationDetected what the pending GPS fix is for ("beat" or anything else
     * for a shift); shiftLocCode holds the resolved location id attached to the next shift record
     * and is cleared after storing.
     */
    private String selModule, shiftLocCode;
    /**
     * tabselected is 1 for schedules, 2 for messages, 3 for open issues and 4 for documents;
     * callbacks check it so a late response only redraws the tab still showing. datalen is the
     * size of the message list last loaded.
     */
    int tabselected = 1, datalen;
    /**
     * deptset is the working department filter for this site; deptsetCancel keeps the set read
     * when the filter dialog opened, so Cancel can write it back.
     */
    Set<String> deptset, deptsetCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("multisiteactivity", "new dash entered1");

        // FLAG_ACTIVITY_SINGLE_TOP makes NFC tags caught by foreground dispatch arrive in
        // onNewIntent of this same instance instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        NfcManager mNfcManager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
        // The default adapter is null on devices without NFC; EnableForeground and
        // DisableForeground check for that before using it.
        mAdapter = mNfcManager.getDefaultAdapter();

        setContentView(R.layout.activity_new_dashboard);
        Log.i("multisiteactivity", "new dash entered2");
        global = new Global(this);
        mRingProgressBar1 = (RingProgressBar) findViewById(R.id.pb);
        progressBar3 = findViewById(R.id.progressBar3);
        maintablist = (ListView) findViewById(R.id.mainlistview);
        scheduleslistview = (ListView) findViewById(R.id.scheduleslistview);
        Log.i("currentthread", "" + Thread.currentThread().getName());
        tvpercentage = (TextView) findViewById(R.id.tvpercentage);
        unsyncsymbol = (TextView) findViewById(R.id.unsyncsymbol);
        tvnotificationscount = (TextView) findViewById(R.id.tvnotificationscount);
        tvnotificationsdraft = (TextView) findViewById(R.id.tvnotificationsdraft);
        tvtodays = (TextView) findViewById(R.id.tvtodays);
        tvappname = (TextView) findViewById(R.id.tvappname);
        ivpazologo = findViewById(R.id.ivpazologo);
        laychecklistdraft = findViewById(R.id.laychecklistdraft);
        tvallchecklist = findViewById(R.id.tvallchecklist);
        tvdrafts = findViewById(R.id.tvdrafts);
        tvcancelchecklist = findViewById(R.id.tvcancelchecklist);
        tvallchecklist.setTypeface(global.typefacenormal);
        tvallchecklist.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Checklist")));

        tvdrafts.setTypeface(global.typefacenormal);
        tvcancelchecklist.setTypeface(global.typefacenormal);
        tvdrafts.setText(String.format("%1$s", Global.globalization("Drafts")));
        botchecklistcancel = findViewById(R.id.botchecklistcancel);
        drafts = findViewById(R.id.drafts);
        checklists = findViewById(R.id.checklists);
        tabcountsprefs= getSharedPreferences("Tabcounts", Activity.MODE_PRIVATE);
        burgerlayout = findViewById(R.id.burgerlayout);
        ivdeptfilter = findViewById(R.id.deptfilter);
        ivsync= findViewById(R.id.sync);
        ivdeptfilter.setOnClickListener(buttonListener);

        tvdraftcount = (TextView) findViewById(R.id.tvdraftcount);
        tvappname.setTypeface(global.typefacebold);
        // The app_name string resource picks the header: one name shows the logo image, each other
        // listed name hides the logo and shows a fixed short text, and any unlisted name leaves
        // both views as the layout defines them.
        if(getResources().getString(R.string.app_name).equals("Pazo")){
            tvappname.setVisibility(View.GONE);
            ivpazologo.setVisibility(View.VISIBLE);
        }
        else if(getResources().getString(R.string.app_name).equals("VR Retailer")){
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("VR");
        }
        else if(getResources().getString(R.string.app_name).equals("Tio")){
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("tio");
        }
        else if(getResources().getString(R.string.app_name).equals("TrakdInternal")){
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("Trakd.in");
        }
        if(getResources().getString(R.string.app_name).equals("PeeCeee")){
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("PeeCeee");
        }

        // dateSel and currentSiteId must be set before the cleanup below and before LoadTabCounts,
        // because both build their keys from them.
        dateSel = global.getCurrTimeFormat(Global.mobtimeFormat5);
        currentSiteId = global.getSiteId();
        // clear the synced data of the previous day
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String previousdate = simpleDateFormat.format(cal.getTime());
            if (!previousdate.isEmpty()) {
                // Yesterday's cached submitted-reports value is overwritten with "1", the same
                // marker used when the server returns no reports, then that date's synced rows are
                // deleted. Calendar.add rolls across months, so on the first of a month the
                // previous date is the last day of the month before.
                global.appPref.edit().putString(currentSiteId + "reportSubmitted" + previousdate, "1").commit();
                global.trakdDB.deleteAllOnlineSynchedDataByDate(previousdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean openSettings = false;
        try {
            // With no extras, getExtras returns null and the first getString throws; the outer
            // catch swallows it, so no settings screen opens and loadType stays null.
            Bundle bundle = getIntent().getExtras();
            String open = bundle.getString("opensettings");
            try {
                if ((open != null) && open.equals("true"))
                    openSettings = true;
            } catch (NullPointerException e) {
                openSettings = false;
            }
            // opensettings="true" opens the system Settings screen and takes precedence over
            // loadApi; the dashboard still builds underneath it.
            if (openSettings) {
                Intent callGPSSettingIntent = new Intent(
                        Settings.ACTION_SETTINGS);
                startActivity(callGPSSettingIntent);
            } else if (bundle.getBoolean("loadApi")) {
                loadType = "loadAllApi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order matters. LoadLayouts binds layrefresh and laydeptfilter used by the listeners
        // below, and LoadTextViews binds tverrortabs and tv_shiftInfo. LoadTabCounts needs those
        // text views plus tabcountsprefs. LoadFAB must run before checkForCurrShift, which
        // relabels fab_shift.
        LoadLayouts();
        LoadTextViews();
        LoadTabCounts();
        LoadFAB();
        // The schedules tab starts selected; activetab and activehighlight record it so
        // changeTabselectors can restore its plain style on the first switch.
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;
        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);
        checkForCurrShift();
        // Handles a launch that came from an NFC tag; tags scanned later arrive through
        // onNewIntent. processTagData can also finish the activity when no API key is stored.
        processTagData(getIntent());

        // Other components broadcast this action to make the dashboard reload slots, drafts or the
        // notification badge; see DashboardReceiver. The receiver is released in onDestroy.
        IntentFilter filter = new IntentFilter("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DashboardReceiver();
        registerReceiver(receiver, filter);
        // From Android O on, only a receiver registered at run time hears that the network changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            networkreceiver = new NetworkReceiver();
            registerReceiver(networkreceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        scheduleslistview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int i, long id) {
                try {
                    // When checkForAutomaticTime returns 0, the time-settings alert is shown
                    // instead and no checklist opens until automatic time is enabled.
                    if (global.checkForAutomaticTime(NewDashboard.this) == 0) {
                        Global.showTimesettingsAlert(NewDashboard.this, NewDashboard.this);
                    } else {
                        // Rows come from two sources: draft rows appended by
                        // getDraftslistDashboard and scheduled slots. A draft reopens only while
                        // online, with its stored draft JSON fetched from the local table by its
                        // reference id.
                        if (slotslist.get(i).getRowtype().equals("draft")) {
                            if(global.isNetworkAvailable()) {
                                draftmodel draftmodel = global.trakdDB.getDraftbyId(slotslist.get(i).getRefidfordraft());
                                Intent intent = new Intent(NewDashboard.this, NewChecklistDraft.class);
                                intent.putExtra("drafttype","old");
                                intent.putExtra("scheduleId", slotslist.get(i).getDraftobj().optString("scheduleId"));
                                intent.putExtra("reportTypeId", slotslist.get(i).getDraftobj().optString("reportTypeId"));
                                intent.putExtra("deptId", slotslist.get(i).getDepartment());
                                intent.putExtra("scheduletype", "1");
                                intent.putExtra("reOpen", "false");
                                intent.putExtra("reportname", slotslist.get(i).getReportname());
                                intent.putExtra("scheduledOn", "");
                                intent.putExtra("draftobj", "" + draftmodel.getDraftobj());
                                startActivity(intent);
                            }else {
                                global.showAlertDialognew(NewDashboard.this,NewDashboard.this,"No network available, Please connect to internet");
                            }
                        } else {
                            handleSchedulesClick(i);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building the intent ends in a short "Please try again"
                    // toast instead of a crash.
                    Toast.makeText(NewDashboard.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        maintablist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One shared list serves tabs 2 to 4; tabselected decides which backing list the
                // position indexes, so it has to match the adapter currently set on maintablist.
                if (tabselected == 2) {
                    Intent i = new Intent(NewDashboard.this, MessageChat.class);
                    i.putExtra("from", "newdash");
                    // A message with a local uid was created on this device; CheckMsgSynced maps
                    // it to its server message id, while other rows already carry a message_id.
                    if(msglist.get(position).getUid()!=null&&!msglist.get(position).getUid().isEmpty())
                        i.putExtra("messageid", global.trakdDB.CheckMsgSynced(msglist.get(position).getUid()).get("messageid"));
                    else
                        i.putExtra("messageid", msglist.get(position).getMessage_id());
                    i.putExtra("label", msglist.get(position).getLabel());
                    i.putExtra("fraction", msglist.get(position).getUserfraction());
                    i.putExtra("attachment", msglist.get(position).getAttachment());
                    i.putExtra("createdby", msglist.get(position).getCreatedby());
                    i.putExtra("question", msglist.get(position).getQuestion());
                    i.putExtra("type", msglist.get(position).getType());
                    i.putExtra("responsePrivate", msglist.get(position).getResponsePrivate());
                    i.putExtra("createdtime", msglist.get(position).getCreatedtime());
                    i.putExtra("ccusers", msglist.get(position).getCcusers());
                    i.putExtra("answertype", msglist.get(position).getAnswertype());
                    i.putExtra("attachmenttype", msglist.get(position).getAttachmenttype());
                    startActivity(i);
                }
                if (tabselected == 3) {
                    Intent intent = new Intent(NewDashboard.this, IssueConversation.class);
                    // The current site is stored in global.siteidforIssueconversation before the
                    // issue conversation opens.
                    global.siteidforIssueconversation = global.getSiteId();
                    intent.putExtra("issueId", Issueslist.get(position).getissueId());
                    intent.putExtra("isRead", "1");
                    intent.putExtra("lastScreen", "1");
                    startActivity(intent);
                }
                if (tabselected == 4) {
                    Intent i = new Intent(NewDashboard.this, Files.class);
                    i.putExtra("sectionid", sectionslist.get(position).getId());
                    i.putExtra("sectionname", sectionslist.get(position).getSectionname());
                    i.putExtra("siteid", global.getSiteId());
                    i.putExtra("from", "sections");
                    startActivity(i);
                }
            }
        });
        layrefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual sync swaps the sync icon and unsynced marker for a spinner.
                // mUpdateResultsReports shows ivsync again and hides progressBar3 once the slots
                // reload, which happens after server success and after non-401 failures.
                ivsync.setVisibility(View.GONE);
                unsyncsymbol.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
                loadReportsApi();
                Global.StartVideoServiceAccordingly(NewDashboard.this);
            }
        });
        // firstlogin defaults to "true" and is set to "false" before the loads, so this eager
        // preload of documents, issues and (if enabled) messages runs only while the stored flag
        // is still "true".
        if (global.appPref.getString("firstlogin", "true").equals("true")) {
            global.appPref.edit().putString("firstlogin", "false").commit();

            LoadDocumentsTab();
            LoadIssues();
            if (global.modulePrefs.getString("communication", "1").equals("1"))
                LoadMessagesTab();
        }
        // The communication module flag defaults to "1", so messaging stays on unless the stored
        // module settings hold another value.
        if (global.modulePrefs.getString("communication", "1").equals("1")) {
            fab_newmessage.setVisibility(View.VISIBLE);
        } else {
            fab_newmessage.setVisibility(View.GONE);
        }

        // Site admins and viewers get neither the shift nor the checklist action; other users
        // always get the checklist action and get the shift action only when the workshift module
        // is "1".
        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
            fab_shift.setVisibility(View.GONE);
            fab_checklist.setVisibility(View.GONE);
        } else {
            if (global.modulePrefs.getString("workshift", "1").equals("1"))
                fab_shift.setVisibility(View.VISIBLE);
            else
                fab_shift.setVisibility(View.GONE);
            fab_checklist.setVisibility(View.VISIBLE);
        }

        layrefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The touch listeners only swap the pressed and released backgrounds; returning
                // false leaves the event unconsumed, so the click listeners below still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layrefreshbg.setBackground(getResources().getDrawable(R.drawable.click_effect_before_sync));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layrefreshbg.setBackground(getResources().getDrawable(R.drawable.click_effect_after_sync));
                }
                return false;
            }
        });
        laydeptfilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layfilterbg.setBackground(getResources().getDrawable(R.drawable.click_effect_before_filter));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layfilterbg.setBackground(getResources().getDrawable(R.drawable.click_effect_after_filter));
                }
                return false;
            }
        });
        laydeptfilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadDeptfilter();
            }
        });
        botchecklistcancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
            }
        });
        drafts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
                Intent i = new Intent(NewDashboard.this, Draftslist.class);
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        checklists.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
                Intent i = new Intent(NewDashboard.this, ScheduleDashboard.class);
                i.putExtra("screen","back");
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        // Setting the user details for crash reports is best effort; any failure is ignored.
        try {
            Crashlytics.setUserIdentifier(global.loginPref.getString("userid", "No user id"));
            Crashlytics.setUserName(global.getUsernameFromUsermap(global.loginPref.getString("userid", "No user id")));
        } catch (Exception e) {
        }
        Global.initializeZenDesk(this);
        Log.i("multisiteactivity", "new dash oncreate end");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // With the single-top pending intent, tags scanned while the dashboard is in front arrive
        // here. setIntent is not called, so getIntent still returns the launch intent.
        processTagData(intent);
    }

    void LoadTabCounts() {
        // Badge values come from two preference files: the schedules count from appPref, the rest
        // from "Tabcounts". Issue and document counts are keyed by site and date, e.g. site "s1"
        // on day D reads "s1openissuescountD"; the messages count has one key for all sites.
        tvschedulescount.setText(global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
        tvapprovalcount.setText(tabcountsprefs.getString("messagescount", "0"));
        tvopeniscount.setText(tabcountsprefs.getString(currentSiteId + "openissuescount" + dateSel, "0"));
        tvdocscount.setText(tabcountsprefs.getString(currentSiteId + "docscount" + dateSel, "0"));
    }

    public static String getDiffinHrsandMinsnew(long milliSeconds) {
        // The argument is treated as seconds: 5400 gives 1 hour and 90 - 60 = 30 minutes,
        // formatted "01 hrs 30 mins left".
        String hms = String.format("%02d hrs %02d mins left", TimeUnit.SECONDS.toHours(milliSeconds), TimeUnit.SECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(milliSeconds)));
        return hms;
    }


    private void handleSchedulesClick(int position) {
        // The draft case has already been split off by the item click listener, so only scheduled
        // slots reach ChecklistNavigation.
        ChecklistNavigation(position);
    }

    /**
     * Request code for the coarse (and, from API 29, background) location prompt;
     * onRequestPermissionsResult matches it.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

    private void ChecklistNavigation(int position) {
        try {
            // Slots flagged as twelve-AM checklists skip the time gate and send the previous day's
            // scheduledOn; every other slot opens only once Global.getCurrentTimeinseconds() is
            // past its stored time in seconds.
            if (slotslist.get(position).isTwelveamchecklist()) {
                // When Global.allowChecklistSubmissionnew rejects the slot's recordLocation
                // setting, the location permission is requested and nothing opens; the user has to
                // tap the row again after granting.
                if (Global.allowChecklistSubmissionnew(slotslist.get(position).getRecordLocation(), NewDashboard.this)) {
                    // A slot tied to locations opens the location picker first. The slot travels
                    // through the static Utills.slotWithLocations, not through extras, so that
                    // field must be set before startActivity.
                    if (slotslist.get(position).getLocationid() != null && !slotslist.get(position).getLocationid().equals("Nolocation")) {
                        Utills.slotWithLocations = slotslist.get(position);
                        Intent intent = new Intent(NewDashboard.this, ScheduleLocations.class);
                        intent.putExtra("showsubmit", "true");
                        intent.putExtra("isTwelveAM", "true");
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                    } else {
                        Intent intent = new Intent(NewDashboard.this, NewChecklist.class);
                        intent.putExtra("scheduleId", slotslist.get(position).getScheduleid());
                        intent.putExtra("slotId", slotslist.get(position).getSlotid());
                        intent.putExtra("reportTypeId", slotslist.get(position).getReporttypeid());
                        intent.putExtra("deptId", slotslist.get(position).getDepartment());
                        intent.putExtra("schedulename", slotslist.get(position).getSchedulename());
                        intent.putExtra("reportname", slotslist.get(position).getReportname());
                        // A stored time of "0" sends an empty scheduledOn; any other value is
                        // turned into the scheduled date string by Global.getPrevDayScheduledOn.
                        if (slotslist.get(position).getTimeinseconds().equals("0"))
                            intent.putExtra("scheduledOn", "");
                        else
                            intent.putExtra("scheduledOn", "" + Global.getPrevDayScheduledOn(slotslist.get(position).getTimeinseconds()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                } else {
                    requestPermissionsforLocation();
                }
            } else {
                // parseInt on the stored time; a non-numeric value throws and ends in the retry
                // toast. Example: current 30600 and slot 36000 leave 5400 seconds, so the time
                // dialog reads "01 hrs 30 mins left".
                if (Global.getCurrentTimeinseconds() > Integer.parseInt(slotslist.get(position).getTimeinseconds())) {
                    if (Global.allowChecklistSubmissionnew(slotslist.get(position).getRecordLocation(), NewDashboard.this)) {

                        if (slotslist.get(position).getLocationid() != null && !slotslist.get(position).getLocationid().equals("Nolocation")) {
                            Utills.slotWithLocations = slotslist.get(position);
                            Intent intent = new Intent(NewDashboard.this, ScheduleLocations.class);
                            intent.putExtra("showsubmit", "true");
                            intent.putExtra("isTwelveAM", "false");
                            if (slotslist.get(position).getTimeinseconds().equals("0"))
                                intent.putExtra("scheduledOn", "");
                            else
                                intent.putExtra("scheduledOn", "" + Global.getScheduledOn(slotslist.get(position).getTimeinseconds()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        } else {
                            Intent intent = new Intent(NewDashboard.this, NewChecklist.class);
                            intent.putExtra("scheduleId", slotslist.get(position).getScheduleid());
                            intent.putExtra("slotId", slotslist.get(position).getSlotid());
                            intent.putExtra("reportTypeId", slotslist.get(position).getReporttypeid());
                            intent.putExtra("deptId", slotslist.get(position).getDepartment());
                            intent.putExtra("schedulename", slotslist.get(position).getSchedulename());
                            intent.putExtra("reportname", slotslist.get(position).getReportname());
                            if (slotslist.get(position).getTimeinseconds().equals("0"))
                                intent.putExtra("scheduledOn", "");
                            else
                                intent.putExtra("scheduledOn", "" + Global.getScheduledOn(slotslist.get(position).getTimeinseconds()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        }
                    } else {
                        requestPermissionsforLocation();
                    }
                } else {
                    // The dialog gets the slot tag and the remaining time built by
                    // getDiffinHrsandMinsnew from the seconds still to wait.
                    Global.ScheduleTimeDialog(NewDashboard.this, "" + slotslist.get(position).getTag(), getDiffinHrsandMinsnew(Integer.parseInt(slotslist.get(position).getTimeinseconds()) - Global.getCurrentTimeinseconds()));//displaying the dialog

                }
            }
        } catch (Exception e) {
            Toast.makeText(NewDashboard.this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fab_shift's label doubles as the start/stop state: checkForCurrShift writes it and
     * checkSiteIdforShift and onActivityResult read it.
     */
    FloatingActionButton fab_checklist, fab_issue, fab_beat, fab_shift, fab_scanqrnfc, fab_newmessage;
    private FloatingActionMenu fab_menu;

    void LoadFAB() {

        // While the menu is open, the content, toolbar and error text are dimmed to alpha 0.1.
        // Each menu action and onBackPressed restore alpha 1 before closing the menu.
        maintoolbar = (LinearLayout) findViewById(R.id.maintoolbar);
        cl = (CoordinatorLayout) findViewById(R.id.content);
        fab_checklist = (FloatingActionButton) findViewById(R.id.fab_checklist);
        fab_issue = (FloatingActionButton) findViewById(R.id.fab_issue);
        fab_beat = (FloatingActionButton) findViewById(R.id.fab_beat);
        fab_shift = (FloatingActionButton) findViewById(R.id.fab_shift);
        fab_scanqrnfc = (FloatingActionButton) findViewById(R.id.fab_scanqrnfc);
        fab_newmessage = (FloatingActionButton) findViewById(R.id.fab_newmessage);
        fab_checklist.setLabelText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
        fab_issue.setLabelText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")));
        fab_newmessage.setLabelText(String.format("%1$s", Global.globalization("message")));

        fab_menu = (FloatingActionMenu) findViewById(R.id.fac_dashboard);
        fab_menu.setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()) {
                    cl.setAlpha(1f);
                    maintoolbar.setAlpha(1f);
                    tverrortabs.setAlpha(1f);
                    fab_menu.close(true);
                } else {
                    cl.setAlpha((float) 0.1);
                    maintoolbar.setAlpha((float) 0.1);
                    fab_menu.open(true);
                    tverrortabs.setAlpha((float) 0.1);
                }
            }
        });
        fab_checklist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1f);
                maintoolbar.setAlpha(1f);
                tverrortabs.setAlpha(1f);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, AllSchedulestoSubmit.class);
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        fab_newmessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1f);
                maintoolbar.setAlpha(1f);
                tverrortabs.setAlpha(1f);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, StartChat.class);
                startActivity(i);
            }
        });
        fab_shift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.close(true);
                cl.setAlpha(1f);
                tverrortabs.setAlpha(1f);
                maintoolbar.setAlpha(1f);
                // The label set by checkForCurrShift tells checkSiteIdforShift whether this tap
                // starts or stops a shift.
                checkSiteIdforShift("" + fab_shift.getLabelText());
            }
        });
        fab_scanqrnfc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1f);
                maintoolbar.setAlpha(1f);
                tverrortabs.setAlpha(1f);
                fab_menu.close(true);
                loadScanQr();
            }
        });
        fab_issue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1f);
                maintoolbar.setAlpha(1f);
                tverrortabs.setAlpha(1f);
                fab_menu.close(true);
                loadIssue();
            }
        });

    }

    public void loadIssue() {
          // Global.RaiseIssueFromAttachment is cleared before the location picker opens for a new
          // issue.
          global.RaiseIssueFromAttachment = false;
        Intent i = new Intent(this, SelectLocation.class);
        i.putExtra("navigate", "front");
        i.putExtra("displayLocDetails", "false");
        startActivity(i);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * Request code 0 for the QR scanner started from the menu; the scanned locCode goes to
     * processLocCode in onActivityResult.
     */
    final int APPSCANQRCODE = 0;

    public void loadScanQr() {
        Intent i = new Intent(this, BarcodeScannerActivity.class);
        i.putExtra("displayLocDetails", "false");
        startActivityForResult(i, APPSCANQRCODE);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    void loadmessagetypeDialog() {
        // The "MessageData" preferences are cleared first. Each option then writes only
        // "questiontype" there before starting NewMessage, which receives no extras.
        messagedialog = new Dialog(this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(R.layout.message_types);
        mprefs = getSharedPreferences("MessageData", Activity.MODE_PRIVATE);
        mprefs.edit().clear().commit();
        ImageView ivclosemsgdialog = (ImageView) messagedialog.findViewById(R.id.ivclosemsgdialog);
        TextView tvsendmgs = (TextView) messagedialog.findViewById(R.id.tvsendmsg);
        TextView tvrequestApproval = (TextView) messagedialog.findViewById(R.id.tvapproval);
        TextView tvcreatetask = (TextView) messagedialog.findViewById(R.id.tvtask);
        TextView tvaskquestion = (TextView) messagedialog.findViewById(R.id.tvquestion);
        tvsendmgs.setText(String.format(getResources().getString(R.string.sndmsg), Global.globalization("message")));
        tvrequestApproval.setText(String
                .format(getResources().getString(R.string.requestapproval), Global.globalization("approval")));
        tvcreatetask.setText(String.format(getResources().getString(R.string.createtask), Global.globalization("task")));
        tvaskquestion.setText(String
                .format(getResources().getString(R.string.askqstn), Global.globalization("question")));
        tvsendmgs.setTypeface(global.typeface);
        tvrequestApproval.setTypeface(global.typeface);
        tvcreatetask.setTypeface(global.typeface);
        tvaskquestion.setTypeface(global.typeface);
        ivclosemsgdialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
            }
        });
        tvsendmgs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "message").commit();
                startActivity(i);
            }
        });
        tvrequestApproval.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "approval").commit();
                startActivity(i);
            }
        });
        tvcreatetask.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "task").commit();
                startActivity(i);
            }
        });
        tvaskquestion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent i = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "question").commit();
                startActivity(i);
            }
        });
        messagedialog.show();

    }

    void checkSiteIdforShift(String label) {
        // Decides whether a shift action belongs to the current site. Without stored shift
        // "settings", a stop compares the site recorded at start under StartedShiftId with the
        // current one, and a start records the current site id and name first. With settings,
        // their siteId is compared. A mismatch opens ChangeDialog instead of acting.
        SharedPreferences shiftprefs = getSharedPreferences("Shift", Activity.MODE_PRIVATE);
        try {
            String settings = shiftprefs.getString("settings", null);
            String sitename = shiftprefs.getString("sitename", "");
            String stoppedsitename = global.trakdDB.getSitebyId(sitename).get("name");

            if (settings == null) {
                // Only a label containing "Stop" takes the stop path; checkForCurrShift sets the
                // label from the Stopshift resource while a shift runs.
                if (label.contains("Stop")) {
                    if (shiftprefs.getString("StartedShiftId", "").equals(global.getSiteId())) {
                        loadShift();
                    } else {
                        ChangeDialog(shiftprefs.getString("StartedShiftId", ""), shiftprefs.getString("sitename", ""));
                    }
                } else {
                    SharedPreferences.Editor shiftprefsEditor = shiftprefs.edit();
                    shiftprefsEditor.putString("StartedShiftId",global.getSiteId());
                    shiftprefsEditor.putString("sitename", Global.loginPref.getString("sitename", ""));
                    shiftprefsEditor.commit();
                    loadShift();
                }
            } else {
                JSONObject shiftObj = new JSONObject(settings);
                if (shiftObj.optString("siteId").equals(global.getSiteId())) {
                    loadShift();
                } else {
                    ChangeDialog(shiftObj.optString("siteId"), stoppedsitename);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ChangeDialog(String siteId, String sitename) {
        // OK stores siteId as "Site" in LoginPrefs, shows a non-cancelable loading dialog and
        // reapplies settings on a worker thread. LoadSettings posts the dismissal and recreate
        // back to the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.shiftbelongsto) + " " + sitename + " " + getResources().getString(R.string.doyouwanttoswitch));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                loginprefs = getSharedPreferences("LoginPrefs", Activity.MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteId).commit();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                global.loadDialog(NewDashboard.this, false);
                global.changeDialog(getResources().getString(R.string.loadingsettings));
                new Thread(new Runnable() {
                    public void run() {
                        changeAppSettings(siteId);
                    }
                }).start();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reapplies the cached settings response stored under "response" for the new site id. An empty
     * or malformed cache throws JSONException, which restores the previous site and closes the
     * loading dialog.
     */
    void changeAppSettings(String siteId) {
        try {
            String response = global.appPref.getString("response", "");
            // On success LoadSettings recreates the activity, so onCreate runs again and picks up
            // the new site id; only the JSON failure path below puts the old site back.
            LoadSettings(siteId, new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            getSharedPreferences("LoginPrefs", Activity.MODE_PRIVATE).edit().putString("Site", currentSiteId).commit();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                }
            });
        } catch (NullPointerException e) {
        }
    }

    public void LoadSettings(String siteId, JSONObject responsejson) {
        // processAppSettings runs on the calling worker thread; only dismissing the dialog and
        // recreate are posted to the UI thread, and only when it returns true.
        boolean result = new SettingsLoader().processAppSettings(siteId, NewDashboard.this, responsejson, true, "Dashboard");
        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                    recreate();
                }
            });

        }
    }

    public void loadShift() {
        // Shift capture needs airplane mode off, checkForAutomaticTime == 1 and no mock location
        // setting; failing any of these calls global.checkSetting instead and no shift record is
        // made.
        if (!Global.isAirplaneModeOn(NewDashboard.this)) {
            if (global.checkForAutomaticTime(getApplicationContext()) == 1) {
                if (!Global.isMockSettingsON(getApplicationContext())) {
                    checkLocSettings(NewDashboard.this);
                } else {
                    global.checkSetting(NewDashboard.this);
                }
            } else {
                global.checkSetting(NewDashboard.this);
            }
        } else {

            global.checkSetting(NewDashboard.this);
        }
    }

    void loadshiftData() {
        // Same three checks and outcomes as loadShift.
        if (!Global.isAirplaneModeOn(NewDashboard.this)) {
            if (global.checkForAutomaticTime(getApplicationContext()) == 1) {
                if (!Global.isMockSettingsON(getApplicationContext())) {
                    checkLocSettings(NewDashboard.this);
                } else {
                    global.checkSetting(NewDashboard.this);
                }
            } else {
                global.checkSetting(NewDashboard.this);
            }
        } else {

            global.checkSetting(NewDashboard.this);
        }
    }

    /**
     * Checks whether high-accuracy location is available. Every outcome except SUCCESS counts as
     * GPS off, and so does a device without Play services or a client that fails to connect. With
     * GPS off, the shift is stored without coordinates.
     */
    private void checkLocSettings(Activity activity) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            // isGpsOff is set before each checkForLocMandatory call because that method reads it
            // to choose between waiting for a GPS fix and storing zero coordinates.
            isGpsOff = true;
            checkForLocMandatory();
            return;
        }
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
            getPackageManager();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Status codes outside these three cases leave isGpsOff unchanged and do not
                    // continue the shift flow.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            isGpsOff = false;
                            checkForLocMandatory();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            isGpsOff = true;
                            checkForLocMandatory();
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            isGpsOff = true;
                            checkForLocMandatory();
                            break;
                    }
                    // The client is disconnected once the single settings result has been handled.
                    googleApiClient.disconnect();
                }
            });
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        googleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            isGpsOff = true;
            checkForLocMandatory();
            }
        });
        // connect() returns at once; the outcome arrives later in onConnected or
        // onConnectionFailed.
        googleApiClient.connect();
    }

    /**
     * Written by checkLocSettings and read by checkForLocMandatory and onActivityResult; true
     * means the shift is stored with "0.0" coordinates instead of waiting for a fix.
     */
    private Boolean isGpsOff = false;

    public void checkForLocMandatory() {
        // When location is mandatory the user scans a location code first (CAPTURESHIFTDATA), and
        // the fix or zero coordinates follow in onActivityResult; otherwise the shift carries no
        // location id.
        if (global.checkLocMandatory()) {
            Intent i = new Intent(this, BarcodeScannerActivity.class);
            startActivityForResult(i, CAPTURESHIFTDATA);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            shiftLocCode = null;
            if (isGpsOff) {
                storeShiftRecord("0.0", "0.0");
            } else {
                selModule = "shift";
                // The loading dialog stays until onLocationDetected dismisses it; StartTracker
                // reports back through this activity as its OnLocationDetectectionListener.
                global.loadDialog(this, false);
                global.changeDialog(getResources().getString(R.string.retreivinglocation));
                new StartTracker(NewDashboard.this, this).startLocating();
            }
        }
    }

    public String getShiftMode() {
        //check shift status
        String shifttype = global.shiftPref.getString("shifttype", null), shiftmode = "1";

        // The stored shifttype is the last record written: null or "2" gives "1" (start), "1"
        // gives "2" (stop), and any other value gives null.
        if (shifttype != null) {
            if (shifttype.matches("1"))
                shiftmode = "2";
            else if (shifttype.matches("2"))
                shiftmode = "1";
            else
                shiftmode = null;
        }
        return shiftmode;
    }

    /**
     * Stores one shift record in the local database with the resolved location, coordinates and
     * cell data, then flips the stored shift state; the sync service is started only when a
     * network is available.
     */
    public void storeShiftRecord(String lati, String longi) {
        //Get shift mode based on current running shift
        String shiftmode = getShiftMode();
        //get cell Id
        int cellId = 0, locationCode = 0, mobileCountryCode = 0, mobileNetworkCode = 0;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            // The operator string's first three digits are the country code and the rest the
            // network code, e.g. "12345" gives 123 and 45. Any failure, including the
            // GsmCellLocation cast, leaves the fields not yet filled at 0.
            if (networkOperator != null) {
                mobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
                mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
            }

            GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
            cellId = cellLocation.getCid();
            locationCode = cellLocation.getLac();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Getting shift txnid based on current running shift
        String txnid = null;
        // A start draws a new UUID as transaction id and saves it under "txnid" in loginPref; a
        // stop takes global.getTxnId() instead.
        if (shiftmode.matches("1")) {
            txnid = UUID.randomUUID().toString();
            global.loginPref.edit().putString("txnid", txnid).commit();
        } else if (shiftmode.matches("2"))
            txnid = global.getTxnId();
        // Insert records in trakddb
        HashMap<String, String> shiftData = new HashMap<String, String>();
        shiftData.put("uid", UUID.randomUUID().toString());
        shiftData.put("shiftid", global.getShiftId());
        // locid is null unless onActivityResult resolved a scanned location for this shift.
        shiftData.put("locid", shiftLocCode);
        shiftData.put("time", "" + Global.getCurrTimeFormat(Global.svtimeFormat2));
        shiftData.put("lat", lati);
        shiftData.put("lng", longi);
        shiftData.put("lac", "" + locationCode);
        shiftData.put("cid", "" + cellId);
        shiftData.put("mcc", "" + mobileCountryCode);
        shiftData.put("mnc", "" + mobileNetworkCode);
        shiftData.put("type", shiftmode);
        shiftData.put("txnid", txnid);
        global.trakdDB.insertShiftRecord(shiftData);
        // store shifttype( startshift /  stopshift )
        global.shiftPref.edit().putString("shifttype", shiftmode).commit();
        // The new state is saved before checkForCurrShift runs below, which relabels the shift
        // button from it. Start and stop times are kept under separate keys so the banner can show
        // either.
        if (shiftmode != null && shiftmode.matches("1"))
            global.shiftPref.edit().putString("startshifttime",
                    Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        else if (shiftmode != null && shiftmode.matches("2"))
            global.shiftPref.edit().putString("stopshifttime",
                    Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();

        // check for network connectivity and start service accordingly
        if (global.isNetworkAvailable())
            Global.StartServiceAccordingly(NewDashboard.this);
        //reset shift info
        checkForCurrShift();
        // reset shiftloccode
        shiftLocCode = null;
    }

    // method to load the shift info to the dashboard based on shift status - start/stop
    public void checkForCurrShift() {
        // Rebuilds the shift banner and shift button label from shiftPref and starts or stops the
        // tracking alarm to match; called from onCreate and after each stored shift record.
        TrakdAlarm = new TrakdAlarmManager();
        global.checkSetting(NewDashboard.this);
        String shifttype = global.shiftPref.getString("shifttype", null);
        if (shifttype != null) {
            if (shifttype.matches("1")) {// shift started
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.Stopshift));
                // While a shift runs, tracking starts only if global.enableTracking() allows it; a
                // stopped shift always stops the tracking service.
                if (global.enableTracking())
                    TrakdAlarm.UserTrackServiceStarter(getApplicationContext());
                else
                    TrakdAlarm.StopUserTrackService(getApplicationContext());
                tv_shiftInfo.setText(getResources().getString(R.string.startedshiftat)
                        + global.shiftPref.getString("startshifttime", null));
            } else if (shifttype.matches("2")) {// shift stopped
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.StartShift));
                TrakdAlarm.StopUserTrackService(getApplicationContext());
                tv_shiftInfo.setText(getResources().getString(R.string.stoppedshiftat)
                        + global.shiftPref.getString("stopshifttime", null));
            }
        } else {
            tv_shiftInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationDetected(Location mLocation) {
        global.dismissAlertDialog();
        if (selModule != null) {
            if (selModule.matches("beat"))
                storeBeat(mLocation);
            else
                storeShiftRecord("" + mLocation.getLatitude(), "" + mLocation.getLongitude());
        }
    }

    public void storeBeat(Location mLocation) {
        global.dismissAlertDialog();
        // The current user id is read before the lookup; an empty id ends the capture with a toast
        // and no record.
        String currUserId = global.trakdDB.getcurrentuserId();
        ArrayList<HashMap<String, String>> selectedLoc = global.trakdDB.getLocationbyCode(beatlocCode, global.getSiteId());
        // Exactly one matching location is required; zero or several matches show the
        // location-not-found message.
        if (selectedLoc.size() == 1) {
            int cellId = 0, locationCode = 0, mobileCountryCode = 0, mobileNetworkCode = 0;
            try {
                // The code is URL-encoded before storing, so e.g. a space becomes "+".
                beatlocCode = URLEncoder.encode(beatlocCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = tm.getNetworkOperator();
                if (networkOperator != null) {
                    mobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
                    mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
                }
                GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
                cellId = cellLocation.getCid();
                locationCode = cellLocation.getLac();
            } catch (Exception e) {
                // On any telephony failure the codes fall back to 0, while locationCode keeps any
                // value already read.
                mobileCountryCode = 0;
                mobileNetworkCode = 0;
                cellId = 0;
            }
            String lati = "0.0", longi = "0.0";
            if (mLocation != null) {
                lati = "" + mLocation.getLatitude();
                longi = "" + mLocation.getLongitude();
            }
            if (!currUserId.isEmpty()) {
                HashMap<String, String> reportData = new HashMap<String, String>();
                String uniqueId = UUID.randomUUID().toString();
                reportData.put("uid", uniqueId);
                reportData.put("locationcode", beatlocCode);
                reportData.put("reporttypeid", "");
                reportData.put("customdata", "");
                String currTime = Global.getCurrTimeFormat(Global.svtimeFormat2);
                reportData.put("time", currTime);
                reportData.put("timeinms", Global.getTimeinMilliseconds(currTime, Global.svtimeFormat2));
                reportData.put("reportlat", lati);
                reportData.put("reportlng", longi);
                reportData.put("lac", "" + locationCode);
                reportData.put("cid", "" + cellId);
                reportData.put("mcc", "" + mobileCountryCode);
                reportData.put("mnc", "" + mobileNetworkCode);
                reportData.put("txnid", global.getTxnId());
                reportData.put("siteId", global.getSiteId());
                reportData.put("userId", currUserId);
                global.trakdDB.insertreportData(reportData);
                // immediately post data to server on creation
                Global.StartUserTrackServiceAccordingly(NewDashboard.this);
                if (global.isNetworkAvailable())
                    Global.StartServiceAccordingly(NewDashboard.this);
                global.errorDialog("Presence in  " + selectedLoc.get(0).get("locname") + "  marked", NewDashboard.this);
            } else {
                Toast.makeText(getApplicationContext(), "Logged in user details not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            global.errorDialog(beatlocCode + getResources().getString(R.string.locationnotfound), NewDashboard.this);
        }
        // Cleared on every path so the next presence capture starts without a leftover code.
        beatlocCode = null;
    }

    // process location code
    public void processLocCode(String locationCode, Activity activity) {
        // Resolves a scanned code to a location of the current site and opens its details screen;
        // like storeBeat, only a single match counts. Coordinates that fail to parse become an
        // empty JSON object, passed on as "{}".
        ArrayList<HashMap<String, String>> locMap = global.trakdDB.getLocationbyCode(locationCode, global.getSiteId());
        ArrayList<com.velranex.trackd.DataModels.Location> locationlist=new ArrayList<>();
        if (locMap.size() == 1) {
            for(HashMap<String, String> loc: locMap){
                com.velranex.trackd.DataModels.Location location=new com.velranex.trackd.DataModels.Location();
                location.setlocid(loc.get("locid"));
                location.setlocName(loc.get("locname"));
                location.setlocCode(loc.get("loccode"));
                location.setAddress(loc.get("address"));
                location.setArea(loc.get("area"));
                location.setCity(loc.get("city"));
                location.setIncharge(loc.get("incharge"));
                location.setUnitname(loc.get("unitname"));
                try {
                    location.setCordainates(new JSONObject(loc.get("cordinates")));
                } catch (Exception e) {
                    location.setCordainates(new JSONObject());
                    e.printStackTrace();
                }
                locationlist.add(location);
            }
            Intent i = new Intent(NewDashboard.this, Location_Details.class);
            i.putExtra("locationName", locationlist.get(0).getlocName());
            i.putExtra("locationId", locationlist.get(0).getlocid());
            i.putExtra("locCode", locationlist.get(0).getlocCode());
            i.putExtra("address", locationlist.get(0).getAddress());
            i.putExtra("area", locationlist.get(0).getArea());
            i.putExtra("city", locationlist.get(0).getCity());
            i.putExtra("incharge", locationlist.get(0).getIncharge());
            i.putExtra("unitname", locationlist.get(0).getUnitname());
            i.putExtra("cordinates", "" + locationlist.get(0).getCordainates());
            startActivity(i);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

        } else {
            global.errorDialog("Location not found(" + locationCode + ")", activity);
        }
    }

    public void processTagData(Intent intent) {
        // When getApikey returns "no", the dashboard closes and the login screen from
        // Global.startLoginActivityAccordingly opens; tag data is ignored.
        if (global.getApikey().matches("no")) {
            finish();
            Intent i = Global.startLoginActivityAccordingly(this);
            startActivity(i);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                String data = intent.getDataString();
                if (data.contains("trakd://?id=")) {
                    String locCode = Global.DecryptData(data.replace("trakd://?id=", ""));
                    processLocCode(locCode, this);
                }
            }
        }
    }

    /**
     * Request code 1: scanner for the location at which a shift starts or stops.
     */
    final int CAPTURESHIFTDATA = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan that does not return RESULT_OK does nothing for either request code.
        if ((requestCode == APPSCANQRCODE) && (resultCode == RESULT_OK)) {
            processLocCode(data.getStringExtra("locCode"), this);
        } else if ((requestCode == CAPTURESHIFTDATA) && (resultCode == RESULT_OK)) {
            shiftLocCode = data.getStringExtra("locCode");

            SharedPreferences shiftprefs = getSharedPreferences("Shift", Activity.MODE_PRIVATE);
            try {
                // Missing shift settings default to "{}", so optString returns "" and any location
                // of the site is accepted.
                JSONObject shiftsettingsobj = new JSONObject(shiftprefs.getString("settings", new JSONObject() + ""));
                // With no fixed start tag configured, the scanned code must match a location of
                // this site; its locid replaces the code before the record is stored.
                if (shiftsettingsobj.optString("startNfcLoc").isEmpty()) {
                    ArrayList<HashMap<String, String>> locMap = new ArrayList<>();
                    locMap = global.trakdDB.getLocationbyCode(shiftLocCode, global.getSiteId());
                    HashMap<String, String> map = new HashMap<>();
                    if (locMap != null && locMap.size() > 0) {
                        map = locMap.get(0);
                    }
                    Log.i("Locmapsize", shiftLocCode + map.size());
                    if (map.size() > 0) {
                        shiftLocCode = map.get("locid");
                        if (isGpsOff) {
                            storeShiftRecord("0.0", "0.0");
                        } else {
                            selModule = "shift";
                            global.loadDialog(NewDashboard.this, false);
                            global.changeDialog(getResources().getString(R.string.retreivinglocation));
                            new StartTracker(NewDashboard.this, NewDashboard.this).startLocating();
                        }
                    } else {
                        global.errorDialog(getResources().getString(R.string.invalidlocation) + " (" + shiftLocCode + "). " +
                                "Please try again", NewDashboard.this);
                    }
                } else {
                    // With a fixed start tag, the scan must equal its locationCode exactly, and
                    // its "_id" becomes the shift's location id. A different code shows which
                    // nfcTag to scan, worded for start or stop from the current button label.
                    JSONObject scaneedNfcObj = shiftsettingsobj.optJSONObject("startNfcLocInfo");

                    try {
                        if (scaneedNfcObj != null) {
                            if (shiftLocCode.equals(scaneedNfcObj.optString("locationCode"))) {
                                shiftLocCode = scaneedNfcObj.optString("_id");
                                if (isGpsOff) {
                                    storeShiftRecord("0.0", "0.0");
                                } else {
                                    selModule = "shift";
                                    global.loadDialog(NewDashboard.this, false);
                                    global.changeDialog(getResources().getString(R.string.retreivinglocation));
                                    new StartTracker(NewDashboard.this, NewDashboard.this).startLocating();
                                }
                            } else {
                                if (fab_shift.getLabelText().toString().contains("Start")) {
                                    global.errorDialog(getResources().getString(R.string.startshift) + scaneedNfcObj.optString("nfcTag") + ".", NewDashboard.this);
                                } else {
                                    global.errorDialog(getResources().getString(R.string.stopshift) + scaneedNfcObj.optString("nfcTag") + ".", NewDashboard.this);
                                }
                            }
                        } else {
                            global.errorDialog(getResources().getString(R.string.invalidlocation) + " (" + shiftLocCode + "). " +
                                    "Please try again", NewDashboard.this);
                        }
                    } catch (Exception e) {
                        global.errorDialog(getResources().getString(R.string.invalidlocation) + " (" + shiftLocCode + "). " +
                                "Please try again", NewDashboard.this);
                    }
                }
            } catch (Exception e) {
                // Unparsable shift settings are only logged; no record is stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the tab and summary layouts and points them at buttonListener. buttonListener is a
     * field initialised when the activity object is constructed, so it is already set when
     * onCreate calls this.
     */
    void LoadLayouts() {
        layoutmessages = (LinearLayout) findViewById(R.id.laymsgs);
        layoutissues = (LinearLayout) findViewById(R.id.layissues);
        layoutchecklist = (LinearLayout) findViewById(R.id.laychecklist);
        layoutnotifications = (LinearLayout) findViewById(R.id.laynotifications);
        layoutmessages.setOnClickListener(buttonListener);
        layoutissues.setOnClickListener(buttonListener);
        layoutchecklist.setOnClickListener(buttonListener);
        layoutnotifications.setOnClickListener(buttonListener);
        layouttabSchedules = (RelativeLayout) findViewById(R.id.layouttabSchedules);
        layouttabMessages = (RelativeLayout) findViewById(R.id.layouttabMessages);
        layouttabopenissues = (RelativeLayout) findViewById(R.id.layouttabopenissues);
        layouttabdocuments = (RelativeLayout) findViewById(R.id.layouttabdocuments);
        layouttabSchedules.setOnClickListener(buttonListener);
        layouttabMessages.setOnClickListener(buttonListener);
        layouttabopenissues.setOnClickListener(buttonListener);
        layouttabdocuments.setOnClickListener(buttonListener);

        scheduleshighlight = (LinearLayout) findViewById(R.id.scheduleshighlight);
        messageshighlight = (LinearLayout) findViewById(R.id.messageshighlight);
        openissueshighlight = (LinearLayout) findViewById(R.id.openissueshighlight);
        documentshighlight = (LinearLayout) findViewById(R.id.documentshighlight);

        layoutflags = (LinearLayout) findViewById(R.id.layoutflags);
        layoutmissed = (LinearLayout) findViewById(R.id.layoutmissed);
        layoutcomments = (LinearLayout) findViewById(R.id.layoutcomments);
        layoutreviewpending = (LinearLayout) findViewById(R.id.layoutreviewpending);
        layoutflags.setOnClickListener(buttonListener);
        layoutmissed.setOnClickListener(buttonListener);
        layoutcomments.setOnClickListener(buttonListener);
        layoutreviewpending.setOnClickListener(buttonListener);
        laydeptfilter = (RelativeLayout) findViewById(R.id.laydeptfilter);
        layfilterbg= (RelativeLayout) findViewById(R.id.layfilterbg);
        layrefresh= (RelativeLayout) findViewById(R.id.layrefresh);
        layrefreshbg= (RelativeLayout) findViewById(R.id.layrefreshbg);
    }

    /**
     * Binds the dashboard text views, sets their fonts and fills the labels; the displayed terms
     * come from Global.globalization rather than fixed text.
     */
    public void LoadTextViews() {
        tvflagshead = (TextView) findViewById(R.id.tvflagshead);
        tvflagscount = (TextView) findViewById(R.id.tvflagscount);
        tvcommentshead = (TextView) findViewById(R.id.tvcommentshead);
        tvcommentscount = (TextView) findViewById(R.id.tvcommentscount);
        tvmissedhead = (TextView) findViewById(R.id.tvmissedhead);
        tvmissedcount = (TextView) findViewById(R.id.tvmissedcount);
        tvreviewpendinghead = (TextView) findViewById(R.id.tvreviewpendinghead);
        tvreviewpendingcount = (TextView) findViewById(R.id.tvreviewpendingcount);
        tvschedulelist = (TextView) findViewById(R.id.tvschedulelist);
        tvapptask = (TextView) findViewById(R.id.tvapptask);
        tvopenissues = (TextView) findViewById(R.id.tvopenissues);
        tvdocs = (TextView) findViewById(R.id.tvdocs);
        tvschedulescount = (TextView) findViewById(R.id.tvschedulescount);
        tvapprovalcount = (TextView) findViewById(R.id.tvapprovalcount);
        tvopeniscount = (TextView) findViewById(R.id.tvopeniscount);
        tvdocscount = (TextView) findViewById(R.id.tvdocscount);
        tvmesgs = (TextView) findViewById(R.id.tvmesgs);
        tvissues = (TextView) findViewById(R.id.tvissues);
        tvchecklist = (TextView) findViewById(R.id.tvchecklist);
        tvnotification = (TextView) findViewById(R.id.tvnotification);
        tvtxt = (TextView) findViewById(R.id.tvtxt);
        tverrortabs = (TextView) findViewById(R.id.tverrortabs);
        tv_shiftInfo = (TextView) findViewById(R.id.tv_shiftInfod);
        tv_shiftInfo.setTypeface(global.typefacenormal);
        tvflagshead.setTypeface(global.typefacenormal);
        tvflagscount.setTypeface(global.typeface);
        tvcommentshead.setTypeface(global.typefacenormal);
        tvcommentscount.setTypeface(global.typeface);
        tvmissedhead.setTypeface(global.typefacenormal);
        tvmissedcount.setTypeface(global.typeface);
        tvreviewpendinghead.setTypeface(global.typefacenormal);
        tvreviewpendingcount.setTypeface(global.typeface);
        tvschedulelist.setTypeface(global.typeface);
        tvapptask.setTypeface(global.typeface);
        tvopenissues.setTypeface(global.typeface);
        tvdocs.setTypeface(global.typeface);
        tvschedulescount.setTypeface(global.typeface);
        tvapprovalcount.setTypeface(global.typeface);
        tvopeniscount.setTypeface(global.typeface);
        tvdocscount.setTypeface(global.typeface);
        tvmesgs.setTypeface(global.typefacenormal);
        tvissues.setTypeface(global.typefacenormal);
        tvchecklist.setTypeface(global.typefacenormal);
        tvnotification.setTypeface(global.typefacenormal);
        tvtxt.setTypeface(global.typefacenormal);
        tvtodays.setTypeface(global.typefacenormal);
        tverrortabs.setTypeface(global.typefacenormal);
        tvtodays.setOnClickListener(buttonListener);
        mRingProgressBar1.setOnClickListener(buttonListener);
        tvdocs.setText(String.format("%1$s", Global.globalization(getResources().getString(R.string.Documents))));
        tvflagshead.setText(String.format("%1$s", Global.globalization("Flags")));
        tvschedulelist.setText(String.format("%1$s", Global.globalization("Schedules")));
        tvapptask.setText(String.format("%1$s ", Global.globalization("task")));
        tvschedulelist.setText(String.format("%1$s", Global.globalization("Schedules")));
        tvopenissues.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
        tvmesgs.setText(String.format("%1$s", Global.globalization("Messages")));
        tvissues.setText(String.format("%1$s", Global.globalization("Issues")));
        tvchecklist.setText(String.format("%1$s", Global.globalization("Checklists")));
    }

    /********************************* OnclickListeners *********************************************/
    View.OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One click handler serves the tiles, the tabs and the ring progress; the view id
            // picks the action. Tab cases set tabselected before loading because the load and
            // refresh methods check it before drawing.
            switch (v.getId()) {
                case R.id.laymsgs:
                    if (global.modulePrefs.getString("communication", "1").equals("1")) {
                        Intent i = new Intent(NewDashboard.this, MessagesTabs.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        showAlertDialog(getResources().getString(R.string.messagemod));
                    }
                    break;
                case R.id.layissues:
                    Intent issuesi = new Intent(NewDashboard.this, IssuesListActivity.class);
                    startActivity(issuesi);
                    overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
                case R.id.laynotifications:
                    Intent notifications = new Intent(NewDashboard.this, notifications_main.class);
                    startActivity(notifications);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.laychecklist:
                    // Opens the checklist-or-drafts overlay; the pending draft count comes from
                    // loginPref "draftcount", written by getDraftList, and hides when 0.
                    laychecklistdraft.setVisibility(View.VISIBLE);
                    if(global.loginPref.getInt("draftcount",0)==0)
                        tvdraftcount.setVisibility(View.GONE);
                    else {
                        tvdraftcount.setText(global.loginPref.getInt("draftcount",0)+" Pending");
                        tvdraftcount.setTypeface(global.typefaceitalic);
                    }
                    break;
                case R.id.layouttabSchedules:
                    // Switching to schedules empties the other tabs' lists. LoadschedulesTab then
                    // reuses the current slot adapter without a reload.
                    changeTabselectors(layouttabSchedules, scheduleshighlight);
                    tabselected = 1;

                    if(msglist != null){
                        msglist.clear();
                    }
                    if(sectionslist != null) {
                        sectionslist.clear();
                    }
                    if(Issueslist != null) {
                        Issueslist.clear();
                    }
                    LoadschedulesTab();
                    break;
                case R.id.layouttabMessages:
                    // Messages, issues and documents share maintablist, so the schedules list is
                    // hidden first.
                    maintablist.setVisibility(View.VISIBLE);
                    scheduleslistview.setVisibility(View.GONE);
                    tabselected = 2;
                    changeTabselectors(layouttabMessages, messageshighlight);

                    if (global.modulePrefs.getString("communication", "1").equals("1")) {
                        LoadMessagesTab();
                    } else {
                        // With the communication module off, the list's child views are removed
                        // and the no-messages text is shown; no fetch is made.
                        maintablist.removeAllViewsInLayout();
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("messages")));
                    }
                    break;
                case R.id.layouttabopenissues:
                    tabselected = 3;
                    maintablist.setVisibility(View.VISIBLE);
                    scheduleslistview.setVisibility(View.GONE);
                    LoadIssues();
                    changeTabselectors(layouttabopenissues, openissueshighlight);
                    break;
                case R.id.layouttabdocuments:
                    tabselected = 4;
                    maintablist.setVisibility(View.VISIBLE);
                    scheduleslistview.setVisibility(View.GONE);
                    LoadDocumentsTab();
                    changeTabselectors(layouttabdocuments, documentshighlight);
                    break;
                // The completion ring and the flags, missed and review tiles open
                // ScheduleFirstLayer with a keyword naming the list. The comments tile stores the
                // current site in Global and opens ChecklistCommentActivity.
                case R.id.pb:
                    Intent completed = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    completed.putExtra("keyword","submitted");
                    startActivity(completed);
                    overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
                case R.id.layoutflags:
                    Intent flagsIntent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    flagsIntent.putExtra("keyword","flags");
                    startActivity(flagsIntent);
                    overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
                case R.id.layoutmissed:
                    Intent missedIntent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    missedIntent.putExtra("keyword","missed");
                    startActivity(missedIntent);
                    overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
                case R.id.layoutcomments:
                    global.siteidfrommultisite = global.getSiteId();
                    Intent commentsIntent = new Intent(NewDashboard.this, ChecklistCommentActivity.class);
                    commentsIntent.putExtra("keyword","review");
                    startActivity(commentsIntent);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
                case R.id.layoutreviewpending:
                    Intent reviewpendingIntent= new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    reviewpendingIntent.putExtra("keyword","review");
                    startActivity(reviewpendingIntent);
                    overridePendingTransition(R.anim.bottomtotop, R.anim.still);
                    break;
            }
        }
    };
    /*************************/

    void showAlertDialog(String msg) {
        // Non-cancelable message with a single OK button; used here when messaging is disabled.
        AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /*************************/

    void LoadDeptfilter() {
        // Department filter dialog with one checkbox per department listed in "actualdepts".
        // Ticking edits deptset only. OK saves it under the site id and reloads the dashboard, and
        // Cancel writes back deptsetCancel.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deptfilterlayout);
        deptset = new HashSet<String>();
        deptsetCancel = new HashSet<String>();
        deptsetCancel.clear();
        deptset.clear();
        final SharedPreferences deptpref = getSharedPreferences("DEPTFILTER", Activity.MODE_PRIVATE);
        // A fresh HashSet copy is edited, because a set returned by getStringSet must not be
        // modified in place; deptsetCancel keeps the returned set unchanged.
        deptset = new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
        deptsetCancel = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
        Set<String> actualdepts = deptpref.getStringSet("actualdepts", new HashSet<String>());
        final ArrayList<HashMap<String, String>> deptdataList = global.trakdDB.getDepartmentlist(actualdepts);
        deptList = new ArrayList<com.velranex.trackd.DataModels.Department>();
        final LinearLayout layoutContainer = (LinearLayout) dialog.findViewById(R.id.parent);
        TextView tvheader = (TextView) dialog.findViewById(R.id.deptheader);
        tvheader.setText(String.format("%1$s", Global.globalization("departments")));
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final String currentuserId=global.loginPref.getString("userid", "");
        final HashMap<String, String> currentUser = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        final String currentuserDepts=currentUser.get("departments");
        final String customGroupAccess=currentUser.get("alldeptaccess");
        for (int i = 0; i < deptdataList.size(); i++) {
            try {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout outerLayout = (LinearLayout) inflater.inflate(R.layout.deptrow,
                        null);
                final CheckBox checkboxdept = (CheckBox) outerLayout.findViewById(R.id.checkBox);
                // The checkbox id is set to the row index so the listener can find its department
                // in deptdataList through getId.
                checkboxdept.setId(i);
                if (deptset != null && deptset.contains("" + deptdataList.get(i).get("deptid")))
                    checkboxdept.setChecked(true);
                else
                    checkboxdept.setChecked(false);
                checkboxdept.setText(deptdataList.get(i).get("deptname"));
                checkboxdept.setTypeface(global.typeface);
                checkboxdept.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        final int k = buttonView.getId();
                        if (isChecked) {
                            deptset.add("" + deptdataList.get(k).get("deptid"));
                        } else {
                            deptset.remove("" + deptdataList.get(k).get("deptid"));
                        }
                    }
                });
                layoutContainer.addView(outerLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = deptpref.edit();
                editor.putStringSet(global.getSiteId(), deptset);
                editor.commit();
                dialog.cancel();
                // Before reloading, submittedArr is rebuilt from today's cached report JSON; the
                // default "1" gives an empty array.
                String submissionstatus=global.appPref.getString(currentSiteId+"reportSubmitted"+Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                if(!submissionstatus.matches("1")) {
                    try {
                        submittedArr = new JSONArray(submissionstatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    submittedArr = new JSONArray();
                Log.e("show from app settings","once");
                loaDashbaordData();

            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = deptpref.edit();
                editor.putStringSet(global.getSiteId(), deptsetCancel);
                editor.commit();
                dialog.cancel();
            }
        });
        dialog.show();

    }
    /*************************/

    void changeTabselectors(RelativeLayout newtab, LinearLayout newhighlight) {
        // Restores the previous tab's plain background and hides its highlight, then styles the
        // new tab; activetab must still point at the old tab when this runs.
        tverrortabs.setVisibility(View.GONE);
        tverrortabs.setVisibility(View.GONE);
        activetab.setBackgroundColor(getResources().getColor(R.color.darkpurple));
        activehighlight.setVisibility(View.GONE);
        newtab.setBackground(getResources().getDrawable(R.drawable.tab_gradient));
        newhighlight.setVisibility(View.VISIBLE);
        newhighlight.setBackground(getResources().getDrawable(R.drawable.curved_normal_orange));
        activetab = newtab;
        activehighlight = newhighlight;
    }

    /**
     * The burger toggles the drawer through the static Global.mLeftDrawerLayout, which LoadSIdebar
     * assigns just before calling this.
     */
    protected void setupToolbar() {
        Button burger = (Button) findViewById(R.id.btnburger);
        burgerlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });
    }

    public void LoadSIdebar() {
        // The drawer layout is kept in a static Global field, also read by onBackPressed. The menu
        // fragment is added only when the fragment manager holds none, so repeated onResume calls
        // do not stack fragments.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout_newdash);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        setupToolbar();
        if (mMenuFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }
    // load schedule tab
    void LoadschedulesTab() {
        // Shows the schedules list from the in-memory slotslist without reloading. With no slots,
        // the empty text appears unless the server fetch is still running.
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;
        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);
        if (slotslist != null && slotslist.size() > 0) {
            if (schedulesadapter != null) {
                schedulesadapter.notifyDataSetChanged();
            } else {
                schedulesadapter = new ScheduleCounterAdapter(this, slotslist,this);
                scheduleslistview.setAdapter(schedulesadapter);
                tverrortabs.setVisibility(View.GONE);
            }
        } else {
            if(!isLoadingSchedules) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
            }
        }
    }

    /**
     * ********** Messages tab **************************
     **/
    void LoadMessagesTab() {
        // On the messages tab the cached rows are drawn at once through mUpdateResults; the server
        // fetch runs whichever tab is shown, which keeps the badge count current.
        if (tabselected == 2) {
            mHandler.post(mUpdateResults);
        }
            getServerMsgs();
            return;
    }

    void getServerMsgs() {
        // Requests the message list. Status "1" with rows wipes the local table and the ChatPage
        // "messageids" set, then savemsgs stores the rows on a worker thread. Status "1" with an
        // empty list does the same wipe, saves count 0 and redraws. Any other status redraws from
        // the local table, and a 401 clears local records.
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            Log.i("reportsparams", params + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getMessages),
                this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                if ((response.optJSONArray("list")!=null)&&(response.optJSONArray("list").length() > 0)) {
                                    global.trakdDB.deleteAllmessages();
                                    getSharedPreferences("ChatPage", Activity.MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                    savemsgs(response.optJSONArray("list"));
                                } else {
                                    if (response.optJSONArray("list").length() == 0) {
                                        getSharedPreferences("ChatPage", Activity.MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                        global.trakdDB.deleteAllmessages();
                                        tabcountsprefs.edit().putString("messagescount",
                                                "" + response.optJSONArray("list").length()).commit();
                                    }
                                        mHandler.post(mUpdateResults);
                                }
                            } else {
                                  mHandler.post(mUpdateResults);
                            }
                        }
                        return;

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get messages", "New Dashboard page");
                            global.deleteAllRecords(getApplicationContext());
                        }
                    }
                });
    }

    /**
     * Created on the main thread with the activity, so its posted runnables run on the UI thread;
     * used after the background message insert.
     */
    final Handler mHandler2 = new Handler();
    final Runnable mUpdateResults2 = new Runnable() {
        public void run() {
            refreshMessagesData("createdbyothers");
        }
    };

    /**
     * The insert runs off the UI thread and the redraw is posted back through mHandler2; an empty
     * array skips both.
     */
    void savemsgs(final JSONArray response) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (response.length() > 0) {
                    //storing messages data in sqlite db
                    global.trakdDB.insertAllMessages(response);
                    mHandler2.post(mUpdateResults2);
                }
            }
        });
        t.start();
        return;
    }

    /**
     * Builds a fresh message adapter from the local table for the keyword and current user id, and
     * only while tab 2 is showing.
     */
    void loadAdapter(String keyword) {
        msglist = new ArrayList<messagemodel>();
        if (tabselected == 2) {// for messages tab - parsing data from sqlite db
            msglist.clear();
            List<messagemodel> list = global.trakdDB.getMessagesNewdash(keyword, global.loginPref.getString("userid", ""));
            msglist = list;
            datalen = msglist.size();
            maintablist.removeAllViewsInLayout();
            messageAdapter = new MessageAdapter();
            maintablist.setAdapter(messageAdapter);
            if (datalen > 0) {
                tverrortabs.setVisibility(View.GONE);
            } else {
                tverrortabs.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Messages")));
                tverrortabs.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Main-thread handler like mHandler2; mUpdateResults refreshes the badges and rebuilds the
     * message list.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            LoadTabCounts();

            loadAdapter("createdbyothers");
        }
    };

    /**
     * getCount and getItem read the msglist field on each call, so assigning a new list and
     * calling notifyDataSetChanged shows it without a new adapter.
     */
    public class MessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public int getCount() {
            return msglist.size();
        }

        public Object getItem(int position) {// returns the list item at the specified position
            return msglist.get(position);
        }

        public long getItemId(int position) {// returns the item id of the list item at the desired position
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dashrowtask, null);
            TextView tv1 = (TextView) convertView.findViewById(R.id.tvone);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tvtwo);
            TextView tv3 = (TextView) convertView.findViewById(R.id.tvthree);
            TextView tv4 = (TextView) convertView.findViewById(R.id.tvfour);
            ImageView imgprio = (ImageView) convertView.findViewById(R.id.ivPrio);
            tv1.setTypeface(global.typefacenormal);
            tv2.setTypeface(global.typefacenormal);
            tv3.setTypeface(global.typefacenormal);
            tv4.setTypeface(global.typefacenormal);
            // Each row shows the creator's name from the local users table, the formatted time and
            // the label. When an expiry exists, it also shows a due label, red when it contains
            // "Overdue".
            tv1.setText(global.trakdDB.getUsersname(msglist.get(position).getCreatedby()));
            tv2.setText(gettime(msglist.get(position).getTime()));
            tv3.setText(msglist.get(position).getLabel());
            if (msglist.get(position).getExpiry() != null && !msglist.get(position).getExpiry().isEmpty()) {
                String actual = getduelabel(msglist.get(position).getExpiry());
                if (actual != null && actual.contains("Overdue"))
                    tv4.setTextColor(getResources().getColor(R.color.Alert));
                else
                    tv4.setTextColor(getResources().getColor(R.color.due));
                tv4.setText(actual);
                tv4.setTypeface(global.typefaceitalic);
            } else
                tv4.setText("");
            imgprio.setImageDrawable(getResources().getDrawable(R.drawable.dashtask));
            return convertView;
        }
    }

// to refresh - updates ui accordingly , when change received in data
    void refreshMessagesData(String keyword) {
        // Reloads messages after new rows are stored and saves the list size as the
        // "messagescount" badge. If tab 2 shows before any adapter exists, the
        // NullPointerException is swallowed and the count is not saved.
        try {
            msglist = global.trakdDB.getMessagesNewdash(keyword, global.loginPref.getString("userid", ""));
            if (tabselected == 2) {
                if (msglist.size() > 0)
                    tverrortabs.setVisibility(View.GONE);
                else {
                    tverrortabs.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Messages")));
                    tverrortabs.setVisibility(View.VISIBLE);
                }
                messageAdapter.notifyDataSetChanged();
            }
            tabcountsprefs.edit().putString("messagescount", "" + msglist.size()).commit();
            LoadTabCounts();
        } catch (NullPointerException e) {
        }
    }

    // to get the time , for a msg attribute
    String gettime(String dbtime) {
        // Server times are parsed with svtimeFormat1, falling back to svtimeFormat2. A time from
        // today is shown in mobtimeFormat2 and any other day in mobtimeFormat12; the day test
        // compares mobtimeFormat5 strings.
        SimpleDateFormat hrformat1 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat datesv = new SimpleDateFormat(Global.svtimeFormat1);
        String currdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat storedformat = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat hrformat11 = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat displayformat11 = new SimpleDateFormat(Global.mobtimeFormat12);
        Date date = null;
        String txt = "";
        try {
            date = datesv.parse(dbtime);
            txt = storedformat.format(date);
        } catch (ParseException e) {
            try {
                date = hrformat1.parse(dbtime);
                txt = storedformat.format(date);
            } catch (ParseException e1) {
            }
        }
        if (txt.equals(currdate))
            return hrformat11.format(date);
        else
            return displayformat11.format(date);
    }

    // to get due date for message labels
    String getduelabel(String dbtime) {
        // Builds a relative due label. A due day after today gives whole days, with 0 or 1 shown
        // as one day, and a day before today returns null. For today it uses minutes under an
        // hour, hours otherwise, and Overdue wording once past. Example: due 17:30 with now 15:00
        // is 9,000,000 ms, i.e. 2 hours.
        SimpleDateFormat dateformat12 = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat dateformat11 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat storeddateformat = new SimpleDateFormat(Global.mobtimeFormat5);
        String currdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        long currenttime = 0, currdatemillis = 0, millis = 0;
        try {
            Date date = storeddateformat.parse(currdate);
            currdatemillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currenttime = Global.getCurrTimeinMillisecs();
        Date date = null;
        try {
            date = dateformat12.parse(dbtime);
            millis = date.getTime();
        } catch (ParseException e) {
            try {
                date = dateformat11.parse(dbtime);
                millis = date.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        try {
            SimpleDateFormat dateonly11 = new SimpleDateFormat(Global.mobtimeFormat5);
            // Formatting and re-parsing with mobtimeFormat5 drops the time of day, so millis1 is
            // midnight of the due date and compares directly with today's midnight in
            // currdatemillis; two days ahead gives 172,800,000 / 86,400,000 = 2 days.
            Date dateonly = dateonly11.parse(dateonly11.format(date));
            long millis1 = dateonly.getTime();
            long diff = -1;
            if (millis1 != currdatemillis) {
                if ((millis1 > currdatemillis)) {
                    diff = millis1 - currdatemillis;
                    if (diff < 0) {
                        if ((diff / (24 * 60 * 60 * 1000) == 0) || (diff / (24 * 60 * 60 * 1000) == 1))
                            return getResources().getString(R.string.Overdue) + " " + "1" + getResources().getString(R.string.day);
                        else {
                            long days = (diff / (24 * 60 * 60 * 1000));
                            return getResources().getString(R.string.Overdue) + " " + days + getResources().getString(R.string.days);
                        }
                    } else {
                        if ((diff / (24 * 60 * 60 * 1000) == 0) || (diff / (24 * 60 * 60 * 1000) == 1))
                            return getResources().getString(R.string.duein) + "" + "1" + getResources().getString(R.string.day);
                        else {
                            long days = (diff / (24 * 60 * 60 * 1000));
                            return getResources().getString(R.string.duein) + days + getResources().getString(R.string.days);
                        }
                    }
                } else {
                    return null;
                }
            } else {
                diff = (millis - currenttime);
                if (diff >= 0) {
                    if (diff < (1 * 60 * 60 * 1000)) {
                        long minutes = diff / (60 * 1000);
                        return getResources().getString(R.string.duein) + minutes + getResources().getString(R.string.minutes);
                    } else {
                        long hours = (diff / (60 * 60 * 1000));
                        if (hours == 1)
                            return getResources().getString(R.string.duein) + hours + getResources().getString(R.string.hour);
                        else
                            return getResources().getString(R.string.duein) + hours + getResources().getString(R.string.hours);
                    }
                } else {
                    // The minus sign is removed as text, e.g. -5,400,000 becomes 5,400,000, which
                    // is 1 hour overdue.
                    diff = Long.parseLong(("" + diff).replace("-", ""));
                    if (diff < (1 * 60 * 60 * 1000))
                        return ("Overdue" + " " + (diff / (60 * 1000)) + " " + getResources().getString(R.string.minutes)).replace("-", "");
                    else {
                        long hours = (diff / (60 * 60 * 1000));
                        if (hours == 1)
                            return (getResources().getString(R.string.Overdue) + " " + hours + " " + getResources().getString(R.string.hour)).replace("-", "");
                        else
                            return (getResources().getString(R.string.Overdue) + " " + hours + getResources().getString(R.string.hours)).replace("-", "");
                    }
                }
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * ****Issues tab **
     ***************/
    void LoadIssues() {
        // On the issues tab, cached issues for this site are shown at once; the server is asked
        // whichever tab is showing so the open-issues badge stays current.
        if (tabselected == 3) {
            try {
                JSONArray issuearray = new JSONArray(global.appPref.getString(
                        currentSiteId + "myIssuesdash", new JSONArray() + ""));
                prepareIssueList(issuearray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadMyIssues();
        }
        loadIssueApi();
    }

    // fetch the dashboard issues from server
    public void loadIssueApi() {
        // Asks for dashboard issues of the current site and issue type. Status "1", or any status
        // other than "0", caches the array under site+"myIssuesdash" and rebuilds the list. Status
        // "0" caches it and shows the server's message on the issues tab. A 401 clears local
        // records.
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", global.getSiteId());
            params.put("apiKey", global.getApikey());
            params.put("issueTypeId", global.getIssueTypeId());
            params.put("dashboardIssues",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getMyIssues),
                this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                if (tabselected == 3)
                                    tverrortabs.setVisibility(View.GONE);
                                global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                                prepareIssueList(response.optJSONArray("issues"));
                                refreshIssuesData();
                            } else if (status.matches("0")) {// no issues
                                global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                                if (tabselected == 3) {
                                    tverrortabs.setVisibility(View.VISIBLE);
                                    tverrortabs.setText(response.optString("msg"));
                                }
                            } else {
                                global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                                prepareIssueList(response.optJSONArray("issues"));
                                refreshIssuesData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        if (statusCode == 401) {
                            global.deleteAllRecords(NewDashboard.this);
                        }
                    }
                });
    }

    void prepareIssueList(JSONArray response) {
        // Keeps only issues with status "0" or "1" and one of the five timeline texts, each mapped
        // to a section key for Global.addIssue; items that throw are skipped. The list is sorted
        // by getLastrecentactivity in descending order, and its size becomes today's open-issues
        // badge.
        Issueslist = new ArrayList<Issues>();
        try {
            for (int i = 0, len = response.length(); i < len; i++) {
                JSONObject inneritem = new JSONObject();
                inneritem = response.getJSONObject(i);
                try {
                    if (inneritem.optString("status").equals("0") || inneritem.optString("status").equals("1")) {
                        if (inneritem.optString("timeline").matches("Due Tomo")) {
                            Issueslist.add(global.addIssue(inneritem, "tom", "assign"));
                        } else if (inneritem.optString("timeline").matches("Due Today")) {
                            Issueslist.add(global.addIssue(inneritem, "today", "assign"));
                        } else if (inneritem.optString("timeline").matches("Overdue")) {
                            Issueslist.add(global.addIssue(inneritem, "overdue", "assign"));
                        } else if (inneritem.optString("timeline").matches("No Due Date")) {
                            Issueslist.add(global.addIssue(inneritem, "nodate", "assign"));
                        } else if (inneritem.optString("timeline").matches("Due Later Date")) {
                            Issueslist.add(global.addIssue(inneritem, "laterdate", "assign"));
                        }
                    }
                } catch (Exception e) {
                }
            }
            Collections.sort(Issueslist, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {
                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());
                }
            });
            tabcountsprefs.edit().putString(currentSiteId+"openissuescount"+dateSel,"" + Issueslist.size()).commit();
            if(Issueslist.size()==0)
                if(tabselected==3) {
                    tverrortabs.setVisibility(View.VISIBLE);
                    tverrortabs.setText(String.format(getResources().getString(R.string.noissueshere), Global.globalization("issues")));
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always builds a new adapter over Issueslist; the error text is shown or hidden from the list
     * size, keeping whatever message was last set.
     */
    public void loadMyIssues() {
        if (Issueslist.size() == 0)
            tverrortabs.setVisibility(View.VISIBLE);
        else
            tverrortabs.setVisibility(View.GONE);
        maintablist.removeAllViewsInLayout();
        iadapter = new IssuesAdapter();
        maintablist.setAdapter(iadapter);

    }

    /**
     * Reads Issueslist on each call, the same way MessageAdapter reads msglist.
     */
    public class IssuesAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public int getCount() {
            return Issueslist.size();
        }

        public Object getItem(int position) {
            return Issueslist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dashrowissues, null);
            TextView tv1 = (TextView) convertView.findViewById(R.id.tvone);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tvthree);
            TextView tv3 = (TextView) convertView.findViewById(R.id.tvfour);
            TextView tv4 = (TextView) convertView.findViewById(R.id.tvtwo);
            ImageView imgprio = (ImageView) convertView.findViewById(R.id.ivPrio);
            tv1.setTypeface(global.typefacenormal);
            tv2.setTypeface(global.typefacenormal);
            tv3.setTypeface(global.typefacenormal);
            tv4.setTypeface(global.typefacenormal);
            tv1.setText(Issueslist.get(position).getRaisedby());
            tv2.setText(Issueslist.get(position).getIssueName());
            tv3.setText(Issueslist.get(position).getDepartment());
            // Overdue sections show a day count that Global computes from the actual due date,
            // instead of the due date text.
            if(Issueslist.get(position).getSection().matches("Overdue")||Issueslist.get(position).getSection().matches("Your Overdue Issues")) {
                tv4.setText(global.getNoOfDays(Issueslist.get(position).getActualDueDate()));
            }
            else{
                tv4.setText(Issueslist.get(position).getDuedate());
            }
            tv4.setTextColor(getResources().getColor(R.color.textColor));
            tv1.setTextColor(getResources().getColor(R.color.textColor));
            tv2.setTextColor(getResources().getColor(R.color.labelColor));
            tv3.setTextColor(getResources().getColor(R.color.orangeissues));
            imgprio.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
            return convertView;
        }
    }

    /**
     * Badges refresh whatever tab is showing, but the list only while issues show, where
     * LoadIssues has already created iadapter.
     */
    void refreshIssuesData() {
        LoadTabCounts();
        if (tabselected == 3) {
            iadapter.notifyDataSetChanged();
        }
    }
    /**
     * *****Documents tab **
     ***************/
    void LoadDocumentsTab() {
        // Shows cached sections on the documents tab, then fetches fresh ones for this site.
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("siteId", global.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loaddata();
        loaddocumentsApi(params);
    }

    void loaddata() {
        // Only on tab 4: the list is rebuilt from the local sections table and the empty text
        // follows its size.
        if (tabselected == 4) {
            sectionslist = global.trakdDB.getSsections();
            if (sectionslist.size() == 0) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(R.string.nodocumentsfound), Global.globalization("Documents")));
            } else
                tverrortabs.setVisibility(View.GONE);
            maintablist.removeAllViewsInLayout();
            sadapter = new SectionsAdapter();
            maintablist.setAdapter(sadapter);

        }
    }

    void loaddocumentsApi(final JSONObject params) {
        // On status "1" the section count becomes today's documents badge, then the local sections
        // and files tables are wiped and refilled on a worker thread. Other statuses toast the
        // server message. A 401 clears local records and other failures toast a contact error; the
        // loading dialog is dismissed in every callback.
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getdocuments),
                this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        global.dismissAlertDialog();
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                if (response.optJSONArray("sections").length() == 0) {
                                    if (tabselected == 4) {
                                        tverrortabs.setVisibility(View.VISIBLE);
                                        tverrortabs.setText(String.format(getResources().getString(R.string.nodocumentsfound),  Global.globalization("Documents")));
                                    }
                                } else if (tabselected == 4)
                                    tverrortabs.setVisibility(View.GONE);
                                tabcountsprefs.edit().putString(currentSiteId+"docscount"+dateSel,""+response.optJSONArray("sections").length()).commit();
                                LoadTabCounts();
                                global.trakdDB.deleteSections();
                                global.trakdDB.deletefiles();
                                savedata(response);
                            } else {
                                Toast.makeText(NewDashboard.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        global.dismissAlertDialog();
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "NewDashboard page");
                            global.deleteAllRecords(getApplicationContext());
                        } else
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sections and documents are inserted off the UI thread; the refresh is then posted back with
     * runOnUiThread.
     */
    void savedata(final JSONObject response) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                global.trakdDB.insertAllSections(response.optJSONArray("sections"));
                global.trakdDB.insertAllfiles(response.optJSONArray("documents"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Reloads sections from the table and notifies the adapter only while documents show; loaddata
     * set sadapter for that tab.
     */
    void refreshData() {
        if (tabselected == 4) {
            sectionslist = global.trakdDB.getSsections();
            sadapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads sectionslist on each call; each row shows the file count, the section name and the
     * created date.
     */
    public class SectionsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public int getCount() {
            return sectionslist.size();
        }

        public Object getItem(int position) {
            return sectionslist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dashrowdocs, null);
            TextView tv1 = (TextView) convertView.findViewById(R.id.tvone);// count
            TextView tv2 = (TextView) convertView.findViewById(R.id.tvthree);// sectionname
            TextView tv3 = (TextView) convertView.findViewById(R.id.tvfour);
            TextView tv4 = (TextView) convertView.findViewById(R.id.tvtwo);// createddate
            ImageView imgprio = (ImageView) convertView.findViewById(R.id.ivPrio);
            tv1.setTypeface(global.typefacenormal);
            tv2.setTypeface(global.typefacenormal);
            tv3.setTypeface(global.typefacenormal);
            tv4.setTypeface(global.typefacenormal);
            tv1.setText(sectionslist.get(position).getCount());
            tv4.setText(sectionslist.get(position).getCreateddate());
            tv2.setText(sectionslist.get(position).getSectionname());
            tv1.setTextColor(getResources().getColor(R.color.textColor));
            tv2.setTextColor(getResources().getColor(R.color.labelColor));
            imgprio.setImageDrawable(getResources().getDrawable(R.drawable.documents_ico));
            return convertView;
        }
    }

    /**
     * *************Dashboard reports*******************
     ***/

    void storeChecklistCOunt(int MissedCount, int PendingCount,
                             int pendingCount1, int submittedtodayCount, double totalexpectedDash, long commentsCount, int flagsCount, ArrayList<slotmodel> slotslist) {
        // Saves today's counts under site-and-date keys for mUpdateResultsReports to read back on
        // the UI thread. The percentage uses the totalExpected field, assigned just before this
        // call. Example: 3 submitted of 8 gives 37.5, stored as 37. With 0 expected, 0 submitted
        // gives NaN, cast to 0, and any positive count gives infinity capped at 100.
        global.appPref.edit().putString(currentSiteId + "missedCount" + dateSel, "" + MissedCount).commit();
        global.appPref.edit().putString(currentSiteId + "pendingCount" + dateSel, "" + PendingCount).commit();
        global.appPref.edit().putString(currentSiteId + "reviewedCount" + dateSel, "" + pendingCount1).commit();
        global.appPref.edit().putString(currentSiteId + "submittedCount" + dateSel, "" + submittedtodayCount).commit();
        global.appPref.edit().putString(currentSiteId + "totalExpected" + dateSel, "" + totalexpectedDash).commit();
        global.appPref.edit().putString(currentSiteId + "commentsCount" + dateSel, "" + commentsCount).commit();
        global.appPref.edit().putString(currentSiteId + "flagsCount" + dateSel, "" + flagsCount).commit();
        int percentage = (int) Math.min(100, (((double) submittedtodayCount / totalExpected) * 100));
        global.appPref.edit().putString(currentSiteId + "schedulespercentage" + dateSel, "" + percentage).commit();
        // schedulesCount counts only scheduled slots; drafts are appended afterwards in
        // loadDashboardSlots.
        global.appPref.edit().putString(currentSiteId + "schedulesCount" + dateSel, "" + slotslist.size()).commit();

    }
    // found using the difference between 2 dates
    public static String getDiffinHrsandMins(long milliSeconds) {
        // Unlike getDiffinHrsandMinsnew this takes milliseconds: 5,400,000 gives "01 hrs 30 mins".
        String hms = String.format("%02d hrs %02d mins", TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds))
        );
        return hms;
    }

    @Override
    public void onResume() {
        super.onResume();
        int deptcount=getSharedPreferences("DEPTFILTER",Activity.MODE_PRIVATE).getStringSet(global.getSiteId(),new HashSet<String>()).size();
        String usertype=global.loginPref.getString("usertype","");

        // Runs on every return to the screen: reinstalls the drawer, re-enables NFC dispatch,
        // checks the app version, refreshes the unsynced marker and fetches drafts.
        LoadSIdebar();
        EnableForeground();
        global.checkForVersionDialog(this);
        checkForUnsyncData();
        Log.i("Onresume","resume");
        getDraftList();
        // Global.DashboardProcessing is a static flag set here and cleared in
        // mUpdateResultsReports, so resuming while a load is still running does not start a second
        // one.
        if (!Global.DashboardProcessing) {
            Global.DashboardProcessing = true;
            loaDashbaordData();
        }
        int newnotifications = global.trakdDB.getNewnotifications();
        if (newnotifications > 0) {
            tvnotificationscount.setVisibility(View.VISIBLE);
            tvnotificationscount.setText("" + newnotifications);
        }
        else {
            tvnotificationscount.setVisibility(View.GONE);
        }

        // Settings received in the background are applied by starting the settings service, and
        // only when online.
        if (Global.getReceivedSettingsBackground() && global.isNetworkAvailable()) {
            Global.StartAppSettingsServiceAccordingly(NewDashboard.this);
        }
        Global.setAppStateForeground(this);
    }

    public void loaDashbaordData() {
        // Only a launch with loadApi goes to the server; otherwise slots and counts come from the
        // local database.
        if (loadType != null && loadType.matches("loadAllApi"))
            loadReportsApi();
        else {
            try {
                loadDashboardSlots();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds deptbuilder from the saved filter after DepartmentsAnalysis.CheckDeptsFirstLogin
     * runs. For example ids a and b give 'a','b' in set iteration order, and an empty filter gives
     * an empty string.
     */
    void deptSetup(){
        DepartmentsAnalysis deptanalysis = new DepartmentsAnalysis(global, this);
        deptanalysis.CheckDeptsFirstLogin();
        deptset = getSharedPreferences("DEPTFILTER", Activity.MODE_PRIVATE).getStringSet(global.getSiteId(), new HashSet<String>());
        deptbuilder = new StringBuilder();
        String delim = "";
        for (String i : deptset) {
            deptbuilder.append(delim);
            deptbuilder.append("'" + i + "'");
            delim = ",";
        }

    }
    /**
     * Counts and slots are queried on a worker thread. The block is synchronized on the activity,
     * as are the draft refreshes in getDraftList, so deptbuilder and slotslist are not rebuilt by
     * two threads at once. The UI update is posted after leaving the lock.
     */
    void loadDashboardSlots() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (NewDashboard.this) {
                deptSetup();
                Calendar cal = Calendar.getInstance();
                int missedcount = global.trakdDB.getMissedcount(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                        Global.getCurrTimeinMillisecs() + "", Global.getTimeinsecondsOneHourLess(),deptbuilder+"",Global.getnthday(),Global.getStartdaytimeinms());
                int reviewpendingcount=global.trakdDB.getReviewpendingCount(dateSel, deptbuilder+"",Global.getStartOfWeekDate(),Global.getStartOfMonth(),Global.getDateRangeWeekstart());
                int flagsCount=global.trakdDB.getFlagsCount(dateSel, deptbuilder+"",Global.getStartOfWeekDate(),Global.getStartOfMonth(),Global.getDateRangeWeekstart());
                long commentsCount=global.trakdDB.getCommentsCount(dateSel, deptbuilder+"",Global.getStartOfWeekDate(),Global.getStartOfMonth(),Global.getDateRangeWeekstart());
                int submittedtodayCount =
                        global.trakdDB.getSubmittedTodayCount(dateSel,deptbuilder+"",Global.getCurrentMonth(),Global.getCurrentDay());
                totalExpected = global.trakdDB.getTotalExpctdDash(dateSel,global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                        Global.getCurrTimeinMillisecs() + "", deptbuilder+"",Global.getnthday(),Global.getStartdaytimeinms(),Global.getDateRangeWeek());

                ArrayList<slotmodel> newslots = new ArrayList<slotmodel>();
                newslots = global.trakdDB.getDashboardSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                        Global.getCurrTimeinMillisecs() + "", Global.getCurrentHourTimeinsecondsminusonehour(), Global.getCurrentHourTimeinsecondsplusonehour(),Global.getCurrentTimeinsecondsMinusHour(),
                        global.loginPref.getString("userid", ""),deptbuilder+"",Global.getnthday(),Global.getStartdaytimeinms(),Global.getDateRangeWeek());

                storeChecklistCOunt(missedcount, totalPending, reviewpendingcount, submittedtodayCount, totalExpected,commentsCount,flagsCount, newslots);
                // Draft rows are appended after the counts are stored, so they appear in the list
                // but not in the schedules badge.
                newslots.addAll(global.trakdDB.getDraftslistDashboard(deptset));
                slotslist = newslots;
                }
                reportsHandler.post(mUpdateResultsReports);
            }
        });
        t.start();
    }

    public void loadReportsApi() {
        getReportsApi();
    }

    public void getReportsApi() {
        // With an empty schedule list the loading text appears on tab 1, and isLoadingSchedules
        // stops LoadschedulesTab from replacing it.
        if(scheduleslistview.getChildCount()==0){
            isLoadingSchedules = true;
            if(tabselected==1&&scheduleslistview.getChildCount()==0) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText("Loading Schedules...");
            }
        }

        JSONObject params = new JSONObject();
        try {
            params.put("siteId", global.getSiteId());
            params.put("apiKey", global.getApikey());
            SimpleDateFormat df = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            // fromDate and toDate are both today, with prevDay sent as "true".
            params.put("fromDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            params.put("toDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            params.put("prevDay","true");
            Log.i("reportsparams", params + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newgetReports),
                this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                // A non-empty reports array replaces the server-submitted table
                                // and is cached as JSON under today's reportSubmitted key. An
                                // empty or missing one clears the stored ids and caches "1". Any
                                // status then reloads slots from the database.
                                if ((response.optJSONArray("reports")!=null) && (response.optJSONArray("reports").length() > 0)) {
                                    submittedArr = response.optJSONArray("reports");
                                    global.trakdDB.deleteserversubmittedreportsnew();
                                    global.trakdDB.insertServerreports(submittedArr);
                                    global.appPref.edit().putString(currentSiteId+ "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + String.valueOf(submittedArr)).commit();
                                } else {
                                    Global.deleteReportIds();
                                    global.trakdDB.deleteserversubmittedreportsnew();
                                    global.appPref.edit().putString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1").commit();
                                }
                                loadDashboardSlots();
                            }
                            else
                                loadDashboardSlots();
                        }
                        return;

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {

                        // A 401 clears local records without reloading. Other failures rebuild
                        // submittedArr from the cache and load slots from the database.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "Get Dashboard Reports Info 401 Unauthorized Credentials", "New dashboard");
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            String submissionstatus = global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                            if (!submissionstatus.matches("1")) {
                                try {
                                    submittedArr = new JSONArray(submissionstatus);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                submittedArr = new JSONArray();
                            loadDashboardSlots();
                        }
                    }
                });
    }

    /**
     * Current animated value of the completion ring; reset to 0 on each dashboard refresh.
     */
    int progress = 0;
    private Handler myhandler = new Handler() {
        // Each message moves the ring and its number one step up, stopping at 100, so extra
        // messages do nothing.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                if (progress < 100) {
                    Log.i("percentagecrash", progress + "");
                    Log.i("percentagecrash", tvtodays + "");
                    progress = progress + 1;
                    tvtodays.setText("" + progress);
                    mRingProgressBar1.setProgress(progress);
                }
            }
        }
    };

    /**
     * Counters shared with the slot loader; totalExpected is written on the worker thread and read
     * on the UI thread in mUpdateResultsReports.
     */
    private int totalmissedCount = 0, reviewCount = 0, submittedCount = 0, totalPending = 0, totalcomments = 0, flagsCount = 0;
    private double totalExpected = 0;
    final Handler reportsHandler = new Handler();
    /**
     * Posted after every dashboard load. It reads back the stored counts, animates the ring,
     * rebuilds the schedules adapter on tab 1, clears DashboardProcessing and starts the sync
     * service.
     */
    final Runnable mUpdateResultsReports = new Runnable() {
        public void run() {
                ivsync.setVisibility(View.VISIBLE);
                progressBar3.setVisibility(View.GONE);
                tvschedulescount.setText(global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
                tvmissedcount.setText(global.appPref.getString(currentSiteId + "missedCount" + dateSel, "0"));
                tvcommentscount.setText(global.appPref.getString(currentSiteId + "commentsCount" + dateSel, "0"));
                tvreviewpendingcount.setText(global.appPref.getString(currentSiteId + "reviewedCount" + dateSel, "0"));
                tvflagscount.setText(global.appPref.getString(currentSiteId + "flagsCount" + dateSel, "0"));
                mRingProgressBar1.setProgress(0);
                // When no percentage has been stored, the default "100" is used.
                completionpercentage = Integer.parseInt(global.appPref.getString(currentSiteId + "schedulespercentage" + dateSel, "100"));

                progress = 0;
                // No expected checklists together with 0% shows "N/A" and hides the percent sign;
                // otherwise the ring is set to the percentage before the animation below restarts
                // it from 0.
                if (totalExpected == 0) {
                    if(completionpercentage==0)
                    {
                        mRingProgressBar1.setProgress(0);
                        tvtodays.setText("N/A");
                        tvpercentage.setVisibility(View.GONE);
                    }
                }
            else
                {
                    mRingProgressBar1.setProgress(completionpercentage);
                    if(completionpercentage==0)
                        tvtodays.setText("0");
                }

                // To animate the circular progress bar
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                            // Sends one message per percent, 10 ms apart, from a worker thread to
                            // myhandler, so 37% animates for about 370 ms.
                            for (int i = 0; i < completionpercentage; i++) {
                                try {
                                    Thread.sleep(10);
                                    myhandler.sendEmptyMessage(0);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                    }
                };
                Thread thread=new Thread(runnable);
                thread.start();

                LoadTabCounts();
                try {
                    isLoadingSchedules = false;
                    if (tabselected == 1) {
                        scheduleslistview.invalidateViews();
                        maintablist.setVisibility(View.GONE);
                        scheduleslistview.setVisibility(View.VISIBLE);
                        // For these user types with slots present, the empty text is simply
                        // hidden; in every other case it follows whether slotslist has rows.
                        if (slotslist != null && slotslist.size() > 0 && (global.loginPref.getString("usertype","").equals("false") ||
                                global.loginPref.getString("usertype","").equals("siteadminfielduser")||global.loginPref.getString("usertype","").equals("fieldviewer")))
                        {
                            tverrortabs.setVisibility(View.GONE);
                            schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist,NewDashboard.this);
                            scheduleslistview.setAdapter(schedulesadapter);
                            tverrortabs.setVisibility(View.GONE);
                        } else {
                            schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                            scheduleslistview.setAdapter(schedulesadapter);
                            if (slotslist != null && slotslist.size() > 0) {
                                tverrortabs.setVisibility(View.GONE);
                            } else {
                                tverrortabs.setVisibility(View.VISIBLE);
                                tverrortabs.setText(String.format(getResources().getString(R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
                            }
                        }
                    }
                    Global.DashboardProcessing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            Global.StartServiceAccordingly(NewDashboard.this);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Foreground NFC dispatch is dropped in onPause, matching the enable in onResume.
        DisableForeground();
        Global.setAppStateBackground(this);
    }

    /*** NFC ****/
    private PendingIntent pendingIntent;
    /**
     * Static, so the adapter obtained in the latest onCreate is shared by every instance.
     */
    private static NfcAdapter mAdapter;

    private void DisableForeground() {
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    private void EnableForeground() {
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    /***************
     * Dash board receiver*
     ******************
     ***************/
    private DashboardReceiver receiver;

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the FAB menu (restoring alpha), and only then leaves
        // the screen.
        if (Global.mLeftDrawerLayout.isShownMenu()) {
            Global.mLeftDrawerLayout.closeDrawer();
        } else if (fab_menu.isOpened()) {
            maintoolbar.setAlpha(1);
            cl.setAlpha(1);
            tverrortabs.setAlpha(1f);
            fab_menu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate are released; networkreceiver exists only from
        // Android O on.
        unregisterReceiver(receiver);
        if (networkreceiver != null) {
            unregisterReceiver(networkreceiver);
        }
        super.onDestroy();
    }

    public void requestPermissionsforLocation() {
        // From API 29 background location is requested as well; API 23 to 28 ask for coarse
        // location only; below 23 no runtime request is made.
        if (Build.VERSION.SDK_INT >= 29) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // Counts as granted when a single result is granted or, for the two-permission
                // request, the second (background) result is; either way the user taps the
                // checklist again.
                if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    Toast.makeText(NewDashboard.this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Request code 789 restarts the shift flow through loadShift once granted.
            case 789: {
                if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    loadShift();
                } else {
                    Toast.makeText(NewDashboard.this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    /**************************************************************/

    // shows the unsynced symbol when offline data is waiting to be synced
    void checkForUnsyncData() {
        // Any pending rows in shift, tracking, media, issue, checklist, comment or issue-comment
        // storage show the unsynced marker.
        ArrayList<HashMap<String, String>> shiftData = global.trakdDB.getShiftData();
        ArrayList<HashMap<String, String>> trackData = global.trakdDB.getUserTrackdata();
        ArrayList<String> mediaUploadList = global.trakdDB.getMedia();
        ArrayList<HashMap<String, String>> issueList = global.trakdDB.getIssueData();
        int checklistData = global.trakdDB.checklistofflinedata();
        ArrayList<HashMap<String, String>> commentsget = global.trakdDB.getcomment();
        ArrayList<HashMap<String, String>> issuecommentsget = global.trakdDB.getissuecomment();
        global.trakdDB.getIssueRead();
        if ((shiftData.size() > 0) || (trackData.size() > 0) || (mediaUploadList.size() > 0) || (issueList.size() > 0)
                || (checklistData > 0) || (commentsget.size() > 0) || (issuecommentsget.size() > 0))
            unsyncsymbol.setVisibility(View.VISIBLE);
        else
            unsyncsymbol.setVisibility(View.GONE);
    }

    void getDraftList() {
        // Offline, only the badge is redrawn from the stored draft count.
        if(!global.isNetworkAvailable()){
            updateDraftsNotificationCount();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("siteId", global.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.DraftList),
                this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final JSONObject response) {
                        String status = response.optString("status");
                        if (status != null) {
                            // With drafts, the count is saved, the drafts table replaced and
                            // slotslist rebuilt with draft rows appended, under the same lock as
                            // loadDashboardSlots. An empty array deletes the drafts and rebuilds
                            // the slots without them. Both paths redraw through draftsHandler.
                            if (status.matches("1")) {

                                if((response.optJSONArray("drafts")!=null) && (response.optJSONArray("drafts").length() > 0)) {
                                    Log.i("responsedrastf1",""+response.optJSONArray("drafts").length());
                                    global.loginPref.edit().putInt("draftcount", response.optJSONArray("drafts").length()).commit();
                                    updateDraftsNotificationCount();
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (NewDashboard.this) {
                                            global.trakdDB.deleteDrafts();
                                            global.trakdDB.insertDraft(response.optJSONArray("drafts"));
                                            deptSetup();
                                            ArrayList<slotmodel> newslots = new ArrayList<slotmodel>();
                                             newslots = global.trakdDB.getDashboardSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                                             Global.getCurrTimeinMillisecs() + "", Global.getCurrentHourTimeinsecondsminusonehour(), Global.getCurrentHourTimeinsecondsplusonehour(), Global.getCurrentTimeinsecondsMinusHour(),
                                             global.loginPref.getString("userid", ""), deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());
                                            newslots.addAll(global.trakdDB.getDraftslistDashboard(deptset));
                                            slotslist = newslots;
                                            }
                                            draftsHandler.post(mupdatedrafts);
                                        }
                                    });
                                    t.start();
                                }
                               else if(response.optJSONArray("drafts")!=null && response.optJSONArray("drafts").length() == 0) {
                                    Log.i("responsedrastf0",""+response.optJSONArray("drafts").length());
                                    global.loginPref.edit().putInt("draftcount", 0).commit();
                                    updateDraftsNotificationCount();
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (NewDashboard.this) {
                                            global.trakdDB.deleteDrafts();
                                            deptSetup();
                                            ArrayList<slotmodel> newslots = new ArrayList<slotmodel>();
                                            newslots = global.trakdDB.getDashboardSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                                                    Global.getCurrTimeinMillisecs() + "", Global.getCurrentHourTimeinsecondsminusonehour(), Global.getCurrentHourTimeinsecondsplusonehour(), Global.getCurrentTimeinsecondsMinusHour(),
                                                    global.loginPref.getString("userid", ""), deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());
                                            slotslist = newslots;
                                            }
                                            draftsHandler.post(mupdatedrafts);
                                        }
                                    }) ;
                                    t.start();

                                }



                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] arg1, JSONObject response) {
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", NewDashboard.this, "401 Unauthorized Credentials get draft list", "New Dashboard page");
                            global.deleteAllRecords(NewDashboard.this);
                        }
                    }
                });
    }

    /**
     * The badge shows loginPref "draftcount" and is hidden when it is 0.
     */
    void updateDraftsNotificationCount() {
        int draftcount = global.loginPref.getInt("draftcount", 0);
        if (draftcount == 0) {
            tvnotificationsdraft.setVisibility(View.GONE);
        } else {
            tvnotificationsdraft.setVisibility(View.VISIBLE);
            tvnotificationsdraft.setText("" + draftcount);
        }
    }

    /**
     * Handles the dashboard broadcast by its extras. fromAppSettings "yes" reloads submittedArr
     * and the slots, newmessage "newdraft" refetches drafts, and newmessage "response" refreshes
     * the notification badge. As a context-registered receiver it runs on the main thread.
     */
    public class DashboardReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            try {
                if (bundle != null && bundle.getString("fromAppSettings") != null && bundle.getString("fromAppSettings").matches("yes")) {
                    // The default "1" means no cached reports and gives an empty submittedArr; a
                    // stored JSON array is parsed back.
                    String submissionstatus = global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if (!submissionstatus.matches("1")) {
                        try {
                            submittedArr = new JSONArray(submissionstatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }
                    Log.e("showfromappsettings","once");
                    loadDashboardSlots();
                } else if (bundle != null && bundle.getString("newmessage") != null
                        && bundle.getString("newmessage").matches("newdraft")) {
                    getDraftList();
                } else if (bundle != null && bundle.getString("newmessage") != null
                        && bundle.getString("newmessage").matches("response")) {
                    int newnotifications = global.trakdDB.getNewnotifications();
                    if (newnotifications > 0) {
                        tvnotificationscount.setVisibility(View.VISIBLE);
                        tvnotificationscount.setText("" + newnotifications);
                    } else {
                        tvnotificationscount.setVisibility(View.GONE);
                    }
                } else if (bundle != null && bundle.getString("newmessage") != null
                        && bundle.getString("newmessage").matches("response")) {
                    int newnotifications = global.trakdDB.getNewnotifications();
                    if (newnotifications > 0) {
                        tvnotificationscount.setVisibility(View.VISIBLE);
                        tvnotificationscount.setText("" + newnotifications);
                    } else {
                        tvnotificationscount.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main-thread handler used after the draft refresh threads finish.
     */
    final Handler draftsHandler = new Handler();
    /**
     * Replaces the adapter only when one already exists; before the first dashboard load,
     * mUpdateResultsReports builds it instead.
     */
    final Runnable mupdatedrafts = new Runnable() {
        public void run() {
            if (schedulesadapter != null) {
                schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                scheduleslistview.setAdapter(schedulesadapter);
            }
        }
    };

    }
