/*
 * Lets the user pick more people for an existing chat group, sends the picks to the server, and
 * then mirrors the change in the local database. onCreate loads the group's current member ids
 * from the local database into userids. It then fills the people list through initData and
 * ValueAdapter, and wires search, selection and the send button. A filter panel, filled by
 * initDataSItes, showSitesFilter and loaddeptfilter, gathers site, site-group and department ids
 * into shared sets that initData reads to choose its database query. On a status of "1" from the
 * edit-group request, updateGroupUsers writes the merged member list and updatechatsDB adds an
 * "added" entry per new user before the screen closes.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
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
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in fields shared by the activity and its three inner adapters:
 * userids, usersselected and tickedusermap for people, and siteids, sitegroupids and deptids for
 * the filter panel.
 */
public class AddParticipants extends AppCompatActivity{

    RelativeLayout burgerlayout, searchlayout, filterlayout, botfilter, clearsearch, backlayout;
    Global global;
    LinearLayout pagetoolbar;
    RelativeLayout layclosefilter;
    EditText etsearchnewgroup;
    RelativeLayout searchlayoutmain;
    ListView lvpeople, lvsites, lvdept;
    /**
     * prefs holds the MessageData preferences, read for saved sites and site groups; grouppref
     * holds NewGroup, where the full department id set is stored.
     */
    SharedPreferences prefs, grouppref;
    /**
     * True while the search bar replaces the toolbar; it stops a second tap on the search icon
     * from clearing text already typed.
     */
    boolean flag = false;
    String[] colorcodes = {"orange", "green", "blue", "purple"};
    /**
     * Member ids of the group as read from the local database in onCreate; updateGroupUsers merges
     * them with the new picks.
     */
    JSONArray usersinGroup;
    LinearLayout layoutdept, layoutsites;
    /**
     * Ids drawn with a tick: the existing members plus any picked here. ValueAdapter.getView reads
     * it for each row, so ticks follow the user id rather than the row position.
     */
    Set<String> userids;
    ImageView fab_usersselected;
    /**
     * The list the people ListView currently shows, either the full list or a search result.
     * ValueAdapter and the item click listener both index it by position, so a tap maps to the row
     * that was drawn.
     */
    private ArrayList<Peoplemodel> mStringList;
    private ValueAdapter valueAdapter;
    ValueAdapterDept valueAdapterdept;
    ValueAdapterSites valueAdaptersites;
    TextView tvfilterbysites;
    TextView btnfilter, tvfilterbysitesanddept;
    TextView tvuserscount, tvfilteruserscount;
    private TextWatcher mSearchTw;
    String groupid, groupname;
    CheckBox deptall;
    TextView sites, dept;
    TextView tvselectedcount;
    JSONArray usersarray;
    /**
     * Only the ids picked on this screen; the send button copies them into usersarray, and
     * updatechatsDB logs one entry per id.
     */
    Set<String> usersselected;

    /**
     * Wires the views, reads groupid and groupname from the intent extras, loads the current
     * member ids and builds the people list. The extras must be present, since getExtras() returns
     * null for an intent without extras and is dereferenced here without a check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participants);
        global = new Global(AddParticipants.this);
        searchlayout = (RelativeLayout) findViewById(R.id.searchlayout);
        searchlayoutmain = (RelativeLayout) findViewById(R.id.searchlayoutmain_newgroup);
        etsearchnewgroup = (EditText) findViewById(R.id.etsearchnewgroup);
        clearsearch = (RelativeLayout) findViewById(R.id.clearsearch);
        pagetoolbar = (LinearLayout) findViewById(R.id.pagetoolbarnewgroup);
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        fab_usersselected = (ImageView) findViewById(R.id.fab_usersselected);
        filterlayout = (RelativeLayout) findViewById(R.id.filterlayout);
        botfilter = (RelativeLayout) findViewById(R.id.botfilter);
        tvfilterbysites = (TextView) findViewById(R.id.tvfilterbysites);
        tvuserscount = (TextView) findViewById(R.id.tvuserscount);
        tvfilterbysites.setTypeface(global.typefacenormal);
        tvuserscount.setTypeface(global.typefacenormal);
        tvfilteruserscount = (TextView) findViewById(R.id.tvfilteruserscount);
        tvfilterbysitesanddept = (TextView) findViewById(R.id.tvfilterbysitesanddept);
        tvfilteruserscount.setTypeface(global.typefacenormal);
        tvfilterbysitesanddept.setTypeface(global.typefacenormal);
        deptall = (CheckBox) filterlayout.findViewById(R.id.deptall);
        sites = (TextView) filterlayout.findViewById(R.id.sites);
        dept = (TextView) filterlayout.findViewById(R.id.dept);
        btnfilter = (TextView) filterlayout.findViewById(R.id.btnfilter);
        tvselectedcount = (TextView) findViewById(R.id.tvselectedcount);

        grouppref = getSharedPreferences("NewGroup", MODE_PRIVATE);
        layoutsites = (LinearLayout) filterlayout.findViewById(R.id.layoutsites);
        layoutdept = (LinearLayout) filterlayout.findViewById(R.id.layoutdept);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        layclosefilter = (RelativeLayout) filterlayout.findViewById(R.id.layclosefilter);

        // Opening the filter panel rebuilds the site and department lists. initDataSItes also sets
        // allsiteids and loaddeptfilter sets alldeptids, which initData's filtered branches read;
        // the apply button sits inside this panel, so both sets exist before it can be pressed.
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDataSItes();
                // showSitesFilter creates sitegroupids, which ValueAdapterSites.getView reads; the
                // ListView binds its rows after this handler returns, so the set exists by then.
                showSitesFilter();
                loaddeptfilter();
            }
        });

        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterlayout.setVisibility(View.GONE);
            }
        });

        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering search mode clears the box, which runs the search watcher with empty
                // text and so restores the full list, then focuses the field and asks for the soft
                // keyboard.
                if (!flag) {
                    flag = true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    etsearchnewgroup.setText("");
                    etsearchnewgroup.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etsearchnewgroup, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which resets the search filter to the full
                // list; hiding the button here matches what the watcher does for empty text.
                etsearchnewgroup.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before hiding the bar undoes any search filter, so the list is
                // whole again when the toolbar returns.
                etsearchnewgroup.setText("");
                flag = false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
            }
        });

        burgerlayout = (RelativeLayout) findViewById(R.id.burgerlayout);
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // groupid keys every local database read and write on this screen and is sent in the edit
        // request.
        groupid = getIntent().getExtras().getString("groupid");
        groupname = getIntent().getExtras().getString("groupname");


        lvpeople = (ListView) findViewById(R.id.lvusers_newgroup);
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvdept = (ListView) filterlayout.findViewById(R.id.lvdept);
        try {
            // The local store returns the member ids as a JSON array string. If it cannot be
            // parsed, usersinGroup stays null and the loop below throws NullPointerException.
            usersinGroup = new JSONArray(global.trakdDB.getGroupUsers(groupid));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userids = new HashSet<>();
        usersselected = new HashSet<>();
        // Existing members seed userids so they show ticked, but they do not enter usersselected
        // and so are not part of the request.
        for (int i = 0; i < usersinGroup.length(); i++) {
            userids.add(usersinGroup.optString(i));
        }
        // initData must run before the watcher is registered, because it is what creates
        // mSearchTw; it also fills userlist for the adapter built next.
        initData();
        valueAdapter = new ValueAdapter(userlist, AddParticipants.this);
        lvpeople.setAdapter(valueAdapter);
        etsearchnewgroup.addTextChangedListener(mSearchTw);

        // Applying the filter reruns initData with the site and department sets built in the
        // panel, which refreshes the existing adapter.
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                filterlayout.setVisibility(View.GONE);
            }
        });

        //get selected users
        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap toggles the user in three places that must stay in step: userids for the
                // tick drawn in getView, usersselected for the request and the send button, and
                // tickedusermap, which the database queries in initData receive. A member loaded
                // from the group is in userids but not in usersselected, so tapping it changes its
                // tick only.
                ImageView ivchecked = (ImageView) view.findViewById(R.id.ivchecked);
                if (userids.contains(mStringList.get(position).getUserid())) {
                    ivchecked.setVisibility(View.GONE);
                    userids.remove(mStringList.get(position).getUserid());
                    usersselected.remove(mStringList.get(position).getUserid());
                    displaytickbutton();
                    tickedusermap.remove(mStringList.get(position).getUserid());
                } else {
                    ivchecked.setVisibility(View.VISIBLE);
                    userids.add(mStringList.get(position).getUserid());
                    usersselected.add(mStringList.get(position).getUserid());
                    displaytickbutton();
                    tickedusermap.put(mStringList.get(position).getUserid(), mStringList.get(position));
                }
            }
        });

        // Without a network this shows a toast and sends nothing; otherwise it opens the progress
        // dialog, copies usersselected into usersarray and sends it.
        fab_usersselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (global.isNetworkAvailable()) {
                    global.loadDialog(AddParticipants.this, false);
                    global.changeDialog("Adding participants...Please wait");
                    usersarray = new JSONArray();
                    for(String userId:usersselected){
                        usersarray.put(userId);
                    }
                    editgroupapi();
                } else {
                    Toast.makeText(AddParticipants.this, "No network available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts apiKey, siteId, groupId and the users array to the edit-group endpoint. usersarray
     * must already be filled by the send button, since this method reads the field rather than a
     * parameter.
     */
    void editgroupapi() {
        JSONObject usersupdateparam = new JSONObject();
        try {
            usersupdateparam.put("apiKey", global.getApikey());
            usersupdateparam.put("siteId", global.getSiteId());
            usersupdateparam.put("groupId", groupid);
            usersupdateparam.put("users",usersarray);
            Log.i("editgroupparams", "" + usersupdateparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress dialog opened by the send button is closed on each handled path: by
        // updateGroupUsers on success, directly on a "0" status, and on failure.
        AsyncRequestHandler.getInstance().makeRequest(usersupdateparam, Global.formatLink(Global.Editgroup), AddParticipants.this, new RequestListener() {
            @Override
            public void onSuccess(int statuscode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                String status;
                status = response.optString("status");
                if (status != null) {
                    // matches("1") needs the whole string to equal 1, so "10" or " 1" do not
                    // count; a status other than "1" or "0" leaves the dialog open and the screen
                    // in place.
                    if (status.matches("1")) {
                        // The local update runs before finish(), so the merged member list and the
                        // log entries are written while the activity is still alive.
                        updateGroupUsers();
                        try {
                            finish();
                        } catch (Exception e) { }
                    } else if (status.matches("0")) {
                        Toast.makeText(AddParticipants.this, "Could not add users", Toast.LENGTH_SHORT).show();
                        global.dismissAlertDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statuscode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // A 401 is recorded as an analytics event named Logout for this page; other
                // failure codes only close the dialog.
                if (statuscode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "AddParticipants page");
                }
            }
        });
    }

    /**
     * The local group record is written with the existing members plus new ticks, matching the
     * server request, which carries only usersselected.
     */
    void updateGroupUsers() {
        // Using a set means a user who is both an existing member and newly picked is written
        // once; HashSet order means the array order is not fixed.
        JSONArray array = new JSONArray();
        Set<String> members = new HashSet<>(usersselected);
        for (int i = 0; i < usersinGroup.length(); i++) {
            members.add(usersinGroup.optString(i));
        }
        for (String str : members) {
            array.put(str);
        }
        // The array is stored as its JSON text, the same form onCreate parses back with new
        // JSONArray.
        global.trakdDB.updateGroupUser(groupid, "" + array);
        updatechatsDB();
        Toast.makeText(AddParticipants.this, "Users added successfully", Toast.LENGTH_SHORT).show();
        global.dismissAlertDialog();
    }

    /**
     * For each newly picked user, writes two records: the group's latest-chat entry through
     * updateGroupLatestTime, and a systemlogs row through insertchat. Both carry the text "added "
     * plus the name from Global.getUsernameFromUsermap, the logType userAdded, and the logged-in
     * user id as sender.
     */
    void updatechatsDB() {
        for (String str : usersselected) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonmessageobject = new JSONObject();
            try {
                jsonmessageobject.put("type", "text");
                jsonmessageobject.put("values", "added " + Global.getUsernameFromUsermap(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonmessageobject);
            try {
                jsonObject.put("receiverId", "");
                jsonObject.put("userId", global.loginPref.getString("userid",""));
                jsonObject.put("response", jsonArray);
                jsonObject.put("logType", "userAdded");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //update group latest chat
            global.trakdDB.updateGroupLatestTime(groupid, "" + global.getCurrTimeinMillisecs(), "" + jsonObject);

            JSONObject messageobject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                messageobject.put("values", "added " + Global.getUsernameFromUsermap(str));
                messageobject.put("type", "text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(messageobject);
            // One timestamp string in svtimeFormat2 feeds time, commentTime, synctime and
            // timeinms, so all four describe the same moment; each user in the loop gets its own
            // reading of the clock.
            String timestamp = global.getCurrTimeFormat(global.svtimeFormat2);
            //update system logs
            HashMap<String, String> chat = new HashMap<>();
            chat.put("uid", "");
            chat.put("response", "" + array);
            chat.put("receiverid", "");
            chat.put("senderuserid", global.loginPref.getString("userid",""));
            chat.put("TYPE", "systemlogs");
            chat.put("time", timestamp);
            chat.put("status", "online");
            chat.put("commentTime", global.convertTimeFormat(timestamp, global.svtimeFormat2, global.mobtimeFormat2));
            // timeinms parses the same string back into epoch milliseconds in the default time
            // zone.
            chat.put("timeinms", "" + getSchCreatedDateformat2(timestamp));
            chat.put("responsePrivate", "");
            chat.put("deleteSync", "");
            chat.put("deletedTime", "");
            chat.put("isDeleted", "false");
            chat.put("isgroup", "true");
            chat.put("groupid", groupid);
            chat.put("synctime", global.convertTimeFormat(timestamp, global.svtimeFormat2, global.mobtimeFormat5));
            chat.put("logType", "userAdded");
            global.trakdDB.insertchat(chat);
        }
    }

    /**
     * Parses a svtimeFormat2 string in the device's default zone and returns epoch milliseconds. A
     * string that does not match leaves date null, and date.getTime() then throws
     * NullPointerException instead of returning 0.
     */
    public long getSchCreatedDateformat2(String stime) {
        long timeinmsecs = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(global.svtimeFormat2);
        formatter.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = formatter.parse(stime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeinmsecs = date.getTime();
        return timeinmsecs;
    }

    /**
     * Same parse as getSchCreatedDateformat2 but returned as decimal text; a new SimpleDateFormat
     * already uses the default zone. Input that does not parse throws NullPointerException here as
     * well.
     */
    String getTimeinMilisecs(String timeinsex) {
        SimpleDateFormat format = new SimpleDateFormat(global.svtimeFormat2);
        Date date = null;
        try {
            date = format.parse(timeinsex);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" + date.getTime();
    }

    /**
     * Picked users keyed by user id, passed to every user query in initData alongside userids.
     */
    HashMap<String, Peoplemodel> tickedusermap;
    /**
     * Filter state from the panel: siteids and deptids choose the branch in initData, while
     * sitegroupids records which group rows are ticked.
     */
    Set<String> sitegroupids, siteids, deptids;
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    HashMap<String, String> usermap;
    /**
     * Every site id from the local store, set by initDataSItes; initData passes it as the site set
     * when only departments are chosen.
     */
    Set<String> allsiteids;
    /**
     * Rebuilds userlist from the local database, choosing the query by which filter sets are
     * non-empty, refreshes the adapter, updates both user counters and creates a new search
     * watcher. The filtered branches read alldeptids and allsiteids, which only the filter panel
     * sets.
     */
    void initData() {
        if (userids == null) {
            userids = new HashSet<>();

        }
        if (tickedusermap == null) {
            tickedusermap = new HashMap<>();
        }
        userlistids = new ArrayList<>();
        usermap = new HashMap<>();
        if (deptids == null) deptids = new HashSet<>();
        if (siteids == null) siteids = new HashSet<>();
        String username;
        username = global.loginPref.getString("userid", "");
        // With no site and no department filter, the unfiltered query runs. This is the branch
        // taken from onCreate, before valueAdapter exists, so it refreshes the adapter only once it
        // exists.
        if (deptids.size() == 0 && siteids.size() == 0) {
            try {
                // UserstoList replaces userlist on each call, so after both calls userlist holds
                // the rows from getusersAddparticipants; the first call still gives its own rows
                // site names and colour codes and advances count.
                UserstoList(global.trakdDB.getAllusersforUsersfragment(username));
                UserstoList(global.trakdDB.getusersAddparticipants(global.loginPref.getString("userid", ""), userids, tickedusermap));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (valueAdapter != null) valueAdapter.refreshEvents(userlist);
        } else {
            // With departments but no sites, allsiteids is passed as the site set; with sites but
            // no departments, alldeptids is passed as the department set. Example: deptids {"12"}
            // and an empty siteids give getFilteredusers(allsiteids, {"12"}, ...).
            if (siteids.size() == 0 && deptids.size() > 0) {
                UserstoList(global.trakdDB.getFilteredusers(allsiteids, deptids, global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<Peoplemodel>()));
                valueAdapter.refreshEvents(userlist);
            } else if (siteids.size() > 0 && deptids.size() == 0) {
                UserstoList(global.trakdDB.getFilteredusers(siteids, alldeptids, global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<Peoplemodel>()));
                valueAdapter.refreshEvents(userlist);
            } else {
                UserstoList(global.trakdDB.getFilteredusers(siteids, deptids, global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<Peoplemodel>()));
                valueAdapter.refreshEvents(userlist);
            }
        }
        // Both labels show the same count; the filter panel has its own copy.
        tvuserscount.setText("Users - " + userlist.size());
        tvfilteruserscount.setText("Users - " + userlist.size());
        // A fresh watcher object is built on each call; onCreate attaches the one made by its own
        // call to the search box.
        mSearchTw = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows while any text is left in the box and hides when it is
                // empty.
                if (s.length() > 0) {
                    clearsearch.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    clearsearch.setVisibility(View.GONE);
                }
                // Each keystroke filters the people list by name through ValueFilter; an empty box
                // restores the full source list.
                valueAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
    }


    /**
     * Colour counter for UserstoList. As a field it carries on across calls, so a rebuilt list
     * continues the cycle instead of restarting at 0.
     */
    int count = 0;

    /**
     * Fills each model's site names from its comma-separated site ids and gives it a colour code,
     * then copies the models into a fresh userlist. The models are changed in place, so the
     * caller's list sees the same names and codes.
     */
    void UserstoList(ArrayList<Peoplemodel> fulllist) {
        userlist = new ArrayList<>(fulllist.size());
        for (int i = 0; i < fulllist.size(); i++) {
            String[] sids = fulllist.get(i).getSiteids().split(",");
            fulllist.get(i).setSitenames(returnSItenames(sids));
            // count resets at 3 before it is used, so the codes cycle 0, 1, 2: three users get 0,
            // 1, 2 and the fourth gets 0 again.
            if (count == 3)
                count = 0;
            fulllist.get(i).setColorcode(count);
            count++;
        }
        userlist.addAll(fulllist);
    }

    /**
     * Looks each id up in Global.sitesmap and joins the names with " , ", with no separator after
     * the last. Example: ids {"4","9"} mapped to North and South give "North , South". An id
     * missing from the map adds the text null, because Java renders a null reference that way in
     * concatenation and StringBuilder.append.
     */
    String returnSItenames(String[] ids) {
        StringBuilder sites = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i + 1 == ids.length) {
                sites.append(Global.sitesmap.get((ids[i])));
            } else {
                sites.append(Global.sitesmap.get((ids[i])) + " , ");
            }
        }
        return sites.toString();
    }

    /**
     * Shows the send button while at least one new pick exists. tvselectedcount is given the size
     * of userids, existing members included, and is hidden in both branches.
     */
    void displaytickbutton() {
        if (usersselected != null && usersselected.size() > 0) {
            fab_usersselected.setVisibility(View.VISIBLE);
            tvselectedcount.setVisibility(View.GONE);
            tvselectedcount.setText(", Selected Users - " + userids.size());
        } else {
            fab_usersselected.setVisibility(View.GONE);
            tvselectedcount.setText("");
            tvselectedcount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the people list and filters it by name. It writes the activity's mStringList rather
     * than a field of its own, so the item click listener and getView see the list currently
     * shown. mStringFilterList is the unfiltered source that refreshEvents refills and ValueFilter
     * searches.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        Dialog dialog;

        public ValueAdapter(ArrayList<Peoplemodel> apps, Context context) {
            // At construction both lists are the same object as the list passed in, so
            // refreshEvents later clears and refills that object in place.
            mStringList = apps;
            this.mStringFilterList = apps;
            mInflater = LayoutInflater.from(context);
            // Creates the single ValueFilter up front; getFilter reuses it afterward.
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
         * Clears and refills the filter source list, points mStringList back at it, then redraws.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
            // events must be a different list from mStringFilterList; if they were the same
            // object, clearing first would empty it before the copy.
            mStringFilterList.clear();
            mStringFilterList.addAll(events);
            // Pointing mStringList back at the source drops any search result, so the full new
            // data shows even if search text is still in the box.
            mStringList = mStringFilterList;
            this.notifyDataSetChanged();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Rows are recycled: the holder caches the child views, and every field is rebound
            // below because a reused row still shows the previous user.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = (TextView) convertView.findViewById(R.id.tvone);
                holder.tvsites = (TextView) convertView.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.userinfo);
                holder.ivPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
                holder.ivchecked = (ImageView) convertView.findViewById(R.id.ivchecked);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvusername.setText((mStringList.get(position).getName()));
            holder.tvsites.setText((mStringList.get(position).getSitenames()));
            holder.tvusername.setTypeface(global.typefacenormal);
            // Codes 0 to 3 map to four icons; a code outside that range leaves the recycled row's
            // previous icon in place.
            if (mStringList.get(position).getColorcode() == 0) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            } else if (mStringList.get(position).getColorcode() == 1) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            } else if (mStringList.get(position).getColorcode() == 2) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            } else if (mStringList.get(position).getColorcode() == 3) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
            }

            // A new listener is set on each bind so it captures this row's position; tapping the
            // info area opens a dialog listing the user's sites.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadDeptfilter(mStringList.get(position).getSitenames(), mStringList.get(position).getName());
                }
            });

            // The tick comes from userids by user id, so it stays correct after scrolling,
            // filtering or a refresh.
            if (userids.contains(mStringList.get(position).getUserid())) {
                holder.ivchecked.setVisibility(View.VISIBLE);
            } else {
                holder.ivchecked.setVisibility(View.GONE);
            }
            return convertView;

        }

        /**
         * Shows a dialog headed by the user's name with one row per site name. The joined text
         * from returnSItenames is split on commas and each part trimmed, so "North , South" yields
         * rows North and South. The dialog is kept in the adapter's field and closed by its
         * button.
         */
        void LoadDeptfilter(String sitenames, String username) {
            dialog = new Dialog(AddParticipants.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is replaced by the user name a few lines below.
            tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
            btnsubmit.setTypeface(global.typefacebold);
            btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            String[] dept = sitenames.split(",");
            tvheader.setText(username);
            tvsites.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);
            LayoutInflater inflater = (LayoutInflater) getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < dept.length; i++) {
                try {
                    ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.row_textview,
                            null);
                    TextView tvname = (TextView) viewGroup.findViewById(R.id.tvname);
                    tvname.setTypeface(global.typefacenormal);
                    tvname.setText(dept[i].trim());
                    linearLayout.addView(viewGroup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        /**
         * Lazily creates one ValueFilter per adapter and returns the same instance afterward.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class Holder {

            TextView tvusername, tvsites;
            ImageView ivPrio, ivchecked;
            RelativeLayout relativeLayoutInfo;
        }

        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the name: "an" matches Dana and
                // ANNA. Non-empty text yields a new list; empty or null text returns the source
                // list object itself.
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Swapping mStringList to the result means positions seen by the click listener
                // now refer to the filtered rows.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }
        }


    }

    /**
     * Shows the filter panel, adds the saved site ids and site-group ids from the MessageData
     * preferences into siteids and sitegroupids, and wires the Sites and Departments tabs. It adds
     * to the sets without clearing them, so ids ticked earlier remain; a missing key defaults to
     * an empty JSON array.
     */
    void showSitesFilter() {
        filterlayout.setVisibility(View.VISIBLE);
        try {
            // An empty saved list adds nothing, but any saved site makes siteids non-empty, which
            // sends the next initData into a filtered branch.
            JSONArray jsonsites = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            if (siteids == null) {
                siteids = new HashSet<>();
            }
            for (int i = 0; i < jsonsites.length(); i++) {
                siteids.add(jsonsites.getString(i));
            }
            JSONArray jsgp = new JSONArray(prefs.getString("sitegroups", "" + new JSONArray()));
            if (sitegroupids == null) {
                sitegroupids = new HashSet<>();
            }
            for (int i = 0; i < jsgp.length(); i++) {
                sitegroupids.add(jsgp.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsdept = new JSONArray();
        try {
            jsdept = new JSONArray(prefs.getString("usersid", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each tab shows its own list, hides the other and swaps the two tab styles so the chosen
        // one is filled.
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
     * Rows for the department list: the All row at index 0, then one row per department.
     */
    ArrayList<Department> deptlist;
    HashMap<String, String> deptmap;
    /**
     * Whether the All row is ticked; row 0 is drawn from this flag, not from deptids.
     */
    boolean deptallselected = false;
    boolean selectAll, selectNone;
    /**
     * Every department id from the local store, set by initdeptData; initData passes it as the
     * department set when only sites are chosen.
     */
    Set<String> alldeptids;

    /**
     * Rebuilds the department rows and the full id set from the local store. Each returned map
     * holds department names as keys and ids as values, and every entry becomes one row. The id
     * set is also saved under alldeptids in the NewGroup preferences.
     */
    private void initdeptData() {
        deptlist = new ArrayList<>();
        alldeptids = new HashSet<>();
        ArrayList<HashMap<String, String>> getdepts = global.trakdDB.getAllDepartmentsAssignpage();
        deptmap = new HashMap<>();
        // first entry acts as the "All" toggle
        Department adddeptall = new Department();
        // The id "786" is also the tag ValueAdapterDept puts on row 0's checkbox, which its click
        // handler compares against.
        adddeptall.setdeptid("786");
        adddeptall.setdeptName("All");
        deptlist.add(adddeptall);
        for (int j = 0; j < getdepts.size(); j++) {
            for (String SITENAME : getdepts.get(j).keySet()) {
                Department dept = new Department();
                dept.setdeptName(SITENAME);
                dept.setdeptid(getdepts.get(j).get(SITENAME));
                alldeptids.add(getdepts.get(j).get(SITENAME));
                deptlist.add(dept);
            }
        }
        // commit() writes synchronously on the calling thread, here the UI thread.
        grouppref.edit().putStringSet("alldeptids", alldeptids).commit();
    }

    /**
     * Builds a fresh adapter each time the panel opens, so ticks come only from deptids and
     * deptallselected, which persist across openings.
     */
    void loaddeptfilter(){
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist,AddParticipants.this);
        lvdept.setAdapter(valueAdapterdept);
    }

    /**
     * Draws one checkbox per department and edits deptids directly when a box is tapped.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            Log.i("defaultgen", "" + prefs.getString("savedsites", ""));
            // A row is ticked when deptids holds its id; row 0 is then overridden by
            // deptallselected.
            if(deptids.contains(mStringList.get(position).getdeptid()))
                holder.nameTv.setChecked(true);
            else
                holder.nameTv.setChecked(false);

            if (position == 0) {
                if (deptallselected)
                    holder.nameTv.setChecked(true);
                else
                    holder.nameTv.setChecked(false);
                // Row 0 is tagged with the String "786" and other rows with their Integer
                // position, so the equals test in the click handler matches only row 0.
                holder.nameTv.setTag("786");
            }else{
                holder.nameTv.setTag(position);
            }
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking All adds every row's id, the All row's own id included, and
                    // unticking it clears deptids entirely. Unticking any single department also
                    // unticks All and redraws so row 0 updates; ticking one does not redraw or set
                    // All.
                    if (holder.nameTv.getTag().equals("786")){
                        if (holder.nameTv.isChecked()) {
                            deptallselected = true;
                           selectalldeptids();
                        } else {
                            deptallselected = false;
                            removealldeptids();
                        }
                    } else {
                        if (holder.nameTv.isChecked()){
                            deptids.add(mStringList.get(position).getdeptid());
                        }else {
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

    /**
     * Adds the id of every row in deptlist to deptids and redraws.
     */
    void selectalldeptids(){
        for (int i = 0; i < deptlist.size(); i++) {
            deptids.add(deptlist.get(i).getdeptid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Empties deptids, so initData falls back to a site-only or unfiltered query, then redraws.
     */
    void removealldeptids() {
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Draws site-group rows, then site rows, with a header and an all checkbox above the first row
     * of each label. Ticks come from sitegroupids for group rows and from siteids for site rows.
     */
    public class ValueAdapterSites extends BaseAdapter {
        private ArrayList<sitesmodel> mStringFilterList;
        private LayoutInflater mInflater;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBox2);
                holder.tvlabel = (TextView) convertView.findViewById(R.id.tvlabel);
                holder.headder = (RelativeLayout) convertView.findViewById(R.id.headder);
                holder.allcb = (CheckBox) convertView.findViewById(R.id.checkBoxx);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The checkbox id carries the row position. It is reset on every bind, so the click
            // handler reads the position of the row the view now belongs to, even after recycling.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);
            // Row 0 always gets a header. Tag "10" marks the site-groups header and "20" the sites
            // header, and the all box's click handler chooses its action from that tag.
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
                // Later rows show a header only where the label changes. Since initDataSItes adds
                // all groups before all sites, that happens once, at the first site row; with no
                // groups, row 0 is already the Sites header.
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

            // Site rows find their id by display name in the activity's sitesmap, which maps names
            // to ids, because the row text is what the checkbox holds.
            if (mStringList.get(position).getisSiteGroup() == false) {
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
            // The all box toggles a whole section and its flag, and getView draws the header box
            // from that flag.
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagno = holder.allcb.getId();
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

            // Ticking a group adds its id and every site in its sitelist JSON to siteids; a group
            // with sitelist ["3","5"] adds 3 and 5. Unticking a group clears the all-groups flag
            // and removes its sites unless all sites are selected. Unticking a single site clears
            // the all-sites flag.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagno = holder.nameTv.getId();
                    if (holder.nameTv.isChecked()) {
                        if (mStringList.get(tagno).getisSiteGroup() == true) {
                            try {
                                JSONArray jssarray = new JSONArray(mStringList.get(tagno).getSitelist());
                                for (int i = 0; i < jssarray.length(); i++) {
                                    siteids.add(jssarray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(tagno).getId());
                            addorRemovesitegroup();
                        } else {
                            siteids.add(mStringList.get(tagno).getId());
                            addorRemovesitegroup();
                        }
                    } else {
                        if (mStringList.get(tagno).getisSiteGroup() == true) {
                            selectallgroup = false;
                            if (!selectallsites) {
                                try {
                                    JSONArray jssarray = new JSONArray(mStringList.get(tagno).getSitelist());
                                    for (int i = 0; i < jssarray.length(); i++) {
                                        siteids.remove(jssarray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(tagno).getId());
                            addorRemovesitegroup();
                        } else {
                            selectallsites = false;
                            siteids.remove(mStringList.get(tagno).getId());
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

    /**
     * Rebuilds the site rows from the local store: one row per site group, labelled Sites Group
     * and carrying its sitelist, then one row per site, labelled Sites. It also sets the
     * activity's sitesmap and allsiteids, which getView and initData read, and attaches a new
     * adapter.
     */
    private void initDataSItes() {
        sitelist = new ArrayList<>();
        sitegrouplist = new ArrayList<>();
        sitegrouplist = global.trakdDB.getSiteGroups();
        for (int j = 0; j < sitegrouplist.size(); j++) {
            sitesmodel sitesmodel = new sitesmodel();
            sitesmodel.setLabel("Sites Group");
            sitesmodel.setId(sitegrouplist.get(j).get("id"));
            sitesmodel.setName(sitegrouplist.get(j).get("name"));
            sitesmodel.setSitelist(sitegrouplist.get(j).get("sitelist"));
            sitesmodel.setSiteGroup(true);
            sitelist.add(sitesmodel);
        }

        // The returned map has site names as keys and ids as values, so keySet gives the names.
        sitesmap = global.trakdDB.getSitesAssignpage();
        allsiteids = new HashSet<>();
        for (String SITENAME : sitesmap.keySet()) {
            sitesmodel sitesmodel = new sitesmodel();
            sitesmodel.setLabel("Sites");
            sitesmodel.setId(sitesmap.get(SITENAME));
            sitesmodel.setName(SITENAME);
            sitesmodel.setSitelist("");
            sitesmodel.setSiteGroup(false);
            sitelist.add(sitesmodel);
            allsiteids.add(sitesmap.get(SITENAME));
        }
        valueAdaptersites = new ValueAdapterSites(sitelist, AddParticipants.this);
        lvsites.setAdapter(valueAdaptersites);
    }

    /**
     * This sitesmap is keyed by site name, while returnSItenames looks up Global.sitesmap by site
     * id.
     */
    HashMap<String, String> sitesmap, sitegroupmap;
    ArrayList<sitesmodel> sitelist;
    ArrayList<HashMap<String, String>> sitegrouplist;

    /**
     * Flags for the two header boxes; selectallsites also stops group unticking from removing
     * sites.
     */
    boolean selectallgroup, selectallsites;


    /**
     * Adds the id of every row in sitelist to siteids, group rows included, then redraws.
     */
    void selectAllsiteids() {
        for (int i = 0; i < sitelist.size(); i++) {
            siteids.add(sitelist.get(i).getId());
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Clears all site ids, including those added through groups, while sitegroupids stays as it
     * is.
     */
    void removeallAllsiteids() {
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Ticks every group by adding each group id and all the site ids in its sitelist. A group
     * whose sitelist is not valid JSON is skipped entirely, since the parse throws before its id
     * is added.
     */
    void addallsitegroups() {
        for (int i = 0; i < sitegrouplist.size(); i++) {
            try {
                JSONArray jssarray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for (int j = 0; j < jssarray.length(); j++) {
                    siteids.add(jssarray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    void removeallsitegroups() {
        // Sites are kept when all sites are selected, so clearing the groups does not undo the
        // all-sites choice. Otherwise only the groups' sites are removed.
        if (!selectallsites) {
            for (int i = 0; i < sitegrouplist.size(); i++) {
                try {
                    JSONArray jssarray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < jssarray.length(); j++) {
                        siteids.remove(jssarray.getString(j));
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
     * Only redraws the site list; the caller has already changed the sets.
     */
    void addorRemovesitegroup() {
        valueAdaptersites.notifyDataSetChanged();
    }
}
