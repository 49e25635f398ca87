/*
 * Shows the beat locations the server returns for a chosen date, one tappable row per location,
 * and opens a detail screen for a tapped row. The date label beatdatetv is the one source of the
 * request date: the date dialog writes it and checkNetwork reads it. onResume, swipe-to-refresh,
 * the dialog's OK button and the snackbar's retry all call checkNetwork, which starts
 * getBeatLocations when online. Each request takes a new loadSeq value, and replies from older
 * requests are dropped. A reply with status "1" goes to LoadBeatLocations, which builds rows
 * through AddBeatListRow and gives each row a view id equal to its index in beatLocations.
 */
package com.velranex.trackd.BeatPatrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeatLocations extends AppCompatActivity {

    private TextView beatdatetv;

    /**
     * Values last read from the date picker. The month is zero-based, as DatePicker and Calendar
     * both use it.
     */
    private int selYear, selMonth, selDay;
    /**
     * Set each time the dialog opens by parsing the label, then reused in the OK handler as the
     * base time for the newly picked day.
     */
    private Date datesel;

    SwipeRefreshLayout sr1;
    private LinearLayout beatlist;

    /**
     * Kept as a field because row click handlers look locations up by index after the load has
     * finished. Each successful load replaces it.
     */
    JSONArray beatLocations = null;
    /**
     * Only a callback whose captured sequence equals the current value may touch the views, so
     * only the newest request's reply is shown.
     */
    private int loadSeq = 0;

    private TextView nobeattv;

    ScrollView sc_beatscroll;

    private LinearLayout locRow, beatDateLayout, locationlist;

    ProgressBar mLoadingView;

    Global global;

    RelativeLayout rl_container;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_locations);

        global = new Global(this);

        setupToolbar();

        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);

        beatDateLayout = (LinearLayout) findViewById(R.id.beattDateLayout);

        beatdatetv = (TextView) findViewById(R.id.beatdate);
        // Starts on the current date. The dialog parses this label with "dd MMMM yyyy", so that
        // pattern must be able to read what mobtimeFormat6 produces for the dialog to open on the
        // shown date.
        beatdatetv.setText(Global.getCurrTimeFormat(Global.mobtimeFormat6));

        nobeattv = (TextView) findViewById(R.id.nobeats);
        locationlist = (LinearLayout) findViewById(R.id.locationlist);
        beatlist = (LinearLayout) findViewById(R.id.beatLayout);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        sr1 = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        rl_container = (RelativeLayout) findViewById(R.id.container);

        beatDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(BeatLocations.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogview = inflater.inflate(R.layout.dialog_date, null);
                builder.setView(dialogview);
                builder.setTitle("Select Date");

                // The dialog opens on whatever date the label shows now, so the last picked date
                // is kept between openings.
                String text = beatdatetv.getText().toString();

                SimpleDateFormat format = new SimpleDateFormat(
                        "dd MMMM yyyy");

                Calendar calendar2 = Calendar.getInstance();

                try {
                    datesel = format.parse(text);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendar2.setTime(datesel);

                int year = calendar2.get(Calendar.YEAR);
                int month = calendar2.get(Calendar.MONTH);
                int day = calendar2.get(Calendar.DAY_OF_MONTH);

                final DatePicker dp = (DatePicker) dialogview
                        .findViewById(R.id.datePicker1);
                // Calendar.MONTH is zero-based, as updateDate expects, so a label in March gives
                // month 2 and needs no adjustment.
                dp.updateDate(year, month, day);

                // Capping at the current moment means no future day can be picked.
                dp.setMaxDate(new Date().getTime());

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        selYear = dp.getYear();
                        selMonth = dp.getMonth();
                        selDay = dp.getDayOfMonth();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(datesel);
                        // set(year, month, day) replaces only the date fields, so the time of day
                        // from the parsed date stays.
                        calendar.set(selYear, selMonth, selDay);

                        // Same pattern as the parse above, so the next time the dialog opens it
                        // can read back the label written here.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                        String selectedDate = dateFormat.format(calendar.getTime());
                        beatdatetv.setText(selectedDate);
                        dialogInterface.dismiss();

                        // Reloads the list for the newly written date.
                        checkNetwork();

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertD = builder.create();

                alertD.show();
            }

        });

        sr1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                checkNetwork();
                // The swipe indicator is cleared straight away. Load progress is shown by
                // mLoadingView, which getBeatLocations sets.
                sr1.setRefreshing(false);

            }

        });

        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        // The fragment manager restores an existing menu fragment when the activity is recreated,
        // so a new one is added only when none is found, which avoids two menus.
        if (mMenuFragment == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.id_container_menu, mMenuFragment = new NewMenuFragment()).commit();
        }

        // Global.mLeftDrawerLayout is static, so the toolbar's navigation listener reaches the
        // same drawer wired up here.
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);


    }

    protected void setupToolbar() {
        //Get toolbar from activity layout
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        //Apply the toolbar to the activity
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on onCreate having stored the drawer before setupToolbar's listener can
                // be tapped.
                Global.mLeftDrawerLayout.toggle();
            }
        });

        TextView title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format("Beat %1$s", Global.globalization("Locations")));
        title.setTypeface(global.typefacebold);

    }

    @Override
    public void onResume() {
        super.onResume();

        Global.setAppStateForeground(BeatLocations.this);

        // Each return to the foreground reloads the list for the date in the label.
        checkNetwork();

    }

    @Override
    protected void onPause() {
        super.onPause();

        Global.setAppStateBackground(this);

    }


    public void checkNetwork() {

        if (global.isNetworkAvailable()) {

            getBeatLocations(beatdatetv.getText().toString());

        } else {

            // Offline: the spinner is hidden and a no-internet message is shown. Rows from the
            // last load are cleared, and a reply still on its way is ignored.
            mLoadingView.setAlpha(0);

            nobeattv.setAlpha(1);
            nobeattv.setText(getResources().getString(R.string.nointernet));
            loadSeq++;
            locationlist.removeAllViews();
        }

    }

    //**************************************************** get beat Locations **************************************************************************
    public void getBeatLocations(String date) {

        // Views are shown and hidden through alpha rather than visibility, so they keep their
        // place in the layout.
        mLoadingView.setAlpha(1);

        nobeattv.setAlpha(0);

        locationlist.removeAllViews();
        // Pre-increment, so the captured seq matches the new loadSeq. For example, if loadSeq is 3
        // this request is tagged 4, and a refresh before it answers makes loadSeq 5, so reply 4 is
        // ignored.
        final int seq = ++loadSeq;

        JSONObject getData = new JSONObject();

        // A JSONException here skips the remaining put calls, and the request is still sent with
        // the keys already added.
        try {
            getData.put("siteId", global.getSiteId());
            getData.put("apiKey", global.getApikey());
            getData.put("date", date);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(getData, Global.formatLink(Global.getbeatLocations), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Stale reply: a newer request or the offline branch has moved loadSeq on.
                if (seq != loadSeq) return;
                String status = response.optString("status");

                if (status != null) {

                    mLoadingView.setAlpha(0);

                    // matches with a plain literal is a whole-string equality test. A status other
                    // than "1" or "0" hides the spinner and leaves the list empty, with no
                    // message.
                    if (status.matches("1")) {

                        LoadBeatLocations(response);

                    } else if (status.matches("0")) {
                        mLoadingView.setAlpha(0);
                        nobeattv.setAlpha(1);
                        nobeattv.setText(getResources().getString(R.string.nobeatlocations));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                if (seq != loadSeq) return;
                mLoadingView.setAlpha(0);

                // On 401 an analytics event is logged first, then the stored local records are
                // deleted.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Beat locations page");
                    //401 unauthorized access so log user out
                    global.deleteAllRecords(getApplicationContext());
                } else {

                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry goes through checkNetwork, so it uses the current
                                        // label date and checks the connection again.
                                        checkNetwork();
                                    }
                                });

                        //set text color of message
                        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        // Replaces the LENGTH_LONG duration, so the snackbar stays for 10000 ms.
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //load Beat Locations
    public void LoadBeatLocations(JSONObject response) {

        beatLocations = new JSONArray();

        beatLocations = response.optJSONArray("beatLocations");

        // Clears rows from an earlier load before new ones are added. getBeatLocations already
        // cleared them, but this keeps a direct call safe.
        locationlist.removeAllViews();

        if (beatLocations.length() > 0) {

            nobeattv.setAlpha(0);
            locationlist.setVisibility(View.VISIBLE);
            locationlist.setAlpha(1);

            // Row shading alternates from the first row. i = 0 gives "no" (white), i = 1 gives
            // "yes" (off-white), i = 2 gives "no" again.
            boolean colorBoolean = false;
            for (int i = 0; i < beatLocations.length(); i++) {

                String color = "no";

                if (colorBoolean == false) {
                    color = "no";
                    colorBoolean = true;
                } else {
                    color = "yes";
                    colorBoolean = false;
                }

                JSONObject beatLoc = new JSONObject();
                beatLoc = beatLocations.optJSONObject(i);

                JSONArray reports = new JSONArray();

                reports = beatLoc.optJSONArray("report");

                String tag = beatLoc.optString("nfcTag");
                // The count shown on the row is the number of reports for this location.
                String count = "" + reports.length();
                String licence = beatLoc.optString("licence");


                // Defaults for a location with no reports: time shows "No Beat", no report icon
                // and no alert icon.
                String time = "No Beat";
                String report = "no";

                String alert = "0";


                if (reports.length() > 0) {

                    JSONObject lastReport = new JSONObject();
                    // The last element of the report array supplies the time and alert shown on
                    // the row.
                    lastReport = reports.optJSONObject(reports.length() - 1);


                    time = lastReport.optString("reportTime");
                    alert = lastReport.optString("alert");

                    if (lastReport.toString().contains("diff")) {

                        if (lastReport.optString("diff") != null) {

                            String issue = lastReport.optString("diff");
                        }

                    }

                    // The flag is set only when the last report has a reportTypeId whose text is
                    // not "null". optString gives "null" for a JSON null value, so a null type
                    // leaves the flag at "no".
                    if (lastReport.toString().contains("reportTypeId")) {

                        if (!lastReport.optString("reportTypeId").matches("null")) {
                            report = "yes";
                        }
                    }
                }

                // Passing i makes the row's view id equal to its index in beatLocations, which the
                // click handler below relies on.
                locRow = AddBeatListRow(i, tag, count, licence, time, report, alert, color);

                locationlist.addView(locRow);

                locRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            JSONObject NewlocObj = new JSONObject();
                            // The row's view id is used as the index, so a row stays tied to the
                            // array from the load that built it.
                            NewlocObj = beatLocations.getJSONObject(view.getId());

                            Intent intent = new Intent(BeatLocations.this, SingleLocationBeat.class);
                            intent.putExtra("locCode", NewlocObj.getString("locationCode"));
                            intent.putExtra("name", NewlocObj.getString("nfcTag"));
                            // The address is joined as "address , area , city". If any of these
                            // keys or locationCode or nfcTag is missing, getString throws, the
                            // catch logs it and nothing opens.
                            intent.putExtra("address", NewlocObj.getString("address") + " , " + NewlocObj.getString("area") + " , " + NewlocObj.getString("city"));
                            // The detail screen gets the date as the label text, in the same "dd
                            // MMMM yyyy" form the dialog writes.
                            intent.putExtra("date", beatdatetv.getText().toString());

                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        } else {
            // An empty array shows the no-locations message and hides the list with alpha.
            nobeattv.setAlpha(1);
            locationlist.setAlpha(0);
            nobeattv.setText(getResources().getString(R.string.nobeatlocations));
        }


    }

    // add beat location row to the layout
    public LinearLayout AddBeatListRow(Integer postion, String tag, String count, String licence, String time, String report, String alert, String color) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(
                R.layout.row_beat_location, null);

        if (color.matches("no")) {
            mLinearLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        } else {
            mLinearLayout.setBackgroundColor(getResources().getColor(R.color.offWhite));
        }

        // This id is the index the row's click handler reads back through view.getId().
        mLinearLayout.setId(postion);

        TextView name = (TextView) mLinearLayout.findViewById(R.id.locationame);
        TextView add = (TextView) mLinearLayout.findViewById(R.id.licencename);
        TextView time1 = (TextView) mLinearLayout.findViewById(R.id.time);

        TextView countr = (TextView) mLinearLayout.findViewById(R.id.count);

        name.setTypeface(global.typeface);
        add.setTypeface(global.typefacebold);
        time1.setTypeface(global.typeface);
        countr.setTypeface(global.typeface);

        ImageView report_icon = (ImageView) mLinearLayout.findViewById(R.id.iconreport);
        ImageView nc_icon = (ImageView) mLinearLayout.findViewById(R.id.iconnc);

        // Both icons start hidden and are then shown only when their flag matches.
        report_icon.setVisibility(View.GONE);
        nc_icon.setVisibility(View.GONE);

        if (report.matches("yes")) {
            report_icon.setVisibility(View.VISIBLE);
        }

        if (alert.matches("1")) {
            nc_icon.setVisibility(View.VISIBLE);
        }

        name.setText(tag);
        add.setText(licence);
        time1.setText(time);

        countr.setText(count);

        return mLinearLayout;
    }


}
