/*
 * Shows a searchable list of users for a message, where each row has one checkbox to pick the user
 * as a recipient and one to pick them as CC. The user names come from the database for the sites
 * and departments saved in the "MessageData" preferences. Picks are kept in the static sets
 * Global.userids and Global.ccUsrSet, and a user is never left in both after a click. Each change
 * is written back to preferences as JSON arrays and updates the numerator of
 * MessageAssign.tvusercount. onCreate must run before onCreateView, because initData relies on the
 * department array and prefs that onCreate loads.
 */
package com.velranex.trackd.Messaging;

import android.app.Fragment;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class usersFragment extends Fragment {
    ListView lvdata;
    EditText etsearch;
    private ValueAdapter valueAdapter;

    TextView tvselectall, tvselectnone;

    private TextWatcher mSearchTw;

    ArrayList<String> userlist;

    /**
     * Maps each display name to its user id; rows hold names, so every click looks the id up here.
     */
    HashMap<String ,String> usermap;

    /**
     * Ids already listed, in the same order as userlist; UserstoList uses it to skip a second name
     * for an id that is already shown.
     */
    ArrayList<String> userlistids;
    /**
     * When set, getView adds the id of each row it binds to Global.userids, so only the rows
     * actually drawn are added that way.
     */
    boolean selectAll;
    boolean selectNone;

    RelativeLayout ccheader;

      Global global;
    SharedPreferences prefs;

    JSONArray selectedDeptId;
    JSONArray siteselectedary ;
    Set<String> usrset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.assign_fragment, container, false);
        global =  new Global(this.getActivity());
        tvselectall = (TextView) rootView.findViewById(R.id.tvselectall);
        tvselectnone = (TextView) rootView.findViewById(R.id.tvselectnone);
        etsearch = (EditText) rootView.findViewById(R.id.etsearch);
        lvdata = (ListView) rootView.findViewById(R.id.lvdata);
        ccheader = (RelativeLayout) rootView.findViewById(R.id.ccheader);

        ccheader.setVisibility(View.VISIBLE);
        // Builds userlist before the adapter is created, since the adapter keeps that list
        // reference as its full, unfiltered data.
        initData();

       valueAdapter =  new ValueAdapter(userlist,getActivity());
        lvdata.setAdapter(valueAdapter);
        // mSearchTw is only created when at least one department is saved, so the search box does
        // nothing otherwise.
        if (mSearchTw != null) {
            etsearch.addTextChangedListener(mSearchTw);
        }

        tvselectall.setTypeface(global.typefacenormal);
        tvselectnone.setTypeface(global.typefacenormal);
        // With "all", only the numerator of the count label is refreshed from the current size of
        // Global.userids.
        getSitesanddeptUsers("all");

        tvselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll = true;
                selectNone = false;


                // Rebuilds the selection from the database rather than from the visible rows, so
                // users hidden by the search filter are selected too.
                addallusers();
                valueAdapter.notifyDataSetChanged();
            }
        });

        tvselectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectNone=true;
                selectAll = false;
                valueAdapter.notifyDataSetChanged();
                // Sets the count to 0, then both sets are emptied and an empty "[]" array is saved
                // as "usersid", so the cleared state outlives the fragment.
                getSitesanddeptUsers("none");
                Global.userids.clear();
                Global.ccUsrSet.clear();
                prefs.edit().putString("usersid", ""+new JSONArray()).commit();


            }
        });

        return rootView;
    }
    /**
     * Replaces the recipient set with every user of the saved sites and departments, clears CC,
     * saves the ids as "usersid" and sets the count numerator to the number of distinct users.
     */
    void addallusers(){

        Global.userids.clear();
        Global.ccUsrSet.clear();


        JSONArray sitedata = null;
        JSONArray deptenterdary = null;
        try {
            // Missing keys default to "[]", so an empty preference gives an empty array instead of
            // a parse error.
            sitedata = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            deptenterdary= new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A set, so a user returned for several sites is counted once; for example, two sites
        // returning {4,7} and {7,9} give a count of 3.
        Set<String> usrset = new HashSet<String>();
        for(int i =0;i<sitedata.length();i++){
            try {
                usrset.addAll(global.trakdDB.getUsersCountDeptid(sitedata.getString(i),
                        deptenterdary,global.loginPref.getString("userid","")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONArray getusersid = new JSONArray();

        for(String s : usrset) {
            getusersid.put(""+s);
            Global.userids.add(s);
            Log.i("allusersnames", "" +s);
        }
        prefs.edit().putString("usersid", ""+getusersid).commit();
        // Keeps the part after "/" and replaces the part before it, so "2/10" becomes "3/10" in
        // the example above; the label must already contain "/".
        MessageAssign.tvusercount.setText(usrset.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("start","oncreate");
        new JSONArray();

        // CC is always reset here and then filled from the saved "ccusers" array only when a site
        // is saved.
        Global.ccUsrSet = new HashSet<String>();
        prefs = getActivity().getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        try {
            siteselectedary = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
                selectedDeptId = new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
                JSONArray cctempary = new JSONArray(prefs.getString("ccusers","" + new JSONArray()));

                // Without a saved site, the saved recipients are replaced with "[]" and
                // Global.userids is not rebuilt.
                if (siteselectedary.length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.nouserstoshowpleseselectasitetoseeuserlist), Toast.LENGTH_SHORT).show();
                    prefs.edit().putString("usersid", "" + new JSONArray()).commit();
                } else {
                    JSONArray selectedusersids= new JSONArray(prefs.getString("usersid", ""+ new JSONArray()));
                    // A fresh set, so ids from an earlier screen are dropped before the saved ones
                    // are loaded.
                    Global.userids = new HashSet<String>();
                    for (int i = 0; i < selectedusersids.length(); i++) {

                        Global.userids.add(selectedusersids.getString(i));
                    }
                    for (int i = 0; i < selectedusersids.length(); i++) {

                        Global.userids.add(selectedusersids.getString(i));
                    }

                    for (int i = 0; i < cctempary.length(); i++) {
                        Global.ccUsrSet.add(cctempary.getString(i));
                    }



                    if (Global.userids.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.nousersfound), Toast.LENGTH_SHORT).show();
                    }
                    if (prefs.getString("select", "all").equals("none")) {

                        selectAll = true;
                        selectNone = false;
                    } else {

                        selectNone = true;
                        selectAll = false;
                    }

                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills userlist, usermap and userlistids by calling UserstoList with the users of each saved
     * site, filtered by the saved departments, and creates the search watcher; if no department is
     * saved, all three stay empty.
     */
    private void initData()
    {
        userlist = new ArrayList<String>();
        usermap = new HashMap<String, String>();
        userlistids = new ArrayList<String>();
        // Passes the logged-in user's id to each database query.
        String paramusers = global.loginPref.getString("userid","");
        if(selectedDeptId.length() > 0) {
            try {
                for (int i = 0; i < siteselectedary.length(); i++) {
                    try {
                        UserstoList(global.trakdDB.getUsersAssignpage(siteselectedary.getString(i), selectedDeptId, paramusers));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSearchTw = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke refilters the whole list with the full current text.
                    valueAdapter.getFilter().filter(s);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            };
        }
    }
    /**
     * Merges a name-to-id map into usermap and appends names to userlist, skipping a name whose id
     * is already listed; for example, {"Ann":"7"} followed by {"A. Lee":"7"} shows only "Ann",
     * although both names still map to 7.
     */
    void UserstoList(HashMap<String,String> users){
        // Merged before the loop, so the lookups below see this batch's ids, and a repeated name
        // takes its latest id.
        usermap.putAll(users);
        for (String userlistmap: users.keySet()){
            if(userlistids.contains(usermap.get(userlistmap))) {

            }else {
                userlist.add(userlistmap);
                userlistids.add(usermap.get(userlistmap));
            }
        }
    }


    /**
     * Saves both sets as JSON arrays under "usersid" and "ccusers" so they can be reloaded in
     * onCreate; commit writes them at once.
     */
    @Override
    public void onPause() {
        Log.i("start","onpause");
        JSONArray selectedusers = new JSONArray();
        JSONArray ccusersusers = new JSONArray();
        for(String s : Global.userids){
            selectedusers.put(s);
        }

        // An empty CC set still saves "[]", which replaces any older saved value.
        if(Global.ccUsrSet.size() > 0) {
            for (String s : Global.ccUsrSet) {
                ccusersusers.put(s);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("usersid", ""+selectedusers);
        editor.putString("ccusers",""+ccusersusers);
        editor.commit();
        super.onPause();
    }


    /**
     * Adapter for the user names. mStringFilterList keeps the full list, and mStringList is the
     * list on show, which the filter replaces.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;
        private ValueFilter valueFilter;
        private LayoutInflater mInflater;



        public ValueAdapter(ArrayList<String> getUserList, Context context) {
            this.mStringList = getUserList;
            // Both fields start as the same list; only mStringList is reassigned, by
            // publishResults.
            this.mStringFilterList = getUserList;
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
            // Ids are positions in the current filtered list, so they are not stable across
            // filtering.
            return position;
        }
        /**
         * Reuses row views through the Holder tag. Both checkboxes are set from set membership on
         * every bind, so recycled rows never keep another user's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder viewHolder;
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = mInflater.inflate(R.layout.usersrowmessaging, null);
                viewHolder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBoxusrs);
                viewHolder.checkBoxcc = (CheckBox) convertView.findViewById(R.id.checkBoxcc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            if(selectAll){
                // Looks the id up by the row's name in usermap, as every other lookup here does.
                Global.userids.add(usermap.get(mStringList.get(position)));
                viewHolder.nameTv.setChecked(true);
            }
            if(selectNone){
                viewHolder.nameTv.setChecked(false);
            }

            // This membership check runs last, so it settles the recipient box whatever the select
            // flags did above.
            if(Global.userids.contains(usermap.get(viewHolder.nameTv.getText().toString()))){
                viewHolder.nameTv.setChecked(true);
            }else {
                viewHolder.nameTv.setChecked(false);
            }

            if(Global.ccUsrSet.contains(usermap.get(viewHolder.nameTv.getText().toString()))){
                viewHolder.checkBoxcc.setChecked(true);
            }else {
                viewHolder.checkBoxcc.setChecked(false);
            }


            // Listeners are set again on each bind, so they act on the user currently shown in
            // this recycled row.
            viewHolder.checkBoxcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll = false;
                    if(viewHolder.checkBoxcc.isChecked()){

                        // Choosing CC removes the user from the recipients, and clearing it only
                        // removes them from CC.
                        addCCUsersCCfunction(usermap.get(viewHolder.nameTv.getText().toString()),1);
                        changeusercount();
                    }else{

                            addCCUsersCCfunction(usermap.get(viewHolder.nameTv.getText().toString()),0);
                        changeusercount();
                    }
                }
            });
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any manual click ends select-all, so later binds no longer add every drawn
                    // row.
                    prefs.edit().putString("selectall", "false").commit();
                    selectAll = false;
                    if(viewHolder.nameTv.isChecked()){
                        addMsgUser(usermap.get(viewHolder.nameTv.getText().toString()),1);
                        changeusercount();
                    }else{
                        addMsgUser(usermap.get(viewHolder.nameTv.getText().toString()),0);
                        changeusercount();
                    }
                }
            });
            return convertView;
        }
        private class Holder {
            CheckBox nameTv;
            CheckBox checkBoxcc;
        }
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Matches case-insensitive substrings of the full list; for example, "an" keeps "Ann" and
         * "Dana" but not "Bob". Empty or null text brings back the full list.
         */
        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<String> tempList = new ArrayList<String>();
                    //constraint is the result from text you want to filter against.
                    //mStringFilterList is your data set you want to filter on.
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result list; getCount, getItem and getView all read mStringList, so
                // the redraw shows only the matches.
                mStringList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * value 1 adds the user to CC and takes them out of the recipients, then redraws so that row's
     * recipient box clears; any other value removes them from CC only.
     */
    void addCCUsersCCfunction(String userid, int value){
        if(value == 1){
            Global.ccUsrSet.add(userid);
            Global.userids.remove(userid);
            valueAdapter.notifyDataSetChanged();
        }else{
            Global.ccUsrSet.remove(userid);
        }
    }

    /**
     * Mirrors addCCUsersCCfunction: boolvalue 1 makes the user a recipient and drops them from CC,
     * redrawing only when they were in CC; any other value removes them as a recipient.
     */
    void addMsgUser(String userid , int boolvalue){
        if(boolvalue == 1){
            Global.userids.add(userid);
            if(Global.ccUsrSet.contains(userid)){
                Global.ccUsrSet.remove(userid);
                valueAdapter.notifyDataSetChanged();
            }
        }else{
            Global.userids.remove(userid);
        }
    }

    /**
     * Saves the current recipient set as "usersid" and shows its size before the "/" of the count
     * label.
     */
    void changeusercount(){
        JSONArray getusersid = new JSONArray();

        for(String s : Global.userids) {
            getusersid.put(s);
        }
        prefs.edit().putString("usersid", ""+getusersid).commit();
        MessageAssign.tvusercount.setText(Global.userids.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);

    }


    /**
     * "all" shows the current recipient count, and any other value resets usrset and shows 0;
     * neither changes Global.userids.
     */
    void getSitesanddeptUsers(String param){
        if (param.equals("all")) {
            MessageAssign.tvusercount.setText(Global.userids.size() + "/" + MessageAssign.tvusercount.getText().toString().split("/")[1]);
        } else {
            usrset = new HashSet<String>();
            MessageAssign.tvusercount.setText("0" + "/" + MessageAssign.tvusercount.getText().toString().split("/")[1]);
        }
    }


}
