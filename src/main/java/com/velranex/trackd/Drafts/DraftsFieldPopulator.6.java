package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Adapter.DropDownAdapter;
import com.velranex.trackd.DataModels.DropDown;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds draft form rows and their pickers. Each answer is saved to a SharedPreferences file named
 * from issue type, location code, slot and unique id.
 */
public class DraftsFieldPopulator {

	
	Context context;
	Global global;
	String loccode;
	String slotIdforprefs;

	public static String fromSelect = "true";

	public static String reportfieldid;

	public Set<String> filledDraftfields;

	
	
	
	/**
	 * Opens a date and time picker seeded from the text view. On OK it writes the formatted time
	 * back to the view and saves it under fieldId.
	 */
	public void addDateTimeDialog(final TextView dateTime, final Activity activity, final String issueTypeID,
			final String fieldId, final String loccode, final String slotIdforprefs, final String unique_id_forpreference) {
		Calendar c = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogview = inflater.inflate(R.layout.dialog_date_time,
				null);

		int year, month, day, hour, minute;
		final DatePicker dp;
		final TimePicker tp;
		final String s = dateTime.getText().toString();
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat11);
		builder.setView(dialogview);
		builder.setTitle("Select Date and time");
		dp = (DatePicker) dialogview.findViewById(R.id.datePicker1);
		tp = (TimePicker) dialogview.findViewById(R.id.timePicker1);
		tp.setIs24HourView(true);
		c = Calendar.getInstance();

		// Empty text or the placeholder means no saved value, so the pickers start at the current
		// time.
		if (s.length() > 0 && !s.matches("SELECT DATE TIME")) {
			try {
				d = sdf.parse(s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.setTime(d);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			dp.updateDate(year, month, day);
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);
		} else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			dp.updateDate(year, month, day);
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);

		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				int year = dp.getYear();
				int month = dp.getMonth();
				int day = dp.getDayOfMonth();
				int hour = tp.getCurrentHour();
				int minute = tp.getCurrentMinute();
				Calendar c = Calendar.getInstance();
				// Only the fields up to the minute are set, so the seconds and milliseconds from
				// Calendar.getInstance() stay in c.
				c.set(year, month, day, hour, minute);
				SimpleDateFormat sdf = new SimpleDateFormat(
						Global.mobtimeFormat11);
				String time = sdf.format(c.getTime());
				dateTime.setText(time);
				global.changeBackgroundView(dateTime, activity);
				arg0.dismiss();
				// Same file name as AddDropDown uses: issue type, location code, slot and unique
				// id concatenated.
				SharedPreferences saveSlots =  savepref(issueTypeID
						+ loccode+slotIdforprefs+unique_id_forpreference);

				saveSlots.edit().putString(fieldId, time).commit();
				// Flags the issue type as having a draft, under the key issueTypeID + "Draft" with
				// the value 1. Each edit is committed on its own.
				saveSlots.edit().putInt(issueTypeID + "Draft", 1).commit();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();

	}

	
	/**
	 * Inflates one drop-down row with its label, its count, and its info, attachment and
	 * raise-issue controls. Depending on Global.fromSelect it then clears or restores the saved
	 * value.
	 */
	public RelativeLayout AddDropDown(final int value, final String appearancename,
			final String currentmedia, final JSONArray values, final Activity activity,
			int actualCount, final String fieldId, final String issueTypeID, String infoImage,
			final String loccode, boolean fieldRequired, String fieldDescription,
			final String refimage, String refdesc, String currentValue, final String unique_id_forpreference,
			JSONObject attdata) {
		SharedPreferences saveSlots =  savepref(issueTypeID
				+ loccode+slotIdforprefs+unique_id_forpreference);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.layout_trakd_dropdown, null);

		// The row's view id is its zero-based position in the form.
		layout.setId(value);
		final TextView tvdropdowntxt = (TextView) layout
				.findViewById(R.id.fieldLabel);
		TextView tvdropdowncount = (TextView) layout.findViewById(R.id.fieldNo);
		TextView tvraiseissue = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimage = (TextView) layout.findViewById(R.id.tvaddimg);
		RelativeLayout rlRaiseIssue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);
		String raiseIssue = context.getResources().getString(R.string.RaiseanIssue);
		tvraiseissue.setText(String.format(raiseIssue,
				Global.globalization("Issue")));
		tvraiseissue.setTypeface(global.typefacenormal);
		tvaddimage.setTypeface(global.typefacenormal);
		RelativeLayout ll_dropdownlayout = (RelativeLayout) layout
				.findViewById(R.id.dropdownlayout);
		ImageView im_downarrow = (ImageView) layout.findViewById(R.id.imageView);

		tvdropdowntxt.setTypeface(global.typefacebold);
		tvdropdowncount.setTypeface(global.typefacebold);

		// Label is one-based. For example, value 2 with actualCount 10 shows "3/10".
		int ivalue = value + 1;
		tvdropdowntxt.setText(appearancename);
		tvdropdowncount.setText(ivalue + "/" + actualCount);

		final TextView tvfieldvalue = (TextView) layout
				.findViewById(R.id.tvdropdown);
		if (fieldRequired) {
			global.setRequiredText(appearancename, tvdropdowntxt);
		} else {
			tvdropdowntxt.setText(appearancename);
		}
		RelativeLayout attachment_layout = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		RelativeLayout infoviewdialog = (RelativeLayout) layout
				.findViewById(R.id.infolayout);
		final TextView tvantextdropdwongroupname = (TextView) layout
				.findViewById(R.id.tvgroupname);
		tvantextdropdwongroupname.setTypeface(global.typeface);
		global.checkInfoVisibility(attachment_layout, infoImage, issueTypeID, infoviewdialog,
				tvantextdropdwongroupname, rlRaiseIssue);

		try {
			if ((refimage != null && refimage.length() > 0)
					|| (refdesc != null && refdesc.length() > 0)) {
				infoviewdialog.setVisibility(View.VISIBLE);

			} else {
				infoviewdialog.setVisibility(View.GONE);
			}
			if (fieldDescription != null && !fieldDescription.matches("1")) {
				tvantextdropdwongroupname.setVisibility(View.GONE);
				tvantextdropdwongroupname.setText(fieldDescription);
			} else {
				tvantextdropdwongroupname.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (attdata != null
				&& attdata.optString("attImageReq") != null
				&& attdata.optString("attImageReq").equals(
						"true")) {
			tvaddimage.setText(context.getResources().getString(R.string.imagecommentman));
		} else {

			tvaddimage.setText(context.getResources().getString(R.string.imagecomment));
		}

		final View view2 = layout.findViewById(R.id.viewLine);
		infoviewdialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				global.loadInfoDialog(refimage, refdesc, activity);
			}
		});
		// matches() treats its argument as a regular expression that must cover the whole issue
		// type id.
		if (issueTypeID.matches(getIssueTypeId())) {
			view2.setVisibility(View.GONE);
			tvdropdowncount.setVisibility(View.GONE);
		} else{
			tvdropdowncount.setVisibility(View.VISIBLE);
		}

		attachment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				global.NavigateToAttachActityDraft2(activity, fieldId, ivalue
						+ "", currentmedia, issueTypeID,
						appearancename, actualCount, values + "", "select",loccode, unique_id_forpreference);
			}
		});

		final RelativeLayout ll_dropdownlayoutfinal = ll_dropdownlayout;
		ll_dropdownlayoutfinal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A field already in filledDraftfields cannot be edited, and neither can any field
				// when the user is not in the checklist department. Site admins and viewers only
				// view.
				if (filledDraftfields != null
						&& filledDraftfields.contains(fieldId)) {
					return;
				} else {
					if (!Global.isFieldUserInChecklistDept) {
						return;
					}
					if (global.loginPref.getString("usertype", "").equals(
							"siteadmin")) {

					} else if (global.loginPref.getString("usertype", "")
							.equals("viewer")) {

					} else {
						// CheckboxDialog builds its preference-file name from this field rather
						// than from a parameter, so the tapped row's location code must be stored
						// here before the dialog opens.
						DraftsFieldPopulator.this.loccode = loccode;
						CheckboxDialog(tvfieldvalue, activity, issueTypeID,
								fieldId, values, ll_dropdownlayoutfinal,
								im_downarrow, unique_id_forpreference);
					}
				}
			}
		});

		// The attachment area is disabled under the same rules as the drop-down tap.
		if (filledDraftfields != null && filledDraftfields.contains(fieldId)) {
			attachment_layout.setClickable(false);
		}
		if (!Global.isFieldUserInChecklistDept) {
			attachment_layout.setClickable(false);
		}
		if (global.loginPref.getString("usertype", "").equals(
				"siteadmin")) {
			attachment_layout.setClickable(false);
		} else if (global.loginPref.getString("usertype", "").equals(
				"viewer")) {
			attachment_layout.setClickable(false);
		}

		rlRaiseIssue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (global.loginPref.getString("usertype", "").equals(
							"siteadmin")

							|| global.loginPref.getString("usertype", "")
									.equals("viewer")) {

					} else {
						if (filledDraftfields != null && filledDraftfields.contains(fieldId)) {

							return;
						}
						if (loccode != null && !loccode.isEmpty() && loccode.length() > 0)  {
							ArrayList<HashMap<String, String>> issueloc = Global.trakdDB.getLocationbyCode(loccode, global.getSiteId());
							Intent locview = new Intent(context, NewIssue.class);
							// If several rows come back, the extras from the last row win. If none
							// come back, no location extras are put.
							for (HashMap<String, String> hashMap : issueloc) {
								locview.putExtra("locId",
										hashMap.get("locid"));
								locview.putExtra("locName",
										hashMap.get("locname"));
								locview.putExtra("locCode",
										hashMap.get("loccode"));
							}

							// The issue type, slot and field reach the issue screen through Global
							// statics, not through intent extras.
							Global.RaiseIssueFromAttachment = true;
							Global.reporttypeissueid = issueTypeID;
							Global.reportslotid = slotIdforprefs;
							Global.reportfieldid = fieldId;
							Global.reportloccode = loccode;
							context.startActivity(locview);
						} else {
							Global.RaiseIssueFromAttachment = true;
							Global.reporttypeissueid = issueTypeID;

							Global.reportfieldid = fieldId;
							Global.reportslotid = slotIdforprefs;

							// With no location code, reportloccode is cleared and the user picks a
							// location first.
							Global.reportloccode = null;
							Intent appusers = new Intent(context, SelectLocation.class);
							appusers.putExtra("navigate", "front");
							appusers.putExtra("displayLocDetails", "false");
							context.startActivity(appusers);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// A fresh selection clears the saved values; otherwise the saved option is restored
			if (Global.fromSelect.matches("true")) {
				// Putting null for a key in SharedPreferences removes it, so the selection and its
				// comment and three attachment paths all go.
				saveSlots.edit().putString(fieldId, null).commit();
				saveSlots.edit().putString(fieldId + "attComment", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath1", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath2", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath3", null)
						.commit();

			} else if (Global.fromSelect.matches("false")) {
				// "NotSaved" is only a default that tells a missing key apart from a stored
				// option.
				if (!saveSlots.getString(fieldId, "NotSaved").matches(
						"NotSaved")) {
					global.checkDropdown(tvfieldvalue, activity,
							saveSlots.getString(fieldId, "NotSaved"),
							ll_dropdownlayoutfinal, im_downarrow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;

	}

	/**
	 * Shows the options from values in a filterable list. The chosen one is shown in textView and
	 * saved under fieldId.
	 */
	public void CheckboxDialog(final TextView textView, final Activity activity,
			final String issueTypeID, final String fieldId, final JSONArray values ,final RelativeLayout				 ll_dropdownlayoutfinal, final ImageView im_downarrow, final String unique_id_forpreference ) {
		ArrayList<DropDown> dropDownCheck = new ArrayList<DropDown>();
		ArrayList<DropDown> selectedList = new ArrayList<DropDown>();
		for (int i = 0; i < values.length(); i++) {
			DropDown dropDown = new DropDown();
			try {
				dropDown.setOptionName(values.get(i).toString());
				// An option is marked current when the shown text matches it as a whole-string
				// regular expression.
				if (textView.getText().toString()
						.matches(values.get(i).toString())) {
					dropDown.setCurrentoption("yes");
				} else {
					dropDown.setCurrentoption("no");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dropDownCheck.add(dropDown);

		}
		// With an empty values array no dialog opens, only a short toast. A duration of 0 is
		// Toast.LENGTH_SHORT.
		if (dropDownCheck.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogview = inflater.inflate(
					R.layout.dialog_list_autosuggest, null);
			builder.setView(dialogview);
			builder.setCancelable(true);
			TextView tvdialogheadername = (TextView) dialogview
					.findViewById(R.id.dialogHeader);
			tvdialogheadername.setText("Select a Value ");
			tvdialogheadername.setTypeface(global.typefacebold);

			EditText etautosuggest = (EditText) dialogview
					.findViewById(R.id.autosuggest);

			ListView listview = (ListView) dialogview
					.findViewById(R.id.dialogList);
			final DropDownAdapter adapter = new DropDownAdapter(activity, dropDownCheck);
			listview.setAdapter(adapter);
			etautosuggest.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each keystroke re-filters the list through the adapter's filter.
					adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			final AlertDialog dropListDialog = builder.create();

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dropListDialog.dismiss();
					
					String dropval = null;
					try {
						// The option is read from DropDownAdapter.dropDown, not from
						// dropDownCheck, so position is looked up in whatever list the adapter
						// holds there.
						dropval = DropDownAdapter.dropDown.get(position).getOptionName();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
							
							
							global.checkDropdown(textView, activity, dropval, ll_dropdownlayoutfinal, im_downarrow);
							// The file name is issueTypeID, then loccode, then slotIdforprefs,
							// then unique_id_forpreference, joined with no separator. It must
							// match the name built in addDateTimeDialog and AddDropDown, or the
							// answer lands in a different file.
							SharedPreferences saveSlots = savepref(issueTypeID
									+ loccode+slotIdforprefs+unique_id_forpreference);
							try {
								saveSlots.edit()
										.putString(
												fieldId,
												DropDownAdapter.dropDown.get(position).getOptionName())
										.commit();
								
								saveSlots.edit().putInt(issueTypeID + "Draft", 1)
								.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						
					}
				
			});
			dropListDialog.show();
		} else {
			Toast.makeText(activity, "No values in dropdown Available", 0)
					.show();
		}
	}

}
