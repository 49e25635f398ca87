package com.velranex.trackd.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A checklist field's attachments (ChecklListAttachActivity) and raising an issue from a field. */
@RunWith(RobolectricTestRunner.class)
public class FieldAttachmentsTest {

    @Test
    public void attachmentScreenKeepsTheAnswerACommentAndThreePhotosForTheField() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        ActivityController<NewChecklist> checklist =
                AppHarness.open(NewChecklistTest.siteWalk("slot-walk-2", "HP-001", "loc-entrance"));
        NewChecklistTest.row(checklist.get(), NewChecklistTest.EXITS).findViewById(R.id.attachlayout).performClick();
        ShadowActivity.IntentForResult opened = AppHarness.startedForResult(checklist.get());
        assertEquals(ChecklListAttachActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("f-exits", opened.intent.getStringExtra("fieldid"));
        assertEquals(Global.CAPTURE_ATTACHACTIVITY, opened.requestCode);

        ActivityController<ChecklListAttachActivity> screen = AppHarness.open(opened.intent);
        ChecklListAttachActivity attach = screen.get();
        ViewGroup rows = attach.findViewById(R.id.rowcontainer);
        // The field itself, answerable here, then the comment and the photos.
        AppHarness.withText(rows.getChildAt(0), "No").performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.fieldValue)).setText("Exit 2 blocked");
        // The photo slots (ids 100, 200, 300) open one after the other.
        int[] photos = {R.id.photo1, R.id.photo2, R.id.photo3};
        for (int n = 0; n < 3; n++) {
            View slot = attach.findViewById(100 * (n + 1));
            assertEquals(View.VISIBLE, slot.getVisibility());
            slot.findViewById(photos[n]).performClick();
            AppHarness.answer(screen, AppHarness.startedForResult(attach), Activity.RESULT_OK, AppHarness.cameraResult());
        }
        assertEquals("Maximum number of images reached", ShadowToast.getTextOfLatestToast());
        attach.findViewById(R.id.btnsave).performClick();
        assertTrue(attach.isFinishing());
        AppHarness.answer(checklist, opened, Activity.RESULT_OK, new Intent());

        SharedPreferences draft = RuntimeEnvironment.getApplication()
                .getSharedPreferences("rt-walk" + "HP-001" + "slot-walk-2", 0);
        assertEquals("Exit 2 blocked", draft.getString("f-exitsattComment", null));
        for (int n = 1; n <= 3; n++) {
            assertTrue(new File(draft.getString("f-exitsattpath" + n, "none")).isFile());
        }
        // The answer given on the attachment screen shows on the checklist.
        RadioButton no = (RadioButton) AppHarness.withText(NewChecklistTest.row(checklist.get(), NewChecklistTest.EXITS), "No");
        assertTrue(no.isChecked());
    }

    @Test
    public void anIssueRaisedFromAFieldCarriesTheFieldAndAsksForALocationWhenThereIsNone() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        ActivityController<NewChecklist> checklist =
                AppHarness.open(NewChecklistTest.siteWalk("slot-walk-2", "HP-001", "loc-entrance"));
        NewChecklistTest.row(checklist.get(), NewChecklistTest.EXITS).findViewById(R.id.attachlayout).performClick();
        ActivityController<ChecklListAttachActivity> screen = AppHarness.open(AppHarness.startedForResult(checklist.get()).intent);
        screen.get().findViewById(R.id.raiseaissue).performClick();
        Intent issue = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), issue.getComponent().getClassName());
        assertEquals("loc-entrance", issue.getStringExtra("locId"));
        assertEquals("Main Entrance", issue.getStringExtra("locName"));
        assertEquals("HP-001", issue.getStringExtra("locCode"));
        assertTrue(Global.RaiseIssueFromAttachment);
        assertEquals("rt-walk", Global.reporttypeissueid);
        assertEquals("f-exits", Global.reportfieldid);
        assertEquals("slot-walk-2", Global.reportslotid);
        assertEquals("HP-001", Global.reportloccode);

        // The field row's own "Raise an Issue" goes the same way.
        NewChecklistTest.row(checklist.get(), NewChecklistTest.OBSERVER).findViewById(R.id.textraiseissue).performClick();
        issue = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), issue.getComponent().getClassName());
        assertEquals("f-observer", Global.reportfieldid);

        // An ad hoc checklist without a location: the location is chosen first.
        ActivityController<NewChecklist> adhoc = AppHarness.open(AllSchedulesToSubmitTest.incidentReport());
        adhoc.get().findViewById(0).findViewById(R.id.attachlayout).performClick();
        ActivityController<ChecklListAttachActivity> noLocation = AppHarness.open(AppHarness.startedForResult(adhoc.get()).intent);
        noLocation.get().findViewById(R.id.raiseaissue).performClick();
        Intent select = AppHarness.nextStarted();
        assertEquals(SelectLocation.class.getName(), select.getComponent().getClassName());
        assertEquals("front", select.getStringExtra("navigate"));
        assertEquals("n-what", Global.reportfieldid);
        assertEquals(null, Global.reportloccode);
    }
}
