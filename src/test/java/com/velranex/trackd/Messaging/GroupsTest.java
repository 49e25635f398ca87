package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.AddParticipants;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.Editgroup;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Create a group (NewGroup); rename it, remove and add members (Editgroup, AddParticipants). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** The names of the groups the server lists to a user (groupchatlist). */
    private static String groupsOf(String phone) throws Exception {
        JSONArray list = Msgs.ask(phone, Global.groupchatlist, new JSONObject()).getJSONArray("list");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            names.append(list.getJSONObject(i).optString("name")).append('\n');
        }
        return names.toString();
    }

    /** Opens NewGroup the way a user does: messages, new chat, new group. */
    private static Activity openNewGroup() throws Exception {
        Activity tabs = Msgs.openMessages();
        tabs.findViewById(R.id.newchatgroups).performClick();
        Activity start = Msgs.next(StartChat.class);
        start.findViewById(R.id.fabcreatenewgroup).performClick();
        Activity group = Msgs.next(NewGroup.class);
        return group;
    }

    @Test
    public void newGroupIsStoredUploadedAndListedToItsMembers() throws Exception {
        Activity group = openNewGroup();

        ListView people = group.findViewById(R.id.lvusers_newgroup);
        Msgs.click(people, "Dev Sharma");
        Msgs.click(people, "Asha Patel");
        group.findViewById(R.id.fab_usersselected).performClick();
        assertEquals(group.getString(R.string.entergroupname), ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getgroupsoffline().isEmpty());

        String name = "Night shift " + System.nanoTime();
        ((EditText) group.findViewById(R.id.etgroupname)).setText(name);
        group.findViewById(R.id.fab_usersselected).performClick();
        assertEquals(group.getString(R.string.groupcreated), ShadowToast.getTextOfLatestToast());
        assertEquals(MessagesTabs.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertEquals(name, Global.trakdDB.getgroupsoffline().get(0).getGroupname());

        Msgs.sync();
        assertTrue(Global.trakdDB.getgroupsoffline().isEmpty());
        assertTrue(groupsOf("7700900104").contains(name));
        assertTrue(groupsOf("7700900101").contains(name));
    }

    @Test
    public void clearingTheFilterListsEveryoneAgain() throws Exception {
        Activity group = openNewGroup();
        ListView people = group.findViewById(R.id.lvusers_newgroup);
        int everyone = people.getAdapter().getCount();

        // Security only.
        group.findViewById(R.id.botfilter).performClick();
        Msgs.rowView(group.findViewById(R.id.lvdept), "Security").findViewById(R.id.radioButton).performClick();
        group.findViewById(R.id.btnfilter).performClick();
        assertTrue(people.getAdapter().getCount() < everyone);

        // Security unticked again: everyone is listed.
        group.findViewById(R.id.botfilter).performClick();
        Msgs.rowView(group.findViewById(R.id.lvdept), "Security").findViewById(R.id.radioButton).performClick();
        group.findViewById(R.id.btnfilter).performClick();
        assertEquals(everyone, people.getAdapter().getCount());
    }

    @Test
    public void creatorRenamesRemovesAndAddsMembers() throws Exception {
        String name = "Loading bay " + System.nanoTime();
        Msgs.ask("7700900105", "sync/group", new JSONObject().put("uid", "g-" + System.nanoTime()).put("groupname", name)
                .put("usersarray", new JSONArray().put("user-asha").put("user-dev")).put("isgroup", "true"));
        Activity tabs = Msgs.openMessages();
        Msgs.click(tabs.findViewById(R.id.lvchats), name);
        Activity chat = Msgs.next(ChatsConversationPage.class);
        chat.findViewById(R.id.dotsmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_archive));
        Intent edit = AppHarness.nextStarted();
        assertTrue(edit.getBooleanExtra("groupcreator", false));
        Activity editgroup = Msgs.launchAs(edit, Editgroup.class);

        // Rename.
        String renamed = name + " crew";
        ((EditText) editgroup.findViewById(R.id.etgroupname)).setText(renamed);
        editgroup.findViewById(R.id.ivTick).performClick();
        AppHarness.pump(1500);
        assertEquals("Group updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(groupsOf("7700900101").contains(renamed));

        // Remove Asha.
        ListView members = editgroup.findViewById(R.id.lvusers_editgroup);
        Msgs.longClick(members, "Asha Patel");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvremove).performClick();
        AppHarness.pump(1500);
        assertEquals("User removed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(groupsOf("7700900101").contains(renamed));

        // Add Chloe.
        editgroup.findViewById(R.id.layaddparticipants).performClick();
        Activity add = Msgs.next(AddParticipants.class);
        Msgs.click(add.findViewById(R.id.lvusers_newgroup), "Chloe Nguyen");
        add.findViewById(R.id.fab_usersselected).performClick();
        AppHarness.pump(1500);
        assertEquals("Users added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(groupsOf("7700900103").contains(renamed));
    }
}
