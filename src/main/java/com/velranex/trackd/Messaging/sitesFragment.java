/*
 * Shows a searchable, checkable list of site groups followed by individual sites, and keeps the
 * chosen site and group ids in the "MessageData" preferences. onCreate loads the saved id sets
 * before the list is built, so each row in ValueAdapter.getView can set its checkbox from those
 * sets. Ticking a row, or pressing select all or select none, changes the sets and calls
 * addorRemovesiteIds. That method saves the site ids, works out the matching user ids from the
 * saved departments, and writes the count into MessageAssign.tvusercount. onPause saves both sets
 * again.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class sitesFragment extends Fragment {
    Global global;
    ListView lvdata;
    EditText etsearch;
    TextView tvselectall,tvselectnone;
    private ValueAdapter valueAdapter;
    /**
     * selectAll and selectNone are read by every getView call, so they stay in force across
     * scrolling until a row click clears selectAll or the other button flips them.
     */
    boolean selectAll,selectNone,sitegroupflag,siteslabelflag;
    /**
     * sitesmap maps a site's display name to its id, so a site row finds its id through the name
     * shown on its checkbox.
     */
    HashMap<String, String> sitesmap,sitegroupmap;
    SharedPreferences prefs;
    /**
     * siteids and sitegroupids hold the currently ticked ids and are shared by the click handlers,
     * the adapter and the save methods; they are created in onCreate, which runs before
     * onCreateView.
     */
    Set<String> siteids,sitegroupids;
    ArrayList<sitesmodel> sitelist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("start","oncreate1");
        View rootView = inflater.inflate(R.layout.assign_fragment, container, false);
        global=new Global(getActivity());
        tvselectall=rootView.findViewById(R.id.tvselectall);
        tvselectnone=rootView.findViewById(R.id.tvselectnone);
        etsearch=rootView.findViewById(R.id.etsearch);
        lvdata=rootView.findViewById(R.id.lvdata);
        initData();
        valueAdapter=new ValueAdapter(sitelist,getActivity());
        lvdata.setAdapter(valueAdapter);
        etsearch.addTextChangedListener(mSearchTw);
        tvselectall.setTypeface(global.typefacenormal);
        tvselectnone.setTypeface(global.typefacenormal);
        tvselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are set before notifyDataSetChanged so the redrawn rows see selectAll;
                // selectAllids then puts every site id into the set even for rows not currently
                // drawn.
                selectAll=true;
                selectNone=false;
                valueAdapter.notifyDataSetChanged();
                selectAllids();
                addorRemovesiteIds();
            }
        });
        tvselectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both sets is what actually unticks the rows, since getView sets each
                // checkbox from set membership after applying the selectNone flag.
                selectNone=true;
                selectAll=false;
                valueAdapter.notifyDataSetChanged();
                siteids.clear();
                sitegroupids.clear();
                addorRemovesiteIds();
            }
        });
        lvdata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        return rootView;
    }
    /**
     * Builds one flat list with every site group first and every site after, and the adapter
     * relies on that grouping to show a section header only where the label changes.
     */
    private void initData() {
        sitelist=new ArrayList<sitesmodel>();
        ArrayList<sitesmodel> tempsitegrouplist=new ArrayList<sitesmodel>();
        ArrayList<HashMap<String, String>> result = global.trakdDB.getSiteGroups();
        for (int i = 0; i <result.size(); i++) {
            sitesmodel s=new sitesmodel();
            s.setLabel("Sites Group");
            s.setId(result.get(i).get("id"));
            s.setName(result.get(i).get("name"));
            // The group's sitelist string is parsed later as a JSON array of member site ids when
            // the group is ticked or unticked.
            s.setSitelist(result.get(i).get("sitelist"));
            s.setSiteGroup(true);
            sitelist.add(s);
        }
        sitesmap=global.trakdDB.getSitesAssignpage();
        // Sites appear in the iteration order of the map returned by getSitesAssignpage; the map's
        // key is the site name and its value the id.
        for (String sitename : sitesmap.keySet()) {
            sitesmodel s= new sitesmodel();
            s.setLabel("Sites");
            s.setId(sitesmap.get(sitename));
            s.setName(sitename);
            s.setSitelist("");
            s.setSiteGroup(false);
            sitelist.add(s);
        }
        mSearchTw=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                valueAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

    }
    /**
     * This override and the other lifecycle overrides below only log a name under the tag "start"
     * and call through; onCreate and onPause are the ones that do work.
     */
    @Override
    public void onAttach(Context context) {
        Log.i("start","onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("start","oncreate");
        prefs= getActivity().getSharedPreferences("MessageData",Context.MODE_PRIVATE);
        try {
            // A missing key falls back to the text of an empty JSON array, so a first run yields
            // empty sets rather than a parse error.
            JSONArray savedsitesarray = new JSONArray(prefs.getString("savedsites",""+new JSONArray()));
            siteids=new HashSet<>();
            for(int i=0;i<savedsitesarray.length();i++){
                siteids.add(savedsitesarray.getString(i));
            }
            JSONArray savedsitesgrouparray = new JSONArray(prefs.getString("sitegroups",""+new JSONArray()));
            sitegroupids=new HashSet<>();
            for(int i=0;i<savedsitesgrouparray.length();i++){
                sitegroupids.add(savedsitesgrouparray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray arrayjson=new JSONArray();
        try {
            arrayjson = new JSONArray(prefs.getString("usersid",""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the total after the slash and replaces the count before it; for example, with
        // "3/10" shown and five saved user ids, the label becomes "5/10". The text must already
        // contain a slash, or index 1 is out of range.
        MessageAssign.tvusercount.setText(arrayjson.length()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("start","onActivitycreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i("start","onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("start","onResume");
        super.onResume();
    }

    @Override
    public void onDetach() {
        Log.i("start","ondetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i("start","ondestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i("start","ondestroyview");
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.i("start","onstop");
        super.onStop();
    }

    /**
     * mStringList is the list currently shown and mStringFilterList is the full list; both start
     * as the same object, and only the filter replaces mStringList.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        public ValueAdapter(ArrayList<sitesmodel> mStringList, Context context) {
            super();
            this.mStringList = mStringList;
            this.mStringFilterList = mStringList;
            mInflater = LayoutInflater.from(context);

            // Creates the single filter instance up front, so later getFilter calls return the
            // same object.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                viewHolder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBox2);
                viewHolder.tvlabel=convertView.findViewById(R.id.tvlabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            // Storing the position as the checkbox's view id lets the click listener find the row
            // even after the recycled view is bound to another position.
            viewHolder.nameTv.setId(position);
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            viewHolder.tvlabel.setTypeface(global.typefacebold);
            // While selectAll is set, each site row that is drawn also adds its id to siteids;
            // group rows are left alone.
            if(selectAll==true){
                if(!mStringList.get(position).getisSiteGroup()){
                    siteids.add(mStringList.get(position).getId());
                    viewHolder.nameTv.setChecked(true);
                }
            }
            if(selectNone==true){
                viewHolder.nameTv.setChecked(false);
            }
            // A header is shown on the first row and wherever the label differs from the previous
            // row's. For example, rows labelled Sites Group, Sites, Sites show a header on rows 0
            // and 1 and hide it on row 2.
            if(position==0){
                viewHolder.tvlabel.setVisibility(View.VISIBLE);
                if(mStringList.get(position).getLabel().equals("Sites Group")){
                    viewHolder.tvlabel.setText(mStringList.get(position).getLabel());
                    viewHolder.tvlabel.setText(String.format("%s",global.globalization(getResources().getString(R.string.Sitegroups))));
                }else{
                    viewHolder.tvlabel.setText(String.format("%s","sites"));
                }
            }else{
                if(mStringList.get(position).getLabel().equals(mStringList.get(position-1).getLabel())){
                    viewHolder.tvlabel.setVisibility(View.GONE);
                }else{
                    viewHolder.tvlabel.setVisibility(View.VISIBLE);
                    viewHolder.tvlabel.setText(mStringList.get(position).getLabel());
                }
            }
            // The final checked state always comes from the sets, which overrides the select all
            // and select none branches above. Site rows are looked up by name through sitesmap, so
            // two sites with the same name share one id, while group rows are looked up by their
            // own id.
            if(!mStringList.get(position).getisSiteGroup()){
                if(siteids.contains(sitesmap.get(viewHolder.nameTv.getText().toString()))){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
            }else{
                if(sitegroupids.contains(mStringList.get(position).getId())){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
            }
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mStringList is read when the click happens, so pos indexes the filtered list
                    // if a search is active.
                    int pos=viewHolder.nameTv.getId();
                    selectAll =false;
                    // isChecked already reflects the new state here, because the checkbox toggles
                    // itself before onClick runs.
                    if(viewHolder.nameTv.isChecked()){
                        if(mStringList.get(pos).getisSiteGroup()){
                            try {
                                // Ticking a group adds each member site id and the group id, then
                                // redraws so the member site rows show as ticked. An unparsable
                                // sitelist adds no sites but still records the group.
                                JSONArray siteidarray=new JSONArray(mStringList.get(pos).getSitelist());
                                for(int i=0;i<siteidarray.length();i++){
                                    siteids.add(siteidarray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(pos).getId());
                            addorRemovesitegroup();
                        }else{
                            siteids.add(mStringList.get(pos).getId());
                        }
                    }else{
                        if(mStringList.get(pos).getisSiteGroup()){
                            try {
                                // Unticking a group removes each of its member ids from siteids,
                                // including sites that were also ticked on their own or through
                                // another group.
                                JSONArray siteidarray=new JSONArray(mStringList.get(pos).getSitelist());
                                for(int i=0;i<siteidarray.length();i++){
                                    siteids.remove(siteidarray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.remove(mStringList.get(pos).getId());
                            addorRemovesitegroup();
                        }else{
                            siteids.remove(mStringList.get(pos).getId());
                        }
                    }
                    // Like select all and none, every tick saves the sites and recounts the people.
                    addorRemovesiteIds();
                }

            });

            return convertView;
        }


        @Override
        public Filter getFilter() {
            // Created lazily and then reused, so every search goes through one filter object.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }
        private class Holder {
            CheckBox nameTv;TextView tvlabel;
        }
        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty constraint keeps rows whose name contains it, ignoring case; for
                // example, "nor" keeps "North Yard". Matching rows are copied into a new list, and
                // the full list is never changed.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<sitesmodel> filterList = new ArrayList<sitesmodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                            sitesmodel s=new sitesmodel();
                            s.setId(mStringFilterList.get(i).getId());
                            s.setName(mStringFilterList.get(i).getName());
                            s.setSitelist(mStringFilterList.get(i).getSitelist());
                            s.setSiteGroup(mStringFilterList.get(i).getisSiteGroup());
                            s.setLabel(mStringFilterList.get(i).getLabel());
                            filterList.add(s);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty or null constraint hands back the full list itself, which restores
                    // every row.
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;

            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint,  FilterResults results) {
                // Swapping mStringList changes what getCount, getItem and getView read, so row
                // positions then refer to the filtered list.
                mStringList = (ArrayList<sitesmodel>) results.values;
                notifyDataSetChanged();
            }
        }
    }
    void selectAllids(){
        // Reloads the site map and adds every site id; sitegroupids is not touched, so group rows
        // keep their own ticks.
        sitesmap=global.trakdDB.getSitesAssignpage();
        for (String sitename : sitesmap.keySet()) {
            siteids.add(sitesmap.get(sitename));
        }
    }
    void addorRemovesitegroup(){
        valueAdapter.notifyDataSetChanged();
    }
    void addorRemovesiteIds(){

        // Clears the shared user id list and the "ccusers" key before recomputing, so no earlier
        // recipient selection survives a change of sites.
        Global.userids.clear();
        prefs.edit().remove("ccusers").apply();
        JSONArray siteArray = new JSONArray();
        for(String id : siteids) {
            siteArray.put(id);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("savedsites", siteArray+"");
        editor.putString("usersid", siteArray+"");
        editor.putString("select", "all");
        editor.commit();

        // Reads back the sites just committed and the departments saved elsewhere under
        // "saveddept".
        JSONArray savedsites=new JSONArray();
        JSONArray saveddepts=null;
        try {
            savedsites = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            saveddepts = new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Set<String> allusersids=new HashSet<>();
        // User ids are gathered only when at least one department is saved; otherwise usersid
        // becomes an empty array and the count shows 0.
        if(saveddepts.length()>0) {
            for (int i = 0; i < savedsites.length(); i++) {
                try {
                    // Each site's users for the saved departments, as given for the logged-in
                    // user's id, go into one set, so a user found through several sites counts
                    // once. For example, site 4 giving {a, b} and site 7 giving {b, c} leaves
                    // three ids.
                    allusersids.addAll(global.trakdDB.getUsersCountDeptid(savedsites.getString(i), saveddepts, global.loginPref.getString("userid", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray arrayjson=new JSONArray();
        for(String s : allusersids) {
            arrayjson.put(""+s);
        }
        editor.putString("usersid", ""+arrayjson);
        editor.commit();

        MessageAssign.tvusercount.setText(allusersids.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }

    /**
     * Assigned in initData and attached to etsearch in onCreateView.
     */
    private TextWatcher mSearchTw;
    @Override
    public void onPause() {
        Log.i("start","onpause");
        // Saves the current site selection and the ticked site groups when the fragment pauses.
        JSONArray siteArray = new JSONArray();
        for(String id : siteids) {
            siteArray.put(id);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("savedsites", siteArray+"");
        JSONArray groupArray = new JSONArray();
        for(String id : sitegroupids) {
            groupArray.put(id);
        }
        // Group ids are written only here, so ticked groups are saved only when the fragment
        // pauses, whereas site ids are also saved on every change.
        editor.putString("sitegroups", groupArray+"");
        editor.commit();
        super.onPause();
    }
}
