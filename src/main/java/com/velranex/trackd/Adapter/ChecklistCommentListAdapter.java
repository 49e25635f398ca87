/*
 * Renders a comment thread as chat-style rows, each comment either a text bubble or an image
 * bubble. The user's own comments sit on the right and others on the left, and a row gets a date
 * header when its group date differs from the previous row's. updateReceiptsList swaps the
 * contents of the shared list in place and refreshes. Picasso loads images from a URL for "img"
 * comments or from a local file for "offline" ones, and the row's progress bar is hidden once
 * loading succeeds or fails.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;

public class ChecklistCommentListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
    private ArrayList<Comment> comments;
    /**
     * Path of the offline image bound most recently; one field shared by all rows and overwritten
     * on each offline bind.
     */
    String imagelocUri;
    Global global;




	/**
	 * The list is held by reference, so updateReceiptsList also changes the caller's list object.
	 */
	public ChecklistCommentListAdapter(Activity activity, ArrayList<Comment> comments) {
		this.activity = activity;
		this.comments = comments;
        global=new Global(activity);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int location) {
		return comments.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



/**
 * Clears, then refills, the same list object; if newlist is that same object, clear empties it
 * before addAll, leaving no comments.
 */
public void updateReceiptsList(ArrayList<Comment> newlist) {
    comments.clear();
    comments.addAll(newlist);
    this.notifyDataSetChanged();
}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_checklist_comment, null);

        TextView user=(TextView) convertView.findViewById(R.id.user);
        TextView comment=(TextView)convertView.findViewById(R.id.comment);
        LinearLayout commentLayout=(LinearLayout)convertView.findViewById(R.id.commentLayout);
        LinearLayout imageLayout=(LinearLayout)convertView.findViewById(R.id.imageLayout);
        LinearLayout layoutDirection=(LinearLayout)convertView.findViewById(R.id.layoutDirection);


        ImageView photo=convertView.findViewById(R.id.photo1);
        TextView commenttime=(TextView)convertView.findViewById(R.id.commenttime);
        TextView imagetime=(TextView)convertView.findViewById(R.id.imagetime);
        TextView sectiondate=(TextView)convertView.findViewById(R.id.sectiondate);

      final  ProgressBar loadingview=(ProgressBar)convertView.findViewById(R.id.mLoadingView);


        user.setTypeface(global.typeface);
        comment.setTypeface(global.typeface);
        commenttime.setTypeface(global.typeface);
        imagetime.setTypeface(global.typeface);
        sectiondate.setTypeface(global.typeface);



        Comment item=comments.get(position);

        // The header starts hidden on every bind because convertView may be a recycled row that
        // showed one.
        sectiondate.setVisibility(View.GONE);
        if(comments.size()==0) {

            sectiondate.setVisibility(View.VISIBLE);
            sectiondate.setText("TODAY");
        }
        else{
            // position - 1 != -1 means position is above 0. The first row always shows its header,
            // and a later row shows one only when its group date differs from the row above, so
            // dates A, A, B give headers on rows 0 and 2.
            if((position-1)!= -1) {
                Comment previousitem = comments.get(position - 1);

                if (item.getgroupdate().matches(previousitem.getgroupdate())) {
                    sectiondate.setVisibility(View.GONE);
                } else {
                    sectiondate.setVisibility(View.VISIBLE);

                    // A group date equal to the current time formatted with Global.mobtimeFormat5
                    // is labelled "TODAY" instead of the date.
                    if (item.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5)))
                        sectiondate.setText("TODAY");
                    else
                    sectiondate.setText(item.getgroupdate());

                }
            }else {
                sectiondate.setVisibility(View.VISIBLE);

                if (item.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5)))
                    sectiondate.setText("TODAY");
                else
                sectiondate.setText(item.getgroupdate());
            }

        }


        // The existing layout params object is changed in place to set which side the bubble sits
        // on.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutDirection.getLayoutParams();

        commenttime.setText(item.gettime());
        imagetime.setText(item.gettime());
        // Comments of type "me" sit on the right with the name hidden and the own-message
        // background; all others sit on the left with the sender's name shown.
        if(item.getUserType().matches("me")){
            layoutParams.gravity = Gravity.RIGHT;
            user.setText("Me");
            user.setVisibility(View.GONE);
            commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
            imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
        }
        else {
            layoutParams.gravity = Gravity.LEFT;
            user.setText(item.getName());
            user.setVisibility(View.VISIBLE);
            commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.curved_corners));
            imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.curved_corners));
        }
        // Each known type sets both layouts' visibility, while a type other than "string", "img"
        // or "offline" leaves whatever a recycled row showed.
        if(item.getType().matches("string")){
        comment.setText(item.getComment());
        commentLayout.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.GONE);

        }else if(item.getType().matches("img")){

            commentLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);

            // fit() sizes the image to the ImageView, and the callback hides the progress bar on
            // both success and error.
            Picasso.with(activity)
                    .load(item.getImgurl())
                    .fit()
                    .into(photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            loadingview.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            loadingview.setVisibility(View.GONE);
                        }
                    });

        }else if(item.getType().matches("offline")){

            commentLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            // The offline image is loaded from the local path of getOfflineUri().
            imagelocUri=item.getOfflineUri().getPath();

            File path=new File(imagelocUri);


            Picasso.with(activity)
                    .load(path)
                    .fit()
                    .into(photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            loadingview.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            loadingview.setVisibility(View.GONE);
                        }
                    });


        }






		return convertView;
	}

}
