package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** IssueConversation (details and thread, accept, status, reassign, due date, comments with photo, read marks). */
@RunWith(RobolectricTestRunner.class)
public class IssueConversationTest {

    /** The issue as the server now holds it (its detail, asked for as Elena). */
    static JSONObject onServer(String id) throws Exception {
        JSONObject body = new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour").put("issueId", id);
        return AppHarness.post("issue", body).getJSONArray("reports").getJSONObject(0);
    }

    /** Elena opens the issue from her "My Issues" tab (dashboard, Issues), as a person would. */
    static Activity openFromMyIssues(Activity dashboard, String name) throws Exception {
        Activity list = IssueListsTest.issues(dashboard);
        Steps.tap(IssueListsTest.tab(list, MyIssues.class), name);
        Activity conversation = Steps.next();
        AppHarness.pump(1500);
        return conversation;
    }

    /** A due date n days from now in the server's text form. */
    static String inDays(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    @Test
    public void acceptStatusReassignAndDueDateChangeTheIssueOnTheServer() throws Exception {
        String id = Steps.raiseOnServer("7700900104", "Water leak under sink", "dept-sec", "HP-001", "user-elena", inDays(3));
        Activity conv = openFromMyIssues(Steps.home("7700900105", "5555"), "Water leak under sink");
        conv.findViewById(R.id.layoutExpand).performClick();
        String shown = Steps.texts(conv);
        assertTrue(shown, shown.contains("Water leak under sink") && shown.contains("Main Entrance")
                && shown.contains("Security") && shown.contains("Elena Rossi") && shown.contains("Open"));

        assertEquals(View.VISIBLE, conv.findViewById(R.id.acceptLayout).getVisibility());
        conv.findViewById(R.id.acceptIssue).performClick();
        AppHarness.pump(1500);
        assertEquals("true", onServer(id).getString("isAccepted"));
        assertEquals(View.GONE, conv.findViewById(R.id.acceptLayout).getVisibility());

        conv.findViewById(R.id.quickaction2).performClick();
        Steps.tap(Steps.dialogList(), "Deferred");
        Dialog comment = Steps.dialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Waiting for a washer");
        comment.findViewById(R.id.submit).performClick();
        AppHarness.pump(1500);
        assertEquals("4", onServer(id).getString("status"));
        assertTrue(Steps.texts(conv).contains("Deferred"));

        conv.onOptionsItemSelected(new RoboMenuItem(R.id.change_reassignissue));
        Dialog reassign = Steps.dialog();
        reassign.findViewById(R.id.submit).performClick();
        assertEquals("Please select a department to assign a user", Steps.toast());
        reassign.findViewById(R.id.assigndeptlayout).performClick();
        Steps.tap(Steps.dialogList(), "Facilities");
        reassign.findViewById(R.id.assignliclayout).performClick();
        Steps.tap(Steps.dialogList(), "Asha Patel");
        reassign.findViewById(R.id.submit).performClick();
        AppHarness.pump(1500);
        JSONObject moved = onServer(id);
        assertEquals("dept-fac", moved.getString("departmentId"));
        assertEquals("user-asha", moved.getJSONObject("assigned").getString("_id"));

        conv.onOptionsItemSelected(new RoboMenuItem(R.id.change_duedate));
        AlertDialog date = (AlertDialog) Steps.dialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        ((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.pump(1500);
        String due = onServer(id).getString("duedate");
        assertTrue(due, due.startsWith(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(day.getTime())));
    }

    @Test
    public void commentsAndPhotosAreQueuedUploadedAndShownAndTheIssueIsMarkedRead() throws Exception {
        String id = Steps.raiseOnServer("7700900104", "Broken coat hook", "dept-sec", "HP-001", "user-elena", inDays(2));
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity conv = openFromMyIssues(dashboard, "Broken coat hook");
        // Opened unread: a read mark is queued.
        assertEquals(1, Global.trakdDB.getIssueRead().size());

        conv.findViewById(R.id.sendcomment).performClick();
        assertEquals("Enter a comment", Steps.toast());
        ((EditText) conv.findViewById(R.id.editText)).setText("Hook is in the drawer");
        conv.findViewById(R.id.sendcomment).performClick();
        assertTrue(Steps.rows(conv.findViewById(R.id.chat_list_view)).contains("Hook is in the drawer"));

        conv.findViewById(R.id.takepic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(conv).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "hook-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(conv).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, Global.trakdDB.getissuecomment().size());
        assertEquals(1, Global.trakdDB.getMediaforSYnc().size());

        Steps.sync();
        assertTrue(Global.trakdDB.getissuecomment().isEmpty());
        assertTrue(Global.trakdDB.getIssueRead().isEmpty());
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        JSONArray thread = onServer(id).getJSONArray("reviews");
        assertTrue(thread.toString(), thread.toString().contains("Hook is in the drawer") && thread.toString().contains("hook-photo.jpg"));

        // Reopened, the issue is read and the thread comes from the server.
        Activity list = IssueListsTest.issues(dashboard);
        ListView mine = IssueListsTest.tab(list, MyIssues.class);
        Steps.tap(mine, "Broken coat hook");
        Intent again = AppHarness.nextStarted();
        assertEquals("1", again.getStringExtra("isRead"));
        Activity reopened = AppHarness.launch(again);
        AppHarness.pump(1500);
        assertTrue(Steps.rows(reopened.findViewById(R.id.chat_list_view)).contains("Hook is in the drawer"));

        // Offline, the actions say so instead of calling the server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        reopened.findViewById(R.id.quickaction2).performClick();
        assertEquals("No internet connection", Steps.toast());
    }
}
