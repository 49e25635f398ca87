/*
 * Feeds a list of Issues to a list view, inflating row_issue_list and caching each row's views in
 * a Holder kept in the view tag. The screen string given to the constructor selects behaviour for
 * closed issues. Otherwise each issue's section text picks its priority icon and how its due date
 * is shown. Global supplies the typefaces, the translated word for issues and the overdue day
 * count.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class IssuesAdapter extends BaseAdapter {
    //Initilising Variables
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so changes the caller makes to it appear in the rows once the
     * adapter is redrawn.
     */
    private ArrayList<Issues> mStringList;
    String screen;
    Global global;
    Context context;


    public IssuesAdapter(ArrayList<Issues> mStringList, Context context,Global g, String s) {
        this.mStringList = mStringList;
        mInflater = LayoutInflater.from(context);
        screen=s;
        global=g;
        this.context=context;
    }

    @Override
    public int getCount() {
        return mStringList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder mHolder = null;
        // A new row is inflated only when the list view has none to recycle; a recycled row gets
        // its Holder back from the tag, which skips the findViewById lookups.
        if (view == null) {
            mHolder = new Holder();
            view = mInflater.inflate(R.layout.row_issue_list, null);
            mHolder.tvIsdept= (TextView) view.findViewById(R.id.tvIsdept);
            mHolder.tvIStitle= (TextView) view.findViewById(R.id.tvIStitle);
            mHolder.tvIsstatus= (TextView) view.findViewById(R.id.tvIsstatus);
            mHolder.tvISduedate= (TextView) view.findViewById(R.id.tvISduedate);
            mHolder.tvIsassignedby= (TextView) view.findViewById(R.id.tvIsassignedby);
            mHolder.tvSeperator= (TextView) view.findViewById(R.id.tvSeperator);
            mHolder.layoutseperator=(LinearLayout)view.findViewById(R.id.layoutseperator);
            mHolder.ivPrio= (ImageView) view.findViewById(R.id.ivPrio);
            mHolder.tvNew=(TextView)view.findViewById(R.id.tvmynew);
            mHolder.tvIssueId=(TextView)view.findViewById(R.id.tvissueid);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        // matches() needs the whole string to equal "closed", so a screen of "closedissue" does
        // not get the closed icon. It goes through the section checks below instead, and only its
        // due date is hidden further down.
        if (screen.matches("closed")) {
            mHolder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.closed_issuessymbol));
        }else {
            // Sections from both naming styles map to the same icons: "Overdue" or "Your Overdue
            // Issues" gets the urgent icon, any tomorrow or today section gets the medium icon,
            // and anything else gets the not-urgent icon.
            if (mStringList.get(position).getSection().matches("Overdue") || mStringList.get(position).getSection().matches("Your Overdue Issues")) {
                mHolder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.urgent_icon));
            } else if (mStringList.get(position).getSection().matches("Due Tomo")) {
                mHolder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_icon));
            } else if (mStringList.get(position).getSection().matches("Due Today") || mStringList.get(position).getSection().matches("Your Today Issues")) {
                mHolder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_icon));
            } else {
                mHolder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.noturgent_icon));
            }
        }
        mHolder.tvIsdept.setText(mStringList.get(position).getDepartment());
        mHolder.tvIStitle.setText(mStringList.get(position).getIssueName());
        if(screen.matches("closedissue")){
            mHolder.tvISduedate.setVisibility(View.GONE);
        }else if((mStringList.get(position).getSection().matches("Overdue"))||(mStringList.get(position).getSection().matches("Your Overdue Issues"))) {
            mHolder.tvISduedate.setText(global.getNoOfDays(mStringList.get(position).getActualDueDate()));
        }else {
           mHolder. tvISduedate.setText(mStringList.get(position).getDuedate());
        }
        // Only an issueRead value of exactly "1" hides the "new" badge; any other value, including
        // an empty one, shows it.
        if(mStringList.get(position).getIssueRead().matches("1")){
            mHolder.tvNew.setVisibility(View.GONE);
        }else{
            mHolder.tvNew.setVisibility(View.VISIBLE);
        }
        mHolder.tvIsstatus.setText(mStringList.get(position).getstatus());
        mHolder.tvIsassignedby.setText(mStringList.get(position).getAssignedto());
        mHolder.tvIssueId.setText(mStringList.get(position).getissueId());
        mHolder.tvNew.setTypeface(global.typefacebold);
        mHolder.tvIsdept.setTypeface(global.typeface);
        mHolder.tvIStitle.setTypeface(global.typefacebold);
        mHolder.tvIsstatus.setTypeface(global.typeface);
        mHolder.tvISduedate.setTypeface(global.typeface);
        mHolder.tvIsassignedby.setTypeface(global.typeface);
        mHolder.tvSeperator.setTypeface(global.typeface);
        // The separator is hidden on every row. The first row still has its text set to the tag
        // and the list size, for example a three-item list gives "tag ( 3 issues )" with the word
        // translated.
        if(position==0){
            mHolder.tvSeperator.setVisibility(View.GONE);
            mHolder.tvSeperator.setText(mStringList.get(position).getSeperatortag()+" ( "+mStringList.size()+" "+Global.globalization("issues")+" ) ");
        }else{
            mHolder.tvSeperator.setVisibility(View.GONE);
        }
        return view;
    }

    private class Holder {
        TextView tvIsdept,tvIStitle,tvIsstatus,tvISduedate,tvIsassignedby,tvSeperator,tvNew,tvIssueId;
        LinearLayout layoutseperator;
        ImageView ivPrio;
    }
}
