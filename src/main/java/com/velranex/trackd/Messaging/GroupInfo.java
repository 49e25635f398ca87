/*
 * Shows a task's label, its reference attachment and the list of users the message went to.
 * onCreate reads the message row from the local database, sets the attachment icon from the first
 * attachment's MIME type, then fetches responses from the server, which rewrites the message's
 * users in the database before loadView lists them with the comma-separated CC names. Tapping the
 * attachment registers the download-complete receiver once and calls processUrl. A download id
 * stored in "AttachmentPref" under the file name decides whether the local copy is opened, the key
 * is dropped, or a new DownloadManager download is queued; its completion broadcast stores the id
 * and opens the file.
 */
package com.velranex.trackd.Messaging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends AppCompatActivity {

    DeliveredAdapter adapter;

    DeliveredFragment deliveredFragment;
    NotDeliveredFragment notDeliveredFragment;
    private ViewPager viewPager;
    MenuItem prevMenuItem;
    ProgressBar loading_spinner;
    ListView listView;
    Global global;
    TextView error;
    String messageid, ccuserstr;
    Toolbar toolbar;
    RelativeLayout rl_rellaylistener;
    ImageView refAttach;
    /**
     * The "refAttachment" array from the first question object; only its first entry is used for
     * the icon and the link.
     */
    JSONArray refAttachment;
    RelativeLayout attachLayout;
    /**
     * Link taken from the first attachment's "values"; stays null when the message row is missing,
     * has no question, or has no attachments.
     */
    String refattachmentlink, type;

    private TextView mTextMessage;
    BottomNavigationView navigation;
    /**
     * Set in processUrl and used by downloadFile's enqueue, so downloadFile relies on processUrl
     * having run first.
     */
    DownloadManager downloadManager;
    private long refid;
    /**
     * Last path segment including its leading slash, e.g. ".../files/a.pdf" gives "/a.pdf". It
     * forms the preference key "message_/a.pdf" and the download destination.
     */
    String fileName;
    String appName;
    /**
     * Reassigned in processUrl and in the receiver; openDownloadedAttachment(long) uses it to drop
     * keys, so processUrl must have set it first.
     */
    SharedPreferences sharedpreferences;
    ArrayList<Long> list = new ArrayList<>();
    /**
     * Set once the receiver is registered, so a second tap does not register it again and
     * onDestroy unregisters only what was registered.
     */
    boolean receiverRegistered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_type_stats);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        TextView menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setText(String.format(getResources().getString(R.string.taskinfo), Global.globalization("Task")));
        listView = (ListView) findViewById(R.id.listView);

        global = new Global(GroupInfo.this);
        mTextMessage = (TextView) findViewById(R.id.tvquestion);
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        refAttach = (ImageView) findViewById(R.id.refAttach);
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        error = (TextView) findViewById(R.id.error);
        error.setVisibility(View.GONE);
        // Expects the launching intent to carry extras; a missing "messageid" leaves the database
        // lookups below keyed on null.
        messageid = getIntent().getExtras().getString("messageid");
        ccuserstr = getIntent().getExtras().getString("ccusers");
        // commit writes synchronously, so the stored message id is on disk before the screen goes
        // on.
        Global.loginPref.edit().putString("messageid", messageid).commit();
        ArrayList<HashMap<String, String>> messagesList = global.trakdDB.getMessageDetails(messageid);
        // Only an exact single row is used; with zero or several rows the label, icon and
        // attachment visibility keep their layout defaults.
        if (messagesList.size() == 1) {
            type = messagesList.get(0).get("type");
            mTextMessage.setText(messagesList.get(0).get("label"));
            String message = messagesList.get(0).get("question");
            if (message != null) {
                try {
                    Log.e("asked question", message);
                    // The question is a JSON array and only its first object is read.
                    JSONArray questionsarray = new JSONArray(message);
                    JSONObject jsonObject = questionsarray.optJSONObject(0);
                    refAttachment = jsonObject.optJSONArray("refAttachment");
                    if (refAttachment == null || refAttachment.length() == 0) {
                        attachLayout.setVisibility(View.INVISIBLE);
                    } else {
                        refattachmentlink = refAttachment.optJSONObject(0).optString("values");
                        attachLayout.setVisibility(View.VISIBLE);
                        // The icon is picked by substring tests in order, so "image/jpeg" gives
                        // images_ico and "application/pdf" gives pdf_ico. A null or empty type
                        // leaves the layout's default icon.
                        String mimetype = Global.getMimeType(refAttachment.optJSONObject(0).optString("values"));
                        if (mimetype != null && !mimetype.isEmpty()) {
                            if (mimetype.contains("jpeg") || mimetype.contains("png") || mimetype.contains("jpg")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.images_ico));
                            } else if (mimetype.contains("mp4") || mimetype.contains("3gp")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.video_respond_ico));
                            } else if (mimetype.contains("pdf")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.pdf_ico));
                            } else if (mimetype.contains("xls") || mimetype.contains("xlsx")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.xl_ico));
                            } else {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.documents_ico));
                            }

                        }
                    }

                } catch (JSONException e) {
                    // A parse error skips the rest, leaving the attachment layout with whatever
                    // visibility it already had.
                    e.printStackTrace();
                }
            } else {
                attachLayout.setVisibility(View.INVISIBLE);
            }
        }
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Registered before processUrl, on the first tap only, so that a completion
                // broadcast for a download started by a tap reaches onComplete once.
                if (!receiverRegistered) {
                    registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    receiverRegistered = true;
                }
                processUrl(refattachmentlink);

            }
        });

        // The back area sits inside the toolbar, so it is looked up from the toolbar view.
        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Called last so the spinner, list view and error view it touches already exist.
        getServerMsgs();

    }

    /**
     * On completion, stores the download id under "message_" + fileName so a later tap opens the
     * local copy instead of downloading again (a failed download's id is dropped again). The key
     * uses the fileName current at broadcast time, which is the last attachment requested.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Falls back to 0 when the broadcast carries no id.
                long enqueueID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Remember the download id for this file
                sharedpreferences = getSharedPreferences("AttachmentPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("message_" + fileName, enqueueID);
                editor.commit();

                // Opens the finished file straight away, so a completed download is shown without
                // a second tap.
                openDownloadedAttachment(getApplicationContext(), enqueueID);
                // enqueueID is a primitive long, so this boxes it and calls remove(Object),
                // removing the matching value rather than an index.
                list.remove(enqueueID);
            } else {
                Toast.makeText(GroupInfo.this.getApplicationContext(), "Attachment Download Failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Loads the preferences, the app name and the DownloadManager on each call; downloadFile and
     * the receiver use these fields afterwards.
     */
    public void processUrl(String message_url) {
        sharedpreferences = getSharedPreferences("AttachmentPref",
                Context.MODE_PRIVATE);
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();

        // A link with no "/" keeps the previous fileName, which is null before any tap, giving the
        // key "message_null".
        if (message_url.contains("/")) {
            fileName = message_url.substring(message_url.lastIndexOf("/"));
        }

        // Falls back to id 1 when nothing is stored; that id is then queried like any stored one.
        Long downloadreference = sharedpreferences.getLong("message_" + fileName, 1l);
        openDownloadedAttachment(this, downloadreference);

    }

    /**
     * Opens the download only when its row reports STATUS_SUCCESSFUL with a local URI. Any other
     * row drops the stored id, so the next tap downloads again. A missing row starts a new
     * download. The cursor is closed afterwards.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else {
                // apply writes asynchronously; the key removed is built from the current fileName.
                sharedpreferences.edit().remove("message_" + fileName).apply();
            }
        } else {
            downloadFile();
        }
        cursor.close();
    }


    public void downloadFile() {
        boolean isStarted = false;
        try {
            // Only a link containing "http" is queued; any other link is skipped without a
            // download or a message.
            if (refattachmentlink != null && refattachmentlink.contains("http")) {
                Toast.makeText(GroupInfo.this.getApplicationContext(), "Downloading Attachment", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse(refattachmentlink);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Filter types of network that will be used to download the file.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                // Restrict the types of networks over which this download may proceed.
                request.setAllowedOverRoaming(false);
                // Set whether this download may proceed over a roaming connection.
                String mineType = getMimeType(uri.toString());
                // getMimeType returns null for an unknown extension, and that null is passed on
                // here.
                request.setMimeType(mineType);
                // Set the MIME type of the file being downloaded.
                request.setTitle(fileName);
                // Set the title of this download, to be displayed in notifications (if enabled).
                request.setDescription("Downloading " + fileName);
                // Set a description of this download, to be displayed in notifications (if enabled)
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                // if you want to be available from media scanner
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // appName plus fileName, e.g. appName + "/a.pdf", puts the file in a folder named
                // after the app inside the public Downloads directory.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
                // enqueue puts the download request in the queue.
                refid = downloadManager.enqueue(request);
            }
            // Also reached when the link check fails, so the failure toast below appears only when
            // an exception was thrown.
            isStarted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!isStarted) {
                Toast.makeText(GroupInfo.this.getApplicationContext(), "Attachment could not be downloaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openDownloadedAttachment(final Context context, final Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                // The authority string must match a declared FileProvider whose paths cover the
                // file, or getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(GroupInfo.this, "com.velranex.trackd", file);
                loadIntent(contentUri, attachmentMimeType);
            } else {
                loadIntent(attachmentUri, attachmentMimeType);
            }
        }
    }

    public void loadIntent(Uri contentUri, String attachmentMimeType) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType);
        // setFlags replaces all flags with the read grant, letting the viewing app read the
        // content URI for this launch.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Throws ActivityNotFoundException when no installed app handles this type, which the
            // catch turns into a toast.
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(GroupInfo.this, "Unable to open the file", Toast.LENGTH_LONG).show();
        }
    }

    private String getMimeType(String url) {
        String type = null;
        // Returns an empty string rather than null when the link has no extension, and the lookup
        // then yields null. For "a.pdf" the extension is "pdf", mapped to "application/pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    void getServerMsgs() {
        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        JSONArray messages = new JSONArray();
        try {
            params.put("apiKey", global.getApikey());
            params.put("messageId", messageid);
            Log.i("reportsparams", "messageId=" + messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts apiKey and messageId to the responses endpoint; the listener runs the success or
        // failure branch below.
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getresponses), GroupInfo.this, new RequestListener() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                loading_spinner.setVisibility(View.GONE);

                String status = jsonObject.optString("status");
                // matches needs the whole status to be "1", so "10" or " 1" count as failure and
                // nothing is refreshed.
                if (status != null && status.matches("1")) {
                    // Deletes this message's users before inserting the server list, so the table
                    // holds exactly the latest users rather than duplicates.
                    global.trakdDB.deleteMsgusersByMsgId(messageid);
                    JSONArray messages = jsonObject.optJSONObject("message").optJSONArray("users");
                    global.trakdDB.insertMessageUsersSingleMessage(messages, messageid);
                    loadView();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, JSONObject jsonObject) {
                // Hiding the spinner is wrapped in a try so a failure here cannot stop the
                // handling below.
                try {
                    loading_spinner.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // A 401 wipes local records through Global and skips the list; any other failure
                // shows the users already in the database.
                if (status == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    loadView();
                }
            }
        });
    }

    public void loadView() {
        // This local list shadows the download-id field of the same name.
        ArrayList<Answers> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> googleItemsList = global.trakdDB.getAllMessageUsers(messageid);
        for (HashMap<String, String> hm : googleItemsList) {
            Answers adpt = new Answers();
            String username = global.trakdDB.getUsersname(hm.get("userid"));
            // A user id with no stored name still gets a row, labelled with the deleted-user
            // string.
            if (username != null && !username.isEmpty()) {
                adpt.setUsername(username);
            } else {
                adpt.setUsername(getResources().getString(R.string.thisuserisdeleted));
            }
            adpt.setIsccuser("Users");
            list.add(adpt);
        }
        if (ccuserstr != null && !ccuserstr.isEmpty()) {
            // split drops trailing empties but keeps inner ones; "a,,b " gives "a", "" and "b ",
            // and the check below keeps only "a" and "b".
            String ccusers[] = ccuserstr.split(",");
            for (int i = 0; i < ccusers.length; i++) {
                Answers adpt = new Answers();
                if (ccusers[i].trim() != null && !ccusers[i].trim().isEmpty()) {
                    adpt.setUsername(ccusers[i].trim());
                    adpt.setIsccuser("CC Users");
                    list.add(adpt);
                }
            }
        }
        // With no rows the error text is shown and the adapter is left unchanged.
        if (list.size() == 0) {
            error.setVisibility(View.VISIBLE);
        } else {
            adapter = new DeliveredAdapter(this, list, R.layout.info_row);
            listView.setAdapter(adapter);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the foreground state in Global on each resume, paired with the background call
        // in onPause.
        Global.setAppStateForeground(GroupInfo.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(GroupInfo.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the flag check.
        if (receiverRegistered) {
            unregisterReceiver(onComplete);
        }
    }

}
