/*
 * Shows today's checklist slots for the signed-in user and sends a tap on a slot's timer button to
 * the right submission screen. onCreate loads the slots from the local database once, then posts a
 * runnable that either shows an empty message or binds the list to FilteredScheduleAdapter. For
 * each row, ViewHolder.loadData fills the labels, the submitted icon and the timer text from the
 * slot. getView then applies role rules to the timer's visibility and attaches its click handler.
 * The handler checks automatic time and location permission before choosing between the ad hoc,
 * location, draft and plain checklist screens; location scans come back through onActivityResult
 * to processChecklists.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;
import com.velranex.trackd.Support.Utills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllSchedulestoSubmit extends AppCompatActivity {
    private ListView lv_schedules;
    Toolbar toolbar;
    ArrayList<Schedule> scheduleList;
    /**
     * Today's slots from the database. The adapter holds this same list object, so loadData can
     * index it by row position to check the previous row's tag.
     */
    ArrayList<slotmodel> slotlist;
    TextView tverror, title;
    Timer autoUpdate;
    private Global global;
    private ProgressBar mLoadingView;
    String dateSel;
    ArrayList<Location> locreports = new ArrayList<>();
    Schedule scheduleinfo;
    private ArrayList<HashMap<String, String>> onlineRepDataList;
    private ArrayList<HashMap<String, String>> offlineRepDataList;
    /**
     * Report ids read once in onCreate. loadData shows the submitted icon for a row when its slot
     * id is in this set.
     */
    Set<String> formattedids;
    JSONArray submittedArr;
    /**
     * Null until processChecklists stores a scanned code. The type 3 no-location branch forwards
     * it and adds locationChecklist only when it is non-null.
     */
    String locationcode;
    Set<String> set= new HashSet<>();
    ArrayList<Schedule> list_Schedules;
    ArrayList<Schedule> list_SchedulesAnytime;
    ArrayList<Schedule> list_SchedulesAdhoc;
    /**
     * Created with the activity, so posted runnables run on the main thread. onPause clears its
     * queue, so a render still pending at that point is dropped.
     */
    final Handler mHandler = new Handler();
    /**
     * Request code that onRequestPermissionsResult matches to decide whether to warn about denied
     * location access.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;
    /**
     * Request code that onActivityResult matches before it hands the returned locCode extra to
     * processChecklists.
     */
    public static int SCANCODEFORCHECKLIST=986;
    /**
     * Hides the loading bar and shows either the empty-state message or the populated list, never
     * both. It runs from the handler queue after onCreate has filled slotlist.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            mLoadingView.setAlpha(0);
            if (slotlist.isEmpty()) {
                lv_schedules.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            } else {
                // temp is the same object as slotlist, not a copy, which keeps adapter positions
                // and slotlist indexes aligned for loadData.
                ArrayList<slotmodel> temp = slotlist;
                FilteredScheduleAdapter adapter = new FilteredScheduleAdapter(AllSchedulestoSubmit.this, temp);
                lv_schedules.setAdapter(adapter);
                lv_schedules.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_schedulesto_submit);
        toolbar = findViewById(R.id.toolbar_allschedules);
        setSupportActionBar(toolbar);
        list_Schedules=new ArrayList<>();
        list_SchedulesAnytime=new ArrayList<>();
        list_SchedulesAdhoc=new ArrayList<>();
        title = findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
        global = new Global(AllSchedulestoSubmit.this);
        lv_schedules = findViewById(R.id.lvalldschedules);
        tverror = findViewById(R.id.tverror);
        tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
        tverror.setTypeface(global.typefacebold);
        mLoadingView = findViewById(R.id.progressBar2);
        title.setTypeface(global.typefacebold);
        // Today's date in the Global format; it is the date key handed to the slot query below.
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        RelativeLayout backpress=toolbar.findViewById(R.id.rellaylistener);
        backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Read once here. Rows are not re-marked if the set is replaced later, because the field
        // is not reassigned.
        formattedids = Global.getReportIdSet();
        // Site admins and viewers never get slots loaded. They see only the empty message, and
        // slotlist stays null for them.
        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            mLoadingView.setVisibility(View.GONE);
        } else {
            slotlist = new ArrayList<>();
            // Each date helper describes the current moment from a different angle: day, week,
            // date number, month, millis, nth day, day start and week range. The query can then
            // match daily, weekly, monthly and ranged schedules in one call.
            slotlist = Global.trakdDB.getAllSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(),
                    Global.getCurrentMonth(), Global.getCurrTimeinMillisecs() + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());
            // Posted rather than run directly, so the first render happens after onCreate returns.
            mHandler.post(mUpdateResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the app-wide foreground or background state in step with this screen; onPause
        // reverses it.
        Global.setAppStateForeground(AllSchedulestoSubmit.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        Global.setAppStateBackground(AllSchedulestoSubmit.this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Overrides the default exit animation with the left-to-right pair used across these
        // screens.
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }

    /**
     * Input is in seconds. For example, 5400 gives toHours 1 and toMinutes 90 % 60 = 30, so the
     * result is "01 hrs 30 mins left".
     */
    public static String getDiffinHrsandMinsnew(long seconds) {
        return String.format("%02d hrs %02d mins left", TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1)

        );
    }

    /**
     * Same output as the method above, but the input is in milliseconds. For example, 5,400,000
     * also gives "01 hrs 30 mins left".
     */
    public static String getDiffinHrsandMins(long job_seconds) {
        return String.format("%02d hrs %02d mins left", TimeUnit.MILLISECONDS.toHours(job_seconds),
                TimeUnit.MILLISECONDS.toMinutes(job_seconds) % TimeUnit.HOURS.toMinutes(1)
        );
    }

    /**
     * Row adapter over slotmodel items. Each row holds a countdown or submit button whose click
     * decides which checklist screen opens.
     */
    public class FilteredScheduleAdapter extends ArrayAdapter<slotmodel> {
        private Context context;
        private LayoutInflater lf;
        private Handler mHandler = new Handler();
        private List<ViewHolder> lstHolders;

        public FilteredScheduleAdapter(Context context, List<slotmodel> objects) {
            super(context, 0, objects);
            this.context = context;
            lf = LayoutInflater.from(context);
            lstHolders = new ArrayList<ViewHolder>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every field set in loadData must be reset for each slot.
            // Otherwise a reused view keeps the previous slot's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = lf.inflate(R.layout.row_schedule_filtered, parent, false);
                holder.tvSchedule = (TextView) convertView.findViewById(R.id.tv_schedulename);
                holder.tvChecklist = (TextView) convertView.findViewById(R.id.tv_checklistname);
                holder.tvTimer = (TextView) convertView.findViewById(R.id.tv_timer);
                // The layout's original timer drawable is saved at inflation, so a recycled row
                // that once showed the submit style can get its countdown look back.
                holder.timerBackground = holder.tvTimer.getBackground();
                holder.tvtimerange = (TextView) convertView.findViewById(R.id.tvtimeRange);
                holder.im_submitted = (ImageView) convertView.findViewById(R.id.im_submitted);
                holder.ll_submitted = (LinearLayout) convertView.findViewById(R.id.layout_submitted);
                holder.ll_missed = (LinearLayout) convertView.findViewById(R.id.layout_missed);
                holder.ll_pending = (LinearLayout) convertView.findViewById(R.id.layout_pending);
                holder.ll_flag = (LinearLayout) convertView.findViewById(R.id.layout_flag);
                holder.ll_review = (LinearLayout) convertView.findViewById(R.id.layout_review);
                holder.im_tick = (ImageView) convertView.findViewById(R.id.im_tick);
                holder.tvlocs = convertView.findViewById(R.id.tvlocs);
                holder.tv_flag = (TextView) convertView.findViewById(R.id.tvValueFlag);
                holder.tv_submitted = (TextView) convertView.findViewById(R.id.tvValueSubmitted);
                holder.tv_missed = (TextView) convertView.findViewById(R.id.tvValueMissed);
                holder.tv_pending = (TextView) convertView.findViewById(R.id.tvValuePending);
                holder.tv_review = (TextView) convertView.findViewById(R.id.tvValueReview);
                holder.rl_tick_close_layout = (RelativeLayout) convertView.findViewById(R.id.tick_close_layout);
                holder.im_close = (ImageView) convertView.findViewById(R.id.im_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both fonts are read from assets on every getView call, not only when a row is
            // inflated.
            android.graphics.Typeface typeface = android.graphics.Typeface.createFromAsset(context.getAssets(),
                    "FaktSoftPro-Bold.ttf");
            android.graphics.Typeface typefacelight = android.graphics.Typeface.createFromAsset(context.getAssets(),
                    "FaktSoftPro-Light.ttf");
            holder.tvSchedule.setTypeface(typeface);
            holder.tvChecklist.setTypeface(typefacelight);
            holder.tvtimerange.setTypeface(typefacelight);
            holder.tvTimer.setTypeface(typefacelight);
            holder.tvlocs.setTypeface(typefacelight);
            // The click listener captures this final copy and reads the timer text at click time,
            // not at bind time.
            final ViewHolder finalHolder = holder;
            holder.loadData(getItem(position), position);
            // This runs after loadData, so the visibility chosen here replaces the one loadData
            // set from the next-slot time. Plain field users always see the timer, while admins
            // and viewers never do.
            if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
                if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                    HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                    // The department id must be one of the stored departments. alldeptaccess
                    // "true" grants every department. This runs a database query each time a row
                    // is drawn.
                    if (Global.containsDeptId(map.get("departments"), slotlist.get(position).getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
                        holder.tvTimer.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvTimer.setVisibility(View.INVISIBLE);
                    }
                } else if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                    // Field viewers get the same department test as site-admin field users.
                    HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
                    if (Global.containsDeptId(map.get("departments"), slotlist.get(position).getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
                        holder.tvTimer.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvTimer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tvTimer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tvTimer.setVisibility(View.INVISIBLE);
            }
            // A new listener is attached on every bind, replacing the one a recycled view carried.
            // Each click therefore uses the current position.
            holder.tvTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer text doubles as state. loadData sets the submit label for ad hoc
                    // and due slots, so any other text is a countdown, and the click then only
                    // shows the time dialog.
                    if (finalHolder.tvTimer.getText().toString().contains("Submit") || finalHolder.tvTimer.getText().toString().contains("Envoyer")) {
                        // A result of 0 means automatic time is off. Submission is blocked until
                        // it is turned on, because the device clock drives due and expiry times.
                        if(global.checkForAutomaticTime(AllSchedulestoSubmit.this)==0){
                            Global.showTimesettingsAlert(AllSchedulestoSubmit.this,AllSchedulestoSubmit.this);
                            return;
                        }
                       // Passes when the slot's record-location flag does not require location or
                       // location access is available. Otherwise the user is asked for permissions
                       // and nothing opens.
                       if(Global.allowChecklistSubmissionnew(getItem(position).getRecordLocation(), AllSchedulestoSubmit.this)) {
                           // Schedule type "3" is handled here as the ad hoc path; every other
                           // type falls to the else branch below.
                           if (getItem(position).getScheduletype().equals("3")) {
                               // A real location id, meaning non-empty and not "Nolocation", sends
                               // the user to pick among the ad hoc locations. Adhoc "1" and an
                               // empty scheduledOn mark the submission as unscheduled.
                               if (getItem(position).getLocationid() != null && getItem(position).getLocationid().length() > 0 && !getItem(position).getLocationid().equals("Nolocation")) {
                                   Intent pop = new Intent(AllSchedulestoSubmit.this, AdhocLocations.class);
                                   pop.putExtra("scheduleId", getItem(position).getScheduleid());
                                   pop.putExtra("slotId", getItem(position).getSlotid());
                                   pop.putExtra("scheduleName", getItem(position).getSchedulename());
                                   pop.putExtra("checklistName", getItem(position).getReportname());
                                   pop.putExtra("timeStr", getItem(position).getTag());
                                   pop.putExtra("Adhoc", "1");
                                   pop.putExtra("reportTypeId", getItem(position).getReporttypeid());
                                   pop.putExtra("deptId", getItem(position).getDepartment());
                                   pop.putExtra("reOpen", getItem(position).getReopen());
                                   pop.putExtra("scheduledOn", "");
                                   pop.putExtra("recordlocation", getItem(position).getRecordLocation());
                                   startActivity(pop);
                                   overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                   return;
                               } else {
                                   Intent pop;
                                   // The schedule's settings decide the target screen:
                                   // isDraftEnabled "true" opens the draft editor as a new draft,
                                   // and a null result or any other value opens the plain
                                   // checklist.
                                   JSONObject obj = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), getItem(position).getScheduleid());
                                   if (obj != null && obj.optString("isDraftEnabled").equals("true")) {
                                       pop = new Intent(AllSchedulestoSubmit.this, NewChecklistDraft.class);
                                       pop.putExtra("drafttype", "new");
                                       pop.putExtra("draftid", "");
                                   } else {
                                       pop = new Intent(AllSchedulestoSubmit.this, NewChecklist.class);
                                   }
                                   // locationcode is null unless a scan has already gone through
                                   // processChecklists.
                                   pop.putExtra("locationcode", locationcode);
                                   pop.putExtra("scheduleId", getItem(position).getScheduleid());
                                   pop.putExtra("reportTypeId", "" + getItem(position).getReporttypeid());
                                   pop.putExtra("deptId", getItem(position).getDepartment());
                                   pop.putExtra("scheduletype", "1");
                                   pop.putExtra("reOpen", getItem(position).getReopen());
                                   pop.putExtra("schedulename", getItem(position).getSchedulename());
                                   pop.putExtra("reportname", getItem(position).getReportname());
                                   pop.putExtra("scheduledOn", "");
                                   if (locationcode !=null){
                                       pop.putExtra("locationChecklist", "yes");
                                   }
                                   startActivity(pop);
                                   overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                   return;
                               }
                           } else {
                               // Unlike the ad hoc test, an empty location id counts as a location
                               // here. The slot is handed over through the static
                               // Utills.slotWithLocations, which ScheduleLocations is expected to
                               // read.
                               if (getItem(position).getLocationid() != null && !getItem(position).getLocationid().equals("Nolocation")) {
                                   Utills.slotWithLocations = getItem(position);
                                   Intent intent = new Intent(AllSchedulestoSubmit.this, ScheduleLocations.class);
                                   // "na" means no next slot, so submission stays open. Otherwise
                                   // submit is shown only while the current seconds value has not
                                   // passed the next slot's start.
                                   if (getItem(position).getNextslotseconds().equals("na")) {
                                       intent.putExtra("showsubmit", "true");
                                   } else {
                                       int nexttime = Integer.parseInt(getItem(position).getNextslotseconds());
                                       if (Global.getCurrentTimeinseconds() > nexttime) {
                                           intent.putExtra("showsubmit", "false");
                                       } else {
                                           intent.putExtra("showsubmit", "true");
                                       }
                                   }
                                   startActivity(intent);
                                   overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                               } else {
                                   // For slots without locations the same next-slot rule applies.
                                   // Past the next slot's start the slot is expired, and only a
                                   // toast is shown.
                                   if (getItem(position).getNextslotseconds().equals("na")) {
                                        handleSchedulesClick(getItem(position));
                                   } else {
                                       int nexttime = Integer.parseInt(getItem(position).getNextslotseconds());
                                       if (Global.getCurrentTimeinseconds() > nexttime) {
                                           Toast.makeText(AllSchedulestoSubmit.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                       } else {
                                           handleSchedulesClick(getItem(position));
                                       }
                                   }
                               }
                           }
                       }else{
                           // Reached when location is needed but not allowed; the result comes
                           // back in onRequestPermissionsResult.
                           requestPermissionsforLocation();
                       }
                    } else {
                        // A countdown is showing, so the dialog shows the slot's tag and the
                        // remaining-time text instead of opening anything.
                        Global.ScheduleTimeDialog(context, getItem(position).getTag() + "", finalHolder.tvTimer.getText().toString());
                    }
                }
            });
            return convertView;
        }

        private void handleSchedulesClick(slotmodel obj) {
            ChecklistNavigation(obj);
        }

        /**
         * Opens the plain checklist for a timed slot. scheduledOn is derived from the slot time,
         * except when that time is "0", where it stays empty, as for ad hoc entries.
         */
        void ChecklistNavigation(slotmodel obj) {
            Intent intent = new Intent(AllSchedulestoSubmit.this, NewChecklist.class);
            intent.putExtra("scheduleId", obj.getScheduleid());
            intent.putExtra("slotId", obj.getSlotid());
            intent.putExtra("reportTypeId", obj.getReporttypeid());
            intent.putExtra("deptId", obj.getDepartment());
            intent.putExtra("schedulename", obj.getSchedulename());
            intent.putExtra("reportname", obj.getReportname());
            if (!obj.getTimeinseconds().equals("0")) {
                intent.putExtra("scheduledOn", "" + Global.getScheduledOn(obj.getTimeinseconds()));
            } else {
                intent.putExtra("scheduledOn", "");
            }
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }

        private class ViewHolder {
            public TextView tvSchedule, tvChecklist, tvtimerange, tvTimer, tvlocs, tv_review, tv_pending, tv_submitted, tv_missed, tv_flag;
            public ImageView im_submitted,im_tick,im_close;
            public RelativeLayout rl_tick_close_layout;
            public android.graphics.drawable.Drawable timerBackground;
            public Schedule mSchedule, mprevSchedule;
            public LinearLayout ll_submitted, ll_missed, ll_flag, ll_pending, ll_review;

            /**
             * Sets every per-row view from the slot so recycled rows carry nothing over. The tick
             * and close layout and the status counters are always hidden on this screen.
             */
            public void loadData(slotmodel obj, int position) {
                rl_tick_close_layout.setVisibility(View.GONE);

                // First rule: a matched report id on a slot with no location that isn't ad hoc
                // shows the icon. Both spellings of the no-location marker count here.
                if (formattedids.contains(obj.getId()) && (obj.getLocationid().equals("NoLocation") || obj.getLocationid().equals("Nolocation")) && !obj.getTag().equals("Adhoc")) {
                    im_submitted.setVisibility(View.VISIBLE);
                } else {
                    im_submitted.setVisibility(View.GONE);
                }
                // Second rule, which can replace the first: a known submission status decides
                // alone, with "online" showing the icon and anything else hiding it. Only the
                // "NoLocation" spelling is excluded from this rule.
                if (obj.getSubmittedreportStatus() != null && !obj.getLocationid().equals("NoLocation")) {
                    if (obj.getSubmittedreportStatus().equals("online")) {
                        im_submitted.setVisibility(View.VISIBLE);
                    } else
                        im_submitted.setVisibility(View.GONE);
                }
                // Ad hoc rows appear to be listed together. Only the first of a run shows the ad
                // hoc header, and the rest hide it because the previous slot in slotlist is also
                // ad hoc.
                if (obj.getTag().equals("Adhoc")) {
                    if ((position != 0) && (slotlist.get(position - 1).getTag().equals("Adhoc"))) {
                        tvtimerange.setVisibility(View.GONE);
                    } else {
                        tvtimerange.setVisibility(View.VISIBLE);
                        tvtimerange.setText(String.format(getResources().getString(R.string.adhocChecklists), Global.globalization("Checklists")));
                    }
                } else {
                    // Non-ad-hoc rows always show their own tag, translated when it is one of the
                    // known period names.
                    returnTag(obj.getTag(), tvtimerange);
                    tvtimerange.setVisibility(View.VISIBLE);
                }
                if (obj.getReportname() != null) {
                    tvChecklist.setText(obj.getReportname());
                    tvChecklist.setVisibility(View.VISIBLE);
                } else {
                    tvChecklist.setVisibility(View.GONE);
                }
                if (obj.getSchedulename() != null) {
                    tvSchedule.setText(obj.getSchedulename());
                    tvSchedule.setVisibility(View.VISIBLE);
                }

                // A slot is hidden once the current time passes the next slot's start, because a
                // newer slot replaces it; "na" never expires.
                if (obj.getNextslotseconds().equals("na")) {
                    tvTimer.setVisibility(View.VISIBLE);
                } else {
                    // Values are compared as int seconds, the same unit getCurrentTimeinseconds
                    // returns.
                    int nexttime = Integer.parseInt(obj.getNextslotseconds());
                    if (Global.getCurrentTimeinseconds() > nexttime) {
                        tvTimer.setVisibility(View.GONE);
                    } else {
                        tvTimer.setVisibility(View.VISIBLE);
                    }
                }
                if (obj.getTag().equals("Adhoc")) {
                    tvTimer.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                } else {
                    // Example: a slot at 36000 s with the current time at 30600 s leaves 5400,
                    // which shows "01 hrs 30 mins left". At 36000 s or later the slot is due and
                    // shows the submit label instead.
                    int taskExetime = Integer.parseInt(obj.getTimeinseconds());
                    int currentTimeinseconds = Global.getCurrentTimeinseconds();
                    int timeinsecs = taskExetime - currentTimeinseconds;
                    if (taskExetime <= currentTimeinseconds) {
                        tvTimer.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                        tvTimer.setTextColor(getResources().getColor(android.R.color.black));
                        if (Build.VERSION.SDK_INT >= 16) {
                            // The due style uses a white filled, curved black-bordered drawable;
                            // setBackground needs API 16, so older devices use the deprecated
                            // setter.
                            tvTimer.setBackground(getResources().getDrawable(R.drawable.white_filled_curved_black));
                        } else {
                            tvTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_filled_curved_black));
                        }
                    } else {
                        // Puts back the drawable saved at inflation, undoing the submit style a
                        // recycled view may still carry.
                        tvTimer.setBackgroundDrawable(timerBackground);
                        tvTimer.setTextColor(Color.parseColor("#000000"));
                        tvTimer.setText(getDiffinHrsandMinsnew(timeinsecs));
                    }

                }
                // Status counters are not used on this screen, so they are hidden on every bind.
                ll_submitted.setVisibility(View.GONE);
                ll_missed.setVisibility(View.GONE);
                ll_flag.setVisibility(View.GONE);
                ll_pending.setVisibility(View.GONE);
                ll_review.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan result is handled; cancelled or other results change nothing.
        if (requestCode == SCANCODEFORCHECKLIST) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("locCode");
                processChecklists(result);
            }
        }
    }

    /**
     * Opens the plain checklist for a scanned location when the code is in set. The schedule
     * details come from scheduleinfo, so that field must hold the chosen schedule before a scan
     * result arrives.
     */
    public void processChecklists(String locCode) {
        this.locationcode=locCode;
        // An unknown code only shows a toast, but locationcode has already been stored above and
        // is forwarded by later type 3 clicks.
        if (set.contains(locCode)) {
            Intent intent = new Intent(AllSchedulestoSubmit.this, NewChecklist.class);
            intent.putExtra("locationcode", locationcode);
            intent.putExtra("scheduleId", scheduleinfo.getScheduleId());
            intent.putExtra("reportTypeId", scheduleinfo.getReportTypeId() + "");
            intent.putExtra("deptId", scheduleinfo.getDeptId());
            intent.putExtra("scheduletype", "1");
            intent.putExtra("schedulename", scheduleinfo.getSchedulename());
            intent.putExtra("reportname", scheduleinfo.getReportName());
            if (locationcode !=null){
                intent.putExtra("locationChecklist", "yes");
            }
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            Toast.makeText(AllSchedulestoSubmit.this, "Location not found",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void requestPermissionsforLocation() {

        // From Android Q background location is a separate permission, so it is requested together
        // with coarse location. Below M permissions are granted at install, and nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // One result means only coarse location was asked for, and it must be granted.
                // With two results only the second, background location, is checked; for example
                // coarse granted with background denied still shows the warning.
                if (!((grantResults.length == 1 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] ==
                        PackageManager.PERMISSION_GRANTED)
                )) {
                    Toast.makeText(AllSchedulestoSubmit.this, "Please allow permissions to submit your checklist.",
                            Toast.LENGTH_SHORT).show();
                }
            }

            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

    }
    /**
     * Maps the three known English period tags to localized strings, and shows any other tag
     * unchanged.
     */
    void returnTag(String tag, TextView tvstatus) {
        if (tag != null && tag.equals("Today")) {
            tvstatus.setText(getResources().getString(R.string.Today));
        } else if (tag.equals("This Month")) {
            tvstatus.setText(getResources().getString(R.string.ThisMonth));
        } else if (tag.equals("This Week")) {
            tvstatus.setText(getResources().getString(R.string.Thisweek));

        } else {
            tvstatus.setText(tag);
        }
    }
}
