package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The review-comments inbox (ChecklistCommentActivity) of the dashboard's comments tile. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistCommentActivityTest {

    @Test
    public void commentOfTheSiteOpensItsThread() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        dashboard.findViewById(R.id.layoutcomments).performClick();
        Intent opened = AppHarness.nextStarted();
        assertEquals(ChecklistCommentActivity.class.getName(), opened.getComponent().getClassName());
        Activity inbox = Screens.open(opened);

        String rows = Screens.rowTexts(inbox, R.id.list);
        assertTrue(rows, rows.contains("Daily Site Walk\nBen Carter\nPlease clear exit 2 today."));
        Intent thread = Screens.tapRow(inbox, R.id.list, c -> ((Comment) c).getReportId().equals("rep-1"));
        assertEquals(ScheduleComment.class.getName(), thread.getComponent().getClassName());
        assertEquals("rep-1", thread.getStringExtra("reportId"));
        assertEquals("Daily Site Walk", thread.getStringExtra("reportname"));
        assertEquals("commentList", thread.getStringExtra("callingfrom"));
    }

    @Test
    public void onlyCommentsOfTheFilteredDepartmentsShowAndTheLastListStaysOffline() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Context app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, ChecklistCommentActivity.class).putExtra("keyword", "review");

        // The department filter holds Security only: the Facilities walk's comment is left out.
        app.getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit()
                .putStringSet("site-harbour", Collections.singleton("dept-sec")).commit();
        Activity inbox = Screens.open(open);
        assertFalse(Screens.rowTexts(inbox, R.id.list).contains("Please clear exit 2 today."));

        // With Facilities back, the list comes; when the server can't be reached it is still shown.
        app.getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit()
                .putStringSet("site-harbour", Collections.singleton("dept-fac")).commit();
        Screens.open(open);
        Global.NetworkPref.edit().putString("apibase", "http://127.0.0.1:9/app/").commit();
        inbox = Screens.open(open);
        assertEquals("Error in contacting the server", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.rowTexts(inbox, R.id.list).contains("Please clear exit 2 today."));
    }
}
