/*
 * Lists the schedule slots for one location, chosen by the "Locid" and "Loccode" intent extras,
 * and lets the user open a checklist for a slot. onCreate loads the slots from Global.trakdDB into
 * slotlist, unless the user type is siteadmin or viewer. It then posts mUpdateResults, which shows
 * either the empty message or a FilteredScheduleAdapter built on that same list. Each row is
 * filled by ViewHolder.loadData with a countdown or a submit label. Tapping a submit label runs
 * time-setting, location-permission, expiry and already-submitted checks before
 * ChecklistNavigation starts NewChecklist. The adapter reads rows both through getItem and
 * directly through slotlist, so the two must stay the same list.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class SchedulesLocFiltered extends AppCompatActivity {
    private Global global;
    private ListView lv_schedules;
    TextView tverror;
    ProgressBar mLoadingView;
    TextView title;
    Toolbar toolbar;
    FilteredScheduleAdapter adapter;
    String locid,loccode,dateSel;
    ArrayList<Schedule> list_Schedules;
    /**
     * Created while the activity is being built, so it is bound to that thread's looper and the
     * posted runnable runs there after onCreate returns.
     */
    final Handler mHandler = new Handler();
    JSONArray submittedArr;
    /**
     * Runs once after the slots are loaded: hides the spinner, then shows the empty-state text or
     * binds the list.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            mLoadingView.setAlpha(0.0f);
            if (slotlist.isEmpty()) {
                lv_schedules.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            } else {
                // The adapter gets slotlist itself, not a copy, so getItem(position) and
                // slotlist.get(position) in the adapter refer to the same slot.
                ArrayList<slotmodel> originalSchedules= slotlist;
                // Ids from Global.getReportIdSet mark slots as already submitted; the adapter
                // shows a badge for them and warns before a second submission.
                Set<String> formattedIdsofChecklists = Global.getReportIdSet();
                FilteredScheduleAdapter adapter = new FilteredScheduleAdapter(SchedulesLocFiltered.this, originalSchedules, formattedIdsofChecklists);
                lv_schedules.setAdapter(adapter);
                lv_schedules.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }          }
    };
    /**
     * Slots for this location, filled in onCreate; it stays null for siteadmin and viewer users,
     * whose screen never reads it.
     */
    ArrayList<Schedule> scheduleList;
    ArrayList<slotmodel> slotlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules_loc_filtered);
        toolbar = (Toolbar) findViewById(R.id.toolbar_schedulesfiltered);
        setSupportActionBar(toolbar);
        // The error text is set here to the location-specific message, and replaced with the
        // generic "no schedules" text when a list turns out empty or the user type gets no list.
        list_Schedules = new ArrayList<>();
        title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
        global = new Global(SchedulesLocFiltered.this);
        lv_schedules = (ListView) findViewById(R.id.lvfilteredschedules);
        tverror=(TextView)findViewById(R.id.tverror);
        tverror.setText(String.format(getResources().getString(R.string.NoSchedulesatthislocation), Global.globalization("Schedules"), Global.globalization("Location")));
        tverror.setTypeface(global.typefacebold);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) findViewById(R.id.progressBar2);
        title.setTypeface(global.typefacebold);
        Bundle extras = getIntent().getExtras();
        // Both extras are read without a null check on the bundle, so the activity must be started
        // with extras; loccode may be null, which changes the extras passed on for schedule type
        // "3".
        locid = extras.getString("Locid");
        loccode = extras.getString("Loccode");
        RelativeLayout rel_toolbarlistener =(RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rel_toolbarlistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // dateSel is the current time in Global.mobtimeFormat5; it is passed to the slot query and
        // also forms part of the preference key below.
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        mLoadingView.setAlpha(1.0f);
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        // The stored value is a JSON array string under a key of site id, "reportSubmitted" and
        // the formatted current time; the default "1" means nothing was stored, giving an empty
        // array.
        String reportSubmitted=Global.appPref.getString(global.getSiteId()+"reportSubmitted"+ Global.getCurrTimeFormat(Global.mobtimeFormat5),"1");
        // matches uses a regex over the whole string, so only the exact value "1" counts as
        // nothing stored; a parse failure is only printed and leaves submittedArr null.
        if(!reportSubmitted.matches("1")){
            try {
                submittedArr= new JSONArray(reportSubmitted);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            submittedArr= new JSONArray();
        }
        // siteadmin and viewer users get no slot list at all; the spinner is hidden and the
        // no-schedules text shown at once.
        if (global.loginPref.getString("usertype","").equals("siteadmin") || global.loginPref.getString("usertype","").equals("viewer")){
            mLoadingView.setAlpha(0.0f);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
        }
        else{
            slotlist = new ArrayList<>();
            // The query runs on the calling thread during onCreate and is given the current day,
            // week, date number, month, time in ms, nth day, day start in ms and week range from
            // Global, along with this location's id.
            slotlist=Global.trakdDB.getlocationFilteredSlots(dateSel,global.getSiteId(),Global.getCurrentDay(),Global.getCurrentWeek(),Global.getDateNumber(),Global.getCurrentMonth(),Global.getCurrTimeinMillisecs()+"",Global.getnthday(),locid,Global.getStartdaytimeinms(),Global.getDateRangeWeek());
            // Posting the result instead of running it directly defers the list binding until
            // after onCreate returns.
            mHandler.post(mUpdateResults);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with onPause this reports to Global whether the app is in the foreground.
        Global.setAppStateForeground(SchedulesLocFiltered.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(SchedulesLocFiltered.this);
    }



    /**
     * Splits milliseconds into whole hours and leftover minutes: 5,400,000 ms gives 1 hour and 90
     * minus 60 = 30 minutes, so "01 hrs 30 mins left". Seconds are dropped, and hours above 99
     * print with more digits.
     */
    public static String getDiffinHrsandMins(long millis) {
        return String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    }








    /**
     * Same split for seconds, used by the row countdown: 3725 s gives 1 hour and 62 minus 60 = 2
     * minutes, so "01 hrs 02 mins left".
     */
    public static String getDiffinHrsandMinsnew(long seconds) {
        return String.format("%02d hrs %02d mins left",
                TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds)));
    }


    @Override
    public void onBackPressed() {
        // finish comes before the transition override so that the left-to-right animation pairs
        // with closing this screen.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }



    /**
     * Request code that ties requestPermissionsforLocation to its branch in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION=78;
    /**
     * Called when Global.allowChecklistSubmissionnew refuses a submission; a grant does not resume
     * the tap, so the user has to tap the row again.
     */
    public void requestPermissionsforLocation(){
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    Toast.makeText(SchedulesLocFiltered.this,"Please allow permissions to submit your checklist.",Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }





    /**
     * Binds each slotmodel to a row_schedule_filtered view. Rows are recycled through a ViewHolder
     * stored as the view tag, so every bind must reset each visibility and style it may have
     * changed for an earlier slot.
     */
    public class FilteredScheduleAdapter extends ArrayAdapter<slotmodel> {
        Set<String> formattedid;
        private Context context;
        private List<ViewHolder> lstHolders;
        private LayoutInflater lf;
        private Handler mHandler = new Handler();
        public FilteredScheduleAdapter(Context context, List<slotmodel> objects, Set<String> formattedid) {
            super(context, 0, objects);
            this.context = context;
            lf = LayoutInflater.from(context);
            this.lstHolders = new ArrayList<>();
            // formattedid is the set of already-submitted ids; both the submitted badge and the
            // re-submit warning test slot ids against it.
            this.formattedid=formattedid;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;
            if (view == null) {

                holder = new ViewHolder();
                view = lf.inflate(R.layout.row_schedule_filtered, parent, false);
                holder.tvSchedule = (TextView) view.findViewById(R.id.tv_schedulename);
                holder.tvChecklist = (TextView) view.findViewById(R.id.tv_checklistname);
                holder.tvTimer = (TextView) view.findViewById(R.id.tv_timer);
                holder.tvtimerange = (TextView) view.findViewById(R.id.tvtimeRange);
                holder.ll_submitted = (LinearLayout) view.findViewById(R.id.layout_submitted);
                holder.ll_missed = (LinearLayout) view.findViewById(R.id.layout_missed);
                holder.ll_pending = (LinearLayout) view.findViewById(R.id.layout_pending);
                holder.ll_flag = (LinearLayout) view.findViewById(R.id.layout_flag);
                holder.ll_review = (LinearLayout) view.findViewById(R.id.layout_review);
                holder.im_tick=(ImageView)view.findViewById(R.id.im_tick);
                holder.im_submitted=(ImageView)view.findViewById(R.id.im_submitted);
                holder.tvlocs = (TextView) view.findViewById(R.id.tvlocs);

                holder.tv_flag = (TextView) view.findViewById(R.id.tvValueFlag);
                holder.tv_submitted = (TextView) view.findViewById(R.id.tvValueSubmitted);
                holder.tv_missed = (TextView) view.findViewById(R.id.tvValueMissed);
                holder.tv_pending = (TextView) view.findViewById(R.id.tvValuePending);
                holder.tv_review = (TextView) view.findViewById(R.id.tvValueReview);
                holder.rl_tick_close_layout= (RelativeLayout) view.findViewById(R.id.tick_close_layout);
                holder.im_close= (ImageView) view.findViewById(R.id.im_close);
                // Kept from the freshly inflated row so countdown rows can restore the original
                // background after the view was reused for a submit row.
                holder.defaultTimerBg = holder.tvTimer.getBackground();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both fonts are loaded from assets on every bind; a missing asset file fails here.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "FaktSoftPro-Bold.ttf");
            Typeface typeface1 = Typeface.createFromAsset(context.getAssets(), "FaktSoftPro-Light.ttf");
            holder.tvSchedule.setTypeface(typeface);
            holder.tvChecklist.setTypeface(typeface1);
            holder.tvtimerange.setTypeface(typeface1);
            holder.tvTimer.setTypeface(typeface1);
            holder.tvlocs.setTypeface(typeface1);
            // loadData always makes the timer visible, so the user-type checks below must run
            // after it to hide the timer where needed.
            holder.loadData(getItem(position),position);

            if (global.loginPref.getString("usertype","").equals("siteadmin") || global.loginPref.getString("usertype","").equals("viewer")){
                holder. tvTimer.setVisibility(View.INVISIBLE);
            }
            else if (global.loginPref.getString("usertype","").equals("siteadminfielduser")){
                // Field users see the timer only when the user has all-department access or the
                // department list holds the slot's department.
                HashMap<String, String> deparr = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(),global.loginPref.getString("userid",""));
                if (Global.containsDeptId(deparr.get("departments"), slotlist.get(position).getDepartment()) || deparr.get("alldeptaccess").toString().equals("true")) {
                    holder.tvTimer.setVisibility(View.VISIBLE);
                }
                 else {
                    holder.tvTimer.setVisibility(View.INVISIBLE);
                }
            }
            else if (global.loginPref.getString("usertype","").equals("fieldviewer")){
                  // fieldviewer users follow the same rule as siteadminfielduser: the timer shows
                  // for slots in their departments or when they have all-department access.
                  HashMap<String, String> deparr = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                  if (Global.containsDeptId(deparr.get("departments"), slotlist.get(position).getDepartment()) || deparr.get("alldeptaccess").toString().equals("true")) {
                      holder.tvTimer.setVisibility(View.VISIBLE);
                  }
                  else{
                      holder.tvTimer.setVisibility(View.INVISIBLE);
                  }
            }
            else{
                holder.tvTimer.setVisibility(View.VISIBLE);
            } final ViewHolder finalHolder = holder;
            holder.tvTimer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   // The action is chosen by the label text: a label containing "Submit" starts
                   // submission, while a countdown label opens the schedule time dialog for the
                   // slot's tag.
                   if (finalHolder.tvTimer.getText().toString().contains("Submit")){
                       Activity activity = (Activity) context;
                       // A result of 0 from checkForAutomaticTime blocks submission and shows the
                       // time-settings alert, so no submission starts while the device time
                       // setting fails this check.
                       if (global.checkForAutomaticTime(SchedulesLocFiltered.this)==0){
                           Global.showTimesettingsAlert(SchedulesLocFiltered.this,SchedulesLocFiltered.this);
                       }
                       else {
                           if (Global.allowChecklistSubmissionnew(getItem(position).getRecordLocation(), SchedulesLocFiltered.this)) {
                               // Schedule type "3" skips the expiry and already-submitted checks
                               // and opens NewChecklist directly, passing scheduletype "1" and the
                               // reopen flag but no slot id.
                               if(getItem(position).getScheduletype().equals("3")){
                                   Intent intent = new Intent(SchedulesLocFiltered.this, NewChecklist.class);
                                   intent.putExtra("locationcode", loccode);
                                   intent.putExtra("locationid",locid);
                                   intent.putExtra("scheduleId", getItem(position).getScheduleid());
                                   intent.putExtra("reportTypeId", getItem(position).getReporttypeid()+"");
                                   intent.putExtra("deptId", getItem(position).getDepartment());
                                   intent.putExtra("scheduletype","1");
                                   intent.putExtra("reOpen",getItem(position).getReopen());
                                   intent.putExtra("schedulename", getItem(position).getSchedulename());
                                   intent.putExtra("reportname", getItem(position).getReportname());
                                   intent.putExtra("scheduledOn", "");
                                   // The locationChecklist flag is added only when a location code
                                   // came in with the intent.
                                   if(loccode!= null ) {
                                       intent.putExtra("locationChecklist", "yes");
                                   }
                                   startActivity(intent);
                                   overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                               }
                               else{
                                   // "na" means no next-slot limit, so the slot can always be
                                   // opened; otherwise the value must parse as an int.
                                   if (getItem(position).getNextslotseconds().equals("na")) {
                                       handleSchedulesClick(getItem(position));
                                   } else {

                                       // A slot expires once the current time in seconds passes
                                       // its next slot start: with next slot 36000 and now 36100
                                       // the toast is shown and nothing opens.
                                       if (Global.getCurrentTimeinseconds() > Integer.parseInt(getItem(position).getNextslotseconds())) {
                                           Toast.makeText(SchedulesLocFiltered.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                       } else {
                                           handleSchedulesClick(getItem(position));
                                       }
                                   }
                               }

                           }
                           else {
                              requestPermissionsforLocation();
                           }
                       }
                       }else {
                       Global.ScheduleTimeDialog(context, getItem(position).getTag() + "", finalHolder.tvTimer.getText().toString());
                   }
                }
            });

            return view;


        }
        /**
         * If the slot id is already in the submitted set, a non-cancelable warning asks before
         * opening the checklist again; Cancel just closes the dialog, Submit continues to
         * ChecklistNavigation.
         */
        private void handleSchedulesClick(slotmodel schedule) {

            if(formattedid.contains(schedule.getId()) ) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SchedulesLocFiltered.this);
                builder.setCancelable(false);
                builder.setTitle("Warning!");
                builder.setMessage(String.format(getResources().getString(R.string.Thischecklisthasalreadybeensubmitted), Global.globalization("Checklist"), Global.globalization("Department")));
                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChecklistNavigation(schedule);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else{
                ChecklistNavigation(schedule);
            }
        }

        /**
         * Opens NewChecklist for a timed or adhoc slot with its schedule, slot, report type,
         * department and names, plus this screen's location code and id.
         */
        void ChecklistNavigation(slotmodel sched) {
            Intent intent = new Intent(SchedulesLocFiltered.this, NewChecklist.class);
            intent.putExtra("scheduleId", sched.getScheduleid());
            intent.putExtra("slotId", sched.getSlotid());
            intent.putExtra("reportTypeId", sched.getReporttypeid());
            intent.putExtra("deptId",sched.getDepartment());
            intent.putExtra("schedulename", sched.getSchedulename());
            intent.putExtra("reportname", sched.getReportname());
            // A time of "0" sends an empty scheduledOn; any other value is turned into a date
            // string by Global.getScheduledOn.
            if(sched.getTimeinseconds().equals("0") ){
                intent.putExtra("scheduledOn", "");
            }
            else{
                intent.putExtra("scheduledOn","" + Global.getScheduledOn(sched.getTimeinseconds()));
            }

            intent.putExtra("locationcode", loccode);
            intent.putExtra("locationid", locid);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }

        /**
         * Caches the row's views so a recycled row is bound without repeated findViewById calls.
         */
        private class ViewHolder {
            public Schedule mprevSchedule, mSchedule;
            public TextView tvSchedule,tvtimerange;
            public TextView tvChecklist;
            public TextView tvlocs;
            public TextView tvTimer,tv_flag,tv_review,tv_submitted,tv_missed, tv_pending;
            public LinearLayout ll_submitted,ll_missed, ll_pending,ll_flag, ll_review;
            public ImageView  im_tick, im_close, im_submitted;
            public  RelativeLayout rl_tick_close_layout;
            public Drawable defaultTimerBg;

            /**
             * Fills one row from a slot: submitted badge, group header, names and timer label. The
             * extra count layouts and the tick/close layout are always hidden here.
             */
            public void loadData(slotmodel tmpSchedule,final int position) {
                rl_tick_close_layout.setVisibility(View.GONE);
                if(formattedid.contains(tmpSchedule.getId()) ){
                    im_submitted.setVisibility(View.VISIBLE);
                }
                else{
                    im_submitted.setVisibility(View.GONE);
                }
                // Adhoc slots share one header, shown only on the first row of a run of Adhoc
                // slots: with tags Today, Adhoc, Adhoc the header shows at position 1 and is
                // hidden at position 2.
                if (tmpSchedule.getTag().equals("Adhoc")){
                    if (position==0){
                        tvtimerange.setVisibility(View.VISIBLE);
                        tvtimerange.setText(String.format(getResources().getString(R.string.adhocChecklists),Global.globalization("Checklists")));
                    }
                    else{
                        if (slotlist.get(position-1).getTag().equals("Adhoc")){
                            tvtimerange.setVisibility(View.GONE);
                        }
                        else{
                            tvtimerange.setVisibility(View.VISIBLE);
                            tvtimerange.setText(String.format(getResources().getString(R.string.adhocChecklists),Global.globalization("Checklists")));
                        }
                    }


                }else{
                    // Non-adhoc rows always show a header with their tag, translated by returnTag
                    // where a localized string exists.
                    returnTag(tmpSchedule.getTag(), tvtimerange);
                    tvtimerange.setVisibility(View.VISIBLE);
                }
                if (tmpSchedule.getReportname()!= null){
                    tvChecklist.setText(tmpSchedule.getReportname());
                    tvChecklist.setVisibility(View.VISIBLE);
                }
                else{
                    tvChecklist.setVisibility(View.GONE);
                }
                if (tmpSchedule.getSchedulename()!= null){
                    tvSchedule.setText(tmpSchedule.getSchedulename());
                    tvSchedule.setVisibility(View.VISIBLE);
                }
                tvTimer.setVisibility(View.VISIBLE);
                if (tmpSchedule.getTag().equals("Adhoc")){
                    tvTimer.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                }
                else {
                    // The slot time must parse as an int of seconds, comparable with
                    // Global.getCurrentTimeinseconds.
                    int scheduledtimeinseconds= Integer.parseInt(tmpSchedule.getTimeinseconds());
                    int currtimeinseconds=Global.getCurrentTimeinseconds();
                    int diff=scheduledtimeinseconds-currtimeinseconds;
                    // Once the scheduled time is reached the row offers submission with the curved
                    // white background; before that it shows the time left, e.g. scheduled 36000
                    // and now 30600 gives diff 5400, "01 hrs 30 mins left".
                    if (scheduledtimeinseconds<=currtimeinseconds){
                            tvTimer.setText( String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                            tvTimer.setTextColor(getResources().getColor(android.R.color.black));
                            // setBackground exists only from Jelly Bean on; older versions use the
                            // older setBackgroundDrawable with the same drawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tvTimer.setBackground(getResources().getDrawable(R.drawable.white_filled_curved_black));
                            } else {
                                tvTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_filled_curved_black));
                            }
                     }
                    else {
                        tvTimer.setTextColor(Color.parseColor("#000000"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tvTimer.setBackground(defaultTimerBg);
                        } else {
                            tvTimer.setBackgroundDrawable(defaultTimerBg);
                        }
                        tvTimer.setText(getDiffinHrsandMinsnew(diff));
                    }
                }
                ll_submitted.setVisibility(View.GONE);
                ll_missed.setVisibility(View.GONE);
                ll_flag.setVisibility(View.GONE);

                ll_pending.setVisibility(View.GONE);
                ll_review.setVisibility(View.GONE);
            }
        }


    }
    /**
     * Maps the three known tags "Today", "This Month" and "This Week" to localized strings; any
     * other tag is shown as it is.
     */
    void returnTag(String tag,TextView tvtag){
        if (tag!= null && tag.equals("Today")){
            tvtag.setText(getResources().getString(R.string.Today));
        }
        else if(tag.equals("This Month")){
            tvtag.setText(getResources().getString(R.string.ThisMonth));
        }
        else if(tag.equals("This Week")){
            tvtag.setText(getResources().getString(R.string.Thisweek));
        }
        else
        {
            tvtag.setText(tag);
        }
    }
}
