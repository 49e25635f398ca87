package com.velranex.trackd.Messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The message receipt saver (MessageServiceSavingDB) stores each user's delivered/read/answered state. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiptsTest {

    @Test
    public void serviceStoresEachUsersStateFromTheServersMessages() throws Exception {
        // Dev asks Elena and Asha; Asha answers (both through the stand-in server).
        JSONObject made = Msgs.ask("7700900104", "sync/message", new JSONObject().put("uid", "m-" + System.nanoTime())
                .put("type", "question").put("label", "Receipts " + System.nanoTime()).put("answertype", "text")
                .put("users", new JSONArray().put("user-elena").put("user-asha")));
        String id = made.optString("_id");
        Msgs.ask("7700900101", "sync/response", new JSONObject().put("uid", "r-" + System.nanoTime()).put("messageId", id)
                .put("type", "answer").put("response", new JSONObject().put("values", "On it").put("type", "text")));
        AppHarness.signIn("7700900105", "5555");

        JSONArray messages = Msgs.ask("7700900105", Global.getMessages, new JSONObject()).getJSONArray("list");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageServiceSavingDB.class)
                .putExtra("data", messages.toString());
        MessageServiceSavingDB service = Robolectric.buildIntentService(MessageServiceSavingDB.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        for (int i = 0; i < 100 && Global.trakdDB.getAllMessageUsers(id).size() < 2; i++) {
            AppHarness.pump(50);
        }

        HashMap<String, String> asha = null;
        HashMap<String, String> elena = null;
        for (HashMap<String, String> u : Global.trakdDB.getAllMessageUsers(id)) {
            asha = "user-asha".equals(u.get("userid")) ? u : asha;
            elena = "user-elena".equals(u.get("userid")) ? u : elena;
        }
        assertEquals("true", asha.get("answered"));
        assertEquals("true", asha.get("read"));
        assertEquals("false", elena.get("answered"));
    }
}
