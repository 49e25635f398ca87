/*
 * Shows schedule summary rows, each with a schedule name, a checklist name and a count badge
 * chosen by the keyword given at construction. getView inflates row_schedule_checklist on every
 * call and loads two typefaces from asset fonts. It fills a ViewHolder from the new view and
 * stores it as the view's tag. The keyword is compared with missed, submitted, flags, review,
 * submittedlate and adhoc. A match makes the corresponding badge visible and fills it with a count
 * from the model plus a localised label.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {


    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime; it decides which count badge every row shows.
     */
    String keyword;
    private ArrayList<schedulefirstlayermodel> schedules;

    public ScheduleAdapter(Activity activity, ArrayList<schedulefirstlayermodel> schedulesscredetails,
                           String keyword) {
        this.activity = activity;
        this.schedules = schedulesscredetails;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int location) {
        return schedules.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's name and count text views plus the badge layouts that are shown or hidden
     * per keyword.
     */
    private class ViewHolder {
        TextView tv_ScheduleName, tv_checklistName, tv_timeRange, tv_timer,
                tv_flag, tvValueFlagsub, tv_submitted, tv_missed, tv_pending, tv_review;
        LinearLayout ll_submitted, ll_missed, ll_pending, ll_review, ll_flag, ll_flag_sub;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The holder comes from the recycled view's tag or is new. Either way the row is then
        // inflated fresh and every field is reassigned, so visibility always starts from the
        // layout's defaults.
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView = inflater.inflate(R.layout.row_schedule_checklist, null);


        // Both typefaces are created from asset font files on each call.
        Typeface typefacebold = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");

        holder.tv_timeRange = (TextView) convertView.findViewById(R.id.tvtimeRange);
        holder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);
        // The timer, time range and edit controls are hidden on every row.
        holder.tv_timer.setVisibility(View.GONE);

        holder.tv_ScheduleName = (TextView) convertView.findViewById(R.id.tv_schedulename);
        holder.tv_checklistName = (TextView) convertView.findViewById(R.id.tv_checklistname);
        holder.ll_submitted = (LinearLayout) convertView.findViewById(R.id.layout_submitted);
        holder.ll_missed = (LinearLayout) convertView.findViewById(R.id.layout_missed);
        holder.ll_pending = (LinearLayout) convertView.findViewById(R.id.layout_pending);
        holder.ll_flag = (LinearLayout) convertView.findViewById(R.id.layout_flag);
        holder.ll_flag_sub = (LinearLayout) convertView.findViewById(R.id.layout_flag_submit);
        holder.ll_review = (LinearLayout) convertView.findViewById(R.id.layout_review);

        holder.tv_flag = (TextView) convertView.findViewById(R.id.tvValueFlag);
        holder.tvValueFlagsub = (TextView) convertView.findViewById(R.id.tvValueFlagsub);
        holder.tv_submitted = (TextView) convertView.findViewById(R.id.tvValueSubmitted);
        holder.tv_missed = (TextView) convertView.findViewById(R.id.tvValueMissed);
        holder.tv_pending = (TextView) convertView.findViewById(R.id.tvValuePending);
        holder.tv_review = (TextView) convertView.findViewById(R.id.tvValueReview);

        holder.tv_flag.setTypeface(typeface);
        holder.tv_missed.setTypeface(typeface);
        holder.tv_submitted.setTypeface(typeface);
        holder.tv_pending.setTypeface(typeface);
        holder.tv_review.setTypeface(typeface);
        holder.tvValueFlagsub.setTypeface(typeface);
        RelativeLayout editlayout = (RelativeLayout) convertView.findViewById(R.id.tick_close_layout);
        editlayout.setVisibility(View.GONE);

        final schedulefirstlayermodel s = schedules.get(position);

        holder.tv_checklistName.setText(s.getReportname());
        holder.tv_ScheduleName.setText(s.getSchedulename());

        holder.tv_checklistName.setTypeface(typeface);
        holder.tv_ScheduleName.setTypeface(typefacebold);

        holder.tv_timeRange.setVisibility(View.GONE);

        // Each keyword block shows its badge on a match and hides it otherwise. Later blocks can
        // make ll_submitted visible again.
        if (this.keyword.equals("missed")) {
            holder.ll_missed.setVisibility(View.VISIBLE);
            holder.tv_missed.setText(s.getMissedcount() + " " + activity.getResources().getString(R.string.Missed));


        } else {
            holder.ll_missed.setVisibility(View.GONE);
        }

        if (this.keyword.equals("submitted")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(s.getSubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
        } else {
            holder.ll_submitted.setVisibility(View.GONE);
        }

        // For flags, the submitted badge is hidden and the flag badge appears only when the count
        // is non-null and not "0". The count is a String compared as text: "1" takes the singular
        // "Flag" label, and "3" becomes "3 Flags".
        if (this.keyword !=null && this.keyword.equals("flags")) {
            holder.ll_submitted.setVisibility(View.GONE);
            if (s.getFlagscount() != null && !s.getFlagscount().equals("0")) {
                holder.ll_flag_sub.setVisibility(View.VISIBLE);

                if(s.getFlagscount().equals("1"))
                    holder.tvValueFlagsub.setText(s.getFlagscount()+" "+String.format("%1$s", Global.globalization("Flag")));
                else
                    holder.tvValueFlagsub.setText(s.getFlagscount()+" "+String.format("%1$s", Global.globalization("Flags")));
            }


        } else {
            holder.ll_flag_sub.setVisibility(View.GONE);
        }

        if (this.keyword.equals("review")) {
            holder.ll_review.setVisibility(View.VISIBLE);
            holder.tv_review.setText(s.getReviewpendingcount() + " " + activity.getResources().getString(R.string.reviewpending));

        } else {
            holder.ll_review.setVisibility(View.GONE);
        }

        // The submittedlate and adhoc blocks run after the submitted block has hidden
        // ll_submitted. Each makes it visible again and reuses tv_submitted with its own label.
        if (this.keyword.equals("submittedlate")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(s.getReviewpendingcount() + " " + activity.getResources().getString(R.string.submittedlate));
        }

        if (this.keyword.equals("adhoc")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(s.getReviewpendingcount() + " " + activity.getResources().getString(R.string.Submitted));
        }

        // Setting the tag lets a recycled view hand this holder back on the next call.
        convertView.setTag(holder);
        return convertView;
    }
}
