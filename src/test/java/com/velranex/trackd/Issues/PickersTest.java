package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** SelectLocation (search, recent, QR scan, NFC) and SelectDepartment. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** Opens SelectLocation as the dashboard's issue button does. */
    private static Activity picker(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.fab_issue).performClick();
        return Steps.next();
    }

    /** Returns what the scanner read to the screen that asked for a scan. */
    private static void scanned(Activity screen, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        AppHarness.nextStarted();
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
    }

    @Test
    public void locationIsFoundBySearchAndPutFirstNextTime() throws Exception {
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity picker = picker(dashboard);
        ListView list = picker.findViewById(R.id.locationnamelist);
        assertEquals(3, list.getCount());
        ((EditText) picker.findViewById(R.id.locautocomplete)).setText("car");
        AppHarness.pump(200);
        assertEquals(1, list.getCount());
        Steps.tap(list, 0);
        Intent newIssue = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), newIssue.getComponent().getClassName());
        assertEquals("loc-carpark", newIssue.getStringExtra("locId"));
        assertEquals("Car Park Level 1", newIssue.getStringExtra("locName"));

        Activity again = picker(dashboard);
        assertTrue(Steps.rows(again.findViewById(R.id.locationnamelist)).startsWith("Car Park Level 1"));
    }

    @Test
    public void scannedAndTappedCodesOpenTheIssueOrTheLocationAndBadCodesAreRefused() throws Exception {
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity picker = picker(dashboard);

        picker.findViewById(R.id.scanqrcode).performClick();
        scanned(picker, "HP-002");
        Intent next = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), next.getComponent().getClassName());
        assertEquals("loc-plant", next.getStringExtra("locId"));

        picker.findViewById(R.id.scanqrcode).performClick();
        scanned(picker, "ZZ-999");
        assertEquals("Unable to find the scanned location", Steps.toast());
        picker.findViewById(R.id.scanqrcode).performClick();
        scanned(picker, "HP-004");
        assertEquals("No Location found", Steps.toast());
        assertNull(AppHarness.nextStarted());

        // An NFC tag (its text record holds the code, base64 as the tags are written).
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "SFAtMDAz"));
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag});
        ((SelectLocation) picker).onNewIntent(nfc);
        assertEquals("loc-carpark", AppHarness.nextStarted().getStringExtra("locId"));

    }

    @Test
    public void departmentPickerOffersDepartmentsWithPeopleAndAComplianceOneAsksForADate() throws Exception {
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity newIssue = RaiseIssueTest.newIssueFromDashboard(dashboard, "Main Entrance");
        assertEquals(View.VISIBLE, newIssue.findViewById(R.id.layoutdayandhour).getVisibility());
        newIssue.findViewById(R.id.layoutDepartment).performClick();
        Steps.forResult(newIssue, picker -> {
            String rows = Steps.rows(picker.findViewById(R.id.lvDepartment));
            assertTrue(rows, rows.contains("Facilities") && rows.contains("Security") && rows.contains("Health & Safety"));
            Steps.tap((ListView) picker.findViewById(R.id.lvDepartment), "Health & Safety");
            assertTrue(picker.isFinishing());
        });
        assertEquals("Health & Safety", ((TextView) newIssue.findViewById(R.id.department)).getText().toString());
        assertEquals(View.GONE, newIssue.findViewById(R.id.layoutdayandhour).getVisibility());
        assertEquals(View.VISIBLE, newIssue.findViewById(R.id.datelayout).getVisibility());
    }
}
