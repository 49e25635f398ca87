package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.locationsmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AdhocLocations;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** An ad hoc checklist by location (AdhocLocations): the scan must match the tapped location. */
@RunWith(RobolectricTestRunner.class)
public class AdhocLocationsTest {

    @Test
    public void scanningTheTappedLocationOpensTheAdhocChecklistAndAWrongScanDoesNot() throws Exception {
        AllSchedulestoSubmit all = AllSchedulesToSubmitTest.openFromDashboard();
        AllSchedulesToSubmitTest.tapSubmit(all, "sc-spot");
        ActivityController<AdhocLocations> screen = AppHarness.open(AppHarness.nextStarted());
        String shown = Steps.texts(screen.get());
        assertTrue(shown, shown.contains("Spot Patrol") && shown.contains("Main Entrance") && shown.contains("Car Park Level 1"));

        AppHarness.answer(screen, tapLocation(screen.get(), "HP-003"), Activity.RESULT_OK, Steps.scanResult("HP-001"));
        assertNull(AppHarness.nextStarted());
        assertEquals(" location not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppHarness.answer(screen, tapLocation(screen.get(), "HP-003"), Activity.RESULT_OK, Steps.scanResult("HP-003"));
        Intent expected = new Intent(RuntimeEnvironment.getApplication(), NewChecklist.class);
        expected.putExtra("scheduleId", "sc-spot");
        expected.putExtra("locationcode", "HP-003");
        expected.putExtra("reportTypeId", "rt-patrol");
        expected.putExtra("deptId", "dept-sec");
        expected.putExtra("locationChecklist", "yes");
        expected.putExtra("scheduletype", "1");
        expected.putExtra("reOpen", "false");
        expected.putExtra("schedulename", "Spot Patrol");
        expected.putExtra("reportname", "Security Patrol");
        expected.putExtra("scheduledOn", "");
        expected.putExtra("locationid", "loc-carpark");
        Intent next = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), next.getComponent().getClassName());
        Steps.assertSameExtras(expected, next);
    }

    /** Taps the row of a location code and returns the scanner it starts. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult tapLocation(Activity screen, String code) {
        ListView list = screen.findViewById(R.id.lvlocations);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((locationsmodel) list.getAdapter().getItem(i)).getLoccode())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return AppHarness.startedForResult(screen);
            }
        }
        throw new AssertionError("no row for " + code);
    }
}
