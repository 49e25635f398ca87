/*
 * A menu screen that binds six rows to one click listener and routes each tap. The dashboard,
 * issues and beat patrol rows start their activity and then finish this one with the closing
 * animation, so the menu does not stay on the back stack. The header row only closes the menu.
 * Logout calls Global.deleteAllRecords and then closes the menu. The checklist row does nothing.
 * onResume refreshes the last-sync text from the "LoginPrefs" preferences and the app version, so
 * both are current each time the menu comes back into view.
 */
package com.velranex.trackd.Menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Activities.Dashboard;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

public class OldMainMenu extends AppCompatActivity {
	LinearLayout  ll_dashboard, ll_headerLayout, ll_checklist, ll_logout, ll_issue,ll_beatpatrol;
	TextView tv_menuHead, tv_version,tv_lastSync;
	Global global;
	/**
	 * Every navigation case reuses this field for the Intent it starts.
	 */
	Intent intent;
	SharedPreferences loginPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		global = new Global(OldMainMenu.this);
		loginPref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		ll_dashboard = (LinearLayout) findViewById(R.id.dashboard);
		ll_headerLayout = (LinearLayout) findViewById(R.id.headerlayout);
		ll_checklist = (LinearLayout) findViewById(R.id.checklist);
		ll_logout = (LinearLayout) findViewById(R.id.logout);
		ll_issue = (LinearLayout) findViewById(R.id.issue);
		ll_beatpatrol=(LinearLayout) findViewById(R.id.beatpatrol);
		tv_menuHead = (TextView) findViewById(R.id.tvmenuhead);
		tv_version = (TextView) findViewById(R.id.version);
		tv_lastSync=(TextView) findViewById(R.id.lastSync);
		// clickListener is a field initializer, so it is assigned when the activity is constructed
		// and is already non-null when onCreate attaches it here.
		ll_checklist.setOnClickListener(clickListener);
		ll_issue.setOnClickListener(clickListener);
		ll_headerLayout.setOnClickListener(clickListener);
		ll_dashboard.setOnClickListener(clickListener);
		ll_beatpatrol.setOnClickListener(clickListener);
		ll_logout.setOnClickListener(clickListener);
		// The font is loaded from assets each time onCreate runs and is applied only to the three
		// text views.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		tv_menuHead.setTypeface(typeface);
		tv_version.setTypeface(typeface);
		tv_lastSync.setTypeface(typeface);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.headerlayout:
					closemenu();
					// The override is called right after finish(), so the menu closes with these
					// animations instead of the default transition.
					overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					break;
				// Tapping the checklist row has no effect, and the menu stays open.
				case R.id.checklist:
					break;
				case R.id.dashboard:
					intent = new Intent(OldMainMenu.this, Dashboard.class);
					startActivity(intent);
					closemenu();
					overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					break;
				case R.id.issue:
					intent = new Intent(OldMainMenu.this, IssuesListActivity.class);
					startActivity(intent);
					closemenu();
					overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					break;
				case R.id.beatpatrol:
					intent=new Intent(OldMainMenu.this, BeatLocations.class);
					startActivity(intent);
					closemenu();
					overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					break;
				case R.id.logout:
					// Logout clears the records through Global and then finishes without starting
					// another screen or overriding the transition.
					global.deleteAllRecords(OldMainMenu.this);
					closemenu();
					break;
				default:
					break;
			}
		}
	};

	public void closemenu() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the "lastSync" key has never been written, the label shows "Not yet Synced".
		tv_lastSync.setText("  Last Synced: "+loginPref.getString("lastSync","Not yet Synced"));
		tv_version.setText("v"+getVersionName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Returns the versionName of this app's own package, or null if the lookup throws
	 * NameNotFoundException.
	 */
	public String getVersionName(){
		String versionName=null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
