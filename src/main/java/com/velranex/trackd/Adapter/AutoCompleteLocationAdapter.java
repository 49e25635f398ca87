/*
 * Supplies Location suggestions whose names contain the typed text, ignoring case. The constructor
 * copies the given list twice: mLocations is what getCount, getItem and getView read, while
 * mLocations_All keeps every location as the filter source. performFiltering builds the matches
 * off the UI thread. publishResults then refills mLocations and calls notifyDataSetChanged, and
 * convertResultToString gives a picked location's name as its text.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteLocationAdapter extends ArrayAdapter<Location> {

    private final Context mContext;
    private final int mLayoutResourceId;
    /**
     * The shown list; it is a copy, so later changes to the caller's list do not reach it.
     */
    private final  List<Location> mLocations;
    private final  List<Location> mLocations_All;
    private final  List<Location> mLocations_Suggestion;

    public AutoCompleteLocationAdapter(Context context, int resource, List<Location> locations) {
        super(context, resource, locations);
        this.mContext = context;
        this.mLayoutResourceId = resource;
        this.mLocations = new ArrayList<>(locations);
        this.mLocations_All = new ArrayList<>(locations);

        mLocations_Suggestion = new ArrayList<>();
    }
    @Override
    public Location getItem(int position) {
        return mLocations.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // The cast requires mContext to be an Activity; any exception while binding is
                // printed and the row is returned as it stands.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }





            // Both font faces are loaded from assets on every getView call, and the light face is
            // set on the name.
            String fontPath = "FaktSoftPro-Bold.ttf";
            Typeface TF_bold = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            fontPath = "FaktSoftPro-Light.ttf";
            Typeface TF_regular = Typeface.createFromAsset(mContext.getAssets(), fontPath);


            Location Location = getItem(position);
            TextView name = (TextView) convertView.findViewById(R.id.tvlocname);

            name.setTypeface(TF_regular);
            name.setText(Location.getlocName());





        }
        catch (Exception e){ e.printStackTrace(); }
        return convertView;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                return ((Location) resultValue).getlocName();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    // Each run builds its own list, and results.values points at it.
                    List<Location> mLocations_Suggestion = new ArrayList<>();
                    for (Location Location : mLocations_All) {
                        // Both sides are lowercased before the substring test, so typing "Lob"
                        // matches a location named "Main lobby".
                        if (Location.getlocName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            mLocations_Suggestion.add(Location);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = mLocations_Suggestion;
                    filterResults.count = mLocations_Suggestion.size();
                    return filterResults;
                } else {
                    // A null constraint yields empty results, with count 0 and null values, which
                    // publishResults treats as a request for the full list.
                    return new FilterResults();
                }
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is cleared first. A non-null constraint with no matches therefore
                // leaves it empty, while a null constraint restores every location from
                // mLocations_All.
                mLocations.clear();
                if (results != null && results.count > 0) {
                    List<?> result = (List<?>) results.values;
                    try {
                        for (Object object : result) {
                            // Only Location objects from the result are copied into the shown
                            // list.
                            if (object instanceof Location) {
                                mLocations.add((Location) object);
                            }
                        }
                    } catch (Exception e) { }
                } else if (constraint == null) {
                    // no filter, add entire original list back in
                    mLocations.addAll(mLocations_All);
                }
                notifyDataSetChanged();
            }
        };
    }
}
