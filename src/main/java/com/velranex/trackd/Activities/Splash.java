/*
 * Launch screen that picks the app's first real screen. It may first start the app settings
 * service once, when the database holds no slots, the "enablesettings" preference is still true
 * and an API key is stored. Schedule notification extras then open either the checklist or the
 * schedule locations screen. A link containing issueId opens that issue's conversation when an API
 * key is stored. Any other launch opens the login screen after a 2000 ms delay, with the link data
 * attached.
 */
package com.velranex.trackd.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.Utills;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Splash extends Activity {


    /**
     * Link data from the launching intent, kept in a field because the delayed Runnable below
     * forwards it to the login screen.
     */
    Uri data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

        getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        final Global global=new Global(this);



        // for universal links
        data = getIntent().getData();


        // The whole settings check is wrapped, so any failure while reading the database or
        // preferences is ignored and the routing below still runs. Clearing "enablesettings" with
        // commit after the service starts makes later launches skip this block, even while the
        // slot count stays 0.
        try{
            if((Global.trakdDB.getSlotCount()==0) && (Global.loginPref.getBoolean("enablesettings", true))) {
                if(!global.getApikey().equals("no")) {
                    Global.StartAppSettingsServiceAccordingly(this);
                    Global.loginPref.edit().putBoolean("enablesettings", false).commit();
                }
            }
        }catch (Exception e){
        }




        Bundle b = getIntent().getExtras();

        // The null check before equals keeps a launch without this extra from throwing, and only
        // the exact string "true" selects this route. Within it, only the value "no" in
        // locationpresent skips the locations screen.
        if (b != null && (b.getString("schedulenotification") != null) && b.getString("schedulenotification").equals("true")) {
            if (b.getString("locationpresent").equals("no")) {
                Intent intent = new Intent(Splash.this, NewChecklist.class);
                intent.putExtra("scheduleId", b.getString("scheduleId"));
                intent.putExtra("slotId", b.getString("slotId"));
                intent.putExtra("reportTypeId", b.getString("reportTypeId"));
                intent.putExtra("deptId", b.getString("deptId"));
                intent.putExtra("schedulename", b.getString("schedulename"));
                intent.putExtra("reportname", b.getString("reportname"));
                intent.putExtra("scheduledOn", b.getString("scheduledOn"));
                intent.putExtra("isTwelveAM", "false");
                // A later putExtra with the same key overwrites the earlier one, so this replaces
                // the scheduledOn copied just above. The checklist receives the value
                // Global.getScheduledOn derives from the slot's stored seconds in trakdDB.
                intent.putExtra("scheduledOn", ""+Global.getScheduledOn(
                        Global.trakdDB.gettimesinSecondsofSlot(b.getString("slotId"),
                                b.getString("scheduleId"))
                ));

                startActivity(intent);
                finish();
            } else {
                slotmodel slot = new slotmodel();
                slot.setScheduleid(b.getString("scheduleId"));
                slot.setDepartment(b.getString("deptId"));
                slot.setReporttypeid(b.getString("reportTypeId"));
                slot.setReportname(b.getString("reportname"));
                slot.setSlotid(b.getString("slotId"));
                slot.setSchedulename(b.getString("schedulename"));
                slot.setTimeinseconds(Global.trakdDB.gettimesinSecondsofSlot(b.getString("slotId"), b.getString("scheduleId")));

                // scheduledOn is read as epoch milliseconds; a missing or non-numeric value throws
                // NumberFormatException here, before the try block.
                Date date = new Date(Long.parseLong(b.getString("scheduledOn")));
                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat timeformat = new SimpleDateFormat(Global.svtimeFormat2);


                try {
                    // The slot travels through the static Utills.slotWithLocations rather than the
                    // intent, so it is set before the activity starts; the intent carries only the
                    // two flags.
                    Utills.slotWithLocations = slot;
                    Intent intent = new Intent(Splash.this, ScheduleLocations.class);
                    intent.putExtra("showsubmit", "true");
                    intent.putExtra("isTwelveAM", "false");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (data != null && data.toString().contains("issueId") && !global.getApikey().equals("no")) {
            Global.siteidforIssueconversation=global.getSiteId();
            Intent intent=new Intent(Splash.this, IssueConversation.class);
            intent.putExtra("issueId",data.getQueryParameter("issueId"));
            intent.putExtra("isRead","1");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }else{
            // Used when there are neither notification extras nor link data, and for a link
            // without an issue or without a session. The 2000 ms delay keeps the splash visible
            // before routing to login.
            if (data != null && global.getApikey().equals("no")) {
                Global.loginPref.edit().putString("apikey", "no").commit();
            }
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    // The login screen reads a sign-in link (mobile, email, l and pin) from the
                    // intent's data, so the link is handed on.
                    Splash.this.startActivity(Global.startLoginActivityAccordingly(Splash.this).setData(data));
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    Splash.this.finish();
                }
            }, 2000);
        }







	}

}
