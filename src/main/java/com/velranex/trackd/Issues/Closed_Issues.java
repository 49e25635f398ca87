/*
 * Shows closed issues as a full-screen list. onCreate wires the views and listeners and calls
 * loadIssues, which checks the issue settings and the network before loadIssueApi posts the site
 * id, API key and issue type to the closed-issue link. A reply with status "1" passes the issues
 * array to loadMyIssues, which turns each entry into an Issues object, sorts the entries by latest
 * activity into finalList and installs the adapter. Tapping a row opens IssueConversation for the
 * finalList entry at that position, so the loader and the click handler share finalList.
 */
package com.velranex.trackd.Issues;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velranex.trackd.DataModels.Issues;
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

public class Closed_Issues extends AppCompatActivity {

    Toolbar toolbar;
    TextView title;

    Global global;
    TextView tvallclosedissues;
    private SwipeRefreshLayout srl;
    ListView lvIssues;
    /**
     * Sorted list backing the adapter. It is null until the first successful load, and the row
     * click handler indexes it by list position.
     */
    ArrayList<Issues> finalList;
    private ArrayList<Issues> issuesList = new ArrayList<>();
    private ProgressBar mLoadingView;
    private RelativeLayout rl_container;
    private TextView tverror;
    private ImageView imclose;
    private RelativeLayout rl_closed;
    ImageView ivhamIssues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_closed);
        toolbar = (Toolbar)findViewById(R.id.toolbar_closed);
        setSupportActionBar(toolbar);

        global = new Global(getApplicationContext());
        tvallclosedissues = (TextView)findViewById(R.id.tvallclosedissues);

        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView)findViewById(R.id.issuelistview);
        rl_container=(RelativeLayout)findViewById(R.id.container);
        tverror = (TextView)findViewById(R.id.error);

        tverror.setVisibility(View.GONE);
        imclose=(ImageView)findViewById(R.id.closeissues);
        rl_closed = (RelativeLayout) findViewById(R.id.relative);


        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        title=(TextView)findViewById(R.id.menuSelected);
        RelativeLayout rellaylistener=(RelativeLayout)findViewById(R.id.rellaylistener);
        title.setText(String.format("%s", Global.globalization("Issue")));

        tvallclosedissues.setTypeface(global.typefacebold);
        tvallclosedissues.setText(String.format(getResources().getString(R.string.allclosedissues),Global.globalization("Issues")));
        // Closes the screen with the right-to-left exit animation whatever value usertype holds.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences appPref = getSharedPreferences("LoginPrefs", 0);
                String usertype = appPref.getString("usertype", "nil");
                if(usertype.equals("true"))
                {
                    finish();
                    overridePendingTransition(R.anim.rtol, R.anim.ltor);

                }else {
                    finish();
                    overridePendingTransition(R.anim.rtol, R.anim.ltor);


                }
            }
        });


        // Tapping the outer layout also closes the screen, but without the custom transition.
        rl_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }

        });


        // The request reports back through a listener, so the swipe indicator is cleared at once
        // and mLoadingView shows progress instead.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                srl.setRefreshing(false);
            }
        });


        loadIssues();

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String isRead=null;
                // The read flag comes from the row itself: if the row's "new" marker is visible,
                // the issue is sent as unread ("0"), otherwise as read ("1").
                if(((TextView)view.findViewById(R.id.tvmynew)).getVisibility()==View.VISIBLE)
                {
                    isRead="0";
                }else{
                    isRead="1";
                }
                Intent intent = new Intent(Closed_Issues.this, IssueConversation.class);
                // The position indexes finalList directly because the adapter was built from that
                // same sorted list.
                intent.putExtra("issueId", finalList.get(position).getissueId());
                intent.putExtra("isRead", "" + isRead);
                intent.putExtra("lastScreen", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Global is told the app is in the foreground on every resume and in the background on
        // every pause.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }


    /**
     * Download Closed Issues
     */
    public void loadIssues() {
        // First resets to a neutral state with the error and list hidden and the spinner
        // transparent. The spinner is shown and hidden through alpha, not visibility, so it keeps
        // its layout space.
        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        mLoadingView.setAlpha(0.0f);
        // Issue configuration is checked first, then connectivity, and only when both pass is the
        // request sent.
        if (global.checkIssueConfig()) {
            if(global.isNetworkAvailable()) {
                loadIssueApi();
            }
            else
            {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);

                tverror.setText(this.getResources().getString(R.string.errorincontactingserver));
            }
        }
        else
        {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.settingsFailed)));
        }

    }

    public void loadIssueApi()
    {
        mLoadingView.setAlpha(1.0f);

        JSONObject params = new JSONObject();

        try {
            // The site id comes from the static Global.siteidforIssueconversation, not from the
            // stored login site.
            params.put("siteId", Global.siteidforIssueconversation);
            params.put("apiKey", global.getApikey());
            params.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.closedIssueLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject ObjResponse) {

                Log.i("closedresponse",""+ObjResponse);

                mLoadingView.setAlpha(0.0f);

                // optString gives an empty string when status is absent. That value, like any
                // status other than "1" or "0", matches neither branch, so the list and error stay
                // hidden as loadIssues left them.
                String reason = ObjResponse.optString("status");
                if (reason != null) {
                    // matches is a whole-string regex match, so "1" matches only the exact text
                    // "1" and not "10".
                    if (reason.matches("1")) {
                        lvIssues.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        loadMyIssues(ObjResponse.optJSONArray("issues"));

                    }else if (reason.matches("0")) {
                        lvIssues.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        // The server's "message" text is shown as the error.
                        tverror.setText(ObjResponse.optString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject ObjResponse) {
                mLoadingView.setAlpha(0.0f);
                // A 401 goes to global.deleteAllRecords instead of the retry bar.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    try {
                        // Retry runs loadIssues, not loadIssueApi, so the settings and network
                        // checks are repeated.
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadIssues();
                            }
                        });
                        View snackbarView = snackbar.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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
     * Populate Issues List
     * @param data JSON data fetched from Server
     */
    public void loadMyIssues(JSONArray data) {
        // A fresh list on each call means a refresh replaces the earlier results instead of
        // appending to them.
        issuesList = new ArrayList<Issues>();

        try{
            for (int i = 0; i < data.length(); i++) {
                JSONObject issuesObj = new JSONObject();
                issuesObj = data.getJSONObject(i);
                Issues issue = global.addIssue(issuesObj,"tom","assign");
                issuesList.add(issue);

            }
            finalList = new ArrayList<Issues>();
            finalList.addAll(issuesList);
            // The order is descending because object2 is compared with object1. For two entries
            // with activity values A < B, B is placed first.
            Collections.sort(finalList, new Comparator<Issues>() {
                @Override
                public int compare(final Issues object1, final Issues object2) {
                    return object2.getLastrecentactivity().compareTo(object1.getLastrecentactivity());
                }
            });

            IssuesAdapter issuesAdapter = new IssuesAdapter(finalList, this, global, "closed");
            lvIssues.setAdapter(issuesAdapter);

            // An empty reply still installs an empty adapter, then swaps the list for the "no
            // closed issues" text.
            if (finalList.size() > 0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
            else
            {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noclosedissues), Global.globalization("Issues")));
            }

        }catch (Exception e)
        {
            // Any error while parsing or sorting is logged, the list is hidden and the error
            // text is shown.
            e.printStackTrace();
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(getResources().getString(R.string.errorincontactingserver));
        }
    }


}
