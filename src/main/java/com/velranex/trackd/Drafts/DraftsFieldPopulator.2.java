package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;

/****
 * 
 * Description - This Class is a central class which inflates
 * views based on the question type and assigns required data to them.
 * 
 *
 */
@SuppressWarnings({ "unused" })
public class DraftsFieldPopulator {

	Context context;
	// Part of the preference store key. It is also handed on as Global.reportslotid when an issue
	// is raised.
	String slotIdforprefs;
	Global global;
	public static String reportfieldid ;
	// Field ids in this set are shown read-only and cannot raise issues. Null means no field is
	// locked.
	public Set<String> filledDraftfields;

	/*******
	 * AddTextField - This method is for to add normal text field
	 * 
	 * @param index:
	 *            fields position index
	 * @param label:
	 *            fields label
	 * @param nr:
	 *            default value
	 * @param fcount
	 *            : total count of fields displayed, for field number
	 *            representation
	 * @param fieldid
	 *            : fields unique id
	 * @param issueId
	 *            : unique issue id
	 * @param refid
	 *            : reference value passed on to the info visibility check
	 * @param activity
	 *            : calling activity
	 * @param sublocationcode
	 *            : location code
	 * @param isRequired
	 *            : whether the field is mandatory
	 * @param groupName
	 *            : name of group
	 * @param reftitle
	 *            : reference image shown in the info dialog
	 * @param refDescription
	 *            : reference description shown in the info dialog
	 * @param filledchecklistfieldids
	 *            : not used here
	 * @param its_drafts_id
	 *            : draft id
	 * @param rulesData
	 *            : field rules
	 * @return the inflated field layout
	 */
	public RelativeLayout AddTextField(int index, final String label, String nr, int fcount,
			final String fieldid, final String issueId, String refid,
			final Activity activity,
			final String sublocationcode, boolean isRequired, String groupName,
			final String reftitle, final String refDescription,
			String filledchecklistfieldids,final String its_drafts_id, JSONObject rulesData) {

		// inflate text layout
		RelativeLayout layout = null;

		layout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_trakd_text, null);

		// The position index doubles as the view id, so two fields built with the same index share
		// an id.
		layout.setId(index);

		// assign data to layout items

		// get prefs
		final SharedPreferences pref = savepref(issueId+sublocationcode+slotIdforprefs+its_drafts_id);

		// find different views withing layout
		TextView tvLabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvLabelNo = (TextView) layout.findViewById(R.id.fieldNo);

		tvLabel.setTypeface(global.typefacebold);
		tvLabelNo.setTypeface(global.typefacebold);

		TextView tvraiseissuetxt = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);

		RelativeLayout rllayoutraiseissue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);

		tvraiseissuetxt.setText(String.format(context.getResources().getString(
				R.string.RaiseanIssue), Global.globalization("Issue")));
		tvraiseissuetxt.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);
		// set labels

		View view = layout.findViewById(R.id.viewLine);

		// matches treats the value from getIssueTypeId as a regular expression that must cover the
		// whole issueId. On a match, the divider and field number are hidden.
		if (issueId.matches(getIssueTypeId())) {

			view.setVisibility(View.GONE);
			tvLabelNo.setVisibility(View.GONE);

		} else {
			tvLabelNo.setVisibility(View.VISIBLE);
		}

		// optString returns "" for a missing key, so only the exact string "true" selects the
		// mandatory image comment text.
		if ((rulesData != null)
				&& (rulesData.optString("attImageReq") != null)
				&& (rulesData.optString("attImageReq").equals("true"))) {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecommentman));

		} else {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecomment));

		}

		if (isRequired) {

			global.setRequiredText(label, tvLabel);

		} else {

			tvLabel.setText(label);

		}
		// Numbering shown to the user is one-based: index 0 with fcount 5 reads "1/5". fcount_next
		// hands the same number to the attach screen as text.
		int oi = index + 1;
		tvLabelNo.setText(oi + "/" + fcount);

		// find text field
		final EditText etField = (EditText) layout
				.findViewById(R.id.fieldValue);

		etField.setTextColor(Color.parseColor("#4a4a4a"));

		// find attach image button, info button
		final RelativeLayout attachbtn = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		final RelativeLayout infobtn = (RelativeLayout) layout
				.findViewById(R.id.infolayout);

		// let the global helper decide which of the info, attach and raise
		// issue buttons are shown
		
		TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);

		tvgroupname.setTypeface(global.typeface);
		

		global.checkInfoVisibility(attachbtn, refid, issueId, infobtn, tvgroupname, rllayoutraiseissue);

		rllayoutraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {

					// Site admins, viewers and fields already filled in this draft cannot raise an
					// issue. These checks return before any Global state is touched. A missing
					// usertype reads as "" and passes.
					if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

						return;

					}

					if (Global.loginPref.getString("usertype","").equals("viewer")) {

						return;

					}

					if ((filledDraftfields != null)
							&& (filledDraftfields.contains(fieldid))) {
						return;
					}

					

					if ((sublocationcode != null)
							&& (!sublocationcode.isEmpty())
							&& (sublocationcode.length() > 0)) {
						ArrayList<HashMap<String, String>> listdata = Global.trakdDB
								.getLocationbyCode(sublocationcode,
										global.getSiteId());

						Intent in = new Intent(context, NewIssue.class);

						// With several matching rows, the last row's values win. With none,
						// NewIssue starts without location extras.
						for (HashMap<String, String> mapValues : listdata) {

							in.putExtra("locId", mapValues.get("locid"));
							in.putExtra("locName", mapValues.get("locname"));
							in.putExtra("locCode", mapValues.get("loccode"));

						}

						// These globals carry the issue, slot, field and location out of this
						// class. They are set before the activity starts.
						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportslotid = slotIdforprefs;
						Global.reportfieldid = fieldid;
						Global.reportloccode = sublocationcode;
						context.startActivity(in);

					} else {

						// With no location code, the user picks a location first instead of going
						// straight to NewIssue.
						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportfieldid = fieldid;
						Global.reportslotid = slotIdforprefs;
						// Cleared so that a location code from an earlier raise does not carry
						// over.
						Global.reportloccode = null;
						Intent in = new Intent(context, SelectLocation.class);
						in.putExtra("navigate", "front");
						in.putExtra("displayLocDetails", "false");
						context.startActivity(in);

					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		try {
			// This runs after checkInfoVisibility, so it overrides that call's choice for the info
			// button. The button is shown when either the title or the description is non-empty.
			if ((reftitle != null)
					&& (reftitle.length() > 0)) {

				infobtn.setVisibility(View.VISIBLE);

			}

			else if ((refDescription != null)
					&& (refDescription.length() > 0)) {

				infobtn.setVisibility(View.VISIBLE);

			}

			else {

				infobtn.setVisibility(View.GONE);

			}

			if ((groupName != null) && (!groupName.matches("1"))) {

				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupName);

			}

			else {

				tvgroupname.setVisibility(View.GONE);
			}
		}

		catch (Exception e) {

			e.printStackTrace();

		}
		

		infobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				global.loadInfoDialog(reftitle, refDescription, activity);

			}
		});

		final String fcount_next = "" + oi;


		attachbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				global.NavigateToAttachActityDraft1(activity, fieldid,
						fcount_next, nr, issueId, label, fcount, "text",
						sublocationcode,its_drafts_id);


			}
		});
		
		// setOnClickListener makes a view clickable again, so these setClickable(false) calls only
		// hold because they run after the listeners above are attached. Moving them earlier would
		// leave the buttons working.
		if(!Global.isFieldUserInChecklistDept){
			
			etField.setEnabled(false);
			attachbtn.setClickable(false);
		}

		// Fields already filled in this draft are locked, including the raise issue row.
		if ((filledDraftfields != null)
				&& (filledDraftfields.contains(fieldid))) {
			etField.setEnabled(false);
			attachbtn.setClickable(false);
			rllayoutraiseissue.setClickable(false);
		}

		if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

			etField.setEnabled(false);
			attachbtn.setClickable(false);

		}
		if (Global.loginPref.getString("usertype","").equals("viewer")) {

			etField.setEnabled(false);
			attachbtn.setClickable(false);

		}

		// assign text watcher to fields to modify shared preference upon change
		// in text value
		etField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Cleared text is stored as "noValue" rather than removed, so the restore below
				// treats it like a field never typed in. A typed value of exactly "noValue" is
				// likewise not restored. Every keystroke commits synchronously.
				if (s.length() != 0) {

					pref.edit().putString(fieldid, s.toString()).commit();

				} else {

					pref.edit().putString(fieldid, "noValue").commit();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// restore the saved text unless this is the issue name field
		try {
			// The watcher is already attached, so this setText fires onTextChanged and writes the
			// same text back to the store. The issueName field is never refilled from the store.
			if ((!pref.getString(fieldid, "noValue").matches("noValue"))
					&& (!fieldid.matches("issueName"))) {

				etField.setText(pref.getString(fieldid, "noValue"));

			} else if ((nr != null) && (nr.length() > 0)
					&& (!nr.matches("nil") && (!nr.equals("null")))) {

				// the default value is not put into the field

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Puts the cursor after any restored text, so it must follow the setText above.
		etField.setSelection(etField.getText().length());

		return layout;
	}

	/*******
	 * AddLongTextField - Adds a Long Text View with respective attributes
	 * 
	 * @param index
	 *            : index of field
	 * @param label
	 *            : name of field
	 * @param nr
	 *            : default value
	 * @param fcount
	 *            : total number of fields
	 * @param fieldid
	 *            : fields unique id
	 * @param issueId
	 *            : unique issue id
	 * @param refid
	 *            : reference value passed on to the info visibility check
	 * @param activity
	 *            : calling activity
	 * @param sublocationcode
	 *            : location code
	 * @param isRequired
	 *            : whether the field is mandatory
	 * @param groupName
	 *            : name of group
	 * @param reftitle
	 *            : reference image shown in the info dialog
	 * @param refDescription
	 *            : reference description shown in the info dialog
	 * @param filledchecklistfieldids
	 *            : not used here
	 * @param its_drafts_id
	 *            : draft id
	 * @param rulesData
	 *            : field rules
	 * @return the inflated field layout
	 */
	public RelativeLayout AddLongTextField(int index, final String label,
			String nr, int fcount, final String fieldid, final String issueId,
			String refid, final Activity activity,
			final String sublocationcode, boolean isRequired, String groupName, final String reftitle, 
			final String refDescription, String filledchecklistfieldids,final String its_drafts_id, JSONObject rulesData) {

		// inflate long text layout
		RelativeLayout layout = null;

		layout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_trakd_longtext, null);

		layout.setId(index);

		// The store is keyed by issue id, location code, slot and draft id joined together, so
		// each draft at each location keeps its own values. A null location code joins as the text
		// "null". Both field types use the same key, so fields sharing a fieldid in one draft
		// share one stored value.
		SharedPreferences pref = savepref(issueId+sublocationcode+slotIdforprefs+its_drafts_id);

		// find different views withing a check list text field layout
		TextView tvLabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvLabelNo = (TextView) layout.findViewById(R.id.fieldNo);

		tvLabel.setTypeface(global.typefacebold);
		tvLabelNo.setTypeface(global.typefacebold);

		TextView tvraiseissuetxt = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);

		RelativeLayout rllayoutraiseissue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);

		tvraiseissuetxt.setText(String.format(context.getResources().getString(
				R.string.RaiseanIssue), Global.globalization("Issue")));
		tvraiseissuetxt.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);

		// set labels

		View view = layout.findViewById(R.id.viewLine);

		if (issueId.matches(getIssueTypeId())) {

			view.setVisibility(View.GONE);
			tvLabelNo.setVisibility(View.GONE);

		} else {

			tvLabelNo.setVisibility(View.VISIBLE);

		}

		if (isRequired) {

			global.setRequiredText(label, tvLabel);

		} else {

			tvLabel.setText(label);

		}

		if ((rulesData != null)
				&& (rulesData.optString("attImageReq") != null)
				&& (rulesData.optString("attImageReq").equals("true"))) {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecommentman));

		} else {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecomment));

		}

		int oi = index + 1;
		tvLabelNo.setText(oi + "/" + fcount);

		// find text field
		final EditText etField = (EditText) layout
				.findViewById(R.id.fieldValue);

		etField.setTextColor(Color.parseColor("#4a4a4a"));

		// find attach image button, info button
		final RelativeLayout attachbtn = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		final RelativeLayout infobtn = (RelativeLayout) layout
				.findViewById(R.id.infolayout);

		// let the global helper decide which of the info, attach and raise
		// issue buttons are shown
		
		TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);

		tvgroupname.setTypeface(global.typeface);

		global.checkInfoVisibility(attachbtn, refid, issueId, infobtn, tvgroupname, rllayoutraiseissue);

		try {
			if ((reftitle != null)
					&& (reftitle.length() > 0)) {

				
					infobtn.setVisibility(View.VISIBLE);
				
				
			}

			else if ((refDescription != null)
					&& (refDescription.length() > 0)) {
				
					infobtn.setVisibility(View.VISIBLE);

			}

			else {

				infobtn.setVisibility(View.GONE);

			}

			if ((groupName != null) && (!groupName.matches("1"))) {

				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupName);

			}

			else {

				tvgroupname.setVisibility(View.GONE);
			}
		}

		catch (Exception e) {

			e.printStackTrace();

		}




		rllayoutraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {

					if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

						return;

					}

					if (Global.loginPref.getString("usertype","").equals("viewer")) {

						return;

					}

					if ((filledDraftfields != null)
							&& (filledDraftfields.contains(fieldid))) {
						return;
					}

					if ((sublocationcode != null)
							&& (!sublocationcode.isEmpty())
							&& (sublocationcode.length() > 0)) {
						ArrayList<HashMap<String, String>> listdata = Global.trakdDB
								.getLocationbyCode(sublocationcode,
										global.getSiteId());

						Intent in = new Intent(context, NewIssue.class);

						for (HashMap<String, String> mapValues : listdata) {

							in.putExtra("locId", mapValues.get("locid"));
							in.putExtra("locName", mapValues.get("locname"));
							in.putExtra("locCode", mapValues.get("loccode"));
						}

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportslotid = slotIdforprefs;
						Global.reportfieldid = fieldid;
						Global.reportloccode = sublocationcode;
						context.startActivity(in);

					} else {

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportfieldid = fieldid;
						Global.reportslotid = slotIdforprefs;
						Global.reportloccode = null;
						Intent in = new Intent(context, SelectLocation.class);
						in.putExtra("navigate", "front");
						in.putExtra("displayLocDetails", "false");
						context.startActivity(in);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});



		infobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				global.loadInfoDialog(reftitle, refDescription, activity);
			}

		});
		final String fcount_next = "" + oi;

		attachbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In this layout the attach button is never disabled for these roles, so the
				// handler itself refuses them.
				if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

					return;

				}

				if (Global.loginPref.getString("usertype","").equals("viewer")) {

					return;

				}

				else {

					global.NavigateToAttachActityDraft1(activity, fieldid,
							fcount_next, nr, issueId, label, fcount,
							"longText", sublocationcode,its_drafts_id);


				}

			}
		});

		etField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() != 0) {

					pref.edit().putString(fieldid, s.toString()).commit();

				} else {

					pref.edit().putString(fieldid, "noValue").commit();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// restore the saved text unless this is the issue description field
		try {
			// Same restore rule as the text field, except that issueDesc is the field never
			// refilled.
			if ((!pref.getString(fieldid, "noValue").matches("noValue"))
					&& (!fieldid.matches("issueDesc"))) {

				etField.setText(pref.getString(fieldid, "noValue"));

			} else if ((nr != null) && (nr.length() > 0)
					&& (!nr.matches("nil") && (!nr.equals("null")))) {

				// the default value is not put into the field

			}

			etField.setSelection(etField.getText().length());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Here the attach button is disabled with setEnabled, which blocks clicks even though a
		// listener is attached.
		if ((filledDraftfields != null)
				&& (filledDraftfields.contains(fieldid))) {
			etField.setEnabled(false);
			attachbtn.setEnabled(false);
			rllayoutraiseissue.setClickable(false);
		}

		if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

			etField.setEnabled(false);

		}

		if (Global.loginPref.getString("usertype","").equals("viewer")) {

			etField.setEnabled(false);

		}
		
		// Unlike the text field, users outside the checklist department keep a working attach
		// button here. Only the text is locked.
		if(!Global.isFieldUserInChecklistDept){
			
			etField.setEnabled(false);
		}

		
		return layout;
	}

}
