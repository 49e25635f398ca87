/*
 * Shows the details of one stored schedule on a read-only screen. onCreate styles the views and
 * reads the "scheduleId" extra, then sets up the toolbar before loading. loadNonAdhocSchedules
 * reads the schedule row and its report type from global.trakdDB and parses the row's JSON.
 * loadScheduleInfo then fills the name, description and department, and hands the locations and
 * slots arrays to loadSchLocations and loadSlots. Those two inflate one row view per entry into
 * their LinearLayouts, and loadSlots also picks the plan header from "scheduleType". Global
 * supplies typefaces, translated terms, database access and foreground/background tracking.
 */
package com.velranex.trackd.Schedules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class Scheduleinfo extends AppCompatActivity {
    /**
     * View references filled in onCreate; tv_menuselected is the exception and is only assigned in
     * setupToolbar, so any code using it must run after that call.
     */
    TextView tv_checklistHeader, tv_checklistname, tv_menuselected, tv_locationheader, tv_helpinfo, tv_secondHeader, tv_deptHeader, tv_schPlanHeader, tv_deptname, tvscheduleSkipHeader;
    private Toolbar toolbar;
    private ImageView imback;
    Global global;
    /**
     * Containers that receive inflated rows: ll_loc gets one row per location and ll_slots one row
     * per slot; ll_skip is always hidden once a schedule loads.
     */
    LinearLayout ll_loc, ll_skip, ll_slots;
    /**
     * Id of the schedule to show, taken from the launching intent; it stays null if the extra is
     * absent.
     */
    String schId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        global = new Global(this);
        tv_checklistHeader = (TextView) findViewById(R.id.tvchecklistHeader);
        tv_checklistname = (TextView) findViewById(R.id.checklistName);
        tv_locationheader = (TextView) findViewById(R.id.tvlocationHeader);
        tv_secondHeader = (TextView) findViewById(R.id.secondHeader);
        ll_loc = (LinearLayout) findViewById(R.id.ll_loc);
        ll_skip = (LinearLayout) findViewById(R.id.ll_skip);
        ll_slots = (LinearLayout) findViewById(R.id.ll_slots);
        tv_deptHeader = (TextView) findViewById(R.id.tvdeptHeader);
        tv_deptname = (TextView) findViewById(R.id.deptName);
        tv_schPlanHeader = (TextView) findViewById(R.id.tvschedulePlanHeader);
        tvscheduleSkipHeader = (TextView) findViewById(R.id.tvscheduleSkipHeader);
        tv_helpinfo = (TextView) findViewById(R.id.tv_helptext);
        // Placeholder text, kept if no schedule is found or its JSON fails to parse.
        tv_helpinfo.setText(getResources().getString(R.string.nodescription));

        tv_helpinfo.setTypeface(global.typefaceitalic);
        tv_checklistHeader.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_locationheader.setTypeface(global.typefacebold);
        tv_deptHeader.setTypeface(global.typefacebold);
        tv_deptname.setTypeface(global.typeface);
        tv_schPlanHeader.setTypeface(global.typefacebold);
        tvscheduleSkipHeader.setTypeface(global.typefacebold);
        tv_secondHeader.setTypeface(global.typefacebold);

        // Headers insert a translated term from Global.globalization into a format string; the
        // location header inserts the fixed word "Locations" instead.
        tv_checklistHeader.setText(String.format(getResources().getString(R.string.CHECKLISTASSIGNED), Global.globalization("CHECKLIST")));
        tv_locationheader.setText(String.format(getResources().getString(R.string.LOCATIONSASSIGNED), "Locations"));
        tv_deptHeader.setText(String.format(getResources().getString(R.string.DEPARTMENTASSIGNED), Global.globalization("departments")));
        tvscheduleSkipHeader.setText(String.format(getResources().getString(R.string.ScheduleSkipson), Global.globalization("Schedule")));

        Bundle bundle = getIntent().getExtras();
        // Only overwrites schId when the extra is present, so a missing id leaves the field null
        // for the lookup below.
        if (bundle.getString("scheduleId") != null) {
            schId = bundle.getString("scheduleId");
        }
        // Must run before loadNonAdhocSchedules, because loadScheduleInfo writes to
        // tv_menuselected, which setupToolbar is the only place to assign.
        setupToolbar();
        loadNonAdhocSchedules();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the visibility change to Global in both directions, so onResume and onPause have
        // to stay paired.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
        // The back icon and the surrounding toolbar layout both close the screen with the same
        // exit animation.
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);


            }
        });
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rellay);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });
        tv_menuselected.setTypeface(global.typeface);
    }


    /**
     * Looks up the schedule row for schId and resolves its "reportTypeId" to a report type name
     * shown as the checklist name. The row's "scheduleobj" text is parsed as JSON and passed on.
     * If the row is null nothing is drawn, and a JSONException is only logged, so either way the
     * screen keeps its default texts.
     */
    public void loadNonAdhocSchedules() {
        org.json.JSONObject schjsonObject = new org.json.JSONObject();
        String typename;
        HashMap<String, String> hashMap=new HashMap<>();
        hashMap = global.trakdDB.getschedulebyId(schId);
        if (hashMap != null) {
            try {
                HashMap<String, String> map = new HashMap<>();
                // The "" + prefix turns the stored value into a string, and a missing id becomes
                // the text "null", before it is passed to the lookup.
                map = global.trakdDB.getreporttype("" + hashMap.get("reportTypeId"));
                typename = map.get("name");
                schjsonObject = new org.json.JSONObject("" + hashMap.get("scheduleobj"));
                loadScheduleInfo(schjsonObject, typename);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Fills every section from the parsed schedule object. optString returns "" for an absent key,
     * so a missing description falls back to the nodescription text. The skip section is hidden
     * unconditionally at the end.
     */
    public void loadScheduleInfo(org.json.JSONObject dataobj, String typename) {

        tv_checklistname.setText(typename);

        String scheduleName = dataobj.optString("name");
        String scheduleDesc = dataobj.optString("description");
        if (scheduleDesc != null && scheduleDesc.length() > 0) {
            tv_helpinfo.setText(scheduleDesc);
        } else {
            tv_helpinfo.setText(getResources().getString(R.string.nodescription));
        }
        String modstr = getResources().getString(R.string.ScheduleInformationof);
        tv_menuselected.setText(String.format(modstr, Global.globalization("Schedule")));

        tv_secondHeader.setText(scheduleName);
        org.json.JSONArray slots = dataobj.optJSONArray("slots");
        org.json.JSONArray locations = dataobj.optJSONArray("locations");
        org.json.JSONArray departments = dataobj.optJSONArray("departments");
        // Only the first department id is used. If the array is empty, getString(0) throws, the
        // exception is logged, and deptId stays null.
        String deptId = null;
        if (departments != null)
            try {
                deptId = departments.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        String deptname = global.trakdDB.getDepartmentname(deptId);
        // A null name leaves tv_deptname with whatever text the layout gives it.
        if (deptname != null) {
            tv_deptname.setText(deptname);
        }

        loadSchLocations(locations);
        loadSlots(slots, dataobj);
        tvscheduleSkipHeader.setVisibility(View.GONE);
        ll_skip.setVisibility(View.GONE);
    }

    /**
     * Treats each array entry as a location id, looks it up, and shows the "locname" of the first
     * returned row in one inflated row view. A null or empty array hides both the list and its
     * header.
     */
    public void loadSchLocations(org.json.JSONArray locations) {
        if (locations != null && locations.length() > 0) {

            LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < locations.length(); i++) {
                // Inflated with no parent, so the row's own layout params only take effect when
                // addView attaches it to ll_loc.
                View viewLoc = (LinearLayout) lInflater.inflate(R.layout.row_scheduleinfo_location, null);
                ArrayList<HashMap<String, String>> getlocdatabyId = new ArrayList<HashMap<String, String>>();
                try {
                    getlocdatabyId = global.trakdDB.getLocationById(locations.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                org.json.JSONObject selectedloc = new org.json.JSONObject();
                selectedloc = locations.optJSONObject(i);
                TextView text = (TextView) viewLoc.findViewById(R.id.tvlov);
                text.setText(getlocdatabyId.get(0).get("locname") + "");
                text.setTypeface(global.typeface);
                ll_loc.addView(viewLoc);
            }
        } else {
            ll_loc.setVisibility(View.GONE);
            tv_locationheader.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each slot into a line of text according to "scheduleType", using "1" for daily, "2"
     * for weekly, "4" for monthly and "5" for one time, then sets the plan header. matches() here
     * compares against plain digit patterns, so it behaves like a whole-string equality test. A
     * slot whose codes fit no branch still gets a row view, showing the layout's default text.
     */
    public void loadSlots(org.json.JSONArray slots, org.json.JSONObject dataobj) {
        // Indexed by the "day" code, with 0 for Sunday through 6 for Saturday. The monthly branch
        // uses it for its day-name lookup, for example "3" giving Wednesday.
        ArrayList<String> daysList = new ArrayList<>();
        daysList.add(getResources().getString(R.string.Sunday));
        daysList.add(getResources().getString(R.string.Monday));
        daysList.add(getResources().getString(R.string.Tuesday));
        daysList.add(getResources().getString(R.string.Wednesday));
        daysList.add(getResources().getString(R.string.Thursday));
        daysList.add(getResources().getString(R.string.Friday));
        daysList.add(getResources().getString(R.string.Saturday));
        if (slots != null && slots.length() > 0) {
            LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < slots.length(); i++) {
                View viewslot = (LinearLayout) lInflater.inflate(R.layout.row_scheduleinfo_time, null);
                org.json.JSONObject selectedloc = new org.json.JSONObject();
                selectedloc = slots.optJSONObject(i);
                TextView text = (TextView) viewslot.findViewById(R.id.tvlov);
                text.setTypeface(global.typeface);
                // Weekly: an empty "day" means any time in the week. Otherwise the day name is
                // followed by " - " and "timeStr", or by "Anytime" when no time is given. For
                // example, day "1" with timeStr "09:00" gives Monday - 09:00. A day code outside
                // 0–6 sets no text.
                if (dataobj.optString("scheduleType").matches("2")) {
                    if (selectedloc.optString("day").isEmpty()) {
                        text.setText(getResources().getString(R.string.anytimethisweek));
                    } else if (selectedloc.optString("day").matches("0")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Sunday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Sunday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("1")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Monday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Monday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("2")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Tuesday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Tuesday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("3")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Wednesday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Wednesday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("4")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Thursday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Thursday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("5")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Friday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Friday) + " - " + selectedloc.optString("timeStr"));
                        }
                    } else if (selectedloc.optString("day").matches("6")) {
                        if (selectedloc.optString("timeStr").isEmpty()) {
                            text.setText(getResources().getString(R.string.Saturday) + " - Anytime");
                        } else {
                            text.setText(getResources().getString(R.string.Saturday) + " - " + selectedloc.optString("timeStr"));
                        }
                    }
                } else if (dataobj.optString("scheduleType").matches("4")) {
                    // Monthly, by "schedulePlan". Plan 1 shows a date of every month, with the
                    // whole day or a time. Plan 2 shows the nth weekday, so nthTime "2" with day
                    // "5" reads 2 + weekof text + Friday. Plan 4 shows the nthWeek value followed
                    // by " Week".
                    if (dataobj.optString("schedulePlan").matches("1")) {
                        if (selectedloc.optString("timeStr").matches("")) {
                            text.setText(selectedloc.optString("date") + getResources().getString(R.string.ofeverymonthwholeday));
                        } else {
                            text.setText(selectedloc.optString("date") + getResources().getString(R.string.ofeverymonth) + selectedloc.optString("timeStr"));
                        }
                    } else if (dataobj.optString("schedulePlan").matches("2")) {
                        if (selectedloc.optString("timeStr").matches("")) {
                            // Integer.parseInt on "day" throws NumberFormatException if the value
                            // is empty or not a number, and an index outside 0–6 throws from
                            // daysList.get. Neither exception is caught here.
                            text.setText(selectedloc.optString("nthTime") + getResources().getString(R.string.weekof) + daysList.get(Integer.parseInt(selectedloc.optString("day"))) + " - Whole Day");

                        } else
                            text.setText(selectedloc.optString("nthTime") + getResources().getString(R.string.weekof) + daysList.get(Integer.parseInt(selectedloc.optString("day"))) + " - " + selectedloc.optString("timeStr"));
                    } else if (dataobj.optString("schedulePlan").matches("4")) {
                        text.setText(selectedloc.optString("nthWeek") + " Week");

                    }
                } else if (dataobj.optString("scheduleType").matches("1")) {
                    // Daily: "anytime today" only when both "timeStr" and "time" are empty. If
                    // only "time" is set, the empty "timeStr" is shown.
                    if (selectedloc.optString("timeStr").isEmpty() && selectedloc.optString("time").isEmpty()) {
                        text.setText(getResources().getString(R.string.anytimetoday));
                    } else {
                        text.setText(selectedloc.optString("timeStr"));
                    }

                } else if (dataobj.optString("scheduleType").matches("5")) {
                    // One time: the "slotOn" value followed by either "Anytime" or the time text.
                    if (selectedloc.optString("timeStr").matches("")) {
                        text.setText(selectedloc.optString("slotOn") + " Anytime");
                    } else {
                        text.setText(selectedloc.optString("slotOn") + " " + selectedloc.optString("timeStr"));
                    }

                }
                ll_slots.addView(viewslot);
            }
        } else {
            // With no slots the list is hidden, but the plan header is still set below.
            ll_slots.setVisibility(View.GONE);
        }


        if (dataobj.optString("scheduleType").matches("1")) {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANDaily), Global.globalization("Schedule")));
        } else if (dataobj.optString("scheduleType").matches("2")) {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANWeekly), Global.globalization("Schedule")));
        } else if (dataobj.optString("scheduleType").matches("4")) {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANmonthly), Global.globalization("Schedule")));
        } else if (dataobj.optString("scheduleType").matches("3")) {
            // Ad hoc schedules hide the slot list even when slots exist, since this branch runs
            // after the rows are added.
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANAdhocChecklist),Global.globalization("Schedule")));
            ll_slots.setVisibility(View.GONE);
        }else if (dataobj.optString("scheduleType").matches("5")) {
            // One-time schedules reuse the monthly header format with the literal "One Time" in
            // place of the translated term. Any unlisted type leaves the header text unchanged.
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANmonthly),"One Time"));

        }
    }
}
