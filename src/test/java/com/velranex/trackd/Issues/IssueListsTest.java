package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** IssuesListActivity (my, department and raised-by-me tabs, department filter) and Closed_Issues. */
@RunWith(RobolectricTestRunner.class)
public class IssueListsTest {

    /** The issue list of one tab of IssuesListActivity. */
    static ListView tab(Activity list, Class<? extends Fragment> kind) {
        for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.issuelistview);
            }
        }
        throw new AssertionError("no tab " + kind.getSimpleName());
    }

    /** Opens the issue lists from the dashboard's Issues tile. */
    static Activity issues(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.layissues).performClick();
        Activity list = Steps.next();
        AppHarness.pump(1500);
        return list;
    }

    /** Ticks exactly the named departments in the filter dialog and presses OK. */
    static void filter(Activity list, String... departments) {
        list.findViewById(R.id.ivfilter).performClick();
        Dialog d = Steps.dialog();
        ViewGroup rows = d.findViewById(R.id.parent);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(i);
            box.setChecked(java.util.Arrays.asList(departments).contains(box.getText().toString()));
        }
        d.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void tabsListMyDepartmentAndRaisedIssuesAndTheFilterNarrowsThem() throws Exception {
        String mine = Steps.raiseOnServer("7700900104", "Alarm panel beeping", "dept-sec", "HP-001", "user-elena", "");
        Steps.raiseOnServer("7700900104", "Lift stuck on level 2", "dept-fac", "HP-002", "user-asha", "");
        Activity list = issues(Steps.home("7700900105", "5555"));
        assertTrue(Steps.rows(tab(list, MyIssues.class)).contains("Alarm panel beeping"));
        assertFalse(Steps.rows(tab(list, MyIssues.class)).contains("Lift stuck on level 2"));
        assertTrue(Steps.rows(tab(list, DeptIssues.class)).contains("Lift stuck on level 2"));
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppHarness.pump(1500);
        assertTrue(Steps.rows(tab(list, RaisedByMe.class)).contains("Trip hazard on stairs"));
        assertFalse(Steps.rows(tab(list, RaisedByMe.class)).contains("Alarm panel beeping"));

        // Only Facilities: the Security issue assigned to me leaves "My Issues" at once.
        filter(list, "Facilities");
        assertFalse(Steps.rows(tab(list, MyIssues.class)).contains("Alarm panel beeping"));
        filter(list);
        assertEquals("Please Select Department", Steps.toast());
        filter(list, "Security", "Facilities");
        Steps.tap(tab(list, MyIssues.class), "Alarm panel beeping");
        Intent open = AppHarness.nextStarted();
        assertEquals(IssueConversation.class.getName(), open.getComponent().getClassName());
        assertEquals(mine, open.getStringExtra("issueId"));
        assertEquals("1", open.getStringExtra("lastScreen"));
    }

    @Test
    public void myIssuesRefreshedAfterAllWereClosedShowOnlyTheMessage() throws Exception {
        Activity list = issues(Steps.home("7700900105", "5555"));
        ListView mine = tab(list, MyIssues.class);
        assertEquals(View.VISIBLE, mine.getVisibility());
        JSONArray open = RaiseIssueTest.serverList("7700900105", "issues/mine", "site-harbour");
        for (int i = 0; i < open.length(); i++) {
            AppHarness.post("issue/status", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                    .put("siteId", "site-harbour").put("issueId", open.getJSONObject(i).getString("_id")).put("status", "2"));
        }
        // A pull to refresh asks again: none is left, so the old rows go.
        for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyIssues) {
                ((MyIssues) f).loadIssues();
            }
        }
        AppHarness.pump(1500);
        assertEquals(View.GONE, mine.getVisibility());
    }

    @Test
    public void listsLeftBeforeTheirRepliesArriveDoNotFail() throws Exception {
        Steps.home("7700900105", "5555").findViewById(R.id.layissues).performClick();
        ActivityController<IssuesListActivity> lists = Robolectric.buildActivity(IssuesListActivity.class, AppHarness.nextStarted()).setup();
        ((ViewPager) lists.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        lists.pause().stop().destroy();
        AppHarness.pump(1500);
        // The replies came after the screen was gone, and were still kept.
        assertFalse(Global.appPref.getString("myIssues", "noissue").equals("noissue"));
    }

    @Test
    public void closedIssuesOpenFromTheMenuAndOpenTheirConversation() throws Exception {
        String id = Steps.raiseOnServer("7700900104", "Gate hinge oiled", "dept-sec", "HP-001", "user-elena", "");
        AppHarness.post("issue/status", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour").put("issueId", id).put("status", "2"));
        Activity list = issues(Steps.home("7700900105", "5555"));
        AppHarness.drain();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_View_Closed_Issues));
        Activity closed = Steps.next();
        AppHarness.pump(1500);
        ListView rows = closed.findViewById(R.id.issuelistview);
        assertTrue(Steps.rows(rows), Steps.rows(rows).contains("Gate hinge oiled"));
        Steps.tap(rows, "Gate hinge oiled");
        Intent open = AppHarness.nextStarted();
        assertEquals(IssueConversation.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("issueId"));
    }
}
