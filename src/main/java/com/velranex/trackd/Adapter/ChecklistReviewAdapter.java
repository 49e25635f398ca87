/*
 * Lists review comments, one layout_checklist_comment_row per Comment, showing its report name,
 * user and comment text. The list is held by reference, and positions serve as ids.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class ChecklistReviewAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
    private ArrayList<Comment> reviews;
    String type;



	public ChecklistReviewAdapter(Activity activity, ArrayList<Comment> reviews) {
		this.activity = activity;
		this.reviews = reviews;
        this.type=type;

	}

	@Override
	public int getCount() {
	    // A null list counts as empty, so the adapter can be attached before the comments exist
	    // and no row is requested.
	    if(reviews==null) return 0;

		return reviews.size();
	}

	@Override
	public Object getItem(int location) {
		return reviews.get(location);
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
		// A recycled row is reused, and all three texts are set again for the new position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.layout_checklist_comment_row, null);

        TextView name=(TextView) convertView.findViewById(R.id.tvChecklistName);
        TextView tvChecklistRefId=(TextView)convertView.findViewById(R.id.tvChecklistRefId);
        TextView tvComment=(TextView)convertView.findViewById(R.id.tvComment);



        Comment item=reviews.get(position);
        name.setText(item.getReportName());
        // The view with id tvChecklistRefId receives the comment's user, not a reference id.
        tvChecklistRefId.setText(item.getUser());
        tvComment.setText(item.getComment());







		return convertView;
	}

}
