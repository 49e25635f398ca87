package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The issuer's dashboard: open, completed, closed and all issues, refresh, new issue. */
@RunWith(RobolectricTestRunner.class)
public class DashboardIssuerTest {

    /** Signs in the issuer, picks Harbour Point on his site list and waits for both issue lists. */
    private static DashboardIssuer issuerHome() throws Exception {
        Activity sites = AppHarness.signIn("7700900102", "2222");
        Dash.tapRow(sites.findViewById(R.id.lvsites), "Harbour Point Office");
        Activity home = AppHarness.launch(AppHarness.next(10000));
        assertEquals(DashboardIssuer.class, home.getClass());
        ListView list = home.findViewById(R.id.lvissuerlist);
        Dash.waitFor("the issues", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && !Dash.text(home, R.id.tvclosedcount).equals("0"));
        AppHarness.drain();
        return (DashboardIssuer) home;
    }

    @Test
    public void issuerSeesHisIssuesByStateAndOpensThem() throws Exception {
        StandInServer server = AppHarness.start();
        int from = server.requestLog.size();
        DashboardIssuer home = issuerHome();
        assertTrue(Dash.requestsSince(server, from).containsAll(java.util.Arrays.asList("issues/raised", "issues/closed")));
        assertEquals("Ben Carter", Dash.text(home, R.id.tvusername));
        ListView list = home.findViewById(R.id.lvissuerlist);
        // Each tab lists as many issues as its count says.
        int[][] tabs = {
            {R.id.layoutopenissues, R.id.tvopencount},
            {R.id.layoutcomplete, R.id.tvcompletedcount},
            {R.id.layoutclosed, R.id.tvclosedcount},
            {R.id.layoutall, R.id.tvallcount},
        };
        for (int[] tab : tabs) {
            home.findViewById(tab[0]).performClick();
            AppHarness.pump(100);
            assertEquals(Dash.text(home, tab[1]), "" + list.getAdapter().getCount());
        }
        home.findViewById(R.id.layoutopenissues).performClick();
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals(Integer.parseInt(Dash.text(home, R.id.tvopencount)) + Integer.parseInt(Dash.text(home, R.id.tvcompletedcount)),
                Integer.parseInt(Dash.text(home, R.id.tvallcount)));

        String first = ((Issues) list.getAdapter().getItem(0)).getissueId();
        String firstRow = Dash.rowTexts(list).split("\n")[0];
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent issue = AppHarness.next(500);
        assertEquals(IssueConversation.class.getName(), Dash.screen(issue));
        assertEquals(first, issue.getStringExtra("issueId"));
        assertEquals("1", issue.getStringExtra("isRead"));
        assertEquals("1", issue.getStringExtra("lastScreen"));
        assertEquals("site-harbour", Global.siteidforIssueconversation);

        home.findViewById(R.id.fabaddform).performClick();
        Intent raise = AppHarness.next(500);
        assertEquals(SelectLocation.class.getName(), Dash.screen(raise));
        assertEquals("front", raise.getStringExtra("navigate"));

        // Opened again later, the dashboard shows the lists it keeps without asking the server.
        int again = server.requestLog.size();
        Activity later = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), DashboardIssuer.class));
        AppHarness.pump(300);
        assertFalse(Dash.requestsSince(server, again).contains("issues/raised"));
        assertEquals(Dash.text(home, R.id.tvallcount), Dash.text(later, R.id.tvallcount));
        assertEquals(firstRow, Dash.rowTexts(later.findViewById(R.id.lvissuerlist)).split("\n")[0]);
    }

    @Test
    public void aTabTappedBeforeTheFirstListsArriveFillsWhenTheyDo() throws Exception {
        Activity sites = AppHarness.signIn("7700900102", "2222");
        Dash.tapRow(sites.findViewById(R.id.lvsites), "Harbour Point Office");
        // The first sign-in asks the server for the lists; the user taps a tab before they arrive.
        ActivityController<DashboardIssuer> screen = Robolectric.buildActivity(DashboardIssuer.class, AppHarness.next(10000)).create();
        DashboardIssuer home = screen.get();
        home.findViewById(R.id.layoutcomplete).performClick();
        screen.start().postCreate(null).resume().visible();
        ListView list = home.findViewById(R.id.lvissuerlist);
        Dash.waitFor("the issues", 10000, () -> !Dash.text(home, R.id.tvallcount).equals("0")
                && !Dash.text(home, R.id.tvclosedcount).equals("0"));
        home.findViewById(R.id.layoutall).performClick();
        assertEquals(Dash.text(home, R.id.tvallcount), "" + list.getAdapter().getCount());
    }

    @Test
    public void swipeRefreshAsksAgainAndARevokedKeyLogsOut() throws Exception {
        StandInServer server = AppHarness.start();
        DashboardIssuer home = issuerHome();
        int from = server.requestLog.size();
        refresh(home);
        Dash.waitFor("the refreshed lists", 10000, () -> Dash.requestsSince(server, from)
                .containsAll(java.util.Arrays.asList("issues/raised", "issues/closed")));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout_issuer)).isRefreshing());

        // The key stops working (logged out elsewhere): the next answer, a 401, logs out here.
        Dash.post(server, "logout", new JSONObject().put("apiKey", Dash.apiKey()));
        refresh(home);
        Intent login = AppHarness.next(10000);
        assertEquals(PinPhoneLogin.class.getName(), Dash.screen(login));
        assertEquals("no", Dash.apiKey());
        assertEquals(0, Dash.count("select count(*) from sites"));
    }

    /** Pulls the list down, as the user's swipe does. */
    private static void refresh(DashboardIssuer home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout_issuer);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
