/*
 * Lets the signed-in user pick people for a new message group, optionally narrowed by sites, site
 * groups and departments, and saves the group to the local database. onCreate wires the views,
 * runs initData to load users into userlist and attaches ValueAdapter, whose list mStringList is
 * shared with the activity and replaced by its name filter. Ticking rows adds ids to userids; the
 * create button shows while that set is non-empty and, given a group name, inserts the group with
 * those ids as a JSON array. The filter panel edits siteids, sitegroupids and deptids through
 * ValueAdapterSites and ValueAdapterDept, and the filter button reruns initData, which picks a
 * database query by which of those sets are empty.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps all selection and filter state in fields so the nested adapters, being inner classes, read
 * and change it directly; userids, siteids, deptids and sitegroupids are created once when null
 * and afterwards only edited in place.
 */
public class NewGroup extends AppCompatActivity {
    RelativeLayout backlayout;
    RelativeLayout searchlayout;
    RelativeLayout searchlayoutmain;
    RelativeLayout burgerlayout;
    LinearLayout pagetoolbar;
    RelativeLayout clearsearch;
    RelativeLayout laygroupname;
    EditText etgroupname;
    TextView tvuserscount;
    TextView tvselectedcount;
    CheckBox cbselectallusers;
    CheckBox deptall;
    EditText etsearchnewgroup;
    ListView lvpeople;
    ListView lvsites;
    ListView lvdept;
    /**
     * The list the user ListView currently shows. ValueAdapter's constructor points it at
     * userlist, refreshEvents refills it in place, and the name filter replaces it with a list of
     * matches, so positions from row clicks index into this field.
     */
    private ArrayList<Peoplemodel> mStringList;
    ArrayList<sitesmodel> sitelist;
    ArrayList<Department> deptlist;
    private ValueAdapter valueAdapter;
    ValueAdapterSites valueAdaptersites;
    ValueAdapterDept valueAdapterdept;
    Global global;
    ImageView fab_usersselected;
    /**
     * Ids of the users ticked for the group; kept across filter reloads and searches, so a user
     * ticked and then filtered out of view is still a member.
     */
    Set<String> userids;
    /**
     * alldeptids and allsiteids hold every known department and site id, rebuilt each time the
     * filter panel opens, and are passed in place of the empty side when initData filters by only
     * sites or only departments.
     */
    Set<String> alldeptids;
    Set<String> allsiteids;
    /**
     * deptids and siteids are the chosen filter ids; when both are empty initData loads all users
     * instead of filtering.
     */
    Set<String> deptids;
    Set<String> siteids;
    /**
     * Ids of ticked site groups, used to draw group rows ticked; the member sites of a ticked
     * group go into siteids.
     */
    Set<String> sitegroupids;
    HashMap<String, String> deptmap;
    HashMap<String, String> usermap;
    HashMap<String, String> sitesmap;
    HashMap<String, String> sitegroupmap;
    /**
     * Ticked users keyed by user id, kept in step with userids and handed to the filtered-user
     * query.
     */
    HashMap<String,Peoplemodel>tickedusermap;
    SharedPreferences grouppref;
    ArrayList<HashMap<String, String>> sitegrouplist;
    /*
    * Filter views
    * */
    RelativeLayout layclosefilter;
    RelativeLayout botfilter;
    RelativeLayout filterlayout;
    LinearLayout layoutsites;
    LinearLayout layoutdept;
    TextView tvfilterbysites;
    TextView tvfilteruserscount;
    TextView tvfilterbysitesanddept;
    TextView btnfilter;
    TextView sites;
    TextView dept;
    /**
     * True while the search bar replaces the toolbar, so a second tap on the search icon does
     * nothing.
     */
    boolean flag = false;
    private TextWatcher mSearchTw;
    String[] colorcodes = {"orange", "green", "blue", "purple"};
    SharedPreferences prefs;
    String selectalusers = "notselected";
    /**
     * Next colour code for UserstoList; being a field, the 0, 1, 2 cycle carries on across reloads
     * instead of restarting.
     */
    int count = 0;
    ArrayList<String> userlistids;
    ArrayList<Peoplemodel> userlist;
    boolean selectAll;
    /**
     * selectallsites, selectallgroup and deptallselected record the three "all" checkboxes so
     * rebinding rows can restore them; unticking a single item clears the matching flag.
     */
    boolean selectallsites = false;
    boolean selectallgroup = false;
    boolean selectNone;
    boolean deptallselected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        global = new Global(NewGroup.this);
        cbselectallusers = findViewById(R.id.cbselectallusers);
        searchlayout = findViewById(R.id.searchlayout);
        searchlayoutmain = findViewById(R.id.searchlayoutmain_newgroup);
        etsearchnewgroup = findViewById(R.id.etsearchnewgroup);
        clearsearch = findViewById(R.id.clearsearch);
        laygroupname = findViewById(R.id.laygroupname);
        pagetoolbar = findViewById(R.id.pagetoolbarnewgroup);
        etgroupname = findViewById(R.id.etgroupname);
        backlayout = findViewById(R.id.backlayout);
        fab_usersselected = findViewById(R.id.fab_usersselected);
        filterlayout = findViewById(R.id.filterlayout);
        botfilter = findViewById(R.id.botfilter);
        tvfilterbysites = findViewById(R.id.tvfilterbysites);
        tvuserscount = findViewById(R.id.tvuserscount);
        tvfilterbysites.setTypeface(global.typefacenormal);
        tvuserscount.setTypeface(global.typefacenormal);
        tvfilteruserscount = findViewById(R.id.tvfilteruserscount);
        tvfilterbysitesanddept = findViewById(R.id.tvfilterbysitesanddept);
        tvfilteruserscount.setTypeface(global.typefacenormal);
        tvfilterbysitesanddept.setTypeface(global.typefacenormal);
        deptall = filterlayout.findViewById(R.id.deptall);
        sites = filterlayout.findViewById(R.id.sites);
        dept = filterlayout.findViewById(R.id.dept);
        btnfilter = filterlayout.findViewById(R.id.btnfilter);
        tvselectedcount=findViewById(R.id.tvselectedcount);
        // grouppref receives alldeptids from initdeptData; prefs, read from MessageData below,
        // supplies saved sites and site groups to showSitesFilter.
        grouppref=getSharedPreferences("NewGroup", 0);
        layoutsites = filterlayout.findViewById(R.id.layoutsites);
        layoutdept = filterlayout.findViewById(R.id.layoutdept);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        layclosefilter = filterlayout.findViewById(R.id.layclosefilter);
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: initDataSItes builds sitelist, allsiteids and the sites adapter,
                // showSitesFilter then merges saved sites into siteids and creates sitegroupids,
                // which site rows read when the list draws, and loaddeptfilter rebuilds the
                // department list.
                initDataSItes();
                showSitesFilter();
                loaddeptfilter();
            }
        });
        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without the filter button keeps any edits to siteids, sitegroupids and
                // deptids but does not reload users; they take effect the next time initData runs.
                filterlayout.setVisibility(View.GONE);
                laygroupname.setVisibility(View.VISIBLE);
            }
        });
        prefs=getSharedPreferences("MessageData", MODE_PRIVATE);
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flag) {
                    // Search mode hides the toolbar and the group-name row, clears any old query
                    // and raises the keyboard on the search box.
                    flag = true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    etsearchnewgroup.setText("");
                    laygroupname.setVisibility(View.GONE);
                    etsearchnewgroup.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etsearchnewgroup, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text fires the search watcher, which runs the name filter with an empty
                // query and so brings back every loaded user.
                etsearchnewgroup.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the query before leaving search mode restores the unfiltered list
                // through the watcher, so the list matches the now-hidden search box.
                etsearchnewgroup.setText("");
                flag = false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
                laygroupname.setVisibility(View.VISIBLE);
            }
        });
        burgerlayout = findViewById(R.id.burgerlayout);
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; ticked users go with the activity.
                finish();

            }
        });
        lvpeople = findViewById(R.id.lvusers_newgroup);
        lvsites=filterlayout.findViewById(R.id.lvsites);
        lvdept=filterlayout.findViewById(R.id.lvdept);
        // initData must run before the adapter is built and before the watcher is added, because
        // it fills userlist and creates mSearchTw.
        initData();
        valueAdapter = new ValueAdapter(userlist,NewGroup.this);
        lvpeople.setAdapter(valueAdapter);
        etsearchnewgroup.addTextChangedListener(mSearchTw);
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the user query with the current siteids and deptids; ticked users in
                // userids are kept.
                initData();
                filterlayout.setVisibility(View.GONE);
            }
        });
        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mStringList, which during a search holds only the matching
                // users, so the id comes from the row actually tapped; the tick image is toggled
                // on this row directly rather than by redrawing the list.
                ImageView iv = view.findViewById(R.id.ivchecked);
               if(userids.contains(mStringList.get(position).getUserid())){
                   /*Remove user id and hide the tick **/
                   iv.setVisibility(View.GONE);
                   userids.remove(mStringList.get(position).getUserid());
                   displaytickbutton();
                   tickedusermap.remove(mStringList.get(position).getUserid());
                   // The set no longer holds every listed user, so the select-all box is unticked.
                   cbselectallusers.setChecked(false);
               }else{
                   /**Display the tick **/
                   iv.setVisibility(View.VISIBLE);
                   userids.add(mStringList.get(position).getUserid());
                   displaytickbutton();
                   tickedusermap.put(mStringList.get(position).getUserid(),mStringList.get(position));
               }

            }
        });
        cbselectallusers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking adds only the users in mStringList, which is the searched subset while a
                // query is active; unticking clears every selection, including users outside the
                // current view.
                if(cbselectallusers.isChecked()){
                    for(int i=0;i<mStringList.size();i++){
                        userids.add(mStringList.get(i).getUserid());
                        tickedusermap.put(mStringList.get(i).getUserid(),mStringList.get(i));
                    }
                    displaytickbutton();
                    valueAdapter.notifyDataSetChanged();

                }else{
                    userids.clear();
                    tickedusermap.clear();
                    valueAdapter.notifyDataSetChanged();
                    displaytickbutton();
                }
            }
        });
        /*Create the group*/
        fab_usersselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name shows a message and keeps the screen open.
                if (etgroupname.getText().toString().trim().isEmpty()){
                    Toast.makeText(NewGroup.this, getResources().getString(R.string.entergroupname), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Members are the ids in userids, in the set's iteration order, serialised as a
                // JSON array string for the database.
                JSONArray jsonArray = new JSONArray();
                for (String s : userids) {
                    jsonArray.put(s);
                }
                String loginid = global.loginPref.getString("userid","");
                String groupid = UUID.randomUUID().toString();
                // Each time argument calls getCurrTimeFormat separately, so the formatted time and
                // the two millisecond values come from separate clock readings.
                global.trakdDB.insertgroup(groupid,"",loginid,
                        etgroupname.getText().toString().trim(),
                        global.getCurrTimeFormat(global.svtimeFormat2),jsonArray.toString(),
                        "offline","true","",
                        getTimeinMilisecs(global.getCurrTimeFormat(global.svtimeFormat2)),
                        getTimeinMilisecs(global.getCurrTimeFormat(global.svtimeFormat2)),"");
                Toast.makeText(NewGroup.this, getResources().getString(R.string.groupcreated), Toast.LENGTH_SHORT).show();
                global. StartServiceAccordingly(NewGroup.this);
                // finish() does not end this handler, so the following lines still open
                // MessagesTabs, and this screen is not left on the back stack.
                finish();
                Intent intent = new Intent(NewGroup.this,MessagesTabs.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Parses a time string in global.svtimeFormat2 and returns its epoch milliseconds as decimal
     * text; an instant 1500 ms after the epoch gives "1500". Callers pass text produced with that
     * same pattern.
     */
    String getTimeinMilisecs(String dtStart) {
        String isostring = dtStart;
        SimpleDateFormat format = new SimpleDateFormat(global.svtimeFormat2);
        Date date = null;
        try {
            date = format.parse(isostring);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" + date.getTime();
    }

    /**
     * Reloads userlist from the database according to which filter sets are empty, then refreshes
     * the adapter in place. The sets are created only when null, so selections and filters survive
     * repeated calls, while userlistids and usermap start empty each time. On the first call from
     * onCreate both filter sets are new and empty, so only the first branch runs while
     * valueAdapter is still null; the other branches assume it exists.
     */
    void initData(){
        if(userids==null)userids = new HashSet<>();
        if(tickedusermap==null)tickedusermap=new HashMap<>();
        userlistids=new ArrayList<>();
        usermap=new HashMap<>();
        if(deptids==null)deptids=new HashSet<>();
        if(siteids==null)siteids=new HashSet<>();
        
        String myid = global.loginPref.getString("userid","");
       /*0  siteids && 0  deptids */
        if((deptids.size()==0&&siteids.size()==0)){
            try {
                /*  get all the users  */
                UserstoList(global.trakdDB.getAllusersforUsersfragment(myid));
                // valueAdapter is null on the first call, since onCreate builds it from the
                // userlist this call produces.
                if(valueAdapter!=null)valueAdapter.refreshEvents(userlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* 0  siteids but some deptids have values    */
        }else if((siteids.size()==0 && deptids.size()>0)){
            // With departments but no sites, every site id in allsiteids is passed; initDataSItes
            // filled it when the panel opened.
            UserstoList(global.trakdDB.getFilteredusers(allsiteids,deptids,global.loginPref.getString("userid",""),userids,tickedusermap,new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }/* 0  deptids and some siteids have values */
        else if((siteids.size()>0 && deptids.size()==0)){
            // With sites but no departments, every id in alldeptids from initdeptData is passed
            // instead.
            UserstoList(global.trakdDB.getFilteredusers(siteids,alldeptids,global.loginPref.getString("userid",""),userids,tickedusermap,new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }
        /*when you have both values*/
        else {
            /**Filter users  **/
            UserstoList(global.trakdDB.getFilteredusers(siteids,deptids,global.loginPref.getString("userid",""),userids,tickedusermap,new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }
        // Both labels show the size of the loaded list, e.g. "Users - 12" for twelve users, not
        // the size after a name search.
        tvuserscount.setText("Users"+" - "+userlist.size());
        tvfilteruserscount.setText("Users"+" - "+userlist.size());
        // A fresh watcher is built on every call; onCreate registers the one built by the first
        // call.
        mSearchTw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while text is present, then runs the adapter's name
                // filter, which filters off the UI thread and publishes on it.
                if(s.length()>0){
                    clearsearch.setVisibility(View.VISIBLE);
                }else if(s.length()==0){
                    clearsearch.setVisibility(View.GONE);
                }
                valueAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    /*Display tick button  onclick onitem click */
    void displaytickbutton(){
        // With three users ticked the label reads ", Selected Users - 3" and the create button
        // shows; with none both are hidden and the label emptied.
        if(userids!=null&&userids.size()>0){
            fab_usersselected.setVisibility(View.VISIBLE);
            tvselectedcount.setVisibility(View.VISIBLE);
            tvselectedcount.setText(", Selected Users"+" - "+userids.size());
        }
        else{
            fab_usersselected.setVisibility(View.GONE);
            tvselectedcount.setText("");
            tvselectedcount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the filter panel and merges saved sites and site groups from the MessageData
     * preferences into siteids and sitegroupids. The stored values are JSON arrays of ids; a
     * missing key reads as an empty array, and a malformed value stops the reading at that point.
     * Ids are only added, so ticks already in the sets remain.
     */
    void showSitesFilter(){
        filterlayout.setVisibility(View.VISIBLE);
        try {
            JSONArray jsonArray1=new JSONArray(prefs.getString("savedsites",new JSONArray()+""));
            if(siteids==null)siteids= new HashSet<>();
            for (int i=0;i<jsonArray1.length();i++) siteids.add(jsonArray1.getString(i));
            JSONArray jsonArray2=new JSONArray(prefs.getString("sitegroups",new JSONArray()+""));
            if(sitegroupids==null)sitegroupids= new HashSet<>();
            for (int i=0;i<jsonArray2.length();i++) sitegroupids.add(jsonArray2.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArrayUserIds=new JSONArray();
        try {
            jsonArrayUserIds=new JSONArray(prefs.getString("usersid",new JSONArray()+""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two tab buttons swap which list is visible and invert their colours, so the active
        // tab is filled with the primary colour and the other is outlined.
        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
     * Rebuilds sitelist with every site group first, then every site, and gives the sites list a
     * new adapter. Groups must come first: ValueAdapterSites draws a header at row 0 and wherever
     * a row's label differs from the previous row's, so each block gets one header. Group rows
     * carry their member sites as a JSON array string; site rows take their id from sitesmap,
     * which maps site name to id, and that id also goes into allsiteids.
     */
    private void initDataSItes() {
        sitelist=new ArrayList<>();
        sitegrouplist = new ArrayList<>();
        sitegrouplist = global.trakdDB.getSiteGroups();
        for (int i = 0; i < sitegrouplist.size(); i++) {
            sitesmodel sitesModel = new sitesmodel();
            sitesModel.setLabel("Sites Group");
            sitesModel.setId(sitegrouplist.get(i).get("id"));
            sitesModel.setName(sitegrouplist.get(i).get("name"));
            sitesModel.setSitelist(sitegrouplist.get(i).get("sitelist"));
            sitesModel.setSiteGroup(true);
            sitelist.add(sitesModel);
        }
        sitesmap = global.trakdDB.getSitesAssignpage();
        allsiteids=new HashSet<>();
        for (String key : sitesmap.keySet()) {
            sitesmodel sitesModel = new sitesmodel();
            sitesModel.setLabel("Sites");
            sitesModel.setId(sitesmap.get(key));
            sitesModel.setName(key);
            sitesModel.setSitelist("");
            sitesModel.setSiteGroup(false);
            sitelist.add(sitesModel);
            allsiteids.add(sitesmap.get(key));
        }
        valueAdaptersites = new ValueAdapterSites(sitelist,NewGroup.this);
        lvsites.setAdapter(valueAdaptersites);

    }
    /**
     * Adds the id of each sitelist row to siteids and redraws, which ticks every site row because
     * site rows read their check state from siteids.
     */
    void selectAllsiteids(){
        for (int i=0;i<sitelist.size();i++)siteids.add(sitelist.get(i).getId());
        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Empties siteids, including sites that came from ticked groups; group ticks in sitegroupids
     * stay.
     */
    void removeallAllsiteids(){
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Ticks every site group and adds each group's member sites to siteids. A group whose stored
     * list is not valid JSON is skipped whole, since its id is added only after the parse
     * succeeds.
     */
    void addallsitegroups(){
        for (int i=0;i<sitegrouplist.size();i++){
            try {
                JSONArray jsonArray=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for (int j = 0; j < jsonArray.length(); j++) {
                    siteids.add(jsonArray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }
    void removeallsitegroups(){
        // While "all sites" is ticked, site ids are kept when groups are cleared. Otherwise the
        // groups' sites are removed, and sites ticked individually outside them stay.
        if(!selectallsites){
            for (int i=0;i<sitegrouplist.size();i++){
                try {
                    JSONArray jsonArray=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < jsonArray.length(); j++) {
                        siteids.remove(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Group ticks are cleared in both cases.
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Only redraws the sites list; the row click handler has already changed siteids and
     * sitegroupids.
     */
    void addorRemovesitegroup(){
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Rebuilds the department rows and gives the department list a new adapter each time the panel
     * opens; deptids itself is kept, so earlier ticks reappear.
     */
    void loaddeptfilter(){
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist,NewGroup.this);
        lvdept.setAdapter(valueAdapterdept);
    }

    /**
     * Row 0 is always a pseudo-department named All, which ValueAdapterDept treats as a select-all
     * switch; real departments follow. Each map from the database contributes one row per key,
     * with the key as the name and its value as the id. The ids are also collected into alldeptids
     * and saved synchronously with commit() under "alldeptids" in the NewGroup preferences.
     */
    private void initdeptData() {
        deptlist=new ArrayList<>();
        alldeptids=new HashSet<String>();
        ArrayList<HashMap<String,String>> allDepartmentsAssignpage = global.trakdDB.getAllDepartmentsAssignpage();
        deptmap=new HashMap<>();
        Department model = new Department();
        model.setdeptid("786");
        model.setdeptName("All");
        deptlist.add(model);
        for (int i = 0; i < allDepartmentsAssignpage.size(); i++) {
            for (String key : allDepartmentsAssignpage.get(i).keySet()) {
                Department department=new Department();
                department.setdeptName(key);
                department.setdeptid(allDepartmentsAssignpage.get(i).get(key));
                alldeptids.add(allDepartmentsAssignpage.get(i).get(key));
                deptlist.add(department);
            }
        }
        grouppref.edit().putStringSet("alldeptids",alldeptids).commit();
    }

    /**
     * Adds every row's id to deptids and redraws, so each department row shows ticked.
     */
    void selectalldeptids(){
        for(int i=0;i<deptlist.size();i++)deptids.add(deptlist.get(i).getdeptid());
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Clears every department choice; with deptids empty, initData falls back to alldeptids or to
     * all users.
     */
    void removealldeptids(){
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }
    /***********************************************************************************************************/
    public class ValueAdapterDept extends BaseAdapter {
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;

        /**
         * Keeps the passed list by reference, so it shows deptlist as built by initdeptData.
         */
        public ValueAdapterDept(ArrayList<Department> apps, Context context) {
            this.mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {


            final ValueAdapterDept.Holder holder;
            if (view == null) {
                holder = new ValueAdapterDept.Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (ValueAdapterDept.Holder) view.getTag();
            }
            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            Log.i("defaultgen",prefs.getString("savedsites",""));
            // A department row is ticked exactly when its id is in deptids; the state is set on
            // every bind because recycled views keep their old check.
            if(deptids.contains(mStringList.get(position).getdeptid())){
                holder.nameTv.setChecked(true);
            }else {
                holder.nameTv.setChecked(false);
            }
            // Row 0 ignores deptids and follows deptallselected, and gets a String tag so the
            // click handler can tell it apart; other rows get their Integer position as tag, which
            // never equals that String.
            if(position==0){
                if(deptallselected)
                    holder.nameTv.setChecked(true);
                    else
                holder.nameTv.setChecked(false);
                holder.nameTv.setTag("786");
            }
            else {
                holder.nameTv.setTag(position);
            }
            // The checkbox has already toggled when onClick runs, so isChecked() is the new state.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.nameTv.getTag().equals("786")){
                        if(holder.nameTv.isChecked()){
                            deptallselected=true;
                            selectalldeptids();
                        }else {
                            deptallselected=false;
                            removealldeptids();
                        }

                    }else {
                        if (holder.nameTv.isChecked()) {
                            deptids.add(mStringList.get(position).getdeptid());
                        } else {
                            // Unticking one department clears the All flag and redraws so row 0
                            // shows unticked; ticking one never sets the flag, even when every
                            // department ends up ticked.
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
    /***********************************************************************************************************/

    /*************************************************************************************************************/
    public class ValueAdapterSites extends BaseAdapter {
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;
        private LayoutInflater mInflater;

        /**
         * Holds sitelist by reference, so rows are groups then sites in the order initDataSItes
         * built them.
         */
        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {
            this.mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {


            final ValueAdapterSites.Holder holder;
            if (view == null) {
                holder = new ValueAdapterSites.Holder();
                view = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.checkBox2);
                holder.tvlabel = (TextView) view.findViewById(R.id.tvlabel);
                holder.headder = (RelativeLayout) view.findViewById(R.id.headder);
                holder.allcb = (CheckBox) view.findViewById(R.id.checkBoxx);
                view.setTag(holder);
            } else {
                holder = (ValueAdapterSites.Holder) view.getTag();
            }
            // The checkbox's view id is overwritten with the row position so the click handler can
            // read it back with getId(); it is reset on each bind, so a recycled view reports its
            // current row.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);
            // Row 0 always shows a header; its "all" box gets tag "10" to control groups when the
            // first row is a group, otherwise "20" to control sites, as when there are no groups.
            // Later rows show a header only where the label changes, which with groups then sites
            // is the first site row, and that box controls sites.
            if (position == 0) {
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
                } else {
                    holder.tvlabel.setText(String.format("%s", Global.globalization("sites")));
                    holder.allcb.setTag("20");
                    if (selectallsites) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                }
            } else {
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
            // Site rows look their id up in sitesmap by the displayed name and check siteids,
            // group rows check sitegroupids by group id; set on every bind because views are
            // recycled.
            if (!mStringList.get(position).getisSiteGroup()) {
                if (siteids.contains(sitesmap.get(holder.nameTv.getText().toString()))) holder.nameTv.setChecked(true);
                else holder.nameTv.setChecked(false);
            } else {
                if (sitegroupids.contains(mStringList.get(position).getId()))
                    holder.nameTv.setChecked(true);
                else holder.nameTv.setChecked(false);
            }
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int getPosition = holder.allcb.getId();
                    // The tags are compared with ==; this matches because both sides are the same
                    // interned string literals assigned above.
                    if (holder.allcb.getTag() == "10") {
                        if (holder.allcb.isChecked()) {
                            selectallgroup = true;

                            addallsitegroups();
                        } else {
                            selectallgroup = false;

                            removeallsitegroups();
                        }
                    } else if (holder.allcb.getTag() == "20") {
                        if (holder.allcb.isChecked()) {
                            selectallsites = true;
                            selectAllsiteids();
                        } else {
                            selectallsites = false;
                            removeallAllsiteids();
                        }
                    }
                }
            });
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int getPosition = holder.nameTv.getId();  //Get the position
                    if (holder.nameTv.isChecked()) {
                        // Ticking a group adds every member site from its JSON list to siteids as
                        // well as the group id; a group listing ["a","b"] adds a and b, and those
                        // site rows redraw ticked. Ticking a site adds only its own id.
                        if (mStringList.get(getPosition).getisSiteGroup()) {
                            try {

                                JSONArray jsonArray = new JSONArray(mStringList.get(getPosition).getSitelist());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    siteids.add(jsonArray.getString(i));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        } else {
                            siteids.add(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        }
                    } else {
                        if (mStringList.get(getPosition).getisSiteGroup()) {
                            // Unticking a group clears the groups select-all flag; its member
                            // sites leave siteids only while all sites is not ticked, as in
                            // removeallsitegroups. A site also ticked on its own is removed too if
                            // it belongs to the group, since siteids does not record where an id
                            // came from.
                            selectallgroup=false;
                            if(!selectallsites){
                                try {
                                    JSONArray jsonArray = new JSONArray(mStringList.get(getPosition).getSitelist());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        siteids.remove(jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        } else {
                            // Unticking one site clears the sites select-all flag so the header
                            // box redraws unticked.
                            selectallsites=false;
                            siteids.remove(mStringList.get(getPosition).getId());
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
            CheckBox allcb;
            RelativeLayout headder;

        }

    }

    /*****************************************************************************************************************/

        public class ValueAdapter extends BaseAdapter implements Filterable {
            private ArrayList<Peoplemodel> mStringFilterList;
            private ValueFilter valueFilter;
            private LayoutInflater mInflater;
            Dialog dialog;

            /**
             * Points the activity's mStringList and the unfiltered source mStringFilterList at the
             * same list, so while mStringList is that object, refreshEvents, which edits it in
             * place, also updates what the filter searches. getFilter() creates the filter up
             * front.
             */
            public ValueAdapter(ArrayList<Peoplemodel> apps, Context context) {
                NewGroup.this.mStringList = apps;
                this.mStringFilterList = apps;
                mInflater = LayoutInflater.from(context);
                getFilter();
            }

            @Override
            public int getCount() {
                return mStringList.size();
            }

            @Override
            public Object getItem(int i) {
                return mStringList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Clears the shown list and copies the new users into it rather than swapping the
             * reference, then redraws. The parameter shadows the field, so the qualified name
             * reaches the activity's list; the argument must be a different object, as UserstoList
             * provides, or clear() would empty it first.
             */
            public void refreshEvents(ArrayList<Peoplemodel> mStringList) {
                NewGroup.this.mStringList.clear();
                NewGroup.this.mStringList.addAll(mStringList);
                notifyDataSetChanged();
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                final Holder holder;
                if (view == null) {
                    holder = new Holder();
                    view = mInflater.inflate(R.layout.row_startchat, null);
                    holder.tvusername = view.findViewById(R.id.tvone);
                    holder.tvsites = view.findViewById(R.id.tvtwo);
                    holder.relativeLayoutInfo = view.findViewById(R.id.userinfo);
                    holder.ivPrio = (ImageView) view.findViewById(R.id.ivPrio);
                    holder.ivchecked= (ImageView) view.findViewById(R.id.ivchecked);

                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }
                holder.tvusername.setText(mStringList.get(position).getName());
                holder.tvsites.setText(mStringList.get(position).getSitenames());
                holder.tvusername.setTypeface(global.typefacenormal);
                // Colour codes come from UserstoList's cycle and each maps to one user icon; any
                // other value leaves the icon of the recycled view.
                if(mStringList.get(position).getColorcode()==0){

                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
                }else if(mStringList.get(position).getColorcode()==1){

                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
                }else if(mStringList.get(position).getColorcode()==2){

                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                }else if(mStringList.get(position).getColorcode()==3){

                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
                }
                // Tapping the info area opens a dialog listing this user's sites instead of
                // ticking the row.
                holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        LoadDeptfilter(mStringList.get(position).getSitenames(), mStringList.get(position).getName());
                    }
                });

                // Tick visibility is reset on every bind from userids, so recycled rows and rows
                // shown again after a search show the right state.
                if(userids.contains(mStringList.get(position).getUserid())){
                    /**Display the tick **/
                    holder.ivchecked.setVisibility(View.VISIBLE);
                }else{
                   holder.ivchecked.setVisibility(View.GONE);
                }
                return view;
            }

            /**
             * Builds and shows a dialog with one text row per site; its header is first given the
             * localised sites title and then overwritten with the user's name. sitesnames is the "
             * , "-joined text from returnSItenames, so splitting on commas and trimming recovers
             * each name: "North , South" gives "North" and "South".
             */
            void LoadDeptfilter(String sitesnames, String username) {
                dialog = new Dialog(NewGroup.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.newdialog);
                LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
                TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
                tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
                TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
                TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
                btnsubmit.setTypeface(global.typefacebold);
                btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
                String[] separated1 = sitesnames.split(",");
                tvheader.setText(username.toString());
                tvsites.setTypeface(global.typefacebold);
                tvheader.setTypeface(global.typefacenormal);
                for (int i = 0; i < separated1.length; i++) {
                    try {
                        LayoutInflater layoutInflater = (LayoutInflater)
                                NewGroup.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout addView = (LinearLayout) layoutInflater.inflate(R.layout.row_textview, null);
                        TextView tv = (TextView) addView.findViewById(R.id.tvname);
                        tv.setTypeface(global.typefacenormal);
                        tv.setText(separated1[i].trim());
                        parent.addView(addView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                btnsubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }

            @Override
            public Filter getFilter() {
                // Creates the filter once and reuses it, so every search goes through one
                // ValueFilter.
                if (valueFilter == null) {
                    valueFilter = new ValueFilter();
                }
                return valueFilter;
            }

            private class Holder {
                TextView tvusername;
                TextView tvsites;
                RelativeLayout relativeLayoutInfo;
                ImageView ivPrio;
                ImageView ivchecked;
           }

            private class ValueFilter extends Filter {
                public ValueFilter() {

                }

                //Invoked in a worker thread to filter the data according to the constraint.
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    // Keeps users whose name contains the query anywhere, ignoring case, scanning
                    // the unfiltered mStringFilterList, so "an" keeps "Dana" and "ANNA". A null or
                    // empty query returns the unfiltered list object itself.
                    if (prefix != null && prefix.length() > 0) {
                        ArrayList<Peoplemodel> filterList = new ArrayList<>();
                        for (int i = 0; i < mStringFilterList.size(); i++) {
                            if (mStringFilterList.get(i).getName().toString().toLowerCase().contains(prefix.toString().toLowerCase())) {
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

                //Invoked in the UI thread to publish the filtering results in the user interface.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the activity's shown list, not the source list; the row click and
                    // select-all handlers then work on these matches.
                    mStringList = (ArrayList<Peoplemodel>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Fills in display data on each user object passed in, then copies them into a new
         * userlist sized to fit. Site names come from the comma-separated site ids; colour codes
         * follow count, which runs 0, 1, 2 and wraps before 3, so four users starting at 0 get 0,
         * 1, 2, 0 and the next call begins at 1.
         */
        void UserstoList(ArrayList<Peoplemodel> list) {
            userlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                String srr[] = list.get(i).getSiteids().split(",");
                list.get(i).setSitenames(returnSItenames(srr));
                if (count == 3) {
                    count = 0;
                }
                list.get(i).setColorcode(count);
                count++;
            }
            userlist.addAll(list);

        }
    /**
     * Maps each site id through Global.sitesmap and joins the names with " , ", adding no
     * separator after the last, so two ids give the first name, " , ", then the second name.
     */
    String returnSItenames(String[] srr) {
        StringBuilder siteNames = new StringBuilder();
        for (int i = 0; i < srr.length; i++) {
            if ((i + 1) == srr.length) {
                siteNames.append(Global.sitesmap.get(srr[i]));
            } else {
                siteNames = siteNames.append(Global.sitesmap.get(srr[i]) + " , ");
            }
        }
        return siteNames.toString();
    }
    }
