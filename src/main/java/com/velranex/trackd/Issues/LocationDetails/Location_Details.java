/*
 * Shows one location's details and a paged history of its checklist reports or issues, and lets
 * the user check in there, raise an issue, submit a checklist, list open issues or open the spot
 * on a map. onCreate reads the location from the intent extras, builds views and listeners, then
 * loads the first history page. The "historyfilter" preference (1 for reports, 0 for issues) and
 * the last cursor returned for that type drive each request. A page is appended, or replaces the
 * list when the type has changed. Check-in runs from the permission request through an optional
 * GPS fix to storeBeat, which writes a report row to the local database.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Issues.FilteredLocationIssues;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.SchedulesLocFiltered;
import com.velranex.trackd.Services.StartTracker;
import com.velranex.trackd.Support.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener so the StartTracker built in runLocationManager can
 * hand fixes back through onLocationDetected.
 */
public class Location_Details extends AppCompatActivity implements OnLocationDetectectionListener{

    /**
     * Parsed from the "cordinates" extra in onCreate and used only to build the map link.
     */
    double latitude,longitudeglo;

    TextView tvlocationvalue,tvaddressvalue,tvcheckin,tvsubmitchecklist,tvraiseissue,tvviewopenissues,tvmore,tvloccode;
    TextView tvmap;
    ListView lv;
    RelativeLayout layoutload;
    LinearLayout btncheckin,btnsubmit,btnviewopen,btnraiseissue;
    LinearLayout layloc;
    LinearLayout backlay,viewmore;
    LinearLayout filterlay;
    private String address="";
    private String locName="";
    private String reporttypeid;
    private String area="";
    private String city="";
    private String unitname="";
    private String incharge="";
    private String locCode="";
    private String locId="";
    private String fieldid;
    JSONObject obj;
    ImageView imageView3,ivmore,ivback,ivblackloc,ivraiseissue,ivchecklistbot;
    List<locationhistorymodel> alist;
    getLocationHistory gs;
    PresenterHistory ph;
    Dialog dialog;
    HistoryAdapter valueAdapter;
    /**
     * History type of the list on screen, 1 for reports and 0 for issues; onSuccess compares it
     * with the preference to tell a next page from a switch of type.
     */
    int lastselected=1;
    /**
     * Paging cursors from the last successful load; the scroll listener reads "nil" as no further
     * page for that type.
     */
    String lastissuesid="",lastreportid="";
    /**
     * Choice made in the filter dialog, written to the preference only when the dialog is
     * submitted.
     */
    int selectedradio=0;
    /**
     * False makes mUpdateResults pass the list to the existing adapter; true makes it attach a new
     * adapter.
     */
    boolean refreshdata=true;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    final Handler mHandler = new Handler();

    /**
     * Hides the loading overlay as soon as a successful response arrives, before the list itself
     * is updated.
     */
    final Runnable mUpdateResults2 = new Runnable() {
        public void run() {
            layoutload.setVisibility(View.GONE);

        }
    };


    Global global ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_details_new);

        TextView textView3=(TextView)findViewById(R.id.textView3);

        textView3.setText(String.format(getResources().getString(R.string.locationdetails), Global.globalization("Location")));

        // global must exist before initailizations, which reads its typefaces and network state.
        global = new Global(this);
        textView3.setTypeface(global.typefacebold);

        ivback=(ImageView)findViewById(R.id.textView2);
        ivchecklistbot=(ImageView)findViewById(R.id.ivchecklistbot);
        ivblackloc=(ImageView)findViewById(R.id.ivblackloc);
        ivraiseissue=(ImageView)findViewById(R.id.ivraiseissue);
        // Bound here, before initailizations, because that method shows this view at once when
        // offline.
        tverror=(TextView)findViewById(R.id.tverror);


        // The location fields must be filled before initailizations, which writes locCode to the
        // screen and sends it in the first history request.
        Bundle extras = getIntent().getExtras();
        locId  = extras.getString("locationId");
        locCode  = extras.getString("locCode");
        locName = extras.getString("locationName");
        address= extras.getString("address");
        area= extras.getString("area");
        city= extras.getString("city");
        unitname= extras.getString("unitname");
        incharge= extras.getString("incharge");

        try {
            // If this extra is missing or not valid JSON, obj stays null and the coordinate parse
            // below fails inside its own catch.
            obj=new JSONObject(extras.getString("cordinates"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Read before the first load, so the first response arrives with the same preference value
        // and is treated as a page of the current type, not as a switch.
        lastselected=Global.loginPref.getInt("historyfilter",1);


        initailizations();

        // The substitute text only appears in the "view more" dialog, which reads address later.
        if (address==null || address.trim().isEmpty())
        {
            address="No Address found";
        }

        setTextView(tvlocationvalue,locName);


        try {

            // The array holds longitude first and latitude second: for [77.59, 12.97], latitude
            // becomes 12.97 and longitude 77.59.
            latitude = Double.parseDouble(obj.optJSONArray("coordinates").get(1).toString());
            longitudeglo = Double.parseDouble(obj.optJSONArray("coordinates").get(0).toString());

            Double roundedLatitude=Math.round(latitude*100)/100.00;
            Double roundedLongitude=Math.round(longitudeglo*100)/100.00;


        } catch (Exception e) {

            e.printStackTrace();


        }

        // Site admins and viewers cannot check in or submit checklists. Both buttons are disabled
        // and greyed out, while raising and viewing issues stay available.
        if((global.loginPref.getString("usertype","").equals("siteadmin"))||(global.loginPref.getString("usertype","").equals("viewer")))
        {
            btnsubmit.setEnabled(false);
            btncheckin.setEnabled(false);
            btncheckin.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            btnsubmit.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            tvcheckin.setTextColor(getResources().getColor(R.color.transparentbg));
            tvsubmitchecklist.setTextColor(getResources().getColor(R.color.transparentbg));
            ivchecklistbot.setImageDrawable(getResources().getDrawable(R.drawable.blurrchecklist));
            ivblackloc.setImageDrawable(getResources().getDrawable(R.drawable.blurrcheckin));

        }

        // A location marked disabled in the local database for this site blocks check-in and
        // raising issues, whatever the user's role.
        if(global.trakdDB.checkLocationDisabled(global.getSiteId(),locCode))
        {
            tvcheckin.setTextColor(getResources().getColor(R.color.transparentbg));
            ivblackloc.setImageDrawable(getResources().getDrawable(R.drawable.blurrcheckin));
            btncheckin.setEnabled(false);

            tvraiseissue.setTextColor(getResources().getColor(R.color.transparentbg));
            ivraiseissue.setImageDrawable(getResources().getDrawable(R.drawable.blurrchecklist));
            btnraiseissue.setEnabled(false);

        }

    }

    /**
     * Shows "-" for an empty string and also for null, where isEmpty throws and the catch sets the
     * same placeholder.
     */
    public void setTextView(TextView editText,String str)
    {
        try{
            if(str.isEmpty())
            {

                editText.setText("-");
            }
            else
            {
                editText.setText(str);
            }
        }catch (NullPointerException e)
        {
            editText.setText("-");
        }
    }

    /**
     * Binds the views, applies fonts and localized labels, wires every listener and starts the
     * first history load when online.
     */
    private void initailizations() {


        // The cursors start empty, so the first request asks for the first page.
        lastissuesid="";
        lastreportid="";

        tvlocationvalue=(TextView)findViewById(R.id.tvlocationvalue);
        tvaddressvalue=(TextView)findViewById(R.id.tvaddressvalue);
        tvloccode=(TextView)findViewById(R.id.tvloccode);
        tvmap=(TextView)findViewById(R.id.tvmap);
        layloc=(LinearLayout)findViewById(R.id.layloc);
        layoutload= (RelativeLayout) findViewById(R.id.layoutload);
        imageView3=(ImageView)findViewById(R.id.imageView3);
        tvmore=(TextView)findViewById(R.id.tvmore);
        ivmore=(ImageView)findViewById(R.id.ivmore);
        tvcheckin = (TextView) findViewById(R.id.tvcheckin);
        tvsubmitchecklist = (TextView) findViewById(R.id.tvsubmitchecklist);
        tvraiseissue = (TextView) findViewById(R.id.tvraiseissue);
        tvviewopenissues = (TextView) findViewById(R.id.tvviewopenissues);
        filterlay = (LinearLayout) findViewById(R.id.filterlay);
        backlay=(LinearLayout)findViewById(R.id.backlay);
        viewmore=(LinearLayout)findViewById(R.id.viewmore);
        lv=(ListView)findViewById(R.id.lv);

        tvlocationvalue.setTypeface(global.typefacenormal);
        tvaddressvalue.setTypeface(global.typefacenormal);
        tvcheckin.setTypeface(global.typefacenormal);
        tvsubmitchecklist.setTypeface(global.typefacenormal);
        tvraiseissue.setTypeface(global.typefacenormal);
        tvviewopenissues.setTypeface(global.typefacenormal);
        tvloccode.setTypeface(global.typefacenormal);
        tvmore.setTypeface(global.typefacebold);

        btncheckin=(LinearLayout) findViewById(R.id.btncheckin);
        btnsubmit=(LinearLayout)findViewById(R.id.btnsubmit);
        btnraiseissue=(LinearLayout)findViewById(R.id.btnraiseissue);
        btnviewopen=(LinearLayout)findViewById(R.id.btnviewopen);

        btnraiseissue.setOnClickListener(clickListeners);
        btncheckin.setOnClickListener(clickListeners);
        btnviewopen.setOnClickListener(clickListeners);
        btnsubmit.setOnClickListener(clickListeners);
        layloc.setOnClickListener(clickListeners);

        // Each button has a touch listener for the pressed look and a click listener for the
        // action; the touch listener returns false so the click still fires.
        btnraiseissue.setOnTouchListener(touchListener);
        btncheckin.setOnTouchListener(touchListener);
        btnviewopen.setOnTouchListener(touchListener);
        btnsubmit.setOnTouchListener(touchListener);

        // Global.globalization supplies the site's term for each entity, which is inserted into
        // the format strings.
        tvraiseissue.setText(String.format(getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")));
        tvsubmitchecklist.setText(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
        tvviewopenissues.setText(String.format(getResources().getString(R.string.openissues),Global.globalization("issues")));

        tvloccode.setText(locCode);

        // gs and ph are reused for every page request, and alist is the one list the adapter
        // shows.
        gs=new getLocationHistory();
        ph=new PresenterHistory();
        alist=new ArrayList<>();

        // When offline nothing is requested, and the error text stays until a later load hides it.
        if(!global.isNetworkAvailable())
        {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText("No Internet Connection");
        }
        else
        {
            MakeNetworkCall();
        }

        tvmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loads the next page with the current cursor; taps while offline are ignored
                // without a message.
                if(!global.isNetworkAvailable())
                {
                    return;
                }
                MakeNetworkCall();
            }
        });



        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Checked only once scrolling stops. With 20 rows, a last visible position of 19
                // means the end is reached, and the "more" control appears unless the cursor for
                // the current type is "nil".
                if(scrollState==SCROLL_STATE_IDLE) {

                    if (lv.getLastVisiblePosition() == alist.size() - 1) {
                        tvmore.setVisibility(View.VISIBLE);
                        ivmore.setVisibility(View.VISIBLE);
                        // Preference 1 pairs with the report cursor and 0 with the issue cursor,
                        // matching the request fields in MakeNetworkCall.
                        if(global.loginPref.getInt("historyfilter",1)==1 && "nil".equals(lastreportid))
                        {
                            tvmore.setVisibility(View.INVISIBLE);
                            ivmore.setVisibility(View.INVISIBLE);

                        }
                        if(global.loginPref.getInt("historyfilter",1)==0 && "nil".equals(lastissuesid))
                        {
                            tvmore.setVisibility(View.INVISIBLE);
                            ivmore.setVisibility(View.INVISIBLE);

                        }

                    } else {

                        tvmore.setVisibility(View.INVISIBLE);
                        ivmore.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);

        filterlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap and kept in the shared dialog field, which
                // the view-more dialog also uses.
                dialog = new Dialog(Location_Details.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.historyfilter);
                RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup);
                RadioButton radioissues = (RadioButton) radioGroup.findViewById(R.id.radioButtonissues);
                RadioButton radiochecklist = (RadioButton) radioGroup.findViewById(R.id.radioButtonchecklist);
                radiochecklist.setText(String.format("%1$s",Global.globalization("Checklists")));
                radioissues.setText(String.format("%1$s",Global.globalization("Issues")));
                // Preselects the radio button for the stored type, 1 being checklists.
                if(global.loginPref.getInt("historyfilter",1)==1)
                {
                    radiochecklist.setChecked(true);
                }
                else
                {
                    radioissues.setChecked(true);
                }

                Window window = dialog.getWindow();

                WindowManager.LayoutParams wlp = window.getAttributes();

                Button submit = (Button) dialog.findViewById(R.id.btnsubmit);
                // Anchors the dialog at the top end corner of the window, beside the filter
                // control.
                wlp.gravity = Gravity.TOP | Gravity.END;
                window.setAttributes(wlp);

                dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {

                        RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                        // checkedId is -1 when the group is cleared, so that case leaves
                        // selectedradio unchanged.
                        if(checkedRadioButton!=null && checkedId>-1)
                        {
                            if(checkedRadioButton.getId()==R.id.radioButtonissues)
                                selectedradio=0;
                            else
                                selectedradio=1;

                        }
                    }
                });



                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if(!global.isNetworkAvailable())
                        {
                            Toast.makeText(Location_Details.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }


                        // Only a real change of type triggers a reload. commit writes at once, so
                        // MakeNetworkCall reads the new value, and onSuccess then sees it differ
                        // from lastselected and replaces the list.
                        if(global.loginPref.getInt("historyfilter",1)!=selectedradio)
                        {
                            global.loginPref.edit().putInt("historyfilter",selectedradio).commit();
                            MakeNetworkCall();
                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });


        backlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });


        viewmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Shows the full name, code and address, including the "No Address found"
                // substitute set in onCreate.
                dialog = new Dialog(Location_Details.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.location_viewmore);

                TextView tvlocname=(TextView)dialog.findViewById(R.id.tvlocname);
                TextView tvlocode=(TextView)dialog.findViewById(R.id.tvlocode);
                TextView tvlocadd=(TextView)dialog.findViewById(R.id.tvlocadd);

                LinearLayout layclose=(LinearLayout)dialog.findViewById(R.id.layclose);
                TextView tvclose=(TextView)dialog.findViewById(R.id.tvclose);

                tvlocname.setTypeface(global.typefacebold);
                tvlocode.setTypeface(global.typefacebold);
                tvlocadd.setTypeface(global.typefacenormal);

                tvclose.setTypeface(global.typefacebold);

                tvlocname.setText(locName);
                tvlocode.setText(locCode);
                tvlocadd.setText(address);

                layclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Full width, with the height fitted to the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                dialog.show();
            }
        });

    }


    /**
     * Requests one history page for the current type. The "more" control stays hidden until the
     * scroll listener or a failure shows it again, while the loader covers the screen and any
     * earlier error text is cleared.
     */
    void MakeNetworkCall()
    {
        tvmore.setVisibility(View.INVISIBLE);
        ivmore.setVisibility(View.INVISIBLE);

        layoutload.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);

        JSONObject object=new JSONObject();

        try {
            object.put("apiKey",global.getApikey());
            object.put("siteId",global.getSiteId());
            object.put("locationCode",locCode);
            // Preference 0 asks for issues after lastissuesid; any other value asks for reports
            // after lastreportid.
            if(global.loginPref.getInt("historyfilter",1)==0)
            {
                object.put("type","issues");
                object.put("lastIssueId",lastissuesid);
            }
            else
            {
                object.put("type","reports");
                object.put("lastReportId",lastreportid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Every view change from these callbacks goes through mHandler, so it runs on the main
        // thread whichever thread ph calls back on.
        ph.getData(this, gs, object, new LocationInterface.Dataloaded() {
            @Override
            public void onSuccess(List<locationhistorymodel> list, String lastissueid, String lastreportidnew) {

                Log.i("lastids",lastissueid+" "+lastreportidnew);
                // Both cursors are replaced from the response, whichever type was requested.
                lastissuesid=lastissueid;
                lastreportid=lastreportidnew;
                mHandler.post(mUpdateResults2);
                // Same type as the list on screen: the page is appended. If both the page and the
                // list are empty, only the empty-result message is posted.
                if(lastselected==global.loginPref.getInt("historyfilter",1))
                {
                    refreshdata=false;
                    if(list.size()==0 && alist.size()==0)
                    {
                        mHandler.post(mUpdateResults3);
                    }
                    else {
                        alist.addAll(list);
                        mHandler.post(mUpdateResults);
                    }
                }
                else
                {
                    // The type changed since the list was built, so the list is replaced on the
                    // main thread and refreshdata true makes mUpdateResults attach a new adapter.
                    // For an empty result the message is shown and the adapter is still reset, so
                    // the old rows disappear.
                    Log.i("different","yes");
                    refreshdata=true;
                    final List<locationhistorymodel> newlist=list;
                    mHandler.post(new Runnable() {
                        public void run() {
                            alist.clear();
                            alist.addAll(newlist);
                            if(alist.size()==0)
                            {
                                mUpdateResults3.run();
                            }
                            mUpdateResults.run();
                        }
                    });

                }
            }

            @Override
            public void onFailure() {
                // The list is left as it was, and the "more" control is shown again so the same
                // cursor can be retried.
                mHandler.post(new Runnable() {
                    public void run() {
                        layoutload.setVisibility(View.GONE);
                        Toast.makeText(Location_Details.this, "Unable to load history", Toast.LENGTH_SHORT).show();
                        tvmore.setVisibility(View.VISIBLE);
                        ivmore.setVisibility(View.VISIBLE);
                    }
                });
            }
        });


    }

    /**
     * Picks the empty-result wording from the current type, 1 meaning checklists.
     */
    final Runnable mUpdateResults3 = new Runnable() {
        public void run() {

            tverror.setVisibility(View.VISIBLE);
            if(global.loginPref.getInt("historyfilter",1)==1)
                tverror.setText("No checklist found");
            else
                tverror.setText("No issues found");
        }
    };

    /**
     * Records the shown type in lastselected. It then either passes alist to the existing
     * adapter's UpdateData or, on the first load or after a type switch, attaches a new
     * HistoryAdapter over alist.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {

            layoutload.setVisibility(View.GONE);
            lastselected=global.loginPref.getInt("historyfilter",1);
            if(valueAdapter!=null && refreshdata==false)
            {
                valueAdapter.UpdateData(alist,refreshdata);
            }
            else {
                valueAdapter = new HistoryAdapter(alist, Location_Details.this);
                lv.setAdapter(valueAdapter);
            }

        }
    };

    TextView tverror;


    /**
     * Gives the four buttons a pressed look: ACTION_DOWN uses the pressed drawable with white
     * text, and ACTION_UP the normal button with the label colour. Any other action, such as a
     * move or cancel, keeps the initial values, the pressed drawable with the label colour.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int labelcolor=getResources().getColor(R.color.labelColor);
            Drawable backgrounddrawable=getResources().getDrawable(R.drawable.white_curved_pressed);

            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                backgrounddrawable=getResources().getDrawable(R.drawable.white_curved_pressed);
                labelcolor=getResources().getColor(R.color.white);
            }

            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                backgrounddrawable=getResources().getDrawable(R.drawable.white_curved_button);
                labelcolor=getResources().getColor(R.color.labelColor);

            }

            // Views other than the four buttons are left untouched.
            switch (view.getId())

            {
                case R.id.btnraiseissue :
                    changeBackground(btnraiseissue,tvraiseissue,labelcolor,backgrounddrawable);
                    break;

                case R.id.btncheckin :
                    changeBackground(btncheckin,tvcheckin,labelcolor,backgrounddrawable);
                    break;

                case R.id.btnsubmit :
                    changeBackground(btnsubmit,tvsubmitchecklist,labelcolor,backgrounddrawable);
                    break;

                case R.id.btnviewopen:
                    changeBackground(btnviewopen,tvviewopenissues,labelcolor,backgrounddrawable);
                    break;
            }

            // Returning false leaves the event unconsumed, so the click listener still runs.
            return false;
        }
    };

    void changeBackground(LinearLayout layout,TextView textView,int labelcolor,Drawable backgrounddrawable)
    {
        layout.setBackground(backgrounddrawable);
        textView.setTextColor(labelcolor);

    }
    /**
     * Handles taps on the four buttons and the location row. Each screen it opens gets this
     * location's identifiers and the same slide animation.
     */
    View.OnClickListener clickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (v.getId()) {

                case R.id.btncheckin:

                    // Repeats the role check from onCreate, so these roles are stopped here even
                    // if a click reaches the button.
                    if((global.loginPref.getString("usertype","").equals("siteadmin"))||(global.loginPref.getString("usertype","").equals("viewer")))
                    {
                        return;
                    }
                    MarkMyPresence();
                    break;
                case R.id.btnsubmit:

                    if((global.loginPref.getString("usertype","").equals("siteadmin"))||(global.loginPref.getString("usertype","").equals("viewer")))
                    {
                        return;
                    }

                    Intent schedules=new Intent(Location_Details.this,SchedulesLocFiltered.class);
                    schedules.putExtra("Locid",locId);
                    schedules.putExtra("Loccode",locCode);
                    startActivity(schedules);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.btnraiseissue:

                    global.RaiseIssueFromAttachment=false;
                    global.fromSelect = "true";

                    Intent nIssue = new Intent(Location_Details.this,NewIssue.class);
                    nIssue.putExtra("locId",locId);
                    nIssue.putExtra("locName",locName);
                    nIssue.putExtra("locCode",locCode);
                    nIssue.putExtra("fieldId",fieldid);
                    nIssue.putExtra("reporttypeId",reporttypeid);
                    startActivity(nIssue);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.btnviewopen:

                    Intent openissues=new Intent(Location_Details.this,FilteredLocationIssues.class);
                    openissues.putExtra("locationName",locName);
                    openissues.putExtra("locationId",locId);
                    openissues.putExtra("locCode",locCode);
                    startActivity(openissues);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.layloc:

                    // Passes the coordinates with the location name as their label in the map
                    // query. With no fix, latitude and longitudeglo are 0.0.
                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?&z={23}&q=" + latitude + ",+" + longitudeglo + "(" + Uri.encode(locName) + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                    mapIntent.setData(gmmIntentUri);
                    // The view intent starts only when some installed app can handle it, avoiding
                    // ActivityNotFoundException.
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                    break;
            }

        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow behaves like the back key.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Closes the screen with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reports foreground to Global, and each pause reports background.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    /**
     * Ties the answer in onRequestPermissionsResult back to the check-in request.
     */
    private static final int PERMISSION_REQUEST_CODE = 78;

    /**
     * On API 23 and later, fine location is requested at runtime and check-in continues in
     * onRequestPermissionsResult. Earlier versions grant it at install, so check-in proceeds
     * directly.
     */
    public void requestPermissionsforLocation() {
        if(Build.VERSION.SDK_INT>=23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE);
        }
        else {

            runLocationManager();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Continues only when the single requested permission was granted. A denial, or a
                // cancelled request that returns an empty array, shows a hint instead.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    runLocationManager();
                } else {
                    Toast.makeText(this, "Please allow permissions to check in.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * selModule marks a pending check-in for onLocationDetected; beatlocCode holds the code being
     * checked in and is URL-encoded inside storeBeat.
     */
    private String selModule,beatlocCode;

    /**
     * The check-in button's entry point; all further work waits on the permission step.
     */
    private void MarkMyPresence() {

        requestPermissionsforLocation();

    }

    /**
     * With check-ins enabled and GPS on (isGPSEnabled returning 1), starts StartTracker, shows a
     * progress dialog and waits for onLocationDetected. With GPS off it stores the check-in at
     * once without coordinates. With check-ins disabled it only shows an error.
     */
    void runLocationManager()
    {
        if(global.enableglobalBeat())
        {
            if(global.isGPSEnabled()==1) {


                StartTracker st=new StartTracker(this,this);



                st.startLocating();
                global.loadDialog(this, false);
                beatlocCode=locCode;
                global.changeDialog(getResources().getString(R.string.retreivinglocation));
                selModule="beat";
            }
            else {
                beatlocCode=locCode;
                storeBeat(null);

            }
        }
        else
        {
            global.errorDialog(String.format(getResources().getString(R.string.beatisdisabled),Global.globalization(getResources().getString(R.string.beat))),Location_Details.this);
        }

    }

    /**
     * Saves a check-in as a report row in the local database, starts the services and tells the
     * user. The code must match exactly one location of the current site; zero or several matches
     * show the not-found dialog. A null location stores "0.0" for both coordinates.
     */
    public void storeBeat(Location location) {
        String userId = Global.trakdDB.getcurrentuserId();
        global.dismissAlertDialog();
        ArrayList<HashMap<String, String>> locationArray = Global.trakdDB.getLocationbyCode(beatlocCode, global.getSiteId());
        if (locationArray.size() == 1) {


            try {
                // For example, "A 1/2" becomes "A+1%2F2". Encoding happens only in this branch, so
                // the not-found message shows the raw code.
                beatlocCode = URLEncoder.encode(beatlocCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            long mcc = 0, mnc = 0, cid = 0, lac = 0;
            try {

                TelephonyManager telephonyManager = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                // The operator string holds the MCC followed by the MNC, so "310260" gives mcc 310
                // and mnc 260. A short or empty string, or a null or non-GSM cell location, lands
                // in the catch, and all four cell values end as 0.
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                GsmCellLocation location1 = (GsmCellLocation) telephonyManager.getCellLocation();
                cid = location1.getCid();
                lac = location1.getLac();
            } catch (Exception e) {
                mcc = 0;
                mnc = 0;
                cid = 0;
            }

            String latitude = "0.0", longitude = "0.0";
            if (!(location == null)) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";

            }


            HashMap repMap = new HashMap<>();
            // A random UUID gives each row its own id.
            repMap.put("uid", UUID.randomUUID().toString());
            repMap.put("locationcode", beatlocCode);
            repMap.put("reporttypeid", "");
            repMap.put("customdata", "");
            // The formatted time and its millisecond value come from the same string, so the two
            // agree.
            String timewithformat = Global.getCurrTimeFormat(Global.svtimeFormat2);
            repMap.put("time", timewithformat);
            repMap.put("timeinms", Global.getTimeinMilliseconds(timewithformat, Global.svtimeFormat2));
            repMap.put("reportlat", "" + latitude);
            repMap.put("reportlng", "" + longitude);
            repMap.put("lac", "" + lac);
            repMap.put("cid", "" + cid);
            repMap.put("mcc", "" + mcc);
            repMap.put("mnc", "" + mnc);
            repMap.put("txnid", global.getTxnId());
            repMap.put("siteId", global.getSiteId());
            repMap.put("userId", userId);
            Global.trakdDB.insertreportData(repMap);


            // The tracking service starts in every case, the other service only when a network is
            // available.
            Global.StartUserTrackServiceAccordingly(this);
            if (global.isNetworkAvailable()) {
                Global.StartServiceAccordingly(this);

            }


            // The message uses the stored name of the single matching location.
            global.errorDialog(getResources().getString(R.string.presencein) + locationArray.get(0).get("locname") + " " + getResources().getString(R.string.marked), Location_Details.this);

        } else {
            global.errorDialog(beatlocCode + getResources().getString(R.string.locationnotfound) + "Yes", Location_Details.this);

        }
    }

    /**
     * Any fix dismisses the progress dialog, but it is stored only while selModule is "beat".
     * matches treats its argument as a regular expression that must cover the whole string, which
     * here means exact equality.
     */
    @Override
    public void onLocationDetected(Location location) {


        global.dismissAlertDialog();
        if (selModule != null) {
            if (selModule.matches("beat")) {
                storeBeat(location);
                return;
            }
        }

    }
}
