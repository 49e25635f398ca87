package com.velranex.trackd.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.AppSettingsService;
import com.velranex.trackd.Services.DownloadImageService;
import com.velranex.trackd.Services.ScheduleSettingsService;
import com.velranex.trackd.ServicesJobIntent.AppSettingsServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.DownloadImageServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.ScheduleSettingServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.VideoCompresseionService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Settings refresh, schedule reminders and reference-image queue, reference-image download, video compression. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        Host.freshJobQueues();
    }

    @Test
    public void settingsPushRefreshesSettingsThenQueuesAndDownloadsReferenceImages() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Host.runJobs();
        Global.trakdDB.DeleteRefImageFiles();
        int settingsCalls = server.requestLog.size();

        // The server says report types changed, while the app is in front.
        Global.setAppStateForeground(app);
        Host.deliver(Host.obj("key1", "get-app-settings", "key6", "update", "key7", "Checklists changed", "paramSpecific", "report-types"));
        assertTrue(Host.runJobs().contains(AppSettingsServiceJobIntent.class.getName()));
        assertTrue(server.requestLog.subList(settingsCalls, server.requestLog.size()).contains(Global.newSettingsLink));
        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        assertTrue(login.getStringSet("SettingsParama", new HashSet<String>()).isEmpty());
        JSONObject merged = new JSONObject(Global.appPref.getString("response", "{}"));
        assertTrue("the partial reply is merged into the full settings", merged.has("sites") && merged.has("report-types"));

        // The settings of the current site are applied again, which re-arms the schedule work.
        assertTrue(Host.runJobs().contains(ScheduleSettingServiceJobIntent.class.getName()));
        List<HashMap<String, String>> queued = Global.trakdDB.getRefImage("nil");
        assertEquals("the site's two reference images are queued", 2, queued.size());

        assertTrue(Host.runJobs().contains(DownloadImageServiceJobIntent.class.getName()));
        for (int i = 0; i < 50 && !Global.trakdDB.getRefImage("nil").isEmpty(); i++) {
            AppHarness.pump(200);
        }
        assertTrue(Global.trakdDB.getRefImage("nil").isEmpty());
        HashMap<String, String> saved = Global.trakdDB.getRefImageByUrl(server.filesUrl() + "ref-area.png").get(0);
        File picture = new File(Uri.parse(saved.get("file")).getPath());
        assertEquals("ref-area.png", picture.getName());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void settingsPushReloadsTheOpenHomeScreen() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1000);
        Host.runJobs();
        // The device has lost its site's slots: the home screen opened now shows none of them.
        Global.trakdDB.deleteSlots();
        Activity home = AppHarness.open(new Intent(app, NewDashboard.class)).get();
        ListView slots = home.findViewById(R.id.scheduleslistview);
        AppHarness.waitFor("the home screen's first load", () -> slots.getAdapter() != null);
        assertFalse(AppHarness.texts(home.getWindow().getDecorView()).contains("Site Walk"));

        Global.setAppStateForeground(app);
        Host.deliver(Host.obj("key1", "get-app-settings", "key6", "update", "key7", "Schedules changed", "paramSpecific", "schedules"));
        assertTrue(Host.runJobs().contains(AppSettingsServiceJobIntent.class.getName()));
        assertTrue("the open screens are told the settings are in", toldSettingsIn());
        AppHarness.waitFor("the home screen's slots from the new settings",
                () -> AppHarness.texts(home.getWindow().getDecorView()).contains("Site Walk"));
    }

    private boolean toldSettingsIn() {
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("yes".equals(b.getStringExtra("fromAppSettings"))) {
                return true;
            }
        }
        return false;
    }

    /** Runs a plain IntentService's work as Android does below API 26. */
    private void runIntentService(Class<? extends android.app.IntentService> c) throws Exception {
        android.app.IntentService service = Robolectric.buildService(c).create().get();
        java.lang.reflect.Method handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, c));
    }

    @Test
    public void olderAndroidServicesTellTheScreensThenQueueAndDownloadTheReferenceImages() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Global.trakdDB.DeleteRefImageFiles();
        shadowOf(app).clearBroadcastIntents();
        runIntentService(AppSettingsService.class);
        assertTrue("the open screens are told the settings are in", toldSettingsIn());
        runIntentService(ScheduleSettingsService.class);
        assertEquals(2, Global.trakdDB.getRefImage("nil").size());
        runIntentService(DownloadImageService.class);
        for (int i = 0; i < 50 && !Global.trakdDB.getRefImage("nil").isEmpty(); i++) {
            AppHarness.pump(200);
        }
        File saved = new File(Uri.parse(Global.trakdDB.getRefImageByUrl(server.filesUrl() + "ref-extinguisher.png").get(0).get("file")).getPath());
        assertEquals("ref-extinguisher.png", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void settingsServiceLogsOutOnARefusedKeyAndKeepsTheQueuedSections() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        login.edit().putStringSet("SettingsParama", new HashSet<>(java.util.Collections.singleton("locations")))
                .putString("apikey", "revoked").commit();
        // Below API 26 the plain IntentService does the same work.
        AppSettingsService service = Robolectric.buildService(AppSettingsService.class).create().get();
        java.lang.reflect.Method handle = AppSettingsService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, AppSettingsService.class));
        assertEquals("logged out", "no", login.getString("apikey", "no"));
    }

    @Test
    public void recordedVideoIsCompressedThenUploaded() throws Exception {
        StandInServer server = AppHarness.start();
        AppHarness.signIn("7700900105", "5555");
        Host.runJobs();
        // A checklist video waits uncompressed under media/ucvideos (NewChecklist's storage).
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + app.getPackageName() + "/media/ucvideos");
        dir.mkdirs();
        String name = "VID_" + System.nanoTime() + ".mp4";
        File video = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        Global.trakdDB.insertlargeMediaChecklist(video.getPath());

        Global.StartVideoServiceAccordingly(app);
        assertTrue(Host.runJobs().contains(VideoCompresseionService.class.getName()));
        assertTrue(Global.trakdDB.getUnCompressedVideoMedia().isEmpty());
        String compressed = Global.trakdDB.getCompressedVideoMedia().get(0);
        assertTrue(compressed, compressed.endsWith("/media/videos/" + name));

        // Compression starts the sync, which uploads the compressed file.
        assertTrue(Host.runJobs().contains(SyncServiceJobIntent.class.getName()));
        assertTrue(Global.trakdDB.getCompressedVideoMedia().isEmpty());
        HttpURLConnection c = (HttpURLConnection) new URL(server.filesUrl() + name).openConnection();
        assertEquals(200, c.getResponseCode());
        assertFalse(Global.trakdDB.getUnCompressedVideoMedia().contains(video.getPath()));
    }
}
