package com.velranex.trackd.Drafts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The draft counter kept by pushes when a colleague saves or discards a draft. */
@RunWith(RobolectricTestRunner.class)
public class DraftCountTest {

    @After
    public void discardTheDraftsSaved() throws Exception {
        Steps.discardCreated();
    }

    @Test
    public void aColleaguesNewDraftCountsUpAndItsDiscardCountsDownOnTheDashboard() throws Exception {
        StandInServer server = AppHarness.start();
        // One draft waits already, so the badge shows a number throughout.
        Steps.ashaSavesADraft("Asha earlier", "dept-fac");
        Activity home = AppHarness.signIn(Steps.ELENA, "5555");
        AppHarness.waitFor("the dashboard's drafts", () -> Global.loginPref.getInt("draftcount", 0) > 0);
        String me = Global.loginPref.getString("userid", "");
        server.takePushes(me);
        int before = Global.loginPref.getInt("draftcount", 0);

        JSONObject draft = Steps.ashaSavesADraft("Asha " + System.nanoTime(), "dept-fac");
        deliverPushes(server, me);
        assertEquals(before + 1, Global.loginPref.getInt("draftcount", 0));
        TextView badge = home.findViewById(R.id.tvnotificationsdraft);
        AppHarness.waitFor("the badge", () -> badge.getText().toString().equals(String.valueOf(before + 1)));

        JSONObject discarded = AppHarness.post("draft/discard", new JSONObject().put("apiKey", server.loginKey(Steps.ASHA))
                .put("draftId", draft.getString("_id")).put("siteId", "site-harbour"));
        assertEquals("1", discarded.getString("status"));
        deliverPushes(server, me);
        assertEquals(before, Global.loginPref.getInt("draftcount", 0));
        AppHarness.waitFor("the badge", () -> badge.getText().toString().equals(String.valueOf(before)));
    }

    /** Hands the pushes the server queued for the user to the app's push service, as FCM would. */
    private static void deliverPushes(StandInServer server, String userId) throws Exception {
        for (JSONObject push : server.takePushes(userId)) {
            Map<String, String> data = new HashMap<>();
            for (Iterator<String> k = push.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, push.optString(key));
            }
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        }
        AppHarness.pump(1500);
    }
}
