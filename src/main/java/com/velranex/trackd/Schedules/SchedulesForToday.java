/*
 * Shows the current day's checklist slots for the current site as a list, each row showing a
 * countdown or a submit action. onResume reads the cached array of submitted reports for the site
 * and day from preferences. It then calls processReportsThread, which reads schedules from the
 * local database on a background thread, filters them by the department filter and the holiday
 * check, and passes any collected Schedule objects to processDashbaordScheduleCounts to flatten
 * into list_Schedules. The thread then posts mUpdateResults to the main-thread Handler, which
 * binds a ScheduleCounterAdapter to that list or shows an empty message. getReportsApi refreshes
 * the same cache from the server and reruns the same processing.
 */
package com.velranex.trackd.Schedules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.Utills;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesForToday extends AppCompatActivity {

    private ListView lv_schedules;
    Toolbar toolbar;
    ProgressBar mLoadingView;
    TextView tv_Error;
    /**
     * Rows the ListView shows: timed slots sorted by slot time, with the anytime rows appended
     * after them. It is replaced with a new list on every processing run.
     */
    ArrayList<Schedule> list_Schedules;
    /**
     * Rows whose slotTime is "Today" or empty; they are sorted separately and then appended to
     * list_Schedules.
     */
    ArrayList<Schedule> list_SchedulesAnytime;
    ImageView im_nextdate, im_prevdate,im_scheduleInfo;
    RelativeLayout rl_container;
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    private SwipeRefreshLayout srl_layout;
    TextView tv_dateSelector, tv_dateDetail;
    /**
     * Today's date in Global.mobtimeFormat5, set on the main thread in onResume and read by the
     * background thread for the holiday check.
     */
    String dateSel;
    ImageView imback;
    TextView tv_menuselected,tv_helpinfo;
    private ArrayList<HashMap<String, String>> offlineRepDataList;
    private ArrayList<HashMap<String, String>> onlineRepDataList;
    Global global;
    /**
     * Submitted reports for this site and day, taken either from the preference cache or from the
     * API response.
     */
    JSONArray submittedArr;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread and may touch views.
     */
    final Handler mHandler = new Handler();
    Timer autoUpdate;
    ScheduleCounterAdapter adapter = null;
    /**
     * Filled during processReportsThread; a fresh list is assigned on each run before schedules
     * are examined.
     */
    ArrayList<Schedule> scheduleList = new ArrayList<>();
    /**
     * Department ids selected in the "DEPTFILTER" preferences for the current site id.
     */
    Set<String> deptset;
    static Handler handler;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_today_schedules);
        global = new Global(this);
        handler = new Handler();
        lv_schedules = (ListView) findViewById(R.id.lvschedules);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        tv_Error = (TextView) findViewById(R.id.tvError);
        list_Schedules = new ArrayList<>();
        list_SchedulesAnytime=new ArrayList<>();
        tv_Error.setVisibility(View.GONE);
        im_prevdate = (ImageView) findViewById(R.id.ivarrowleft);
        im_nextdate = (ImageView) findViewById(R.id.ivarrowright);

        im_scheduleInfo = (ImageView) findViewById(R.id.imscheduleInfo);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        im_scheduleInfo.setVisibility(View.GONE);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tv_dateSelector = (TextView) findViewById(R.id.tvdateText);
        tv_dateDetail = (TextView) findViewById(R.id.tvdateDetail);
        tv_helpinfo=(TextView)findViewById(R.id.tv_helptext);

        // Must run before setHelpText, because setupToolbar assigns tv_menuselected and
        // setHelpText writes to it; swapping the two calls would dereference a null view.
        setupToolbar();
        setHelpText();
        // Fills the date header; the label reads Today instead of a weekday name only when the
        // given string equals today's date in Global.mobtimeFormat5.
        setDateSelector(global.getCurrTimeFormat("dd-MM-yyyy"));
        tv_dateSelector.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_helpinfo.setTypeface(global.typefaceitalic);
    }

    /**
     * Both strings are format templates whose placeholders are filled with localized terms from
     * Global.globalization; tv_menuselected must already be set by setupToolbar.
     */
    public void setHelpText() {
        tv_menuselected.setText(String.format(getResources().getString(R.string.TodaysSchedule), Global.globalization("Schedule")));
        tv_helpinfo.setText(String.format(getResources().getString(R.string.SelectaScheduletosubmitChecklists),Global.globalization("Schedule"),Global.globalization("Checklists")));
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(SchedulesForToday.this);
        // The spinner is shown through alpha rather than visibility; mUpdateResults sets alpha
        // back to 0 when the list is ready.
        mLoadingView.setAlpha(1);
        dateSel = global.getCurrTimeFormat(Global.mobtimeFormat5);
        // The cache key joins the site id, "reportSubmitted" and today's date, so each site and
        // day has its own entry. The default "1" means nothing has been cached, and the API
        // handler writes the same "1" when the server returns no reports.
        String submitted = global.appPref.getString(String.valueOf(global.getSiteId()) + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5), "1");

        // Only the exact string "1" counts as empty; any other value is parsed as a JSON array. If
        // parsing fails, submittedArr keeps its previous value, which may be null on the first
        // resume; processReportsThread checks for null before using it.
        if (!submitted.matches("1")) {
            try {
                submittedArr = new JSONArray(submitted);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            submittedArr = new JSONArray();
        }

        // The list is rebuilt every time the activity returns to the foreground, not only when it
        // is created.
        processReportsThread(submittedArr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setAppStateForeground in onResume, so Global tracks whether this screen is in
        // front.
        Global.setAppStateBackground(SchedulesForToday.this);

    }

    public void getReportsApi() {

        // The request names a single day by passing today's date as both fromDate and toDate. A
        // JSONException from put is only logged, and the request is still sent with whatever
        // fields were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("siteId", global.getSiteId());
            obj.put("apiKey", global.getApikey());
            obj.put("fromDate", global.getCurrTimeFormat(Global.mobtimeFormat5));
            obj.put("toDate", global.getCurrTimeFormat(Global.mobtimeFormat5));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // fetches today's submitted reports and caches them per site and date
        AsyncRequestHandler.getInstance().makeRequest(obj, Global.formatLink(Global.newgetReports), this, new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                // Only status "1" is handled; any other status leaves both the cache and the list
                // unchanged.
                String status = obj.optString("status");
                if (status != null && status.matches("1")) {
                    if (obj.optJSONArray("reports") != null && obj.optJSONArray("reports").length() > 0) {
                        // A non-empty reports array replaces submittedArr, and its string form is
                        // stored under the same key that onResume and onFailure read. commit()
                        // writes synchronously.
                        submittedArr = obj.optJSONArray("reports");

                        global.appPref
                                .edit()
                                .putString(
                                        String.valueOf(global.getSiteId()) + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5),
                                        submittedArr + "").commit();
                    } else {
                        // An empty or missing reports array stores the "1" marker, so later reads
                        // treat the day as having nothing cached.
                        global.appPref
                                .edit()
                                .putString(
                                        String.valueOf(global.getSiteId()) + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5),
                                        "1").commit();
                    }
                    processReportsThread(submittedArr);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject obj) {
                // A 401 response clears all local records through global.deleteAllRecords, and the
                // list is not reprocessed.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {

                    // Any other failure falls back to the cached copy, using the same parsing
                    // rules as onResume.
                    String submitted = global.appPref.getString(String.valueOf(global.getSiteId()) + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5),
                            "1");

                    if (!submitted.matches("1")) {
                        try {
                            submittedArr = new JSONArray(submitted);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }

                    processReportsThread(submittedArr);

                }
            }

        });
    }

    protected void processReportsThread(final JSONArray submitArr) {
        // Database reads run on a plain thread so the UI is not blocked. An exception anywhere in
        // run() is caught and printed, and mUpdateResults is then never posted, so the spinner
        // stays visible.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat sdfNOW = new SimpleDateFormat(Global.mobtimeFormat5);
                    sdfNOW.setTimeZone(TimeZone.getDefault());

                    try {
                        sdfNOW.parse(dateSel);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // All schedules stored locally for the current site, as a JSON array.
                    JSONArray scheduleArr = global.trakdDB.getschedulesJsonAry(global.getSiteId());
                    offlineRepDataList = new ArrayList<HashMap<String, String>>();
                    offlineRepDataList = global.trakdDB.getreportDataOffline();
                    onlineRepDataList = new ArrayList<HashMap<String, String>>();
                    onlineRepDataList = global.trakdDB.getreportDataOnline();

                    // With no stored schedules nothing is rebuilt, and mUpdateResults shows
                    // whatever list_Schedules held from the previous run. On the first run that
                    // list is empty, so the error text appears.
                    if (scheduleArr != null && scheduleArr.length() > 0) {
                        if (submitArr != null && submitArr.length() > 0) {
                            int size = submitArr.length();
                        }
                        SharedPreferences sharedPref = getSharedPreferences(
                                "DEPTFILTER", Context.MODE_PRIVATE);
                        // An empty filter set is the default; with it the department loop below
                        // never runs and no schedule passes.
                        deptset = sharedPref.getStringSet(global.getSiteId(), new HashSet<String>());

                        scheduleList = new ArrayList<>();
                        //only if we get relevant schedules
                        if (scheduleArr != null && scheduleArr.length() > 0) {
                            int len = scheduleArr.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject tempobj = new JSONObject();
                                JSONObject checklistObj = new JSONObject();
                                tempobj = scheduleArr.optJSONObject(i);
                                // The checklist definition is looked up by reportTypeId. Only
                                // schedules whose isDisabled is exactly "false" continue, because
                                // optString returns an empty string for a missing key.
                                checklistObj = global.trakdDB.getreportobj(tempobj.optString("reportTypeId"));

                                if (checklistObj.optString("isDisabled") != null && checklistObj.optString("isDisabled").matches("false")) {
                                    // The entries of a Set are unique, so at most one filter value
                                    // can equal the first department. The holiday check and
                                    // checkScheduleIsweeklyMonthlyAnytime therefore run at most
                                    // once per schedule.
                                    for (String s : deptset) {
                                        // Only the schedule's first department is compared against
                                        // the filter. A schedule with an empty or missing
                                        // "departments" array is skipped.
                                        if (tempobj.optJSONArray("departments") != null && tempobj.optJSONArray("departments").length() > 0 && (s + "").equals(tempobj.optJSONArray("departments").getString(0))) {
                                            // The schedule goes on only when checkHoliday returns
                                            // true for its holidaySet and dateSel.
                                            if (global.trakdDB.checkHoliday(tempobj.optString("holidaySet"), dateSel)) {


                                                global.checkScheduleIsweeklyMonthlyAnytime(tempobj);
                                            }

                                        }
                                    }
                                }

                            }
                        }


                        // Only a non-empty scheduleList is published and expanded into rows;
                        // otherwise list_Schedules keeps the rows from the previous run.
                        if (scheduleList.size() > 0) {
                            Utills.processedScheduleListToday = new ArrayList<>();
                            // Utills.processedScheduleListToday receives a reference to
                            // scheduleList itself, not a copy, so the static field and this
                            // activity share the same list object.
                            Utills.processedScheduleListToday = scheduleList;
                            processDashbaordScheduleCounts(scheduleList);
                        }
                    }
                    // Views may only be touched on the main thread, so the list update is posted
                    // to mHandler.
                    mHandler.post(mUpdateResults);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * dateIn is parsed with Global.mobtimeFormat5, and the parsed date supplies the weekday name
     * shown for days other than today.
     */
    public void setDateSelector(String dateIn) {
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        Date d = null;
        try {
            d = sdf.parse(dateIn);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" formats the full weekday name in the default locale, for example Monday.
        SimpleDateFormat sdfDAY = new SimpleDateFormat("EEEE");
        String dayOfTheWeek = sdfDAY.format(d);

        if (dateIn.matches(global.getCurrTimeFormat(Global.mobtimeFormat5))) {
            tv_dateSelector.setText(getResources().getString(R.string.Today));
        } else {
            tv_dateSelector.setText(dayOfTheWeek);
        }
        // The detail line reformats the same string from dd-MM-yyyy to a short weekday, day, month
        // and year.
        tv_dateDetail.setText(global.convertTimeFormat(dateIn, "dd-MM-yyyy", "E dd MMM yyyy"));

    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        // The back container, the back icon and rellay all close the activity with the same
        // closing animation.
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);

            }
        });

        imback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        RelativeLayout rellay = (RelativeLayout) findViewById(R.id.rellay);
        rellay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);

            }
        });

        tv_menuselected.setTypeface(global.typeface);
    }

    /**
     * Turns each Schedule's processed slots into display rows. Slots labelled "This Week" or "This
     * Month" are skipped, and every entry in a remaining slot's totalexpected array becomes one
     * Schedule row. This runs on the background thread and replaces both row lists before the UI
     * reads them.
     */
    public void processDashbaordScheduleCounts(ArrayList<Schedule> scheduleArr) {

        list_Schedules = new ArrayList<>();
        list_SchedulesAnytime=new ArrayList<>();
        final int scheduleArrlen = scheduleArr.size();
        // One reading of the current time is used for every row, so all countdowns are measured
        // against the same instant.
        Long currTime = global.getCurrTimeinMillisecs();

        for (int j = 0; j < scheduleArrlen; j++) {
            if (scheduleArr != null && scheduleArr.get(j).getProcessedSlots() != null && scheduleArr.get(j).getProcessedSlots().length() > 0) {

                int processedSlots = scheduleArr.get(j).getProcessedSlots().length();

                for (int a = 0; a < processedSlots; a++) {
                    JSONObject tempobj = new JSONObject();
                    tempobj = scheduleArr.get(j).getProcessedSlots().optJSONObject(a);
                    if (!(tempobj.optString("slotTime").equals("This Week") || tempobj.optString("slotTime").equals("This Month"))) {

                        if (tempobj.optJSONArray("totalexpected") != null && tempobj.optJSONArray("totalexpected").length() > 0) {
                            JSONArray pending = tempobj.optJSONArray("totalexpected");
                            JSONObject summaryObj = new JSONObject();
                            final int pendingLen = pending.length();
                            for (int i = 0; i < pendingLen; i++) {
                                summaryObj = pending.optJSONObject(i);

                                Long slot = summaryObj.optLong("slotTimeMillis");
                                // For a slot 90 minutes ahead, diff is 5,400,000 ms, which is
                                // above 60,000, so the row shows "01 hrs 30 mins left" and cannot
                                // be submitted. A slot 30 seconds ahead, or one already past,
                                // gives diff <= 60,000 and becomes a submit row with canSubmit
                                // "1".
                                Long diff = slot - currTime;

                                Schedule sch = new Schedule();

                                sch.setReportName(summaryObj.optString("checklistName"));
                                sch.setSchedulename(summaryObj.optString("scheduleName"));
                                sch.setScheduleId(summaryObj.optString("scheduleId"));
                                sch.setSlotId(summaryObj.optString("slotId"));
                                sch.setReportTypeId(summaryObj.optString("reportypeId"));
                                sch.setSlotInMillis(slot);
                                sch.setShowsubmit(summaryObj.optString("showsubmit"));
                                sch.setSlotTimeStr(summaryObj.optString("slotTimeStr"));
                                if (summaryObj.optJSONArray("locations") != null && summaryObj.optJSONArray("locations").length() > 0) {
                                    sch.setSettLoc(summaryObj.optJSONArray("locations"));
                                }
                                sch.setDeptId(summaryObj.optString("departmentId"));
                                sch.setType(summaryObj.optString("type"));
                                if (diff <= 60000) {
                                    sch.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
                                    sch.setCanSubmitChecklist("1");
                                } else {
                                    sch.setSlotTimehrs(getDiffinHrsandMins(diff));
                                    sch.setCanSubmitChecklist("0");
                                }


                                // Anytime rows get an empty scheduledon. For schedule type 2 with
                                // slotTime "Today", slotInMillis becomes 2. Every other type
                                // becomes 1 and its slotTimeStr becomes "Today". Type 2 with an
                                // empty slotTime keeps its real millis. After sorting, the other
                                // types come first, then type 2 "Today", then any rows that kept
                                // real times.
                                if (tempobj.optString("slotTime").equals("Today") || tempobj.optString("slotTime").isEmpty()) {
                                    sch.setScheduledon("");
                                    if (scheduleArr.get(j).getScheduleType() == 2) {
                                        if (tempobj.optString("slotTime").equals("Today")) {
                                            sch.setSlotInMillis(Long.parseLong("2"));
                                            sch.setSlotTimeStr("Today");
                                        }
                                    } else {
                                        sch.setSlotInMillis(Long.parseLong("1"));
                                        sch.setSlotTimeStr("Today");

                                    }
                                    list_SchedulesAnytime.add(sch);
                                } else {
                                    // Timed rows carry their slot millis as a string; it is later
                                    // passed to NewChecklist as the "scheduledOn" extra.
                                    sch.setScheduledon(slot + "");
                                    list_Schedules.add(sch);
                                }

                            }


                        }

                    }
                }
            }
        }

        // Both lists are sorted ascending by the Long slotInMillis.
        Collections.sort(list_Schedules, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
            }
        });
        Collections.sort(list_SchedulesAnytime, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
            }
        });

        // The final order is the timed slots by time first, then all anytime rows.
        list_Schedules.addAll(list_SchedulesAnytime);
    }

    /**
     * Both parts are truncated, not rounded. For example, 5,400,000 ms gives 1 hour and 90 % 60 =
     * 30 minutes, "01 hrs 30 mins left", and 119,999 ms gives "00 hrs 01 mins left". Hours are not
     * capped, so 26 hours shows as "26 hrs".
     */
    public static String getDiffinHrsandMins(long mints) {
        return String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(mints),
                TimeUnit.MILLISECONDS.toMinutes(mints) % TimeUnit.HOURS.toMinutes(1));
    }

    /**
     * Called from a row tap when Global.allowChecklistSubmission returns false; the answer arrives
     * in onRequestPermissionsResult.
     */
    public void requestPermissionsforLocation() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing more to do
                } else {

                    Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Binds Schedule rows to row_schedule_checklist views through the view-holder pattern. It
     * keeps a reference to the list it was given rather than a copy.
     */
    public class ScheduleCounterAdapter extends BaseAdapter {
        private LayoutInflater lf;
        private List<ViewHolder> lstHolders;
        ArrayList<Schedule> list;
        Activity activity;
        Context context;
        Global global;

        public ScheduleCounterAdapter(Activity activity, ArrayList<Schedule> list, Context ct) {
            this.list = list;
            this.activity = activity;
            lf = LayoutInflater.from(activity);
            // Collects every holder created; additions are synchronized on the list itself.
            lstHolders = new ArrayList<ViewHolder>();
            context = ct;
            global = new Global(context);
        }

        public int getCount() {
            // Returns 0 when the list is null, because the exception from size() is swallowed.
            int size = 0;
            try {
                size = list.size();
            } catch (Exception e) {
            }
            return size;
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when there is no view to recycle; a recycled view
            // reuses the holder stored in its tag.
            if (v == null) {
                holder = new ViewHolder();
                v = lf.inflate(R.layout.row_schedule_checklist, parent,
                        false);
                holder.tvSchedule = (TextView) v.findViewById(R.id.tv_schedulename);
                holder.tvChecklist = (TextView) v.findViewById(R.id.tv_checklistname);
                holder.tvTimer = (TextView) v.findViewById(R.id.tv_timer);
                holder.tvtimerange = (TextView) v.findViewById(R.id.tvtimeRange);


                holder.ll_submitted = (LinearLayout) v.findViewById(R.id.layout_submitted);
                holder.ll_missed = (LinearLayout) v.findViewById(R.id.layout_missed);
                holder.ll_pending = (LinearLayout) v.findViewById(R.id.layout_pending);
                holder.ll_flag = (LinearLayout) v.findViewById(R.id.layout_flag);
                holder.ll_review = (LinearLayout) v.findViewById(R.id.layout_review);

                holder.im_tick = (ImageView) v.findViewById(R.id.im_tick);

                holder.tv_flag = (TextView) v.findViewById(R.id.tvValueFlag);
                holder.tv_submitted = (TextView) v.findViewById(R.id.tvValueSubmitted);
                holder.tv_missed = (TextView) v.findViewById(R.id.tvValueMissed);
                holder.tv_pending = (TextView) v.findViewById(R.id.tvValuePending);
                holder.tv_review = (TextView) v.findViewById(R.id.tvValueReview);

                holder.rl_tick_close_layout = (RelativeLayout) v.findViewById(R.id.tick_close_layout);
                holder.im_close = (ImageView) v.findViewById(R.id.im_close);

                v.setTag(holder);

                synchronized (lstHolders) {
                    lstHolders.add(holder);
                }
            } else
                holder = (ViewHolder) v.getTag();
            holder.tvSchedule.setTypeface(global.typefacebold);
            holder.tvChecklist.setTypeface(global.typeface);
            holder.tvtimerange.setTypeface(global.typeface);
            holder.tvTimer.setTypeface(global.typeface);
            holder.loadData(list.get(position));


            final ViewHolder finalHolder = holder;
            // The listener is attached again on every bind, because recycled views move between
            // positions and must use the current position.
            holder.tvTimer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Decision order: a row that cannot be submitted yet opens the time dialog. If
                    // Global.allowChecklistSubmission refuses, location permission is requested. A
                    // row with locations opens ScheduleLocations. A wrong device time setting
                    // shows an alert. showsubmit "false" shows an expired toast. Otherwise
                    // NewChecklist opens.
                    if (list.get(position).getCanSubmitChecklist().matches("1")) {
                        if (Global.allowChecklistSubmission(list.get(position).getScheduleId(),activity)) {

                         if (list.get(position).getSettLoc() != null && list.get(position).getSettLoc().length() > 0) {
                             // The chosen row is handed over through the static
                             // Utills.scheduleWithLocations field, and only showsubmit travels as
                             // an intent extra.
                             Utills.scheduleWithLocations = list.get(position);
                             Intent intent = new Intent(activity, ScheduleLocations.class);
                                intent.putExtra("showsubmit", list.get(position).getShowsubmit());
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.closefrom,
                                        R.anim.closeto);
                         } else {
                            if (global.checkForAutomaticTime(activity) == 0) {
                                //time setting is incorrect
                                Global.showTimesettingsAlert(context, activity);
                            } else {
                                if (list.get(position).getShowsubmit().equals("false")) {
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                } else {
                                    // NewChecklist receives the ids and names of the chosen row,
                                    // plus scheduledOn, which is empty for anytime rows.
                                    Intent intent = new Intent(activity, NewChecklist.class);
                                    intent.putExtra("scheduleId", list.get(position).getScheduleId());
                                    intent.putExtra("slotId", list.get(position).getSlotId());
                                    intent.putExtra("reportTypeId", list.get(position).getReportTypeId());
                                    intent.putExtra("deptId", list.get(position).getDeptId());
                                    intent.putExtra("schedulename", list.get(position).getSchedulename());
                                    intent.putExtra("reportname", list.get(position).getReportName());
                                    intent.putExtra("scheduledOn", list.get(position).getScheduledon());
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.closefrom,
                                            R.anim.closeto);
                                }
                         }
                     }
                        } else {
                            requestPermissionsforLocation();
                        }
                    } else {
                        Global.ScheduleTimeDialog(activity, list.get(position).getSlotTimeStr() + "", finalHolder.tvTimer.getText().toString());
                    }
                }
            });

            return v;
        }

        /**
         * this.list is the list passed to the constructor, which here is list_Schedules itself, so
         * clear() empties the activity's list before the reference is swapped. This method does
         * not notify the ListView.
         */
        public void setData(ArrayList<Schedule> list) {

            this.list.clear();
            this.list = list;

        }


        private class ViewHolder {
            TextView tvChecklist, tvtimerange, tvSchedule, tvTimer, tv_missed, tv_flag, tv_submitted, tv_pending, tv_review;
            LinearLayout ll_submitted, ll_pending, ll_missed, ll_flag, ll_review;
            ImageView im_tick, im_close;
            RelativeLayout rl_tick_close_layout;

            public void loadData(Schedule schedule) {
                rl_tick_close_layout.setVisibility(View.VISIBLE);

                Log.e("item", schedule.getType());
                // Type "2" shows the tick and type "0" shows the close icon; any other value,
                // including null, hides the whole tick and close container.
                if (schedule.getType() != null && schedule.getType().matches("2")) {
                    im_tick.setVisibility(View.VISIBLE);
                    im_close.setVisibility(View.GONE);
                } else if (schedule.getType() != null && schedule.getType().matches("0")) {
                    im_tick.setVisibility(View.GONE);
                    im_close.setVisibility(View.VISIBLE);
                } else {
                    rl_tick_close_layout.setVisibility(View.GONE);
                }

                if (schedule.getSlotTimeStr() != null) {

                    // A slot labelled "Whole Day" is displayed as Today.
                    if(schedule.getSlotTimeStr().equals("Whole Day")){
                        tvtimerange.setText("Today");
                    }else {
                        tvtimerange.setText(schedule.getSlotTimeStr());
                        tvtimerange.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvtimerange.setVisibility(View.GONE);
                }
                if (schedule.getReportName() != null) {
                    tvChecklist.setText(schedule.getReportName());
                    tvChecklist.setVisibility(View.VISIBLE);
                } else {
                    tvChecklist.setVisibility(View.GONE);
                }
                if (schedule.getSchedulename() != null) {
                    tvSchedule.setText(schedule.getSchedulename());
                    tvSchedule.setVisibility(View.VISIBLE);
                } else {
                    tvSchedule.setVisibility(View.GONE);
                }


                if (schedule.getSlotTimehrs() != null) {
                    tvTimer.setText(schedule.getSlotTimehrs());
                    // A row counts as submittable when its label contains "Submit"; such rows get
                    // the white_filled_curved_black background.
                    if (schedule.getSlotTimehrs().contains("Submit")) {

                        tvTimer.setTextColor(activity.getResources().getColor(android.R.color.black));

                        // setBackground exists from JELLY_BEAN onward; older versions need the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tvTimer.setBackground(activity.getResources().getDrawable(R.drawable.white_filled_curved_black));
                        } else {
                            tvTimer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.white_filled_curved_black));
                        }

                    } else {

                        tvTimer.setTextColor(Color.parseColor("#000000"));
                    }
                    tvTimer.setVisibility(View.VISIBLE);
                } else {

                    tvTimer.setVisibility(View.GONE);
                }

                // This screen always hides the per-status count panels.
                ll_submitted.setVisibility(View.GONE);
                ll_missed.setVisibility(View.GONE);
                ll_flag.setVisibility(View.GONE);
                ll_pending.setVisibility(View.GONE);
                ll_review.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Runs on the main thread after each processing pass. It hides the spinner and builds a new
     * adapter every time instead of calling setData.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            mLoadingView.setAlpha(0);

            if (list_Schedules != null && list_Schedules.size() > 0) {
                // gg refers to the same list object as list_Schedules. Because the next processing
                // pass assigns a new list, an existing adapter keeps showing the old one until the
                // next post replaces the adapter.
                ArrayList<Schedule> gg = list_Schedules;
                adapter = new ScheduleCounterAdapter(SchedulesForToday.this, gg, SchedulesForToday.this);
                lv_schedules.setAdapter(adapter);
                lv_schedules.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);
            } else {
                lv_schedules.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);
                // With no rows, the error text fills its template with the localized term for
                // Schedules.
                tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            }
        }
    };
}
