/*
 * Builds the side drawer menu that sends the user to the app's screens, and handles logout.
 * onCreateView inflates the layout, fills the header from the "LoginPrefs" preferences and calls
 * LoadMenuItems. LoadMenuItems finds each menu row, hides rows by user type, enabled modules and
 * site count, and attaches one shared click listener. That listener stores the tapped row's index
 * under "selectedsite", checks that a site is chosen where the screen needs one, and starts the
 * matching activity, usually clearing the task. Logout checks the local database for unsynced data
 * and asks for confirmation if any is found. It then calls the logout API, and the local records
 * are cleared on a background thread whether the server answers with success or failure.
 */
package com.velranex.trackd.Menu;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mxn.soul.flowingdrawer_core.MenuFragment;
import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Gallery.GalleryList.GalleryMain;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Extends the drawer library's MenuFragment, whose setupReveal wraps the inflated view and whose
 * open and close callbacks must be overridden.
 */
public class NewMenuFragment extends MenuFragment {
    Button btnLogout;
    Global global;
    /**
     * loginPref and loginprefs both open the "LoginPrefs" file, and mode 0 is the value of
     * MODE_PRIVATE, so they read and write the same data. The click handler writes "selectedsite"
     * through loginPref, and LoadMenuItems reads it back through loginprefs.
     */
    SharedPreferences loginPref;
    private TextView tv_version,tv_lastSync,tv_menuHead,tvname;
    LinearLayout menulist;
    TextView tvselectsite,tvdash,tvchecklist,tvgallery,tvmsgs,tvissues,
            tvbyid,tvbeat,tvdocs,tvpin,tvsupport;
    ImageView ivsite,ivdash,ivchecklist,ivgallery,ivmsgs,ivissues,ivid,ivbeat,ivdocs,ivchangepin,ivsupport;
    RelativeLayout laysite,laydash,laychecklist,laygallery,laymsgs,
            layissues,laybyid,laybeat,laydocuments,laypin,laysupport;
    private ImageView ivMenuUserProfilePhoto;
    SharedPreferences loginprefs;
    /**
     * Kept as a field so the OK and Cancel listeners created inside the click handler can dismiss
     * the get-by-ID dialog they belong to.
     */
    Dialog dialog;
   /**
    * Maps each "selectedsite" index, 0 to 10, to its menu row, in the same order the click handler
    * stores them, so LoadMenuItems can turn a stored index back into a row.
    */
   HashMap<Integer,RelativeLayout> map=new HashMap<Integer, RelativeLayout>();
    /**
     * Drawer callbacks required by the base class; the menu does no work when the drawer opens or
     * closes.
     */
    @Override
    public void onOpenMenu() {
    }

    @Override
    public void onCloseMenu() {


    }
    //Thread to delete all records after logout
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread started after the logout request ends. It calls Global's
            // record deletion with the application context, not the fragment's own
            // deleteAllRecords. It calls getActivity() from that thread, so the fragment must
            // still be attached when it runs.
            global.deleteAllRecords(getActivity().getApplicationContext());
        }
    });

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
        // Nothing is set up here; views, preferences and the Global helper are all bound in
        // onCreateView.
        super.onCreate(savedInstanceState);

      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the base class's setupReveal wraps
        // this view and that wrapper is what gets returned.
        View view = inflater.inflate(R.layout.fd_fragment_menu, container,
                false);
        tv_version=(TextView)view.findViewById(R.id.version);
        tv_lastSync=(TextView)view.findViewById(R.id.lastSync);
        btnLogout=(Button)view.findViewById(R.id.logoutbtn);
        menulist=(LinearLayout)view.findViewById(R.id.menulist);
        // This Global instance, bound to the current activity, supplies the typefaces, dialogs,
        // analytics and site lookups used across the fragment, so it must exist before
        // LoadMenuItems runs.
        global=new Global(getActivity());
        loginPref = getActivity().getSharedPreferences("LoginPrefs", 0);
        // The light font comes from the app's assets and is applied only to the version and
        // last-sync labels; the other labels use Global's bold or normal typefaces.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "FaktSoftPro-Light.ttf");
        tv_version.setTypeface(typeface);
        tv_lastSync.setTypeface(typeface);
        tv_menuHead=(TextView) view.findViewById(R.id.tvmenuhead);
        tvname=(TextView) view.findViewById(R.id.tvname);
        tvname.setTypeface(global.typefacebold);
        final LinearLayout username=(LinearLayout)view.findViewById(R.id.username);
        // Reads the static Global.loginPref. A missing or empty "sitename" puts a single space in
        // the header instead of the site name.
        if (Global.loginPref.getString("sitename","").isEmpty())
            tv_menuHead.setText(" ");
        else
        {
            tv_menuHead.setText(Global.loginPref.getString("sitename",""));
        }
        tv_menuHead.setTypeface(global.typefacebold);
        loginprefs = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // The user's name falls back to an empty string when "name" was never stored.
        tvname.setText(loginprefs.getString("name",""));

        // Must come after global and loginprefs are assigned, because LoadMenuItems takes
        // typefaces from global and reads "usertype" and "selectedsite" from loginprefs.
        LoadMenuItems();
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForLogout();
            }
        });
        // The base class's setupReveal builds the view the drawer actually shows, so its result is
        // returned instead of the raw inflated layout.
        return setupReveal(view);
    }
    /**
     * Method to check if user have all the data synced before logout.
     */
    public void checkForLogout() {
        // Any exception from the database queries or the dialog setup is caught at the end and
        // only printed, and the user stays on the menu.
        try {
            // Shows the progress dialog with the logging-out text. It stays up through the logout
            // request unless unsynced data is found, in which case it is dismissed before the
            // confirmation appears.
            global.loadDialog(getActivity(), false);
            global.changeDialog(getResources().getString(R.string.Loggingout));
            // Seven pending-upload queries follow: shift data, tracking data, media, issues,
            // offline reports, comments and issue comments. A non-empty list means that data has
            // not reached the server yet.
            ArrayList<HashMap<String, String>> shiftlist = Global.trakdDB.getShiftData();
            ArrayList<HashMap<String, String>> updatelist = Global.trakdDB.getUserTrackdata();
            ArrayList<String> uploadMedia = Global.trakdDB.getMedia();
            ArrayList<HashMap<String, String>> issuedata = Global.trakdDB.getIssueData();
            ArrayList<HashMap<String, String>> reportdata = Global.trakdDB.getreportDataOffline();
            ArrayList<HashMap<String, String>> uploadcomment = Global.trakdDB.getcomment();
            ArrayList<HashMap<String, String>> uploadissuecomment = Global.trakdDB.getissuecomment();
            Global.trakdDB.getIssueRead();

            // Example: with zero rows in all seven lists, logout goes straight through, tagged
            // "Manual Logout". A single queued issue comment sends the user to the confirmation
            // dialog instead.
            if (shiftlist.isEmpty() && updatelist.isEmpty() && uploadMedia.isEmpty() && issuedata.isEmpty()
                    && reportdata.isEmpty() && uploadcomment.isEmpty() && uploadissuecomment.isEmpty()) {
                logoutApi("Manual Logout");
            } else {
                // The progress dialog is closed before asking, so only the confirmation is on
                // screen. If the user confirms, logoutApi runs without reopening it.
                global.dismissAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your offline data is not yet synced. Please connect to good Internet. If logged out all unsynced submitted checklists, issues will be lost. Do you want to proceed?")
                        .setCancelable(true)
                        .setPositiveButton("Yes, Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // Confirming logs out with a different analytics tag, which
                                // records that unsynced data was discarded.
                                logoutApi("Manual Logout With Unsynched Data");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // Cancelling keeps the session and every pending record; nothing
                                // is deleted.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getVersionName() {
        String versionName = null;
        // Reads versionName from the installed package. It returns null when the lookup fails, and
        // the result feeds the "v" label in onResume and the support ticket tag.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Method to make Call to Logout API
     */
    public void logoutApi(final String msg) {
        // With no network available, the logout analytics event is recorded right away, before the
        // request is attempted.
        if (!global.isNetworkAvailable()) {
            global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");
        }
        // The request body carries only the API key taken from Global.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("jsonparams", jsonParams + "");
        // Global.formatLink turns the Global.logout path into the full request URL. Exactly one of
        // the listener's two callbacks runs when the request completes.
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.logout), getActivity(), new RequestListener() {

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject result) {
                global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");
                // Both success and failure end by clearing local data, so the device is logged out
                // even when the server cannot be reached.
                thread.start();
            }

            @Override
            public void onFailure(int status, Header[] headers, JSONObject error) {
                try {
                    global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");
                    // Here the thread field is used as the Runnable of a fresh Thread, so the same
                    // deletion code runs as on success.
                    new Thread(thread).start();
                    // The toast tells the user the server call failed, while the local logout
                    // still goes ahead.
                    Toast.makeText(getActivity(), "Error in contacting server", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a sync finished elsewhere shows up the next time the menu
        // is resumed. When "lastSync" was never stored, the "not yet synced" resource string is
        // shown after the label.
        tv_lastSync.setText(getResources().getString(R.string.lastsynced) + loginPref.getString("lastSync", getResources().getString(R.string.notyetsynced)));
        // Prefixed with "v". The value comes from getVersionName, which returns null if the
        // package lookup fails.
        tv_version.setText("v" + getVersionName());

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     Method to delete all records from storage
     */
    public void deleteAllRecords(Context context) {
        // Each group of alarm cancellations has its own try block, so a failure in one set does
        // not stop the remaining cleanup.
        try {
            // A schedule reminder alarm is cancelled by rebuilding a matching PendingIntent, with
            // the same receiver class and the stored "notifyId" as request code. Android matches
            // PendingIntents by request code and intent target, not by extras, so
            // FLAG_UPDATE_CURRENT returns the existing one. That PendingIntent is then cancelled
            // both directly and in AlarmManager.
            ArrayList<HashMap<String, String>> scheduleNotifyIds = Global.trakdDB.getAllNotifyIdsSchedules();
            if (!scheduleNotifyIds.isEmpty()) {
                for (HashMap<String, String> notify : scheduleNotifyIds) {
                    Intent intent = new Intent(getActivity(), ScheduleNotification.class);
                    // parseInt throws on a missing or non-numeric id, and the catch below then
                    // skips every remaining schedule alarm in the list. Example: ids "12", "x",
                    // "14" cancel only alarm 12.
                    intent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(notify.get("notifyId")));
                    intent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(notify.get("notifyId")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.cancel();
                    ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // Issue notification alarms are cancelled the same way, keyed by "notificationId"
                // and aimed at the same ScheduleNotification receiver.
                ArrayList<HashMap<String, String>> issueNotifyIds = Global.trakdDB.getAllIssueNotifyIds();
                if (!issueNotifyIds.isEmpty()) {
                    for (HashMap<String, String> notify : issueNotifyIds) {
                        Intent intent = new Intent(getActivity(), ScheduleNotification.class);
                        intent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(notify.get("notificationId")));
                        intent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(notify.get("notificationId")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingIntent.cancel();
                        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reference pictures are kept in a subfolder of the app's external Pictures directory,
            // named by the refPics string resource.
            String refPicsPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + context.getString(R.string.refPics);
            // listFiles returns null when the folder does not exist, so the null check covers
            // users who never stored a reference picture. Only direct children are deleted, and
            // File.delete does not remove a subfolder that still has contents.
            File[] files = new File(refPicsPath).listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    new File(files[i].getAbsolutePath()).delete();
                }
            }

            try {
                // The request code has to match the one the alarm was scheduled with, because that
                // is how the PendingIntent is found again. SHIFT_START_REQUEST is only the fallback
                // when "startShiftNotify" was never stored.
                int startShiftId = Global.shiftPref.getInt("startShiftNotify", Global.SHIFT_START_REQUEST);
                Intent intent = new Intent(getActivity(), shiftNotification.class);
                // Android ignores extras when it matches PendingIntents, so the request code and
                // the receiver class are what select the alarm to cancel.
                intent.putExtra(shiftNotification.NOTIFICATION_ID, "454");
                intent.putExtra(shiftNotification.NOTIFICATION, "notify");
                intent.putExtra(shiftNotification.SHIFTTYPE, "statshiftnotify");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), startShiftId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent.cancel();
                ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Same lookup as the start alarm. SHIFT_STOP_REQUEST is the fallback when
                // "stopShiftNotify" was never stored.
                int stopShiftId = Global.shiftPref.getInt("stopShiftNotify", Global.SHIFT_STOP_REQUEST);
                Intent intent = new Intent(getActivity(), shiftNotification.class);
                intent.putExtra(shiftNotification.NOTIFICATION_ID, "454");
                intent.putExtra(shiftNotification.NOTIFICATION, "notify");
                intent.putExtra(shiftNotification.SHIFTTYPE, "stopshiftnotify");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), stopShiftId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent.cancel();
                ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Database tables are emptied before any preferences. If one of these deletes throws,
            // the catch below runs, and the preferences, including the API key, are left
            // unchanged.
            Global.trakdDB.deleteAllSchedules();
            Global.trakdDB.deleteAllLocations();
            Global.trakdDB.deleteAllDepartment();
            Global.trakdDB.deleteAllRefImage();
            Global.trakdDB.deleteAllUserTrackData();
            Global.trakdDB.deleteAllOnlineSynchedData();
            Global.trakdDB.deleteSlots();
            Global.trakdDB.deleteserversubmittedreportsnew();
            Global.trakdDB.deleteAllcomment();
            Global.trakdDB.deleteAllIssuecomment();
            Global.trakdDB.deleteAllissueData();
            Global.trakdDB.deleteAllIssueNotifications();
            Global.trakdDB.deleteresponses();
            Global.trakdDB.deletemessages();
            Global.trakdDB.deleteAllMsgusers();
            Global.trakdDB.deleteAllPermsCurrentUser();
            Global.trakdDB.deleteLargeMedia();
            Global.trakdDB.deleteAllSites();
            Global.trakdDB.deleteAllreporttypes();
            Global.trakdDB.deleteAllUsers();
            Global.trakdDB.deleteSiteGroups();
            Global.trakdDB.deleteMultisitedata();
            // commit writes synchronously, so each preferences file is already empty on disk when
            // the login screen starts.
            Global.appPref.edit().clear().commit();
            Global.trakingPref.edit().clear().commit();
            // Clears this fragment's login file, which also holds the "selectedsite", "Site" and
            // "lastSync" values read elsewhere in this class.
            loginPref.edit().clear().commit();
            Global.shiftPref.edit().clear().commit();
            Global.modulePrefs.edit().clear().commit();
            Global.deleteReportIds();
            // Department filter settings live in their own preferences file, so they need a
            // separate clear.
            getActivity().getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit().clear().commit();
            // Must come after the clear of the same file, or the clear would wipe it. Afterwards
            // the stored API key reads "no" instead of being absent.
            loginPref.edit().putString("apikey", "no").commit();
            global.dismissAlertDialog();
            // Global chooses which login activity to open. NEW_TASK with CLEAR_TASK removes every
            // existing activity, so Back cannot return to logged-in screens, and NEW_TASK also
            // lets the start work from a non-activity context.
            Intent intent = Global.startLoginActivityAccordingly(getActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Closes the progress dialog on failure so it does not stay over the screen once the
            // cleanup is abandoned.
            global.dismissAlertDialog();
            e.printStackTrace();
        }
    }

    /**
     * A site counts as selected only when "Site" is stored with a value other than "no". The
     * default "no" makes a missing key read as not selected.
     */
    private boolean CheckSiteSelected() {

        if (loginPref.getString("Site", "no").equals("no"))
            return false;
        else
            return true;
    }

    /**
     * Must run after menulist is bound in onCreateView, since every row, label and icon is looked
     * up inside it.
     */
    void LoadMenuItems() {

        tvselectsite = (TextView) menulist.findViewById(R.id.tvselectsite);
        tvdash = (TextView) menulist.findViewById(R.id.tvdash);
        tvchecklist = (TextView) menulist.findViewById(R.id.tvchecklist);
        tvgallery = (TextView) menulist.findViewById(R.id.tvgallery);
        tvmsgs = (TextView) menulist.findViewById(R.id.tvmsgs);
        tvissues = (TextView) menulist.findViewById(R.id.tvissues);
        tvbyid = (TextView) menulist.findViewById(R.id.tvbyid);
        tvbeat = (TextView) menulist.findViewById(R.id.tvbeat);
        tvdocs = (TextView) menulist.findViewById(R.id.tvdocs);
        tvpin = (TextView) menulist.findViewById(R.id.tvpin);
        tvsupport = (TextView) menulist.findViewById(R.id.tvsupport);


        laysite = (RelativeLayout) menulist.findViewById(R.id.laysite);
        laydash = (RelativeLayout) menulist.findViewById(R.id.laydash);
        laychecklist = (RelativeLayout) menulist.findViewById(R.id.laychecklist);
        laygallery = (RelativeLayout) menulist.findViewById(R.id.laygallery);
        laymsgs = (RelativeLayout) menulist.findViewById(R.id.laymsgs);
        layissues = (RelativeLayout) menulist.findViewById(R.id.layissues);
        laybyid = (RelativeLayout) menulist.findViewById(R.id.laybyid);
        laybeat = (RelativeLayout) menulist.findViewById(R.id.laybeat);
        laydocuments = (RelativeLayout) menulist.findViewById(R.id.laydocuments);
        laypin = (RelativeLayout) menulist.findViewById(R.id.laypin);
        laysupport = (RelativeLayout) menulist.findViewById(R.id.laysupport);


        ivsite = (ImageView) menulist.findViewById(R.id.ivsite);
        ivdash = (ImageView) menulist.findViewById(R.id.ivdash);
        ivchecklist = (ImageView) menulist.findViewById(R.id.ivchecklist);
        ivgallery = (ImageView) menulist.findViewById(R.id.ivgallery);
        ivmsgs = (ImageView) menulist.findViewById(R.id.ivmsgs);
        ivissues = (ImageView) menulist.findViewById(R.id.ivissues);
        ivid = (ImageView) menulist.findViewById(R.id.ivid);
        ivdocs = (ImageView) menulist.findViewById(R.id.ivdocs);
        ivbeat = (ImageView) menulist.findViewById(R.id.ivbeat);
        ivchangepin = (ImageView) menulist.findViewById(R.id.ivchangepin);
        ivsupport = (ImageView) menulist.findViewById(R.id.ivsupport);

        tvselectsite.setTypeface(global.typefacenormal);
        tvdash.setTypeface(global.typefacenormal);
        tvchecklist.setTypeface(global.typefacenormal);
        tvgallery.setTypeface(global.typefacenormal);
        tvmsgs.setTypeface(global.typefacenormal);
        tvissues.setTypeface(global.typefacenormal);
        tvbyid.setTypeface(global.typefacenormal);
        tvbeat.setTypeface(global.typefacenormal);
        tvdocs.setTypeface(global.typefacenormal);
        tvpin.setTypeface(global.typefacenormal);
        tvsupport.setTypeface(global.typefacenormal);

        // Every row shares one listener, which switches on the id of the clicked view.
        laysite.setOnClickListener(ClickListener);
        laydash.setOnClickListener(ClickListener);
        laychecklist.setOnClickListener(ClickListener);
        laygallery.setOnClickListener(ClickListener);
        laymsgs.setOnClickListener(ClickListener);
        layissues.setOnClickListener(ClickListener);
        laybyid.setOnClickListener(ClickListener);
        laybeat.setOnClickListener(ClickListener);
        laydocuments.setOnClickListener(ClickListener);
        laypin.setOnClickListener(ClickListener);
        laysupport.setOnClickListener(ClickListener);


        // The keys match the values the click handler stores in "selectedsite", which is how the
        // highlighted row is restored.
        map.put(0, laysite);
        map.put(1, laydash);
        map.put(2, laychecklist);
        map.put(3, laygallery);
        map.put(4, laymsgs);
        map.put(5, layissues);
        map.put(6, laybyid);
        map.put(7, laybeat);
        map.put(8, laydocuments);
        map.put(9,laypin);
        map.put(10,laysupport);

        // Builds the Issues label from translated strings with the first letter upper-cased.
        // substring(0, 1) requires the translated text to have at least one character.
        String upperString = Global.globalization("Issues").substring(0, 1).toUpperCase() + Global.globalization(getResources().getString(R.string.Issues)).substring(1);

        tvchecklist.setText(String.format("%s", Global.globalization("Checklists")));
        tvissues.setText(String.format("%s", upperString));
        // The resource format string receives the translated words for "Issue" and "Checklist", in
        // that order.
        tvbyid.setText(String.format(getResources().getString(R.string.OpenIssueChecklistbyID), Global.globalization("Issue"), Global.globalization("Checklist")));
        tvmsgs.setText(String.format("%s", Global.globalization("Messages")));
        tvdocs.setText(String.format("%s", Global.globalization(getResources().getString(R.string.Documents))));

        // For usertype "true", only the dashboard stays visible among the rows listed here. The
        // site, PIN and support rows keep their layout visibility.
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            laydash.setVisibility(View.VISIBLE);
            laychecklist.setVisibility(View.GONE);
            laygallery.setVisibility(View.GONE);
            laymsgs.setVisibility(View.GONE);
            layissues.setVisibility(View.GONE);
            laybyid.setVisibility(View.GONE);
            laybeat.setVisibility(View.GONE);

            laydocuments.setVisibility(View.GONE);

        }

        // Module flags default to "1", so a missing "communication" or "beat" setting counts as
        // enabled. These checks run after the usertype block and set the final visibility of the
        // messages and beat rows. Each row shows only when its module is on and usertype is not
        // "true".
        if (Global.modulePrefs.getString("communication", "1").equals("1")) {
            if (loginprefs.getString("usertype", "nil").equals("true")) {
                laymsgs.setVisibility(View.GONE);
            } else {
                laymsgs.setVisibility(View.VISIBLE);
            }
        } else {
            laymsgs.setVisibility(View.GONE);
        }
        if (Global.modulePrefs.getString("beat", "1").equals("1")) {
            if (loginprefs.getString("usertype", "nil").equals("true")) {
                laybeat.setVisibility(View.GONE);
            } else {
                laybeat.setVisibility(View.VISIBLE);
            }
        } else {
            laybeat.setVisibility(View.GONE);
        }

        try {
            // The site picker is hidden when the current user has exactly one site. With zero or
            // several sites, or when the lookup throws, it stays visible.
            JSONArray siteIds = Global.trakdDB.getcurrentuserSiteIds();
            Log.i("SiteleninNewmenu",siteIds.length()+"");
            if (siteIds.length()==1)
                laysite.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 786 is the value meaning no row was stored. Example: after a tap on Issues, 5 is stored,
        // so map.get(5) returns layissues, which is passed to changeBackground.
        int i = loginprefs.getInt("selectedsite", 786);
        if (i != 786) {
            changeBackground(map.get(i));
        }

    }
    void changeBackground(RelativeLayout l) {

    }
    void reset(int i) {
    }
    /**
     * Every case follows the same order. It calls reset with the previously stored index, passes
     * its row to changeBackground, commits its own index to "selectedsite", and only then checks
     * preconditions and navigates. The index is therefore stored even when no screen opens.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((v.getId())) {

                case R.id.laysite:
                    reset(loginPref.getInt("selectedsite", 786));
                    changeBackground(laysite);
                    loginPref.edit().putInt("selectedsite", 0).commit();
                    // The database's issuer check decides the target: SiteList for an issuer,
                    // MultiSiteDashboard otherwise. No site check is needed here, because this row
                    // is how a site is chosen.
                    if (Global.trakdDB.CheckifUserIssuer("true")) {
                        final Intent intent = new Intent(getActivity(), SiteList.class);
                        // Clearing the task and finishing the current activity leaves the new
                        // screen as the only one in the task. The transition animation is applied
                        // right after finish.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        final Intent intent = new Intent(getActivity(), MultiSiteDashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                    break;
                case R.id.laydash:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laydash);
                    loginPref.edit().putInt("selectedsite", 1).commit();
                    if (CheckSiteSelected()) {
                        // Usertype "true" opens DashboardIssuer. Every other user opens
                        // NewDashboard with "processData" set to "yes".
                        if (loginprefs.getString("usertype", "nil").equals("true"))
                        {
                            final Intent intent = new Intent(getActivity(), DashboardIssuer.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                        else
                        {
                            final Intent intent = new Intent(getActivity(), NewDashboard.class);
                            intent.putExtra("processData", "yes");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    } else {
                        // Without a selected site, an error dialog is shown and the drawer closes,
                        // and no activity is started.
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }

                    break;
                case R.id.laychecklist:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laychecklist);
                    loginPref.edit().putInt("selectedsite", 2).commit();
                    if (CheckSiteSelected()) {
                        final Intent intent = new Intent(getActivity(), ScheduleDashboard.class);
                        intent.putExtra("screen", "ham");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;
                case R.id.laygallery:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laygallery);
                    loginPref.edit().putInt("selectedsite", 3).commit();
                    if (CheckSiteSelected()) {
                        // The gallery closes the drawer first and starts without the clear-task
                        // flags. Only the four listed user types may open it; anyone else gets a
                        // permission error.
                        Global.mLeftDrawerLayout.closeDrawer();
                        String usertype=loginprefs.getString("usertype","nil");
                        if (usertype.equals("siteadmin")|| usertype.equals("siteadminfielduser") || usertype.equals("viewer") || usertype.equals("fieldviewer")) {
                            final Intent intent = new Intent(getActivity(), GalleryMain.class);
                            intent.putExtra("processData", "yes");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            getActivity().finish();
                        }
                        else
                        {
                            global.errorDialog("You don't have permission to view this, please contact your admin for more details",getActivity());
                            Global.mLeftDrawerLayout.closeDrawer();
                        }

                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;
                case R.id.laymsgs:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laymsgs);
                    loginPref.edit().putInt("selectedsite", 4).commit();
                    // Messages opens without a site check. Its row is visible only when the
                    // communication module is on and usertype is not "true".
                    Intent msgs = new Intent(getActivity(), MessagesTabs.class);
                    msgs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(msgs);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                    break;
                case R.id.layissues:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(layissues);
                    loginPref.edit().putInt("selectedsite", 5).commit();
                    if (CheckSiteSelected()) {
                        final Intent intent = new Intent(getActivity(), IssuesListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;
                case R.id.laybyid:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laybyid);
                    loginPref.edit().putInt("selectedsite", 6).commit();
                    if (CheckSiteSelected()) {

                        // The by-ID row opens a dialog instead of a new screen, and the current
                        // activity is not finished, so closing the dialog returns the user here.
                        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "FaktSoftPro-Bold.ttf");

                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.get_id_dialog);


                        final TextView tvdialogtitle = (TextView) dialog.findViewById(R.id.tvdialogtitle);
                        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
                        final EditText etId = (EditText) dialog.findViewById(R.id.etId);
                        tvdialogtitle.setTypeface(typeface);
                        tvdialogtitle.setText(String.format(getResources().getString(R.string.EnterIssueChecklistID), getResources().getString(R.string.Issue), "Checklist"));


                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (etId.getText().toString().isEmpty()) {
                                    Toast.makeText(getActivity(), "Please Enter ID", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The first letter picks the target, in either case. Example:
                                    // "s104" opens IssueConversation with id "S104", "t77" opens
                                    // ChecklistSubmitted with "T77", and "X1" shows "Invalid ID".
                                    // charAt(0) is reached only after the empty check, so a first
                                    // character always exists.
                                    if (etId.getText().toString().charAt(0) == 'S' || etId.getText().toString().charAt(0) == 's') {
                                        // The current site id is stored in a static Global field
                                        // before the activity starts, so the opened screen can
                                        // read it.
                                        Global.siteidforIssueconversation = global.getSiteId();
                                        final Intent intent = new Intent(getActivity(), IssueConversation.class);
                                        intent.putExtra("issueId", etId.getText().toString().toUpperCase());
                                        intent.putExtra("isRead", "1");
                                        intent.putExtra("lastScreen", "1");
                                        intent.putExtra("byId", "yes");
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                        dialog.dismiss();
                                    } else if (etId.getText().toString().charAt(0) == 'T' || etId.getText().toString().charAt(0) == 't') {
                                        final Intent intent = new Intent(getActivity(), ChecklistSubmitted.class);
                                        // Same pattern for checklists, with the site id going into
                                        // a different static Global field.
                                        Global.siteidfrommultisite = global.getSiteId();
                                        intent.putExtra("reportId", etId.getText().toString().toUpperCase());
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), "Invalid ID", Toast.LENGTH_SHORT).show();

                                    }

                                }
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        Global.mLeftDrawerLayout.closeDrawer();
                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;
                case R.id.laybeat:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laybeat);
                    loginPref.edit().putInt("selectedsite", 7).commit();
                    if (CheckSiteSelected()) {
                        final Intent intent = new Intent(getActivity(), BeatLocations.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                    }
                    break;

                case R.id.laydocuments:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laydocuments);
                    loginPref.edit().putInt("selectedsite", 8).commit();
                    if (CheckSiteSelected()) {
                        final Intent intent = new Intent(getActivity(), Sections.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select Site to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;
                case R.id.laypin:
                    reset(loginPref.getInt("selectedsite", 786));

                    changeBackground(laypin);
                    loginPref.edit().putInt("selectedsite", 9).commit();
                    // Change PIN needs no site and starts without the clear-task flags, but the
                    // current activity is still finished.
                    final Intent pin = new Intent(getActivity(), ChangePin.class);
                    startActivity(pin);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.laysupport: {
                    reset(loginPref.getInt("selectedsite", 786));
                    changeBackground(laysupport);
                    loginPref.edit().putInt("selectedsite", 10).commit();
                    Global.mLeftDrawerLayout.closeDrawer();
                    // Each CustomField pairs a numeric ticket field id with a value. Missing
                    // "name" or "userid" entries fall back to a fixed placeholder string instead
                    // of being sent empty.
                    Long tickettype = 360026799751L;
                    String usertype = Global.loginPref.getString("name", "Pazo User");

                    CustomField scustomType = new CustomField(tickettype, usertype);

                    Long clientType = 360027989531L;
                    String clienttype = Global.loginPref.getString("userid", "Pazo User");

                    CustomField sCustomFieldClient = new CustomField(clientType, clienttype);

                    Long siteid = 360027989491L;
                    // The site id, site name and client name all come from the Global helper's
                    // current-site lookups.
                    String siteidsupport=global.getSiteId();

                    CustomField sitId1 = new CustomField(siteid, siteidsupport);

                    Long siteName = 360027989471L;

                    String sitename = global.getSiteName();
                    CustomField siteName1 = new CustomField(siteName, sitename);

                    Long clientName = 360027989171L;
                    String clientname = global.getClientName();
                    CustomField clientName1 = new CustomField(clientName, clientname);


                    // The request config fixes the subject, tags the ticket with the app version
                    // name and attaches the five custom fields. It is passed to the request list
                    // screen, so a request started from there carries these values.
                    UiConfig uiConfig = RequestActivity.builder()
                            .withRequestSubject("Android ticket")
                            .withTags(getVersionName())
                            .withCustomFields(Arrays.asList(scustomType, sCustomFieldClient, sitId1, siteName1, clientName1))
                            .config();
                    RequestListActivity.builder()
                            .show(getActivity(), uiConfig);

                }
                break;
            }
        }

    };
}
