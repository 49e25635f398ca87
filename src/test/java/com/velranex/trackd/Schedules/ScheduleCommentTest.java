package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The comment thread of a submitted checklist (ScheduleComment): adding a comment and its upload. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCommentTest {

    /** Opens the thread of the walk report as the comments inbox does. */
    static Activity thread() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), ScheduleComment.class)
                .putExtra("reportId", "rep-1").putExtra("reportname", "Daily Site Walk").putExtra("callingfrom", "commentList"));
    }

    /** The comments the thread lists. */
    static String comments(Activity thread) {
        ListView list = thread.findViewById(R.id.chat_list_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Comment c = (Comment) list.getAdapter().getItem(i);
            out.append(c.getUserType()).append(": ").append(c.getComment()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void commentIsQueuedUploadedAndKeptByTheServer() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Activity thread = thread();
        assertTrue(comments(thread), comments(thread).contains("other: Please clear exit 2 today."));
        String text = "Exit cleared " + System.nanoTime();

        ((EditText) thread.findViewById(R.id.editText)).setText(text);
        thread.findViewById(R.id.sendcomment).performClick();
        assertTrue(comments(thread).contains("me: " + text));
        HashMap<String, String> queued = Global.trakdDB.getcomment().get(0);
        assertEquals("rep-1", queued.get("reportid"));
        assertEquals(text, queued.get("comment"));

        Screens.sync();
        assertTrue(server.requestLog.contains("sync/report-comment"));
        assertTrue(Global.trakdDB.getcomment().isEmpty());
        assertTrue(comments(thread()).contains("me: " + text));
    }

    @Test
    public void blankAndOfflineCommentsAreNotSent() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity thread = thread();

        thread.findViewById(R.id.sendcomment).performClick();
        ((EditText) thread.findViewById(R.id.editText)).setText("   ");
        thread.findViewById(R.id.sendcomment).performClick();
        assertEquals("Enter a Comment", ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getcomment().isEmpty());

        // Offline the thread can't load, and a comment stays on the device: a sync sends nothing.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        thread = thread();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        ((EditText) thread.findViewById(R.id.editText)).setText("Noted offline");
        thread.findViewById(R.id.sendcomment).performClick();
        Screens.sync();
        assertEquals("Noted offline", Global.trakdDB.getcomment().get(0).get("comment"));
    }

    @Test
    public void commentPushOfAnotherSiteAsksToSwitchSiteFirst() throws Exception {
        AppHarness.signIn("7700900101", "1111");
        String site = Global.loginPref.getString("Site", "");
        String other = site.equals("site-river") ? "site-harbour" : "site-river";

        Activity pushed = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleComment.class)
                .putExtra("reportId", other.equals("site-river") ? "rep-4" : "rep-1")
                .putExtra("fromnotification", "true").putExtra("siteid", other));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("This Checklist belongs to another site"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.pump(100);
        assertEquals("", Screens.dialogText());
        assertEquals(other, Global.siteidfrommultisite);
        assertEquals(site, pushed.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("Site", ""));
    }
}
