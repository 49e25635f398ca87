/*
 * Shows a multi-site dashboard with header totals read from a counts preferences store, and three
 * tabs (sites, site groups and departments). Each tab is a searchable list whose rows give counts
 * of schedules, review pending, flags, open issues, missed, ad hoc and submitted late. onCreate
 * binds the views, builds a three-day date strip and calls LoadSites. LoadSites shows the counts
 * cached in the local database and then asks the server for the selected day through
 * getMultiSIteData; LoadandUpdateUI replaces the stored rows on a worker thread and rebuilds the
 * showing tab. Group and department lists are built on worker threads and handed back through
 * mHandler, whose runnables install a fresh adapter and swap that tab's search watcher. Tapping a
 * count opens the matching report screen directly, or, when global.getSiteIdnew() returns no,
 * first stores the site and loads its settings on a worker thread behind a blocking dialog.
 */
package com.velranex.trackd.Activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.DataModels.DeptGroupData;
import com.velranex.trackd.DataModels.Sitegroupdata;
import com.velranex.trackd.DataModels.Sites;
import com.velranex.trackd.DataModels.multisitemodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are views bound once in onCreate. The rest is state the UI thread shares with worker
 * threads: multisitemap, grouplist and deptgrouplist are written on threads started by the tab
 * clicks or by LoadandUpdateUI. The adapters read them once the results are posted back through
 * mHandler or runOnUiThread.
 */
public class MultiSiteDashboard extends AppCompatActivity {
    RelativeLayout burgerlayout,backlayout,searchlayout,searchlayoutmain,layoutdept,clearsearch;
    RingProgressBar mRingProgressBar1 ;
    Global global;
    /**
     * Value the ring and the percentage label count up to. loadallcounts sets it to 0, and
     * myhandler raises it by one per accepted message, stopping at 100.
     */
    int progress;
    /**
     * Run counter for the count-up animation. Each loadallcounts call increments it and tags its
     * messages with the new value, and myhandler acts only on messages whose tag equals the
     * current value. A second call made while the first is still counting therefore stops the
     * first run from moving progress any further.
     */
    int countgeneration;
    RelativeLayout layoutallsites,layoutgroups;
    TextView tvappname,tvtodaystotalpercentage,tvrp,tvoi,tvflags,tvsites,tvgroups;
    TextView tvreviewpendingmain, tvpending,tvopenissuemain,tvflagsmain,tvschedulestag,tvdepttab;
    ImageView ivpazologo;
    EditText etfiltermessagetab;
    /**
     * True while the search bar replaces the logo bar. The search button acts only while it is
     * false, so a second tap does not clear the field again; the back button sets it false.
     */
    boolean flag;
    LinearLayout siteshighlight,grouphighlight,depthighlight;
    /**
     * Watcher most recently built by LoadSitesData, mUpdateResults or mUpdateDeptResults. Each of
     * them copies it into its own tab field below right after attaching it, so the next reload of
     * that tab can find and remove it.
     */
    private TextWatcher mSearchTw;
    /**
     * One watcher per tab. A loader removes only its own tab's previous watcher before attaching a
     * new one, so the watchers of the other tabs stay attached. Once all three tabs have loaded,
     * each keystroke in the search field filters the site, group and department lists together,
     * and reloading one tab never stacks a second watcher for that tab.
     */
    private TextWatcher mSitesSearchTw,mGroupsSearchTw,mDeptSearchTw;
    /**
     * Rows currently shown by SiteAdapter. The adapter's constructor sets it to the full list, and
     * its filter's publishResults replaces it with the filtered list, so getCount, getItem and the
     * row click handlers all read whatever was published last.
     */
    private ArrayList<Sites> departments;
    SiteAdapter adaptr;
    RelativeLayout logobar;
    LinearLayout laydateleft, laydatemid, laydateright;
    TextView tvleftdate, tvmiddate, tvrightdate,tverrortabs,tvadhoccount,tvmissedcount;
    private TextSwitcher tvleftswitcher, tvrightswitcher;
    /**
     * Selected day in the Global.mobtimeFormat7 pattern, as shown in the middle switcher. The
     * server request and the report intents convert it to Global.mobtimeFormat5 first; only the
     * date arrows and the date dialog change it after onCreate.
     */
    String selecteddate;
    double percentage;
    /**
     * Set by a department child row's open-issue tap just before loadsettingsTabs.
     * activityTransition2 reads it to add the department extras and then resets it, so the extras
     * are not carried into a later open-issue tap from another tab.
     */
    boolean openIssueFromDeptTab=false;
    /**
     * Department id paired with openIssueFromDeptTab, taken from the plain tag of the tapped child
     * row.
     */
    String deptidfromDeptTab;
    private TextSwitcher tvswitchermid;
    TextView tvad,tvmissed;
    /**
     * Text form of whatever getcurrentuserSiteIds returns. Site ids are checked against it with
     * String.contains, which is a substring test on the whole text, not a lookup in a collection.
     */
    String siteIdsofuser;
    ExpandableListView lvExp;
    SharedPreferences loginprefs;
    ProgressDialog dialog;
    ArrayList<HashMap<String,String>> sitegrouplist;
    ArrayList<HashMap<String,String>> sitemap;
    /**
     * Per-site count models keyed by site id, read from the local database. LoadSites fills it
     * before the first list is built, and LoadandUpdateUI reloads it after storing a new server
     * response. The site rows, the group totals and the group child rows all take their counts
     * from it.
     */
    HashMap<String, multisitemodel> multisitemap;
    /**
     * Site rows keyed by site id, loaded by loadsitegroupsdata; the expanded group rows take each
     * child site's name from it.
     */
    HashMap<String, HashMap<String,String>> SitesHashmap;

    ListView lvsites,groupslistview,Deptlistview;
    SiteGroupsAdapter groupsadapter;
    MultiSiteDeptAdapter deptsadaptr;
    ArrayList<DeptGroupData> deptgrouplist;
    ArrayList<Sitegroupdata> grouplist;
    ArrayList<Sites> sitenames;
    /**
     * Site filter for LoadSitesData. The literal Allsites lets every site through; any other value
     * keeps only the sites whose id occurs in it as a substring.
     */
    String sitelist="Allsites";
    /**
     * Position of the expanded row, shared by the group and department adapters. A row is drawn
     * expanded when its position equals this field. The group tab click, a second tap on the open
     * row and the rebuild check in getView reset it to 7899, the value this class uses when no row
     * is open.
     */
    int lastselectedsitegroup=7899;
    /**
     * Which of the three tab codes below is showing. LoadandUpdateUI reads it on its worker thread
     * to decide which list to rebuild after new server data has been stored.
     */
    int selectedtab;
    int AllSites=0;
    int Sitegroups=1;
    int Dept=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below; a lookup made earlier
        // returns null.
        setContentView(R.layout.activity_multi_site_dashboard);

        logobar=(RelativeLayout)findViewById(R.id.logobar);
        backlayout=(RelativeLayout)findViewById(R.id.backlayout);
        searchlayout=(RelativeLayout)findViewById(R.id.searchlayout);
        searchlayoutmain=(RelativeLayout)findViewById(R.id.searchlayoutmain);
        layoutdept=(RelativeLayout)findViewById(R.id.layoutdept);
        // Global is built before the first setTypeface call, because every typeface used in this
        // class comes from it.
        global = new Global(this);
        tvappname = (TextView) findViewById(R.id.tvappname);
        ivpazologo = (ImageView) findViewById(R.id.ivpazologo);
        tvappname.setTypeface(global.typefacebold);
        lvsites=(ListView)findViewById(R.id.siteslistview);
        groupslistview=(ListView)findViewById(R.id.groupslistview);
        Deptlistview=(ListView)findViewById(R.id.Deptlistview);
        layoutallsites=(RelativeLayout)findViewById(R.id.layoutallsites);
        layoutgroups=(RelativeLayout)findViewById(R.id.layoutgroups);
        mRingProgressBar1 =(RingProgressBar)findViewById(R.id.pb);
        tvtodaystotalpercentage=(TextView)findViewById(R.id.tvtodaystotalpercentage);
        etfiltermessagetab=(EditText)findViewById(R.id.etmsgtab);
        siteshighlight=(LinearLayout)findViewById(R.id.siteshighlight);
        grouphighlight=(LinearLayout)findViewById(R.id.grouphighlight);
        depthighlight=(LinearLayout)findViewById(R.id.depthighlight);
        burgerlayout=(RelativeLayout)findViewById(R.id.burgerlayout);

        tvreviewpendingmain= (TextView) findViewById(R.id.tvreviewpendingmain);
        tvpending= (TextView) findViewById(R.id.tvpending);
        tvopenissuemain= (TextView) findViewById(R.id.tvopenissuemain);
        tvflagsmain= (TextView) findViewById(R.id.tvflagsmain);
        tvschedulestag= (TextView) findViewById(R.id.tvschedulestag);
        tvdepttab= (TextView) findViewById(R.id.tvdept);
        tvrp= (TextView) findViewById(R.id.tvrp);
        tvoi= (TextView) findViewById(R.id.tvoi);
        tvflags= (TextView) findViewById(R.id.tvflags);
        tvtodaystotalpercentage= (TextView) findViewById(R.id.tvtodaystotalpercentage);
        tvsites= (TextView) findViewById(R.id.tvsites);
        tvgroups= (TextView) findViewById(R.id.tvgroups);
        tverrortabs= (TextView) findViewById(R.id.tverrortabs);
        tvad=(TextView)findViewById(R.id.tvad);
        tvmissed=(TextView)findViewById(R.id.tvmissed);
        tvmissedcount=(TextView)findViewById(R.id.tvmissedcount);
        tvadhoccount=(TextView)findViewById(R.id.tvadhoccount);

        tvreviewpendingmain.setTypeface(global.typeface);
        tvpending.setTypeface(global.typeface);
        tvopenissuemain.setTypeface(global.typeface);
        tvad.setTypeface(global.typeface);
        tvmissed.setTypeface(global.typeface);
        tvmissedcount.setTypeface(global.typefacenormal);
        tvadhoccount.setTypeface(global.typefacenormal);
        tvschedulestag.setTypeface(global.typefacenormal);
        tvflagsmain.setTypeface(global.typeface);
        tvrp.setTypeface(global.typefacenormal);
        tvoi.setTypeface(global.typefacenormal);
        tvflags.setTypeface(global.typefacenormal);
        tvtodaystotalpercentage.setTypeface(global.typefacenormal);
        tvsites.setTypeface(global.typefacenormal);
        tvgroups.setTypeface(global.typefacenormal);

        laydateright=(LinearLayout)findViewById(R.id.laydateright);
        laydateleft=(LinearLayout)findViewById(R.id.laydateleft);
        laydatemid=(LinearLayout)findViewById(R.id.laydatemid);
        tvleftswitcher=(TextSwitcher)findViewById(R.id.tvleftswitcher);
        tvswitchermid=(TextSwitcher)findViewById(R.id.tvmiddate2);
        tvrightswitcher=(TextSwitcher)findViewById(R.id.tvrightswitcher);
        // Starts on today's date. It must be set before LoadDateSelector, which shows it and its
        // neighbours, and before LoadSites, whose server request sends it.
        selecteddate=Global.getCurrTimeFormat(Global.mobtimeFormat7);

        tvschedulestag.setText(String.format("%1$s",Global.globalization(getResources().getString(R.string.Schedules))));
        tvflagsmain.setText(String.format("%1$s",Global.globalization(getResources().getString(R.string.Flags))));
        tvdepttab.setText(String.format("%1$s",Global.globalization(getResources().getString(R.string.department))));
        tvgroups.setText(String.format("%1$s",Global.globalization("Site Groups")));

        // The app_name resource decides the header. The first name shows the logo image and hides
        // the text title; the next three hide the logo and put a short text title in its place. A
        // name that matches none of them leaves both views as the layout declares them.
        if (getResources().getString(R.string.app_name).equals("Pazo")) {
            tvappname.setVisibility(View.GONE);
            ivpazologo.setVisibility(View.VISIBLE);
        } else if (getResources().getString(R.string.app_name).equals("VR Retailer")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("VR");
        } else if (getResources().getString(R.string.app_name).equals("Tio")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("tio");
        } else if (getResources().getString(R.string.app_name).equals("TrakdInternal")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("Trakd.in");
        }


        // A standalone check run after the chain above. When app_name matches this value, it also
        // hides the logo and sets the text title.
        if (getResources().getString(R.string.app_name).equals("PeeCeee")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText("PeeCeee");
        }


        // Installs the three switchers' view factories before their first setText call, which
        // happens inside LoadDateSelector itself. A TextSwitcher needs its factory in place before
        // it can show text.
        LoadDateSelector();
        lvExp=(ExpandableListView)findViewById(R.id.lvExp);
        clearsearch=(RelativeLayout) findViewById(R.id.clearsearch);
        // The OpenIssue string is a format pattern; its placeholder receives what
        // Global.globalization returns for Issues.
        tvopenissuemain.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));

        // Fills the sites tab from the database and starts the server refresh. LoadSites sets
        // selectedtab to AllSites, which is what LoadandUpdateUI checks when the response comes
        // back.
        LoadSites();
        sitelist="Allsites";
        layoutallsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sites tab only switches visibility here. Its list is rebuilt by LoadSites at
                // start and by LoadandUpdateUI after each server response, not on this click.
                selectedtab=AllSites;
                lvsites.setVisibility(View.VISIBLE);
                groupslistview.setVisibility(View.GONE);
                Deptlistview.setVisibility(View.GONE);

                siteshighlight.setVisibility(View.VISIBLE);
                depthighlight.setVisibility(View.GONE);
                grouphighlight.setVisibility(View.GONE);
                tverrortabs.setVisibility(View.GONE);
            }
        });

        layoutgroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the expanded position first means the rebuilt group list starts with
                // every row closed.
                selectedtab=Sitegroups;
                tverrortabs.setVisibility(View.GONE);
                lastselectedsitegroup=7899;
                groupslistview.setVisibility(View.VISIBLE);
                lvsites.setVisibility(View.GONE);
                Deptlistview.setVisibility(View.GONE);

                siteshighlight.setVisibility(View.GONE);
                depthighlight.setVisibility(View.GONE);
                grouphighlight.setVisibility(View.VISIBLE);

                // Group totals are summed from database rows on a worker thread.
                // loadsitegroupsdata posts mUpdateResults to mHandler, so the adapter is installed
                // on the UI thread.
                new Thread(new Runnable() {
                    public void run()
                    {loadsitegroupsdata();
                    }}).start();
            }
        });

        layoutdept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lastselectedsitegroup is not reset here; the department adapter reads the same
                // field as the group adapter.
                selectedtab=Dept;
                tverrortabs.setVisibility(View.GONE);
                Deptlistview.setVisibility(View.VISIBLE);
                groupslistview.setVisibility(View.GONE);
                lvsites.setVisibility(View.GONE);

                siteshighlight.setVisibility(View.GONE);
                grouphighlight.setVisibility(View.GONE);
                depthighlight.setVisibility(View.VISIBLE);

                // Department rows are read from the database on a worker thread and handed back to
                // the UI thread as mUpdateDeptResults.
                new Thread(new Runnable() {
                    public void run()
                    {loadDeptdata();
                    }}).start();
            }
        });

        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires every attached watcher with empty text. That hides the
                // clear button and restores each filtered list to its full contents before the
                // keyboard is requested.
                if(flag==false){
                    flag=true;
                    logobar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    etfiltermessagetab.setText("");
                    etfiltermessagetab.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etfiltermessagetab, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the search bar also clears the field, so the lists do not stay filtered
                // once the logo bar is back.
                flag=false;
                logobar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
                etfiltermessagetab.setText("");
            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs the attached watchers, which hide this button as well.
                // Hiding it here too covers the case where no watcher is attached yet.
                etfiltermessagetab.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Created during field initialisation on the thread that constructs the activity, the main
     * thread. Runnables posted from the loader threads therefore run on the main looper, where
     * touching views is allowed.
     */
    final Handler mHandler = new Handler();
    /**
     * Runs on the UI thread after loadsitegroupsdata. It refreshes the header totals first, then
     * either shows the empty message or installs a fresh SiteGroupsAdapter over the new grouplist.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            loadallcounts();
            // Size 1 means the list holds only the blank placeholder added at index 0 by
            // loadsitegroupsdata, so no group has a permitted site with counts.
            if(grouplist.size()==1){
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText("No Site Groups found");
                groupslistview.setVisibility(View.GONE);
            }else {
                groupslistview.setVisibility(View.VISIBLE);
                // filter site groups by the search text.
                mSearchTw = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // The clear button shows while any text is left and hides when the field
                        // is empty.
                        if (charSequence.length() > 0) {
                            clearsearch.setVisibility(View.VISIBLE);
                        } else if (charSequence.length() == 0) {
                            clearsearch.setVisibility(View.GONE);
                        }
                        groupsadapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                // A new adapter is built on every reload, so its filter searches the new list
                // rather than the list of an earlier load.
                groupsadapter = new SiteGroupsAdapter(MultiSiteDashboard.this, grouplist);
                groupslistview.setAdapter(groupsadapter);
                tverrortabs.setVisibility(View.GONE);
                // Removing the previous groups watcher first keeps a single groups watcher
                // attached however many times the tab is opened. The new watcher is saved so the
                // next reload can remove it.
                etfiltermessagetab.removeTextChangedListener(mGroupsSearchTw);
                mGroupsSearchTw=mSearchTw;
                etfiltermessagetab.addTextChangedListener(mSearchTw);
            }
        }
    };

    /**
     * Builds one Sitegroupdata per site group by summing the counts in multisitemap over the
     * group's sites. A site counts only when it has a count model, its id occurs in siteIdsofuser
     * and global.sitesmap holds it; a group with no such site is left out. The method is
     * synchronized because the group tab click and LoadandUpdateUI can each run it on a separate
     * worker thread.
     */
    synchronized void loadsitegroupsdata(){
        SitesHashmap=global.trakdDB.getSitesHashmap();
        Log.i("hashmaplength",""+SitesHashmap.size());
        sitegrouplist = global.trakdDB.getSiteGroups();
        // A local list shadows the field while it is being built. The field is replaced only at
        // the end, so the UI never sees a half-filled list.
        ArrayList<Sitegroupdata> grouplist=new ArrayList<>();
        // Blank placeholder at index 0. The adapters hide position 0 when its name is empty, and
        // the group filter puts a new one at the start of every filtered list.
        Sitegroupdata sitgrpdta=new Sitegroupdata();
        sitgrpdta.setGroupname("");
        grouplist.add(sitgrpdta);
        for(int i=0;i<sitegrouplist.size();i++){
            Sitegroupdata sitgrpdta1=new Sitegroupdata();
            sitgrpdta1.setGroupname(sitegrouplist.get(i).get("name"));
            int todaychecklistcount=0,schedulepercent=0,reviewpendingcount=0,openissuescount=0,flagscount=0,missedcount=0,adhoccount=0,submittedlatecount=0;
            // loop thru list of sites
            boolean flag=false;
            try {
                // The group's site ids arrive as a JSON array string. When parsing fails here, the
                // catch below leaves flag false and the group is skipped. The parsed array is kept
                // on the group so the expanded row can list its sites later.
                JSONArray sitearrGlobal = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitgrpdta1.setSitesarray(sitearrGlobal);
                for(int j=0;j<sitearrGlobal.length();j++){
                    if(multisitemap.get(sitearrGlobal.optString(j))!=null) {
                        multisitemodel msm = multisitemap.get(sitearrGlobal.optString(j));
                        // The expanded group row applies the same two checks to decide which child
                        // rows it shows, so the group totals and the listed sites cover the same
                        // sites.
                        if (siteIdsofuser.contains(msm.getSiteid())&&global.sitesmap.containsKey(sitearrGlobal.optString(j))) {
                            flag = true;
                            todaychecklistcount = todaychecklistcount + msm.getTotalToday();
                            schedulepercent = schedulepercent + msm.getTotalScheduleSubmitted();
                            flagscount = flagscount + msm.getTotalFlagRaised();
                            reviewpendingcount = reviewpendingcount + msm.getTotalReviewPending();
                            openissuescount = openissuescount + msm.getTotalIssueOpened();
                            adhoccount = adhoccount + msm.getTotaladhoc();
                            missedcount = missedcount + msm.getTotalMissed();
                            submittedlatecount = submittedlatecount + msm.getTotalsubmittedlate();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(flag){
                sitgrpdta1.setFlags(""+flagscount);
                sitgrpdta1.setReviewpending(""+reviewpendingcount);
                sitgrpdta1.setOpenissues(""+openissuescount);
                sitgrpdta1.setAdhoc(""+adhoccount);
                sitgrpdta1.setMissed(""+missedcount);
                sitgrpdta1.setSubmittedlate(""+submittedlatecount);
                int calcpercentage=0;
                // Example: two sites with 10 scheduled today each and 4 and 3 submitted give 7 /
                // 20 * 100 = 35.0, stored as 35%. The cast truncates, so 2 of 3 gives 66. A group
                // with nothing scheduled today stays at 0% instead of dividing by zero.
                if(todaychecklistcount!=0){
                    try {
                        double percentage = ((double) schedulepercent / (double) todaychecklistcount) * 100;
                        calcpercentage = (int) percentage;
                    }catch (Exception e){}

                }
                sitgrpdta1.setSchedulespercentage(calcpercentage+"%");
                grouplist.add(sitgrpdta1);

            }
        }
        // Published only when complete; mUpdateResults reads this field on the UI thread.
        this.grouplist=grouplist;
        mHandler.post(mUpdateResults);
    }

    /**
     * Builds the department list from the database behind a blank placeholder at index 0, with no
     * per-user filtering here, and posts mUpdateDeptResults to install it on the UI thread. It
     * creates a new list each time instead of clearing the old one, so an adapter still holding
     * the old list is not changed under it.
     */
    void loadDeptdata(){
        deptgrouplist=new ArrayList<>();
        DeptGroupData deptgroupdta=new DeptGroupData();
        deptgroupdta.setGroupname("");
        deptgrouplist.add(deptgroupdta);
        deptgrouplist.addAll(global.trakdDB.getDeptData());
        mHandler.post(mUpdateDeptResults);
    }

    /**
     * Steps the ring and the percentage label up by one for each message of the latest count,
     * stopping at 100. It is
     * created on the main thread, so the counting thread in loadallcounts can send to it while the
     * view updates still happen on the UI thread.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: a run counting to 60 has reached 30 when loadallcounts runs again for 20.
            // progress resets to 0 and countgeneration moves on, so the 30 leftover messages of
            // the first run fail this check and the label ends at 20.
            if (msg.what == 0 && msg.arg1 == countgeneration) {
                // Capped at 100, so extra messages cannot push the ring past full.
                if (progress < 100) {
                    progress++;
                    tvtodaystotalpercentage.setText("" + progress);
                    mRingProgressBar1.setProgress(progress);
                }
            }
        }};

    // Declare our second callback.
    final Runnable mUpdateDeptResults = new Runnable() {
        // Runs on the UI thread after loadDeptdata. It follows the same steps as mUpdateResults
        // for departments, except that it does not refresh the header totals.
        public void run() {
            // Size 1 means the database gave no departments, leaving only the placeholder.
            if(deptgrouplist.size()==1){
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText("No Departments Found");
                Deptlistview.setVisibility(View.GONE);
            }
            else{
                Deptlistview.setVisibility(View.VISIBLE);
                // filter departments by the search text.
                mSearchTw = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.length() > 0) {
                            clearsearch.setVisibility(View.VISIBLE);
                        } else if (charSequence.length() == 0) {
                            clearsearch.setVisibility(View.GONE);
                        }
                        deptsadaptr.getFilter().filter(charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };

                // A fresh adapter per load, so its filter searches this list and not an earlier
                // one.
                deptsadaptr=new MultiSiteDeptAdapter(MultiSiteDashboard.this, deptgrouplist);
                Deptlistview.setAdapter(deptsadaptr);
                tverrortabs.setVisibility(View.GONE);
                // Same swap as in mUpdateResults: only this tab's previous watcher is removed, and
                // the new one is remembered for the next reload.
                etfiltermessagetab.removeTextChangedListener(mDeptSearchTw);
                mDeptSearchTw=mSearchTw;
                etfiltermessagetab.addTextChangedListener(mSearchTw);
            }
        }
    };


    /**
     * Tab codes passed to loadsettingsTabs, and switched on in activityTransition2.
     */
    final int schedulestab=1;
    final int ReviewPendingtab=2;
    final int FlagsTab=3;
    final int OpenIssueTab=4;
    final int MissedTab=5;
    final int Adhoctab=6;
    final int Submittedlatetab=7;
    /**
     * Makes siteId the current site, then opens the report screen for tab once the site's settings
     * are loaded. The site is saved in LoginPrefs, the blocking dialog is shown, and
     * LoadSettingsIndividualTab runs on a worker thread. loginprefs is only assigned in
     * LoadSitesData, so this must not run before the site list has been built.
     */
    void loadsettingsTabs(final String siteId, final int tab) {
        // Load Settings
        Global.DashboardProcessing=false;
        SharedPreferences.Editor editor = loginprefs.edit();
        try {
            // commit writes synchronously, so both values are stored before the settings load
            // starts on its thread.
            editor.putString("Site", siteId).commit();
            global.appPref.edit().putString("firstlogin", "true").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog cannot be cancelled; LoadSettingsIndividualTab dismisses it once the settings
        // load succeeds.
        displayDialog();
        new Thread(new Runnable() {
            public void run() {
                LoadSettingsIndividualTab(siteId,tab);
            }
        }).start();
    }

    /**
     * Enters the site straight away when the selected day is today. Both dates are compared as
     * strings in Global.mobtimeFormat5, so the selected date is converted first; any other day
     * goes through ChangeDialog.
     */
    void checkDateSelected(final String siteId){
        final String currentdate=Global.getCurrTimeFormat(Global.mobtimeFormat5);
        if(currentdate.equals(Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5))){
            loadsettings(siteId);
        }else{
            // Dialog Show
            ChangeDialog(siteId);
        }
    }

    /**
     * The dialog cannot be cancelled and has only an OK button, so it always ends in loadsettings
     * for the same site. It informs the user rather than offering a choice.
     */
    public void ChangeDialog(final String siteid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiSiteDashboard.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),Global.globalization("Checklist")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                loadsettings(siteid);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same steps as loadsettingsTabs, but the worker runs LoadSettings, which leads to
     * activityTransition1 and closes this screen instead of opening a report.
     */
    void loadsettings(final String siteid) {
        Global.DashboardProcessing=false;
        SharedPreferences.Editor editor = loginprefs.edit();
        try {
            editor.putString("Site", siteid).commit();
            global.appPref.edit().putString("firstlogin", "true").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        displayDialog();

        new Thread(new Runnable() {
            public void run() {
                LoadSettings(siteid);
            }
        }).start();
    }

    /**
     * Shows the header totals stored in the counts preferences, then animates the ring. Every
     * value falls back to 0 when its key is missing. schedulespercentage must hold an integer
     * string, because parseInt throws on anything else, such as 45.5 or 45%.
     */
    void loadallcounts(){
        SharedPreferences sharedPreferences=Global.getmultisitecountspref();
        tvtodaystotalpercentage.setText(sharedPreferences.getString("schedulespercentage","0")+"%");
        tvrp.setText(sharedPreferences.getString("reviewpending","0"));
        tvoi.setText(sharedPreferences.getString("openissues","0"));
        tvflags.setText(sharedPreferences.getString("flags","0"));
        tvmissedcount.setText(sharedPreferences.getString("missed","0"));
        tvadhoccount.setText(sharedPreferences.getString("adhoc","0"));
        final int completionpercentage=Integer.parseInt(sharedPreferences.getString("schedulespercentage","0"));
        // progress is reset and a new generation is taken before the counting thread starts.
        // myhandler then counts from 0 and drops the messages of any run still in flight.
        progress = 0;
        final int generation=++countgeneration;
        // Example for 40: the ring is set to 40 at once and the label reads 40%. The messages then
        // set progress to 1, 2 and so on up to 40, so the ring restarts from 1 and the label
        // counts 1 to 40 without the percent sign. For 0, both are set to 0 and the loop below
        // sends no messages.
        if(completionpercentage!=0) {
            mRingProgressBar1.setProgress(completionpercentage);
            if (completionpercentage == 0) {
                tvtodaystotalpercentage.setText("0");
            }
        }else{
            if(completionpercentage==0){
                mRingProgressBar1.setProgress(0);
                tvtodaystotalpercentage.setText("0");
            }
        }
        // One message every 10 ms for each percent, so 40% takes about 400 ms to count up. Each
        // message raises progress by 1 in myhandler, which ignores messages from an earlier run
        // and once progress reaches 100.
        new Thread(new Runnable() {
            public void run() {
                // The loop runs once per percent, so it sends as many messages as the stored
                // percentage, each tagged with this run's generation.
                for (int i = 0; i <completionpercentage ; i++) {
                    try {
                        Thread.sleep(10);
                        myhandler.sendMessage(myhandler.obtainMessage(0, generation, 0));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }}).start(); // end of thread

    }
    /**
     * Order matters. multisitemap must be loaded before LoadSitesData installs SiteAdapter,
     * because its getView reads that map. The cached totals are shown before getMultiSIteData asks
     * the server for fresh ones.
     */
    void LoadSites() {
        selectedtab=AllSites;
        lvsites.setVisibility(View.VISIBLE);
        multisitemap=global.trakdDB.getMultisitedata();
        loadallcounts();
        LoadSitesData();
        getMultiSIteData();
    }
    /**
     * Builds the sites tab from the database, keeping the database order. A site passes when
     * sitelist allows it and its id occurs in siteIdsofuser. This method also fetches loginprefs,
     * which the settings loaders need. An empty or missing site map, or any exception while
     * building, records a Logout analytics event and calls global.deleteAllRecords.
     */
    void LoadSitesData(){
        sitemap=global.trakdDB.getSites();
        siteIdsofuser=""+global.trakdDB.getcurrentuserSiteIds();
        sitenames = new ArrayList<Sites>();
        loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Detaches the old rows before the new adapter replaces them.
        lvsites.removeAllViewsInLayout();
        try {
            if (sitemap != null && sitemap.size() != 0) {
                for (int i = 0; i < sitemap.size(); i++) {
                    // Both checks are substring tests on strings, so sitelist and siteIdsofuser
                    // only have to contain the id somewhere in their text.
                    if(sitelist.equals("Allsites") || sitelist.contains(sitemap.get(i).get("siteid"))){
                        if(siteIdsofuser.contains(sitemap.get(i).get("siteid"))){
                            Sites si = new Sites();
                            try {
                                // A site whose fields throw is skipped with a stack trace, and the
                                // loop goes on with the rest.
                                si.set_id(sitemap.get(i).get("siteid"));
                                si.setName(sitemap.get(i).get("name"));
                                sitenames.add(si);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                mSearchTw = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.length() > 0) {
                            clearsearch.setVisibility(View.VISIBLE);
                        } else if (charSequence.length() == 0) {
                            clearsearch.setVisibility(View.GONE);
                        }
                        // adaptr is read at keystroke time, so typing filters whichever sites
                        // adapter was installed most recently.
                        adaptr.getFilter().filter(charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                // The adapter takes sitenames as its full list, and its filter searches that list.
                adaptr = new SiteAdapter(MultiSiteDashboard.this, sitenames);
                lvsites.setAdapter(adaptr);
                // Removing the previous sites watcher first means a reload from LoadandUpdateUI
                // leaves a single sites watcher attached.
                etfiltermessagetab.removeTextChangedListener(mSitesSearchTw);
                mSitesSearchTw=mSearchTw;
                etfiltermessagetab.addTextChangedListener(mSearchTw);
            } else {
                // Reached when the database gives no sites at all.
                global.addAnalytics("Logout", getApplicationContext(), "Site map length error", "Site list page");
                global.deleteAllRecords(getApplicationContext());
            }
        } catch (Exception e) {
            global.addAnalytics("Logout", getApplicationContext(), "Site map length error", "Site list page");
            global.deleteAllRecords(getApplicationContext());
        }
    }
    /**
     * Each call creates a new dialog and stores it in dialog, replacing the earlier reference. The
     * settings loaders dismiss whichever dialog the field holds when they finish.
     */
    private void displayDialog() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.loadingsitesettings));
        dialog.show();
    }
    /**
     * Adapter for the sites tab. It stores the shown rows in the outer departments field and keeps
     * the full list in mStringFilterList, so filtering never loses rows. Each row reads its counts
     * from multisitemap by site id and wires every count to its report screen.
     */
    public class SiteAdapter extends BaseAdapter implements Filterable {
        private Activity activity;
        private ValueFilter valueFilter;
        private List<Sites> mStringFilterList;
        LayoutInflater minflator;

        public SiteAdapter(Activity a, ArrayList<Sites> siteitems) {
            activity = a;
            departments = siteitems;
            mStringFilterList = departments;
            minflator = LayoutInflater.from(a);
            // Creates the single ValueFilter at construction; later getFilter calls return the
            // same instance.
            getFilter();
        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int i) {
            return departments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v1, ViewGroup parent) {
            // Holder pattern: a row's child views are looked up once, when it is inflated, and
            // kept in its tag, so recycled rows skip the lookups.
            vietText holder;

            if (v1 == null) {
                v1 = minflator.inflate(R.layout.multisiterow, parent, false);
                holder = new vietText();
                holder.tvReportname = (TextView) v1.findViewById(R.id.tvsitename);
                holder.icn = (ImageView) v1.findViewById(R.id.icn);
                holder.tvopenissues = (TextView) v1.findViewById(R.id.tvopenissues);
                holder.openissuehead=(TextView) v1.findViewById(R.id.openissuehead);
                holder.tvreviewpending = (TextView) v1.findViewById(R.id.tvreviewpending);
                holder.tvflags = (TextView) v1.findViewById(R.id.tvflags);
                holder.tvschedulescount = (TextView) v1.findViewById(R.id.tvschedulescount);
                holder.tvschedulescount = (TextView) v1.findViewById(R.id.tvschedulescount);
                holder.tvschedulescount = (TextView) v1.findViewById(R.id.tvschedulescount);
                holder.tvschedulescount = (TextView) v1.findViewById(R.id.tvschedulescount);
                holder.layoutentersite = (RelativeLayout) v1.findViewById(R.id.layoutentersite);
                holder.tventer = (TextView) v1.findViewById(R.id.tventer);
                holder.tvsite = (TextView) v1.findViewById(R.id.tvsite);
                holder.adhochead = (TextView) v1.findViewById(R.id.adhochead);
                holder.tvadhoccount = (TextView) v1.findViewById(R.id.tvadhoccount);
                holder.submittedlatehead = (TextView) v1.findViewById(R.id.submittedlatehead);
                holder.tvsubmitlate = (TextView) v1.findViewById(R.id.tvsubmitlate);
                holder.missedhead = (TextView) v1.findViewById(R.id.missedhead);
                holder.tvmissed = (TextView) v1.findViewById(R.id.tvmissed);
                holder.selector=(LinearLayout)v1.findViewById(R.id.selector);
                holder.layoutschedules=(LinearLayout)v1.findViewById(R.id.layoutschedules);
                holder.sitesmainlayout=(LinearLayout)v1.findViewById(R.id.sitesmainlayout);
                holder.layoutrp=(LinearLayout)v1.findViewById(R.id.layoutrp);
                holder.layoutflags=(LinearLayout)v1.findViewById(R.id.layoutflags);
                holder.layoutoi=(LinearLayout)v1.findViewById(R.id.layoutoi);
                holder.layoutmissed=(LinearLayout)v1.findViewById(R.id.layoutmissed);
                holder.layoutsubmitlate=(LinearLayout)v1.findViewById(R.id.layoutsubmitlate);
                holder.layoutadhoc=(LinearLayout)v1.findViewById(R.id.layoutadhoc);
                holder.scheduleshead=(TextView)v1.findViewById(R.id.scheduleshead);
                holder.flagshead=(TextView)v1.findViewById(R.id.flagshead);
                holder.sitesmainlayout.setId(i);

                v1.setTag(holder);
            } else {
                holder = (vietText) v1.getTag();

            }

            holder.tventer.setTypeface(global.typefacenormal);
            holder.tvsite.setTypeface(global.typefacenormal);
            holder.tvReportname.setTypeface(global.typefacenormal);
            holder.tvopenissues.setTypeface(global.typefacenormal);
            holder.openissuehead.setTypeface(global.typefacenormal);
            holder.tvreviewpending.setTypeface(global.typefacenormal);
            holder.tvflags.setTypeface(global.typefacenormal);
            holder.tvschedulescount.setTypeface(global.typefacenormal);
            holder.flagshead.setTypeface(global.typefacenormal);
            holder.scheduleshead.setTypeface(global.typefacenormal);
            holder.adhochead.setTypeface(global.typefacenormal);
            holder.tvadhoccount.setTypeface(global.typefacenormal);
            holder.submittedlatehead.setTypeface(global.typefacenormal);
            holder.tvsubmitlate.setTypeface(global.typefacenormal);
            holder.missedhead.setTypeface(global.typefacenormal);
            holder.tvmissed.setTypeface(global.typefacenormal);

            holder.tvsite = (TextView) v1.findViewById(R.id.tvsite);

            // msm is null when there is no count row for this site. The calls in the try below
            // then throw and are caught, so the count labels of this row are cleared.
            final multisitemodel msm=multisitemap.get(departments.get(i).get_id());

            // if site id is present then it should be highlighted
            if (departments.get(i).get_id().equals(global.getSiteId())) {
                holder.selector.setVisibility(View.VISIBLE);
                holder.tvReportname.setTextColor(getResources().getColor(R.color.orangeissues));
                holder.layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_orange));
            } else {
                // The colours of a row that is not the current site are set explicitly, because a
                // recycled view still carries the colours of the row it showed before.
                holder.tvReportname.setTextColor(getResources().getColor(R.color.labelColor));
                holder.selector.setVisibility(View.GONE);
                holder.layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_lightblue));
            }
            holder.openissuehead.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
            holder.scheduleshead.setText(String.format("%1$s",Global.globalization("Schedules")));
            holder.flagshead.setText(String.format("%1$s",Global.globalization("Flags")));
            // Example: 3 of 12 submitted gives 25.0, cast to 25, and shows red because the
            // threshold is 25 or below. 4 of 12 gives 33 and shows in the normal label colour. A
            // site with nothing scheduled today shows 0% in red.
            try{
                holder.tvopenissues.setText(msm.getTotalIssueOpened() + "");
                holder.tvreviewpending.setText(msm.getTotalReviewPending() + "");
                holder.tvflags.setText(msm.getTotalFlagRaised() + "");
                holder.tvmissed.setText(msm.getTotalMissed() + "");
                holder.tvadhoccount.setText(msm.getTotaladhoc() + "");
                Log.i("adhoccount",""+msm.getTotaladhoc());
                holder.tvsubmitlate.setText(msm.getTotalsubmittedlate() + "");
                int calcpercentage=0;
                if(msm.getTotalToday()!=0)
                {
                    try {
                        percentage = ((double) msm.getTotalScheduleSubmitted() / (double) msm.getTotalToday()) * 100;
                      calcpercentage= (int) percentage;
                    }catch (Exception e){
                    }
                }
                holder.tvschedulescount.setText(calcpercentage + "%");
                if (calcpercentage <= 25) {
                    holder.tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                } else {
                    holder.tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                }
            }catch (Exception e){
                // Clearing every count label stops a recycled view from showing another site's
                // numbers.
                holder.tvopenissues.setText("");
                holder.tvreviewpending.setText("");
                holder.tvflags.setText("");
                holder.tvmissed.setText("");
                holder.tvadhoccount.setText("");
                holder.tvsubmitlate.setText("");
                holder.tvschedulescount.setText("");
            }

            holder.tvReportname.setText(departments.get(i).getName());
            holder.tvReportname.setTypeface(global.typefacenormal);

            // Each count opens ScheduleFirstLayer with a keyword naming that count and the
            // selected date. When global.getSiteIdnew() returns no, loadsettingsTabs first stores
            // this site and loads its settings, and activityTransition2 then opens the same
            // screen.
            holder.layoutschedules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),schedulestab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "submitted");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        startActivity(schedulesactivity);
                    }
                }
            });
            // Enters the site: loadsettings saves it, loads its settings and continues through
            // activityTransition1, which finishes this screen.
            holder.layoutentersite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   int z= v.getId();
                    loadsettings(departments.get(i).get_id());
                }
            });

            holder.layoutrp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),ReviewPendingtab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "review");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        startActivity(schedulesactivity);
                    }
                }
            });
            // Only the missed and ad hoc screens also receive frommultisite, both here and in
            // activityTransition2.
            holder.layoutmissed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),MissedTab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "missed");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        schedulesactivity.putExtra("frommultisite","true");
                        startActivity(schedulesactivity);
                    }
                }
            });

            holder.layoutsubmitlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),Submittedlatetab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "submittedlate");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        startActivity(schedulesactivity);
                    }
                }
            });

            holder.layoutadhoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),Adhoctab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "adhoc");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        schedulesactivity.putExtra("frommultisite","true");
                        startActivity(schedulesactivity);
                    }
                }
            });


            holder.layoutflags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),FlagsTab);
                    } else {
                        Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                        schedulesactivity.putExtra("keyword", "flags");
                        schedulesactivity.putExtra("loadreportsapi","true");
                        schedulesactivity.putExtra("siteid",departments.get(i).get_id());
                        schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                        startActivity(schedulesactivity);
                    }
                }
            });
            // Issuer users (usertype true) leave for DashboardIssuer in a new task that clears
            // this one, with no site id passed; other users get the open issues list for this
            // site.
            holder.layoutoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (global.getSiteIdnew().equals("no")) {
                        loadsettingsTabs(departments.get(i).get_id(),OpenIssueTab);
                    } else {
                        if(global.loginPref.getString("usertype","").equals("true")){
                            //Issuer
                            finish();
                            Intent in = new Intent(MultiSiteDashboard.this,DashboardIssuer.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }else {
                            Intent p2 = new Intent(MultiSiteDashboard.this, IssuesListActivity.class);
                            p2.putExtra("siteid", departments.get(i).get_id());
                            p2.putExtra("openissues", true);
                            startActivity(p2);
                        }
                    }
                }
            });

            return v1;
        }

        /**
         * Views of one site row, kept in the row's tag.
         */
        private class vietText {
            TextView tvReportname = null;
            ImageView icn = null,ivgotosite;
            TextView tvopenissues,openissuehead,tvreviewpending,tvflags,tvschedulescount,tvsite,tventer,adhochead,tvadhoccount,submittedlatehead,tvsubmitlate,missedhead,tvmissed,reviewhead,scheduleshead,flagshead;
            RelativeLayout layoutentersite;
            LinearLayout layoutmissed,selector,layoutschedules,sitesmainlayout,layoutrp,layoutflags,layoutoi,layoutsubmitlate,layoutadhoc;
        }

        /**
         * Lazily creates one filter per adapter and reuses it afterwards.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Keeps the sites whose name contains the typed text, ignoring case; for example, nor
         * matches Main North. Empty or null text returns the full list. As with any Android
         * Filter, performFiltering runs on a worker thread and publishResults on the UI thread.
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Sites> filterList = new ArrayList<Sites>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getName().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing departments and notifying makes getCount and getView use the filtered
                // rows.
                departments = (ArrayList<Sites>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter for the site group tab. Rows show each group's summed counts. Tapping a row's
     * dropdown expands it into one hand-built child row per permitted site inside
     * siteparentlayout. Only one row is open at a time, tracked by lastselectedsitegroup.
     */
    public class SiteGroupsAdapter extends BaseAdapter implements Filterable {
        private Activity activity;
        private List<Sitegroupdata> mStringFilterList;
        LayoutInflater minflator;
        private ValueFilter valueFilter;

        public SiteGroupsAdapter(Activity activity, ArrayList<Sitegroupdata> grouplist) {
            this.activity = activity;
            // The shown list lives in the outer sitegroupsinAdptr field, which the filter
            // replaces; mStringFilterList keeps the full list.
            sitegroupsinAdptr = grouplist;
            minflator = LayoutInflater.from(activity);
            mStringFilterList = grouplist;
            getFilter();
        }

        @Override
        public int getCount() {
            return sitegroupsinAdptr.size();
        }

        @Override
        public Object getItem(int i) {
            return sitegroupsinAdptr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View v1, ViewGroup parent) {

            vietText holder;
            if (v1 == null) {
                v1 = minflator.inflate(R.layout.sitegroupnew, parent, false);
                holder = new vietText();
                holder.tvReportname = (TextView) v1.findViewById(R.id.tvsitename);
                holder.tvgroupname=(TextView)v1.findViewById(R.id.tvgroupname);
                holder.tvschedulesper=(TextView)v1.findViewById(R.id.tvschedulesper);
                holder.tvopenissuescount=(TextView)v1.findViewById(R.id.tvopenissuescount);
                holder.tvreviewpendingcount=(TextView)v1.findViewById(R.id.tvreviewpendingcount);
                holder.tvflagscount=(TextView)v1.findViewById(R.id.tvflagscount);
                holder.tvopenissues=(TextView)v1.findViewById(R.id.tvopenissues);
                holder.tvreviewpending=(TextView)v1.findViewById(R.id.tvreviewpending);
                holder.tvflags=(TextView)v1.findViewById(R.id.tvflags);
                holder.tvschedulescount=(TextView)v1.findViewById(R.id.tvschedulescount);
                holder.siteparentlayout=(LinearLayout)v1.findViewById(R.id.siteparentlayout);
                holder.mainlayout=(LinearLayout)v1.findViewById(R.id.mainlayout);
                holder.layoutdropdown=(RelativeLayout)v1.findViewById(R.id.layoutdropdown);
                holder.ivtogglearrow=(ImageView)v1.findViewById(R.id.ivtogglearrow);
                holder.layseperator=(LinearLayout)v1.findViewById(R.id.layseperator);

                holder.headadhoc = (TextView)v1.findViewById(R.id.headadhoc);
                holder.tvadhoccount=(TextView)v1.findViewById(R.id.tvadhoccount);
                holder.headsubmittedlate=(TextView)v1.findViewById(R.id.headsubmittedlate);
                holder.tvsubmittedlate=(TextView)v1.findViewById(R.id.tvsubmittedlate);
                holder.headmissed=(TextView)v1.findViewById(R.id.headmissed);
                holder.tvmissed=(TextView)v1.findViewById(R.id.tvmissed);
                v1.setTag(holder);

            } else {
                holder = (vietText) v1.getTag();
            }
            // The ids are set to the position on every bind, recycled rows included, so the
            // dropdown handler reads the current position from v.getId().
            holder.siteparentlayout.setId(i);
            holder.ivtogglearrow.setId(i);
            holder.mainlayout.setId(i);
            holder.layoutdropdown.setId(i);

            // Position 0 with a blank name is the placeholder added by loadsitegroupsdata or by
            // the filter, and its whole row is hidden.
            if (i==0 && sitegroupsinAdptr.get(i).getGroupname().isEmpty()) {
                holder.mainlayout.setVisibility(View.GONE);
            } else {

                holder.mainlayout.setVisibility(View.VISIBLE);

                holder.tvgroupname.setTypeface(global.typefacenormal);
                holder.tvschedulesper.setTypeface(global.typefacenormal);
                holder.tvreviewpending.setTypeface(global.typefacenormal);
                holder.tvopenissues.setTypeface(global.typefacenormal);
                holder.tvflags.setTypeface(global.typefacenormal);
                holder.tvschedulescount.setTypeface(global.typefacenormal);
                holder.tvopenissuescount.setTypeface(global.typefacenormal);
                holder.tvreviewpendingcount.setTypeface(global.typefacenormal);
                holder.tvflagscount.setTypeface(global.typefacenormal);

                holder.headadhoc.setTypeface(global.typefacenormal);
                holder.tvadhoccount.setTypeface(global.typefacenormal);
                holder.headsubmittedlate.setTypeface(global.typefacenormal);
                holder.tvsubmittedlate.setTypeface(global.typefacenormal);
                holder.headmissed.setTypeface(global.typefacenormal);
                holder.tvmissed.setTypeface(global.typefacenormal);

                holder.tvgroupname.setText(sitegroupsinAdptr.get(i).getGroupname());
                holder.tvschedulescount.setText(sitegroupsinAdptr.get(i).getSchedulespercentage());
                holder.tvopenissuescount.setText(sitegroupsinAdptr.get(i).getOpenissues());
                holder.tvreviewpendingcount.setText(sitegroupsinAdptr.get(i).getReviewpending());
                holder.tvflagscount.setText(sitegroupsinAdptr.get(i).getFlags());
                holder.tvmissed.setText(sitegroupsinAdptr.get(i).getMissed());
                holder.tvsubmittedlate.setText(sitegroupsinAdptr.get(i).getSubmittedlate());
                holder.tvadhoccount.setText(sitegroupsinAdptr.get(i).getAdhoc());

                holder.tvopenissues.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
                holder.tvschedulesper.setText(String.format("%1$s",Global.globalization("Schedules")));
                holder.tvflags.setText(String.format("%1$s",Global.globalization("Flags")));

                // The stored text looks like 35%, so the sign is stripped before parsing; a value
                // of 25 or below is shown in red.
                if(sitegroupsinAdptr.get(i).getSchedulespercentage()!=null) {

                    int calcpercentage = Integer.parseInt(sitegroupsinAdptr.get(i).getSchedulespercentage().replace("%",""));

                    if (calcpercentage <= 25) {
                        holder.tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                    }
                }



                 // A row is drawn open, with the up arrow, bordered background and separator, only
                 // when its position matches lastselectedsitegroup. Every other row is drawn
                 // closed, which also clears state left over from recycling.
                 if(lastselectedsitegroup==holder.mainlayout.getId()){
                    holder.siteparentlayout.setVisibility(View.VISIBLE);
                    holder.ivtogglearrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkup));
                    holder.mainlayout.setBackground(getResources().getDrawable(R.drawable.curved__white_border));
                    holder.layseperator.setVisibility(View.VISIBLE);
                }else{
                     holder.siteparentlayout.setVisibility(View.GONE);
                    holder.ivtogglearrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkdown));
                    holder.mainlayout.setBackground(getResources().getDrawable(R.drawable.curved_normal_white));
                    holder.layseperator.setVisibility(View.GONE);
                }

                // The handler captures this bind's holder and position, so it acts on the row as
                // it is bound now.
                holder.layoutdropdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a closed row opens it and makes it the only open row; tapping
                        // the open row closes it and resets the field. notifyDataSetChanged below
                        // then redraws every row, so the row that was open before closes.
                        if(v.getId()!=lastselectedsitegroup){
                            holder.siteparentlayout.setVisibility(View.VISIBLE);
                            lastselectedsitegroup=v.getId();
                            // Children are rebuilt from scratch on each opening. The row is tagged
                            // with its group, so getView can later tell whether the children
                            // belong to the group being shown.
                            holder.siteparentlayout.removeAllViews();
                            holder.siteparentlayout.setTag(sitegroupsinAdptr.get(i));
                            String s="";
                            // One pass over the group's stored site ids, in the order the server
                            // sent them.
                            for(int j=0;j<sitegroupsinAdptr.get(i).getSitesarray().length();j++) {
                                s = sitegroupsinAdptr.get(i).getSitesarray().optString(j);
                                // Same site checks as loadsitegroupsdata, so the listed sites are
                                // exactly those counted in the group's totals.
                                if (siteIdsofuser.contains(s) && global.sitesmap.containsKey(s)) {
                                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.multisiterowchild, null);
                                    TextView sitename = (TextView) linearLayout.findViewById(R.id.tvsitename);
                                    ImageView icn = (ImageView) linearLayout.findViewById(R.id.icn);
                                    RelativeLayout layoutchildsite = (RelativeLayout) linearLayout.findViewById(R.id.layoutchildsite);
                                    TextView tvopenissues = (TextView) linearLayout.findViewById(R.id.tvopenissues);
                                    TextView openissuehead=(TextView) linearLayout.findViewById(R.id.openissuehead);
                                    TextView schedule=(TextView) linearLayout.findViewById(R.id.headsch);
                                    TextView reviewpend=(TextView) linearLayout.findViewById(R.id.headrev);
                                    TextView flagshead=(TextView) linearLayout.findViewById(R.id.headflags);
                                    TextView missedhead=(TextView) linearLayout.findViewById(R.id.headmissed);
                                    TextView submitlatehead=(TextView) linearLayout.findViewById(R.id.headsubmittedlate);
                                    TextView adhochead=(TextView) linearLayout.findViewById(R.id.headadhoc);
                                    TextView tventer = (TextView)linearLayout.findViewById(R.id.tventer);
                                    TextView tvsite = (TextView)linearLayout.findViewById(R.id.tvsite);
                                    TextView tvreviewpending = (TextView) linearLayout.findViewById(R.id.tvreviewpending);
                                    TextView tvflags = (TextView) linearLayout.findViewById(R.id.tvflags);
                                    TextView tvschedulescount = (TextView) linearLayout.findViewById(R.id.tvschedulescount);
                                    LinearLayout layoutschedules = (LinearLayout) linearLayout.findViewById(R.id.layoutschedules);
                                    LinearLayout layoutrp = (LinearLayout) linearLayout.findViewById(R.id.layoutrp);
                                    LinearLayout layoutflags = (LinearLayout) linearLayout.findViewById(R.id.layoutflags);
                                    LinearLayout layoutoi = (LinearLayout) linearLayout.findViewById(R.id.layoutoi);
                                    LinearLayout layoutadhoc = (LinearLayout) linearLayout.findViewById(R.id.layoutAdhoc);
                                    LinearLayout layoutsubmitlate = (LinearLayout) linearLayout.findViewById(R.id.layoutsubmittedlate);
                                    LinearLayout layoutmissed = (LinearLayout) linearLayout.findViewById(R.id.layoutmissed);
                                    RelativeLayout layoutentersite = (RelativeLayout) linearLayout.findViewById(R.id.layoutentersite);
                                    final TextView tvadhoccount = (TextView) linearLayout.findViewById(R.id.tvadhoccount);
                                    final TextView tvsubmitlate = (TextView) linearLayout.findViewById(R.id.tvsubmittedlate);
                                    final TextView tvmissed = (TextView) linearLayout.findViewById(R.id.tvmissed);

                                    // Every clickable part carries the site id, so the listeners
                                    // below read it from the tapped view rather than capturing the
                                    // loop variable.
                                    layoutschedules.setTag(s);
                                    layoutrp.setTag(s);
                                    layoutflags.setTag(s);
                                    layoutoi.setTag(s);
                                    layoutadhoc.setTag(s);
                                    layoutsubmitlate.setTag(s);
                                    layoutmissed.setTag(s);
                                    layoutentersite.setTag(s);

                                    // Null when the site has no count model. The calls in the try
                                    // below then throw, and the child keeps the values its layout
                                    // starts with.
                                    final multisitemodel msm = multisitemap.get(s);
                                    openissuehead.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
                                    schedule.setText(String.format("%1$s",Global.globalization("Schedules")));
                                    flagshead.setText(String.format("%1$s",Global.globalization("Flags")));

                                    openissuehead.setTypeface(global.typefacenormal);
                                    schedule.setTypeface(global.typefacenormal);
                                    flagshead.setTypeface(global.typefacenormal);
                                    reviewpend.setTypeface(global.typefacenormal);
                                    missedhead.setTypeface(global.typefacenormal);
                                    submitlatehead.setTypeface(global.typefacenormal);
                                    adhochead.setTypeface(global.typefacenormal);
                                    tventer.setTypeface(global.typefacenormal);
                                    tvsite.setTypeface(global.typefacenormal);
                                    tvadhoccount.setTypeface(global.typefacenormal);
                                    tvsubmitlate.setTypeface(global.typefacenormal);
                                    tvmissed.setTypeface(global.typefacenormal);

                                    Log.i("selection",s+" "+global.getSiteId());
                                    // The child row of the current site gets the same orange
                                    // highlight as the current site in the sites tab.
                                    if (s.equals(global.getSiteId())) {
                                        sitename.setTextColor(getResources().getColor(R.color.orangeissues));
                                        layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_orange));
                                    } else {
                                        sitename.setTextColor(getResources().getColor(R.color.labelColor));
                                        layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_lightblue));
                                    }

                                    try {
                                        tvopenissues.setText(msm.getTotalIssueOpened() + "");
                                        tvreviewpending.setText(msm.getTotalReviewPending() + "");
                                        tvflags.setText(msm.getTotalFlagRaised() + "");
                                        tvadhoccount.setText(msm.getTotaladhoc() + "");
                                        tvsubmitlate.setText(msm.getTotalsubmittedlate() + "");
                                        tvmissed.setText(msm.getTotalMissed() + "");
                                        // Same calculation as the site rows: submitted over
                                        // scheduled today, times 100, truncated, and 0% when
                                        // nothing is scheduled.
                                        int schedulespercentage=0;
                                        if(msm.getTotalToday()!=0) {

                                            try {
                                                percentage = ((double) msm.getTotalScheduleSubmitted() / (double) msm.getTotalToday()) * 100;
                                                schedulespercentage =(int) percentage;
                                            }catch (Exception e){}
                                        }
                                        tvschedulescount.setText(schedulespercentage + "%");
                                        if (schedulespercentage <= 25) {
                                            tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                                        } else {
                                            tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                                        }

                                    } catch (Exception e) {
                                    }

                                    Log.i("hashmaplength",SitesHashmap.size()+"");
                                    Log.i("hashmaplength",s+"");
                                    // The name comes from SitesHashmap, which loadsitegroupsdata
                                    // fills before this adapter exists, so each listed site must
                                    // be a key in that map.
                                    sitename.setText(SitesHashmap.get(s).get("name"));
                                    sitename.setTypeface(global.typefacenormal);

                                    layoutentersite.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                      loadsettings(view.getTag()+"");
                                        }
                                    });

                                    layoutschedules.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(view.getTag().toString(),schedulestab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "submitted");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",view.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                startActivity(schedulesactivity);
                                            }
                                        }
                                    });

                                    layoutrp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),ReviewPendingtab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "review");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",v.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                startActivity(schedulesactivity);
                                            }

                                        }
                                    });
                                    layoutflags.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),FlagsTab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "flags");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",v.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                startActivity(schedulesactivity);
                                            }
                                        }
                                    });

                                    layoutmissed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),MissedTab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "missed");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",v.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                schedulesactivity.putExtra("frommultisite","true");
                                                startActivity(schedulesactivity);
                                            }
                                        }
                                    });

                                    layoutsubmitlate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),Submittedlatetab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "submittedlate");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",v.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                startActivity(schedulesactivity);
                                            }
                                        }
                                    });

                                    layoutadhoc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),Adhoctab);
                                            } else {
                                                Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                                schedulesactivity.putExtra("keyword", "adhoc");
                                                schedulesactivity.putExtra("loadreportsapi","true");
                                                schedulesactivity.putExtra("siteid",v.getTag().toString());
                                                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                                schedulesactivity.putExtra("frommultisite","true");
                                                startActivity(schedulesactivity);
                                            }
                                        }
                                    });

                                    layoutoi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (global.getSiteIdnew().equals("no")) {
                                                loadsettingsTabs(v.getTag().toString(),OpenIssueTab);
                                            } else {
                                                if(global.loginPref.getString("usertype","").equals("true")){
                                                    //Issuer
                                                    finish();
                                                    Intent in = new Intent(MultiSiteDashboard.this,DashboardIssuer.class);
                                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(in);
                                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                                }else {
                                                    Intent p2 = new Intent(MultiSiteDashboard.this, IssuesListActivity.class);
                                                    p2.putExtra("siteid", v.getTag().toString());
                                                    p2.putExtra("openissues", true);
                                                    startActivity(p2);
                                                }
                                            }
                                        }
                                    });

                                    holder.siteparentlayout.addView(linearLayout);
                                }
                            }

                        }else{
                            holder.siteparentlayout.setVisibility(View.GONE);
                            lastselectedsitegroup=7899;
                        }

                        // groupsadapter is the field set by mUpdateResults.
                        groupsadapter.notifyDataSetChanged();
                    }
                });
                // A recycled row may hold another group's children, so the expanded row's
                // children are built again for this group.
                if(lastselectedsitegroup==i && holder.siteparentlayout.getTag()!=sitegroupsinAdptr.get(i)){
                    // The condition above compares references: the tag is the group object stored
                    // when the children were built. Example: row 2 is open, and a view that last
                    // held row 5's children is bound to position 2. Its tag is group 5, so the
                    // field is reset and callOnClick takes the opening branch, rebuilding row 2's
                    // children.
                    lastselectedsitegroup=7899;
                    holder.layoutdropdown.callOnClick();
                }
            }
            return v1;
        }

        private class vietText {
            TextView tvReportname = null,tvgroupname,tvschedulesper,tvreviewpendingcount,tvopenissues,tvopenissuescount,tvreviewpending,tvflags,tvflagscount,tvschedulescount,headadhoc,tvadhoccount,
            headsubmittedlate,tvsubmittedlate,headmissed,tvmissed;
            ImageView ivgrouptoggle,ivtogglearrow;
            LinearLayout siteparentlayout,mainlayout,layseperator;
            RelativeLayout layoutdropdown;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Case-insensitive substring match on group names, with a new blank placeholder put first
         * so position 0 stays hidden. The full list's own placeholder has an empty name, which
         * contains no non-empty text, so it never appears twice.
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Sitegroupdata> filterList = new ArrayList<Sitegroupdata>();
                    Sitegroupdata temp=new Sitegroupdata();
                    temp.setGroupname("");
                    filterList.add(temp);
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getGroupname().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                sitegroupsinAdptr = (ArrayList<Sitegroupdata>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows currently shown by SiteGroupsAdapter; set by its constructor and replaced by its
     * filter.
     */
    private ArrayList<Sitegroupdata> sitegroupsinAdptr;

    /**
     * Runs on the worker thread started by loadsettingsTabs. It hands the stored server response
     * to SettingsLoader.processAppSettings for siteId. On success it stores the user's
     * departments, dismisses the dialog and opens the screen for tab.
     */
    public void LoadSettingsIndividualTab(final String siteId,final int tab) {
        SettingsLoader settingsLoader=new SettingsLoader();
        JSONObject serverJsonResponse;
        try {
            String jsonresponse=global.appPref.getString("response","");
            // A missing response reads as empty text, which JSONObject rejects; null is then
            // passed on in place of a parsed response.
            serverJsonResponse = new JSONObject(jsonresponse);
        } catch (JSONException e) {
            e.printStackTrace();
            serverJsonResponse = null;
        }
        // True only when the stored value is already false. The value is written as false right
        // after, so the first call after it holds anything else passes false, and every later call
        // passes true.
        boolean loadsettingsfirst = global.loginPref.getString("Loadsettingsfirst", "").equals("false");
        global.loginPref.edit().putString("Loadsettingsfirst", "false").commit();
        // Only a true result leads on; otherwise this method does nothing further.
        if (settingsLoader.processAppSettings(siteId,this, serverJsonResponse, loadsettingsfirst, "site")) {
            try {
                // Departments are stored before the dialog is removed. Both calls sit inside one
                // try whose exceptions are ignored, so activityTransition2 runs either way.
                CheckDeptsFirstLogin();
                dialog.dismiss();
            } catch (Exception e) {
            }
            activityTransition2(tab,siteId);
        }
    }

    /**
     * Same loading as LoadSettingsIndividualTab, without the department step, and ending in
     * activityTransition1 instead of a report screen.
     */
    public void LoadSettings(final String siteId) {
        SettingsLoader settingsLoader=new SettingsLoader();
        JSONObject serverJsonResponse;
        try {
            String jsonresponse=global.appPref.getString("response","");
            serverJsonResponse = new JSONObject(jsonresponse);
        } catch (JSONException e) {
            e.printStackTrace();
            serverJsonResponse = null;
        }
        boolean loadsettingsfirst = global.loginPref.getString("Loadsettingsfirst", "").equals("false");
        global.loginPref.edit().putString("Loadsettingsfirst", "false").commit();
        if (settingsLoader.processAppSettings(siteId,this, serverJsonResponse, loadsettingsfirst, "site")) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            activityTransition1();
        }
    }

    /**
     * tab takes the values of schedulestab (1) through Submittedlatetab (7).
     */
    public void activityTransition2(int tab,String siteId) {
        Intent schedulesactivity;
        switch (tab) {
            // The schedule-type cases open ScheduleFirstLayer with the same keyword the matching
            // row handler uses, so a count reached through settings loading opens the same screen
            // as a direct tap.
            case schedulestab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword", "submitted");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                startActivity(schedulesactivity);
                break;

            case ReviewPendingtab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword", "review");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                startActivity(schedulesactivity);
                break;

            case FlagsTab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword", "flags");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                startActivity(schedulesactivity);
                break;

            case OpenIssueTab:
                // The open issues list gets the department extras and openissues only when the tap
                // came from a department child row; taps from the other tabs pass the site id
                // alone.
                Intent p1 = new Intent(MultiSiteDashboard.this, IssuesListActivity.class);
                p1.putExtra("siteid", siteId);
                if(openIssueFromDeptTab){
                  p1.putExtra("arguments","dept");
                  p1.putExtra("deptid",deptidfromDeptTab);
                  p1.putExtra("openissues", true);
                  // Cleared once used, so the next open-issue tap from another tab does not carry
                  // this department.
                  openIssueFromDeptTab=false;
                }
                startActivity(p1);
                break;
            // Missed and ad hoc also receive frommultisite, matching the direct row handlers.
            case MissedTab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword","missed");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                schedulesactivity.putExtra("frommultisite","true");
                startActivity(schedulesactivity);
                break;
            case Adhoctab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword","adhoc");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                schedulesactivity.putExtra("frommultisite","true");
                startActivity(schedulesactivity);
                break;
            case Submittedlatetab:
                schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                schedulesactivity.putExtra("keyword","submittedlate");
                schedulesactivity.putExtra("loadreportsapi","true");
                schedulesactivity.putExtra("siteid",siteId);
                schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                startActivity(schedulesactivity);
                break;
        }
    }

    /**
     * Leaves the dashboard after a site is entered. Issuer users (usertype true in LoginPrefs) go
     * to DashboardIssuer; everyone else goes to NewDashboard in a fresh task with loadApi set.
     * This activity finishes in both cases.
     */
    public void activityTransition1() {
        Log.i("usertype",loginprefs.getString("usertype","nil"));
        if(loginprefs.getString("usertype","nil").equals("true")){
           startActivity(new Intent(MultiSiteDashboard.this,DashboardIssuer.class));
        }else{
            Log.i("multisiteactivity","befor calling new dash");
            Intent intent = new Intent(MultiSiteDashboard.this, NewDashboard.class);
            intent.putExtra("loadApi",true);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task, so pressing
            // back on NewDashboard does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Log.i("multisiteactivity","after calling new dash");
        }
        finish();
    }

    @Override
    protected void onResume() {
        // The drawer is set up again on every resume, before super.onResume.
        LoadSIdebar();
        super.onResume();
    }

    /**
     * Stores this screen's drawer in the static Global.mLeftDrawerLayout, so the menu and the
     * burger button act on this drawer. It then attaches the menu fragment and the flowing view to
     * that drawer.
     */
    public void LoadSIdebar() {

        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout_multi);
        FragmentManager fragmentManager = getSupportFragmentManager();

        NewMenuFragment mNewMenuFragment = (NewMenuFragment) fragmentManager.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();
        // The fragment is added only when the container has none. Repeated resumes, and a
        // recreated activity whose fragment manager restored the menu, therefore do not add a
        // second one.
        if (mNewMenuFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mNewMenuFragment = new NewMenuFragment();
            fragmentTransaction.add(R.id.id_container_menu, mNewMenuFragment).commit();

        }

        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mNewMenuFragment);
    }

    /**
     * The burger layout toggles the drawer through the static field, which LoadSIdebar sets just
     * before calling this.
     */
    protected void setupToolbar() {
        Button imageButton = (Button) findViewById(R.id.btnburger);
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();


            }
        });
    }
    /**
     * Adapter for the department tab. It uses the same row layout and one-open-row rule as
     * SiteGroupsAdapter and shares lastselectedsitegroup with it. Its child rows come from each
     * department's sites JSON array, which carries the counts itself, rather than from
     * multisitemap and the site maps.
     */
    public class MultiSiteDeptAdapter extends BaseAdapter implements Filterable {
        private Activity activity;

        private List<DeptGroupData> mStringFilterList;
        LayoutInflater minflator;
        private ArrayList<DeptGroupData> deptsinAdptr;
        private ValueFilter valueFilter;

        public MultiSiteDeptAdapter(Activity activity, ArrayList<DeptGroupData> grouplist) {
            this.activity = activity;
            // Unlike the other two adapters, this one keeps its shown list in its own field.
            deptsinAdptr = grouplist;
            minflator = LayoutInflater.from(activity);
            mStringFilterList = grouplist;
            getFilter();
        }

        @Override
        public int getCount() {
            return deptsinAdptr.size();
        }

        @Override
        public Object getItem(int i) {
            return deptsinAdptr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final  int position, View v1, ViewGroup parent) {

            vietText holder;
            if (v1 == null) {
                v1 = minflator.inflate(R.layout.sitegroupnew, parent, false);
                holder = new vietText();
                holder.tvReportname = (TextView) v1.findViewById(R.id.tvsitename);
                holder.tvgroupname=(TextView)v1.findViewById(R.id.tvgroupname);
                holder.tvschedulesper=(TextView)v1.findViewById(R.id.tvschedulesper);
                holder.tvopenissuescount=(TextView)v1.findViewById(R.id.tvopenissuescount);
                holder.tvreviewpendingcount=(TextView)v1.findViewById(R.id.tvreviewpendingcount);
                holder.tvflagscount=(TextView)v1.findViewById(R.id.tvflagscount);
                holder.tvopenissues=(TextView)v1.findViewById(R.id.tvopenissues);
                holder.tvreviewpending=(TextView)v1.findViewById(R.id.tvreviewpending);
                holder.tvflags=(TextView)v1.findViewById(R.id.tvflags);
                holder.tvschedulescount=(TextView)v1.findViewById(R.id.tvschedulescount);
                holder.siteparentlayout=(LinearLayout)v1.findViewById(R.id.siteparentlayout);
                holder.mainlayout=(LinearLayout)v1.findViewById(R.id.mainlayout);
                holder.layoutdropdown=(RelativeLayout)v1.findViewById(R.id.layoutdropdown);
                holder.ivtogglearrow=(ImageView)v1.findViewById(R.id.ivtogglearrow);
                holder.layseperator=(LinearLayout)v1.findViewById(R.id.layseperator);

                holder.headadhoc = (TextView)v1.findViewById(R.id.headadhoc);
                holder.tvadhoccount=(TextView)v1.findViewById(R.id.tvadhoccount);
                holder.headsubmittedlate=(TextView)v1.findViewById(R.id.headsubmittedlate);
                holder.tvsubmittedlate=(TextView)v1.findViewById(R.id.tvsubmittedlate);
                holder.headmissed=(TextView)v1.findViewById(R.id.headmissed);
                holder.tvmissed=(TextView)v1.findViewById(R.id.tvmissed);
                v1.setTag(holder);

            } else {
                holder = (vietText) v1.getTag();
            }
            // The ids follow the current position on every bind, so the dropdown handler reads the
            // position from the tapped view.
            holder.siteparentlayout.setId(position);
            holder.ivtogglearrow.setId(position);
            holder.mainlayout.setId(position);
            holder.layoutdropdown.setId(position);

            if (position==0 && deptsinAdptr.get(position).getGroupname().isEmpty()) {
                holder.mainlayout.setVisibility(View.GONE);
            } else {

                holder.mainlayout.setVisibility(View.VISIBLE);

                holder.tvgroupname.setTypeface(global.typefacenormal);
                holder.tvschedulesper.setTypeface(global.typefacenormal);
                holder.tvreviewpending.setTypeface(global.typefacenormal);
                holder.tvopenissues.setTypeface(global.typefacenormal);
                holder.tvflags.setTypeface(global.typefacenormal);
                holder.tvschedulescount.setTypeface(global.typefacenormal);
                holder.tvopenissuescount.setTypeface(global.typefacenormal);
                holder.tvreviewpendingcount.setTypeface(global.typefacenormal);
                holder.tvflagscount.setTypeface(global.typefacenormal);

                holder.headadhoc.setTypeface(global.typefacenormal);
                holder.tvadhoccount.setTypeface(global.typefacenormal);
                holder.headsubmittedlate.setTypeface(global.typefacenormal);
                holder.tvsubmittedlate.setTypeface(global.typefacenormal);
                holder.headmissed.setTypeface(global.typefacenormal);
                holder.tvmissed.setTypeface(global.typefacenormal);

                holder.tvgroupname.setText(deptsinAdptr.get(position).getGroupname());
                holder.tvschedulescount.setText(deptsinAdptr.get(position).getSchedulespercentage());
                holder.tvopenissuescount.setText(deptsinAdptr.get(position).getOpenissues());
                holder.tvreviewpendingcount.setText(deptsinAdptr.get(position).getReviewpending());
                holder.tvflagscount.setText(deptsinAdptr.get(position).getFlags());
                holder.tvmissed.setText(deptsinAdptr.get(position).getMissed());
                holder.tvsubmittedlate.setText(deptsinAdptr.get(position).getSubmittedlate());
                holder.tvadhoccount.setText(deptsinAdptr.get(position).getAdhoc());

                if(deptsinAdptr.get(position).getSchedulespercentage()!=null) {

                    int calcpercentage = Integer.parseInt(deptsinAdptr.get(position).getSchedulespercentage().replace("%",""));

                    if (calcpercentage <= 25) {
                        holder.tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                    }
                }

                // This recomputed figure replaces the text and colour just set from
                // getSchedulespercentage. Example: 5 submitted of 8 scheduled today gives 62.5,
                // shown as 62% in the normal colour. A department with 0 scheduled shows 0% in
                // red, and so does one whose getters throw.
                int schedulespercentage=0;
                try {
                    if (deptsinAdptr.get(position).getTotaltoday() != 0) {

                        try {
                            percentage = ((double) deptsinAdptr.get(position).getTotalsubmitted() / (double) deptsinAdptr.get(position).getTotaltoday()) * 100;
                            schedulespercentage = (int) percentage;
                        }catch (Exception e){}
                    }

                } catch (Exception any) {}
                holder.tvschedulescount.setText(schedulespercentage + "%");

                if (schedulespercentage <= 25) {
                    holder.tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                } else {
                    holder.tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                }

                holder.tvopenissues.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
                holder.tvschedulesper.setText(String.format("%1$s",Global.globalization("Schedules")));
                holder.tvflags.setText(String.format("%1$s",Global.globalization("Flags")));

                if(lastselectedsitegroup==holder.mainlayout.getId()){
                    holder.siteparentlayout.setVisibility(View.VISIBLE);
                    holder.ivtogglearrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkup));
                    holder.mainlayout.setBackground(getResources().getDrawable(R.drawable.curved__white_border));
                    holder.layseperator.setVisibility(View.VISIBLE);
                }else{
                    holder.siteparentlayout.setVisibility(View.GONE);
                    holder.ivtogglearrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkdown));
                    holder.mainlayout.setBackground(getResources().getDrawable(R.drawable.curved_normal_white));
                    holder.layseperator.setVisibility(View.GONE);
                }

                // The open and close logic matches the group adapter's; only the source of the
                // child rows differs.
                holder.layoutdropdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId()!=lastselectedsitegroup){
                            holder.siteparentlayout.setVisibility(View.VISIBLE);
                            lastselectedsitegroup=v.getId();
                            holder.siteparentlayout.removeAllViews();
                            holder.siteparentlayout.setTag(deptsinAdptr.get(position));
                            // Each element is a site object with _id, name, an issues object and a
                            // checklist object. One child row is inflated per element, with no
                            // check against the user's site ids.
                            JSONArray jsonArray=deptsinAdptr.get(position).getSitesarray();

                            for(int j=0;j<deptsinAdptr.get(position).getSitesarray().length();j++) {
                                // The department id is the same for every child of this row.
                                String deptidtosend = deptsinAdptr.get(position).getDeptId();
                                JSONObject jsonobject=jsonArray.optJSONObject(j);
                                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.multisiterowchild, null);
                                TextView sitename = (TextView) linearLayout.findViewById(R.id.tvsitename);
                                ImageView icn = (ImageView) linearLayout.findViewById(R.id.icn);
                                RelativeLayout layoutchildsite = (RelativeLayout) linearLayout.findViewById(R.id.layoutchildsite);
                                TextView tvopenissues = (TextView) linearLayout.findViewById(R.id.tvopenissues);
                                TextView openissuehead=(TextView) linearLayout.findViewById(R.id.openissuehead);
                                TextView schedule=(TextView) linearLayout.findViewById(R.id.headsch);
                                TextView reviewpend=(TextView) linearLayout.findViewById(R.id.headrev);
                                TextView flagshead=(TextView) linearLayout.findViewById(R.id.headflags);
                                TextView missedhead=(TextView) linearLayout.findViewById(R.id.headmissed);
                                TextView submitlatehead=(TextView) linearLayout.findViewById(R.id.headsubmittedlate);
                                TextView adhochead=(TextView) linearLayout.findViewById(R.id.headadhoc);
                                TextView tventer = (TextView)linearLayout.findViewById(R.id.tventer);
                                TextView tvsite = (TextView)linearLayout.findViewById(R.id.tvsite);
                                TextView tvreviewpending = (TextView) linearLayout.findViewById(R.id.tvreviewpending);
                                TextView tvflags = (TextView) linearLayout.findViewById(R.id.tvflags);
                                TextView tvschedulescount = (TextView) linearLayout.findViewById(R.id.tvschedulescount);
                                LinearLayout layoutschedules = (LinearLayout) linearLayout.findViewById(R.id.layoutschedules);
                                LinearLayout layoutrp = (LinearLayout) linearLayout.findViewById(R.id.layoutrp);
                                LinearLayout layoutflags = (LinearLayout) linearLayout.findViewById(R.id.layoutflags);
                                LinearLayout layoutoi = (LinearLayout) linearLayout.findViewById(R.id.layoutoi);
                                LinearLayout layoutadhoc = (LinearLayout) linearLayout.findViewById(R.id.layoutAdhoc);
                                LinearLayout layoutsubmitlate = (LinearLayout) linearLayout.findViewById(R.id.layoutsubmittedlate);
                                LinearLayout layoutmissed = (LinearLayout) linearLayout.findViewById(R.id.layoutmissed);
                                RelativeLayout layoutentersite = (RelativeLayout) linearLayout.findViewById(R.id.layoutentersite);
                                final TextView tvadhoccount = (TextView) linearLayout.findViewById(R.id.tvadhoccount);
                                final TextView tvsubmitlate = (TextView) linearLayout.findViewById(R.id.tvsubmittedlate);
                                final TextView tvmissed = (TextView) linearLayout.findViewById(R.id.tvmissed);


                                // Each clickable view gets two tags: the plain tag holds the
                                // department id, and the tag keyed by R.id.layoutschedules holds
                                // the site id. The listeners send the department id as deptid and
                                // the site id as siteid; the settings path uses only the site id.
                                layoutschedules.setTag(deptidtosend);
                                layoutrp.setTag(deptidtosend);
                                layoutflags.setTag(deptidtosend);
                                layoutoi.setTag(deptidtosend);
                                layoutadhoc.setTag(deptidtosend);
                                layoutsubmitlate.setTag(deptidtosend);
                                layoutmissed.setTag(deptidtosend);
                                layoutentersite.setTag(deptidtosend);

                                layoutschedules.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutrp.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutflags.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutoi.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutadhoc.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutsubmitlate.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutmissed.setTag(R.id.layoutschedules,jsonobject.optString("_id"));
                                layoutentersite.setTag(R.id.layoutschedules,jsonobject.optString("_id"));

                                openissuehead.setText(String.format(getResources().getString(R.string.OpenIssue), Global.globalization("Issues")));
                                schedule.setText(String.format("%1$s",Global.globalization("Schedules")));
                                flagshead.setText(String.format("%1$s",Global.globalization("Flags")));

                                openissuehead.setTypeface(global.typefacenormal);
                                schedule.setTypeface(global.typefacenormal);
                                flagshead.setTypeface(global.typefacenormal);
                                reviewpend.setTypeface(global.typefacenormal);
                                missedhead.setTypeface(global.typefacenormal);
                                submitlatehead.setTypeface(global.typefacenormal);
                                adhochead.setTypeface(global.typefacenormal);
                                tventer.setTypeface(global.typefacenormal);
                                tvsite.setTypeface(global.typefacenormal);
                                tvadhoccount.setTypeface(global.typefacenormal);
                                tvsubmitlate.setTypeface(global.typefacenormal);
                                tvmissed.setTypeface(global.typefacenormal);


                                // The child row of the current site gets the same orange highlight
                                // as in the other tabs.
                                if (jsonobject.optString("_id").equals(global.getSiteId())) {
                                    sitename.setTextColor(getResources().getColor(R.color.orangeissues));
                                    layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_orange));
                                } else {
                                    sitename.setTextColor(getResources().getColor(R.color.labelColor));
                                    layoutentersite.setBackground(getResources().getDrawable(R.drawable.curved_normal_lightblue));
                                }



                                try {
                                    // optJSONObject returns null for a missing object, and
                                    // optString returns empty text for a missing key. Either makes
                                    // a later call or parseInt throw, and the catch leaves the
                                    // remaining labels as they were.
                                    tvopenissues.setText(jsonobject.optJSONObject("issues").optString("open") + "");
                                    tvreviewpending.setText(jsonobject.optJSONObject("checklist").optString("reviewPending") + "");
                                    tvflags.setText(jsonobject.optJSONObject("checklist").optString("flagsRaised"));
                                    tvadhoccount.setText(jsonobject.optJSONObject("checklist").optString("adHoc"));
                                    tvmissed.setText(jsonobject.optJSONObject("checklist").optString("missed"));
                                    tvsubmitlate.setText(jsonobject.optJSONObject("checklist").optString("submittedLate"));

                                    int schedulespercentage1=0;
                                    // Example: 3 submitted of 4 estimated gives 75.0, shown as
                                    // 75%; with estimated 0 the row shows 0% in red.
                                    if(Integer.parseInt(jsonobject.optJSONObject("checklist").optString("estimated"))!=0)
                                    {
                                        int submitted = Integer.parseInt(jsonobject.optJSONObject("checklist").optString("submitted"));
                                        int estimated = Integer.parseInt(jsonobject.optJSONObject("checklist").optString("estimated"));
                                        try {
                                            percentage = ((double) submitted / estimated) * 100;
                                            schedulespercentage1 = (int) percentage;
                                        }catch (Exception e){}
                                    }
                                    tvschedulescount.setText(schedulespercentage1 + "%");
                                    if (schedulespercentage1 <= 25) {
                                        tvschedulescount.setTextColor(getResources().getColor(R.color.red));
                                    } else {
                                        tvschedulescount.setTextColor(getResources().getColor(R.color.labelColor));
                                    }

                                }
                                catch (Exception e) {

                                }

                                sitename.setText(jsonobject.optString("name"));
                                sitename.setTypeface(global.typefacenormal);

                                layoutentersite.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Entering from a department child uses the site id, not
                                        // the department id.
                                        loadsettings(view.getTag(R.id.layoutschedules).toString());
                                    }
                                });

                                layoutschedules.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(view.getTag(R.id.layoutschedules).toString(),schedulestab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "submitted");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", view.getTag().toString());
                                            schedulesactivity.putExtra("siteid", view.getTag(R.id.layoutschedules).toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            startActivity(schedulesactivity);
                                        }
                                    }
                                });

                                layoutrp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),ReviewPendingtab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "review");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", v.getTag().toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            schedulesactivity.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                            startActivity(schedulesactivity);
                                        }

                                    }
                                });
                                layoutflags.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),FlagsTab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "flags");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", v.getTag().toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            schedulesactivity.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                            startActivity(schedulesactivity);
                                        }
                                    }
                                });

                                layoutmissed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),MissedTab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "missed");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", v.getTag().toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            schedulesactivity.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                            schedulesactivity.putExtra("frommultisite","true");
                                            startActivity(schedulesactivity);
                                        }
                                    }
                                });

                                layoutsubmitlate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),Submittedlatetab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "submittedlate");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", v.getTag().toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            schedulesactivity.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                            startActivity(schedulesactivity);
                                        }
                                    }
                                });

                                layoutadhoc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (global.getSiteIdnew().equals("no")) {
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),Adhoctab);
                                        } else {
                                            Intent schedulesactivity = new Intent(MultiSiteDashboard.this, ScheduleFirstLayer.class);
                                            schedulesactivity.putExtra("keyword", "adhoc");
                                            schedulesactivity.putExtra("loadreportsapi","true");
                                            schedulesactivity.putExtra("deptid", v.getTag().toString());
                                            schedulesactivity.putExtra("dateselected",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
                                            schedulesactivity.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                            schedulesactivity.putExtra("frommultisite","true");
                                            startActivity(schedulesactivity);
                                        }
                                    }
                                });

                                layoutoi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (global.getSiteIdnew().equals("no")) {
                                            // The department id is stored in the outer fields
                                            // before loadsettingsTabs, because activityTransition2
                                            // builds the issues intent later on another thread and
                                            // receives only the site id and the tab.
                                            openIssueFromDeptTab=true;
                                            deptidfromDeptTab=v.getTag().toString();
                                            loadsettingsTabs(v.getTag(R.id.layoutschedules).toString(),OpenIssueTab);
                                        } else {
                                            if(global.loginPref.getString("usertype","").equals("true")){
                                                //Issuer
                                                finish();
                                                Intent in = new Intent(MultiSiteDashboard.this,DashboardIssuer.class);
                                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(in);
                                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                            }else {
                                                Intent p2 = new Intent(MultiSiteDashboard.this, IssuesListActivity.class);
                                                p2.putExtra("arguments", "dept");
                                                p2.putExtra("deptid", v.getTag().toString());
                                                p2.putExtra("siteid", v.getTag(R.id.layoutschedules).toString());
                                                p2.putExtra("openissues", true);
                                                startActivity(p2);
                                            }
                                        }
                                    }
                                });

                                holder.siteparentlayout.addView(linearLayout);

                            }

                        }else{
                            holder.siteparentlayout.setVisibility(View.GONE);
                            lastselectedsitegroup=7899;
                        }

                        // deptsadaptr is the field set by mUpdateDeptResults.
                        deptsadaptr.notifyDataSetChanged();
                    }
                });
                // A recycled row may hold another department's children, so the expanded row's
                // children are built again for this department.
                if(lastselectedsitegroup==position && holder.siteparentlayout.getTag()!=deptsinAdptr.get(position)){
                    lastselectedsitegroup=7899;
                    holder.layoutdropdown.callOnClick();
                }
            }
            return v1;
        }

        private class vietText {
            TextView tvReportname = null,tvgroupname,tvschedulesper,tvreviewpendingcount,tvopenissues,tvopenissuescount,tvreviewpending,tvflags,tvflagscount,tvschedulescount,headadhoc,tvadhoccount,
                    headsubmittedlate,tvsubmittedlate,headmissed,tvmissed;
            ImageView ivgrouptoggle,ivtogglearrow;
            LinearLayout siteparentlayout,mainlayout,layseperator;
            RelativeLayout layoutdropdown;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Same matching as the group filter: a case-insensitive substring test on department
         * names, with a new blank placeholder put first.
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<DeptGroupData> filterList = new ArrayList<DeptGroupData>();
                    DeptGroupData temp=new DeptGroupData();
                    temp.setGroupname("");
                    filterList.add(temp);
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getGroupname().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                deptsinAdptr = (ArrayList<DeptGroupData>) results.values;
                notifyDataSetChanged();
            }
        }
    }


     /**
      * Saves the user's permitted departments for the now-current site in the DEPTFILTER
      * preferences, replacing what was stored before. LoadSettingsIndividualTab calls it after the
      * site's settings are processed and before it dismisses the dialog.
      */
     void CheckDeptsFirstLogin() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("DEPTFILTER",MODE_PRIVATE);
        Set<String> sharedDeptsFilterAlreadyselected=sharedPreferences1.getStringSet(global.getSiteId(),new HashSet<String>());
        Set<String> deptscurrentuser=CurrentUserDepartments();
        SharedPreferences.Editor ed=sharedPreferences1.edit();
        // Both keys receive the same set: one under the fixed name actualdepts and one under the
        // current site id.
        ed.putStringSet("actualdepts",deptscurrentuser);
        ed.putStringSet(global.getSiteId(),deptscurrentuser);
        ed.commit();
    }

     /**
      * Picks the department set by the usertype stored in login preferences, which defaults to
      * false when missing. siteadmin and siteadminfielduser get every department. fieldviewer,
      * viewer and false get every department when their all-access flag is true, and otherwise the
      * ids in a JSON array. Any other usertype, such as true, gets an empty set.
      */
     Set<String> CurrentUserDepartments(){
        // Departments the current user may access on the current site.
        Set<String> permittedDepartments=new HashSet<>();
        String usertype=global.loginPref.getString("usertype","false");
        if(usertype.equals("siteadmin")){
            permittedDepartments=global.trakdDB.getAllDepartmentsSet();
        }else if(usertype.equals("siteadminfielduser")){
            permittedDepartments=global.trakdDB.getAllDepartmentsSet();
        }else if(usertype.equals("fieldviewer")){
            HashMap<String,String> deptValues=global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(),global.loginPref.getString("userid",""));
            // The returned map must hold both flags, because a missing key returns null and
            // calling equals on it throws. Field viewers read their ids from the combined array;
            // the other roles read theirs from departments.
            if(deptValues.get("alldeptaccess").equals("true") || deptValues.get("alldeptaccessviewer").equals("true")){
                permittedDepartments=global.trakdDB.getAllDepartmentsSet();
            }else{
                try {
                    JSONArray deptArr = new JSONArray(deptValues.get("combined"));
                    for(int i=0;i<deptArr.length();i++) {
                        // A malformed array leaves the set holding only the ids added before the
                        // failure, which may be none.
                        permittedDepartments.add(deptArr.optString(i));
                    }

                }catch(JSONException e){e.printStackTrace();}
            }
        }else if(usertype.equals("viewer")){
            HashMap<String,String> deptValues=global.trakdDB.getCurrentUserPermDeptsViewer(global.getSiteId(),global.loginPref.getString("userid",""));
            if(deptValues.get("alldeptaccess").equals("true")) {
                permittedDepartments = global.trakdDB.getAllDepartmentsSet();
            }else{
                try {
                    JSONArray deptArr = new JSONArray(deptValues.get("departments"));
                    for(int i=0;i<deptArr.length();i++) {
                        permittedDepartments.add(deptArr.optString(i));
                    }
                }catch(JSONException e){e.printStackTrace();}
                // dept is on jsonarry.
            }
        }else if(usertype.equals("false")){
            HashMap<String,String> deptValues=global.trakdDB.getCurrentUserPermDeptsfielduser(global.getSiteId(),global.loginPref.getString("userid",""));
            if(deptValues.get("alldeptaccess").equals("true")) {
                permittedDepartments = global.trakdDB.getAllDepartmentsSet();
            }else{
               try {
                   JSONArray deptArr = new JSONArray(deptValues.get("departments"));
                   for(int i=0;i<deptArr.length();i++) {
                       permittedDepartments.add(deptArr.optString(i));
                   }
               }catch(JSONException e){e.printStackTrace();}
            }
        }
        return permittedDepartments;
    }

    /**
     * Sets up the three-day strip: the middle switcher shows selecteddate in larger accent text,
     * with the days given by Global.changeDate with -1 and 1 on either side. The side labels move
     * the date and the middle one opens the date dialog. Each change refetches data and needs a
     * network connection; without one a toast is shown and nothing changes.
     */
    void LoadDateSelector() {
        // The factory makes the TextViews the switcher alternates between, and keeps the last one
        // it made in tvmiddate.
        tvswitchermid.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvmiddate = new TextView(MultiSiteDashboard.this);
                tvmiddate.setTextColor(Color.parseColor("#FF6836"));
                tvmiddate.setTextSize(16);
                tvmiddate.setTypeface(global.typefacenormal);
                return tvmiddate;
            }
        });

        tvleftswitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvleftdate = new TextView(MultiSiteDashboard.this);
                tvleftdate.setTextColor(Color.parseColor("#70bfff"));
                tvleftdate.setTextSize(12);
                tvleftdate.setTypeface(global.typefacenormal);
                return tvleftdate;
            }
        });


        tvrightswitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvrightdate = new TextView(MultiSiteDashboard.this);
                tvrightdate.setTextColor(Color.parseColor("#70bfff"));
                tvrightdate.setTextSize(12);
                tvrightdate.setTypeface(global.typefacenormal);
                return tvrightdate;
            }
        });
        // Initial labels; the switchers have no animations set yet, so these appear without
        // sliding.
        tvswitchermid.setText(selecteddate);
        tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
        tvrightswitcher.setText(Global.changeDate(1, selecteddate));
        // Two 800 ms animation pairs: the first slides in from the left and is used for moving
        // back, the second slides the other way and is used for moving forward.
        final Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        in.setDuration(800);
        final Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        out.setDuration(800);

        final Animation in2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        in2.setDuration(800);
        final Animation out2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        out2.setDuration(800);

        tvleftswitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first so that an offline tap leaves the date unchanged instead of
                // showing a day whose data cannot be fetched.
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(MultiSiteDashboard.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                }else{
                    tvswitchermid.setInAnimation(in);
                    tvswitchermid.setOutAnimation(out);

                    tvleftswitcher.setInAnimation(in);
                    tvleftswitcher.setOutAnimation(out);

                    tvrightswitcher.setInAnimation(in);
                    tvrightswitcher.setOutAnimation(out);

                    // The new date is computed before its neighbours, which are derived from it;
                    // getMultiSIteData then sends it.
                    selecteddate=Global.changeDate(-1, selecteddate);
                    tvswitchermid.setText(selecteddate);
                    tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                    tvrightswitcher.setText(Global.changeDate(1, selecteddate));
                    getMultiSIteData();

                }
            }
        });
        tvswitchermid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(MultiSiteDashboard.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                }else{
                    loadDateDialog();
                }
            }
        });
        tvrightswitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(MultiSiteDashboard.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                }else{
                    tvswitchermid.setInAnimation(in2);
                    tvswitchermid.setOutAnimation(out2);

                    tvrightswitcher.setInAnimation(in2);
                    tvrightswitcher.setOutAnimation(out2);

                    tvleftswitcher.setInAnimation(in2);
                    tvleftswitcher.setOutAnimation(out2);

                    // Same steps as the left label, one day forward and with the opposite
                    // animations.
                    selecteddate=Global.changeDate(1, selecteddate);
                    tvswitchermid.setText(selecteddate);
                    tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                    tvrightswitcher.setText(Global.changeDate(1, selecteddate));
                    getMultiSIteData();
                }
            }
        });
    }

    /**
     * Opens a date picker set to the day shown in the middle switcher, limited by
     * Global.addDaysnewinms(1). OK stores the chosen day as selecteddate, updates the three labels
     * and refetches; Cancel only closes the dialog.
     */
    public void loadDateDialog() {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        Date date = null;
        View convertView = (View) inflater.inflate(R.layout.dialog_date, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Date");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

        Calendar c=Calendar.getInstance();
        try {
            // The shown text must match the dd MMM yyyy pattern, because the parsed date sets the
            // picker's starting day.
            date = sdf.parse(((TextView) tvswitchermid.getCurrentView()).getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);

        int year=c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);

        final DatePicker dp = (DatePicker) convertView.findViewById(R.id.datePicker1);
        dp.updateDate(year,month,day);
        dp.setMaxDate(Global.addDaysnewinms(1)); //Setting maximum selectable date in milliseconds
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months run from 0 to 11, the same as Calendar, so March arrives as 2
                // and is passed to set unchanged.
                int year1 = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar calendar = Calendar.getInstance();
                calendar.set(year1, month, day);
                SimpleDateFormat sdf1 = new SimpleDateFormat(Global.mobtimeFormat5);
                SimpleDateFormat sdf2 = new SimpleDateFormat(Global.mobtimeFormat7);
                // The chosen day is formatted in Global.mobtimeFormat7, the pattern every other
                // use of selecteddate expects.
                selecteddate= sdf2.format(calendar.getTime());
                tvswitchermid.setText(selecteddate);
                tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                tvrightswitcher.setText(Global.changeDate(1, selecteddate));
                getMultiSIteData();
                dialog.dismiss();
            }});

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Asks the server for the counts of the selected day, sending the API key, the current site id
     * and the date in Global.mobtimeFormat5. The request is asynchronous. Only a response with
     * status 1 and a non-empty sites array reaches LoadandUpdateUI, so a day with no sites leaves
     * the stored data as it was.
     */
    public void getMultiSIteData(){
        JSONObject params=new JSONObject();
        try {
            // A JSONException while building the parameters is only logged, and the request is
            // still sent with whatever was put.
            params.put("apiKey",global.getApikey());
            params.put("siteId",global.getSiteId());
            params.put("date",Global.convertTimeFormat(selecteddate,Global.mobtimeFormat7,Global.mobtimeFormat5));
            Log.i("reportsparams",""+params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.MultiSIteData), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String responseCode = response.optString("status");
                // matches needs the whole status to be exactly 1; a missing status reads as empty
                // text and fails.
                if (responseCode != null && responseCode.matches("1")) {
                    // A status-1 response must carry a sites array, because its length is read
                    // before the emptiness check.
                    Log.i("countupdate",response.optJSONArray("sites").length()+"");
                    if (response.optJSONArray("sites").length() > 0) {
                        Log.i("multilength", response.optJSONArray("sites").length() + "");
                        LoadandUpdateUI(response);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // A 401 records a Logout analytics event and calls global.deleteAllRecords; other
                // failures are ignored, leaving the shown data in place.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials Get MultiSIteDashboard", "MultiSIteDashboard page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });


    }

   /**
    * Stores a server response and rebuilds the showing tab, off the UI thread. The old site and
    * department rows are deleted before the new ones are inserted, so the database holds only this
    * response. The sites tab is rebuilt through runOnUiThread; the group and department loaders
    * post their own results to mHandler.
    */
   void LoadandUpdateUI(final JSONObject obj){
        new Thread(new Runnable() {
            public void run() {
            // This is to delete onetime the API is hit.
            global.trakdDB.deleteMultisitedata();
            global.trakdDB.deleteMultisiteDeptdata();
            // This is to insert enetire dta comign from the server
            global.trakdDB.insertMultisitedata(obj.optJSONArray("sites"));
            global.trakdDB.insertMultisiteDeptdata(obj.optJSONArray("departments"));
            // reload multisite data from the database

            multisitemap=global.trakdDB.getMultisitedata();
            // multisitemap is reloaded just above, before any list is rebuilt, because the sites
            // and groups tabs read their counts from it. selectedtab is read on this thread, so
            // the tab rebuilt is the one showing when the database work ends, not when the request
            // was sent.
            if(selectedtab==Sitegroups){
                loadsitegroupsdata();
            }else if(selectedtab==Dept){
                loadDeptdata();
            }else{
                // The sites tab touches views directly, so its rebuild is moved to the UI thread
                // here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadallcounts();
                        LoadSitesData();
                    }
                });
            }
            }}).start(); // end of thread
        }

   /**
    * Reveals the ring with a circle that grows from its centre to the radius hypot(cx, cy), which
    * reaches the corners. A 200 by 200 view gives cx = cy = 100 and a final radius of about 141.4.
    * The view must already be laid out; otherwise its size is 0 and so is the radius.
    */
   private void revealProgressAnim() {
        View le = findViewById(R.id.pb);
        int cx = le.getWidth() / 2;
        int cy = le.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(le, cx, cy, 0, finalRadius);
        anim.start();
    }
}
