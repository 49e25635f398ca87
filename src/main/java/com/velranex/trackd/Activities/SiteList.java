/*
 * Shows the sites the current user belongs to. Tapping one stores it as the active site, loads
 * that site's settings on a background thread behind a non-cancelable progress dialog, and then
 * opens a dashboard chosen by usertype. Sites come from the local database and are filtered
 * against the user's site-id text. The activity also installs the side drawer and toolbar, and
 * keeps the drawer in Global.mLeftDrawerLayout so the toolbar's navigation button can toggle it
 * once a site is stored. If no sites can be listed, it records an analytics event and calls
 * deleteAllRecords.
 */
package com.velranex.trackd.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.DataModels.Sites;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteList extends AppCompatActivity  {


    Global global;
    Toolbar toolbar;
    ListView lvsites;
    ArrayList<Sites> sitenames;
    ProgressDialog dialog;
    SharedPreferences loginprefs;
    RelativeLayout relmsgnotification;
    Map<String,Sites> map;
    ArrayList<HashMap<String,String>> sitemap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);
        // The message bar from the shared layout is not used on this screen.
        relmsgnotification = (RelativeLayout) findViewById(R.id.relmsgnotification);
        relmsgnotification.setVisibility(View.GONE);
        loginprefs = getSharedPreferences("LoginPrefs", 0);
        global = new Global(this);
       // Sets up the drawer, the menu fragment and the toolbar before the site list is filled.
       LoadSIdebar();
        lvsites = (ListView) findViewById(R.id.lvsites);
        /*Adding dynamic sites started*/
        sitemap = global.trakdDB.getSites();
        String sites;
        // The user's site ids are used only as text; a site is listed when that text contains its
        // id in double quotes.
        sites=global.trakdDB.getcurrentuserSiteIds()+"";
        Log.i("sitemapsize",sitemap.size()+"");
        sitenames=new ArrayList<>();
        try {
            if(sitemap!=null && sitemap.size()!=0){
        for(int i=0;i<sitemap.size();i++){
            // The quotes prevent partial matches: with the text ["12","34"], site 12 matches
            // through "\"12\"", while site 1 does not, since "\"1\"" never appears.
            if(sites.contains("\"" + sitemap.get(i).get("siteid") + "\"")){
                Sites s=new Sites();
                try{
                    s.set_id(sitemap.get(i).get("siteid"));
                    s.setName(sitemap.get(i).get("name"));
                    sitenames.add(s);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            }
            SiteAdapter adapter = new SiteAdapter(this,sitenames);
            lvsites.setAdapter(adapter);
            } else {
                // An empty site table and any exception while building the list are handled the
                // same way: an analytics event labelled Logout and a call to deleteAllRecords,
                // with no adapter set on the list.
                global.addAnalytics("Logout", getApplicationContext(), "Site List length error", "Site List page");
                global.deleteAllRecords(getApplicationContext());
            }
        }catch(Exception ex) {
            global.addAnalytics("Logout", getApplicationContext(), "Site List Error", "Site list page");
            global.deleteAllRecords(getApplicationContext());

        }
        /*Adding dynamic sites ended*/
        lvsites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {

                // The chosen id is stored in LoginPrefs under "Site", and firstlogin is set to
                // "true" in Global.appPref; a failure here is only printed, and loading still goes
                // ahead.
                SharedPreferences.Editor siteedit = loginprefs.edit();
                try{
                    siteedit.putString("Site", sitenames.get(i).get_id()).commit();
                    Global.appPref.edit().putString("firstlogin","true").commit();

                } catch (Exception e){
                 e.printStackTrace();
                }

                // The dialog is shown on the main thread before the worker starts, and
                // LoadSettings dismisses it when processing ends.
                displayDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("selectedSite",sitenames.get(i).get_id());
                        // Settings are loaded off the main thread, and the final index i makes the
                        // worker read the row that was tapped.
                        LoadSettings(sitenames.get(i).get_id());
                    }
                }).start();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        global.setAppStateBackground(this);
    }

    private void displayDialog(){

        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.loadingsitesettings));
        dialog.show();
    }

    /**
     * Parses the stored "response" text from the app preferences as JSON, leaving it null if it
     * does not parse, and passes it with the site id to SettingsLoader.processAppSettings.
     */
    public void LoadSettings(String siteID){

        SettingsLoader settingsLoader = new SettingsLoader();

        JSONObject settings = null;
        try {
            settings = new JSONObject(global.appPref.getString("response",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is false on the first call, while Loadsettingsfirst is still unset, and true on
        // every later call, because the key is set to "false" just below before processing.
        // Example: the first site tap passes false, and a second tap passes true.
        boolean onfirsttime = false;
        if( global.loginPref.getString("Loadsettingsfirst","").equals("false")){
            onfirsttime = true;
        }else {
            onfirsttime = false;
        }
        global.loginPref.edit().putString("Loadsettingsfirst","false").commit();

        // Passes this activity and the "site" tag along with the settings; only the boolean result
        // decides whether the screen moves on.
        boolean processed =  settingsLoader.processAppSettings(siteID,SiteList.this,settings,onfirsttime,"site");
        // The dialog is dismissed either way, and only a successful load leaves this screen.
        if(processed) {
            try {
                dialog.dismiss();
            }catch (Exception e){

            }
            activityTransition1();
        } else {
            try {
                dialog.dismiss();
            }catch (Exception e){

            }
        }
    }

    protected void setupToolbar() {


        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);
        final TextView title = (TextView) findViewById(R.id.menuSelected);
        Button tvLocation = (Button) findViewById(R.id.tvDept);
        tvLocation.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.Select_Site));
        // The navigation button opens the drawer only after a site has been stored; otherwise an
        // error dialog asks the user to pick one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CheckSiteSelected()){
                    Global.mLeftDrawerLayout.toggle();
                } else {
                    global.errorDialog("Please Select Site to proceed.", SiteList.this);

                }
            }
        });
        title.setTypeface(global.typefacebold);
    }

    private boolean CheckSiteSelected(){
        // A missing "Site" key reads as "no", so having no stored site counts as not selected.
        return !global.loginPref.getString("Site","no").equals("no");
    }
    public void LoadSIdebar() {
        // The drawer goes into a static field of Global, which is what the toolbar listener
        // toggles.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        global=new Global(SiteList.this);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        setupToolbar();
        // After recreation the FragmentManager may already hold the menu fragment, so a new one is
        // added only when none is attached.
        if (mMenuFragment == null) {
            FragmentTransaction fragTransaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            fragTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    public class SiteAdapter extends BaseAdapter {
        LayoutInflater minflator;
        private Activity activity;
        private ArrayList<Sites> departments;

        public SiteAdapter(Activity a, ArrayList<Sites> d) {
            activity = a;
            departments = d;
            minflator = LayoutInflater.from(a);
        }

        public int getCount() {
            return departments.size();
        }

        public Object getItem(int position) {
            return departments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The holder caches the row's views in the view tag, so recycled rows skip
            // findViewById.
            vietText holder=null;
            if (view == null) {
                view = minflator.inflate(R.layout.siterow, viewGroup, false);
                holder = new vietText();
                holder.tvReportname=(TextView)view.findViewById(R.id.tvsite);
                holder.icn=(ImageView) view.findViewById(R.id.icn);
                view.setTag(holder);
            } else{
                holder = (vietText) view.getTag();
            }
            // The row whose id equals Global.getSiteId() gets the selected icon, and every other
            // row gets the plain circle.
            if(departments.get(position).get_id().equals(global.getSiteId())){
                holder.icn.setImageDrawable(getResources().getDrawable(R.drawable.selected));
            }else {
                holder.icn.setImageDrawable(getResources().getDrawable(R.drawable.sitecircle));
            }
            holder.tvReportname.setText(departments.get(position).getName());
            return view;
        }

        private class vietText
        {
            TextView tvReportname=null;
            ImageView icn=null;
        }
    }

    public void activityTransition1() {
        // Finishing first removes the site list from the stack before the dashboard opens.
        finish();
        Log.i("usertype",loginprefs.getString("usertype","nil"));
            // Users whose usertype is "true" go to DashboardIssuer without clearing the task; all
            // others go to NewDashboard.
            if(loginprefs.getString("usertype","nil").equals("true")) {
            Intent k= new Intent(SiteList.this,DashboardIssuer.class);
            startActivity(k);
        } else {
            Intent k= new Intent(SiteList.this,NewDashboard.class);
            k.putExtra("loadApi",true);
            // NEW_TASK with CLEAR_TASK starts NewDashboard in a fresh task and removes all earlier
            // screens; loadApi is passed as true.
            k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(k);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

}
