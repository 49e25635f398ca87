package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleLocations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking a slot's location and scanning it (ScheduleLocations). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLocationsTest {

    @Test
    public void scanningTheTappedLocationOpensItsChecklist() throws Exception {
        AllSchedulestoSubmit all = AllSchedulesToSubmitTest.openFromDashboard();
        ActivityController<ScheduleLocations> screen = openFor(all, "slot-walk-2");
        String shown = Steps.texts(screen.get());
        assertTrue(shown, shown.contains("Site Walk") && shown.contains("Main Entrance") && shown.contains("Plant Room"));
        assertEquals(View.GONE, row(screen.get(), "HP-001").findViewById(R.id.im_tick).getVisibility());

        ShadowActivity.IntentForResult scanner = tapLocation(screen.get(), "HP-001");
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        AppHarness.answer(screen, scanner, Activity.RESULT_OK, Steps.scanResult("HP-001"));
        Intent next = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), next.getComponent().getClassName());
        Steps.assertSameExtras(NewChecklistTest.siteWalk("slot-walk-2", "HP-001", "loc-entrance"), next);
    }

    @Test
    public void aWrongScanOrAnExpiredSlotOpensNoChecklist() throws Exception {
        AllSchedulestoSubmit all = AllSchedulesToSubmitTest.openFromDashboard();
        ActivityController<ScheduleLocations> screen = openFor(all, "slot-walk-2");
        AppHarness.answer(screen, tapLocation(screen.get(), "HP-001"), Activity.RESULT_OK, Steps.scanResult("HP-002"));
        assertNull(AppHarness.nextStarted());
        assertEquals("The selected location HP-001 does not match the scanned location HP-002",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The next slot has begun: the earlier slot lists its locations, those with a report
        // ticked, but none can be scanned any more.
        ActivityController<ScheduleLocations> expired = openFor(all, "slot-walk-1");
        assertEquals(View.VISIBLE, row(expired.get(), "HP-001").findViewById(R.id.im_tick).getVisibility());
        ListView list = expired.get().findViewById(R.id.lvlocations);
        list.performItemClick(row(expired.get(), "HP-001"), position(expired.get(), "HP-001"), 0);
        assertEquals("This Checklist has expired", ShadowToast.getTextOfLatestToast());
        assertNull(AppHarness.nextStarted());
    }

    // ------------------------------------------------------------------------------------- steps

    /** Taps Submit on a slot's row of AllSchedulestoSubmit and opens the locations screen. */
    static ActivityController<ScheduleLocations> openFor(AllSchedulestoSubmit all, String slotId) throws Exception {
        AllSchedulesToSubmitTest.tapSubmit(all, slotId);
        Intent next = AppHarness.nextStarted();
        assertEquals(ScheduleLocations.class.getName(), next.getComponent().getClassName());
        return AppHarness.open(next);
    }

    /** Taps the row of a location code and returns the scanner it starts. */
    static ShadowActivity.IntentForResult tapLocation(Activity screen, String code) throws Exception {
        ListView list = screen.findViewById(R.id.lvlocations);
        list.performItemClick(row(screen, code), position(screen, code), 0);
        return AppHarness.startedForResult(screen);
    }

    static int position(Activity screen, String code) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvlocations)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code.equals(((com.velranex.trackd.DataModels.Schedule) adapter.getItem(i)).getLocCode())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    static View row(Activity screen, String code) {
        ListView list = screen.findViewById(R.id.lvlocations);
        return list.getAdapter().getView(position(screen, code), null, list);
    }
}
