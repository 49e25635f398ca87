package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AdhocLocations;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Support.Utills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Submitting any checklist available now (AllSchedulestoSubmit, the dashboard's button). */
@RunWith(RobolectricTestRunner.class)
public class AllSchedulesToSubmitTest {

    @Test
    public void submitOpensTheSlotsLocationsOrTheAdhocChecklist() throws Exception {
        AllSchedulestoSubmit screen = openFromDashboard();
        tapSubmit(screen, "slot-walk-2");
        Intent next = AppHarness.nextStarted();
        assertEquals(ScheduleLocations.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("showsubmit"));
        assertEquals("slot-walk-2", Utills.slotWithLocations.getSlotid());

        tapSubmit(screen, "sc-incident");
        next = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), next.getComponent().getClassName());
        Steps.assertSameExtras(incidentReport(), next);

        tapSubmit(screen, "sc-spot");
        next = AppHarness.nextStarted();
        assertEquals(AdhocLocations.class.getName(), next.getComponent().getClassName());
        assertEquals("sc-spot", next.getStringExtra("scheduleId"));
        assertEquals("rt-patrol", next.getStringExtra("reportTypeId"));
        assertEquals("true", next.getStringExtra("recordlocation"));
    }

    @Test
    public void expiredEarlyAndUnpermittedSlotsDoNotOpenAChecklist() throws Exception {
        AllSchedulestoSubmit screen = openFromDashboard();
        // The next slot has begun: the locations open marked as expired.
        tapSubmit(screen, "slot-walk-1");
        assertEquals("false", AppHarness.nextStarted().getStringExtra("showsubmit"));
        // Not due yet: the time left is shown instead.
        tapSubmit(screen, "slot-walk-3");
        assertNull(AppHarness.nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("mins left"));
        // Location is recorded but not allowed: the user is asked, and told when refusing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        tapSubmit(screen, "slot-walk-2");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppHarness.nextStarted().getAction());
        assertNull(AppHarness.nextStarted());
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(78, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permissions to submit your checklist.", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------- steps

    /** Signs in as a field user and taps the dashboard's submit-a-checklist button. */
    public static AllSchedulestoSubmit openFromDashboard() throws Exception {
        Activity dashboard = AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(300);
        while (AppHarness.nextStarted() != null) {
            // Screens the dashboard itself started while loading are not part of this job.
        }
        dashboard.findViewById(R.id.fab_checklist).performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(AllSchedulestoSubmit.class.getName(), next.getComponent().getClassName());
        return AppHarness.<AllSchedulestoSubmit>open(next).get();
    }

    /** Taps the submit (timer) button of the row whose slot or schedule id is given. */
    public static void tapSubmit(AllSchedulestoSubmit screen, String slotOrScheduleId) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lvalldschedules);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            slotmodel slot = (slotmodel) adapter.getItem(i);
            if (slotOrScheduleId.equals(slot.getSlotid()) || slotOrScheduleId.equals(slot.getScheduleid())) {
                View row = adapter.getView(i, null, list);
                row.findViewById(R.id.tv_timer).performClick();
                AppHarness.pump(200);
                return;
            }
        }
        throw new AssertionError("no row for " + slotOrScheduleId);
    }

    /** The extras AllSchedulestoSubmit puts for the ad hoc Incident Report (no location, no drafts). */
    static Intent incidentReport() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewChecklist.class);
        i.putExtra("locationcode", (String) null);
        i.putExtra("scheduleId", "sc-incident");
        i.putExtra("reportTypeId", "rt-incident");
        i.putExtra("deptId", "dept-hs");
        i.putExtra("scheduletype", "1");
        i.putExtra("reOpen", "false");
        i.putExtra("schedulename", "Incident Report");
        i.putExtra("reportname", "Incident Report");
        i.putExtra("scheduledOn", "");
        return i;
    }
}
