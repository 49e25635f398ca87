/*
 * Feeds a list view with IssueStatus items, inflating row_name_list and writing each item's status
 * id into reportid and its name into reportname.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.IssueStatus;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class StatusListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<IssueStatus> status;
    public StatusListAdapter(Activity activity, ArrayList<IssueStatus> status) {
        this.activity = activity;
        this.status = status;

    }

    @Override
    public int getCount() {
        // The count and the items come straight from the list passed in, so changes to that list
        // need the adapter to be notified.
        return status.size();

    }


    @Override
    public Object getItem(int i) {
        return status.get(i);

    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first getView call and kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused as they are. Both texts are overwritten on each call, so no
        // stale values from an earlier item remain.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_name_list, null);
        }

        TextView id = (TextView)convertView.findViewById(R.id.reportid);
        TextView name = (TextView)convertView.findViewById(R.id.reportname);
        IssueStatus text = status.get(position);
        id.setText(text.getstatusid());
        name.setText(text.getstatusName());
        return convertView;
    }
}
