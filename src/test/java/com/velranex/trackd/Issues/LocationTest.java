package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.SchedulesLocFiltered;
import com.velranex.trackd.Support.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;

/** Location_Details and its history, FilteredLocationIssues and the presence check-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** Scans a location tag from the dashboard's scan button and opens what it leads to. */
    static Activity scanFromDashboard(Activity dashboard, String code) throws Exception {
        dashboard.findViewById(R.id.fab_scanqrnfc).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        AppHarness.drain();
        shadowOf(dashboard).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
        Activity details = Steps.next();
        AppHarness.pump(1500);
        return details;
    }

    @Test
    public void scannedLocationShowsItsDetailsAndIssueHistoryAndLeadsOn() throws Exception {
        String id = Steps.raiseOnServer("7700900104", "Boiler pressure low", "dept-fac", "HP-002", "user-asha", "");
        Activity details = scanFromDashboard(Steps.home("7700900105", "5555"), "HP-002");
        assertTrue(details instanceof Location_Details);
        String shown = Steps.texts(details);
        assertTrue(shown, shown.contains("Plant Room") && shown.contains("HP-002"));

        details.findViewById(R.id.filterlay).performClick();
        Dialog filter = Steps.dialog();
        ((RadioButton) filter.findViewById(R.id.radioButtonissues)).setChecked(true);
        filter.findViewById(R.id.btnsubmit).performClick();
        AppHarness.pump(1500);
        ListView history = details.findViewById(R.id.lv);
        assertTrue(Steps.rows(history), Steps.rows(history).contains("Boiler pressure low"));
        // A row opens the issue.
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) history.getAdapter().getView(i, null, history);
            if (AppHarness.texts(row).contains("Boiler pressure low")) {
                row.findViewById(i).performClick();
            }
        }
        assertEquals(id, AppHarness.nextStarted().getStringExtra("issueId"));

        details.findViewById(R.id.btnsubmit).performClick();
        Intent checklists = AppHarness.nextStarted();
        assertEquals(SchedulesLocFiltered.class.getName(), checklists.getComponent().getClassName());
        assertEquals("HP-002", checklists.getStringExtra("Loccode"));
        details.findViewById(R.id.btnraiseissue).performClick();
        Intent raise = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), raise.getComponent().getClassName());
        assertEquals("loc-plant", raise.getStringExtra("locId"));
    }

    @Test
    public void openIssuesOfALocationAreListedAndOpen() throws Exception {
        String id = Steps.raiseOnServer("7700900104", "Car park barrier stuck", "dept-sec", "HP-003", "user-elena", "");
        Steps.raiseOnServer("7700900104", "Entrance mat curled", "dept-sec", "HP-001", "user-elena", "");
        Activity details = scanFromDashboard(Steps.home("7700900105", "5555"), "HP-003");
        details.findViewById(R.id.btnviewopen).performClick();
        Activity open = Steps.next();
        AppHarness.pump(1500);
        ViewGroup rows = open.findViewById(R.id.rowcontainer);
        String shown = AppHarness.texts(rows);
        assertTrue(shown, shown.contains("Car park barrier stuck"));
        assertFalse(shown.contains("Entrance mat curled"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHarness.texts(rows.getChildAt(i)).contains("Car park barrier stuck")) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent conversation = AppHarness.nextStarted();
        assertEquals(IssueConversation.class.getName(), conversation.getComponent().getClassName());
        assertEquals(id, conversation.getStringExtra("issueId"));
    }

    @Test
    public void checkInMarksPresenceWithTheGpsFixAndIsUploaded() throws Exception {
        Activity details = scanFromDashboard(Steps.home("7700900105", "5555"), "HP-003");
        details.findViewById(R.id.btncheckin).performClick();
        // The person allows the location permission, and the GPS finds the device.
        ((Location_Details) details).onRequestPermissionsResult(78,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5068);
        fix.setLongitude(-0.127);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        AppHarness.pump(500);

        assertTrue(Steps.texts(details) + AppHarness.texts(Steps.dialog().getWindow().getDecorView()),
                AppHarness.texts(Steps.dialog().getWindow().getDecorView()).contains("Presence in Car Park Level 1 marked"));
        List<HashMap<String, String>> queued = Global.trakdDB.getreportDataOffline();
        assertEquals(1, queued.size());
        assertEquals("HP-003", queued.get(0).get("locationcode"));
        assertEquals("51.5068", queued.get(0).get("reportlat"));

        Steps.sync();
        assertTrue(Global.trakdDB.getreportDataOffline().isEmpty());
        JSONObject beats = AppHarness.post("beats", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900105"))
                .put("siteId", "site-harbour").put("locationCode", "HP-003"));
        assertTrue(beats.toString(), beats.getJSONArray("beats").length() > 0);
    }

    @Test
    public void checkInIsRefusedWhereBeatPatrolIsOff() throws Exception {
        // Farid works at Riverside Depot, which has beat patrol switched off.
        Activity details = scanFromDashboard(Steps.home("7700900106", "6666"), "RD-001");
        details.findViewById(R.id.btncheckin).performClick();
        ((Location_Details) details).onRequestPermissionsResult(78,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(AppHarness.texts(Steps.dialog().getWindow().getDecorView()).contains("Beat is disabled"));
        assertTrue(Global.trakdDB.getreportDataOffline().isEmpty());
    }
}
