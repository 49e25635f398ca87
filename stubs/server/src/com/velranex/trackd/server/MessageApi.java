// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velranex.trackd.server.StandInServer.Call;
import com.velranex.trackd.server.StandInServer.Endpoint;

/**
 * Messages, tasks, chats and chat groups of the stand-in server. A
 * message is seen by its author, its recipients and its cc list; a chat line belongs to a group
 * or to the one-to-one conversation of two users (kept as a group with "isGroup" false). Posting
 * stores the line, moves the conversation's last activity and queues the push the app expects.
 */
final class MessageApi {

    private MessageApi() {
    }

    /** Adds the message and chat endpoints to the route table. */
    static void register(Map<String, Endpoint> r) {
        r.put(StandInServer.link("getMessages"), MessageApi::messages);
        r.put(StandInServer.link("getresponses"), MessageApi::responses);
        r.put(StandInServer.link("getExcelResponse"), MessageApi::export);
        // A comment on a task (MessageChat: "messageId") is a message response; otherwise feedback
        // in a chat thread (quote: "groupId" or "receiverId").
        r.put(StandInServer.link("sendresponse"), c -> c.s("messageId").isEmpty() ? send(c, c.body, "feedback")
                : SyncApi.saved(c, createResponse(c.store, c.body, c.user), "Message not found"));
        r.put(StandInServer.link("groupchatlist"), MessageApi::groups);
        r.put(StandInServer.link("chatslist"), MessageApi::lines);
        r.put(StandInServer.link("groupchatrespond"), c -> send(c, c.body, "comments"));
        r.put(StandInServer.link("Editgroup"), MessageApi::editGroup);
        r.put(StandInServer.link("Removeusergroup"), MessageApi::removeUser);
    }

    // ----------------------------------------------------------------------------- messages

    /** Whether the user wrote the message or is among its recipients or cc. */
    static boolean visible(JSONObject m, String me) {
        return m.optString("createdBy").equals(me) || Json.has(m.optJSONArray("users"), me) || Json.has(m.optJSONArray("ccTo"), me);
    }

    /** A message as the app stores it: times as text, answered count, complete user states. */
    static JSONObject render(JSONObject m) throws JSONException {
        JSONObject o = Json.copy(m);
        int answered = 0;
        for (JSONObject u : Json.objects(o.optJSONArray("users"))) {
            for (String k : new String[] {"delivered", "read", "answered"}) {
                JSONObject s = u.optJSONObject(k) == null ? Json.obj("status", "false", "time", 0) : u.optJSONObject(k);
                u.put(k, Json.obj("status", s.optString("status", "false"), "time", Times.sv(s.optLong("time"))));
            }
            answered += u.optJSONObject("answered").optString("status").equals("true") ? 1 : 0;
        }
        o.put("time", Times.sv(m.optLong("time"))).put("updatedOn", Times.sv(m.optLong("updatedOn", m.optLong("time"))))
                .put("expiry", Times.sv(m.optLong("expiry"))).put("answeredBy", String.valueOf(answered))
                .put("totalUsers", o.optJSONArray("users") == null ? 0 : o.optJSONArray("users").length())
                .put("archived", m.optString("archived", "false")).put("responsePrivate", m.optString("responsePrivate", "false"));
        return o;
    }

    /** The caller's messages (archived ones only when asked), latest activity first. */
    static JSONObject messages(Call c) throws JSONException {
        boolean archived = c.s("archived").equals("true");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : c.store.all("messages")) {
            if (visible(m, c.me()) && m.optString("archived").equals("true") == archived) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("updatedOn")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject m : found) {
            out.put(render(m));
        }
        return c.ok("list", out, "msg", out.length() == 0 ? "No messages" : "");
    }

    /** The responses of a message the caller may read (private ones: the author sees all). */
    static List<JSONObject> responsesOf(Store st, JSONObject m, String me) {
        boolean all = !m.optString("responsePrivate").equals("true") || m.optString("createdBy").equals(me);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : st.all("responses")) {
            if (r.optString("messageId").equals(m.optString("_id")) && !r.optString("isDeleted").equals("true")
                    && (all || r.optString("userId").equals(me) || r.optString("userId").equals(m.optString("createdBy")))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong(r -> r.optLong("time")));
        return out;
    }

    static JSONObject renderResponse(JSONObject r) throws JSONException {
        JSONObject o = Json.copy(r);
        o.put("time", Times.sv(r.optLong("time"))).put("isDeleted", r.optString("isDeleted", "false"));
        return o;
    }

    /** A message with its users' states and the responses the caller may read. */
    static JSONObject responses(Call c) throws JSONException {
        JSONObject m = c.store.get("messages", c.s("messageId"));
        if (m == null || !visible(m, c.me())) {
            return c.fail("Message not found", "message", new JSONObject());
        }
        JSONObject o = render(m);
        JSONArray rs = new JSONArray();
        for (JSONObject r : responsesOf(c.store, m, c.me())) {
            rs.put(renderResponse(r));
        }
        o.put("responses", rs);
        return c.ok("message", o);
    }

    /** Writes the message's responses as a CSV file and answers its address. */
    static JSONObject export(Call c) throws JSONException {
        JSONObject m = c.store.get("messages", c.s("messageId"));
        if (m == null || !visible(m, c.me())) {
            return c.fail("Message not found", "excelResponselink", "");
        }
        List<JSONObject> rs = responsesOf(c.store, m, c.me());
        if (rs.isEmpty()) {
            return c.fail("No responses yet", "excelResponselink", "");
        }
        StringBuilder csv = new StringBuilder("Name,Type,Time,Response\n");
        for (JSONObject r : rs) {
            JSONObject resp = r.optJSONObject("response");
            String text = resp == null ? r.optString("response") : resp.optString("values");
            csv.append(c.store.name(r.optString("userId"))).append(',').append(r.optString("type")).append(',')
                    .append(Times.fmt(r.optLong("time"), Routes.DISPLAY).replace(",", "")).append(',')
                    .append('"').append(text.replace("\"", "\"\"")).append("\"\n");
        }
        String name = "responses-" + m.optString("_id") + ".csv";
        c.store.files.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
        return c.ok("excelResponselink", c.server.filesUrl() + name);
    }

    /**
     * Creates a message from a queued row of the app's "messages" table (text fields may hold
     * JSON arrays) and queues the "newmessage" push for its recipients and cc.
     */
    static JSONObject createMessage(Store st, JSONObject row, JSONObject user) throws JSONException {
        JSONObject old = st.byUid("messages", row.optString("uid"));
        if (old != null) {
            return old;
        }
        String me = user.optString("_id");
        JSONArray questions = Json.looseArray(Json.first(row, "question", "questions"));
        if (questions.length() == 0) {
            questions.put(Json.obj("label", row.optString("label"), "type", Json.first(row, "answertype", "answerType"),
                    "values", Json.looseArray(row.opt("values")), "refAttachment", row.optString("attachment"),
                    "attachmentReq", row.optString("attachmentreq", "false"), "attachmentTypes", row.optString("attachmentfiletype")));
        }
        Set<String> to = new LinkedHashSet<>(Json.strings(Json.looseArray(row.opt("users"))));
        JSONObject group = st.get("groups", Json.first(row, "groupid", "groupId"));
        if (to.isEmpty() && group != null) {
            to.addAll(Json.strings(group.optJSONArray("users")));
        }
        if (!Json.first(row, "receiverid", "receiverId").isEmpty()) {
            to.add(Json.first(row, "receiverid", "receiverId"));
        }
        to.remove(me);
        JSONArray users = new JSONArray();
        for (String u : to) {
            users.put(Json.obj("_id", u));
        }
        JSONArray cc = new JSONArray();
        for (String u : Json.strings(Json.looseArray(Json.first(row, "ccusers", "ccTo")))) {
            cc.put(Json.obj("_id", u));
        }
        long time = Times.parseOr(Json.first(row, "createdtime", "time"), Times.now());
        JSONObject m = Json.obj("uid", row.optString("uid"), "type", row.optString("type", "message"), "createdBy", me,
                "archived", "false", "departments", Json.looseArray(Json.first(row, "department", "departments")),
                "sites", Json.looseArray(row.opt("sites")), "time", time, "updatedOn", time,
                "expiry", Math.max(0, Times.parse(row.optString("expiry"))), "responsePrivate", row.optString("responsePrivate", "false"),
                "label", row.optString("label"), "questions", questions, "users", users, "ccTo", cc);
        st.put("messages", m);
        List<String> notify = new ArrayList<>(to);
        notify.addAll(Json.strings(cc));
        st.pushAll(notify, me, Json.obj("triggerFrom", "newmessage", "message", render(m).toString(),
                "key6", "New " + m.optString("type") + " from " + st.name(me), "key7", m.optString("label")));
        return m;
    }

    /**
     * Stores a task answer, comment or feedback on a message; an answer marks the user as
     * delivered, read and answered. Queues "newresponse" for the author and recipients.
     */
    static JSONObject createResponse(Store st, JSONObject row, JSONObject user) throws JSONException {
        JSONObject old = st.byUid("responses", row.optString("uid"));
        if (old != null) {
            return old;
        }
        String me = user.optString("_id");
        JSONObject m = st.get("messages", Json.first(row, "messageId", "messageid"));
        if (m == null || !visible(m, me)) {
            return null;
        }
        long now = Times.now();
        JSONObject resp = Json.looseObject(row.opt("response"));
        JSONObject r = Json.obj("uid", row.optString("uid"), "messageId", m.optString("_id"), "userId", me,
                "siteId", row.optString("siteId"), "type", Json.first(row, "type", "TYPE").isEmpty() ? "answer" : Json.first(row, "type", "TYPE"),
                "time", Times.parseOr(row.optString("time"), now), "isDeleted", "false",
                "response", resp == null ? Json.obj("values", row.optString("response")) : resp);
        st.put("responses", r);
        if (r.optString("type").equals("answer")) {
            for (JSONObject u : Json.objects(m.optJSONArray("users"))) {
                if (u.optString("_id").equals(me)) {
                    for (String k : new String[] {"delivered", "read", "answered"}) {
                        u.put(k, Json.obj("status", "true", "time", now));
                    }
                }
            }
        }
        m.put("updatedOn", now);
        List<String> notify = new ArrayList<>();
        notify.add(m.optString("createdBy"));
        if (!m.optString("responsePrivate").equals("true")) {
            notify.addAll(Json.strings(m.optJSONArray("users")));
        }
        st.pushAll(notify, me, Json.obj("triggerFrom", "newresponse", "reply", renderResponse(r).toString(),
                "message", render(m).toString(), "key6", st.name(me), "key7", Json.strings(m.optJSONArray("ccTo")).toString()));
        return r;
    }

    /** Marks a message delivered and/or read for a user (a queued "messagesUsers" row). */
    static boolean receipt(Store st, JSONObject row, JSONObject user) throws JSONException {
        JSONObject m = st.get("messages", Json.first(row, "messageid", "messageId"));
        String who = Json.first(row, "userid", "userId").isEmpty() ? user.optString("_id") : Json.first(row, "userid", "userId");
        if (m == null) {
            return false;
        }
        for (JSONObject u : Json.objects(m.optJSONArray("users"))) {
            if (u.optString("_id").equals(who)) {
                for (String k : new String[] {"delivered", "read"}) {
                    if (row.optString(k).equals("true")) {
                        u.put(k, Json.obj("status", "true", "time", Times.parseOr(row.optString(k + "time"), Times.now())));
                    }
                }
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------- chats

    /** The caller's groups and one-to-one conversations, latest activity first. */
    static JSONObject groups(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : c.store.all("groups")) {
            if (Json.has(g.optJSONArray("users"), c.me())) {
                found.add(g);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject g) -> g.optLong("updatedOn")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject g : found) {
            out.put(renderGroup(c.store, g, c.me()));
        }
        return c.ok("list", out);
    }

    /** A group as one member sees it; a one-to-one conversation names the other person. */
    static JSONObject renderGroup(Store st, JSONObject g, String me) throws JSONException {
        JSONObject o = Json.copy(g);
        boolean group = g.optBoolean("isGroup");
        o.put("isGroup", group);
        if (!group) {
            String other = "";
            for (String u : Json.strings(g.optJSONArray("users"))) {
                other = u.equals(me) ? other : u;
            }
            o.put("receiverId", other).put("name", st.name(other));
        }
        o.put("createdOn", Times.sv(g.optLong("createdOn"))).put("updatedOn", Times.sv(g.optLong("updatedOn", g.optLong("createdOn"))));
        JSONObject last = g.optJSONObject("lastResponse");
        o.put("lastResponse", last == null ? new JSONObject() : renderLine(st, last, me));
        return o;
    }

    /** A chat line; "receiverId" of a one-to-one line is the other person for the reader. */
    static JSONObject renderLine(Store st, JSONObject l, String me) throws JSONException {
        JSONObject o = Json.copy(l);
        o.remove("threadId");
        o.put("time", Times.sv(l.optLong("time"))).put("isDeleted", l.optString("isDeleted", "false"))
                .put("isGroup", l.optString("isGroup", "false"));
        return o;
    }

    /** The one-to-one conversation of two users, created on first use. */
    static JSONObject direct(Store st, String a, String b) throws JSONException {
        for (JSONObject g : st.all("groups")) {
            if (!g.optBoolean("isGroup") && Json.has(g.optJSONArray("users"), a) && Json.has(g.optJSONArray("users"), b)) {
                return g;
            }
        }
        long now = Times.now();
        return st.put("groups", Json.obj("name", "", "isGroup", false, "createdBy", a, "receiverId", b,
                "users", Json.arr(a, b), "createdOn", now, "updatedOn", now));
    }

    /** The thread a call or row names: a group the caller is in, or the conversation with a user. */
    static JSONObject thread(Store st, JSONObject src, String me) throws JSONException {
        String groupId = Json.first(src, "groupId", "groupid");
        if (!groupId.isEmpty()) {
            JSONObject g = st.get("groups", groupId);
            return g != null && Json.has(g.optJSONArray("users"), me) ? g : null;
        }
        String to = Json.first(src, "receiverId", "receiverid");
        return to.isEmpty() || st.get("users", to) == null || to.equals(me) ? null : direct(st, me, to);
    }

    /** The lines of a group or of the conversation with a user, oldest first. */
    static JSONObject lines(Call c) throws JSONException {
        JSONObject g = thread(c.store, c.body, c.me());
        if (g == null) {
            return c.fail("Conversation not found", "responses", new JSONArray());
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : c.store.all("chats")) {
            if (l.optString("threadId").equals(g.optString("_id")) && !l.optString("isDeleted").equals("true")) {
                found.add(l);
            }
        }
        found.sort(Comparator.comparingLong(l -> l.optLong("time")));
        JSONArray out = new JSONArray();
        for (JSONObject l : found) {
            out.put(renderLine(c.store, l, c.me()));
        }
        return c.ok("responses", out);
    }

    /**
     * Stores a chat line ("comments", "feedback" or "systemlogs") in its thread, makes it the
     * thread's last response and queues "groupresponse" for the other members.
     */
    static JSONObject postLine(Store st, JSONObject g, String me, String type, Object response, String uid, String logType)
            throws JSONException {
        long now = Times.now();
        JSONArray resp = Json.looseArray(response);
        boolean group = g.optBoolean("isGroup");
        String receiver = "";
        for (String u : Json.strings(g.optJSONArray("users"))) {
            receiver = !group && !u.equals(me) ? u : receiver;
        }
        JSONObject line = Json.obj("uid", uid, "threadId", g.optString("_id"), "groupId", group ? g.optString("_id") : "",
                "receiverId", receiver, "userId", me, "isGroup", Json.flag(group), "type", type, "logType", logType,
                "response", resp, "time", now, "isDeleted", "false");
        st.put("chats", line);
        g.put("lastResponse", line).put("updatedOn", now);
        JSONObject first = resp.optJSONObject(0);
        String text = first == null ? "" : first.optString("type").equals("img") ? "Photo" : first.optString("values");
        for (String u : Json.strings(g.optJSONArray("users"))) {
            if (!u.equals(me)) {
                st.push(u, Json.obj("triggerFrom", "groupresponse", "key6", group ? g.optString("name") : st.name(me),
                        "key7", st.name(me) + ": " + text, "reply", renderLine(st, line, u).toString(),
                        "group", renderGroup(st, g, u).toString(), "message", text, "log", logType == null ? "" : logType));
            }
        }
        return line;
    }

    /** Sends a chat line or a feedback from a live call; answers the stored line's id and time. */
    static JSONObject send(Call c, JSONObject src, String type) throws JSONException {
        JSONObject g = thread(c.store, src, c.me());
        if (g == null) {
            return c.fail("Conversation not found", "uid", src.optString("uid"));
        }
        String kind = src.optString("type").isEmpty() ? type : src.optString("type");
        JSONObject old = c.store.byUid("chats", src.optString("uid"));
        JSONObject line = old != null ? old : postLine(c.store, g, c.me(), kind, src.opt("response"), src.optString("uid"), null);
        return c.ok("uid", src.optString("uid"), "_id", line.optString("_id"), "result", Json.obj("_id", line.optString("_id"),
                "time", Times.sv(line.optLong("time")), "response", line.optJSONArray("response")));
    }

    /** Creates a group from a queued "CreateGroup" row and tells its members (push key6=Group). */
    static JSONObject createGroup(Store st, JSONObject row, JSONObject user) throws JSONException {
        JSONObject old = st.byUid("groups", row.optString("uid"));
        if (old != null) {
            return old;
        }
        String me = user.optString("_id");
        Set<String> members = new LinkedHashSet<>();
        members.add(me);
        for (String u : Json.strings(Json.looseArray(Json.first(row, "usersarray", "users")))) {
            if (st.get("users", u) != null) {
                members.add(u);
            }
        }
        boolean group = !row.optString("isgroup", "true").equals("false");
        if (!group && members.size() == 2) {
            return direct(st, me, new ArrayList<>(members).get(1));
        }
        long now = Times.now();
        JSONObject g = st.put("groups", Json.obj("uid", row.optString("uid"), "name", Json.first(row, "groupname", "name"),
                "isGroup", true, "createdBy", me, "users", Json.arr(new ArrayList<>(members)),
                "createdOn", Times.parseOr(row.optString("createdon"), now), "updatedOn", now));
        for (String u : members) {
            if (!u.equals(me)) {
                st.push(u, Json.obj("key6", "Group", "key7", st.name(me) + " added you to " + g.optString("name"),
                        "group", renderGroup(st, g, u).toString()));
            }
        }
        return g;
    }

    /** Loads a group the caller belongs to, or null. */
    private static JSONObject myGroup(Call c) {
        JSONObject g = c.store.get("groups", c.s("groupId"));
        return g != null && g.optBoolean("isGroup") && Json.has(g.optJSONArray("users"), c.me()) ? g : null;
    }

    /** Renames a group and/or adds members, each with a system line. */
    static JSONObject editGroup(Call c) throws JSONException {
        JSONObject g = myGroup(c);
        if (g == null) {
            return c.fail("Group not found");
        }
        String who = c.store.name(c.me());
        if (!c.s("name").isEmpty() && !c.s("name").equals(g.optString("name"))) {
            g.put("name", c.s("name"));
            postLine(c.store, g, c.me(), "systemlogs", Json.arr(Json.obj("type", "text",
                    "values", who + " changed the group name to " + c.s("name"))), "", "groupNameChanged");
        }
        List<String> added = new ArrayList<>();
        for (String u : Json.strings(Json.looseArray(c.body.opt("users")))) {
            if (c.store.get("users", u) != null && !Json.has(g.optJSONArray("users"), u)) {
                g.optJSONArray("users").put(u);
                added.add(c.store.name(u));
            }
        }
        if (!added.isEmpty()) {
            postLine(c.store, g, c.me(), "systemlogs", Json.arr(Json.obj("type", "text",
                    "values", who + " added " + String.join(", ", added))), "", "userAdded");
        }
        return c.ok("msg", "Group updated", "group", renderGroup(c.store, g, c.me()));
    }

    /** Removes a member from a group, with a system line that the removed member also gets. */
    static JSONObject removeUser(Call c) throws JSONException {
        JSONObject g = myGroup(c);
        if (g == null || !Json.has(g.optJSONArray("users"), c.s("userId"))) {
            return c.fail("Group member not found");
        }
        postLine(c.store, g, c.me(), "systemlogs", Json.arr(Json.obj("type", "text", "userId", c.s("userId"),
                "values", c.store.name(c.me()) + " removed " + c.store.name(c.s("userId")))), "", "userRemoved");
        JSONArray keep = new JSONArray();
        for (String u : Json.strings(g.optJSONArray("users"))) {
            if (!u.equals(c.s("userId"))) {
                keep.put(u);
            }
        }
        g.put("users", keep);
        return c.ok("msg", "Member removed");
    }
}
