package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.AttachChecklistActivitry;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One submitted answer with its attachments (AttachChecklistActivitry), from the report viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachChecklistActivitryTest {

    @Test
    public void answerWithAttachmentsShowsThemAndRaisesAnIssueFromItsPhoto() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity report = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChecklistSubmitted.class)
                .putExtra("reportId", "rep-1"));

        // The "Fire exits clear?" answer carries a comment and a photo: tapping it opens them.
        LinearLayout answers = report.findViewById(R.id.llContainer);
        View exits = null;
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (AppHarness.texts(answers.getChildAt(i)).startsWith("Fire exits clear?")) {
                exits = answers.getChildAt(i);
            }
        }
        exits.performClick();
        Intent opened = AppHarness.nextStarted();
        assertEquals(AttachChecklistActivitry.class.getName(), opened.getComponent().getClassName());
        assertEquals("f-exits", new JSONObject(opened.getStringExtra("CustomVal")).getString("_id"));
        Activity attachment = Screens.open(opened);
        String texts = Screens.texts(attachment);
        assertTrue(texts, texts.contains("Fire exits clear?\nNo") && texts.contains("Boxes in front of exit 2"));

        // Its photo opens full screen, and from there a new issue with that photo.
        attachment.findViewById(R.id.photo1).performClick();
        for (int i = 0; i < 50 && attachment.findViewById(R.id.tvraiseissue).getVisibility() != View.VISIBLE; i++) {
            AppHarness.pump(100);
        }
        assertEquals(View.VISIBLE, attachment.findViewById(R.id.imagelayoutchecklist).getVisibility());
        attachment.findViewById(R.id.tvraiseissue).performClick();
        Intent issue = AppHarness.nextStarted();
        assertEquals(quote.class.getName(), issue.getComponent().getClassName());
        assertEquals("issue", issue.getStringExtra("quotetype"));
        assertEquals("HP-001", issue.getStringExtra("loccode"));
        assertTrue(issue.getStringExtra("imagepath").endsWith("/files/media/seed-exit-blocked.jpg"));
    }
}
