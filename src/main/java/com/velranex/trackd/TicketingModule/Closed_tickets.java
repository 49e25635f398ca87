/*
 * Shows the user's closed support tickets, fetched from the server each time the screen resumes.
 * onResume calls loadTicketApi, which sends the site id and API key through AsyncRequestHandler.
 * On a status of "1" the response's issues array goes to loadMyIssues, which parses it into Issues
 * objects, caches the raw array in preferences and sets a new Ticketsadapter on the list. The
 * adapter and the row click handler both index ticketList, and tapping a row opens
 * IssueConversation for that ticket's id.
 */
package com.velranex.trackd.TicketingModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Closed_tickets extends AppCompatActivity {
    Toolbar toolbar;
    Global global;
    ListView lvtickets;
    ProgressBar mLoadingView;
    TextView menuSelected;
    Ticketsadapter fadapter;
    private TextView tverror;
    private FloatingActionButton fabcreateTicket;
    RelativeLayout rellaylistener;
    /**
     * Stays null until a load parses a non-empty array; the adapter and click handler are only
     * attached or reachable after it is set.
     */
    ArrayList<Issues> ticketList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_tickets);
        toolbar = findViewById(R.id.toolbar_ticketlistclosed);
        setSupportActionBar(toolbar);
        global = new Global(Closed_tickets.this);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner_ticket_closed);
        menuSelected = (TextView) toolbar.findViewById(R.id.menuSelected);
        menuSelected.setText(getResources().getString(R.string.closedtickets));
        menuSelected.setTypeface(global.typefacebold);
        tverror = (TextView) findViewById(R.id.errorlistclosed);
        lvtickets = (ListView) findViewById(R.id.lvticketsclosed);
        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        // The clicked position indexes ticketList directly, which holds because the adapter
        // renders the same list in the same order.
        lvtickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Closed_tickets.this, IssueConversation.class);
                i.putExtra("issueId", ticketList.get(position).getissueId());
                i.putExtra("isRead", 1);
                i.putExtra("lastScreen", "1");
                i.putExtra("ticket", "true");
                i.putExtra("closedticket", "true");
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list whenever the screen comes back
        // into view, for example after returning from a ticket conversation.
        loadTicketApi();
        super.onResume();
    }
    public void loadTicketApi() {
        // Without a network connection only a toast is shown; any previously loaded rows stay on
        // screen unchanged.
        if (global.isNetworkAvailable() == false) {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject params = new JSONObject();
        // A JSONException while building params is only logged, so the request is still sent with
        // whatever fields were put.
        try {
            params.put("siteId",Global.siteidforIssueconversation);
            params.put("apiKey", global.getApikey());
            Log.i("closeParams",""+Global.siteidforIssueconversation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler
                .getInstance()
                .makeRequest(params, Global.formatLink(Global.closedTicketLink), Closed_tickets.this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The spinner is hidden by making it transparent rather than changing its
                        // visibility, and this is done on both success and failure.
                        mLoadingView.setAlpha(0);
                        String status = response.optString("status");
                        // optString returns an empty string rather than null for a missing key, so
                        // a response without status matches none of the branches below and leaves
                        // the screen unchanged.
                        if (status != null) {
                            // String.matches treats its argument as a regex, but "1" has no
                            // special characters, so only the exact string "1" matches.
                            if (status.matches("1")) {
                                tverror.setVisibility(View.GONE);
                                JSONArray myIssuesArr = response.optJSONArray("issues");
                                loadMyIssues(myIssuesArr);
                            } else {
                                // For status "0" or "2" the server's msg text is shown in the
                                // error view. Any other value leaves both the list and the error
                                // view as they were.
                                if (status.matches("0") || status.matches("2")) {
                                    tverror.setVisibility(View.VISIBLE);
                                    tverror.setText(response.optString("msg"));
                                    if (status.matches("2")) {
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        mLoadingView.setAlpha(0);
                        // A 401 only records an analytics event labelled Logout; every other
                        // failure code just hides the spinner.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout",
                                    getApplicationContext(), "401 Unauthorized Credentials", "Closed Tickets Page");
                        }
                    }

                });
    }
    /**
     * With a null or empty array, "No tickets found" is shown and ticketList and the adapter are
     * left untouched. getString throws if any entry lacks one of the six keys, and the catch then
     * skips the rest of the batch, so neither the cache nor the list is updated.
     */
    public void loadMyIssues(JSONArray array) {
        if (array != null && array.length() > 0) {
            ArrayList<Issues> loaded = new ArrayList<Issues>();
            try {
                JSONObject issue;
                for (int i = 0, len = array.length(); i < len; i++) {
                    issue = new JSONObject();
                    issue = array.getJSONObject(i);
                    Issues tickets = new Issues();
                    tickets.setIssueId(issue.getString("id"));
                    tickets.setIssueName(issue.getString("title"));
                    tickets.setstatus(issue.getString("statusLabel"));
                    tickets.setDepartment(issue.getString("department"));
                    tickets.setCreatedate(issue.getString("createdDate"));
                    tickets.setAssignedto(issue.getString("assignedTo"));
                    loaded.add(tickets);
                }
                // Stores the raw array text under "myIssues". commit writes synchronously on the
                // UI thread.
                global.appPref.edit().putString("myIssues", "" + array).commit();
                // ticketList is swapped only after every entry has parsed, so a partly parsed list
                // is never shown. A new adapter is built on each successful load.
                ticketList = loaded;
                fadapter = new Ticketsadapter();
                lvtickets.setAdapter(fadapter);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            tverror.setText("No tickets found");
            tverror.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads the enclosing activity's ticketList on every call rather than holding its own copy.
     * getItemId simply returns the position.
     */
    public class Ticketsadapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        @Override
        public int getCount() {
            return ticketList.size();
        }
        @Override
        public Object getItem(int position) {
            return ticketList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // The inflater is looked up once per adapter instance and reused for later rows.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A recycled convertView is reused as is. This works because every text field below is
            // rebound on each call, so no stale values from a previous row remain.
            if (vi == null) {
                vi = inflater.inflate(R.layout.row_ticket_list, null);
            }
            ImageView ivPrio = (ImageView) vi.findViewById(R.id.ivPrio);

            TextView tvDesc = (TextView) vi.findViewById(R.id.tvIsdept);
            TextView tvtitle = (TextView) vi.findViewById(R.id.tvIStitle);
            TextView tvstatus = (TextView) vi.findViewById(R.id.tvIsstatus);
            TextView tvdate = (TextView) vi.findViewById(R.id.tvdate);
            tvDesc.setTypeface(global.typefacenormal);
            tvtitle.setTypeface(global.typefacenormal);
            tvstatus.setTypeface(global.typefacenormal);
            tvdate.setTypeface(global.typefacenormal);

            tvDesc.setText(ticketList.get(position).getDepartment());
            tvtitle.setText(ticketList.get(position).getIssueName());
            tvstatus.setText(ticketList.get(position).getstatus());
            tvdate.setText(ticketList.get(position).getCreatedate());
            // The icon and status colour are the same for every row and do not depend on the
            // ticket's data.
            ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.closed_issuessymbol));
            tvstatus.setTextColor(getResources().getColor(R.color.textColor));
            return vi;

        }
    }

}
