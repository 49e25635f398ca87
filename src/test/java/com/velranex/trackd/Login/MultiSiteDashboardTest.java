package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The multi-site overview: counts per site, tabs, search, date switch, enter a site. */
@RunWith(RobolectricTestRunner.class)
public class MultiSiteDashboardTest {

    @Test
    public void fieldUserEntersASiteFromTheOverview() throws Exception {
        StandInServer server = AppHarness.start();
        int from = server.requestLog.size();
        Activity overview = AppHarness.signIn("7700900101", "1111");
        assertEquals(MultiSiteDashboard.class, overview.getClass());
        waitForCounts();
        assertTrue(Steps.requestsSince(server, from).contains("dashboard/multisite"));
        String first = AppHarness.texts(AppHarness.siteRow(overview, "site-harbour"));
        String second = AppHarness.texts(AppHarness.siteRow(overview, "site-river"));
        assertTrue(first, first.startsWith("Harbour Point Office"));
        assertTrue(second, second.startsWith("Riverside Depot"));

        AppHarness.siteRow(overview, "site-river").findViewById(R.id.layoutentersite).performClick();
        Intent next = AppHarness.next(10000);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loadApi", false));
        assertEquals("site-river", Global.loginPref.getString("Site", ""));
        assertEquals("Riverside Depot", Global.loginPref.getString("sitename", ""));
    }

    @Test
    public void tabsSearchAndDateSwitchFollowTheUser() throws Exception {
        StandInServer server = AppHarness.start();
        Activity overview = AppHarness.signIn("7700900101", "1111");
        waitForCounts();
        ListView sites = overview.findViewById(R.id.siteslistview);

        Steps.type(overview, R.id.etmsgtab, "River");
        AppHarness.pump(300);
        assertEquals(1, sites.getAdapter().getCount());
        Steps.type(overview, R.id.etmsgtab, "");
        AppHarness.pump(300);
        assertEquals(2, sites.getAdapter().getCount());

        overview.findViewById(R.id.layoutgroups).performClick();
        AppHarness.pump(500);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.groupslistview).getVisibility());
        assertTrue(AppHarness.texts(overview.findViewById(R.id.groupslistview)).contains("Northern Region"));
        overview.findViewById(R.id.layoutdept).performClick();
        AppHarness.pump(500);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.Deptlistview).getVisibility());
        assertTrue(AppHarness.texts(overview.findViewById(R.id.Deptlistview)).contains("Facilities"));
        overview.findViewById(R.id.layoutallsites).performClick();

        // Offline, the date stays; online, the day before is asked for.
        TextSwitcher middle = overview.findViewById(R.id.tvmiddate2);
        String today = ((TextView) middle.getCurrentView()).getText().toString();
        ConnectivityManager cm = (ConnectivityManager) overview.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        overview.findViewById(R.id.tvleftswitcher).performClick();
        assertEquals(overview.getString(R.string.Nointernetconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(today, ((TextView) middle.getCurrentView()).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        int from = server.requestLog.size();
        overview.findViewById(R.id.tvleftswitcher).performClick();
        AppHarness.pump(1000);
        assertNotEquals(today, ((TextView) middle.getCurrentView()).getText().toString());
        assertTrue(Steps.requestsSince(server, from).contains("dashboard/multisite"));

        // A count of a site not yet loaded loads it first, then opens the list behind the count.
        AppHarness.siteRow(overview, "site-harbour").findViewById(R.id.layoutrp).performClick();
        Intent review = AppHarness.next(10000);
        assertEquals(ScheduleFirstLayer.class.getName(), review.getComponent().getClassName());
        assertEquals("review", review.getStringExtra("keyword"));
        assertEquals("site-harbour", review.getStringExtra("siteid"));
        // The day the user moved to: yesterday.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() - 86_400_000L)), review.getStringExtra("dateselected"));
    }

    @Test
    public void adhocCountOfASiteNotYetLoadedOpensTheAdhocList() throws Exception {
        AppHarness.start();
        Activity overview = AppHarness.signIn("7700900101", "1111");
        waitForCounts();
        AppHarness.siteRow(overview, "site-river").findViewById(R.id.layoutadhoc).performClick();
        Intent adhoc = AppHarness.next(10000);
        assertEquals(ScheduleFirstLayer.class.getName(), adhoc.getComponent().getClassName());
        assertEquals("adhoc", adhoc.getStringExtra("keyword"));
        assertEquals("site-river", adhoc.getStringExtra("siteid"));
    }

    /** Waits until the overview's counts from the server are stored. */
    private static void waitForCounts() throws InterruptedException {
        for (int i = 0; i < 50 && Steps.rows("SELECT count(*) FROM multisitedata") < 2; i++) {
            AppHarness.pump(100);
        }
        AppHarness.pump(300);
        assertEquals(2, Steps.rows("SELECT count(*) FROM multisitedata"));
    }
}
