package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SyncRequestHandler;
import com.velranex.trackd.Support.TrakdDB;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads everything the app queued in TrakdDB while it could not reach the server: submitted
 * reports and drafts, beat check-ins, report comments, issues, tickets, issue comments and reads,
 * messages, message receipts, responses, chats, groups, shift and tracking logs, and the files the
 * queued JSON refers to by {@code Global.getImageUploadUrl(name)}.
 * <p>
 * Below API 26 TrakdAlarmManager starts this service every 30 minutes (no extras); from API 26 on
 * the alarm goes to JobIntentServiceReceiver, which hands the same work to SyncServiceJobIntent.
 * Both end in {@link #syncAll(Context)}, the one place the upload logic lives.
 * <p>
 * Every queued row is posted as JSON to its upload endpoint: the row's own keys, as the TrakdDB
 * getter names them, plus "apiKey". When the server accepts a row (status "1") it is marked synced
 * (with the server id where the table keeps one) or deleted; otherwise it stays for the next run.
 * A connection failure or an HTTP 401 ends the run and leaves the rest queued; nothing is wiped
 * here, the next screen that gets the 401 logs the user out.
 */
public class SyncService extends IntentService {

    private static final String TAG = "SyncService";

    // Upload endpoints, put on the server base address by Global.formatLink.
    /** reportstable and draftsreportstable rows; a "draftid" closes that draft on the server. */
    static final String SYNC_REPORT = "sync/report";
    /** reportDb rows: beat and presence check-ins at a location tag. */
    static final String SYNC_CHECKIN = "sync/checkin";
    /** commentDb rows: review comments on a report. */
    static final String SYNC_REPORT_COMMENT = "sync/report-comment";
    static final String SYNC_ISSUE = "sync/issue";
    static final String SYNC_TICKET = "sync/ticket";
    static final String SYNC_ISSUE_COMMENT = "sync/issue-comment";
    static final String SYNC_ISSUE_READ = "sync/issue-read";
    static final String SYNC_MESSAGE = "sync/message";
    static final String SYNC_RESPONSE = "sync/response";
    static final String SYNC_RESPONSE_DELETE = "sync/response-delete";
    static final String SYNC_CHAT = "sync/chat";
    static final String SYNC_CHAT_DELETE = "sync/chat-delete";
    static final String SYNC_GROUP = "sync/group";
    /** messagesUsers rows flagged sync="true": delivered/read receipts of the current user. */
    static final String SYNC_MESSAGE_USERS = "sync/message-users";
    static final String SYNC_TRACK = "sync/track";
    static final String SYNC_SHIFT = "sync/shift";
    /** Multipart file upload (fields apiKey, medianame and file); the file keeps its name. */
    static final String FILE_UPLOAD = "upload";

    /** Client for the multipart uploads; JSON rows go through SyncRequestHandler. */
    private static SyncHttpClient fileClient;

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncAll(this);
    }

    /**
     * Uploads every queue once, on the calling thread (a service worker thread: the requests are
     * synchronous). Does nothing when no user is logged in or no network is up. Synchronized so a
     * run started by the alarm and one started after an offline save never send the same row
     * twice at once.
     */
    public static synchronized void syncAll(Context context) {
        Global global = new Global(context);
        String apiKey = global.getApikey();
        if (apiKey == null || apiKey.equals("no") || !global.isNetworkAvailable()) {
            return;
        }
        new Run(context, global, apiKey).all();
    }

    /** The state of one sync run: who is sending, and whether the run had to stop. */
    private static final class Run {
        private final Context context;
        private final Global global;
        private final TrakdDB db;
        private final String apiKey;
        /** Set by a connection failure or a 401: the remaining rows wait for the next run. */
        private boolean stopped;

        Run(Context context, Global global, String apiKey) {
            this.context = context;
            this.global = global;
            this.db = Global.trakdDB;
            this.apiKey = apiKey;
        }

        /**
         * The queues in dependency order: reports before their comments, issues before theirs,
         * groups and messages before the chats, receipts and responses that point at them; the
         * files last, so a slow or broken upload never holds back the records.
         */
        void all() {
            for (HashMap<String, String> row : db.getOfflinereports()) {
                JSONObject reply = post(SYNC_REPORT, json(row));
                if (reply != null) {
                    db.updateReportIdnew(row.get("uid"), reply.optString("_id"));
                }
            }
            for (HashMap<String, String> row : db.getOfflineDraftsreports()) {
                if (post(SYNC_REPORT, json(row)) != null) {
                    db.deleteSubmittedDraftReport(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getreportDataOffline()) {
                JSONObject reply = post(SYNC_CHECKIN, json(row));
                if (reply != null) {
                    db.updateReportId(row.get("uid"), reply.optString("_id"));
                }
            }
            // commentDb has no type column, so an image comment is known by its upload address.
            String uploadBase = global.getImageUploadUrl("");
            for (HashMap<String, String> row : db.getcomment()) {
                String comment = row.get("comment");
                boolean img = comment != null && uploadBase != null && !uploadBase.isEmpty() && comment.startsWith(uploadBase);
                if (post(SYNC_REPORT_COMMENT, put(json(row), "type", img ? "img" : "string")) != null) {
                    db.deletecomment(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getIssueData()) {
                if (post(SYNC_ISSUE, json(row)) != null) {
                    db.deleteissueData(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getticketData()) {
                if (post(SYNC_TICKET, json(row)) != null) {
                    db.deleteticketData(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getissuecomment()) {
                if (post(SYNC_ISSUE_COMMENT, json(row)) != null) {
                    db.deleteissuecomment(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getIssueRead()) {
                if (post(SYNC_ISSUE_READ, json(row)) != null) {
                    db.deleteIssueRead(row.get("uid"));
                }
            }
            for (Groupmodel g : db.getgroupsoffline()) {
                JSONObject body = new JSONObject();
                put(body, "uid", g.getUid());
                put(body, "createdby", g.getCreatedby());
                put(body, "groupname", g.getGroupname());
                put(body, "createdon", g.getCreatedon());
                put(body, "usersarray", g.getUsersarray());
                put(body, "isgroup", g.getIsgroup());
                JSONObject reply = post(SYNC_GROUP, body);
                if (reply != null) {
                    db.updategroupIdgroups(reply.optString("_id"), g.getUid());
                }
            }
            for (HashMap<String, String> row : db.getOfflineMessages()) {
                JSONObject reply = post(SYNC_MESSAGE, json(row));
                if (reply != null) {
                    // The recipients' rows were stored under the message's uid until now.
                    db.updateMsgIdMsgs(reply.optString("_id"), row.get("uid"));
                    db.updateMsgIdMsgusers(reply.optString("_id"), row.get("uid"));
                }
            }
            // Only the current user's receipts are flagged for sync (MyFirebaseMessagingService).
            String me = Global.loginPref.getString("userid", "");
            for (HashMap<String, String> row : db.syncStatusMsgUsers()) {
                if (row.get("messageid") != null && !row.get("messageid").isEmpty()
                        && post(SYNC_MESSAGE_USERS, json(row)) != null) {
                    db.updateMsgSyncStatus(row.get("messageid"), me, "false");
                }
            }
            for (JSONObject row : db.getofflineresponses()) {
                JSONObject reply = post(SYNC_RESPONSE, row);
                if (reply != null) {
                    String time = result(reply).optString("time");
                    db.updateResponse(row.optString("uid"), reply.optString("_id"), row.optString("response"),
                            Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5),
                            Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2),
                            "" + millis(time));
                }
            }
            // A deleted response keeps its server id as {"values": id} (updatedeleteresponse).
            for (JSONObject row : db.getofflinedeleteresponses()) {
                JSONObject inner = row.optJSONObject("response");
                String responseId = inner == null ? "" : inner.optString("values");
                if (post(SYNC_RESPONSE_DELETE, put(row, "response_id", responseId)) != null) {
                    db.updatedeleteSync(responseId);
                }
            }
            for (ChatModel chat : db.getchatsoffline()) {
                JSONObject body = new JSONObject();
                put(body, "uid", chat.getUid());
                put(body, "response", chat.getResponse());
                put(body, "TYPE", chat.getTYPE());
                put(body, "time", chat.getTime());
                put(body, "isgroup", chat.getIsgroup());
                // A one-to-one thread is named by the receiver; its local groupid is not a server id.
                if ("true".equals(chat.getIsgroup())) {
                    put(body, "groupid", chat.getGroupid());
                } else {
                    put(body, "receiverid", chat.getReceiverid());
                }
                JSONObject reply = post(SYNC_CHAT, body);
                if (reply != null) {
                    db.updatechatid(reply.optString("_id"), chat.getUid(), result(reply).optString("time"));
                }
            }
            for (JSONObject row : db.getofflinedeletechats()) {
                if (post(SYNC_CHAT_DELETE, row) != null) {
                    db.updatedeleteSyncchat(row.optString("groupChatResponseId"));
                }
            }
            for (HashMap<String, String> row : db.getShiftData()) {
                if (post(SYNC_SHIFT, json(row)) != null) {
                    db.deleteshiftRecord(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getUserTrackdata()) {
                if (post(SYNC_TRACK, json(row)) != null) {
                    db.deleteUserTrackData(row.get("uid"));
                }
            }
            for (HashMap<String, String> row : db.getMediaforSYnc()) {
                // A draft's answer loaded from the server is queued as the file's address, not a
                // device path: that file is on the server already, so only the row goes.
                if (isServerAddress(row.get("bloburl")) || upload(row.get("bloburl"), row)) {
                    db.deleteMediafile(row.get("bloburl"));
                }
            }
            for (String path : db.getlargeMedia()) {
                if (upload(path, null)) {
                    db.deleteLargeMediafile(path);
                }
            }
            // Videos wait in videosdb until VideoCompresseionService has compressed them.
            for (String path : db.getCompressedVideoMedia()) {
                if (upload(path, null)) {
                    db.deleteVideofile(path);
                }
            }
            if (!stopped) {
                Global.loginPref.edit().putString("lastSync", Global.getCurrTimeFormat(Global.mobtimeFormat14)).apply();
            }
        }

        /**
         * Posts one row with the api key; returns the reply when the server accepted it, else
         * null. Once the run has stopped it sends nothing.
         */
        private JSONObject post(String path, JSONObject body) {
            if (stopped) {
                return null;
            }
            put(body, "apiKey", apiKey);
            final int[] code = {0};
            final JSONObject[] reply = {null};
            SyncRequestHandler.getInstance().makeRequest(body, Global.formatLink(path), context, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    code[0] = statusCode;
                    reply[0] = response;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    code[0] = statusCode;
                }
            });
            return accepted(path, code[0], reply[0]);
        }

        /** Whether a queued media path is a web address (http or https) rather than a file. */
        private boolean isServerAddress(String path) {
            return path != null && (path.startsWith("http://") || path.startsWith("https://"));
        }

        /**
         * Uploads one queued file under its name (spaces removed, as NewMessage names its
         * attachments) and returns true when the server stored it. A file that is not on the
         * device (any more) is kept queued and logged.
         */
        private boolean upload(String path, Map<String, String> fields) {
            if (stopped || path == null) {
                return false;
            }
            File file = new File(path);
            String name = file.getName().replace(" ", "");
            RequestParams params = new RequestParams();
            params.put("apiKey", apiKey);
            params.put("medianame", name);
            if (fields != null) {
                for (String key : new String[]{"metadata", "blankimagevalue"}) {
                    if (fields.get(key) != null) {
                        params.put(key, fields.get(key));
                    }
                }
            }
            try {
                params.put("file", file, "application/octet-stream", name);
            } catch (FileNotFoundException e) {
                Log.w(TAG, "queued file not found, kept: " + path);
                return false;
            }
            final int[] code = {0};
            final JSONObject[] reply = {null};
            fileClient().post(context, Global.formatLink(FILE_UPLOAD), params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    code[0] = statusCode;
                    reply[0] = response;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    code[0] = statusCode;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    code[0] = statusCode;
                }
            });
            return accepted(FILE_UPLOAD, code[0], reply[0]) != null;
        }

        /**
         * The reply when its status is "1", else null. No HTTP answer (status 0: no connection)
         * and 401 stop the run.
         */
        private JSONObject accepted(String path, int code, JSONObject reply) {
            if (code == 0 || code == 401) {
                Log.w(TAG, "sync stopped at " + path + " (HTTP " + code + ")");
                stopped = true;
                return null;
            }
            if (reply == null || !reply.optString("status").matches("1")) {
                Log.w(TAG, path + " refused a row: " + reply);
                return null;
            }
            return reply;
        }
    }

    /** The shared multipart client: one try per file, a minute per request for large videos. */
    private static synchronized SyncHttpClient fileClient() {
        if (fileClient == null) {
            fileClient = new SyncHttpClient();
            fileClient.setMaxRetriesAndTimeout(1, 1500);
            fileClient.setTimeout(60 * 1000);
        }
        return fileClient;
    }

    /** A queued row as a JSON object; null columns are left out. */
    private static JSONObject json(Map<String, String> row) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : row.entrySet()) {
            put(o, e.getKey(), e.getValue());
        }
        return o;
    }

    /** Puts a value (a null value removes the key) and returns the object, for chaining. */
    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "bad value for " + key, e);
        }
        return o;
    }

    /** The reply's "result" object, or an empty one. */
    private static JSONObject result(JSONObject reply) {
        JSONObject r = reply.optJSONObject("result");
        return r == null ? new JSONObject() : r;
    }

    /** A server time (Global.svtimeFormat1, device time zone) in milliseconds; now if unreadable. */
    private static long millis(String time) {
        try {
            return new SimpleDateFormat(Global.svtimeFormat1, Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
