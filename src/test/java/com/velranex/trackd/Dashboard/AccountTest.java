package com.velranex.trackd.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.ResetPin;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Menu.OldMainMenu;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Change PIN, reset PIN and logout (with the unsynced-data warning). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "7700900105";

    @Test
    public void changePinChecksTheFieldsAndTheNewPinSignsIn() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        home.findViewById(R.id.id_container_menu).findViewById(R.id.laypin).performClick();
        Activity pin = AppHarness.launch(AppHarness.next(500));
        assertEquals(ChangePin.class, pin.getClass());
        try {
            String[][] tries = {
                {"", "", "", pin.getString(R.string.pleaseentercurrentpin)},
                {"5555", "", "", pin.getString(R.string.pleaseenteryournewpin)},
                {"5555", "6789", "", pin.getString(R.string.pleaseconfirmyourpin)},
                {"5555", "6789", "6780", pin.getString(R.string.newpinandcurrentpindonotmatch)},
            };
            int from = server.requestLog.size();
            for (String[] t : tries) {
                type(pin, t[0], t[1], t[2]);
                assertEquals(t[3], Dash.toast());
            }
            assertFalse(Dash.requestsSince(server, from).contains("pin/change"));

            // A wrong current PIN: the server's answer is shown.
            type(pin, "1234", "6789", "6789");
            Dash.waitFor("the server's answer", 10000, () -> Dash.dialogText().contains("Invalid PIN"));
            ShadowDialog.getLatestDialog().dismiss();

            type(pin, "5555", "6789", "6789");
            Dash.waitFor("the confirmation", 10000, () -> Dash.dialogText().contains(pin.getString(R.string.yourpinhasbeenchanged)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent login = AppHarness.next(500);
            assertEquals(PinPhoneLogin.class.getName(), Dash.screen(login));
            assertTrue(pin.isFinishing());

            // The server keeps the new PIN: it signs in.
            Dash.signOut();
            assertEquals(NewDashboard.class, AppHarness.signIn(PHONE, "6789").getClass());
        } finally {
            restorePin(server);
        }
    }

    @Test
    public void resetPinChecksThePinsAndSavesTheNewOne() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboardTest.home();
        Activity reset = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), ResetPin.class));
        EditText first = reset.findViewById(R.id.etpin);
        EditText second = reset.findViewById(R.id.etconfpin);
        try {
            save(reset, "", "");
            assertTrue(marked(first));
            save(reset, "4321", "");
            assertTrue(marked(second));
            save(reset, "432", "432");
            assertEquals("Enter 4 digit pin", Dash.toast());
            save(reset, "4321", "4322");
            assertEquals("Confirm PIN and PIN not same", Dash.toast());

            // Offline, nothing is sent.
            ConnectivityManager cm = (ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            int from = server.requestLog.size();
            save(reset, "4321", "4321");
            shadowOf(cm).setActiveNetworkInfo(online);
            assertTrue(Dash.dialogText(), Dash.dialogText().contains("No Internet"));
            assertFalse(Dash.requestsSince(server, from).contains("pin/change"));
            ShadowDialog.getLatestDialog().dismiss();

            save(reset, "4321", "4321");
            Intent home = AppHarness.next(10000);
            assertEquals(NewDashboard.class.getName(), Dash.screen(home));
            assertEquals("Pin has been changed Successfully", Dash.toast());
            Dash.signOut();
            assertEquals(NewDashboard.class, AppHarness.signIn(PHONE, "4321").getClass());
        } finally {
            restorePin(server);
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndWipesTheDevice() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        String key = Dash.apiKey();
        assertTrue(Dash.count("select count(*) from sites") > 0);
        int from = server.requestLog.size();
        home.findViewById(R.id.id_container_menu).findViewById(R.id.logoutbtn).performClick();
        Intent login = AppHarness.next(10000);
        assertEquals(PinPhoneLogin.class.getName(), Dash.screen(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Dash.requestsSince(server, from).contains("logout"));
        // The key no longer works on the server, and the device keeps nothing of the session.
        assertEquals(401, Dash.post(server, "newgetReports", new JSONObject().put("apiKey", key)
                .put("siteId", "site-harbour")).getInt("http"));
        assertEquals("no", Dash.apiKey());
        assertEquals(0, Dash.count("select count(*) from sites"));
        assertEquals(0, Dash.count("select count(*) from schedules"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("DEPTFILTER", 0).getAll().isEmpty());
    }

    @Test
    public void theOldMenusLogoutWipesTheDevice() throws Exception {
        AppHarness.signIn(PHONE, "5555");
        AppHarness.drain();
        Activity menu = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), OldMainMenu.class));
        menu.findViewById(R.id.logout).performClick();
        assertEquals(PinPhoneLogin.class.getName(), Dash.screen(AppHarness.next(1000)));
        assertEquals("no", Dash.apiKey());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void logoutWithUnsyncedDataAsksFirst() throws Exception {
        StandInServer server = AppHarness.start();
        NewDashboard home = NewDashboardTest.home();
        // A shift started offline waits in the queue.
        home.findViewById(R.id.fab_shift).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), Dash.screen(scan.intent));
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", "HP-001"));
        assertEquals(1, Dash.count("select count(*) from shiftRecord"));
        AppHarness.drain();

        View logout = home.findViewById(R.id.id_container_menu).findViewById(R.id.logoutbtn);
        int from = server.requestLog.size();
        logout.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("Your offline data is not yet synced"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.pump(300);
        assertNull(AppHarness.nextStarted());
        assertFalse(Dash.requestsSince(server, from).contains("logout"));
        assertFalse("no".equals(Dash.apiKey()));
        assertEquals(1, Dash.count("select count(*) from shiftRecord"));

        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PinPhoneLogin.class.getName(), Dash.screen(AppHarness.next(10000)));
        assertEquals("no", Dash.apiKey());
        assertEquals(0, Dash.count("select count(*) from shiftRecord"));
    }

    @Test
    public void logoutWithAnUnsyncedCheckInAsksFirst() throws Exception {
        NewDashboard home = NewDashboardTest.home();
        // A presence check-in at a scanned location waits in the queue.
        home.findViewById(R.id.fab_scanqrnfc).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        AppHarness.drain();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", "HP-003"));
        Location_Details details = (Location_Details) AppHarness.launch(AppHarness.next(10000));
        AppHarness.pump(1500);
        details.findViewById(R.id.btncheckin).performClick();
        details.onRequestPermissionsResult(78, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5068);
        fix.setLongitude(-0.127);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHarness.pump(500);
        assertEquals(1, Global.trakdDB.getreportDataOffline().size());
        AppHarness.drain();

        home.findViewById(R.id.id_container_menu).findViewById(R.id.logoutbtn).performClick();
        assertTrue(Dash.dialogText(), Dash.dialogText().contains("Your offline data is not yet synced"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.pump(300);
        assertNull(AppHarness.nextStarted());
        assertEquals(1, Global.trakdDB.getreportDataOffline().size());
    }

    /** Types the three PINs of ChangePin and taps its button. */
    private static void type(Activity pin, String current, String fresh, String confirm) throws InterruptedException {
        ((EditText) pin.findViewById(R.id.fieldValue1)).setText(current);
        ((EditText) pin.findViewById(R.id.fieldValue2)).setText(fresh);
        ((EditText) pin.findViewById(R.id.fieldValue3)).setText(confirm);
        pin.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(100);
    }

    /** Types the two PINs of ResetPin and taps its button. */
    private static void save(Activity reset, String pin, String confirm) throws InterruptedException {
        ((EditText) reset.findViewById(R.id.etpin)).setText(pin);
        ((EditText) reset.findViewById(R.id.etconfpin)).setText(confirm);
        reset.findViewById(R.id.etpin).setBackground(null);
        reset.findViewById(R.id.etconfpin).setBackground(null);
        reset.findViewById(R.id.btnSubmit).performClick();
        AppHarness.pump(100);
    }

    /** Whether a field shows the error background ResetPin puts on a field it refuses. */
    private static boolean marked(View field) {
        return field.getBackground() != null
                && shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.errbg;
    }

    /** Gives the seed user back her seed PIN, as other tests sign in with it. */
    private static void restorePin(StandInServer server) throws Exception {
        Dash.post(server, "ChangePinLink", new JSONObject().put("apiKey", server.loginKey(PHONE)).put("changePin", "5555"));
    }
}
