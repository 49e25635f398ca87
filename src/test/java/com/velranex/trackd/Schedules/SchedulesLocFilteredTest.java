package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The slots of one location (SchedulesLocFiltered, the "Submit" of Location_Details) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesLocFilteredTest {

    /** Opens the screen as Location_Details' "Submit" button does, for the main entrance. */
    static Activity entrance() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SchedulesLocFiltered.class)
                .putExtra("Locid", "loc-entrance").putExtra("Loccode", "HP-001"));
    }

    /** Taps the timer label of a row and returns the screen asked for. */
    static Intent tapTimer(ListView list, int i) throws Exception {
        list.getAdapter().getView(i, null, list).findViewById(R.id.tv_timer).performClick();
        AppHarness.pump(200);
        return AppHarness.nextStarted();
    }

    /** The index of the first row whose slot matches, or -1. */
    static int row(ListView list, Screens.Pick pick) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pick.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    static String timer(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_timer)).getText().toString();
    }

    @Test
    public void anytimeSlotOfTheLocationOpensItsChecklist() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity screen = entrance();
        ListView list = screen.findViewById(R.id.lvfilteredschedules);

        int anytime = row(list, s -> ((slotmodel) s).getSlotid().equals("slot-pat-any"));
        assertEquals("Submit Checklist", timer(list, anytime));
        Intent checklist = tapTimer(list, anytime);
        if (checklist == null) {
            // The server is shared: when the slot was reported today, the app asks first.
            assertTrue(Screens.dialogText().contains("already been submitted"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.pump(100);
            checklist = AppHarness.nextStarted();
        }
        assertEquals(NewChecklist.class.getName(), checklist.getComponent().getClassName());
        assertEquals("sc-patrol", checklist.getStringExtra("scheduleId"));
        assertEquals("slot-pat-any", checklist.getStringExtra("slotId"));
        assertEquals("HP-001", checklist.getStringExtra("locationcode"));
        assertEquals("loc-entrance", checklist.getStringExtra("locationid"));
        assertEquals("", checklist.getStringExtra("scheduledOn"));
    }

    @Test
    public void expiredUpcomingSubmittedAndUnlocatedSlotsAreHeldBack() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity screen = entrance();
        ListView list = screen.findViewById(R.id.lvfilteredschedules);

        // The first walk slot is over once the second one has begun.
        int expired = row(list, s -> ((slotmodel) s).getSlotid().equals("slot-walk-1"));
        assertNull(tapTimer(list, expired));
        assertEquals("This Checklist has expired", ShadowToast.getTextOfLatestToast());

        // A slot still to come shows the time left and, tapped, when it is due.
        int later = row(list, s -> ((slotmodel) s).getSlotid().equals("slot-walk-4"));
        assertTrue(timer(list, later), timer(list, later).endsWith("mins left"));
        assertNull(tapTimer(list, later));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("This checklist is scheduled at"));

        // The patrol slot that Elena already reported asks before a second report.
        int done = row(list, s -> ((slotmodel) s).getSlotid().equals("slot-pat-1"));
        assertNull(tapTimer(list, done));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.dialogText().contains("This Checklist has already been submitted"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.pump(100);
        Intent again = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), again.getComponent().getClassName());
        assertEquals("slot-pat-1", again.getStringExtra("slotId"));

        // A schedule that records the location needs the location permission: it is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent asked = tapTimer(list, row(list, s -> ((slotmodel) s).getSlotid().equals("slot-pat-any")));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(78, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permissions to submit your checklist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerHasNoSlotsToSubmit() throws Exception {
        AppHarness.signIn("7700900103", "3333");
        Activity screen = entrance();

        assertNull(((ListView) screen.findViewById(R.id.lvfilteredschedules)).getAdapter());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tverror).getVisibility());
        assertEquals("No Schedules found", ((TextView) screen.findViewById(R.id.tverror)).getText().toString());
        // Nothing is loading: the spinner is gone.
        assertEquals(0f, screen.findViewById(R.id.progressBar2).getAlpha(), 0f);
    }
}
