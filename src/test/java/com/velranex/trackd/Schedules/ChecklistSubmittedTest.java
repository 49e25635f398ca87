package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The submitted-checklist viewer (ChecklistSubmitted) opened by a push and by the menu's "open by ID". */
@RunWith(RobolectricTestRunner.class)
public class ChecklistSubmittedTest {

    @Test
    public void reportPushOpensTheReportWithItsAnswers() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // The push the server sends to a site's reviewers when a checklist to review comes in.
        Map<String, String> push = new HashMap<>();
        push.put("key1", "reporttrigger");
        push.put("scheduleId", "sc-walk");
        push.put("key2", "rep-1");
        push.put("key9", "site-harbour");
        push.put("key6", "Daily Site Walk submitted");
        push.put("key7", "Asha Patel submitted Daily Site Walk at Main Entrance");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChecklistSubmitted.class.getName(), tapped.getComponent().getClassName());
        Activity report = Screens.open(tapped);
        String texts = Screens.texts(report);
        for (String part : new String[] {"Daily Site Walk", "Reference ID\nT0801", "Schedule\nSite Walk", "Submitted by\nAsha Patel",
                "Location\nHP-001", "Department\nFacilities", "Fire exits clear?\nNo", "PPE seen\nHelmet, Hi-vis vest",
                "Electricity meter\n10234.5"}) {
            assertTrue(part + " in " + texts, texts.contains(part));
        }
    }

    @Test
    public void menuOpensAChecklistByItsReferenceAndRefusesOtherIds() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        dashboard.findViewById(R.id.laybyid).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();

        ask.findViewById(R.id.tvOk).performClick();
        assertEquals("Please Enter ID", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.etId)).setText("X0801");
        ask.findViewById(R.id.tvOk).performClick();
        assertEquals("Invalid ID", ShadowToast.getTextOfLatestToast());
        assertNull(AppHarness.nextStarted());

        ((EditText) ask.findViewById(R.id.etId)).setText("t0801");
        ask.findViewById(R.id.tvOk).performClick();
        Intent byId = AppHarness.nextStarted();
        assertEquals("T0801", byId.getStringExtra("reportId"));
        String texts = Screens.texts(Screens.open(byId));
        assertTrue(texts, texts.contains("Reference ID\nT0801") && texts.contains("Observer name\nAsha Patel"));

        // A reference the server does not know shows its answer instead of a report.
        texts = Screens.texts(Screens.open(new Intent(dashboard, ChecklistSubmitted.class).putExtra("reportId", "T9999")));
        assertTrue(texts, texts.contains("Report not found"));
    }
}
