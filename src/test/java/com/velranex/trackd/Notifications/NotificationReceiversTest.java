package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Inline reply, scheduled reminders (holiday rule) and review reminders: the notification receivers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Types a reply into a notification's reply action and sends it, as the system UI does. */
    private static void reply(Notification n, String text) throws Exception {
        Notification.Action action = n.actions[0];
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY, text);
        android.app.RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        action.actionIntent.send(RuntimeEnvironment.getApplication(), 0, typed);
    }

    @Test
    public void replyTypedIntoChatAndTaskNotificationsReachesTheSender() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        String me = Host.me();
        String ben = server.loginKey("7700900102");

        // Ben writes to Farid one to one; he answers from the notification.
        AppHarness.post("sync/chat", Host.obj("apiKey", ben, "uid", "c-" + System.nanoTime(), "receiverid", me,
                "isgroup", "false", "response", new JSONArray().put(Host.obj("type", "text", "values", "Where are you?")).toString()));
        Host.deliverPushes(server);
        assertEquals(1, shown().size());
        reply(shown().get(0), "On my way");
        JSONObject thread = Host.obj("apiKey", ben, "receiverId", me);
        for (int i = 0; i < 40 && !AppHarness.post(Global.chatslist, thread).toString().contains("On my way"); i++) {
            AppHarness.pump(250);
        }
        assertTrue(AppHarness.post(Global.chatslist, thread).toString().contains("On my way"));
        assertTrue("the answered notification goes away", shown().isEmpty());

        // Ben sends a task; Farid comments on it from the notification.
        JSONObject task = AppHarness.post("sync/message", Host.obj("apiKey", ben, "uid", "t-" + System.nanoTime(),
                "type", "task", "label", "Lock the loading bay", "users", new JSONArray().put(me),
                "question", new JSONArray().put(Host.obj("label", "Lock the loading bay", "type", "text", "values", new JSONArray()))));
        Host.deliverPushes(server);
        assertEquals(1, shown().size());
        reply(shown().get(0), "Locked at six");
        JSONObject ask = Host.obj("apiKey", ben, "messageId", task.optString("_id"));
        for (int i = 0; i < 40 && !AppHarness.post(Global.getresponses, ask).toString().contains("Locked at six"); i++) {
            AppHarness.pump(250);
        }
        assertTrue(AppHarness.post(Global.getresponses, ask).toString().contains("Locked at six"));
        assertTrue(shown().isEmpty());
    }

    /** The alarm intent that Global.scheduleNotification sets for a schedule's slot reminder. */
    private Intent reminder(int id, String scheduleId) {
        Notification n = new NotificationCompat.Builder(app, "1001").setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Due " + id).build();
        Global.trakdDB.insertIssueNotification(scheduleId + "slot", "" + id);
        return new Intent(app, ScheduleNotification.class)
                .putExtra(ScheduleNotification.NOTIFICATION_ID, id)
                .putExtra(ScheduleNotification.NOTIFICATION, n)
                .putExtra(ScheduleNotification.SCHEDULEID, scheduleId);
    }

    @Test
    public void scheduleRemindersAreSkippedOnTheSchedulesHolidays() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // Today is a holiday of the Site Walk's holiday set (as a settings refresh stores it).
        Global.trakdDB.insertholidayset(new JSONArray().put(Host.obj("_id", "hs-harbour",
                "holidays", new JSONArray().put(Host.obj("date", Global.getCurrTimeFormat(Global.mobtimeFormat5))))));

        new ScheduleNotification().onReceive(app, reminder(501, "sc-walk"));
        assertTrue("no reminder on a holiday", shown().isEmpty());
        assertNull("its record is gone all the same", Global.trakdDB.getIssueNotificationid("sc-walkslot"));

        new ScheduleNotification().onReceive(app, reminder(502, "sc-patrol"));
        new ScheduleNotification().onReceive(app, reminder(503, ""));
        assertEquals(2, shown().size());
        assertNull(Global.trakdDB.getIssueNotificationid("sc-patrolslot"));

        // Logged out: nothing is shown.
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("apikey", "no").commit();
        new ScheduleNotification().onReceive(app, reminder(504, ""));
        assertEquals(2, shown().size());
    }

    @Test
    public void reviewReminderIsPostedAndItsRecordDeleted() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Notification n = new NotificationCompat.Builder(app, "1001").setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Review pending").build();
        Global.trakdDB.insertIssueNotification("rep-9", "909");
        new ReviewPendingReceiver().onReceive(app, new Intent(app, ReviewPendingReceiver.class)
                .putExtra("reportId", "rep-9").putExtra("notificationid", 909).putExtra("notification", n));
        assertEquals("Review pending", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(909).extras.getString(Notification.EXTRA_TITLE));
        assertNull(Global.trakdDB.getIssueNotificationid("rep-9"));
    }
}
