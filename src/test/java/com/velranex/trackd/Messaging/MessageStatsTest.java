package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Response statistics of a message (MessageStats with its three tabs, MessageDetails) and GroupInfo. */
@RunWith(RobolectricTestRunner.class)
public class MessageStatsTest {

    /**
     * Dev asks Elena and Asha a yes/no question (one choice: "radio") and Asha answers "Yes" (both through the stand-in
     * server); Elena then opens the question from her tasks tab.
     */
    private static Activity openAnsweredQuestion(String label) throws Exception {
        return openAnsweredQuestion(label, "");
    }

    /** The same, with a reference attachment on the question. */
    private static Activity openAnsweredQuestion(String label, Object refAttachment) throws Exception {
        JSONObject made = Msgs.ask("7700900104", "sync/message", new JSONObject().put("uid", "m-" + System.nanoTime())
                .put("type", "question").put("label", label).put("answertype", "radio")
                .put("users", new JSONArray().put("user-elena").put("user-asha"))
                .put("question", new JSONArray().put(new JSONObject().put("label", label).put("type", "radio")
                        .put("values", new JSONArray().put("Yes").put("No")).put("refAttachment", refAttachment))));
        String id = made.optString("_id", made.optJSONObject("result") == null ? "" : made.optJSONObject("result").optString("_id"));
        Msgs.ask("7700900101", "sync/response", new JSONObject().put("uid", "r-" + System.nanoTime()).put("messageId", id)
                .put("type", "answer").put("response", new JSONObject().put("values", "Yes").put("type", "radio")));
        return MessageChatTest.openTask(label);
    }

    @Test
    public void responsesShowWhoAnsweredWhatAndWhoGotIt() throws Exception {
        Activity chat = openAnsweredQuestion("Can you cover Sunday? " + System.nanoTime());
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        Activity stats = Msgs.next(MessageStats.class);
        AppHarness.pump(1500);
        assertEquals("1", ((TextView) stats.findViewById(R.id.tvrespondednumber)).getText().toString());

        ListView options = stats.findViewById(R.id.listView);
        assertTrue(AppHarness.texts(Msgs.rowView(options, "Yes")).contains("1"));
        Msgs.click(options, "Yes");
        Activity details = Msgs.next(MessageDetails.class);
        AppHarness.pump(1000);
        assertTrue(Msgs.row(details.findViewById(R.id.listView), "Asha Patel") >= 0);

        stats.findViewById(R.id.laydelivered).performClick();
        AppHarness.pump(200);
        assertTrue(Msgs.row(stats.findViewById(R.id.listView), "Asha Patel") >= 0);
        stats.findViewById(R.id.laynotdelivered).performClick();
        AppHarness.pump(200);
        assertTrue(Msgs.row(stats.findViewById(R.id.listView), "Asha Patel") < 0);
    }

    @Test
    public void theQuestionsAttachmentShowsOnTheStatsDetailsAndInfo() throws Exception {
        String plan = AppHarness.start().filesUrl() + "evacuation-plan.png";
        Activity chat = openAnsweredQuestion("Is this the plan? " + System.nanoTime(),
                new JSONArray().put(new JSONObject().put("type", "img").put("values", plan)));
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        Activity stats = Msgs.next(MessageStats.class);
        AppHarness.pump(1500);
        assertEquals(View.VISIBLE, stats.findViewById(R.id.attachLayout).getVisibility());
        Msgs.click(stats.findViewById(R.id.listView), "Yes");
        assertEquals(View.VISIBLE, Msgs.next(MessageDetails.class).findViewById(R.id.attachLayout).getVisibility());
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(View.VISIBLE, Msgs.next(GroupInfo.class).findViewById(R.id.attachLayout).getVisibility());
    }

    @Test
    public void groupInfoListsTheMessagesPeople() throws Exception {
        Activity chat = openAnsweredQuestion("Who has the van keys? " + System.nanoTime());
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        Activity info = Msgs.next(GroupInfo.class);
        AppHarness.pump(1500);
        ListView people = info.findViewById(R.id.listView);
        assertTrue(Msgs.row(people, "Asha Patel") >= 0);
        assertTrue(Msgs.row(people, "Elena Rossi") >= 0);
    }
}
