package com.velranex.trackd.Drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Checklist.AllSchedulesToSubmitTest;
import com.velranex.trackd.Checklist.NewChecklistTest;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Filling, saving, submitting and discarding a draft checklist (NewChecklistDraft). */
@RunWith(RobolectricTestRunner.class)
public class NewChecklistDraftTest {

    @After
    public void discardTheDraftsSaved() throws Exception {
        Steps.discardCreated();
    }

    /** Field positions of the Daily Site Walk checklist. */
    static final int OBSERVER = 0, NOTES = 1, EXITS = 5, PHOTO = 9, ASSET = 12, METER = 13;

    @Test
    public void savingADraftKeepsItsEarlierAndNewAnswersOnTheServer() throws Exception {
        String observer = "Asha " + System.nanoTime();
        JSONObject draft = Steps.ashaSavesADraft(observer, "dept-fac");
        NewChecklistDraft editor = openAsElena(draft).get();
        assertEquals(observer, field(editor, OBSERVER).getText().toString());

        field(editor, NOTES).setText("Plant room tidy");
        // A meter reading typed from its decimal point on.
        field(editor, METER).setText(".");
        field(editor, METER).setText(".5");
        editor.findViewById(R.id.savedraft).performClick();
        Intent next = AppHarness.next();
        assertEquals("Draft submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("processScheduleCount"));

        JSONObject saved = Steps.serverDraft(draft.getString("_id"));
        assertEquals("Plant room tidy", Steps.value(saved, "f-notes"));
        assertEquals(".5", Steps.value(saved, "f-meter"));
        assertEquals(observer, Steps.value(saved, "f-observer"));
        assertEquals("Yes", Steps.value(saved, "f-exits"));
        assertEquals(AppHarness.start().filesUrl() + "seed-entrance.jpg", ((JSONArray) Steps.value(saved, "f-photo")).getString(0));
    }

    @Test
    public void aSubmittedDraftIsQueuedThenUploadedAsAReportAndLeavesTheDraftList() throws Exception {
        String observer = "Asha " + System.nanoTime();
        JSONObject draft = Steps.ashaSavesADraft(observer, "dept-fac");
        NewChecklistDraft editor = openAsElena(draft).get();
        field(editor, NOTES).setText("Submitted from the draft");
        editor.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(2500);
        assertEquals(NewDashboard.class.getName(), AppHarness.next().getComponent().getClassName());
        assertEquals("Checklist submitted", ShadowToast.getTextOfLatestToast());
        List<HashMap<String, String>> queued = Global.trakdDB.getOfflineDraftsreports();
        assertEquals(1, queued.size());
        assertEquals(draft.getString("_id"), queued.get(0).get("draftid"));
        // The time taken, as the editor stored it with the queued draft.
        String taken;
        try (Cursor row = Global.trakdDB.getReadableDatabase().rawQuery("SELECT calctimetaken FROM draftsreportstable", null)) {
            row.moveToFirst();
            taken = row.getString(0);
        }
        assertTrue(taken, Long.parseLong(taken) > 0);

        Thread sync = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        sync.start();
        sync.join(30000);
        assertTrue(Global.trakdDB.getOfflineDraftsreports().isEmpty());
        // The photo was already on the server: nothing is left waiting for upload.
        assertTrue(Global.trakdDB.getMediaforSYnc().toString(), Global.trakdDB.getMediaforSYnc().isEmpty());
        assertNull(Steps.serverDraft(draft.getString("_id")));
        JSONObject report = serverReport(observer);
        assertEquals("Submitted from the draft", Steps.value(report, "f-notes"));
        assertEquals("Yes", Steps.value(report, "f-exits"));
        // The stand-in server lists no time taken, so its stored report is read.
        assertEquals(taken, AppHarness.stored("reports", report.getString("_id")).optString("calctimetaken"));
    }

    @Test
    public void aDraftStartedFromTheAppIsSavedThenOpenedFromTheDraftsListAndSubmitted() throws Exception {
        AllSchedulestoSubmit all = AllSchedulesToSubmitTest.openFromDashboard();
        AllSchedulesToSubmitTest.tapSubmit(all, "sc-spare-walk");
        Intent start = AppHarness.nextStarted();
        assertEquals(NewChecklistDraft.class.getName(), start.getComponent().getClassName());
        assertEquals("new", start.getStringExtra("drafttype"));
        NewChecklistDraft editor = AppHarness.<NewChecklistDraft>open(start).get();
        AppHarness.waitFor("the new draft's fields", () -> editor.findViewById(ASSET) != null);
        String observer = "Elena " + System.nanoTime();
        field(editor, OBSERVER).setText(observer);
        AppHarness.withText(editor.findViewById(EXITS), "Yes").performClick();
        editor.findViewById(R.id.savedraft).performClick();
        Intent home = AppHarness.next();
        assertEquals("Draft submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(NewDashboard.class.getName(), home.getComponent().getClassName());

        Activity dashboard = AppHarness.open(home).get();
        AppHarness.pump(1000);
        AppHarness.drain();
        dashboard.findViewById(R.id.laychecklist).performClick();
        dashboard.findViewById(R.id.drafts).performClick();
        ListView rows = AppHarness.open(AppHarness.nextStarted()).get().findViewById(R.id.lvdraft);
        NewChecklistDraft reopened = AppHarness.<NewChecklistDraft>open(Steps.tap(rows, "Spare Site Walk")).get();
        AppHarness.waitFor("the saved draft's fields", () -> reopened.findViewById(ASSET) != null);
        assertEquals(observer, field(reopened, OBSERVER).getText().toString());
        field(reopened, NOTES).setText("Finished after the break");
        reopened.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(2500);
        assertEquals("Checklist submitted", ShadowToast.getTextOfLatestToast());

        Thread sync = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        sync.start();
        sync.join(30000);
        JSONObject report = serverReport(observer);
        assertEquals("sc-spare-walk", report.getString("scheduleId"));
        assertEquals("Finished after the break", Steps.value(report, "f-notes"));
    }

    @Test
    public void discardingAfterConfirmationRemovesTheDraftFromTheServer() throws Exception {
        JSONObject draft = Steps.ashaSavesADraft("Asha " + System.nanoTime(), "dept-fac");
        NewChecklistDraft editor = openAsElena(draft).get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_discard_draft));
        assertEquals("Do you want to discard this Draft?", AppHarness.dialogMessage());
        AppHarness.tapDialog(AlertDialog.BUTTON_POSITIVE);
        AppHarness.waitFor("the discard", editor::isFinishing);
        assertNull(Steps.serverDraft(draft.getString("_id")));
    }

    @Test
    public void saveAndDiscardNeedTheNetworkAndSubmitNeedsTheRequiredAnswers() throws Exception {
        JSONObject draft = Steps.ashaSavesADraft("dept-fac", Steps.answer("f-notes", "General notes", "longText", "Half done"));
        ActivityController<NewChecklistDraft> screen = openAsElena(draft);
        NewChecklistDraft editor = screen.get();
        AppHarness.offline(true);
        editor.findViewById(R.id.savedraft).performClick();
        AppHarness.pump(300);
        assertEquals("No network available, Please connect to internet", ShadowToast.getTextOfLatestToast());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_discard_draft));
        assertEquals(editor.getString(R.string.Nointernetconnection), ShadowToast.getTextOfLatestToast());
        assertNotNull(Steps.serverDraft(draft.getString("_id")));
        AppHarness.offline(false);

        // A required answer missing in a closed group opens that group.
        View group = (View) editor.findViewById(OBSERVER).getParent();
        ((View) group.getParent()).findViewById(R.id.grouphead).performClick();
        assertEquals(View.GONE, group.getVisibility());
        editor.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(300);
        assertEquals("Observer name is required", ShadowToast.getTextOfLatestToast());
        NewChecklistTest.assertGroupOpened(group);
        field(editor, OBSERVER).setText("Elena");
        editor.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(300);
        assertEquals("Fire exits clear? is required", ShadowToast.getTextOfLatestToast());
        assertTrue(Global.trakdDB.getOfflineDraftsreports().isEmpty());
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void fieldActionsOpenTheCameraTheScannerAndTheIssueScreens() throws Exception {
        JSONObject draft = Steps.ashaSavesADraft("dept-fac", Steps.answer("f-observer", "Observer name", "text", "Asha"));
        ActivityController<NewChecklistDraft> screen = openAsElena(draft);
        NewChecklistDraft editor = screen.get();

        editor.findViewById(PHOTO).findViewById(R.id.photo1).performClick();
        ShadowActivity.IntentForResult camera = AppHarness.startedForResult(editor);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        AppHarness.answer(screen, camera, Activity.RESULT_OK, AppHarness.cameraResult());

        editor.findViewById(ASSET).findViewById(R.id.laytapscan).performClick();
        ShadowActivity.IntentForResult scanner = AppHarness.startedForResult(editor);
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        AppHarness.answer(screen, scanner, Activity.RESULT_OK, new Intent().putExtra("locCode", "HP-001"));
        AppHarness.waitFor("the scanned tag", () -> editor.findViewById(ASSET) != null
                && AppHarness.texts(editor.findViewById(ASSET)).contains("Main Entrance"));

        // Raising an issue from a field of a checklist without a location asks for the location.
        AppHarness.drain();
        editor.findViewById(NOTES).findViewById(R.id.textraiseissue).performClick();
        Intent issue = AppHarness.next();
        assertEquals(SelectLocation.class.getName(), issue.getComponent().getClassName());
        assertEquals("front", issue.getStringExtra("navigate"));
        assertTrue(Global.RaiseIssueFromAttachment);
        assertEquals("f-notes", Global.reportfieldid);

        AppHarness.drain();
        editor.findViewById(R.id.savedraft).performClick();
        AppHarness.next();
        JSONObject saved = Steps.serverDraft(draft.getString("_id"));
        JSONArray photos = (JSONArray) Steps.value(saved, "f-photo");
        assertEquals(1, photos.length());
        assertTrue(photos.getString(0), photos.getString(0).startsWith(AppHarness.start().filesUrl()));
        assertEquals("[\"HP-001\"]", Steps.value(saved, "f-asset").toString());
        // The new photo waits for the sync, which puts it where the draft's address points.
        Thread sync = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        sync.start();
        sync.join(30000);
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(photos.getString(0)).openConnection()).getResponseCode());
    }

    // ------------------------------------------------------------------------------------- steps

    /** Elena signs in, and the draft is opened as her drafts list opens it. */
    static ActivityController<NewChecklistDraft> openAsElena(JSONObject draft) throws Exception {
        AppHarness.signIn(Steps.ELENA, "5555");
        AppHarness.pump(1000);
        AppHarness.drain();
        ActivityController<NewChecklistDraft> screen = AppHarness.open(Steps.editorFor(draft.getString("reportRefId")));
        AppHarness.waitFor("the draft's fields", () -> screen.get().findViewById(ASSET) != null);
        return screen;
    }

    static EditText field(Activity editor, int position) {
        View row = editor.findViewById(position);
        return row.findViewById(R.id.fieldValue);
    }

    /** Today's report on the server whose observer answer is the given name. */
    static JSONObject serverReport(String observer) throws Exception {
        JSONObject body = new JSONObject().put("apiKey", AppHarness.start().loginKey(Steps.ASHA)).put("siteId", "site-harbour")
                .put("fromDate", new java.text.SimpleDateFormat(Global.mobtimeFormat5).format(new java.util.Date()));
        JSONArray reports = AppHarness.post(Global.newgetReports, body).getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONArray answers = reports.getJSONObject(i).getJSONArray("customValues");
            for (int k = 0; k < answers.length(); k++) {
                if (observer.equals(answers.getJSONObject(k).optString("value"))) {
                    return reports.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("report not on the server: " + reports);
    }
}
