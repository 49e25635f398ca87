/*
 * Binds Schedule entries to row_checklist_type rows showing the report name, the schedule name and
 * a location count. The list is held by reference, not copied, so changes the caller makes appear
 * after notifyDataSetChanged; each position also serves as the item id.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class AdhocAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
    private ArrayList<Schedule> reports;
    /**
     * Built from the activity to supply the bold and regular typefaces applied in getView.
     */
    Global global;



	public AdhocAdapter(Activity activity, ArrayList<Schedule> reports) {
		this.activity = activity;
		this.reports = reports;
        global=new Global(activity);
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int location) {
		return reports.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched once and reused, and a recycled convertView is rebound without
		// inflating again.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_checklist_type, null);

        TextView reportname=(TextView) convertView.findViewById(R.id.reportname);
        TextView scheduletime=(TextView)convertView.findViewById(R.id.tv_schedulename);
        TextView locationCount=convertView.findViewById(R.id.locationcount);

        reportname.setTypeface(global.typefacebold);
        locationCount.setTypeface(global.typeface);
        scheduletime.setTypeface(global.typeface);


        Schedule item=reports.get(position);
        reportname.setText(item.getReportName());
        scheduletime.setText(item.getSchedulename());
        // The count is the length() of getSettLoc(), or "0" when that value is null.
        locationCount.setText(item.getSettLoc() == null ? "0" : "" + item.getSettLoc().length());

		return convertView;
	}

}
