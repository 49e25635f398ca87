/*
 * Shows the document sections for the current site, first from the local database and then from a
 * server request whose result replaces the stored sections and files before the list is reloaded.
 * The "Docsprefs" preferences hold a set of section ids that get a "new" badge in their rows.
 * Tapping a row removes its id from that set and opens Files for that section. loaddata must run
 * before any refreshData or onResume call, because it creates the adapter those calls notify. The
 * adapter reads the sectionslist field on each call, so putting a new list in that field and
 * notifying is enough to redraw.
 */
package com.velranex.trackd.Documents;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sections extends AppCompatActivity {

    /**
     * Current rows, replaced as a whole by loaddata and refreshData rather than changed in place.
     */
    List<sectionsmodel> sectionslist;
    ListView lv;
    TextView tverrorsections;
    Global global;
    SharedPreferences docsprefs;
    /**
     * Ids of sections whose rows show the "new" badge, kept in step with the "sectionset"
     * preference.
     */
    Set<String> sectionset;
    SectionsAdapter sadapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections);
        lv = findViewById(R.id.listsections);
        tverrorsections = findViewById(R.id.tverrorsections);
        tverrorsections.setText(String.format(getResources().getString(R.string.nodocumentsfound),Global.globalization("Documents")));
        global = new Global(this);
        docsprefs = getSharedPreferences("Docsprefs", 0); // 0 - for private mode
        sectionset = new HashSet<>();
        // The set returned by getStringSet must not be changed, so its contents are copied into a
        // set of this activity's own.
        sectionset.addAll(docsprefs.getStringSet("sectionset",new HashSet<String>()));
        LoadSIdebar();
        sectionslist= new ArrayList<>();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Dropping the id clears the badge for this section. commit writes to storage
                // synchronously, so the change is saved before Files starts.
                sectionset.remove(sectionslist.get(pos).getId());
                docsprefs.edit().putStringSet("sectionset",sectionset).commit();
                Intent i =  new Intent(Sections.this,Files.class);
                i.putExtra("sectionid",sectionslist.get(pos).getId());
                i.putExtra("sectionname",sectionslist.get(pos).getSectionname());
                i.putExtra("siteid",global.getSiteId());
                i.putExtra("from","sections");
                startActivity(i);
            }
        });


        // Request body for the documents call, holding the API key and site id.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("jsonparamsdocs",""+jsonParams);
        // Cached rows are shown first so the screen is filled while the request runs. This also
        // creates the adapter that refreshData later needs.
        loaddata();
        loadApi(jsonParams);

    }
    void loadApi(JSONObject jsonParams){
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getdocuments), Sections.this, new RequestListener(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                global.dismissAlertDialog();
                String status = responseBody.optString("status");
                if(status != null) {
                    // matches tests the whole string as a pattern, so only a status of exactly "1"
                    // counts as success. For example, "10" takes the message branch.
                    if (status.matches("1")) {
                        JSONArray sectionsarray = responseBody.optJSONArray("sections");
                        if(sectionsarray.length() == 0){
                            tverrorsections.setVisibility(View.VISIBLE);
                        }else{
                            tverrorsections.setVisibility(View.GONE);
                        }

                        // Stored sections and files are cleared before the new ones are written.
                        // The list on screen keeps its old rows in memory until refreshData reads
                        // the database again.
                        global.trakdDB.deleteSections();
                        global.trakdDB.deletefiles();
                        savedata(responseBody);

                    }else {
                        Toast.makeText(Sections.this, responseBody.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                global.dismissAlertDialog();
                // A 401 logs an analytics event and then calls deleteAllRecords. Any other failure
                // only shows a toast.
                if(statusCode == 401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials documents api","Sections page");

                    global.deleteAllRecords(Sections.this.getApplicationContext());
                }else{
                    Toast.makeText(Sections.this.getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
    void loadData(JSONObject responseBody){
        JSONArray sectionsarray = new JSONArray();
        sectionsarray = responseBody.optJSONArray("sections");
        global.trakdDB.insertAllResponsesSingleMessage(sectionsarray);
    }
    void savedata(final JSONObject jsonObject){

        // Inserts run on a worker thread. The adapter must be notified on the UI thread, so
        // refreshData is posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                global.trakdDB.insertAllSections(jsonObject.optJSONArray("sections"));
                global.trakdDB.insertAllfiles(jsonObject.optJSONArray("documents"));
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshData();
                    }
                });
            }
        });
        thread.start();
    }
    void loaddata(){
        // Rows come from the database. The "no documents" text is shown only when there are none.
        sectionslist = global.trakdDB.getSsections();
        if(sectionslist.size() == 0){
            tverrorsections.setVisibility(View.VISIBLE);
        }else{
            tverrorsections.setVisibility(View.GONE);
        }
        sadapter = new SectionsAdapter();
        lv.setAdapter(sadapter);
    }
    void refreshData(){
        // Reads the rows again and reuses the existing adapter, which then picks up the new list
        // through the field.
        sectionslist = global.trakdDB.getSsections();
        sadapter.notifyDataSetChanged();
    }

    public void LoadSIdebar(){

        global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager may already hold the menu
        // fragment. It is reused so that a second copy is not added to the container.
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        setupToolbar();
        if (mMenuFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        global.mLeftDrawerLayout.setFluidView(mFlowingView);
        global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_sec);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);

        TextView screenname = (TextView) findViewById(R.id.menuSelected);
        screenname.setText(String.format("%1$s", global.globalization(getResources().getString(R.string.Sections))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hamburger icon opens or closes the drawer that LoadSIdebar stored in global.
                global.mLeftDrawerLayout.toggle();
            }
        });

        screenname.setTypeface(global.typefacebold);


    }
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        // Rows are redrawn so that badges cleared by a tap are gone when the user returns from
        // Files.
        sadapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    public class SectionsAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        @Override
        public int getCount() {

            return sectionslist.size();
        }

        @Override
        public Object getItem(int position) {

            return sectionslist.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are just positions, so an id does not follow a section when the list
            // changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The inflater is fetched on first use and then kept.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // A recycled row is reused as it is, and every field below is set again so no value
            // from its earlier section remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sectionsrow, null);
            }
            TextView tvheaderdate = (TextView) convertView.findViewById(R.id.tvheaderdate);
            TextView tvcreateddate = (TextView) convertView.findViewById(R.id.tvcreateddate);
            TextView tvsectionname = (TextView) convertView.findViewById(R.id.tvsectionname);
            TextView tvcount = (TextView) convertView.findViewById(R.id.tvcount);
            TextView tvdocuments = (TextView) convertView.findViewById(R.id.tvdocuments);
            TextView tvnewsection = (TextView) convertView.findViewById(R.id.tvnewsection);
            RelativeLayout rlcount = (RelativeLayout) convertView.findViewById(R.id.count);

            tvheaderdate.setTypeface(global.typefacenormal);
            tvcreateddate.setTypeface(global.typefacenormal);
            tvsectionname.setTypeface(global.typefacenormal);
            tvcount.setTypeface(global.typefacenormal);
            tvdocuments.setTypeface(global.typefacenormal);
            tvdocuments.setText(String.format("%s", global.globalization(getResources().getString(R.string.Documents))));
            // The badge shows only for sections whose id is still in the set loaded from the
            // preferences.
            if(sectionset.contains(sectionslist.get(position).getId())){
                tvnewsection.setVisibility(View.VISIBLE);
            }else{
                tvnewsection.setVisibility(View.GONE);
            }

            tvcreateddate.setText(sectionslist.get(position).getCreateddate());
            tvsectionname.setText(sectionslist.get(position).getSectionname());
            tvcount.setText(sectionslist.get(position).getCount());


            return convertView;

        }
    }

}
