package com.velranex.trackd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velranex.trackd.Activities.NewDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J-03: a field user with one site signs in with phone and PIN and lands on NewDashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void fieldUserWithOneSiteSignsInToTheDashboard() throws Exception {
        Activity next = AppHarness.signIn("7700900105", "5555");
        assertTrue(next.getClass().getName(), next instanceof NewDashboard);
    }
}
