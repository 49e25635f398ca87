/*
 * Shows delivery statistics for one message and opens its attachment. onCreate reads the message
 * id and attachment URL from the launching intent and loads the message row from the local
 * database. getServerMsgs then refreshes the per-user states from the server, and loadView
 * recounts the responded, delivered and not-delivered totals from the stored rows. Each attachment
 * path ends in processUrl, which looks up a DownloadManager id saved in "AttachmentPref" under
 * "message_" plus the file name, and either opens the finished file or enqueues a new download.
 * The completion receiver saves the new id and opens the file. The shared fileName field ties the
 * lookup, the request and the receiver together, so it must hold the current file's name before
 * each download.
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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

public class MessageStats extends AppCompatActivity {
    Global global;
    SharedPreferences sharedpreferences;
    String packages;

    private TextView mTextMessage;
    private ViewPager viewPager;

    BottomNavigationView navigation;
    TextView tvresponded, tvdelivered, tvnotdelivered,
            tvrespondednumber, tvdeliverednumber, tvnotdeliverednumber;

    /**
     * Stays null until loadView fills it; getDelivered and getNotDelivered iterate over it, so
     * they may only run after loadView.
     */
    ArrayList<HashMap<String, String>> messageUsers = null;
    String delivered, notdelivered, responded;
    Fragment respondedFragment, deliveredFragment, notDeliveredFragment;
    Toolbar toolbar;
    String messageid, type, refAttachment;
    RelativeLayout rl_rellaylistener;
    MenuItem prevMenuItem;

    private long refid; // download id of the attachment enqueued in the downloadManager
    RelativeLayout attachLayout, layresponded, laydelivered, laynotdelivered;
    ImageView refAttach;


    ProgressBar loading_spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_stats);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        TextView tvMenuselected = (TextView) findViewById(R.id.menuSelected);
        tvMenuselected.setText(getResources().getString(R.string.responses));


        global = new Global(this);
        packages = Global.getpackage(getApplicationContext());
        sharedpreferences = getSharedPreferences("AttachmentPref", MODE_PRIVATE);
        tvresponded = (TextView) findViewById(R.id.tvresponded);
        tvdelivered = (TextView) findViewById(R.id.tvdelivered);
        tvnotdelivered = (TextView) findViewById(R.id.tvnotdelivered);

        tvrespondednumber = (TextView) findViewById(R.id.tvrespondednumber);
        tvdeliverednumber = (TextView) findViewById(R.id.tvdeliverednumber);
        tvnotdeliverednumber = (TextView) findViewById(R.id.tvnotdeliverednumber);

        tvrespondednumber.setTypeface(global.typefacenormal);
        tvdeliverednumber.setTypeface(global.typefacenormal);
        tvnotdeliverednumber.setTypeface(global.typefacenormal);

        mTextMessage = (TextView) findViewById(R.id.tvquestion);
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        refAttach = (ImageView) findViewById(R.id.refAttach);
        layresponded = (RelativeLayout) findViewById(R.id.layresponded);
        laydelivered = (RelativeLayout) findViewById(R.id.laydelivered);
        laynotdelivered = (RelativeLayout) findViewById(R.id.laynotdelivered);

        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        // The launching intent must carry extras with a "messageid" string, or getExtras() returns
        // null and this line throws.
        messageid = getIntent().getExtras().getString("messageid"); //get the message id of the passed message
        // commit() writes synchronously, so the stored id is readable as soon as this returns.
        Global.loginPref.edit().putString("messageid", messageid).commit(); //store it in session
        Global.loginPref.edit().putString(messageid + "_attachment", getIntent().getExtras().getString("attachment")).commit(); //store it in session
        ArrayList<HashMap<String, String>> messageDetails = Global.trakdDB.getMessageDetails(messageid);//get the message details from db
        respondedFragment = new RespondedFragment();
        deliveredFragment = new DeliveredFragment();
        notDeliveredFragment = new NotDeliveredFragment();

        // The screen is built only when exactly one stored message matches the id; zero or several
        // matches close the activity.
        if (messageDetails.size() == 1) {
            type = messageDetails.get(0).get("type");
            mTextMessage.setText((messageDetails.get(0).get("label")));
            refAttachment = getIntent().getExtras().getString("attachment");
            if (refAttachment != null && !refAttachment.isEmpty()) {
                // VISIBLE and INVISIBLE both keep the attachment row's space in the layout; only
                // its visibility toggles.
                attachLayout.setVisibility(View.VISIBLE);
            } else {
                attachLayout.setVisibility(View.INVISIBLE);
            }
            // type is assigned above before this call, because loadView reads it when the server
            // request completes.
            getServerMsgs();
        } else {
            finish();
        }

        // The responded counter starts highlighted to match the responded fragment committed just
        // below.
        tvrespondednumber.setTextColor(getResources().getColor(R.color.statsselector));
        tvresponded.setTextColor(getResources().getColor(R.color.statsselector));

        FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
        fragmentTransactions.replace(R.id.frameLayout, respondedFragment);
        fragmentTransactions.commit();


        // Each of the three tab listeners colours its own label and count with statsselector, sets
        // the other two to offWhite, and swaps the single frame to its fragment; the fragment
        // instances created in onCreate are reused on every switch.
        layresponded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvrespondednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvresponded.setTextColor(getResources().getColor(R.color.statsselector));

                tvdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvdelivered.setTextColor(getResources().getColor(R.color.offWhite));

                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.offWhite));

                FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
                fragmentTransactions.replace(R.id.frameLayout, respondedFragment);
                fragmentTransactions.commit();
            }
        });

        laydelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvrespondednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvresponded.setTextColor(getResources().getColor(R.color.offWhite));

                tvdeliverednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvdelivered.setTextColor(getResources().getColor(R.color.statsselector));

                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.offWhite));

                FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
                fragmentTransactions.replace(R.id.frameLayout, deliveredFragment);
                fragmentTransactions.commit();
            }
        });

        laynotdelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvrespondednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvresponded.setTextColor(getResources().getColor(R.color.offWhite));

                tvdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvdelivered.setTextColor(getResources().getColor(R.color.offWhite));

                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.statsselector));

                FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
                fragmentTransactions.replace(R.id.frameLayout, notDeliveredFragment);
                fragmentTransactions.commit();
            }
        });
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadMainAttachment();
            }
        });

        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    void downloadMainAttachment() {
        String attachmenturl = refAttachment;
        String fileExtension = attachmenturl.substring(attachmenturl.lastIndexOf(".")+1);
        String encoded = Uri.encode(fileExtension);
        encoded = encoded.toLowerCase();
        if (encoded.contains("xls")
                || encoded.contains("xlsx")
                || encoded.contains("xla")
                || encoded.contains("xlb")
                || encoded.contains("xlc")
                || encoded.contains("xld")
                || encoded.contains("xll")) {
            // Spreadsheets first ask the server for a fresh link when online; offline, the URL
            // from the intent is used directly.
            if (global.isNetworkAvailable()) {
                getExcelLink();
            } else {
                Toast.makeText(this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                downloadAttachment(attachmenturl);
            }
        } else {
            downloadAttachment(attachmenturl);
        }
    }
    /**
     * Posts the api key and message id to the spreadsheet-response endpoint, and downloads
     * whichever link the reply yields.
     */
    void getExcelLink() {
        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("apiKey", global.getApikey());
            paramObject.put("messageId", messageid);
            Log.i("messagesparams", "messageId: " + messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler asyncRequestHandler = AsyncRequestHandler.getInstance();
        asyncRequestHandler.makeRequest(paramObject, Global.formatLink(Global.getExcelResponse), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // optString returns an empty string for a missing key, so a reply without "status"
                // matches neither branch, and only the spinner is hidden.
                String status = responseObject.optString("status");
                if (status != null) {
                    // matches() compares the whole string as a regular expression, so only a
                    // status of exactly "1" or "0" is acted on.
                    if (status.matches("1")) {
                        if (responseObject.optString("excelResponselink").trim().length() > 0) {
                            // The old copy is deleted and its stored id removed first, so
                            // processUrl finds no download for that name and fetches the new file.
                            deleteExistingXcel(MessageStats.this, responseObject.optString("excelResponselink"));
                            downloadAttachment(responseObject.optString("excelResponselink"));
                        } else {
                            // A blank link or a "0" status falls back to the attachment URL from
                            // the intent.
                            downloadAttachment(refAttachment);
                        }
                    } else if (status.matches("0")) {
                        downloadAttachment(refAttachment);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // On failure nothing is downloaded; a 401 only records an analytics event.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials archive excel responses", "Logout");
                }
            }
        });
    }
    void downloadAttachment(String attachment) {

        // The completion receiver is registered before the first download starts, so the finish
        // broadcast can store the id and open the file.
        if (!receiverRegistered) {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }

        String url = attachment;

        // The url is passed on unchanged; processUrl decides between opening a stored copy and
        // downloading.
        processUrl(url);
    }

    /**
     * Deletes the file previously downloaded for this link, using the name after the last "/" with
     * the slash kept, so ".../r.xlsx" gives the key "message_/r.xlsx". A link without "/" gives
     * the key "message_".
     */
    private void deleteExistingXcel(Context context, String downloadedXcelLink) {
        String fileName1 = "";
        if (downloadedXcelLink.contains("/")) {
            fileName1 = downloadedXcelLink.substring(downloadedXcelLink.lastIndexOf("/"));
        }

        // When no id is stored for this name, the id 1 is queried instead.
        Long downloadId = sharedpreferences.getLong("message_" + fileName1, (long) 1);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // If DownloadManager has no row for the id, nothing is deleted and the key is kept.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String fileLocation = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (status == DownloadManager.STATUS_SUCCESSFUL && fileLocation != null) {
                Uri uri = Uri.parse(fileLocation);
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    File fileTodelete = new File(uri.getPath());
                    fileTodelete.delete();

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.remove("message_"+fileName1);
                    editor.apply();
                }
            }
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global is told the app is in the foreground here and in the background in onPause, so
        // each resume and pause is paired.
        Global.setAppStateForeground(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag set in downloadAttachment guards this call.
        if (receiverRegistered) {
            unregisterReceiver(onComplete);
        }
    }

    /**
     * Joins the label and number with a space and parses the result as HTML, so either part may
     * carry markup; both helpers below build the same string.
     */
    public Spanned generateTabMenuItem(String label, String number) {
        return (Html.fromHtml(label + " " + number));
    }

    public Spanned generateNotDeliveredMenuItem(String label, String number) {
        return (Html.fromHtml(label + " " + number));
    }

    /**
     * Counts users whose row says answered or delivered is "true", so a user who answered counts
     * as delivered even if the delivered flag is "false". Every row must hold the "answered" and
     * "read" keys, and "delivered" where answered is not "true", since matches() on a missing
     * value throws.
     */
    public int getDelivered(String messageid) {
        ArrayList<Answers> answersArrayList = new ArrayList<>();
        for (HashMap<String, String> item : messageUsers) {
            if (item.get("answered").matches("true") || item.get("delivered").matches("true")) {
                Answers answers = new Answers();
                answers.setUsername(Global.trakdDB.getUsersname(item.get("userid")));
                if (item.get("read").matches("true"))
                    answers.setRead("true");
                else if (item.get("read").matches("true"))
                    answers.setRead("false");
                answersArrayList.add(answers);
            }
        }
        // The Answers objects are built only to be counted; the list is discarded after its size
        // is read.
        return answersArrayList.size();
    }

    /**
     * Counts only rows where delivered, read and answered are all "false". A row such as delivered
     * "false", read "true", answered "false" falls in neither this count nor getDelivered.
     */
    public int getNotDelivered(String messageid) {
        ArrayList<Answers> answersArrayList = new ArrayList<>();
        for (HashMap<String, String> item : messageUsers) {
            if (item.get("delivered").matches("false") &&
                    item.get("read").matches("false") &&
                    item.get("answered").matches("false")) {
                Answers answers = new Answers();
                answers.setUsername(Global.trakdDB.getUsersname(item.get("userid")));
                answersArrayList.add(answers);
            }
        }
        return answersArrayList.size();
    }


    /**
     * Set by processUrl and used by downloadFile to enqueue, so downloadFile relies on processUrl
     * having run first.
     */
    DownloadManager downloadManager;
    String appName;

    /**
     * Derives fileName from the last "/" with the slash kept, then opens or downloads using the id
     * stored for that name. A url without "/" leaves fileName holding its previous value.
     */
    public void processUrl(String attachment) {
        String url = attachment;
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); //download manager to handle the download of files
        list.clear();
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/"));
        }
        // Passes the stored id, or 1 when none is saved; openDownloadedAttachment1 falls back to
        // downloading url when no such download exists.
        openDownloadedAttachment1(this, sharedpreferences.getLong("message_" + fileName, 1), url);
    }

    ArrayList<Long> list = new ArrayList<>();
    /**
     * Starts false and is set by downloadAttachment, so onComplete is registered at most once per
     * activity.
     */
    boolean receiverRegistered;
    /**
     * Runs when DownloadManager reports a finished download. It saves the finished id under the
     * key for the current fileName, then reopens through openDownloadedAttachment1, which now
     * finds the row and either opens the file or forgets the key on failure.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Falls back to id 0 if the broadcast carries no download id.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                sharedpreferences = getSharedPreferences("AttachmentPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The key uses whatever fileName holds when the broadcast arrives, which is the
                // name set by the latest processUrl call.
                editor.putLong("message_" + fileName, referenceId);
                editor.commit();
                openDownloadedAttachment1(getApplicationContext(), referenceId, refAttachment);
                list.remove(referenceId);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AttachmentDownloadFailed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    String fileName;
    /**
     * Has three outcomes for the given id. A successful row with a local URI opens the file. A row
     * in any other state (pending, running or failed) forgets the stored key and shows a toast. No
     * row at all starts a fresh download when the network is up.
     */
    private void openDownloadedAttachment1(Context context, final long downloadId, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String fileLocation = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String mimetype = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if (status == DownloadManager.STATUS_SUCCESSFUL && fileLocation != null) {
                final Uri fileUri = Uri.parse(fileLocation);
                openDownloadedAttachment(context, Uri.parse(fileLocation), mimetype);
            } else {
                // Removing the key means the next tap finds no row for this name and downloads
                // again.
                sharedpreferences.edit().remove("message_" + fileName).apply();
                Toast.makeText(this, getResources().getString(R.string.Downloadunsuccessful), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (global.isNetworkAvailable()) {
                downloadFile(url);
            } else {
                Toast.makeText(this, getResources().getString(R.string.NoNetworkAvailable), Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();
    }

    /**
     * Enqueues a DownloadManager request for url over Wi-Fi or mobile data, but not while roaming.
     * A url without "http" enqueues nothing, and no toast is shown because success still becomes
     * true.
     */
    public void downloadFile(String url) {
        Boolean success = false;
        try {
            if (url != null) {
                if (url.contains("http")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.DownloadingAttachment), Toast.LENGTH_SHORT).show();
                    Uri Download_Uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    // The MIME type comes from the URL's extension and may be null when the
                    // extension is unknown.
                    String type = getMimeType(Download_Uri.toString());
                    request.setMimeType(type);
                    request.setTitle(fileName);
                    request.setDescription("Downloading " + fileName);
                    request.setVisibleInDownloadsUi(true);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // fileName starts with "/", so an app name "App" and fileName "/r.xlsx" save
                    // the file as "App/r.xlsx" under the public Downloads folder.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
                    refid = downloadManager.enqueue(request);
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The failure toast shows only when an exception skipped the success assignment.
            if (!success) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a downloaded file: a null URI does nothing, and other schemes are passed through
     * unchanged.
     */
    private void openDownloadedAttachment(Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(this, packages, file);
            }
            loadIntent(attachmentUri, attachmentMimeType);
        }
    }

    /**
     * Grants the receiving app read access to the URI; if no installed app handles this type, a
     * toast replaces the crash.
     */
    public void loadIntent(Uri attach, String mime) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(attach, mime);
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.Unabletoopenthefile), Toast.LENGTH_LONG).show();
        }
    }

    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }


    /**
     * Asks the server for the latest per-user states of this message. Status "1" replaces the
     * stored users for the message with the returned list before loadView recounts.
     */
    void getServerMsgs() {
        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject parent = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            parent.put("apiKey", global.getApikey());
            parent.put("messageId", messageid);
            Log.i("reportsparams", "messageId: " + messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler asyncRequestHandler = AsyncRequestHandler.getInstance();
        asyncRequestHandler.makeRequest(parent, Global.formatLink(Global.getresponses), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                String status = responseObject.optString("status");
                if (status != null && status.matches("1")) {
                    Global.trakdDB.deleteMsgusersByMsgId(messageid); // delete the old message users

                    JSONObject jsmsg = responseObject.optJSONObject("message");
                    // optJSONObject returns null when "message" is absent, so a "1" reply must
                    // include it.
                    JSONArray messageUsersJS = jsmsg.optJSONArray("users"); //get the users
                    Global.trakdDB.insertMessageUsersSingleMessage(messageUsersJS, messageid);
                }
                // Any other status shows the counts from the data already stored.
                loadView(); //reload the view
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // A 401 wipes all local records and skips loadView, so the counts are not redrawn;
                // other failures recount from the rows already stored.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get responses", "MessageStats page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    loadView();
                }
            }
        });
    }

    // fills the responded, delivered and not delivered counts from the stored message users
    public void loadView() {
        // Re-reads the stored users, so the delivered and not-delivered counts below reflect
        // whatever getServerMsgs just saved.
        messageUsers = Global.trakdDB.getAllMessageUsers(messageid);
        // For type "message", a response is a user with at least one stored comment row; any other
        // type counts the rows getAnswered returns. type must be non-null here.
        if (type.matches("message")) {
            ArrayList<Answers> answersArrayList = new ArrayList<>();

            for (HashMap<String, String> item : messageUsers) {
                ArrayList<HashMap<String, String>> response = Global.trakdDB.getCommentUserById(messageid, item.get("userid"));
                if (response.size() > 0) {
                    Answers answers = new Answers();

                    JSONObject labelObj = null;
                    try {
                        // The stored response is JSON whose "values" field becomes the label;
                        // unparsable text gives an empty label, and the user is still counted.
                        labelObj = new JSONObject(response.get(0).get("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (labelObj != null)
                        answers.setLabel(labelObj.optString("values"));
                    else
                        answers.setLabel("");
                    answers.setUsername(Global.trakdDB.getUsersname(item.get("userid")));
                    answers.setTime(response.get(0).get("commenttime"));
                    answers.setAnswertype(Global.answerTypeText);
                    answersArrayList.add(answers);
                }
            }
            tvrespondednumber.setText(answersArrayList.size() + "");
        } else {
            ArrayList<HashMap<String, String>> answersArrayList = Global.trakdDB.getAnswered(messageid);
            tvrespondednumber.setText(answersArrayList.size() + "");
        }

        tvdeliverednumber.setText(getDelivered(messageid) + "");

        tvnotdeliverednumber.setText(getNotDelivered(messageid) + "");

        try {
            // The spinner is hidden only after all three counts are set; any exception from hiding
            // it is ignored.
            loading_spinner.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


}
