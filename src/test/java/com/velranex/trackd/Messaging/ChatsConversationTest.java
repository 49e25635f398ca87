package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A chat conversation: send text and photo, delete, copy, quote an image, create a task from the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatsConversationTest {

    /** Opens the seed group "Harbour Point Team" from Elena's chats tab, as she would. */
    private static Activity openTeamChat() throws Exception {
        Activity tabs = Msgs.openMessages();
        Msgs.click(tabs.findViewById(R.id.lvchats), "Harbour Point Team");
        Activity chat = Msgs.next(ChatsConversationPage.class);
        AppHarness.pump(1500);
        return chat;
    }

    /** The texts of a thread as the stand-in server lists it to Ben (chatslist). */
    private static String serverThread(String groupId) throws Exception {
        return Msgs.ask("7700900102", Global.chatslist, new JSONObject().put("groupId", groupId))
                .getJSONArray("responses").toString();
    }

    @Test
    public void sentTextIsStoredSentAndListedBackByTheServer() throws Exception {
        Activity chat = openTeamChat();
        ListView lv = chat.findViewById(R.id.chatlv);
        assertTrue(Msgs.row(lv, "Morning all, inspection at 11.") >= 0);

        ((EditText) chat.findViewById(R.id.etchat)).setText("Gate 3 is open");
        chat.findViewById(R.id.sendcomment).performClick();
        assertTrue(Msgs.row(lv, "Gate 3 is open") >= 0);
        AppHarness.pump(1500);

        ChatModel sent = null;
        for (ChatModel m : Global.trakdDB.getchats("grp-team")) {
            sent = m.getResponse().contains("Gate 3 is open") ? m : sent;
        }
        assertTrue("stored with the server's id", sent != null && !sent.getChatid().isEmpty());
        assertTrue(serverThread("grp-team").contains("Gate 3 is open"));
    }

    @Test
    public void emptyTextIsRefusedAndOwnTextCanBeCopiedAndDeleted() throws Exception {
        Activity chat = openTeamChat();
        ListView lv = chat.findViewById(R.id.chatlv);
        chat.findViewById(R.id.sendcomment).performClick();
        assertEquals(chat.getString(R.string.EnteraComment), ShadowToast.getTextOfLatestToast());

        // Another member's text: copy only.
        Msgs.longClick(lv, "On my way to the plant room.");
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(d.findViewById(R.id.tvdeletechat).isShown());
        d.findViewById(R.id.tvcopychat).performClick();
        ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("On my way to the plant room.", cb.getPrimaryClip().getItemAt(0).getText().toString());

        // Own text: delete, uploaded by the sync service; the server no longer lists it.
        ((EditText) chat.findViewById(R.id.etchat)).setText("Wrong room, sorry");
        chat.findViewById(R.id.sendcomment).performClick();
        AppHarness.pump(1500);
        assertTrue(serverThread("grp-team").contains("Wrong room, sorry"));
        Msgs.longClick(lv, "Wrong room, sorry");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvdeletechat).performClick();
        Msgs.sync();
        assertFalse(serverThread("grp-team").contains("Wrong room, sorry"));
    }

    @Test
    public void cameraPhotoIsSentAndItsFileUploaded() throws Exception {
        Activity chat = openTeamChat();
        chat.findViewById(R.id.takepic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncamera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chatpic_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        AppHarness.pump(1500);
        Msgs.sync();

        JSONArray lines = new JSONArray(serverThread("grp-team"));
        String ref = "";
        for (int i = 0; i < lines.length(); i++) {
            JSONObject r = lines.getJSONObject(i).getJSONArray("response").getJSONObject(0);
            ref = r.optString("refAttachment").endsWith(jpeg.getName()) ? r.optString("refAttachment") : ref;
        }
        assertTrue("the server keeps the photo line", ref.endsWith(jpeg.getName()));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(ref).openConnection()).getResponseCode());
    }

    @Test
    public void quotingAnotherMembersPhotoSendsAFeedbackLine() throws Exception {
        Activity tabs = Msgs.openMessages();
        String photo = Msgs.server().filesUrl() + "evacuation-plan.png";
        Msgs.ask("7700900102", Global.groupchatrespond, new JSONObject().put("groupId", "grp-team").put("type", "comments")
                .put("uid", "quote-src-" + System.nanoTime())
                .put("response", new JSONObject().put("type", "img").put("values", "").put("refAttachment", photo)));
        Msgs.click(tabs.findViewById(R.id.lvchats), "Harbour Point Team");
        Activity chat = Msgs.next(ChatsConversationPage.class);
        AppHarness.pump(1500);

        ListView lv = chat.findViewById(R.id.chatlv);
        int last = lv.getAdapter().getCount() - 1;
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.imgquoteright).performClick();
        Activity quoting = Msgs.next(quote.class);
        AppHarness.pump(2000);
        ((EditText) quoting.findViewById(R.id.etqstncontent)).setText("This exit is blocked");
        quoting.findViewById(R.id.sendquote).performClick();
        assertTrue(quoting.isFinishing());
        Msgs.sync();
        String thread = serverThread("grp-team");
        assertTrue(thread, thread.contains("This exit is blocked") && thread.contains("\"feedback\""));
    }

    @Test
    public void createTaskFromChatOpensNewMessageForTheGroup() throws Exception {
        Activity chat = openTeamChat();
        chat.findViewById(R.id.ivaddtask).performClick();
        chat.findViewById(R.id.tvaddtask).performClick();
        Intent task = AppHarness.nextStarted();
        assertEquals(NewMessage.class.getName(), task.getComponent().getClassName());
        assertEquals("true", task.getStringExtra("isgroup"));
        assertEquals("grp-team", task.getStringExtra("groupid"));
        assertEquals("question", chat.getSharedPreferences("MessageData", Context.MODE_PRIVATE).getString("questiontype", ""));
    }
}
