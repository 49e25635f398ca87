package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleSecondLayer;
import com.velranex.trackd.Schedules.Scheduleinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The slots of one schedule (ScheduleSecondLayer), routed by what each slot still needs. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSecondLayerTest {

    @Test
    public void pendingSlotOpensItsChecklistAfterTheScanAndSubmittedSlotItsReport() throws Exception {
        ScheduleListsTest.signedIn();
        ActivityController<ScheduleSecondLayer> screen = AppHarness.open(siteWalkSlots(NewChecklistTest.today("dd-MM-yyyy")));
        AppHarness.pump(300);

        AppHarness.answer(screen, tap(screen.get(), "slot-walk-2", "loc-entrance"), Activity.RESULT_OK, Steps.scanResult("HP-001"));
        Intent next = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), next.getComponent().getClassName());
        Intent expected = NewChecklistTest.siteWalk("slot-walk-2", "HP-001", "loc-entrance");
        expected.removeExtra("isTwelveAM");
        Steps.assertSameExtras(expected, next);

        AppHarness.pump(300);
        tapRow(screen.get(), "slot-walk-1", "loc-entrance");
        next = AppHarness.nextStarted();
        assertEquals(ChecklistSubmitted.class.getName(), next.getComponent().getClassName());
        assertEquals("rep-1", next.getStringExtra("reportId"));

        screen.get().findViewById(R.id.imscheduleInfo).performClick();
        next = AppHarness.nextStarted();
        assertEquals(Scheduleinfo.class.getName(), next.getComponent().getClassName());
        assertEquals("sc-walk", next.getStringExtra("scheduleId"));
    }

    @Test
    public void slotsThatCannotBeSubmittedNowSayWhy() throws Exception {
        ScheduleListsTest.signedIn();
        ActivityController<ScheduleSecondLayer> screen = AppHarness.open(siteWalkSlots(NewChecklistTest.today("dd-MM-yyyy")));
        AppHarness.pump(300);
        // A wrong location scanned.
        AppHarness.answer(screen, tap(screen.get(), "slot-walk-2", "loc-entrance"), Activity.RESULT_OK, Steps.scanResult("HP-003"));
        assertNull(AppHarness.nextStarted());
        assertEquals("The selected location HP-001 does not match the scanned location HP-003",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Not due yet: the time left.
        AppHarness.pump(300);
        tapRow(screen.get(), "slot-walk-3", "loc-plant");
        assertNull(AppHarness.nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("mins left"));
        // Another day's slots can be looked at but not submitted.
        ActivityController<ScheduleSecondLayer> yesterday = AppHarness.open(siteWalkSlots(
                new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(System.currentTimeMillis() - 86400000L))));
        AppHarness.pump(300);
        tapRow(yesterday.get(), "slot-walk-2", "loc-entrance");
        assertNull(AppHarness.nextStarted());
        assertEquals("You cannot submit this Checklist", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------- steps

    /** The extras ScheduleDashboard puts when Site Walk is tapped on a day. */
    static Intent siteWalkSlots(String day) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScheduleSecondLayer.class);
        i.putExtra("scheduleId", "sc-walk");
        i.putExtra("schedulename", "Site Walk");
        i.putExtra("reportname", "Daily Site Walk");
        i.putExtra("selDate", day);
        i.putExtra("activity", "dashboard");
        return i;
    }

    /** Taps the row of a slot at a location. */
    static void tapRow(Activity screen, String slotId, String locationId) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lvLocations);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            slotmodel slot = (slotmodel) adapter.getItem(i);
            if (slotId.equals(slot.getSlotid()) && locationId.equals(slot.getLocationid())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                AppHarness.pump(100);
                return;
            }
        }
        throw new AssertionError("no row for " + slotId + " at " + locationId);
    }

    /** Taps a slot's row and returns the scanner it starts. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult tap(Activity screen, String slotId, String locationId)
            throws InterruptedException {
        tapRow(screen, slotId, locationId);
        return AppHarness.startedForResult(screen);
    }
}
