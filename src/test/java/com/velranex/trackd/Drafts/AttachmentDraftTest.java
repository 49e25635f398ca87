package com.velranex.trackd.Drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.ChecklistAttachActivityDraft;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The comment and photos of a draft field (ChecklistAttachActivityDraft). */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDraftTest {

    @After
    public void discardTheDraftsSaved() throws Exception {
        Steps.discardCreated();
    }

    @Test
    public void aFieldsCommentAndPhotoGoWithTheSavedDraft() throws Exception {
        JSONObject draft = Steps.ashaSavesADraft("dept-fac", Steps.answer("f-observer", "Observer name", "text", "Asha"));
        AppHarness.signIn(Steps.ELENA, "5555");
        AppHarness.pump(1000);
        // Elena had a slot's plain checklist open before (as a location scan opens it).
        AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), NewChecklist.class).putExtra("scheduleId", "sc-walk")
                .putExtra("slotId", "slot-walk-1").putExtra("locationcode", "HP-001").putExtra("locationid", "loc-entrance")
                .putExtra("reportTypeId", "rt-walk").putExtra("deptId", "dept-fac").putExtra("locationChecklist", "yes")
                .putExtra("schedulename", "Site Walk").putExtra("reportname", "Daily Site Walk").putExtra("scheduledOn", "")
                .putExtra("isTwelveAM", "false")).pause().stop().destroy();
        AppHarness.drain();
        ActivityController<NewChecklistDraft> screen = AppHarness.open(Steps.editorFor(draft.getString("reportRefId")));
        AppHarness.waitFor("the draft's fields", () -> screen.get().findViewById(NewChecklistDraftTest.ASSET) != null);
        NewChecklistDraft editor = screen.get();
        AppHarness.withText(editor.findViewById(NewChecklistDraftTest.EXITS), "No").performClick();

        editor.findViewById(NewChecklistDraftTest.EXITS).findViewById(R.id.attachlayout).performClick();
        ShadowActivity.IntentForResult opened = AppHarness.startedForResult(editor);
        assertEquals(ChecklistAttachActivityDraft.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("f-exits", opened.intent.getStringExtra("fieldid"));
        assertEquals(draft.getString("_id"), opened.intent.getStringExtra("draftid"));
        ActivityController<ChecklistAttachActivityDraft> attach = AppHarness.open(opened.intent);
        // The screen shows the field again, then the comment, then the photos.
        ViewGroup rows = attach.get().findViewById(R.id.rowcontainer);
        ((EditText) rows.getChildAt(1).findViewById(R.id.fieldValue)).setText("Exit 2 blocked by pallets");
        attach.get().findViewById(100).findViewById(R.id.photo1).performClick();
        ShadowActivity.IntentForResult camera = AppHarness.startedForResult(attach.get());
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        AppHarness.answer(attach, camera, Activity.RESULT_OK, AppHarness.cameraResult());
        attach.get().findViewById(R.id.btnsave).performClick();
        assertTrue(attach.get().isFinishing());
        AppHarness.answer(screen, opened, Activity.RESULT_OK, new Intent());
        AppHarness.waitFor("the draft's fields", () -> editor.findViewById(NewChecklistDraftTest.ASSET) != null);

        AppHarness.drain();
        editor.findViewById(R.id.savedraft).performClick();
        AppHarness.next();
        JSONObject exits = answer(Steps.serverDraft(draft.getString("_id")), "f-exits");
        assertEquals("No", exits.getString("value"));
        String comment = exits.getString("attComment");
        assertTrue(comment, comment.startsWith("Exit 2 blocked by pallets") && comment.contains("Elena Rossi saved this answer on"));
        JSONArray images = exits.getJSONArray("attImage");
        assertEquals(1, images.length());
        assertTrue(images.getString(0), images.getString(0).startsWith(AppHarness.start().filesUrl()));
    }

    private static JSONObject answer(JSONObject draft, String fieldId) throws Exception {
        JSONArray answers = draft.getJSONArray("customValues");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("_id").equals(fieldId)) {
                return answers.getJSONObject(i);
            }
        }
        throw new AssertionError("no answer " + fieldId);
    }
}
