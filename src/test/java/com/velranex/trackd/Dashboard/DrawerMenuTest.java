package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Gallery.GalleryList.GalleryMain;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zendesk.support.requestlist.RequestListActivity;

/** The drawer menu (its rows, role rules and "open by ID") and support requests. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        NewDashboard home = NewDashboardTest.home();
        home.findViewById(R.id.burgerlayout).performClick();
        AppHarness.pump(500);
        assertTrue(Global.mLeftDrawerLayout.isShownMenu());
        View menu = home.findViewById(R.id.id_container_menu);
        String head = AppHarness.texts(menu);
        assertTrue(head, head.startsWith("Harbour Point Office\nElena Rossi\n"));
        // One site: nothing to switch to.
        assertEquals(View.GONE, menu.findViewById(R.id.laysite).getVisibility());

        // A field user may not see the gallery.
        menu.findViewById(R.id.laygallery).performClick();
        assertNull(AppHarness.nextStarted());
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("You don't have permission to view this"));

        // Support requests go to the support desk, which this build does not include.
        menu.findViewById(R.id.laysupport).performClick();
        assertEquals(RequestListActivity.UNAVAILABLE, Dash.toast());
        assertEquals(10, Global.loginPref.getInt("selectedsite", 0));

        // Every other row opens its screen and leaves this one.
        Object[][] rows = {
            {R.id.laydash, NewDashboard.class, "processData", "yes"},
            {R.id.laychecklist, ScheduleDashboard.class, "screen", "ham"},
            {R.id.laymsgs, MessagesTabs.class, null, null},
            {R.id.layissues, IssuesListActivity.class, null, null},
            {R.id.laybeat, BeatLocations.class, null, null},
            {R.id.laydocuments, Sections.class, null, null},
            {R.id.laypin, ChangePin.class, null, null},
        };
        for (Object[] row : rows) {
            menu.findViewById((Integer) row[0]).performClick();
            Intent next = AppHarness.next(500);
            assertEquals(((Class<?>) row[1]).getName(), Dash.screen(next));
            if (row[2] != null) {
                assertEquals(row[3], next.getStringExtra((String) row[2]));
            }
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void openByIdChecksTheIdAndOpensTheIssueOrTheChecklist() throws Exception {
        NewDashboard home = NewDashboardTest.home();
        View menu = home.findViewById(R.id.id_container_menu);
        String[][] tries = {
            {"", "Please Enter ID", null},
            {"X12", "Invalid ID", null},
            {"s1024", null, IssueConversation.class.getName()},
            {"t77", null, ChecklistSubmitted.class.getName()},
        };
        for (String[] t : tries) {
            menu.findViewById(R.id.laybyid).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.etId)).setText(t[0]);
            dialog.findViewById(R.id.tvOk).performClick();
            Intent next = AppHarness.nextStarted();
            if (t[1] != null) {
                assertEquals(t[1], Dash.toast());
                assertNull(next);
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                assertEquals(t[2], Dash.screen(next));
            }
        }
        // The ID is sent upper-cased, with the flags of an issue opened by ID.
        menu.findViewById(R.id.laybyid).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.etId)).setText("s1024");
        dialog.findViewById(R.id.tvOk).performClick();
        Intent issue = AppHarness.nextStarted();
        assertEquals("S1024", issue.getStringExtra("issueId"));
        assertEquals("yes", issue.getStringExtra("byId"));
        assertEquals("1", issue.getStringExtra("isRead"));
        assertEquals("1", issue.getStringExtra("lastScreen"));
        assertEquals("site-harbour", Global.siteidforIssueconversation);
    }

    @Test
    public void drawerRowsFollowTheUserTypeAndTheChosenSite() throws Exception {
        // An issuer sees the dashboard, site, PIN and support rows only; his dashboard and his
        // site list are the issuer's.
        Activity sites = AppHarness.signIn("7700900102", "2222");
        assertEquals(SiteList.class, sites.getClass());
        ListView list = sites.findViewById(R.id.lvsites);
        Dash.tapRow(list, "Harbour Point Office");
        Activity issuer = AppHarness.launch(AppHarness.next(10000));
        assertEquals(DashboardIssuer.class, issuer.getClass());
        View menu = issuer.findViewById(R.id.id_container_menu);
        for (int id : new int[] {R.id.laychecklist, R.id.laygallery, R.id.laymsgs, R.id.layissues,
                R.id.laybyid, R.id.laybeat, R.id.laydocuments}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.laydash, R.id.laysite, R.id.laypin, R.id.laysupport}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        AppHarness.drain();
        menu.findViewById(R.id.laydash).performClick();
        assertEquals(DashboardIssuer.class.getName(), Dash.screen(AppHarness.next(500)));
        menu.findViewById(R.id.laysite).performClick();
        assertEquals(SiteList.class.getName(), Dash.screen(AppHarness.next(500)));

        // A viewer may open the gallery.
        Dash.signOut();
        Activity viewer = AppHarness.signIn("7700900103", "3333");
        AppHarness.drain();
        viewer.findViewById(R.id.id_container_menu).findViewById(R.id.laygallery).performClick();
        Intent gallery = AppHarness.next(500);
        assertEquals(GalleryMain.class.getName(), Dash.screen(gallery));
        assertEquals("yes", gallery.getStringExtra("processData"));

        // A field user of two sites switches sites on the overview; before a site is chosen, the
        // site's screens are refused.
        Dash.signOut();
        Activity overview = AppHarness.signIn("7700900101", "1111");
        assertEquals(MultiSiteDashboard.class, overview.getClass());
        AppHarness.drain();
        menu = overview.findViewById(R.id.id_container_menu);
        menu.findViewById(R.id.laychecklist).performClick();
        assertNull(AppHarness.nextStarted());
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("Please Select Site to proceed."));
        ShadowDialog.getLatestDialog().dismiss();
        menu.findViewById(R.id.laysite).performClick();
        assertEquals(MultiSiteDashboard.class.getName(), Dash.screen(AppHarness.next(500)));
    }
}
