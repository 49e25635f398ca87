package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.Notifications.notifications_main;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The field user's home dashboard: ring, count tiles, schedules and the three other tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewDashboardTest {

    /** Signs in the one-site field user and waits until today's slots are listed. */
    static NewDashboard home() throws Exception {
        Activity home = AppHarness.signIn("7700900105", "5555");
        assertEquals(NewDashboard.class, home.getClass());
        ListView slots = home.findViewById(R.id.scheduleslistview);
        Dash.waitFor("today's slots", 20000, () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        AppHarness.drain();
        return (NewDashboard) home;
    }

    /** Waits until the ring has counted up to the share stored for the site and day; returns it. */
    static String ring(NewDashboard home) throws InterruptedException {
        String key = "site-harbour" + "schedulespercentage" + home.dateSel;
        Dash.waitFor("the ring", 5000, () -> Dash.text(home, R.id.tvtodays).equals(Global.appPref.getString(key, "")));
        return Dash.text(home, R.id.tvtodays);
    }

    @Test
    public void fieldUserSeesTodaysSchedulesCountsAndTabsFromTheServer() throws Exception {
        StandInServer server = AppHarness.start();
        int from = server.requestLog.size();
        NewDashboard home = home();
        List<String> asked = Dash.requestsSince(server, from);
        for (String path : new String[] {"reports", "drafts", "documents", "issues/mine", "messages"}) {
            assertTrue(path + " in " + asked, asked.contains(path));
        }
        // Today's slots of her two departments at her one site, none of the others'.
        ListView slots = home.findViewById(R.id.scheduleslistview);
        String rows = Dash.rowTexts(slots);
        assertTrue(rows, rows.contains("Security Patrol|Security|Today"));
        assertFalse(rows, rows.contains("Weekly Fire Check") || rows.contains("Cold Store"));
        int scheduleRows = 0;
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            scheduleRows += "schedule".equals(((slotmodel) slots.getAdapter().getItem(i)).getRowtype()) ? 1 : 0;
        }
        assertEquals("" + scheduleRows, Dash.text(home, R.id.tvschedulescount));
        // The ring counts up to the share of today's slots submitted.
        ring(home);

        // Documents: her site's two sections; a section opens its files.
        home.findViewById(R.id.layouttabdocuments).performClick();
        ListView tab = home.findViewById(R.id.mainlistview);
        Dash.waitFor("sections", 10000, () -> Dash.rowTexts(tab).contains("Safety"));
        assertEquals("" + tab.getAdapter().getCount(), Dash.text(home, R.id.tvdocscount));
        assertFalse(Dash.rowTexts(tab).contains("Depot Manuals"));
        Dash.tapRow(tab, "Procedures");
        Intent files = AppHarness.next(1000);
        assertEquals(Files.class.getName(), Dash.screen(files));
        assertEquals("sec-proc", files.getStringExtra("sectionid"));
        assertEquals("Procedures", files.getStringExtra("sectionname"));
        assertEquals("site-harbour", files.getStringExtra("siteid"));
        assertEquals("sections", files.getStringExtra("from"));

        // Open issues: the one assigned to her opens its conversation.
        home.findViewById(R.id.layouttabopenissues).performClick();
        Dash.waitFor("issues", 10000, () -> Dash.rowTexts(tab).contains("Door sensor faulty"));
        assertEquals("" + tab.getAdapter().getCount(), Dash.text(home, R.id.tvopeniscount));
        Dash.tapRow(tab, "Door sensor faulty");
        Intent issue = AppHarness.next(1000);
        assertEquals(IssueConversation.class.getName(), Dash.screen(issue));
        assertTrue(issue.getStringExtra("issueId"), issue.getStringExtra("issueId").endsWith("3"));
        assertEquals("1", issue.getStringExtra("isRead"));
        assertEquals("1", issue.getStringExtra("lastScreen"));

        // Messages: the task sent to her opens its conversation.
        home.findViewById(R.id.layouttabMessages).performClick();
        Dash.waitFor("messages", 10000, () -> Dash.rowTexts(tab).contains("Restock the first-aid kits"));
        Dash.tapRow(tab, "Restock the first-aid kits");
        Intent chat = AppHarness.next(1000);
        assertEquals(MessageChat.class.getName(), Dash.screen(chat));
        assertEquals("msg-1", chat.getStringExtra("messageid"));
        assertEquals("newdash", chat.getStringExtra("from"));
        assertEquals("task", chat.getStringExtra("type"));

        // Back to the schedules.
        home.findViewById(R.id.layouttabSchedules).performClick();
        AppHarness.pump(200);
        assertTrue(slots.isShown());
        assertFalse(tab.isShown());
    }

    @Test
    public void tilesAndShortcutsOpenTheirScreens() throws Exception {
        NewDashboard home = home();
        Object[][] taps = {
            {R.id.pb, ScheduleFirstLayer.class, "submitted"},
            {R.id.layoutflags, ScheduleFirstLayer.class, "flags"},
            {R.id.layoutmissed, ScheduleFirstLayer.class, "missed"},
            {R.id.layoutreviewpending, ScheduleFirstLayer.class, "review"},
            {R.id.layoutcomments, ChecklistCommentActivity.class, "review"},
            {R.id.laynotifications, notifications_main.class, null},
            {R.id.laymsgs, MessagesTabs.class, null},
            {R.id.layissues, IssuesListActivity.class, null},
        };
        for (Object[] tap : taps) {
            home.findViewById((Integer) tap[0]).performClick();
            Intent next = AppHarness.next(500);
            assertEquals(((Class<?>) tap[1]).getName(), Dash.screen(next));
            assertEquals(tap[2], next.getStringExtra("keyword"));
        }
        // The checklist shortcut offers all checklists or the drafts.
        home.findViewById(R.id.laychecklist).performClick();
        assertTrue(home.findViewById(R.id.laychecklistdraft).isShown());
        home.findViewById(R.id.botchecklistcancel).performClick();
        assertFalse(home.findViewById(R.id.laychecklistdraft).isShown());
        assertNull(AppHarness.nextStarted());
        home.findViewById(R.id.laychecklist).performClick();
        home.findViewById(R.id.checklists).performClick();
        Intent all = AppHarness.next(500);
        assertEquals(ScheduleDashboard.class.getName(), Dash.screen(all));
        assertEquals("back", all.getStringExtra("screen"));
        home.findViewById(R.id.laychecklist).performClick();
        home.findViewById(R.id.drafts).performClick();
        assertEquals(Draftslist.class.getName(), Dash.screen(AppHarness.next(500)));
        assertFalse(home.findViewById(R.id.laychecklistdraft).isShown());
    }
}
