package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A shift set up for another site offers to switch to that site, and switching loads it. */
@RunWith(RobolectricTestRunner.class)
public class SiteSwitchTest {

    @Test
    public void shiftOfAnotherSiteOffersToSwitchToIt() throws Exception {
        Activity overview = AppHarness.signIn("7700900101", "1111");
        AppHarness.siteRow(overview, "site-river").findViewById(R.id.layoutentersite).performClick();
        Activity dashboard = AppHarness.launch(AppHarness.next(10000));
        assertEquals("site-river", Global.loginPref.getString("Site", ""));

        // The shift settings of this user are Harbour Point's.
        View shift = dashboard.findViewById(R.id.fab_shift);
        shift.performClick();
        AppHarness.pump(200);
        String asked = Steps.dialogText();
        assertTrue(asked, asked.contains(dashboard.getString(R.string.shiftbelongsto) + " Harbour Point Office"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && !Global.loginPref.getString("sitename", "").equals("Harbour Point Office"); i++) {
            AppHarness.pump(100);
        }
        assertEquals("site-harbour", Global.loginPref.getString("Site", ""));
        assertEquals("Harbour Point Office", Global.loginPref.getString("sitename", ""));
    }
}
