package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.Checklist.ConversationFragment;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The checklist report of a beat (ChecklistReport) with its Details and Conversation tabs. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistReportTest {

    /** Opens the report as a row of SingleLocationBeat does. */
    static Activity report(String reportId, String name) throws Exception {
        Global.loadreportId = reportId;
        Global.savereportname = name;
        Global.saveComments = "";
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChecklistReport.class).putExtra("reportid", reportId));
    }

    /** The view of the Conversation tab, after turning to it. */
    static android.view.View conversation(Activity report) throws Exception {
        ((ViewPager) report.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHarness.pump(300);
        for (Fragment f : ((FragmentActivity) report).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no conversation tab");
    }

    /** The comments a conversation lists. */
    static String comments(android.view.View conversation) {
        ListView list = conversation.findViewById(R.id.chat_list_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(((Comment) list.getAdapter().getItem(i)).getComment()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void detailsShowTheAnswersAndConversationAddsAComment() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Activity report = report("rep-1", "Daily Site Walk");

        String details = Screens.texts(report);
        assertTrue(details, details.contains("Daily Site Walk") && details.contains("Observer name\nAsha Patel")
                && details.contains("Fire exits clear?\nNo") && details.contains("Conversation"));
        android.view.View conversation = conversation(report);
        assertTrue(comments(conversation).contains("Please clear exit 2 today."));

        String text = "Exit 2 checked " + System.nanoTime();
        ((EditText) conversation.findViewById(R.id.editText)).setText(text);
        conversation.findViewById(R.id.sendcomment).performClick();
        assertEquals("rep-1", Global.trakdDB.getcomment().get(0).get("reportid"));
        Screens.sync();
        assertTrue(server.requestLog.contains("sync/report-comment"));
        assertTrue(comments(conversation(report("rep-1", "Daily Site Walk"))).contains(text));
    }

    @Test
    public void aPhotoTakenInTheConversationShowsThere() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Global.loadreportId = "rep-1";
        Global.savereportname = "Daily Site Walk";
        Global.saveComments = "";
        ActivityController<ChecklistReport> screen = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), ChecklistReport.class).putExtra("reportid", "rep-1"));
        android.view.View conversation = conversation(screen.get());
        ListView list = conversation.findViewById(R.id.chat_list_view);
        int before = list.getAdapter().getCount();
        conversation.findViewById(R.id.takepic).performClick();
        AppHarness.answer(screen, AppHarness.startedForResult(screen.get()), Activity.RESULT_OK, AppHarness.cameraResult());
        assertEquals(before + 1, list.getAdapter().getCount());
        assertEquals("offline", ((Comment) list.getAdapter().getItem(before)).getType());
    }

    @Test
    public void emptyCommentAndNoInternetAreToldAbout() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        android.view.View conversation = conversation(report("rep-1", "Daily Site Walk"));
        conversation.findViewById(R.id.sendcomment).performClick();
        assertEquals("Enter a comment", ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getcomment().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = report("rep-1", "Daily Site Walk");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("No internet connection", ((TextView) offline.findViewById(R.id.error)).getText().toString());
    }
}
