/*
 * Receives Firebase data pushes and turns each one into local work: notifications, rows written
 * through global.trakdDB, SharedPreferences updates, in-app broadcasts to screens that are already
 * open, and AlarmManager reminders. onMessageReceived creates a Global and drops the push when no
 * API key is stored. It then dispatches on the payload fields "key1", "isDraft", "key6" and
 * "triggerFrom" to the helper methods below. A chat or task response is either broadcast to the
 * conversation on screen, which is tracked by the "ChatPage" preferences "isActive", "groupid" and
 * "messageid", or stored and shown as a notification whose lines come from the message-notify
 * table. Issue and message deadlines are scheduled as ScheduleNotification broadcasts, and their
 * ids are saved so that a later push can cancel them; the global field must be set by
 * onMessageReceived before any helper runs.
 */
package com.velranex.trackd.Services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.NotificationReplyReceiver;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Schedules.ScheduleComment;
import com.velranex.trackd.Support.DashboardHelper;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SyncRequestHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform calls onMessageReceived for each data push; the other members are helpers it
 * reaches directly or through other helpers, plus a few public utilities such as getApikey and the
 * alarm cancellers.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * A new Global is assigned on every incoming message. The helpers read loginPref, modulePrefs
     * and trakdDB from it, so they depend on onMessageReceived having run first in this service
     * instance.
     */
    Global global;
    /**
     * Most helpers reassign this just before they post. The pre-Nougat branch of
     * createInlineNotificationWithHistory uses whatever value its caller left here and does not
     * fetch its own.
     */
    NotificationManager mNotificationManager;
    /**
     * Result key under which RemoteInput stores the text typed into the inline REPLY action built
     * in createInlineNotificationWithHistory.
     */
    public static String NOTIFICATION_REPLY = "key_reply_history";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Bound to this service as its context; every later database and preference access in this
        // call goes through this instance.
        global = new Global(MyFirebaseMessagingService.this);

        // The null test wraps the whole dispatch. Each branch below repeats it, so a branch only
        // has to look at its own keys.
        if (remoteMessage.getData() != null) {
            // getApikey returns "no" when LoginPrefs holds no "apikey", so pushes that arrive
            // while nobody is logged in stop here before any preference, database or notification
            // work.
            if(getApikey().matches("no")) {
                return;
            }
            // Loaded here because the work-shift-settings branch reads it. As a field it stays
            // null until the first accepted message.
            shiftPref = getSharedPreferences("Shift", 0);
            Log.i("remotemessagedata", remoteMessage.getData().toString());
            // Any exception thrown by a branch, including JSONException or NullPointerException
            // from a missing or malformed payload field, ends up in the catch at the bottom. There
            // it is only printed, so a bad push is skipped without stopping the service.
            try {
                // Branches are tried in order and only the first match runs. String.matches needs
                // the whole value to match the literal, so "reporttrigger" matches but
                // "reporttrigger2" does not. Because isDraft is tested second, a draft flag takes
                // priority over every key1 value except "reporttrigger".
                if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("reporttrigger")) {

                    sendChecklistTriggerNotification(remoteMessage);

                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("isDraft") != null && remoteMessage.getData().get("isDraft").matches("true")) {

                    // A submitted draft lowers the stored draft count, which is floored at zero,
                    // and tells the dashboard to refresh.
                    triggerDashboardReceiverDraft("draftsubmitted");

                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("newreport")) {

                    // A new report only refreshes the cached dashboard data; no notification is
                    // posted.
                    new DashboardHelper(this).saveDashboardData();

                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("newdraft")) {

                    // A new draft raises the stored draft count by one before the dashboard
                    // broadcast.
                    triggerDashboardReceiverDraft("newdraft");

                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("drafttrigger")) {
                    // Shows a notification that opens the drafts list for the ref id in key3 and
                    // the site in key9.
                    sendDraftTriggerNotification(remoteMessage);
                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("checklist-reviewed")) {
                    // key2 carries the id of the reviewed checklist, whose pending review reminder
                    // is cancelled through Global.
                    global.cancelReviewChecklistNotification(remoteMessage.getData().get("key2"), MyFirebaseMessagingService.this);

                }  else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("issuechat")) {
                    Log.i("remotemessagedata", remoteMessage.getData().toString());
                    // Payload keys map to parameters in this order: title key6, body key7, issue
                    // id key2, ref id key3, site id key9. The whole message is passed along for
                    // the trigger fields.
                    sendIssueChatNotification(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key3"), remoteMessage.getData().get("key9"), remoteMessage);

                }else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("docsupdated")) {
                    // A stored usertype of "true" suppresses document notifications entirely; the
                    // default "false" lets them through.
                    if(global.loginPref.getString("usertype","false").equals("true"))
                        return;
                    sendDocumentNotification(remoteMessage);

                }else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("issuerefimage")) {
                    Log.i("remotemessagedata", remoteMessage.getData().toString());
                    // Same mapping as the issuechat branch, with key5 added as the reference image
                    // URL.
                    sendIssueImageNotification(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key3"), remoteMessage.getData().get("key5"), remoteMessage.getData().get("key9"), remoteMessage);
                }

                else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("work-shift-settings")) {
                    // "null" is only the getString default here, so this value means no shift type
                    // has been stored yet.
                    String shiftPrefCheck = shiftPref.getString("shifttype", "null");
                    if(!shiftPrefCheck.matches("null")) {
                        // A stored shift type of "1" suppresses both the notification and the
                        // settings refresh. Any other stored type notifies with the raw key6 title
                        // and no app-name prefix.
                        if (!shiftPrefCheck.matches("1")) {
                            notifySettings(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                            Global.StartAppSettingsServiceAccordingly(MyFirebaseMessagingService.this);
                        }
                    }
                    else {
                        // With no stored shift type, the title gets the app name and a space in
                        // front, e.g. app name "MyApp" and key6 "settings changed" give "MyApp
                        // settings changed".
                        notifySettings(getResources().getString(R.string.app_name) + " " + remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                        Global.StartAppSettingsServiceAccordingly(MyFirebaseMessagingService.this);
                    }

                }
                else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("newcomment")) {
                    // A comment notification is shown only when both a title (key6) and a body
                    // (key7) arrived. The report id comes from key2 and the site from key9.
                    if (remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("key7") != null)
                        sendReportScheduleNotify(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key9"));
                } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("get-app-settings")) {
                    Log.i("appsettingsflow","appsettingsservice received");
                    // Unlike work-shift-settings, this branch notifies no matter what shift type
                    // is stored.
                    notifySettings(getResources().getString(R.string.app_name) + " " + remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                    // The set is copied into a new HashSet before it is changed. Android does not
                    // allow changing the instance returned by getStringSet, and putting back that
                    // same instance may not persist.
                    Set<String> setParam = new HashSet<String>(global.loginPref.getStringSet("SettingsParama", new HashSet<String>()));
                    // paramSpecific names one settings parameter to add to the stored set. If it
                    // is absent or empty, the set is left as it was. Because it is a Set, adding
                    // the same name twice keeps one entry.
                    if(remoteMessage.getData().get("paramSpecific")!=null &&  remoteMessage.getData().get("paramSpecific").length()>0) {
                        setParam.add(remoteMessage.getData().get("paramSpecific"));
                        global.loginPref.edit().putStringSet("SettingsParama", setParam).commit();
                    }
                    // In the foreground the settings service starts at once. Otherwise
                    // Global.setReceivedSettingsBackground(true) only records that settings
                    // arrived while the app was in the background.
                    if(global.getAppState()) {
                        Global.StartAppSettingsServiceAccordingly(MyFirebaseMessagingService.this);
                    } else {
                        Global.setReceivedSettingsBackground(true);
                    }

                } else {

                    // Chat responses, group or one-to-one: this needs key6, triggerFrom
                    // "groupresponse" and the communication module on. modulePrefs defaults to
                    // "1", so an unset module counts as on.
                    if (remoteMessage.getData() != null && remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("triggerFrom") != null
                            && remoteMessage.getData().get("triggerFrom").matches("groupresponse") && global.modulePrefs.getString("communication", "1").equals("1")) {
                        String reply = remoteMessage.getData().get("reply");
                        // reply is the JSON text of one chat response. If the field is missing,
                        // the JSONObject constructor throws and the outer catch drops the whole
                        // push.
                        JSONObject JSONObjectreply = new JSONObject(reply);
                        JSONObject JSONObjectremotemessage = new JSONObject();

                        String groupid;
                        SharedPreferences sharedPreferencesresponse = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);

                        // Echoes of messages this user sent are ignored, so the sender's own
                        // device neither stores nor notifies them twice.
                        if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                            return;
                        }

                        // A one-to-one conversation key is this user's id followed by the sender's
                        // id, e.g. "u1" and "u2" give "u1u2". Group chats use the server's groupId
                        // as it stands.
                        if (JSONObjectreply.optString("isGroup").equals("true")) {
                            groupid = JSONObjectreply.optString("groupId");
                        } else {
                            groupid = global.loginPref.getString("userid", "") + JSONObjectreply.optString("userId");
                        }

                        // A non-empty logType marks a system log entry, such as a rename or a
                        // member change, rather than a user message. optString returns "" for an
                        // absent key, so the isEmpty test is the one that decides.
                        if (JSONObjectreply.optString("logType") != null && !JSONObjectreply.optString("logType").isEmpty()) {
                            // logs response from notifications
                            ChechIfResponseUpdateGroup(JSONObjectreply, remoteMessage, sharedPreferencesresponse, groupid);
                            return;
                        }

                        String grouprecive = remoteMessage.getData().get("group");
                        JSONObject JSONgroup = new JSONObject(grouprecive);
                        // The group's latest-activity time and lastResponse snapshot are updated
                        // before the delete and insert handling, so the conversation list reflects
                        // this response either way. lastResponse.time must parse with
                        // Global.svtimeFormat1.
                        global.trakdDB.updateGroupLatestTime(groupid, getTimeinMilisecs(JSONgroup.optJSONObject("lastResponse").optString("time")), JSONgroup.optJSONObject("lastResponse") + "");

                        // A deleted comment either reaches the open screen as a "delete" broadcast
                        // or updates the stored row; either way nothing new is inserted.
                        if (JSONObjectreply.optString("isDeleted").equals("true") && JSONObjectreply.optString("type").equals("comments")) {


                            // Only when this exact conversation is on screen, meaning ChatPage has
                            // isActive "true" and a matching groupid, is the deletion sent to it
                            // live. Otherwise the stored chat row is edited directly.
                            if (sharedPreferencesresponse.getString("isActive", "false").equals("true") && sharedPreferencesresponse.getString("groupid", "").equals(groupid)) {
                                if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                    return;
                                }
                                Intent intent = new Intent();
                                // setPackage keeps the broadcast inside this app's own receivers.
                                intent.setPackage(getPackageName());
                                intent.putExtra("messageNotification", "delete");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                // Only receivers registered for this action and the default
                                // category get the event, with the raw reply JSON in "data".
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            } else {

                                if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                    return;
                                }
                                // For chat replies the response is an array; the new text of the
                                // deleted entry is taken from its first element's "values".
                                global.trakdDB.updatedeleteChatFrmNotify(JSONObjectreply.optString("_id"), JSONObjectreply.optJSONArray("response").optJSONObject(0).optString("values"));
                            }

                            return;
                        }

                        String groupreceive = remoteMessage.getData().get("group");
                        JSONObject JSONgroupObj = new JSONObject(groupreceive);

                        String reply_receive = remoteMessage.getData().get("reply");
                        JSONObject JSONobj = new JSONObject(reply_receive);
                        String isActive = sharedPreferencesresponse.getString("isActive", "false");
                        // Live delivery to the open conversation happens only when
                        // checkResponseinDB reports no row with this response id, so a response
                        // that is already stored is not sent to the screen a second time.
                        if (sharedPreferencesresponse.getString("isActive", "false").equals("true") && sharedPreferencesresponse.getString("groupid", "").equals(groupid)) {
                            if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }

                            if (global.trakdDB.checkResponseinDB(JSONObjectreply.optString("_id")) == 0) {
                                Intent intent = new Intent();
                                intent.setPackage(getPackageName());
                                intent.putExtra("messageNotification", "response");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("log", remoteMessage.getData().get("log"));
                                // Chat replies never carry a separate log entry, so haslog is
                                // fixed at false, unlike the task branch, which computes it.
                                intent.putExtra("haslog", false);
                                intent.putExtra("message", remoteMessage.getData().get("message"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            }
                        }

                        else {

                            if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }
                            // Only the user types "false", "fieldviewer" and "siteadminfielduser"
                            // get a chat notification, and only while an API key is stored. The
                            // chat row below is saved for every user type.
                            if (global.loginPref.getString("usertype", "false").equals("false") || global.loginPref.getString("usertype", "false").equals("fieldviewer") || global.loginPref.getString("usertype", "false").equals("siteadminfielduser")) {
                                if (!global.getApikey().equals("no"))
                                    sendchatNotification(groupid, JSONObjectreply, JSONObjectreply.optString("userId"), new JSONObject(grouprecive));
                            }

                            // The map keys are the column names insertchat expects. Every row
                            // built here is marked as received online.
                            HashMap<String, String> responseData = new HashMap<>();

                            responseData.put("response", JSONObjectreply.optJSONArray("response") + "");
                            responseData.put("receiverid", JSONObjectreply.optString("receiverId"));
                            responseData.put("senderuserid", JSONObjectreply.optString("userId"));
                            responseData.put("TYPE", JSONObjectreply.optString("type"));
                            responseData.put("time", JSONObjectreply.optString("time"));
                            responseData.put("status", "online");
                            // commentTime and synctime reformat the server time from
                            // Global.svtimeFormat1 into two display formats. timeinms is the same
                            // moment as epoch milliseconds, parsed in the device time zone.
                            responseData.put("commentTime", Global.convertTimeFormat(JSONObjectreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat2));
                            responseData.put("timeinms", getSchCreatedDate(JSONObjectreply.optString("time")) + "");
                            responseData.put("responsePrivate", "");
                            responseData.put("deleteSync", "");
                            responseData.put("deletedTime", "");
                            responseData.put("isDeleted", JSONObjectreply.optString("isDeleted"));
                            responseData.put("isgroup", JSONObjectreply.optString("isGroup"));
                            responseData.put("groupid", groupid);
                            responseData.put("synctime", Global.convertTimeFormat(JSONObjectreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                            // No local file exists for a response received from the server, so
                            // offlineUri is left null.
                            responseData.put("offlineUri", null);
                            responseData.put("chatid", JSONObjectreply.optString("_id"));
                            responseData.put("logType", JSONObjectreply.optString("logType"));

                            // The row is inserted without checking for a duplicate id, unlike the
                            // live-broadcast path above.
                            global.trakdDB.insertchat(responseData);

                        }
                        // Returning here keeps the Group, newresponse and newmessage checks below
                        // from running for a chat response.
                        return;
                    }

                    // key6 "Group" announces a newly created group. The creator already has it
                    // locally, so only the other members insert it and get a notification.
                    if (remoteMessage.getData() != null && remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("key6").matches("Group")) {

                        String group = remoteMessage.getData().get("group");
                        JSONObject groupObj = new JSONObject(group);
                        if (!groupObj.optString("createdBy").equals(global.loginPref.getString("userid", ""))) {
                            // The group row starts as "online" with empty leading and trailing
                            // fields and no last response. Its update and creation times are
                            // stored as epoch milliseconds parsed from svtimeFormat1 strings.
                            global.trakdDB.insertgroup("", groupObj.optString("_id"), groupObj.optString("createdBy"), groupObj.optString("name"), groupObj.optString("createdOn"), groupObj.optJSONArray("users") + "", "online", groupObj.optBoolean("isGroup") + "", "", getTimeinMilisecs(groupObj.optString("updatedOn")), getTimeinMilisecs(groupObj.optString("createdOn")), "");
                            sendNewGroupNotification(groupObj, groupObj.optJSONArray("users"));
                        }
                        return;

                    } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("newresponse") && global.modulePrefs.getString("communication", "1").equals("1")) {
                        String reply = remoteMessage.getData().get("reply");
                        JSONObject JSONObjectreply = new JSONObject(reply);
                        JSONObject JSONObjectremotemessage = new JSONObject();
                        // hasLog ends up true only when a non-empty "log" object came with the
                        // reply. When it is true, a second "logs" row is stored further down.
                        boolean hasLog = true;
                        try {
                            String message = remoteMessage.getData().get("log");
                            // A missing log makes the constructor throw NullPointerException,
                            // which the catch below turns into hasLog false. Malformed JSON throws
                            // JSONException instead, which is not caught here and drops the push
                            // at the outer catch.
                            JSONObjectremotemessage = new JSONObject(message);
                            if (JSONObjectremotemessage.length() <= 0)
                                hasLog = false;
                        } catch (NullPointerException exception) {
                            hasLog = false;
                        }

                        SharedPreferences sharedPreferencesresponse = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);

                        // Deleted task comments are handled like deleted chat comments, but the
                        // open-screen test compares the message id instead of a group id.
                        if (JSONObjectreply.optString("isDeleted").equals("true") && JSONObjectreply.optString("type").equals("comments")) {
                            // Here the open conversation is identified by ChatPage's "messageid",
                            // not "groupid".
                            if (sharedPreferencesresponse.getString("isActive", "false").equals("true") && sharedPreferencesresponse.getString("messageid", "").equals(JSONObjectreply.optString("messageId"))) {
                                if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                    return;
                                }

                                Intent intent = new Intent();
                                intent.setPackage(getPackageName());
                                intent.putExtra("messageNotification", "delete");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            } else {

                                if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                    return;
                                }
                                // In task replies the response is a single object, not the array
                                // used in chat replies.
                                global.trakdDB.updatedeleteFrmNotify(JSONObjectreply.optString("_id"), JSONObjectreply.optJSONObject("response").optString("values"));
                            }

                            return;
                        }

                        // An answer marks this user as delivered, read and answered for the
                        // message, timestamped with the current time in Global.svtimeFormat2.
                        if (JSONObjectreply.optString("type").equals("answer")) {
                            HashMap<String, String> newUsers = new HashMap<>();
                            newUsers.put("id", "");
                            newUsers.put("messageid", JSONObjectreply.optString("messageId"));
                            newUsers.put("userid", JSONObjectreply.optString("userId"));
                            newUsers.put("delivered", "true");
                            newUsers.put("read", "true");
                            newUsers.put("answered", "true");
                            newUsers.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
                            // The row is deleted and then inserted, which replaces any earlier row
                            // for this message and user instead of adding a second one.
                            global.trakdDB.deleteMsgusers(JSONObjectreply.optString("messageId"), JSONObjectreply.optString("userId"));
                            global.trakdDB.insertMessageUsers(newUsers);

                        }
                        // The message's latest-activity time is stored both as the raw server
                        // string and as epoch milliseconds.
                        global.trakdDB.updateMsgLatestTime(JSONObjectreply.optString("messageId"), JSONObjectreply.optString("time"), getTimeinMilisecs(JSONObjectreply.optString("time")));

                        String isActive = sharedPreferencesresponse.getString("isActive", "false");

                        // The open task screen receives the response live; nothing is written to
                        // the responses table on this path.
                        if (sharedPreferencesresponse.getString("isActive", "false").equals("true") && sharedPreferencesresponse.getString("messageid", "").equals(JSONObjectreply.optString("messageId"))) {

                            if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }

                            // checkResponseinDB returning 0 means the response id is unknown, so
                            // nothing already stored is delivered again.
                            if (global.trakdDB.checkResponseinDB(JSONObjectreply.optString("_id")) == 0) {
                                Intent intent = new Intent();
                                intent.setPackage(getPackageName());
                                intent.putExtra("messageNotification", "response");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.putExtra("log", remoteMessage.getData().get("log"));
                                // The broadcast carries the raw log JSON and hasLog, so the
                                // receiving screen can tell whether "log" holds a real entry.
                                intent.putExtra("haslog", hasLog);
                                intent.putExtra("message", remoteMessage.getData().get("message"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            }
                            // Ends handling for an open screen so that the counter, notification
                            // and insert below are skipped.
                            return;
                        } else {

                            if (JSONObjectreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }

                            // Records the message id in the dashboard's "messageids" set before
                            // the notification is posted.
                            SavedashboardNotifyCount(JSONObjectreply.optString("messageId"));

                            String questionlabel = JSONObjectreply.optJSONObject("response").optString("label");

                            String ccusers = remoteMessage.getData().get("key7");
                            // Users whose usertype is "true" get no response notification. key7 is
                            // passed on as the notification line text.
                            if (!global.loginPref.getString("usertype", "false").equals("true")) {
                                if (!global.getApikey().equals("no"))
                                    sendResponseNotification(JSONObjectreply.optString("messageId"), ccusers);
                            }

                            // If getAnsweredUser returns a row marked answered and this reply is
                            // an answer, deleteExistingResponse runs for the message and user
                            // before the new response is inserted.
                            HashMap<String, String> responseData = global.trakdDB.getAnsweredUser(JSONObjectreply.optString("messageId"), JSONObjectreply.optString("userId"));
                            if (responseData.size() > 0)
                                if (responseData.get("answered").toString().equals("true")) {
                                    if (JSONObjectreply.optString("type").equals("answer")) {
                                        global.trakdDB.deleteExistingResponse(JSONObjectreply.optString("messageId"), JSONObjectreply.optString("userId"));
                                    }
                                }


                            // Insertion is keyed on the response id, so a push delivered twice
                            // stores one row.
                            if (global.trakdDB.checkResponseinDB(JSONObjectreply.optString("_id")) == 0) {

                                HashMap<String, String> chatsData = new HashMap<>();
                                chatsData.put("messageid", JSONObjectreply.optString("messageId"));
                                chatsData.put("response_id", JSONObjectreply.optString("_id"));
                                chatsData.put("response", JSONObjectreply.optJSONObject("response") + "");
                                chatsData.put("userid", JSONObjectreply.optString("userId"));
                                chatsData.put("siteId", JSONObjectreply.optString("siteId"));
                                chatsData.put("TYPE", JSONObjectreply.optString("type"));
                                // time and commentTime convert the server time into two mobile
                                // formats. actualtime keeps the same moment as epoch milliseconds.
                                chatsData.put("time", Global.convertTimeFormat(JSONObjectreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                                chatsData.put("status", "online");
                                chatsData.put("commentTime", Global.convertTimeFormat(JSONObjectreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat2));
                                chatsData.put("actualtime", getSchCreatedDate(JSONObjectreply.optString("time")) + "");
                                chatsData.put("isDeleted", "false");

                                global.trakdDB.insertresponses(chatsData);
                                if (hasLog) {
                                    // When a log came with the reply, a second row is stored with
                                    // the log's _id, response and TYPE "logs". Every other field is
                                    // copied from the reply.
                                    chatsData.put("response_id", JSONObjectremotemessage.optString("_id"));
                                    chatsData.put("response", JSONObjectremotemessage.optJSONObject("response") + "");
                                    chatsData.put("TYPE", "logs");
                                    global.trakdDB.insertresponses(chatsData);
                                }
                            }
                        }
                    } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("newmessage")) {

                        // A new task message: it is stored if unknown, added to the dashboard set,
                        // and then notified and given reminders.
                        String message = remoteMessage.getData().get("message");
                        JSONObject messageObj = new JSONObject(message);
                        String ccusers = remoteMessage.getData().get("key7");

                        // The dashboard set is updated even when the message is already stored.
                        SavedashboardNotifyCount(messageObj.optString("_id"));

                        JSONArray ccusersAry = new JSONArray();
                        // Only an unknown message id is inserted. A repeated push still reaches
                        // the notification step below, but then with an empty cc list, because
                        // ccusersAry is only filled inside this block.
                        if (global.trakdDB.checkMsginDB(messageObj.optString("_id")) == 0) {

                            HashMap<String, String> messageData = new HashMap<>();
                            messageData.put("message_id", messageObj.optString("_id"));

                            // optString gives "" when expiry is absent, and that empty value is
                            // stored as it is.
                            if (messageObj.optString("expiry").isEmpty()) {
                                messageData.put("expiry", "");
                            } else {
                                messageData.put("expiry", messageObj.optString("expiry"));
                            }

                            messageData.put("createdby", messageObj.optString("createdBy"));
                            messageData.put("archived", messageObj.optString("archived"));
                            messageData.put("department", messageObj.optJSONArray("departments") + "");
                            messageData.put("sites", messageObj.optJSONArray("sites") + "");
                            messageData.put("time", messageObj.optString("updatedOn"));
                            messageData.put("offline", "online");

                            // Only the first question supplies label, attachment, attachment
                            // requirement, values and answer type. The full questions array is
                            // kept under "question".
                            messageData.put("label", messageObj.optJSONArray("questions").optJSONObject(0).optString("label"));

                            messageData.put("type", messageObj.optString("type"));
                            messageData.put("attachment", messageObj.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
                            messageData.put("attachmentreq", messageObj.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
                            messageData.put("values", messageObj.optJSONArray("questions").optJSONObject(0).optJSONArray("values") + "");
                            messageData.put("timeinms", getTimeinMilisecs(messageObj.optString("updatedOn")));
                            messageData.put("answertype", messageObj.optJSONArray("questions").optJSONObject(0).optString("type"));

                            messageData.put("users", messageObj.optJSONArray("users") + "");
                            JSONArray ccusersary = new JSONArray();
                            ccusersary = messageObj.optJSONArray("ccTo");

                            // ccTo holds user objects; only their "_id" values are kept, e.g.
                            // [{"_id":"a"},{"_id":"b"}] becomes ["a","b"]. When ccTo is absent or
                            // empty, "[]" is stored.
                            if(ccusersary!=null && ccusersary.length()>0)
                            {
                                for(int i=0;i<ccusersary.length();i++)
                                {
                                    ccusersAry.put(ccusersary.optJSONObject(i).optString("_id"));
                                }
                                messageData.put("ccusers", ccusersAry + "");
                            } else {
                                messageData.put("ccusers", new JSONArray() + "");
                            }

                            messageData.put("question", messageObj.optJSONArray("questions") + "");
                            messageData.put("percentage", "0%");
                            // A new message starts at zero responses, e.g. totalUsers 12 gives
                            // fraction "0 / 12" and percentage "0%".
                            messageData.put("fraction", "0 / " + messageObj.optString("totalUsers"));
                            messageData.put("responsePrivate", messageObj.optString("responsePrivate"));
                            messageData.put("createdtime", messageObj.optString("time"));

                            global.trakdDB.insertmyMessages(messageData);
                        }
                        String ccusersfraction = "0/" + messageObj.optString("totalUsers");
                        // The same three user types as chat notifications get the message
                        // notification, and only while an API key is stored.
                        if (global.loginPref.getString("usertype", "false").equals("false") || global.loginPref.getString("usertype", "false").equals("fieldviewer") || global.loginPref.getString("usertype", "false").equals("siteadminfielduser")) {

                            if (!global.getApikey().equals("no")) {

                                sendMessageNotification(messageObj.optString("_id"), ccusers, ccusersAry + "");

                                // Due reminders are scheduled only for messages with a non-empty
                                // expiry.
                                if (!messageObj.optString("expiry").isEmpty()) {
                                    sendMessageEscalationNotification(messageObj.optString("_id"), remoteMessage, ccusersAry + "", messageObj.optString("expiry"));
                                }
                            }
                        }
                    } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("archivemessage")) {

                        // key7 is the text shown as the notification line for the archived
                        // message.
                        String ccusers = remoteMessage.getData().get("key7");
                        String message = remoteMessage.getData().get("message");
                        JSONObject messageObj = new JSONObject(message);

                        // The local message is marked archived before any notification, so this
                        // happens for every user type.
                        global.trakdDB.updateArchivedMsgId(messageObj.optString("_id"));
                        // Only usertype "false" is notified about archiving, a narrower set than
                        // for new messages.
                        if (global.loginPref.getString("usertype", "false").equals("false")) {
                            if (!global.getApikey().equals("no"))
                                sendMessageArchivedNotification(messageObj.optString("_id"), ccusers);
                        }
                    } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && remoteMessage.getData().get("key1").matches("get-globalization-settings")) {
                        Log.i("remotemessagedata", remoteMessage.getData().toString());
                        // Refetches the app's word options from the server, replacing the stored
                        // ones on success.
                        GlobalizationCall();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds a message id to the "messageids" set in ChatPage preferences and writes only when the
     * id is new. The stored set is copied first because the instance returned by getStringSet must
     * not be changed. commit() writes synchronously before returning.
     */
    void SavedashboardNotifyCount(String messageid) {
        SharedPreferences messageDashboardPref;
        messageDashboardPref = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        // Duplicate ids collapse in the set, so one id is counted once however many pushes mention
        // it.
        Set<String> messageid_Ary = new HashSet<String>(messageDashboardPref.getStringSet("messageids", new HashSet<String>()));
        if (!messageid_Ary.contains(messageid)) {
            messageid_Ary.add(messageid);
            messageDashboardPref.edit().putStringSet("messageids", messageid_Ary).commit();
        }
    }

    /**
     * Broadcasts PROCESS_RESPONSE with newmessage "response" so a listening dashboard can refresh.
     * Helpers call it right after inserting a notification row.
     */
    void triggerDashboardReceiver() {

        Intent intent = new Intent();
        intent.putExtra("newmessage", "response");
        intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }


    /**
     * Any argument other than "newdraft" counts as a removal, e.g. a count of 0 with
     * "draftsubmitted" would drop to -1 and is clamped back to 0. The new count is committed
     * before the broadcast goes out.
     */
    void triggerDashboardReceiverDraft(String newdraft) {


        int draftcount = global.loginPref.getInt("draftcount", 0);

        if (newdraft.equals("newdraft"))
            draftcount++;
        else
            draftcount--;

        // Clamping keeps the stored draft count from going negative when more removals arrive than
        // additions were recorded.
        if (draftcount < 0)
            draftcount = 0;

        global.loginPref.edit().putInt("draftcount", draftcount).commit();

        Intent intent = new Intent();
        intent.putExtra("newmessage", "newdraft");
        intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Sends apiKey and siteId to the globalization settings endpoint through SyncRequestHandler.
     * On status "1" with wordOptions, the stored word options are replaced as a whole. A 401
     * answer deletes all local records through Global.
     */
    private void GlobalizationCall() {
        JSONObject dataParameteresSettings = new JSONObject();

        try {

            dataParameteresSettings.put("apiKey", global.getApikey());
            dataParameteresSettings.put("siteId", global.getSiteId());

        } catch (JSONException ex) {
        }

        // The URL is built by Global.formatLink from Global.globalizationSettings; the listener
        // below receives the parsed JSON result.
        SyncRequestHandler.getInstance().makeRequest(dataParameteresSettings, Global.formatLink(Global.globalizationSettings), MyFirebaseMessagingService.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                String output = response.optString("status");
                // Any status other than "1", including a missing one that optString returns as "",
                // leaves the stored word options untouched.
                if (output != null && output.matches("1")) {
                    try {
                        if (response.has("wordOptions")) {
                            JSONObject locationjsonobject = new JSONObject();
                            // The old options are deleted before insertAllWordOptions, so the
                            // table ends up holding only the server's current set.
                            global.trakdDB.deleteWordOptions();
                            locationjsonobject = response.optJSONObject("wordOptions");
                            global.trakdDB.insertAllWordOptions(locationjsonobject);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // A 401 status triggers Global.deleteAllRecords; other failure codes are ignored.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });

    }

    /**
     * Returns the text after the last dot, with dots removed, e.g. "files/photo.JPG" gives "JPG".
     * Null or empty input gives "". Case is kept, so callers lower-case the result.
     */
    public static String getMimeTypenew(String url) {
        String extension = "";

        if (url != null && !url.isEmpty()) {
            int i = url.lastIndexOf(".");
            extension = url.substring(i);
        }
        return (extension.replace(".", ""));
    }

    /**
     * Shows an issue notification with the referenced image as a big picture when the URL ends in
     * png, jpg or jpeg. With no URL, any other extension, or a failed download, it falls back to
     * the text notification of sendIssueChatNotification.
     */
    private void sendIssueImageNotification(String title, String body, final String issueid,String refid,String imageurl,String siteid,final RemoteMessage remoteMessage) {
        String notifytitle;
        // A body of a single space means the push had no message text, so the title becomes the
        // notification heading. Otherwise the body is used.
        if(body.equals(" ")) {
            notifytitle = title;
        }
        else {
            notifytitle = body;
        }
        // A null URL goes straight to the text notification with the chosen heading as its body.
        if (imageurl == null) {

            sendIssueChatNotification(title, notifytitle, issueid, refid, siteid, remoteMessage);
            Log.i("in","issueImagenull");
        }
        else if(getMimeTypenew(imageurl).toLowerCase().contains("png") || getMimeTypenew(imageurl).toLowerCase().contains("jpg") || getMimeTypenew(imageurl).toLowerCase().contains("jpeg")){


            Log.i("in","issueImagenotnull");


            // Copied into a final local so the anonymous handler below can read it.
            final String finalBody = notifytitle;
            checkIssueNotification(issueid, refid, remoteMessage);
            // Reminders are scheduled before the download starts, so they do not depend on the
            // image. SyncHttpClient runs the request on the calling thread, and its callbacks
            // finish before this method returns.
            new SyncHttpClient().get(imageurl, null, new AsyncHttpResponseHandler() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] binaryData) {
                    Log.i("in","issueImageonsuccess");
                    // decodeByteArray returns null when the bytes are not a decodable image; that
                    // null is then passed on as the big picture.
                    Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    String isTicket = remoteMessage.getData().get("isTicket");
                    // The ticket flag is normalised to "true" or "false". Only the exact string
                    // "true" counts, so "TRUE", an absent value or an empty value all give
                    // "false".
                    if(isTicket == null || isTicket.isEmpty()) {
                        isTicket = "false";
                    } else {
                        isTicket = isTicket.equals("true") ? "true" : "false";
                    }
                    // Each image notification is also recorded in the notifications table with the
                    // current time, and then the dashboard is told to refresh.
                    global.trakdDB.insertnotifications("issue", title, siteid, finalBody, Global.getCurrTimeinMillisecs() + "", isTicket, new JSONObject(), "", issueid, "", "");
                    triggerDashboardReceiver();

                    Intent intent = new Intent(MyFirebaseMessagingService.this, IssueConversation.class);
                    intent.putExtra("issueId", issueid);
                    intent.putExtra("siteId", siteid);
                    intent.putExtra("ticket", isTicket);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // The cast happens before the mask. & 0xfffffff keeps the low 28 bits, so the
                    // request code is non-negative and differs for pushes a millisecond or more
                    // apart. That keeps each PendingIntent's extras separate under
                    // FLAG_UPDATE_CURRENT.
                    int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                    PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder nBuilder;
                    // Notification.Builder.setColor only exists from API 21, so older devices get
                    // the same builder without the accent colour.
                    if(Build.VERSION.SDK_INT>=21){
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(finalBody)
                                .setContentText(title)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setColor(getResources().getColor(R.color.myPrimaryColor))
                                .setSmallIcon(R.drawable.notification_icon)
                                .setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(bmp))
                                .setAutoCancel(true);
                    }
                    else{
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(finalBody)
                                .setContentText(title)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(bmp))
                                .setAutoCancel(true);
                    }

                    // On Android O and later a notification needs a channel; the builder is handed
                    // to Global.getNotificationChannel for that.
                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {

                        Global.getNotificationChannel(mNotificationManager,nBuilder);

                    }
                    // The fixed id 1 means each image notification replaces the previous one
                    // posted under id 1. The due-time notices in this class use the same id.
                    int notification_id = 1;

                    mNotificationManager.notify(notification_id, nBuilder.build());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] binaryData, Throwable error) {
                    // A failed download still produces the text version of the notification, with
                    // the same heading and body.
                    sendIssueChatNotification(title, finalBody, issueid, refid, siteid, remoteMessage);
                    Log.i("in","issueImageonfailure -> " + error);
                }
            });
        }
        else{
            sendIssueChatNotification(title, notifytitle, issueid, refid, siteid, remoteMessage);
        }
    }

    /**
     * Preferences file "Shift"; read in the work-shift-settings branch for "shifttype".
     */
    SharedPreferences shiftPref;

    /**
     * Looks up schedule and report names for the payload's scheduleId and posts an expandable
     * notification. Tapping it opens ChecklistSubmitted for report key2 at site key9, marked as
     * coming from a notification.
     */
    private void sendChecklistTriggerNotification(final RemoteMessage remoteMessage) {
        Intent intent = null;
        try {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The names come from the local schedule table; the push itself carries only the id.
            HashMap<String, String> scheduleData = global.trakdDB.getScheduleInfo(remoteMessage.getData().get("scheduleId"));

            intent = new Intent(this, ChecklistSubmitted.class);
            intent.putExtra("schedulename", scheduleData.get("schedulename"));
            intent.putExtra("reportname", scheduleData.get("reportname"));
            intent.putExtra("reportId", remoteMessage.getData().get("key2"));
            intent.putExtra("siteId", remoteMessage.getData().get("key9"));
            intent.putExtra("fromnotification", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The masked time serves as both the request code and the notification id, so separate
            // checklist triggers do not replace each other.
            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The body in key7 appears both as the collapsed text and as the expanded big text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(remoteMessage.getData().get("key6"))
                    .setContentText(remoteMessage.getData().get("key7"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("key7")));

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            // 0 turns off default sound, vibration and lights for this notification.
            mBuilder.setDefaults(0);
            mBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationcompatChannel(mNotificationManager,mBuilder);

            }
            // Each notification's id equals its request code, so separate triggers stay side by
            // side in the shade.
            int notification_id = requestID;
            mNotificationManager.notify(notification_id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a document update in the notifications table, adds the section and document ids to
     * the "Docsprefs" sets, and posts a notification that opens Files for that section.
     */
    private void sendDocumentNotification(final RemoteMessage remoteMessage) {
        Intent intent = null;
        try {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            intent = new Intent(this, Files.class);
            intent.putExtra("sectionid", remoteMessage.getData().get("sectionId"));
            intent.putExtra("sectionname", remoteMessage.getData().get("sectionName"));
            intent.putExtra("from", "notificationpage");

            // The stored text is the section name followed by the receivednewupdate string,
            // matching the content text set on the builder below.
            global.trakdDB.insertnotifications("document", "New Document Update",  "", remoteMessage.getData().get("sectionName") + getResources().getString(R.string.receivednewupdate),  Global.getCurrTimeinMillisecs() + "", "false", new JSONObject(), "", "", remoteMessage.getData().get("sectionId"), remoteMessage.getData().get("sectionName"));
            triggerDashboardReceiver();

            // "sectionset" and "fileset" collect the ids of updated sections and documents. Each
            // is copied into a new HashSet so the stored instances are never changed in place.
            SharedPreferences sharedPreferences = getSharedPreferences("Docsprefs", Context.MODE_PRIVATE);

            Set<String> sectionid_Ary=new HashSet<>();
            Set<String> fileid_Ary=new HashSet<>();

            sectionid_Ary.addAll(sharedPreferences.getStringSet("sectionset", new HashSet<String>()));
            fileid_Ary.addAll(sharedPreferences.getStringSet("fileset", new HashSet<String>()));
            fileid_Ary.add(remoteMessage.getData().get("documentId"));
            sectionid_Ary.add(remoteMessage.getData().get("sectionId"));
            // Two separate commits write the sets one after the other; each is synchronous.
            sharedPreferences.edit().putStringSet("sectionset", sectionid_Ary).commit();
            sharedPreferences.edit().putStringSet("fileset", fileid_Ary).commit();

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The content text given here is replaced further down by the section name plus
            // receivednewupdate. The expanded text uses a fixed English phrase.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("New Document Update")
                    .setContentText("hello")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("sectionName") + " received a new update!"));

            mBuilder.setContentIntent(contentIntent);

            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            mBuilder.setDefaults(0);
            // This replaces the earlier content text before the notification is built.
            mBuilder.setContentText(remoteMessage.getData().get("sectionName") + getResources().getString(R.string.receivednewupdate));
            mBuilder.setAutoCancel(true);


            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationcompatChannel(mNotificationManager,mBuilder);

            }
            int notification_id = requestID;
            mNotificationManager.notify(notification_id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a notification that opens Draftslist for ref id key3 and site key9, flagged
     * "fromnotifications".
     */
    private void sendDraftTriggerNotification(final RemoteMessage remoteMessage) {
        Intent intent = null;

        try {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            intent = new Intent(this, Draftslist.class);
            intent.putExtra("refid", remoteMessage.getData().get("key3"));
            intent.putExtra("siteid", remoteMessage.getData().get("key9"));
            intent.putExtra("fromnotifications", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // key6 and key7 become title and text directly; no expanded style is set here.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(remoteMessage.getData().get("key6"))
                    .setContentText(remoteMessage.getData().get("key7"));

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            mBuilder.setDefaults(0);
            mBuilder.setContentText(remoteMessage.getData().get("key7"));
            mBuilder.setAutoCancel(true);


            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationcompatChannel(mNotificationManager,mBuilder);

            }
            int notification_id = requestID;
            mNotificationManager.notify(notification_id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a notification that opens Splash in a fresh task. The masked time is the id, so each
     * settings notice stays separate instead of replacing the previous one.
     */
    private void notifySettings(String title, String body) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int requestID = (int) System.currentTimeMillis() & 0xfffffff;
        Intent intent = new Intent(this, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
        // CLEAR_TASK drops whatever task was there before.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(R.color.myPrimaryColor))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
        }

        mNotificationManager.notify(requestID, mBuilder.build());
    }

    /**
     * Posts an immediate review reminder that opens ChecklistSubmitted for the payload's reportId
     * and site key9. It then passes the same builder to TriggerReviewNotification to schedule the
     * repeat.
     */
    private void generateReviewNotification(RemoteMessage remoteMessage, String title) {
        NotificationCompat.Builder mBuilder = null;
        try {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, ChecklistSubmitted.class);
            // The review flow reads "reportId" from the payload, not key2 as the checklist trigger
            // does.
            intent.putExtra("reportId", remoteMessage.getData().get("reportId"));
            intent.putExtra("from", "ReviewNotification");
            intent.putExtra("siteId", remoteMessage.getData().get("key9"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().
                            getString(R.string.ThisChecklisthastobereviewed), Global.globalization("Checklist"))));


            mBuilder.setContentIntent(contentIntent);

            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            mBuilder.setDefaults(0);
            mBuilder.setContentText(String.format(getResources().getString(R.string.ThisChecklisthastobereviewed), Global.globalization("Checklist")));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(requestID, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the builder is passed on even if posting the immediate
        // notification failed partway through.
        TriggerReviewNotification(remoteMessage.getData().get("reportId"), mBuilder);
    }

    /**
     * Schedules ReviewPendingReceiver with the built Notification placed in the intent.
     * Global.hex2Decimal(reportId) is both the notification id and the request code, so scheduling
     * again for the same report replaces the pending alarm's extras under FLAG_UPDATE_CURRENT.
     */
    public void TriggerReviewNotification(String reportId, NotificationCompat.Builder mBuilder) {
        try {
            // Deriving the id from the report id keeps it the same across calls for that report.
            Integer notificationId = Global.hex2Decimal(reportId);


            Notification notification = mBuilder.build();



            Intent serveNotifyReceiverIntent=new Intent(this,ReviewPendingReceiver.class);
            serveNotifyReceiverIntent.putExtra("reportId",reportId);
            serveNotifyReceiverIntent.putExtra("notificationid",notificationId);
            // Notification is Parcelable, so the whole built notification travels inside the
            // broadcast intent.
            serveNotifyReceiverIntent.putExtra("notification",notification);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) notificationId, serveNotifyReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Fire one hour from now
            Calendar calTime = Calendar.getInstance();
            calTime.setTime(new Date());
            calTime.add(Calendar.HOUR, 1);

            // cal starts from the current instant and copies day of week, hour and minute from
            // calTime. Seconds and milliseconds keep their current values, e.g. 10:20:35 now gives
            // 11:20:35 the same day.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, calTime.get(Calendar.DAY_OF_WEEK));
            cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));

            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm fires at that wall-clock time but does not wake a sleeping device; it
            // is delivered when the device next wakes.
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the matching issue screen is open, the update is broadcast to it and nothing else
     * happens. Otherwise reminders are adjusted, the message is added to the issue's stored
     * history, a notification row is recorded, and an inbox notification listing every stored line
     * is posted under an id taken from the ref id.
     */
    private void sendIssueChatNotification(String title, String body, String issueid, String refid, String siteid, RemoteMessage remoteMessage) {

        try {
            String issueSiteId = siteid;

            final SharedPreferences sharedPreferences = getSharedPreferences("IssueChatPage", Context.MODE_PRIVATE);

            // IssueChatPage preferences track whether an issue conversation is on screen
            // ("isActive") and which one ("issueid").
            if (sharedPreferences.getString("isActive", "false").equals("true")) {
                if (sharedPreferences.getString("issueid", "false").equals(issueid)) {
                    String body2 = body;
                    Log.i("issuenotificationbody", "" + remoteMessage);
                    Intent intent = new Intent();
                    intent.setPackage(getPackageName());
                    intent.putExtra("refid", refid);
                    try {
                        // The body is expected as "sender: text"; the piece between the first and
                        // second colon becomes the body, e.g. "Name: fixed" gives " fixed".
                        // Without a colon, index 1 is out of range and the catch sends an empty
                        // body.
                        body2 = body2.split(":")[1];
                        intent.putExtra("body", body2);
                    } catch (Exception e) {
                        intent.putExtra("body", "");

                    }

                    // For status changes, assignments, due-date changes and acceptances, the full
                    // key7 text replaces the split body. A missing triggerFrom throws here, and
                    // the catch at the end of the method only logs it.
                    if(remoteMessage.getData().get("triggerFrom").equals("change-status"))
                        intent.putExtra("body", remoteMessage.getData().get("key7"));

                    if(remoteMessage.getData().get("triggerFrom").equals("assignIssue"))
                        intent.putExtra("body", remoteMessage.getData().get("key7"));

                    if(remoteMessage.getData().get("triggerFrom").equals("change-due-date"))
                        intent.putExtra("body", remoteMessage.getData().get("key7"));

                    if(remoteMessage.getData().get("triggerFrom").equals("accept-issue"))
                        intent.putExtra("body", remoteMessage.getData().get("key7"));

                    // The receiving screen gets the site, time, sender, link and trigger type, all
                    // from the payload.
                    intent.putExtra("siteid", issueSiteId);
                    intent.putExtra("issuedatatype", "chat");
                    intent.putExtra("time",remoteMessage.getData().get("time"));
                    intent.putExtra("senderid",remoteMessage.getData().get("senderId"));
                    intent.putExtra("link",remoteMessage.getData().get("link"));
                    intent.putExtra("notificationtype",remoteMessage.getData().get("triggerFrom"));


                    intent.setAction("com.intent.action.PROCESS_ISSUE_CHAT");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intent);

                    // An open screen handles the update itself, so no reminder, history row or
                    // system notification is produced.
                    return;
                }
            }

            // Reminders are updated before the history insert and the notification, using the same
            // trigger rules as the image path.
            checkIssueNotification(issueid, refid, remoteMessage);

            HashMap<String, String> issueData = new HashMap<>();
            issueData.put("issueid", issueid);
            issueData.put("msg", body);
            issueData.put("refid", refid);
            // Each message is added to the issue's notify history; the inbox lines below are read
            // back from that table.
            global.trakdDB.insertIssueNotify(issueData);

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, IssueConversation.class);
            intent.putExtra("issueId", issueid);
            intent.putExtra("siteId", issueSiteId);
            // The ticket flag follows the same normalisation as in the image path: only the exact
            // string "true" stays "true".
            String isTicket = remoteMessage.getData().get("isTicket");
            if(isTicket == null || isTicket.isEmpty()) {
                isTicket = "false";
            } else {
                isTicket = isTicket.equals("true") ? "true" : "false";
            }
            intent.putExtra("ticket", isTicket);

            global.trakdDB.insertnotifications("issue", title, issueSiteId, body, Global.getCurrTimeinMillisecs() + "", isTicket, new JSONObject(), "", issueid, "", "");
            triggerDashboardReceiver();


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder nBuilder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);

            nBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                nBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            // Every stored line for this issue becomes one inbox line, so the notification grows
            // with each new message until the history is cleared elsewhere.
            ArrayList<HashMap<String, String>> groupData = global.trakdDB.getIssueNotifyById(issueid);
            for (HashMap<String, String> singleMsg : groupData) {
                inboxStyle.addLine(singleMsg.get("msg"));
            }
            inboxStyle.setBigContentTitle(title);
            // The summary counts the stored lines, e.g. three rows give "3" followed by the
            // globalized word for messages.
            inboxStyle.setSummaryText(groupData.size() + " " + String.format("%s", Global.globalization("messages")));

            nBuilder.setStyle(inboxStyle);

            nBuilder.setContentText(groupData.size() + " " + String.format(" %s", Global.globalization("messages")));

            // The first character of refid is dropped and the rest must parse as an int, e.g.
            // "#123" gives id 123. All messages about one issue reference therefore update a
            // single notification.
            String sub = refid.substring(1);

            // If the rest is not numeric, parseInt throws NumberFormatException, the catch logs
            // it, and no notification is posted.
            int notification_id = Integer.parseInt(sub);
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationChannel(mNotificationManager, nBuilder);

            }

            mNotificationManager.notify(notification_id, nBuilder.build());
        } catch(Exception e){
            Log.i("issuenot", "" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Marks the archived message as delivered and read for this user, starts Global's service,
     * adds the key7 text to the message's notify history, and posts an inbox notification that
     * opens MessageChat. The method stops without posting when no user id is stored or when the
     * message is not in the database.
     */
    private void sendMessageArchivedNotification(String messageid, String currentUserEmail) {
        try {
            String label;


            // The user id is read straight from LoginPrefs, and an empty value means no one is
            // logged in, so nothing is recorded.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String myuserid = sharedPreferences.getString("userid", "");
            if (myuserid.isEmpty())
                return;

            // This user's row for the message is set to "true" and "true" with the current time in
            // svtimeFormat2.
            global.trakdDB.updateDelivered(messageid, global.loginPref.getString("userid", "1"), "true", "true",Global.getCurrTimeFormat(Global.svtimeFormat2));

            Global.StartServiceAccordingly(MyFirebaseMessagingService.this);

            // The notification id comes from Global.hex2Decimal of the message id, so repeated
            // pushes about the same message update one notification. Its decimal string is the key
            // in the message-notify table.
            Integer notificationId = Global.hex2Decimal(messageid);
            String to_md5 = notificationId + "";

            HashMap<String, String> messageData = new HashMap<>();
            messageData.put("messageid", to_md5);
            // The parameter holds the key7 text, which is stored as the history line.
            messageData.put("msg", currentUserEmail);
            global.trakdDB.insertMessageNotify(messageData);
            HashMap<String, String> data = global.trakdDB.getMessageById(messageid);

            // The history row above is written before this check, so it stays even when the
            // message itself is missing and nothing is shown.
            if (data.isEmpty())
                return;
            label = data.get("label");
            String fraction = data.get("fraction");
            String attachment = data.get("attachment");
            String createdby = data.get("createdby");
            String que = data.get("question");
            String type = data.get("type");
            String responsePrivate = data.get("responsePrivate");

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MessageChat.class);
            intent.putExtra("messageid", messageid);
            intent.putExtra("label", label);
            intent.putExtra("fraction", fraction);
            intent.putExtra("attachment", attachment);
            intent.putExtra("createdby", createdby);
            intent.putExtra("question", que);
            intent.putExtra("type", type);
            intent.putExtra("responsePrivate", responsePrivate);
            intent.putExtra("createdtime", data.get("time"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder nBuilder = new Notification.Builder(this)
                    .setContentTitle(label)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);

            nBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                nBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            // Inbox lines list every stored history line for this message, and the summary counts
            // them, e.g. "2 messages".
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);
            for (HashMap<String, String> singleMsg : groupData) {
                inboxStyle.addLine(singleMsg.get("msg"));
            }
            inboxStyle.setBigContentTitle(label);
            inboxStyle.setSummaryText(groupData.size() + " messages");
            nBuilder.setStyle(inboxStyle);

            nBuilder.setContentText(groupData.size() + " messages");


            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationChannel(mNotificationManager, nBuilder);
            }

            // Posting under the id derived from the message id replaces the earlier notification
            // for the same message.
            mNotificationManager.notify(notificationId, nBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a "New Group" notification that opens ChatsConversationPage for the new group, with
     * its member array and creator. Nothing is shown when the creator's name resolves to "User
     * deleted".
     */
    private void sendNewGroupNotification(JSONObject JSONobj, JSONArray userary) {
        Intent intent;
        try {

            String userName = Global.getUsernameFromUsermap(JSONobj.optString("createdBy"));
            // Global.getUsernameFromUsermap answers "User deleted" for a creator it cannot name,
            // and in that case the notification is skipped.
            if(userName.equals("User deleted"))
                return;

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The group name is passed both as "name" and as "groupname" to the conversation page.
            intent = new Intent(this, ChatsConversationPage.class);
            intent.putExtra("groupid", JSONobj.optString("_id"));
            intent.putExtra("name", JSONobj.optString("name"));
            intent.putExtra("groupname", JSONobj.optString("name"));
            intent.putExtra("isgroup", JSONobj.optString("isGroup"));
            intent.putExtra("userary", userary + "");
            intent.putExtra("groupcreator", JSONobj.optString("createdBy") + "");
            intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The content text given here is replaced below by "Created by" plus the creator's
            // name from trakdDB.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("New Group - " + JSONobj.optString("name"))
                    .setContentText("hello")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Created by " + global.trakdDB.getUsersname(JSONobj.optString("createdBy"))));

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            mBuilder.setDefaults(0);
            mBuilder.setContentText("Created by " + global.trakdDB.getUsersname(JSONobj.optString("createdBy")));
            mBuilder.setAutoCancel(true);

            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationcompatChannel(mNotificationManager,mBuilder);

            }
            int notification_id = requestID;
            mNotificationManager.notify(notification_id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the chat line to the conversation's notify history and makes sure the group exists
     * locally, creating it from the payload when needed. It then records a notification row and
     * posts either an inline-reply notification on Nougat and later or an inbox notification on
     * older versions. groupid is the conversation key from onMessageReceived, and
     * jsonObjreplyusermap is the sender's user id.
     */
    private void sendchatNotification(String groupid, JSONObject JSONobj, String jsonObjreplyusermap, JSONObject grouprecive) {
        Intent intent;
        try {

            // The method returns at once when no user id is stored, so nothing is recorded without
            // a logged-in user.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String myuserid = sharedPreferences.getString("userid", "");
            if (myuserid.isEmpty())
                return;

            // Global's service is started before the notification work; the call is the same one
            // used for task notifications.
            Global.StartServiceAccordingly(MyFirebaseMessagingService.this);

            // Chat responses are arrays, and only the first element decides the history text.
            JSONObject responsedata = JSONobj.optJSONArray("response").optJSONObject(0);
            String resposne = null;

            // One notification per conversation: the id comes from Global.hex2Decimal of the group
            // key, and its decimal string keys the history table.
            Integer notificationId = Global.hex2Decimal(groupid);
            String to_md5 = notificationId + "";

            HashMap<String, String> messageData = new HashMap<>();

            // Non-text responses are recorded as the word "Image" in the history and in the
            // notification line.
            if (responsedata.optString("type").equals("text")) {
                messageData.put("messageid", to_md5);
                messageData.put("msg", responsedata.optString("values"));
                resposne = responsedata.optString("values");
            } else {
                messageData.put("messageid", to_md5);
                messageData.put("msg", "Image");
                resposne = "Image";
            }

            // The history row is written before the group checks below, so it stays even if the
            // method later returns without posting.
            global.trakdDB.insertMessageNotify(messageData);


            HashMap<String, String> grpdata = global.trakdDB.getgroup(groupid);


            // An unknown conversation is created from the payload's group object. Its title is the
            // group name for groups, or the creator's name for one-to-one chats.
            if (grpdata.size() == 0) {
                String title = "";
                if (grouprecive.optString("isGroup").equals("true")) {
                    title = grouprecive.optString("name");
                } else {
                    // For a one-to-one chat, a creator that trakdDB cannot name ends the method
                    // without creating the group or posting anything.
                    title = global.trakdDB.getUsersname(grouprecive.optString("createdBy"));
                    if (title == null) {
                        return;
                    }
                }

                // Unlike the new-group branch, this row stores the lastResponse snapshot and the
                // sender id in its last field.
                global.trakdDB.insertgroup("", groupid, grouprecive.optString("createdBy"), title, grouprecive.optString("createdOn"), grouprecive.optJSONArray("users") + "", "online", grouprecive.optBoolean("isGroup") + "", grouprecive.optJSONObject("lastResponse") + "", getTimeinMilisecs(grouprecive.optString("updatedOn")), getTimeinMilisecs(grouprecive.optString("createdOn")), jsonObjreplyusermap);

                // The freshly inserted values are also copied into grpdata, so the size check
                // below treats the new group as existing.
                grpdata.put("groupid", groupid);
                grpdata.put("createdby", grouprecive.optString("createdBy"));
                grpdata.put("groupname", title);
                grpdata.put("createdon", grouprecive.optString("createdOn"));
                grpdata.put("userary", grouprecive.optJSONArray("users") + "");
                grpdata.put("status", "online");
                grpdata.put("isgroup", grouprecive.optBoolean("isGroup") + "");


            }
            String createdbyname = null;
            String lastusername = null;
            try {
                // Names of the creator and of the sender come from Global.getUsernameFromUsermap.
                // A "User deleted" result for either of them suppresses the notification.
                createdbyname = Global.getUsernameFromUsermap(grouprecive.optString("createdBy"));
                lastusername = Global.getUsernameFromUsermap(jsonObjreplyusermap);
            } catch (Exception e) {
                createdbyname = Global.getUsernameFromUsermap(grouprecive.optString("createdBy"));
                lastusername = Global.getUsernameFromUsermap(jsonObjreplyusermap);
            }
            // Checked after the group insert, so a chat with a deleted user can still appear in
            // the group list without a notification.
            if (createdbyname.equals("User deleted") || lastusername.equals("User deleted")) {
                return;
            }

            // grpdata is non-empty here either from the database or from the copy made above.
            if (grpdata.size() != 0) {
                String grcreatrdby = grpdata.get("createdby");
                String grname = grpdata.get("groupname");
                String grcreatrdon = grpdata.get("createdon");
                String grusers = grpdata.get("userary");
                String grstatus = grpdata.get("status");

                String isgroup = grpdata.get("isgroup");
                String grouptitle = grpdata.get("groupname");


                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                intent = new Intent(this, ChatsConversationPage.class);
                intent.putExtra("receiverId", jsonObjreplyusermap);
                intent.putExtra("name", lastusername);
                intent.putExtra("isgroup", isgroup);
                intent.putExtra("from", "notification");
                intent.putExtra("userary", grusers + "");
                intent.putExtra("groupid", groupid);
                intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                intent.putExtra("groupcreator", grcreatrdby);
                intent.putExtra("groupname", grname);

                // The JSON saved with the notification row mirrors the intent extras, so the
                // conversation can be reopened from the stored notification list.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupid", groupid);
                // Groups are labelled with the group name, while one-to-one chats use the
                // creator's name.
                if (isgroup.equals("true")) {
                    jsonObject.put("label", grname);
                } else {
                    jsonObject.put("label", createdbyname);
                }
                jsonObject.put("createdby", grcreatrdby);
                jsonObject.put("isgroup", isgroup);
                jsonObject.put("createdtime", JSONobj.optString("time"));
                jsonObject.put("from", "notification");
                jsonObject.put("receiverId", jsonObjreplyusermap);
                jsonObject.put("userary", grusers);

                // The stored text has the form "sender - text", e.g. "Sam - hello", or "Sam -
                // Image" for a picture.
                global.trakdDB.insertnotifications("chatresponse", grouptitle, "", Global.getUsernameFromUsermap(jsonObjreplyusermap) + " - " + resposne, Global.getCurrTimeinMillisecs() + "", "false", jsonObject, "groupresponse", "", "", "");
                triggerDashboardReceiver();


                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Nougat and later get the inline-reply notification with the history; older
                // versions get an inbox-style list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);

                    CharSequence res[] = new CharSequence[groupData.size()];
                    List<CharSequence> charSequenceList = new LinkedList<>();
                    // Rows are added in reverse of the order getMessageNotifyById returns them.
                    // setRemoteInputHistory treats the first entry as the most recent, so the last
                    // row returned is shown as the newest.
                    for (int i = groupData.size() - 1; i >= 0; i--) {
                        charSequenceList.add(groupData.get(i).get("msg"));
                    }
                    charSequenceList.toArray(res);

                    // A group reply is addressed to the group id; a one-to-one reply is addressed
                    // to the sender's id, with the type telling the receiver which is which.
                    if (isgroup.equals("true")) {
                        createInlineNotificationWithHistory(groupid, res, notificationId, grouptitle, contentIntent, "group", groupData);
                    } else {
                        createInlineNotificationWithHistory(jsonObjreplyusermap, res, notificationId, grouptitle, contentIntent, "onetoone", groupData);
                    }
                } else {
                    Notification.Builder nBuilder = new Notification.Builder(this)
                            .setContentTitle(grouptitle)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setAutoCancel(true);

                    nBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= 21) {
                        nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        nBuilder.setSmallIcon(R.drawable.notification_icon);
                    }

                    Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);
                    for (HashMap<String, String> singleMsg : groupData) {
                        inboxStyle.addLine(singleMsg.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(grouptitle);
                    inboxStyle.setSummaryText(groupData.size() + " messages");
                    nBuilder.setStyle(inboxStyle);

                    nBuilder.setContentText(groupData.size() + " messages");

                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {

                        Global.getNotificationChannel(mNotificationManager, nBuilder);

                    }

                    mNotificationManager.notify(notificationId, nBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a response to a task message for its creator. It marks delivery, starts Global's
     * service, adds the key7 text to the history, records a "messageresponse" notification row
     * with the intent data as JSON, and posts either an inline-reply or an inbox notification. It
     * stops without posting when no user is logged in or the message is unknown.
     */
    private void sendResponseNotification(String messageid, String currentUserEmail) {
        try {
            String label;
            String type;


            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String myuserid = sharedPreferences.getString("userid", "");
            if (myuserid.isEmpty())
                return;

            // Delivery is recorded for this user before the message lookup, so it happens even
            // when nothing is shown.
            global.trakdDB.updateDelivered(messageid, global.loginPref.getString("userid", "1"), "true", "true",Global.getCurrTimeFormat(Global.svtimeFormat2));

            Global.StartServiceAccordingly(MyFirebaseMessagingService.this);

            Integer notificationId = Global.hex2Decimal(messageid);
            String to_md5 = notificationId + "";

            HashMap<String, String> messageData = new HashMap<>();
            messageData.put("messageid", to_md5);
            messageData.put("msg", currentUserEmail);
            global.trakdDB.insertMessageNotify(messageData);
            // Message details come from the local table; a message missing there ends the method
            // after the history insert.
            HashMap<String, String> data = global.trakdDB.getMessageById(messageid);

            if (data.isEmpty())
                return;
            label = data.get("label");
            String fraction = data.get("fraction");
            String attachment = data.get("attachment");
            String createdby = data.get("createdby");
            String que = data.get("question");
            type = data.get("type");
            String responsePrivate = data.get("responsePrivate");

            JSONArray JSONarray;
            // "question" holds the stored questions array, and only its first object goes to the
            // screen and the answer type.
            JSONarray = new JSONArray(data.get("question"));
            JSONObject JSONobject = JSONarray.optJSONObject(0);

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MessageChat.class);
            intent.putExtra("messageid", messageid);
            intent.putExtra("label", label);
            intent.putExtra("fraction", fraction);
            intent.putExtra("attachment", attachment);
            intent.putExtra("createdby", createdby);
            // The first question is wrapped in a one-element array, the form MessageChat receives
            // in the other task notifications.
            intent.putExtra("question", new JSONArray().put(JSONobject) + "");
            intent.putExtra("type", type);
            intent.putExtra("responsePrivate", responsePrivate);
            intent.putExtra("createdtime", data.get("time"));
            intent.putExtra("from", "notification");
            intent.putExtra("answertype", JSONobject.optString("type"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageid", messageid);
            jsonObject.put("label", label);
            jsonObject.put("fraction", fraction);
            jsonObject.put("attachment", attachment);
            jsonObject.put("createdby", createdby);
            jsonObject.put("question", JSONobject);
            jsonObject.put("type", type);
            jsonObject.put("responsePrivate", responsePrivate);
            jsonObject.put("createdtime", data.get("time"));
            jsonObject.put("from", "notification");
            // Responses carry no cc list, so an empty string is stored.
            jsonObject.put("ccusers", "");

            // The message type is stored with the row, together with the key7 text as the
            // notification line.
            global.trakdDB.insertnotifications("messageresponse", label, "", currentUserEmail, Global.getCurrTimeinMillisecs() + "", "false", jsonObject, type, "", "", "");
            triggerDashboardReceiver();

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Same split as for chats: an inline reply with history on Nougat and later, an inbox
            // list before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);

                CharSequence res[] = new CharSequence[groupData.size()];
                List<CharSequence> charSequenceList = new LinkedList<>();
                for (int i = groupData.size() - 1; i >= 0; i--) {
                    charSequenceList.add(groupData.get(i).get("msg"));
                }
                charSequenceList.toArray(res);

                // Task replies are addressed by message id with type "task".
                createInlineNotificationWithHistory(messageid, res, notificationId, label, contentIntent, "task", groupData);
            } else {
                Notification.Builder nBuilder = new Notification.Builder(this)
                        .setContentTitle(label)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                nBuilder.setSmallIcon(R.drawable.notification_icon);

                if (Build.VERSION.SDK_INT >= 21) {
                    nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    nBuilder.setSmallIcon(R.drawable.notification_icon);
                }

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);
                for (HashMap<String, String> singleMsg : groupData) {
                    inboxStyle.addLine(singleMsg.get("msg"));
                }
                inboxStyle.setBigContentTitle(label);
                inboxStyle.setSummaryText(groupData.size() + " messages");
                nBuilder.setStyle(inboxStyle);

                nBuilder.setContentText(groupData.size() + " messages");

                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {

                    Global.getNotificationChannel(mNotificationManager, nBuilder);

                }

                mNotificationManager.notify(notificationId, nBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces a new task message: it marks delivery, starts Global's service, adds the key7 text
     * to the history, stores a "newmessage" notification row carrying the intent data and cc list,
     * and posts an inline-reply or inbox notification. It stops early when no user id is stored or
     * the message is not in the database.
     */
    private void sendMessageNotification(String messageid, String currentUserEmail, String ccuser) {
        try {


            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String myuserid = sharedPreferences.getString("userid", "");
            if (myuserid.isEmpty())
                return;

            global.trakdDB.updateDelivered(messageid, global.loginPref.getString("userid", "1"), "true", "true",Global.getCurrTimeFormat(Global.svtimeFormat2));

            Global.StartServiceAccordingly(MyFirebaseMessagingService.this);

            // Uses the same id derivation as the response notification, so a new message and later
            // responses to it share one notification.
            Integer notificationId = Global.hex2Decimal(messageid);
            String to_md5 = notificationId + "";

            HashMap<String, String> messageData = new HashMap<>();
            messageData.put("messageid", to_md5);
            messageData.put("msg", currentUserEmail);
            global.trakdDB.insertMessageNotify(messageData);
            HashMap<String, String> data = global.trakdDB.getMessageById(messageid);

            if (data.isEmpty())
                return;
            String label = data.get("label");
            String fraction = data.get("fraction");
            String attachment = data.get("attachment");
            String createdby = data.get("createdby");
            // attachmenttype is read from the stored message row and saved with the notification
            // JSON as "attachmentTypes".
            String attachmenttype = data.get("attachmenttype");
            String que = data.get("question");
            String type = data.get("type");
            String responsePrivate = data.get("responsePrivate");

            JSONArray JSONarray;
            JSONarray = new JSONArray(data.get("question"));
            JSONObject JSONobject = JSONarray.optJSONObject(0);

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MessageChat.class);
            intent.putExtra("messageid", messageid);
            intent.putExtra("label", label);
            intent.putExtra("fraction", fraction);
            intent.putExtra("attachment", attachment);
            intent.putExtra("createdby", createdby);
            intent.putExtra("question", new JSONArray().put(JSONobject) + "");
            intent.putExtra("type", type);
            intent.putExtra("responsePrivate", responsePrivate);
            intent.putExtra("createdtime", data.get("time"));
            intent.putExtra("from", "notification");
            // ccuser is the JSON array of cc user ids built in onMessageReceived; it is "[]" when
            // the message was already stored.
            intent.putExtra("ccusers", ccuser);
            intent.putExtra("answertype", JSONobject.optString("type"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageid", messageid);
            jsonObject.put("label", label);
            jsonObject.put("fraction", fraction);
            jsonObject.put("attachment", attachment);
            jsonObject.put("createdby", createdby);
            jsonObject.put("question", JSONobject);
            jsonObject.put("type", type);
            jsonObject.put("responsePrivate", responsePrivate);
            jsonObject.put("createdtime", data.get("time"));
            jsonObject.put("from", "notification");
            jsonObject.put("ccusers", ccuser);
            jsonObject.put("attachmentTypes", attachmenttype);


            // The row is recorded before the notification is built, and the dashboard is refreshed
            // right after.
            global.trakdDB.insertnotifications("newmessage", label, "", currentUserEmail, Global.getCurrTimeinMillisecs() + "", "false", jsonObject, type, "", "", "");
            triggerDashboardReceiver();

            int requestID = (int) System.currentTimeMillis() & 0xfffffff;
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Nougat and later get the reply action with history; older versions get the inbox
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);

                CharSequence res[] = new CharSequence[groupData.size()];
                List<CharSequence> charSequenceList = new LinkedList<>();
                for (int i = groupData.size() - 1; i >= 0; i--) {
                    charSequenceList.add(groupData.get(i).get("msg"));
                }
                charSequenceList.toArray(res);

                createInlineNotificationWithHistory(messageid, res, notificationId, label, contentIntent, "task", groupData);

            } else {
                Notification.Builder nBuilder = new Notification.Builder(this)
                        .setContentTitle(label)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                nBuilder.setSmallIcon(R.drawable.notification_icon);

                if (Build.VERSION.SDK_INT >= 21) {
                    nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    nBuilder.setSmallIcon(R.drawable.notification_icon);
                }

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);
                for (HashMap<String, String> singleMsg : groupData) {
                    inboxStyle.addLine(singleMsg.get("msg"));
                }
                inboxStyle.setBigContentTitle(label);
                inboxStyle.setSummaryText(groupData.size() + " messages");
                nBuilder.setStyle(inboxStyle);

                nBuilder.setContentText(groupData.size() + " messages");

                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {

                    Global.getNotificationChannel(mNotificationManager, nBuilder);

                }

                mNotificationManager.notify(notificationId, nBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification with an inline REPLY action that broadcasts to
     * NotificationReplyReceiver, and shows the given history lines as reply history. messageid is
     * the target the reply is addressed to, notificationId is also the id the notification is
     * posted under, and type is "task", "group" or "onetoone". msg feeds the inbox lines of the
     * pre-Nougat branch.
     */
    private void createInlineNotificationWithHistory(String messageid, CharSequence[] getMessage, final int notificationId, String title, PendingIntent contentIntent, String type, ArrayList<HashMap<String, String>> msg) {
        NotificationCompat.Action action = null;

        // The reply PendingIntent gets a random request code from 0 to 54324, so reply intents for
        // different conversations are normally separate PendingIntents rather than one whose
        // extras are overwritten.
        final int miax = 54325;
        final int randomHistoryInt = new Random().nextInt(miax);


        // The reply broadcast carries the target id, title, notification id and type to
        // NotificationReplyReceiver.
        Intent replyintent = new Intent(this, NotificationReplyReceiver.class);
        replyintent.putExtra("messageid", messageid);
        replyintent.putExtra("label", title);
        replyintent.putExtra("notificationid", notificationId);
        replyintent.putExtra("type", type);
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, randomHistoryInt, replyintent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The typed text is stored under NOTIFICATION_REPLY in the RemoteInput results of the
        // broadcast.
        RemoteInput remoteInput = new RemoteInput.Builder(NOTIFICATION_REPLY)
                .setLabel("Enter your reply here")
                .build();

        // if device version is Nougat or more, then use RemoteInput
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The action uses the platform's chat icon and the label "REPLY", with the text field
            // attached.
            action = new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat, "REPLY", replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .build();

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .addAction(action);

            // A null history array leaves the notification without reply history. An empty array
            // is passed through.
            if(getMessage!=null)
            notificationBuilder.setRemoteInputHistory(getMessage);

            if (Build.VERSION.SDK_INT >= 21) {
                notificationBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            NotificationManager notificationManager = (NotificationManager) MyFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Global.getNotificationcompatChannel(notificationManager,notificationBuilder);

            }

            // Build the notification and issues it with notification manager.
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            long when = System.currentTimeMillis();

            // This branch posts through the mNotificationManager field, which the callers set
            // before calling.
            Notification.Builder nBuilder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);

            nBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= 21) {
                nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                nBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            // Each history row becomes one inbox line, and the summary counts them with the
            // globalized word for messages.
            for (HashMap<String, String> singleMsg : msg) {
                inboxStyle.addLine(singleMsg.get("msg"));
            }
            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(msg.size() + " " + String.format("%s", Global.globalization("messages")));
            nBuilder.setStyle(inboxStyle);

            nBuilder.setContentText(msg.size() + " " + String.format(" %s", Global.globalization("messages")));

            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {

                Global.getNotificationChannel(mNotificationManager, nBuilder);

            }

            // The same id as the Nougat path, so either version replaces the conversation's
            // previous notification.
            mNotificationManager.notify(notificationId, nBuilder.build());

        }
    }


    /**
     * Decides whether an issue push schedules a due reminder or cancels one. For add-issue,
     * assignIssue, change-due-date and accept-issue, assignedToMe "true" schedules,
     * assignedToOthers "true" cancels, and assignedToOthers "false" schedules. For change-status,
     * statuses "2", "3" and "5" cancel, while status "1" schedules when assigned to this user or
     * to no one else. Any other trigger changes nothing, and a missing field used in a comparison
     * throws to the caller.
     */
    private void checkIssueNotification(String issueid, String refid, RemoteMessage remoteMessage) {
        if (remoteMessage.getData().get("triggerFrom").equals("add-issue") || remoteMessage.getData().get("triggerFrom").equals("assignIssue")
            || remoteMessage.getData().get("triggerFrom").equals("change-due-date") || remoteMessage.getData().get("triggerFrom").equals("accept-issue")) {
            // assignedToMe is checked first, so a push with both flags "true" schedules rather
            // than cancels.
            if (remoteMessage.getData().get("assignedToMe").equals("true")) {
                sendIssueEscalationNotification(issueid, refid, remoteMessage);
            } else if(remoteMessage.getData().get("assignedToOthers").equals("true")) {
                cancelAnddDeleteNotificationAlrm(issueid);
            } else if (remoteMessage.getData().get("assignedToOthers").equals("false")) {
                sendIssueEscalationNotification(issueid, refid, remoteMessage);
            }
        } else if(remoteMessage.getData().get("triggerFrom").equals("change-status")) {
            // These three status values cancel the reminder whatever the assignment flags say.
            if(remoteMessage.getData().get("issueStatus").equals("3") || remoteMessage.getData().get("issueStatus").equals("2") || remoteMessage.getData().get("issueStatus").equals("5")){
                    cancelAnddDeleteNotificationAlrm(issueid);
            } else {
                if (remoteMessage.getData().get("issueStatus").equals("1")) {
                    if (remoteMessage.getData().get("assignedToMe").equals("true")) {
                        sendIssueEscalationNotification(issueid, refid, remoteMessage);
                    } else if(remoteMessage.getData().get("assignedToOthers").equals("false")) {
                        sendIssueEscalationNotification(issueid, refid, remoteMessage);
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier reminder for the issue and compares the payload's dueDateTime with now.
     * More than an hour ahead, a daily repeating alarm is set for one hour before the due time.
     * Within the last hour, a notice showing the minutes left is posted now, and past the due time
     * an overdue notice is posted now. For example, with due time 15:00: at 12:00 an alarm is set
     * for 14:00, at 14:30 the notice says 30 minutes, and at 15:10 it says overdue.
     */
    private void sendIssueEscalationNotification(String issueid, String refid, RemoteMessage remoteMessage) {

        // Cancelling first keeps at most one saved reminder per issue, because each schedule below
        // saves a new alarm id.
        cancelAnddDeleteNotificationAlrm(issueid);

        String issueSiteIdCal = remoteMessage.getData().get("key9");
        String title = remoteMessage.getData().get("key6");

        // dueDateTime must parse with the pattern below, which has a 'T' separator and a numeric
        // zone offset. A parse failure is caught and printed, and nothing is scheduled or shown.
        String duedate = remoteMessage.getData().get("dueDateTime");
        try {
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm a");

            try {
                // A missing dueDateTime is also caught, by the outer catch, so a push without a
                // due date adjusts nothing beyond the cancel above.
                Date duedatebind = formatter2.parse(duedate);

                long escalationduedate = duedatebind.getTime();
                long escalationcurrentTime = Global.getCurrTimeinMillisecs();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(escalationduedate);
                // cal now holds the due time minus one hour. That instant is both the threshold
                // for the first case and the alarm's trigger time.
                cal.add(Calendar.HOUR, -1);
                long escalationminusDuetime = cal.getTimeInMillis();

                Log.i("actualduedate", "" + formatter3.format(duedatebind));
                Log.i("actualduedateminus", "" + formatter3.format(cal.getTime()));
                Log.i("escalationduedate", "" + escalationduedate);
                Log.i("escalationcurrentTime", "" + escalationcurrentTime);
                Log.i("escalationminusDuetime", "" + escalationminusDuetime);

                // Three cases: before due minus one hour, between that and the due time, and at or
                // after the due time.
                if (escalationcurrentTime < escalationduedate) {
                    // Only this case schedules; the other two post a notification at once.
                    if (escalationcurrentTime < escalationminusDuetime) {

                        // The masked current time serves as the notification id, as the request
                        // code of both PendingIntents, and as the alarm id saved for later
                        // cancellation.
                        int notificationId = (int) System.currentTimeMillis() & 0xfffffff;

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText("Your issue is due in one hour")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText("Your issue is due in one hour"))
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.notification_icon);

                        if (Build.VERSION.SDK_INT >= 21) {
                            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationcompatChannelBuilder(builder);
                        }

                        Intent resultIntent = new Intent(this, IssueConversation.class);
                        resultIntent.putExtra("issueId", issueid);
                        resultIntent.putExtra("siteId", issueSiteIdCal);
                        String isTicket = remoteMessage.getData().get("isTicket");
                        if(isTicket == null || isTicket.isEmpty()) {
                            isTicket = "false";
                        } else {
                            isTicket = isTicket.equals("true") ? "true" : "false";
                        }
                        resultIntent.putExtra("ticket", isTicket);

                        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                this,
                                notificationId,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        builder.setContentIntent(resultPendingIntent);

                        int notififcationId = notificationId;

                        Notification notification = builder.build();

                        // ScheduleNotification receives the finished notification and its id in
                        // the intent and posts it when the alarm fires.
                        Intent notificationIntent = new Intent(this, ScheduleNotification.class);
                        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notififcationId);
                        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, notification);

                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notififcationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Saving the id under the issue id is what lets
                        // cancelAnddDeleteNotificationAlrm find and cancel this alarm later.
                        global.trakdDB.insertIssueNotification(issueid, "" + notififcationId);
                        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        // The alarm repeats every day from one hour before the due time until it
                        // is cancelled. RTC alarms do not wake the device.
                        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                    } else {
                        // Inside the last hour no alarm is set; the minutes left are shown right
                        // away.
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        String issueStringAdd = String.format(getResources().getString(R.string.yourissueisduein), Global.globalization("Issue"));
                        String minutesString = getResources().getString(R.string.minutes);
                        // Integer division truncates, e.g. 45 minutes 50 seconds left shows 45.
                        long different = escalationduedate - escalationcurrentTime;
                        long differenceInMinutes = different / (60 * 1000);


                        Intent intent = new Intent(this, IssueConversation.class);

                        intent.putExtra("issueId", issueid);
                        intent.putExtra("siteId", issueSiteIdCal);
                        String isTicket = remoteMessage.getData().get("isTicket");
                        if(isTicket == null || isTicket.isEmpty()) {
                            isTicket = "false";
                        } else {
                            isTicket = isTicket.equals("true") ? "true" : "false";
                        }
                        intent.putExtra("ticket", isTicket);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder nBuilder;

                        if (Build.VERSION.SDK_INT >= 21) {
                            nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(title)
                                    .setContentText(issueStringAdd + differenceInMinutes + minutesString)
                                    .setContentIntent(contentIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setColor(getResources().getColor(R.color.myPrimaryColor))
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setAutoCancel(true);
                        } else {
                            nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(title)
                                    .setContentText(String.format(getResources().getString(R.string.yourissueisduein), Global.globalization("issues")) + differenceInMinutes + minutesString)
                                    .setContentIntent(contentIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setAutoCancel(true);
                        }

                        if (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.O) {

                            Global.getNotificationChannel(mNotificationManager, nBuilder);

                        }

                        // Posted under fixed id 1, replacing any notification already shown under
                        // that id.
                        int notification_id = 1;

                        mNotificationManager.notify(notification_id, nBuilder.build());
                    }
                } else {
                    // At or after the due time, an overdue notice is posted immediately. Together
                    // with the cancel at the start, this leaves no alarm for the issue.
                    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, IssueConversation.class);
                    intent.putExtra("issueId", issueid);
                    intent.putExtra("siteId", issueSiteIdCal);
                    String isTicket = remoteMessage.getData().get("isTicket");
                    if(isTicket == null || isTicket.isEmpty()) {
                        isTicket = "false";
                    } else {
                        isTicket = isTicket.equals("true") ? "true" : "false";
                    }
                    intent.putExtra("ticket", isTicket);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                    PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The overdue text fills the yourissueisoverduepleasewait resource with the
                    // globalized word for issues.
                    String issueOverdueMsg = String.format(getResources().getString(R.string.yourissueisoverduepleasewait), Global.globalization("issues"));
                    Notification.Builder nBuilder;

                    if (Build.VERSION.SDK_INT >= 21) {
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(title)
                                .setContentText(issueOverdueMsg)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setColor(getResources().getColor(R.color.myPrimaryColor))
                                .setSmallIcon(R.drawable.notification_icon)
                                .setAutoCancel(true);
                    } else {
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(title)
                                .setContentText(issueOverdueMsg)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setAutoCancel(true);
                    }

                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {

                        Global.getNotificationChannel(mNotificationManager, nBuilder);

                    }

                    int notification_id = 1;

                    mNotificationManager.notify(notification_id, nBuilder.build());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens ScheduleComment for the report when tapped. The fixed request code 2 and notification
     * id 2 mean each new comment notification replaces the previous one, and its PendingIntent
     * extras are updated.
     */
    private void sendReportScheduleNotify(final String title, final String body, final String reportid,String siteid) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The report id, the title as report name and an empty comment string are stored in Global
        // statics before the notification is built.
        Global.loadreportId = reportid;
        Global.savereportname = title;
        Global.saveComments = "";
        Intent intent = new Intent(this, ScheduleComment.class);
        intent.putExtra("reportId", reportid);
        intent.putExtra("fromnotification", "true");
        intent.putExtra("siteid",siteid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A constant request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras with the latest report and site.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(body)
                .setPriority(Notification.PRIORITY_MAX);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);

        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setContentText(body);
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {

            Global.getNotificationcompatChannel(mNotificationManager,mBuilder);

        }

        // Fixed id 2 matches the request code above.
        mNotificationManager.notify(2, mBuilder.build());
    }

    /**
     * Reads "apikey" from LoginPrefs and returns "no" when it is absent; callers compare against
     * "no" to detect a logged-out state.
     */
    public String getApikey() {
        SharedPreferences sharedpref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String apikey;
        apikey = sharedpref.getString("apikey", "no");
        return apikey;
    }

    /**
     * Looks up the alarm id saved by insertIssueNotification and cancels that alarm when an id
     * exists. The delete runs either way, with "null" as the id text when nothing was found, and
     * any error from it is ignored.
     */
    public void cancelAnddDeleteNotificationAlrm(String issueid) {
        String notifyid = global.trakdDB.getIssueNotificationid(issueid);
        if(notifyid!=null && !notifyid.isEmpty())
            cancelIssueNotificationAlarm(notifyid);
        try {
            // Concatenating with "" turns a null id into the string "null", so the delete call
            // never gets a null argument.
            global.trakdDB.deleteIssueNotification(notifyid + "");
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds a PendingIntent that matches the scheduled one: the same ScheduleNotification
     * component and the same request code. Intent matching ignores extras, so the string
     * notification extra does not matter. cancel() ends the PendingIntent and AlarmManager.cancel
     * removes the alarm.
     */
    public void cancelIssueNotificationAlarm(String notifyID){
        Intent notificationIntent = new Intent(this, ScheduleNotification.class);
        // notifyID must be a decimal int, the form saved by the schedulers; anything else makes
        // parseInt throw.
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(notifyID));
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
        // The request code must equal the notification id used at scheduling time, otherwise a
        // different PendingIntent would be cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(notifyID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Parses a server time in Global.svtimeFormat1 as device-local time and returns epoch
     * milliseconds. The input must match that format.
     */
    public long getSchCreatedDate(String strTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Global.svtimeFormat1);
        // The default zone is what a new SimpleDateFormat already uses, so the parse is explicitly
        // done in local time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(strTime);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return date.getTime();

    }

    /**
     * Parses a Global.svtimeFormat1 time string and returns its epoch milliseconds as a decimal
     * string, the form the database helpers take. The input must match that format.
     */
    String getTimeinMilisecs(String someString) {
        SimpleDateFormat formatter = new SimpleDateFormat(Global.svtimeFormat1);
        Date dateString = null;
        try {
            dateString = formatter.parse(someString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The parsed value is logged before it is returned.
        Log.i("timeinms", "" + dateString.getTime());
        return dateString.getTime() + "";
    }

    /**
     * Builds a task-message notification from the locally stored message, with bigText as the
     * expanded text. It uses request code 1 and notification id 1, so each call replaces the
     * previous one. It returns without posting when the message id is not in the database.
     */
    private void NewChatNotification(String bigText, JSONObject jsonObject, String senderId, String label, String currentUserEmail) {

        Intent intent;

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        HashMap<String, String> values = global.trakdDB.getMessageById(jsonObject.optString("messageId"));

        JSONArray JSONarray = null;

        // A null or empty row means the message is unknown locally, and nothing is shown.
        if (values == null || values.size() <= 0)
            return;

        try {
            JSONarray = new JSONArray(values.get("question"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored question string is passed through unchanged; JSONarray is only parsed here
        // and is not read afterwards.
        intent = new Intent(this, MessageChat.class);
        intent.putExtra("messageid", jsonObject.optString("messageId"));
        intent.putExtra("label", values.get("label"));
        intent.putExtra("fraction", values.get("fraction"));
        intent.putExtra("attachment", values.get("attachment"));
        intent.putExtra("createdby", values.get("createdby"));
        intent.putExtra("question", values.get("question") + "");
        intent.putExtra("type", values.get("type"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The constant request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // overwrites its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(label)
                .setContentText(currentUserEmail)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));


        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);

        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        mBuilder.setDefaults(0);
        mBuilder.setContentText(currentUserEmail);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Sets reminders for a task message with an expiry. More than 15 minutes before expiry, two
     * daily repeating alarms are set: one 15 minutes before and one at the expiry itself. Within
     * the last 15 minutes, a notice with the minutes left is posted now, and after expiry an
     * overdue notice is posted now. For example, with expiry at 17:00: at 16:00 alarms are set for
     * 16:45 and 17:00, and at 16:50 the notice says 10 minutes.
     */
    private void sendMessageEscalationNotification(String messageid, RemoteMessage remoteMessage, String ccuser, String expiry) {
        HashMap<String, String> data = global.trakdDB.getMessageById(messageid);

        // An unknown message id ends the method before any parsing or scheduling.
        if (data.isEmpty())
            return;
        String fraction = data.get("fraction");
        String attachment = data.get("attachment");
        String createdby = data.get("createdby");
        String type = "";

        JSONArray JSONarray = null;
        try {
            JSONarray = new JSONArray(data.get("question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject JSONobject = JSONarray.optJSONObject(0);
        String que = data.get("question");
        type = data.get("type");
        String responsePrivate = data.get("responsePrivate");

        Intent intent = new Intent(this, MessageChat.class);
        intent.putExtra("messageid", messageid);
        intent.putExtra("label", data.get("label"));
        intent.putExtra("fraction", fraction);
        intent.putExtra("attachment", attachment);
        intent.putExtra("createdby", createdby);
        // Unlike sendMessageNotification, the question extra here is the first question object
        // itself, not wrapped in an array.
        intent.putExtra("question", JSONobject + "");
        intent.putExtra("type", type);
        intent.putExtra("responsePrivate", responsePrivate);
        intent.putExtra("createdtime", data.get("time"));
        intent.putExtra("from", "notification");
        intent.putExtra("ccusers", ccuser);
        intent.putExtra("answertype", JSONobject.optString("type"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String issueSiteIdCalMsg = remoteMessage.getData().get("key9");
        String titleMsg = remoteMessage.getData().get("key6");

        try {
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm a");

            try {
                // expiry must match the 'T'-separated pattern with a zone offset; otherwise the
                // ParseException is printed and nothing is scheduled or shown.
                Date duedatebind = formatter2.parse(expiry);

                long escalationduedate = duedatebind.getTime();
                long escalationcurrentTime = Global.getCurrTimeinMillisecs();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(escalationduedate);
                // Fifteen minutes before expiry is both the threshold and the first alarm time,
                // e.g. expiry 17:00 gives 16:45.
                cal.add(Calendar.MINUTE, -15);
                long escalationminusDuetime = cal.getTimeInMillis();

                Log.i("actualduedate", "" + formatter3.format(duedatebind));
                Log.i("actualduedateminus", "" + formatter3.format(cal.getTime()));
                Log.i("escalationduedate", "" + escalationduedate);
                Log.i("escalationcurrentTime", "" + escalationcurrentTime);
                Log.i("escalationminusDuetime", "" + escalationminusDuetime);

                // Same three-way split as for issues, but with a 15-minute window and the message
                // type in the texts.
                if (escalationcurrentTime < escalationduedate) {
                    if (escalationcurrentTime < escalationminusDuetime) {
                        int notificationId = (int) System.currentTimeMillis() & 0xfffffff;
                        // The text uses the stored message type, e.g. type "task" gives "Your task
                        // is due in 15 minutes".
                        String dueDate = "Your " + type + " is due in 15 minutes";
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                .setContentTitle(titleMsg)
                                .setContentText(dueDate)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(dueDate))
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.notification_icon);

                        if (Build.VERSION.SDK_INT >= 21) {
                            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationcompatChannelBuilder(builder);
                        }

                        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                this,
                                notificationId,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        builder.setContentIntent(resultPendingIntent);

                        int notififcationId = notificationId;

                        Notification notification = builder.build();

                        Intent notificationIntent = new Intent(this, ScheduleNotification.class);
                        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notififcationId);
                        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, notification);

                        // The first alarm's PendingIntent uses the notification id as its request
                        // code, so it can be rebuilt for cancellation.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notififcationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                        // The alarm ids are saved in the issue-notification table under the
                        // message id with "1" or "2" appended, keeping the two reminders apart.
                        global.trakdDB.insertIssueNotification(messageid + "1", "" + notififcationId);

                        // Second reminder fires at the due time itself
                        String dueDate2 = "Your " + type + " is due, Please Submit";
                        // The same builder is reused for the due-time reminder, with new content
                        // text and a new content intent.
                        builder.setContentText(dueDate2);

                        int notificationId2 = (int) System.currentTimeMillis() & 0xfffffff;

                        PendingIntent resultPendingIntent2 = PendingIntent.getActivity(
                                this,
                                notificationId2,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                        builder.setContentIntent(resultPendingIntent2);

                        Notification notification2 = builder.build();

                        Intent notificationIntent2 = new Intent(this, ScheduleNotification.class);
                        notificationIntent2.putExtra(ScheduleNotification.NOTIFICATION_ID, notififcationId);
                        notificationIntent2.putExtra(ScheduleNotification.NOTIFICATION, notification2);

                        // The second alarm gets its own request code, notificationId2, so it does
                        // not replace the first PendingIntent.
                        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, notificationId2, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager2 = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        // The second alarm fires at the expiry time itself and then repeats daily.
                        alarmManager2.setRepeating(AlarmManager.RTC, escalationduedate, AlarmManager.INTERVAL_DAY, pendingIntent2);

                        // The second alarm's id is saved under the message id with "2" appended.
                        global.trakdDB.insertIssueNotification(messageid + "2", "" + notificationId2);

                    } else {
                        // Inside the last 15 minutes, no alarm is set; the remaining whole minutes
                        // are shown right away.
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // The yourissueisduein resource is filled with the message type rather
                        // than the globalized word for issues.
                        String issueStringAdd = String.format(getResources().getString(R.string.yourissueisduein), type);
                        String minutesString = getResources().getString(R.string.minutes);
                        long different = escalationduedate - escalationcurrentTime;
                        long differenceInMinutes = different / (60 * 1000);


                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder nBuilder;

                        if (Build.VERSION.SDK_INT >= 21) {
                            nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(titleMsg)
                                    .setContentText(issueStringAdd + differenceInMinutes + minutesString)
                                    .setContentIntent(contentIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setColor(getResources().getColor(R.color.myPrimaryColor))
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setAutoCancel(true);
                        } else {
                            nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(titleMsg)
                                    .setContentText(issueStringAdd + differenceInMinutes + minutesString)
                                    .setContentIntent(contentIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setAutoCancel(true);
                        }

                        if (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.O) {

                            Global.getNotificationChannel(mNotificationManager, nBuilder);

                        }

                        int notification_id = 1;

                        mNotificationManager.notify(notification_id, nBuilder.build());
                    }
                } else {
                    // After expiry, an overdue notice opens the same MessageChat intent built
                    // above.
                    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                    PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The overdue text also uses the message type in place of the issue word.
                    String issueOverdueMsg = String.format(getResources().getString(R.string.yourissueisoverduepleasewait), type);
                    Notification.Builder nBuilder;

                    if (Build.VERSION.SDK_INT >= 21) {
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(titleMsg)
                                .setContentText(issueOverdueMsg)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setColor(getResources().getColor(R.color.myPrimaryColor))
                                .setSmallIcon(R.drawable.notification_icon)
                                .setAutoCancel(true);
                    } else {
                        nBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                .setContentTitle(titleMsg)
                                .setContentText(issueOverdueMsg)
                                .setContentIntent(contentIntent)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setAutoCancel(true);
                    }

                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {

                        Global.getNotificationChannel(mNotificationManager, nBuilder);

                    }

                    int notification_id = 1;

                    mNotificationManager.notify(notification_id, nBuilder.build());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles chat log entries, meaning renames and member changes. It updates the group's latest
     * time, then applies the rename or the new member list. For member changes it also either
     * broadcasts to the open conversation or stores the entry as a chat row, and notifies usertype
     * "false". Any other logType only updates the latest time.
     */
    void ChechIfResponseUpdateGroup(JSONObject jsonObjreply, RemoteMessage remoteMessage, SharedPreferences sharedPreferences, String groupid) {
        if (jsonObjreply.optString("logType") != null && !jsonObjreply.optString("logType").isEmpty()) {
            try {
                // The group and reply JSON are parsed again from the payload; a JSONException
                // stops all handling below and is printed.
                JSONObject JSONgroup = new JSONObject(remoteMessage.getData().get("group"));
                JSONObject JSONObjectlogtype = new JSONObject(remoteMessage.getData().get("reply"));
                // Repeats the non-empty logType test on the freshly parsed reply before changing
                // anything.
                if (JSONObjectlogtype.optString("logType") != null && !JSONObjectlogtype.optString("logType").isEmpty()) {
                    global.trakdDB.updateGroupLatestTime(groupid, getTimeinMilisecs(JSONgroup.optJSONObject("lastResponse").optString("time")), JSONgroup.optJSONObject("lastResponse") + "");
                    // A rename stores the group object's current name under its own "_id".
                    if (JSONObjectlogtype.optString("logType").equals("groupNameChanged")) {
                        global.trakdDB.updateGroupname(JSONgroup.optString("_id"), JSONgroup.optString("name"));

                    } else if (JSONObjectlogtype.optString("logType").equals("userAdded") || JSONObjectlogtype.optString("logType").equals("userRemoved")) {
                        global.trakdDB.updateGroupUser(groupid, JSONgroup.optJSONArray("users") + "");
                        // If the conversation is on screen, the log entry goes to it live, unless
                        // the sender is this user or the entry id is already stored.
                        if (sharedPreferences.getString("isActive", "false").equals("true") && sharedPreferences.getString("groupid", "").equals(groupid)) {
                            if (jsonObjreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }

                            if (global.trakdDB.checkResponseinDB(jsonObjreply.optString("_id")) == 0) {
                                Intent intent = new Intent();
                                intent.setPackage(getPackageName());
                                intent.putExtra("messageNotification", "response");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("log", remoteMessage.getData().get("log"));
                                intent.putExtra("haslog", false);
                                intent.putExtra("message", remoteMessage.getData().get("message"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            }

                        } else {

                            if (jsonObjreply.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                                return;
                            }

                            // Only usertype "false" gets a notification for member changes, a
                            // narrower set than for chat messages.
                            if (global.loginPref.getString("usertype", "false").equals("false")) {

                                if (!global.getApikey().equals("no"))
                                    sendGroupUpdateNotification(groupid, jsonObjreply, jsonObjreply.optString("userId"), new JSONObject(remoteMessage.getData().get("group")));

                            }

                            // The log entry is stored as a chat row with the same columns as a
                            // normal chat response, including its logType.
                            HashMap<String, String> responseData = new HashMap<>();

                            responseData.put("response", jsonObjreply.optJSONArray("response") + "");
                            responseData.put("receiverid", jsonObjreply.optString("receiverId"));
                            responseData.put("senderuserid", jsonObjreply.optString("userId"));
                            responseData.put("TYPE", jsonObjreply.optString("type"));
                            responseData.put("time", jsonObjreply.optString("time"));
                            responseData.put("status", "online");
                            responseData.put("commentTime", Global.convertTimeFormat(jsonObjreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat2));
                            responseData.put("timeinms", getSchCreatedDate(jsonObjreply.optString("time")) + "");
                            responseData.put("responsePrivate", "");
                            responseData.put("deleteSync", "");
                            responseData.put("deletedTime", "");
                            responseData.put("isDeleted", jsonObjreply.optString("isDeleted"));
                            responseData.put("isgroup", jsonObjreply.optString("isGroup"));
                            responseData.put("groupid", groupid);
                            responseData.put("synctime", Global.convertTimeFormat(jsonObjreply.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                            responseData.put("offlineUri", null);
                            responseData.put("chatid", jsonObjreply.optString("_id"));
                            responseData.put("logType", jsonObjreply.optString("logType"));

                            global.trakdDB.insertchat(responseData);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like sendchatNotification for member-change log entries. It takes names from
     * Global.usersmap and falls back to trakdDB only if that lookup throws. It has no "User
     * deleted" check, and an unknown group is inserted from the payload's own "_id" and name.
     */
    private void sendGroupUpdateNotification(String groupid, JSONObject jsonObjresponse, String jsonObjreplyusermap, JSONObject grouprecive) {
        Intent intent;
        try {

            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String myuserid = sharedPreferences.getString("userid", "");
            if (myuserid.isEmpty())
                return;

            Global.StartServiceAccordingly(MyFirebaseMessagingService.this);

            JSONObject responsedata = jsonObjresponse.optJSONArray("response").optJSONObject(0);
            String resposne = null;

            Integer notificationId = Global.hex2Decimal(groupid);
            String to_md5 = notificationId + "";

            HashMap<String, String> messageData = new HashMap<>();

            if (responsedata.optString("type").equals("text")) {
                messageData.put("messageid", to_md5);
                messageData.put("msg", responsedata.optString("values"));
                resposne = responsedata.optString("values");
            } else {
                messageData.put("messageid", to_md5);
                messageData.put("msg", "Image");
                resposne = "Image";
            }

            global.trakdDB.insertMessageNotify(messageData);


            // An unknown group is created from the payload before the notification is built, so
            // the size check below finds data.
            HashMap<String, String> grpdata = global.trakdDB.getgroup(groupid);


            // This insert leaves the last response and the sender fields empty, unlike the insert
            // in sendchatNotification.
            if (grpdata.size() == 0) {
                global.trakdDB.insertgroup("", grouprecive.optString("_id"), grouprecive.optString("createdBy"), grouprecive.optString("name"), grouprecive.optString("createdOn"), grouprecive.optJSONArray("users") + "", "online", grouprecive.optBoolean("isGroup") + "", "", getTimeinMilisecs(grouprecive.optString("updatedOn")), getTimeinMilisecs(grouprecive.optString("createdOn")), "");

                grpdata.put("groupid", groupid);
                grpdata.put("createdby", grouprecive.optString("createdBy"));
                grpdata.put("groupname", grouprecive.optString("name"));
                grpdata.put("createdon", grouprecive.optString("createdOn"));
                grpdata.put("userary", grouprecive.optJSONArray("users") + "");
                grpdata.put("status", "online");
                grpdata.put("isgroup", grouprecive.optBoolean("isGroup") + "");


            }
            String createdbyname = null;
            String lastusername = null;
            try {
                // Global.usersmap.get returns null for an id it does not hold; the trakdDB lookup
                // is reached only when this lookup throws.
                createdbyname = Global.usersmap.get(grouprecive.optString("createdBy"));
                lastusername = Global.usersmap.get(jsonObjreplyusermap);
            } catch (Exception e) {
                createdbyname = global.trakdDB.getUsersname(grouprecive.optString("createdBy"));
                lastusername = global.trakdDB.getUsersname(jsonObjreplyusermap);
            }

            // grpdata is non-empty here either from the database or from the values copied above.
            if (grpdata.size() != 0) {
                String grcreatrdby = grpdata.get("createdby");
                String grname = grpdata.get("groupname");
                String grcreatrdon = grpdata.get("createdon");
                String grusers = grpdata.get("userary");
                String grstatus = grpdata.get("status");

                String isgroup = grpdata.get("isgroup");
                String grouptitle = grpdata.get("groupname");


                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                intent = new Intent(this, ChatsConversationPage.class);
                intent.putExtra("receiverId", jsonObjreplyusermap);
                intent.putExtra("name", lastusername);
                intent.putExtra("isgroup", isgroup);
                intent.putExtra("from", "notification");
                intent.putExtra("userary", grusers + "");
                intent.putExtra("groupid", groupid);
                intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                intent.putExtra("groupcreator", grcreatrdby);
                intent.putExtra("groupname", grname);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupid", groupid);
                if (isgroup.equals("true")) {
                    jsonObject.put("label", grname);
                } else {
                    jsonObject.put("label", createdbyname);
                }
                jsonObject.put("createdby", grcreatrdby);
                jsonObject.put("isgroup", isgroup);
                jsonObject.put("createdtime", jsonObjresponse.optString("time"));
                jsonObject.put("from", "notification");
                jsonObject.put("receiverId", jsonObjreplyusermap);
                jsonObject.put("userary", grusers);

                global.trakdDB.insertnotifications("chatresponse", grouptitle, "", Global.getUsernameFromUsermap(jsonObjreplyusermap) + " - " + resposne, Global.getCurrTimeinMillisecs() + "", "false", jsonObject, "groupresponse", "", "", "");
                triggerDashboardReceiver();


                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                int requestID = (int) System.currentTimeMillis() & 0xfffffff;
                PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Same split as for chat messages: inline reply with history on Nougat and later,
                // an inbox list before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);

                    CharSequence res[] = new CharSequence[groupData.size()];
                    List<CharSequence> charSequenceList = new LinkedList<>();
                    for (int i = groupData.size() - 1; i >= 0; i--) {
                        charSequenceList.add(groupData.get(i).get("msg"));
                    }
                    charSequenceList.toArray(res);

                    if (isgroup.equals("true")) {
                        createInlineNotificationWithHistory(groupid, res, notificationId, grouptitle, contentIntent, "group", groupData);
                    } else {
                        createInlineNotificationWithHistory(jsonObjreplyusermap, res, notificationId, grouptitle, contentIntent, "onetoone", groupData);
                    }
                } else {
                    Notification.Builder nBuilder = new Notification.Builder(this)
                            .setContentTitle(grouptitle)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setAutoCancel(true);

                    nBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= 21) {
                        nBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        nBuilder.setSmallIcon(R.drawable.notification_icon);
                    }

                    Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> groupData = global.trakdDB.getMessageNotifyById(to_md5);
                    for (HashMap<String, String> singleMsg : groupData) {
                        inboxStyle.addLine(singleMsg.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(grouptitle);
                    inboxStyle.setSummaryText(groupData.size() + " messages");
                    nBuilder.setStyle(inboxStyle);

                    nBuilder.setContentText(groupData.size() + " messages");

                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {

                        Global.getNotificationChannel(mNotificationManager, nBuilder);

                    }

                    mNotificationManager.notify(notificationId, nBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
