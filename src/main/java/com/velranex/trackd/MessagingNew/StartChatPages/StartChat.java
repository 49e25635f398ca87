/*
 * Hosts a two-tab screen of group and people fragments together with a sites-and-departments
 * filter panel. onCreate wires the views, fills the shared users map from the database when
 * needed, builds the pager and its custom tabs, then calls openFilter to load the site, site-group
 * and department lists into two checkbox ListViews. Ticks in those lists change the id sets
 * siteids, sitegroupids and deptids held on the activity, and both adapters redraw every row from
 * those sets and the three select-all flags. Pressing the filter button hides the panel, writes
 * the site and department id sets into the SitesDeptPref preferences and posts a FilterStartchat
 * message on the shared event bus. Those preferences are cleared when the screen is created and
 * again on every pause.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class StartChat extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Static so code outside this activity can reach the filtered-users count label; it is
     * reassigned from the filter panel each time onCreate runs.
     */
    public static TextView tvfilteruserscount;
    Global global;
    /**
     * Static handles to the toolbar search controls, assigned in setupToolbar.
     */
    public static RelativeLayout clearsearch,backlayout;
    public static TextView btnfilter,sites,dept;
    RelativeLayout searchlayoutmain, filterlayout,search;
    AppBarLayout appbar;
    TextView tabGroups, tabPeople;
    ImageView  ivserachclose;
    RelativeLayout layclosefilter,relback;
    ListView lvsites,lvdept;
    SharedPreferences prefs;
    /**
     * Site-group rows read from the database in initDataSItes; each map is read through the keys
     * id, name and sitelist, where sitelist is the JSON array text of the group's site ids.
     */
    ArrayList<HashMap<String,String>> sitegrouplist;
    /**
     * Backing list of the sites ListView: every site-group row comes first, then one row per site,
     * and a row's index doubles as its checkbox id in ValueAdapterSites.
     */
    ArrayList<sitesmodel> sitelist;

    /**
     * Maps site name to site id; getView finds a site row's id by its checkbox text, so it relies
     * on each row name being a key here.
     */
    HashMap<String,String> sitesmap;
    HashMap<String,String> sitegroupmap;

    LinearLayout layoutsites, layoutdept;
    ValueAdapterDept valueAdapterdept;
    /**
     * Preference file that carries the chosen and full id sets out of this screen; written with
     * commit, so each write is finished before the next step runs.
     */
    SharedPreferences SitesandDeptPref;
    /**
     * Department rows for the department list; index 0 is the synthetic All row that initdeptData
     * adds first.
     */
    ArrayList<Department> deptlist;
    CheckBox deptall;
    HashMap<String, String> deptmap;
    /**
     * Department ids currently ticked; created once in loaddeptfilter and kept when the list is
     * rebuilt. It also receives the All row's id when All is ticked.
     */
    Set<String> deptids;
    /**
     * Site ids currently ticked, whether ticked one by one or pulled in through a site group's
     * list; a site row shows checked exactly when its id is in here.
     */
    Set<String> siteids;
    /**
     * Ids of ticked site-group rows; it only drives the checked state of group rows, while their
     * member sites go into siteids.
     */
    Set<String> sitegroupids;
    /**
     * Every real department id, without the All row, saved to preferences as alldeptids.
     */
    Set<String> alldeptids;
    /**
     * Every site id from the sites map, saved to preferences as allsiteids; group ids are not
     * included.
     */
    Set<String> allsiteids;
    boolean flag;
    /**
     * True while the sites select-all box is on; header boxes tagged 20 draw checked from it, and
     * it stops group unticks from removing sites.
     */
    boolean selectallsites=false;
    /**
     * True while the site-groups select-all box is on; unticking any single group turns it off.
     */
    boolean selectallgroup=false;


    /**
     * True while the All department row is on; it overrides deptids for row 0's checked state, and
     * unticking any department turns it off.
     */
    boolean deptallselected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);
        // Global must be built before the setTypeface calls below, which read its typefaces.
        global = new Global(StartChat.this);

        viewPager = (ViewPager) findViewById(R.id.viewpagerstartchat);
        tabLayout = (TabLayout) findViewById(R.id.tabsstartchat);

        relback= (RelativeLayout) findViewById(R.id.relback);

        filterlayout = (RelativeLayout) findViewById(R.id.filterlayout);
        // The filter controls are looked up inside filterlayout rather than across the whole
        // window.
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvdept = (ListView) filterlayout.findViewById(R.id.lvdept);
        deptall = (CheckBox) filterlayout.findViewById(R.id.deptall);
        sites = (TextView) filterlayout.findViewById(R.id.sites);
        dept = (TextView) filterlayout.findViewById(R.id.dept);
        layoutsites = (LinearLayout) filterlayout.findViewById(R.id.layoutsites);
        layoutdept = (LinearLayout) filterlayout.findViewById(R.id.layoutdept);
        tvfilteruserscount = (TextView) filterlayout.findViewById(R.id.tvfilteruserscount);
        tvfilteruserscount.setTypeface(global.typefacenormal);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        btnfilter = (TextView) filterlayout.findViewById(R.id.btnfilter);
        // The search field is stored in Global so one instance is shared; it is assigned before
        // setupToolbar wires listeners that use it.
        Global.etfilter=(EditText)findViewById(R.id.etfilter);

        setupToolbar();

         // Opened before openFilter runs at the end of onCreate, because loading the lists writes
         // allsiteids and alldeptids into this file.
         SitesandDeptPref=getSharedPreferences("SitesDeptPref",Context.MODE_PRIVATE);
        // Starts each visit with no stored selection, so ids from an earlier visit are not carried
        // into this one.
        SitesandDeptPref.edit().clear().commit();

        // The users map is loaded from the database only when it is missing or empty; an already
        // filled map is reused as is.
        if (Global.usersmap != null) {
            if (Global.usersmap.size() == 0) {
                Global.usersmap = new HashMap<>();
                Global.usersmap = Global.trakdDB.getUsersMap();
            }
        } else {
            Global.usersmap = new HashMap<>();
            Global.usersmap = Global.trakdDB.getUsersMap();
        }

        // The pager must get its adapter and be linked to the TabLayout before changeLayoutDimens,
        // which needs tabs 0 and 1 to exist.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        changeLayoutDimens();

        layclosefilter = (RelativeLayout) filterlayout.findViewById(R.id.layclosefilter);

        // Stores the panel in a static field of Global, where other classes can reach it.
        Global.filterlayoutglobal = filterlayout;

        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterlayout.setVisibility(View.GONE);

                // The event carries only the FilterStartchat text; the selection itself travels
                // through SitesDeptPref.
                EventsBusClass.ActivityFragmentMessage message = new EventsBusClass.ActivityFragmentMessage("FilterStartchat");

                // An empty set is stored when nothing is ticked, so after this tap both keys exist
                // even with no selection; with siteids holding 3 and 7, the siteids key holds
                // those two ids.
                if (siteids != null && siteids.size() > 0) {

                    SitesandDeptPref.edit().putStringSet("siteids",siteids).commit();
                } else {
                    Set<String> sets=new HashSet<>();
                    SitesandDeptPref.edit().putStringSet("siteids",sets).commit();
                }

                if (deptids != null && deptids.size() > 0) {

                    SitesandDeptPref.edit().putStringSet("deptids",deptids).commit();
                } else {
                    Set<String> sets=new HashSet<>();
                    SitesandDeptPref.edit().putStringSet("deptids",sets).commit();
                }

                // Posted only after both commits have finished, so a receiver reading
                // SitesDeptPref sees the new sets.
                Global.getBus().post(message);
            }
        });

        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing hides the panel without writing preferences or posting, so ticks stay in
                // memory but are not applied.
                filterlayout.setVisibility(View.GONE);

            }
        });

        // tabGroups and tabPeople exist only after changeLayoutDimens; page 0 starts with its tab
        // in full white and the other tab in a partly transparent white.
        tabGroups.setTextColor(Color.parseColor("#FFFFFF"));
        tabPeople.setTextColor(Color.parseColor("#99FFFFFF"));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // Only positions 0 and 1 are handled, matching the two fragments added in
            // setupViewPager.
            public void onPageSelected(int position) {

                Log.i("position",""+position);

                if (position == 0) {

                    tabGroups.setTextColor(Color.parseColor("#FFFFFF"));
                    tabPeople.setTextColor(Color.parseColor("#99FFFFFF"));
                }
                if (position == 1) {

                    tabGroups.setTextColor(Color.parseColor("#99FFFFFF"));
                    tabPeople.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });

        relback.setOnClickListener(v->onBackPressed());

        // Runs last, once SitesandDeptPref, the list views and the sites and dept labels are
        // ready.
        openFilter();

    }

    /**
     * Finds the toolbar's search widgets and wires three states: search shows the search bar,
     * clears and focuses Global.etfilter and asks for the soft keyboard; clear empties the text
     * and hides itself; back hides the bar, restores the search icon and empties the text. The
     * icon is held in a final local so the listeners can toggle it.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_startchat);
        TextView tvmenuselected = (TextView) toolbar.findViewById(R.id.tvmenuselected);
        clearsearch = (RelativeLayout) toolbar.findViewById(R.id.clearsearch);
        final RelativeLayout search = (RelativeLayout) toolbar.findViewById(R.id.search);
        ivserachclose = (ImageView) toolbar.findViewById(R.id.ivserachclose);
        backlayout = (RelativeLayout) toolbar.findViewById(R.id.backlayout);
        searchlayoutmain = (RelativeLayout) toolbar.findViewById(R.id.searchlayoutmain);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchlayoutmain.setVisibility(View.VISIBLE);
                Global.etfilter.setText("");
                Global.etfilter.requestFocus();

                InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
                // decline to show it.
                lManager.showSoftInput(Global.etfilter, InputMethodManager.SHOW_IMPLICIT);

                search.setVisibility(View.GONE);
            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Global.etfilter.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchlayoutmain.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                Global.etfilter.setText("");
            }
        });

        tvmenuselected.setTypeface(global.typefacebold);
        // Installs the toolbar as the action bar once its children are wired.
        setSupportActionBar(toolbar);
    }

    /**
     * Fragments are added in page order, Groups at index 0 and People at index 1, the indices that
     * onPageSelected and changeLayoutDimens assume.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentGroups(), getResources().getString(R.string.Groups).toUpperCase());
        adapter.addFragment(new FragmentPeople(), getResources().getString(R.string.People).toUpperCase());
        viewPager.setAdapter(adapter);
    }

    /**
     * Replaces each tab's default view with an inflated custom_layout whose request_status text
     * carries the upper-cased title, and sets the tabGroups and tabPeople fields that the page
     * listener recolours. getTabAt returns null for a missing tab, so this must follow
     * setupWithViewPager.
     */
    public void changeLayoutDimens(){

        RelativeLayout tab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabGroups = (TextView) tab.findViewById(R.id.request_status);
        tabGroups.setText(String.format(getResources().getString(R.string.Groups).toUpperCase()));
        tabLayout.getTabAt(0).setCustomView(tab);
        tabGroups.setTypeface(global.typefacebold);
        RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabPeople = (TextView) tab2.findViewById(R.id.request_status);
        tabPeople.setText(getResources().getString(R.string.People).toUpperCase());
        tabLayout.getTabAt(1).setCustomView(tab2);
        tabPeople.setTypeface(global.typefacebold);

    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i in
     * one matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fragmanage) {
            super(fragmanage);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance given to addFragment; FragmentPagerAdapter asks for it only
            // when no fragment is already attached for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onPause() {
       // Clears every key, including allsiteids and alldeptids written by openFilter, before the
       // activity leaves the foreground.
       SitesandDeptPref.edit().clear().commit();
        super.onPause();
    }

    /**
     * Each call rebuilds the site and department lists from the database; siteids and sitegroupids
     * are created in showSitesFilter before the ListView first draws rows that read them.
     */
    public void openFilter() {

        initDataSItes();
        showSitesFilter();
        loaddeptfilter();
    }

    /**
     * Adapter of the sites ListView; the select-all and tick helpers call notifyDataSetChanged on
     * it to redraw every row from the id sets.
     */
    ValueAdapterSites valueAdaptersites;

    /**
     * Builds sitelist from two database reads: one Sites Group row per site group, carrying its
     * JSON site list, then one Sites row per name-to-id entry with an empty site list. Only site
     * rows add to allsiteids, which is committed before the adapter is attached. Example: two
     * groups and three sites give five rows, groups at 0 and 1 and sites at 2 to 4, and allsiteids
     * holds three ids.
     */
    private void initDataSItes(){

       sitelist=new ArrayList<>();
        allsiteids=new HashSet<>();
        sitegrouplist = new ArrayList<>();

        sitegrouplist = global.trakdDB.getSiteGroups();
        for (int i = 0; i < sitegrouplist.size(); i++) {

            sitesmodel sitesModel=new sitesmodel();
            // The label decides both the header text and where a header appears in
            // ValueAdapterSites.getView.
            sitesModel.setLabel("Sites Group");
            sitesModel.setId(sitegrouplist.get(i).get("id"));
            sitesModel.setName(sitegrouplist.get(i).get("name"));
            sitesModel.setSitelist(sitegrouplist.get(i).get("sitelist"));
            sitesModel.setSiteGroup(true);
            sitelist.add(sitesModel);

        }

        sitesmap= global.trakdDB.getSitesAssignpage();
        for(String sitename:sitesmap.keySet()) {

            sitesmodel sitesModel=new sitesmodel();
            sitesModel.setLabel("Sites");
            sitesModel.setId(sitesmap.get(sitename));
            sitesModel.setName(sitename);
            sitesModel.setSitelist("");
            sitesModel.setSiteGroup(false);
            sitelist.add(sitesModel);
            allsiteids.add(sitesmap.get(sitename));
        }

        SitesandDeptPref.edit().putStringSet("allsiteids",allsiteids).commit();
        valueAdaptersites = new ValueAdapterSites(sitelist, StartChat.this);
        lvsites.setAdapter(valueAdaptersites);

    }

    /**
     * Creates the site and group id sets only on first use, so ticks survive a later call, and
     * wires the Sites and Departments buttons that swap which list is visible and invert their
     * colours.
     */
    void showSitesFilter() {
        if (siteids == null) {
            siteids = new HashSet();
        }

        if(sitegroupids==null){
            sitegroupids=new HashSet<>();
        }

        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutdept.setVisibility(View.GONE);
                layoutsites.setVisibility(View.VISIBLE);

                sites.setTextColor(getResources().getColor(R.color.white));
                    sites.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
                dept.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                    dept.setBackground(getResources().getDrawable(R.drawable.border_square_blue));

            }
        });

        dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutdept.setVisibility(View.VISIBLE);
                layoutsites.setVisibility(View.GONE);

                sites.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                sites.setBackground(getResources().getDrawable(R.drawable.border_square_blue));

                dept.setTextColor(getResources().getColor(R.color.white));
                dept.setBackground(getResources().getDrawable(R.color.myPrimaryColor));

            }
        });

    }

    /**
     * Used when the site-groups select-all box is ticked: for each group it parses the JSON site
     * list, marks the group id and adds every listed site id to siteids. A group whose list fails
     * to parse is skipped entirely, since its id is added only after parsing succeeds. Example: a
     * group listing 4 and 9 adds its id to sitegroupids and 4 and 9 to siteids.
     */
    void addallsitegroups(){

        for(int i=0;i<sitegrouplist.size();i++){

            JSONArray jsonArray= null;
            try {
                jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for(int a=0;a<jsonArray.length();a++){
                    siteids.add(jsonArray.getString(a));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        valueAdaptersites.notifyDataSetChanged();
    }

    void removeallsitegroups(){

        // While the sites select-all box is on every site stays selected, so only the group marks
        // are cleared.
        if(!selectallsites) {
            for(int i=0;i<sitegrouplist.size();i++){
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for(int a=0;a<jsonArray.length();a++){
                        siteids.remove(jsonArray.getString(a));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Group rows are unticked in every case.
        sitegroupids.clear();
         valueAdaptersites.notifyDataSetChanged();

    }

    /**
     * Only redraws the sites list; the tick handlers have already changed the sets before calling
     * it.
     */
    void addorRemovesitegroup(){
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Draws rows from the shared sitelist and reads the activity's id sets and flags directly, so
     * any change to those sets shows after notifyDataSetChanged.
     */
    public class ValueAdapterSites extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;

        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mStringList.size();
        }

        public Object getItem(int i) {
            return mStringList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {

            final Holder holder;

            // Rows are recycled through the Holder tag, so every view property below is set on
            // each bind, not only for new rows.
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.checkBox2);
                holder.tvlabel=(TextView) view.findViewById(R.id.tvlabel);
                holder.headder=(RelativeLayout) view.findViewById(R.id.headder);
                holder.allcb=(CheckBox) view.findViewById(R.id.checkBoxx);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // The checkbox id is set to the row position and read back in its click listener to
            // find the row; a recycled view gets its current position here.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);

            // Row 0 always shows a header with a select-all box, tagged 10 when the list starts
            // with groups and 20 when it holds only sites.
            if(position == 0) {
                holder.tvlabel.setVisibility(View.VISIBLE);
                holder.headder.setVisibility(View.VISIBLE);
                if (mStringList.get(position).getLabel().equals("Sites Group")) {
                    holder.tvlabel.setText("Sites Group");
                    holder.tvlabel.setText(String.format("%s", Global.globalization(getResources().getString(R.string.Sitegroups))));
                    holder.allcb.setTag("10");
                    if (selectallgroup) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                }
                else {
                    holder.tvlabel.setText(String.format("%s", Global.globalization("sites")));
                    holder.allcb.setTag("20");
                    if (selectallsites) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                }
            }else {
                // Later rows show a header only where the label changes, which in a list built by
                // initDataSItes is the first site row after the groups; that box is tagged 20 and
                // follows selectallsites. Example: with rows labelled Sites Group, Sites Group,
                // Sites, only rows 0 and 2 show headers.
                if (mStringList.get(position).getLabel().equals(mStringList.get(position - 1).getLabel())) {
                    holder.tvlabel.setVisibility(View.GONE);
                    holder.headder.setVisibility(View.GONE);
                } else {
                    holder.headder.setVisibility(View.VISIBLE);
                    holder.allcb.setTag("20");
                    holder.tvlabel.setVisibility(View.VISIBLE);
                    holder.tvlabel.setText(mStringList.get(position).getLabel());
                    if (selectallsites) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                }
            }

            // Site rows are checked from siteids through a name lookup in sitesmap; group rows
            // from sitegroupids by their own id.
            if(!mStringList.get(position).getisSiteGroup()) {
                if (siteids.contains(sitesmap.get(holder.nameTv.getText().toString()))) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
            }
            else{

                if(sitegroupids.contains(mStringList.get(position).getId())){
                    holder.nameTv.setChecked(true);
                }
                else{
                    holder.nameTv.setChecked(false);
                }
            }

            // The select-all box dispatches on its tag: 10 toggles all groups through
            // addallsitegroups or removeallsitegroups, 20 toggles all sites through
            // selectAllsiteids or removeallAllsiteids, and the matching flag is set first so the
            // redraw shows it.
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if( holder.allcb.getId()== holder.allcb.getId()){

                        if(holder.allcb.getTag()=="10") {
                            if (holder.allcb.isChecked()) {
                                selectallgroup=true;
                                addallsitegroups();
                            }
                            else {
                                selectallgroup=false;
                                removeallsitegroups();
                            }
                        }
                        else if(holder.allcb.getTag()=="20"){
                            if (holder.allcb.isChecked()) {
                                selectallsites=true;
                                 selectAllsiteids();
                            }
                            else {
                                selectallsites=false;
                                removeallAllsiteids();
                            }
                        }

                    }

                }
            });

            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when this runs, so isChecked gives the new
                    // state.
                    int id = holder.nameTv.getId();
                    if (holder.nameTv.isChecked() == true) {
                        // Ticking a group adds each site in its JSON list to siteids and the group
                        // id to sitegroupids; a list that fails to parse still marks the group.
                        if(mStringList.get(id).getisSiteGroup()){

                            JSONArray jsonArray= null;
                            try {
                                jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                for(int a=0;a<jsonArray.length();a++){
                                    siteids.add(jsonArray.getString(a));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                        else{
                            siteids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                    }
                    else {
                        // Unticking a group turns off the group select-all flag; its sites leave
                        // siteids unless all sites are selected.
                        if(mStringList.get(id).getisSiteGroup()){
                            selectallgroup=false;
                            if(!selectallsites) {
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                    for (int a = 0; a < jsonArray.length(); a++) {
                                        siteids.remove(jsonArray.getString(a));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                        else{
                            // Unticking a single site turns off the sites select-all flag, and the
                            // redraw unchecks that header box.
                            selectallsites=false;
                            siteids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                    }

                }
            });
            return view;
        }
        private class Holder {
            CheckBox nameTv;
            TextView tvlabel;
            RelativeLayout headder;
            CheckBox allcb;
        }
    }

    /**
     * Leaves sitegroupids as it is, so group rows keep their own checked state.
     */
    void selectAllsiteids(){

        // sitelist holds group rows as well as site rows, so group rows are skipped here.
        for(int i=0;i<sitelist.size();i++){

            if(!sitelist.get(i).getisSiteGroup()) {
                siteids.add(sitelist.get(i).getId());
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Empties siteids, including sites that came in through group ticks, while sitegroupids is
     * left alone, so ticked group rows stay checked.
     */
    void  removeallAllsiteids(){
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * deptids is created once and kept; the department list and its adapter are rebuilt on each
     * call.
     */
    void loaddeptfilter() {
        if(deptids==null){
            deptids=new HashSet<>();
        }
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist, StartChat.this);
        lvdept.setAdapter(valueAdapterdept);
    }

    /**
     * Puts the synthetic All row first with id 786, then one Department per name-to-id entry of
     * every map the database returns, so one map may yield several rows. alldeptids collects only
     * the real ids and is committed to preferences. Example: maps {A=1} and {B=2, C=3} give All
     * plus three department rows and alldeptids {1, 2, 3}.
     */
    private void initdeptData() {
        deptlist=new ArrayList<>();
        alldeptids=new HashSet<>();

        ArrayList<HashMap<String, String>> deptmap2 = global.trakdDB.getAllDepartmentsAssignpage();

        deptmap=new HashMap<>();

        Department departmentall=new Department();
        departmentall.setdeptid("786");
        departmentall.setdeptName("All");
        deptlist.add(departmentall);

        for(int i=0;i<deptmap2.size();i++) {

            for (String deptname : deptmap2.get(i).keySet()) {

                Department department=new Department();

                department.setdeptName(deptname);
                department.setdeptid(deptmap2.get(i).get(deptname));
                alldeptids.add(deptmap2.get(i).get(deptname));


                deptlist.add(department);
            }
        }

        SitesandDeptPref.edit().putStringSet("alldeptids",alldeptids).commit();
    }

    /**
     * Draws department rows from deptlist against deptids and deptallselected; as in the sites
     * adapter, recycled views are fully rebound on every call.
     */
    public class ValueAdapterDept extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;

        public ValueAdapterDept(ArrayList<Department> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mStringList.size();
        }

        public Object getItem(int i) {
            return mStringList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {

            final Holder holder;

            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);

            // A row is checked when its id is in deptids; row 0 is then overridden below by
            // deptallselected.
            if (deptids.contains(mStringList.get(position).getdeptid())) {
                holder.nameTv.setChecked(true);

            } else {
                holder.nameTv.setChecked(false);

            }

            if(position==0){

                //"multi department filter"
                if(deptallselected) {
                    holder.nameTv.setChecked(true);
                }
                else{
                    holder.nameTv.setChecked(false);
                }

                // Row 0 gets the String tag 786 and other rows an Integer position, so the equals
                // check in the listener matches only the All row.
                holder.nameTv.setTag("786");
            }
            else {
                holder.nameTv.setTag(position);
            }

            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ticking All sets the flag and adds every deptlist id, the All row's own 786
                    // included, to deptids; unticking empties the set.
                    if(holder.nameTv.getTag().equals("786")){

                        if (holder.nameTv.isChecked() == true) {
                            deptallselected=true;
                            selectalldeptids();
                        }
                        else{
                            deptallselected=false;
                            removealldeptids();
                        }

                    }
                    else {
                        // A single tick only updates deptids, since the view already shows it; an
                        // untick also redraws so the All row shows unchecked.
                        if (holder.nameTv.isChecked() == true) {
                            deptids.add(mStringList.get(position).getdeptid());
                        } else {
                            deptids.remove(mStringList.get(position).getdeptid());
                            deptallselected=false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }
                }

            });
            return view;
        }
        private class Holder {
            CheckBox nameTv;
        }

    }

    /**
     * Adds every row id, the All row's included, so deptids then holds alldeptids plus 786.
     */
    void selectalldeptids(){

        for(int i=0;i<deptlist.size();i++){
            deptids.add(deptlist.get(i).getdeptid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Empties the department set and redraws, leaving every row unchecked once deptallselected is
     * false.
     */
    void removealldeptids(){
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }

}
