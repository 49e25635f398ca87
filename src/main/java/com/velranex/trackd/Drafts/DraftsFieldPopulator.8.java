package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

/**
 * Builds the draft checklist rows for star-rating and scanned-code fields and keeps their values
 * in SharedPreferences, so a draft can be reopened.
 */
public class DraftsFieldPopulator {

    Context context;
    Global global;
    /**
     * Field ids in this set are shown read-only. A null set locks nothing.
     */
    public Set<String> filledDraftfields;
    LinearLayout parentlayout;
    public static String fromSelect = "true";
    String slotIdforprefs, slotIdprefsCheckbox;
    public static String reportfieldid;


    /**
     * Every child of parent must be a CheckedTextView, or the cast throws. Checked texts are saved
     * comma-joined, for example "A,B". When nothing is checked, the marker "noValue" is saved
     * instead, so an empty selection is still recorded.
     */
    public void getCheckedItems(LinearLayout parent, String locationname, String allfieldssharedpref, String fieldid) {
        final List<String> selectItems = new ArrayList<>();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            CheckedTextView c = (CheckedTextView) v;
            if (c.isChecked()) {
                selectItems.add(c.getText().toString());
            }
        }

        // The prefs name joins these parts with no separator. A null part contributes the text
        // "null".
        SharedPreferences pref = savepref(allfieldssharedpref + locationcodeCheckbox + slotIdprefsCheckbox + fieldid);
        if (selectItems.size() > 0) {
            String formattedString = TextUtils.join(",", selectItems);
            pref.edit().putString(locationname, formattedString).commit();
        } else {
            pref.edit().putString(locationname, "noValue").commit();
        }
        Log.v("Checked list", pref.getString(locationname, "hi"));
    }

    /**
     * Builds one star-rating field row. The rating, attachments and issue raising are all keyed by
     * fieldid within the prefs file for this location and slot.
     */
    public RelativeLayout AddStarRating(final int ratingValue1, String labelValue1, String image1,
                                        final int totalViewCount, final String fieldid, final String allfieldssharedpref,
                                        String refnum, final Activity activity, String locationcode, boolean labelCheckRating,
                                        String groupname, final String RefImage, final String RefDesc, String ReportPageLabel,
                                        String slotid, JSONObject attDetailsJson) {
        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout starRatinglayout = (RelativeLayout) infater.inflate(R.layout.layout_trakd_starrating,
                null);

        // ratingValue1 is the zero-based position of the field. Position 2 of 5 gets view id 2 and
        // shows "3/5".
        starRatinglayout.setId(ratingValue1);

        // The draft is stored in a prefs file named from type id, location code and slot ids, so
        // the same field under another location or slot keeps a separate value.
        final SharedPreferences pref = savepref(allfieldssharedpref + locationcode + slotIdforprefs + slotid);
        final TextView textview, tvFieldno;
        textview = (TextView) starRatinglayout.findViewById(R.id.fieldLabel);
        tvFieldno = (TextView) starRatinglayout.findViewById(R.id.fieldNo);
        textview.setTypeface(global.typefacebold);
        tvFieldno.setTypeface(global.typefacebold);
        TextView tvRaise = (TextView) starRatinglayout.findViewById(R.id.tvraiseissuetxt);
        TextView addImg = (TextView) starRatinglayout.findViewById(R.id.tvaddimg);
        RelativeLayout relRaiseIssue = (RelativeLayout) starRatinglayout.findViewById(R.id.textraiseissue);

        tvRaise.setText(String.format(context.getResources().getString(R.string.RaiseanIssue), global.globalization("Issue")));
        tvRaise.setTypeface(global.typefacenormal);
        addImg.setTypeface(global.typefacenormal);

        // matches treats the issue type id as a regex that must cover the whole string. Issue-type
        // forms get side margins and no "n/total" counter.
        if (allfieldssharedpref.matches(getIssueTypeId())) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textview.getLayoutParams();
            param.setMargins(10, 0, 10, 0);
            textview.setLayoutParams(param);
            tvFieldno.setVisibility(View.GONE);
        } else {
            tvFieldno.setVisibility(View.VISIBLE);
        }

        if (labelCheckRating) {
            global.setRequiredText(labelValue1, textview);
        } else {
            textview.setText(labelValue1);
        }
        tvFieldno.setText((ratingValue1 + 1) + "/" + totalViewCount);

        final RatingBar simpleRatingBar = (RatingBar) starRatinglayout.findViewById(R.id.ratingBar);

        // This assumes the progress drawable is a LayerDrawable with at least three layers. Layer
        // 2 is tinted as fully selected, layer 1 as partly selected and layer 0 as not selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable stars = (LayerDrawable) simpleRatingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.starfullyselected),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.starpartialyselected),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.starnotselected),
                    PorterDuff.Mode.SRC_ATOP);
        }
        // optString returns an empty string for a missing key, so any value other than "true"
        // shows the optional image/comment label.
        if (attDetailsJson != null && attDetailsJson.optString("attImageReq") != null) {
            if (attDetailsJson.optString("attImageReq").equals("true")) {
                addImg.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                addImg.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            addImg.setText(context.getResources().getString(R.string.imagecomment));
        }

        // The listener is registered before the saved value is restored below, and it also fires
        // for programmatic setRating calls, so restoring a draft writes the same value back.
        // Ratings are stored as float strings such as "3.5" or "4.0", which the restore parses
        // with Float.parseFloat.
        simpleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                pref.edit().putString(fieldid, rating + "").commit();
            }
        });

        final View viewLine = (View) starRatinglayout.findViewById(R.id.viewLine);

        final RelativeLayout attachlayout = (RelativeLayout) starRatinglayout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayout = (RelativeLayout) starRatinglayout.findViewById(R.id.infolayout);
        final TextView tvgroupname = (TextView) starRatinglayout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);

        // The info icon visibility set just below always overrides whatever this call sets on
        // infolayout.
        global.checkInfoVisibility(attachlayout, refnum, allfieldssharedpref, infolayout, tvgroupname, relRaiseIssue);

        try {
            // && binds tighter than ||, so the info icon shows when either a reference image or a
            // description is non-empty.
            if (RefImage != null && RefImage.length() > 0 || RefDesc != null && RefDesc.length() > 0) {
                infolayout.setVisibility(View.VISIBLE);
            } else {
                infolayout.setVisibility(View.GONE);
            }
            if (groupname != null && !groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else {
                tvgroupname.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.loadInfoDialog(RefImage, RefDesc, activity);
            }
        });

        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.NavigateToAttachActityDraft1(activity, fieldid, (ratingValue1 + 1) + "", image1, allfieldssharedpref, labelValue1, totalViewCount, "rating", locationcode, slotid);
            }
        });
        relRaiseIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Site admins, viewers and fields already in filledDraftfields cannot raise
                    // issues. The click does nothing for them.
                    if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }

                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;

                    if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {

                        // If several location rows come back, the extras from the last one win. An
                        // empty result starts NewIssue with no location extras.
                        final ArrayList<HashMap<String, String>> locsituated = (ArrayList<HashMap<String, String>>) Global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                        Intent i = new Intent(context, NewIssue.class);
                        for (HashMap<String, String> map : locsituated) {
                            i.putExtra("locId", map.get("locid"));
                            i.putExtra("locName", map.get("locname"));
                            i.putExtra("locCode", map.get("loccode"));

                        }
                        // These statics are set before the next screen starts so it can tie the
                        // issue back to this field. With no location code, reportloccode is
                        // cleared and the user picks a location on SelectLocation first.
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportfieldid=fieldid;
                        Global.reportloccode=locationcode;
                        context.startActivity(i);
                    } else {
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportfieldid=fieldid;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportloccode=null;
                        Intent i = new Intent(context, SelectLocation.class);
                        i.putExtra("navigate", "front");
                        i.putExtra("displayLocDetails", "false");
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // This reads Global.fromSelect, not this class's static field. "true" starts the field
            // fresh by removing the rating, the comment and up to three attachment paths, because
            // putString with null acts as a remove. "false" restores the saved rating.
            if (Global.fromSelect.matches("true")) {
                pref.edit().putString(fieldid, null).commit();
                pref.edit().putString(fieldid + "attComment", null).commit();
                pref.edit().putString(fieldid + "attpath1", null).commit();
                pref.edit().putString(fieldid + "attpath2", null).commit();
                pref.edit().putString(fieldid + "attpath3", null).commit();
            } else if (Global.fromSelect.matches("false") && !(pref.getString(fieldid, "noValue").matches("noValue"))) {
                simpleRatingBar.setRating(Float.parseFloat(pref.getString(fieldid, "noValue")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of these three checks can lock the field on its own. A locked bar is
        // indicator-only, and attachments cannot be opened.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }

        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }


        return starRatinglayout;
    }

    String locationcodeCheckbox;
    /**
     * Builds a scanned-code field: a tap-to-scan button plus one removable row per saved code.
     */
    public RelativeLayout AddScanedDetails(final int ratingValue1, String vm, String slotId,
                                           final int totalViewCount, final String fieldid,
                                           final String allfieldssharedpref, String refnum,
                                           final Activity activity, String locationcode, boolean labelCheckrepnew,
                                           String groupname, final String RefImage, final String RefDesc,
                                           String ReportPageLabel, boolean tapscanvisibility, String slotid, JSONObject attDetailsJson) {

        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) infater.inflate(R.layout.layout_trakd_scan, null);

        layout.setId(ratingValue1);
        final SharedPreferences pref = savepref(allfieldssharedpref + locationcode + slotIdforprefs + slotid);
        // Remembered on the instance alongside scannedFieldId and typeidforScan. The most recent
        // call wins.
        locationForScannedprefs = locationcode;
        Log.i("completepref", allfieldssharedpref + locationcode + slotIdforprefs);
        final TextView textview, tvFieldno;
        textview = (TextView) layout.findViewById(R.id.fieldLabel);
        tvFieldno = (TextView) layout.findViewById(R.id.fieldNo);
        TextView tvRaise = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
        TextView addImg = (TextView) layout.findViewById(R.id.tvaddimg);
        RelativeLayout relRaiseIssue = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
        tvRaise.setText(String.format(context.getResources().getString(R.string.RaiseanIssue), global.globalization("Issue")));
        tvRaise.setTypeface(global.typefacenormal);
        addImg.setTypeface(global.typefacenormal);

        // parentlayout is replaced on every call. Rows for this field are added to it before the
        // method returns.
        parentlayout = (LinearLayout) layout.findViewById(R.id.layscannedData);
        LinearLayout laytapscan = (LinearLayout) layout.findViewById(R.id.laytapscan);
        // When the flag is false the scan button is hidden, and only previously saved codes are
        // listed.
        if (!tapscanvisibility) {
            laytapscan.setVisibility(View.GONE);
        }
        textview.setTypeface(global.typefacebold);
        tvFieldno.setTypeface(global.typefacebold);

        if (allfieldssharedpref.matches(getIssueTypeId())) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textview.getLayoutParams();
            param.setMargins(10, 0, 10, 0);
            textview.setLayoutParams(param);
            tvFieldno.setVisibility(View.GONE);
        } else {
            tvFieldno.setVisibility(View.VISIBLE);
        }

        if (labelCheckrepnew) {
            global.setRequiredText(vm, textview);
        } else {
            textview.setText(vm);
        }

        if (attDetailsJson != null && attDetailsJson.optString("attImageReq") != null) {
            if (attDetailsJson.optString("attImageReq").equals("true")) {
                addImg.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                addImg.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            addImg.setText(context.getResources().getString(R.string.imagecomment));
        }

        tvFieldno.setText((ratingValue1 + 1) + "/" + totalViewCount);
        laytapscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same lock rules as the rating field: filled drafts, site admins,
                // viewers and users outside the checklist department cannot start a scan.
                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;

                if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                    return;
                } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept) {
                    return;
                }
                // Kept on the instance while the scanner runs with request code 0. A scan started
                // from another row overwrites them, so only the most recently launched field is
                // held.
                scannedFieldId = fieldid;
                typeidforScan = allfieldssharedpref;
                Intent intent = new Intent(activity, BarcodeScannerActivity.class);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        final View viewLine = (View) layout.findViewById(R.id.viewLine);

        final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayout = (RelativeLayout) layout.findViewById(R.id.infolayout);
        final TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);

        global.checkInfoVisibility(attachlayout, refnum, allfieldssharedpref, infolayout, tvgroupname, relRaiseIssue);

        try {
            if (RefImage != null && RefImage.length() > 0 || RefDesc != null && RefDesc.length() > 0) {
                infolayout.setVisibility(View.VISIBLE);
            } else {
                infolayout.setVisibility(View.GONE);
            }
            if (groupname != null && !groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else {
                tvgroupname.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                global.loadInfoDialog(RefImage, RefDesc, activity);
            }
        });

        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.NavigateToAttachActityDraft1(activity, fieldid, (ratingValue1 + 1) + "", slotId, allfieldssharedpref, vm, totalViewCount, "scanCode", locationcode, slotid);
            }
        });

        // The scan button and trash icons check the same conditions inside their own handlers, so
        // only the attach area needs disabling here.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept) {
            attachlayout.setClickable(false);
        }

        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            attachlayout.setClickable(false);
        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            attachlayout.setClickable(false);
        }
        try {
            if (Global.fromSelect.matches("true")) {
                pref.edit().putString(fieldid, null).commit();
                pref.edit().putString(fieldid + "attComment", null).commit();
                pref.edit().putString(fieldid + "attpath1", null).commit();
                pref.edit().putString(fieldid + "attpath2", null).commit();
                pref.edit().putString(fieldid + "attpath3", null).commit();

            } else if (Global.fromSelect.matches("false")) {
                Set<String> defaultSet = new LinkedHashSet<String>();

                // Scanned codes are stored as a string set under fieldid. An empty or missing set
                // adds no rows.
                if (pref.getStringSet(
                        fieldid,
                        defaultSet).size() > 0) {
                    LayoutInflater infaterrow = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    locationsSet = new LinkedHashSet<String>();
                    // work on a copy so the stored set is not changed in place and removals get saved
                    locationsSet = new LinkedHashSet<String>(pref.getStringSet(
                            fieldid, new LinkedHashSet<String>()));
                    for (final String ldetails : locationsSet) {
                        final LinearLayout rowview = (LinearLayout) infaterrow.inflate(R.layout.scannedrow,
                                null);
                        TextView blackicon = (TextView) rowview.findViewById(R.id.blackicon);
                        TextView locdetails = (TextView) rowview.findViewById(R.id.tvLdetails);
                        TextView tvtrash = (TextView) rowview.findViewById(R.id.trash);

                        // An unchanged return means the code has no known location name, so the
                        // row shows the unknown-location icon and the raw code.
                        if (global.getLocationNameFromLocCode(ldetails).equals(ldetails)) {
                            blackicon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unknownloc));
                            locdetails.setText(ldetails);
                        } else {
                            locdetails.setText(global.getLocationNameFromLocCode(ldetails));
                        }
                        tvtrash.setTag(ldetails);
                        tvtrash.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (!Global.isFieldUserInChecklistDept) {
                                    return;
                                }
                                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                                    return;

                                if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                                    return;
                                } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                                    return;
                                }

                                // The row's tag holds the scanned code. It is removed from the set
                                // and the row from the screen, then the whole set is written back
                                // under fieldid.
                                locationsSet.remove(arg0.getTag());
                                LinearLayout parent = (LinearLayout) rowview.getParent();
                                parent.removeView(rowview);

                                SharedPreferences.Editor e = pref.edit();
                                e.putStringSet(fieldid, locationsSet);
                                e.commit();

                            }
                        });
                        parentlayout.addView(rowview);
                    }
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        relRaiseIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }

                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;
                    if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {
                        final ArrayList<HashMap<String, String>> locsituated = (ArrayList<HashMap<String, String>>) Global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                        Intent i = new Intent(context, NewIssue.class);
                        for (HashMap<String, String> map : locsituated) {
                            i.putExtra("locId", map.get("locid"));
                            i.putExtra("locName", map.get("locname"));
                            i.putExtra("locCode", map.get("loccode"));

                        }
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportfieldid=fieldid;
                        Global.reportloccode=locationcode;
                        context.startActivity(i);
                    } else {
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportfieldid=fieldid;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportloccode=null;
                        Intent i = new Intent(context, SelectLocation.class);
                        i.putExtra("navigate", "front");
                        i.putExtra("displayLocDetails", "false");
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return layout;
    }

    Set<String> locationsSet;
    String scannedFieldId;
    String typeidforScan;
    String locationForScannedprefs;

}
