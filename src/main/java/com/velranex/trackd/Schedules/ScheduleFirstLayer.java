/*
 * Lists the schedules that match one dashboard category for a single day, and opens a detail
 * screen when one is tapped. The category is chosen by the "keyword" extra. onCreate reads the
 * extras, then either asks the server for reports first (when "loadreportsapi" is "true") or goes
 * straight to loadpagedata. loadpagedata runs the keyword's local database query into pagelist and
 * posts mUpdateResults to show the list or the not-found text. Submitted reports are cached in the
 * local database and as a JSON string in shared preferences keyed by site id, "reportSubmitted"
 * and today's date, and that cache is the fallback when the request fails. dateSel and the shared
 * site id in Global are set before any load, since the request and every query read them.
 */
package com.velranex.trackd.Schedules;

import static com.velranex.trackd.Support.Global.formatLink;
import static com.velranex.trackd.Support.Global.globalization;
import static com.velranex.trackd.Support.Global.mobtimeFormat5;
import static com.velranex.trackd.Support.Global.newgetReports;
import static com.velranex.trackd.Support.Global.siteidforIssueconversation;
import static com.velranex.trackd.Support.Global.siteidfrommultisite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Adapter.ScheduleAdapter;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFirstLayer extends AppCompatActivity {
    Toolbar toolbar;
    Global global;
    TextView tv_menuselected, tv_dateSelector, tv_helpinfo, tv_dateDetail, tv_Error, tv_secondHeader;
    ListView lvschedules;
    ScheduleAdapter adapter;
    ArrayList<Schedule> list_Schedules = new ArrayList<>();
    ImageView imback, im_nextdate, im_prevdate, im_scheduleInfo;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and each posted runnable runs there after the current callback returns.
     */
    final Handler mHandler = new Handler();
    /**
     * dateSelected is set to today once in onCreate; the date that the queries, the request and
     * the next screen use is dateSel, declared further down.
     */
    String dateSelected, keyword, deptid;
    LinearLayout ll_dateselector, ll_helplayout;
    ArrayList<Schedule> scheduleList = new ArrayList<>();
    /**
     * submittedArr holds the submitted reports as last read from the preference cache or the
     * server response; a cached string that fails to parse leaves it unchanged, which is null on
     * first use.
     */
    JSONArray reports, submittedArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_first_layer);

        // Global must exist before setupToolbar runs, because that method reads its bold typeface.
        global = new Global(this);
        setupToolbar();
        im_prevdate = (ImageView) findViewById(R.id.ivarrowleft);
        im_nextdate = (ImageView) findViewById(R.id.ivarrowright);
        im_scheduleInfo = (ImageView) findViewById(R.id.imscheduleInfo);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        im_scheduleInfo.setVisibility(View.GONE);

        tv_dateSelector = (TextView) findViewById(R.id.tvdateText);
        tv_dateDetail = (TextView) findViewById(R.id.tvdateDetail);
        tv_helpinfo = (TextView) findViewById(R.id.layout_helplayout);
        tv_secondHeader = (TextView) findViewById(R.id.secondHeader);
        tv_Error = (TextView) findViewById(R.id.tvError);
        tv_Error.setVisibility(View.GONE);

        lvschedules = (ListView) findViewById(R.id.lvschedules);

        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);

        // The keyword extra selects the titles in setHelpText, the query in loadpagedata and the
        // screen opened on a click.
        Bundle extras = getIntent().getExtras();
        if (extras.getString("keyword") != null) {
            keyword = extras.getString("keyword");
        }
        // An absent deptid stays null and is passed as is to every query and to the next screen.
        if (extras.getString("deptid") != null) {
            deptid = extras.getString("deptid");
        } else {
            deptid = null;
        }
        Log.i("frommultisitefirst", extras.getString("frommultisite") + "");
        // multisite is true only for the exact string "true"; a missing extra gives null and so
        // false, and the catch keeps it false if reading the extra throws.
        try {
            if (extras.getString("frommultisite") != null && extras.getString("frommultisite").equals("true")) {
                multisite = true;
            } else {
                multisite = false;
            }
        } catch (Exception e) {
            multisite = false;
        }
        // Today's date comes from mobtimeFormat5, the same format that setDateSelector parses and
        // the queries receive.
        dateSelected = global.getCurrTimeFormat(mobtimeFormat5);
        setDateSelector(global.getCurrTimeFormat(mobtimeFormat5));
        tv_dateSelector.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_helpinfo.setTypeface(global.typefaceitalic);
        tv_secondHeader.setTypeface(global.typeface);
        im_prevdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        im_nextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        tv_dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lvschedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the pagelist models, so the clicked row's item is cast back to
                // schedulefirstlayermodel to read its ids and names.
                schedulefirstlayermodel mModel = (schedulefirstlayermodel) parent.getAdapter().getItem(position);
                // Ad hoc rows open ScheduleSecondLayer with the keyword fixed to "submitted" and
                // schedule type "3", and always send the multisite flag as the text "true" or
                // "false". Every other category goes to ScheduleSecondLayerNew.
                if (keyword.equals("adhoc")) {
                    Intent intent = new Intent(ScheduleFirstLayer.this, ScheduleSecondLayer.class);
                    intent.putExtra("scheduleId", mModel.getScheduleid());
                    intent.putExtra("schedulename", mModel.getSchedulename());
                    intent.putExtra("reportname", mModel.getReportname());
                    intent.putExtra("selDate", dateSel);
                    intent.putExtra("activity", "dashboard");
                    intent.putExtra("keyword", "submitted");
                    intent.putExtra("deptid", deptid);
                    intent.putExtra("multisite", multisite + "");
                    intent.putExtra("scheduletype", "3");
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else {
                    Intent intent = new Intent(ScheduleFirstLayer.this, ScheduleSecondLayerNew.class);
                    // matches takes a regular expression, but these words hold no special
                    // characters, so each test is an exact match; a keyword outside these six
                    // sends no keyword extra at all.
                    if (keyword != null && keyword.matches("submitted")) {
                        intent.putExtra("keyword", "submitted");
                    } else if (keyword != null && keyword.matches("pending")) {
                        intent.putExtra("keyword", "pending");
                    } else if (keyword != null && keyword.matches("missed")) {
                        intent.putExtra("keyword", "missed");
                    } else if (keyword != null && keyword.matches("flags")) {
                        intent.putExtra("keyword", "flags");
                    } else if (keyword != null && keyword.matches("review")) {
                        intent.putExtra("keyword", "review");
                    } else if (keyword != null && keyword.matches("submittedlate")) {
                        intent.putExtra("keyword", "submittedlate");
                    }
                    intent.putExtra("scheduleId", mModel.getScheduleid());
                    intent.putExtra("slotId", mModel.getSlotid());
                    // A model whose schedule type is "3" is marked "Adhoc" and other types send
                    // nothing. A null type throws inside the try, so the extra is simply left out.
                    try {
                        if (mModel.getScheduletype().equals("3")) {
                            intent.putExtra("scheduletype", "Adhoc");
                        }
                    } catch (Exception e) {

                    }
                    intent.putExtra("schedulename", mModel.getSchedulename());
                    intent.putExtra("reportname", mModel.getReportname());
                    intent.putExtra("deptid", deptid);
                    // Unlike the ad hoc path, the flag is sent only when true, under the key
                    // "frommultisite" that onCreate itself reads.
                    if (multisite) {
                        intent.putExtra("frommultisite", "true");
                    }
                    // dateSel is the day shown on this screen, so the next screen lists the same
                    // day.
                    intent.putExtra("selDate", dateSel);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            }
        });

        // Posted rather than called, so the texts are filled after onCreate returns.
        mHandler.post(mHelpText);
        // The spinner is shown and hidden through its alpha; mUpdateResults and the error paths
        // set it back to 0.
        mLoadingView.setAlpha(1);

        SharedPreferences appPref = global.appPref;
        // The cache key joins the site id, "reportSubmitted" and today's date; for site id "12" it
        // is "12reportSubmitted" followed by today's date string. The default "1" marks that
        // nothing is stored, so only a stored value is parsed and otherwise an empty array is
        // used.
        String reportString = appPref.getString(global.getSiteId() + "reportSubmitted" + global.getCurrTimeFormat(global.mobtimeFormat5), "1");
        if (!reportString.matches("1")) {
            try {
                submittedArr = new JSONArray(reportString);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception E) {
                E.printStackTrace();
            }
        } else {
            submittedArr = new JSONArray();
        }
        // With "loadreportsapi" set to "true", the siteid and dateselected extras replace the
        // current site and today. The date header is redrawn and the server is asked before the
        // list loads. The two branches below do the same work and differ only in their log lines.
        if (getIntent().getExtras().getString("loadreportsapi") != null && getIntent().getExtras().getString("loadreportsapi").equals("true")) {
            if (getIntent().getExtras().getString("siteid").equals(global.getSiteId())) {
                Log.i("checkingsiteid", "first");
                Log.i("checkingsiteid", getIntent().getExtras().getString("siteid"));

                // The blocking dialog stays up until a response callback dismisses it.
                global.loadDialog(ScheduleFirstLayer.this, false);
                global.changeDialog("Loading reports, Please wait");
                // These Global statics are shared with other screens; getReportsApiNew sends
                // siteidfrommultisite as siteId, and the missed and submitted queries filter by
                // it.
                siteidfrommultisite = getIntent().getExtras().getString("siteid");
                dateSel = getIntent().getExtras().getString("dateselected");
                siteidforIssueconversation = siteidfrommultisite;
                setDateSelector(dateSel);
                getReportsApiNew();
            } else {
                global.loadDialog(ScheduleFirstLayer.this, false);
                global.changeDialog("Loading reports, Please wait");
                siteidfrommultisite = getIntent().getExtras().getString("siteid");
                siteidforIssueconversation = siteidfrommultisite;
                Log.i("checkingsiteid", "second");
                Log.i("checkingsiteid", siteidfrommultisite);
                dateSel = getIntent().getExtras().getString("dateselected");
                setDateSelector(dateSel);
                getReportsApiNew();
            }
        } else {
            // Without the request the screen shows today for the user's own site, read straight
            // from the local database.
            dateSel = global.getCurrTimeFormat(mobtimeFormat5);
            siteidfrommultisite = global.getSiteId();
            siteidforIssueconversation = siteidfrommultisite;
            Log.i("checkingsiteid", "third");
            Log.i("checkingsiteid", siteidfrommultisite);
            loadpagedata();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Global is told the app is in the foreground on each resume and in the background on each
        // pause.
        global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        global.setAppStateBackground(this);
    }

    /**
     * Asks the server for the reports of dateSel at the shared site, sending the same day as
     * fromDate and toDate with prevDay "true". The callbacks below refresh the caches and load the
     * list.
     */
    public void getReportsApiNew() {
        JSONObject param = new JSONObject();
        try {
            param.put("siteId", siteidfrommultisite);
            param.put("apiKey", global.getApikey());
            SimpleDateFormat scheduledf = new SimpleDateFormat(mobtimeFormat5);
            Calendar miliscal = Calendar.getInstance();
            miliscal.add(Calendar.DATE, -1);
            param.put("fromDate", dateSel);
            param.put("toDate", dateSel);
            param.put("prevDay", "true");
            Log.i("reportsparams", param + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(param, formatLink(newgetReports), ScheduleFirstLayer.this, new RequestListener() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                // Status "1" loads the reports; any other status shows the error text.
                String status = response.optString("status");
                // optString returns an empty string, not null, when status is missing, so a
                // missing status fails the match and takes the error branch.
                if (status != null && status.matches("1")) {
                    try {
                        // Dismissal errors are caught and ignored so the list handling below still
                        // runs.
                        global.dismissAlertDialog();
                    } catch (Exception e) {

                    }
                    // A non-empty report list replaces the server reports in the database and the
                    // preference cache, then the list is reloaded from the database.
                    if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                        submittedArr = response.optJSONArray("reports");
                        global.trakdDB.deleteserversubmittedreportsnew();
                        global.trakdDB.insertServerreports(response.optJSONArray("reports"));
                        // The cache is written under getSiteIdnew and today's date, the same key
                        // that onFailure reads back.
                        global.appPref.edit().putString(global.getSiteIdnew()+"reportSubmitted"+global.getCurrTimeFormat(mobtimeFormat5), submittedArr + "").commit();

                        loadpagedata();
                    } else if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() == 0 && keyword.equals("adhoc") || keyword.equals("missed")) {
                        global.trakdDB.deleteserversubmittedreportsnew();
                        global.appPref.edit().putString(global.getSiteIdnew()+"reportSubmitted"+global.getCurrTimeFormat(mobtimeFormat5), new JSONArray() + "").commit();
                        loadpagedata();

                    } else {
                        // Any other case skips the query: the list is hidden, the spinner faded
                        // out and the not-found text shown.
                        lvschedules.setVisibility(View.GONE);
                        mLoadingView.setAlpha(0);
                        tv_Error.setVisibility(View.VISIBLE);
                    }

                } else {
                    try {
                        global.dismissAlertDialog();
                    } catch (Exception e) {

                    }
                    lvschedules.setVisibility(View.GONE);
                    mLoadingView.setAlpha(0);
                    tv_Error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int error, Header[] headers, JSONObject response) {
                // A 401 records a logout event and clears the stored records; it neither dismisses
                // the dialog nor loads the list.
                if (error == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getreports", "Schedule first layer");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    try {
                        global.dismissAlertDialog();
                    } catch (Exception e) {

                    }
                    // Any other failure falls back to the preference cache, using an empty array
                    // when nothing is stored, and then loads the list from the database.
                    SharedPreferences appPref = global.appPref;
                    String reportString = appPref.getString(global.getSiteIdnew() + "reportSubmitted" + global.getCurrTimeFormat(mobtimeFormat5), "1");
                    if (!reportString.matches("1")) {
                        try {
                            submittedArr = new JSONArray(reportString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception E) {
                            E.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }
                    loadpagedata();
                }
            }

        });

    }

    /**
     * Fills the two date headers from a date in mobtimeFormat5. The first shows the Today string
     * when the date equals today, and otherwise the full weekday name in the default locale, such
     * as "Monday". The second converts the same date from "dd-MM-yyyy" to day, short month name
     * and year.
     */
    public void setDateSelector(String startdate) {
        SimpleDateFormat scheduledf = new SimpleDateFormat(mobtimeFormat5);
        Date dateschedule = null;
        try {
            dateschedule = scheduledf.parse(startdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdformat = new SimpleDateFormat("EEEE");
        String fromDate = sdformat.format(dateschedule);
        tv_dateSelector.setText(startdate.matches(global.getCurrTimeFormat(mobtimeFormat5)) ? getResources().getString(R.string.Today) : fromDate);
        tv_dateDetail.setText(global.convertTimeFormat(startdate, "dd-MM-yyyy", "dd MMM yyyy"));

    }


    /**
     * Wraps setHelpText so it can be posted to mHandler.
     */
    final Runnable mHelpText = new Runnable() {
        @Override
        public void run() {
            setHelpText();
        }
    };

    /**
     * Starts empty, so a keyword with no query in loadpagedata shows the not-found text.
     */
    ArrayList<schedulefirstlayermodel> pagelist = new ArrayList<schedulefirstlayermodel>();
    Set<String> deptset;
    String dateSel;
    /**
     * Set only in onCreate from the "frommultisite" extra; it decides how the multisite flag is
     * forwarded on a click.
     */
    boolean multisite = false;


    private ArrayList<HashMap<String, String>> onlineRepDataList, offlineRepDataList;
    ProgressBar mLoadingView;
    RelativeLayout rl_container;

    /**
     * Runs the database query for the current keyword over dateSel and deptid, stores the result
     * in pagelist, and posts mUpdateResults to draw it. It is called from onCreate and from both
     * request callbacks.
     */
    void loadpagedata() {
        // The missed and submitted queries take day, week and month values derived from dateSel
        // and also filter by siteidfrommultisite. Review, flags and submittedlate take only week
        // and month bounds and deptid; for the week start, dateSel is first converted from
        // mobtimeFormat5 to mobtimeFormat78.
        if (keyword.equals("missed")) {
            Log.i("missedparams", dateSel + " " + siteidfrommultisite + " " + global.getCurrentDaySchDash(dateSel) + " " + global.getCurrentWeekSchDash(dateSel) + " " + global.getDateNumberSchDash(dateSel) + " " + global.getSchDashCurrentMonth(dateSel) + " " + global.getCurrTimeinMillisecsSchdash(dateSel) + " " + global.getSchDashCurrentTimeinsecondsMinusHour(dateSel) + " " + global.getSchDashgetnthday(dateSel) + " " + global.getSchDashStartdaytimeinms(dateSel));
            pagelist = global.trakdDB.getMissedslotsfirstlayer(dateSel, siteidfrommultisite, global.getCurrentDaySchDash(dateSel), global.getCurrentWeekSchDash(dateSel), global.getDateNumberSchDash(dateSel),
                    global.getSchDashCurrentMonth(dateSel), global.getCurrTimeinMillisecsSchdash(dateSel) + "", global.getSchDashCurrentTimeinsecondsMinusHour(dateSel), global.getSchDashgetnthday(dateSel), global.getSchDashStartdaytimeinms(dateSel),
                    deptid);
        } else if (keyword.equals("review")) {
            pagelist = global.trakdDB.getReviewpendingslots(dateSel, global.getSchDashStartOfWeekDate(global.convertTimeFormat(dateSel, global.mobtimeFormat5, global.mobtimeFormat78)), global.getSchDashStartOfmonth(dateSel), global.getSchDashDateRangeWeekstart(dateSel), deptid);
        } else if (keyword.equals("flags")) {
            pagelist = global.trakdDB.getFlagslots(dateSel, global.getSchDashStartOfWeekDate(global.convertTimeFormat(dateSel, global.mobtimeFormat5, global.mobtimeFormat78)), global.getSchDashStartOfmonth(dateSel), global.getSchDashDateRangeWeekstart(dateSel), deptid);
        } else if (keyword.equals("submitted")) {
            pagelist = global.trakdDB.getSubmittedlotsFirstlayer(dateSel, siteidfrommultisite, global.getCurrentDaySchDash(dateSel), global.getCurrentWeekSchDash(dateSel), global.getDateNumberSchDash(dateSel),
                    global.getSchDashCurrentMonth(dateSel), global.getCurrTimeinMillisecsSchdash(dateSel) + "", global.getSchDashCurrentTimeinsecondsMinusHour(dateSel), global.getSchDashgetnthday(dateSel), global.convertTimeFormat(dateSel, global.mobtimeFormat5, global.mobtimeFormat78), global.getSchDashStartOfWeekDate(global.convertTimeFormat(dateSel, global.mobtimeFormat5, global.mobtimeFormat78)),
                    global.getSchDashStartOfmonth(dateSel), global.getSchDashStartdaytimeinms(dateSel), global.getSchDashDateRangeWeekstart(dateSel), deptid);
        } else if (keyword.equals("submittedlate")) {
            pagelist = global.trakdDB.getSubmittedlateslots(dateSel, global.getSchDashStartOfWeekDate(global.convertTimeFormat(dateSel, global.mobtimeFormat5, global.mobtimeFormat78)), global.getSchDashStartOfmonth(dateSel), global.getSchDashDateRangeWeekstart(dateSel), deptid);
        } else if (keyword.equals("adhoc")) {
            // Unlike the other branches, the ad hoc query takes its week and month bounds from
            // helpers with no date argument, while the day is still dateSel.
            pagelist = global.trakdDB.getAdhocSubmitted(dateSel, global.getStartOfWeekDate(), global.getStartOfMonth(), global.getDateRangeWeekstart(), deptid);
        }

        // Keywords with no branch above, including "pending", leave pagelist unchanged before this
        // redraw.
        mHandler.post(mUpdateResults);
    }


    /**
     * Draws pagelist. An empty list hides the list and shows the not-found text; otherwise a new
     * ScheduleAdapter built with the keyword replaces the old one. The spinner is faded out either
     * way.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (pagelist.isEmpty()) {
                lvschedules.setVisibility(View.GONE);
                mLoadingView.setAlpha(0);
                tv_Error.setVisibility(View.VISIBLE);
            } else {
                tv_Error.setVisibility(View.GONE);
                adapter = new ScheduleAdapter(ScheduleFirstLayer.this, pagelist, keyword);
                lvschedules.setAdapter(adapter);
                lvschedules.setVisibility(View.VISIBLE);
                mLoadingView.setAlpha(0);
            }
        }
    };

    /**
     * Binds the toolbar. The back arrow, its container and the outer toolbar layout each close the
     * screen, using the reverse of the animation pair played when the next screen opens.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        imback.setOnClickListener(new View.OnClickListener() {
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

        tv_menuselected.setTypeface(global.typefacebold);
    }

    /**
     * Sets the title, second header, help line and not-found text for the keyword, each from a
     * string resource whose placeholders are filled with globalization results. A null or unlisted
     * keyword leaves these views as the layout defines them.
     */
    public void setHelpText() {
        if (keyword != null && keyword.matches("missed")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.missedChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsMissedChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.missedChecklists), globalization("Schedules")) + " " + getResources().getString(R.string.notfound));
        } else if (keyword != null && keyword.matches("pending")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.pendingChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsPendingChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.pendingChecklists), globalization("Schedules")) + " " + getResources().getString(R.string.notfound));

        } else if (keyword != null && keyword.matches("submitted")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.submittedChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsSubmittedChecklists), globalization("Schedule"), globalization("Checklists")));
            // Here and in the flags branch the not-found suffix is joined to the format argument
            // rather than appended after the formatted text, so where it appears depends on the
            // resource's placeholder.
            tv_Error.setText(String.format(getResources().getString(R.string.submittedChecklists), globalization("Checklists") + " " + getResources().getString(R.string.notfound)));

        } else if (keyword != null && keyword.matches("review")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.reviewpendingchecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsReviewedpendingChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.reviewpendingchecklists), globalization("Checklists")) + " " + getResources().getString(R.string.notfound));

        } else if (keyword != null && keyword.matches("flags")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.flaggedChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsflaggedChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.flaggedChecklists), globalization("Checklists") + " " + getResources().getString(R.string.notfound)));

        } else if (keyword != null && keyword.matches("submittedlate")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.submittedlateChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitssubmittedlateChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.submittedlateChecklists), globalization("Schedules")) + " " + getResources().getString(R.string.notfound));
        } else if (keyword != null && keyword.matches("adhoc")) {
            tv_menuselected.setText(String.format(getResources().getString(R.string.Scheduleswith), globalization("Schedules")));
            tv_secondHeader.setText(String.format(getResources().getString(R.string.adhocChecklists), globalization("Checklists")));
            tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletoviewitsadhocChecklists), globalization("Schedule"), globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.adhocChecklists), globalization("Schedules")) + " " + getResources().getString(R.string.notfound));
        }
    }

}
