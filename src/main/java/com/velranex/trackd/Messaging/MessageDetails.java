/*
 * Shows one message's question and the responses to it, and downloads or opens the message's
 * reference attachment. onCreate reads the message id from login preferences and the answer type
 * and data1 from the intent. processData then builds header totals and a list of Answers rows from
 * the local database for a ResponsesAdapter. Clicking the attachment registers onComplete once and
 * calls processUrl, which looks up a download id stored per file name and then opens the finished
 * file, forgets a failed id, or starts a new download through downloadFile; onComplete stores the
 * new id and opens the file. The fields fileName, sharedpreferences and downloadManager are set in
 * processUrl and read by the later steps, so processUrl must run first.
 */
package com.velranex.trackd.Messaging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails extends AppCompatActivity {
    ResponsesAdapter adapter;
    /**
     * Answer type from the intent; processData compares it with the Global answer-type constants
     * to choose the number branch or the select and date branch.
     */
    String answerType = null;
    String messageid = null;
    private TextView mTextMessage, firstHeader, secondHeader, thirdHeader;
    RelativeLayout parentLayout, secondHeaderLayout;
    RelativeLayout attachLayout, rl_rellaylistener;
    ImageView refAttach;
    ListView listView;
    Global global;
    /**
     * In number mode data1 is a site id; for select and date types it is the option label being
     * counted. fileName is set by processUrl and reused by downloadFile and onComplete as both the
     * download title and the preference key suffix.
     */
    String refAttachment = null, fileName, data1, appName, type;
    private long refid;
    SharedPreferences sharedpreferences;
    LinearLayout headerLayout;
    TextView tvfirstHeader, tvsecondHeader, tvthirdHeader;

    ArrayList<Long> list = new ArrayList<>();
    /**
     * Set once the attachment click registers onComplete, so onDestroy unregisters only a receiver
     * that exists; unregistering one that was never registered throws IllegalArgumentException.
     */
    boolean receiverRegistered;
    DownloadManager downloadManager;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_messagedetails);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setText(getResources().getString(R.string.responses));


        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        mTextMessage = (TextView) findViewById(R.id.tvquestion);
        attachLayout = findViewById(R.id.attachLayout);
        refAttach = findViewById(R.id.refAttach);
        listView = findViewById(R.id.listView);
        headerLayout=findViewById(R.id.headerLayout);
        secondHeaderLayout=findViewById(R.id.secondHeaderLayout);

        global = new Global(this);

        firstHeader = findViewById(R.id.firstHeader);
        secondHeader = findViewById(R.id.secondHeader);
        thirdHeader = findViewById(R.id.thirdHeader);

        // Tapping the header, tapping the toolbar listener area or pressing back all close through
        // finishAfterTransition, which runs any shared-element return transition before finishing.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(MessageDetails.this);
            }
        });

        // getExtras is read without a null check, so callers must start this activity with the
        // extras "answertype" and "data1".
        Bundle extras = getIntent().getExtras();
        answerType = extras.getString("answertype");
        data1 = extras.getString("data1");
        // "1" is the fallback when no message id was saved, and the check below treats it as
        // nothing to show and closes.
        messageid = global.loginPref.getString("messageid", "1");

        if (messageid.matches("1"))
            finish();
        else {
            ArrayList<HashMap<String, String>> messagesList = global.trakdDB.getMessageDetails(messageid);
            // Exactly one row is expected for the id; zero or several rows close the activity.
            if (messagesList.size() == 1) {
                type = messagesList.get(0).get("type");
                mTextMessage.setText(messagesList.get(0).get("label"));

                // The attachment URL is kept in login preferences under the message id plus
                // "_attachment". An empty value hides the attachment area, and INVISIBLE keeps its
                // space in the layout.
                refAttachment = global.loginPref.getString(messageid + "_attachment", "");
                if (refAttachment.isEmpty()) {
                    attachLayout.setVisibility(View.INVISIBLE);
                } else {
                    attachLayout.setVisibility(View.VISIBLE);
                    String refAttachmentMimetype = global.getMimeType(refAttachment);
                    if (refAttachmentMimetype != null && !refAttachmentMimetype.isEmpty()) {
                        // The type from global.getMimeType is compared as a whole string, so only
                        // exactly "jpeg", "png", "mp4" or "pdf" choose a specific icon; anything
                        // else gets the generic file icon, and a null or empty type leaves the
                        // layout's default image.
                        if (refAttachmentMimetype.matches("jpeg") || refAttachmentMimetype.matches("png"))
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.chatattachment));
                        else if (refAttachmentMimetype.matches("mp4"))
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.attach_video));
                        else if (refAttachmentMimetype.matches("pdf"))
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
                        else
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.file));
                    }
                }

                // processData runs only when the message row was found, because it relies on type
                // set just above.
                processData(answerType);
            } else {
                finish();
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        attachLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receiver is registered before processUrl so that a download enqueued during
                // this click reports its completion here. Only the first click registers it.
                if (!receiverRegistered) {
                    registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    receiverRegistered = true;
                }
                processUrl(refAttachment);

            }
        });

        // The listener area sits inside the toolbar, so it is looked up on the toolbar view.
        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(MessageDetails.this);
            }
        });

    }

    @Override
    public void onBackPressed() {
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Handles completed downloads. It stores the new id under the current fileName so that a later
     * processUrl for the same file finds it, then opens the file straight away.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentdownloaded), Toast.LENGTH_SHORT).show();
                sharedpreferences = getSharedPreferences(
                        "AttachmentPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                // commit writes synchronously, before the open below may remove the key again for
                // an unsuccessful download.
                editor.putLong("message_" + fileName, downloadId);
                editor.commit();

                openDownloadedAttachment(getApplicationContext(), downloadId);
                list.remove(downloadId);
            }
        }
    };

    /**
     * Fills the header views and the responses list for messageid. Each response's "response"
     * column is parsed as JSON and its "values" field is compared with data1; rows that fail to
     * parse are skipped. The number type sums values for one site, the select and date types count
     * rows that choose one label, and any other type ends with an empty list.
     */
    public void processData(String answerType) {


        ArrayList<HashMap<String, String>> msgResponsesList = global.trakdDB.getAnswersList(messageid);

        ArrayList<Answers> data = new ArrayList<>();

        // The second header, which shows the average, is shown only for numeric answers.
        if (!answerType.matches(Global.answerTypeNumber)) {
            secondHeaderLayout.setVisibility(View.INVISIBLE);
        }else
            secondHeaderLayout.setVisibility(View.VISIBLE);

        if (answerType.matches(Global.answerTypeNumber)) {

            HashMap<String, String> site = global.trakdDB.getSitebyId(data1);
            firstHeader.setText(site.get("name"));
            JSONObject subData = null;
            Double totLength = 0.0, totalSum = 0.0, average = 0.0;
            for (HashMap<String, String> responses : msgResponsesList) {

                try {
                    subData = new JSONObject(responses.get("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    subData = null;
                }

                if (subData != null) {
                    // String.matches treats data1 as a regular expression that must cover the
                    // whole siteId, which for plain ids is an equality test.
                    if (responses.get("siteId").matches(data1)) {
                        // Every parsed response from this site is counted, even when its value
                        // fails to parse and adds 0 to the sum.
                        totLength++;
                        Double value = 0.0;
                        try {
                            value = Double.parseDouble(subData.optString("values"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        totalSum += value;
                        Answers obj = new Answers();
                        obj.setUsername(global.trakdDB.getUsersname(responses.get("userId")));
                        obj.setTime(responses.get("time") + " " + responses.get("commenttime"));
                        obj.setAnswer(subData.optString("values"));
                        obj.setAttachment(subData.optString("refAttachment"));
                        data.add(obj);
                    }
                }
            }
            try {
                // Example: values 2, 4 and 9 give a sum of 15 and a count of 3, so the average is
                // 5. The pattern "#.##" then shows "5" and "15", and an average of 10/3 shows
                // "3.33".
                average = totalSum / totLength;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Locale.US forces a dot as the decimal separator whatever the device locale.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("#.##", symbols);

            secondHeader.setText(df.format(average));
            thirdHeader.setText(df.format(totalSum));
        } else if (answerType.matches(Global.answerTypeMultiSelect) || answerType.matches(Global.answerTypeSingleselect) || answerType.matches(Global.answerTypeDate)) {
            firstHeader.setText(data1);
            JSONObject subData = null;
            int totLength = 0;
            String labels = data1;
            for (HashMap<String, String> responses : msgResponsesList) {

                try {
                    subData = new JSONObject(responses.get("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    subData = null;
                }
                // Task and approval messages store the option index rather than its label, so the
                // label is first mapped to its index; only single-select answers are counted this
                // way.
                if (type != null && ( type.matches("task") || type.matches("approval"))) {
                    if (subData != null && answerType.matches(Global.answerTypeSingleselect) && subData.optString("values").equals(getQuestionValuesIndex(data1))) {
                        totLength = totLength + 1;
                    }
                } else

                if (subData != null && answerType.matches(Global.answerTypeSingleselect) && subData.optString("values").equals(labels)) {
                    totLength = totLength + 1;
                } else if (subData != null && answerType.matches(Global.answerTypeDate) && subData.optString("values").equals(labels)) {
                    totLength = totLength + 1;
                } else if (subData != null && answerType.matches(Global.answerTypeMultiSelect) && subData.optString("values").contains(JSONObject.quote(labels))) {
                    totLength = totLength + 1;
                }

            }
            // The list built below uses the same tests, so the count equals the number of rows.
            thirdHeader.setText("" + totLength);
            for (HashMap<String, String> responses : msgResponsesList) {
                try {
                    subData = new JSONObject(responses.get("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    subData = null;
                }
                if (type != null && ( type.matches("task") || type.matches("approval"))) {
                    if (subData != null && subData.optString("values").equals(getQuestionValuesIndex(data1))) {
                        Answers obj = new Answers();

                        // A row gets a section heading with its site name when it is the first row
                        // or its site differs from the previous row's, so each run of consecutive
                        // rows from one site shares one heading.
                        if (data.size() == 0) {
                            obj.setSection(global.trakdDB.getSitebyId(responses.get("siteId")).get("name"));
                            obj.setSiteId(responses.get("siteId"));
                        } else {
                            if (!data.get(data.size() - 1).getsiteId().matches(responses.get("siteId"))) {
                                obj.setSection(global.trakdDB.getSitebyId(responses.get("siteId")).get("name"));
                            }
                        }
                        obj.setSiteId(responses.get("siteId"));

                        obj.setUsername(global.trakdDB.getUsersname(responses.get("userId")));
                        obj.setTime(responses.get("time") + " " + responses.get("commenttime"));
                        obj.setAttachment(subData.optString("refAttachment"));
                        data.add(obj);
                    }
                } else
                if (subData != null && (answerType.matches(Global.answerTypeMultiSelect) ? subData.optString("values").contains(JSONObject.quote(labels)) : subData.optString("values").equals(labels))) {
                    Answers obj = new Answers();

                    if (data.size() == 0) {
                        obj.setSection(global.trakdDB.getSitebyId(responses.get("siteId")).get("name"));
                        obj.setSiteId(responses.get("siteId"));
                    } else {
                        if (!data.get(data.size() - 1).getsiteId().matches(responses.get("siteId"))) {
                            obj.setSection(global.trakdDB.getSitebyId(responses.get("siteId")).get("name"));
                        }
                    }
                    obj.setSiteId(responses.get("siteId"));

                    obj.setUsername(global.trakdDB.getUsersname(responses.get("userId")));
                    obj.setTime(responses.get("time") + " " + responses.get("commenttime"));
                    obj.setAttachment(subData.optString("refAttachment"));
                    data.add(obj);
                }

            }

        }


        // The adapter is replaced on every call; for answer types outside both branches, data is
        // empty.
        adapter = new ResponsesAdapter(MessageDetails.this, data, R.layout.row_msg_responded, answerType);
        listView.setAdapter(adapter);
    }


    /**
     * Takes fileName from the URL's last path segment and keeps the leading slash: a/b/report.pdf
     * gives "/report.pdf", and the stored id is looked up under "message_/report.pdf". If the URL
     * has no slash, fileName keeps its earlier value. With no stored id, the lookup falls back to
     * id 1.
     */
    public void processUrl(String urlTosave) {

        sharedpreferences = getSharedPreferences(
                "AttachmentPref", Context.MODE_PRIVATE);
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager)
                getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();

        if (urlTosave.contains("/")) {
            int start = urlTosave.lastIndexOf("/");
            fileName = urlTosave.substring(start);
        }

        long downloadId = Long.valueOf(sharedpreferences.getLong("message_" + fileName, 1));
        openDownloadedAttachment(MessageDetails.this, downloadId);
    }

    /**
     * Queries the download manager for one id and chooses between opening the file, forgetting the
     * id and downloading again, as described below.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // An empty result means the download manager has no record of this id, so a new download
        // is started. A record that exists but has not succeeded drops the stored id, so the next
        // click downloads again.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else {
                sharedpreferences.edit().remove("message_" + fileName).apply();
            }
        } else {
            downloadFile();
        }
        cursor.close();

    }

    /**
     * Enqueues refAttachment for download over Wi-Fi or mobile data but not while roaming. The
     * file is titled by fileName and saved in the public Downloads directory under appName +
     * fileName, so "/report.pdf" lands in a folder named after the app.
     */
    public void downloadFile() {
        // toast becomes true only after enqueue returns, so an exception from parsing, request
        // setup or enqueue shows the failure message from the finally block.
        Boolean toast = false;

        try {
            Uri uri = Uri.parse(refAttachment);

            DownloadManager.Request request = new DownloadManager.Request(
                    uri);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);

            request.setAllowedOverRoaming(false);
            // The MIME type comes from the URL's extension and is null for an extension the
            // platform table does not know.
            request.setMimeType(getMimeType(uri.toString()));
            request.setTitle(fileName);
            request.setDescription(getResources().getString(R.string.downloading) + fileName);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
            refid = downloadManager.enqueue(request);
            toast = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!toast) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();

            }
        }

    }


    /**
     * A file: URI is not handed to another app directly. It is wrapped in a content URI from
     * FileProvider under the authority "com.velranex.trackd", and getUriForFile throws
     * IllegalArgumentException if the file lies outside the paths that provider shares. A null URI
     * does nothing.
     */
    private void openDownloadedAttachment(Context context, Uri attachment, String attachmentMimeType) {
        if (attachment == null) {

        } else {
            String mimetype = attachmentMimeType;
            if ("file".equals(attachment.getScheme())) {
                // if the scheme is a file, the uri needs to be unwrapped since it is pointing to external storage
                File file = new File(attachment.getPath());
                Context appContext = this;
                Uri contentUri = FileProvider.getUriForFile(appContext, "com.velranex.trackd", file);
                loadIntent(contentUri, mimetype);
            } else {
                loadIntent(attachment, mimetype);
            }
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content URI. When no
     * installed app handles the type, a toast reports it instead of the activity crashing.
     */
    public void loadIntent(Uri contentUri, String mimetype) {
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        intentView.setDataAndType(contentUri, mimetype);
        intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intentView);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.Unabletoopenthefile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the URL's file extension to a MIME type through the platform table and returns null
     * when no mapping is found.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // Looks up which option index (1-4) of the stored task/approval values matches the given label
    public String getQuestionValuesIndex(String valuesToCheck) {
        // The stored preference "tasks" or "approval" is a JSON object whose "values" object is
        // keyed "1" to "4", and "1" is the fallback meaning nothing is stored. Example: values
        // {"1":"Done","2":"Pending"} and label Pending return "2". No match or no stored data
        // returns null, which never equals a response value.
        String result = null;
        JSONObject subData = null;
        // type is read without a null check, so callers reach this only after confirming a task or
        // approval message.
        if (type.matches("task") ) {
            if (!global.appPref.getString("tasks", "1").matches("1")) {
                try {
                    subData = new JSONObject(global.appPref.getString("tasks", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (subData != null) {
                JSONObject valuesObject = subData.optJSONObject("values");
                // Every slot from 1 to 4 is checked, so if several labels match, the highest index
                // wins. Labels are compared as whole strings.
                for (int i = 1; i <= 4; i++) {
                    if (valuesToCheck.equals(valuesObject.optString("" + i)))
                        result = "" + i;
                }
            }
        } else if (type.matches("approval") ) {
            if(!global.appPref.getString("approval", "1").matches("1")) {
                try {
                    subData = new JSONObject(global.appPref.getString("approval", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (subData != null) {
                JSONObject valuesObject = subData.optJSONObject("values");
                for (int i = 1; i <= 4; i++) {
                    if (valuesToCheck.equals(valuesObject.optString("" + i)))
                        result = "" + i;
                }
            }
        }
        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(MessageDetails.this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(MessageDetails.this);
    }
    @Override
    protected void onDestroy() {
        // Unregisters onComplete so that the receiver does not outlive the activity.
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(onComplete);
        }
    }
}
