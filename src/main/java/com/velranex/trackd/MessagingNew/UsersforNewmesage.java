/*
 * Lets the user pick message recipients from the users in the local database, marking each one as
 * a direct recipient (Global.userids) or a CC recipient (Global.ccUsrSet); ticking a user in one
 * column takes them out of the other. onCreate loads the user list through initData and binds it
 * to ValueAdapter, whose filter narrows the rows by a name typed into the search bar. A filter
 * panel lists site groups, sites and departments through ValueAdapterSites and ValueAdapterDept,
 * whose checkboxes fill siteids, sitegroupids and deptids; the apply button calls initData again
 * to reload users for that selection. After each user tick, changeusercount saves the direct
 * recipients to the MessageData preferences and refreshes the counters.
 */
package com.velranex.trackd.MessagingNew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Selections are kept in static sets on Global, so ticks made here outlast this activity; the done
 * button and the back button both leave through onBackPressed.
 */
public class UsersforNewmesage extends AppCompatActivity {

    ListView lvdata;
    ImageView ivdone;
    TextView tvusers, tvuserscc;
    CheckBox cballUsers;
    LinearLayout pagetoolbarusers;
    RelativeLayout backlayout, searchback, searchlayout, searchlayoutmain, filterlayout, botfilter, ccheader;
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    /**
     * Users ticked in either column, keyed by user id. It is created only once, in the first
     * initData call, so it survives reloads, and it is passed to the filtered database query.
     */
    HashMap<String, Peoplemodel> tickedusermap;
    HashMap<String, String> usermap;
    EditText etsearchusers;
    /**
     * True while the search bar replaces the toolbar. The search icon ignores taps while it is
     * set, and the search back button clears it.
     */
    boolean flag = false;
    TextView tvuserscount, sites, dept, btnfilter, tvfilteruserscount;
    LinearLayout layoutsites, layoutdept;
    ListView lvsites, lvdept;


    private TextWatcher mSearchTw;
    private ValueAdapter valueAdapter;
    /**
     * siteids, sitegroupids and deptids hold what is ticked in the panel. allsiteids and
     * alldeptids hold every id loaded for the panel, and initData uses one of them when the other
     * side has nothing ticked.
     */
    Set<String> siteids, sitegroupids, deptids, alldeptids, allsiteids;
    Global global;
    SharedPreferences prefs;
    RelativeLayout layclosefilter;
    ArrayList<sitesmodel> sitelist;
    ValueAdapterSites valueAdaptersites;
    /**
     * Maps each site name to its id. Site rows look up their tick through it, using the name shown
     * on the checkbox.
     */
    HashMap<String, String> sitesmap;
    HashMap<String, String> sitegroupmap;
    ArrayList<HashMap<String, String>> sitegrouplist;
    ArrayList<Department> deptlist;
    HashMap<String, String> deptmap;
    ValueAdapterDept valueAdapterdept;
    /**
     * Header "all" states. They set the header ticks on each redraw, and selectallsites also
     * decides whether unticking a group removes that group's sites.
     */
    boolean selectallsites = false;
    boolean selectallgroup = false;
    boolean deptallselected = false;
    /**
     * Loaded once in onCreate for the ids already in Global.userids, and handed to every filtered
     * query.
     */
    ArrayList<Peoplemodel> selectedlist;

    /*oncreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersfor_newmesage);


        /*initialize objects*/
        global = new Global(this);
        lvdata = findViewById(R.id.lvdata);
        ivdone = findViewById(R.id.ivdone);
        tvusers = findViewById(R.id.tvusers);
        tvuserscc = findViewById(R.id.tvuserscc);
        tvusers.setTypeface(global.typefacenormal);
        tvuserscc.setTypeface(global.typefacenormal);
        cballUsers = findViewById(R.id.cballUsers);
        pagetoolbarusers = findViewById(R.id.pagetoolbarusers);
        backlayout = findViewById(R.id.burgerlayout);
        searchback = findViewById(R.id.backlayout);
        searchlayout = findViewById(R.id.searchlayout);
        searchlayoutmain = findViewById(R.id.searchlayoutmain_users);
        etsearchusers = findViewById(R.id.etsearchusers);
        // MessageData stores the saved recipient ids under usersid, and the saved site and group
        // ids that showSitesFilter reads.
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);

        /*filter layout*/
        filterlayout = findViewById(R.id.filterlayout);
        botfilter = findViewById(R.id.botfilter);
        layclosefilter = filterlayout.findViewById(R.id.layclosefilter);
        sites = filterlayout.findViewById(R.id.sites);
        dept = filterlayout.findViewById(R.id.dept);
        btnfilter = filterlayout.findViewById(R.id.btnfilter);
        tvfilteruserscount = filterlayout.findViewById(R.id.tvfilteruserscount);
        tvuserscount = findViewById(R.id.tvuserscount);
        layoutsites = filterlayout.findViewById(R.id.layoutsites);
        layoutdept = filterlayout.findViewById(R.id.layoutdept);


        lvsites = filterlayout.findViewById(R.id.lvsites);
        lvdept = filterlayout.findViewById(R.id.lvdept);

        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);

        // This query runs before initData, so it reflects the recipients that were ticked before
        // this screen opened.
        selectedlist = Global.trakdDB.getAllusersmodelbyid(Global.userids);

        // initData must run before the adapter is built, because it creates userlist. It must also
        // run before the search listener is attached, because it creates mSearchTw, which would
        // otherwise still be null.
        initData();
        // The adapter keeps the userlist instance it is given as its own full list. Later reloads
        // replace the field and copy the new rows into that kept list.
        valueAdapter = new ValueAdapter(userlist, UsersforNewmesage.this);
        lvdata.setAdapter(valueAdapter);


        // Capture Text in EditText
        etsearchusers.addTextChangedListener(mSearchTw);


        /*click listeners*/
        ivdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only direct recipients count here, so a selection made up only of CC users is
                // refused.
                if (Global.userids.size() == 0) {
                    Toast.makeText(UsersforNewmesage.this, "Please select Users to respond", Toast.LENGTH_SHORT).show();
                } else {
                    onBackPressed();
                }
            }
        });

        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search resets the query to empty. setText notifies the watcher, which
                // filters with an empty query and shows every loaded user again.
                if (!flag) {
                    flag = true;
                    pagetoolbarusers.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    etsearchusers.setText("");

                }
            }
        });

        searchback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search only swaps the bars back; the typed text and the narrowed list
                // stay as they are.
                flag = false;
                pagetoolbarusers.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layclosefilter = filterlayout.findViewById(R.id.layclosefilter);
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters. initDataSItes builds sitelist, sitesmap and allsiteids and
                // binds the site adapter. showSitesFilter then makes sure siteids and sitegroupids
                // exist before the rows are drawn, which happens after this handler returns.
                // loaddeptfilter builds alldeptids.
                initDataSItes();
                showSitesFilter();
                loaddeptfilter();
            }
        });

        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
            }
        });

        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads users for the current ticks. The panel can only be shown through the
                // open handler, so allsiteids and alldeptids already exist for the one-sided cases
                // in initData.
                initData();
                filterlayout.setVisibility(View.GONE);
            }
        });

        cballUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all walks userlist, the whole loaded list rather than the rows narrowed
                // by search, so users hidden by a search are ticked too; addMsgUser also drops
                // each of them from CC.
                if (cballUsers.isChecked()) {
                    for (int i = 0; i < userlist.size(); i++) {
                        addMsgUser(userlist.get(i).getUserid(), 1);
                        tickedusermap.put(userlist.get(i).getUserid(), userlist.get(i));
                    }

                    changeusercount();
                    valueAdapter.notifyDataSetChanged();
                } else {
                    // Unticking removes every direct recipient, including ones not in the current
                    // list, and empties tickedusermap. CC users are kept.
                    Global.userids.clear();
                    changeusercount();
                    tickedusermap.clear();
                    valueAdapter.notifyDataSetChanged();

                }

            }
        });


        // Shows the counts for any selection carried in through Global and writes that selection
        // back to preferences.
        changeusercount();

    }


    /**
     * Rebuilds userlist from the database. With no site and no department ticked it loads all
     * users for the logged-in user; otherwise it calls getFilteredusers. Global.userids,
     * tickedusermap and the id sets are created only when null, so ticks survive reloads, while
     * userlist, usermap and userlistids start fresh on every call.
     */
    private void initData() {
        userlist = new ArrayList<Peoplemodel>();
        usermap = new HashMap<String, String>();
        userlistids = new ArrayList<String>();
        if (Global.userids == null) {
            Global.userids = new HashSet<>();
        }
        if (tickedusermap == null) {
            tickedusermap = new HashMap<String, Peoplemodel>();
        }

        if (deptids == null) {
            deptids = new HashSet<>();

        }

        if (siteids == null) {
            siteids = new HashSet<>();
        }

        String loggedUser = global.loginPref.getString("userid", "");

        if (deptids.size() == 0 && siteids.size() == 0) {
            try {
                // This is the branch taken from onCreate, where the id sets were just created
                // empty and valueAdapter does not exist yet, so the adapter is refreshed only when
                // it exists. If the read throws, userlist stays empty and the counters show 0.
                UserstoList(global.trakdDB.getAllusersforUsersfragment(loggedUser));
                if (valueAdapter != null) {
                    valueAdapter.refreshEvents(userlist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Example: no site ticked and departments {d1, d2} ticked queries allsiteids with {d1,
            // d2}. Sites {s1} ticked with no department queries {s1} with alldeptids. When both
            // are ticked, both sets are passed as they are. These branches call valueAdapter
            // directly; they are only reached after onCreate, where the id sets start empty.
            if (siteids.size() == 0 && deptids.size() > 0) {
                UserstoList(global.trakdDB.getFilteredusers(allsiteids, deptids, global.loginPref.getString("userid", ""), Global.userids, tickedusermap, selectedlist));
                valueAdapter.refreshEvents(userlist);
            } else if (siteids.size() > 0 && deptids.size() == 0) {
                UserstoList(global.trakdDB.getFilteredusers(siteids, alldeptids, global.loginPref.getString("userid", ""), Global.userids, tickedusermap, selectedlist));
                valueAdapter.refreshEvents(userlist);
            } else {
                UserstoList(global.trakdDB.getFilteredusers(siteids, deptids, global.loginPref.getString("userid", ""), Global.userids, tickedusermap, selectedlist));
                valueAdapter.refreshEvents(userlist);
            }
        }


        // Both counters show how many users are loaded, not how many are ticked.
        tvuserscount.setText("Users - " + userlist.size());
        tvfilteruserscount.setText("Users - " + userlist.size());


        // Capture Text in EditText
        mSearchTw = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                valueAdapter.getFilter().filter(s);
            }
        };
    }


    /**
     * Copies the query result into a new list, so userlist is never the same object as the
     * adapter's full list. refreshEvents can then clear that list without emptying its own input.
     */
    void UserstoList(ArrayList<Peoplemodel> user) {
        userlist = new ArrayList<Peoplemodel>(user.size());
        userlist.addAll(user);

    }


    /**
     * Saves only the direct recipients, as a JSON array string under usersid, in the set's
     * iteration order. The commit is synchronous, so the value is written before the method
     * returns. CC ids are counted but not saved here. Example: ids {a, b} store a two-element
     * array and show "Users - 2".
     */
    void changeusercount() {
        JSONArray jsonArray = new JSONArray();
        for (String item : Global.userids) {
            jsonArray.put(item);
        }
        prefs.edit().putString("usersid", "" + jsonArray).commit();
        tvusers.setText("Users - " + Global.userids.size());
        tvuserscc.setText("Users in CC - " + Global.ccUsrSet.size());
    }

    /**
     * A flag of 1 moves the user into CC and out of the direct recipients, then redraws so the
     * row's direct box unticks. Any other value only removes the CC tick.
     */
    void addCCUsersCCfunction(String uid, int i) {
        if (i == 1) {
            Global.ccUsrSet.add(uid);
            Global.userids.remove(uid);
            valueAdapter.notifyDataSetChanged();
        } else {
            Global.ccUsrSet.remove(uid);
        }
    }


    /**
     * A flag of 1 adds a direct recipient; if that user was in CC, they are removed from it and
     * the list redraws. Any other value removes only the direct tick.
     */
    void addMsgUser(String uid, int i) {
        if (i == 1) {
            Global.userids.add(uid);
            if (Global.ccUsrSet.contains(uid)) {
                Global.ccUsrSet.remove(uid);
                valueAdapter.notifyDataSetChanged();
            }
        } else {
            Global.userids.remove(uid);
        }

    }

    /**
     * Shows the filter panel and adds the saved site and group ids from preferences to siteids and
     * sitegroupids. Nothing is removed from those sets, so earlier ticks stay. If the saved site
     * array fails to parse, the group step is skipped. This method also wires the two tabs.
     */
    void showSitesFilter() {
        filterlayout.setVisibility(View.VISIBLE);
        /*fetcch sites and groups from prefs*/
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            if (siteids == null) {
                siteids = new HashSet<>();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                siteids.add(jsonArray.getString(i));
            }

            JSONArray jsonArraygroups = new JSONArray(prefs.getString("sitegroups", "" + new JSONArray()));

            if (sitegroupids == null) {
                sitegroupids = new HashSet<>();
            }
            for (int i = 0; i < jsonArraygroups.length(); i++) {
                sitegroupids.add(jsonArraygroups.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArray = new JSONArray();
        try {
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1 = new JSONArray(prefs.getString("usersid", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*onclick listeners*/
        sites.setOnClickListener(new View.OnClickListener() {
            // Each tab shows its own list, hides the other one and swaps the highlight colours
            // between the two headers.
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

                /*colour changes*/
                sites.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                sites.setBackground(getResources().getDrawable(R.drawable.border_square_blue));
                dept.setTextColor(getResources().getColor(R.color.white));
                dept.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
            }
        });


    }


    /*sites filter starts here*/
    private void initDataSItes() {
        // Builds the list with every site group first and every site after, so the label changes
        // at most once, where the adapter draws the second header. Group rows carry their member
        // site ids as a JSON array string; site rows carry an empty string.
        sitelist = new ArrayList<sitesmodel>();
        sitegrouplist = new ArrayList<>();
        sitegrouplist = global.trakdDB.getSiteGroups();
        for (int i = 0; i < sitegrouplist.size(); i++) {
            sitesmodel s = new sitesmodel();
            s.setLabel("Sites Group");
            s.setId(sitegrouplist.get(i).get("id"));
            s.setName(sitegrouplist.get(i).get("name"));
            s.setSitelist(sitegrouplist.get(i).get("sitelist"));
            s.setSiteGroup(true);
            sitelist.add(s);

        }
        // Each name in sitesmap becomes the row text, and its value becomes the row id.
        sitesmap = global.trakdDB.getSitesAssignpage();
        allsiteids = new HashSet<>();
        for (String item : sitesmap.keySet()) {
            sitesmodel s = new sitesmodel();
            s.setLabel("Sites");
            s.setId(sitesmap.get(item));
            s.setName(item);
            s.setSitelist("");
            s.setSiteGroup(false);
            sitelist.add(s);

            /*site ids used when only departments are filtered*/
            allsiteids.add(sitesmap.get(item));
        }

        valueAdaptersites = new ValueAdapterSites(sitelist, UsersforNewmesage.this);
        lvsites.setAdapter(valueAdaptersites);

    }


    /*select all siteids*/
    void selectAllsiteids() {
        // Adds the id of every row to siteids, group rows included, and leaves sitegroupids
        // unchanged.
        for (int i = 0; i < sitelist.size(); i++) {
            siteids.add(sitelist.get(i).getId());

        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /*remmove all siteids*/
    void removeallAllsiteids() {
        // Clears only the site ids; sitegroupids is left as it is.
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /*select all site groups*/
    void addallsitegroups() {
        // The group id is added only after its site list parses, so a group whose list fails to
        // parse is skipped whole. The other groups still load.
        for (int i = 0; i < sitegrouplist.size(); i++) {
            try {
                JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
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

    /*remove all site groups*/
    void removeallsitegroups() {
        // While "all sites" stays selected, the site ids are kept. Otherwise the groups' sites
        // are removed, and sites picked one by one outside them stay.
        if (!selectallsites) {
            for (int i = 0; i < sitegrouplist.size(); i++) {
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < jsonArray.length(); j++) {
                        siteids.remove(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Only redraws, so the rows and header boxes pick up the changed sets and flags.
     */
    void addorRemovesitegroup() {
        valueAdaptersites.notifyDataSetChanged();
    }


    /*sites filter ends here*/

    /*department filter starts*/
    void loaddeptfilter() {
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist, UsersforNewmesage.this);
        lvdept.setAdapter(valueAdapterdept);
    }

    /**
     * Puts an "All" row with id 786 at position 0, then one row for each key of each map from the
     * database, using the key as the name and its value as the id. alldeptids takes only the ids
     * from the database, not the "All" row's id.
     */
    private void initdeptData() {
        deptlist = new ArrayList<Department>();
        alldeptids = new HashSet<>();
        ArrayList<HashMap<String, String>> deptlistarr = new ArrayList<>();
        deptlistarr = global.trakdDB.getAllDepartmentsAssignpage();
        deptmap = new HashMap<String, String>();
        Department department = new Department();
        department.setdeptid("786");
        department.setdeptName("All");
        deptlist.add(department);

        for (int i = 0; i < deptlistarr.size(); i++) {

            for (String item : deptlistarr.get(i).keySet()) {
                Department deptt = new Department();
                deptt.setdeptName(item);
                deptt.setdeptid(deptlistarr.get(i).get(item));
                alldeptids.add(deptlistarr.get(i).get(item));
                deptlist.add(deptt);

            }

        }
    }

    /*select all department ids*/
    void selectalldeptids() {
        // Adds the id of every row to deptids, including the "All" row's 786.
        for (int i = 0; i < deptlist.size(); i++) {
            deptids.add(deptlist.get(i).getdeptid());

        }
        valueAdapterdept.notifyDataSetChanged();

    }


    /*deselect all dept ids*/

    void removealldeptids() {
        // Clears every ticked department, so the next initData sees no department selection.
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();

    }


    /*value adapter for departments*/
    public class ValueAdapterDept extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<String> mStringFilterList;
        private ArrayList<Department> mStringList;

        public ValueAdapterDept(ArrayList<Department> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each one is rebound here. The tick comes from deptids, and for
            // row 0 from deptallselected; the click listener is replaced so it captures this row's
            // position.
            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = convertView.findViewById(R.id.radioButton);


                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            Log.i("defaultgen", prefs.getString("savedsites", ""));

            if (deptids.contains(mStringList.get(position).getdeptid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }

            // The tag tells the click handler which row was tapped. The string 786 marks the "All"
            // row; other rows carry their Integer position, which never equals that string.
            if (position == 0) {
                if (deptallselected) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
                holder.nameTv.setTag("786");
            } else {
                holder.nameTv.setTag(position);
            }

            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ticking "All" sets the flag and ticks every department, and unticking it
                    // clears them all. Unticking a single department also unticks "All" and
                    // redraws; ticking one only adds its id.
                    if (holder.nameTv.getTag().equals("786")) {
                        if (holder.nameTv.isChecked()) {
                            deptallselected = true;
                            selectalldeptids();
                        } else {
                            deptallselected = false;
                            removealldeptids();
                        }
                    } else {
                        if (holder.nameTv.isChecked()) {
                            deptids.add(mStringList.get(position).getdeptid());
                        } else {
                            deptids.remove(mStringList.get(position).getdeptid());
                            deptallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }
                }
            });

            return convertView;
        }

        private class Holder {
            CheckBox nameTv;
        }
    }

    /*valueadapter sites*/

    public class ValueAdapterSites extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringFilterList;
        private ArrayList<sitesmodel> mStringList;

        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = convertView.findViewById(R.id.checkBox2);
                holder.tvlabel = convertView.findViewById(R.id.tvlabel);
                holder.headder = convertView.findViewById(R.id.headder);
                holder.allcb = convertView.findViewById(R.id.checkBoxx);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The checkbox's view id is set to the row position, so the click handler can read
            // back which entry this recycled view currently shows.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);

            // Row 0 always shows a header. Its "all" box is tagged 10 when groups lead the list
            // and 20 when there are no groups. A later row shows a header only where its label
            // differs from the row above, which is the first site after the groups, and that box
            // is tagged 20.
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
                if (!mStringList.get(position).getLabel().equals(mStringList.get(position - 1).getLabel())) {
                    holder.headder.setVisibility(View.VISIBLE);
                    holder.allcb.setTag("20");
                    holder.tvlabel.setVisibility(View.VISIBLE);
                    holder.tvlabel.setText(mStringList.get(position).getLabel());
                    if (selectallsites) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                } else {
                    holder.tvlabel.setVisibility(View.GONE);
                    holder.headder.setVisibility(View.GONE);

                }
            }

            // Site rows find their id through sitesmap, using the name on the checkbox. Group rows
            // check their own id in sitegroupids.
            if (!mStringList.get(position).getisSiteGroup()) {
                if (siteids.contains(sitesmap.get(holder.nameTv.getText().toString()))) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
            } else {
                if (sitegroupids.contains(mStringList.get(position).getId())) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
            }

            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int buttonid = holder.allcb.getId();
                    // The tags are the same string literals set above, so the reference comparison
                    // matches them. Tag 10 toggles all groups and tag 20 toggles all sites.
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
                public void onClick(View v) {
                    int id = holder.nameTv.getId();
                    if (holder.nameTv.isChecked()) {

                        /*user want to add something in the list*/
                        if (mStringList.get(id).getisSiteGroup()) {

                            /*group case we need to get array*/

                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    siteids.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sitegroupids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();

                        } else {
                            siteids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }


                    } else {

                        /*rempoving items from list*/

                        if (mStringList.get(id).getisSiteGroup()) {
                            selectallgroup = false;

                            JSONArray jsonArray = null;
                            try {
                                if (!selectallsites) {
                                    jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        siteids.remove(jsonArray.getString(i));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sitegroupids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();

                        } else {
                            // Unticking a single site clears the all-sites flag, and the redraw
                            // unticks that header box.
                            selectallsites = false;
                            siteids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }


                    }
                }
            });


            return convertView;
        }

        private class Holder {
            CheckBox nameTv, allcb;
            TextView tvlabel;
            RelativeLayout headder;
        }
    }


    /*value adapter for users*/
    public class ValueAdapter extends BaseAdapter implements Filterable {

        private ValueFilter valueFilter;
        private ArrayList<Peoplemodel> mStringFilterList;
        private ArrayList<Peoplemodel> mStringList;


        private LayoutInflater mInflater;

        public ValueAdapter(ArrayList<Peoplemodel> apps, Context context) {
            mStringList = apps;
            mStringFilterList = apps;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        @Override
        public int getCount() {

            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Replaces the contents of mStringFilterList in place, shows it and redraws.
         */
        public void refreshEvents(ArrayList<Peoplemodel> models) {
            // mStringFilterList is the list first passed to the constructor, so the argument must
            // be a different object or this clear would empty it. UserstoList makes that hold for
            // initData.
            mStringFilterList.clear();
            mStringFilterList.addAll(models);
            // Pointing mStringList back at the full list drops any search narrowing, although the
            // search text stays in the box.
            mStringList = mStringFilterList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            // Both ticks are rebound from the global sets because rows are recycled, and fresh
            // listeners capture this row's position.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.usersrowmessaging, null);

                /*add to cc view*/
                holder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBoxusrs);
                holder.checkBoxcc = (CheckBox) convertView.findViewById(R.id.checkBoxcc);

                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);

            if (Global.userids.contains(mStringList.get(position).getUserid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }

            if (Global.ccUsrSet.contains(mStringList.get(position).getUserid())) {
                holder.checkBoxcc.setChecked(true);
            } else {
                holder.checkBoxcc.setChecked(false);
            }

            holder.checkBoxcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any CC change unticks the select-all box. Ticking moves the user out of the
                    // direct recipients and records them in tickedusermap; unticking removes them
                    // from CC and from the map.
                    if (holder.checkBoxcc.isChecked()) {
                        cballUsers.setChecked(false);
                        addCCUsersCCfunction(mStringList.get(position).getUserid(), 1);
                        changeusercount();
                        tickedusermap.put(mStringList.get(position).getUserid(), mStringList.get(position));

                    } else {
                        cballUsers.setChecked(false);
                        addCCUsersCCfunction(mStringList.get(position).getUserid(), 0);
                        changeusercount();
                        tickedusermap.remove(mStringList.get(position).getUserid());
                    }

                }
            });

            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direct column works the same way with Global.userids, and a tick here
                    // also takes the user out of CC.
                    cballUsers.setChecked(false);
                    if (holder.nameTv.isChecked()) {
                        addMsgUser(mStringList.get(position).getUserid(), 1);
                        changeusercount();
                        tickedusermap.put(mStringList.get(position).getUserid(), mStringList.get(position));

                    } else {
                        cballUsers.setChecked(false);
                        addMsgUser(mStringList.get(position).getUserid(), 0);
                        changeusercount();
                        tickedusermap.remove(mStringList.get(position).getUserid());
                    }

                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // The filter is created once and reused. The constructor calls this method so it is
            // built up front.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }


        private class Holder {
            CheckBox nameTv, checkBoxcc;
        }

        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<Peoplemodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getName().toString().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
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

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the main thread and shows the result; mStringFilterList still holds the
                // full list for the next query.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
