package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;

/**
 * Builds the date and date-time rows of a draft form. Each row's value and attachments are kept in
 * a preferences file named from type, location, slot and draft. context and global are used
 * without checks, so they must be set before any Add method runs.
 */
public class DraftsFieldPopulator {
    Context context;
    Global global;
    /**
     * Field ids in this set are locked. Clicks on their value, attachment and raise-issue areas
     * return at once. Null means no field is locked.
     */
    public Set<String> filledDraftfields;
    String slotIdforprefs;
    public static String fromSelect = "true";
    public static String reportfieldid;

    /**
     * Builds one date row. fieldvalue is used as the label text. Afterwards the row's stored value
     * is cleared or restored, depending on global.fromSelect.
     */
    public RelativeLayout AddDate(int layoutid, final String fieldvalue, final String placeholder, final Activity activity, final int fieldcount, final String fieldid, final String typeid, final String infotitle, final String locationcode, boolean isrequired, String fieldgroup, final String refImage, final String refDesc, String tooltip, final String draftid, JSONObject jsonObj) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.layout_trakd_date, null);
        layout.setId(layoutid);
        // The preferences file name joins typeid, locationcode, slotIdforprefs and draftid with no
        // separator. addDateDialog builds the same name, so the date it saves is what this row
        // reads back. Both names have to change together.
        final SharedPreferences savepref = savepref(typeid + locationcode + slotIdforprefs+draftid);

        // Get the widgets reference from XML layout

        final TextView fieldLabel = (TextView) layout
                .findViewById(R.id.fieldLabel);
        final TextView fieldNumber = (TextView) layout
                .findViewById(R.id.fieldNo);
        final TextView raiseanissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
        final TextView AddAttachment = (TextView) layout.findViewById(R.id.tvaddimg);
        final RelativeLayout raiseissuelayout = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
        String RaiseanIssueTxt = String.format
                (context.getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue"));
        raiseanissue.setText(RaiseanIssueTxt);
        raiseanissue.setTypeface(global.typefacenormal);
        AddAttachment.setTypeface(global.typefacenormal);
        fieldLabel.setTypeface(global.typefacebold);
        fieldNumber.setTypeface(global.typefacebold);
        // layoutid is the zero-based row position. For example, layoutid 0 in a form of 5 fields
        // shows "1/5".
        final int fieldNo = layoutid + 1;
        fieldNumber.setText("" + fieldNo + "/" + fieldcount);

        if (isrequired) {
            global.setRequiredText(fieldvalue, fieldLabel);
        } else {
            fieldLabel.setText(fieldvalue);
        }
        final View line = layout.findViewById(R.id.viewLine);
        // matches treats the issue type id as a regular expression that must cover all of typeid.
        // On issue forms the divider and field number are hidden.
        if (typeid.matches(getIssueTypeId())) {
            line.setVisibility(View.GONE);
            fieldNumber.setVisibility(View.GONE);
        }

        // optString returns an empty string for a missing key. An absent "attImageReq" therefore
        // falls to the non-mandatory attachment text. Only the exact string "true" shows the
        // mandatory text.
        if (jsonObj != null && jsonObj.optString("attImageReq") != null) {
            if (jsonObj.optString("attImageReq").equals("true")) {
                AddAttachment.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
        }
        // Get the widgets reference from XML layout
        final TextView fieldValue = (TextView) layout
                .findViewById(R.id.fieldValue);
        final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
        // info
        final RelativeLayout infobtnlayout = (RelativeLayout) layout
                .findViewById(R.id.infolayout);
        final TextView groupname = (TextView) layout
                .findViewById(R.id.tvgroupname);
        groupname.setTypeface(global.typeface);

        // This runs first, and the visibility settings below then decide the info button and group
        // name. Moving it after them would let it override those choices.
        global.checkInfoVisibility(attachlayout, infotitle, typeid, infobtnlayout, groupname, raiseissuelayout);
        try {
            // The info button shows only when there is a reference image or description to
            // display.
            if ((refImage != null && refImage.length() > 0)
                    || (refDesc != null && refDesc.length() > 0)) {
                infobtnlayout.setVisibility(View.VISIBLE);
            } else {
                infobtnlayout.setVisibility(View.GONE);
            }
            if (fieldgroup != null && !fieldgroup.matches("1")) {
                groupname.setText(fieldgroup);
                groupname.setVisibility(View.GONE);
            } else {
                groupname.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*raise an issue*/
        raiseissuelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Site admins and viewers cannot raise issues. For everyone else, a locked
                    // field also blocks it.
                    if (!Global.loginPref.getString("usertype", "").equals("siteadmin") && !Global.loginPref.getString("usertype", "").equals("viewer")) {
                        if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                            return;
                        // When there is a location code, the location is looked up and passed as
                        // extras. The loop overwrites the extras each pass, so the last row found
                        // wins. If no row matches, NewIssue starts without location extras.
                        if (locationcode != null && locationcode.length() > 0 && !locationcode.isEmpty()) {
                            final ArrayList<HashMap<String, String>> locationList = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());

                            Intent intent = new Intent(context, NewIssue.class);
                            for (HashMap<String, String> map : locationList) {
                                intent.putExtra("locId", map.get("locid"));
                                intent.putExtra("locName", map.get("locname"));
                                intent.putExtra("locCode", map.get("loccode"));
                            }
                            // These static fields carry the originating type, slot, field and
                            // location to the issue screen. They are set before startActivity so
                            // that screen can read them.
                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = typeid;
                            Global.reportslotid = slotIdforprefs;
                            Global.reportfieldid = fieldid;
                            Global.reportloccode = locationcode;
                            context.startActivity(intent);

                        } else {
                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = typeid;
                            Global.reportfieldid = fieldid;
                            Global.reportslotid = slotIdforprefs;
                            // With no location code, reportloccode is cleared so a value from an
                            // earlier field cannot leak through. The user then chooses a location
                            // in SelectLocation.
                            Global.reportloccode = null;
                            Intent intent = new Intent(context, SelectLocation.class);
                            intent.putExtra("navigate", "front");
                            intent.putExtra("displayLocDetails", "false");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // info icon
        infobtnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.loadInfoDialog(refImage, refDesc, activity);
            }
        });

        // attachments
        attachlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                    return;
                // Attachments open only for user types other than siteadmin and viewer.
                if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
                    global.NavigateToAttachActityDraft1(activity, fieldid, "" + fieldNo, placeholder, typeid, fieldvalue, fieldcount, "date", locationcode, draftid);
                }

            }
        });

        fieldValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                    return;
                // Editing the value additionally requires Global.isFieldUserInChecklistDept.
                if (!Global.isFieldUserInChecklistDept)
                    return;
                if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {

                    // slotIdforprefs is read when the click happens, not when the row is built. If
                    // it changes in between, the date is saved under a different file name than
                    // the one used for restoring.
                    addDateDialog(fieldValue, activity, typeid, fieldid, locationcode, slotIdforprefs, draftid);
                }
            }
        });

        try {
            if (global.fromSelect.matches("true")) {
                // With fromSelect "true", the row's value, its attachment comment and all three
                // attachment paths are dropped. Writing null for a key removes it, so the later
                // restore finds nothing. Each commit writes synchronously.
                savepref.edit().putString(fieldid, null).commit();
                savepref.edit().putString(fieldid + "attComment", null).commit();
                savepref.edit().putString(fieldid + "attpath1", null).commit();
                savepref.edit().putString(fieldid + "attpath2", null).commit();
                savepref.edit().putString(fieldid + "attpath3", null).commit();
                if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            } else if (global.fromSelect.matches("false")) {

                // "noValue" is only the default used when the key is absent. A value is restored
                // only if the key exists and is not empty. The check uses matches, which compares
                // the whole string.
                if (!savepref.getString(fieldid, "noValue").matches("noValue") && !savepref.getString(fieldid, "noValue").isEmpty()) {
                    String savedvalue = savepref.getString(fieldid, "noValue");
                    fieldValue.setText(savedvalue);
                    global.changeBackgroundView(fieldValue, activity);

                } else if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }
     /**
      * Opens a picker preset to the row's current date and writes the chosen date to the row and
      * to preferences. Cancel changes nothing.
      */
     public void addDateDialog(final TextView dateValue, final Activity activity, final String typeid, final String fieldid, final String loctncode, final String slotidprfs, final String draftidate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_date, null);
        builder.setView(v);
        builder.setTitle("Select Date");
        final String datevalue = dateValue.getText().toString();
        // Parsing here and formatting in the OK handler use the same mobtimeFormat4 pattern. A
        // date written by one can therefore be read back by the other.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(global.mobtimeFormat4);
        final DatePicker dp = (DatePicker) v.findViewById(R.id.datePicker1);
        Date d = null;
        Calendar c = Calendar.getInstance();

        // Empty text or the "SELECT DATE" prompt skips parsing, and the picker opens on today.
        if ((datevalue.length() > 0) && (!(datevalue.matches("SELECT DATE")))) {
            try {
                d = dateFormatter.parse(datevalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // keep today's date when the shown text could not be parsed
            if (d != null) {
                c.setTime(d);
            }

            dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        } else {
            dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();

                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the current time of day stays on the
                // calendar. DatePicker and Calendar both count months from 0, so month needs no
                // shift.
                calendar.set(year, month, day);
                SimpleDateFormat dateFormatter = new SimpleDateFormat(global.mobtimeFormat4);
                String date = dateFormatter.format(calendar.getTime());
                dateValue.setText(date);
                global.changeBackgroundView(dateValue, activity);
                dialog.dismiss();
                // This name must match the one AddDate builds for this row. Otherwise the picked
                // date is written to a file the row never restores from.
                SharedPreferences savepref = savepref(typeid + loctncode + slotidprfs+draftidate);
                savepref.edit().putString(fieldid, date).commit();
                // Along with the value, typeid + "Draft" is set to 1 in the same file. This marks
                // the type as having draft input.
                savepref.edit().putInt(typeid + "Draft", 1).commit();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Cancel the dialog box
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Everything runs inside one try. If inflating fails, the method returns null. If a later step
     * fails, it returns a partly wired layout.
     */
    public RelativeLayout AddDateTime(int layoutid, final String fieldlabel, final String placeholder, final Activity activity, final int fieldcount, final String fieldid, final String typeid, final String infotitle, final String locationname, boolean isrequired, String fieldgroup, final String refImage, final String refdesc, String tooltip, final String draftid, JSONObject jsonObj) {
        RelativeLayout layout = null;

        try {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(
                    R.layout.layout_trakd_datetime, null);
            layout.setId(layoutid);
            final SharedPreferences savepref = savepref(typeid + locationname + slotIdforprefs+draftid);

            // Get the widgets reference from XML layout
            final TextView fieldLabel = (TextView) layout
                    .findViewById(R.id.fieldLabel);
            final TextView fieldNumber = (TextView) layout
                    .findViewById(R.id.fieldNo);

            final TextView raiseanissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
            final TextView AddAttachment = (TextView) layout.findViewById(R.id.tvaddimg);
            final RelativeLayout raiseissuelayout = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
            String RaiseanIssueTxt = String.format
                    (context.getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue"));
            raiseanissue.setText(RaiseanIssueTxt);
            raiseanissue.setTypeface(global.typefacenormal);
            AddAttachment.setTypeface(global.typefacenormal);
            fieldLabel.setTypeface(global.typefacebold);
            fieldNumber.setTypeface(global.typefacebold);
            fieldLabel.setText(fieldlabel);
            final int fieldNo = layoutid + 1;
            fieldNumber.setText("" + fieldNo + "/" + fieldcount);

            // Get the widgets reference from XML layout
            final TextView fieldValue = (TextView) layout
                    .findViewById(R.id.fieldValue);
            // Required rows get their label through setRequiredText. The divider and number rule
            // is the same in both branches.
            if (isrequired) {
                global.setRequiredText(fieldlabel, fieldLabel);
                final View line = layout.findViewById(R.id.viewLine);
                if (typeid.matches(getIssueTypeId())) {
                    line.setVisibility(View.GONE);
                    fieldNumber.setVisibility(View.GONE);
                } else {
                    fieldNumber.setVisibility(View.VISIBLE);
                }
            } else {
                fieldLabel.setText(fieldlabel);
                final View line = layout.findViewById(R.id.viewLine);
                if (typeid.matches(getIssueTypeId())) {
                    line.setVisibility(View.GONE);
                    fieldNumber.setVisibility(View.GONE);
                } else {
                    fieldNumber.setVisibility(View.VISIBLE);
                }
            }

            if (jsonObj != null && jsonObj.optString("attImageReq") != null) {
                if (jsonObj.optString("attImageReq").equals("true")) {
                    AddAttachment.setText(context.getResources().getString(R.string.imagecommentman));
                } else {
                    AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
                }
            } else {
                AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
            }

            //Report Image Icon
            final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
            //Report Info Icon
            final RelativeLayout infobtnlayout = (RelativeLayout) layout.findViewById(R.id.infolayout);

            //Group Name
            final TextView groupname = (TextView) layout
                    .findViewById(R.id.tvgroupname);
            groupname.setTypeface(global.typeface);

            global.checkInfoVisibility(attachlayout, infotitle, typeid, infobtnlayout, groupname, raiseissuelayout);
            try {
                if ((refImage != null && refImage.length() > 0)
                        || (refdesc != null && refdesc.length() > 0)) {
                    infobtnlayout.setVisibility(View.VISIBLE);
                } else {
                    infobtnlayout.setVisibility(View.GONE);
                }

                if (fieldgroup != null && !fieldgroup.matches("1")) {
                    groupname.setText(fieldgroup);
                    groupname.setVisibility(View.GONE);
                } else {
                    groupname.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // info icon on click
            infobtnlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    global.loadInfoDialog(refImage, refdesc, activity);
                }
            });

            // attachments on click
            attachlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                        return;
                    // Here attachments also require the user to be in the checklist department.
                    if (!Global.isFieldUserInChecklistDept)
                        return;
                    if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
                        global.NavigateToAttachActityDraft1(activity, fieldid, "" + fieldNo, placeholder, typeid, fieldlabel, fieldcount, "datetime", locationname, draftid);
                    }
                }
            });

            //field value on click
            fieldValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                        return;
                    if (!Global.isFieldUserInChecklistDept)
                        return;
                    if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {

                        //Launch add datetime dialog
                        addDateTimeDialog(fieldValue, activity, typeid, fieldid, locationname, slotIdforprefs, draftid);
                    }

                }
            });

            raiseissuelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Global.loginPref.getString("usertype", "").equals("siteadmin") && !Global.loginPref.getString("usertype", "").equals("viewer")) {
                            if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                                return;
                            // Same location handling as the date row: a known location goes
                            // straight to NewIssue, otherwise the user picks one first.
                            if (locationname != null && locationname.length() > 0 && !locationname.isEmpty()) {
                                final ArrayList<HashMap<String, String>> locationList = global.trakdDB.getLocationbyCode(locationname, global.getSiteId());
                                Intent intent = new Intent(context, NewIssue.class);
                                for (HashMap<String, String> map : locationList) {
                                    intent.putExtra("locId", map.get("locid"));
                                    intent.putExtra("locName", map.get("locname"));
                                    intent.putExtra("locCode", map.get("loccode"));
                                }
                                global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid;
                                global.reportslotid = slotIdforprefs;
                                global.reportfieldid = fieldid;
                                global.reportloccode = locationname;
                                context.startActivity(intent);
                            } else {
                                global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid;
                                global.reportfieldid = fieldid;
                                global.reportslotid = slotIdforprefs;
                                global.reportloccode = null;
                                Intent intent = new Intent(context, SelectLocation.class);
                                intent.putExtra("navigate", "front");
                                intent.putExtra("displayLocDetails", "false");
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same clear-or-restore rule as the date row. Any fromSelect value other than "true"
            // or "false" leaves the row as inflated.
            if (global.fromSelect.matches("true")) {
                savepref.edit().putString(fieldid, null).commit();
                savepref.edit().putString(fieldid + "attComment", null).commit();
                savepref.edit().putString(fieldid + "attpath1", null).commit();
                savepref.edit().putString(fieldid + "attpath2", null).commit();
                savepref.edit().putString(fieldid + "attpath3", null).commit();
                if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            } else if (global.fromSelect.matches("false")) {
                // Unlike the date row, only the "NotSaved" default is checked. A stored empty
                // string is restored and shows as empty text.
                if (!savepref.getString(fieldid, "NotSaved").matches("NotSaved")) {
                    String savedvalue = savepref.getString(fieldid, "NotSaved");
                    fieldValue.setText(savedvalue);
                    global.changeBackgroundView(fieldValue, activity);

                } else if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

}
