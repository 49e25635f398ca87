package com.velranex.trackd.Drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Notifications.Host;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The drafts list (Draftslist) from the dashboard and from a draft notification. */
@RunWith(RobolectricTestRunner.class)
public class DraftsListTest {

    @After
    public void discardTheDraftsSaved() throws Exception {
        Steps.discardCreated();
    }

    @Test
    public void draftsOfTheUsersDepartmentsAreListedFilteredAndOpenedInTheEditor() throws Exception {
        String observer = "Asha " + System.nanoTime();
        JSONObject mine = Steps.ashaSavesADraft(observer, "dept-fac");
        // Health & Safety is not one of Elena's departments.
        JSONObject other = Steps.ashaSavesADraft("Asha elsewhere", "dept-hs");
        Activity home = AppHarness.signIn(Steps.ELENA, "5555");
        AppHarness.pump(1000);
        AppHarness.drain();
        home.findViewById(R.id.laychecklist).performClick();
        home.findViewById(R.id.drafts).performClick();
        Intent opened = AppHarness.nextStarted();
        assertEquals(Draftslist.class.getName(), opened.getComponent().getClassName());
        Activity list = AppHarness.open(opened).get();

        ListView rows = list.findViewById(R.id.lvdraft);
        AppHarness.waitFor("the drafts", () -> rows.getAdapter() != null && Steps.rowTexts(rows).contains(refId(mine)));
        String shown = Steps.rowTexts(rows);
        assertTrue(shown, shown.contains(mine.getString("reportRefId")));
        assertTrue(shown, shown.contains("Site Walk") && shown.contains("Facilities") && shown.contains("Asha Patel"));
        assertFalse(shown, shown.contains(other.getString("reportRefId")));

        // The filter offers her own departments; without Facilities nothing is left to show.
        list.findViewById(R.id.layfilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        List<String> offered = checkBoxes(filter.findViewById(R.id.parent));
        assertEquals(2, offered.size());
        assertTrue(offered.toString(), offered.contains("Facilities") && offered.contains("Security"));
        tick(filter, "Facilities");
        filter.findViewById(R.id.tvOk).performClick();
        AppHarness.pump(200);
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(AppHarness.texts(list.getWindow().getDecorView()).contains("No drafts to display"));
        // Ticking Facilities again but cancelling leaves the filter as it was.
        list.findViewById(R.id.layfilter).performClick();
        tick(ShadowDialog.getLatestDialog(), "Facilities");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        list.findViewById(R.id.layfilter).performClick();
        filter = ShadowDialog.getLatestDialog();
        tick(filter, "Facilities");
        filter.findViewById(R.id.tvOk).performClick();
        AppHarness.pump(200);

        Intent editor = Steps.tap(rows, mine.getString("reportRefId"));
        assertEquals(NewChecklistDraft.class.getName(), editor.getComponent().getClassName());
        assertEquals("old", editor.getStringExtra("drafttype"));
        assertEquals("sc-walk", editor.getStringExtra("scheduleId"));
        assertEquals("rt-walk", editor.getStringExtra("reportTypeId"));
        assertEquals("dept-fac", editor.getStringExtra("deptId"));
        assertEquals("1", editor.getStringExtra("scheduletype"));
        assertEquals("false", editor.getStringExtra("reOpen"));
        assertEquals("Site Walk", editor.getStringExtra("reportname"));
        assertEquals(mine.getString("_id"), new JSONObject(editor.getStringExtra("draftobj")).getString("_id"));
    }

    @Test
    public void aDraftNotificationOpensItsDraftOrTellsItIsGoneAndNeedsTheNetwork() throws Exception {
        StandInServer server = AppHarness.start();
        JSONObject draft = Steps.ashaSavesADraft("Asha " + System.nanoTime(), "dept-fac");
        AppHarness.signIn(Steps.ELENA, "5555");
        AppHarness.pump(1000);
        AppHarness.drain();

        // Tapping the notification opens the draft itself and leaves no list behind.
        Activity list = AppHarness.open(fromNotification(draft.getString("reportRefId"))).get();
        Intent editor = AppHarness.next();
        assertEquals(NewChecklistDraft.class.getName(), editor.getComponent().getClassName());
        assertEquals("true", editor.getStringExtra("fromnotification"));
        assertEquals(draft.getString("_id"), new JSONObject(editor.getStringExtra("draftobj")).getString("_id"));
        assertTrue(list.isFinishing());

        // A draft that was finished or discarded meanwhile: a message, then the dashboard.
        AppHarness.open(fromNotification("DRF-GONE"));
        AppHarness.waitFor("the message", () -> AppHarness.dialogSays("Draft is not available"));
        AppHarness.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NewDashboard.class.getName(), AppHarness.next().getComponent().getClassName());

        // Offline: the list says so and asks nothing of the server.
        AppHarness.drain();
        int asked = server.requestLog.size();
        AppHarness.offline(true);
        AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), Draftslist.class));
        assertEquals("No network available, Please connect to internet", AppHarness.dialogMessage());
        assertEquals(asked, server.requestLog.size());
        assertNull(AppHarness.nextStarted());
        AppHarness.offline(false);
    }

    @Test
    public void aDraftNotificationOfAnotherSiteAsksToSwitchToItAndCancelGoesHome() throws Exception {
        // Asha works at both sites; she enters Harbour Point Office.
        Activity overview = AppHarness.signIn(Steps.ASHA, "1111");
        AppHarness.siteRow(overview, "site-harbour").findViewById(R.id.layoutentersite).performClick();
        AppHarness.next(10000);
        assertEquals("site-harbour", Global.getSiteIdnew());

        // A draft of her current site opens the list as before, asking nothing.
        AppHarness.launch(tapOfDraftPush("D1042", "site-harbour", "Loading bay walk at Harbour Point"));
        assertTrue(switchQuestions().isEmpty());

        // Riverside Depot's shared draft: the tap asks to switch, and that question stays on top
        // once the list has its drafts.
        Activity asking = AppHarness.launch(tapOfDraftPush("DRF-0901", "site-river", "Yard walk waiting at Riverside"));
        AppHarness.waitFor("the drafts", () -> asking.findViewById(R.id.lvdraft).getVisibility() == View.VISIBLE);
        AppHarness.pump(200);
        assertEquals(1, switchQuestions().size());
        assertEquals(switchQuestions().get(0), ShadowDialog.getLatestDialog());
        AppHarness.drain();

        // OK makes Riverside Depot the current site and opens the draft.
        switchQuestions().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent editor = AppHarness.next();
        assertEquals("Riverside Depot", Global.loginPref.getString("sitename", ""));
        assertEquals("site-river", Global.getSiteIdnew());
        assertEquals(NewChecklistDraft.class.getName(), editor.getComponent().getClassName());
        assertEquals("old", editor.getStringExtra("drafttype"));
        assertEquals("sc-yard", editor.getStringExtra("scheduleId"));
        assertEquals("Yard Walk", editor.getStringExtra("reportname"));
        assertEquals("DRF-0901", new JSONObject(editor.getStringExtra("draftobj")).getString("reportRefId"));
        assertTrue(asking.isFinishing());

        // Harbour Point's is now of another site; Cancel leaves the site as it is and goes home.
        Activity list = AppHarness.launch(tapOfDraftPush("D1042", "site-harbour", "Gate check at Harbour Point"));
        assertEquals(2, switchQuestions().size());
        AppHarness.drain();
        switchQuestions().get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(NewDashboard.class.getName(), AppHarness.next().getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertEquals("site-river", Global.getSiteIdnew());
    }

    /** Hands a "drafttrigger" push to the app's push service and returns what tapping its notification opens. */
    private static Intent tapOfDraftPush(String refId, String siteId, String text) throws Exception {
        Host.deliver(Host.obj("key1", "drafttrigger", "key3", refId, "key6", "Draft shared with you", "key7", text, "key9", siteId));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The dialogs shown so far that ask to switch to another site. */
    private static List<AlertDialog> switchQuestions() {
        List<AlertDialog> asked = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains("belongs to another site")) {
                asked.add((AlertDialog) d);
            }
        }
        return asked;
    }

    /** The intent of the draft notification (MyFirebaseMessagingService, push "drafttrigger"). */
    private static Intent fromNotification(String refId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Draftslist.class);
        i.putExtra("refid", refId);
        i.putExtra("siteid", "site-harbour");
        i.putExtra("fromnotifications", "true");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    private static String refId(JSONObject draft) {
        return draft.optString("reportRefId");
    }

    private static List<String> checkBoxes(View root) {
        List<String> names = new ArrayList<>();
        if (root instanceof CheckBox) {
            names.add(((CheckBox) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                names.addAll(checkBoxes(((ViewGroup) root).getChildAt(i)));
            }
        }
        return names;
    }

    private static void tick(Dialog dialog, String name) {
        View parent = dialog.findViewById(R.id.parent);
        for (View v : parent.getTouchables()) {
            if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(name)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no box " + name);
    }
}
