package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The messages home (MessagesTabs) with its chats and tasks tabs, search, filter and archive menu. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabsTest {

    @Test
    public void messagesListsTheServersChatsAndTasksAndOpensAChat() throws Exception {
        Activity tabs = Msgs.openMessages();
        ListView chats = tabs.findViewById(R.id.lvchats);
        ListView tasks = tabs.findViewById(R.id.lvtasks);
        assertTrue(Msgs.row(chats, "Harbour Point Team") >= 0);
        assertTrue(Msgs.row(tasks, "Restock the first-aid kits") >= 0);
        assertTrue(Msgs.row(tasks, "Fire drill today") >= 0);

        Msgs.click(chats, "Harbour Point Team");
        Intent open = AppHarness.nextStarted();
        assertEquals(ChatsConversationPage.class.getName(), open.getComponent().getClassName());
        assertEquals("true", open.getStringExtra("isgroup"));
        assertEquals("grp-team", open.getStringExtra("groupid"));
        assertEquals("user-elena", open.getStringExtra("currentuserid"));

        tabs.findViewById(R.id.newchatgroups).performClick();
        assertEquals(StartChat.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchFilterAndArchiveMenuNarrowTheLists() throws Exception {
        Activity tabs = Msgs.openMessages();
        ListView chats = tabs.findViewById(R.id.lvchats);
        ListView tasks = tabs.findViewById(R.id.lvtasks);
        ((ViewPager) tabs.findViewById(R.id.viewpagermessages)).setCurrentItem(1);
        AppHarness.pump(200);

        int all = tasks.getAdapter().getCount();
        EditText search = tabs.findViewById(R.id.etmsgtab);
        search.setText("drill");
        AppHarness.pump(200);
        assertTrue(Msgs.row(tasks, "Fire drill today") >= 0);
        assertEquals(-1, Msgs.row(tasks, "Restock the first-aid kits"));
        assertEquals(0, chats.getAdapter().getCount());
        search.setText("");
        AppHarness.pump(200);
        assertEquals(all, tasks.getAdapter().getCount());

        // Filter "Sent by me": the seed task from Ben is not Elena's.
        tabs.findViewById(R.id.filterlayout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_sent_by_me));
        AppHarness.pump(200);
        tasks = tabs.findViewById(R.id.lvtasks);
        assertEquals(-1, Msgs.row(tasks, "Restock the first-aid kits"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_all));
        AppHarness.pump(200);
        assertEquals(all, ((ListView) tabs.findViewById(R.id.lvtasks)).getAdapter().getCount());

        tabs.findViewById(R.id.dotsmenu).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.menu_archive));
        assertEquals(ArchivedChats.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }
}
