package com.velranex.trackd.Login;

import static org.junit.Assert.assertTrue;

import com.velranex.trackd.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Signing in reports the user and the event to the analytics stand-ins (they only log). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void signingInReportsTheUserToCrashAndEventAnalytics() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        assertTrue(logged("Crashlytics", "user id: user-elena"));
        assertTrue(logged("Crashlytics", "user name: Elena Rossi"));
        assertTrue(logged("Answers", "LoginDetails"));
        assertTrue(logged("Global", "analytics: LoginSuccess"));
    }

    /** Whether a line with this tag containing this text was logged. */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
