/*
 * Shows the review comments of one report, fetched from the server by report id, and lets the user
 * add new comments. onCreate reads the intent extras and picks the site id for the request: the
 * current site, or the site named by a notification once the user confirms the switch. Confirming
 * the switch saves the site in LoginPrefs and processes the stored app settings on a background
 * thread before loading. checkNetwork calls loadReportApi, whose success handler passes the
 * report's "reviews" array to loadComments, which rebuilds the list and its adapter. Sent comments
 * go into the local database through addcomment and are appended on screen by
 * updateCommentAdapter; Global.siteidfrommultisite, set in onCreate, is the site id that
 * loadReportApi sends.
 */
package com.velranex.trackd.Schedules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Adapter.ChecklistCommentListAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleComment extends AppCompatActivity {
    /**
     * Taken from the "reportId" extra; it is sent in the report request, stored with each new
     * comment and passed back to the dashboard by onBackPressed.
     */
    String reportId;
    Global global;
    /**
     * Intent extras, read in onCreate and read again in onBackPressed to check for "callingfrom".
     */
    Bundle extras;
    Toolbar toolbar;
    LinearLayout ll_sendcommentlayout, ll_imagelayout;
    SharedPreferences loginprefs;
    /**
     * Created by loadDialog on the UI thread and dismissed by dismissLoadDialogAndLoad after the
     * settings thread finishes.
     */
    ProgressDialog loaddialog;
    TextView tv_menuselected;
    private ProgressBar mLoadingView;
    RelativeLayout acceptLayout;
    String issueStatus;
    String siteid, siteIdfromNotification;
    /**
     * True only when the "fromnotification" extra is exactly the string "true".
     */
    boolean fromnotification = false;
    SwipeRefreshLayout srl;
    EditText etcomment;
    ImageView imsendmsg, im_checklisticon;
    ListView chatlv;
    RelativeLayout rlconvwindow;
    RelativeLayout rl_converselayout;
    /**
     * Backing list shared with commentListAdapter: loadComments replaces it with a new list, and
     * updateCommentAdapter appends to it.
     */
    ArrayList<Comment> comment;
    ChecklistCommentListAdapter commentListAdapter;
    static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_comment);
        global = new Global(this);
        // Must run before the menu title is set below, because setupToolbar is where
        // tv_menuselected is assigned.
        setupToolbar();
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        imsendmsg = (ImageView) findViewById(R.id.sendcomment);
        etcomment = (EditText) findViewById(R.id.editText);
        im_checklisticon = (ImageView) findViewById(R.id.im_checklisticon);
        chatlv = (ListView) findViewById(R.id.chat_list_view);
        rlconvwindow = (RelativeLayout) findViewById(R.id.conversewindow);
        rl_converselayout = (RelativeLayout) findViewById(R.id.coverselayout);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        extras = getIntent().getExtras();
        tv_menuselected.setText(getResources().getString(R.string.reviewcomments));
        if (extras.getString("fromnotification") != null && extras.getString("fromnotification").equals("true")) {
            fromnotification = true;
        } else {
            fromnotification = false;
        }
        if (extras.getString("reportId") != null) {

            reportId = extras.getString("reportId");

        } else {
            // finish only schedules the end of the activity, so the rest of onCreate still runs
            // after this call.
            finish();
        }
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe indicator is cleared at once; while the request runs, loadReportApi
                // shows mLoadingView instead.
                checkNetwork();
                srl.setRefreshing(false);

            }
        });
        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected with a toast, but accepted text is stored
                // untrimmed.
                if (etcomment.getText().toString().trim().length() > 0) {

                    // addcomment reads etcomment, so it must run before the field is cleared
                    // below.
                    addcomment();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    //hide the keyboard
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The comment is saved locally by addcomment either way;
                    // Global.StartServiceAccordingly is called only when a network is available.
                    if (global.isNetworkAvailable()) {
                        Global.StartServiceAccordingly(ScheduleComment.this);
                    }
                    etcomment.setText("");
                } else {
                    Toast.makeText(ScheduleComment.this, "Enter a Comment", Toast.LENGTH_SHORT).show();
                }

            }
        });
        im_checklisticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        siteIdfromNotification = extras.getString("siteid");
        // Example: a notification for site "B" arrives while the current site is "A", so
        // siteidfrommultisite becomes "B" and the switch dialog decides whether loading happens.
        // When the sites match, or the screen was not opened from a notification, the report loads
        // at once.
        if (siteIdfromNotification != null && fromnotification) {
            if (Global.getSiteIdnew().equals(siteIdfromNotification)) {
                Global.siteidfrommultisite = Global.getSiteIdnew();
                checkNetwork();
            } else {
                Global.siteidfrommultisite = siteIdfromNotification;
                final String siteid = Global.siteidfrommultisite;
                // If the user cancels this dialog, nothing is loaded, but siteidfrommultisite
                // stays on the notification's site, so a later swipe-refresh requests that site.
                ChangeDialog(siteid);
            }
        } else {
            Global.siteidfrommultisite = Global.getSiteIdnew();
            checkNetwork();
        }

    }

    /**
     * Asks the user to confirm switching to the given site. OK saves the site, shows the progress
     * dialog and starts the settings work on a new thread. Cancel only closes the dialog.
     */
    public void ChangeDialog(final String siteid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite), Global.globalization("Checklist")));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                // commit writes synchronously, so the new site is stored before the settings
                // thread starts.
                loginprefs.edit().putString("Site", siteid).commit();
                dialog.dismiss();
                // This non-cancelable progress dialog is dismissed once the settings thread
                // finishes, whether or not the settings succeed.
                loadDialog(ScheduleComment.this, false);

                new Thread(new Runnable() {
                    public void run() {
                        changeAppSettings(siteid);
                    }
                }).start();

                return;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /**
     * Runs on the background thread started by ChangeDialog, so the UI work is done by
     * dismissLoadDialogAndLoad on the UI thread. Each handled path ends in that method.
     */
    void changeAppSettings(String siteid) {
        JSONObject jsonObject;
        try {
            // If no response is stored, the empty string fails to parse and the report is loaded
            // without new settings.
            jsonObject = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteid, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadDialogAndLoad();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            dismissLoadDialogAndLoad();
        }
    }

    /**
     * Any exception from dismissing is ignored so that checkNetwork still runs. checkNetwork
     * touches views, so it is posted to the UI thread.
     */
    private void dismissLoadDialogAndLoad() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loaddialog.dismiss();
                } catch (Exception ignored) {
                }
                checkNetwork();
            }
        });
    }
    /**
     * Gives the stored settings response for the chosen site to SettingsLoader, then closes the
     * dialog and loads the report.
     */
    public void LoadSettings(String siteid, JSONObject jsonObject) {
        SettingsLoader settingsLoader = new SettingsLoader();
        settingsLoader.processAppSettings(siteid, this, jsonObject, true, "Schedulescomment");
        // The report loads whether or not processAppSettings reports success.
        dismissLoadDialogAndLoad();

    }
    /**
     * Builds a fresh ProgressDialog each time and keeps it in loaddialog, so the later dismiss
     * acts on the most recent one.
     */
    public void loadDialog(Activity context, Boolean cancelable) {
        loaddialog = new ProgressDialog(context, 3);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(cancelable);
        loaddialog.setMessage("Loading Site Settings...");
        loaddialog.show();
    }
    /**
     * Binds the custom toolbar, sends its back layout to onBackPressed and sets the bold title
     * typeface; onCreate depends on tv_menuselected being set here.
     */
    protected void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        LinearLayout ll_bck = (LinearLayout) findViewById(R.id.ll_backButton);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);

        ll_bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_menuselected.setTypeface(global.typefacebold);


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Build.VERSION.SDK is a string, so it is parsed first. Only the first back press (repeat
        // count 0) is sent to onBackPressed and consumed; any other key or repeat goes to the
        // default handler.
        if(Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
//handle back key here.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Both branches finish this screen. Only when "callingfrom" is absent does it open
        // NewDashboard with the report id, using the bottom-to-top animation.
        if (extras.getString("callingfrom") != null) {
            finish();
        } else {
            finish();

            Intent i = new Intent(this, NewDashboard.class);

            i.putExtra("reportId", reportId);
            startActivity(i);
            overridePendingTransition(R.anim.still, R.anim.bottomtotop);
        }


    }


    /**
     * Hides the spinner before checking the network; when offline it shows a toast and leaves the
     * current list as it is.
     */
    public void checkNetwork() {
        mLoadingView.setAlpha(0);

        if (global.isNetworkAvailable()) {
            loadReportApi();
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
        }
    }

    /**
     * Sends the site, API key and report id to the report endpoint. A JSONException while building
     * the params is only logged, and the request is sent anyway.
     */
    public void loadReportApi() {
        mLoadingView.setAlpha(1);
        final JSONObject params = new JSONObject();
        try {
            params.put("siteId", Global.siteidfrommultisite);
            params.put("apiKey", global.getApikey());
            params.put("reportId", reportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getReportByid), this, new RequestListener() {

            @Override
            public void onSuccess(int description, Header[] headers, JSONObject jsonObject) {
                // The spinner is hidden on every response. A status other than "1" or "0" changes
                // nothing else.
                mLoadingView.setAlpha(0);
                final String message = jsonObject.optString("status");
                if (message != null) {

                    // Status "1" means the report was found: the first element of the "report"
                    // array is taken and its "reviews" array is passed to loadComments.
                    if (message.matches("1")) {
                        JSONArray jsonarray = new JSONArray();
                        jsonarray = jsonObject.optJSONArray("report");
                        jsonObject = new JSONObject();
                        jsonObject = jsonarray.optJSONObject(0);
                        ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
                        if (map.size() > 0) {
                            tv_menuselected.setText(map.get(0).get("checklistname"));
                        }
                        loadComments(jsonObject.optJSONArray("reviews"));
                    } else if (message.matches("0")) {
                        Toast.makeText(ScheduleComment.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int description, Header[] headers, JSONObject out) {
                mLoadingView.setAlpha(0);
                // A 401 logs an analytics event and calls deleteAllRecords; any other failure
                // shows the server-error dialog.
                if (description == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials in reports api", "Schedule comments page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), ScheduleComment.this);
                }

            }
        });
    }

    /**
     * Stores the comment in the local database with a new random uid and the current transaction
     * id. It then appends a display copy labelled "Me", stamped with the current time in two
     * formats.
     */
    public void addcomment() {
        HashMap<String, String> hmp = new HashMap<String, String>();
        hmp.put("uid", UUID.randomUUID().toString());
        hmp.put("reportid", reportId);
        hmp.put("comment", etcomment.getText().toString());
        hmp.put("type", "string");
        hmp.put("txnid", global.getTxnId());
        Global.trakdDB.insertcomment(hmp);
        Comment cmt = new Comment();
        cmt.setName("Me");
        cmt.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        cmt.setComment(etcomment.getText().toString());
        cmt.setType("string");
        cmt.setUserType("me");
        cmt.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        updateCommentAdapter(cmt);
    }

    /**
     * Covers three states: with a list and an adapter it appends and notifies; with a list and no
     * adapter it builds and attaches one; with no list yet it creates the list with this comment
     * and attaches a new adapter. Exceptions are only logged.
     */
    public void updateCommentAdapter(Comment cmt) {
        try {
            if (comment != null) {
                comment.add(cmt);
                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentListAdapter = new ChecklistCommentListAdapter(this, comment);
                    chatlv.setAdapter(commentListAdapter);
                }
            } else {
                comment = new ArrayList<Comment>();
                comment.add(cmt);
                commentListAdapter = new ChecklistCommentListAdapter(this, comment);
                chatlv.setAdapter(commentListAdapter);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Rebuilds the whole list from the server reviews, dropping any comments that were appended
     * locally, and attaches a new adapter even when the array is empty.
     */
    public void loadComments(JSONArray reviews) {
        JSONObject jsonObjects;
        comment = new ArrayList<Comment>();
        JSONArray commentArray = reviews;
        // With no reviews, the adapter is attached to the empty list.
        if (commentArray.length() > 0) {
            for (int j = 0; j < commentArray.length(); j++) {
                JSONObject comments = new JSONObject();
                comments = commentArray.optJSONObject(j);
                Comment cmt = new Comment();
                // The comment text is used only when the serialized review contains "comment" and
                // the field is non-empty; otherwise it is set to "".
                if (comments.toString().contains("comment") && comments.optString("comment").length() > 0) {
                    cmt.setComment(comments.optString("comment"));
                } else {
                    cmt.setComment("");
                }
                cmt.setType("string");

                // optString turns the value into a string, so a JSON boolean true and the string
                // "true" both mark the comment as the user's own.
                if (comments.optString("byMe").matches("true")) {
                    cmt.setUserType("me");
                } else {
                    cmt.setUserType("other");
                }
                jsonObjects = new JSONObject();
                jsonObjects = comments.optJSONObject("user");
                // First and last names are joined with no space, e.g. "Ann" and "Lee" become
                // "AnnLee".
                cmt.setName(jsonObjects.optString("firstname") + jsonObjects.optString("lastname"));
                // The server time is converted twice from the server format: once for the row's
                // display time and once for its group date.
                cmt.settime(Global.convertTimeFormat(comments.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                cmt.setGroupdate(Global.convertTimeFormat(comments.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                comment.add(cmt);
            }
        }
        commentListAdapter = new ChecklistCommentListAdapter(this, comment);
        chatlv.setAdapter(commentListAdapter);
        // Called after the new adapter is attached to the list view.
        global.dismissAlertDialog();

    }
  
}
