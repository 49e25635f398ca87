/*
 * Lists the locations of one schedule slot and opens a location's checklist only after that
 * location's barcode has been scanned. onCreate takes the slot from the shared static
 * Utills.slotWithLocations, and loadSlotLocations builds one Schedule row per location id on a
 * background thread before handing the rows to the adapter on the UI thread. Tapping a row stores
 * its code and id in selLocCode and locid and starts the scanner for a result. onActivityResult
 * passes the scanned code to processLocCode, which opens NewChecklist on a match, so a scan is
 * only meaningful after a tap has set those fields.
 */
package com.velranex.trackd.Schedules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Adapter.ScheduleLocationAdapter;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.Utills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class ScheduleLocations extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imback;
    JSONArray reports = new JSONArray();
    private String locations;
    private RelativeLayout rl_container;
    private String reportTypeId;
    private String deptId;
    String locid;
    Global global;
    private String schId;//scheduleid
    private String slotId;//slotid
    private String schName;
    ListView lv_locations;
    ArrayList<Schedule> list_Schedules = new ArrayList<>();
    ScheduleLocationAdapter adapter = null;
    /**
     * Extra read in onCreate; the value "false" makes checklistNavigation show an expired toast
     * instead of opening the scanner.
     */
    String showsubmit;
    private ProgressBar mLoadingView;
    private TextView tv_checklistname;
    private TextView tv_scheduleTime;
    private TextView tv_menuselected;
    private TextView tv_secondHeader;
    private TextView tv_missedChecklist;
    /**
     * Code of the last tapped location. It is written by checklistNavigation before the scanner
     * starts and read by processLocCode when the scan result comes back, together with locid.
     */
    String selLocCode;
    /**
     * Ids of rows treated as already handled, also given to the adapter; they are matched against
     * the combined id built in loadSlotLocations.
     */
    Set<String> formattedids;
    /**
     * Holds only "true" or "false" after onCreate, and picks the previous-day variant of
     * scheduledOn in processLocCode.
     */
    String isTwelveAM = "false";
    /**
     * Never assigned, so it keeps the int default of 0; the same field is used to start the
     * scanner and to recognise its result.
     */
    private static int APPSCANQRCODE;
    private String checklistName;
    /**
     * Slot whose locations are shown; it supplies every schedule, slot, report and department
     * value sent on to NewChecklist.
     */
    slotmodel selSchedule;
    ArrayList<HashMap<String, String>> offlineRepDataList;
    private String timeStr;
    LinearLayout ll_checklistname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_locations);
        setupToolbar();
        global = new Global(ScheduleLocations.this);
        selSchedule = new slotmodel();
        // An api key of "no" sends the user back to Splash in a fresh task.
        if (global.getApikey().equals("no")) {
            finish();
            Intent i = new Intent(this, Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
        showsubmit = getIntent().getExtras().getString("showsubmit");
        tv_missedChecklist = findViewById(R.id.missedChecklistlabel);
        tv_scheduleTime = findViewById(R.id.tv_scheduletime);
        tv_checklistname = findViewById(R.id.tvchecklistname);
        mLoadingView = findViewById(R.id.loading_spinner);
        tv_secondHeader = findViewById(R.id.secondHeader);
        rl_container = findViewById(R.id.rl_container);
        lv_locations = findViewById(R.id.lvlocations);
        // tv_menuselected is looked up in setupToolbar, so that call must stay ahead of this line.
        tv_menuselected.setText(String.format(getResources().getString(R.string.selectlocationfor), "Location"));
        tv_menuselected.setTypeface(global.typeface);
        tv_secondHeader.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_scheduleTime.setTypeface(global.typeface);
        // Any value but the exact string "true", including a missing extra, becomes "false".
        isTwelveAM = getIntent().getExtras().getString("isTwelveAM");
        if (isTwelveAM != null && isTwelveAM.equals("true")) {
            isTwelveAM = "true";
        } else {
            isTwelveAM = "false";
        }

        // With no slot in the shared field there is nothing to list, so the screen closes.
        if (Utills.slotWithLocations != null) {
            selSchedule = Utills.slotWithLocations;
            loadSlotLocations();
        } else {
            finish();
        }
        formattedids = new HashSet<>();
        formattedids = Global.getReportIdSet();
        // A "dailyanytime" row is checked against today's submissions by its combined id and the
        // current "dd-MM-yyyy" date; other rows are checked against formattedids. Both outcomes
        // reach checklistNavigation, since handleSchedulesClick only forwards to it.
        lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Schedule item = (Schedule) parent.getAdapter().getItem(position);
                if (item.getSlottype() != null && item.getSlottype().equals("dailyanytime")) {
                    if (global.trakdDB.checkifreportsubmitted(item.getId(), Global.getCurrTimeFormat("dd-MM-yyyy"))) {
                        handleSchedulesClick(item);
                    } else {
                        checklistNavigation(item);
                    }
                } else if (formattedids.contains(item.getId())) {
                    handleSchedulesClick(item);
                } else {
                    checklistNavigation(item);
                }
            }
        });
    }

    /**
     * Forwards unchanged, so submitted and unsubmitted rows open the same scan flow.
     */
    private void handleSchedulesClick(Schedule item) {
        checklistNavigation(item);
    }

    /**
     * Two guards come first: a 0 from checkForAutomaticTime shows the time settings alert, and
     * showsubmit of "false" shows the expired toast. Either one returns before the tapped row is
     * stored.
     */
    private void checklistNavigation(Schedule item) {
        if (global.checkForAutomaticTime(this) == 0) {
            Global.showTimesettingsAlert(this, this);
            return;
        }
        if (showsubmit.equals("false")) {
            Toast.makeText(ScheduleLocations.this, String.format(ScheduleLocations.this.getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
            return;
        }
        selLocCode = item.getLocCode();
        locid = item.getLocId();
        Intent intent = new Intent(ScheduleLocations.this, BarcodeScannerActivity.class);
        startActivityForResult(intent, APPSCANQRCODE);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * -1 is Activity.RESULT_OK. Cancelled scans are ignored, and the stored location stays until
     * the next tap overwrites it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APPSCANQRCODE) {
            if (resultCode == -1) {
                String locCode = data.getStringExtra("locCode");
                processLocCode(locCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports foreground on every resume; onPause reports the matching background state.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Compares the scanned code with the one stored from the last tap, then opens NewChecklist
     * with the slot's values, the scanned code and the stored locid.
     */
    public void processLocCode(String loccode) {
        // The stored code must equal the whole scanned string. Every character in it is
        // compared literally.
        if (loccode != null && selLocCode != null && loccode.equals(selLocCode)) {
            Intent in = new Intent(this, NewChecklist.class);
            in.putExtra("scheduleId", selSchedule.getScheduleid());
            in.putExtra("slotId", selSchedule.getSlotid());
            in.putExtra("locationcode", loccode);
            in.putExtra("locationid", locid);
            in.putExtra("reportTypeId", selSchedule.getReporttypeid());
            in.putExtra("deptId", selSchedule.getDepartment());
            in.putExtra("locationChecklist", "yes");
            in.putExtra("schedulename", selSchedule.getSchedulename());
            in.putExtra("reportname", selSchedule.getReportname());
            // The time is compared as a string: "0" gives "anytime", while "3600" is turned into a
            // scheduledOn value by Global, for the previous day when isTwelveAM is "true".
            if (selSchedule.getTimeinseconds().equals("0")) {
                in.putExtra("scheduledOn", "anytime");
            } else {
                if (isTwelveAM.equals("true")) {
                    in.putExtra("scheduledOn", "" + Global.getPrevDayScheduledOn(selSchedule.getTimeinseconds()));
                } else {
                    in.putExtra("scheduledOn", "" + Global.getScheduledOn(selSchedule.getTimeinseconds()));
                }
            }
            in.putExtra("isTwelveAM", isTwelveAM);
            startActivity(in);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            // On a mismatch the dialog shows both codes, the expected one first and the scanned
            // one second; a null scan also lands here.
            global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode, loccode), this);
        }
    }

    /**
     * Must run before the views are styled in onCreate. The back icon, its surrounding layout and
     * the outer layout all close the screen; the icon plays the two animations in the opposite
     * order from the other two.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        // A tap on the outer layout also closes the screen.
        RelativeLayout ll_container = (RelativeLayout) findViewById(R.id.rellay);
        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
    }

    /**
     * Replaces the list and fills it off the UI thread, because each location needs its own
     * database lookup.
     */
    public void loadSlotLocations() {
        list_Schedules = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String locationidsfromSlots = global.trakdDB.getLocationidsfromSlots(selSchedule.getSlotid());
                if (locationidsfromSlots != null && locationidsfromSlots.length() > 0) {
                    // A stored value such as "4,7,9" gives three rows, one per location id, in
                    // stored order.
                    String[] split = locationidsfromSlots.split(",");
                    int length = split.length;
                    for (int j = 0; j < split.length; j++) {
                        String val = split[j];
                        HashMap<String, String> locationInfo = global.trakdDB.getLocationInfo(val);
                        final Schedule schedule = new Schedule();
                        schedule.setReportTypeId(selSchedule.getReporttypeid());
                        schedule.setScheduleId(selSchedule.getScheduleid());
                        schedule.setSlotId(selSchedule.getSlotid());

                        // Location id, code and name come from the location lookup; every other
                        // field is copied from the selected slot.
                        schedule.setLocId(locationInfo.get("locid"));
                        schedule.setLocCode(locationInfo.get("loccode"));
                        schedule.setLocName(locationInfo.get("locname"));

                        schedule.setDeptId(selSchedule.getDepartment());
                        schedule.setSlottype(selSchedule.getSlottype());
                        // A non-numeric or null time is stored as 0 rather than aborting the whole
                        // list.
                        try {
                            schedule.setTimeinseconds(Integer.parseInt(selSchedule.getTimeinseconds()));
                        } catch (Exception e) {
                            schedule.setTimeinseconds(0);
                        }
                        // The row id is a plain concatenation, so schedule "12", slot "3" and
                        // location "45" give "12345"; click handling and the adapter match on this
                        // value.
                        schedule.setId(selSchedule.getScheduleid() + selSchedule.getSlotid() + locationInfo.get("locid"));
                        list_Schedules.add(schedule);
                    }
                    // Views may only be touched on the UI thread, so the adapter and header texts
                    // are set from here once the list is complete.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setAlpha(0);
                            adapter = new ScheduleLocationAdapter(ScheduleLocations.this, list_Schedules, formattedids);
                            lv_locations.setAdapter(adapter);
                            tv_checklistname.setText(selSchedule.getReportname());
                            tv_scheduleTime.setText(selSchedule.getTag());
                            tv_secondHeader.setText(selSchedule.getSchedulename());
                        }
                    });
                } else {
                    // With no location ids the spinner is hidden and the list stays empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setAlpha(0);
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
