/*
 * Shows the current site's issues in four tabs: open, completed, closed and all. On the first
 * login the data comes from two server requests, and on later launches from JSON cached in app
 * preferences. loadIssueApi and loadClosedIssueApi each cache their raw array and pass it to
 * prepareIssueList or prepareClosedIssueList. Those methods split the items into per-tab lists,
 * store per-site counts in the "Tabcounts" preferences, sort the lists and redraw the list view
 * when the matching tab is on screen. The field tabselected is shared state: the tab listener,
 * both prepare methods and the adapter all read it to pick which list and which colors to show.
 * The adapter copies the shown list into adapterlistv, which the item click handler indexes to
 * open a conversation.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardIssuer extends AppCompatActivity{
    /**
     * Helper built in onCreate with this activity. It supplies the site id, API key, issue type
     * id, typefaces, the issue builder addIssue and the day counter used by the rows.
     */
    Global global;

    private FloatingActionButton fabaddform;

    TextView tvopen,tvcompleted,tvclosed,tvall,tvopencount,tvcompletedcount,tvclosedcount,tvallcount,tvwelcome,tvusername,tvappname,tvissuererror;
    ImageView ivopenissuesico,ivcompletedissuesico,ivclosedissuesico,ivallissuesico,applogo;
    LinearLayout layoutopenissues,layoutcomplete,layoutclosed,layoutall;

    ListView lvissuerlist;

    /**
     * Index of the highlighted tab: 0 open, 1 completed, 2 closed, 3 all. It starts at 0, so the
     * open tab is highlighted and filled first.
     */
    int tabselected = 0;

    RelativeLayout issuerburger;

    SwipeRefreshLayout swipe_refresh_layout_issuer;

     /**
      * Preferences file "Tabcounts" holding the four counts as strings. Keys are prefixed with the
      * site id, so counts for different sites are kept apart.
      */
     SharedPreferences tabcountsprefs;

    /**
     * Read once in onCreate and used only to build count keys. The API calls read the site id from
     * global again on every request.
     */
    String currentSiteId;

    /**
     * Per-tab lists are replaced on each parse and stay null until their first parse. adapterlistv
     * is the copy held by the newest adapter and is what the item click handler indexes.
     */
    List<Issues> openIssueslist, completedIssueslist,closedissuelist,allIssuelist,adapterlistv;

    IssuesAdapter iadapter;

    /**
     * Maps server timeline labels to the short due codes passed to addIssue. It is rebuilt by
     * prepareIssueList and must exist before loadAppropriateList runs cases 0, 1 or 3.
     */
    Map<String,String> duedatemap;

    /*Tab click listener*/
    View.OnClickListener Clicllistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch acts only when a different tab is tapped, so tapping the highlighted tab
            // does not rebuild the adapter. tabselected is set before loadMyIssues so the new
            // adapter's rows are colored for the new tab.
            switch (v.getId())
            {
                case R.id.layoutopenissues:
                    if(tabselected!=0) {
                        changeTabselectors(0);
                        tabselected =0 ;
                        loadMyIssues(openIssueslist,"layoutopenissues");
                    }
                    break;
                case R.id.layoutcomplete:
                   if(tabselected!=1){
                       changeTabselectors(1);
                       tabselected=1;
                       loadMyIssues(completedIssueslist,"layoutcomplete");
                   }
                    break;
                case R.id.layoutclosed:
                    if(tabselected!=2) {
                        changeTabselectors(2);
                        tabselected = 2;
                        // closedissuelist is still null if the closed request has not answered
                        // yet. loadMyIssues and the adapter both accept null and show the empty
                        // message.
                        loadMyIssues(closedissuelist, "layoutclosed");
                    }
                    break;
                case R.id.layoutall:
                    if(tabselected!=3) {
                        changeTabselectors(3);
                        tabselected = 3;
                        loadMyIssues(allIssuelist, "layoutall");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_dashboard_issuer);
        global = new Global(DashboardIssuer.this);
        tabcountsprefs = getSharedPreferences("Tabcounts",0);
        swipe_refresh_layout_issuer =  findViewById(R.id.swipe_refresh_layout_issuer);
        currentSiteId = global.getSiteId();
        // loadviews must run first: LoadSIdebar needs issuerburger (through setupToolbar) and
        // changeTabselectors needs the tab views it binds.
        loadviews();
        LoadSIdebar();
        changeTabselectors(tabselected);
        Global.initializeZenDesk(DashboardIssuer.this);
        // A missing flag defaults to "true", so the first launch flips it to "false" with a
        // synchronous commit and then fetches both lists from the server. Every later launch reads
        // the cached arrays instead, until a swipe refresh fetches again.
        if (Global.appPref.getString("firstlogin", "true").equals("true")) {
            Global.appPref.edit().putString("firstlogin", "false").commit();
            loadIssueApi();
            loadClosedIssueApi();
        }else{
            // Later launches use the cached issue lists
            try {
                // A missing cache key defaults to the text of an empty JSONArray, which parses to
                // empty lists and zero counts. Both parses share one try, so if the first throws,
                // the closed list is not prepared.
                prepareIssueList(new JSONArray(Global.appPref.getString("issuerissues", "" + new JSONArray())));
                prepareClosedIssueList(new JSONArray(Global.appPref.getString("issuerclosedissues", "" + new JSONArray())));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // The add button opens the location picker with the extra navigate=front and a custom
        // transition.
        fabaddform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent addform = new Intent(DashboardIssuer.this, SelectLocation.class);
                    addform.putExtra("navigate","front");
                    startActivity(addform);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        lvissuerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The site id goes into a static field on Global before the conversation starts.
                // The issue id comes from adapterlistv at the tapped position, which matches the
                // rows because the adapter draws from that same list.
                Intent i = new Intent(DashboardIssuer.this,IssueConversation.class);
                Global.siteidforIssueconversation = global.getSiteId();
                i.putExtra("issueId",adapterlistv.get(position).getissueId());
                i.putExtra("isRead", "1");
                i.putExtra("lastScreen", "1");
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        swipe_refresh_layout_issuer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared and both requests are fired again. The spinner stops at once
                // because the requests are asynchronous; the lists are redrawn later, when each
                // response arrives.
                lvissuerlist.removeAllViewsInLayout();
                loadIssueApi();
                loadClosedIssueApi();
                swipe_refresh_layout_issuer.setRefreshing(false);
            }
        });


    }
    /**
     * The burger toggles the drawer stored in Global.mLeftDrawerLayout. It needs issuerburger
     * bound by loadviews, and LoadSIdebar to have set the drawer before the first tap.
     */
    protected void setupToolbar() {
        issuerburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });
    }
    /*Setting Sidebar*/
    public void LoadSIdebar() {
        // The drawer is kept in a static field on Global so the burger listener can reach it.
        Global.mLeftDrawerLayout = findViewById(R.id.id_drawerlayout_newdash);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();
        // A menu fragment already in the container, such as one the fragment manager restored
        // after recreation, is reused. A new one is added only when none exists, so two menus are
        // never stacked.
        if (mMenuFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    /**
     * Binds every view field, applies typefaces, attaches the shared tab listener and picks the
     * header branding. Nothing else in this class may touch these fields before it runs.
     */
    void loadviews(){
        /*Initialization*/
        fabaddform = (FloatingActionButton)findViewById(R.id.fabaddform);
        tvopen=findViewById(R.id.tvopen);
        tvcompleted=findViewById(R.id.tvcompleted);
        tvclosed=findViewById(R.id.tvclosed);
        tvall=findViewById(R.id.tvall);
        tvopencount=findViewById(R.id.tvopencount);
        tvcompletedcount=findViewById(R.id.tvcompletedcount);
        tvclosedcount=findViewById(R.id.tvclosedcount);
        tvallcount=findViewById(R.id.tvallcount);
        tvwelcome=findViewById(R.id.tvwelcome);
        tvusername=findViewById(R.id.tvusername);
        tvappname=findViewById(R.id.tvappname);
        tvissuererror=findViewById(R.id.tvissuererror);
        applogo=findViewById(R.id.applogo);
        lvissuerlist=findViewById(R.id.lvissuerlist);
        // The user's name comes from the login preferences and is empty when absent.
        tvusername.setText(Global.loginPref.getString("name",""));

        tvopen.setTypeface(global.typefacenormal);
        tvcompleted.setTypeface(global.typefacenormal);
        tvclosed.setTypeface(global.typefacenormal);
        tvall.setTypeface(global.typefacenormal);
        tvopencount.setTypeface(global.typefacenormal);
        tvcompletedcount.setTypeface(global.typefacenormal);
        tvclosedcount.setTypeface(global.typefacenormal);
        tvallcount.setTypeface(global.typefacenormal);
        tvwelcome.setTypeface(global.typefacenormal);
        tvusername.setTypeface(global.typefacebold);
        tvappname.setTypeface(global.typefacebold);


        layoutopenissues = (LinearLayout)findViewById(R.id.layoutopenissues);
        layoutcomplete = (LinearLayout)findViewById(R.id.layoutcomplete);
        layoutclosed = (LinearLayout)findViewById(R.id.layoutclosed);
        layoutall = (LinearLayout)findViewById(R.id.layoutall);

        issuerburger = (RelativeLayout)findViewById(R.id.issuerburger);

        ivallissuesico=findViewById(R.id.ivallissuesico);
        ivclosedissuesico=findViewById(R.id.ivclosedissuesico);
        ivcompletedissuesico=findViewById(R.id.ivcompletedissuesico);
        ivopenissuesico=findViewById(R.id.ivopenissuesico);

        /*Click listener*/
        layoutopenissues.setOnClickListener(Clicllistener);
        layoutcomplete.setOnClickListener(Clicllistener);
        layoutclosed.setOnClickListener(Clicllistener);
        layoutall.setOnClickListener(Clicllistener);

        tvappname.setTypeface(global.typefacebold);

        // Branding is chosen by the app_name string resource. Two names show the logo image, and
        // the second of those swaps in another drawable. Two others hide the logo and show fixed
        // header text. Any other name keeps the layout's defaults.
        if(getResources().getString(R.string.app_name).equals("Pazo"))
        {
            tvappname.setVisibility(View.GONE);
            applogo.setVisibility(View.VISIBLE);
        }else if(getResources().getString(R.string.app_name).equals("VR Retailer"))
        {
            tvappname.setVisibility(View.GONE);
            applogo.setImageDrawable(getResources().getDrawable(R.drawable.vr_logo));
            applogo.setVisibility(View.VISIBLE);
        }else if(getResources().getString(R.string.app_name).equals("Tio"))
        {
            applogo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("tio");
        }else if(getResources().getString(R.string.app_name).equals("PeeCeee"))
        {
            applogo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setTextSize(26);
            tvappname.setText("PeeCeee");
        }
    }
    /*Highlights the selected tab*/

    void changeTabselectors(int tabtochange){
        /*Background change*/
        layoutopenissues.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
        tvopencount.setTextColor(getResources().getColor(R.color.white));
        tvopen.setTextColor(getResources().getColor(R.color.white));
        ivopenissuesico.setImageDrawable(getResources().getDrawable(R.drawable.open_issues));

        layoutcomplete.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
        tvcompleted.setTextColor(getResources().getColor(R.color.white));
        tvcompletedcount.setTextColor(getResources().getColor(R.color.white));
        ivcompletedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.completed_issues));

        layoutclosed.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
        tvclosedcount.setTextColor(getResources().getColor(R.color.white));
        tvclosed.setTextColor(getResources().getColor(R.color.white));
        ivclosedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.closed_issues));

        layoutall.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
        tvallcount.setTextColor(getResources().getColor(R.color.white));
        tvall.setTextColor(getResources().getColor(R.color.white));
        ivallissuesico.setImageDrawable(getResources().getDrawable(R.drawable.all_issues));

        // Every tab was reset to the unselected look above, and this switch highlights just the
        // chosen one. A value outside 0 to 3 leaves all four unselected.
        switch (tabtochange)
        {
            case 0:
                layoutopenissues.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
                tvopencount.setTextColor(getResources().getColor(R.color.orangeissues));
                tvopen.setTextColor(getResources().getColor(R.color.orangeissues));
                ivopenissuesico.setImageDrawable(getResources().getDrawable(R.drawable.open_issues_after));
                break;

            case 1:
                layoutcomplete.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
                tvcompleted.setTextColor(getResources().getColor(R.color.ticketcompleted));
                tvcompletedcount.setTextColor(getResources().getColor(R.color.ticketcompleted));
                ivcompletedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.completed_issues_after));
                break;

            case 2:
                layoutclosed.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
                tvclosedcount.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                tvclosed.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                ivclosedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.closed_issues_after));
                break;

            case 3:
                layoutall.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
                tvallcount.setTextColor(getResources().getColor(R.color.ticketreopen));
                tvall.setTextColor(getResources().getColor(R.color.ticketreopen));
                ivallissuesico.setImageDrawable(getResources().getDrawable(R.drawable.all_issues_after));
                break;
        }
    }

    /*Loading open, completed and all tabs data*/
    public void loadIssueApi() {
        // Body fields are siteId, apiKey and issueTypeId. A JSONException while building is only
        // logged, and the request is still sent with whatever was already put.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", global.getSiteId());
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // This call passes the activity as context, while the closed-issue request passes the
        // application context.
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getRaisedIssues), DashboardIssuer.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a status of exactly "1" is handled, since matches tests the whole string.
                // The raw array is cached under "issuerissues" before parsing so the next launch
                // can rebuild from it. Any other status leaves the lists and the cache as they
                // were.
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        Global.appPref.edit().putString("issuerissues",response.optJSONArray("issues").toString()).commit();
                        prepareIssueList(response.optJSONArray("issues"));
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // On 401 an analytics event is logged and deleteAllRecords is called. Other
                // failure codes are ignored, and the current lists stay on screen.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials issues api", "Dashboard issuer page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    void prepareIssueList(JSONArray jsonArrayIssues){
        // Each parse builds fresh lists. The closed list is left alone because it comes from its
        // own request.
        openIssueslist = new ArrayList<>();
        completedIssueslist = new ArrayList<>();
        allIssuelist = new ArrayList<>();

        duedatemap = new HashMap<String, String>();

        // Timeline labels not listed here map to null, and that null is passed on to addIssue as
        // the due code.
        duedatemap.put("Due Tomo","tom");
        duedatemap.put("Due Today","today");
        duedatemap.put("Overdue","overdue");
        duedatemap.put("No Due Date","nodate");
        duedatemap.put("Due Later Date","laterdate");

        try{
            JSONObject jsonCommentsobj;
            int arraylenoflocation = jsonArrayIssues.length();
            for (int i = 0; i < arraylenoflocation; i++) {
                jsonCommentsobj = new JSONObject();
                jsonCommentsobj = jsonArrayIssues.getJSONObject(i);
                // Open or Reopened goes to the open list; Completed, Deferred or Duplicate goes to
                // the completed list; every item is also added to the all list. Example: statuses
                // Open, Duplicate and Closed give open 1, completed 1, all 3, with Closed only in
                // "all". A failing item is swallowed, which skips the rest of that item, including
                // its all-list add, while the loop goes on.
                try {
                    if (jsonCommentsobj.optString("statusLabel").equals("Open") ||
                            jsonCommentsobj.optString("statusLabel").equals("Reopened")) {
                           loadAppropriateList(0,jsonCommentsobj);
                    } else if (jsonCommentsobj.optString("statusLabel").equals("Completed") || jsonCommentsobj.optString("statusLabel").equals("Deferred")
                            || jsonCommentsobj.optString("statusLabel").equals("Duplicate")) {
                        loadAppropriateList(1,jsonCommentsobj);
                    }

                    loadAppropriateList(3,jsonCommentsobj);
                } catch (Exception e) {

                }
            }
            // Counts are stored under site-prefixed keys, so site "7" writes
            // "7openissuescountissuer". loadtabcounts then reads all four back; the closed count
            // comes from the last closed parse, or "0".
            tabcountsprefs.edit().putString(currentSiteId+"openissuescountissuer", ""+openIssueslist.size()).commit();
            tabcountsprefs.edit().putString(currentSiteId+"completedissuescountissuer", ""+completedIssueslist.size()).commit();
            tabcountsprefs.edit().putString(currentSiteId+"allissuescountissuer", ""+allIssuelist.size()).commit();
            loadtabcounts();

            // Comparing o2 to o1 sorts each list in descending order of getLastrecentactivity. A
            // null activity value would throw here, and the outer catch handles only
            // JSONException.
            Collections.sort(openIssueslist, new Comparator<Issues>() {
                @Override
                public int compare(Issues o1, Issues o2) {
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                }
            });

            Collections.sort(completedIssueslist, new Comparator<Issues>() {
                @Override
                public int compare(Issues o1, Issues o2) {
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                }
            });

            Collections.sort(allIssuelist, new Comparator<Issues>() {
                @Override
                public int compare(Issues o1, Issues o2) {
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }

        // Only a tab fed by this method is redrawn. Tab 2 is left to prepareClosedIssueList, so
        // the closed view is not replaced when the other response arrives.
        if(tabselected ==  0){
            loadMyIssues(openIssueslist,"tabopen");
        }else if(tabselected == 1){
            loadMyIssues(completedIssueslist,"tabcompleted");
        }else if(tabselected == 3){
            loadMyIssues(allIssuelist,"taball");
        }
    }

    /**
     * Reads the four counts for the current site, defaulting to "0". Both prepare methods call it,
     * so each one refreshes all four labels, not just its own.
     */
    void loadtabcounts(){
        tvopencount.setText(tabcountsprefs.getString(currentSiteId + "openissuescountissuer", "0"));
        tvcompletedcount.setText(tabcountsprefs.getString(currentSiteId + "completedissuescountissuer", "0"));
        tvclosedcount.setText(tabcountsprefs.getString(currentSiteId + "closedissuescountissuer", "0"));
        tvallcount.setText(tabcountsprefs.getString(currentSiteId + "allissuescountissuer", "0"));
    }

    /**
     * tabcheck picks the target list, and each entry is built by global.addIssue with a due code
     * and "assign". Cases 0, 1 and 3 map the item's timeline through duedatemap, while case 2
     * always passes "tom". Cases 0, 1 and 3 need prepareIssueList to have created their lists, and
     * case 2 needs prepareClosedIssueList.
     */
    void loadAppropriateList(int tabcheck, JSONObject jsonobj){

        switch (tabcheck){
            case 0:
                openIssueslist.add(global.addIssue(jsonobj,duedatemap.get(jsonobj.optString("timeline")),"assign"));
                break;

            case 1:
                completedIssueslist.add(global.addIssue(jsonobj,duedatemap.get(jsonobj.optString("timeline")),"assign"));
                break;

            case 2:
                closedissuelist.add(global.addIssue(jsonobj,"tom","assign"));
                break;

            case 3:
                allIssuelist.add(global.addIssue(jsonobj,duedatemap.get(jsonobj.optString("timeline")),"assign"));
                break;
        }
    }

    public void loadMyIssues(List<Issues> issueslist,String calledfrom){

        // calledfrom is only logged. For a null or empty list, the message is built from the
        // noissueshere string with the word returned by Global.globalization("issues"). The
        // adapter is still replaced, so old rows disappear.
        Log.i("calledfrom",calledfrom);
        if(issueslist==null || issueslist.size() ==0){
            tvissuererror.setVisibility(View.VISIBLE);
            tvissuererror.setText(String.format(getResources().getString(R.string.noissueshere), Global.globalization("issues")));
        }else{
            tvissuererror.setVisibility(View.GONE);
        }
        lvissuerlist.removeAllViewsInLayout();
        // A new adapter is made on every call. Its constructor copies the list into adapterlistv,
        // which is what the click handler reads.
        iadapter = new IssuesAdapter(issueslist);
        lvissuerlist.setAdapter(iadapter);
    }

    public void loadClosedIssueApi() {
        // Same body as loadIssueApi, sent to the closed-issue endpoint.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", global.getSiteId());
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("issueTypeId", global.getIssueTypeId());

        } catch (JSONException e) {
            e.printStackTrace();

        }
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.closedIssueLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("closedresponse",""+response);
                String status = response.optString("status");
                if (status != null) {

                    // Status "1" caches and parses the array. Status "0" caches an empty array and
                    // clears the closed list, so its count drops to zero. Any other status changes
                    // nothing.
                    if (status.matches("1")) {

                        Global.appPref.edit().putString("issuerclosedissues",response.optJSONArray("issues").toString()).commit();

                        prepareClosedIssueList(response.optJSONArray("issues"));
                    } else if (status.matches("0")) {

                        Global.appPref.edit().putString("issuerclosedissues",""+(new JSONArray())).commit();
                        prepareClosedIssueList(new JSONArray());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // On 401 only deleteAllRecords runs, with no analytics event, unlike the
                // open-issue request.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    void prepareClosedIssueList(JSONArray jsonArrayClosedIssue){
        // Rebuilt on each call. Every item goes through case 2, and a failing item is skipped. The
        // count is stored under the site-prefixed closed key, the list is sorted by descending
        // getLastrecentactivity, and the view is redrawn only when tab 2 is showing.
        closedissuelist = new ArrayList<>();
        try{
            JSONObject jsonIssueobj;
            int arraylenofclosedissue = jsonArrayClosedIssue.length();
            for (int i = 0; i < arraylenofclosedissue; i++) {
                jsonIssueobj = new JSONObject();
                jsonIssueobj = jsonArrayClosedIssue.getJSONObject(i);
                try {
                    loadAppropriateList(2,jsonIssueobj);
                }catch (Exception e) {
                }
            }
            tabcountsprefs.edit().putString(currentSiteId+"closedissuescountissuer", ""+closedissuelist.size()).commit();
            loadtabcounts();
            Collections.sort(closedissuelist, new Comparator<Issues>() {
                @Override
                public int compare(Issues o1, Issues o2) {
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(tabselected == 2){
            loadMyIssues(closedissuelist,"tabclosedfromcloselist");
        }
    }

    /**
     * The list adapter reads from the outer field adapterlistv rather than a field of its own.
     * Creating a new adapter therefore changes the list that the click handler and any older
     * adapter see.
     */
    public class IssuesAdapter extends BaseAdapter {

        private LayoutInflater inflater;


        /**
         * A null list gives an empty adapter with zero rows.
         */
        public IssuesAdapter(List<Issues> issues) {
            adapterlistv = new ArrayList<Issues>();
            if (issues != null) {
                adapterlistv.addAll(issues);
            }
        }

        @Override
        public int getCount() {
            return adapterlistv.size();
        }

        @Override
        public Object getItem(int position) {

            return adapterlistv.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are just positions, so they are not stable across list reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The inflater is fetched once per adapter. A view passed in by the ListView is
            // reused; otherwise a row is inflated from dashrowissues.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dashrowissues, null);

            TextView tvone = (TextView) convertView.findViewById(R.id.tvone);
            TextView tvthree = (TextView) convertView.findViewById(R.id.tvthree);
            TextView tvfour = (TextView) convertView.findViewById(R.id.tvfour);
            TextView tvtwo = (TextView) convertView.findViewById(R.id.tvtwo);
            ImageView ivPrio =(ImageView) convertView.findViewById(R.id.ivPrio);

            tvone.setTypeface(global.typefacenormal);
            tvthree.setTypeface(global.typefacenormal);
            tvfour.setTypeface(global.typefacenormal);
            tvtwo.setTypeface(global.typefacenormal);

            // Colors and icon follow tabselected at the moment the row is drawn. The closed tab
            // also hides tvtwo.
            if(tabselected == 0){
                tvfour.setTextColor(getResources().getColor(R.color.orangeissues));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
            }else if(tabselected == 1){
                tvfour.setTextColor(getResources().getColor(R.color.ticketcompleted));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_completed_row));
            }else if(tabselected == 2){
                tvfour.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_closed_row));
                tvtwo.setVisibility(View.GONE);
            }else if(tabselected == 3){
                // In the all tab the look follows each issue's own status: Open, Reopened,
                // Duplicate or Deferred get the open look, Completed the completed look, Closed
                // the closed look. Any other status keeps what the inflated or reused view already
                // had. Duplicate and Deferred sit in the completed list, yet get the open look
                // here.
                if(adapterlistv.get(position).getstatus().equals("Open") || adapterlistv.get(position).getstatus().equals("Reopened") || adapterlistv.get(position).getstatus().equals("Duplicate") || adapterlistv.get(position).getstatus().equals("Deferred")){
                    tvfour.setTextColor(getResources().getColor(R.color.orangeissues));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
                }else if(adapterlistv.get(position).getstatus().equals("Completed")){
                    tvfour.setTextColor(getResources().getColor(R.color.ticketcompleted));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_completed_row));
                }else if(adapterlistv.get(position).getstatus().equals("Closed")){
                    tvfour.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_closed_row));

                }
            }


            // tvone shows who raised the issue, tvthree its name and tvfour its department; tvtwo
            // holds the due text set below.
            tvtwo.setTextColor(getResources().getColor(R.color.textColor));
            tvone.setTextColor(getResources().getColor(R.color.textColor));
            tvthree.setTextColor(getResources().getColor(R.color.labelColor));

                tvone.setText(adapterlistv.get(position).getRaisedby());
                tvthree.setText(adapterlistv.get(position).getIssueName());
                tvfour.setText(adapterlistv.get(position).getDepartment());
            // Overdue issues show the number of days instead of the due date
            if(adapterlistv.get(position).getSection().matches("Overdue") ||
                    adapterlistv.get(position).getSection().matches("Your Overdue Issues")){
                // matches with these plain labels is an exact comparison. Overdue rows pass the
                // actual due date to getNoOfDays, and all other rows show the stored due date text
                // as it is.
                tvtwo.setText(global.getNoOfDays(adapterlistv.get(position).getActualDueDate()));
            }else{
                tvtwo.setText(adapterlistv.get(position).getDuedate());
            }

            return convertView;
        }

    }
}
