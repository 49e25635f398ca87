package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.JobIntentServiceReceiver;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** Periodic and immediate sync: SyncService / SyncServiceJobIntent upload every offline queue. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        Host.freshJobQueues();
    }

    private static HashMap<String, String> row(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String uid(String kind) {
        return kind + "-" + System.nanoTime();
    }

    /** Queues one row in each offline table, as the app's screens and services store them. */
    private File queueEverything(String tag) throws Exception {
        String now = Global.getCurrTimeFormat(Global.svtimeFormat2);
        // Checklists filled yesterday, so today's schedule lists of the shared server stay as seeded.
        String yesterday = new java.text.SimpleDateFormat(Global.svtimeFormat2, java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        String me = Host.me();
        Global.trakdDB.insertOfflinereport(row("uid", uid("rep"), "reporttypeid", "rt-cold", "locationcode", "RD-002",
                "locationid", "loc-coldstore", "customdata", "[]", "time", yesterday, "timeinms", "" + System.currentTimeMillis(),
                "reportlat", "0.0", "reportlng", "0.0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "txnid", "",
                "scheduleid", "sc-cold", "slotid", "slot-cold-1", "departmentid", "dept-fac", "scheduledOn", yesterday,
                "siteId", "site-river", "starttime", yesterday, "calctimetaken", "60000", "userId", me, "temptime", yesterday,
                "metadata", "", "username", "Farid"), "false");
        Global.trakdDB.insertIssueData(row("uid", uid("iss"), "issuetypeid", "it-maint", "departmentid", "dept-fac",
                "locationcode", "", "customdata", "[{\"_id\":\"issueName\",\"value\":\"Broken light " + tag + "\"}]",
                "time", now, "reportlat", "0.0", "reportlng", "0.0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0",
                "txnid", "", "licenceid", "", "siteId", "site-river", "flagobj", "{}"));
        Global.trakdDB.insertissuecomment(row("uid", uid("ic"), "issueid", "iss-5", "comment", "Fixed the lock " + tag,
                "type", "string", "txnid", "", "isTicket", "false"));
        Global.trakdDB.insertcomment(row("uid", uid("rc"), "apikey", Global.loginPref.getString("apikey", ""),
                "reportid", "rep-4", "comment", "Photo added " + tag, "txnid", ""));
        Global.trakdDB.insertShiftRecord(row("uid", uid("sh"), "shiftid", "shift-1", "locid", "loc-loading", "time", now,
                "lat", "0.0", "lng", "0.0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "type", "start", "txnid", ""));
        Global.trakdDB.insertUserTrackData(row("uid", uid("tr"), "logTime", now, "lat", "51.5", "long", "-0.1",
                "accuracy", "12.0", "batteryLevel", "80.0", "gpsstatus", "1", "lac", "0", "cid", "0", "speed", "0",
                "gprsstatus", "1", "mcc", "0", "mnc", "0", "locTime", now, "gpsStuck", "0", "txnid", ""));
        Global.trakdDB.insertchat(row("uid", uid("ch"), "response", "[{\"type\":\"text\",\"values\":\"Back at gate " + tag + "\"}]",
                "receiverid", "user-ben", "senderuserid", me, "TYPE", "comments", "time", now, "status", "offline",
                "isDeleted", "false", "isgroup", "false", "groupid", ""));
        HashMap<String, String> draft = row("uid", uid("drf"), "reporttypeid", "rt-cold", "locationcode", "RD-002",
                "locationid", "loc-coldstore", "customdata", "[]", "time", yesterday, "timeinms", "" + System.currentTimeMillis(),
                "reportlat", "0.0", "reportlng", "0.0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "txnid", "",
                "scheduleid", "sc-cold", "slotid", "slot-cold-2", "departmentid", "dept-fac", "scheduledOn", yesterday,
                "siteId", "site-river", "starttime", yesterday, "calctimetaken", "60000", "userId", me, "temptime", yesterday,
                "metadata", "", "username", "Farid");
        Global.trakdDB.insertOfflineDraftreport(draft, "false", "drf-" + tag);
        Global.trakdDB.insertreportData(row("uid", uid("ci"), "reporttypeid", "", "locationcode", "RD-001", "customdata", "",
                "time", yesterday, "timeinms", "" + (System.currentTimeMillis() - 24L * 3600 * 1000), "reportlat", "0.0", "reportlng", "0.0", "lac", "0",
                "cid", "0", "mcc", "0", "mnc", "0", "txnid", "", "scheduleid", "", "slotid", "", "departmentid", "",
                "starttime", yesterday, "scheduledOn", yesterday, "siteId", "site-river", "userId", me, "temptime", yesterday, "metadata", ""));
        Global.trakdDB.insertTicketData(row("uid", uid("tk"), "issuetypeid", "it-maint", "departmentid", "dept-fac",
                "locationcode", "", "customdata", "[{\"_id\":\"issueName\",\"value\":\"Ticket " + tag + "\"}]",
                "time", now, "reportlat", "0.0", "reportlng", "0.0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0",
                "txnid", "", "licenceid", "", "siteId", "site-river"));
        Global.trakdDB.insertIssueRead(row("uid", uid("rd"), "issueid", "iss-5", "txnid", ""));
        String ms = "" + System.currentTimeMillis();
        Global.trakdDB.insertgroup(uid("grp"), "", me, "Night shift " + tag, now, "[\"user-ben\"]", "offline", "true", "", ms, ms, "");
        Global.trakdDB.insertmyMessages(row("uid", uid("msg"), "message_id", "", "expiry", "", "createdby", me, "archived", "false",
                "department", "[]", "sites", "", "users", "[\"user-ben\"]", "ccusers", "[]", "createdtime", now, "time", now,
                "offline", "offline", "label", "Bring the keys " + tag, "type", "task", "attachment", "[]", "attachmentreq", "false",
                "attachmentfiletype", "", "values", "", "timeinms", ms, "answertype", "text", "percentage", "0%", "fraction", "0/1",
                "responsePrivate", "false", "groupid", "", "receiverid", "",
                "question", "[{\"type\":\"text\",\"label\":\"Bring the keys " + tag + "\",\"values\":\"\"}]"));
        File clip = new File(app.getFilesDir(), "clip-" + tag + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        Global.trakdDB.insertlargeMedia(row("mediafile", clip.getPath(), "msguid", ""));
        File photo = new File(app.getFilesDir(), "evidence-" + tag + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        Global.trakdDB.insertMedia(row("mediafile", photo.getPath()));
        return photo;
    }

    private static boolean served(StandInServer server, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.filesUrl() + name).openConnection();
        return c.getResponseCode() == 200;
    }

    @Test
    public void syncAlarmUploadsEveryQueueAndClearsWhatTheServerTook() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        Host.runJobs();
        String key = Global.loginPref.getString("apikey", "");
        String ben = server.loginKey("7700900102");
        // Farid answers Ben's task while offline.
        String task = AppHarness.post("sync/message", Host.obj("apiKey", ben, "uid", uid("t"), "type", "task",
                "label", "Count the keys", "users", new JSONArray().put(Host.me()))).optString("_id");
        Host.deliverPushes(server);
        HashMap<String, String> answer = row("uid", uid("ans"), "messageid", task, "response_id", "",
                "response", "{\"values\":\"Twelve keys\",\"type\":\"text\"}", "userid", Host.me(), "siteId", "site-river",
                "TYPE", "answer", "time", Global.getCurrTimeFormat(Global.mobtimeFormat5), "status", "offline",
                "commentTime", "", "actualtime", "" + System.currentTimeMillis(), "offlineUri", "", "responseLog", "",
                "synctime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        Global.trakdDB.insertresponses(answer);
        server.takePushes("user-ben");
        File photo = queueEverything("A");
        // A comment on an issue the server does not know is refused and stays queued.
        Global.trakdDB.insertissuecomment(row("uid", uid("ic"), "issueid", "iss-none", "comment", "lost", "type", "string",
                "txnid", "", "isTicket", "false"));

        // The repeating alarm fires (API 26+: a broadcast to the receiver, which enqueues the job).
        new JobIntentServiceReceiver().onReceive(app, new Intent(app, JobIntentServiceReceiver.class));
        assertTrue(Host.runJobs().contains(SyncServiceJobIntent.class.getName()));

        assertTrue(Global.trakdDB.getOfflinereports().isEmpty());
        assertTrue(Global.trakdDB.getIssueData().isEmpty());
        assertEquals(1, Global.trakdDB.getissuecomment().size());
        assertEquals("iss-none", Global.trakdDB.getissuecomment().get(0).get("issueid"));
        assertTrue(Global.trakdDB.getcomment().isEmpty());
        assertTrue(Global.trakdDB.getShiftData().isEmpty());
        assertTrue(Global.trakdDB.getUserTrackdata().isEmpty());
        assertTrue(Global.trakdDB.getchatsoffline().isEmpty());
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        assertTrue(Global.trakdDB.getOfflineDraftsreports().isEmpty());
        assertTrue(Global.trakdDB.getreportDataOffline().isEmpty());
        assertTrue(Global.trakdDB.getticketData().isEmpty());
        assertTrue(Global.trakdDB.getIssueRead().isEmpty());
        assertTrue(Global.trakdDB.getgroupsoffline().isEmpty());
        assertTrue(Global.trakdDB.getOfflineMessages().isEmpty());
        assertTrue(Global.trakdDB.getofflineresponses().isEmpty());
        assertTrue(Global.trakdDB.getlargeMedia().isEmpty());
        assertFalse(Global.loginPref.getString("lastSync", "").isEmpty());

        // The server keeps what was sent.
        String raised = AppHarness.post(Global.getRaisedIssues, Host.obj("apiKey", key, "siteId", "site-river")).toString();
        assertTrue(raised, raised.contains("Broken light A"));
        assertTrue(AppHarness.post(Global.getIssueReportLink, Host.obj("apiKey", key, "issueId", "iss-5")).toString().contains("Fixed the lock A"));
        assertTrue(AppHarness.post(Global.getReportByid, Host.obj("apiKey", key, "reportId", "rep-4")).toString().contains("Photo added A"));
        assertTrue(AppHarness.post(Global.chatslist, Host.obj("apiKey", ben, "receiverId", Host.me())).toString().contains("Back at gate A"));
        assertTrue(served(server, photo.getName()));
        assertTrue(served(server, "clip-A.mp4"));
        assertTrue(AppHarness.post(Global.getresponses, Host.obj("apiKey", ben, "messageId", task)).toString().contains("Twelve keys"));
        String toBen = server.takePushes("user-ben").toString();
        assertTrue(toBen, toBen.contains("Night shift A") && toBen.contains("Bring the keys A"));
        assertTrue(server.requestLog.contains("sync/checkin"));
        assertTrue(server.requestLog.contains("sync/ticket"));
        assertTrue(server.requestLog.contains("sync/issue-read"));
        assertTrue("the task's delivery receipt was sent", Global.trakdDB.syncStatusMsgUsers().isEmpty());
        assertTrue(server.requestLog.contains("sync/message-users"));

        // Farid deletes her synced chat line (as the chat screen does); the next sync removes it.
        JSONObject thread = Host.obj("apiKey", ben, "receiverId", Host.me());
        String lineId = "";
        for (int i = 0; i < AppHarness.post(Global.chatslist, thread).optJSONArray("responses").length(); i++) {
            JSONObject line = AppHarness.post(Global.chatslist, thread).optJSONArray("responses").optJSONObject(i);
            lineId = line.toString().contains("Back at gate A") ? line.optString("_id") : lineId;
        }
        Global.trakdDB.updatedeletechat(lineId, Global.getCurrTimeFormat(Global.svtimeFormat2));
        assertEquals(1, Global.trakdDB.getofflinedeletechats().size());
        Global.StartServiceAccordingly(app);
        assertTrue(Host.runJobs().contains(SyncServiceJobIntent.class.getName()));
        assertTrue(Global.trakdDB.getofflinedeletechats().isEmpty());
        assertFalse(AppHarness.post(Global.chatslist, thread).toString().contains("Back at gate A"));
        assertTrue(server.requestLog.contains("sync/track"));
        assertTrue(server.requestLog.contains("sync/shift"));
        assertTrue(server.requestLog.contains("sync/report"));
    }

    @Test
    public void syncKeepsTheQueuesWhenOfflineOrTheKeyIsRefused() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        Host.runJobs();
        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        queueEverything("B");
        int sent = server.requestLog.size();

        // No network: the service (below API 26 the alarm starts it directly) sends nothing.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        runSyncService();
        assertEquals(sent, server.requestLog.size());
        shadowOf(cm).setActiveNetworkInfo(wifi);

        // A key the server no longer accepts: the run stops at the first 401 and keeps every row.
        login.edit().putString("apikey", "revoked").remove("lastSync").commit();
        runSyncService();
        assertEquals(sent + 1, server.requestLog.size());
        assertEquals(1, Global.trakdDB.getOfflinereports().size());
        assertEquals(1, Global.trakdDB.getIssueData().size());
        assertEquals(1, Global.trakdDB.getMediaforSYnc().size());
        assertEquals(1, Global.trakdDB.getUserTrackdata().size());
        assertEquals("", login.getString("lastSync", ""));
    }

    private void runSyncService() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        java.lang.reflect.Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, SyncService.class));
    }
}
