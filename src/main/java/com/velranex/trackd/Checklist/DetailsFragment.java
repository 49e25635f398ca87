package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one submitted report: its details (checklist, reference id, schedule, submitter, time,
 * location, department) and then every answer, field name over value, with photos as thumbnails
 * that zoom over the list when tapped. The report is loaded from the server with
 * Global.getreportbyid, as ConversationFragment loads the reviews of the same report.
 *
 * In ChecklistReport (the Details tab) it reads what that screen shares with ConversationFragment:
 * the report id in Global.loadreportId and the current site. ChecklistSubmitted instead passes
 * the arguments "reportId", "siteId" and "schedulename".
 */
public class DetailsFragment extends Fragment {

    /**
     * The zoomed picture lives in static fields because ChecklistReport closes it through a new,
     * unattached instance (new DetailsFragment().closingAnimation()), which has no views of its own.
     * It is null while no details view exists.
     */
    private static ImageView expandedImage;
    private static int mShortAnimationDuration = 200;

    Global global;
    LinearLayout llContainer;
    ProgressBar mLoadingView;
    TextView tverror;
    String reportId, siteId, scheduleName;
    /** Id and code of the report's location, handed to AttachChecklistActivitry for its issues. */
    String locationId, locationCode;
    /** The group heading shown last, so a heading appears only where the group changes. */
    String lastGroupName;
    int thumbSize, thumbMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        global = new Global(getActivity());
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        tverror = (TextView) view.findViewById(R.id.error);
        expandedImage = (ImageView) view.findViewById(R.id.expandedImage);
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closingAnimation();
            }
        });
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        float density = getResources().getDisplayMetrics().density;
        thumbSize = (int) (72 * density);
        thumbMargin = (int) (8 * density);

        Bundle args = getArguments();
        if (args != null) {
            reportId = args.getString("reportId");
            siteId = args.getString("siteId");
            scheduleName = args.getString("schedulename");
        }
        if (reportId == null || reportId.isEmpty()) {
            reportId = Global.loadreportId;
        }
        if (siteId == null || siteId.isEmpty()) {
            siteId = global.getSiteId();
        }

        checkNetwork();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The static overlay belongs to this view; dropping it keeps the closed screen from being
        // held, and leaves closingAnimation with nothing to close.
        if (getView() != null && expandedImage == getView().findViewById(R.id.expandedImage)) {
            expandedImage = null;
            Global.closePicFromFragment = "false";
        }
        super.onDestroyView();
    }

    public void checkNetwork() {
        tverror.setVisibility(View.GONE);
        if (global.isNetworkAvailable()) {
            loadReportApi();
        } else {
            showError(getResources().getString(R.string.nointernet));
        }
    }

    /**
     * Posts {siteId, apiKey, reportId}. The reply carries the report in "reports" (and the same in
     * "report", which ScheduleComment reads), so either key is accepted; only the first report is
     * shown. A 401 clears all local records, as on every screen.
     */
    public void loadReportApi() {
        mLoadingView.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("siteId", siteId);
            jsonBody.put("apiKey", global.getApikey());
            jsonBody.put("reportId", reportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonBody, Global.formatLink(Global.getreportbyid), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The user may have left the screen while the request ran.
                if (!isAdded() || getView() == null) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                if (response == null) {
                    showError(getResources().getString(R.string.datanotfound));
                    return;
                }
                if (response.optString("status").matches("1")) {
                    JSONArray reports = response.optJSONArray("reports");
                    if (reports == null) {
                        reports = response.optJSONArray("report");
                    }
                    if (reports != null && reports.optJSONObject(0) != null) {
                        showReport(reports.optJSONObject(0));
                    } else {
                        showError(getResources().getString(R.string.datanotfound));
                    }
                } else {
                    String msg = response.optString("msg");
                    showError(msg.isEmpty() ? getResources().getString(R.string.datanotfound) : msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getActivity(), "401 Unauthorized Credentials in getreportbyid", "Checklist details page");
                    global.deleteAllRecords(getActivity());
                } else {
                    showError(getResources().getString(R.string.errorincontactingserver));
                }
            }
        });
    }

    void showError(String text) {
        mLoadingView.setVisibility(View.GONE);
        tverror.setText(text);
        tverror.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the list: the detail rows first (a row with no value is left out), then one row
     * per answer in the order of "customValues".
     */
    void showReport(JSONObject report) {
        llContainer.removeAllViews();
        lastGroupName = null;
        tverror.setVisibility(View.GONE);

        String checklistName = Global.trakdDB.getreportobj(report.optString("reportTypeId")).optString("name");
        addDetailRow(Global.globalization("Checklist"), checklistName);
        addDetailRow(getResources().getString(R.string.details_refid), clean(report.optString("reportRefId")));
        addDetailRow(getResources().getString(R.string.details_schedule), scheduleName);

        JSONObject user = report.optJSONObject("userId");
        if (user != null) {
            addDetailRow(getResources().getString(R.string.details_submittedby),
                    (clean(user.optString("firstname")) + " " + clean(user.optString("lastname"))).trim());
        }
        String time = clean(report.optString("time"));
        if (!time.isEmpty()) {
            addDetailRow(getResources().getString(R.string.details_submittedon), displayTime(time));
        }
        JSONObject location = report.optJSONObject("locationId");
        locationId = location != null ? clean(location.optString("_id")) : "";
        locationCode = location != null ? location.optString("locationCode") : report.optString("locationCode");
        addDetailRow(getResources().getString(R.string.details_location), clean(locationCode));
        JSONObject department = report.optJSONObject("departmentId");
        if (department != null) {
            addDetailRow(getResources().getString(R.string.details_department), clean(department.optString("name")));
        }

        JSONArray customValues = report.optJSONArray("customValues");
        if (customValues == null || customValues.length() == 0) {
            addRow(null, getResources().getString(R.string.details_noanswers), "", null, null);
            return;
        }
        for (int i = 0; i < customValues.length(); i++) {
            JSONObject field = customValues.optJSONObject(i);
            if (field != null) {
                addAnswerRow(field, i + 1);
            }
        }
    }

    /**
     * One answer. Picture and signature values are arrays of image URLs, shown as thumbnails;
     * checkbox and scan-code values are arrays of strings, joined; everything else is one string.
     * The answer's attached photos ("attImage") join the thumbnails and its "attComment" is shown
     * under them. An unanswered field shows "-". Tapping an answer that has attachments opens it
     * in AttachChecklistActivitry (extras "CustomVal", the answer's JSON, "position", its number,
     * and the report's "locid" and "loccode"), from where an issue can be raised with a photo.
     */
    void addAnswerRow(final JSONObject field, final int position) {
        String type = field.optString("type");
        JSONArray photos = new JSONArray();
        String value;
        JSONArray values = field.optJSONArray("value");
        if (type.equals("picture") || type.equals("signature")) {
            value = "";
            if (values != null) {
                for (int i = 0; i < values.length(); i++) {
                    photos.put(values.optString(i));
                }
            } else if (!clean(field.optString("value")).isEmpty()) {
                photos.put(field.optString("value"));
            }
        } else if (values != null) {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < values.length(); i++) {
                String item = clean(values.optString(i));
                if (item.isEmpty()) {
                    continue;
                }
                // Video answers are URLs; their file names are shorter to read.
                if (type.equals("video")) {
                    item = item.substring(item.lastIndexOf("/") + 1);
                }
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(item);
            }
            value = joined.toString();
        } else {
            value = clean(field.optString("value"));
        }

        JSONArray attImage = field.optJSONArray("attImage");
        if (attImage != null) {
            for (int i = 0; i < attImage.length(); i++) {
                photos.put(attImage.optString(i));
            }
        }
        if (value.isEmpty() && photos.length() == 0) {
            value = "-";
        }
        View row = addRow(clean(field.optString("groupName")), field.optString("label"), value, photos,
                clean(field.optString("attComment")));
        if (attImage != null && attImage.length() > 0 || !clean(field.optString("attComment")).isEmpty()) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AttachChecklistActivitry.class);
                    intent.putExtra("CustomVal", field.toString());
                    intent.putExtra("position", String.valueOf(position));
                    if (!clean(locationCode).isEmpty()) {
                        intent.putExtra("loccode", locationCode);
                        intent.putExtra("locid", locationId);
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            });
        }
    }

    void addDetailRow(String label, String value) {
        if (value != null && !value.isEmpty()) {
            addRow(null, label, value, null, null);
        }
    }

    /**
     * Inflates one row_report_detail. A non-empty group different from the previous row's gets a
     * heading above the row. Returns the row.
     */
    View addRow(String group, String label, String value, JSONArray photos, String comment) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_report_detail, llContainer, false);
        TextView tvgroupname = (TextView) row.findViewById(R.id.tvgroupname);
        TextView fieldLabel = (TextView) row.findViewById(R.id.fieldLabel);
        TextView fieldAns = (TextView) row.findViewById(R.id.fieldAns);
        TextView fieldComment = (TextView) row.findViewById(R.id.fieldComment);
        View thumbScroll = row.findViewById(R.id.thumbScroll);
        LinearLayout llthumbs = (LinearLayout) row.findViewById(R.id.llthumbs);

        tvgroupname.setTypeface(global.typefacebold);
        fieldLabel.setTypeface(global.typeface);
        fieldAns.setTypeface(global.typefacenormal);
        fieldComment.setTypeface(global.typeface);

        if (group != null && !group.isEmpty() && !group.equals(lastGroupName)) {
            tvgroupname.setText(group);
            tvgroupname.setVisibility(View.VISIBLE);
            lastGroupName = group;
        }
        fieldLabel.setText(label);
        if (value == null || value.isEmpty()) {
            fieldAns.setVisibility(View.GONE);
        } else {
            fieldAns.setText(value);
        }
        if (photos != null && photos.length() > 0) {
            for (int i = 0; i < photos.length(); i++) {
                String url = clean(photos.optString(i));
                if (!url.isEmpty()) {
                    llthumbs.addView(makeThumb(url));
                }
            }
            if (llthumbs.getChildCount() > 0) {
                thumbScroll.setVisibility(View.VISIBLE);
            }
        }
        if (comment != null && !comment.isEmpty()) {
            fieldComment.setText(comment);
            fieldComment.setVisibility(View.VISIBLE);
        }
        llContainer.addView(row);
        return row;
    }

    /**
     * A square thumbnail of an uploaded picture (URL) or of a picture still on the device (path).
     */
    ImageView makeThumb(final String url) {
        ImageView thumb = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
        params.rightMargin = thumbMargin;
        thumb.setLayoutParams(params);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(0xFFEEEEEE);
        if (url.startsWith("/")) {
            Picasso.with(getActivity()).load(new File(url)).fit().centerCrop().into(thumb);
        } else {
            Picasso.with(getActivity()).load(url).fit().centerCrop().into(thumb);
        }
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomImageFromThumb(url);
            }
        });
        return thumb;
    }

    /**
     * Shows the picture over the whole list, growing from 60% to full size. While it is open,
     * Global.closePicFromFragment reads "true", so the host's back press closes it first.
     */
    void zoomImageFromThumb(String url) {
        if (expandedImage == null) {
            return;
        }
        Global.closePicFromFragment = "true";
        expandedImage.animate().cancel();
        expandedImage.setImageDrawable(null);
        expandedImage.setVisibility(View.VISIBLE);
        expandedImage.setAlpha(0f);
        expandedImage.setScaleX(0.6f);
        expandedImage.setScaleY(0.6f);
        if (url.startsWith("/")) {
            Picasso.with(getActivity()).load(new File(url)).into(expandedImage);
        } else {
            Picasso.with(getActivity()).load(url).into(expandedImage);
        }
        expandedImage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(mShortAnimationDuration).start();
    }

    /**
     * Shrinks and fades out the zoomed picture, then hides it. It works on the static state, so it
     * may be called on any instance, and does nothing when no picture is open or no details view
     * exists. The flag is cleared at once, not when the animation ends.
     */
    public void closingAnimation() {
        Global.closePicFromFragment = "false";
        final ImageView image = expandedImage;
        if (image == null || image.getVisibility() != View.VISIBLE) {
            return;
        }
        image.animate().cancel();
        image.animate().alpha(0f).scaleX(0.6f).scaleY(0.6f).setDuration(mShortAnimationDuration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        image.setVisibility(View.GONE);
                        image.setImageDrawable(null);
                        image.setAlpha(1f);
                        image.setScaleX(1f);
                        image.setScaleY(1f);
                    }
                }).start();
    }

    /**
     * Server time (svtimeFormat1) as the day and clock the other report screens show. Text that
     * does not convert is shown as it came.
     */
    String displayTime(String time) {
        try {
            String day = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5);
            String clock = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2);
            if (day != null && !day.isEmpty()) {
                return (day + " " + (clock == null ? "" : clock)).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /** optString gives "null" for a JSON null; that is shown as nothing. */
    static String clean(String text) {
        return (text == null || text.equals("null")) ? "" : text.trim();
    }
}
