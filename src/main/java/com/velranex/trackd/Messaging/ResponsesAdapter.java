/*
 * Binds a list of Answers to rows of a list view for one response type, showing each answer's
 * section header, user name, time, answer text and up to three attachment icons. getView fills a
 * recycled or newly inflated row, formats number answers, and passes each attachment's file
 * extension to loadAttachmentIcon to choose its icon. Each icon stores its row position as a tag.
 * Its click handler reads that tag back, finds the matching attachment URL and opens
 * ImageViewUrlActivity with it. For text and date-time types, getView returns the row without
 * filling it.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Created on the first getView call from the activity's system service, then reused for later
     * rows.
     */
    private LayoutInflater inflater;
    /**
     * Only the reference is kept, so later changes to the caller's list show once the list view
     * redraws; getCount treats null as empty, but getItem and getView do not.
     */
    private ArrayList<Answers> answers;
    int layoutResourceId;
    Global global;
    /**
     * Set once per adapter, so every row takes the same branch of getView.
     */
    String responseType;

    /**
     * Takes the row layout to inflate and the response type that picks how rows are bound; a
     * Global is built from the activity here.
     */
    public ResponsesAdapter(Activity a, ArrayList<Answers> d, int layoutResourceId, String responseType) {
        activity = a;
        answers = d;
        this.layoutResourceId = layoutResourceId;
        global = new Global(a);
        this.responseType = responseType;
    }

    /**
     * A null list reports zero rows, so the list view shows nothing instead of failing.
     */
    public int getCount() {
        if (answers == null) {
            return 0;
        }
        return answers.size();
    }

    public Object getItem(int position) {
        return answers.get(position);
    }

    /**
     * The row index doubles as the id, so an id moves with the position when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and inflates layoutResourceId otherwise, then rewrites
     * every bound view so nothing from the row's previous item carries over.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
        }
        // This local hides the field of the same name, which is why the click handlers reach the
        // list through ResponsesAdapter.this.
        final Answers answers = this.answers.get(position);
        // Text and date-time responses are not rendered by this adapter
        if (!responseType.matches(Global.answerTypeText) && !responseType.matches(Global.answerTypeDatetime)) {
            RelativeLayout sectionHeaderlayout = (RelativeLayout) vi.findViewById(R.id.sectionHeaderLayout);
            final LinearLayout childLayout = (LinearLayout) vi.findViewById(R.id.childLayout);
            final String section = answers.getSection();
            // A null section hides the header with GONE, so it takes no space; any non-null value,
            // even an empty one, shows it.
            if (section != null) {
                sectionHeaderlayout.setVisibility(View.VISIBLE);
                TextView sectionHeader = (TextView) vi.findViewById(R.id.SectionHeader);
                sectionHeader.setText(answers.getSection());
            } else {
                sectionHeaderlayout.setVisibility(View.GONE);
            }
            final TextView firstHeader = (TextView) vi.findViewById(R.id.firstHeader);
            final TextView secondHeader = (TextView) vi.findViewById(R.id.secondHeader);
            final TextView answer = (TextView) vi.findViewById(R.id.answer);
            RelativeLayout attachmentLayout = (RelativeLayout) vi.findViewById(R.id.attachmentLayout);
            ImageView attachicon = (ImageView) vi.findViewById(R.id.attachicon);
            ImageView attachicon2 = (ImageView) vi.findViewById(R.id.attachicon2);
            ImageView attachicon3 = (ImageView) vi.findViewById(R.id.attachicon3);
            firstHeader.setTypeface(global.typeface);
            secondHeader.setTypeface(global.typeface);
            answer.setTypeface(global.typeface);
            // Each icon carries its row position for the click handlers, because the same views
            // are bound to other positions as the list scrolls.
            attachicon.setTag(position);
            attachicon2.setTag(position);
            attachicon3.setTag(position);
            firstHeader.setText(answers.getUsername());
            secondHeader.setText(answers.getTime());
            // A null answer makes the text view INVISIBLE rather than GONE, so it still keeps its
            // space in the layout.
            if (answers.getAnswer() != null) {
                answer.setVisibility(View.VISIBLE);
                // Number answers show at most two decimals, trailing zeros dropped and no
                // grouping, always with a period whatever the device locale. For example,
                // "3.14159" gives "3.14", "2.50" gives "2.5" and "12345.0" gives "12345". A value
                // that does not parse as a double is shown as it is.
                if (responseType.matches(Global.answerTypeNumber)) {
                    Locale locale = Locale.US;
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(locale);
                    DecimalFormat format = new DecimalFormat("#.##", otherSymbols);
                    try {
                        double d = Double.parseDouble(answers.getAnswer());
                        answer.setText(format.format(d));
                    } catch (NumberFormatException e) {
                        answer.setText(answers.getAnswer());
                    }
                } else {
                    answer.setText(answers.getAnswer());
                }
            } else {
                answer.setVisibility(View.INVISIBLE);
            }

            // Icons are cleared first so a recycled row does not keep icons from its previous item
            // when the new item has fewer attachments.
            attachicon.setImageDrawable(null);
            attachicon2.setImageDrawable(null);
            attachicon3.setImageDrawable(null);
            // The attachment is expected to be a JSON array of objects whose "values" key holds a
            // URL; it is parsed only when the string contains "http" somewhere.
            if (answers.getAttachment() != null && !answers.getAttachment().isEmpty() && answers.getAttachment().contains("http")) {
                try {
                    JSONArray array = new JSONArray(answers.getAttachment());
                    // Only indices 0, 1 and 2 have icons, so any entry after the third is passed
                    // over and not shown.
                    for (int i = 0; i < array.length(); i++) {
                        if (i == 0) {
                            // The extension is the text after the last dot in the last segment of
                            // the URL path. For a path ending in "/files/report.PDF" that is
                            // "PDF". A name with no dot gives the whole file name, because
                            // lastIndexOf returns -1 and the substring starts at 0.
                            String pathLink = Uri.parse(array.optJSONObject(i).optString("values")).getPath();
                            String fileName = pathLink.substring(pathLink.lastIndexOf("/") + 1);
                            loadAttachmentIcon(fileName.substring(fileName.lastIndexOf(".") + 1), attachicon);
                        }
                        if (i == 1) {
                            String pathLink = Uri.parse(array.optJSONObject(i).optString("values")).getPath();
                            String fileName = pathLink.substring(pathLink.lastIndexOf("/") + 1);
                            loadAttachmentIcon(fileName.substring(fileName.lastIndexOf(".") + 1), attachicon2);
                        }
                        if (i == 2) {
                            String pathLink = Uri.parse(array.optJSONObject(i).optString("values")).getPath();
                            String fileName = pathLink.substring(pathLink.lastIndexOf("/") + 1);
                            loadAttachmentIcon(fileName.substring(fileName.lastIndexOf(".") + 1), attachicon3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            attachicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the Integer set in getView; concatenating it with "" turns it
                    // into a string for parseInt.
                    int currentPosition = Integer.parseInt(view.getTag() + "");
                    final Answers item = ResponsesAdapter.this.answers.get(currentPosition);
                    try {
                        if (item.getAttachment() != null && item.getAttachment().contains("http")) {
                            Intent intent = new Intent(activity, ImageViewUrlActivity.class);
                            // Passes the first entry's "values" string to the viewer under the
                            // "url" extra.
                            intent.putExtra("url", new JSONArray(item.getAttachment()).optJSONObject(0).optString("values"));
                            activity.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            attachicon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = Integer.parseInt(view.getTag() + "");
                    final Answers item = ResponsesAdapter.this.answers.get(currentPosition);
                    try {
                        if (item.getAttachment() != null && item.getAttachment().contains("http")) {
                            // optJSONObject returns null for an index past the end, so the launch
                            // is skipped when the item has fewer than two attachments.
                            JSONObject entry = new JSONArray(item.getAttachment()).optJSONObject(1);
                            if (entry != null) {
                                Intent intent = new Intent(activity, ImageViewUrlActivity.class);
                                intent.putExtra("url", entry.optString("values"));
                                activity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            attachicon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = Integer.parseInt(view.getTag() + "");
                    final Answers item = ResponsesAdapter.this.answers.get(currentPosition);
                    try {
                        if (item.getAttachment() != null && item.getAttachment().contains("http")) {
                            // Same as the second icon, but for the third entry.
                            JSONObject entry = new JSONArray(item.getAttachment()).optJSONObject(2);
                            if (entry != null) {
                                Intent intent = new Intent(activity, ImageViewUrlActivity.class);
                                intent.putExtra("url", entry.optString("values"));
                                activity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return vi;
    }

    /**
     * Tests are substring matches on the lowercased extension, checked in a fixed order, so the
     * first group that matches wins. "JPEG" gets the image icon, "MP4" the video icon, and "xlsx"
     * takes the xls branch because it contains "xls". An empty or unlisted extension gets the
     * generic file icon.
     */
    public void loadAttachmentIcon(String attachmentshort, ImageView attachicon) {
        if (attachmentshort.toLowerCase() != null && !attachmentshort.toLowerCase().isEmpty()) {
            if (attachmentshort.toLowerCase() != null && !attachmentshort.toLowerCase().isEmpty()) {
                // Because contains is used, an extension such as "png2" still counts as an image.
                if (attachmentshort.toLowerCase().contains("jpg")||attachmentshort.toLowerCase().contains("jpeg")||attachmentshort.toLowerCase().contains("png")) {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_ico_download));
                } else if (attachmentshort.toLowerCase().contains("mp4") || attachmentshort.toLowerCase().contains("3gp")) {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.video_respond_ico_download));
                } else if (attachmentshort.toLowerCase().contains("pdf")) {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.pdf_ico_download));
                } else if (attachmentshort.toLowerCase().contains("xls")) {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.xls_ico_download));
                } else if (attachmentshort.toLowerCase().contains("xlsx")) {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.xls_ico_download));
                } else {
                    attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
                }
            } else {
                attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
            }
        } else {
            attachicon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
        }
    }
}
