package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TicketingModule.Closed_tickets;
import com.velranex.trackd.TicketingModule.CreateTicket;
import com.velranex.trackd.TicketingModule.TicketList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** TicketList (joined to the Issues screen's menu), CreateTicket and Closed_tickets, with the conversation's ticket mode. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /** Opens the ticket list as a person does: dashboard, Issues, menu "Tickets". */
    static Activity tickets(Activity dashboard) throws Exception {
        Activity issues = IssueListsTest.issues(dashboard);
        // The host builds the screen's options menu when the person opens it.
        Menu menu = new PopupMenu(issues, issues.getWindow().getDecorView()).getMenu();
        issues.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_tickets);
        assertNotNull(item);
        assertEquals("Tickets", item.getTitle().toString());
        AppHarness.drain();
        issues.onOptionsItemSelected(item);
        Activity list = Steps.next();
        assertTrue(list instanceof TicketList);
        AppHarness.pump(1500);
        return list;
    }

    /** Uploads a ticket of Elena's as her app's sync would, and returns its server id. */
    static String ticketOnServer(String title) throws Exception {
        JSONArray answers = new JSONArray().put(new JSONObject().put("_id", "issueName").put("label", "Issue Name")
                .put("type", "text").put("value", title));
        return AppHarness.post("sync/ticket", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("uid", java.util.UUID.randomUUID().toString()).put("siteId", "site-harbour")
                .put("customdata", answers.toString())).getString("_id");
    }

    @Test
    public void ticketIsCreatedWithAPhotoAndUploaded() throws Exception {
        Activity list = tickets(Steps.home("7700900105", "5555"));
        list.findViewById(R.id.fabcreateTicket).performClick();
        Activity create = Steps.next();
        assertTrue(create instanceof CreateTicket);

        create.findViewById(R.id.btnsubmitticket).performClick();
        assertEquals("Enter a description", Steps.toast());
        ((EditText) create.findViewById(R.id.etDescription)).setText("Badge reader at reception is dead");
        create.findViewById(R.id.picone).performClick();
        Steps.dialog().findViewById(R.id.btncamera).performClick();
        // Backing out of the camera attaches nothing and shows no error.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Enter a description", Steps.toast());
        create.findViewById(R.id.picone).performClick();
        Steps.dialog().findViewById(R.id.btncamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "badge-reader.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        create.findViewById(R.id.btnsubmitticket).performClick();

        assertEquals("Ticket has been submitted", Steps.toast());
        assertTrue(create.isFinishing());
        assertEquals(1, Global.trakdDB.getticketData().size());
        Steps.sync();
        assertTrue(Global.trakdDB.getticketData().isEmpty());
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        JSONObject onServer = AppHarness.post("tickets", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour"));
        assertTrue(onServer.toString(), onServer.toString().contains("Badge reader at reception is dead"));
    }

    @Test
    public void ticketListOpensATicketInTicketModeWhereItsStatusChanges() throws Exception {
        String id = ticketOnServer("Projector remote missing");
        Activity list = tickets(Steps.home("7700900105", "5555"));
        ListView rows = list.findViewById(R.id.lvtickets);
        Steps.tap(rows, "Projector remote missing");
        Intent open = AppHarness.nextStarted();
        assertEquals(IssueConversation.class.getName(), open.getComponent().getClassName());
        assertEquals("true", open.getStringExtra("ticket"));
        assertEquals(id, open.getStringExtra("issueId"));

        Activity conv = AppHarness.launch(open);
        AppHarness.pump(1500);
        assertTrue(Steps.texts(conv).contains("Projector remote missing"));
        assertEquals(View.GONE, conv.findViewById(R.id.quickaction1).getVisibility());
        conv.findViewById(R.id.quickaction2).performClick();
        Steps.tap(Steps.dialogList(), "Completed");
        Dialog comment = Steps.dialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Found in the cupboard");
        comment.findViewById(R.id.submit).performClick();
        AppHarness.pump(1500);
        JSONObject ticket = AppHarness.post("ticket", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour").put("issueId", id)).getJSONArray("reports").getJSONObject(0);
        assertEquals("3", ticket.getString("status"));
    }

    @Test
    public void closedTicketsOpenFromTheTicketMenuAndNeedTheNetwork() throws Exception {
        String id = ticketOnServer("Kettle replaced");
        AppHarness.post("ticket/status", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour").put("issueId", id).put("status", "2"));
        Activity list = tickets(Steps.home("7700900105", "5555"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_View_Closed_Issues));
        Activity closed = Steps.next();
        assertTrue(closed instanceof Closed_tickets);
        AppHarness.pump(1500);
        ListView rows = closed.findViewById(R.id.lvticketsclosed);
        Steps.tap(rows, "Kettle replaced");
        Intent open = AppHarness.nextStarted();
        assertEquals(id, open.getStringExtra("issueId"));
        assertEquals("true", open.getStringExtra("closedticket"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Coming back to the screen reloads it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(closed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(closed);
        assertEquals("No internet available", Steps.toast());
    }

    @Test
    public void closedTicketRowsShowTheirCreatedDate() throws Exception {
        String id = ticketOnServer("Blind cord fixed");
        JSONObject key = new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105")).put("siteId", "site-harbour");
        AppHarness.post("ticket/status", new JSONObject(key.toString()).put("issueId", id).put("status", "2"));
        JSONArray onServer = AppHarness.post("tickets/closed", key).getJSONArray("issues");
        Activity list = tickets(Steps.home("7700900105", "5555"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_View_Closed_Issues));
        Activity closed = Steps.next();
        AppHarness.pump(1500);
        ListView rows = closed.findViewById(R.id.lvticketsclosed);
        assertEquals(onServer.length(), rows.getAdapter().getCount());
        for (int i = 0; i < onServer.length(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(onServer.getJSONObject(i).getString("createdDate"),
                    ((TextView) row.findViewById(R.id.tvdate)).getText().toString());
        }
    }
}
