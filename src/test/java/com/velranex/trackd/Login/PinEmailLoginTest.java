package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PIN login by e-mail, reached from the phone login screen, with its e-mail checks. */
@RunWith(RobolectricTestRunner.class)
public class PinEmailLoginTest {

    @Test
    public void fieldUserSignsInWithEmailToTheDashboard() throws Exception {
        AppHarness.start();
        Activity phone = Steps.open(PinPhoneLogin.class);
        phone.findViewById(R.id.loginemail).performClick();
        Intent toEmail = AppHarness.nextStarted();
        assertEquals(PinEmailLogin.class.getName(), toEmail.getComponent().getClassName());
        Activity login = AppHarness.launch(toEmail);
        Steps.type(login, R.id.etemail, "elena.rossi@example.com");
        Steps.type(login, R.id.etpin, "5555");
        login.findViewById(R.id.btnSubmit).performClick();
        Intent next = AppHarness.next(10000);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loadApi", false));
        assertEquals("user-elena", login.getSharedPreferences("LoginPrefs", 0).getString("userid", ""));
    }

    @Test
    public void blankOrMalformedEmailAndBlankPinStopTheLogin() throws Exception {
        StandInServer server = AppHarness.start();
        Activity login = Steps.open(PinEmailLogin.class);
        int from = server.requestLog.size();
        EditText email = login.findViewById(R.id.etemail);
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Steps.marked(email));

        Steps.type(login, R.id.etemail, "elena.rossi");
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(login.getString(R.string.enteremailaddress), ShadowToast.getTextOfLatestToast());

        Steps.type(login, R.id.etemail, "elena.rossi@example.com");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Steps.marked(login.findViewById(R.id.etpin)));
        AppHarness.pump(500);
        assertFalse(Steps.requestsSince(server, from).contains("login"));
    }
}
