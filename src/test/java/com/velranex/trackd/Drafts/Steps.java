package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the draft tests do around the screens: another user saving a draft on the stand-in
 * server, the device going offline, screens opened and answered as Android does, dialog taps.
 */
final class Steps {

    /** Asha's and Elena's phone numbers (seed users; both work at Harbour Point). */
    static final String ASHA = "7700900101", ELENA = "7700900105";

    private Steps() {
    }

    /**
     * Asha saves a Site Walk draft at Harbour Point from her own device with these answers.
     * Returns the server's reply ("_id" and "reportRefId").
     */
    static JSONObject ashaSavesADraft(String departmentId, JSONObject... answers) throws Exception {
        StandInServer server = AppHarness.start();
        JSONArray values = new JSONArray();
        for (JSONObject a : answers) {
            values.put(a);
        }
        JSONObject reply = AppHarness.post("draft/save", new JSONObject().put("apiKey", server.loginKey(ASHA)).put("_id", "")
                .put("siteId", "site-harbour").put("scheduleId", "sc-walk").put("reportTypeId", "rt-walk")
                .put("departmentId", departmentId).put("customValues", values).put("time", ""));
        if (!reply.optString("status").equals("1")) {
            throw new AssertionError("draft not saved: " + reply);
        }
        CREATED.add(reply.getString("_id"));
        return reply;
    }

    /**
     * Drafts the tests saved, discarded after each test (with the pushes that told of them) so
     * that other tests' dashboards and push queues stay as they were.
     */
    private static final java.util.List<String> CREATED = new java.util.ArrayList<>();

    /** Discards (as Asha) every draft saved by ashaSavesADraft that is still on the server. */
    static void discardCreated() throws Exception {
        for (String id : CREATED) {
            AppHarness.post("draft/discard", new JSONObject().put("apiKey", AppHarness.start().loginKey(ASHA)).put("draftId", id)
                    .put("siteId", "site-harbour"));
        }
        CREATED.clear();
        AppHarness.forgetPushes();
    }

    /** Asha's usual draft: the observer's name, "Yes" for the fire exits, one photo on the server. */
    static JSONObject ashaSavesADraft(String observer, String departmentId) throws Exception {
        return ashaSavesADraft(departmentId, answer("f-observer", "Observer name", "text", observer),
                answer("f-exits", "Fire exits clear?", "radio", "Yes"),
                answer("f-photo", "Area photo", "picture", new JSONArray().put(AppHarness.start().filesUrl() + "seed-entrance.jpg")));
    }

    /** One answer of a draft as the app sends it. */
    static JSONObject answer(String id, String label, String type, Object value) throws Exception {
        return new JSONObject().put("_id", id).put("label", label).put("type", type).put("value", value);
    }

    /** The Harbour Point draft with this id as the server lists it, or null when it has none. */
    static JSONObject serverDraft(String id) throws Exception {
        JSONArray drafts = AppHarness.post("drafts", new JSONObject().put("apiKey", AppHarness.start().loginKey(ASHA))
                .put("siteId", "site-harbour")).getJSONArray("drafts");
        for (int i = 0; i < drafts.length(); i++) {
            if (drafts.getJSONObject(i).getString("_id").equals(id)) {
                return drafts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The value of one answer of a server draft or report. */
    static Object value(JSONObject draftOrReport, String fieldId) throws Exception {
        JSONArray answers = draftOrReport.getJSONArray("customValues");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("_id").equals(fieldId)) {
                return answers.getJSONObject(i).opt("value");
            }
        }
        throw new AssertionError("no answer " + fieldId + " in " + draftOrReport);
    }

    /**
     * The draft editor intent that the drafts list starts when its row of this draft is tapped
     * (the list opened as the dashboard opens it).
     */
    static Intent editorFor(String refId) throws Exception {
        Activity list = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), Draftslist.class)).get();
        return tap(list.findViewById(R.id.lvdraft), refId);
    }

    /** Taps the drafts list's row that shows this text, once it shows; returns the screen it starts. */
    static Intent tap(ListView rows, String text) throws InterruptedException {
        AppHarness.waitFor("the draft row " + text, () -> rows.getAdapter() != null && rowTexts(rows).contains(text));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (AppHarness.texts(rows.getAdapter().getView(i, null, rows)).contains(text)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return AppHarness.nextStarted();
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The texts of the drafts list's rows, each followed by "--". */
    static String rowTexts(ListView rows) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            all.append(AppHarness.texts(rows.getAdapter().getView(i, null, rows))).append("--\n");
        }
        return all.toString();
    }
}
