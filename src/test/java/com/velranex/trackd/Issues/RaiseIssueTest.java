package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/** Raising an issue on NewIssue (from the dashboard and from a shared image), its upload and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RaiseIssueTest {

    /** Opens NewIssue the way the dashboard's "issue" button does, at the named location. */
    static Activity newIssueFromDashboard(Activity dashboard, String location) throws Exception {
        dashboard.findViewById(R.id.fab_issue).performClick();
        Activity picker = Steps.next();
        Steps.tap((ListView) picker.findViewById(R.id.locationnamelist), location);
        return Steps.next();
    }

    /** Picks an option of the issue form's drop-down field. */
    static void choose(Activity newIssue, String option) {
        ViewGroup rows = newIssue.findViewById(R.id.rowcontainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View dropDown = rows.getChildAt(i).findViewById(R.id.dropdownlayout);
            if (dropDown != null) {
                dropDown.performClick();
                Steps.tap(Steps.dialogList(), option);
                return;
            }
        }
        throw new AssertionError("no drop-down field");
    }

    /** Chooses a department through SelectDepartment, as the department row does. */
    static void department(Activity newIssue, String name) throws Exception {
        newIssue.findViewById(R.id.layoutDepartment).performClick();
        Steps.forResult(newIssue, picker -> Steps.tap((ListView) picker.findViewById(R.id.lvDepartment), name));
    }

    /** The issues a list endpoint gives another user (asked of the stand-in server directly). */
    static JSONArray serverList(String phone, String path, String siteId) throws Exception {
        JSONObject body = new JSONObject().put("apiKey", AppHarness.start().loginKey(phone)).put("siteId", siteId);
        return AppHarness.post(path, body).optJSONArray("issues");
    }

    @Test
    public void issueRaisedFromTheDashboardIsUploadedAndListedForRaiserAndAssignee() throws Exception {
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity newIssue = newIssueFromDashboard(dashboard, "Plant Room");
        ((EditText) newIssue.findViewById(R.id.issuename)).setText("Handrail loose by the boiler");
        department(newIssue, "Facilities");
        newIssue.findViewById(R.id.layoutLicence).performClick();
        Steps.tap(Steps.dialogList(), "Asha Patel");
        choose(newIssue, "High");
        newIssue.findViewById(R.id.btnsubmit).performClick();

        assertEquals("Issue has been submitted", Steps.toast());
        Intent home = AppHarness.nextStarted();
        assertEquals(NewDashboard.class.getName(), home.getComponent().getClassName());
        assertEquals("yes", home.getStringExtra("processIssueCount"));
        List<HashMap<String, String>> queued = Global.trakdDB.getIssueData();
        assertEquals(1, queued.size());
        assertEquals("loc-plant", queued.get(0).get("locationcode"));
        assertEquals("dept-fac", queued.get(0).get("departmentid"));
        assertEquals("user-asha", queued.get(0).get("licenceid"));

        Steps.sync();
        assertTrue(Global.trakdDB.getIssueData().isEmpty());
        assertTrue(serverList("7700900101", "issues/mine", "site-harbour").toString().contains("Handrail loose by the boiler"));

        // The raiser finds it under "Raised by me" (dashboard -> Issues -> third tab).
        Activity list = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), IssuesListActivity.class));
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppHarness.pump(2000);
        String raised = Steps.rows(IssueListsTest.tab(list, RaisedByMe.class));
        assertTrue(raised, raised.contains("Handrail loose by the boiler"));
    }

    @Test
    public void submitIsRefusedUntilRequiredFieldNameDepartmentAndDueDateAreGiven() throws Exception {
        Activity dashboard = Steps.home("7700900105", "5555");
        Activity newIssue = newIssueFromDashboard(dashboard, "Main Entrance");
        View submit = newIssue.findViewById(R.id.btnsubmit);

        submit.performClick();
        assertEquals("Priority is required", Steps.toast());
        choose(newIssue, "Low");
        submit.performClick();
        assertEquals("Enter Issue name", Steps.toast());
        ((EditText) newIssue.findViewById(R.id.issuename)).setText("Flickering sign");
        submit.performClick();
        assertEquals("Assign a department", Steps.toast());
        // A compliance department wants a fixed date instead of "due in".
        department(newIssue, "Health & Safety");
        submit.performClick();
        assertEquals("Select Issue due date", Steps.toast());
        assertTrue(Global.trakdDB.getIssueData().isEmpty());

        newIssue.findViewById(R.id.tomorrow).performClick();
        submit.performClick();
        assertEquals(1, Global.trakdDB.getIssueData().size());
    }

    @Test
    public void sharedImageBecomesTheIssuePhotoAndIsUploadedWithIt() throws Exception {
        Steps.home("7700900105", "5555");
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "shared-crack.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // The share sheet finds the app's issue screen through the manifest.
        share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        share.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.getComponentName());
        Activity newIssue = AppHarness.launch(share);

        ((EditText) newIssue.findViewById(R.id.issuename)).setText("Crack in the wall");
        department(newIssue, "Security");
        choose(newIssue, "Medium");
        newIssue.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Enter Issue location", Steps.toast());
        newIssue.findViewById(R.id.linlay).performClick();
        Steps.forResult(newIssue, picker -> Steps.tap((ListView) picker.findViewById(R.id.locationnamelist), "Car Park Level 1"));
        newIssue.findViewById(R.id.btnsubmit).performClick();

        List<HashMap<String, String>> queued = Global.trakdDB.getIssueData();
        assertEquals(1, queued.size());
        assertEquals("loc-carpark", queued.get(0).get("locationcode"));
        JSONArray answers = new JSONArray(queued.get(0).get("customdata"));
        String photo = answers.getJSONObject(4).getJSONArray("value").getString(0);
        assertEquals("issuePics", answers.getJSONObject(4).getString("_id"));
        assertTrue(photo, photo.startsWith(AppHarness.start().filesUrl() + "img_"));
        assertFalse(Global.trakdDB.getMediaforSYnc().isEmpty());

        Steps.sync();
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        assertTrue(AppHarness.start().requestLog.contains("upload"));
    }

    @Test
    public void withNoSiteChosenTheIssueScreenCloses() throws Exception {
        // Asha works at two sites and has not chosen one yet; a picture from the quote screen.
        Steps.home("7700900101", "1111");
        Activity newIssue = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), NewIssue.class)
                .putExtra("navigate", "front").putExtra("displayLocDetails", "false").putExtra("GalleryImage", "true")
                .putExtra("imagepath", "file:///nowhere/none.jpg"));
        assertEquals("No Site Found", Steps.toast());
        assertTrue(newIssue.isFinishing());
    }
}
