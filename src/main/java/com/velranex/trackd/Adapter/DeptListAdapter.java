/*
 * Lists departments in row_name_list rows, each with its id and name, and marks the current
 * department by style. A department whose getcurrentdept() is "yes" shows in black with the bold
 * face, and every other one in grey with the light face. The list is held by reference, and
 * positions serve as ids.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class DeptListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
    private ArrayList<Department> departments;



	public DeptListAdapter(Activity activity, ArrayList<Department> departments) {
		this.activity = activity;
		this.departments = departments;

	}

	@Override
	public int getCount() {
		return departments.size();
	}

	@Override
	public Object getItem(int location) {
		return departments.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_name_list, null);

        // Both typefaces are created from assets on each getView call.
        String fontPath = "FaktSoftPro-Bold.ttf";
        Typeface TF_bold = Typeface.createFromAsset(activity.getAssets(), fontPath);
        fontPath = "FaktSoftPro-Light.ttf";
        Typeface TF_regular = Typeface.createFromAsset(activity.getAssets(), fontPath);

        TextView deptid=(TextView) convertView.findViewById(R.id.reportid);
        TextView deptname=(TextView)convertView.findViewById(R.id.reportname);

        Department item=departments.get(position);
        deptid.setText(item.getdeptid());
        deptname.setText(item.getdeptName());
        // Each branch sets both colour and typeface, so a recycled row never keeps the previous
        // department's style; matches needs the whole value to be "yes".
        if(item.getcurrentdept().matches("yes")) {
            deptname.setTextColor(Color.parseColor("#000000"));
            deptname.setTypeface(TF_bold);
        }else{
            deptname.setTextColor(Color.parseColor("#4a4a4a"));
            deptname.setTypeface(TF_regular);
        }




		return convertView;
	}

}
