package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velranex.trackd.Activities.LicenceLogin;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** PIN login by phone (CountryPicker dial code, links, LoginLink, settings, site routing, checks). */
@RunWith(RobolectricTestRunner.class)
public class PinPhoneLoginTest {

    @Test
    public void fieldUserWithOneSiteSignsInToTheDashboard() throws Exception {
        StandInServer server = AppHarness.start();
        int from = server.requestLog.size();
        Activity next = AppHarness.signIn("7700900105", "5555");
        assertTrue(next.getClass().getName(), next instanceof NewDashboard);
        assertTrue(next.getIntent().getBooleanExtra("loadApi", false));
        List<String> sent = Steps.requestsSince(server, from);
        assertTrue(sent.toString(), sent.indexOf("login") >= 0 && sent.indexOf("settings") > sent.indexOf("login"));
        assertEquals("user-elena", Global.loginPref.getString("userid", ""));
        assertEquals("site-harbour", Global.loginPref.getString("Site", ""));
    }

    @Test
    public void theUsersSitesAndRolesDecideTheNextScreen() throws Exception {
        assertEquals(SiteList.class, AppHarness.signIn("7700900102", "2222").getClass());
        Steps.signOutLocally();
        assertEquals(MultiSiteDashboard.class, AppHarness.signIn("7700900101", "1111").getClass());
        Steps.signOutLocally();
        assertEquals(NewDashboard.class, AppHarness.signIn("7700900103", "3333").getClass());
        // With the key stored, the login screen routes at once, without the form.
        AppHarness.drain();
        Steps.open(PinPhoneLogin.class);
        assertEquals(NewDashboard.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPinOrUnknownNumberShowsTheServersRefusal() throws Exception {
        AppHarness.start();
        Activity login = Steps.open(PinPhoneLogin.class);
        Steps.type(login, R.id.etMob, "7700900105");
        Steps.type(login, R.id.etpin, "0000");
        login.findViewById(R.id.btnSubmit).performClick();
        assertNull(AppHarness.next(3000));
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(login.getString(R.string.invalidpin)));
        assertEquals("no", new Global(login).getApikey());

        Steps.type(login, R.id.etMob, "7700900999");
        login.findViewById(R.id.btnSubmit).performClick();
        assertNull(AppHarness.next(3000));
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(login.getString(R.string.usernotfound)));
    }

    @Test
    public void blankMobileOrPinIsMarkedAndNothingIsSent() throws Exception {
        StandInServer server = AppHarness.start();
        Activity login = Steps.open(PinPhoneLogin.class);
        int from = server.requestLog.size();
        login.findViewById(R.id.btnSubmit).performClick();
        EditText mobile = login.findViewById(R.id.etMob);
        assertTrue(Steps.marked(mobile));
        assertTrue(mobile.hasFocus());

        Steps.type(login, R.id.etMob, "7700900105");
        login.findViewById(R.id.btnSubmit).performClick();
        EditText pin = login.findViewById(R.id.etpin);
        assertFalse(Steps.marked(mobile));
        assertTrue(Steps.marked(pin));
        assertTrue(pin.hasFocus());
        AppHarness.pump(500);
        assertFalse(Steps.requestsSince(server, from).contains("login"));
    }

    @Test
    public void dialCodePickedFromTheCountryListIsSentWithTheNumber() throws Exception {
        AppHarness.start();
        Activity login = Steps.open(PinPhoneLogin.class);
        EditText isd = login.findViewById(R.id.etIsd);
        assertEquals("+1", isd.getText().toString());
        pickCountry(login, "India");
        assertEquals("+91", isd.getText().toString());
        Steps.type(login, R.id.etMob, "7700900105");
        Steps.type(login, R.id.etpin, "5555");
        login.findViewById(R.id.btnSubmit).performClick();
        // The number is Elena's, but not under +91.
        assertNull(AppHarness.next(3000));
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(login.getString(R.string.usernotfound)));

        pickCountry(login, "United States");
        assertEquals("+1", isd.getText().toString());
        login.findViewById(R.id.btnSubmit).performClick();
        Intent next = AppHarness.next(10000);
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void linksPrefillTheFormOrHandOverToTheEmailAndLicenceScreens() throws Exception {
        AppHarness.start();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class);
        // A mobile link carries the number with its country code: the ISD field goes away.
        Activity login = AppHarness.launch(new Intent(link).setData(Uri.parse("https://app.example/login?mobile=%2B17700900105&pin=5555")));
        assertEquals("+17700900105", ((EditText) login.findViewById(R.id.etMob)).getText().toString());
        assertEquals("5555", ((EditText) login.findViewById(R.id.etpin)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.etIsd).getVisibility());
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(NewDashboard.class.getName(), AppHarness.next(10000).getComponent().getClassName());

        Steps.signOutLocally();
        AppHarness.launch(new Intent(link).setData(Uri.parse("https://app.example/login?email=elena.rossi%40example.com&pin=5555")));
        Intent email = AppHarness.nextStarted();
        assertEquals(PinEmailLogin.class.getName(), email.getComponent().getClassName());
        Activity emailLogin = AppHarness.launch(email);
        assertEquals("elena.rossi@example.com", ((EditText) emailLogin.findViewById(R.id.etemail)).getText().toString());
        assertEquals("5555", ((EditText) emailLogin.findViewById(R.id.etpin)).getText().toString());

        AppHarness.launch(new Intent(link).setData(Uri.parse("https://app.example/login?l=AB-12&n=Elena&p=7700900105")));
        Activity licence = AppHarness.launch(AppHarness.nextStarted());
        assertEquals(LicenceLogin.class, licence.getClass());
        assertEquals("AB-12", ((EditText) licence.findViewById(R.id.etlicense)).getText().toString());
        assertEquals("Elena", ((EditText) licence.findViewById(R.id.etusn)).getText().toString());
        assertEquals("7700900105", ((EditText) licence.findViewById(R.id.etMob)).getText().toString());
    }

    /** Taps the dial-code field, searches the picker for a country and taps its row. */
    private static void pickCountry(Activity login, String name) throws Exception {
        login.findViewById(R.id.etIsd).performClick();
        AppHarness.pump(200);
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) login).getSupportFragmentManager()
                .findFragmentByTag("COUNTRY_PICKER");
        ViewGroup root = (ViewGroup) picker.getView();
        ((EditText) root.getChildAt(1)).setText(name);
        ListView list = (ListView) root.getChildAt(2);
        list.performItemClick(null, 0, 0);
        AppHarness.pump(200);
    }
}
