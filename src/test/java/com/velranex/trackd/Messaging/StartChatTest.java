package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start a chat (StartChat): a person from People, a group from Groups, "new group". */
@RunWith(RobolectricTestRunner.class)
public class StartChatTest {

    @Test
    public void choosingAPersonOpensAOneToOneChatThatReachesThem() throws Exception {
        Activity tabs = Msgs.openMessages();
        tabs.findViewById(R.id.newchatgroups).performClick();
        Activity start = Msgs.next(StartChat.class);
        AppHarness.pump(1000);

        ListView groups = start.findViewById(R.id.lvchats);
        assertTrue(Msgs.row(groups, "Harbour Point Team") >= 0);
        start.findViewById(R.id.fabcreatenewgroup).performClick();
        assertEquals(NewGroup.class.getName(), AppHarness.nextStarted().getComponent().getClassName());

        ListView people = start.findViewById(R.id.lvusers);
        Msgs.click(people, "Dev Sharma");
        Intent open = AppHarness.nextStarted();
        assertEquals("false", open.getStringExtra("isgroup"));
        assertEquals("user-dev", open.getStringExtra("receiverId"));
        Activity chat = AppHarness.launch(open);
        AppHarness.pump(1000);
        ((EditText) chat.findViewById(R.id.etchat)).setText("Dev, the van is back");
        chat.findViewById(R.id.sendcomment).performClick();
        AppHarness.pump(1500);

        JSONObject thread = Msgs.ask("7700900104", Global.chatslist, new JSONObject().put("receiverId", "user-elena"));
        assertTrue(thread.toString(), thread.toString().contains("Dev, the van is back"));
    }
}
