package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/** Filling and submitting a checklist (NewChecklist), its upload, and the checks on submit. */
@RunWith(RobolectricTestRunner.class)
public class NewChecklistTest {

    /** Field positions of the Daily Site Walk checklist (one of each kind the builders make). */
    static final int OBSERVER = 0, NOTES = 1, HEADCOUNT = 2, SERVICE_DATE = 3, ARRIVAL = 4, EXITS = 5, PPE = 6,
            CLEANLINESS = 7, RATING = 8, PHOTO = 9, VIDEO = 10, SIGNATURE = 11, ASSET = 12, METER = 13;

    @Test
    public void everyFieldKindIsStoredThenUploadedAndShownSubmittedByTheServer() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        JSONObject before = harbourTotals();
        ActivityController<NewChecklist> screen = AppHarness.open(siteWalk("slot-walk-1", "HP-002", "loc-plant"));
        NewChecklist nc = screen.get();
        // The meter shows the reading of the server's previous report of this slot and location.
        String previous = previousMeterReading("slot-walk-1", "loc-plant");
        assertEquals(previous, text(row(nc, METER), R.id.readingvalue));

        String observer = "Observer " + UUID.randomUUID();
        type(nc, OBSERVER, observer);
        type(nc, NOTES, "Plant room tidy");
        type(nc, HEADCOUNT, "42");
        row(nc, SERVICE_DATE).findViewById(R.id.fieldValue).performClick();
        Steps.confirmDialog();
        row(nc, ARRIVAL).findViewById(R.id.fieldValue).performClick();
        Steps.confirmDialog();
        AppHarness.withText(row(nc, EXITS), "No").performClick();
        AppHarness.withText(row(nc, PPE), "Helmet").performClick();
        AppHarness.withText(row(nc, PPE), "Boots").performClick();
        row(nc, CLEANLINESS).findViewById(R.id.dropdownlayout).performClick();
        ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogList);
        options.performItemClick(null, 0, 0);
        ((RatingBar) row(nc, RATING).findViewById(R.id.ratingBar)).setRating(4);
        type(nc, METER, "10300");
        assertEquals((10300 - Double.parseDouble(previous)) + " kWh", text(row(nc, METER), R.id.tvsubtractedvalue));
        sign(row(nc, SIGNATURE).findViewById(R.id.sign));

        row(nc, PHOTO).findViewById(R.id.photo1).performClick();
        ShadowActivity.IntentForResult camera = AppHarness.startedForResult(nc);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        AppHarness.answer(screen, camera, Activity.RESULT_OK, AppHarness.cameraResult());

        row(nc, VIDEO).findViewById(R.id.photo1).performClick();
        ShadowActivity.IntentForResult video = AppHarness.startedForResult(nc);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        AppHarness.answer(screen, video, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip())));

        row(nc, ASSET).findViewById(R.id.laytapscan).performClick();
        ShadowActivity.IntentForResult scanner = AppHarness.startedForResult(nc);
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        AppHarness.answer(screen, scanner, Activity.RESULT_OK, Steps.scanResult("HP-001"));
        // The scanned code is shown as its location's name.
        assertTrue(AppHarness.texts(row(nc, ASSET)), AppHarness.texts(row(nc, ASSET)).contains("Main Entrance"));

        // "Fire exits clear?" needs an attachment image: comment and photo on the attachment screen.
        attachPhoto(screen, EXITS, "Exit 2 blocked by boxes");

        nc.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(500);
        assertEquals("Checklist submitted", ShadowToast.getTextOfLatestToast());
        Intent next = AppHarness.nextStarted();
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("processScheduleCount"));

        ArrayList<HashMap<String, String>> queued = Global.trakdDB.getOfflinereports();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).get("customdata").contains(observer));
        // Photo, attachment photo and signature are queued as media rows; the video waits for
        // the compression job, which hands it to the sync when done.
        java.util.Set<String> media = new java.util.HashSet<>();
        for (HashMap<String, String> row : Global.trakdDB.getMediaforSYnc()) {
            media.add(row.get("bloburl"));
        }
        assertEquals(3, media.size());
        assertEquals(1, Global.trakdDB.getUnCompressedVideoMedia().size());

        Thread sync = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        sync.start();
        sync.join(30000);

        JSONObject report = serverReport(observer);
        assertEquals("slot-walk-1", report.getString("slotId"));
        assertEquals("HP-002", report.getString("locationCode"));
        assertEquals("1", report.getString("flagsCount"));
        JSONArray answers = report.getJSONArray("customValues");
        assertEquals(14, answers.length());
        assertEquals("Plant room tidy", answers.getJSONObject(NOTES).getString("value"));
        assertEquals("42", answers.getJSONObject(HEADCOUNT).getString("value"));
        assertEquals(today(Global.mobtimeFormat4), answers.getJSONObject(SERVICE_DATE).getString("value"));
        assertTrue(answers.getJSONObject(ARRIVAL).getString("value").length() > 0);
        assertEquals("No", answers.getJSONObject(EXITS).getString("value"));
        assertEquals("Exit 2 blocked by boxes", answers.getJSONObject(EXITS).getString("attComment"));
        assertEquals("Helmet,Boots", answers.getJSONObject(PPE).getString("value"));
        assertEquals("Good", answers.getJSONObject(CLEANLINESS).getString("value"));
        assertEquals("4.0", answers.getJSONObject(RATING).getString("value"));
        assertEquals("[\"HP-001\"]", answers.getJSONObject(ASSET).getString("value"));
        assertEquals("10300", answers.getJSONObject(METER).getString("value"));
        for (int field : new int[] {PHOTO, VIDEO, SIGNATURE}) {
            assertEquals(1, answers.getJSONObject(field).getJSONArray("value").length());
        }
        // The files went up with the report: the photo's address now serves the picture.
        assertEquals(200, Steps.get(answers.getJSONObject(PHOTO).getJSONArray("value").getString(0)));
        assertEquals(200, Steps.get(answers.getJSONObject(EXITS).getJSONArray("attImage").getString(0)));
        assertEquals(200, Steps.get(answers.getJSONObject(SIGNATURE).getJSONArray("value").getString(0)));
        assertEquals(0, Global.trakdDB.getMediaforSYnc().size());

        JSONObject after = harbourTotals();
        assertEquals(before.getInt("totalReviewPending") + 1, after.getInt("totalReviewPending"));
        assertEquals(before.getInt("totalFlagRaised") + 1, after.getInt("totalFlagRaised"));
    }

    @Test
    public void submitIsRefusedUntilRequiredAnswersImagesAndNumbersInRangeAreGivenAndKeptWhenOffline() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        requireAreaPhotos(2);
        ActivityController<NewChecklist> screen = AppHarness.open(siteWalk("slot-walk-2", "HP-001", "loc-entrance"));
        NewChecklist nc = screen.get();
        // A required answer missing in a closed group opens that group.
        View group = (View) row(nc, OBSERVER).getParent();
        ((View) group.getParent()).findViewById(R.id.grouphead).performClick();
        assertEquals(View.GONE, group.getVisibility());
        assertRefused(nc, "Observer name is required");
        assertGroupOpened(group);
        type(nc, OBSERVER, "Dana");
        type(nc, HEADCOUNT, "150");
        assertRefused(nc, "The number value can't exceed 100.0");
        type(nc, HEADCOUNT, "-1");
        assertRefused(nc, "The number value can't be less than 0 ");
        type(nc, HEADCOUNT, "12");
        assertRefused(nc, "Fire exits clear? is required");
        AppHarness.withText(row(nc, EXITS), "Yes").performClick();
        assertRefused(nc, "Add Image Required");
        attachPhoto(screen, EXITS, "Clear");
        assertRefused(nc, "Area photo needs images");
        row(nc, PHOTO).findViewById(R.id.photo1).performClick();
        AppHarness.answer(screen, AppHarness.startedForResult(nc), Activity.RESULT_OK, AppHarness.cameraResult());
        assertRefused(nc, "Add at least 2 images");
        row(nc, PHOTO).findViewById(R.id.photo2).performClick();
        AppHarness.answer(screen, AppHarness.startedForResult(nc), Activity.RESULT_OK, AppHarness.cameraResult());
        // Offline, the report is kept on the device and a notification counts what waits.
        ConnectivityManager network = (ConnectivityManager) nc.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        nc.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(300);
        assertEquals(1, Global.trakdDB.getOfflinereports().size());
        NotificationManager notices = (NotificationManager) nc.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification waiting = shadowOf(notices).getNotification(690);
        assertEquals("1 Checklists waiting to be synced", shadowOf(waiting).getContentText().toString());
    }

    @Test
    public void aReopenedChecklistFilledAgainCountsOnlyItsOwnTime() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // Filled without leaving the screen: the exits need no photo here.
        JSONObject type = Global.trakdDB.getreportobj("rt-walk");
        type.getJSONArray("customValues").getJSONObject(EXITS).put("attImageReq", "false");
        Global.trakdDB.getWritableDatabase().execSQL("UPDATE reporttypes SET reportobj = ? WHERE id = ?",
                new Object[] {type.toString(), "rt-walk"});
        ActivityController<NewChecklist> screen = AppHarness.open(siteWalk("slot-walk-2", "HP-001", "loc-entrance").putExtra("reOpen", "true"));
        for (String observer : new String[] {"Dana", "Omar"}) {
            NewChecklist nc = screen.get();
            type(nc, OBSERVER, observer);
            type(nc, HEADCOUNT, "12");
            AppHarness.withText(row(nc, EXITS), "Yes").performClick();
            nc.findViewById(R.id.btnsubmit).performClick();
            AppHarness.pump(500);
            // The thank-you dialog's OK loads a blank copy on the same screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnokay).performClick();
            AppHarness.pump(1000);
        }
        try (Cursor taken = Global.trakdDB.getReadableDatabase().rawQuery("SELECT calctimetaken FROM reportstable WHERE status = 'offline'", null)) {
            assertEquals(2, taken.getCount());
            while (taken.moveToNext()) {
                assertTrue(taken.getString(0), Long.parseLong(taken.getString(0)) < 3600000L);
            }
        }
    }

    @Test
    public void aChecklistOpenedAgainAfterItsMeterReadingWasFetchedShowsTheGroupMenu() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        // The first visit fetches and keeps the previous meter reading.
        AppHarness.open(siteWalk("slot-walk-1", "HP-002", "loc-plant")).pause().stop().destroy();
        // The second reads the report on a worker thread; on a slow device (the database kept
        // busy here) the host builds the menu first.
        NewChecklist nc;
        synchronized (Global.trakdDB) {
            nc = Robolectric.buildActivity(NewChecklist.class, siteWalk("slot-walk-1", "HP-002", "loc-plant")).setup().get();
            AppHarness.pump(200);
        }
        AppHarness.pump(1000);
        Toolbar toolbar = nc.findViewById(R.id.toolbar_alt);
        assertTrue(toolbar.getMenu().findItem(R.id.action_collapse).isVisible());
    }

    // ------------------------------------------------------------------------------------- steps

    /** Taps Submit and checks that the message shows and nothing is stored or opened. */
    static void assertRefused(NewChecklist nc, String message) throws InterruptedException {
        nc.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, Global.trakdDB.getOfflinereports().size());
        assertNull(AppHarness.nextStarted());
    }

    /** Checks that a field's group shows its rows and its arrow points up. */
    public static void assertGroupOpened(View group) {
        assertEquals(View.VISIBLE, group.getVisibility());
        ImageView arrow = group.findViewById(R.id.grouparrow);
        assertEquals(R.drawable.blackhawkup, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    /**
     * Makes the stored Daily Site Walk ask for at least count area photos, as the settings would
     * for a report type whose picture field is required with a minimum.
     */
    static void requireAreaPhotos(int count) throws Exception {
        JSONObject type = Global.trakdDB.getreportobj("rt-walk");
        type.getJSONArray("customValues").getJSONObject(PHOTO)
                .put("required", true).put("defaultValue", new JSONArray().put(String.valueOf(count)));
        Global.trakdDB.getWritableDatabase().execSQL("UPDATE reporttypes SET reportobj = ? WHERE id = ?",
                new Object[] {type.toString(), "rt-walk"});
    }

    /** The extras ScheduleLocations puts when the scanned code matches a Site Walk location. */
    static Intent siteWalk(String slotId, String locationCode, String locationId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewChecklist.class);
        i.putExtra("scheduleId", "sc-walk");
        i.putExtra("slotId", slotId);
        i.putExtra("locationcode", locationCode);
        i.putExtra("locationid", locationId);
        i.putExtra("reportTypeId", "rt-walk");
        i.putExtra("deptId", "dept-fac");
        i.putExtra("locationChecklist", "yes");
        i.putExtra("schedulename", "Site Walk");
        i.putExtra("reportname", "Daily Site Walk");
        i.putExtra("scheduledOn", Global.getScheduledOn(String.valueOf(slotSeconds(slotId))));
        i.putExtra("isTwelveAM", "false");
        return i;
    }

    /** Seconds after midnight of a Site Walk slot, as the stored schedule gives its time. */
    static int slotSeconds(String slotId) throws Exception {
        JSONObject schedule = new JSONObject(Global.trakdDB.getschedulebyId("sc-walk").get("scheduleobj"));
        JSONArray slots = schedule.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getJSONObject(i).getString("_id").equals(slotId)) {
                String[] hm = slots.getJSONObject(i).getString("time").split(":");
                return Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
            }
        }
        throw new AssertionError("no slot " + slotId);
    }

    /** The row of field number i (the builders give each row its position as id). */
    static View row(Activity screen, int i) {
        return screen.findViewById(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types an answer into a text, number or meter field. */
    static void type(Activity screen, int field, String answer) {
        ((EditText) row(screen, field).findViewById(R.id.fieldValue)).setText(answer);
    }

    /** Draws a stroke on a signature pad. */
    static void sign(View pad) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 140, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 140, 90, 0));
        AppHarness.pump(100);
    }

    /**
     * Opens a field's attachment screen from its "Add image" button, writes a comment, takes one
     * photo and saves, handing the result back to the checklist.
     */
    static void attachPhoto(ActivityController<NewChecklist> screen, int field, String comment) throws Exception {
        row(screen.get(), field).findViewById(R.id.attachlayout).performClick();
        ShadowActivity.IntentForResult opened = AppHarness.startedForResult(screen.get());
        ActivityController<ChecklListAttachActivity> attach = AppHarness.open(opened.intent);
        // The screen shows the field again, then the comment, then the photos.
        View commentRow = ((android.view.ViewGroup) attach.get().findViewById(R.id.rowcontainer)).getChildAt(1);
        ((EditText) commentRow.findViewById(R.id.fieldValue)).setText(comment);
        attach.get().findViewById(100).findViewById(R.id.photo1).performClick();
        AppHarness.answer(attach, AppHarness.startedForResult(attach.get()), Activity.RESULT_OK, AppHarness.cameraResult());
        attach.get().findViewById(R.id.btnsave).performClick();
        AppHarness.answer(screen, opened, Activity.RESULT_OK, new Intent());
    }

    /** A recorded clip where the video camera leaves it. */
    static File clip() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File f = new File(dir, "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The meter answer of the server's latest Site Walk report of a slot and location. */
    static String previousMeterReading(String slotId, String locationId) throws Exception {
        JSONObject body = new JSONObject().put("reportTypeId", "rt-walk").put("scheduleId", "sc-walk")
                .put("slotId", slotId).put("locationId", locationId);
        JSONArray answers = Steps.ask(Global.PrevReportDetails, body).getJSONArray("report")
                .getJSONObject(0).getJSONArray("customValues");
        return answers.getJSONObject(METER).getString("value");
    }

    /** The server's day totals of the Harbour Point site (dashboard/multisite). */
    static JSONObject harbourTotals() throws Exception {
        JSONArray sites = Steps.ask(Global.MultiSIteData, new JSONObject()).getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.getJSONObject(i).getString("_id").equals("site-harbour")) {
                return sites.getJSONObject(i);
            }
        }
        throw new AssertionError("no site totals: " + sites);
    }

    /** Today's report on the server whose first answer is the given observer. */
    static JSONObject serverReport(String observer) throws Exception {
        JSONObject body = new JSONObject().put("fromDate", today(Global.mobtimeFormat5));
        JSONArray reports = Steps.ask(Global.newgetReports, body).getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONArray answers = reports.getJSONObject(i).getJSONArray("customValues");
            if (answers.length() > 0 && observer.equals(answers.getJSONObject(0).optString("value"))) {
                return reports.getJSONObject(i);
            }
        }
        throw new AssertionError("report not on the server: " + reports);
    }
}
