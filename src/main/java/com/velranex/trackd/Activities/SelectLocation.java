/*
 * Lets the user pick a location for the current site in one of three ways: tapping a row in a
 * searchable list, scanning a QR code through BarcodeScannerActivity, or touching an NFC tag while
 * this screen is in front. Each path ends in processLocCode. That method looks the code up in the
 * local database and, for exactly one match, either returns it to the caller or opens NewIssue or
 * Location_Details. The last tapped location id is kept in the RecentLocations preferences and
 * listed first next time. NFC foreground dispatch is switched on in onResume and off in onPause,
 * and tags arrive in onNewIntent.
 */
package com.velranex.trackd.Activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velranex.trackd.Adapter.AutoCompleteLocationAdapter;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class SelectLocation extends AppCompatActivity {

    /**
     * Id of the last row tapped in the list, read from RecentLocations under "locations"; it is
     * empty when nothing has been stored.
     */
    String locidrecentlyselected;
    private ArrayList<Location> locations;
    private FloatingActionButton fab_scanqr;
    private ListView locationlist;
    private RelativeLayout rl_container;
    private TextView etlocauto, tvnolocations;
    private AutoCompleteLocationAdapter adapter;
    private Global global;
    String navigate;
    String openLocDetails;
    /**
     * Request code that links the scanner result in onActivityResult back to the QR button.
     */
    private static int SCANQRFORLOC = 1896;
    LinearLayout parent;
    Toolbar toolbar;
    /**
     * fromNFC and fromQR are never changed, so scans pass true to processLocCode, while the list
     * click handler passes false directly.
     */
    boolean fromNFC = true;
    boolean fromQR = true;
    SharedPreferences recentLocPrefs;
    Set<String> set;
    TextView title;
    private ArrayList<Location> recentlocations;
    /**
     * Null when the device has no NFC hardware, which is why onResume and onPause check it before
     * touching dispatch.
     */
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global = new Global(this);

        ArrayList<HashMap<String, String>> generallocations = global.trakdDB.getGeneralLocation(global.getSiteId());

        // For users whose stored usertype is "true", a configured general location skips the
        // picker: the first one is sent straight to NewIssue, marked as general.
        if (Global.loginPref.getString("usertype", "nil").equals("true")) {

            if (generallocations.size() > 0) {
                Intent i = new Intent(this, NewIssue.class);
                i.putExtra("locId", generallocations.get(0).get("locid").toString());
                i.putExtra("locName", generallocations.get(0).get("locname").toString());
                i.putExtra("locCode", generallocations.get(0).get("loccode").toString());
                i.putExtra("generallocation", "true");
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                // finish() does not return from onCreate, so the layout, list and listeners below
                // are still set up for this closing activity.
                finish();

            }

        }
        setContentView(R.layout.activity_select_location);

        mAdapter = ((NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        // The pending intent targets this same activity with SINGLE_TOP, so a tag read while it is
        // in front is delivered to onNewIntent instead of starting a new instance.
        mPendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        parent = findViewById(R.id.parent);

        toolbar = findViewById(R.id.toolbar_selectlocation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        RelativeLayout rellaylistener = toolbar.findViewById(R.id.rellaylistener);
        rl_container = findViewById(R.id.container);
        // Tapping this toolbar area behaves like the back button.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Private preferences file that holds at most one entry, because the list click handler
        // clears it before every write.
        recentLocPrefs = getSharedPreferences("RecentLocations", Context.MODE_PRIVATE);
        set = new LinkedHashSet<String>();
        locidrecentlyselected = recentLocPrefs.getString("locations", "");

        title = findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.issuedeptlabel),
                global.globalization("Location")));
        title.setTypeface(global.typefacebold);

        global = new Global(this);
        // navigate decides whether processLocCode returns a result or opens another screen, and
        // displayLocDetails decides whether a scan opens the details screen; if the intent carries
        // no extras, the exception is caught and both stay null.
        try {
            Bundle b = getIntent().getExtras();
            navigate = b.getString("navigate");
            openLocDetails = b.getString("displayLocDetails");
        } catch (Exception e) {

            e.printStackTrace();
        }
        etlocauto = findViewById(R.id.locautocomplete);
        tvnolocations = findViewById(R.id.nolocations);
        locationlist = findViewById(R.id.locationnamelist);
        fab_scanqr = findViewById(R.id.scanqrcode);
        tvnolocations.setVisibility(View.GONE);
        locationlist.setVisibility(View.GONE);
        try {
            locations = new ArrayList<>();
            ArrayList<HashMap<String, String>> locationslist = global.trakdDB.getAllLocations(global.getSiteId());
            ArrayList<String> list = new ArrayList<>();
            list.addAll(set);
            Collections.reverse(list);
            // The most recently selected location goes first in the list
            if (locidrecentlyselected.length() > 0) {

                // Builds locations until it reaches the one whose id equals the stored id, adds
                // only that one and stops; if the stored id is no longer in this site's list,
                // nothing is added here.
                for (HashMap<String, String> map : locationslist) {
                    Location location = new Location();
                    location.setlocid(map.get("locid"));
                    location.setlocName(map.get("locname"));
                    location.setlocCode(map.get("loccode"));
                    location.setAddress(map.get("address"));
                    location.setArea(map.get("area"));
                    location.setCity(map.get("city"));
                    location.setIncharge(map.get("incharge"));
                    location.setUnitname(map.get("unitname"));
                    try {
                        // The cordinates column is parsed as JSON; a null or malformed value gives
                        // the location an empty JSONObject instead of dropping the row.
                        JSONObject obj = new JSONObject(map.get("cordinates"));
                        location.setCordainates(obj);
                    } catch (Exception e) {
                        location.setCordainates(new JSONObject());
                        e.printStackTrace();
                    }
                    if (location.getlocid().equals(locidrecentlyselected)) {
                        locations.add(location);
                        break;
                    }

                }

            }
            // Second pass adds every location except the remembered one, in database order.
            // Example: stored id L7 and database order L1, L7, L9 give L7, L1, L9; with nothing
            // stored, all three keep database order.
            for (HashMap<String, String> map : locationslist) {
                Location location = new Location();
                location.setlocid(map.get("locid"));
                location.setlocName(map.get("locname"));
                location.setlocCode(map.get("loccode"));
                location.setAddress(map.get("address"));
                location.setArea(map.get("area"));
                location.setCity(map.get("city"));
                location.setIncharge(map.get("incharge"));
                location.setUnitname(map.get("unitname"));
                try {
                    JSONObject obj = new JSONObject(map.get("cordinates"));
                    location.setCordainates(obj);
                } catch (Exception e) {
                    location.setCordainates(new JSONObject());
                    e.printStackTrace();
                }

                String id = location.getlocid();


                if (locidrecentlyselected.equals(id) && locidrecentlyselected.length() > 0) {

                } else {
                    locations.add(location);
                }


            }

            // With no locations the adapter is never created, so the search watcher's filter call
            // throws and is caught inside the watcher.
            if (locations.size() == 0) {

                tvnolocations.setVisibility(View.VISIBLE);
                locationlist.setVisibility(View.GONE);

            } else {

                locationlist.setVisibility(View.VISIBLE);
                adapter = new AutoCompleteLocationAdapter(this, R.layout.row_select_location, locations);


                locationlist.setAdapter(adapter);
                locationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the list's adapter for the tapped position, not from
                        // the locations field, which processLocCode later replaces.
                        Location s = (Location) parent.getAdapter().getItem(position);
                        SharedPreferences.Editor editor = recentLocPrefs.edit();
                        // Clearing first keeps exactly one remembered location, and the
                        // synchronous commit stores it before processLocCode may leave the screen.
                        editor.clear();
                        editor.putString("locations", s.getlocid());
                        editor.commit();
                        // false marks a list pick, which in processLocCode never leads to
                        // Location_Details.
                        processLocCode(s.getlocCode(), false);
                    }
                });

            }

        } catch (Exception e) {

            e.printStackTrace();
        }


        fab_scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectLocation.this, BarcodeScannerActivity.class);

                // The scanner is expected to return the code in the "locCode" extra together with
                // RESULT_OK; onActivityResult handles it.
                startActivityForResult(intent, SCANQRFORLOC);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });
        etlocauto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {

                    // Each keystroke filters the adapter again with the whole current text, not
                    // just the change.
                    adapter.getFilter().filter(charSequence.toString());
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Matches NDEF messages of any MIME type; the plain TAG_DISCOVERED filter added below also
        // matches tags without NDEF data.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");    /* Handles all MIME based dispatches. */
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The checked exception is rethrown unchecked, so a bad MIME pattern fails onCreate
            // outright.
            throw new RuntimeException("fail", e);
        }

        mFilters = new IntentFilter[]{
                ndef,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };

        // Android matches each inner array as a whole: a tag fits this entry only if it supports
        // every one of the four technologies listed.
        mTechLists = new String[][]{new String[]{
                NfcV.class.getName(),
                NfcF.class.getName(),
                NfcA.class.getName(),
                NfcB.class.getName()
        }};


    }

    @Override
    public void onResume() {
        super.onResume();
        global.setAppStateForeground(this);
        if (mAdapter != null) {
            // Dispatch is tied to the resumed state: it is turned on here and turned off again in
            // onPause, so tags reach this activity only while it is in front.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents without readable tag data are ignored; otherwise the payload is read again,
        // decrypted with DecryptData and handled as a scanned location code.
        if ( global.readTagData(intent, getApplicationContext())!= null) {
            String encode = global.readTagData(intent, getApplicationContext());
            String decode = global.DecryptData(encode);
            processLocCode(decode, fromNFC);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        global.setAppStateBackground(this);
        if (mAdapter != null) {
            // Turns off the dispatch enabled in onResume before the activity leaves the
            // foreground.
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished before super, and the left-to-right slide animation is set for
        // this exit.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan started by the QR button is processed; a cancelled scan leaves
        // the screen unchanged.
        if (requestCode == SCANQRFORLOC) {
            if (resultCode == RESULT_OK) {
                processLocCode(data.getStringExtra("locCode"), fromQR);
            }
        }

    }

    /**
     * Handles a code from a list tap, a QR scan or an NFC tag. A location reported as disabled
     * only gets a "No Location found" toast. Otherwise the code is looked up for the current site,
     * and exactly one match is needed to go on. The fromscan flag and the stored usertype decide
     * which screen opens.
     */
    public void processLocCode(String nfcLocCode, boolean fromscan) {
        SharedPreferences pref = getSharedPreferences("LoginPrefs", 0);
        if (global.trakdDB.checkLocationDisabled(global.getSiteId(), nfcLocCode)) {
            Toast.makeText(SelectLocation.this, "No Location found", Toast.LENGTH_SHORT).show();
        } else {
            // Reuses the locations field for the lookup result, replacing the reference to the
            // list built in onCreate.
            locations = new ArrayList<>();
            ArrayList<HashMap<String, String>> locationslist = global.trakdDB
                    .getLocationbyCode(nfcLocCode,global.getSiteId());
            for (HashMap<String, String> map : locationslist) {
                Location location = new Location();
                location.setlocid(map.get("locid"));
                location.setlocName(map.get("locname"));
                location.setlocCode(map.get("loccode"));
                location.setAddress(map.get("address"));
                location.setArea(map.get("area"));
                location.setCity(map.get("city"));
                location.setIncharge(map.get("incharge"));
                location.setUnitname(map.get("unitname"));
                try {
                    JSONObject obj = new JSONObject(map.get("cordinates"));
                    location.setCordainates(obj);
                } catch (Exception e) {
                    location.setCordainates(new JSONObject());
                    e.printStackTrace();
                }


                locations.add(location);

            }
            // Example: a code shared by two locations yields two rows here and falls through to
            // the unable-to-find toast, just as an unknown code with zero rows does.
            if (locations.size() == 1) {
                // matches treats "back" as a regular expression over the whole string, so only the
                // exact value back sends the pick to the caller with RESULT_OK and finishes; any
                // other value opens a screen.
                if (navigate.matches("back")) {
                    Intent data = new Intent();
                    data.putExtra("locName", locations.get(0).getlocName());
                    data.putExtra("locId", locations.get(0).getlocid());
                    data.putExtra("locCode", locations.get(0).getlocCode());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // For scans by users whose usertype is not "true", displayLocDetails decides:
                    // exactly "false" opens NewIssue, and any other value opens Location_Details.
                    // Scans by "true" users always open NewIssue.
                    if (fromscan) {
                        if (!pref.getString("usertype", "nil").equals("true")) {
                            if (openLocDetails.equals("false")) {
                                Intent newDashboard = new Intent(this, NewIssue.class);
                                newDashboard.putExtra("locId", locations.get(0).getlocid());
                                newDashboard.putExtra("locName", locations.get(0).getlocName());
                                newDashboard.putExtra("locCode", locations.get(0).getlocCode());
                                startActivity(newDashboard);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            } else {
                                Intent i = new Intent(SelectLocation.this, Location_Details.class);
                                i.putExtra("locationName", locations.get(0).getlocName());
                                i.putExtra("locationId", locations.get(0).getlocid());
                                i.putExtra("locCode", locations.get(0).getlocCode());
                                i.putExtra("address", locations.get(0).getAddress());
                                i.putExtra("area", locations.get(0).getArea());
                                i.putExtra("city", locations.get(0).getCity());
                                i.putExtra("incharge", locations.get(0).getIncharge());
                                i.putExtra("unitname", locations.get(0).getUnitname());
                                // String concatenation passes the coordinates as their JSON text.
                                i.putExtra("cordinates", "" + locations.get(0).getCordainates());
                                startActivity(i);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            }
                        } else {
                            Intent newDashboard = new Intent(this, NewIssue.class);
                            newDashboard.putExtra("locId", locations.get(0).getlocid());
                            newDashboard.putExtra("locName", locations.get(0).getlocName());
                            newDashboard.putExtra("locCode", locations.get(0).getlocCode());
                            startActivity(newDashboard);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    } else {
                        // List picks always open NewIssue; this screen also finishes only when
                        // Global.RaiseIssueFromAttachment is set for a user whose usertype is not
                        // "true".
                        if (pref.getString("usertype", "nil").equals("true")) {

                            Intent newDashboard = new Intent(this, NewIssue.class);
                            newDashboard.putExtra("locId", locations.get(0).getlocid());
                            newDashboard.putExtra("locName", locations.get(0).getlocName());
                            newDashboard.putExtra("locCode", locations.get(0).getlocCode());
                            startActivity(newDashboard);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        } else {
                            if (Global.RaiseIssueFromAttachment) {
                                Intent newDashboard = new Intent(this, NewIssue.class);
                                newDashboard.putExtra("locId", locations.get(0).getlocid());
                                newDashboard.putExtra("locName", locations.get(0).getlocName());
                                newDashboard.putExtra("locCode", locations.get(0).getlocCode());
                                startActivity(newDashboard);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                finish();
                            } else {
                                Intent newDashboard = new Intent(this, NewIssue.class);
                                newDashboard.putExtra("locId", locations.get(0).getlocid());
                                newDashboard.putExtra("locName", locations.get(0).getlocName());
                                newDashboard.putExtra("locCode", locations.get(0).getlocCode());
                                startActivity(newDashboard);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            }
                        }
                    }
                }


            } else {

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.unabletofindthescannedlocation), Toast.LENGTH_SHORT).show();
            }
        }

    }


}
