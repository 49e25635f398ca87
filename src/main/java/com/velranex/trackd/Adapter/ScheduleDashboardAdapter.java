/*
 * Builds one summary row per schedule for a chosen day, showing the schedule and checklist names,
 * the location count, times per day, and counters for submitted, flagged, pending and missed
 * slots. The constructor calls checkdatestatus once to label the chosen dd-MM-yyyy date as
 * currentday, past or future. getView uses that label to decide which counters appear and how
 * pending is reported. Ad hoc schedules take their flag and submission counts from the database
 * through Global instead of from the slot.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleDashboardAdapter extends BaseAdapter {


    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<slotmodel> schedules;
    Global global;
    /**
     * Selected day as dd-MM-yyyy text. It is read only when the constructor runs checkdatestatus.
     */
    String dateselected;
    /**
     * Set once by checkdatestatus to currentday, past or future.
     */
    String daystatus;

    public ScheduleDashboardAdapter(Activity activity, ArrayList<slotmodel> schedules, String dateselected) {
        this.activity = activity;
        this.schedules = schedules;
        global = new Global(activity);
        this.dateselected = dateselected;

        checkdatestatus();

    }


    /**
     * Today is recognised by comparing the text with today's formatted date, and that check must
     * come first. The parsed date is the start of its day, so today's date would otherwise fall
     * before now and count as past. Any earlier day is past and any later day is future. If
     * parsing fails, the stack trace is printed and a new Date taken at the start of this method
     * is kept as the comparison point.
     */
    void checkdatestatus() {
        Date dateselected = new Date();
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateselected = sdf3.parse(this.dateselected);
        } catch (ParseException pE) {
            pE.printStackTrace();

        }
        String currentday = Global.getCurrTimeFormat("dd-MM-yyyy");
        if (this.dateselected.equals(currentday)) {
            daystatus = "currentday";
        } else if (Global.getCurrTimeinMillisecs() > dateselected.getTime()) {
            daystatus = "past";
        } else {
            daystatus = "future";
        }
    }


    public int getCount() {

        return schedules.size();
    }

    public Object getItem(int position) {
        return schedules.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call looks up the child views again and loads both fonts from assets, since no holder
     * is kept; a recycled view only saves the inflation. The layout is inflated with a null
     * parent, so the root's layout parameters from the XML are not applied.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rf = convertView;
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            rf = inflater.inflate(R.layout.row_firstlayer_schedules, null);
        Typeface bold = Typeface
                .createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        Typeface light = Typeface
                .createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");
        TextView tv_schedulename = (TextView) rf
                .findViewById(R.id.tv_schedulename);
        TextView tv_checklistname = (TextView) rf
                .findViewById(R.id.tv_checklistname);
        TextView tv_locations = (TextView) rf.findViewById(R.id.tv_locations);
        TextView tvtimes = (TextView) rf.findViewById(R.id.tvtimes);


        LinearLayout layout_submitted = rf.findViewById(R.id.layout_submitted);
        LinearLayout layout_missed = rf.findViewById(R.id.layout_missed);
        LinearLayout layout_pending = rf.findViewById(R.id.layout_pending);
        LinearLayout layout_flag = rf.findViewById(R.id.layout_flag);
        LinearLayout ll_location = rf.findViewById(R.id.ll_location);
        LinearLayout ll_rimer = rf.findViewById(R.id.ll_Timer);

        TextView tvValueFlag = rf.findViewById(R.id.tvValueFlag);
        TextView tvValueSubmitted = rf.findViewById(R.id.tvValueSubmitted);
        TextView tvValueMissed = rf.findViewById(R.id.tvValueMissed);
        TextView tvValuePending = rf.findViewById(R.id.tvValuePending);

        tv_schedulename.setTypeface(bold);
        tv_checklistname.setTypeface(light);
        tv_locations.setTypeface(light);
        tvtimes.setTypeface(light);
        tvValueSubmitted.setTypeface(light);
        tvValueFlag.setTypeface(light);
        tvValuePending.setTypeface(light);
        tvValueMissed.setTypeface(light);

        slotmodel schedule = schedules.get(position);
        tv_checklistname.setText(schedule.getReportname());
        tv_schedulename
                .setText(schedule.getSchedulename());
        // A count of zero shows 0 without changing ll_location's visibility; any other count makes
        // the location line visible.
        if (schedule.getSchDashLocationscount() == 0) {
            tv_locations.setText(0 + " " + String.format(activity.getResources().getString(R.string.LocationsGlobal), Global.globalization("Locations")));
        } else {
            schedule.getSchDashLocationscount();
            ll_location.setVisibility(View.VISIBLE);
            tv_locations.setText(schedule.getSchDashLocationscount() + " " + String.format(activity.getResources().getString(R.string.LocationsGlobal), Global.globalization("Locations")));
        }
        // Only non-adhoc schedules show the times-per-day line.
        if (!schedule.getSlottype().equals("adhoc")) {
            ll_rimer.setVisibility(View.VISIBLE);
            tvtimes.setText(schedule.getTimes() + " " + activity.getResources().getString(R.string.times));

        } else {
            ll_rimer.setVisibility(View.GONE);

        }
        layout_submitted.setVisibility(View.VISIBLE);
        layout_flag.setVisibility(View.VISIBLE);
        // Ad hoc rows end with pending INVISIBLE, keeping its space, and missed GONE, since GONE
        // is the last visibility set. Their flag and submitted counts are read from trakdDB by
        // schedule id rather than from the slot's dashboard counters.
        if (schedule.getSlottype().equals("adhoc")) {
            layout_pending.setVisibility(View.INVISIBLE);
            layout_missed.setVisibility(View.INVISIBLE);
            layout_missed.setVisibility(View.GONE);
            tvValueFlag.setText(global.trakdDB.getAdhocflagscount(schedule.getScheduleid()) + " " + Global.globalization("Flags"));
            tvValueSubmitted.setText(global.trakdDB.getAdhoccount(schedule.getScheduleid()) + " " + activity.getResources().getString(R.string.Submitted));

        } else {
            // Today and future days show the four stored counters as they are.
            if (daystatus.equals("currentday") || daystatus.equals("future")) {
                layout_pending.setVisibility(View.VISIBLE);
                tvValuePending.setText((schedule.getSchDashPendingcount()) + " " + activity.getResources().getString(R.string.Pending));
                layout_missed.setVisibility(View.VISIBLE);
                tvValueMissed.setText(schedule.getSchDashmissedcount() + " " + activity.getResources().getString(R.string.Missed));
                tvValueSubmitted.setText(schedule.getSchDashsubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
                tvValueFlag.setText(schedule.getSchDashFlagscount() + " " + Global.globalization("Flags"));
            } else if (daystatus.equals("past")) {
                layout_pending.setVisibility(View.VISIBLE);
                layout_missed.setVisibility(View.VISIBLE);
                // On a past day, a dailyanytime schedule shows its pending count under Missed.
                // With a pending count of 3, the row reads 3 Missed and 0 Pending, and the stored
                // missed count is not shown.
                if (schedule.getSlottype().equals("dailyanytime")) {
                    tvValueMissed.setText((schedule.getSchDashPendingcount()) + " " + activity.getResources().getString(R.string.Missed));
                    tvValuePending.setText(0 + " " + activity.getResources().getString(R.string.Pending));
                } else {
                    tvValuePending.setText((schedule.getSchDashPendingcount()) + " " + activity.getResources().getString(R.string.Pending));
                    tvValueMissed.setText(schedule.getSchDashmissedcount() + " " + activity.getResources().getString(R.string.Missed));
                }
                tvValueSubmitted.setText(schedule.getSchDashsubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
                tvValueFlag.setText(schedule.getSchDashFlagscount() + " " + Global.globalization("Flags"));
            }
        }

        return rf;
    }
}
