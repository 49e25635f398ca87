/*
 * Shows the current site's checklist drafts as a list filtered by a per-site department selection,
 * and opens a tapped draft in NewChecklistDraft. On each resume or swipe, getDraftList posts the
 * API key and site id to the draft-list endpoint, replaces the local draft table with the response
 * and posts mUpdateResults to the main handler. That runnable either rebuilds the list through
 * initData and ValueAdapter, or, when launched from a notification, opens the referenced draft
 * directly. The department filter lives in the "DEPTFILTERDRAFT" preferences keyed by site id;
 * CheckDeptsFirstLogin seeds it from the user's permitted departments and LoadDeptfilter edits it.
 * When a notification belongs to another site, ChangeDialog switches the stored site, reloads
 * settings on a background thread and then refetches with fromNotification set.
 */
package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LambdaDialog;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Draftslist extends AppCompatActivity {
	TextView tvdraftname, tverror;
	ListView lvdrafts;
	Global global;
	ValueAdapter valueAdapter;
	/**
	 * Backing list for ValueAdapter and the item click handler, which both index it by list
	 * position; initData replaces it with a new list on every rebuild.
	 */
	ArrayList<draftmodel> dlist;
	ImageView filter;
	RelativeLayout layfilter,bckarowlayout;
	/**
	 * deptset is the selection being edited in the filter dialog; deptsetCancel is the stored
	 * selection as it was when the dialog opened, written back on Cancel.
	 */
	Set<String> deptset, deptsetCancel;
	Dialog dialog;
	ArrayList<Department> deptList;
	/**
	 * When true, mUpdateResults opens the single draft named by refid instead of rebuilding the
	 * list; set in onCreate for a same-site notification or by LoadSettings after a site switch.
	 */
	boolean fromNotification = false;
	String refid = "";
	SharedPreferences loginprefs;
	ProgressDialog loaddialog;
	SwipeRefreshLayout swipe_refresh_layout;

	/**
	 * Created during construction, so it uses that thread's looper, which for an activity is the
	 * main thread; runnables posted from the network callbacks therefore touch views on the UI
	 * thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Runs only after the local draft table has been refreshed, so both branches read drafts from
	 * the database rather than from the response.
	 */
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {

			if (fromNotification) {
				//checklist scheduled notification
				if (!global.isNetworkAvailable()) {
					Global.showAlertDialog(Draftslist.this, Draftslist.this, "No network available, Please connect to internet");
					return;
				}
				draftmodel draftscheduled=new draftmodel();
				// Looks the notification's draft up by refid in the local table just filled by
				// getDraftList; the lookup result replaces the empty model created on the line
				// before.
				draftscheduled = Global.trakdDB.getDraftbyId(refid);

				// The draft opens only if it exists, has a JSON object and that object has a
				// non-empty scheduleId; otherwise both dialog buttons lead to the dashboard.
				if (draftscheduled != null && draftscheduled.getDraftobj() != null && draftscheduled.getDraftobj().optString("scheduleId").length() > 0) {
					Intent i = new Intent(Draftslist.this, NewChecklistDraft.class);
					i.putExtra("drafttype", "old");
					i.putExtra("scheduleId",draftscheduled.getDraftobj().optString("scheduleId"));
					i.putExtra("reportTypeId",draftscheduled.getDraftobj().optString("reportTypeId"));
					i.putExtra("deptId",draftscheduled.getDepartmentid());
					i.putExtra("scheduletype", "1");
					i.putExtra("reOpen", "false");
					i.putExtra("reportname", draftscheduled.getChecklistname());
					i.putExtra("scheduledOn", "");
					i.putExtra("draftobj", draftscheduled.getDraftobj()+"");
					i.putExtra("fromnotification", "true");
					startActivity(i);
					// Finishing here means Back from the opened draft does not return to this
					// list.
					finish();
				} else {
					LambdaDialog.showDialog(global, Draftslist.this, "Draft is not available", new DialogCallbacksInterface() {
						@Override
						public void onCLickYes() {
							Intent intent = new Intent(Draftslist.this, NewDashboard.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onCLickNo() {
							Intent intent = new Intent(Draftslist.this, NewDashboard.class);
							startActivity(intent);
							finish();
						}
					}, "Alert", "Cancel", "");
				}


			} else {
				initData();

			}
			// Clears the refresh spinner whichever branch ran, including the early return skipped
			// by no network (that path leaves it as set).
			swipe_refresh_layout.setRefreshing(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draftslist);
		lvdrafts = (ListView) findViewById(R.id.lvdraft);
		swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
		global = new Global(this);
		tverror = (TextView) findViewById(R.id.tverror);
		bckarowlayout= (RelativeLayout) findViewById(R.id.bckarowlayout);
		tvdraftname = (TextView) findViewById(R.id.tvdraftname);
		layfilter = (RelativeLayout) findViewById(R.id.layfilter);
		tvdraftname.setText(String.format(getResources().getString(R.string.viewissue),
				Global.globalization("Drafts")));

		// A normal launch has no "fromnotifications" extra, so getString returns null (or
		// getExtras is null) and the equals call throws; the catch keeps fromNotification false
		// and the plain list is shown.
		try {
			if (getIntent().getExtras().getString("fromnotifications").equals("true")) {
				refid = getIntent().getExtras().getString("refid");

			   // For a notification from another site, fromNotification stays false here and is
			   // only set once ChangeDialog's site switch finishes loading settings.
			   if(!getIntent().getExtras().getString("siteid").equals(Global.getSiteIdnew())){
					ChangeDialog(getIntent().getExtras().getString("siteid"));
				} else {
					fromNotification = true;
				}
			}
		} catch (Exception e) {
			fromNotification = false;
		}
		// Runs before onResume triggers the first fetch, so initData already finds a seeded filter
		// set for this site.
		CheckDeptsFirstLogin();
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDraftList();
			}
		});

		filter = (ImageView) findViewById(R.id.filter);

		layfilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadDeptfilter();
			}
		});


		lvdrafts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if(!global.isNetworkAvailable()){
					Global.showAlertDialog(Draftslist.this,Draftslist.this,"No network available, Please connect to internet");
				}else {
					Intent i = new Intent(Draftslist.this, NewChecklistDraft.class);
					i.putExtra("drafttype", "old");
					// Extras mirror the notification path in mUpdateResults, minus
					// "fromnotification"; the draft object travels as its JSON string.
					i.putExtra("scheduleId", dlist.get(position).getDraftobj().optString("scheduleId"));
					i.putExtra("reportTypeId", dlist.get(position).getDraftobj().optString("reportTypeId"));
					i.putExtra("deptId", dlist.get(position).getDepartmentid());
					i.putExtra("scheduletype", "1");
					i.putExtra("reOpen", "false");
					i.putExtra("reportname", dlist.get(position).getChecklistname());
					i.putExtra("scheduledOn", "");
					i.putExtra("draftobj", dlist.get(position).getDraftobj() + "");
					startActivity(i);

				}

			}
		});

		bckarowlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	@Override
	protected void onResume() {
		// Called on every resume, including the return from NewChecklistDraft, so edited or
		// submitted drafts are refetched.
		getDraftList();
		super.onResume();
	}

	void getDraftList() {
		if (!global.isNetworkAvailable()) {
			Global.showAlertDialog(Draftslist.this,Draftslist.this,"No network available, Please connect to internet");
		} else {
			// The list stays hidden with the spinner showing until the request succeeds or fails.
			swipe_refresh_layout.setRefreshing(true);
			lvdrafts.setVisibility(View.GONE);
			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("apiKey", global.getApikey());
				jsonobj.put("siteId", global.getSiteId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AsyncRequestHandler.getInstance().makeRequest(jsonobj, Global.formatLink(Global.DraftList), Draftslist.this, new RequestListener() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {
						swipe_refresh_layout.setRefreshing(false);
						lvdrafts.setVisibility(View.VISIBLE);

					} catch (Exception e) {
					}


					String status = response.optString("status");
					if (status != null) {
						// matches with a plain pattern requires the whole status string to be
						// exactly "1".
						if (status.matches("1")) {
							// A non-empty array replaces the table: old drafts are deleted, the
							// count is stored as "draftcount" (for example 3 drafts gives 3), then
							// the new rows are inserted.
							if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) {

								global.trakdDB.deleteDrafts();
								global.loginPref.edit().putInt("draftcount", response.optJSONArray("drafts").length()).commit();
								global.trakdDB.insertDraft(response.optJSONArray("drafts"));
								mHandler.post(mUpdateResults);
							} else if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() == 0) {
								global.loginPref.edit().putInt("draftcount", 0).commit();

								global.trakdDB.deleteDrafts();
								mHandler.post(mUpdateResults);
							}
						} else {
								// Any other status rebuilds the list from whatever the local table
								// already holds.
								mHandler.post(mUpdateResults);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
					try {
						swipe_refresh_layout.setRefreshing(false);
						lvdrafts.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					// A 401 records an analytics event and calls deleteAllRecords; every other
					// failure leaves the list hidden.
					if (statusCode == 401) {
						global.addAnalytics("Logout",Draftslist.this,"401 Unauthorized Credentials Draft list api","Draftlist Page");
						global.deleteAllRecords(Draftslist.this);
					} else {
						lvdrafts.setVisibility(View.GONE);
					}
				}
			});
		}

	}

	/**
	 * Rebuilds the list from the local table, filtered by this site's stored department set, and
	 * attaches a fresh adapter.
	 */
	void initData() {
		dlist = new ArrayList<>();
		lvdrafts.removeAllViewsInLayout();
		String userid=global.loginPref.getString("userid","");
		try {
			SharedPreferences deptpref = getSharedPreferences("DEPTFILTERDRAFT", 0);
			// A site with no stored filter yields an empty set.
			Set<String> set = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
			dlist = global.trakdDB.getDraftslist(set);
		} catch (Exception e) {
			e.printStackTrace();
		}

		lvdrafts.setVisibility(View.VISIBLE);
		try {
			// With no matching drafts the list stays visible but empty and tverror shows the
			// localized "no drafts" message.
			if (dlist.size() == 0) {
				tverror.setVisibility(View.VISIBLE);
				tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay),
						Global.globalization("drafts")));
			} else tverror.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		valueAdapter = new ValueAdapter();
		lvdrafts.setAdapter(valueAdapter);
	}

	/**
	 * Reads the activity's dlist directly, so it must be recreated or notified whenever dlist is
	 * replaced; initData recreates it.
	 */
	public class ValueAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return dlist.size();
		}

		@Override
		public Object getItem(int position) {
			return dlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched once, on the first row, and reused.
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}

			// Recycled rows are reused as they are, which is why every field below is rebound for
			// each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.draftrow, null);
			}

			TextView tvchecklistname = (TextView) convertView.findViewById(R.id.tvchecklistname);
			TextView tvrefid = (TextView) convertView.findViewById(R.id.tvrefid);
			TextView tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			TextView tvdeptid = (TextView) convertView.findViewById(R.id.tvdeptid);
			TextView tvuser = (TextView) convertView.findViewById(R.id.tvuser);

			tvchecklistname.setTypeface(global.typefacenormal);
			tvrefid.setTypeface(global.typefacenormal);
			tvtime.setTypeface(global.typefaceitalic);
			tvdeptid.setTypeface(global.typefacenormal);
			tvuser.setTypeface(global.typefacenormal);

			tvchecklistname.setText(dlist.get(position).getChecklistname());
			tvrefid.setText(dlist.get(position).getRefid());
			tvtime.setText(dlist.get(position).getTime());
			// Department and user names are resolved per row, from the database and the user map,
			// from the ids stored on the draft.
			tvdeptid.setText(global.trakdDB.getDepartmentname(dlist.get(position).getDepartmentid()));
			tvuser.setText(global.getUsernameFromUsermap(dlist.get(position).getUserid()));
			return convertView;
		}
	}

	/**
	 * Builds a dialog with one checkbox per department in "actualdepts", pre-checked from this
	 * site's stored filter; OK saves the edited set and Cancel restores the original.
	 */
	void LoadDeptfilter() {

		dialog = new Dialog(Draftslist.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.deptfilterlayout);

		deptset = new HashSet<>();
		deptsetCancel = new HashSet<>();

		deptsetCancel.clear();
		deptset.clear();

		SharedPreferences deptpref = getSharedPreferences("DEPTFILTERDRAFT", 0);
		// Both sets are copies of the stored set, so toggling checkboxes never changes the set
		// instance returned by SharedPreferences.
		deptset = new HashSet<>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
		deptsetCancel = new HashSet<>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
		// "actualdepts" holds the departments the user may see, written by CheckDeptsFirstLogin in
		// onCreate.
		Set<String> deptsetfirstlogin = deptpref.getStringSet("actualdepts", new HashSet<String>());

		ArrayList<HashMap<String, String>> alldepartments = global.trakdDB.getDepartmentlist(deptsetfirstlogin);

		deptList = new ArrayList<>();

		LinearLayout parentrellay = (LinearLayout) dialog.findViewById(R.id.parent);
		TextView deptheader = (TextView) dialog.findViewById(R.id.deptheader);

		deptheader.setText(String.format("%1$s", Global.globalization("departments")));

		TextView tvok = (TextView) dialog.findViewById(R.id.tvOk);
		TextView tvcancel = (TextView) dialog.findViewById(R.id.tvCancel);
		String userid=global.loginPref.getString("userid","");
		HashMap<String, String> departments_alldeptsaccess = global.trakdDB.getcurrentuserPerm(global.getSiteId());

		String departments = departments_alldeptsaccess.get("departments");
		String alldeptaccess = departments_alldeptsaccess.get("alldeptaccess");

		for (int i = 0; i < alldepartments.size(); i++) {
			try {

				LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout orgLayout = (LinearLayout) inflater1.inflate(R.layout.deptrow, null);

				final CheckBox tvname = (CheckBox) orgLayout.findViewById(R.id.checkBox);

				// The checkbox id is set to its index (0 to n-1) so the shared listener can map
				// the clicked box back to alldepartments.
				tvname.setId(i);

				if (deptset != null && deptset.contains(alldepartments.get(i).get("deptid") + "")) {
					tvname.setChecked(true);
				} else
					tvname.setChecked(false);

				tvname.setText(alldepartments.get(i).get("deptname"));
				tvname.setTypeface(global.typeface);

				tvname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int id = buttonView.getId();
						if (isChecked) {
							// Department ids are stored as strings, matching the form used in the
							// stored filter set.
							deptset.add(alldepartments.get(id).get("deptid") + "");
						} else {
							deptset.remove(alldepartments.get(id).get("deptid") + "");
						}
					}
				});

				parentrellay.addView(orgLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tvok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK persists the edited set under the site id and rebuilds from the local table
				// through initData, without a network fetch.
				SharedPreferences.Editor editor = deptpref.edit();
				editor.putStringSet(global.getSiteId(), deptset);
				editor.commit();
				dialog.cancel();
				initData();
			}
		});

		tvcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel writes back the snapshot taken when the dialog opened, so the stored
				// filter is unchanged and the list is not rebuilt.
				SharedPreferences.Editor editor = deptpref.edit();
				editor.putStringSet(global.getSiteId(), deptsetCancel);
				editor.commit();
				dialog.cancel();
			}
		});
		dialog.show();
	}


	/**
	 * Seeds the filter only on the first visit for a site, when the "<siteId>firsttime" flag is
	 * still "yes" and the stored set is empty; the flag then becomes "no", but stays "yes" if a
	 * set already existed.
	 */
	void CheckDeptsFirstLogin() {
		SharedPreferences deptpref = getSharedPreferences("DEPTFILTERDRAFT", 0);
		Set<String> deptset = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
		String firsttime = deptpref.getString(global.getSiteId() + "firsttime", "yes");
		if (firsttime.equals("yes")) {
			if (deptset.size() == 0) {
				Set<String> deptsfirstlogin = CurrentUserDepartments();

				SharedPreferences.Editor editor = deptpref.edit();
				editor.putStringSet(global.getSiteId(), deptsfirstlogin);
				editor.putString(global.getSiteId() + "firsttime", "no");
				editor.commit();
			}
		}

		// Unlike the seeding above, "actualdepts" is recomputed on every call and stored under one
		// key, not per site.
		Set<String> deptsetfirstlogin = CurrentUserDepartments();

			SharedPreferences.Editor editor = deptpref.edit();
			editor.putStringSet("actualdepts", deptsetfirstlogin);
			editor.commit();

	}

	/**
	 * Returns department ids by "usertype": site admins get all departments, viewers and field
	 * users their permitted list or all when "alldeptaccess" is "true", and any other type an
	 * empty set; "false", the default when the key is unset, is treated as a field user.
	 */
	Set<String> CurrentUserDepartments() {

		Set<String> deptsfirstlogin = new HashSet<>();
		String usertype = global.loginPref.getString("usertype", "false");
		if (usertype.equals("siteadmin")) {
			//get all departments list from selected site id
			deptsfirstlogin = global.trakdDB.getAllDepartmentsSet();

		} else if (usertype.equals("siteadminfielduser")) {
			deptsfirstlogin = global.trakdDB.getAllDepartmentsSet();
		} else if (usertype.equals("fieldviewer")) {
			HashMap<String, String> perm = global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(),global.loginPref.getString("userid",""));

			try {
			   JSONArray combined=new JSONArray();
				// The union of field and viewer departments is computed once, cached through
				// updateCombinedDeptsFieldUser, and read back by the repeated query below.
				if(perm.get("combined")==null){
					combined=combineDepartments("fieldviewer",new JSONArray(perm.get("departments")),new JSONArray(perm.get("departmentsviewer")));
					global.trakdDB.updateCombinedDeptsFieldUser(global.getSiteId(),combined+"");
				}

			} catch (Exception e) {
			}

			perm = global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(),global.loginPref.getString("userid",""));

			// Either all-access flag, field or viewer, grants every department.
			if (perm.get("alldeptaccess").equals("true")||perm.get("alldeptaccessviewer").equals("true")) {

				deptsfirstlogin = global.trakdDB.getAllDepartmentsSet();


			} else {

				try {
					// Otherwise the cached "combined" JSON array supplies the ids.
					JSONArray deptarray = new JSONArray(perm.get("combined"));
					for (int i = 0; i < deptarray.length(); i++) {
						deptsfirstlogin.add(deptarray.optString(i));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (usertype.equals("viewer")) {
			HashMap<String, String> perm = global.trakdDB.getCurrentUserPermDeptsViewer(global.getSiteId(),global.loginPref.getString("userid",""));
			if (perm.get("alldeptaccess").equals("true")) {
				deptsfirstlogin = global.trakdDB.getAllDepartmentsSet();
			} else {
				try {
					JSONArray deptarray = new JSONArray(perm.get("departments"));
					for (int i = 0; i < deptarray.length(); i++) {
						deptsfirstlogin.add(deptarray.optString(i));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (usertype.equals("false")) {
			HashMap<String, String> perm = global.trakdDB.getCurrentUserPermDeptsfielduser(global.getSiteId(),global.loginPref.getString("userid",""));
			// Only this branch checks "alldeptaccess" for null before comparing it.
			if (perm.get("alldeptaccess")!=null && perm.get("alldeptaccess").equals("true")) {
				deptsfirstlogin = global.trakdDB.getAllDepartmentsSet();
			} else {
				try {
					JSONArray deptarray = new JSONArray(perm.get("departments"));
					for (int i = 0; i < deptarray.length(); i++) {
						deptsfirstlogin.add(deptarray.optString(i));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return deptsfirstlogin;
	}

	/**
	 * For "fieldviewer" returns the union of both arrays without duplicates, for example [1,2] and
	 * [2,3] give 1, 2 and 3 in HashSet order; "viewer" returns the viewer array, "false" the first
	 * array unchanged.
	 */
	JSONArray combineDepartments(String usertype, JSONArray deptarray, JSONArray deptarrayviewer) {

		Set<String> deptsfirstlogin = new HashSet<>();
		JSONArray perm = new JSONArray();
		if (usertype.equals("fieldviewer")) {
			for (int i = 0; i < deptarray.length(); i++) {
				deptsfirstlogin.add(deptarray.optString(i));
			}
			for (int j = 0; j < deptarrayviewer.length(); j++) {
				deptsfirstlogin.add(deptarrayviewer.optString(j));
			}

			for (String dept : deptsfirstlogin) {
				perm.put(dept);
			}

			deptarray = perm;

		} else if (usertype.equals("viewer")) {
			deptarray = deptarrayviewer;
		} else if (!usertype.equals("false")) {
			// unknown user types get an empty list
			deptarray = perm;
		}


		return deptarray;
	}


	/**
	 * Non-cancelable prompt for a notification from another site: OK saves the site as "Site" in
	 * LoginPrefs and loads its settings in the background; Cancel returns to the dashboard.
	 */
	public void ChangeDialog(final String siteid) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),
				Global.globalization("issues")));

		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
				loginprefs.edit().putString("Site", siteid).commit();

				dialog.dismiss();
				loadDialog(Draftslist.this, false);
				// changeAppSettings runs on its own thread; LoadSettings returns to the UI thread
				// through runOnUiThread before touching the dialog or views.
				Thread t = new Thread(new Runnable() {
					public void run() {
						changeAppSettings(siteid);
					}
				});
				t.start();
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			   Intent intent = new Intent(Draftslist.this, NewDashboard.class);
			   startActivity(intent);
				dialog.dismiss();
			}
		});

		AlertDialog alrt = alert.create();
		alrt.show();
	}


	/**
	 * status sets whether the user can cancel the progress dialog; it is kept in loaddialog so
	 * dismissAlertDialog can close it later.
	 */
	public void loadDialog(Activity activity, Boolean status) {
		loaddialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
		loaddialog.setIndeterminate(false);
		loaddialog.setCancelable(status);
		loaddialog.setMessage("Loading Site Settings...");
		loaddialog.show();
	}

	void changeAppSettings(String siteid) {
		try {
			// Reads the cached settings response from appPref; an empty or invalid value throws
			// JSONException, which dismisses the progress dialog on the UI thread.
			JSONObject mainobj = new JSONObject(global.appPref.getString("response", ""));
			LoadSettings(siteid,mainobj);
		} catch (JSONException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					dismissAlertDialog();
				}
			});
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Safe to call when no dialog was ever shown, since loaddialog is checked for null and
	 * dismissal errors are caught.
	 */
	public void dismissAlertDialog() {
		try{
			if (loaddialog != null) {
				loaddialog.dismiss();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	public void LoadSettings(final String site, JSONObject mainobj) {
		// Runs on the background thread started by ChangeDialog and marks "firstlogin" as "true"
		// before the new site's settings are processed.
		global.appPref.edit().putString("firstlogin", "true").commit();
		boolean res = new SettingsLoader().processAppSettings(site,Draftslist.this, mainobj, true,"DraftList");

		// The progress dialog is dismissed here only when processAppSettings returns true; the
		// notification's draft is then fetched for the new site and opened.
		if (res) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissAlertDialog();
					fromNotification = true;
					getDraftList();
				}
			});

		}
	}

}
