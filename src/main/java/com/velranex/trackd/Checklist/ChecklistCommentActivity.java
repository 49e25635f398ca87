/*
 * Shows the checklist review comments for the current site, filtered by the department IDs saved
 * for that site under "DEPTFILTER". Each resume posts the API key and site ID as JSON to the
 * comments endpoint. A reply with status "1" and a non-empty "reports" array is cached in
 * "CREDENTIALS" under siteId+"comments", and any other reply stores "[]". A failed request leaves
 * the cache as it was. In every case loadComments then rebuilds the list from that cache, so a
 * failed request still shows the last stored comments; tapping a row opens ScheduleComment for
 * that report.
 */
package com.velranex.trackd.Checklist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velranex.trackd.Adapter.ChecklistReviewAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleComment;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistCommentActivity extends AppCompatActivity {

    String type = null;
    Global global;
    ProgressBar circle;
    ListView listComments;
    JSONArray issueList;
    String listIssueArrStr;
    /**
     * Department IDs used as the filter, re-read from preferences on every loadComments call.
     */
    Set<String> deptset;
    JSONArray deptsselected;
    SharedPreferences prefs;
    private ChecklistReviewAdapter adapter;
    /**
     * Second Global instance; it supplies the API key and the site ID used both in the request
     * body and in the cache key.
     */
    Global api;
    TextView tvFail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allchecklist_comment);

        global = new Global(ChecklistCommentActivity.this);
        // Holds the cached comments JSON, keyed by site ID so that each site keeps its own list.
        prefs = getSharedPreferences("CREDENTIALS", MODE_PRIVATE);
        this.api = new Global(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setTitle(Global.globalization("checklist") + " Comments");

        try {
            deptsselected = new JSONArray(prefs.getString("SelectedDepartments", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        circle = (ProgressBar) findViewById(R.id.pb);
        tvFail = (TextView) findViewById(R.id.tvfail);
        // Stays hidden until loadComments finds no cached reports.
        tvFail.setVisibility(View.GONE);

        listComments = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {

        // Runs on every resume, not only in onCreate, so returning from ScheduleComment re-fetches
        // and redraws the list.
        callChecklistComment(ChecklistCommentActivity.this, Global.formatLink(Global.GETCHECKLISTCOMMENTS));
        Global.setAppStateForeground(ChecklistCommentActivity.this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ChecklistCommentActivity.this);
    }

    /**
     * Sends the request asynchronously; both callbacks end in loadComments, which reads only the
     * cache, never the response itself.
     */
    public void callChecklistComment(Context cntxt, String loadurl) {
        circle.setVisibility(View.VISIBLE);
        JSONObject postData = new JSONObject();
        StringEntity 	entity	=	null;
        try {
            postData.put("apiKey",api.getApikey());
            postData.put("siteId",api.getSiteId());
            Log.i("ChecklistCmtsJSON", postData + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        try
        {
            entity = new StringEntity(postData.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // One retry with a 15000 ms timeout, so a dead server reaches onFailure after at most
            // about two timeouts.
            client.setMaxRetriesAndTimeout(1, 15000);
            client.post(cntxt, loadurl, entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try
                    {
                        // Status is compared as a string; any value other than "1" clears this
                        // site's cache to "[]".
                        String status = response.getString("status");
                        if(status.equals("1"))
                        {
                            JSONArray responseArr = new JSONArray();
                            // getJSONArray throws if "reports" is missing; the catch below then
                            // skips every write and the old cache stays.
                            responseArr = response.getJSONArray("reports");

                            if (responseArr != null && responseArr.length() > 0) {
                                // commit writes the value synchronously, so loadComments on the
                                // next step reads the new array.
                                prefs.edit().putString(api.getSiteId()+"comments", responseArr + "").commit();

                            }
                            else
                            {
                                prefs.edit().putString(api.getSiteId()+"comments", "[]").commit();

                            }
                        }
                        else
                        {
                            prefs.edit().putString(api.getSiteId()+"comments", "[]").commit();

                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Runs even after an exception above, so the list shows whatever the cache
                    // held before.
                    loadComments();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    super.onFailure(statusCode, headers, e, response);
                    // The cache is not cleared here, so the previously stored comments for this
                    // site are still listed after the toast.
                    Toast.makeText(ChecklistCommentActivity.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                    circle.setVisibility(View.INVISIBLE);

                    // loadComments then sets the spinner to GONE or leaves it as needed.
                    loadComments();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the cached JSON, keeping only reports whose departmentId is in
     * deptset and whose reviews object has a "comment" key.
     */
    public void loadComments() {
        JSONArray reportIssueArr = null;

        String allReports = prefs.getString(api.getSiteId()+"comments","[]");
        // With no saved filter this is an empty set, so no report matches and the list comes out
        // empty while tvFail stays hidden.
        deptset = (getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(api.getSiteId(), new HashSet<String>()));

        try {
            // Unparseable cache leaves reportIssueArr null, which falls through to the empty-state
            // branch.
            reportIssueArr = new JSONArray(allReports);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (reportIssueArr != null && reportIssueArr.length() > 0) {

            tvFail.setVisibility(View.GONE);
            circle.setVisibility(View.VISIBLE);
            listComments.setVisibility(View.VISIBLE);

            JSONObject obj = new JSONObject();

            ArrayList<Comment> list = new ArrayList<>();

            for (int k = 0; k < reportIssueArr.length(); k++) {

                obj = reportIssueArr.optJSONObject(k);

                // deptset holds no duplicates, so each report is added at most once.
                for (String deptidno : deptset) {
                    // Compared as strings; optString turns a numeric departmentId 12 into "12",
                    // which matches a saved "12".
                    if ((deptidno+"").equals(obj.optString("departmentId"))) {

                        JSONObject reviewsobj = obj.optJSONObject("reviews");
                        JSONObject useranswer = reviewsobj == null ? null : reviewsobj.optJSONObject("user");

                        // Reports without a reviews object or without a "comment" key are skipped.
                        if (reviewsobj != null && reviewsobj.has("comment")) {

                            Comment item = new Comment();

                            item.setComment(reviewsobj.optString("comment"));
                            item.setReportName(obj.optString("checklistName"));
                            item.setReportRefId(obj.optString("reportRefId"));
                            item.setReportId(obj.optString("reportId"));
                            item.setUser(useranswer.optString("firstname") + " " + useranswer.optString("lastname"));
                            list.add(item);


                        }

                    }
                }

            }
            // A new adapter is built on each load, replacing the earlier rows rather than adding
            // to them.
            adapter = new ChecklistReviewAdapter(this, list);
            listComments.setAdapter(adapter);
            circle.setVisibility(View.GONE);
            listComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                    // The item comes from the adapter, so the position indexes the filtered list,
                    // not the raw reports array.
                    Comment obj = (Comment) listComments.getAdapter().getItem(position);

                    Intent comments=new Intent(ChecklistCommentActivity.this, ScheduleComment.class);
                    comments.putExtra("reportId", obj.getReportId());
                    comments.putExtra("reportname", obj.getReportName());
                    // Tells ScheduleComment that it was opened from this comment list.
                    comments.putExtra("callingfrom", "commentList");
                    startActivity(comments);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }

            });
        }

        else
        {
            // Shown when the cache is empty or unparseable; the list stays visible but has no
            // adapter change.
            tvFail.setVisibility(View.VISIBLE);
            circle.setVisibility(View.GONE);
            listComments.setVisibility(View.VISIBLE);
        }

    }

}
