/*
 * Shows the beats recorded at one location on one chosen date, fetched from the server, and lets
 * the user change the date or open a beat's details. onCreate reads the location and date extras
 * and wires the views; onResume calls checkNetwork, which either calls getBeats or shows a
 * no-internet message. A successful response with status "1" goes to LoadSingleBeat, which builds
 * one row per beat through AddBeatRow and attaches a click handler that opens either a map or a
 * checklist report. The date text view holds the selected date, and loadSeq is shared by every
 * load so that late responses from older requests are dropped.
 */
package com.velranex.trackd.BeatPatrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.Checklist.beatMap;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleLocationBeat extends AppCompatActivity {
    String extra_beatdate, extra_locCode, extra_locName, extra_locAddress, extra_assignedto;
    Global global;
    private LinearLayout beatlist,beatDateLayout,locRow;
    private TextView beatdatetv;
    private TextView locationNametv,locationAddresstv,assignedtotv;
    /**
     * Beats from the latest successful load; row click handlers index into this array by the row's
     * view id, so it must match the rows on screen.
     */
    JSONArray beats = null;
    /**
     * Load counter that getBeats and the offline branch of checkNetwork increment. Each request
     * captures its own value, and callbacks return early if it no longer matches. For example, if
     * the date is changed twice quickly, request 1 and request 2 are in flight with loadSeq at 2,
     * and the response to request 1 is ignored.
     */
    private int loadSeq = 0;
    private TextView nobeattv;
    Toolbar toolbar;
    TextView title;
    /**
     * Day, month and year last confirmed in the date dialog; the month is zero-based, as
     * DatePicker and Calendar both use it.
     */
    private int selYear,selMonth,selDay;
    /**
     * Date last parsed from the date text; the dialog's open handler sets it and its OK handler
     * reuses it as the base calendar.
     */
    private Date datesel;
    private ImageView im_guideme;
    RelativeLayout rl_container;
    ProgressBar mLoadingView;

    private TextView tvlocname,tvloc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_single_location);

        toolbar = findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        //Init title
        title = findViewById(R.id.menuSelected);
        // The title comes from a format resource filled with the globalized word for location.
        title.setText(String.format(getResources().getString(R.string.LocationBeat),Global.globalization("location")));
        // The Global instance must exist before its typefaces are read on the following lines.
        global = new Global(this);

        //Set title fonts
        title.setTypeface(global.typefacebold);

        // The caller passes the location code, date, name and address. The date string is shown
        // unchanged and later parsed as "dd MMMM yyyy", so it is expected in that format.
        Bundle bundle = getIntent().getExtras();
        extra_locCode = bundle.getString("locCode");
        extra_beatdate = bundle.getString("date");
        extra_locName = bundle.getString("name");
        extra_locAddress = bundle.getString("address");
        //beats
        beatlist = findViewById(R.id.beatlist);
        //beat date layout
        beatDateLayout = findViewById(R.id.beatDateLayout);
        //date text
        beatdatetv = findViewById(R.id.beatdate);
        //No beats text
        nobeattv = findViewById(R.id.nobeats);
        //Location Name
        locationNametv = findViewById(R.id.locationName);
        //Location Address
        locationAddresstv = findViewById(R.id.address);
        //Assigned To
        assignedtotv = findViewById(R.id.assignedto);
        //loading spinner
        mLoadingView = (ProgressBar)findViewById(R.id.loading_spinner);

        //Set Text - Location Name
        tvlocname = findViewById(R.id.tvlocname);
        tvloc = findViewById(R.id.tvloc);
        tvlocname.setText(String.format(getResources().getString(R.string.locationnamelower), Global.globalization("Location")));
        tvloc.setText(String.format("%1$s", Global.globalization("Location")));


        rl_container = (RelativeLayout)findViewById(R.id.container);
        // With the home button disabled above, this clickable area in the toolbar acts as the back
        // control.
        RelativeLayout rellaylistener = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Set Location Name & Address:
        locationAddresstv.setText(extra_locAddress);
        locationNametv.setText(extra_locName);
        // From here on the date text is the only record of the selected date: checkNetwork sends
        // it and the date dialog parses it.
        beatdatetv.setText(extra_beatdate);


        //Typeface
        locationNametv.setTypeface(global.typeface);
        locationAddresstv.setTypeface(global.typeface);
        assignedtotv.setTypeface(global.typeface);

        beatDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               final AlertDialog.Builder builder = new AlertDialog.Builder(SingleLocationBeat.this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_date, null);
                builder.setView(dialogView);
                builder.setTitle("Select Date");
                // The dialog starts from whatever date is currently displayed rather than from a
                // separate field.
                String source =beatdatetv .getText().toString();

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

                Calendar calendar = Calendar.getInstance();
                try {
                    datesel = formatter.parse(source);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.setTime(datesel);

                int selyear = calendar.get(Calendar.YEAR);
                int selmonth = calendar.get(Calendar.MONTH);
                int selday2 = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePicker  dp = dialogView.findViewById(R.id.datePicker1);
                dp.updateDate(selyear, selmonth, selday2);
                // Dates after the current moment cannot be picked.
                dp.setMaxDate(new Date().getTime());
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selYear = dp.getYear();
                        selMonth = dp.getMonth();
                        selDay = dp.getDayOfMonth();

                        String selDate;
                        Calendar calendar = Calendar.getInstance();

                        // Start from the parsed date, then overwrite the year, month and day. The
                        // zero-based month from the picker goes straight into Calendar.set without
                        // adjustment, and the time of day is dropped by the output format.
                        calendar.setTime(datesel);
                        calendar.set(selYear, selMonth, selDay);
                        SimpleDateFormat curFormater = new SimpleDateFormat("dd MMMM yyyy");
                        Date dateObj = calendar.getTime();
                        selDate = curFormater.format(dateObj);

                        // The new date is displayed in the same pattern used for parsing, so
                        // reopening the dialog round-trips it.
                        beatdatetv.setText(selDate);
                        dialog.dismiss();
                        // Reload beats for the newly chosen date.
                        checkNetwork();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * When offline, this also bumps loadSeq so that a response from a request still in flight
     * cannot overwrite the no-internet message, and it clears the current rows.
     */
    public void checkNetwork() {

        if (global.isNetworkAvailable()) {
        getBeats(extra_locCode, beatdatetv.getText().toString());
        } else {
            mLoadingView.setAlpha((float) 0.0);
            nobeattv.setAlpha((float) 1.0);
            nobeattv.setText(getResources().getString(R.string.nointernet));
            loadSeq++;
            beatlist.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        // Reloading on every resume refreshes the list after returning from the map or checklist
        // screens.
        checkNetwork();

    }

    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Shows the spinner, hides the message, clears old rows, then posts the site id, stored API
     * key (empty if none is saved), date and location code. Both callbacks act only if no newer
     * load has started since.
     */
    public void getBeats(String locCode, String date) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setAlpha((float) 1.0);
        nobeattv.setAlpha((float) 0.0);
        beatlist.removeAllViews();
        final int seq = ++loadSeq;
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences settings = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String APIKey = settings.getString("apikey", "");

        JSONObject beatobject = new JSONObject();
        try {
            beatobject.put("siteId", global.getSiteId());
            beatobject.put("apiKey", APIKey);
            beatobject.put("date", date);
            beatobject.put("locationCode", locCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(beatobject, Global.formatLink(Global.getbeats), this.getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                if (seq != loadSeq) return;
                String status = response.optString("status");
                // optString returns an empty string rather than null for a missing key, so this
                // block always runs. A status other than "1" or "0" hides the spinner and leaves
                // the list empty with no message.
                if (status != null) {
                    mLoadingView.setAlpha(0.0f);
                    // matches with a plain digit pattern succeeds only when the whole string is
                    // exactly that digit.
                    if (status.matches("1")) {
                        LoadSingleBeat(response);
                    } else if (status.matches("0")) {
                        mLoadingView.setAlpha((float) 0.0);
                        nobeattv.setAlpha((float) 1.0);
                        nobeattv.setText(getResources().getString(R.string.nobeatfound));
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, final JSONObject errorResponse) {
                if (seq != loadSeq) return;
                mLoadingView.setAlpha(0.0f);
                // A 401 is logged to analytics and passed to deleteAllRecords instead of showing
                // the retry snackbar.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Single location beat page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    try {
                        // Retry goes through checkNetwork, so it re-checks connectivity and uses
                        // whatever date is displayed at that moment.
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkNetwork();
                            }
                        });
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        // The explicit 10000 ms duration replaces the LENGTH_LONG passed to make.
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds rows from the response's "beats" array. A missing or empty array shows the no-beats
     * message and hides the list instead.
     */
    public void LoadSingleBeat(final JSONObject response) {
        beats = new JSONArray();
        beats = response.optJSONArray("beats");
        if (beats != null && beats.length() > 0) {
            nobeattv.setAlpha((float) 0.0);
            beatlist.setAlpha((float) 1.0);
            for (int i = 0; i < beats.length(); i++) {
                JSONObject beat = new JSONObject();
                beat = beats.optJSONObject(i);
                String beatTime = beat.optString("reportTime");
                String alert = beat.optString("alert");
                String diff = null;
                // The "diff" key is detected by searching the beat's whole JSON text, so any key
                // or value containing "diff" passes. Since optString never returns null, diff ends
                // up as the field's value or an empty string when this matches, and null
                // otherwise.
                if (beat.toString().contains("diff")) {
                    if (beat.optString("diff") != null) {
                        diff = beat.optString("diff");
                    } else {
                        diff = "";
                    }
                }
                String last;
                String hasReport;
                // A JSON null reportTypeId comes back from optString as the text "null". So
                // hasReport is "yes" only when the key is present with a non-null value; for
                // example, 7 gives "yes" and null gives "no".
                if (beat.toString().contains("reportTypeId")) {
                    if (beat.optString("reportTypeId").matches("null")) {
                        hasReport = "no";
                    } else {
                        hasReport = "yes";
                    }
                } else {
                    hasReport = "no";
                }

                // The last flag is "1" only for the final index; for three beats it is "0", "0",
                // "1".
                if (i == beats.length() - 1) {
                    last = "1";
                } else {
                    last = "0";
                }
                // AddBeatRow sets the row's id to its index i, which the click handler below uses
                // to find the beat again.
                locRow = AddBeatRow(i, beatTime, alert, diff, last, hasReport);
                beatlist.addView(locRow);
                locRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject beat = new JSONObject();
                        beat = beats.optJSONObject(view.getId());
                        Log.i("beatis", beat.optString("reportTypeId"));
                        // Load Report Checklist Screen
                        if ((!(beat.optString("reportTypeId").matches("null")) && !(beat.optString("reportTypeId").isEmpty())) || !(beat.optString("alert").matches("0"))) {
                            // No report but an alert of "1" opens the map with the tag and report
                            // locations as strings; a missing object becomes the text "null".
                            // Every other qualifying case, such as report type 7 with alert "0",
                            // opens the checklist.
                            if ((beat.optString("reportTypeId").matches("null")) && (beat.optString("alert").matches("1"))) {
                                Intent i = new Intent(SingleLocationBeat.this, beatMap.class);
                                i.putExtra("tagLoc", "" + beat.optJSONObject("tagLoc"));
                                i.putExtra("reportLoc", "" + beat.optJSONObject("reportLoc"));
                                startActivity(i);
                            } else {
                                // The report id and name are also stored in static Global fields,
                                // and saved comments are reset before the checklist screen starts.
                                Global.loadreportId = beat.optString("reportId");
                                Global.savereportname = beat.optString("reportName");
                                Global.saveComments = "";
                                Intent i = new Intent(SingleLocationBeat.this, ChecklistReport.class);
                                i.putExtra("reportid", beat.optString("reportId"));
                                startActivity(i);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto );
                            }
                        }
                    }
                });
            }
        } else {
            nobeattv.setAlpha((float) 1.0);
            beatlist.setAlpha((float) 0.0);
            nobeattv.setText(getResources().getString(R.string.nobeatfound));
        }
    }

    /**
     * Inflates one beat row with no parent and hides the distance block and all three icons first,
     * so each row starts from the same state. An exception value of "1" reveals the distance and
     * NC icon, a report value of "yes" reveals the report icon, and either one reveals the arrow.
     */
    public LinearLayout AddBeatRow(Integer id, String time, String exception, String diff, String lastbeat, String isreport) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout beatRow;
        beatRow = (LinearLayout) inflater.inflate(R.layout.row_beat_single_location, null);
        // The Integer index is unboxed into the view id; ids 0 to n-1 double as positions in the
        // beats array.
        beatRow.setId(id);
        //Set text fonts
        TextView time_label = (TextView) beatRow.findViewById(R.id.timelabel);
        TextView time_text = (TextView) beatRow.findViewById(R.id.time);
        TextView locdiff_label = (TextView) beatRow.findViewById(R.id.locdifflabel);
        TextView locdiff_text = (TextView) beatRow.findViewById(R.id.locdiff);
        //diff layout
        LinearLayout locdiffLayout = (LinearLayout) beatRow.findViewById(R.id.locdifflayout);
        locdiffLayout.setVisibility(View.GONE);
        //images
        ImageView reportIm = (ImageView) beatRow.findViewById(R.id.iconreport);
        ImageView ExceptionIm = (ImageView) beatRow.findViewById(R.id.iconnc);
        ImageView arrowIm = (ImageView) beatRow.findViewById(R.id.arrow);
        reportIm.setVisibility(View.GONE);
        ExceptionIm.setVisibility(View.GONE);
        arrowIm.setVisibility(View.GONE);



        //Set typeface
        time_label.setTypeface(global.typeface);
        time_text.setTypeface(global.typefacebold);
        locdiff_label.setTypeface(global.typeface);
        locdiff_text.setTypeface(global.typeface);
        //Set text
        time_text.setText(time);
        // A null diff from LoadSingleBeat leaves this text empty.
        locdiff_text.setText(diff);


        if (exception.matches("1")) {
            //All NC beats show distance diff and NC icon
            locdiffLayout.setVisibility(View.VISIBLE);
            ExceptionIm.setVisibility(View.VISIBLE);
        }

        //checklist
        if (isreport.matches("yes")) {
            //Beats with a report show the report icon
            reportIm.setVisibility(View.VISIBLE);
        }

        if(exception.matches("1") || isreport.matches("yes"))
            arrowIm.setVisibility(View.VISIBLE);
        return beatRow;
    }

    /**
     * The toolbar home item is handled the same way as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished and the custom slide transition is applied before the
        // superclass's back handling.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }
}
