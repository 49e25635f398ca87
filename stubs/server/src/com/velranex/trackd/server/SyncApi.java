// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velranex.trackd.server.StandInServer.Call;
import com.velranex.trackd.server.StandInServer.Endpoint;

/**
 * The upload endpoints of the stand-in server, one per queue of the app's sync service
 * (paths in {@link Routes#UPLOADS}). Each takes one queued row as the JSON
 * body, with the row's own keys plus "apiKey", stores it (once per client "uid") and answers
 * {@code {"status":"1","uid":<echo>,"_id":<server id>,"result":{"_id",...}}} so the app can mark
 * the row synced and keep the server id.
 */
final class SyncApi {

    private SyncApi() {
    }

    /** Adds the sync upload endpoints to the route table. */
    static void register(Map<String, Endpoint> r) {
        r.put(up("reportstable/draftsreportstable"), SyncApi::report);
        r.put(up("reportDb"), SyncApi::checkin);
        r.put(up("commentDb"), SyncApi::reportComment);
        r.put(up("issue"), c -> issue(c, false));
        r.put(up("ticket"), c -> issue(c, true));
        r.put(up("issueComment"), SyncApi::issueComment);
        r.put(up("issueRead"), SyncApi::issueRead);
        r.put(up("messages"), c -> saved(c, MessageApi.createMessage(c.store, c.body, c.user), "Message not saved"));
        r.put(up("responses"), c -> saved(c, MessageApi.createResponse(c.store, c.body, c.user), "Message not found"));
        r.put(up("responses (deletes)"), SyncApi::responseDelete);
        r.put(up("chats"), SyncApi::chat);
        r.put(up("chats (deletes)"), SyncApi::chatDelete);
        r.put(up("CreateGroup"), c -> saved(c, MessageApi.createGroup(c.store, c.body, c.user), "Group not saved"));
        r.put(up("messagesUsers"), c -> MessageApi.receipt(c.store, c.body, c.user) ? c.ok("uid", c.s("uid"))
                : c.fail("Message not found", "uid", c.s("uid")));
        r.put(up("userTrackDb"), c -> log(c, "tracks", "logTime"));
        r.put(up("shiftRecord"), c -> log(c, "shifts", "time"));
    }

    /** The path of a sync queue's upload endpoint; fails fast on an unknown queue name. */
    private static String up(String queue) {
        String p = Routes.UPLOADS.get(queue);
        if (p == null) {
            throw new IllegalArgumentException("no upload route for " + queue);
        }
        return p;
    }

    /** The standard upload reply for a stored object (or a failure when it is null). */
    static JSONObject saved(Call c, JSONObject o, String failText) throws JSONException {
        if (o == null) {
            return c.fail(failText, "uid", c.s("uid"));
        }
        JSONObject result = Json.obj("_id", o.optString("_id"), "time", Times.sv(o.optLong("time", o.optLong("createdOn"))));
        for (String k : new String[] {"reportRefId", "issueRefId"}) {
            if (o.has(k)) {
                result.put(k, o.optString(k));
            }
        }
        JSONObject reply = c.ok("uid", c.s("uid"), "_id", o.optString("_id"), "result", result);
        Json.merge(reply, Json.obj("reportRefId", result.opt("reportRefId"), "issueRefId", result.opt("issueRefId")));
        return reply;
    }

    /**
     * A submitted checklist (rows of reportstable or draftsreportstable): stores the report with
     * its answers, resolves its location and slot time, closes the draft it came from ("draftid")
     * and tells the site's reviewers when the report type asks for a review. A row with no report
     * type and no schedule is a presence check-in.
     */
    static JSONObject report(Call c) throws JSONException {
        if (c.s("reporttypeid").isEmpty() && c.s("scheduleId").isEmpty()) {
            return checkin(c);
        }
        String siteId = c.s("siteId");
        if (!c.store.siteIds(c.user).contains(siteId)) {
            return c.fail("Invalid site", "uid", c.s("uid"));
        }
        JSONObject old = c.store.byUid("reports", c.s("uid"));
        if (old != null) {
            return saved(c, old, "");
        }
        long time = Times.parseOr(c.s("time"), Times.now());
        JSONObject loc = c.store.location(Json.first(c.body, "locationcode", "locationId"), siteId);
        long scheduled = Times.parse(c.s("scheduledOn"));
        if (scheduled < 0) {
            scheduled = c.store.slotDue(c.s("scheduleId"), c.s("slotId"), Times.startOfDay(time));
        }
        JSONObject sch = c.store.get("schedules", c.s("scheduleId"));
        String dept = Json.first(c.body, "departmentId", "departmentid");
        if (dept.isEmpty() && sch != null) {
            dept = Json.strings(sch.optJSONArray("departments")).isEmpty() ? "" : Json.strings(sch.optJSONArray("departments")).get(0);
        }
        // The app opens a checklist by a reference typed as "T" and a number (menu "open by ID").
        JSONObject rep = Json.obj("uid", c.s("uid"), "reportRefId", c.store.newRef("T").replace("-", ""), "siteId", siteId,
                "scheduleId", c.s("scheduleId"), "slotId", c.s("slotId"), "reportTypeId", c.s("reporttypeid"),
                "departmentId", dept, "locationId", loc == null ? "" : loc.optString("_id"),
                "locationCode", loc == null ? c.s("locationcode") : loc.optString("locationCode"), "userId", c.me(),
                "time", time, "scheduledOn", Math.max(0, scheduled), "customValues", Json.looseArray(c.body.opt("customdata")),
                "reviews", new JSONArray(), "reviewed", "false", "lat", c.s("reportlat"), "lng", c.s("reportlng"),
                "startTime", c.s("starttime"), "calctimetaken", c.s("calctimetaken"), "metadata", c.s("metadata"),
                "txnid", c.s("txnid"), "cell", Json.obj("lac", c.s("lac"), "cid", c.s("cid"), "mcc", c.s("mcc"), "mnc", c.s("mnc")));
        c.store.put("reports", rep);
        if (!c.s("draftid").isEmpty() && c.store.remove("drafts", c.s("draftid")) != null) {
            c.store.pushAll(c.store.usersAt(siteId), "", Json.obj("isDraft", "true"));
        }
        if (ReportApi.toBeReviewed(c.store, rep)) {
            String type = c.store.reportTypeName(rep.optString("reportTypeId"));
            c.store.pushAll(c.store.supervisorsAt(siteId), c.me(), Json.obj("key1", "reporttrigger",
                    "scheduleId", rep.optString("scheduleId"), "key2", rep.optString("_id"), "key9", siteId,
                    "key6", type + " submitted", "key7", c.store.name(c.me()) + " submitted " + type
                        + (loc == null ? "" : " at " + loc.optString("nfcTag"))));
        }
        return saved(c, rep, "");
    }

    /** A presence check-in at a location tag (reportDb rows); it feeds the beat lists. */
    static JSONObject checkin(Call c) throws JSONException {
        JSONObject old = c.store.byUid("checkins", c.s("uid"));
        if (old != null) {
            return saved(c, old, "");
        }
        JSONObject loc = c.store.location(Json.first(c.body, "locationcode", "locationId"), c.s("siteId"));
        if (loc == null) {
            return c.fail("Location not found", "uid", c.s("uid"));
        }
        long time = c.s("timeinms").matches("\\d+") ? Long.parseLong(c.s("timeinms")) : Times.parseOr(c.s("time"), Times.now());
        return saved(c, c.store.put("checkins", Json.obj("uid", c.s("uid"), "siteId", loc.optString("siteId"),
                "userId", c.me(), "locationId", loc.optString("_id"), "locationCode", loc.optString("locationCode"),
                "reportTypeId", "", "time", time, "lat", c.s("reportlat"), "lng", c.s("reportlng"), "txnid", c.s("txnid"))), "");
    }

    /** A review comment (text, or an uploaded image address) on a report; notifies the submitter. */
    static JSONObject reportComment(Call c) throws JSONException {
        JSONObject rep = c.store.get("reports", Json.first(c.body, "reportid", "reportId"));
        if (rep == null || !c.store.siteIds(c.user).contains(rep.optString("siteId"))) {
            return c.fail("Report not found", "uid", c.s("uid"));
        }
        JSONObject review = findReview(rep, c.s("uid"));
        if (review == null) {
            IssueApi.addReview(c.store, rep, c.me(), c.s("comment"), c.s("type").equals("img") ? "img" : "string");
            JSONArray rv = rep.optJSONArray("reviews");
            review = rv.getJSONObject(rv.length() - 1);
            review.put("uid", c.s("uid"));
            boolean wasReviewed = rep.optString("reviewed").equals("true");
            if (!c.me().equals(rep.optString("userId"))) {
                rep.put("reviewed", "true");
            }
            String ref = rep.optString("reportRefId");
            c.store.pushAll(java.util.Collections.singletonList(rep.optString("userId")), c.me(), Json.obj("key1", "newcomment",
                    "key2", rep.optString("_id"), "key9", rep.optString("siteId"), "key6", "New comment on " + ref,
                    "key7", c.store.name(c.me()) + ": " + (c.s("type").equals("img") ? "Photo" : c.s("comment"))));
            if (!wasReviewed && rep.optString("reviewed").equals("true")) {
                c.store.pushAll(c.store.supervisorsAt(rep.optString("siteId")), c.me(),
                        Json.obj("key1", "checklist-reviewed", "key2", rep.optString("_id")));
            }
        }
        return c.ok("uid", c.s("uid"), "_id", review.optString("_id"), "result", Json.obj("_id", review.optString("_id")));
    }

    /** The review with the client uid, or null. */
    private static JSONObject findReview(JSONObject o, String uid) {
        for (JSONObject r : Json.objects(o.optJSONArray("reviews"))) {
            if (!uid.isEmpty() && uid.equals(r.optString("uid"))) {
                return r;
            }
        }
        return null;
    }

    /** A new issue or ticket (rows of the "issue" and "ticket" tables). */
    static JSONObject issue(Call c, boolean ticket) throws JSONException {
        if (!c.store.siteIds(c.user).contains(c.s("siteId"))) {
            return c.fail("Invalid site", "uid", c.s("uid"));
        }
        return saved(c, IssueApi.create(c.store, c.body, c.user, ticket), "");
    }

    /** A comment (text or uploaded image address) on an issue or ticket. */
    static JSONObject issueComment(Call c) throws JSONException {
        JSONObject i = c.store.get("issues", Json.first(c.body, "issueid", "issueId"));
        if (i == null || !IssueApi.canSee(c.store, c.user, i)) {
            return c.fail("Issue not found", "uid", c.s("uid"));
        }
        JSONObject review = findReview(i, c.s("uid"));
        if (review == null) {
            boolean img = c.s("type").equals("img");
            IssueApi.addReview(c.store, i, c.me(), c.s("comment"), img ? "img" : "string");
            JSONArray rv = i.optJSONArray("reviews");
            review = rv.getJSONObject(rv.length() - 1);
            review.put("uid", c.s("uid"));
            IssueApi.notify(c.store, i, "comment", c.store.name(c.me()) + ": " + (img ? "Photo" : c.s("comment")), c.me());
        }
        return c.ok("uid", c.s("uid"), "_id", review.optString("_id"), "result", Json.obj("_id", review.optString("_id")));
    }

    /** Marks an issue read by the caller. */
    static JSONObject issueRead(Call c) throws JSONException {
        JSONObject i = c.store.get("issues", Json.first(c.body, "issueid", "issueId"));
        if (i == null || !IssueApi.canSee(c.store, c.user, i)) {
            return c.fail("Issue not found", "uid", c.s("uid"));
        }
        if (i.optJSONArray("readBy") == null) {
            i.put("readBy", new JSONArray());
        }
        if (!Json.has(i.optJSONArray("readBy"), c.me())) {
            i.optJSONArray("readBy").put(c.me());
        }
        return c.ok("uid", c.s("uid"), "_id", i.optString("_id"));
    }

    /** Deletes one of the caller's message responses (by "response_id", "responseId" or response._id). */
    static JSONObject responseDelete(Call c) throws JSONException {
        JSONObject inner = Json.looseObject(c.body.opt("response"));
        String id = Json.first(c.body, "response_id", "responseId");
        if (id.isEmpty() && inner != null) {
            id = Json.first(inner, "_id", "response_id");
        }
        JSONObject r = c.store.get("responses", id);
        if (r == null) {
            r = c.store.byUid("responses", id.isEmpty() ? c.s("uid") : id);
        }
        if (r == null || !r.optString("userId").equals(c.me())) {
            return c.fail("Response not found", "uid", c.s("uid"));
        }
        r.put("isDeleted", "true").put("deletedOn", Times.parseOr(Json.first(c.body, "deletedTime", "time"), Times.now()));
        return c.ok("uid", c.s("uid"), "_id", r.optString("_id"));
    }

    /** A chat line queued offline (rows of the "chats" table: groupid or receiverid, TYPE). */
    static JSONObject chat(Call c) throws JSONException {
        JSONObject row = Json.copy(c.body);
        if (row.optString("type").isEmpty()) {
            row.put("type", row.optString("TYPE", "comments"));
        }
        return MessageApi.send(c, row, "comments");
    }

    /** Deletes one of the caller's chat lines and tells the thread's other members. */
    static JSONObject chatDelete(Call c) throws JSONException {
        JSONObject line = c.store.get("chats", Json.first(c.body, "groupChatResponseId", "_id"));
        if (line == null || !line.optString("userId").equals(c.me())) {
            return c.fail("Chat not found", "uid", c.s("uid"));
        }
        line.put("isDeleted", "true");
        JSONObject g = c.store.get("groups", line.optString("threadId"));
        for (String u : g == null ? new java.util.ArrayList<String>() : Json.strings(g.optJSONArray("users"))) {
            if (!u.equals(c.me())) {
                c.store.push(u, Json.obj("triggerFrom", "groupresponse",
                        "key6", g.optBoolean("isGroup") ? g.optString("name") : c.store.name(c.me()),
                        "reply", MessageApi.renderLine(c.store, line, u).toString(), "group", MessageApi.renderGroup(c.store, g, u).toString()));
            }
        }
        return c.ok("_id", line.optString("_id"), "groupChatResponseId", line.optString("_id"));
    }

    /** A GPS tracking or work-shift log row, kept as sent (with the caller and a parsed time). */
    static JSONObject log(Call c, String kind, String timeKey) throws JSONException {
        JSONObject old = c.store.byUid(kind, c.s("uid"));
        if (old != null) {
            return saved(c, old, "");
        }
        JSONObject row = Json.copy(c.body);
        row.remove("apiKey");
        row.remove("_id");
        row.put("userId", c.me()).put("time", Times.parseOr(c.s(timeKey), Times.now()));
        return saved(c, c.store.put(kind, row), "");
    }
}
