/*
 * Shows drop-down options and narrows them to names containing the typed text, ignoring case.
 * getCount, getItem and getView read shownList, while originaldropdownList keeps the list given to
 * the constructor as the filter source. getFilter creates a single ValueFilter lazily. Its
 * performFiltering builds the matches, and publishResults installs them and refreshes the view.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velranex.trackd.DataModels.DropDown;
import com.velranex.trackd.R;

import java.util.ArrayList;

/**
 * Filterable option list. Each instance displays its own list; the static field holds the list last
 * set by any instance.
 */
public class DropDownAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	private LayoutInflater inflater;
    public static ArrayList<DropDown> dropDown;
    private ArrayList<DropDown> shownList;
    private ValueFilter valueFilter;
    private ArrayList<DropDown> originaldropdownList;



	public DropDownAdapter(Activity activity, ArrayList<DropDown> dropDown) {
		this.activity = activity;
		// All three fields point to the same list object at first; nothing is copied, so changes
		// to the caller's list appear in this adapter.
		DropDownAdapter.dropDown = dropDown;
		this.shownList = dropDown;
        this.originaldropdownList = dropDown;
	}

	@Override
	public int getCount() {
		return shownList.size();
	}

	@Override
	public Object getItem(int location) {
		return shownList.get(location);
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

        TextView textid=(TextView) convertView.findViewById(R.id.reportid);
        TextView optionname=(TextView)convertView.findViewById(R.id.reportname);

        // Roboto faces are loaded from assets per row. The regular face is set first, so a
        // recycled row loses any bold from a previous option.
        Typeface regulartf = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf") ;
        Typeface boldtf = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf") ;

        optionname.setTypeface(regulartf);

        DropDown item=shownList.get(position);
        optionname.setText(item.getOptionName());
        // Only an option whose current-option value is exactly "yes" is drawn bold and black, and
        // a null value counts as not current.
        if (item.getCurrentoption()!=null && item.getCurrentoption().matches("yes")) {
            optionname.setTextColor(Color.parseColor("#000000"));
            optionname.setTypeface(boldtf);
        } else {
            optionname.setTextColor(Color.parseColor("#4a4a4a"));
        }




		return convertView;
	}

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }


    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final  ArrayList<DropDown> value=new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {

                ArrayList<DropDown> filterList = new ArrayList<DropDown>();
                for (int i = 0; i < originaldropdownList.size(); i++) {
                    if ( (originaldropdownList.get(i).getOptionName().toLowerCase())
                            .contains(constraint.toString().toLowerCase())) {
                        // Matches are new DropDown objects holding only the name, with current
                        // option null, so filtered rows never show the selected style. For options
                        // Red, Green and Blue, typing "re" keeps Red and Green.
                        DropDown item=new DropDown();
                        item.setOptionName(originaldropdownList.get(i).getOptionName());
                        item.setCurrentoption(null);
                        filterList.add(item);
                    }

                }


                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty or null constraint returns the original list object itself, restoring
                // every option with its selection state.
                results.count = originaldropdownList.size();
                results.values = originaldropdownList;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This replaces this adapter's list and the static list, and getCount and getView then
            // read the result.
            shownList = (ArrayList<DropDown>) results.values;
            // Because filtered items are copies, getItem after a filter returns those copies
            // rather than elements of the constructor's list.
            dropDown = shownList;
            notifyDataSetChanged();
        }
    }
}
