package com.velranex.trackd.Issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** Marking up a picture on the quote screen, then raising an issue with it or sending it as a chat response. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

    /** Opens the quote screen with its caller's extras and waits for the picture to arrive. */
    private static Activity quote(Intent extras) throws Exception {
        Activity q = AppHarness.launch(extras.setClass(RuntimeEnvironment.getApplication(), quote.class));
        for (int i = 0; i < 40 && q.findViewById(R.id.mLoadingquote).getVisibility() == View.VISIBLE; i++) {
            AppHarness.pump(100);
        }
        return q;
    }

    /** Draws one stroke across the pad with a finger. */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 90, 0));
    }

    @Test
    public void galleryPictureIsMarkedUpAndRaisedAsAnIssueCarryingIt() throws Exception {
        Steps.home("7700900105", "5555");
        // As the gallery's image viewer opens it.
        Activity q = quote(new Intent().putExtra("quotetype", "issue").putExtra("navigate", "front")
                .putExtra("displayLocDetails", "false").putExtra("GalleryImage", "true")
                .putExtra("imagepath", AppHarness.start().filesUrl() + "seed-entrance.jpg"));
        assertEquals(View.GONE, q.findViewById(R.id.quotetvError).getVisibility());
        // The downloaded picture is kept under its own name, the last part of its address.
        File copy = new File(new File(q.getExternalFilesDir(Environment.DIRECTORY_PICTURES), q.getString(R.string.refPics)), "seed-entrance.jpg");
        assertTrue(copy.getPath(), copy.length() > 0);
        draw(q.findViewById(R.id.quotepic));
        q.findViewById(R.id.rotatepic).performClick();
        AppHarness.pump(100);
        q.findViewById(R.id.savephoto).performClick();

        Intent raise = AppHarness.nextStarted();
        assertEquals(NewIssue.class.getName(), raise.getComponent().getClassName());
        assertEquals("true", raise.getStringExtra("GalleryImage"));
        assertTrue(raise.getStringExtra("imagepath").startsWith("file:"));
        Activity newIssue = AppHarness.launch(raise);
        ((EditText) newIssue.findViewById(R.id.issuename)).setText("Graffiti on the entrance wall");
        newIssue.findViewById(R.id.linlay).performClick();
        Steps.forResult(newIssue, picker -> Steps.tap((ListView) picker.findViewById(R.id.locationnamelist), "Main Entrance"));
        RaiseIssueTest.department(newIssue, "Facilities");
        RaiseIssueTest.choose(newIssue, "Low");
        newIssue.findViewById(R.id.btnsubmit).performClick();

        List<HashMap<String, String>> queued = Global.trakdDB.getIssueData();
        assertEquals(1, queued.size());
        JSONObject photos = new JSONArray(queued.get(0).get("customdata")).getJSONObject(4);
        assertEquals("issuePics", photos.getString("_id"));
        assertEquals(1, photos.getJSONArray("value").length());
        Steps.sync();
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        assertTrue(Global.trakdDB.getIssueData().isEmpty());
    }

    @Test
    public void chatPictureIsSentAsAQuoteAndAPictureThatDidNotLoadIsRefused() throws Exception {
        Steps.home("7700900105", "5555");
        // As a chat with Asha opens it on one of her pictures.
        Intent fromChat = new Intent().putExtra("quotetype", "chats").putExtra("type", "feedback")
                .putExtra("receiverId", "user-asha").putExtra("groupId", "").putExtra("isgroup", "false")
                .putExtra("originalmessageid", "").putExtra("userofthatchat", "user-asha");
        Activity broken = quote(new Intent(fromChat).putExtra("response",
                new JSONObject().put("type", "img").put("refAttachment", AppHarness.start().filesUrl() + "no-such-picture.jpg").toString()));
        broken.findViewById(R.id.sendquote).performClick();
        assertEquals("No Image to send Quote", Steps.toast());
        assertFalse(broken.isFinishing());

        Activity q = quote(new Intent(fromChat).putExtra("response",
                new JSONObject().put("type", "img").put("refAttachment", AppHarness.start().filesUrl() + "seed-exit-blocked.jpg").toString()));
        draw(q.findViewById(R.id.quotepic));
        ((EditText) q.findViewById(R.id.etqstncontent)).setText("This exit, please");
        q.findViewById(R.id.sendquote).performClick();
        assertTrue(q.isFinishing());
        assertEquals(1, Global.trakdDB.getchatsoffline().size());

        Steps.sync();
        assertTrue(Global.trakdDB.getchatsoffline().isEmpty());
        assertTrue(Global.trakdDB.getMediaforSYnc().isEmpty());
        JSONObject thread = AppHarness.post("chats", new JSONObject().put("apiKey", AppHarness.start().loginKey("7700900101"))
                .put("receiverId", "user-elena"));
        assertTrue(thread.toString(), thread.toString().contains("This exit, please"));
    }
}
