package com.velranex.trackd.Issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TrakdCamera.CameraActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.Adapter.IssueCommentListAdapter;
import com.velranex.trackd.Adapter.StatusListAdapter;
import com.velranex.trackd.Adapter.UserListAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.IssueStatus;
import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is spread over fields that several dialogs read and write in turn: the report
 * fields set by loadIssueReport, and the selection fields departmentId, licenceId, assignLicname,
 * deptselected and userselected that the reassign dialogs fill before loadChangeApi sends them.
 */
public class IssueConversation extends AppCompatActivity {

    private RelativeLayout rlconvwindow;
    private RelativeLayout rl_converselayout;
    RelativeLayout layback;
    RelativeLayout imagelayout;
    LinearLayout ll_rowContainer;
    private RelativeLayout acceptLayout;
    private LinearLayout ll_reportLayout;
    private SwipeRefreshLayout srl;
    private ProgressBar mLoadingView;
    ProgressBar mLoadingViewzoom;
    private ListView chatlv;
    /**
     * Status choices copied from the last loaded report. It stays null until a report arrives, and
     * changeStatus then asks the user to refresh instead of opening a list.
     */
    private JSONArray availStatus;
    /**
     * Raw status code from the report; loadComments never shows the accept button while it equals
     * "5".
     */
    String issueStatus;
    /**
     * Assignee id. The report sets it, the user picker in assignlicence overwrites it, and picking
     * a department resets it to null. reassignUser sends it as assignedTo only while it is
     * non-null, and changeIssueAlarmStatusChanged compares it with the logged-in user id.
     */
    private String licenceId;
    /**
     * zoomImageFromThumb stores the thumbnail's start rectangle here so closingAnimation can
     * animate back to the same place.
     */
    Rect startBounds;
    /**
     * Scale at which the zoom animation started, read back by closingAnimation for the reverse
     * animation.
     */
    float startScaleFinal;
    TextView tv_viewissueid,tv_viewissueduedate,tv_viewissueloc,tv_viewissuedept,tv_viewissueassigned,tv_viewissuestatus;
    private IssueCommentListAdapter commentListAdapter;
    private JSONArray userLicencesArr;
    LinearLayout chatlayout;
    LinearLayout chatlayoutissues;
    /**
     * First report object from the server. It is null until loadIssueReport runs, so a comment
     * added before that reaches the adapter with a null report.
     */
    private JSONObject issuejson;
    /**
     * Zoom animation currently running, or null. Each new zoom or close cancels it first, and the
     * listeners clear it when an animation ends or is cancelled.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private Global global;
    private TextView title;
    private String assignLicname;
    private String sameDepartment;
    private String raisedPerson;
    private EditText etcomment;
    private ImageView imsendmsg;
    /**
     * List backing the chat adapter. loadComments replaces it with a new list for each report, and
     * updateCommentAdapter creates it when it is still null.
     */
    ArrayList<Comment> comment;
    /**
     * Department, location and assignee objects of the last report. Being static, they are shared
     * by every instance of this activity; the reassign dialogs read them to mark the current
     * department and assignee.
     */
    private static JSONObject deptobj;
    private static JSONObject locobj;
    private static JSONObject assignedobj;
    /**
     * Department used by the assign request and by the user picker. The report sets it first, and
     * a pick in changeDepartment replaces it.
     */
    private String departmentId;
    private ImageView ivhamIssues;
    private TextView ivclose,ivclosebtn;
    private TextView tvissuetitle;
    private TextView tvissueid;
    private TextView tvissuedept;
    private TextView tvissueloc;
    private TextView tvissueduedate;
    private TextView tvacceptissue;
    private TextView tvassignedto;
    private TextView tvstatus;
    private String isRead;
    private TextView tvphotoslabel;
    private LinearLayout ll_imagelayout;
    /**
     * Download id returned by DownloadManager.enqueue in downloadFile.
     */
    private long refid;
    LinearLayout layassignto;
    private TextView tverror;
    Toolbar toolbar;
    LinearLayout layoutExpand;
    private LinearLayout ll_sendcommentlayout;
    LinearLayout layers;
    PhotoView imagerviewer;
    ImageView expim;
    /**
     * Thumbnail that zoomImageFromThumb measures for its start bounds and that closingAnimation
     * restores to full opacity; it must be set before a zoom starts.
     */
    View thumbView=null;
    /**
     * True while the full-screen image panel is open, so onBackPressed closes the panel instead of
     * the screen.
     */
    boolean backPressedFlag=false;
    /**
     * True while the issue detail panel replaces the conversation; onBackPressed and the expand
     * toggle both reset it.
     */
    boolean issuedetailpage=false;
    boolean fromnotifications=false;
    private String issueId;
    /**
     * Set when the caller passes lastScreen. onBackPressed then just finishes instead of opening
     * the issue list.
     */
    String lastScreen;
    Issuechat receiver;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE=805;
    private ImageView ivtakepic;
    /**
     * sharedpreferences opens "AttachmentPref" and attachmentPref opens "Attachmentpref"; the
     * names differ in case, so they are two separate preference files.
     */
    SharedPreferences loginprefs,sharedpreferences,IssuePageStatus,attachmentPref;
    private ArrayList<IssueStatus> issueStatusList=new ArrayList<>();
    /**
     * Parameters of the last status change, built in assignStatus. loadChangeApi resends them
     * after a successful reassignment when runStatusapi is true.
     */
    JSONObject statusParams;

    Menu convMenu;
    Boolean byId=false;
    /**
     * isTicket switches endpoints and hides assignment actions; isClosedTicket suppresses the
     * options menu entirely.
     */
    boolean isTicket=false;
    boolean isClosedTicket=false;
    /**
     * From the issue settings: when alldeptstrue is true, changeDepartment offers every department
     * regardless of allowedDepartments.
     */
    boolean alldeptstrue=false;
    /**
     * Department choice in the reassign dialog: "no" before any pick, "normal" for a specific
     * department and "allusers" for the entry whose id is "786". userselected turns "yes" once a
     * user is picked.
     */
    String deptselected="no";
    String userselected="no";
    /**
     * Name used for the stored download id and the download destination, set by processUrl from
     * the URL's last "/" onward.
     */
    String fileName;
    DownloadManager downloadManager ;
    String appName;
    /**
     * Department ids from the issueRaisedDepts setting. It is null when that key is missing and an
     * empty array when the settings fail to parse.
     */
    JSONArray allowedDepartments;
    /**
     * openFilelocalyOrDownload looks up file extensions here; a missing key yields null, which
     * then goes to the viewer intent as its type.
     */
    HashMap<String,String> mimemap=new HashMap<>();
    private TextView tv_quickaction1,tv_quickaction2,tv_labelquickaction;
    ProgressDialog loaddialog;
    /**
     * processUrl clears this list and the completion receiver removes the finished download id
     * from it.
     */
    ArrayList<Long> list = new ArrayList<>();
    String packages;

    /**
     * Reads the intent extras, records the page state, parses the issue settings, binds views and
     * listeners, then decides how the issue gets loaded. The extras must exist and carry
     * "issueId", because getExtras is dereferenced straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_conversation);

        Bundle extras = getIntent().getExtras();
        issueId = extras.getString("issueId");

        // Stores the open issue id in the "IssueChatPage" preferences; onResume and onPause keep
        // the "isActive" key of the same file up to date.
        IssuePageStatus =  getSharedPreferences("IssueChatPage", 0);
        IssuePageStatus.edit().putString("issueid", issueId).commit();

        packages = Global.getpackage(getApplicationContext());

        if(extras.getString("lastScreen")!=null)
            lastScreen=extras.getString("lastScreen");

        // The ticket and closed-ticket flags are set only when the extra is exactly "true"; a
        // missing extra leaves the default false.
        if(extras.getString("ticket")!=null)
            if(extras.getString("ticket").equals("true"))
        isTicket=true;

        if(extras.getString("closedticket")!=null)
            if(extras.getString("closedticket").equals("true"))
                isClosedTicket=true;

        // Any non-null value of "fromnotificationpage" counts, not just "true"; the flag changes
        // what the back button does.
        if(extras.getString("fromnotificationpage")!=null){
            fromnotifications=true;
        } else {
            fromnotifications=false;
        }

        // byId is set by the mere presence of the extra; reassignUser resets it to false.
        if(extras.getString("byId")!=null)
            byId=true;

        global=new Global(getApplicationContext());
        sharedpreferences = getSharedPreferences("AttachmentPref", 0);
        attachmentPref = getSharedPreferences("Attachmentpref", 0);

        // Clears stored notifications for this issue. A database error is only logged, so the
        // screen still opens.
        try {
            global.trakdDB.deleteIssueNotify(issueId);
        }catch (Exception e){
            e.printStackTrace();
        }

        // matches is a full-string regex match, so only an isRead of exactly "0" queues a read
        // record, with a fresh random uid and the current transaction id.
        if(extras.getString("isRead")!=null){
            isRead=extras.getString("isRead");
            if(isRead.matches("0")){
                HashMap<String, String> issueRead = new HashMap<>();
                issueRead.put("uid", UUID.randomUUID().toString());
                issueRead.put("issueid",issueId);
                issueRead.put("txnid",global.getTxnId());
                global.trakdDB.insertIssueRead(issueRead);
                if(global.isNetworkAvailable())
                    Global.StartServiceAccordingly(IssueConversation.this); //update issueread
            }
        }

        toolbar=(Toolbar)findViewById(R.id.toolbar_conv);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        try {
            // The setting is read as a JSON array; when the key is absent the default is "[]", so
            // optJSONObject(0) returns null and an empty object is used instead.
            JSONArray issueSettingsArr = new JSONArray(global.appPref.getString("issueSettings",""+new JSONArray()));
            JSONObject issueSetObj = issueSettingsArr.optJSONObject(0);
            if (issueSetObj == null)
                issueSetObj = new JSONObject();
            // With an empty settings object optBoolean gives false and optJSONArray gives null, so
            // changeDepartment has to allow a null allowedDepartments.
            alldeptstrue = issueSetObj.optBoolean("allDepts");
            allowedDepartments  = issueSetObj.optJSONArray("issueRaisedDepts");
        } catch (JSONException e) {
            allowedDepartments = new JSONArray();
            e.printStackTrace();
        }

        layoutExpand=(LinearLayout)findViewById(R.id.layoutExpand);
        ll_sendcommentlayout=(LinearLayout)findViewById(R.id.sendcommentlayout);
        layers=(LinearLayout)findViewById(R.id.layers);
        ll_imagelayout=(LinearLayout)findViewById(R.id.imageslayout);
        ivclosebtn=(TextView)findViewById(R.id.ivclosebtn);
        imagelayout=(RelativeLayout)findViewById(R.id.imagelayoutissues);
        ivclose=(TextView)findViewById(R.id.ivexpclose);
        RelativeLayout rellaylistener=(RelativeLayout)findViewById(R.id.rellaylistener);

        title=(TextView)findViewById(R.id.menuSelected);
        // Tickets take a fixed string resource as the title; issues use the localized label from
        // Global.globalization.
        if(isTicket)
            title.setText(getResources().getString(R.string.ticket));
        else
            title.setText(String.format("%1$s",Global.globalization("Issue")));

        title.setTypeface(global.typefacebold);
        ivclose.setText(String.format(getResources().getString(R.string.viewissue),Global.globalization("Issue")));
        ivclose.setTextColor(getResources().getColor(R.color.white));
        ivclose.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bluefilled_curve_white));
        layback=(RelativeLayout)findViewById(R.id.relback);
        ll_reportLayout=(LinearLayout)findViewById(R.id.playout);
        mLoadingView = (ProgressBar)findViewById(R.id.loading_spinner);
        layassignto=(LinearLayout)findViewById(R.id.layassignto);
        chatlayoutissues=(LinearLayout)findViewById(R.id.chatlayoutissues);
        srl=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        tverror=(TextView)findViewById(R.id.error);
        tvissuetitle=(TextView)findViewById(R.id.issuetitle);
        tvissueloc=(TextView)findViewById(R.id.location);
        tvissueid=(TextView)findViewById(R.id.issueid);
        tvissuedept=(TextView)findViewById(R.id.department);
        tvissueduedate=(TextView)findViewById(R.id.duedate);
        tvacceptissue=(TextView)findViewById(R.id.acceptIssue);
        tvassignedto=(TextView)findViewById(R.id.assignedto);
        tvstatus=(TextView)findViewById(R.id.status);
        tvphotoslabel=(TextView)findViewById(R.id.photosLabel);
        imsendmsg=(ImageView)findViewById(R.id.sendcomment);
        etcomment=(EditText)findViewById(R.id.editText);
        ll_rowContainer=(LinearLayout)findViewById(R.id.rowcontainer);

        tv_labelquickaction=(TextView)findViewById(R.id.quickactionlabel);
        tv_quickaction1=(TextView)findViewById(R.id.quickaction1);
        tv_quickaction2=(TextView)findViewById(R.id.quickaction2);
        tv_viewissueloc=(TextView)findViewById(R.id.viewissuelocation);
        tv_viewissueid=(TextView)findViewById(R.id.viewissueid);
        tv_viewissueduedate=(TextView)findViewById(R.id.viewissueduedate);
        tv_viewissuedept=(TextView)findViewById(R.id.viewissuedept);
        tv_viewissueassigned=(TextView)findViewById(R.id.viewissueassignedto);
        tv_viewissueduedate=(TextView)findViewById(R.id.viewissueduedate);
        tv_viewissuestatus=(TextView)findViewById(R.id.viewissuestatus);

        tv_quickaction1.setText(getResources().getString(R.string.assignuser));
        tv_quickaction2.setText(getResources().getString(R.string.changestatus));
        tv_viewissueduedate.setText(getResources().getString(R.string.duedate).toUpperCase());

        tv_viewissueloc.setText(String.format("%1$s:",Global.globalization("Location")).toUpperCase());
        tv_viewissueassigned.setText(getResources().getString(R.string.assignedto).toUpperCase());
        tv_viewissueid.setText(String.format(getResources().getString(R.string.issueid),Global.globalization("Issue")).toUpperCase());
        tv_viewissuedept.setText(String.format("%1$s",Global.globalization("department")).toUpperCase());
        tv_viewissuestatus.setText(getResources().getString(R.string.status).toUpperCase());
        tv_quickaction1.setTypeface(global.typeface);
        tv_labelquickaction.setTypeface(global.typeface);
        tv_quickaction2.setTypeface(global.typeface);
        tvissuetitle.setTypeface(global.typefacebold);
        tvacceptissue.setTypeface(global.typeface);
        tvacceptissue.setText(String.format(getResources().getString(R.string.acceptissue),Global.globalization("Issue").toUpperCase()));
        ivtakepic=(ImageView)findViewById(R.id.takepic);
        chatlv=(ListView)findViewById(R.id.chat_list_view);
        rlconvwindow=(RelativeLayout)findViewById(R.id.conversewindow);
        acceptLayout=(RelativeLayout)findViewById(R.id.acceptLayout);
        rl_converselayout=(RelativeLayout)findViewById(R.id.coverselayout);

        tverror.setVisibility(View.GONE);
        acceptLayout.setVisibility(View.GONE);

        // The accept row and its label both call acceptIssue, and both check the network first
        // because the accept request needs the server.
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(global.isNetworkAvailable())
                        acceptIssue();
                else
                     Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
            }
        });

        tvacceptissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(global.isNetworkAvailable())
                       acceptIssue();
                 else
                     Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
            }
        });

        RelativeLayout rll=(RelativeLayout)toolbar.findViewById(R.id.rellaylistener);

        rll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Users whose login usertype is "true", and any ticket, lose the assign-user quick action.
        if(getSharedPreferences("LoginPrefs",0).getString("usertype","nil").equals("true") || isTicket)
            tv_quickaction1.setVisibility(View.GONE);

        tv_quickaction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(global.isNetworkAvailable())
                   reassignUser(false);
               else
                 Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
            }
        });

        tv_quickaction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(global.isNetworkAvailable())
                    changeStatus();
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
            }
        });


        // Switches between the conversation and the detail panel in layers; issuedetailpage
        // records which one is shown so the back button can close the panel first.
        layoutExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layers.getVisibility()==View.GONE) {
                    layers.setVisibility(View.VISIBLE);
                    ll_sendcommentlayout.setVisibility(View.GONE);
                    rl_converselayout.setVisibility(View.GONE);
                    ivclose.setVisibility(View.GONE);
                    ivclosebtn.setVisibility(View.VISIBLE);
                    issuedetailpage=true;
                }
                else {
                    ivclosebtn.setVisibility(View.GONE);
                    ivclose.setVisibility(View.VISIBLE);
                    ivclose.setText(String.format(getResources()
                            .getString(R.string.viewissue),Global.globalization("Issue")));
                    ivclose.setTextColor(getResources().getColor(R.color.white));
                    ivclose.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bluefilled_curve_white));
                    rl_converselayout.setVisibility(View.VISIBLE);
                    ll_sendcommentlayout.setVisibility(View.VISIBLE);
                    layers.setVisibility(View.GONE);
                    issuedetailpage=false;
                }
            }
        });

        // The spinner is stopped right away. loadIssues only starts an asynchronous request, and
        // mLoadingView shows its progress.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               loadIssues();
               srl.setRefreshing(false);
            }
        });

        ivtakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(getApplicationContext(), CameraActivity.class);
                startActivityForResult(i,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });

        // Only the keyboard's send action is handled, and it is consumed even when the text is
        // empty. Unlike the send button, this path checks length without trimming.
        etcomment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled=false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if(textView.getText().toString().length()>0) {
                        // addcomment reads the text field, so it runs before the field is cleared
                        // below.
                        addcomment();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if(global.isNetworkAvailable())
                                Global.StartServiceAccordingly(IssueConversation.this);
                        textView.setText("");
                    }
                    else
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.entercomment),Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });

        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input, after trimming, shows a prompt instead of storing a comment. After
                // a stored comment, Global.StartServiceAccordingly runs only while a network is
                // available.
                if(etcomment.getText().toString().trim().length()>0) {
                        addcomment();
                        if(global.isNetworkAvailable())
                            Global.StartServiceAccordingly(IssueConversation.this);
                        etcomment.setText("");
                    }
                    else
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.entercomment),Toast.LENGTH_SHORT).show();

            }
        });

        // The comment's type picks the action: "doc" opens or downloads the file, "img" shows the
        // remote image, and "offline" shows a local photo from its stored file Uri.
        chatlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Comment item = (Comment)chatlv.getItemAtPosition(i);
                if(item.getType().matches("doc")){
                    openFilelocalyOrDownload(item.getImgurl());
                }
                else
                if(item.getType().matches("img")){
                    displayImage(item.getImgurl(),"online");
                }
                else
                if(item.getType().matches("offline")) {
                    displayImage(item.getOfflineUri().getPath(),"offline");
                }
            }
        });


        // Closes the full-screen image panel and shows the conversation again, matching what the
        // back button does in that state.
        layback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagelayout.setVisibility(View.GONE);
                chatlayoutissues.setVisibility(View.VISIBLE);
                backPressedFlag=false;
            }
        });

        // With a siteId extra on an issue, a match with the current site loads at once; otherwise
        // the site is recorded and ChangeDialog asks to switch. Without one, the site already in
        // Global.siteidforIssueconversation is kept, falling back to the current site when it is
        // empty.
        if(extras.getString("siteId")!=null && !isTicket) {
            if(global.getSiteId().equals(extras.getString("siteId"))){
                Global.siteidforIssueconversation=extras.getString("siteId");
                loadIssues();
            }
            else {
                Global.siteidforIssueconversation=extras.getString("siteId");
                ChangeDialog(extras.getString("siteId"));
            }
        } else {
           if(Global.siteidforIssueconversation.isEmpty())
                    Global.siteidforIssueconversation=global.getSiteId();
               loadIssues();
        }
    }

    /**
     * Opens an attachment from the app's own attachments folder when a file of the same name is
     * there; otherwise it starts the download path. For "files/a.pdf?x=1" the query is dropped,
     * the local name is "a.pdf" and the lookup key is "pdf".
     */
    void openFilelocalyOrDownload(String url){
        String baseUrl = url;
        try {
            // The "?" is escaped because split takes a regex. split always returns at least one
            // element, so the first one is the text before the first "?".
            String[] splitUrl = url.split("\\?");
            if(splitUrl.length>0)
                baseUrl=splitUrl[0];
        }  catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.TrakdAttachments));
        // If the folder cannot be created, the method returns without opening or downloading
        // anything.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        String path = file.getPath();
        // This local fileName hides the field of the same name; the field is set only in
        // processUrl.
        String fileName = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
        File file1 = new File(path + "/" + fileName);
        Uri uri = Uri.fromFile(file1);
        if(file1.exists()){
            openDownloadedAttachment(IssueConversation.this,uri,mimemap.get(baseUrl.substring(baseUrl.lastIndexOf(".") + 1)));
        }
        else {
            downloadAttachment(url);
        }
    }

    /**
     * Registers the completion receiver on each call before starting the lookup; onPause
     * unregisters it.
     */
    void downloadAttachment(String url){
        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        processUrl(url);
    }

    /**
     * Runs when the system reports a finished download. It stores the download id under "message_"
     * plus the current fileName so processUrl finds it next time, then opens the file through
     * openDownloadedAttachment1.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long attachmentid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                            0);
                    sharedpreferences = getSharedPreferences("AttachmentPref", 0);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putLong("message_"+fileName, attachmentid);
                    editor.commit();
                    // The URL passed on comes from the "link" key of the Attachmentpref file,
                    // which is used when the stored id no longer matches a download row.
                    openDownloadedAttachment1(getApplicationContext(), attachmentid,attachmentPref.getString("link",""));
                    // Because attachmentid is a primitive long, remove(int) cannot apply without
                    // narrowing, so the boxed remove(Object) overload runs and removes the
                    // matching id.
                    list.remove(attachmentid);
                } else
                     Toast.makeText(getApplicationContext(),getResources().getString(R.string.AttachmentDownloadFailed),Toast.LENGTH_SHORT).show();
            }
        };

        /**
         * Looks the id up in DownloadManager. A successful row with a local URI is opened. A row
         * in any other state clears the stored id and shows a toast. No row at all starts a fresh
         * download when online, as for the default id 1 that processUrl passes when nothing is
         * stored.
         */
        private void openDownloadedAttachment1(final Context context, final long attachmentId,final String url) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(attachmentId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                    Uri.parse(downloadLocalUri);
                    openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
                } else {
                    sharedpreferences.edit().remove("message_"+fileName).apply();
                     Toast.makeText(IssueConversation.this,getResources().getString(R.string.Downloadunsuccessful),Toast.LENGTH_SHORT).show();
                }
            } else {
                if(global.isNetworkAvailable()) {
                    downloadFile(url);
                } else {
                     Toast.makeText(IssueConversation.this,getResources().getString(R.string.NoNetworkAvailable),Toast.LENGTH_SHORT).show();
                }
           }
            cursor.close();
        }

        /**
         * File-scheme URIs are turned into content URIs through FileProvider, with the authority
         * from Global.getpackage, because file URIs cannot be handed to other apps on recent
         * Android versions. Other schemes pass through unchanged.
         */
        private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(this, packages, file);
            }
            loadIntent(attachmentUri,attachmentMimeType);
        }
    }

    /**
     * Read permission is granted on the Uri so the viewer app can open the content URI. When no
     * installed app handles the type, ActivityNotFoundException is caught and a toast is shown.
     */
    public void loadIntent(Uri attachmentUri,String attachmentMimeType) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(IssueConversation.this, getResources().getString(R.string.unabletoopenfile), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets fileName to the URL's tail, including the leading slash: "files/a.pdf" gives "/a.pdf"
     * and the key "message_/a.pdf". With no stored id, the default 1 is queried. A URL without "/"
     * leaves fileName at its previous value.
     */
    public void processUrl(String url) {
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();
        if(url.contains("/"))
        fileName = url.substring(url.lastIndexOf("/"));

        long a=sharedpreferences.getLong("message_"+fileName, 1);
        openDownloadedAttachment1(IssueConversation.this,a,url);

    }

    /**
     * Enqueues a system download for URLs containing "http". downloaded is set true even when that
     * check skips the enqueue, so only an exception leads to the failure toast.
     */
    public void downloadFile(String url) {

        Boolean downloaded=false;
        try {
            if (url != null && url.contains("http")) {
                 Toast.makeText(getApplicationContext(),getResources().getString(R.string.DownloadingAttachment),Toast.LENGTH_SHORT).show();
                Uri Download_Uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                // The MIME type comes from the URL's extension through MimeTypeMap and may be null
                // when the extension is unknown.
                request.setMimeType(getMimeType(Download_Uri.toString()));
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Because fileName starts with "/", the app name becomes a subfolder: the file
                // lands at Downloads/<app name>/a.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName+fileName);
                refid = downloadManager.enqueue(request);
            }
            downloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(!downloaded)
                 Toast.makeText(getApplicationContext(),getResources().getString(R.string.attachmentcouldnotbedownloaded),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the MIME type for the URL's extension, or null when MimeTypeMap finds no extension
     * or no mapping.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Sends isAccepted "1" for the current issue. runStatusapi is false, so a success reloads the
     * report, which decides the accept button's visibility again.
     */
    public void acceptIssue(){
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId",Global.siteidforIssueconversation);
            jsonParams.put("apiKey",global.getApikey());
            jsonParams.put("issueId", issueId);
            jsonParams.put("isAccepted", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadChangeApi(jsonParams,Global.formatLink(Global.acceptIssueLink),
                String.format(getResources().getString(R.string.acceptingissuepleasewait),Global.globalization("Issue")),false,
                "Error in accepting "+String.format("%s",Global.globalization("Issue")));
    }

    /**
     * Opens the full-screen PhotoView panel and hides the chat. backPressedFlag makes the next
     * back press close the panel. Remote images go through Picasso with a callback that hides the
     * spinner on success or error; local photos are loaded straight from the file path.
     */
    void displayImage(String imageurl,String source){
        backPressedFlag=true;
        imagerviewer=(PhotoView)findViewById(R.id.imagezoomerissues);
        mLoadingViewzoom=(ProgressBar)findViewById(R.id.mLoadingViewzoomissues);
        mLoadingViewzoom.setVisibility(View.VISIBLE);
        imagelayout.setVisibility(View.VISIBLE);
        chatlayoutissues.setVisibility(View.GONE);
        if(source.equals("online"))
            Picasso.with(this).load(imageurl).centerInside().fit().into(imagerviewer,new Callback() {
                @Override
                public void onSuccess() {
                    mLoadingViewzoom.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                    mLoadingViewzoom.setVisibility(View.GONE);
                }
            });
        else {
            File file = new File(imageurl);
            Picasso.with(this).load(file).fit().into(imagerviewer);
        }

    }

    /**
     * Queues the typed text in trakdDB as a pending comment of type "string", with a random uid,
     * the transaction id and the ticket flag as text, then shows it at once as "Me" without
     * waiting for the server.
     */
    public void addcomment(){
            HashMap<String, String> maptest = new HashMap<>();
            maptest.put("uid", UUID.randomUUID().toString());
            maptest.put("issueid",issueId);
            maptest.put("comment",etcomment.getText().toString());
            maptest.put("type","string");
            maptest.put("txnid",global.getTxnId());
            if(isTicket)
                maptest.put("isTicket","true");
            else
                maptest.put("isTicket","false");

            global.trakdDB.insertissuecomment(maptest);
            Comment coment=new Comment();
            coment.setName("Me");
            // The time and grouping date come from the device clock in two display formats; server
            // comments instead carry the server's own time and date strings.
            coment.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
            coment.setComment(etcomment.getText().toString());
            coment.setType("string");
            coment.setUserType("me");
            coment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
            updateCommentAdapter(coment);
    }

    /**
     * Clears the chat adapter and drops the adapter reference so the next updateCommentAdapter
     * call builds a new one. When checkIssueConfig fails, the conversation is hidden and an error
     * is shown; offline, only ll_reportLayout is revealed.
     */
    public void loadIssues(){
        mLoadingView.setAlpha(0);
        if(global.checkIssueConfig()) {
            rlconvwindow.setVisibility(View.VISIBLE);
            chatlv.setAdapter(null);
            commentListAdapter = null;

                if (global.isNetworkAvailable())
                    loadIssueApi();
                else
                    ll_reportLayout.setVisibility(View.VISIBLE);

        } else {
            rlconvwindow.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed),Global.globalization("Issue")));
        }
    }

    /**
     * Requests the issue report, from the ticket endpoint for tickets, with the shared site id,
     * API key and issueId. A status of "1" hands the "reports" array to loadIssueReport.
     */
    public void loadIssueApi(){
        mLoadingView.setAlpha(1);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId",Global.siteidforIssueconversation);
            jsonParams.put("apiKey",global.getApikey());
            jsonParams.put("issueId", issueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("jsonparms",""+jsonParams);

        String url=null;
        if(isTicket)
            url=Global.formatLink(Global.getTicketdetailLink);
        else
            url=Global.formatLink(Global.getIssueReportLink);

        AsyncRequestHandler.getInstance().makeRequest(jsonParams,url,getApplicationContext(),new RequestListener(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                mLoadingView.setAlpha(0);
                Log.e("json parms",""+result);

                // matches needs the whole string to equal "1"; any other status, or a missing one,
                // goes to the error handling below.
                if(result.optString("status").matches("1")){
                    loadIssueReport(result.optJSONArray("reports"));
                }
                else {
                    // The server message is compared with the same localized no-access text; on a
                    // match the app returns to the issue list, clearing the task so this screen
                    // cannot be reached with back.
                    if(result.optString("msg").contains(String.format(getResources()
                            .getString(R.string.donothaveaccesstothisissue),Global.globalization("Issue")))){

                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(
                                R.string.donothaveaccesstothisissue),Global.globalization("Issue")),Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(IssueConversation.this,IssuesListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                    }
                    else {
                        Typeface typeface1 =  Typeface.createFromAsset(getAssets(), "FaktSoftPro-Bold.ttf");
                        Dialog dialog2=new Dialog(IssueConversation.this);
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.layout_display_dialog);
                        TextView dialogmsg = (TextView) dialog2.findViewById(R.id.tvdialogtitle);
                        TextView dialogok = (TextView) dialog2.findViewById(R.id.tvOk);
                        TextView title = (TextView) dialog2.findViewById(R.id.tvtitl);
                        title.setTypeface(typeface1);
                        title.setText(getResources().getString(R.string.app_name));
                        dialogmsg.setText(String.format(getResources()
                                .getString(R.string.noissuedoesnotbelongtosite),Global.globalization("Issue")));
                        dialogok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                        // Dismissing the dialog, with OK or otherwise, finishes the activity
                        // because the issue does not belong to this site.
                        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        dialog2.show();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);
                // A 401 logs an analytics event and calls deleteAllRecords; other failures only
                // show a Snackbar on the conversation window.
                if(statusCode==401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else {
                    try {
                        Snackbar snackbar=Snackbar.make(rlconvwindow,getResources().getString(R.string.errorincontactingserver),Snackbar.LENGTH_LONG);
                        TextView tv =(TextView)snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows a freshly captured photo at once as an "offline" comment pointing at the local file.
     * It then queues a comment of type "img" whose text is the upload URL built from the file
     * name, plus a media row with the file path for upload.
     */
    public void loadPic(Uri uri){

        File file = new File(uri.getPath());
        String filename = file.getName();
        String reqstr=global.getImageUploadUrl(filename);
        Comment c = new Comment();
        c.setName("");
        c.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        c.setOfflieUri(uri);
        c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        c.setType("offline");
        c.setUserType("me");
        updateCommentAdapter(c);

        HashMap<String, String> maptest = new HashMap<>();
        maptest.put("uid", UUID.randomUUID().toString());
        maptest.put("issueid",issueId);
        maptest.put("comment",reqstr);
        maptest.put("type","img");
        maptest.put("txnid",global.getTxnId());
        if(isTicket)
            maptest.put("isTicket","true");
        else
            maptest.put("isTicket","false");

        global.trakdDB.insertissuecomment(maptest);

        HashMap<String, String> smap = new HashMap<>();
        smap.put("mediafile",uri.getPath());
        global.trakdDB.insertMedia(smap);
        // Global.StartServiceAccordingly runs only while a network is available, after both rows
        // are in the database.
        if(global.isNetworkAvailable())
                Global.StartServiceAccordingly(IssueConversation.this);
    }
    /**
     * Appends one comment to the chat. When loadIssues or onCreate left the list or adapter null,
     * a new adapter is built around the current issuejson, which may still be null. Exceptions are
     * only logged.
     */
    public void updateCommentAdapter(Comment coment){
        try {
            if (comment != null) {
                comment.add(coment);
                if (commentListAdapter != null)
                    commentListAdapter.notifyDataSetChanged();
                else {
                    commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment,issuejson,isTicket);
                    chatlv.setAdapter(commentListAdapter);
                }
            } else {
                comment = new ArrayList<>();
                comment.add(coment);
                commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment,issuejson,isTicket);
                chatlv.setAdapter(commentListAdapter);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the page active and registers a new Issuechat receiver for PROCESS_RESPONSE_ISSUE with
     * the default category, so live messages reach the list only while the screen is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        Global.setAppStateForeground(this);
        IssuePageStatus.edit().putString("isActive", "true").commit();
        IntentFilter intentFilter = new IntentFilter(Issuechat.PROCESS_RESPONSE_ISSUE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new Issuechat();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Marks the page inactive and unregisters both receivers. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, as onComplete is until a
     * download starts, so each call is wrapped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Global.setAppStateBackground(this);
        IssuePageStatus = getSharedPreferences("IssueChatPage", 0);
        IssuePageStatus.edit().putString("isActive", "false").commit();

        try {
            unregisterReceiver(receiver);
        }catch (Exception e){

        }
        try {
            unregisterReceiver(onComplete);
        }catch (Exception e){

        }
    }


    /**
     * Fills the header from the first report. issueId is replaced by the report's "_id", so later
     * requests use the server id. An empty or null array shows "no data" and leaves the screen
     * unchanged.
     */
    public void loadIssueReport(JSONArray reportArray){

        if(reportArray!=null && reportArray.length()>0){
                    issuejson=new JSONObject();
                    issuejson=reportArray.optJSONObject(0);

                    issueId=issuejson.optString("_id");

                    tvissuetitle.setText(issuejson.optString("issueName"));
                    tvissueduedate.setText(issuejson.optString("duedate"));
                    issueStatus=issuejson.optString("status");
                    tvstatus.setText(issuejson.optString ("statusLabel"));
                    availStatus=issuejson.optJSONArray("availStatus");
                    // The assignee, department and location objects go to the static fields the
                    // reassign dialogs read; missing objects leave the previous licenceId and
                    // departmentId in place.
                    assignedobj=issuejson.optJSONObject("assigned");
                    sameDepartment=issuejson.optString("sameDepartment");

                    raisedPerson=issuejson.optString("raisedPerson");
                    if(assignedobj!=null) {
                        assignLicname=issuejson.optJSONObject("assigned").optString("name");
                        tvassignedto.setText(issuejson.optJSONObject("assigned").optString("name"));
                        licenceId=issuejson.optJSONObject("assigned").optString("_id");
                    }

                    deptobj=issuejson.optJSONObject("department");
                    if(deptobj!=null) {
                        tvissuedept.setText(issuejson.optJSONObject("department").optString("name"));
                        departmentId=issuejson.optJSONObject("department").optString("_id");
                    }

                    locobj=issuejson.optJSONObject("locationId");
                    // The location text is set only when the location object has a non-empty
                    // nfcTag.
                    if (locobj != null) {
                        if(!issuejson.optJSONObject("locationId").optString("nfcTag").isEmpty())
                            tvissueloc.setText(issuejson.optJSONObject("locationId").optString("nfcTag"));
                    }

                    // The check runs on the whole JSON text, so the key name anywhere in the
                    // report counts; optJSONArray still reads only the top-level key.
                    if(issuejson.toString().contains("allowedLicences"))
                        userLicencesArr=issuejson.optJSONArray("allowedLicences");

                    tvissueloc.setTypeface(global.typeface);
                    tvissueid.setTypeface(global.typeface);
                    tvissuedept.setTypeface(global.typeface);
                    tvassignedto.setTypeface(global.typeface);
                    tvstatus.setTypeface(global.typeface);
                    tvissueduedate.setTypeface(global.typeface);
                    tvissueid.setText(issuejson.optString("issueRefId"));
                    // Shows the loading-comments message; loadComments closes it with
                    // global.dismissAlertDialog once the list is built.
                    global.changeDialog(getResources().getString(R.string.loadingcomments));
                   if(isTicket) {
                       layassignto.setVisibility(View.GONE);
                       layoutExpand.setVisibility(View.GONE);
                   }
                   // Custom fields render before the comment list is built, and both read the same
                   // report object.
                   addCustomReport(issuejson);
                   loadComments(issuejson);
        } else
             Toast.makeText(this,getResources().getString(R.string.nodatafound),Toast.LENGTH_SHORT).show();

    }

    /**
     * Passes the report's "customValues" array, which may be null, to loadFieldData for the row
     * container.
     */
    public void addCustomReport(JSONObject jsonObject) {
        JSONArray fieldsArr = new JSONArray();
        fieldsArr = jsonObject.optJSONArray("customValues");
        loadFieldData(fieldsArr, IssueConversation.this, ll_rowContainer);

    }

    /**
     * Rebuilds the issue's photo strip from a field's "value" array. Each URL's path extension
     * picks the view: png, jpg, jpeg or no extension load as a picture, anything else shows a
     * file-type icon that opens the attachment. For "r.pdf?t=1" the path "r.pdf" gives "pdf" and
     * the PDF icon.
     */
    public void addpics(JSONObject obj){

    ll_imagelayout.removeAllViews();
    JSONArray picArr = new JSONArray();
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    picArr = obj.optJSONArray("value");

        // The label starts hidden and is shown only when the array has entries.
        tvphotoslabel.setVisibility(View.GONE);

    if(picArr!=null && picArr.length()>0){
            tvphotoslabel.setVisibility(View.VISIBLE);
            for(int j=0; j<picArr.length(); j++){
                RelativeLayout rl_pic = (RelativeLayout) inflater.inflate(R.layout.row_issuepic_layout, null);

                Uri parsedUri = Uri.parse(picArr.optString(j));
                String scheme = parsedUri.getScheme();
                String authority = parsedUri.getAuthority();
                String path = parsedUri.getPath();
                Log.i("exceptionissue",""+picArr.optString(j));
                String mimetype = getMimeTypenew(path);
                final ProgressBar pbload = (ProgressBar)rl_pic.findViewById(R.id.pbload);

                // contains tests let "jpeg" also match "jpg". An empty result, from a path without
                // a dot, is treated as a picture too.
                if(mimetype.contains("png") || mimetype.contains("jpg") || mimetype.contains("jpeg") || mimetype.isEmpty()){
                    final ImageView ivcustomPic = (ImageView)rl_pic.findViewById(R.id.ivcustpic);
                     Picasso.with(getApplicationContext()).load(picArr.optString(j)).fit().into(ivcustomPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbload.setVisibility(View.GONE);
                        }
                    });
                    } else {
                    RelativeLayout anyfiletypelayout = (RelativeLayout) rl_pic.findViewById(R.id.anyfilelayout);
                        ImageView ivAnyatt = (ImageView)rl_pic.findViewById(R.id.ivanyattachment);
                    ImageView ivcustomPic = (ImageView)rl_pic.findViewById(R.id.ivcustpic);

                    pbload.setVisibility(View.GONE);
                    ivcustomPic.setVisibility(View.GONE);
                    anyfiletypelayout.setVisibility(View.VISIBLE);
                    chaneIconAttachemnt(ivAnyatt, mimetype);
                    // The full URL, query included, is kept in the tag so the click handler can
                    // rebuild it.
                    ivAnyatt.setTag(picArr.optString(j));
                    ivAnyatt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The version is appended with "&". openFilelocalyOrDownload drops
                            // everything after "?" for the local file name but downloads from the
                            // full URL.
                            openFilelocalyOrDownload(v.getTag()+"&appVersion="+getVersionName());
                        }
                    });
                }

                ll_imagelayout.addView(rl_pic);
            }
    } else
       ll_imagelayout.setVisibility(View.GONE);

}

    /**
     * Picks an icon by substring of the extension. Checks run in order, so "docx" and "pptx" get
     * the document icon, "xlsx" matches "xls", and any unmatched type falls back to the document
     * icon.
     */
    void chaneIconAttachemnt(ImageView ivAnyatt, String mimetype) {
        if(mimetype.contains("txt") || mimetype.contains("doc") || mimetype.contains("ppt"))
            ivAnyatt.setImageResource(R.drawable.doc_download);
        else
        if(mimetype.contains("pdf"))
            ivAnyatt.setImageResource(R.drawable.pdf_download);
        else
        if(mimetype.contains("xls") || mimetype.contains("xlsx") || mimetype.contains("csv"))
            ivAnyatt.setImageResource(R.drawable.xls_download);
        else
        if(mimetype.contains("mp4") || mimetype.contains("3gp"))
            ivAnyatt.setImageResource(R.drawable.video_download);
        else
            ivAnyatt.setImageResource(R.drawable.doc_download);
    }

    /**
     * Rebuilds the custom field rows. Text-like fields appear only with a non-empty value and when
     * their id is not one of the built-in issue fields. Pictures go to addpics for "issuePics" and
     * to a three-slot row otherwise, and signatures show their first image. A row left null is
     * skipped, and any exception stops the remaining fields.
     */
    public void loadFieldData(JSONArray fieldArr,Activity context,LinearLayout rowcontainer){
        try {
            if (fieldArr != null) {
                if (fieldArr.length() > 0) {
                    JSONObject obj_section = new JSONObject();
                    rowcontainer.removeAllViews();
                    RelativeLayout rl;
                    for (int i = 0; i < fieldArr.length(); i++) {
                        obj_section = new JSONObject();
                        obj_section = fieldArr.optJSONObject(i);
                        if (obj_section != null) {
                            rl = null;
                            String type = obj_section.optString("type");
                            String fieldid = obj_section.optString("_id");

                            // matches compares whole strings, so a type must equal one of these
                            // names exactly, case included.
                            if (type.matches("text") || type.matches("number") || type.matches("radio") || type.matches("checkbox") || type.matches("longText") || type.matches("select") || type.matches("date") || type.matches("datetime")) {

                                // issueDesc, issueName, dueDate and issuePriority are skipped here
                                // because the header and detail panel already show them.
                                if (obj_section.optString("value") != null && obj_section.optString("value").length() > 0 &&
                                        !fieldid.matches("issueDesc") && !fieldid.matches("issueName") && !fieldid.matches("dueDate") && !fieldid.matches("issuePriority")) {

                                    rl = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.layout_ques_anstext, rowcontainer, false);
                                    // The row's view id is its index in the field array.
                                    rl.setId(i);
                                    TextView tvqst = (TextView) rl.findViewById(R.id.fieldLabel);
                                    TextView tvno = (TextView) rl.findViewById(R.id.fieldNo);
                                    TextView tvanstext = (TextView) rl.findViewById(R.id.fieldAns);
                                    ImageView ivinfo = (ImageView) rl.findViewById(R.id.info);
                                    ivinfo.setVisibility(View.GONE);
                                    LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) tvqst.getLayoutParams();
                                    rlParam.setMargins(10, 0, 10, 0);
                                    tvqst.setLayoutParams(rlParam);

                                    tvanstext.setTypeface(global.typeface);
                                    tvqst.setTypeface(global.typefacebold);
                                    tvno.setTypeface(global.typefacebold);

                                    tvqst.setText(obj_section.optString("label"));
                                    // A counter such as "3/7" is computed but hidden on the next
                                    // line.
                                    tvno.setText((i + 1) + "/" + fieldArr.length());
                                    tvno.setVisibility(View.GONE);

                                    if (obj_section.optString("value") != null && obj_section.optString("value").length() > 0) {
                                        if (type.matches("date") || type.matches("datetime")) {
                                            // A server value of "Invalid date" drops the whole
                                            // row. datetime values keep the time in
                                            // mobtimeFormat77; date values use mobtimeFormat5.
                                            if (!obj_section.optString("value").matches("Invalid date")) {
                                                if (type.matches("datetime"))
                                                    tvanstext.setText(Global.convertTimeFormat(obj_section.optString("value"), Global.svtimeFormat1, Global.mobtimeFormat77));
                                                else
                                                    tvanstext.setText(Global.convertTimeFormat(obj_section.optString("value"), Global.svtimeFormat1, Global.mobtimeFormat5));

                                            } else
                                                rl = null;
                                        } else
                                            tvanstext.setText(obj_section.optString("value"));
                                    }
                                }

                            } else if (type.matches("picture")) {

                                // The issue's own photo field fills the strip above the
                                // conversation instead of a row here, so rl stays null and nothing
                                // is added.
                                if (fieldid.matches("issuePics")) {
                                    addpics(obj_section);
                                } else {
                                    rl = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.layout_ques_anspic, rowcontainer, false);
                                    rl.setId(i);
                                    TextView tvqst1 = (TextView) rl.findViewById(R.id.fieldLabel);
                                    TextView tvno1 = (TextView) rl.findViewById(R.id.fieldNo);

                                    ImageView ivinfo1 = (ImageView) rl.findViewById(R.id.info);
                                    ImageView ivflag = (ImageView) rl.findViewById(R.id.flag);

                                    TextView tvgroupnamepic = (TextView) rl.findViewById(R.id.tvgroupname);
                                    tvgroupnamepic.setVisibility(View.GONE);
                                    ivflag.setVisibility(View.GONE);
                                    ivinfo1.setVisibility(View.GONE);

                                    ProgressBar pbar1 = (ProgressBar) rl.findViewById(R.id.loadprogress1);
                                    RelativeLayout rlpic1 = (RelativeLayout) rl.findViewById(R.id.rlpic1);
                                    ImageView fieldpic1 = (ImageView) rl.findViewById(R.id.photo1);

                                    ProgressBar pbar2 = (ProgressBar) rl.findViewById(R.id.loadprogress2);
                                    RelativeLayout rlpic2 = (RelativeLayout) rl.findViewById(R.id.rlpic2);
                                    ImageView fieldpic2 = (ImageView) rl.findViewById(R.id.photo2);

                                    ProgressBar pbar3 = (ProgressBar) rl.findViewById(R.id.loadprogress3);
                                    RelativeLayout rlpic3 = (RelativeLayout) rl.findViewById(R.id.rlpic3);
                                    ImageView fieldpic3 = (ImageView) rl.findViewById(R.id.photo3);

                                    tvqst1.setTypeface(global.typefacebold);
                                    tvno1.setTypeface(global.typefacebold);
                                    tvqst1.setText(obj_section.optString("label"));
                                    tvno1.setText((i + 1) + "/" + fieldArr.length());
                                    JSONArray imgArr = new JSONArray();
                                    imgArr = obj_section.optJSONArray("value");
                                    rlpic1.setVisibility(View.GONE);
                                    rlpic2.setVisibility(View.GONE);
                                    rlpic3.setVisibility(View.GONE);
                                    tvno1.setVisibility(View.GONE);

                                    LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) tvqst1.getLayoutParams();
                                    rlParam.setMargins(10, 0, 10, 0);
                                    tvqst1.setLayoutParams(rlParam);

                                    // One to three images fill the matching slots in order; an
                                    // empty or missing array drops the row.
                                    if (imgArr != null && imgArr.length() > 0) {
                                        if (imgArr.length() == 1) {
                                            loadReportPic(rlpic1, fieldpic1, pbar1, context, imgArr.opt(0).toString());
                                        } else if (imgArr.length() == 2) {
                                            loadReportPic(rlpic1, fieldpic1, pbar1, context, imgArr.opt(0).toString());
                                            loadReportPic(rlpic2, fieldpic2, pbar2, context, imgArr.opt(1).toString());
                                        } else if (imgArr.length() == 3) {
                                            loadReportPic(rlpic1, fieldpic1, pbar1, context, imgArr.opt(0).toString());
                                            loadReportPic(rlpic2, fieldpic2, pbar2, context, imgArr.opt(1).toString());
                                            loadReportPic(rlpic3, fieldpic3, pbar3, context, imgArr.opt(2).toString());
                                        }
                                    } else
                                        rl = null;
                                }

                            } else if (type.matches("signature")) {
                                rl = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.layout_ques_sign, rowcontainer, false);
                                rl.setId(i);
                                TextView tvqstsign = (TextView) rl.findViewById(R.id.fieldLabel);
                                TextView tvnosign = (TextView) rl.findViewById(R.id.fieldNo);
                                ProgressBar pbarsign = (ProgressBar) rl.findViewById(R.id.loadprogress1);
                                RelativeLayout rlpicsign = (RelativeLayout) rl.findViewById(R.id.rlsign1);
                                ImageView fieldsign = (ImageView) rl.findViewById(R.id.sign1);
                                ImageView ivinfo1 = (ImageView) rl.findViewById(R.id.info);
                                ivinfo1.setVisibility(View.GONE);

                                tvqstsign.setTypeface(global.typefacebold);
                                tvnosign.setTypeface(global.typefacebold);
                                tvqstsign.setText(obj_section.optString("label"));

                                tvnosign.setText((i + 1) + "/" + fieldArr.length());
                                tvnosign.setVisibility(View.GONE);

                                LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) tvqstsign.getLayoutParams();
                                rlParam.setMargins(10, 0, 10, 0);
                                tvqstsign.setLayoutParams(rlParam);

                                JSONArray imgArr = new JSONArray();
                                imgArr = obj_section.optJSONArray("value");
                                // Only the first image of the array is shown as the signature; an
                                // empty array drops the row.
                                if (imgArr != null && imgArr.length() > 0) {
                                    loadReportPic(rlpicsign, fieldsign, pbarsign, context, imgArr.opt(0).toString());
                                } else
                                    rl = null;
                            }

                            if (rl != null)
                                rowcontainer.addView(rl);

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the picture slot and loads the URL with Picasso; the slot's spinner is hidden on
     * success or failure alike.
     */
    public void loadReportPic(final RelativeLayout rlpic, ImageView ivpic, final ProgressBar pbar, Activity context, String url){
        rlpic.setVisibility(View.VISIBLE);
        Picasso.with(getApplicationContext()).load(url).into(ivpic, new Callback() {
            @Override
            public void onSuccess() {
                pbar.setVisibility(View.GONE);
            }
            @Override
            public void onError() {
                pbar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Decides whether the accept button shows and then rebuilds the comment list from the report's
     * "reviews" array.
     */
    public void loadComments(JSONObject object){
        String myLicence = object.optString("reqLicenceId");
			// The accept button is touched only when the report text mentions sameDepartment;
			// otherwise it keeps the state set in onCreate or by the previous report.
			if(object.toString().contains("sameDepartment")){
                // The button can show only for an issue that is not accepted, is in the same
                // department and has a status other than "5".
                if(object.optString("isAccepted").matches("false") && object.optString("sameDepartment").matches("true")){
                    if(issueStatus!=null && !issueStatus.matches("5")) {
                        JSONObject o = object.optJSONObject("assigned");
                        if (o != null) { //for assigned issues
                            // For an assigned issue it shows only when the assignee is the
                            // requesting licence and the login usertype is "false". matches treats
                            // the licence id as a regex.
                            if (o.optString("_id").matches(myLicence) && object.optString("isAccepted").matches("false")) {
                                if (global.loginPref.getString("usertype","nil").equals("false"))
                                    acceptLayout.setVisibility(View.VISIBLE);
                                else
                                    acceptLayout.setVisibility(View.GONE);
                            } else {
                                acceptLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // For an unassigned issue it shows unless usertype is "true", so a
                            // missing usertype, read as "nil", still shows it.
                            if (global.loginPref.getString("usertype", "nil").equals("true"))
                                acceptLayout.setVisibility(View.GONE);
                            else
                                acceptLayout.setVisibility(View.VISIBLE);
                        }
                    } else
                        acceptLayout.setVisibility(View.GONE);
                } else
                    acceptLayout.setVisibility(View.GONE);
			}

        comment=new ArrayList<>();
        JSONArray commentsArr = new JSONArray();
        JSONObject obj = new JSONObject();
        commentsArr = object.optJSONArray("reviews");

        if(commentsArr.length()>0){
            for(int i=0;i<commentsArr.length();i++){
                obj=new JSONObject();
                obj = commentsArr.optJSONObject(i);
                Comment coment=new Comment();
                // A non-empty "comment" makes a text entry. Otherwise a "refImg" makes an image or
                // document entry, and anything else becomes an empty text entry, so every review
                // yields exactly one row.
                if(obj.toString().contains("comment") && obj.optString("comment").length()>0){
                    coment.setComment(obj.optString("comment"));
                    coment.setType("string");
                } else {
                    if(obj.toString().contains("refImg")){
                        // The image test reads the extension of "img" while the URL shown comes
                        // from "refImg"; when the test fails, the entry becomes a document.
                        if (getMimeTypenew(obj.optString("img")).contains("png") || getMimeTypenew(obj.optString("img")).contains("jpg") || getMimeTypenew(obj.optString("img")).contains("jpeg")) {
                            coment.setType("img");
                            coment.setImgurl(obj.optString("refImg"));

                        } else {
                        Uri parsedUri = Uri.parse(obj.optString("refImg"));
                        String scheme = parsedUri.getScheme();
                        String authority = parsedUri.getAuthority();
                        String path = parsedUri.getPath();
                        String mimetype = getMimeTypenew(path);
                        coment.setMimetype(mimetype);

                            // Document URLs get "&appVersion=" plus the version name, the same
                            // suffix addpics adds before opening a file.
                            String imgurl=obj.optString("refImg")+"&appVersion="+getVersionName();
                        coment.setType("doc");
                        coment.setImgurl(imgurl);
                        }
                    } else {
                        coment.setComment("");
                        coment.setType("string");
                    }
                }
                coment.setUserType(obj.optString("userType"));
                Log.i("usertype",obj.optString("userType"));
                coment.setName(obj.optString("name"));
                coment.settime(obj.optString("time"));
                coment.setGroupdate(obj.optString("date"));
                comment.add(coment);
            }
        }

        // Closes the loading dialog opened in loadIssueReport, then sets a new adapter holding the
        // full report.
        global.dismissAlertDialog();
        commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment,object,isTicket);
        chatlv.setAdapter(commentListAdapter);
    }

   /**
    * Returns the installed versionName, or null when the package lookup fails.
    */
   public String getVersionName() {
        String versionName=null;
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Only a successful camera result is handled; its data Uri goes to loadPic, which reads the
     * file path from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadPic(data.getData());

            }
        }
    }

    /**
     * Returns the lower-cased extension without the dot: "a/b.JPG" gives "jpg" and "a.b/c" gives
     * "b/c". A null or empty path gives "". A path without a dot makes substring(-1) throw, which
     * is caught and also returns "".
     */
    public static String getMimeTypenew(String path) {
        String extension ="";
        try {
            if(path != null && !path.isEmpty())
                extension = path.substring(path.lastIndexOf(".")).toLowerCase();
        }catch (Exception e){
            Log.i("exceptionissue",path);
            return "";
        }
        return extension.replace(".", "");
    }

    /**
     * Closed tickets return false, so no menu is shown. Tickets also lose the reassign and
     * due-date items, and the share title uses the ticket label.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(isClosedTicket)
            return false;

        getMenuInflater().inflate(R.menu.menu_issue_conversation, menu);

        MenuItem reassignIssue = menu.findItem(R.id.change_reassignissue);
        MenuItem shareIssue = menu.findItem(R.id.share_issue);
        MenuItem changeDueDate = menu.findItem(R.id.change_duedate);

        reassignIssue.setTitle(String.format(getResources().getString(R.string.reassignissue),Global.globalization("Issue")));
        if(isTicket)
        {
            reassignIssue.setVisible(false);
            changeDueDate.setVisible(false);
            shareIssue.setTitle(String.format(getResources().getString(R.string.shareissue),getResources().getString(R.string.ticket)));
        }else {
            shareIssue.setTitle(String.format(getResources().getString(R.string.shareissue),Global.globalization("Issue")));
        }
        convMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Each menu action needs the network, because each sends a request or opens a dialog
            // that ends in one.
            case R.id.change_reassignissue:

                if(global.isNetworkAvailable())
                    reassignUser(false);
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

                return true;

            case R.id.change_duedate:
                if(global.isNetworkAvailable())
                    dateDialog();
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

                return true;

            case R.id.change_status:
                if(global.isNetworkAvailable())
                    changeStatus();
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

                return true;

            // Sends the issue summary as plain text to the single messaging app fixed by
            // setPackage; when that app is not installed, ActivityNotFoundException is caught and
            // a toast shown.
            case R.id.share_issue:
                if(global.isNetworkAvailable()) {
                    Intent whatsAppIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    whatsAppIntent.setType("text/plain");
                    whatsAppIntent.setPackage("com.whatsapp");
                    whatsAppIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT, getIssueText());
                    try {
                        startActivity(whatsAppIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                         Toast.makeText(this,getResources().getString(R.string.whatsappnotinstalled),Toast.LENGTH_SHORT).show();
                     }

                    } else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

             return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the share text from what the header TextViews show right now, with a link whose query
     * carries the URL-encoded issueId. An empty assignee text is replaced by "UnAssigned"; the two
     * branches differ only in that line.
     */
    public String getIssueText() {
    String rep="";
        String id = null;
        try {
            id = URLEncoder.encode(issueId, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String ss="http://app.tracker.example/?issueId="+id;
        URL link = null;
        try {
            // If the URL were malformed, link would stay null and string concatenation would print
            // "null".
            link = new URL(ss);


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if(tvassignedto.getText().toString().isEmpty()) {
            rep=String.format(getResources().getString(R.string.issuename), Global.globalization("Issue")) + tvissuetitle.getText().toString() + System.getProperty("line.separator") +
                    String.format(getResources().getString(R.string.issueid), Global.globalization("Issue")) + tvissueid.getText().toString() + System.getProperty("line.separator") +
                    Global.globalization("location") + ":" + tvissueloc.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.issuedepartment) + tvissuedept.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.assignedto) + "UnAssigned" + System.getProperty("line.separator") +
                    getResources().getString(R.string.status) + tvstatus.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.duedate) + tvissueduedate.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.link) + link;

        } else {
            rep=String.format(getResources().getString(R.string.issuename), Global.globalization("Issue")) + tvissuetitle.getText().toString() + System.getProperty("line.separator") +
                    String.format(getResources().getString(R.string.issueid), Global.globalization("Issue")) + tvissueid.getText().toString() + System.getProperty("line.separator") +
                    Global.globalization("location") + ":" + tvissueloc.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.issuedepartment) + tvissuedept.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.assignedto) + tvassignedto.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.status) + tvstatus.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.duedate) + tvissueduedate.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.link) + link;
        }

    return rep;
     }


        /**
         * Opens the reassign dialog where the user picks a department and then, optionally, a
         * user. runStatusapi is passed on to loadChangeApi so a pending status change follows a
         * successful assignment.
         */
        public void reassignUser(final boolean runStatusapi){
        byId=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater=getLayoutInflater();
        final View dialogview = inflater.inflate(R.layout.dialog_assign_user, null);
        builder.setView(dialogview);
        builder.setCancelable(true);
        TextView dialogHeader = (TextView)dialogview.findViewById(R.id.dialogHeader);
        dialogHeader.setText(String.format(getResources().getString(R.string.reassign),Global.globalization("Issue")));
        dialogHeader.setTypeface(global.typefacebold);
        final LinearLayout ll_assigndept = (LinearLayout) dialogview.findViewById(R.id.assigndeptlayout);
        final LinearLayout ll_assignlic = (LinearLayout) dialogview.findViewById(R.id.assignliclayout);
        final ImageView im_assignlic = (ImageView)dialogview.findViewById(R.id.licimageView);
        final ImageView im_assigndept = (ImageView) dialogview.findViewById(R.id.deptimageView);

        final TextView tvdept = (TextView)dialogview.findViewById(R.id.tvdept);
        // The prompts replace the layout's default text only when the report had a department or
        // an assignee.
        if(deptobj!=null) {
            tvdept.setText(getResources().getString(R.string.SelectDept));
        }
        final TextView tvlicence = (TextView)dialogview.findViewById(R.id.tvlicence);
        if(assignedobj!=null)
            tvlicence.setText(getResources().getString(R.string.selectuser));

        SharedPreferences loginPrefs = getSharedPreferences("LoginPrefs", 0);
        // Users whose login usertype is "true" can change only the department; the user picker is
        // hidden.
        if(loginPrefs.getString("usertype","nil").equals("true"))
            ll_assignlic.setVisibility(View.GONE);

        TextView tvsubmit = (TextView)dialogview.findViewById(R.id.submit);
        final AlertDialog dialog = builder.create();

        ll_assigndept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDepartment(tvdept, tvlicence,ll_assigndept,im_assigndept, ll_assignlic,im_assignlic);
            }
        });
        ll_assignlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user list needs a department id, but one loaded with the report is enough,
                // even before the user picks a department in this dialog.
                if(departmentId!=null && departmentId.length()>0)
                    assignlicence(tvlicence,ll_assignlic,im_assignlic);
                else
                Toast.makeText(getApplicationContext(),String.format(getResources().getString(R.string.pleaseselectadepttoassignuser),Global.globalization("department")),Toast.LENGTH_SHORT).show();
            }
        });

        tvsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a department choice, and the "allusers" choice also needs a picked
                // user. A "normal" department with no user sends no assignedTo, because
                // changeDepartment has reset licenceId to null.
                if(deptselected.equals("no")){
                    Toast.makeText(getApplicationContext(),String.format(getResources().getString(R.string.pleaseselectadepttoassignuser),Global.globalization("department")),Toast.LENGTH_SHORT).show();
                } else if(deptselected.equals("allusers") && userselected.equals("no")){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.PleaseselectUser),Toast.LENGTH_SHORT).show();
                }else {
                    dialog.dismiss();
                   final JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("siteId",Global.siteidforIssueconversation);
                        jsonParams.put("apiKey",global.getApikey());
                        jsonParams.put("departmentId",departmentId);
                        jsonParams.put("issueId", issueId);
                        if(licenceId!=null) {
                            jsonParams.put("assignedTo", licenceId);
                            jsonParams.put("assignedName", assignLicname);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The choice flags are reset before the request, so the next dialog starts at
                    // "no" whatever the server answers.
                    deptselected="no";
                    userselected="no";
                    loadChangeApi(jsonParams,Global.formatLink(Global.assignIssue),
                            getResources().getString(R.string.reassignuserpleasewait),runStatusapi,
                            getResources().getString(R.string.errorinreassigninguser));
                }
            }
        });

        dialog.show();

    }


    /**
     * Lists users in a dialog: every user of the current site for the "allusers" choice, otherwise
     * only the chosen department's users. The current assignee is marked, and a pick sets
     * licenceId, assignLicname and userselected.
     */
    public void assignlicence(final TextView tvlicence, final LinearLayout ll_assignlic, final ImageView im_assignlic){

        final ArrayList<Users> userlicenceList = new ArrayList<>();
        String assignloc=global.appPref.getString(departmentId,"1");
        ArrayList<HashMap<String, String>> users=new ArrayList<>();
        // Both queries take global.getSiteId(), the app's current site, not
        // Global.siteidforIssueconversation.
        if(deptselected.equals("allusers"))
            users=global.trakdDB.getUsersWithSiteId(global.getSiteId());
        else
            users=global.trakdDB.getUsersWithSiteIdDeptId(global.getSiteId(),departmentId);

         try{
                        if(users.size()>0) {

                            if(users.size()>0){
                                Users u;
                                for(int k=0;k<users.size();k++){
                                    u = new Users();
                                    u.setuserName(users.get(k).get("name"));
                                    u.setuserid(users.get(k).get("userid"));
                                    if(assignedobj!=null) {
                                        // matches treats the user id as a regex when comparing it
                                        // with the assignee's id.
                                        if (assignedobj.optString("_id").matches(users.get(k).get("userid")))
                                            u.setCurrentuser("yes");
                                        else
                                            u.setCurrentuser("no");
                                    } else
                                        u.setCurrentuser("no");
                                    userlicenceList.add(u);

                                }
                                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                                final LayoutInflater inflater=getLayoutInflater();
                                View dialogview1=inflater.inflate(R.layout.dialog_list_names, null);
                                ab.setView(dialogview1);
                                ab.setCancelable(true);
                                TextView dialogHeader1 = (TextView)dialogview1.findViewById(R.id.dialogHeader);
                                dialogHeader1.setText("Assign User");
                                dialogHeader1.setTypeface(global.typefacebold);
                                ListView lv = (ListView) dialogview1.findViewById(R.id.dialogList);
                                lv.setAdapter(new UserListAdapter(IssueConversation.this,userlicenceList));
                                final AlertDialog usersList = ab.create();
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        usersList.dismiss();
                                        tvlicence.setText(userlicenceList.get(position).getuserName());
                                        licenceId=userlicenceList.get(position).getuserid();
                                        assignLicname=userlicenceList.get(position).getuserName();
                                        tvlicence.setTextColor(getResources().getColor(R.color.white));
                                        ll_assignlic.setBackgroundColor(getResources().getColor(R.color.selorange));
                                        im_assignlic.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                                        userselected="yes";
                                    }
                                });
                                usersList.show();
                            }

                        }
                        else
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.usersnotfound),Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
}


      /**
       * Cancels the stored reminder alarm for the issue when a notification id exists, then
       * deletes the stored row. The delete runs even when the id is null, passing the text "null",
       * and any error is ignored.
       */
      public void cancelAnddDeleteNotificationAlrm(String issueid){

          String notificationid=global.trakdDB.getIssueNotificationid(issueid);
          if(notificationid!=null && !notificationid.isEmpty())
              cancelIssueNotificationAlarm(notificationid);

          try {
              global.trakdDB.deleteIssueNotification(""+notificationid);
          }catch (Exception e){

          }
     }


    /**
     * Rebuilds a PendingIntent with the same target class and request code as the one scheduled in
     * sendIssueEscalationNotification; extras do not count when PendingIntents are matched, so
     * this one matches and cancelling it stops the alarm. A non-numeric id throws
     * NumberFormatException.
     */
    public void cancelIssueNotificationAlarm(String notificationid){

        Intent notificationIntent = new Intent(IssueConversation.this, ScheduleNotification.class);
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(notificationid));
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
        PendingIntent pi=PendingIntent.getBroadcast(IssueConversation.this, Integer.parseInt(notificationid), notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        pi.cancel();
        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pi);

    }


    /**
     * Lists the statuses the report allows. A null list asks for a refresh, an empty one reports
     * that no status is available, and a pick goes on to assignStatus with the status's id and its
     * preset comment.
     */
    public void changeStatus(){
            if(availStatus!=null){
                    if(availStatus.length()>0){
                        JSONObject obj = new JSONObject();
                        issueStatusList=new ArrayList<>();
                        IssueStatus issue;
                        for(int k=0;k<availStatus.length();k++){
                            obj=new JSONObject();
                            obj=availStatus.optJSONObject(k);
                            issue=new IssueStatus();
                            issue.setStatusId(obj.optString("statusId"));
                            issue.setstatusName(obj.optString("statusName"));
                            issue.setComment(obj.optString("comment"));
                            issueStatusList.add(issue);
                        }
                        AlertDialog.Builder ab = new AlertDialog.Builder(this);
                        final LayoutInflater inflater=getLayoutInflater();
                        final View dialogview1 = inflater.inflate(R.layout.dialog_list_names, null);
                        ab.setView(dialogview1);
                        ab.setCancelable(true);
                        TextView dialogHeader = (TextView)dialogview1.findViewById(R.id.dialogHeader);
                        dialogHeader.setText(getResources().getString(R.string.changestatus));
                        dialogHeader.setTypeface(global.typefacebold);
                        ListView lv1 = (ListView) dialogview1.findViewById(R.id.dialogList);
                        lv1.setAdapter(new StatusListAdapter(this,issueStatusList));
                        final AlertDialog statusListDialog = ab.create();
                        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                statusListDialog.dismiss();
                                if(global.isNetworkAvailable()) {
                                    String statusname = "" + issueStatusList.get(position).getstatusName();
                                    // Choosing status "3" cancels and deletes this issue's
                                    // reminder before the comment dialog opens.
                                    if(issueStatusList.get(position).getstatusid().equals("3"))
                                        cancelAnddDeleteNotificationAlrm(issueId);
                                    assignStatus(issueStatusList.get(position).getstatusid(), issueStatusList.get(position).getstatusComment());
                                } else
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                            }
                        });
                        statusListDialog.show();
                    }
                    else
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.nostatusavailable),Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.pleasedoarefresh),Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a free-text comment, then sends the status change. statusParams carries the preset
     * comment under "comment" and the typed text under "othercomment".
     */
    public void assignStatus(final String status, final String statusComment){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater=getLayoutInflater();
        final View dialogview = inflater.inflate(R.layout.dialog_comment, null);
        builder.setView(dialogview);
        final EditText reason = (EditText)dialogview.findViewById(R.id.comment);
        reason.setHint("Comment");
        TextView tvsubmit = (TextView)dialogview.findViewById(R.id.submit);
        tvsubmit.setBackgroundColor(Color.parseColor("#00A7E3"));
        tvsubmit.setText(getResources().getString(R.string.Submit));
        final AlertDialog statusDialog = builder.create();
        statusDialog.show();

        tvsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusDialog.dismiss();
                String comment = reason.getText().toString();

                statusParams = new JSONObject();
                try {
                statusParams.put("siteId",Global.siteidforIssueconversation);
                statusParams.put("apiKey",global.getApikey());
                statusParams.put("status", status);
                statusParams.put("issueId", issueId);
                statusParams.put("comment", statusComment);
                statusParams.put("othercomment",comment);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Statuses 2, 3, 4 and 5 cancel the issue's alarm through Global before the
                // request goes out.
                if(status.equals("3") || status.equals("2") || status.equals("4") || status.equals("5"))
                    global.cancelAndDeleteAlarm(issueId,IssueConversation.this);

                String url=null;
                if(isTicket)
                    url=Global.formatLink(Global.addTicketStatusLink);
                else
                    url=Global.formatLink(Global.changeStatus);

                // Status "1" on an issue opens reassignUser(true) instead of sending at once;
                // loadChangeApi then sends the kept statusParams after the assignment succeeds.
                // Tickets send status "1" directly.
                if(status.equals("1")){
                        if(isTicket){
                            loadChangeApi(statusParams,url, getResources().getString(R.string.changingstatus), false,
                                getResources().getString(R.string.errorinchangingstatus));
                        } else {
                            reassignUser(true);
                        }
                    } else {
                    loadChangeApi(statusParams,url,getResources().getString(R.string.changingstatus),false,
                            getResources().getString(R.string.errorinchangingstatus));
                   }
            }
        });
    }

    /**
     * Builds the department list for the reassign dialog from one of three sources, depending on
     * the login usertype and user id, and marks the issue's current department. A pick stores the
     * department and clears any picked user.
     */
    public void changeDepartment(final TextView name, final TextView tvlicence, final LinearLayout ll_assigndept,final ImageView im_assigndept,final LinearLayout ll_assignlic,final ImageView im_assignlic){
        final ArrayList<Department> departmentList = new ArrayList<Department>();

        if (global.loginPref.getString("usertype","nil").equals("true")) {
            // With usertype "true" the list comes from the user's permitted departments. A missing
            // userid defaults to "1" and, like a userid of "1", leaves the list empty.
            if (!global.loginPref.getString("userid", "1").matches("1")) {
            HashMap<String, String> map =global.trakdDB.getcurrentuserPerm(global.getSiteId());
            String deptArray=map.get("departments");

            JSONArray deptArr=null;
            try {
                deptArr = new JSONArray(deptArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
                    if(deptArr!=null && deptArr.length()>0) {

                        for(int i=0;i<deptArr.length();i++){
                            ArrayList<HashMap<String, String>> dept=null;
                            try {
                               dept = global.trakdDB.getDepartment(deptArr.getString(i));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A permitted id with no row in the local department table is
                            // skipped. get(0) takes the first match.
                            if (dept.isEmpty()) continue;
                            Department d = new Department();
                            d.setdeptid(dept.get(0).get("deptid"));
                            d.setdeptName(dept.get(0).get("deptname"));

                            if (deptobj != null) {
                                if (deptobj.optString("_id").matches(dept.get(0).get("deptid")))
                                    d.setCurrentdept("yes");
                                else
                                    d.setCurrentdept("no");

                            } else
                                d.setCurrentdept("no");

                            departmentList.add(d);
                        }
                    } else {
                        // When the permitted list is empty or unparsable, all departments except
                        // "786" are offered, filtered by allowedDepartments unless alldeptstrue is
                        // set.
                        ArrayList<HashMap<String, String>> deptartments = global.trakdDB.getAllDepartmentswithAllusers();
                        for(HashMap<String, String> dept:deptartments){
                            if(!dept.get("deptid").equals("786")) {
                                Department d = new Department();
                                d.setdeptid(dept.get("deptid"));
                                d.setdeptName(dept.get("deptname"));

                                if (deptobj != null) {
                                    if (deptobj.optString("_id").matches(dept.get("deptid")))
                                        d.setCurrentdept("yes");
                                    else
                                        d.setCurrentdept("no");

                                } else
                                    d.setCurrentdept("no");
                                if ((allowedDepartments != null
                                        && allowedDepartments.length() > 0
                                        && Global.containsDeptId(allowedDepartments, dept.get("deptid"))) || alldeptstrue)
                                    departmentList.add(d);
                            }
                        }
                    }
            }

        } else {
            // Other users always get the first row of getAllDepartmentswithAllusers as the first
            // entry. The rest are departments with at least one user on the site that pass the
            // allowed check and whose id is not "786".
            ArrayList<HashMap<String, String>> deptartments = global.trakdDB.getAllDepartmentswithAllusers();
            Department dept = new Department();
            dept.setdeptid(deptartments.get(0).get("deptid"));
            dept.setdeptName(deptartments.get(0).get("deptname"));
            dept.setIsComp(deptartments.get(0).get("isComp"));
            dept.setCurrentdept("no");
            departmentList.add(dept);
            for (HashMap<String, String> department : deptartments) {
                if (global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), department.get("deptid")) > 0) {
                    // Unlike the branch above, this check does not require a non-empty
                    // allowedDepartments; an empty array still rejects every id unless
                    // alldeptstrue is set.
                    if ((allowedDepartments != null
                            && Global.containsDeptId(allowedDepartments, department.get("deptid"))) || alldeptstrue) {
                        Department d=new Department();
                        d.setdeptid(department.get("deptid"));
                        d.setdeptName(department.get("deptname"));

                        if (!department.get("deptid").equals("786")) {
                            if(deptobj!=null) {
                                if (deptobj.optString("_id").matches(department.get("deptid")))
                                    d.setCurrentdept("yes");
                                else
                                    d.setCurrentdept("no");
                            } else
                                d.setCurrentdept("no");

                            departmentList.add(d);
                        }
                    }
                }
            }
        }

                    if (departmentList.size() > 0) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(this);
                        final LayoutInflater inflater=getLayoutInflater();
                        View dialogview=inflater.inflate(R.layout.dialog_list_names, null);
                        ab.setView(dialogview);
                        ab.setCancelable(true);
                        TextView dialogHeader = (TextView)dialogview.findViewById(R.id.dialogHeader);
                        dialogHeader.setText(String.format(getResources().getString(R.string
                                .reassignissuetodifferent),Global.globalization("Issue"),Global.globalization("department")));
                        dialogHeader.setTypeface(global.typefacebold);
                        ListView lv = (ListView) dialogview.findViewById(R.id.dialogList);
                        dialogHeader.setTypeface(global.typefacebold);
                        lv.setAdapter(new DeptListAdapter(IssueConversation.this,departmentList));
                        final AlertDialog departmentList1 = ab.create();

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                departmentList1.dismiss();
                                // Shows the picked department name in the reassign dialog.
                                name.setText(departmentList.get(position).getdeptName());

                                // The "786" entry keeps the issue's current department and
                                // switches the user list to all users on the site. deptobj supplies
                                // that department when it is set.
                                if(departmentList.get(position).getdeptid().equals("786")){
                                    if(deptobj!=null)
                                        departmentId=deptobj.optString("_id");
                                    deptselected="allusers";
                                }
                                else{
                                    departmentId=departmentList.get(position).getdeptid();
                                    deptselected="normal";
                                }
                                name.setTextColor(getResources().getColor(R.color.white));
                                ll_assigndept.setBackgroundColor(getResources().getColor(R.color.selorange));
                                im_assigndept.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));

                                // A new department invalidates any chosen user, so the user label,
                                // licenceId, assignLicname and the picker style go back to their
                                // unselected state.
                                tvlicence.setText(getResources().getString(R.string.assignuser));
                                licenceId=null;
                                tvlicence.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                                ll_assignlic.setBackground(getResources().getDrawable(R.drawable.blue_rectangle_border));
                                im_assignlic.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow_blue));

                                assignLicname=null;
                            }
                        });
                        departmentList1.show();
                    }
                    else
                  Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.nodeptsavail),Global.globalization("department")), Toast.LENGTH_SHORT).show();

    }


    /**
     * Lets the user pick a due date from today up to 12 months and 5 days ahead. Starting on day
     * 10 of month 4, the last allowed day is day 15 of month 4 a year later; onDateChanged snaps
     * any date outside that range back to the nearer bound.
     */
    public void dateDialog(){
    Calendar calendar1 = Calendar.getInstance();
    final int minY = calendar1.get(Calendar.YEAR);
    final int minM = calendar1.get(Calendar.MONTH);
    final int minD = calendar1.get(Calendar.DAY_OF_MONTH);
    final Calendar maxCal = (Calendar) calendar1.clone();
    maxCal.add(Calendar.MONTH, 12);
    maxCal.add(Calendar.DAY_OF_MONTH, 5);
    final int maxY = maxCal.get(Calendar.YEAR);
    final int maxM = maxCal.get(Calendar.MONTH);
    final int maxD = maxCal.get(Calendar.DAY_OF_MONTH);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final LayoutInflater inflater = getLayoutInflater();
    final View dialogview =inflater.inflate(R.layout.dialog_date, null);
    builder.setView(dialogview);
    builder.setTitle(getResources().getString(R.string.selectduedate));
    final DatePicker dp=(DatePicker)dialogview.findViewById(R.id.datePicker1);
    dp.init(minY, minM, minD, new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

            // The checks compare year, then month, then day against each bound, so only a date
            // outside the range is moved.
            if (year<minY)
                view.updateDate(minY, minM, minD);
            else if (monthOfYear<minM && year==minY)
                view.updateDate(minY, minM, minD);
            else if (dayOfMonth < minD && year==minY && monthOfYear==minM)
                view.updateDate(minY, minM, minD);
            else if(year > maxY || (monthOfYear> maxM && year==maxY))
                view.updateDate(maxY,maxM,maxD);
            else if (dayOfMonth > maxD && year==maxY && monthOfYear==maxM)
                view.updateDate(maxY, maxM, maxD);

        }

    });
    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int which) {
            int year=dp.getYear();
            int month=dp.getMonth();
            int day=dp.getDayOfMonth();
            Calendar calendar = Calendar.getInstance();
            // set(year, month, day) keeps the current time of day from getInstance; the date is
            // formatted with svtimeFormat2 and sent with withTime "false".
            calendar.set(year,month,day);
            SimpleDateFormat df = new SimpleDateFormat(Global.svtimeFormat2);
            String duedate = df.format(calendar.getTime());

                    if(global.isNetworkAvailable()){
                        JSONObject jsonParams = new JSONObject();
                        try {
                             jsonParams.put("siteId",Global.siteidforIssueconversation);
                             jsonParams.put("apiKey",global.getApikey());
                             jsonParams.put("issueId", issueId);
                            jsonParams.put("dueDate", duedate);
                            jsonParams.put("withTime", "false");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The local reminder is rescheduled before the request is sent, so it
                            // follows the chosen date even if the server rejects it.
                            changeIssueAlarmStatusChanged(issueId,duedate);
                            loadChangeApi(jsonParams,Global.formatLink(Global.changeDueDate),getResources().getString(R.string.changingduedate),false,
                                    getResources().getString(R.string.errorinchanging));
                    } else
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

            dialog.dismiss();
            }

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Cancels any stored reminder for the issue, then schedules a new one only when the logged-in
     * user id equals the assignee id in licenceId.
     */
    public void changeIssueAlarmStatusChanged(String issueid,String due){
        if(global.trakdDB.getIssueNotificationid(issueid)!=null)
            global.cancelAndDeleteAlarm(issueid,IssueConversation.this);

        if(global.loginPref.getString("userid","nil").equals(licenceId))
            sendIssueEscalationNotification(issueid,due);
    }

    /**
     * Schedules a daily repeating local notification one hour before the due time, opening this
     * screen for the issue when tapped. A due string that does not parse with the pattern below
     * schedules nothing.
     */
    private void sendIssueEscalationNotification(String issueid,String due) {
        String vendorsiteid = global.getSiteId();
        String issuename = tvissuetitle.getText().toString();

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            SimpleDateFormat smpdf = new SimpleDateFormat("yyyy-MM-dd HH:mm a");

            try {
                Date date = simpleDateFormat.parse(due);

                long mili = date.getTime();
                long cuMilisec = Global.getCurrTimeinMillisecs();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mili);
                // hrsmill is one hour before due. It is earlier than mili, so the second test
                // decides: nothing is scheduled once less than an hour is left.
                cal.add(Calendar.HOUR, -1);
                long hrsmill = cal.getTimeInMillis();

                if((cuMilisec<mili) && (cuMilisec<hrsmill)) {
            // Masking with 0xfffffff keeps the low 28 bits of the clock, giving a non-negative int
            // from 0 to 268435455 that serves as notification id and request code.
            int notifiId = (int) (System.currentTimeMillis() & 0xfffffff);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(IssueConversation.this)
                    .setContentTitle(issuename)
                    .setContentText("Your issue is due in one hour")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Your issue is due in one hour"))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannelBuilder(builder);
            }

            Intent intentNotificationData = new Intent(IssueConversation.this, IssueConversation.class);
            intentNotificationData.putExtra("issueId", issueid);
            intentNotificationData.putExtra("siteId", vendorsiteid);

            // The notification id doubles as request code, so each scheduled reminder gets its own
            // PendingIntent.
            PendingIntent contentIntent =PendingIntent.getActivity(IssueConversation.this, notifiId, intentNotificationData, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            Notification notificationCompat = builder.build();

            Intent notificationIntent = new Intent(this, ScheduleNotification.class);
            notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notifiId);
            notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, notificationCompat);

            int requestID = notifiId;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The id is stored for the issue so cancelIssueNotificationAlarm can rebuild the
            // matching PendingIntent later.
            global.trakdDB.insertIssueNotification(issueid,""+notifiId);

            /* Schedule the notification */
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device; the alarm first fires at the hour-before time and then
            // once a day.
            alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends a change request behind a modal dialog. On status "1" it either chains the saved
     * status change, when runStatusapi is set, or reloads the report and shows a toast. Any other
     * status shows errormsg, and a 401 clears local records.
     */
    public void loadChangeApi(final JSONObject jsonParams, String link,final String dialogmsg,final boolean runStatusapi,final String errormsg){
        global.loadDialog(this,false);
        global.changeDialog(dialogmsg);
        AsyncRequestHandler.getInstance().makeRequest(jsonParams,link,getApplicationContext(),new RequestListener(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {

                    if(result.optString("status").matches("1")){
                            if(runStatusapi) {
                                Toast.makeText(getApplicationContext(), result.optString("msg"), Toast.LENGTH_SHORT).show();
                                global.dismissAlertDialog();

                                // The chained call passes runStatusapi false, so its own success
                                // reloads the report. It always uses the issue status endpoint,
                                // matching reassignUser(true), which only non-ticket issues reach.
                                loadChangeApi(statusParams,Global.formatLink(Global.changeStatus), getResources().getString(R.string.changingstatus), false,
                                        getResources().getString(R.string.errorinchangingstatus));
                            }
                            else {
                                global.dismissAlertDialog();
                                loadIssueApi();

                                // A server message containing "Status" is replaced by the
                                // localized status-changed text; other messages are shown as sent.
                                if(result.optString("msg").contains("Status"))
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.statushasbeenchanged),Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getApplicationContext(), result.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                    } else {
                        global.dismissAlertDialog();
                        Toast.makeText(getApplicationContext(),errormsg,Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                if(statusCode==401) {
                    global.addAnalytics("Logout", getApplicationContext(),  "401 Unauthorized Credentials loadChangeApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else {
                    global.dismissAlertDialog();
                    try {
                        Snackbar snackbar=Snackbar.make(rlconvwindow,getResources().getString(R.string.errorincontactingserver),Snackbar.LENGTH_LONG);
                        TextView tv =(TextView)snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Zooms an image from the thumbnail in thumbView to fill the container. Start and end
     * rectangles are put in the container's coordinates, and the start box is widened to the
     * container's aspect ratio so scaling keeps the image undistorted.
     */
    public void zoomImageFromThumb(String imageurl,String source) {

        backPressedFlag=true;
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);
        expim = new ImageView(this);
        expim.setCropToPadding(false);
        expim.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        expim.setLayoutParams(relativeParams);
        expim.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A new ImageView is added on each call; closingAnimation removes it from its parent when
        // it finishes.
        layout.addView(expim);


        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        if(source.equals("online"))
            Picasso.with(this).load(imageurl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    expim.setImageBitmap(bitmap);


                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        else {
            File file = new File(imageurl);
            Picasso.with(this).load(file).fit().into(expim);
        }
        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;

        // A container of 1000x2000 (ratio 0.5) and a thumb of 100x100 (ratio 1) take the else
        // branch: startScale 0.1, startHeight 200, deltaHeight 50, so the start box grows to
        // 100x200 and matches the container's ratio.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {

            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        expim.setVisibility(View.VISIBLE);
        expim.setPivotX(50);
        expim.setPivotY(50);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expim, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(expim, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(expim, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expim, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // The set is stored after starting, so a later zoom or close can cancel it; both listeners
        // clear the field when it ends.
        mCurrentAnimator = set;
        // Kept so closingAnimation can scale back to the same factor.
        startScaleFinal = startScale;
        expim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closingAnimation();
            }
        });

    }

    /**
     * Animates the zoomed view from where it is back to the thumbnail's rectangle and scale. When
     * it ends, or is cancelled, the thumbnail is made opaque and the zoomed view is hidden and
     * removed. backPressedFlag clears as soon as the animation starts.
     */
    private void closingAnimation() {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }


        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expim, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;

                try{
                    ((ViewGroup) expim.getParent()).removeView(expim);
                }catch (Exception e){
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;


                    ((ViewGroup) expim.getParent()).removeView(expim);

            }
        });
        set.start();
        mCurrentAnimator = set;
        backPressedFlag=false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. On levels above 5, a first back press is
        // sent to onBackPressed and consumed; repeats and other keys get the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes the most specific state first, but a screen opened from a notification always
     * leaves at once. Usertype "true" there goes to DashboardIssuer in a fresh task. Otherwise the
     * detail panel closes, then the image panel, then the screen, returning to the issue list when
     * no lastScreen was given.
     */
    @Override
    public void onBackPressed() {
            if (fromnotifications){
                if(global.loginPref.getString("usertype","nil").equals("true")) {
                    finish();
                    Intent in = new Intent(this, DashboardIssuer.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                } else {
                finish();
                }
            } else
            if(issuedetailpage){
                ivclosebtn.setVisibility(View.GONE);
                ivclose.setVisibility(View.VISIBLE);
                ivclose.setText(String.format(getResources().getString(R.string.viewissue),Global.globalization("Issue")));
                ivclose.setTextColor(getResources().getColor(R.color.white));
                ivclose.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bluefilled_curve_white));
                rl_converselayout.setVisibility(View.VISIBLE);
                ll_sendcommentlayout.setVisibility(View.VISIBLE);
                layers.setVisibility(View.GONE);
                issuedetailpage=false;
            } else
            if(backPressedFlag){
                imagelayout.setVisibility(View.GONE);
                chatlayoutissues.setVisibility(View.VISIBLE);
                backPressedFlag=false;
            } else
                if(lastScreen!=null){
                finish();
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
                } else {
                    finish();
                    Intent in = new Intent(this, IssuesListActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.ltor, R.anim.rtol);
                }
    }


        /**
         * Asks before switching to the issue's site; the dialog cannot be dismissed without a
         * choice. OK stores the site under "Site" in LoginPrefs and loads its settings on a worker
         * thread behind a progress dialog; Cancel leaves for NewDashboard.
         */
        public void ChangeDialog(final String siteid){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),Global.globalization("issues")));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginprefs = getSharedPreferences("LoginPrefs", 0);
                            loginprefs.edit().putString("Site", siteid).commit();
                            dialog.dismiss();
                            loadDialog(IssueConversation.this,false);
                              new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            changeAppSettings(siteid);
                                        }
                                    }).start();

                        }
                    });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    Intent intent = new Intent(IssueConversation.this, NewDashboard.class);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });

            AlertDialog dialog2 = builder.create();
            dialog2.show();
        }

    /**
     * Shows the site-settings progress dialog kept in loaddialog, which dismissAlertDialog closes.
     */
    public void loadDialog(Activity c,Boolean cancel){

        loaddialog = new ProgressDialog(c, ProgressDialog.THEME_HOLO_LIGHT);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(cancel);
        loaddialog.setMessage("Loading Site Settings...");
        loaddialog.show();

    }

    /**
     * Runs on the worker thread started by ChangeDialog. It parses the stored "response" settings
     * and passes them to LoadSettings; missing or unparsable settings, such as the empty default,
     * skip straight to finishSettingsLoad.
     */
    void changeAppSettings(String siteId){

        String sitesettingsArray=null;
        try {
            sitesettingsArray = global.appPref.getString("response","");
            JSONObject object = new JSONObject(sitesettingsArray);
            LoadSettings(siteId,object);
        }catch (JSONException e) {
            e.printStackTrace();
            finishSettingsLoad();
        } catch (NullPointerException e) {
            finishSettingsLoad();
        }

    }

    /**
     * Moves back to the UI thread before touching views, then closes the progress dialog and loads
     * the issue with the site already recorded.
     */
    private void finishSettingsLoad(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();
                loadIssues();
            }
        });
    }

    /**
     * Closes the site-settings progress dialog if one was shown; an error while dismissing is only
     * logged.
     */
    public void dismissAlertDialog(){
        try {
            if (loaddialog != null) {
                loaddialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sets "firstlogin" to "true", then has SettingsLoader apply the settings for the site. Only a
     * true result leads here to closing the dialog and loading the issue, on the UI thread.
     */
    public void LoadSettings(String siteid,JSONObject AppSettings){
        global.appPref.edit().putString("firstlogin", "true").commit();
        SettingsLoader loadsettings=new SettingsLoader();
        boolean settingsloaded=loadsettings.processAppSettings(siteid, IssueConversation.this, AppSettings, true,"Issueconversation");
            if(settingsloaded){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAlertDialog();
                        loadIssues();

                    }
                });
            }
        }

        /**
         * Receives live issue messages. Broadcasts without a "body" are ignored. A "chat"
         * broadcast with a link becomes an image or document comment; without a link, four
         * notification types reload the whole report and any other type becomes a text comment.
         * Exceptions, such as a missing issuedatatype, are only logged.
         */
        public class Issuechat extends BroadcastReceiver {
        /**
         * The sender must broadcast this exact action; onResume's filter also requires the default
         * category.
         */
        public static final String PROCESS_RESPONSE_ISSUE = "com.intent.action.PROCESS_ISSUE_CHAT";

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            try {
                if (bundle != null) {
                    if(bundle.getString("body")!=null){
                        if(bundle.getString("issuedatatype").matches("chat")){

                        if (bundle.getString("link") != null && !(bundle.getString("link").isEmpty())) {
                            Comment coment = new Comment();
                            // The image test here and the document suffix below follow the same
                            // rules as loadComments, so live and loaded attachments look alike.
                            if (getMimeTypenew(bundle.getString("link")).contains("png") || getMimeTypenew(bundle.getString("link")).contains("jpg") || getMimeTypenew(bundle.getString("link")).contains("jpeg")) {
                                coment.setType("img");
                                coment.setImgurl(bundle.getString("link"));

                            } else {
                            Uri parsedUri = Uri.parse(bundle.getString("link"));
                            String scheme = parsedUri.getScheme();
                            String authority = parsedUri.getAuthority();
                            String path = parsedUri.getPath();
                            String mimetype = getMimeTypenew(path);
                            coment.setMimetype(mimetype);

                                String imgurl=bundle.getString("link")+"&appVersion="+getVersionName();
                            coment.setType("doc");
                            coment.setImgurl(imgurl);
                            }
                            coment.setUserType("user");
                            // The time is converted from the server's format for display, while
                            // the grouping date comes from the device clock, not from the message.
                            coment.settime(Global.convertTimeFormat(bundle.getString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                            coment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
                            // The sender's display name is looked up from its id through
                            // Global.getUsernameFromUsermap.
                            String name = Global.getUsernameFromUsermap(bundle.getString("senderid"));
                            coment.setName(name);
                            updateCommentAdapter(coment);
                        } else {

                                // Status, assignment, acceptance and due-date events change the
                                // header, so the whole report is reloaded instead of a row being
                                // appended.
                                if(bundle.getString("notificationtype").equals("change-status")
                                        || bundle.getString("notificationtype").equals("assignIssue")
                                        || bundle.getString("notificationtype").equals("accept-issue")
                                        ||  bundle.getString("notificationtype").equals("change-due-date")
                                 )
                                    loadIssues();
                                else {
                                Comment coment = new Comment();
                                String name = Global.getUsernameFromUsermap(bundle.getString("senderid"));
                                coment.setName(name);
                                coment.settime(Global.convertTimeFormat(bundle.getString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                                coment.setComment(bundle.getString("body"));
                                coment.setType("string");
                                coment.setUserType("user");
                                coment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
                                updateCommentAdapter(coment);
                                }

                        }
                    }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
