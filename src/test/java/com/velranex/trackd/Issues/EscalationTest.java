package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** Issue escalation reminders set, shown and cancelled by the "issuechat" pushes. */
@RunWith(RobolectricTestRunner.class)
public class EscalationTest {

    /** Hands Elena's queued pushes about one issue to the app's push service, as Google's would. */
    private static int deliver(String issueId) throws Exception {
        int n = 0;
        for (JSONObject p : AppHarness.start().takePushes("user-elena")) {
            if (!issueId.equals(p.optString("key2"))) {
                continue;
            }
            Map<String, String> data = new HashMap<>();
            for (Iterator<String> k = p.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, p.optString(key));
            }
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
            n++;
        }
        return n;
    }

    /** The alarm that would post an issue reminder (ScheduleNotification), or null. */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ScheduleNotification.class.getName())) {
                return a;
            }
        }
        return null;
    }

    private static String inMinutes(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() + minutes * 60_000L);
    }

    @Test
    public void assignedIssueSetsAReminderAnHourBeforeDueThatClosingCancelsAndThatFires() throws Exception {
        Steps.home("7700900105", "5555");
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String id = Steps.raiseOnServer("7700900104", "Fire door wedged open", "dept-sec", "HP-001", "user-elena", inMinutes(180));
        assertEquals(1, deliver(id));

        assertNotNull(Global.trakdDB.getIssueNotificationid(id));
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(am);
        long due = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(inMinutes(180)).getTime();
        assertTrue(Math.abs(alarm.triggerAtTime - (due - 3_600_000L)) < 120_000L);
        // The issue is closed: the reminder is cancelled.
        AppHarness.post("issue/status", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900104"))
                .put("siteId", "site-harbour").put("issueId", id).put("status", "2"));
        assertEquals(1, deliver(id));
        assertNull(Global.trakdDB.getIssueNotificationid(id));
        assertNull(reminderAlarm(am));

        // Another one is left open: at its alarm the reminder is shown.
        String open = Steps.raiseOnServer("7700900104", "Door closer leaking", "dept-sec", "HP-001", "user-elena", inMinutes(120));
        deliver(open);
        int notificationId = Integer.parseInt(Global.trakdDB.getIssueNotificationid(open));
        reminderAlarm(am).operation.send();
        AppHarness.pump(200);
        Notification reminder = shadowOf(nm).getNotification(notificationId);
        assertEquals("Door closer leaking", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Your issue is due in one hour", shadowOf(reminder).getContentText().toString());
    }

    @Test
    public void issuesDueWithinTheHourOrOverdueAreNotifiedAtOnce() throws Exception {
        Steps.home("7700900105", "5555");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String soon = Steps.raiseOnServer("7700900104", "Spill in corridor", "dept-sec", "HP-001", "user-elena", inMinutes(30));
        deliver(soon);
        String text = shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString();
        assertTrue(text, text.startsWith("Your Issue is due in") && text.endsWith(" minutes"));
        assertNull(Global.trakdDB.getIssueNotificationid(soon));

        String late = Steps.raiseOnServer("7700900104", "Exit sign dark", "dept-sec", "HP-001", "user-elena", inMinutes(-30));
        deliver(late);
        assertEquals("Your issues is overdue, please wait", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }
}
