/*
 * Shows the locations tied to one schedule slot, lets the user pick one, and then checks the pick
 * against a scanned code before opening the checklist for it. onCreate reads the schedule details
 * from the launching intent's extras, looks up the slot's location ids in the local database and
 * builds one list row per id through the inner adapter. A tap checks the device time setting and
 * the location-submission rule, stores the chosen row's code and id, and starts the scanner for a
 * result. onActivityResult passes the scanned value to processLocCode, which compares it with the
 * stored code and, on a match, forwards the schedule fields and the location to the checklist
 * screen.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.locationsmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AdhocLocations extends AppCompatActivity {
    private ListView lv_locations;
    private RelativeLayout rl_container;
    private TextView tv_checklistname, tv_menuselected, tv_missedChecklist, tv_secondHeader;
    private String schId, schName, checklistName, locations;
    private String reportTypeId, deptId;
    String recordlocation;
    Global global;
    private Toolbar toolbar;
    ImageView imback;
    AdhocLocationAdapter adapter;
    List<locationsmodel> locationsList;
    String Reopen;
    JSONArray locationsarray = null;
    /**
     * Request code for the scanner launch, matched again in onActivityResult; as a static int with
     * no initializer it holds 0.
     */
    private static int APPSCANQRCODE;
    /**
     * Set by a row tap and read when the scan result returns, so they carry the last tapped row
     * across the scanner round trip.
     */
    String selLocCode,locid;
    /**
     * Ties the request made in requestPermissionsforLocation to its case in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the common layout
        setContentView(R.layout.activity_adhoc_locations);
        // Must run before the header text is set below, because tv_menuselected is looked up
        // inside setupToolbar; otherwise that field is still null.
        setupToolbar();

        global = new Global(this);
        tv_checklistname = (TextView) findViewById(R.id.tvchecklistname);
        tv_secondHeader = (TextView) findViewById(R.id.secondHeader);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        lv_locations = (ListView) findViewById(R.id.lvlocations);
        locationsList = new ArrayList<>();
        Bundle b = getIntent().getExtras();
        //Get the schedule detail from the Bundle
        if (b.getString("scheduleId") != null) {
            schId = b.getString("scheduleId");
        }
        if (b.getString("locations") != null) {
            locations = b.getString("locations");
        }
        if (b.getString("scheduleName") != null) {
            schName = b.getString("scheduleName");
        }
        if (b.getString("checklistName") != null) {
            checklistName = b.getString("checklistName");
        }
        if (b.getString("reportTypeId") != null) {
            reportTypeId = b.getString("reportTypeId");
        }
        if (b.getString("deptId") != null) {
            deptId = b.getString("deptId");
        }
        // An absent or empty value becomes the string "false", so recordlocation is never null
        // when passed to allowChecklistSubmissionnew.
        if (b.getString("recordlocation") != null && !b.getString("recordlocation").isEmpty()) {
            recordlocation = b.getString("recordlocation");
        } else {
            recordlocation = "false";
        }
        // Copied without a null check and passed unchanged to the checklist screen.
        Reopen = b.getString("reOpen");

        tv_menuselected.setText(String.format(getResources().getString(R.string.selectlocationfor), "Location"));
        tv_secondHeader.setText(schName);
        tv_checklistname.setText(checklistName);

        tv_menuselected.setTypeface(global.typeface);
        tv_secondHeader.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);

        try {
            // The slot lookup returns a comma-separated id string, and each piece becomes one row
            // in order, so "4,9" gives two rows. Pieces are not trimmed, so "4, 9" looks up " 9".
            // Any exception ends the loop, and the rows built so far are still shown.
            String locationArray = global.trakdDB.getLocationidsfromSlots(b.getString("slotId"));
            String commaSeperated[] = locationArray.split(",");

            for (int i = 0; i < commaSeperated.length; i++) {

                HashMap<String, String> details = global.trakdDB.getLocationInfo(commaSeperated[i]);

                locationsmodel locationsmodel = new locationsmodel();
                locationsmodel.setId(details.get("locid"));
                locationsmodel.setLocname(details.get("locname"));
                locationsmodel.setLoccode(details.get("loccode"));
                locationsList.add(locationsmodel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The adapter is given the same list object, so row positions match indexes into
        // locationsList.
        adapter = new AdhocLocationAdapter(AdhocLocations.this, locationsList);
        lv_locations.setAdapter(adapter);

        lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A result of 0 only shows the time settings alert; the tap does nothing else.
                if (global.checkForAutomaticTime(AdhocLocations.this) == 0) {
                    Global.showTimesettingsAlert(AdhocLocations.this, AdhocLocations.this);
                } else {
                    // When submission is refused, the coarse location permission is requested
                    // instead of opening the scanner, and the user must tap the row again
                    // afterwards.
                    if (Global.allowChecklistSubmissionnew(recordlocation, AdhocLocations.this)) {
                        try {
                            // The position from the list view indexes locationsList directly,
                            // because the adapter wraps that list and getItemId returns the
                            // position.
                            selLocCode = locationsList.get(position).getLoccode();
                            locid = locationsList.get(position).getId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(AdhocLocations.this, BarcodeScannerActivity.class);
                        // The scanned value comes back through onActivityResult under this same
                        // request code.
                        startActivityForResult(i, APPSCANQRCODE);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        requestPermissionsforLocation();
                    }
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored; the value is read from the
        // "locCode" extra.
        if (requestCode == APPSCANQRCODE && resultCode == RESULT_OK) {
            String barcodeValue = data.getStringExtra("locCode");
            processLocCode(barcodeValue);
        }
    }

    public void requestPermissionsforLocation() {
        String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Uses the Activity permission request, whose answer arrives in onRequestPermissionsResult
        // with this request code.
        requestPermissions(PERMISSIONS, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Success means exactly one granted entry. A grant shows nothing, while a denial or a
            // cancelled request with an empty array shows the toast.
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                // Request codes this screen did not issue are handed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    //process locCode
    public void processLocCode(String locCode) {
        // The stored code must equal the whole scanned string, compared literally.
        // A missing scan or no selected row goes to the not-found dialog.
        if (locCode == null || selLocCode == null || !locCode.equals(selLocCode)) {
            global.errorDialog(getResources().getString(R.string.locationnotfound), AdhocLocations.this);

        } else {
            // For example, a tapped row with code "A12" and a scan of "A12" start this screen with
            // locationChecklist "yes", scheduletype "1" and an empty scheduledOn, along with the
            // stored location id.
            Intent i = new Intent(AdhocLocations.this, NewChecklist.class);
            i.putExtra("scheduleId", schId);
            i.putExtra("locationcode", locCode);
            i.putExtra("reportTypeId",reportTypeId);
            i.putExtra("deptId",deptId);
            i.putExtra("locationChecklist", "yes");
            i.putExtra("scheduletype", "1");
            i.putExtra("reOpen",Reopen);
            i.putExtra("schedulename", schName);
            i.putExtra("reportname", checklistName);
            i.putExtra("scheduledOn","");
            i.putExtra("locationid",locid);

            startActivity(i);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    /**
     * Draws one row per locationsmodel, showing only its name; the list it holds is owned by the
     * activity.
     */
    public class AdhocLocationAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<locationsmodel> locations;

        public AdhocLocationAdapter(Activity activity, List<locationsmodel> locationcodes) {
            this.activity = activity;
            this.locations = locationcodes;
        }

        @Override
        public int getCount() {
            // Row count follows the shared list, which only changes while onCreate builds it.
            return locations.size();
        }

        @Override
        public Object getItem(int location) {
            return locations.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once from the activity's system service on first use and
            // then kept.
            if (inflater == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Recycled row views are reused as they are; only a null convertView is inflated, and
            // the fields below are reset on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_schedule_location_list, null);
            }

            // Both fonts are loaded from assets on each getView call; the light one is applied to
            // the name.
            Typeface extraBold = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
            Typeface light = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");
            TextView locationName = (TextView) convertView.findViewById(R.id.locationname);
            ImageView ic_completed = (ImageView) convertView.findViewById(R.id.im_tick);
            ImageView ic_delete = (ImageView) convertView.findViewById(R.id.im_close);

            locationName.setTypeface(light);
            RelativeLayout ticklay = (RelativeLayout) convertView.findViewById(R.id.tick_close_layout);
            // The tick/close area and the delete icon are hidden, so each row shows only the
            // location name.
            ticklay.setVisibility(View.GONE);
            String name = locations.get(position).getLocname();

            locationName.setText(name);
            ic_delete.setVisibility(View.GONE);
            return convertView;
        }
    }
    /**
     * Finds the toolbar views and gives three views a handler that closes the screen: the back
     * icon, rl_back and rellay. The icon uses the two close animations in the opposite order from
     * the other two.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbaradhoclocs);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closefrom,
                        R.anim.closeto);
            }
        });

        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.rl_back);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        // Big back layout
        RelativeLayout larglay = (RelativeLayout) findViewById(R.id.rellay);
        larglay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells Global that the app is in the foreground each time this screen becomes visible,
        // paired with the background call in onPause.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
}
