package com.velranex.trackd.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Gallery.GalleryList.ImageSlider;
import com.velranex.trackd.Gallery.GalleryList.gallerypage;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.UUID;

/** A gallery image full screen (ImageSlider): swipe, share, its checklist, an issue; and gallerypage. */
@RunWith(RobolectricTestRunner.class)
public class ImageSliderTest {

    @After
    public void forgetThePushesSent() throws Exception {
        AppHarness.forgetPushes();
    }

    @Test
    public void swipingSharingOpeningTheChecklistAndRaisingAnIssue() throws Exception {
        // Asha's Security Patrol at the car park with two photos (outside any schedule).
        String files = AppHarness.start().filesUrl();
        String first = files + "seed-exit-blocked.jpg", second = files + "seed-leak.jpg";
        JSONObject photo = new JSONObject().put("_id", "p-photo").put("label", "Patrol photo").put("type", "picture")
                .put("value", new JSONArray().put(first).put(second));
        JSONObject sent = Steps.postAs(Steps.ASHA, "sync/report", new JSONObject().put("uid", UUID.randomUUID().toString())
                .put("siteId", "site-harbour").put("reporttypeid", "rt-patrol")
                .put("locationcode", "HP-003").put("customdata", new JSONArray().put(photo)));
        Steps.home(Steps.CHLOE, "3333");

        // As the gallery opens it: the field's images, the tapped one's place and the checklist.
        JSONArray images = patrolPhotos(sent.getString("_id"));
        int at = indexOf(images, first, sent.getString("_id"));
        Global.imagesgalleryarray = images;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageSlider.class)
                .putExtra("position", at).putExtra("reporttypeid", "rt-patrol");
        ImageSlider slider = AppHarness.<ImageSlider>open(open).get();
        assertEquals(": Security Patrol", text(slider, R.id.tvchecklistvalue));
        assertEquals(": Harbour Point Office", text(slider, R.id.tvsitevalue));
        assertEquals(": Car Park Level 1", text(slider, R.id.tvlocationvalue));
        assertEquals(" " + first, text(slider, R.id.tvanswervalue));
        assertTrue(text(slider, R.id.tvsubmittedvalue), text(slider, R.id.tvsubmittedvalue).startsWith(": Asha Patel"));

        // Swiping to the next photo shows its details.
        ViewPager pager = slider.findViewById(R.id.viewpager);
        pager.setCurrentItem(indexOf(images, second, sent.getString("_id")));
        AppHarness.pump(300);
        assertEquals(" " + second, text(slider, R.id.tvanswervalue));

        // Offline, sharing needs the network; online the photo is fetched and handed to a chooser.
        AppHarness.offline(true);
        slider.findViewById(R.id.layshare).performClick();
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        AppHarness.offline(false);
        AppHarness.drain();
        slider.findViewById(R.id.layshare).performClick();
        assertEquals("Downloading image for share", ShadowToast.getTextOfLatestToast());
        Intent chooser = AppHarness.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.velranex.VR/") && stream.toString().endsWith(".jpg"));

        // Its checklist, and an issue raised with this photo.
        slider.findViewById(R.id.tvgotochecklist).performClick();
        Intent checklist = AppHarness.next();
        assertEquals(ChecklistSubmitted.class.getName(), checklist.getComponent().getClassName());
        assertEquals(sent.getString("_id"), checklist.getStringExtra("reportId"));
        assertEquals("site-harbour", Global.siteidfrommultisite);
        slider.findViewById(R.id.tvraiseissue).performClick();
        Intent issue = AppHarness.next();
        assertEquals(quote.class.getName(), issue.getComponent().getClassName());
        assertEquals("issue", issue.getStringExtra("quotetype"));
        assertEquals("true", issue.getStringExtra("GalleryImage"));
        assertEquals(second, issue.getStringExtra("imagepath"));
    }

    @Test
    public void theGalleryPageOpensOnItsOwn() throws Exception {
        Activity page = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), gallerypage.class)).get();
        assertTrue(Steps.texts(page), Steps.texts(page).contains(page.getString(R.string.app_name)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The server's Security Patrol photos of today. */
    private static JSONArray patrolPhotos(String reportId) throws Exception {
        JSONArray groups = Steps.postAs(Steps.CHLOE, "gallery", new JSONObject().put("siteId", "site-harbour")
                .put("dateSelected", new SimpleDateFormat(Global.mobtimeFormat5).format(new java.util.Date()))
                .put("reportTypeId", new JSONArray().put("rt-patrol"))).getJSONArray("images");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("customFieldId").equals("p-photo")) {
                return groups.getJSONObject(i).getJSONArray("images");
            }
        }
        throw new AssertionError("no patrol photos: " + groups);
    }

    private static int indexOf(JSONArray images, String url, String reportId) throws Exception {
        for (int i = 0; i < images.length(); i++) {
            if (images.getJSONObject(i).getString("url").equals(url) && images.getJSONObject(i).getString("reportId").equals(reportId)) {
                return i;
            }
        }
        throw new AssertionError("no " + url);
    }
}
