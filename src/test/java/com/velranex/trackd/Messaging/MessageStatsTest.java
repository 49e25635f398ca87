package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;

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
        return openAnswered(label, "radio", new JSONArray().put("Yes").put("No"), "Yes", refAttachment);
    }

    /** The same with any answer type, options and answer (Asha's, at Harbour Point Office). */
    private static Activity openAnswered(String label, String answertype, JSONArray values, String answer,
                                         Object refAttachment) throws Exception {
        JSONObject made = Msgs.ask("7700900104", "sync/message", new JSONObject().put("uid", "m-" + System.nanoTime())
                .put("type", "question").put("label", label).put("answertype", answertype)
                .put("users", new JSONArray().put("user-elena").put("user-asha"))
                .put("question", new JSONArray().put(new JSONObject().put("label", label).put("type", answertype)
                        .put("values", values).put("refAttachment", refAttachment))));
        String id = made.optString("_id", made.optJSONObject("result") == null ? "" : made.optJSONObject("result").optString("_id"));
        Msgs.ask("7700900101", "sync/response", new JSONObject().put("uid", "r-" + System.nanoTime()).put("messageId", id)
                .put("type", "answer").put("siteId", "site-harbour")
                .put("response", new JSONObject().put("values", answer).put("type", answertype)));
        return MessageChatTest.openTask(label);
    }

    /** The same, asking about the evacuation plan, which is attached as an image. */
    private static Activity openAnsweredPlanQuestion(String label) throws Exception {
        String plan = AppHarness.start().filesUrl() + "evacuation-plan.png";
        return openAnsweredQuestion(label + System.nanoTime(),
                new JSONArray().put(new JSONObject().put("type", "img").put("values", plan)));
    }

    /** Opens the responses of a message from its conversation. */
    private static Activity stats(Activity chat) throws Exception {
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        Activity stats = Msgs.next(MessageStats.class);
        AppHarness.pump(1500);
        return stats;
    }

    /** The same, and the details of one of its rows. */
    private static Activity details(Activity chat, String row) throws Exception {
        Activity stats = stats(chat);
        Msgs.click(stats.findViewById(R.id.listView), row);
        Activity details = Msgs.next(MessageDetails.class);
        AppHarness.pump(500);
        return details;
    }

    /** The response count a details screen shows. */
    private static String count(Activity details) {
        return ((TextView) details.findViewById(R.id.thirdHeader)).getText().toString();
    }

    /** How many times a receiver is registered for the download manager's completions. */
    private static int registered(BroadcastReceiver receiver) {
        int n = 0;
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))) {
            n += r == receiver ? 1 : 0;
        }
        return n;
    }

    /**
     * Taps a screen's attachment, has that download fail, and taps twice more: the second tap
     * downloads it again, and the completion receiver is registered once; leaving the screen
     * unregisters it.
     */
    private static void failedDownloadIsFetchedAgain(ActivityController<? extends Activity> screen,
                                                     BroadcastReceiver onComplete) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        View attachment = screen.get().findViewById(R.id.attachLayout);
        attachment.performClick();
        assertEquals(1, dm.getRequestCount());
        shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppHarness.pump(200);
        attachment.performClick();
        assertEquals(2, dm.getRequestCount());
        attachment.performClick();
        assertEquals(1, registered(onComplete));
        screen.pause().stop().destroy();
        assertEquals(0, registered(onComplete));
    }

    @Test
    public void responsesShowWhoAnsweredWhatAndWhoGotIt() throws Exception {
        Activity chat = openAnsweredQuestion("Can you cover Sunday? " + System.nanoTime());
        Activity stats = stats(chat);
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
        Activity chat = openAnsweredPlanQuestion("Is this the plan? ");
        Activity stats = stats(chat);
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

    @Test
    public void statsShowTheStoredCountsWhenTheServerNoLongerListsTheTask() throws Exception {
        Activity chat = MessageChatTest.openTask("Restock the first-aid kits");
        // Elena is taken off the task on the server: it answers status "0" for its responses.
        AppHarness.stored("messages", "msg-1").put("users", new JSONArray());
        Activity stats = stats(chat);
        assertEquals(View.GONE, stats.findViewById(R.id.loading_spinner).getVisibility());
        assertEquals("1", ((TextView) stats.findViewById(R.id.tvrespondednumber)).getText().toString());
    }

    @Test
    public void aTaskOptionWithBracketsOpensItsDetails() throws Exception {
        Activity chat = MessageChatTest.openTask("Restock the first-aid kits");
        Activity blocked = details(chat, "Blocked (waiting on parts)");
        assertEquals("0", count(blocked));
        assertTrue(Msgs.row(blocked.findViewById(R.id.listView), "Asha Patel") < 0);
        Activity inProgress = details(chat, "In progress");
        assertEquals("1", count(inProgress));
        assertTrue(Msgs.row(inProgress.findViewById(R.id.listView), "Asha Patel") >= 0);
    }

    @Test
    public void aSingleChoiceCountsAndListsOnlyTheAnswersThatAreIt() throws Exception {
        Activity chat = openAnswered("When can you fix the gate? " + System.nanoTime(), "radio",
                new JSONArray().put("Yes").put("Yes (by Friday)"), "Yes (by Friday)", "");
        Activity friday = details(chat, "Yes (by Friday)");
        assertEquals("1", count(friday));
        assertTrue(Msgs.row(friday.findViewById(R.id.listView), "Asha Patel") >= 0);
        Activity yes = details(chat, "Yes");
        assertEquals("0", count(yes));
        assertTrue(Msgs.row(yes.findViewById(R.id.listView), "Asha Patel") < 0);
    }

    @Test
    public void aMultipleChoiceCountsOnlyTheOptionsChosen() throws Exception {
        Activity chat = openAnswered("Which floors need cleaning? " + System.nanoTime(), "checkbox",
                new JSONArray().put("Floor 1").put("Floor 12"), new JSONArray().put("Floor 12").toString(), "");
        Activity stats = stats(chat);
        ListView options = stats.findViewById(R.id.listView);
        assertEquals("Floor 1\n0\n", AppHarness.texts(Msgs.rowView(options, "Floor 1")));
        assertEquals("Floor 12\n1\n", AppHarness.texts(Msgs.rowView(options, "Floor 12")));
        Activity floor1 = details(chat, "Floor 1");
        assertEquals("0", count(floor1));
        assertTrue(Msgs.row(floor1.findViewById(R.id.listView), "Asha Patel") < 0);
    }

    @Test
    public void aNumberAnswerThatIsNoNumberIsListedAsItIs() throws Exception {
        Activity chat = openAnswered("How many cones are left? " + System.nanoTime(), "number", new JSONArray(), "about 5", "");
        Activity harbour = details(chat, "Harbour Point Office");
        assertTrue(Msgs.row(harbour.findViewById(R.id.listView), "about 5") >= 0);
    }

    @Test
    public void infoDownloadsAFailedAttachmentAgainAndLetsGoOfItsReceiver() throws Exception {
        Activity chat = openAnsweredPlanQuestion("Is this the gate plan? ");
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        ActivityController<GroupInfo> info = AppHarness.open(AppHarness.nextStarted());
        failedDownloadIsFetchedAgain(info, info.get().onComplete);
    }

    @Test
    public void detailsDownloadsAFailedAttachmentAgainAndTheReceiversGoWithTheirScreens() throws Exception {
        Activity chat = openAnsweredPlanQuestion("Is this the yard plan? ");
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        ActivityController<MessageStats> stats = AppHarness.open(AppHarness.nextStarted());
        Msgs.click(stats.get().findViewById(R.id.listView), "Yes");
        ActivityController<MessageDetails> details = AppHarness.open(AppHarness.nextStarted());
        failedDownloadIsFetchedAgain(details, details.get().onComplete);
        stats.get().findViewById(R.id.attachLayout).performClick();
        stats.get().findViewById(R.id.attachLayout).performClick();
        assertEquals(1, registered(stats.get().onComplete));
        stats.pause().stop().destroy();
        assertEquals(0, registered(stats.get().onComplete));
    }
}
