package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slots of one schedule for a dashboard keyword (ScheduleSecondLayerNew), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSecondLayerNewTest {

    /** Opens the dashboard tile, then the schedule's row on ScheduleFirstLayer; returns the slot list. */
    static Activity slotsOf(Activity dashboard, int tile, final String scheduleId) throws Exception {
        dashboard.findViewById(tile).performClick();
        Activity first = Screens.open(AppHarness.nextStarted());
        Intent next = Screens.tapRow(first, R.id.lvschedules,
                item -> scheduleId.equals(((schedulefirstlayermodel) item).getScheduleid()));
        assertEquals(ScheduleSecondLayerNew.class.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    @Test
    public void submittedSlotOpensItsReport() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        Activity slots = slotsOf(dashboard, R.id.pb, "sc-patrol");

        assertEquals("submitted", slots.getIntent().getStringExtra("keyword"));
        String rows = Screens.rowTexts(slots, R.id.lvLocations);
        assertTrue(rows, rows.contains("Main Entrance") && rows.contains("Elena Rossi"));
        Intent report = Screens.tapRow(slots, R.id.lvLocations,
                item -> "rep-2".equals(((schedulesecondlayermodel) item).getSubmittedreportid()));
        assertEquals(ChecklistSubmitted.class.getName(), report.getComponent().getClassName());
        assertEquals("rep-2", report.getStringExtra("reportId"));
    }

    @Test
    public void missedSlotOpensTheChecklistOnlyAfterItsLocationIsScanned() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        Activity slots = slotsOf(dashboard, R.id.layoutmissed, "sc-walk");
        ListView list = slots.findViewById(R.id.lvLocations);

        int open = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tv_submit).getVisibility() == View.VISIBLE) {
                open = open < 0 ? i : open;
            } else {
                // An expired slot (its next slot has begun) is not offered: a tap does nothing.
                Screens.tapRow(list, i);
                assertNull(AppHarness.nextStarted());
            }
        }
        assertTrue("no missed slot to submit", open >= 0);
        schedulesecondlayermodel slot = (schedulesecondlayermodel) list.getAdapter().getItem(open);
        String code = slot.getLocationid().equals("loc-entrance") ? "HP-001" : "HP-002";

        Screens.tapRow(list, open);
        Intent scan = AppHarness.nextStarted();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(slots).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("locCode", "HP-003"));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("does not match the scanned location HP-003"));
        assertNull(AppHarness.nextStarted());

        Screens.tapRow(list, open);
        scan = AppHarness.nextStarted();
        shadowOf(slots).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
        Intent checklist = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), checklist.getComponent().getClassName());
        assertEquals("sc-walk", checklist.getStringExtra("scheduleId"));
        assertEquals(slot.getSlotid(), checklist.getStringExtra("slotId"));
        assertEquals(code, checklist.getStringExtra("locationcode"));
        assertEquals(slot.getLocationid(), checklist.getStringExtra("locationid"));
        assertEquals("yes", checklist.getStringExtra("locationChecklist"));
    }

    @Test
    public void viewerCannotSubmitAMissedSlot() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900103", "3333");
        Activity slots = slotsOf(dashboard, R.id.layoutmissed, "sc-walk");
        ListView list = slots.findViewById(R.id.lvLocations);

        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(View.INVISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.tv_submit).getVisibility());
            Screens.tapRow(list, i);
            assertNull(AppHarness.nextStarted());
        }
    }
}
