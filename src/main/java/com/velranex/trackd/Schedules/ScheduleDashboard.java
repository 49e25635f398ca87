/*
 * Shows the schedule slots for one chosen day, fetched from the server and then read back from the
 * local database. On startup, and whenever the date changes, getReportsApi posts the site id, API
 * key and date to the reports endpoint. On success it stores the reports in trakdDB and caches
 * them in preferences under site id + "reportSubmitted" + date. Success or failure, loadData then
 * queries trakdDB on a worker thread and posts the slots to mUpdateResults on the main thread,
 * which binds the list. The chosen day lives both in fromDate (Global.mobtimeFormat5) and as "dd
 * MMM yyyy" text in tv_dateDetail, which the date controls parse back.
 */
package com.velranex.trackd.Schedules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Adapter.ScheduleDashboardAdapter;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that needs the "screen" intent extra; the value "ham" selects the drawer toolbar, and
 * any other value selects the back toolbar.
 */
public class ScheduleDashboard extends AppCompatActivity {
    /**
     * Chosen day in Global.mobtimeFormat5; loadData, the refresh listener, the adapter and item
     * clicks all read it, so callers set it before requesting data.
     */
    String fromDate;
    /**
     * Set to today at startup and by the date dialog; changeDate does not update it.
     */
    String toDate;
    Bundle extras = null;
    /**
     * Slots currently bound; loadData replaces the whole reference, while refresh, dialog and
     * request callbacks clear it in place.
     */
    ArrayList<slotmodel> list_Schedules = new ArrayList<>();
    ScheduleDashboardAdapter adapter;
    Global global;
    /**
     * Latest server reports, or ones parsed from the preference cache, where the text "1" means
     * nothing is cached.
     */
    JSONArray reports;
    private SwipeRefreshLayout srl_layout;
    TextView tv_Error;
    ListView lvschedules;
    ProgressBar mLoadingView;
    ImageView im_prevdate;
    ImageView im_nextdate;
    RelativeLayout rl_next,rl_prev;
    TextView tv_dateSelector,tv_dateDetail,tv_menuselected;
    LinearLayout ll_seldatelayout;
    /**
     * Date parsed from tv_dateDetail when the dialog opens; the OK handler starts its Calendar
     * from it before overwriting year, month and day.
     */
    Date datesel = null;
    ImageView im_scheduleInfo, imback;
    private ArrayList<HashMap<String, String>> onlineRepDataList,offlineRepDataList;
    RelativeLayout rl_container;
    Toolbar toolbar;
    /**
     * Built during construction on the main thread, so runnables posted from the loader thread run
     * on the UI thread.
     */
    final Handler mHandler = new Handler();
    ArrayList<Schedule> scheduleList;
    Handler handler;
    /**
     * Must run on the main thread because it touches views; loading is shown and hidden through
     * alpha, not visibility.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            mLoadingView.setAlpha(0f);
            lvschedules.setAlpha(1f);
            try {
                // A new adapter is built every time so it receives the current list reference and
                // fromDate.
                adapter = new ScheduleDashboardAdapter(ScheduleDashboard.this,
                        list_Schedules, fromDate);
                lvschedules.setAdapter(adapter);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty list hides the ListView and shows the error text, filled with the localized
            // "Schedules" term.
            if(list_Schedules!=null && list_Schedules.size()>0){
                lvschedules.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);
            }else {
                lvschedules.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);
                tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            }
        }
    };

    /**
     * Views must be looked up before setDateSelector and checkNetwork run, because both write to
     * them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_dashboard);
        global = new Global(this);
        extras = getIntent().getExtras();
        handler = new Handler();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the menu fragment already exists, so a new one is added only when the
        // lookup finds none.
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        if (mMenuFragment == null) {
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment = new NewMenuFragment()).commit();
        }
        // The drawer is kept in the static Global so the navigation click and onBackPressed can
        // reach it.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
        im_prevdate = (ImageView) findViewById(R.id.ivarrowleft);
        im_nextdate = (ImageView) findViewById(R.id.ivarrowright);
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_prev = (RelativeLayout) findViewById(R.id.rl_prev);
        im_scheduleInfo = (ImageView) findViewById(R.id.imscheduleInfo);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        im_scheduleInfo.setVisibility(View.GONE);
        tv_dateSelector = (TextView) findViewById(R.id.tvdateText);
        tv_dateDetail = (TextView) findViewById(R.id.tvdateDetail);
        ll_seldatelayout = (LinearLayout) findViewById(R.id.seldatelayout);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        // The header starts on today; the "dd-MM-yyyy" text goes through setDateSelector to fill
        // both date labels.
        setDateSelector(Global.getCurrTimeFormat("dd-MM-yyyy"));
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tv_Error = (TextView) findViewById(R.id.tvError);
        tv_Error.setVisibility(View.GONE);
        lvschedules = (ListView) findViewById(R.id.lvschedules);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        // extras and its "screen" key must be present or this throws; matches() needs the whole
        // string to equal "ham".
        if (extras.getString("screen").matches("ham")) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_ham);
            toolbar.setVisibility(View.VISIBLE);
            TextView tv_selectedmenu = (TextView) toolbar.findViewById(R.id.menuSelected);
            Button tv_dept = (Button) toolbar.findViewById(R.id.tvDept);
            RelativeLayout relnotiHam = (RelativeLayout) toolbar.findViewById(R.id.relmsgnotification);
            tv_dept.setVisibility(View.GONE);
            relnotiHam.setVisibility(View.GONE);
            // Both toolbar variants use the "Checklists" term in the title format.
            tv_selectedmenu.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Checklists")));
            tv_selectedmenu.setTypeface(global.typefacebold);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.hamburger_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.mLeftDrawerLayout.toggle();
                }
            });
        }else{
            toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            imback = (ImageView) findViewById(R.id.tvback);
            tv_menuselected = (TextView) findViewById(R.id.menuSelected);
            tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Checklists")));
            tv_menuselected.setTypeface(global.typefacebold);
            RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
            final RelativeLayout rellay = (RelativeLayout) findViewById(R.id.rellay);
            rellay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                }
            });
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
        }
        // The arrow icons and the layouts around them each move the date by one day, so a tap on
        // either works.
        im_prevdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(-1);
            }
        });
        im_nextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(+1);
            }
        });
        rl_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(-1);
            }
        });
        rl_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(+1);
            }
        });
        // Tapping the date block or the day label opens the date picker.
        ll_seldatelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateDialog();
            }
        });
        tv_dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateDialog();
            }
        });
        // The first load covers today only, so from and to are the same.
        fromDate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        toDate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        checkNetwork(fromDate, toDate);
        // Pull to refresh reloads the cached reports for fromDate and then asks the server again
        // for that single day.
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reports = new JSONArray();
                String strreport = Global.appPref.getString(global.getSiteId() + "reportSubmitted" + fromDate, "1");
                // "1" is the marker stored when the server sent no reports; any other value is
                // parsed as a JSON array.
                if (!strreport.matches("1")) {
                    try {
                        reports = new JSONArray(strreport);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                mLoadingView.setAlpha(1f);
                list_Schedules.clear();
                getReportsApi(fromDate, fromDate);
                // The swipe spinner stops at once; mLoadingView shows progress until the callback
                // reloads the list.
                srl_layout.setRefreshing(false);
            }
        });
        lvschedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked slot's id, names and fromDate are passed on to ScheduleSecondLayer.
                slotmodel item = (slotmodel) parent.getAdapter().getItem(position);
                Intent schedulesecondlayer = new Intent(ScheduleDashboard.this, ScheduleSecondLayer.class);
                schedulesecondlayer.putExtra("scheduleId", item.getScheduleid());
                schedulesecondlayer.putExtra("schedulename", item.getSchedulename());
                schedulesecondlayer.putExtra("reportname", item.getReportname());
                schedulesecondlayer.putExtra("selDate", fromDate);
                schedulesecondlayer.putExtra("activity", "dashboard");
                // Adhoc slots also send keyword "submitted" and scheduletype "3".
                if(item.getSlottype().equals("adhoc")){
                    schedulesecondlayer.putExtra("keyword","submitted");
                    schedulesecondlayer.putExtra("scheduletype","3");
                }
                startActivity(schedulesecondlayer);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Tells Global that this screen came to the foreground.
        Global.setAppStateForeground(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Tells Global that this screen went to the background.
        Global.setAppStateBackground(this);
    }
    /**
     * Reads the shown date (for example "05 Mar 2024"), moves it by i days through addDays, then
     * updates the labels, fromDate and the server request in that order, so loadData queries the
     * new day.
     */
    public void changeDate(int i) {
        String selDate = tv_dateDetail.getText().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date1 = null;
        try {
            date1 = dateFormat.parse(selDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String prevDate = addDays(date1, i);
        setDateSelector(prevDate);
        fromDate = prevDate;
        getReportsApi(prevDate, prevDate);

    }

    /**
     * Calendar.DATE addition rolls over month and year, so the first of a month minus one gives
     * the last day of the previous month; the result is formatted in Global.mobtimeFormat5.
     */
    public static String addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); // minus number would decrement the days
        return new SimpleDateFormat(Global.mobtimeFormat5).format(cal.getTime());
    }

    /**
     * Expects date in Global.mobtimeFormat5; the day label shows the weekday name from "EEEE", or
     * the Today string when the text equals today's "dd-MM-yyyy".
     */
    public void setDateSelector(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        Date date1 = null;
        try {
            date1 = dateFormat.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEEE");
        String cal = dateFormat1.format(date1);
        if (date.matches(Global.getCurrTimeFormat("dd-MM-yyyy"))) {
            tv_dateSelector.setText(getResources().getString(R.string.Today));
        } else {
            tv_dateSelector.setText(cal);
        }
        // The detail label gets "dd MMM yyyy", the form that changeDate and loadDateDialog parse
        // back.
        tv_dateDetail.setText(Global.convertTimeFormat(date, "dd-MM-yyyy", "dd MMM yyyy"));

    }

    /**
     * Online, the server is asked first and loadData runs from its callback; offline, only the
     * local database is read.
     */
    public void checkNetwork(String fromDate, String toDate) {
        if (global.isNetworkAvailable()) {
            getReportsApi(fromDate, toDate);
        } else {
            loadData();
        }
    }

    /**
     * The database query runs on a new thread; every date-derived argument is computed from the
     * field fromDate.
     */
    public void loadData() {
        mLoadingView.setAlpha(1f);
        new Thread() {
            public void run() {
                Log.i("schdashparams",fromDate+" "+Global.siteidfrommultisite+" "+Global.getCurrentDaySchDash(fromDate)+" "
                        +Global.getCurrentWeekSchDash(fromDate)+" "+Global.getDateNumberSchDash(fromDate)+" "+ Global.getSchDashCurrentMonth(fromDate)+" "
                        +Global.getCurrTimeinMillisecsSchdash(fromDate)+" "+Global.getSchDashCurrentTimeinsecondsMinusHour(fromDate)+" "+
                        Global.getSchDashgetnthday(fromDate)+" "+Global.getSchDashStartdaytimeinms(fromDate));
                // Besides the date values, the query takes the site id and the logged-in user id,
                // or an empty string if none is stored.
                final ArrayList<slotmodel> slots = Global.trakdDB.getScheduleDashboardSlots(fromDate, global.getSiteId(),
                        Global.getCurrentDaySchDash(fromDate), Global.getCurrentWeekSchDash(fromDate), Global.getDateNumberSchDash(fromDate),
                        Global.getSchDashCurrentMonth(fromDate), "" + Global.getCurrTimeinMillisecsSchdash(fromDate), Global.getSchDashCurrentTimeinsecondsMinusHour(fromDate),
                        Global.loginPref.getString("userid",""),Global.getSchDashgetnthday(fromDate),Global.getSchDashStartdaytimeinms(fromDate),
                        Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(fromDate,Global.mobtimeFormat5,Global.mobtimeFormat78)),
                        Global.getSchDashStartOfmonth(fromDate),Global.getSchDashDateRangeWeek(fromDate),Global.getSchDashDateRangeWeekstart(fromDate));
                // The list is assigned inside the posted runnable so the field only changes on the
                // main thread; mUpdateResults is then called directly because this already runs
                // there.
                mHandler.post(new Runnable() {
                    public void run() {
                        list_Schedules = slots;
                        mUpdateResults.run();
                    }
                });

            }
        }.start();
    }
    /**
     * The fromDate parameter hides the field; it only feeds the request and the preference key,
     * while the later loadData reads the field.
     */
    public void getReportsApi(final String fromDate, String toDate) {
        mLoadingView.setAlpha(1f);
        lvschedules.setAlpha(0f);
        JSONObject params = new JSONObject();
        // A failed put is only logged, and the request is still sent with whatever parameters were
        // set.
        try {
            params.put("siteId", global.getSiteId());
            params.put("apiKey", global.getApikey());
            params.put("fromDate", fromDate);
            params.put("toDate", toDate);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("jsonparamsschdashboard",""+params);
        AsyncRequestHandler.getInstance().makeRequest(params, Global
                        .formatLink(Global.newgetReports),
                ScheduleDashboard.this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject strResponse) {
                        Log.e("reports", "" + strResponse);
                        // optString returns an empty string when the key is missing, so stored
                        // data changes only when status is "1".
                        String status = strResponse.optString("status");
                        if (status != null) {
                            reports = new JSONArray();
                            if (status.matches("1")) {
                                reports = strResponse.optJSONArray("reports");
                                Log.e("reports", "" + (reports != null ? reports.length() : 0));
                                // A non-empty list replaces the server reports table and is cached
                                // as JSON text for this date; an empty or missing list clears the
                                // table and caches the "1" marker.
                                if (reports != null && reports.length() > 0) {
                                    Global.trakdDB.deleteserversubmittedreportsnew();
                                    Global.trakdDB.insertServerreports(reports);
                                    Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + fromDate, "" + reports).commit();
                                } else {
                                    Global.trakdDB.deleteserversubmittedreportsnew();
                                    Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + fromDate, "1").commit();
                                }
                            }

                        }
                        // The list is always rebuilt from the local database, even when the status
                        // was not "1".
                        list_Schedules.clear();
                        loadData();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        // A 401 logs a logout analytics event, wipes local records and clears the
                        // server reports; the list is still reloaded afterwards.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(),
                                    "401 Unauthorized Credentials get reports",
                                    "Schedule Dashboard page");
                            global.deleteAllRecords(getApplicationContext());
                            Global.trakdDB.deleteserversubmittedreportsnew();

                        }
                        // Clearing the list and notifying the old adapter empties the view before
                        // the local reload starts.
                        list_Schedules.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        loadData();
                    }
                });

    }
    /**
     * Shows msg for 10 seconds, longer than LENGTH_LONG; RETRY asks the server again for the
     * current fromDate and toDate.
     */
    public void loadError(String msg) {
        try{
            Snackbar snackbar = Snackbar.make(rl_container, msg,
                    Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener(){
                public void onClick(View view){
                    getReportsApi(fromDate,toDate);
                }
            });
            // The snackbar text view is recoloured white; a NullPointerException anywhere here is
            // caught and logged.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            snackbar.setDuration(10000);
            snackbar.show();}
        catch(NullPointerException e){
            e.printStackTrace();
        }

    }
    /**
     * Sets up the back toolbar like onCreate does, but with the "Schedules" term and only the
     * rl_back and imback listeners.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
        tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists),Global.globalization("Schedules")));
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

    }
    /**
     * In drawer mode, back first closes an open drawer; otherwise the activity finishes without
     * the closing animation the back buttons use.
     */
    @Override
    public void onBackPressed() {
        if (extras.getString("screen").matches("ham")) {
            if (Global.mLeftDrawerLayout.isShownMenu()) {
                Global.mLeftDrawerLayout.closeDrawer();
            } else {
                super.onBackPressed();
            }
        }else{
            finish();
        }
    }
    /**
     * Opens a DatePicker set to the shown day; OK applies the chosen day the same way changeDate
     * does.
     */
    public void loadDateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_date, null);
        builder.setView(view);
        builder.setTitle("Select Date");
        int Year, Month, Day;
        String loadTime = tv_dateDetail.getText().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            datesel = dateFormat.parse(loadTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Calendar.MONTH and DatePicker months both start at zero, so the values pass through
        // unchanged.
        calendar.setTime(datesel);
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
        dp.updateDate(Year, Month, Day);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(datesel);
                // Only the date fields change; the other fields come from datesel, which was
                // parsed from a date-only string.
                calendar.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
                String selecteddate = sdf.format(calendar.getTime());
                setDateSelector(selecteddate);
                fromDate = selecteddate;
                toDate = selecteddate;
                reports = new JSONArray();
                // Only when today is chosen is the report cache read, using a key built from the
                // current time in Global.mobtimeFormat4.
                if(fromDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))){
                    String strreport =Global.appPref.getString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat4), "1");
                    if (!strreport.matches("1")){ try {
                        reports = new JSONArray(strreport);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    }
                }
                mLoadingView.setAlpha(1f);
                list_Schedules.clear();
                // The request uses the chosen day for both ends of the range, after clearing the
                // list and showing the spinner.
                getReportsApi(selecteddate,selecteddate);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel just closes the dialog; the date and data stay as they were.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
