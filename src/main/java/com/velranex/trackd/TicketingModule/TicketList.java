/*
 * Shows the signed-in site's open tickets, fetched from the server each time the screen resumes or
 * is pulled to refresh. loadTicketApi posts the site id and API key, saves the returned issues
 * array in app preferences and hands it to loadMyIssues. loadMyIssues turns the array into Issues
 * objects in ticketList, which the inner adapter reads directly to draw each row. Tapping a row
 * opens the conversation for that ticket, and the menu leads to closed tickets, both after copying
 * the site id into global.siteidforIssueconversation.
 */
package com.velranex.trackd.TicketingModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class TicketList extends AppCompatActivity {


    Ticketsadapter fadapter;
    ListView lvtickets;
    Global global;
    Toolbar toolbar;
    /**
     * Shared with Ticketsadapter and the row click handler; it stays null until loadMyIssues runs,
     * and it is swapped for a new list on each load rather than edited in place.
     */
    ArrayList<Issues> ticketList;
    private FloatingActionButton fabcreateTicket;
    private TextView tverror;
    /**
     * Hidden by setting its alpha to zero, not its visibility, so it still takes up layout space.
     */
    ProgressBar mLoadingView;
    RelativeLayout dotsmenu,rellaylistener;
    TextView menuSelected;
    private SwipeRefreshLayout srl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar_ticketlist);
        setSupportActionBar(toolbar);
        global=new Global(this);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner_ticket);
        dotsmenu = (RelativeLayout) toolbar.findViewById(R.id.dotsmenu);
        menuSelected=(TextView)toolbar.findViewById(R.id.menuSelected);
        // The toolbar title is the singular ticket string with "s" added to make it plural.
        menuSelected.setText(this.getResources().getString(R.string.ticket)+"s");
        menuSelected.setTypeface(global.typefacebold);
        tverror = (TextView) findViewById(R.id.errorlist);
        lvtickets = (ListView) findViewById(R.id.lvtickets);
        rellaylistener=(RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_ticket);
        fabcreateTicket = (FloatingActionButton) findViewById(R.id.fabcreateTicket);
        fabcreateTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first means this list is not left on the back stack beneath
                // CreateTicket.
                finish();
                Intent addIssue = new Intent(TicketList.this, CreateTicket.class);
                startActivity(addIssue);
            }
        });
        lvtickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes ticketList, which matches the adapter because getItem and
                // getCount read that same list.
                Intent showMyIssue = new Intent(TicketList.this, IssueConversation.class);
                global.siteidforIssueconversation = global.getSiteId();
                showMyIssue.putExtra("issueId", ticketList.get(position).getissueId());
                showMyIssue.putExtra("isRead", 1);
                showMyIssue.putExtra("lastScreen", "1");
                showMyIssue.putExtra("ticket", "true");
                startActivity(showMyIssue);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The spinner is cleared as soon as the request is sent, not when the response arrives;
        // the list updates later through the request callback.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadTicketApi();
                srl.setRefreshing(false);
            }
        });

        dotsmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            }
        });
    }

    @Override
    protected void onResume() {

        // Loading here rather than in onCreate refetches every time the screen returns to the
        // front, for example after coming back from a conversation.
        loadTicketApi();
        Log.i("onResume","inTicketList");
        super.onResume();

    }

    /**
     * Sends one request and updates the list and error text through the callback; with no network
     * it only shows the message and hides the spinner.
     */
    public void loadTicketApi(){
        if (!global.isNetworkAvailable()) {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText("No internet available, please connect to internet");
            mLoadingView.setAlpha(0.0f);
            return;
        }
        // A JSONException from put is only printed, so the request still goes out with whatever
        // fields were added.
        JSONObject j = new JSONObject();
        try {
            j.put("siteId", global.getSiteId());
            j.put("apiKey", global.getApikey());

            Log.i("TicketParams", "" + j.optString("siteId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(j, Global.formatLink(Global.getTicketLink),  this,new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject  responseString) {
                mLoadingView.setAlpha(0.0f);
                String status = responseString
                        .optString("status");

                if (status != null) {
                    // matches treats its argument as a regular expression over the whole string,
                    // so only a status of exactly "1" takes this branch.
                    if (status.matches("1")) {
                        tverror.setVisibility(View.GONE);
                        // The raw issues array is cached under "Tickets" before parsing; status
                        // "2" below clears this key and status "0" leaves it as it was.
                        global.appPref.edit().putString("Tickets", responseString
                                .optJSONArray("issues").toString()).commit();
                        loadMyIssues(responseString.optJSONArray("issues"));
                    } else if (status.matches("0")
                            || status.matches("2")) {
                        // Statuses 0 and 2 show the server's msg text, while the list keeps the
                        // rows of the last successful load.
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(""+responseString.optString("msg"));

                        if( status.matches("2")){
                            global.appPref.edit().putString("Tickets",null).commit();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,JSONObject  responseString){
                mLoadingView.setAlpha(0.0f);
                // A 401 records a logout analytics event and calls deleteAllRecords; any other
                // failure code only hides the spinner.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials ticket list","TicketsList Page");
                    global.deleteAllRecords(TicketList.this);
                }
            }


        });

    }

    /**
     * Builds a fresh list from the array; if any element lacks id, title, statusLabel, department
     * or createdDate, getString throws and the whole parse is dropped, leaving ticketList and the
     * adapter unchanged.
     */
    public void loadMyIssues(JSONArray array) {
        ArrayList<Issues> list = new ArrayList<Issues>();

        // An empty array goes to the else branch; for three issues the loop runs for i = 0, 1 and
        // 2 and adds three rows.
        if (array.length() > 0) {
            try {
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject jmain = new JSONObject();

                    jmain = array.getJSONObject(i);

                    Issues jsonReader = new Issues();
                    jsonReader.setIssueId(jmain.getString("id"));
                    jsonReader.setIssueName(jmain.getString("title"));
                    jsonReader.setstatus(jmain.getString("statusLabel"));
                    jsonReader.setDepartment(jmain.getString("department"));
                    jsonReader.setCreatedate(jmain.getString("createdDate"));
                    list.add(jsonReader);
                }
                // The same array is also stored under a second key, "myIssues", in addition to
                // "Tickets".
                global.appPref.edit().putString("myIssues", "" + array).commit();
                ticketList = list;
                // A new adapter is attached on every non-empty load instead of notifying the old
                // one.
                fadapter = new Ticketsadapter();
                lvtickets.setAdapter(fadapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.noissueshere),this.getResources().getString(R.string.ticket)));
            // Replacing ticketList with the empty list and notifying the existing adapter clears
            // rows left from an earlier load; on the first load there is no adapter yet, so only
            // the message shows.
            ticketList = list;
            if (fadapter != null) {
                fadapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_issues, menu);
        MenuItem item=menu.findItem(R.id.action_View_Closed_Issues);
      // The ticket string is inserted into the viewclosedissues template, so the closed-items
      // entry reads in terms of tickets.
      item.setTitle(String.format(getResources().getString(R.string.viewclosedissues),this.getResources().getString(R.string.ticket)));
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_View_Closed_Issues) {
            // The site id is copied here as it is before opening a conversation, and the isTicket
            // extra is passed as the string "true", not a boolean.
            global.siteidforIssueconversation =global.getSiteId();
            Intent intent=new Intent(TicketList.this,Closed_tickets.class);
            intent.putExtra("isTicket","true");
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Has no list of its own; every method reads the activity's ticketList at call time, so
     * replacing that field changes what it shows.
     */
    public class Ticketsadapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public Ticketsadapter() {
        }

        /**
         * Throws if ticketList is null, which cannot happen here because the adapter is only
         * attached after the list is set.
         */
        public int getCount() {
            int sz = ticketList.size();

            return sz;
        }

        public Object getItem(int position) {
            return ticketList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            // The inflater is looked up lazily on the first row and reused for the rest.
            if (inflater == null) {
                inflater = (LayoutInflater) TicketList.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            if (convertView == null) {
                // A row view is inflated only when there is none to recycle; recycled rows get all
                // four texts overwritten below.
                convertView = inflater.inflate(R.layout.row_ticket_list, null);
            }

            ImageView imgpriority = (ImageView) convertView
                    .findViewById(R.id.ivPrio);

            TextView tvdept = (TextView) convertView
                    .findViewById(R.id.tvIsdept);

            TextView tvtitle = (TextView) convertView
                    .findViewById(R.id.tvIStitle);

            TextView tvstatus = (TextView) convertView
                    .findViewById(R.id.tvIsstatus);

            TextView tvisDate = (TextView) convertView
                    .findViewById(R.id.tvdate);

            // Fonts are set on every bind because convertView may come from any earlier row.
            tvdept.setTypeface(global.typefacenormal);
            tvtitle.setTypeface(global.typefacenormal);
            tvstatus.setTypeface(global.typefacenormal);
            tvisDate.setTypeface(global.typefacenormal);

            tvdept.setText(ticketList.get(position).getDepartment());
            tvtitle.setText(ticketList.get(position).getIssueName());
            tvstatus.setText(ticketList.get(position).getstatus());

            tvisDate.setText(ticketList.get(position).getCreatedate());

            // The label is compared exactly, case included; Open, Reopened, Completed and Deferred
            // each set an icon and a text color, and any other label leaves both as the row
            // already had them.
            if(ticketList.get(position).getstatus().equals("Open")){
                imgpriority.setImageDrawable(getResources().getDrawable(R.drawable.ticketduplicate));
                tvstatus.setTextColor(TicketList.this.getResources().getColor(R.color.ticketopen));

            }
            if (ticketList.get(position).getstatus().equals("Reopened")) {
                imgpriority.setImageDrawable(getResources().getDrawable(R.drawable.ticketreopen));
                tvstatus.setTextColor(TicketList.this.getResources().getColor(R.color.ticketreopen));

            }
            if (ticketList.get(position).getstatus().equals("Completed")) {
                imgpriority.setImageDrawable(getResources().getDrawable(R.drawable.ticketcompleted));
                tvstatus.setTextColor(TicketList.this.getResources().getColor(R.color.ticketcompleted));

            }
            if (ticketList.get(position).getstatus().equals("Deferred")){
                imgpriority.setImageDrawable(getResources().getDrawable(R.drawable.deferredticket));
                tvstatus.setTextColor(TicketList.this.getResources().getColor(R.color.ticketdeferred));
            }




            return convertView;
        }

    }
}
