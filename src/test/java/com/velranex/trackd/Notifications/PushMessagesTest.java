package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleComment;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.ServicesJobIntent.AppSettingsServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages (and the FireBaseService join): what each push type stores, notifies, broadcasts and starts. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        Host.freshJobQueues();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification shownTitled(String title) {
        for (Notification n : shown()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification titled " + title + " among " + shown().size());
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The one notification a settings push showed: its title and text, auto-cancelled, a tap opening Splash; then cleared. */
    private void settingsNotified(String title, String text) {
        assertEquals(1, shown().size());
        Notification n = shownTitled(title);
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Splash.class.getName(), opens(n).getComponent().getClassName());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void taskAndChatFromAnotherUserAreStoredAndNotifiedWithReply() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        String me = Host.me();
        String ben = server.loginKey("7700900102");

        JSONObject task = AppHarness.post("sync/message", Host.obj("apiKey", ben, "uid", "t-" + System.nanoTime(),
                "type", "task", "label", "Check the fire exits", "users", new JSONArray().put(me),
                "sites", new JSONArray().put("site-river"),
                "question", new JSONArray().put(Host.obj("label", "Check the fire exits", "type", "text", "values", new JSONArray()))));
        assertEquals(task.toString(), "1", task.optString("status"));
        assertEquals(1, Host.deliverPushes(server).size());
        assertEquals("task stored", 1, Global.trakdDB.checkMsginDB(task.optString("_id")));
        Notification taskNote = shownTitled("Check the fire exits");
        assertEquals("REPLY", String.valueOf(taskNote.actions[0].title));
        assertEquals(task.optString("_id"), opens(taskNote).getStringExtra("messageid"));

        JSONObject chat = AppHarness.post("sync/chat", Host.obj("apiKey", ben, "uid", "c-" + System.nanoTime(),
                "receiverid", me, "isgroup", "false", "TYPE", "comments",
                "response", new JSONArray().put(Host.obj("type", "text", "values", "Gate 3 is open")).toString()));
        assertEquals(chat.toString(), "1", chat.optString("status"));
        assertEquals(1, Host.deliverPushes(server).size());
        boolean listed = false;
        for (notificationsmodel n : Global.trakdDB.getnotifications()) {
            listed |= n.getType().equals("chatresponse") && n.getText().contains("Gate 3 is open");
        }
        assertTrue("chat line in the notification centre", listed);
        assertEquals(2, shown().size());
        for (Notification n : shown()) {
            assertEquals("every message notification offers an inline reply", "REPLY", String.valueOf(n.actions[0].title));
        }
    }

    @Test
    public void issueCommentGoesToTheOpenIssueScreenInsteadOfANotification() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        String me = Host.me();
        String ben = server.loginKey("7700900102");
        // Ben raises an issue for Farid; he has it open (as the notification centre opens it).
        String issueId = AppHarness.post("sync/issue", Host.obj("apiKey", ben, "uid", "i-" + System.nanoTime(),
                "issuetypeid", "it-maint", "departmentid", "dept-fac", "siteId", "site-river", "licenceid", me,
                "customdata", new JSONArray().put(Host.obj("_id", "issueName", "value", "Ladder missing")).toString())).optString("_id");
        server.takePushes(me);
        Activity issue = AppHarness.launch(new Intent(app, IssueConversation.class).putExtra("issueId", issueId)
                .putExtra("siteId", "site-river").putExtra("ticket", "false").putExtra("fromnotificationpage", "true"));
        AppHarness.pump(1000);
        int rows = Global.trakdDB.getnotifications().size();

        // Ben, who raised it, comments.
        JSONObject sent = AppHarness.post("sync/issue-comment", Host.obj("apiKey", ben,
                "uid", "ic-" + System.nanoTime(), "issueid", issueId, "comment", "Ladder is in the store", "type", "string"));
        assertEquals(sent.toString(), "1", sent.optString("status"));
        assertEquals(1, Host.deliverPushes(server).size());
        AppHarness.pump(300);
        String shownText = AppHarness.texts(issue.getWindow().getDecorView());
        assertTrue(shownText, shownText.contains("Ladder is in the store"));
        assertTrue("no notification while the issue is open", shown().isEmpty());
        assertEquals(rows, Global.trakdDB.getnotifications().size());
    }

    @Test
    public void answersGroupsAndArchivesFromOthersAreStored() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        String me = Host.me();
        String mine = Global.loginPref.getString("apikey", "");
        String ben = server.loginKey("7700900102");

        // Ben answers a task Farid sent him.
        String task = AppHarness.post("sync/message", Host.obj("apiKey", mine, "uid", "t-" + System.nanoTime(), "type", "task",
                "label", "Check the boiler", "users", new JSONArray().put("user-ben"))).optString("_id");
        JSONObject answer = AppHarness.post("sync/response", Host.obj("apiKey", ben, "uid", "a-" + System.nanoTime(),
                "messageId", task, "type", "answer", "response", Host.obj("values", "Boiler is fine", "type", "text")));
        assertEquals(answer.toString(), "1", answer.optString("status"));
        assertEquals(1, Host.deliverPushes(server).size());
        assertEquals("answer stored", 1, Global.trakdDB.checkResponseinDB(answer.optString("_id")));

        // Ben adds Farid to a new group.
        JSONObject group = AppHarness.post("sync/group", Host.obj("apiKey", ben, "uid", "g-" + System.nanoTime(),
                "groupname", "Night crew", "usersarray", new JSONArray().put(me).toString(), "isgroup", "true"));
        assertEquals(1, Host.deliverPushes(server).size());
        assertEquals("Night crew", Global.trakdDB.getgroup(group.optString("_id")).get("groupname"));
        shownTitled("New Group - Night crew");

        // A task Farid received is archived by its sender.
        String received = AppHarness.post("sync/message", Host.obj("apiKey", ben, "uid", "t-" + System.nanoTime(), "type", "task",
                "label", "Old task", "users", new JSONArray().put(me))).optString("_id");
        Host.deliverPushes(server);
        Host.deliver(Host.obj("triggerFrom", "archivemessage", "message", Host.obj("_id", received).toString(), "key7", "[]"));
        assertEquals("true", Global.trakdDB.getMessageDetails(received).get(0).get("archived"));
    }

    @Test
    public void reviewedChecklistCancelsItsReminderAndIssuePicturesAreShown() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int reminder = Global.hex2Decimal("6b2360920000000000000abc");
        manager.notify(reminder, new Notification.Builder(app, "1001").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Review pending").build());
        Host.deliver(Host.obj("key1", "checklist-reviewed", "key2", "6b2360920000000000000abc"));
        assertTrue(shown().isEmpty());

        Host.deliver(Host.obj("key1", "issuerefimage", "key2", "iss-3", "key3", "I0903", "key5", server.filesUrl() + "evacuation-plan.png",
                "key6", "Door sensor faulty", "key7", "Dev: Photo", "key9", "site-harbour", "triggerFrom", "comment",
                "assignedToMe", "true", "assignedToOthers", "false", "issueStatus", "0", "dueDateTime", "", "isTicket", "false"));
        Notification picture = shownTitled("Dev: Photo");
        assertEquals(IssueConversation.class.getName(), opens(picture).getComponent().getClassName());
        assertEquals("iss-3", opens(picture).getStringExtra("issueId"));
    }

    @Test
    public void draftPushesKeepTheDraftCountAndRefreshTheDashboard() throws Exception {
        StandInServer server = AppHarness.start();
        // The app is closed and a user is logged in (a stored key): only the count changes.
        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        login.edit().putString("apikey", server.loginKey("7700900105")).commit();
        Host.deliver(Host.obj("key1", "newdraft"));
        Host.deliver(Host.obj("key1", "newdraft"));
        Host.deliver(Host.obj("isDraft", "true"));
        assertEquals(1, login.getInt("draftcount", 0));
        login.edit().putInt("draftcount", 0).commit();
        Host.deliver(Host.obj("isDraft", "true"));
        assertEquals("never below zero", 0, login.getInt("draftcount", 0));

        // With the dashboard open, it reloads its drafts from the server.
        login.edit().clear().commit();
        AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1000);
        int draftCalls = count(server.requestLog, Global.DraftList);
        Host.deliver(Host.obj("key1", "newdraft"));
        for (int i = 0; i < 20 && count(server.requestLog, Global.DraftList) == draftCalls; i++) {
            AppHarness.pump(500);
        }
        assertEquals(draftCalls + 1, count(server.requestLog, Global.DraftList));
    }

    private static int count(List<String> log, String path) {
        int n = 0;
        synchronized (log) {
            for (String p : log) {
                n += p.equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void settingsPushesRunTheSettingsServiceNowOrWhenTheAppReturns() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Host.runJobs();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        String appName = app.getString(R.string.app_name);

        // In the background: the section is queued and the refresh waits for the app.
        Global.setAppStateBackground(app);
        Host.deliver(Host.obj("key1", "get-app-settings", "key6", "update", "key7", "Locations changed", "paramSpecific", "locations"));
        settingsNotified(appName + " update", "Locations changed");
        assertTrue(login.getStringSet("SettingsParama", null).contains("locations"));
        assertTrue(Global.getReceivedSettingsBackground());
        assertFalse(Host.pendingJobs().contains(AppSettingsServiceJobIntent.class.getName()));

        // In the foreground: the settings service runs now and asks for the queued sections.
        Global.setAppStateForeground(app);
        Host.deliver(Host.obj("key1", "get-app-settings", "key6", "update", "key7", "Schedules changed", "paramSpecific", "schedules"));
        settingsNotified(appName + " update", "Schedules changed");
        int before = count(server.requestLog, Global.newSettingsLink);
        assertTrue(Host.runJobs().contains(AppSettingsServiceJobIntent.class.getName()));
        assertEquals(before + 1, count(server.requestLog, Global.newSettingsLink));
        assertTrue("answered sections leave the queue", login.getStringSet("SettingsParama", null).isEmpty());

        // Work-shift settings refresh the settings unless a shift is running.
        app.getSharedPreferences("Shift", 0).edit().putString("shifttype", "1").commit();
        Host.runJobs();
        Host.deliver(Host.obj("key1", "work-shift-settings", "key6", "Shift", "key7", "Shift times changed"));
        assertFalse(Host.pendingJobs().contains(AppSettingsServiceJobIntent.class.getName()));
        assertTrue(shown().isEmpty());
        app.getSharedPreferences("Shift", 0).edit().remove("shifttype").commit();
        Host.deliver(Host.obj("key1", "work-shift-settings", "key6", "Shift", "key7", "Shift times changed"));
        assertTrue(Host.pendingJobs().contains(AppSettingsServiceJobIntent.class.getName()));
        settingsNotified(appName + " Shift", "Shift times changed");
        // A shift that has ended: the title is the push's alone.
        app.getSharedPreferences("Shift", 0).edit().putString("shifttype", "2").commit();
        Host.deliver(Host.obj("key1", "work-shift-settings", "key6", "Shift", "key7", "Shift times changed"));
        settingsNotified("Shift", "Shift times changed");
    }

    @Test
    public void newReportPushStoresTheSiteIssueCountsAndTodaysReports() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1000);
        String site = Global.getSiteIdnew();
        String today = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        Global.appPref.edit().remove(site + "reportSubmitted" + today).commit(); // stored by the home screen's own load
        int issueCalls = count(server.requestLog, Global.newDashboardApi);
        int reportCalls = count(server.requestLog, Global.newgetReports);

        Host.deliver(Host.obj("key1", "newreport"));
        assertEquals(issueCalls + 1, count(server.requestLog, Global.newDashboardApi));
        assertEquals(reportCalls + 1, count(server.requestLog, Global.newgetReports));
        String key = Global.loginPref.getString("apikey", "");
        JSONObject counts = AppHarness.post(Global.newDashboardApi, Host.obj("apiKey", key, "siteId", site));
        String[] names = {"overDue", "dueToday", "dueTomo", "pendingClosure", "raisedToday"};
        String[] stored = {"overDueCount", "dueTodayCount", "dueTomCount", "pendingClosureCount", "raisedTodayCount"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(stored[i], counts.getString(names[i]), Global.appPref.getString(site + stored[i], null));
        }
        JSONArray reports = AppHarness.post(Global.newgetReports, Host.obj("apiKey", key, "siteId", site,
                "fromDate", today, "toDate", today)).getJSONArray("reports");
        assertTrue(reports.length() > 0);
        assertEquals(reports.toString(), Global.appPref.getString(site + "reportSubmitted" + today, null));
    }

    @Test
    public void reviewDraftAndCommentPushesOpenTheirScreens() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Host.deliver(Host.obj("key1", "reporttrigger", "scheduleId", "sc-walk", "key2", "rep-1", "key9", "site-harbour",
                "key6", "Site Walk submitted", "key7", "Asha submitted Site Walk"));
        Intent review = opens(shownTitled("Site Walk submitted"));
        assertEquals(ChecklistSubmitted.class.getName(), review.getComponent().getClassName());
        assertEquals("rep-1", review.getStringExtra("reportId"));
        assertEquals("site-harbour", review.getStringExtra("siteId"));
        assertEquals("Site Walk", review.getStringExtra("schedulename"));

        Host.deliver(Host.obj("key1", "drafttrigger", "key3", "DRF-7", "key9", "site-harbour", "key6", "Draft waiting", "key7", "Finish it"));
        Intent draft = opens(shownTitled("Draft waiting"));
        assertEquals(Draftslist.class.getName(), draft.getComponent().getClassName());
        assertEquals("DRF-7", draft.getStringExtra("refid"));

        Host.deliver(Host.obj("key1", "newcomment", "key2", "rep-1", "key9", "site-harbour", "key6", "New comment", "key7", "Ben: redo it"));
        Intent comment = opens(shownTitled("New comment"));
        assertEquals(ScheduleComment.class.getName(), comment.getComponent().getClassName());
        assertEquals("rep-1", comment.getStringExtra("reportId"));
        assertEquals(3, shown().size());
    }

    @Test
    public void pushesNeedAStoredKeyAndReachOnlyTheLiveService() throws Exception {
        AppHarness.start();
        // Not signed in: a push changes nothing.
        Host.deliver(Host.obj("key1", "newdraft"));
        Host.deliver(Host.obj("key1", "docsupdated", "sectionId", "sec-safety", "sectionName", "Safety", "documentId", "doc-rules"));
        assertEquals(0, app.getSharedPreferences("LoginPrefs", 0).getInt("draftcount", 0));
        assertTrue(shown().isEmpty());

        // Google's service hands a push to the one service that handles the messaging event.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
    }

    @Test
    public void wordingPushReplacesTheStoredWordOptions() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // New wording replaces the stored word options.
        Global.trakdDB.deleteWordOptions();
        Global.trakdDB.insertAllWordOptions(Host.obj("Checklist", "Old list"));
        assertEquals("Old list", Global.globalization("Checklist"));
        Host.deliver(Host.obj("key1", "get-globalization-settings"));
        assertEquals("Checklist", Global.globalization("Checklist"));
    }
}
