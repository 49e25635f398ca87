package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velranex.trackd.Activities.Dashboard;
import com.velranex.trackd.Activities.LicenceLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Licence registration (reached through Forgot PIN). The stand-in server refuses every
 * licence and the screen shows the refusal; the old Dashboard behind it opens from a session.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceLoginTest {

    @Test
    public void licenceRegistrationIsRefusedAndTheRefusalShown() throws Exception {
        StandInServer server = AppHarness.start();
        Activity login = Steps.open(PinPhoneLogin.class);
        login.findViewById(R.id.forgotpin).performClick();
        Activity forgot = AppHarness.launch(AppHarness.nextStarted());
        forgot.findViewById(R.id.loginlicense).performClick();
        Intent toLicence = AppHarness.nextStarted();
        assertEquals(LicenceLogin.class.getName(), toLicence.getComponent().getClassName());
        Activity licence = AppHarness.launch(toLicence);
        Steps.type(licence, R.id.etlicense, "AB-12 cd");
        Steps.type(licence, R.id.etusn, "Elena Rossi");
        Steps.type(licence, R.id.etMob, "7700900105");
        int from = server.requestLog.size();
        licence.findViewById(R.id.btnSubmit).performClick();
        assertNull(AppHarness.next(3000));
        assertTrue(Steps.requestsSince(server, from).contains("register"));
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Licence registration is not available"));
        assertEquals("no", new Global(licence).getApikey());
    }

    @Test
    public void blankFieldsAreMarkedAndASessionGoesToTheOldDashboard() throws Exception {
        StandInServer server = AppHarness.start();
        Activity licence = Steps.open(LicenceLogin.class);
        int from = server.requestLog.size();
        licence.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Steps.marked(licence.findViewById(R.id.etlicense)));
        Steps.type(licence, R.id.etlicense, "AB12");
        licence.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Steps.marked(licence.findViewById(R.id.etusn)));
        Steps.type(licence, R.id.etusn, "Elena Rossi");
        licence.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Steps.marked(licence.findViewById(R.id.etMob)));
        AppHarness.pump(300);
        assertFalse(Steps.requestsSince(server, from).contains("register"));

        AppHarness.signIn("7700900105", "5555");
        AppHarness.drain();
        Activity again = Steps.open(LicenceLogin.class);
        Intent dashboard = AppHarness.nextStarted();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("yes", dashboard.getStringExtra("showView"));
        assertTrue(again.isFinishing());
    }
}
