package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** Archived messages (ArchivedChats): the list from the server, open one, repeat one. */
@RunWith(RobolectricTestRunner.class)
public class ArchivedChatsTest {

    /**
     * Asha (two sites) signs in, enters Harbour Point Office from her overview, opens Messages from
     * her dashboard and its "archived" menu entry.
     */
    private static Activity openArchived() throws Exception {
        Activity overview = AppHarness.signIn("7700900101", "1111");
        ListView sites = overview.findViewById(R.id.siteslistview);
        for (int i = 0; i < 50 && Msgs.row(sites, "Harbour Point Office") < 0; i++) {
            AppHarness.pump(100);
        }
        Msgs.rowView(sites, "Harbour Point Office").findViewById(R.id.layoutentersite).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppHarness.pump(100);
            next = AppHarness.nextStarted();
        }
        Activity dash = Msgs.launchAs(next, NewDashboard.class);
        AppHarness.pump(1500);
        while (AppHarness.nextStarted() != null) {
            // the dashboard's own starts are not under test here
        }
        dash.findViewById(R.id.laymsgs).performClick();
        Activity tabs = Msgs.next(MessagesTabs.class);
        tabs.findViewById(R.id.dotsmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_archive));
        Activity archived = Msgs.next(ArchivedChats.class);
        AppHarness.pump(1500);
        return archived;
    }

    @Test
    public void archivedMessageIsListedAndOpensReadOnly() throws Exception {
        Activity archived = openArchived();
        ListView lv = archived.findViewById(R.id.listView);
        Msgs.click(lv, "Approve 4 hours overtime on Saturday?");
        Intent open = AppHarness.nextStarted();
        assertEquals("true", open.getStringExtra("fromarchived"));
        Activity chat = Msgs.launchAs(open, MessageChat.class);
        assertEquals(View.GONE, chat.findViewById(R.id.tvanswer).getVisibility());
        assertTrue(archived.isFinishing());
    }

    @Test
    public void repeatOpensANewApprovalWithTheSameTextAndSendsToItsPeopleOnly() throws Exception {
        // The server also has Ben's first-aid task (to Asha and Elena) archived.
        AppHarness.stored("messages", "msg-1").put("archived", "true");
        Activity archived = openArchived();
        Msgs.longClick(archived.findViewById(R.id.listView), "Approve 4 hours overtime on Saturday?");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvcopychat).performClick();
        Activity form = Msgs.next(NewMessage.class);
        assertEquals("Approve 4 hours overtime on Saturday?", ((EditText) form.findViewById(R.id.etqstncontent)).getText().toString());
        assertTrue(AppHarness.texts(form.getWindow().getDecorView()).contains(form.getString(R.string.approval)));

        // A new message to Chloe, copying Dev, was started and abandoned; then the task is repeated
        // and sent: it goes to its other recipient (Elena) only.
        Global.userids = new HashSet<>(Collections.singleton("user-chloe"));
        Global.ccUsrSet = new HashSet<>(Collections.singleton("user-dev"));
        Msgs.longClick(archived.findViewById(R.id.listView), "Restock the first-aid kits on every floor");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvcopychat).performClick();
        form = Msgs.next(NewMessage.class);
        form.findViewById(R.id.laysubmit).performClick();
        Msgs.sync();
        String label = "Restock the first-aid kits on every floor";
        assertTrue(Msgs.messagesOf("7700900105", false).contains(label));
        assertFalse(Msgs.messagesOf("7700900103", false).contains(label));
        assertFalse(Msgs.messagesOf("7700900104", false).contains(label));

        // The repeat keeps the task's span from its creation (5 hours ago, updated since) to its
        // expiry (in 2 days), counted from now: 53 hours.
        JSONArray list = Msgs.ask("7700900105", Global.getMessages, new JSONObject().put("archived", "false")).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("label").equals(label)) {
                long span = new SimpleDateFormat(Global.svtimeFormat1).parse(list.getJSONObject(i).getString("expiry")).getTime()
                        - System.currentTimeMillis();
                assertTrue("" + span, span > TimeUnit.HOURS.toMillis(52) && span < TimeUnit.HOURS.toMillis(54));
            }
        }
    }
}
