/*
 * Builds the rows of a list of slotmodel entries for one selected date, with section headers,
 * per-slot status icons, report details and a Submit button that depends on the user's role. The
 * constructor classifies the date once as currentday, past or future. getView combines that status
 * with each slot's missed, pending and submitted counts to pick one of several layouts. Missed and
 * pending slots show an icon plus location text from the database, while submitted slots show
 * reporter name, time, flags, review and sync state read from the slot's report JSON. A slot
 * matching none of these is hidden.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleSecondLayer;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleSecondLayerAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<slotmodel> schedules;
	Global global;
	/**
	 * Date in dd-MM-yyyy form; checkdatestatus both parses it and compares it as a string with
	 * today.
	 */
	String dateselected;
	/**
	 * One of currentday, past or future, set once by checkdatestatus from the constructor; getView
	 * reads it only for pending daily-anytime slots.
	 */
	String daystatus;

	public ScheduleSecondLayerAdapter(Activity a,
			ArrayList<slotmodel> schedules,String dateselected) {
		this.activity = a;
		this.schedules = schedules;
		global = new Global(activity);
		this.dateselected=dateselected;
		// Has to run after dateselected is stored, because checkdatestatus reads that field.
		checkdatestatus();

	}

	// Classifies the selected date as current day, past or future
	void checkdatestatus()
	{
		// If parsing fails, d keeps the time at which it was created, and the comparison below
		// decides past or future on that value.
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		try {
			d=sdf.parse(dateselected);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Today is matched as a string first, because the parsed date is midnight of that day and
		// the millisecond comparison below would otherwise treat today as past whenever the
		// current time is later than midnight.
		if (dateselected.equals(Global.getCurrTimeFormat("dd-MM-yyyy"))) {
			daystatus = "currentday";
		} else {
			// A date whose midnight lies before the current time from Global counts as past, e.g.
			// yesterday; any later date, such as tomorrow, counts as future.
			if (Global.getCurrTimeinMillisecs()>d.getTime()) {
				daystatus = "past";
			} else {
				daystatus = "future";
			}
		}
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return schedules.get(position);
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

		// A recycled row keeps visibilities and text from an earlier slot, so each status branch
		// below sets again the views it relies on.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_schedule_location,
					null);
		Typeface boldFont = Typeface.createFromAsset(activity.getAssets(),
				"FaktSoftPro-Bold.ttf");
		Typeface regularfont = Typeface.createFromAsset(activity.getAssets(),
				"FaktSoftPro-Light.ttf");

		LinearLayout rowhighlight = (LinearLayout) convertView
				.findViewById(R.id.row_highlight);
		RelativeLayout otherlayout = (RelativeLayout) convertView
				.findViewById(R.id.otherLayout);
		LinearLayout flagcell = (LinearLayout) convertView
				.findViewById(R.id.flagcell);
		LinearLayout viewedcell = (LinearLayout) convertView
				.findViewById(R.id.reviewedcell);
		TextView tv_schedutetimeslot = (TextView) convertView
				.findViewById(R.id.tv_scheduletimeSlot);

		LinearLayout mainlayout = (LinearLayout) convertView
				.findViewById(R.id.mainlay);
		ImageView imageloc = (ImageView) convertView.findViewById(R.id.imloc);
		TextView locname = (TextView) convertView.findViewById(R.id.locname);
		TextView tvusername = (TextView) convertView
				.findViewById(R.id.tvusername);
		TextView tvtime = (TextView) convertView.findViewById(R.id.tvtime);
		TextView tvvalueflag = (TextView) convertView
				.findViewById(R.id.tvValueFlag);
		ImageView im_synchedstatus = (ImageView) convertView
				.findViewById(R.id.im_synchedstatus);
		TextView tvvalueviewed = (TextView) convertView
				.findViewById(R.id.tvValueReviewed);

		ImageView imclose = (ImageView) convertView.findViewById(R.id.im_close1);
		ImageView im_pending = (ImageView) convertView.findViewById(R.id.im_pending1);
		TextView locnameafteredit = (TextView) convertView
				.findViewById(R.id.locname1);
		ImageView imageloc1 = (ImageView) convertView.findViewById(R.id.imloc1);
		TextView tv_Submit    = (TextView)convertView.findViewById(R.id.tv_submit);
		
		tv_schedutetimeslot.setTypeface(regularfont);
		locname.setTypeface(regularfont);
		tvtime.setTypeface(regularfont);
		tvvalueviewed.setTypeface(regularfont);
		locnameafteredit.setTypeface(regularfont);
		tvusername.setTypeface(regularfont);
		tvvalueflag.setTypeface(regularfont);
		tv_Submit.setTypeface(regularfont);
		slotmodel slot = schedules.get(position);
		// Adhoc slots never get a header. Other slots get one on the first row and wherever the
		// tag differs from the previous row's, so rows need to arrive grouped by tag for each
		// group to get a single header. matches treats the current tag as a regular expression;
		// for plain tags such as This Week this acts like equals.
		if (slot.getTag().equals("Adhoc")) {
			tv_schedutetimeslot.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				tv_schedutetimeslot.setVisibility(View.VISIBLE);
				returnTag(slot.getTag(), tv_schedutetimeslot);
			} else if (position > 0) {
				if (schedules.get(position - 1).getTag()
						.matches(slot.getTag())) {
					tv_schedutetimeslot.setVisibility(View.GONE);
				} else {
					tv_schedutetimeslot.setVisibility(View.VISIBLE);
					returnTag(slot.getTag(), tv_schedutetimeslot);
				}
			}
		}
		

		// The counts are checked in order: a non-zero missed count wins over a pending count, and
		// only slots with neither reach the submitted layouts.
		if (slot.getSchDashmissedcount() != 0) {
			mainlayout.setVisibility(View.VISIBLE);
			flagcell.setVisibility(View.GONE);
			rowhighlight.setVisibility(View.GONE);
			otherlayout.setVisibility(View.VISIBLE);
			if (slot.getIsexpired()) {
				tv_Submit.setVisibility(View.INVISIBLE);
			} else {
				// The Submit button shows only for slots that have not expired. It is always
				// hidden for siteadmin and viewer. For siteadminfielduser and fieldviewer it shows
				// when the stored departments hold the slot's department or all-department
				// access is "true". Any other user type sees it. INVISIBLE keeps the row's layout
				// space.
				if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
					tv_Submit.setVisibility(View.INVISIBLE);
				} else if (global.loginPref.getString("usertype", "").equals("viewer")) {
					tv_Submit.setVisibility(View.INVISIBLE);
				} else if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
					// The permission map is read from the database for the current site and the
					// stored userid each time such a row is drawn; both its departments and
					// alldeptaccess entries are read.
					HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
					if (Global.containsDeptId(map.get("departments"), slot.getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
						tv_Submit.setVisibility(View.VISIBLE);
					} else {
						tv_Submit.setVisibility(View.INVISIBLE);
					}
				} else if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
					HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
					if (Global.containsDeptId(map.get("departments"), slot.getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
						tv_Submit.setVisibility(View.VISIBLE);
					} else {
						tv_Submit.setVisibility(View.INVISIBLE);
					}
				} else {
					tv_Submit.setVisibility(View.VISIBLE);
				}
			}
			imclose.setVisibility(View.VISIBLE);
			im_pending.setVisibility(View.GONE);
			im_synchedstatus.setVisibility(View.GONE);
			// For a missed slot with a real location id, the name comes from the first row of the
			// location lookup; an empty lookup shows No Location found.
			if (!slot.getLocationid().equals("Nolocation")) {
				imageloc1.setVisibility(View.VISIBLE);
				if (slot.getLocationid().equals("Nolocation")) {
					locnameafteredit.setText(String.format(activity.getResources().getString(R.string.nonlocation), Global.globalization("location")));
				} else if (global.trakdDB.getLocationById(slot.getLocationid()).size() == 0) {
					locnameafteredit.setText("No Location found");
				} else {
					HashMap<String, String> map = global.trakdDB.getLocationById(slot.getLocationid()).get(0);
					locnameafteredit.setText(map.get("locname"));
				}	
			}
			
			// A missed slot without a location shows the Missed string and no location icon.
			if (slot.getLocationid().equals("Nolocation")) {
				imageloc1.setVisibility(View.GONE);
				locnameafteredit.setText(activity.getResources().getString(
						R.string.Missed));
			} 
			
		} else if (slot.getSchDashPendingcount() != 0) {

			// A pending daily-anytime slot on a past date gets the close icon, like a missed slot;
			// every other pending slot gets the pending icon.
			if (daystatus.equals("past") && slot.getSlottype().equals("dailyanytime")) {
				imclose.setVisibility(View.VISIBLE);
				im_pending.setVisibility(View.GONE);

			} else {
				imclose.setVisibility(View.GONE);
				im_pending.setVisibility(View.VISIBLE);
			}
			
			
			mainlayout.setVisibility(View.VISIBLE);
			flagcell.setVisibility(View.GONE);
			rowhighlight.setVisibility(View.GONE);
			otherlayout.setVisibility(View.VISIBLE);
			if (slot.getIsexpired()) {
				tv_Submit.setVisibility(View.INVISIBLE);
			} else {
				// Same Submit visibility rules as in the missed branch above.
				if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
					tv_Submit.setVisibility(View.INVISIBLE);
				} else if (global.loginPref.getString("usertype", "").equals("viewer")) {
					tv_Submit.setVisibility(View.INVISIBLE);
				} else if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
					HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
					if (Global.containsDeptId(map.get("departments"), slot.getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
						tv_Submit.setVisibility(View.VISIBLE);
					} else {
						tv_Submit.setVisibility(View.INVISIBLE);
					}
				} else if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
					HashMap<String, String> map = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
					if (Global.containsDeptId(map.get("departments"), slot.getDepartment()) || map.get("alldeptaccess").toString().equals("true")) {
						tv_Submit.setVisibility(View.VISIBLE);
					} else {
						tv_Submit.setVisibility(View.INVISIBLE);
					}
				} else {
					tv_Submit.setVisibility(View.VISIBLE);
				}
			}
			
			im_synchedstatus.setVisibility(View.GONE);
			if (slot.getLocationid().equals("Nolocation")) {
				imageloc1.setVisibility(View.GONE);
			} else {
				if (slot.getLocationid().equals("Nolocation")) {
					imageloc1.setVisibility(View.GONE);
				} else {
					imageloc1.setVisibility(View.VISIBLE);
				}
			if (slot.getLocationid().equals("Nolocation")) {
				locnameafteredit.setText(String.format(activity.getResources().getString(R.string.nonlocation), Global.globalization("location")));
			} else {
				// The location text is the locname of the first lookup result, or No Location
				// found when the lookup returns nothing.
				if (global.trakdDB.getLocationById(slot.getLocationid()).size() == 0) {
					locnameafteredit.setText("No Location found");
				} else {
					HashMap<String, String> map = global.trakdDB.getLocationById(slot.getLocationid()).get(0);
					locnameafteredit.setText(map.get("locname"));
				}

			}
		}
			// A pending slot without a location gets text that matches the icon chosen above:
			// Missed for a past daily-anytime slot, Pending otherwise.
			if (slot.getLocationid().equals("Nolocation")) {
				imageloc1.setVisibility(View.GONE);
				if (daystatus.equals("past") && slot.getSlottype().equals("dailyanytime")) {
					locnameafteredit.setText(activity.getResources().getString(R.string.Missed));
				}else {
					locnameafteredit.setText(activity.getResources().getString(R.string.Pending));
				}
				
			}
			
		} 
		else {
			// Adhoc slots with a submitted report take their location label from the nfcTag of the
			// report's locationId object, falling back to the checklist text when that object is
			// absent.
			if (slot.getTag().equals("Adhoc")&&slot.getSchDashsubmittedcount() > 0) {

				mainlayout.setVisibility(View.VISIBLE);
				otherlayout.setVisibility(View.GONE);
				im_synchedstatus.setVisibility(View.VISIBLE);
				rowhighlight.setVisibility(View.VISIBLE);


				JSONObject loc = new JSONObject();
				loc = slot.getReportObj().optJSONObject("locationId");
				if (loc != null && !loc.equals("null")) {
					locname.setText(loc.optString("nfcTag"));
				}
				else
				{
					locname.setText(String.format(activity.getResources().getString(R.string.nonlocationchecklist), Global.globalization("Checklist")));
				}
				// INVISIBLE rather than GONE keeps the reviewed cell's space, so rows line up
				// whether or not the report was reviewed.
				if (slot.getisreviewed() != null
						&& slot.getisreviewed().matches("true")) {
					viewedcell.setVisibility(View.VISIBLE);
				} else {
					viewedcell.setVisibility(View.INVISIBLE);
				}

				// The name shown is firstname, a space, then lastname, both read from the report's
				// userId object.
				if (slot.getReportObj().optJSONObject("userId")
						.optString("firstname") != null) {
					tvusername
							.setText(slot.getReportObj()
									.optJSONObject("userId")
									.optString("firstname")
									+ " "
									+ slot.getReportObj()
											.optJSONObject("userId")
											.optString("lastname"));

				} else {
					tvusername.setText(" ");
				}
				// The report time is converted from the server format to the mobile display
				// format; a null result hides the time view but keeps its space.
				if (Global.convertTimeFormat(
						slot.getReportObj().optString("time"),
						Global.svtimeFormat1, Global.mobtimeFormat9) != null) {
					tvtime.setVisibility(View.VISIBLE);
					tvtime.setText(Global.convertTimeFormat(slot
							.getReportObj().optString("time"),
							Global.svtimeFormat1, Global.mobtimeFormat9));
				} else {
					tvtime.setVisibility(View.INVISIBLE);
				}
				try {
					// One flag uses the singular word, e.g. "1 Flag"; zero or more than one use
					// the plural, e.g. "0 Flags" or "3 Flags".
					if (slot.getSchDashFlagscount() != 0) {
						tvvalueflag.setVisibility(View.VISIBLE);
						if (slot.getSchDashFlagscount() == 1) {
							tvvalueflag.setText(slot.getSchDashFlagscount()
									+ " " + Global.globalization("Flag"));
						} else {
							tvvalueflag.setText(slot.getSchDashFlagscount()
									+ " " + Global.globalization("Flags"));
						}

					} else {
						tvvalueflag.setVisibility(View.VISIBLE);
						tvvalueflag.setText("0"+ " " + Global.globalization("Flags"));
					}
				} catch (Exception e) {
				// In this Adhoc branch, any exception while building the flag label hides the
				// label.
				tvvalueflag.setVisibility(View.GONE);
				}
				// A report status of offline shows the unsynched drawable; a null status or any
				// other value shows synched.
				if (slot.getSubmittedreportStatus() != null
						&& slot.getSubmittedreportStatus().matches("offline")) {
					im_synchedstatus.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.unsynched));
				} else {
					im_synchedstatus.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.synched));
				}

			} else if (slot.getSchDashsubmittedcount() > 0) {
				mainlayout.setVisibility(View.VISIBLE);
				otherlayout.setVisibility(View.GONE);
				im_synchedstatus.setVisibility(View.VISIBLE);
				rowhighlight.setVisibility(View.VISIBLE);
				// A null location id gets the checklist text, and Nolocation gets the non-location
				// text. Any other id uses the report's nfcTag when locationId is a non-empty
				// object, and otherwise shows No Location found.
				if (slot.getLocationid() != null) {
					if (slot.getLocationid().equals("Nolocation")) {
						locname.setText(String.format(activity.getResources().getString(R.string.nonlocation), Global.globalization("location")));
					} else {
						if (slot.getReportObj().optJSONObject("locationId") != null	&& slot.getReportObj().optJSONObject("locationId").length() > 0) {
							locname.setText(slot.getReportObj().optJSONObject("locationId").optString("nfcTag"));
						} else {
							locname.setText("No Location found");
						}
					}
				} else {
					locname.setText(String.format(activity.getResources().getString(R.string.nonlocationchecklist), Global.globalization("Checklist")));
				}

				if (slot.getisreviewed() != null
						&& slot.getisreviewed().matches("true")) {
					viewedcell.setVisibility(View.VISIBLE);
				} else {
					viewedcell.setVisibility(View.INVISIBLE);
				}

				if (slot.getReportObj().optJSONObject("userId")
						.optString("firstname") != null) {
					tvusername
							.setText(slot.getReportObj()
									.optJSONObject("userId")
									.optString("firstname")
									+ " "
									+ slot.getReportObj()
											.optJSONObject("userId")
											.optString("lastname"));

				} else {
					tvusername.setText(" ");
				}
				if (Global.convertTimeFormat(
						slot.getReportObj().optString("time"),
						Global.svtimeFormat1, Global.mobtimeFormat9) != null) {
					tvtime.setVisibility(View.VISIBLE);
					tvtime.setText(Global.convertTimeFormat(slot
							.getReportObj().optString("time"),
							Global.svtimeFormat1, Global.mobtimeFormat9));
				} else {
					tvtime.setVisibility(View.INVISIBLE);
				}
				try {
					if (slot.getSchDashFlagscount() != 0) {
						tvvalueflag.setVisibility(View.VISIBLE);
						if (slot.getSchDashFlagscount() == 1) {
							tvvalueflag.setText(slot.getSchDashFlagscount()
									+ " " + Global.globalization("Flag"));
						} else {
							tvvalueflag.setText(slot.getSchDashFlagscount()
									+ " " + Global.globalization("Flags"));
						}

					} else {
						tvvalueflag.setVisibility(View.VISIBLE);
						tvvalueflag.setText("0"+ " " + Global.globalization("Flags"));
					}
				} catch (Exception e) {
					// Here a failure falls back to showing "0 Flags" rather than hiding the label.
					tvvalueflag.setVisibility(View.VISIBLE);
					tvvalueflag.setText("0"	+ " " + Global.globalization("Flags"));
				}
				if (slot.getSubmittedreportStatus() != null
						&& slot.getSubmittedreportStatus().matches("offline")) {
					im_synchedstatus.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.unsynched));
				} else {
					im_synchedstatus.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.synched));
				}
			} else {
				// A slot with no missed, pending or submitted count has its whole row hidden.
				mainlayout.setVisibility(View.GONE);
				if (schedules.size() == 0) {
					// tv_Error is a static view on ScheduleSecondLayer, so this adapter writes its
					// error text on that screen directly.
					ScheduleSecondLayer.tv_Error.setVisibility(View.VISIBLE);
					ScheduleSecondLayer.tv_Error
							.setText(String.format(activity.getResources()
									.getString(R.string.NoSchedulesFound), Global
									.globalization("Schedules")));
				}

			}
		}

		return convertView;
	}

	 /**
	  * Maps the tags Today, This Month and This Week to string resources and shows any other tag
	  * as it is. getView calls equals on the slot's tag before it calls this method, so the value
	  * it passes is non-null.
	  */
	 void returnTag(String value, TextView  texview)
		{	
			 
	         if(value!=null && value.equals("Today"))
	         {
	        	texview.setText(activity.getResources().getString(R.string.Today));
	         }
	         else if(value.equals("This Month"))
		         {
	        	 texview.setText(activity.getResources().getString(R.string.ThisMonth));
		         }
	         else if(value.equals("This Week"))
		         {
		        	 texview.setText(activity.getResources().getString(R.string.Thisweek));
		         }	
	         else
	         {
	         texview.setText(value);
	         }
		}
}
