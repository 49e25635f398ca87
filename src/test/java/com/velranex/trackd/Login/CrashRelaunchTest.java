package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklListAttachActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Support.LoggingExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/**
 * The crash handler that a checklist and its attachment screen install: the checklist is
 * relaunched for the same slot, the attachment screen hands RESULT_OK back, and the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRelaunchTest {

    @Test
    public void crashOnTheAttachmentScreenReturnsOkAndEndsTheProcess() throws Exception {
        AppHarness.start();
        // The extras Global.startAttachScreen puts for a field's attachment button.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChecklListAttachActivity.class)
                .putExtra("fieldid", "f-notes").putExtra("reporttypeid", "rt-walk").putExtra("position", 1)
                .putExtra("totalcount", 1).putExtra("defaultvalue", "").putExtra("type", "text")
                .putExtra("label", "Notes").putExtra("loccode", "HP-001").putExtra("slotId", "slot-walk-1");
        Activity attach = AppHarness.launch(open);
        crashEndsTheProcess();
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
    }

    @Test
    public void crashOnAChecklistRelaunchesItForTheSameSlotAndEndsTheProcess() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.drain();
        // The extras ScheduleLocations puts when a Site Walk slot's location is chosen.
        AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), NewChecklist.class)
                .putExtra("scheduleId", "sc-walk").putExtra("slotId", "slot-walk-2").putExtra("reportTypeId", "rt-walk")
                .putExtra("deptId", "dept-fac").putExtra("locationcode", "HP-001").putExtra("locationid", "loc-entrance")
                .putExtra("locationChecklist", "yes").putExtra("scheduledOn", "anytime"));
        AppHarness.drain();
        crashEndsTheProcess();
        Intent relaunch = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("sc-walk", relaunch.getStringExtra("scheduleId"));
        assertEquals("slot-walk-2", relaunch.getStringExtra("slotId"));
        assertEquals("rt-walk", relaunch.getStringExtra("reportTypeId"));
        assertEquals("dept-fac", relaunch.getStringExtra("deptId"));
        assertEquals("HP-001", relaunch.getStringExtra("locationcode"));
        assertEquals("yes", relaunch.getStringExtra("locationChecklist"));
        assertEquals("true", relaunch.getStringExtra("fromException"));
    }

    /**
     * Checks that the screen installed the app's crash handler and that an uncaught exception
     * through it ends the process (stopped here: a security manager refuses System.exit).
     */
    @SuppressWarnings("removal")
    private static void crashEndsTheProcess() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager manager = System.getSecurityManager();
        try {
            assertTrue(String.valueOf(handler), handler instanceof LoggingExceptionHandler);
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
                fail("the handler did not end the process");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
        } finally {
            System.setSecurityManager(manager);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
