/*
 * Binds a conversation thread of Comment objects to a list, one row per entry. getView reuses or
 * inflates row_converse_comment and sets the row's id to its position. It uses that id so the
 * issue or ticket summary built from the constructor's JSON appears only on the first row. Each
 * row gets a date header when its group date differs from the row above, and the user's own
 * entries are right-aligned while others are left-aligned with the sender's name. One of four
 * bodies is shown, chosen by comment type: text, document icon, remote image or local file image.
 * Because rows are recycled, each branch sets the visibility of the views it toggles instead of
 * relying on layout defaults.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class IssueCommentListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Comment> comments;
    /**
     * Supplies the regular and bold typefaces applied to every text view in a row.
     */
    Global global;
    private JSONObject issueObj;
    /**
     * Path of the most recently bound offline image; each offline row overwrites it.
     */
    String imagelocUri;
    private int myissueCount = 0;
    /**
     * Selects the ticket variant of the summary header, which hides the location, assignee and
     * department fields and uses the ticket label.
     */
    boolean isTicket;

    public IssueCommentListAdapter(Activity activity, ArrayList<Comment> feedsComment, JSONObject issueData, boolean isTicket) {
        this.activity = activity;
        // Stored by reference, so this adapter and whoever passed the list share one ArrayList.
        comments = feedsComment;
        global = new Global(activity);
        issueObj = issueData;
        this.isTicket = isTicket;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int pos) {
        return comments.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Clears and refills the shared list in place, then notifyDataSetChanged makes the ListView
     * request its rows again. newlist must be a different list object from comments, because clear
     * would otherwise empty it before addAll copies anything.
     */
    public void updateReceiptsList(ArrayList<Comment> newlist) {
        comments.clear();
        comments.addAll(newlist);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Created lazily on the first getView from the activity's system service, then reused for
        // later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps whatever visibility and text the previous item left, so the code
        // below sets each toggled view explicitly.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_converse_comment, null);

        // Overwriting the row id with the position lets the summary check further down recognise
        // the first row by id 0.
        convertView.setId(position);
        Log.e("pos", String.valueOf(position));

        final TextView user, comment, commentTime, imageTime, sectionDate, issueTime;
        LinearLayout commentLayout, imageLayout, layoutDirection, issueLayout, issueDetail;
        RelativeLayout anyFileLayout;
        ImageView anyFileIcon;
        final ImageView commentImage;
        final ProgressBar mLoadingView;

        user = (TextView) convertView.findViewById(R.id.user);
        comment = (TextView) convertView.findViewById(R.id.comment);
        commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
        imageLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
        layoutDirection = (LinearLayout) convertView.findViewById(R.id.layoutDirection);
        anyFileLayout = convertView.findViewById(R.id.anyfilelayout);
        issueLayout = convertView.findViewById(R.id.issuelayout);
        issueTime = (TextView) convertView.findViewById(R.id.issuetime);
        commentImage = (ImageView) convertView.findViewById(R.id.photo1);
        commentTime = (TextView) convertView.findViewById(R.id.commenttime);
        imageTime = (TextView) convertView.findViewById(R.id.imagetime);
        sectionDate = (TextView) convertView.findViewById(R.id.sectiondate);
        mLoadingView = (ProgressBar) convertView.findViewById(R.id.mLoadingView);
        issueDetail = convertView.findViewById(R.id.issuedetail);
        final TextView raisedLabel = (TextView) convertView.findViewById(R.id.raisedlabel);
        final TextView nameLabel = convertView.findViewById(R.id.namelabel);
        final TextView locationLabel = convertView.findViewById(R.id.locationlabel);
        final TextView departmentLabel = convertView.findViewById(R.id.departmentlabel);
        final TextView userLabel = convertView.findViewById(R.id.userlabel);
        final TextView statusLabel = convertView.findViewById(R.id.statuslabel);
        final TextView dueDateLabel = convertView.findViewById(R.id.duedatelabel);
        anyFileIcon = (ImageView) convertView.findViewById(R.id.ivanyattachment);

        // Label texts come from Global.globalization rather than string resources.
        departmentLabel.setText(String.format("%1$s",Global.globalization("department")));
        locationLabel.setText(String.format("%1$s",Global.globalization("Location")));

        final TextView name = convertView.findViewById(R.id.name);
        final TextView location = convertView.findViewById(R.id.location);
        final TextView department = convertView.findViewById(R.id.department);
        final TextView assignUser = convertView.findViewById(R.id.assignuser);
        final TextView status = convertView.findViewById(R.id.status);
        final TextView dueDate = convertView.findViewById(R.id.duedate);

        user.setTypeface(global.typeface);
        comment.setTypeface(global.typeface);
        commentTime.setTypeface(global.typeface);
        imageTime.setTypeface(global.typeface);
        sectionDate.setTypeface(global.typeface);
        issueTime.setTypeface(global.typeface);
        nameLabel.setTypeface(global.typefacebold);
        locationLabel.setTypeface(global.typefacebold);
        departmentLabel.setTypeface(global.typefacebold);
        userLabel.setTypeface(global.typefacebold);
        dueDateLabel.setTypeface(global.typefacebold);
        statusLabel.setTypeface(global.typefacebold);
        raisedLabel.setTypeface(global.typeface);
        name.setTypeface(global.typeface);
        location.setTypeface(global.typeface);
        department.setTypeface(global.typeface);
        assignUser.setTypeface(global.typeface);
        status.setTypeface(global.typeface);
        dueDate.setTypeface(global.typeface);

        final Comment cmt = comments.get(position);

        // The header is shown on row 0 and wherever the group date differs from the previous row,
        // so consecutive comments share one header. For example, dates A, A, B give headers on
        // rows 0 and 2. String.matches reads its argument as a regular expression. A group date
        // equal to today's date in mobtimeFormat5 shows the localised "today" in upper case.
        sectionDate.setVisibility(View.GONE);
        if (comments.size() == 0) {
            sectionDate.setVisibility(View.VISIBLE);
            sectionDate.setText((activity.getResources().getString(R.string.today)).toUpperCase());
        } else {
            if (position - 1 == -1) {
                sectionDate.setVisibility(View.VISIBLE);
                if (cmt.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                    sectionDate.setText((activity.getResources().getString(R.string.today)).toUpperCase());
                } else {
                    sectionDate.setText(cmt.getgroupdate());
                }
            } else {
                Comment cmp = comments.get(position - 1);
                if (cmt.getgroupdate().matches(cmp.getgroupdate()))
                    sectionDate.setVisibility(View.GONE);
                else {
                    sectionDate.setVisibility(View.VISIBLE);
                    if (cmt.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                        sectionDate.setText((activity.getResources().getString(R.string.today)).toUpperCase());
                    } else {
                        sectionDate.setText(cmt.getgroupdate());
                    }
                }
            }
        }

        // These params are changed in place below to set the bubble's alignment.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layoutDirection.getLayoutParams();

        // The same time goes into all three time views, so whichever body ends up visible shows
        // it.
        String currentTime = cmt.gettime();
        commentTime.setText(currentTime);
        imageTime.setText(currentTime);
        issueTime.setText(currentTime);


        // The summary block appears only when issue JSON was supplied and this is the first row;
        // on every other row it is hidden.
        if ((issueObj != null) && (convertView.getId() == 0)) {
            issueLayout.setVisibility(View.VISIBLE);
            name.setText(issueObj.optString("issueName"));
            // optJSONObject returns null when the key is absent or not an object, so nested names
            // are set only when present. optString gives an empty string for missing keys.
            if (issueObj.optJSONObject("assigned") != null) {
                assignUser.setVisibility(View.VISIBLE);
                userLabel.setVisibility(View.VISIBLE);
                assignUser.setText(issueObj.optJSONObject("assigned").optString("name"));
            }
            if (issueObj.optJSONObject("department") != null) {
                department.setText(issueObj.optJSONObject("department").optString("name"));
            }
            if (issueObj.optJSONObject("locationId") != null) {
                location.setText(issueObj.optJSONObject("locationId").optString("nfcTag"));
            }
            dueDate.setText(issueObj.optString("duedate"));
            status.setText(issueObj.optString("statusLabel"));

            // setBackground needs API 16. Older devices use setBackgroundDrawable, and the same
            // split is repeated for the bubble backgrounds below.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                issueLayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
            } else {
                issueLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
            }

            // This runs after the assignee check, so for tickets the assignee views are hidden
            // even when an assignee exists.
            if(isTicket){
                locationLabel.setVisibility(View.GONE);
                location.setVisibility(View.GONE);
                userLabel.setVisibility(View.GONE);
                assignUser.setVisibility(View.GONE);
                departmentLabel.setVisibility(View.GONE);
                department.setVisibility(View.GONE);
                raisedLabel.setText(String.format(activity.getResources().getString(R.string.issueraised), activity.getResources().getString(R.string.ticket)));
            } else {
                locationLabel.setVisibility(View.VISIBLE);
                location.setVisibility(View.VISIBLE);
                userLabel.setVisibility(View.VISIBLE);
                assignUser.setVisibility(View.VISIBLE);
                departmentLabel.setVisibility(View.VISIBLE);
                department.setVisibility(View.VISIBLE);
                // The issue variant upper-cases the whole formatted heading; the ticket variant
                // leaves it as formatted.
                raisedLabel.setText(String.format(activity.getResources().getString(R.string.issueraised), Global.globalization("Issue")).toUpperCase());
            }

        }else {
            issueLayout.setVisibility(View.GONE);
        }

        // A userType of "me" right-aligns the bubble, hides the name and uses the own-message
        // background. Any other value left-aligns it and shows the sender's name.
        if (cmt.getUserType().matches("me")) {
            lp1.gravity = Gravity.RIGHT;
            String a = activity.getResources().getString(R.string.me);
            user.setText(a);
            user.setVisibility(View.GONE);

            if (android.os.Build.VERSION.SDK_INT >= 16) {
                commentLayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                imageLayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
            } else {
                commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
            }

        } else {
            lp1.gravity = Gravity.LEFT;
            user.setText(cmt.getName());
            user.setVisibility(View.VISIBLE);

            if (android.os.Build.VERSION.SDK_INT >= 16) {
                commentLayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
                imageLayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
            } else {
                commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
                imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
            }
        }
        // The comment type picks which body is visible. A type matching none of the four leaves
        // the body views as the recycled row had them.
        if (cmt.getType().matches("string")) {
            comment.setText(cmt.getComment());
            commentLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            anyFileLayout.setVisibility(View.GONE);
        } else if (cmt.getType().matches("doc")) {
            commentLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            commentImage.setVisibility(View.GONE);
            anyFileLayout.setVisibility(View.VISIBLE);
            anyFileIcon.setVisibility(View.VISIBLE);
            chaneIconAttachemnt(anyFileIcon, cmt.getMimetype());
            mLoadingView.setVisibility(View.GONE);


        } else if (cmt.getType().matches("img")) {
            commentLayout.setVisibility(View.GONE);
            commentImage.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            anyFileLayout.setVisibility(View.GONE);
            Picasso.with(activity)
                    .load(cmt.getImgurl())
                    .fit()
                    .into(commentImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
        } else if (cmt.getType().matches("offline")) {
            commentLayout.setVisibility(View.GONE);
            commentImage.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            anyFileLayout.setVisibility(View.GONE);
            imagelocUri = cmt.getOfflineUri().getPath();
            File imgFile = new File(imagelocUri);
            Picasso.with(activity)
                    .load(imgFile)
                    .fit()
                    .into(commentImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
        }
        return convertView;
    }


    /**
     * Returns the text after the last dot. For example, "files/report.pdf" gives ".pdf", and
     * removing the dot gives "pdf". A null or empty input yields an empty string.
     */
    public static String getMimeTypenew(String url) {
        String type = null;
        String extension = "";
        if (url != null && !url.isEmpty())
            extension = url.substring(url.lastIndexOf("."));
        type = extension.replace(".", "");

        return type;
    }

    /**
     * Substring tests run in order and the first match wins. "docx" matches "doc", and "xlsx" is
     * caught by "xls". Anything unmatched gets the video icon.
     */
    void chaneIconAttachemnt(ImageView attachment, String url) {
        if (url.contains("txt") || url.contains("doc") || url.contains("ppt")) {
            attachment.setImageResource(R.drawable.doc_download);
        } else if (url.contains("pdf")) {
            attachment.setImageResource(R.drawable.pdf_download);
        } else if (url.contains("xls") || url.contains("xlsx") || url.contains("csv")) {
            attachment.setImageResource(R.drawable.xls_download);
        }
        else {
            attachment.setImageResource(R.drawable.video_download);
        }
    }

}
