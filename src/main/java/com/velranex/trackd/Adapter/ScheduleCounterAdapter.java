/*
 * Binds dashboard schedule slots to list rows, and the constructor adds one trailing blank row.
 * getView inflates a row only once and keeps its child views in a ViewHolder stored as the view's
 * tag. It then passes the slot at that position to ViewHolder.loadData, which picks icons, colours
 * and status text from the slot's row type, due time, location and report status. Countdown text
 * for slots not yet due comes from the static getDiffinHrsandMinsnew. Department names are looked
 * up through the database held by the Global instance built from the given context.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScheduleCounterAdapter extends BaseAdapter {
    /**
     * Backing rows. This is the same list object the caller passed in, so the constructor's extra
     * empty row and the clear in setData both show in the caller's list.
     */
    ArrayList<slotmodel> list;
    private LayoutInflater lf;
    Activity activity;
    /**
     * Every ViewHolder created by getView is added here under a lock on this list. Recycled rows
     * do not add again, so its size matches the number of rows inflated.
     */
    private List<ScheduleCounterAdapter.ViewHolder> lstHolders;
    /**
     * Supplies the typefaces applied on each bind and, through trakdDB, the department name lookup
     * used by loadData.
     */
    Global global;
    Context context;
    NewDashboard dashboard;

    /**
     * The list is kept by reference, not copied, and gains one extra slot whose row type is
     * "empty". loadData hides that row's content, so the list ends with one blank row after the
     * real slots. Building a second adapter on the same list adds a second empty row.
     */
    public ScheduleCounterAdapter(
            Activity activity, ArrayList<slotmodel> activitiesSkillsLevelsList, Context context) {

        this.list = activitiesSkillsLevelsList;

        // Append a trailing empty row
        slotmodel tempslot = new slotmodel();
        tempslot.setRowtype("empty");
        this.list.add(tempslot);

        this.activity = activity;
        lf = LayoutInflater.from(activity);
        lstHolders = new ArrayList<ScheduleCounterAdapter.ViewHolder>();
        this.context = context;
        // Global is built from the separate context argument, while the inflater comes from the
        // activity.
        this.global = new Global(this.context);
        this.dashboard = new NewDashboard();
    }
    /**
     * Returns 0 instead of throwing when the list is null, because the NullPointerException from
     * size() is caught and discarded.
     */
    public int getCount() {
        int count = 0;
        try {
            count = list.size();
        } catch (Exception e) {

        }

        return count;
    }

    public Object getItem(int position) {
        return list.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when the ListView offers no recycled view; otherwise the holder saved
     * as the tag is reused, so findViewById runs once per inflated row. Typefaces are applied on
     * every bind. loadData has to overwrite every view it relies on, since a recycled row still
     * carries the previous slot's text, colours and visibility.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ScheduleCounterAdapter.ViewHolder holder;
        if (view == null) {
            holder = new ScheduleCounterAdapter.ViewHolder();
            view = lf.inflate(R.layout.newdashrow, parent, false);

            holder.tvdept = (TextView) view.findViewById(R.id.tvone);
            holder.tvtime = (TextView) view.findViewById(R.id.tvtwo);
            holder.tvchecklistname = (TextView) view.findViewById(R.id.tvthree);
            holder.tvstatus = (TextView) view.findViewById(R.id.tvfour);
            holder.ivprio = (ImageView) view.findViewById(R.id.ivPrio);
            holder.ivunsynced = (ImageView) view.findViewById(R.id.ivunsync);
            holder.layoutbg = (LinearLayout) view.findViewById(R.id.layoutbg);
            holder.tvsix = view.findViewById(R.id.tvsix);


            view.setTag(holder);

            synchronized (lstHolders) {
                lstHolders.add(holder);
            }
        } else {
            holder = (ScheduleCounterAdapter.ViewHolder) view.getTag();
        }

        holder.tvdept.setTypeface(global.typeface);
        holder.tvtime.setTypeface(global.typeface);
        holder.tvchecklistname.setTypeface(global.typefacenormal);
        holder.tvstatus.setTypeface(global.typefaceitalic);

        holder.loadData(list.get(position));
        return view;
    }

    /**
     * Holds one row's child views; loadData alone decides what the row shows.
     */
    private class ViewHolder {
        TextView tvdept, tvtime, tvchecklistname, tvstatus,tvsix;
        ImageView ivprio,ivunsynced;
        LinearLayout layoutbg;

        public void loadData(slotmodel slot) {

            // An empty row uses INVISIBLE, not GONE, so it keeps its height and leaves blank space
            // at the end of the list; the other views are not reset for it.
            if(slot.getRowtype().equals("empty")){
                layoutbg.setVisibility(View.INVISIBLE);
            }else {
                // Draft rows: tvtime shows the name mapped from the draft's user id, tvsix shows
                // the stored time string as is, and the status comes from the draft JSON rather
                // than from the schedule time.
                if (slot.getRowtype().equals("draft")) {
                    layoutbg.setVisibility(View.VISIBLE);
                    tvtime.setVisibility(View.VISIBLE);
                    tvtime.setText(Global.getUsernameFromUsermap(slot.getUseriddraft()));
                    tvtime.setTextColor(context.getResources().getColor(R.color.labelColor));
                    tvsix.setVisibility(View.VISIBLE);
                    tvsix.setText(slot.getTimeinseconds());
                    tvchecklistname.setText(slot.getReportname());
                    tvchecklistname.setVisibility(View.VISIBLE);
                    layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow_draft));
                    tvstatus.setTextColor(context.getResources().getColor(R.color.purple));
                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashdraft));
                    ivunsynced.setVisibility(View.GONE);
                    tvdept.setText(global.trakdDB.getDepartmentname(slot.getDepartment()));

                    // The status shows the value of the first customValues entry only when that
                    // entry exists and its type is text, number, select, radio or Text. Any other
                    // type, a missing first entry, a missing array or a null draft leaves the
                    // status empty. For example, a first entry of type radio with value Yes shows
                    // Yes in orange.
                    if (slot.getDraftobj() != null && slot.getDraftobj().optJSONArray("customValues") != null) {
                        String resourceType = slot.getDraftobj().optJSONArray("customValues").optJSONObject(0) != null ? slot.getDraftobj().optJSONArray("customValues").optJSONObject(0).optString("type") : "";

                        if (slot.getDraftobj().optJSONArray("customValues").optJSONObject(0) != null && (resourceType.equals("text") || resourceType.equals("number")
                                || resourceType.equals("select")
                                || resourceType.equals("radio") || resourceType.equals("Text"))) {

                            tvstatus.setText(slot.getDraftobj().optJSONArray("customValues").optJSONObject(0).optString("value"));
                            tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));

                        } else {
                            tvstatus.setText("");
                        }
                    } else {
                        tvstatus.setText("");
                    }

                } else {

                    // Scheduled rows first reset the container, the arrow icon, the time colour
                    // and tvsix, because a recycled view may come from a draft or empty row that
                    // changed them.
                    layoutbg.setVisibility(View.VISIBLE);
                    layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow));
                    ivunsynced.setVisibility(View.VISIBLE);
                    tvtime.setTextColor(context.getResources().getColor(R.color.textColor));
                    tvsix.setVisibility(View.GONE);


                    // The slot time must be a numeric string, since Integer.parseInt throws
                    // otherwise. decision is the seconds still to go: with a target of 36000 and
                    // now at 30600 it is 5400, which the countdown shows as 01 hrs 30 mins.
                    int targetscheduleseconds = Integer.parseInt(slot.getTimeinseconds());
                    int nowseconds = Global.getCurrentTimeinseconds();
                    int decision = targetscheduleseconds - nowseconds;

                    // This flag overrides every other check, so the row reads Missed whatever its
                    // time or report status.
                    if (slot.isTwelveamchecklist()) {
                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                        tvstatus.setText(context.getResources().getString(R.string.Missed));
                        tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));
                    } else if (slot.getLocationid().equals("Nolocation")) {
                        ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));

                        // A slot whose time equals the current second already counts as due.
                        if (targetscheduleseconds <= nowseconds) {
                            // With the flag at 1, showmissed chooses between Missed and Submit
                            // now.
                            if (slot.getIsmissedDashboard() == 1) {
                                if (slot.getShowmissed()) {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                    tvstatus.setText(context.getResources().getString(R.string.Missed));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));
                                } else {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                    tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));
                                }
                            } else if (slot.getIsmissedDashboard() == 0) {
                                // A status containing offline shows Unsynced with the unsynced
                                // icon. Any other status, including null, shows Submitted.
                                if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().contains("offline")) {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                    tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.unsyncd));
                                    ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                } else {
                                    ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                    tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                }
                            }
                        } else {
                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                            // Every "left" is removed from the submitafter string because the
                            // appended duration already ends in "left"; with decision 5400 the
                            // text ends in "01 hrs 30 mins left".
                            tvstatus.setText(context.getResources().getString(R.string.submitafter).replace("left", "") + getDiffinHrsandMinsnew(decision));
                            tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                        }

                    } else {

                        if (targetscheduleseconds <= nowseconds) {

                            // The tests run in order: an exact "submit" status first, then any
                            // status containing online, then any containing partiallysubmitted. A
                            // status that matches more than one of them takes the first matching
                            // branch.
                            if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().equals("submit")) {
                                ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                if (slot.getShowmissed()) {

                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                    tvstatus.setText(context.getResources().getString(R.string.Missed));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));
                                } else {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                    tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                }
                            } else if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().contains("online")) {

                                if (slot.isReportunsynced()) {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));

                                    tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                    ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                } else {
                                    // Synced online reports hide the arrow, so this row shows no
                                    // trailing icon. The VISIBLE reset at the start of this branch
                                    // brings it back for the next slot bound to the view.
                                    ivunsynced.setVisibility(View.GONE);
                                    ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                    tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                }
                            } else if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().contains("partiallysubmitted")) {
                                // A partially submitted report that is still unsynced reads
                                // Unsynced. Once synced, it falls back to the same Missed or
                                // Submit now choice, made by showmissed.
                                if (slot.isReportunsynced()) {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));

                                    tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                    ivunsynced.setVisibility(View.VISIBLE);
                                } else {
                                    if (slot.getShowmissed()) {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                        tvstatus.setText(context.getResources().getString(R.string.Missed));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));
                                    } else {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                        tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                    }

                                }
                            }
                        } else {
                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                            tvstatus.setText(context.getResources().getString(R.string.submitafter).replace("left", "") + getDiffinHrsandMinsnew(decision));
                            tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));

                        }
                    }


                    // The three known tag values are replaced by localized strings, any other tag
                    // is shown as stored, and a null tag hides the time line.
                    if (slot.getTag() != null) {
                        tvtime.setVisibility(View.VISIBLE);
                        if (slot.getTag().equals("Today")) {
                            tvtime.setText(context.getResources().getString(R.string.Today));
                        } else if (slot.getTag().equals("This Week")) {
                            tvtime.setText(context.getResources().getString(R.string.Thisweek));
                        } else if (slot.getTag().equals("This Month")) {
                            tvtime.setText(context.getResources().getString(R.string.ThisMonth));
                        } else {
                            tvtime.setText(slot.getTag());
                        }
                    } else {
                        tvtime.setVisibility(View.GONE);
                    }

                    // Visibility depends on the report name being non-null, but the text shown is
                    // the schedule name.
                    if (slot.getReportname() != null) {
                        tvchecklistname.setText(slot.getSchedulename());
                        tvchecklistname.setVisibility(View.VISIBLE);
                    } else {
                        tvchecklistname.setVisibility(View.GONE);
                    }
                    tvdept.setText(global.trakdDB.getDepartmentname(slot.getDepartment()));
                }
            }
        }
    }

    /**
     * Clears the current list, which is also the caller's original list, then switches to the new
     * list as given; no empty row is appended to it. The ListView is not notified here.
     */
    public void setData(ArrayList<slotmodel> slots) {
        list.clear();
        this.list  = slots;
    }


    /**
     * Splits a number of seconds into whole hours and the remaining minutes, dropping leftover
     * seconds. Hours are not capped at 24: 90061 seconds gives 25 hours and 1501 % 60 = 1 minute,
     * so the result is "25 hrs 01 mins left". TimeUnit rounds toward zero, and loadData calls this
     * only while the target is still ahead.
     */
    public static String getDiffinHrsandMinsnew(long diffinseconds) {

        // init output minutes, hours
        long diffMinutes;
        long diffHours;

        //get minutes
        diffMinutes = TimeUnit.SECONDS.toMinutes(diffinseconds) %
                TimeUnit.HOURS.toMinutes(1);

        //get hours
        diffHours = TimeUnit.SECONDS.toHours(diffinseconds);

        return String.format("%02d hrs %02d mins left", diffHours, diffMinutes);

    }

}
