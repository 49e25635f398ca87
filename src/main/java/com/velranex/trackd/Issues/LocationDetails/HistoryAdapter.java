/*
 * Binds locationhistorymodel rows to the historyrow layout for a ListView and opens the matching
 * detail screen when a row is tapped. The adapter reads straight from the list it was given, and
 * UpdateData with notifyDataSetChanged keeps the view in step with that list. Each row's type
 * picks both its icon and where a tap leads: type 0 rows open IssueConversation and any other type
 * opens ChecklistSubmitted.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Activity context used to get the inflater and drawables and to start the detail activities.
     */
    Context context;
    /**
     * Fetched on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in, not a copy, so count and rows follow whatever
     * that list holds.
     */
    List<locationhistorymodel> historylist;

    public HistoryAdapter(List<locationhistorymodel> list, Activity act){
        this.context = act;
        historylist = list;
    }

    /**
     * With reset true the held list is cleared and refilled in place with the new items, which
     * also changes the caller's list since it is the same object; with reset false nothing is
     * copied and only a redraw is requested.
     */
    public void UpdateData(List<locationhistorymodel> list,boolean reset){
        if (reset){
            historylist.clear();
            historylist.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historylist.size();
    }

    @Override
    public Object getItem(int position) {
        return historylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id refers to a different item once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View myView = convertView;

        Holder myHolder;

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // A null convertView means no recycled row, so a new one is inflated and its child views
        // cached in a Holder on the tag; otherwise the cached Holder is reused and findViewById
        // runs once per row view.
        if (convertView == null) {
            myHolder = new Holder();
            myView = inflater.inflate(R.layout.historyrow,null);
            myHolder.im1 = (ImageView) myView.findViewById(R.id.imgiv1);
            myHolder.tvone= (TextView) myView.findViewById(R.id.tvone);
            myHolder.tvtwo = (TextView) myView.findViewById(R.id.tvtwo);
            myHolder.tvthree  = (TextView) myView.findViewById(R.id.tvthree);
            myHolder.tvfour = (TextView) myView.findViewById(R.id.tvfour);
            myHolder.mainlayout = (LinearLayout) myView.findViewById(R.id.mainlayout);

            myView.setTag(myHolder);
        }else {
            myHolder = (Holder) convertView.getTag();
        }
        // the row position is kept in the layout id for the click handler
        myHolder.mainlayout.setId(position);

        myHolder.tvone.setText(historylist.get(position).getTitlename());
        myHolder.tvfour.setText(historylist.get(position).getRefid());

        myHolder.tvtwo.setText(historylist.get(position).getFormattedtime());
        myHolder.tvthree.setText(historylist.get(position).getTimetwo());

        // Type 0 marks an issue entry, as set by ProcessIssues; every other type, such as the 1
        // set for reports, gets the checklist icon.
        if (historylist.get(position).getType() == 0) {
            myHolder.im1.setImageDrawable(context.getResources().getDrawable(R.drawable.issues_ico));
        }else {
            myHolder.im1.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        myHolder.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view.getId() is the position stored above, so a recycled row opens the item it
                // currently shows.
                if (historylist.get(view.getId()).getType() == 0) {
                    Intent i = new Intent(context, IssueConversation.class);
                    i.putExtra("issueId",historylist.get(view.getId()).getId());
                    i.putExtra("isRead", "1");
                    i.putExtra("lastScreen", "1");
                    context.startActivity(i);
                }else {
                    // The current site id is recorded in Global.siteidfrommultisite before the
                    // report screen opens.
                    Global.siteidfrommultisite = Global.getSiteIdnew();
                    Intent i = new Intent(context, ChecklistSubmitted.class);
                    i.putExtra("reportId",historylist.get(view.getId()).getId());
                    context.startActivity(i);
                }
            }
        });

        return myView;
    }

    /**
     * Cached child views of one inflated row, kept as that row's tag.
     */
    private class Holder{
        ImageView im1;
        TextView tvone;
        TextView tvtwo;
        TextView tvthree;
        TextView tvfour;
        LinearLayout mainlayout;
    }
}
