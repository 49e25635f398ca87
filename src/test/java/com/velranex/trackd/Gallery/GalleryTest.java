package com.velranex.trackd.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.Gallery.GalleryList.GalleryMain;
import com.velranex.trackd.Gallery.GalleryList.ImageSlider;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The gallery of checklist photos and videos (GalleryMain with GetServerImages and MainPresenter). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @After
    public void forgetThePushesSent() throws Exception {
        AppHarness.forgetPushes();
    }

    @Test
    public void theDaysMediaShowUnderTheirChecklistAndFieldAndOpenInTheSliderOrThePlayer() throws Exception {
        // Asha submits a Daily Site Walk with a walk-through video (outside any schedule, so that
        // the other tests' slots stay as they are).
        String clip = AppHarness.start().filesUrl() + "walk-" + UUID.randomUUID() + ".mp4";
        JSONObject video = new JSONObject().put("_id", "f-video").put("label", "Walk-through video").put("type", "video")
                .put("value", new JSONArray().put(clip));
        JSONObject sent = Steps.postAs(Steps.ASHA, "sync/report", new JSONObject().put("uid", UUID.randomUUID().toString())
                .put("siteId", "site-harbour").put("reporttypeid", "rt-walk").put("customdata", new JSONArray().put(video)));
        assertEquals("1", sent.getString("status"));

        Activity home = Steps.home(Steps.CHLOE, "3333");
        home.findViewById(R.id.laygallery).performClick();
        Intent opened = AppHarness.next();
        assertEquals(GalleryMain.class.getName(), opened.getComponent().getClassName());
        assertEquals("yes", opened.getStringExtra("processData"));
        GalleryMain gallery = AppHarness.<GalleryMain>open(opened).get();

        // One sticky header per checklist field with media, as the server groups the day's media.
        JSONArray groups = serverGallery(0, null);
        List<String> today = headers(groups);
        AppHarness.waitFor("the day's media", () -> shownHeaders(gallery).equals(today));

        // A photo opens the slider at its place among the field's photos.
        int photos = indexOfGroup(groups, "f-photo");
        Global.imagesgalleryarray = null;
        tile(gallery, rowOf(groups, photos, 0), 0).performClick();
        Intent slider = AppHarness.next();
        assertEquals(ImageSlider.class.getName(), slider.getComponent().getClassName());
        assertEquals(0, slider.getIntExtra("position", -1));
        assertEquals("rt-walk", slider.getStringExtra("reporttypeid"));
        assertEquals(groups.getJSONObject(photos).getJSONArray("images").toString(), Global.imagesgalleryarray.toString());

        // The video opens the player.
        int videos = indexOfGroup(groups, "f-video");
        JSONArray clips = groups.getJSONObject(videos).getJSONArray("images");
        int at = -1;
        for (int i = 0; i < clips.length(); i++) {
            at = clips.getJSONObject(i).getString("url").equals(clip) ? i : at;
        }
        tile(gallery, rowOf(groups, videos, at / 3), at % 3).performClick();
        Intent player = AppHarness.next();
        assertEquals(VideoStreamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip, player.getStringExtra("link"));
        assertEquals("checklistvideo", player.getStringExtra("type"));

        // The day before: yesterday's media.
        gallery.findViewById(R.id.tvleftswitcher).performClick();
        List<String> yesterday = headers(serverGallery(-1, null));
        AppHarness.waitFor("yesterday's media", () -> shownHeaders(gallery).equals(yesterday));

        // The checklist filter: Security Patrol only.
        gallery.findViewById(R.id.tvrightswitcher).performClick();
        AppHarness.waitFor("the day's media", () -> shownHeaders(gallery).equals(today));
        gallery.findViewById(R.id.layfilter).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.filtergallery).getVisibility());
        gallery.findViewById(R.id.laychecklist).performClick();
        ListView checklists = gallery.findViewById(R.id.lvchecklist);
        tick(checklists, "Security Patrol");
        gallery.findViewById(R.id.btnfilter).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.filtergallery).getVisibility());
        List<String> patrol = headers(serverGallery(0, "rt-patrol"));
        AppHarness.waitFor("the patrols' media", () -> shownHeaders(gallery).equals(patrol));
        List<String> shown = shownHeaders(gallery);
        assertTrue(shown.toString(), !shown.isEmpty() && shown.get(0).startsWith("Security Patrol"));
    }

    @Test
    public void onlyViewersAndAdminsMayOpenTheGallery() throws Exception {
        Activity home = Steps.home(Steps.ELENA, "5555");
        home.findViewById(R.id.laygallery).performClick();
        AppHarness.pump(300);
        assertEquals("You don't have permission to view this, please contact your admin for more details", AppHarness.dialogMessage());
        assertEquals(null, AppHarness.nextStarted());
    }

    // ------------------------------------------------------------------------------------- steps

    /** The server's media groups of a day (days from today), optionally of one checklist. */
    private static JSONArray serverGallery(int days, String reportTypeId) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        JSONObject body = new JSONObject().put("siteId", "site-harbour").put("includeAllBlob", "true")
                .put("dateSelected", new SimpleDateFormat(Global.mobtimeFormat5).format(c.getTime()));
        if (reportTypeId != null) {
            body.put("reportTypeId", new JSONArray().put(reportTypeId));
        }
        return Steps.postAs(Steps.CHLOE, "gallery", body).getJSONArray("images");
    }

    /** "Checklist name / field" of each group, repeated once per row of three. */
    private static List<String> headers(JSONArray groups) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            String name = Global.trakdDB.getreportobj(g.getString("reportTypeId")).optString("name") + " / " + g.getString("name");
            for (int r = 0; r < Math.max(1, (g.getJSONArray("images").length() + 2) / 3); r++) {
                out.add(name);
            }
        }
        return out;
    }

    private static List<String> shownHeaders(GalleryMain gallery) {
        StickyListHeadersListView list = gallery.findViewById(R.id.listv);
        StickyListHeadersAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View header = adapter.getHeaderView(i, null, list);
            out.add(AppHarness.texts(header).trim().replace("\n", " / "));
        }
        return out;
    }

    private static int indexOfGroup(JSONArray groups, String fieldId) throws Exception {
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("customFieldId").equals(fieldId)) {
                return i;
            }
        }
        throw new AssertionError("no media of " + fieldId);
    }

    /** The list row holding the given row (of three) of a group. */
    private static int rowOf(JSONArray groups, int group, int row) throws Exception {
        int index = 0;
        for (int i = 0; i < group; i++) {
            index += Math.max(1, (groups.getJSONObject(i).getJSONArray("images").length() + 2) / 3);
        }
        return index + row;
    }

    /** The tile (0..2) of a list row, as the list shows it. */
    private static View tile(GalleryMain gallery, int row, int column) {
        StickyListHeadersListView list = gallery.findViewById(R.id.listv);
        View view = list.getAdapter().getView(row, null, list);
        List<View> tiles = new ArrayList<>();
        collectTiles(view, tiles);
        return tiles.get(column);
    }

    private static void collectTiles(View v, List<View> tiles) {
        if (v instanceof LinearLayout && v.getTag() instanceof String && ((String) v.getTag()).contains("&")) {
            tiles.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTiles(((ViewGroup) v).getChildAt(i), tiles);
            }
        }
    }

    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = row.findViewById(R.id.radioButton);
            if (box.getText().toString().equals(name)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }
}
