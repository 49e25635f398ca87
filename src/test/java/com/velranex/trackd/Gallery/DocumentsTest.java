package com.velranex.trackd.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Document sections (Sections) and a section's files (Files, DocsViewer, VideoStreamActivity). */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void sectionsLeadToTheirFilesWhichOpenInTheViewerOrThePlayer() throws Exception {
        StandInServer server = AppHarness.start();
        Activity home = Steps.home(Steps.ELENA, "5555");
        home.findViewById(R.id.laydocuments).performClick();
        Intent opened = AppHarness.next();
        assertEquals(Sections.class.getName(), opened.getComponent().getClassName());
        Activity sections = AppHarness.open(opened).get();

        // The site's sections with their number of documents, as the server holds them.
        JSONObject docs = Steps.postAs(Steps.ELENA, "documents", new JSONObject().put("siteId", "site-harbour"));
        ListView list = sections.findViewById(R.id.listsections);
        JSONArray serverSections = docs.getJSONArray("sections");
        AppHarness.waitFor("the sections", () -> list.getAdapter().getCount() == serverSections.length());
        List<String> rowsShown = new ArrayList<>();
        int procedures = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rowsShown.add(AppHarness.texts(list.getAdapter().getView(i, null, list)));
            procedures = rowsShown.get(i).contains("Procedures") ? i : procedures;
        }
        for (int i = 0; i < serverSections.length(); i++) {
            String name = serverSections.getJSONObject(i).getString("name");
            String documents = "\n" + count(docs, serverSections.getJSONObject(i).getString("_id")) + "\nDocuments";
            assertTrue(rowsShown.toString(), rowsShown.stream().anyMatch(r -> r.contains(name) && r.contains(documents)));
        }
        list.performItemClick(null, procedures, procedures);
        Intent filesIntent = AppHarness.next();
        assertEquals(Files.class.getName(), filesIntent.getComponent().getClassName());
        assertEquals("sec-proc", filesIntent.getStringExtra("sectionid"));
        assertEquals("Procedures", filesIntent.getStringExtra("sectionname"));
        assertEquals("site-harbour", filesIntent.getStringExtra("siteid"));
        assertEquals("sections", filesIntent.getStringExtra("from"));
        Activity files = AppHarness.open(filesIntent).get();
        ListView rows = files.findViewById(R.id.lvfiles);
        View permit = rows.getAdapter().getView(0, null, rows);
        String shown = AppHarness.texts(permit);
        assertTrue(shown, shown.contains("Hot work permit procedure") && shown.contains("1 Supporting Documents"));

        // The pdf opens in the document viewer.
        permit.findViewById(R.id.maindoclayout).performClick();
        Intent viewer = AppHarness.next();
        assertEquals(DocsViewer.class.getName(), viewer.getComponent().getClassName());
        String pdf = server.filesUrl() + "hot-work-permit.pdf";
        assertEquals(pdf, viewer.getStringExtra("link"));
        Activity doc = AppHarness.open(viewer).get();
        WebView web = doc.findViewById(R.id.wv);
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf), shadowOf(web).getLastLoadedUrl());

        // Its supporting video plays in the player. No row is unfolded when the list opens, so a
        // tap unfolds it.
        permit.findViewById(R.id.expandlayout).performClick();
        ViewGroup supporting = permit.findViewById(R.id.parent);
        assertEquals(1, supporting.getChildCount());
        assertEquals("Fire watch briefing.mp4", AppHarness.texts(supporting).trim());
        supporting.getChildAt(0).performClick();
        Intent player = AppHarness.next();
        assertEquals(VideoStreamActivity.class.getName(), player.getComponent().getClassName());
        String clip = server.filesUrl() + "fire-watch-briefing.mp4";
        assertEquals(clip, player.getStringExtra("link"));
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        AppHarness.open(player);
        assertEquals(1, played.size());
        assertTrue(played.get(0).equals(DataSource.toDataSource(clip))
                || played.get(0).equals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip))));
    }

    @Test
    public void imagesShowInTheViewerAnEmptyVideoLinkIsRefusedAndANotificationRefetches() throws Exception {
        StandInServer server = AppHarness.start();
        Steps.home(Steps.ELENA, "5555");
        String plan = server.filesUrl() + "evacuation-plan.png";
        Activity doc = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), DocsViewer.class).putExtra("link", plan)).get();
        assertEquals(View.VISIBLE, doc.findViewById(R.id.iv).getVisibility());
        assertNull(shadowOf((WebView) doc.findViewById(R.id.wv)).getLastLoadedUrl());

        Activity video = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), VideoStreamActivity.class).putExtra("link", "")).get();
        assertEquals("Unable to play video", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());

        // Opened from the notification page, the files are fetched again first.
        int asked = server.requestLog.size();
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), Files.class)
                .putExtra("sectionid", "sec-safety").putExtra("sectionname", "Safety").putExtra("from", "notificationpage");
        Activity files = AppHarness.open(fromNotification).get();
        ListView rows = files.findViewById(R.id.lvfiles);
        AppHarness.waitFor("the section's files", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(server.requestLog.subList(asked, server.requestLog.size()).contains("documents"));
        assertTrue(AppHarness.texts(rows.getAdapter().getView(0, null, rows)).contains("Site safety rules"));
    }

    @Test
    public void filesOpenedFromANotificationKeepEverySectionAndItsFilesStored() throws Exception {
        AppHarness.start();
        Steps.home(Steps.ELENA, "5555");
        JSONObject docs = Steps.postAs(Steps.ELENA, "documents", new JSONObject().put("siteId", "site-harbour"));
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), Files.class)
                .putExtra("sectionid", "sec-safety").putExtra("sectionname", "Safety").putExtra("from", "notificationpage");
        Activity files = AppHarness.open(fromNotification).get();
        ListView rows = files.findViewById(R.id.lvfiles);
        AppHarness.waitFor("the section's files", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The sections list, read from the device, still shows every section with its documents.
        JSONArray serverSections = docs.getJSONArray("sections");
        assertEquals(serverSections.length(), Global.trakdDB.getSsections().size());
        for (int i = 0; i < serverSections.length(); i++) {
            String id = serverSections.getJSONObject(i).getString("_id");
            assertEquals(id, count(docs, id), Global.trakdDB.getfiles(id).size());
        }
    }

    private static int count(JSONObject docs, String sectionId) throws Exception {
        int n = 0;
        JSONArray all = docs.getJSONArray("documents");
        for (int i = 0; i < all.length(); i++) {
            n += all.getJSONObject(i).getString("sectionId").equals(sectionId) ? 1 : 0;
        }
        return n;
    }
}
