package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification centre lists the pushes received, marks them read and opens each one's screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {

    @Test
    public void bellListsIssueAndDocumentPushesAndOpensTheirScreens() throws Exception {
        StandInServer server = AppHarness.start();
        Activity dash = AppHarness.signIn("7700900106", "6666");
        server.takePushes(Host.me()); // left by earlier tests on the shared server
        AppHarness.pump(1000);
        while (AppHarness.nextStarted() != null) { }
        String me = Host.me();

        // Ben (an issuer at the site) raises an issue for Farid; the server pushes it to him.
        String ben = server.loginKey("7700900102");
        JSONObject raised = AppHarness.post("sync/issue", Host.obj("apiKey", ben, "uid", "n-" + System.nanoTime(),
                "issuetypeid", "it-maint", "departmentid", "dept-fac", "siteId", "site-river", "licenceid", me,
                "customdata", new JSONArray().put(Host.obj("_id", "issueName", "value", "Leaking tap")).toString()));
        assertEquals(raised.toString(), "1", raised.optString("status"));
        assertEquals(1, Host.deliverPushes(server).size());
        // A document section was updated (a push the site's document store sends).
        Host.deliver(Host.obj("key1", "docsupdated", "sectionId", "sec-depot", "sectionName", "Depot Manuals", "documentId", "doc-forklift"));
        AppHarness.pump(300);

        TextView badge = dash.findViewById(R.id.tvnotificationscount);
        assertEquals("2", badge.getText().toString());

        dash.findViewById(R.id.laynotifications).performClick();
        Activity centre = AppHarness.launch(AppHarness.nextStarted());
        assertTrue(centre instanceof notifications_main);
        String shown = AppHarness.texts(centre.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Depot Manuals received a new update"));
        assertTrue(shown, shown.contains("Leaking tap"));
        assertEquals("opening the centre marks all read", 0, Global.trakdDB.getNewnotifications());

        ListView list = centre.findViewById(R.id.lvnotifications);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            notificationsmodel row = (notificationsmodel) list.getAdapter().getItem(i);
            list.performItemClick(list.getChildAt(i), i, i);
            Intent next = AppHarness.nextStarted();
            if (row.getType().equals("document")) {
                assertEquals(Files.class.getName(), next.getComponent().getClassName());
                assertEquals("sec-depot", next.getStringExtra("sectionid"));
                assertEquals("notificationpage", next.getStringExtra("from"));
            } else {
                assertEquals(IssueConversation.class.getName(), next.getComponent().getClassName());
                assertEquals(raised.optString("_id"), next.getStringExtra("issueId"));
                assertEquals("site-river", next.getStringExtra("siteId"));
                assertEquals("true", next.getStringExtra("fromnotificationpage"));
            }
        }
    }
}
