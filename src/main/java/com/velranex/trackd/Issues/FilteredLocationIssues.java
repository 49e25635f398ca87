/*
 * Shows the issues recorded at one location and lets the user go back from it. The location id,
 * code and name arrive as intent extras. Each resume calls loadIssues, which checks issue settings
 * and network through Global, then loadIssueApi posts the site, key, issue type and location id
 * through AsyncRequestHandler. A status "1" reply hands its "issues" array to loadMyIssues, which
 * groups entries by their "timeline" text, merges and sorts them, and has Global build the rows
 * into ll_rowContainer. Throughout, the error TextView and the scroll view are switched against
 * each other so that only one of them shows.
 */
package com.velranex.trackd.Issues;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredLocationIssues extends AppCompatActivity implements OnLocationDetectectionListener {

    Global global;
    private ScrollView sc_issueScroll;
    private TextView tverror,tvlocname;
    private SwipeRefreshLayout srl;
    private LinearLayout ll_rowContainer;
    private String locId,locCode,locName,fieldid,reporttypeid;
    private RelativeLayout rl_loclayout;
    /**
     * These lists are replaced by new ones on every call to loadMyIssues, so they only hold the
     * result of the latest server reply.
     */
    private ArrayList<Issues> issuesList = new ArrayList<>();
    private Button btnusethislocation;
    private ArrayList<Issues> overdueList = new ArrayList<>();
    private ArrayList<Issues> todayList = new ArrayList<>();
    private ArrayList<Issues> tomList = new ArrayList<>();
    private ArrayList<Issues> noduedateList = new ArrayList<>();
    private ArrayList<Issues> dateList = new ArrayList<>();
    TextView title;
    Toolbar toolbar;
    private ProgressBar mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_filtered_location);

        // The launching intent must carry extras; locationId is what the server query filters on,
        // and locationName fills both the header and the toolbar title.
        Bundle bundle = this.getIntent().getExtras();
        locId = bundle.getString("locationId");
        locCode = bundle.getString("locCode");
        locName = bundle.getString("locationName");
        if (bundle.getString("fieldId") != null) {
            fieldid = bundle.getString("fieldId");
        }
        if (bundle.getString("reporttypeId") != null) {
            reporttypeid = bundle.getString("reporttypeId");
        }

        global = new Global(getApplicationContext());
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        sc_issueScroll = (ScrollView) findViewById(R.id.ListScroll);
        tverror = (TextView) findViewById(R.id.error);
        tvlocname = (TextView) findViewById(R.id.locationname);
        ll_rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);
        rl_loclayout = (RelativeLayout) findViewById(R.id.relativeloc);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);

        tvlocname.setText(locName);

        //Creating Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_filterlocation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        RelativeLayout rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnusethislocation = (Button) findViewById(R.id.btnusethislocation);
        title = (TextView) findViewById(R.id.menuSelected);
        // The title is the translated word for issues followed by the location name.
        title.setText(Global.globalization("Issues")+" at "+locName);
        title.setTypeface(global.typefacebold);



        // Tapping the location header and tapping the "use this location" button both just close
        // this screen and return to the caller.
        rl_loclayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnusethislocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setRefreshing(false) runs right after loadIssues returns, which is before the
        // asynchronous reply arrives, so the swipe spinner hides at once and mLoadingView shows
        // the progress instead.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tverror.setVisibility(View.GONE);
                loadIssues();
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLocationDetected(Location location) {

    }

    /**
     * Reloading here rather than in onCreate fetches the list again every time the activity comes
     * back to the foreground, including its first start.
     */
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        loadIssues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Method to initialize load list of issue from Server
     */
    public void loadIssues() {
        // Alpha 0 hides the spinner without changing its visibility or layout; loadIssueApi raises
        // it to 1 while a request is in flight.
        mLoadingView.setAlpha(0);
        // When issue settings are not configured, no request is made, the button is hidden and the
        // message is filled with the translated word for issue.
        if (global.checkIssueConfig()) {

            btnusethislocation.setVisibility(View.VISIBLE);

            // Old rows are cleared before the request so a failed or offline load does not leave
            // the previous list on screen.
            ll_rowContainer.removeAllViews();

            if ((global.isNetworkAvailable())) {
                loadIssueApi();

            } else {

                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.nointernet));
            }
        } else {
            btnusethislocation.setVisibility(View.GONE);

            sc_issueScroll.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);

            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue")));
        }
    }

    /**
     * Method to sending value to Asynchandler for request
     */

    public void loadIssueApi() {
        mLoadingView.setAlpha(1);
        JSONObject json = new JSONObject();

        // A JSONException is only printed, and the request is still sent with whichever keys were
        // put before it.
        try {
            json.put("siteId", global.getSiteId());
            json.put("apiKey", global.getApikey());
            json.put("issueTypeId", global.getIssueTypeId());
            json.put("locationId", locId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(json, Global.formatLink(Global.getIssuesByLocation), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                // optString returns an empty string rather than null for a missing key, so the
                // null check always passes. A status other than exactly "1" or "0" leaves the
                // screen as it was.
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {

                        sc_issueScroll.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        // Loading Issue list

                        loadMyIssues(response.optJSONArray("issues"));
                    } else if (status.matches("0")) {

                        sc_issueScroll.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);

                        tverror.setText(response.optString("msg"));

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorObject) {
                mLoadingView.setAlpha(0);
                // A 401 reply clears all stored records through Global and shows no toast; every
                // other failure code shows the server-contact error instead.
                if (statusCode == 401) {

                    global.deleteAllRecords(getApplicationContext());
                } else {

                    Toast.makeText(FilteredLocationIssues.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void loadMyIssues(JSONArray jobj) {

        issuesList = new ArrayList<>();
        overdueList = new ArrayList<>();
        tomList = new ArrayList<>();
        todayList = new ArrayList<>();
        noduedateList = new ArrayList<>();
        dateList = new ArrayList<>();
        try {
            for (int i = 0; i < jobj.length(); i++) {
                JSONObject data = new JSONObject();
                data = jobj.getJSONObject(i);

                // Timelines are compared as whole-string regex matches, so an entry whose timeline
                // text is not one of these five values is dropped from the list.
                if (data.optString("timeline").matches("Due Tomo")) {
                    tomList.add(global.addIssue(data, "tom", "assign"));
                } else if (data.optString("timeline").matches("Due Today")) {
                    todayList.add(global.addIssue(data, "today", "assign"));
                } else if (data.optString("timeline").matches("Overdue")) {
                    overdueList.add(global.addIssue(data, "overdue", "assign"));
                } else if (data.optString("timeline").matches("No Due Date")) {
                    noduedateList.add(global.addIssue(data, "nodate", "assign"));
                } else if (data.optString("timeline").matches("Due Later Date")) {
                    dateList.add(global.addIssue(data, "laterdate", "assign"));
                }
            }

            // The groups are joined in a fixed order: tomorrow, today, overdue, no due date,
            // later. Collections.sort is stable, so issues with equal activity strings keep this
            // order after sorting.
            ArrayList<Issues> tomorrowOverdueIssuesList = new ArrayList<Issues>();

            tomorrowOverdueIssuesList.addAll(tomList);
            tomorrowOverdueIssuesList.addAll(todayList);
            tomorrowOverdueIssuesList.addAll(overdueList);
            tomorrowOverdueIssuesList.addAll(noduedateList);
            tomorrowOverdueIssuesList.addAll(dateList);


            // The sort compares the activity values as plain strings in reverse order. This only
            // matches time order if all values share one zero-padded format: for example, "9"
            // sorts before "10" because the character '9' is greater than '1'.
            Comparator<Issues> newnesstomorrowsort = new Comparator<Issues>() {
                @Override
                public int compare(Issues thumbs1, Issues thumbs2) {
                    String myCounter1 = thumbs1.getLastrecentactivity();
                    String twitterCounter1 = thumbs2.getLastrecentactivity();
                    //descending order
                    return twitterCounter1.compareTo(myCounter1);
                }
            };

            Collections.sort(tomorrowOverdueIssuesList, newnesstomorrowsort);
            ll_rowContainer.removeAllViews();
            // Global builds one view per issue into the container; "locissue" is the screen tag it
            // receives for these rows.
            global.addIssueRow(ll_rowContainer, tomorrowOverdueIssuesList, this, "locissue");
            // The child count, not the size of the reply, decides between showing the list and the
            // "no issues" message.
            if (ll_rowContainer.getChildCount() > 0) {
                sc_issueScroll.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);

            } else {

                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);

                tverror.setText(String.format(getResources().getString(R.string.noissueassignedtoyou), Global.globalization("Issue")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The home item goes through onBackPressed so that it gets the same exit animation as the back
     * key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * overridePendingTransition is called right after finish() so that the ltor and rtol
     * animations apply to this exit.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }
}
