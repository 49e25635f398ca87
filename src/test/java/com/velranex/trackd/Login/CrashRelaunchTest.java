package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklListAttachActivity;
import com.velranex.trackd.Support.LoggingExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/**
 * J-12: the crash handler a checklist attachment screen installs hands RESULT_OK back and ends
 * the process. The process end is stopped here (a security manager refuses System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRelaunchTest {

    @Test
    @SuppressWarnings("removal")
    public void crashOnTheAttachmentScreenReturnsOkAndEndsTheProcess() throws Exception {
        AppHarness.start();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The extras Global.startAttachScreen puts for a field's attachment button.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChecklListAttachActivity.class)
                .putExtra("fieldid", "f-notes").putExtra("reporttypeid", "rt-walk").putExtra("position", 1)
                .putExtra("totalcount", 1).putExtra("defaultvalue", "").putExtra("type", "text")
                .putExtra("label", "Notes").putExtra("loccode", "HP-001").putExtra("slotId", "slot-walk-1");
        Activity attach = AppHarness.launch(open);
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
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
    }
}
