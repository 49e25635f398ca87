/*
 * Shows the signed-in user's issues in three pager tabs: assigned, department and raised by me. It
 * also keeps a per-site department filter in the "ISSUESDEPTFILTER" preferences. onCreate first
 * reads the intent extras into Global.siteidforissues and the static openissues/depttab flags. It
 * then calls setupToolbar, which picks the navigation action and seeds the filter through
 * CheckDeptsFirstLogin, so the extras must be parsed before it runs. Users whose "usertype"
 * preference is the string "true" are sent to DashboardIssuer instead of the tabs. A second path,
 * loadIssuerLayout → loadIssues → loadIssueApi → loadMyIssues, fetches raised issues, keeps those
 * in the site's selected departments, sorts them newest activity first and draws rows through
 * Global.addIssueRow.
 */
package com.velranex.trackd.Issues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TicketingModule.TicketList;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuesListActivity extends AppCompatActivity {
    /**
     * Created in onCreate and again in loadIssuerLayout; supplies typefaces, site id, API key,
     * network and config checks, and the row builders used below.
     */
    Global global;
    private ViewPager viewPager;
    /**
     * Static, so these flags outlive this instance. They are rewritten on every onCreate, also
     * when parsing the extras throws.
     */
    public static boolean openissues = false,depttab=false;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Assigned only by changeLayoutDimens, so they are null until the tabs have been customised.
     */
    TextView tabMyIssues,tabDept,tabRaised;
    /**
     * Container whose children loadIssuerLayout looks up; loadIssues depends on those lookups
     * having run.
     */
    View issuer;
    private SwipeRefreshLayout srl;
    private ScrollView sc_issueScroll;
    private TextView tverror;
    private RelativeLayout rl_container;
    private LinearLayout ll_rowContainer;
    private ProgressBar mLoadingView;
    private FloatingActionButton fabAddForm;
    /**
     * Timeline buckets rebuilt from scratch on every loadMyIssues call, so rows from an earlier
     * response never carry over.
     */
    private ArrayList<Issues> issuesList = new ArrayList<>(), overdueList = new ArrayList<>(), todayList = new ArrayList<>(),tomList = new ArrayList<>(),noduedateList=new ArrayList<>(),dateList = new ArrayList<>();;
    Dialog dialog;
    /**
     * deptset is the working selection the filter dialog's checkboxes edit; deptsetCancel is the
     * site-keyed set as read when the dialog opened, written back on Cancel.
     */
    Set<String> deptset,deptsetCancel;
    SharedPreferences loginprefs;
    /**
     * Department id from the "deptid" extra, read by CheckDeptsFirstLogin only when depttab is
     * true.
     */
    String deptid;
    ArrayList<Department> deptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        issuer = findViewById(R.id.layoutIssuer);
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        global = new Global(this);

        // getExtras() returns null when the intent carries no extras, so the call throws and the
        // catch stores "". CheckDeptsFirstLogin later treats that as "use Global.getSiteIdnew()".
        try{
            Global.siteidforissues = getIntent().getExtras().getString("siteid");
        }
        catch (Exception e) {
            Global.siteidforissues = "";
        }
        try{
            // getBoolean yields false when the key is absent, the same result as the catch.
            openissues = getIntent().getExtras().getBoolean("openissues");
            Log.i("openissues",""+openissues);
        }
        catch (Exception e) {
            openissues = false;
        }
        // Example: arguments="dept" and deptid="12" give depttab=true and deptid="12". Any other
        // non-null arguments value sets depttab=false and leaves deptid unassigned. This catch
        // also clears the site id read above.
        try {
            if(getIntent().getExtras().getString("arguments")!=null) {
                if (getIntent().getExtras().getString("arguments").equals("dept")) {
                    deptid = getIntent().getExtras().getString("deptid");
                    depttab = true;
                } else {
                    depttab = false;
                }
            }
            else {
                deptid = "";
                depttab = false;
            }
        }
        catch (Exception e) {
            Global.siteidforissues="";
            deptid = "";
            depttab = false;
        }
        // Must follow the extras parsing: the icon and click action depend on openissues, and the
        // filter seeding depends on depttab and deptid.
        setupToolbar();
        // In openissues mode no drawer menu is attached, because the navigation button goes back
        // instead of toggling the drawer.
        if(!openissues) {
            FragmentManager fm = getSupportFragmentManager();
            NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
            FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
            // After recreation the fragment manager already holds the menu fragment, so one is
            // added only when none is found; this avoids stacking duplicates.
            if (mMenuFragment == null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                mMenuFragment = new NewMenuFragment();
                fragmentTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
            }
            Global.mLeftDrawerLayout.setFluidView(mFlowingView);
            Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
        }
        loginprefs = getSharedPreferences(
                "LoginPrefs", Context.MODE_PRIVATE);

        // The stored value is compared as the string "true". A match opens DashboardIssuer and
        // finishes this screen without building the pager.
        if(loginprefs.getString("usertype","nil").equals("true")) {
            Intent i = new Intent(this,DashboardIssuer.class);
            startActivity(i);
            finish();
        }
        else {
            // Get the ViewPager and set it's PagerAdapter so that it can display items
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            // Give the TabLayout the ViewPager
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            // Needs tabLayout already bound to the pager so tabs 0 to 2 exist. It also assigns
            // tabMyIssues, tabDept and tabRaised, which are used below. 0x99 alpha
            // dims the two inactive tabs.
            changeLayoutDimens();

            // Any non-null "raised" extra selects tab 2, overriding a tab chosen in
            // setupViewPager.
            Bundle b = getIntent().getExtras();
            if (b != null && b.getString("raised") != null) {
                viewPager.setCurrentItem(2);
            }
            // onPageSelected fires only on later changes, so the colours for the page already
            // selected are set here once.
            int current = viewPager.getCurrentItem();
            tabMyIssues.setTextColor(Color.parseColor(current == 0 ? "#FFFFFF" : "#99FFFFFF"));
            tabDept.setTextColor(Color.parseColor(current == 1 ? "#FFFFFF" : "#99FFFFFF"));
            tabRaised.setTextColor(Color.parseColor(current == 2 ? "#FFFFFF" : "#99FFFFFF"));
            // Keeps tab brightness in step with the page; positions outside 0–2 change no colours.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.i("position",""+position);
                    if(position == 0){
                        tabMyIssues.setTextColor(Color.parseColor("#FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#99FFFFFF"));
                    }if(position == 1){
                        tabMyIssues.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#99FFFFFF"));
                    }if(position == 2){
                        tabMyIssues.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        }
    }

    /**
     * Sets the action bar, the navigation icon and its action, the "Issues" title, and the filter
     * icon that opens the department dialog.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        if(openissues) {
            toolbar.setNavigationIcon(R.drawable.arrow_backcopy);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static flag at click time, so the value set by the most recent
                // onCreate decides between back and drawer toggle.
                if(openissues)
                    onBackPressed();
                else
                    Global.mLeftDrawerLayout.toggle();
            }
        });
        ImageView ivfilter = (ImageView) findViewById(R.id.ivfilter);
        ivfilter.setVisibility(View.VISIBLE);
        TextView menuText = (TextView) findViewById(R.id.menuSelected);
        menuText.setText(String.format("%s", Global.globalization("Issues")));
        menuText.setTypeface(global.typefacebold);
        // Seeds the stored filter before the filter icon becomes clickable, so the first dialog
        // shows the seeded selection.
        CheckDeptsFirstLogin();
        ivfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and new sets; a selection persists only through
                // preferences, never in memory between taps.
                dialog = new Dialog(IssuesListActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deptfilterlayout);
                deptset = new HashSet<String>();
                deptsetCancel = new HashSet<String>();
                deptsetCancel.clear();
                deptset.clear();
                final SharedPreferences deptpref = getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
                // Copy, since sets returned by SharedPreferences must not be modified
                deptset = new HashSet<String>(deptpref.getStringSet("departments", new HashSet<String>()));
                // Holds the site-keyed set exactly as returned, and is only written back if Cancel
                // is pressed.
                deptsetCancel = deptpref.getStringSet(global.getSiteId(),new HashSet<String>());
                // Each row is a map with at least "deptid" and "deptname"; one checkbox is
                // inflated per row.
                final ArrayList<HashMap<String,String>> deptdataList = Global.trakdDB.getAllDepartments();
                deptList = new ArrayList<>();
                LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.parent);
                TextView deptheader = (TextView)dialog.findViewById(R.id.deptheader);
                deptheader.setText(String.format("%1$s", Global.globalization("departments")));
                TextView tv_ok_btn = (TextView)dialog.findViewById(R.id.tvOk);
                TextView tv_cancel_btn = (TextView)dialog.findViewById(R.id.tvCancel);
                SharedPreferences loginprefs = Global.loginPref;
                String userid = loginprefs.getString("userid","");
                HashMap<String,String> userdepts = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                Log.i("userdeptssize",""+userdepts.size());
                String deptperm = userdepts.get("departments");
                String alldeptperm = userdepts.get("alldeptaccess");
                for(int i=0;i<deptdataList.size();i++) {
                    try {
                        LinearLayout itemView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.deptrow, null);
                        CheckBox dept = (CheckBox)itemView.findViewById(R.id.checkBox);
                        // The row index becomes the checkbox id, so the listener maps back to its
                        // department. Example: the third row gets id 2 and resolves
                        // deptdataList.get(2).
                        dept.setId(i);
                        // Ids are compared as strings; "" + value turns a missing deptid into the
                        // text "null".
                        if(deptset!=null && deptset.contains(""+deptdataList.get(i).get("deptid")))
                            dept.setChecked(true);
                        else
                            dept.setChecked(false);
                        dept.setText(deptdataList.get(i).get("deptname"));
                        dept.setTypeface(global.typeface);
                        dept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                int ID = compoundButton.getId();
                                if(checked)
                                    deptset.add(""+deptdataList.get(ID).get("deptid"));
                                else
                                    deptset.remove(""+deptdataList.get(ID).get("deptid"));
                            }
                        });
                        ll.addView(itemView);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tv_ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK stores the working set under "departments", not under the site key.
                        // commit() writes it synchronously before the "refresh" event is posted,
                        // so listeners reading preferences see the new set.
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet("departments",deptset);
                        editor.commit();
                        EventsBusClass.ActivityFragmentMessage m = new EventsBusClass.ActivityFragmentMessage("refresh");
                        Global.getBus().post(m);
                        dialog.cancel();
                    }
                });
                tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel rewrites the site-keyed set as read at open and leaves
                        // "departments" untouched, so checkbox edits made in this dialog are
                        // dropped.
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet(global.getSiteId(),deptsetCancel);
                        editor.commit();
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Picks the site from the extra when non-empty, else Global.getSiteIdnew(), and publishes it
     * as Global.siteidforIssueconversation before seeding the filter.
     */
    void CheckDeptsFirstLogin() {
        String siteid;
        if(Global.siteidforissues!=null && !Global.siteidforissues.isEmpty())
        siteid = Global.siteidforissues;
        else
            siteid = Global.getSiteIdnew();
        Global.siteidforIssueconversation = siteid;
        // Opening for a department collapses the selection to that one id under both keys.
        // Example: deptid "7" stores {"7"} as "departments" and under the site id. The prior
        // contents are cleared after copying, so they never matter.
        if(depttab) {
            SharedPreferences pref = getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
            Set<String> deptset = new HashSet<String>(pref.getStringSet(siteid, new HashSet<String>()));
            deptset.clear();
            deptset.add(""+deptid);
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("departments",deptset);
            editor.putStringSet(siteid,deptset);
            editor.commit();
        }
        else {
            SharedPreferences pref = getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
            Set<String> deptsetFirst = new HashSet<String>(pref.getStringSet(siteid, new HashSet<String>()));
            // The first-time flag is keyed by global.getSiteId() + "firsttime", not by the siteid
            // chosen above. On a first visit with an empty site set, all department ids go to
            // "departments" and the flag becomes "no". The site-keyed set is not written in this
            // branch.
            if (pref.getString(global.getSiteId()+"firsttime", "yes").equals("yes") && deptsetFirst.size() == 0) {

                ArrayList<HashMap<String, String>> deptdataList = Global.trakdDB.getAllDepartments();
                for (int i = 0; i < deptdataList.size(); i++) {
                    deptsetFirst.add("" + deptdataList.get(i).get("deptid"));
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("departments", deptsetFirst);
                editor.putString(global.getSiteId() + "firsttime", "no");
                editor.commit();
            } else {
                ArrayList<HashMap<String, String>> deptdataList = Global.trakdDB.getAllDepartments();
                for (int i = 0; i < deptdataList.size(); i++) {
                    deptsetFirst.add("" + deptdataList.get(i).get("deptid"));
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("departments", deptsetFirst);
                editor.putStringSet(siteid,deptsetFirst);
                editor.commit();
            }
        }
        // Reads the site-keyed set back only to log its size.
        SharedPreferences newpref = getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
        Set<String> newdeptsetFirst = newpref.getStringSet(siteid, new HashSet<String>());
        Log.i("deptsizeissueslist",newdeptsetFirst.size()+"");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the app as backgrounded on every pause; onResume reports the foreground again.
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onResume() {
        SharedPreferences loginprefs = getSharedPreferences(
                "LoginPrefs", Context.MODE_PRIVATE);
        // Only the "true" user type reloads here. loadIssues uses the views that loadIssuerLayout
        // finds, so that method must have run first.
        if(loginprefs.getString("usertype","nil").equals("true")) {
            loadIssues();
        }
        super.onResume();
        Global.setAppStateForeground(this);
    }

    /**
     * The order of addFragment calls fixes the tab indices (0 assigned, 1 department, 2 raised),
     * which changeLayoutDimens and the page listener rely on. The two issue titles are format
     * patterns filled with the localized word for "Issues".
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyIssues(),String.format(getResources().getString(R.string.myissues),Global.globalization("Issues")));
        adapter.addFragment(new DeptIssues(), String.format(getResources().getString(R.string.deptissues),Global.globalization("Issues")));
        adapter.addFragment(new RaisedByMe(), getResources().getString(R.string.raisedbyme));
        viewPager.setAdapter(adapter);
        // A "dept" argument, or openissues with no arguments at all, opens tab 1. Another
        // arguments value keeps tab 0 even in openissues mode. When there are no extras, the
        // exception is swallowed and page 0 stays.
        try {
            if(getIntent().getExtras().getString("arguments")!=null) {
                if (getIntent().getExtras().getString("arguments").equals("dept")) {
                    viewPager.setCurrentItem(1,true);
                }
            }
            else if(openissues) {
                viewPager.setCurrentItem(1,true);
            }
        }
        catch (Exception e) {}

    }

    /**
     * Replaces each tab's view with an inflated custom_layout carrying the same title in bold.
     * getTabAt returns null for a missing index, so three tabs must already exist.
     */
    public void changeLayoutDimens()
    {
        RelativeLayout viewOne = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabMyIssues = (TextView) viewOne.findViewById(R.id.request_status);
        tabMyIssues.setText(String.format(String.format(getResources().getString(R.string.myissues),Global.globalization("Issues"))));
        tabMyIssues.setTypeface(global.typefacebold);
        tabLayout.getTabAt(0).setCustomView(viewOne);

        RelativeLayout viewTwo = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabDept = (TextView) viewTwo.findViewById(R.id.request_status);
        tabDept.setText(String.format(String.format(getResources().getString(R.string.deptissues),Global.globalization("Issues"))));
        tabDept.setTypeface(global.typefacebold);
        tabLayout.getTabAt(1).setCustomView(viewTwo);

        RelativeLayout viewThree = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabRaised = (TextView) viewThree.findViewById(R.id.request_status);
        tabRaised.setText(getResources().getString(R.string.raisedbyme));
        tabRaised.setTypeface(global.typefacebold);
        tabLayout.getTabAt(2).setCustomView(viewThree);
    }
    /**
     * Walks the TabLayout's first child, its tab strip, and gives every TextView inside each tab
     * the bold typeface.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(global.typefacebold);
                }
            }
        }
    }
    /**
     * Holds fragments and titles in two parallel lists, so index i in both always refers to the
     * same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls this only when the manager does not already hold the fragment
         * for that position.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Called before the adapter is attached, so getCount is already final when the pager first
         * asks.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_issues, menu);
        MenuItem mi = menu.findItem(R.id.action_View_Closed_Issues);
        mi.setTitle(String.format(getResources().getString(R.string.viewclosedissues), Global.globalization("Issues")));
        // The ticket module's list opens from here, next to the closed issues.
        menu.add(Menu.NONE, R.id.action_tickets, Menu.NONE, getResources().getString(R.string.ticket) + "s");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_View_Closed_Issues)
        {
            // Opens the closed issues list with the same transition animation as the add-issue
            // button.
            Intent intent = new Intent(this, Closed_Issues.class);
            intent.putExtra("isTicket", "false   ");
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            return true;
        }
        else if (id == R.id.action_tickets)
        {
            startActivity(new Intent(this, TicketList.class));
            return true;
        }
        else if (id == android.R.id.home)
        {
            // Routes the toolbar home item through the same back handling as the system button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling.
        finish();
        super.onBackPressed();

    }
    /**
     * Binds the issuer views inside the issuer container. It wires the add button to
     * SelectLocation with navigate="front" and pull-to-refresh to loadIssues, then starts the
     * first load; it must run before any other loadIssues call.
     */
    public void loadIssuerLayout() {
        global = new Global(this);
        srl = (SwipeRefreshLayout) issuer.findViewById(R.id.swipe_refresh_layout);
        sc_issueScroll = (ScrollView) issuer.findViewById(R.id.ListScroll);
        tverror = (TextView) issuer.findViewById(R.id.error);
        rl_container = (RelativeLayout) issuer.findViewById(R.id.container);
        ll_rowContainer = (LinearLayout) issuer.findViewById(R.id.rowcontainer);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) issuer.findViewById(R.id.loading_spinner);
        fabAddForm = (FloatingActionButton)issuer.findViewById(R.id.fabaddform);
        ll_rowContainer.removeAllViews();
        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(IssuesListActivity.this, SelectLocation.class);
                    i.putExtra("navigate", "front");
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                // The pull spinner stops as soon as the request starts; mLoadingView shows
                // progress until the callback.
                srl.setRefreshing(false);
            }
        });
        loadIssues();
    }
    /**
     * Hides the list and the error text, then checks the issue configuration and then the network,
     * showing the matching message when either fails. Alpha 0 hides the spinner without changing
     * its visibility.
     */
    public void loadIssues() {
        tverror.setVisibility(View.GONE);
        sc_issueScroll.setVisibility(View.GONE);
        mLoadingView.setAlpha(0);
        if (global.checkIssueConfig()) {
            ll_rowContainer.removeAllViews();
            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText("Internet not available");
            }
        } else {
            sc_issueScroll.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue"))));
        }
    }

    public void loadIssueApi() {
        mLoadingView.setAlpha(1);
        // The request body carries siteId, apiKey and issueTypeId from Global; a failed put is
        // only logged, so the request is sent with whatever was added.
        JSONObject j = new JSONObject();
        try {
            j.put("siteId", global.getSiteId());
            j.put("apiKey", global.getApikey());
            j.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(j, Global.formatLink(Global.getRaisedIssues), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                // optString returns "" rather than null for a missing key, so neither branch runs
                // and the list stays hidden. "1" renders the issues; "0" shows the server's msg.
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        sc_issueScroll.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        // The raw issues array is cached in appPref under "issuerissues" before
                        // rendering.
                        Global.appPref.edit().putString("issuerissues", response.optJSONArray("issues").toString()).commit();
                        loadMyIssues(response.optJSONArray("issues"));
                    } else if (status.matches("0")) {
                        sc_issueScroll.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(response.optString("msg"));
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);
                // A 401 records a "Logout" analytics event and calls global.deleteAllRecords; no
                // snackbar is shown.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issues list page");
                    global.deleteAllRecords(getApplicationContext());
                } else
                    try {
                        // Other failures show a ten-second snackbar whose retry action reruns
                        // loadIssues from the start.
                        Snackbar snackbar = Snackbar
                                .make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadIssues();
                                    }
                                });
                        View sbView = snackbar.getView();
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
            }
        });
    }
    /**
     * Rebuilds the buckets from the response, keeping only issues whose departmentId is in the
     * site-keyed filter set. It then merges the buckets, sorts them and redraws the rows.
     */
    public void loadMyIssues(JSONArray issueRaised) {
        issuesList = new ArrayList<>();
        overdueList = new ArrayList<>();
        tomList = new ArrayList<>();
        todayList = new ArrayList<>();
        noduedateList= new ArrayList<>();
        dateList = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
        Set<String> deptset = pref.getStringSet(global.getSiteId(), new HashSet<String>());
        // An empty filter only raises a toast; processing continues, every issue is filtered out,
        // and "No Issues here :)" follows.
        if(deptset.size()==0) {
            Toast.makeText(IssuesListActivity.this, "Please Select Department", Toast.LENGTH_SHORT).show();
        }
        try {
            for (int j = 0; j < issueRaised.length(); j++) {
                JSONObject issue = new JSONObject();
                issue = issueRaised.getJSONObject(j);
                if(deptset.contains(issue.optString("departmentId"))) {
                    // String.matches must match the whole value, so each check acts as exact
                    // equality for these literal texts. An issue whose timeline fits none of the
                    // five is dropped.
                    if (issue.optString("timeline").matches("Due Tomo")) {
                        tomList.add(global.addIssue(issue, "tom", "assign"));
                    } else if (issue.optString("timeline").matches("Due Today")) {
                        todayList.add(global.addIssue(issue, "today", "assign"));
                    } else if (issue.optString("timeline").matches("Overdue")) {
                        overdueList.add(global.addIssue(issue, "overdue", "assign"));
                    } else if (issue.optString("timeline").matches("No Due Date")) {
                        noduedateList.add(global.addIssue(issue, "nodate", "assign"));
                    } else if (issue.optString("timeline").matches("Due Later Date")) {
                        dateList.add(global.addIssue(issue, "laterdate", "assign"));
                    }
                }
            }
            ll_rowContainer.removeAllViews();
            // Bucket order: tomorrow, today, overdue, no date, later. Collections.sort is stable,
            // so issues with equal last activity keep this order. Example: a "Due Tomo" and an
            // "Overdue" issue with the same activity value list the tomorrow one first.
            ArrayList<Issues> issuesFinalList = new ArrayList<>();
            issuesFinalList.addAll(tomList);
            issuesFinalList.addAll(todayList);
            issuesFinalList.addAll(overdueList);
            issuesFinalList.addAll(noduedateList);
            issuesFinalList.addAll(dateList);
            Collections.sort(issuesFinalList, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {
                    // Comparing rhs to lhs reverses the natural order, so the largest
                    // last-recent-activity value comes first.
                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());
                }
            });
            // Rows are drawn in the "raisedissue" mode of Global.addIssueRow.
            global.addIssueRow(ll_rowContainer, issuesFinalList, IssuesListActivity.this, "raisedissue");
            // Visibility is decided by the rows actually drawn, not by the response size.
            if(ll_rowContainer.getChildCount()>0) {
                sc_issueScroll.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
            else {
                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText("No Issues here :)");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
