package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;

import com.velranex.trackd.Activities.ForgotPin;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.server.Routes;
import com.velranex.trackd.R;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Forgot PIN sends a new PIN and returns to the login screen of the number or e-mail given. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {

    private static final String CHLOE = "7700900103";
    private static final String DEV = "dev.sharma@example.com";

    @Test
    public void newPinArrivesAndSignsTheUserIn() throws Exception {
        StandInServer server = AppHarness.start();
        try {
            Activity login = Steps.open(PinPhoneLogin.class);
            login.findViewById(R.id.forgotpin).performClick();
            Intent toForgot = AppHarness.nextStarted();
            assertEquals(ForgotPin.class.getName(), toForgot.getComponent().getClassName());
            Activity forgot = AppHarness.launch(toForgot);
            Steps.type(forgot, R.id.etMob, CHLOE);
            int mails = server.sentMail().size();
            forgot.findViewById(R.id.btnSubmit).performClick();
            AppHarness.pump(2000);
            assertTrue(Steps.dialogText(), Steps.dialogText().contains(forgot.getString(R.string.withyournewpin)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent back = AppHarness.next(1000);
            assertEquals(PinPhoneLogin.class.getName(), back.getComponent().getClassName());
            assertEquals(CHLOE, back.getStringExtra("mobileFromForgotPin"));

            List<JSONObject> sent = server.sentMail();
            assertEquals(mails + 1, sent.size());
            String pin = sent.get(sent.size() - 1).getString("text").substring(0, 4);
            Activity again = AppHarness.launch(back);
            assertEquals(CHLOE, ((EditText) again.findViewById(R.id.etMob)).getText().toString());
            // The new PIN arrives by SMS too: the screen fills it in.
            sms(sent.get(sent.size() - 1).getString("text"));
            assertEquals(pin, ((EditText) again.findViewById(R.id.etpin)).getText().toString());
            Steps.type(again, R.id.etpin, pin);
            again.findViewById(R.id.btnSubmit).performClick();
            assertEquals(NewDashboard.class.getName(), AppHarness.next(10000).getComponent().getClassName());
        } finally {
            // Other tests sign in with the seed PIN.
            AppHarness.post(Routes.LINKS.get("ChangePinLink"), new JSONObject().put("apiKey", server.loginKey(CHLOE)).put("changePin", "3333"));
        }
    }

    @Test
    public void emptyFormAndUnknownUserAreRefusedAndAnEmailLeadsToTheEmailLogin() throws Exception {
        StandInServer server = AppHarness.start();
        Activity forgot = Steps.open(ForgotPin.class);
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals(forgot.getString(R.string.enteremailphone), ShadowToast.getTextOfLatestToast());

        Steps.type(forgot, R.id.etemail, "nobody@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        AppHarness.pump(2000);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(forgot.getString(R.string.usernotfound)));
        assertNull(AppHarness.nextStarted());

        try {
            Steps.type(forgot, R.id.etemail, DEV);
            forgot.findViewById(R.id.btnSubmit).performClick();
            AppHarness.pump(2000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent back = AppHarness.next(1000);
            assertEquals(PinEmailLogin.class.getName(), back.getComponent().getClassName());
            assertEquals(DEV, back.getStringExtra("emailFromForgotPin"));
        } finally {
            AppHarness.post(Routes.LINKS.get("ChangePinLink"), new JSONObject().put("apiKey", server.loginKey(DEV)).put("changePin", "4444"));
        }
    }

    /** Delivers an SMS with this text, as the phone's radio does (one UCS-2 part). */
    private static void sms(String text) throws InterruptedException {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender "1234", PID 0, UCS-2, time stamp 2024-01-01 00:00:00
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00});
        pdu.write(body.length);
        pdu.writeBytes(body);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        AppHarness.pump(100);
    }
}
