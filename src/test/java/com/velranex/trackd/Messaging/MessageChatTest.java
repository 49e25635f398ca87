package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The task conversation (MessageChat): answer, comment, the attachment through FileOpener. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatTest {

    /** Opens a message from Elena's tasks tab, as she would. */
    static Activity openTask(String label) throws Exception {
        Activity tabs = Msgs.openMessages();
        ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.viewpagermessages)).setCurrentItem(1);
        Msgs.click(tabs.findViewById(R.id.lvtasks), label);
        Intent open = AppHarness.nextStarted();
        assertEquals("fragtask", open.getStringExtra("from"));
        Activity chat = Msgs.launchAs(open, MessageChat.class);
        AppHarness.pump(1000);
        return chat;
    }

    /** What the stand-in server holds as the responses of a message (asked by its author). */
    static String responsesOf(String authorPhone, String messageId) throws Exception {
        return Msgs.ask(authorPhone, Global.getresponses, new JSONObject().put("messageId", messageId))
                .getJSONObject("message").getJSONArray("responses").toString();
    }

    @Test
    public void recipientAnswersAndCommentsAndTheAuthorSeesBoth() throws Exception {
        Activity chat = openTask("Restock the first-aid kits");
        assertTrue(AppHarness.texts(chat.findViewById(R.id.headerLayout)).contains("Restock the first-aid kits"));

        chat.findViewById(R.id.tvanswer).performClick();
        AlertDialog answers = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = answers.getListView();
        int done = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            done = "Done".equals(options.getAdapter().getItem(i).toString()) ? i : done;
        }
        shadowOf(answers).clickOnItem(done);
        // Task answers are kept as the option's number (RespondedFragment counts them so): "Done" is 3.
        assertEquals(chat.getString(R.string.msgchat_answersaved), ShadowToast.getTextOfLatestToast());

        String comment = "Kits restocked on floor 2, " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.etchat)).setText(comment);
        chat.findViewById(R.id.sendcomment).performClick();
        AppHarness.pump(1500);
        Msgs.sync();

        String held = responsesOf("7700900102", "msg-1");
        assertTrue(held, held.contains(comment));
        assertTrue(held, held.contains("\"userId\":\"user-elena\"") && held.contains("\"values\":\"3\""));
    }

    @Test
    public void plainMessageHasNoAnswerAndEmptyCommentIsRefused() throws Exception {
        Activity chat = openTask("Fire drill today");
        assertEquals(View.GONE, chat.findViewById(R.id.tvanswer).getVisibility());
        chat.findViewById(R.id.sendcomment).performClick();
        assertEquals(chat.getString(R.string.EnteraComment), ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getofflineresponses().isEmpty());
    }

    @Test
    public void documentAttachmentIsDownloadedThroughFileOpener() throws Exception {
        String label = "Read the site rules " + System.nanoTime();
        String doc = Msgs.server().filesUrl() + "site-safety-rules.txt";
        Msgs.ask("7700900104", "sync/message", new JSONObject().put("uid", "m-" + System.nanoTime()).put("type", "message")
                .put("label", label).put("users", new JSONArray().put("user-elena"))
                .put("question", new JSONArray().put(new JSONObject().put("label", label).put("type", "text")
                        .put("values", new JSONArray()).put("refAttachment", doc))));
        Activity chat = openTask(label);
        chat.findViewById(R.id.tvattachment).performClick();

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        request = request != null ? request : shadowOf(dm).getRequest(1);
        assertEquals(doc, shadowOf(request).getUri().toString());
    }
}
