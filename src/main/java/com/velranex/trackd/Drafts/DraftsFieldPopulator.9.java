package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds meter-reading rows for draft forms. Each row keeps its values in a SharedPreferences file
 * named by joining the type id, location code, slot id and key.
 */
public class DraftsFieldPopulator {
	String locationForScannedprefs;
	Global global;
	Context context;
	String scannedFieldId;
	String typeidforScan;
	public static String reportfieldid;
	public static String fromSelect="true";
	public Set<String> filledDraftfields;

	public void addScannedRow(String tagSelected, String locCheck){

		// The file name is the four values joined together. A null part becomes the text "null",
		// so it still selects a file.
		SharedPreferences prefs = context.getSharedPreferences(typeidforScan+locationForScannedprefs+slotIdforprefs+locCheck,Context.MODE_PRIVATE );
		Set<String> scannedVals = new HashSet<String>();
		// work on a copy: the set returned by getStringSet must not be modified in place
		scannedVals=new HashSet<String>(prefs.getStringSet(scannedFieldId, new HashSet<String>()));
		scannedVals.remove(tagSelected);
		scannedVals.add(tagSelected);
		SharedPreferences.Editor editPref=prefs.edit();
		editPref.putStringSet(scannedFieldId, scannedVals);
		// commit writes synchronously. Its boolean result is not checked.
		editPref.commit();
	}
	String slotIdforprefs;

	/**
	 * Both bounds are inclusive, so randInt(1, 3) returns 1, 2 or 3. If max is less than min,
	 * nextInt gets a non-positive bound and throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		int i  = rand.nextInt((max - min) + 1) + min;
		return i;
	}

	/**
	 * Inflates one row. It shows the last stored reading, saves what the user types and shows
	 * consumption as the typed value minus that reading. linkToFields must hold an object at index
	 * 0 that has a "values" array.
	 */
	public RelativeLayout AddMeterReading(int i, String fieldname, String defaultValue, int max_field, String fieldid, String entitytypeid,
	                                      String infoTxtBt,final Activity a, final String loccheck, boolean isfieldManadatory, final String groupname, 
	                                      final String infoImg, final String infoDes,String onEntityFields, JSONArray linkToFields, final String key, JSONObject jsonObject) {

		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.layout_trakd_meterreading, null);
		layout.setId(i);

		final TextView consumption,tvsubtractedvalue,subtracted,tventereddate,readingvalue;

		// The text watcher below writes to this same file, and the restore step at the end reads
		// from it.
		SharedPreferences prefs = savepref(entitytypeid+loccheck+slotIdforprefs+key);

		TextView tvfieldlabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvfieldno = (TextView) layout.findViewById(R.id.fieldNo);
		final TextView tvraiseissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);
		final RelativeLayout rvraiseissue = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
		String strRaiseIssue = context.getResources().getString(R.string.RaiseanIssue);
		tvraiseissue.setText(String.format(strRaiseIssue, Global.globalization("Issue")));
		tvraiseissue.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);
		readingvalue= (TextView) layout.findViewById(R.id.readingvalue);
		tventereddate= (TextView) layout.findViewById(R.id.tventereddate);
		consumption= (TextView) layout.findViewById(R.id.tvconsumption);
		tvsubtractedvalue= (TextView) layout.findViewById(R.id.tvsubtractedvalue);
		subtracted= (TextView) layout.findViewById(R.id.tvsubtracted);
		final TextView tvprevreading = (TextView) layout.findViewById(R.id.tvprevreading);

		tvfieldlabel.setTypeface(global.typefacebold);
		tvfieldno.setTypeface(global.typefacebold);
		tvprevreading.setTypeface(global.typeface);
		readingvalue.setTypeface(global.typefacebold);
		tventereddate.setTypeface(global.typefaceitalic);

		consumption.setTypeface(global.typeface);
		tvsubtractedvalue.setTypeface(global.typefacebold);
		subtracted.setTypeface(global.typefaceitalic);

		consumption.setVisibility(View.GONE);
		tvsubtractedvalue.setVisibility(View.GONE);
		subtracted.setVisibility(View.GONE);
		final String unitofMeterReading;
		
		JSONObject valueobject = linkToFields.optJSONObject(0);
		// The unit is the first entry of the linked field's "values" array. An empty array
		// produces the text "null".
		unitofMeterReading =valueobject.optJSONArray("values").opt(0)+"";
		
		
		try {
			// "meterobject" maps field ids to earlier readings. When it is absent, the default
			// empty object means there is no reading.
			String meterReadObejct = prefs.getString("meterobject",new JSONObject() + "");
			JSONObject json = new JSONObject(meterReadObejct );

			// An empty string, "no" and "NA" all count as no earlier reading.
			if(!json.optString(fieldid).equals("")&& !json.optString(fieldid).equals("no")&& !json.optString(fieldid).equals("NA")){
				readingvalue.setText(json.optString(fieldid) );
				tventereddate.setText(global.TimetagforPrevValue(prefs.getString("time", "")));
			}
			else{
				// The watcher cannot parse this text, so it uses 0 as the earlier reading.
				readingvalue.setText("N/A");
				tventereddate.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			Log.i("inexception","yes");
			e.printStackTrace();
		} 
		if(jsonObject!=null&&jsonObject.optString("attImageReq")!=null&&jsonObject.optString("attImageReq").equals("true")){
			tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
		}
		else{
			tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
		}

		final View viewline=layout.findViewById(R.id.viewLine);
		// matches treats the issue type id as a regular expression that must match the whole
		// string.
		if(entitytypeid.matches(getIssueTypeId())){
			viewline.setVisibility(View.GONE);
			tvfieldno.setVisibility(View.GONE);
		}

		else{
			tvfieldno.setVisibility(View.VISIBLE);
		}
		if(isfieldManadatory){
			global.setRequiredText(fieldname, tvfieldlabel);
		}		
		else{
			tvfieldlabel.setText(fieldname);
		}
		// Shown one-based, so i = 0 with max_field = 5 displays "1/5".
		tvfieldno.setText((i + 1 )+"/"+ max_field);
		final EditText fieldvalue = (EditText) layout
				.findViewById(R.id.fieldValue);
		fieldvalue.setTextColor(Color.parseColor("#4a4a4a"));
		fieldvalue.setFocusable(true);
		final RelativeLayout rLattach = (RelativeLayout) layout.findViewById(R.id.attachlayout);

		final RelativeLayout rlinfo = (RelativeLayout) layout.findViewById(R.id.infolayout);
		final TextView tvgroupname=(TextView)layout.findViewById(R.id.tvgroupname);
		tvgroupname.setTypeface(global.typeface);
		global.checkInfoVisibility(rLattach, infoTxtBt, entitytypeid, rlinfo, tvgroupname, rvraiseissue);

		try {
			if(infoImg!=null && infoImg.length()>0||infoDes!=null&&infoDes.length()>0){
				rlinfo.setVisibility(View.VISIBLE);
			}
			else{
				rlinfo.setVisibility(View.GONE);
			}
			if(groupname!=null&&!groupname.matches("1")){
				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupname);
			}
			else{
				tvgroupname.setVisibility(View.GONE);
			}
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
		rlinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				global.loadInfoDialog(infoImg, infoDes, a);
			}
		});

		rLattach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field number is passed one-based, the same as the label.
				global.NavigateToAttachActityDraft1(a, fieldid, (i+1)+"", defaultValue,
						entitytypeid, fieldname,
						max_field, "number",loccheck,key);
			}
		});

		rvraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Site admins and viewers cannot raise issues, and neither can fields already
					// filled in.
					if(Global.loginPref.getString("usertype", "").equals("siteadmin")||Global.loginPref.getString("usertype", "").equals("viewer")){

					}else{
						if(filledDraftfields!=null){
							if(filledDraftfields.contains(fieldid)){
								return;
							}
						}

						// If several locations match the code, each pass overwrites the extras, so
						// the last match wins.
						if(loccheck!=null && !loccheck.isEmpty() && loccheck.length() > 0){
							ArrayList<HashMap<String, String>> locDetails = Global.trakdDB.getLocationbyCode(loccheck,global.getSiteId());
							Intent newtrack = new Intent(context, NewIssue.class);
							for (HashMap<String, String> locDetail : locDetails) {
								newtrack.putExtra("locId",locDetail.get("locid"));
								newtrack.putExtra("locName", locDetail.get("locname"));
								newtrack.putExtra("locCode", locDetail.get("loccode"));						
							}
							// These globals are set before the next screen starts, so it can read
							// them.
							Global.RaiseIssueFromAttachment=true;
							Global.reporttypeissueid=entitytypeid;
							Global.reportslotid=slotIdforprefs;
							Global.reportfieldid=fieldid;
							Global.reportloccode = loccheck;
							context.startActivity(newtrack);
						}else{
							Global.RaiseIssueFromAttachment=true;
							Global.reporttypeissueid=entitytypeid;
							Global.reportfieldid=fieldid;
							Global.reportslotid=slotIdforprefs;
							Global.reportloccode =null;
							// With no location code, the user picks a location first.
							Intent selectLoc = new Intent(context,SelectLocation.class);
							selectLoc.putExtra("navigate", "front");
							selectLoc.putExtra("displayLocDetails", "false");
							context.startActivity(selectLoc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The watcher is attached before the stored value is restored. Restoring text therefore
		// fires it, which writes the value back and recomputes consumption.
		fieldvalue.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)

			{
				if(s.length()!=0){
					double readingvaluegiven=Double.parseDouble(s.toString());
					double readingvalue1=0;
					try {
						if(!readingvalue.getText().toString().equals("N/A")){
							readingvalue1=Double.parseDouble(readingvalue.getText().toString());
						}

					} catch (Exception e) {
					}

					// Consumption appears only for a rise. For example, 150 typed over 120 shows
					// "30.0" followed by the unit. The value is saved in either case.
					if(readingvaluegiven>readingvalue1){

						prefs.edit().putString(fieldid, s.toString()).commit();
						consumption.setVisibility(View.VISIBLE);
						tvsubtractedvalue.setText(readingvaluegiven-readingvalue1+" "+unitofMeterReading);
						tvsubtractedvalue.setVisibility(View.VISIBLE);
						subtracted.setVisibility(View.VISIBLE);


					}else{
						prefs.edit().putString(fieldid, s.toString()).commit();
					}
				}
				else{
					// "noValue" is the marker the restore step reads as unset.
					prefs.edit().putString(fieldid, "noValue").commit();
					tvsubtractedvalue.setVisibility(View.GONE);
					consumption.setVisibility(View.GONE);
					subtracted.setVisibility(View.GONE);

				}

			}

		});
		// Any one of these conditions makes the row read-only: already filled, user outside the
		// checklist department, site admin or viewer.
		if(filledDraftfields!=null){
			if(filledDraftfields.contains(fieldid)){
				fieldvalue.setEnabled(false);
				rLattach.setClickable(false);
			}
		}
		if(!Global.isFieldUserInChecklistDept){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		if(Global.loginPref.getString("usertype", "").equals("siteadmin")){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		else if(Global.loginPref.getString("usertype", "").equals("viewer")){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		try {
			// "true" clears this field's value, comment and attachment paths 1 to 3. Passing null
			// to putString removes the key.
			if (Global.fromSelect.matches("true")) {
				prefs.edit().putString(fieldid, null).commit();
				prefs.edit().putString(fieldid + "attComment", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath1", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath2", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath3", null)
				.commit();
				if (defaultValue != null && defaultValue.length() > 0) {
					if (defaultValue.matches("nil")) {

					}

				}
			} else {
				if (Global.fromSelect.matches("false")) {
					if (!prefs.getString(fieldid, "noValue").matches("noValue")) {
						// issueDesc is never restored into the box.
						if (!fieldid.matches("issueDesc")) {
							fieldvalue.setText(prefs.getString(fieldid,
									"noValue"));
						}
					} else if (defaultValue != null
							&& defaultValue.length() > 0) {
						if (defaultValue.matches("nil")) {

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Places the cursor after any restored text.
		fieldvalue.setSelection(fieldvalue.getText().length());
		return layout;
	}
}
