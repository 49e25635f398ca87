// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velranex.trackd.server.StandInServer.Call;
import com.velranex.trackd.server.StandInServer.Endpoint;

/**
 * Issue and ticket endpoints of the stand-in server. Issues
 * and tickets are one kind of stored object ("isTicket" tells them apart). Lists are filtered for
 * the caller (assigned to me, raised by me, my departments, a location, closed) and each item gets
 * its status label and due-date timeline computed against today. Changes append a system review
 * and queue the "issuechat" push for the other people on the issue.
 */
final class IssueApi {

    /** Status id -> label; "0", "1", "4" count as open, "2", "3", "5" as closed. */
    static final String[][] STATUSES = {
        {"0", "Open", "Issue opened"}, {"1", "Reopened", "Issue reopened"}, {"2", "Closed", "Issue closed"},
        {"3", "Completed", "Work completed"}, {"4", "Deferred", "Deferred to a later date"},
        {"5", "Duplicate", "Duplicate of another issue"},
    };

    private IssueApi() {
    }

    /** Adds the issue and ticket endpoints to the route table. */
    static void register(Map<String, Endpoint> r) {
        r.put(StandInServer.link("newDashboardApi"), IssueApi::counters);
        r.put(StandInServer.link("getMyIssues"), c -> list(c, "mine"));
        r.put(StandInServer.link("getRaisedIssues"), c -> list(c, "raised"));
        r.put(StandInServer.link("getDepartmentIssues"), c -> list(c, "department"));
        r.put(StandInServer.link("closedIssueLink"), c -> list(c, "closed"));
        r.put(StandInServer.link("getIssuesByLocation"), c -> list(c, "location"));
        r.put(StandInServer.link("getIssueReportLink"), c -> detail(c, false));
        r.put(StandInServer.link("getTicketdetailLink"), c -> detail(c, true));
        r.put(StandInServer.link("acceptIssueLink"), IssueApi::accept);
        r.put(StandInServer.link("assignIssue"), IssueApi::assign);
        r.put(StandInServer.link("changeStatus"), c -> changeStatus(c, false));
        r.put(StandInServer.link("addTicketStatusLink"), c -> changeStatus(c, true));
        r.put(StandInServer.link("changeDueDate"), IssueApi::changeDueDate);
        r.put(StandInServer.link("getTicketLink"), c -> tickets(c, false));
        r.put(StandInServer.link("closedTicketLink"), c -> tickets(c, true));
    }

    // ----------------------------------------------------------------------------- derived fields

    static boolean isOpen(JSONObject i) {
        String s = i.optString("status", "0");
        return s.equals("0") || s.equals("1") || s.equals("4");
    }

    static String label(String status) {
        for (String[] s : STATUSES) {
            if (s[0].equals(status)) {
                return s[1];
            }
        }
        return "Open";
    }

    /** The value of one answer of the issue ("" when absent). */
    static String answer(JSONObject i, String fieldId) {
        for (JSONObject a : Json.objects(i.optJSONArray("customValues"))) {
            if (a.optString("_id").equals(fieldId)) {
                return a.optString("value");
            }
        }
        return "";
    }

    /** Overdue / Due Today / Due Tomo / Due Later Date / No Due Date, against now. */
    static String timeline(JSONObject i) {
        long due = i.optLong("dueDate");
        long now = Times.now();
        if (due <= 0) {
            return "No Due Date";
        }
        if (due < now) {
            return "Overdue";
        }
        long today = Times.startOfDay(now);
        return Times.startOfDay(due) == today ? "Due Today"
                : Times.startOfDay(due) == Times.addDays(today, 1) ? "Due Tomo" : "Due Later Date";
    }

    /** The answers with issueName first (location history takes the title from element 0). */
    static JSONArray answersNameFirst(JSONObject i) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> rest = new ArrayList<>();
        for (JSONObject a : Json.objects(i.optJSONArray("customValues"))) {
            JSONObject o = Json.copy(a);
            if (o.optString("_id").equals("dueDate")) {
                o.put("value", Times.sv(i.optLong("dueDate")));
            }
            if (o.optString("_id").equals("issueName")) {
                out.put(o);
            } else {
                rest.add(o);
            }
        }
        for (JSONObject o : rest) {
            out.put(o);
        }
        return out;
    }

    /** {_id, name} of a user, or null when nobody. */
    static Object person(Store st, String userId) throws JSONException {
        return userId.isEmpty() || st.get("users", userId) == null ? JSONObject.NULL : Json.obj("_id", userId, "name", st.name(userId));
    }

    /** A list item as the app's issue lists (Global.addIssue) read it. */
    static JSONObject item(Store st, JSONObject i) throws JSONException {
        JSONArray rv = i.optJSONArray("reviews");
        JSONObject last = rv == null || rv.length() == 0 ? null : rv.optJSONObject(rv.length() - 1);
        JSONObject loc = st.locBrief(i.optString("locationId"));
        long due = i.optLong("dueDate");
        return Json.obj("_id", i.optString("_id"), "id", i.optString("_id"), "issueRefId", i.optString("issueRefId"),
                "issueName", answer(i, "issueName"), "siteId", i.optString("siteId"), "issueTypeId", i.optString("issueTypeId"),
                "departmentId", i.optString("departmentId"), "department", st.deptBrief(i.optString("departmentId")),
                "assigned", person(st, i.optString("assignedTo")), "locationId", loc == null ? JSONObject.NULL : loc,
                "raisedBy", st.name(i.optString("raisedBy")), "raisedPerson", st.name(i.optString("raisedBy")),
                "raisedById", i.optString("raisedBy"), "priority", answer(i, "issuePriority"),
                "duedate", due > 0 ? Times.fmt(due, Routes.DISPLAY) : "", "dueDate", Times.sv(due),
                "status", i.optString("status", "0"), "statusLabel", label(i.optString("status", "0")), "timeline", timeline(i),
                "createdOn", Times.sv(i.optLong("createdOn")), "lastActivity", Times.sv(i.optLong("updatedOn")),
                "updatedOn", Times.sv(i.optLong("updatedOn")), "isAccepted", Json.flag(i.optString("isAccepted").equals("true")),
                "comment", last == null ? "" : last.optString("comment"), "isTicket", Json.flag(i.optBoolean("isTicket")));
    }

    /** Whether the user may see the issue: any permission at its site. */
    static boolean canSee(Store st, JSONObject user, JSONObject i) {
        return !st.perms(user, i.optString("siteId")).isEmpty();
    }

    // ----------------------------------------------------------------------------- lists

    /** The dashboard counters of the caller's open issues at the site. */
    static JSONObject counters(Call c) throws JSONException {
        int over = 0, today = 0, tomo = 0, closure = 0, raised = 0;
        long day = Times.startOfDay(Times.now());
        for (JSONObject i : c.store.all("issues")) {
            if (!i.optString("siteId").equals(c.s("siteId")) || i.optBoolean("isTicket")) {
                continue;
            }
            String st = i.optString("status", "0");
            if (i.optString("assignedTo").equals(c.me()) && (st.equals("0") || st.equals("1"))) {
                String t = timeline(i);
                over += t.equals("Overdue") ? 1 : 0;
                today += t.equals("Due Today") ? 1 : 0;
                tomo += t.equals("Due Tomo") ? 1 : 0;
            }
            closure += i.optString("raisedBy").equals(c.me()) && st.equals("3") ? 1 : 0;
            raised += Times.startOfDay(i.optLong("createdOn")) == day ? 1 : 0;
        }
        return c.ok("overDue", over, "dueToday", today, "dueTomo", tomo, "pendingClosure", closure, "raisedToday", raised);
    }

    /**
     * One of the issue lists of a site, most recent activity first: "mine" (assigned to me,
     * not closed; status "2" when empty), "raised" (by me, any status), "department" (open, in my
     * departments), "location" (open, at the location), "closed" (closed ones I raised, hold or
     * can see through my departments).
     */
    static JSONObject list(Call c, String which) throws JSONException {
        String siteId = c.s("siteId");
        java.util.Set<String> depts = c.store.deptIds(c.user, siteId);
        JSONObject loc = c.store.location(c.s("locationId"), siteId);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : c.store.all("issues")) {
            if (!i.optString("siteId").equals(siteId) || i.optBoolean("isTicket")
                    || (!c.s("issueTypeId").isEmpty() && !i.optString("issueTypeId").isEmpty()
                        && !c.s("issueTypeId").equals(i.optString("issueTypeId")))) {
                continue;
            }
            boolean mine = i.optString("assignedTo").equals(c.me());
            boolean raised = i.optString("raisedBy").equals(c.me());
            boolean dept = depts.contains(i.optString("departmentId"));
            boolean keep;
            switch (which) {
                case "mine": keep = mine && isOpen(i); break;
                case "raised": keep = raised; break;
                case "department": keep = dept && isOpen(i); break;
                case "location": keep = loc != null && i.optString("locationId").equals(loc.optString("_id")) && isOpen(i); break;
                default: keep = !isOpen(i) && (mine || raised || dept); break;
            }
            if (keep) {
                found.add(i);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject i) -> i.optLong("updatedOn")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject i : found) {
            // "read": the caller raised the issue or has opened it since (sync "issueRead").
            boolean read = i.optString("raisedBy").equals(c.me()) || Json.has(i.optJSONArray("readBy"), c.me());
            out.put(item(c.store, i).put("read", read ? "1" : "0"));
        }
        if (out.length() == 0 && which.equals("mine")) {
            JSONObject r = c.ok("issues", out, "msg", "No issues found", "message", "No issues found");
            return r.put("status", "2");
        }
        return c.ok("issues", out, "msg", out.length() == 0 ? "No issues found" : "", "message", out.length() == 0 ? "No issues found" : "");
    }

    /** Tickets of the site that I raised or hold (all of them for issuers and site admins). */
    static JSONObject tickets(Call c, boolean closed) throws JSONException {
        boolean boss = c.store.hasPerm(c.user, c.s("siteId"), "6", "7");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : c.store.all("issues")) {
            if (t.optBoolean("isTicket") && t.optString("siteId").equals(c.s("siteId")) && isOpen(t) != closed
                    && (boss || t.optString("raisedBy").equals(c.me()) || t.optString("assignedTo").equals(c.me()))) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("createdOn")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject t : found) {
            out.put(Json.obj("id", t.optString("_id"), "_id", t.optString("_id"), "title", answer(t, "issueName"),
                    "ticketRefId", t.optString("issueRefId"), "statusLabel", label(t.optString("status", "0")),
                    "department", c.store.deptBrief(t.optString("departmentId")).optString("name"),
                    "createdDate", Times.fmt(t.optLong("createdOn"), Routes.DISPLAY),
                    "assignedTo", c.store.name(t.optString("assignedTo"))));
        }
        if (out.length() == 0) {
            return c.ok("issues", out, "msg", "No tickets found").put("status", "2");
        }
        return c.ok("issues", out);
    }

    // ----------------------------------------------------------------------------- detail

    /** One issue (or ticket) with its answers, reviews, allowed next statuses and assignees. */
    static JSONObject detail(Call c, boolean ticket) throws JSONException {
        JSONObject i = c.store.get("issues", c.s("issueId"));
        if (i == null || i.optBoolean("isTicket") != ticket) {
            return c.fail("Issue does not belong to site", "reports", new JSONArray());
        }
        if (!canSee(c.store, c.user, i)) {
            return c.fail("You do not have access to this Issue", "reports", new JSONArray());
        }
        JSONObject o = item(c.store, i);
        JSONArray avail = new JSONArray();
        for (String[] s : STATUSES) {
            // Open issues can be completed, deferred, closed or marked duplicate; completed ones
            // can be closed by the raiser or reopened; closed ones only reopened.
            boolean offer = isOpen(i) ? !s[0].equals("0") && !s[0].equals("1") && !s[0].equals(i.optString("status"))
                    : s[0].equals("1") || (s[0].equals("2") && i.optString("status").equals("3"));
            if (offer) {
                avail.put(Json.obj("statusId", s[0], "statusName", s[1], "comment", s[2]));
            }
        }
        JSONArray allowed = new JSONArray();
        for (String u : c.store.usersAt(i.optString("siteId"))) {
            JSONObject user = c.store.get("users", u);
            if (c.store.hasPerm(user, i.optString("siteId"), "4", "6", "7")
                    && (i.optString("departmentId").isEmpty() || c.store.deptIds(user, i.optString("siteId")).contains(i.optString("departmentId")))) {
                allowed.put(Json.obj("_id", u, "name", c.store.name(u), "firstname", user.optString("firstname"),
                        "lastname", user.optString("lastname")));
            }
        }
        o.put("availStatus", avail).put("allowedLicences", allowed).put("reqLicenceId", c.me())
                .put("sameDepartment", Json.flag(c.store.deptIds(c.user, i.optString("siteId")).contains(i.optString("departmentId"))))
                .put("customValues", answersNameFirst(i))
                .put("reviews", ReportApi.reviews(c.store, i.optJSONArray("reviews"), c.me(), "clock"))
                .put("flag", i.optJSONObject("flag") == null ? new JSONObject() : i.optJSONObject("flag"));
        if (o.opt("assigned") == JSONObject.NULL) {
            o.remove("assigned");
        }
        if (o.opt("locationId") == JSONObject.NULL) {
            o.remove("locationId");
        }
        return c.ok("reports", Json.arr(o));
    }

    // ----------------------------------------------------------------------------- changes

    /**
     * Creates an issue or ticket from a queued row of the app (table "issue" or "ticket"): status
     * "0", the answers from "customdata", the assignee from "licenceid", the due date from the
     * "dueDate" answer; the assignee gets the "add-issue" push.
     */
    static JSONObject create(Store st, JSONObject row, JSONObject user, boolean ticket) throws JSONException {
        JSONObject old = st.byUid("issues", row.optString("uid"));
        if (old != null) {
            return old;
        }
        long now = Times.now();
        JSONObject loc = st.location(Json.first(row, "locationcode", "locationId"), row.optString("siteId"));
        // The app reads an issue reference as one letter and a number (the number is the
        // notification id of the issue's pushes), so no dash here.
        JSONObject i = Json.obj("uid", row.optString("uid"), "issueRefId", st.newRef(ticket ? "T" : "I").replace("-", ""),
                "issueTypeId", Json.first(row, "issuetypeid", "issueTypeId"), "siteId", row.optString("siteId"),
                "departmentId", Json.first(row, "departmentid", "departmentId"), "locationId", loc == null ? "" : loc.optString("_id"),
                "customValues", Json.looseArray(Json.first(row, "customdata", "customValues")),
                "raisedBy", user.optString("_id"), "assignedTo", Json.first(row, "licenceid", "assignedTo"),
                "isAccepted", "false", "status", "0", "reviews", new JSONArray(), "isTicket", ticket,
                "flag", Json.looseObject(row.opt("flagobj")), "lat", row.optString("reportlat"), "lng", row.optString("reportlng"),
                "txnid", row.optString("txnid"), "createdOn", Times.parseOr(row.optString("time"), now), "updatedOn", now);
        i.put("dueDate", Math.max(0, Times.parse(answer(i, "dueDate"))));
        st.put("issues", i);
        notify(st, i, "add-issue", st.name(user.optString("_id")) + ": raised " + answer(i, "issueName"), user.optString("_id"));
        return i;
    }

    /** Appends a review (a comment, an image or a system note) and updates the activity time. */
    static void addReview(Store st, JSONObject i, String userId, String comment, String type) throws JSONException {
        JSONObject r = Json.obj("_id", st.newId(), "userId", userId, "type", type, "time", Times.now());
        if (type.equals("img")) {
            r.put("refImg", comment);
            r.put("img", comment.substring(comment.lastIndexOf('/') + 1));
        } else {
            r.put("comment", comment);
        }
        if (i.optJSONArray("reviews") == null) {
            i.put("reviews", new JSONArray());
        }
        i.optJSONArray("reviews").put(r);
        i.put("updatedOn", Times.now());
    }

    /** Queues the "issuechat" push for the raiser and the assignee, except the sender. */
    static void notify(Store st, JSONObject i, String trigger, String text, String sender) throws JSONException {
        for (String to : new java.util.LinkedHashSet<>(java.util.Arrays.asList(i.optString("raisedBy"), i.optString("assignedTo")))) {
            if (to.isEmpty() || to.equals(sender) || st.get("users", to) == null) {
                continue;
            }
            long due = i.optLong("dueDate");
            st.push(to, Json.obj("key1", "issuechat", "key2", i.optString("_id"), "key3", i.optString("issueRefId"),
                    "key6", answer(i, "issueName"), "key7", text, "key9", i.optString("siteId"), "triggerFrom", trigger,
                    "assignedToMe", Json.flag(to.equals(i.optString("assignedTo"))),
                    "assignedToOthers", Json.flag(!i.optString("assignedTo").isEmpty() && !to.equals(i.optString("assignedTo"))),
                    "issueStatus", i.optString("status"), "dueDateTime", due > 0 ? Times.fmt(due, "yyyy-MM-dd'T'HH:mm:ssZ") : "",
                    "isTicket", Json.flag(i.optBoolean("isTicket")), "time", Times.sv(Times.now()), "senderId", sender,
                    "link", attachment(i, trigger)));
        }
    }

    /**
     * The "link" of an issue push: the address of the picture or document a comment carries (the
     * open issue screen shows it as an attachment), empty for any other event.
     */
    private static String attachment(JSONObject i, String trigger) {
        JSONArray rv = i.optJSONArray("reviews");
        JSONObject last = rv == null || rv.length() == 0 ? null : rv.optJSONObject(rv.length() - 1);
        return trigger.equals("comment") && last != null && last.optString("type").equals("img") ? last.optString("refImg") : "";
    }

    /** Loads the issue of a change call, or null when it is unknown or not visible. */
    private static JSONObject target(Call c) {
        JSONObject i = c.store.get("issues", c.s("issueId"));
        return i != null && canSee(c.store, c.user, i) ? i : null;
    }

    /** Accepts the issue; the caller becomes the assignee when there is none. */
    static JSONObject accept(Call c) throws JSONException {
        JSONObject i = target(c);
        if (i == null) {
            return c.fail("Issue not found");
        }
        i.put("isAccepted", "true");
        if (i.optString("assignedTo").isEmpty()) {
            i.put("assignedTo", c.me());
        }
        addReview(c.store, i, c.me(), c.store.name(c.me()) + " accepted the issue", "string");
        notify(c.store, i, "accept-issue", c.store.name(c.me()) + ": accepted the issue", c.me());
        return c.ok("msg", "Issue accepted");
    }

    /** Assigns the issue to a user of its site (and optionally moves it to a department). */
    static JSONObject assign(Call c) throws JSONException {
        JSONObject i = target(c);
        if (i == null) {
            return c.fail("Issue not found");
        }
        JSONObject to = c.store.get("users", c.s("assignedTo"));
        if (!c.s("assignedTo").isEmpty() && (to == null || c.store.perms(to, i.optString("siteId")).isEmpty())) {
            return c.fail("User cannot be assigned at this site");
        }
        if (!c.s("departmentId").isEmpty()) {
            i.put("departmentId", c.s("departmentId"));
        }
        i.put("assignedTo", c.s("assignedTo"));
        i.put("isAccepted", "false");
        String text = to == null ? "Issue moved to " + c.store.deptBrief(i.optString("departmentId")).optString("name")
                : "Issue assigned to " + c.store.name(c.s("assignedTo"));
        addReview(c.store, i, c.me(), text, "string");
        notify(c.store, i, "assignIssue", c.store.name(c.me()) + ": " + text, c.me());
        return c.ok("msg", "Issue assigned");
    }

    /** Changes the status; the preset and the user's comment become a review. */
    static JSONObject changeStatus(Call c, boolean ticket) throws JSONException {
        JSONObject i = target(c);
        if (i == null || i.optBoolean("isTicket") != ticket) {
            return c.fail("Issue not found");
        }
        String status = c.s("status");
        if (!status.matches("[0-5]")) {
            return c.fail("Invalid status");
        }
        i.put("status", status);
        String text = "Status changed to " + label(status)
                + (c.s("comment").isEmpty() ? "" : ": " + c.s("comment")) + (c.s("othercomment").isEmpty() ? "" : " - " + c.s("othercomment"));
        addReview(c.store, i, c.me(), text, "string");
        notify(c.store, i, "change-status", c.store.name(c.me()) + ": " + text, c.me());
        return c.ok("msg", "Status changed");
    }

    /** Moves the due date. */
    static JSONObject changeDueDate(Call c) throws JSONException {
        JSONObject i = target(c);
        long due = Times.parse(c.s("dueDate"));
        if (i == null || due < 0) {
            return c.fail(i == null ? "Issue not found" : "Invalid Params");
        }
        i.put("dueDate", due);
        String text = "Due date changed to " + Times.fmt(due, Routes.DISPLAY);
        addReview(c.store, i, c.me(), text, "string");
        notify(c.store, i, "change-due-date", c.store.name(c.me()) + ": " + text, c.me());
        return c.ok("msg", "Due date changed");
    }
}
