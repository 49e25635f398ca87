/*
 * Feeds a list view with TimeFilter entries using the shared row_name_list layout. Only the
 * reportname text is filled, with the entry's filter label in a fixed dark grey.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.TimeFilter;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class TimeFilterAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<TimeFilter> filter;


    public TimeFilterAdapter(Activity activity, ArrayList<TimeFilter> filter) {
        this.activity = activity;
        this.filter = filter;

    }

    @Override
    public int getCount() {
        // Rows come straight from the list passed in, and the item id is just the position.
        return filter.size();

    }


    @Override
    public Object getItem(int i) {
        return filter.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once from the activity and reused by later calls.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused without reinflating, which is safe here because both the text
        // and the colour are set again on every call.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_name_list, null);
        }

        TextView id = (TextView)convertView.findViewById(R.id.reportid);
        TextView name = (TextView)convertView.findViewById(R.id.reportname);
        name.setText(filter.get(position).getTimeFilter());
        name.setTextColor(Color.parseColor("#4a4a4a"));
        return convertView;
    }
}
