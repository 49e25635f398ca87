package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.UsersforNewmesage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new task, message, approval or question (NewMessage) with recipients from UsersforNewmesage, and repeat. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    /** Opens NewMessage from the tasks tab's "+" (isgroup "independent"), as Elena would. */
    private static Activity newTask() throws Exception {
        Activity tabs = Msgs.openMessages();
        tabs.findViewById(R.id.ivnewtask).performClick();
        Intent open = AppHarness.nextStarted();
        assertEquals("independent", open.getStringExtra("isgroup"));
        return Msgs.launchAs(open, NewMessage.class);
    }

    /** Ticks recipients in UsersforNewmesage and comes back with done. */
    private static void pickUsers(Activity form, String... names) throws Exception {
        form.findViewById(R.id.linlayusers).performClick();
        Activity users = Msgs.next(UsersforNewmesage.class);
        ListView lv = users.findViewById(R.id.lvdata);
        for (String name : names) {
            Msgs.rowView(lv, name).findViewById(R.id.checkBoxusrs).performClick();
        }
        users.findViewById(R.id.ivdone).performClick();
        assertTrue(users.isFinishing());
    }

    @Test
    public void taskForAshaIsStoredUploadedAndListedToHer() throws Exception {
        Activity form = newTask();
        form.findViewById(R.id.selectqtype).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvtaskhead).performClick();
        String label = "Check the fire doors " + System.nanoTime();
        ((EditText) form.findViewById(R.id.etqstncontent)).setText(label);
        pickUsers(form, "Asha Patel");
        form.findViewById(R.id.laysubmit).performClick();

        assertEquals(form.getString(R.string.Taskcreatedsuccessfully), ShadowToast.getTextOfLatestToast());
        assertEquals(MessagesTabs.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertEquals(1, Global.trakdDB.getOfflineMessages().size());
        Msgs.sync();
        assertTrue(Global.trakdDB.getOfflineMessages().isEmpty());
        assertTrue(Msgs.messagesOf("7700900101", false).contains(label));
    }

    @Test
    public void formRefusesEmptyTextMissingAnswerTypeOptionsAndRecipients() throws Exception {
        Activity form = newTask();
        EditText text = form.findViewById(R.id.etqstncontent);
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(String.format(form.getString(R.string.messageboxcannotbeempty), Global.globalization("message")),
                ShadowToast.getTextOfLatestToast());

        // A question needs an answer type, and a choice question needs options that are not blank.
        text.setText("Which day suits the audit?");
        form.findViewById(R.id.selectqtype).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.multisingle).performClick();
        // It starts with the options "Yes" and "No"; the person removes "Yes".
        ((android.view.ViewGroup) form.findViewById(R.id.parent)).getChildAt(0).findViewById(R.id.ibcross).performClick();
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals("Add your options", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etoptionstatic)).setText("Monday");
        form.findViewById(R.id.btnaddrow).performClick();
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(form.getString(R.string.optionscannotbeblank), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etoptionstatic)).setText("Tuesday");

        // Nobody to send it to.
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(form.getString(R.string.nousersselected), ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getOfflineMessages().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void repeatFromTheTasksTabSendsTheTaskAgainToItsPeople() throws Exception {
        Activity tabs = Msgs.openMessages();
        ListView tasks = tabs.findViewById(R.id.lvtasks);
        Msgs.longClick(tasks, "Fire drill today");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvcopychat).performClick();
        Intent open = AppHarness.nextStarted();
        assertEquals("repeat", open.getStringExtra("isgroup"));
        Activity form = Msgs.launchAs(open, NewMessage.class);
        String label = ((EditText) form.findViewById(R.id.etqstncontent)).getText().toString();
        assertTrue(label, label.startsWith("Fire drill today"));

        int before = Msgs.messagesOf("7700900104", false).split(label, -1).length;
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(form.getString(R.string.Taskcreatedsuccessfully), ShadowToast.getTextOfLatestToast());
        Msgs.sync();
        // The author (Dev) is now among the people it goes to.
        assertEquals(before + 1, Msgs.messagesOf("7700900104", false).split(label, -1).length);
    }

    @Test
    public void repeatOfASingleChoiceQuestionSendsItWithItsOptions() throws Exception {
        String label = "Which shift suits you " + System.nanoTime();
        Msgs.ask("7700900104", "sync/message", new JSONObject().put("uid", "m-" + System.nanoTime()).put("type", "question")
                .put("label", label).put("users", new JSONArray().put("user-elena"))
                .put("question", new JSONArray().put(new JSONObject().put("label", label).put("type", "radio")
                        .put("values", new JSONArray().put("Early").put("Late").put("Night")))));
        Activity tabs = Msgs.openMessages();
        Msgs.longClick(tabs.findViewById(R.id.lvtasks), label);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvcopychat).performClick();
        Activity form = Msgs.launchAs(AppHarness.nextStarted(), NewMessage.class);
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(form.getString(R.string.Taskcreatedsuccessfully), ShadowToast.getTextOfLatestToast());
        Msgs.sync();
        JSONArray list = Msgs.ask("7700900104", Global.getMessages, new JSONObject().put("archived", "false")).getJSONArray("list");
        String options = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("label").equals(label) && list.getJSONObject(i).optString("createdBy").equals("user-elena")) {
                options = "" + list.getJSONObject(i).getJSONArray("questions").getJSONObject(0).optJSONArray("values");
            }
        }
        assertEquals("[\"Early\",\"Late\",\"Night\"]", options);
    }
}
