package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.MessagingNew.UsersforNewmesage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The old messages screen (Messages) and the old recipient wizard (MessageAssign). */
@RunWith(RobolectricTestRunner.class)
public class OldMessagesTest {

    /** Elena signs in and the old screen is opened as the old Dashboard opens it (no extras). */
    private static Activity openOldMessages() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // The dashboard stores the server's messages on a worker thread.
        for (int i = 0; i < 50 && Global.trakdDB.getMessages("all", "user-elena").size() < 2; i++) {
            AppHarness.pump(100);
        }
        Activity messages = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), Messages.class));
        AppHarness.pump(1500);
        return messages;
    }

    /** The position of the first row of a RecyclerView whose texts contain the text, or -1. */
    @SuppressWarnings("unchecked")
    private static int position(RecyclerView rv, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (AppHarness.texts(holder.itemView).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls a row of a RecyclerView into view and touches it the way a finger does (down, held
     * for the given time, up): a tap, or with a hold of a second a long press.
     */
    private static void tap(RecyclerView rv, String text, long holdMillis) throws InterruptedException {
        rv.scrollToPosition(position(rv, text));
        AppHarness.pump(200);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (AppHarness.texts(child).contains(text)) {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getTop() + child.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                AppHarness.pump(holdMillis);
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + AppHarness.texts(rv));
    }

    @Test
    public void oldScreenListsFiltersAndOpensMessages() throws Exception {
        Activity messages = openOldMessages();
        RecyclerView rv = messages.findViewById(R.id.recycler_view);
        int all = rv.getAdapter().getItemCount();
        assertTrue(position(rv, "Restock the first-aid kits") >= 0);
        assertTrue(position(rv, "Fire drill today") >= 0);

        messages.findViewById(R.id.ivfilter).performClick();
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.menu_task));
        AppHarness.pump(300);
        assertTrue(rv.getAdapter().getItemCount() < all);
        assertTrue(position(rv, "Restock the first-aid kits") >= 0);
        assertEquals(-1, position(rv, "Fire drill today"));

        tap(rv, "Restock the first-aid kits", 0);
        AppHarness.pump(500);
        Intent open = AppHarness.nextStarted();
        assertEquals(MessageChat.class.getName(), open.getComponent().getClassName());
        assertEquals("msg-1", open.getStringExtra("messageid"));

        messages.onOptionsItemSelected(new RoboMenuItem(R.id.action_View_archived_msgs));
        assertEquals(ArchivedChats.class.getName(), AppHarness.nextStarted().getComponent().getClassName());

        // New: the type dialog opens the form for a new message of the chosen kind; an approval
        // to two people is sent as one and reaches both.
        messages.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvapproval).performClick();
        Activity form = Msgs.next(NewMessage.class);
        assertEquals("", ((EditText) form.findViewById(R.id.etqstncontent)).getText().toString());
        String label = "Approve the weekend rota " + System.nanoTime();
        ((EditText) form.findViewById(R.id.etqstncontent)).setText(label);
        form.findViewById(R.id.linlayusers).performClick();
        Activity users = Msgs.next(UsersforNewmesage.class);
        for (String name : new String[] {"Asha Patel", "Dev Sharma"}) {
            Msgs.rowView(users.findViewById(R.id.lvdata), name).findViewById(R.id.checkBoxusrs).performClick();
        }
        users.findViewById(R.id.ivdone).performClick();
        form.findViewById(R.id.laysubmit).performClick();
        assertEquals(form.getString(R.string.Taskcreatedsuccessfully), ShadowToast.getTextOfLatestToast());
        Msgs.sync();
        for (String phone : new String[] {"7700900101", "7700900104"}) {
            JSONArray list = Msgs.ask(phone, Global.getMessages, new JSONObject().put("archived", "false")).getJSONArray("list");
            String kind = null;
            for (int i = 0; i < list.length(); i++) {
                if (label.equals(list.getJSONObject(i).optString("label"))) {
                    kind = list.getJSONObject(i).optString("type");
                }
            }
            assertEquals(phone, "approval", kind);
        }
    }

    @Test
    public void repeatAfterAnAbandonedMessageGoesToTheOriginalRecipientsOnly() throws Exception {
        Activity messages = openOldMessages();
        // A new task is started, Chloe picked, and the form left without sending.
        messages.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvtask).performClick();
        Activity form = Msgs.next(NewMessage.class);
        form.findViewById(R.id.linlayusers).performClick();
        Activity users = Msgs.next(UsersforNewmesage.class);
        Msgs.rowView(users.findViewById(R.id.lvdata), "Chloe Nguyen").findViewById(R.id.checkBoxusrs).performClick();
        users.findViewById(R.id.ivdone).performClick();
        form.onBackPressed();

        // Ben's first-aid task to Asha and Elena, repeated by Elena, goes to Asha only.
        tap((RecyclerView) messages.findViewById(R.id.recycler_view), "Restock the first-aid kits", 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvcopychat).performClick();
        Msgs.next(NewMessage.class).findViewById(R.id.laysubmit).performClick();
        Msgs.sync();
        String label = "Restock the first-aid kits on every floor";
        assertTrue(Msgs.messagesOf("7700900101", false).contains(label));
        assertFalse(Msgs.messagesOf("7700900103", false).contains(label));
    }

    /** Elena signs in and opens the old wizard with what the form before it leaves in MessageData. */
    private static Activity oldWizard(String label) throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1000);
        RuntimeEnvironment.getApplication().getSharedPreferences("MessageData", Context.MODE_PRIVATE).edit()
                .putString("label", label).putString("questiontype", "message").putString("responsetype", "text").commit();
        Activity wizard = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), MessageAssign.class));
        AppHarness.pump(300);
        return wizard;
    }

    /** Ticks all on the wizard's step and goes on to the next. */
    private static void allAndNext(Activity wizard) throws InterruptedException {
        wizard.findViewById(R.id.tvselectall).performClick();
        wizard.findViewById(R.id.tvfinish).performClick();
        AppHarness.pump(300);
    }

    @Test
    public void oldWizardSendsTheMessageToThePeopleOfTheChosenSitesAndDepartments() throws Exception {
        String label = "Old wizard notice " + System.nanoTime();
        Activity wizard = oldWizard(label);
        allAndNext(wizard);
        allAndNext(wizard);
        wizard.findViewById(R.id.tvselectall).performClick();
        wizard.findViewById(R.id.tvfinish).performClick();
        assertTrue(wizard.isFinishing());
        Msgs.sync();
        assertTrue(Global.trakdDB.getOfflineMessages().isEmpty());
        // Elena's site's people in the general department: Dev.
        assertTrue(Msgs.messagesOf("7700900104", false).contains(label));
    }

    @Test
    public void untickingASiteInTheOldWizardRecountsItsPeople() throws Exception {
        Activity wizard = oldWizard("Site recount " + System.nanoTime());
        allAndNext(wizard);
        wizard.findViewById(R.id.tvselectall).performClick();
        TextView count = wizard.findViewById(R.id.tvusercount);
        assertFalse(count.getText().toString(), count.getText().toString().startsWith("0/"));

        // Back on the sites, Elena's one site is unticked: nobody is left to send to.
        wizard.findViewById(R.id.tvsite).performClick();
        AppHarness.pump(300);
        ListView sites = wizard.findViewById(R.id.lvdata);
        // Each row's box carries its position as its id.
        Msgs.rowView(sites, "Harbour Point Office").findViewById(Msgs.row(sites, "Harbour Point Office")).performClick();
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("0/"));
    }
}
