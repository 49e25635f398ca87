/*
 * Shows the stored departments as a searchable checkbox list and keeps the chosen department ids
 * in the "MessageData" preferences. onCreate loads those preferences, the saved department ids and
 * whether any site is saved. onCreateView then builds the list from the database and connects the
 * search box to the adapter's filter. Each checkbox click updates the id set, clears earlier user
 * picks and calls addorRemovesiteIds, which gathers the users for every saved site and chosen
 * department, stores their ids and updates the count shown by MessageAssign. onPause writes the
 * chosen department ids back.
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
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class deptFragment extends Fragment {
    ListView lvdata;
    EditText etsearch;
    ArrayList<String> deptlist;
    HashMap<String,String> deptmap;
    Global global;
    private ValueAdapter valueAdapter;
    private CheckBox selected = null;
    RelativeLayout selectlay;
    TextView tvselectall,tvselectnone;
    SharedPreferences prefs;
    JSONArray defaultGenDept;
    /**
     * Ids of the checked departments; as a set it holds no duplicates, and it drives both the
     * checkbox state and what is saved as saveddept.
     */
    Set<String> deptids;
    /**
     * True when savedsites held a non-empty array at onCreate; nothing here sets it again, so
     * checkboxes show unchecked until the fragment is created again with sites saved.
     */
    boolean sitesselcted;
    /**
     * Built in initData, so it must exist before onCreateView adds it to the search box.
     */
    private TextWatcher mSearchTw;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View   fragmentView = inflater.inflate(R.layout.assign_fragment, container, false);
        global = new Global(getActivity());
        tvselectall =(TextView)fragmentView.findViewById(R.id.tvselectall);
        tvselectnone =(TextView)fragmentView.findViewById(R.id.tvselectnone);
        etsearch = (EditText) fragmentView.findViewById(R.id.etsearch);
        lvdata = (ListView)fragmentView.findViewById(R.id.lvdata);
        selectlay =(RelativeLayout)fragmentView.findViewById(R.id.sellayout);
        selectlay.setVisibility(View.GONE);
        // initData must run before the adapter is built, since it fills deptlist, and before
        // addTextChangedListener, since it creates mSearchTw.
        initData();
        valueAdapter = new ValueAdapter(deptlist, getActivity());
        lvdata.setAdapter(valueAdapter);
        etsearch.addTextChangedListener(mSearchTw);
        try {
            // With no "savedsites" key the default "[]" parses as empty, so the toast appears
            // whenever no site is saved.
            JSONArray siteidsarray = new JSONArray(prefs.getString("savedsites", ""+new JSONArray()));
            if(siteidsarray.length()==0){
                Toast.makeText(getActivity(), getResources().getString(R.string.pleaseselectsite), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    private void initData() {
        deptlist = new ArrayList<>();
        // Each map from the database is read as department name to department id. Names go into
        // deptlist in map iteration order, and the pairs go into deptmap. A repeated name shows
        // twice in the list but keeps only its last id in the map.
        ArrayList<HashMap<String,String>> data = Global.trakdDB.getAllDepartmentsAssignpage();
        deptmap = new HashMap<>();
        for(int i=0;i<data.size();i++){
            Set<String> one = data.get(i).keySet();
            Iterator it = one.iterator();
            while (it.hasNext()){
                String sKey = it.next() + "";
                    deptlist.add(sKey);
                deptmap.put(sKey, data.get(i).get(sKey));
            }
        }
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // valueAdapter is looked up when the text changes, not when the watcher is built,
                 // so making the watcher before the adapter works.
                 valueAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * mStringList is the list on screen and mStringFilterList is the full list that each filter
     * pass starts from; both begin as the same list object.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        public ValueAdapter(ArrayList<String> apps, Context context) {
            mStringList = apps;
            mStringFilterList = apps;
            mInflater = LayoutInflater.from(context);
            // Creates the filter up front so every later getFilter call returns this same
            // instance.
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
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder viewHolder ;
            if(view == null) {
                viewHolder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                viewHolder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(viewHolder);

            } else {
                viewHolder = (Holder) view.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            Log.i("defaultgen",prefs.getString("savedsites", ""));
            // The check state is set on every bind, since a recycled row would otherwise keep
            // another department's check. A row shows checked only when its department id is in
            // deptids and a site was saved.
            if(deptids.contains(deptmap.get(mStringList.get(position).toString())) && sitesselcted){
                viewHolder.nameTv.setChecked(true);
            }else{
                viewHolder.nameTv.setChecked(false);
            }

            // A new listener is set on each bind so that it captures this row's position.
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    // Any manual pick turns off select-all and drops earlier user choices;
                    // exceptions while clearing are ignored.
                    prefs.edit().putString("selectall", "false").commit();
                    try {
                        Global.userids.clear();
                        prefs.edit().remove("ccusers").apply();
                    } catch (Exception e) {
                    }
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state: checked adds the id and unchecked removes it.
                    if (viewHolder.nameTv.isChecked()) {
                        deptids.add(deptmap.get(mStringList.get(position).toString()));
                    } else {
                        deptids.remove(deptmap.get(mStringList.get(position).toString()));
                    }
                    SharedPreferences.Editor e = prefs.edit();
                    JSONArray appModArray = new JSONArray();
                    // usersid is reset to an empty array here and then rewritten by
                    // addorRemovesiteIds right after.
                    e.putString("usersid", "" + appModArray);
                    e.commit();
                    addorRemovesiteIds();
                    }
            });

            return view;
        }
        @Override
        public Filter getFilter() {
            if(valueFilter==null) {
                valueFilter=new ValueFilter();
            }
            return valueFilter;
        }
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching is a case-insensitive substring test, so "sa" keeps "Sales" and
                // "Kansas"; null or empty text brings back the full list.
                if(constraint!=null && constraint.length()>0) {
                    ArrayList<String> filterList=new ArrayList<String>();
                    for(int i=0;i<mStringFilterList.size();i++){
                        if(mStringFilterList.get(i).toString().toLowerCase().contains(constraint.toString().toLowerCase())){
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                }else{
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the list on screen and redraws; the full list is never changed, so
                // clearing the search shows every department again.
                mStringList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
        private class Holder{
            CheckBox  nameTv;
        }
    }
    /**
     * If savedsites is missing or fails to parse, the array stays empty and no users are counted.
     * The chosen ids are copied into defaultGenDept in the set's iteration order.
     */
    void addorRemovesiteIds(){
        JSONArray siteidsarray = new JSONArray();
        try {
            siteidsarray = new JSONArray(prefs.getString("savedsites", ""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        defaultGenDept = new JSONArray();
        for (String s : deptids) {
               defaultGenDept.put(s);
        }
        Set<String> usercount = new HashSet<>();
        // With no department chosen, the database is not queried and usersid becomes an empty
        // array. Otherwise the user ids from each saved site are merged into one set, so a user
        // found under two sites counts once.
        if(defaultGenDept.length()>0) {
            for (int j = 0; j < siteidsarray.length(); j++) {
                try {
                    usercount.addAll(Global.trakdDB.getUsersCountDeptid(siteidsarray.getString(j), defaultGenDept,Global.loginPref.getString("userid","")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray usersidarray  = new JSONArray();
        Iterator it = usercount.iterator();
        while (it.hasNext()){
            String  sKey = it.next()+"";
            usersidarray.put(sKey+"");

        }
        prefs.edit().putString("usersid", ""+usersidarray).commit();
        // Stores the chosen departments right away; onPause later writes the same array again.
        prefs.edit().putString("saveddept",""+defaultGenDept).commit();
        // Keeps the part after the slash and replaces the count before it, so "3/20" with five
        // users becomes "5/20"; the text must already contain a slash.
        MessageAssign.tvusercount.setText(usercount.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("start", "oncreate");
        // Preferences are opened here because onCreateView and the row binding read them later.
        prefs = getActivity().getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        deptids = new HashSet<>();
        JSONArray siteids =null;
        try {
            // A missing saveddept falls back to an empty array, which gives an empty selection.
            defaultGenDept = new JSONArray(prefs.getString("saveddept",""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i=0;i<defaultGenDept.length();i++){
            try {
                deptids.add(defaultGenDept.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // The default here is an empty string, which org.json rejects; the exception leaves
            // siteids null, so sitesselcted ends up false.
            siteids = new JSONArray(prefs.getString("savedsites", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(siteids!=null && siteids.length()>0){
            sitesselcted =true;
        }else {
            sitesselcted =false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.i("start", "onpause");
        SharedPreferences.Editor ed = prefs.edit();
        // Saves whichever department array is current: the one loaded in onCreate or the one
        // rebuilt by the last addorRemovesiteIds call.
        ed.putString("saveddept",""+defaultGenDept);
        ed.commit();
        super.onPause();
    }
}
