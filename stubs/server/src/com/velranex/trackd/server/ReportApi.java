// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velranex.trackd.server.StandInServer.Call;
import com.velranex.trackd.server.StandInServer.Endpoint;

/**
 * Checklist reports, drafts, documents, gallery and beat patrol endpoints of the stand-in server.
 * Everything is computed from the stored reports
 * (seeded or uploaded through sync/report), schedules and locations: which slots are due on a
 * day, which were submitted, late or missed, how many answers raise flags.
 */
final class ReportApi {

    /** A report submitted this long after its slot's time counts as late. */
    static final long LATE_AFTER = Times.HOUR;
    /** A check-in farther than this (metres) from its tag raises a beat alert. */
    static final double BEAT_ALERT_METRES = 100;

    private ReportApi() {
    }

    /** Adds the report, draft, document, gallery and beat endpoints to the route table. */
    static void register(Map<String, Endpoint> r) {
        r.put(StandInServer.link("newgetReports"), ReportApi::reports);
        r.put(StandInServer.link("MultiSIteData"), ReportApi::multiSite);
        r.put(StandInServer.link("getreportbyid"), c -> reportById(c, "clock"));
        r.put(StandInServer.link("getReportByid"), c -> reportById(c, "sv"));
        r.put(StandInServer.link("GETCHECKLISTCOMMENTS"), ReportApi::commentFeed);
        r.put(StandInServer.link("PrevReportDetails"), ReportApi::previous);
        r.put(StandInServer.link("locationhistory"), ReportApi::locationHistory);
        r.put(StandInServer.link("DraftList"), ReportApi::drafts);
        r.put(StandInServer.link("SaveDraft"), ReportApi::saveDraft);
        r.put(StandInServer.link("Discarddraft"), ReportApi::discardDraft);
        r.put(StandInServer.link("getdocuments"), ReportApi::documents);
        r.put(StandInServer.link("getgalleryImages"), ReportApi::gallery);
        r.put(StandInServer.link("getbeatLocations"), ReportApi::beatLocations);
        r.put(StandInServer.link("getbeats"), ReportApi::beats);
    }

    // ----------------------------------------------------------------------------- derived fields

    /** The day a report counts for: its slot's day, or its submit day. */
    static long day(JSONObject rep) {
        return Times.startOfDay(rep.optLong("scheduledOn") > 0 ? rep.optLong("scheduledOn") : rep.optLong("time"));
    }

    /** Whether an answer matches its field's "flagValues" (any of them, for multi-value answers). */
    static boolean flagged(Store st, String reportTypeId, JSONObject answer) {
        JSONObject rt = st.get("reportTypes", reportTypeId);
        JSONObject def = null;
        for (JSONObject f : Json.objects(rt == null ? null : rt.optJSONArray("customValues"))) {
            if (f.optString("_id").equals(answer.optString("_id"))) {
                def = f;
            }
        }
        if (def == null) {
            return false;
        }
        List<String> flags = Json.strings(Json.looseArray(def.opt("flagValues")));
        JSONArray values = answer.opt("value") instanceof JSONArray ? answer.optJSONArray("value") : Json.arr(answer.optString("value"));
        for (String v : Json.strings(values)) {
            if (flags.contains(v)) {
                return true;
            }
        }
        return false;
    }

    /** The number of flagged answers of a report. */
    static int flagsCount(Store st, JSONObject rep) {
        int n = 0;
        for (JSONObject a : Json.objects(rep.optJSONArray("customValues"))) {
            n += flagged(st, rep.optString("reportTypeId"), a) ? 1 : 0;
        }
        return n;
    }

    /** Late: submitted more than {@link #LATE_AFTER} after the slot's time. */
    static boolean late(JSONObject rep) {
        return rep.optLong("scheduledOn") > 0 && rep.optLong("time") > rep.optLong("scheduledOn") + LATE_AFTER;
    }

    /** Whether the report still waits for a review: its type asks for one and nobody else commented. */
    static boolean toBeReviewed(Store st, JSONObject rep) {
        JSONObject rt = st.get("reportTypes", rep.optString("reportTypeId"));
        return rt != null && rt.optString("review").equals("true") && !rep.optString("reviewed").equals("true");
    }

    /**
     * The reviews of a report or issue as the app's conversation screens read them: the union of
     * {comment|refImg, img, user, byMe, userType, name, date} with "time" as a server timestamp
     * ({@code style} "sv") or as clock text ("clock").
     */
    static JSONArray reviews(Store st, JSONArray stored, String me, String style) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : Json.objects(stored)) {
            String by = r.optString("userId");
            long t = r.optLong("time");
            JSONObject o = Json.obj("_id", r.optString("_id"), "user", st.brief(by), "byMe", by.equals(me),
                    "userType", by.equals(me) ? "me" : "other", "name", by.isEmpty() ? "System" : st.name(by),
                    "time", style.equals("sv") ? Times.sv(t) : Times.fmt(t, Routes.CLOCK), "date", Times.fmt(t, Routes.DAY),
                    "type", r.optString("type", "string"));
            if (!r.optString("refImg").isEmpty()) {
                o.put("refImg", r.optString("refImg"));
                o.put("img", r.optString("img"));
            } else {
                o.put("comment", r.optString("comment"));
            }
            out.put(o);
        }
        return out;
    }

    /** A report as the app's report lists read it, with the fields derived for the caller. */
    static JSONObject render(Store st, JSONObject rep, String me, String reviewStyle) throws JSONException {
        JSONObject sch = st.get("schedules", rep.optString("scheduleId"));
        String type = sch == null ? "" : sch.optString("scheduleType");
        boolean anytime = rep.optLong("scheduledOn") <= 0 || rep.optString("slotId").isEmpty();
        JSONObject loc = st.locBrief(rep.optString("locationId"));
        return Json.obj("_id", rep.optString("_id"), "reportRefId", rep.optString("reportRefId"),
                "siteId", rep.optString("siteId"), "scheduleId", rep.optString("scheduleId"),
                "reportTypeId", rep.optString("reportTypeId"), "slotId", rep.optString("slotId"),
                "locationId", loc == null ? JSONObject.NULL : loc, "locationCode", rep.optString("locationCode"),
                "departmentId", st.deptBrief(rep.optString("departmentId")), "userId", st.brief(rep.optString("userId")),
                "time", Times.sv(rep.optLong("time")),
                // an adhoc report counts as scheduled when it was submitted: the app parses it always
                "scheduledOn", Times.sv(rep.optLong("scheduledOn") > 0 ? rep.optLong("scheduledOn") : rep.optLong("time")),
                "reviews", reviews(st, rep.optJSONArray("reviews"), me, reviewStyle),
                "flagsCount", String.valueOf(flagsCount(st, rep)),
                "reviewed", Json.flag(rep.optString("reviewed").equals("true")),
                "isChecked", Json.flag(rep.optString("reviewed").equals("true")),
                "toBeReviewed", Json.flag(toBeReviewed(st, rep)),
                "reportedByMe", Json.flag(rep.optString("userId").equals(me)),
                "isMonthlyAnyTime", Json.flag(type.equals("4") && sch.optString("schedulePlan").equals("3")),
                "isWeeklyAnyTime", Json.flag(type.equals("2") && anytime),
                "weekOfMonth", String.valueOf(Times.nthOfMonth(day(rep))),
                "submittedLate", Json.flag(late(rep)),
                "customValues", rep.optJSONArray("customValues") == null ? new JSONArray() : rep.optJSONArray("customValues"));
    }

    /** Stored reports of a site, newest first. */
    static List<JSONObject> siteReports(Store st, String siteId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : st.all("reports")) {
            if (r.optString("siteId").equals(siteId)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("time")).reversed());
        return out;
    }

    // ----------------------------------------------------------------------------- reports

    /** Reports of the site whose day is in [fromDate, toDate] (one more day before with prevDay). */
    static JSONObject reports(Call c) throws JSONException {
        long from = Times.dayOrToday(c.s("fromDate"));
        long to = c.s("toDate").isEmpty() ? from : Times.dayOrToday(c.s("toDate"));
        if (c.s("prevDay").equals("true")) {
            from = Times.addDays(from, -1);
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : siteReports(c.store, c.s("siteId"))) {
            if (day(r) >= from && day(r) <= to) {
                out.put(render(c.store, r, c.me(), "sv"));
            }
        }
        return c.ok("reports", out);
    }

    /**
     * The nine day totals of a site (all of its departments, or one): expected slot visits, and
     * of those submitted, missed (time passed or day over) and pending; plus submitted late,
     * adhoc reports, flags, reports waiting for review and open issues.
     */
    static JSONObject totals(Store st, String siteId, long day, String deptId) throws JSONException {
        int expected = 0, submitted = 0, missed = 0, pending = 0, late = 0, adhoc = 0, flags = 0, review = 0, issues = 0;
        long now = Times.now();
        List<JSONObject> dayReports = new ArrayList<>();
        for (JSONObject r : siteReports(st, siteId)) {
            if (day(r) == day && (deptId == null || r.optString("departmentId").equals(deptId))) {
                dayReports.add(r);
                flags += flagsCount(st, r);
                review += toBeReviewed(st, r) ? 1 : 0;
                late += late(r) ? 1 : 0;
                JSONObject sch = st.get("schedules", r.optString("scheduleId"));
                adhoc += sch == null || sch.optString("scheduleType").equals("3") ? 1 : 0;
            }
        }
        for (JSONObject sch : st.all("schedules")) {
            if (!sch.optString("siteId").equals(siteId)
                    || (deptId != null && !Json.has(sch.optJSONArray("departments"), deptId))) {
                continue;
            }
            List<String> locs = Json.strings(Json.looseArray(sch.opt("locations")));
            if (locs.isEmpty()) {
                locs.add("");
            }
            for (JSONObject slot : st.slotsOn(sch, day)) {
                for (String loc : locs) {
                    expected++;
                    boolean done = false;
                    for (JSONObject r : dayReports) {
                        done |= r.optString("scheduleId").equals(sch.optString("_id"))
                                && r.optString("slotId").equals(slot.optString("_id")) && r.optString("locationId").equals(loc);
                    }
                    long due = slot.optLong("dueMs");
                    if (done) {
                        submitted++;
                    } else if (day + Times.DAY <= now || (due >= 0 && due + LATE_AFTER < now)) {
                        missed++;
                    } else {
                        pending++;
                    }
                }
            }
        }
        for (JSONObject i : st.all("issues")) {
            if (i.optString("siteId").equals(siteId) && !i.optBoolean("isTicket") && IssueApi.isOpen(i)
                    && (deptId == null || i.optString("departmentId").equals(deptId))) {
                issues++;
            }
        }
        return Json.obj("totalToday", expected, "totalScheduleSubmitted", submitted, "totalMissed", missed,
                "totalPending", pending, "totalFlagRaised", flags, "totalIssueOpened", issues, "totalReviewPending", review,
                "totalSubmittedLate", late, "totalAdhocSubmitted", adhoc);
    }

    /** Totals of each of the caller's sites and departments for a day. */
    static JSONObject multiSite(Call c) throws JSONException {
        long day = Times.dayOrToday(c.s("date"));
        JSONArray sites = new JSONArray();
        Map<String, JSONArray> deptSites = new LinkedHashMap<>();
        for (String siteId : c.store.siteIds(c.user)) {
            JSONObject t = totals(c.store, siteId, day, null);
            t.put("_id", siteId);
            t.put("name", c.store.get("sites", siteId) == null ? "" : c.store.get("sites", siteId).optString("name"));
            sites.put(t);
            for (String d : c.store.deptIds(c.user, siteId)) {
                deptSites.computeIfAbsent(d, k -> new JSONArray()).put(siteId);
            }
        }
        JSONArray depts = new JSONArray();
        for (Map.Entry<String, JSONArray> e : deptSites.entrySet()) {
            JSONObject sum = Json.obj("_id", e.getKey(), "name", c.store.deptBrief(e.getKey()).optString("name"), "sites", e.getValue());
            for (String siteId : Json.strings(e.getValue())) {
                JSONObject t = totals(c.store, siteId, day, e.getKey());
                java.util.Iterator<String> keys = t.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    sum.put(k, sum.optInt(k) + t.optInt(k));
                }
            }
            depts.put(sum);
        }
        return c.ok("sites", sites, "departments", depts);
    }

    /**
     * One report with its reviews, under both keys the two callers read ("reports", "report").
     * The "reportId" is the report's id, or its reference as typed in the app's open-by-ID dialog.
     */
    static JSONObject reportById(Call c, String style) throws JSONException {
        JSONObject r = c.store.get("reports", c.s("reportId"));
        for (JSONObject o : c.store.all("reports")) {
            if (r == null && o.optString("reportRefId").equalsIgnoreCase(c.s("reportId"))) {
                r = o;
            }
        }
        if (r == null || !c.store.siteIds(c.user).contains(r.optString("siteId"))) {
            return c.fail("Report not found", "reports", new JSONArray(), "report", new JSONArray());
        }
        JSONArray one = Json.arr(render(c.store, r, c.me(), style));
        return c.ok("reports", one, "report", one);
    }

    /** The site's recent report comments, one entry per comment, newest first. */
    static JSONObject commentFeed(Call c) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : siteReports(c.store, c.s("siteId"))) {
            for (JSONObject rv : Json.objects(r.optJSONArray("reviews"))) {
                rows.add(Json.obj("departmentId", r.optString("departmentId"),
                        "checklistName", c.store.reportTypeName(r.optString("reportTypeId")),
                        "reportRefId", r.optString("reportRefId"), "reportId", r.optString("_id"), "sort", rv.optLong("time"),
                        "reviews", Json.obj("comment", rv.optString("refImg").isEmpty() ? rv.optString("comment") : rv.optString("refImg"),
                                "user", c.store.brief(rv.optString("userId")), "time", Times.sv(rv.optLong("time")))));
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("sort")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject o : rows.subList(0, Math.min(100, rows.size()))) {
            o.remove("sort");
            out.put(o);
        }
        return c.ok("reports", out);
    }

    /** The latest report of the same schedule, slot, location and type (for meter readings). */
    static JSONObject previous(Call c) throws JSONException {
        JSONObject loc = c.store.location(c.s("locationId"), c.s("siteId"));
        String locId = loc == null ? "" : loc.optString("_id");
        for (JSONObject r : siteReports(c.store, c.s("siteId"))) {
            if (r.optString("reportTypeId").equals(c.s("reportTypeId")) && r.optString("scheduleId").equals(c.s("scheduleId"))
                    && (c.s("slotId").isEmpty() || r.optString("slotId").equals(c.s("slotId")))
                    && r.optString("locationId").equals(locId)) {
                return c.ok("report", Json.arr(Json.obj("_id", r.optString("_id"), "time", Times.sv(r.optLong("time")),
                        "customValues", r.optJSONArray("customValues"))));
            }
        }
        return c.fail("No previous report", "report", new JSONArray());
    }

    /** Ten issues or reports of a location, newest first, after the cursor id. */
    static JSONObject locationHistory(Call c) throws JSONException {
        JSONObject loc = c.store.location(c.s("locationCode"), c.s("siteId"));
        String locId = loc == null ? "-" : loc.optString("_id");
        boolean issues = c.s("type").equals("issues");
        String cursor = issues ? c.s("lastIssueId") : c.s("lastReportId");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : c.store.all(issues ? "issues" : "reports")) {
            if (o.optString("siteId").equals(c.s("siteId")) && o.optString("locationId").equals(locId) && !o.optBoolean("isTicket")) {
                all.add(o);
            }
        }
        String timeKey = issues ? "createdOn" : "time";
        all.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(timeKey)).reversed());
        int start = 0;
        for (int i = 0; i < all.size() && !cursor.isEmpty(); i++) {
            if (all.get(i).optString("_id").equals(cursor)) {
                start = i + 1;
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject o : all.subList(Math.min(start, all.size()), Math.min(start + 10, all.size()))) {
            page.put(issues
                    ? Json.obj("_id", o.optString("_id"), "issueRefId", o.optString("issueRefId"), "time", Times.sv(o.optLong("createdOn")),
                        "customValues", IssueApi.answersNameFirst(o))
                    : Json.obj("_id", o.optString("_id"), "reportRefId", o.optString("reportRefId"),
                        "scheduleId", o.optString("scheduleId"), "time", Times.sv(o.optLong("time"))));
        }
        return c.ok("issuesFound", issues ? page : new JSONArray(), "reportsFound", issues ? new JSONArray() : page);
    }

    // ----------------------------------------------------------------------------- drafts

    /** The site's saved drafts (any user of the site may continue one). */
    static JSONObject drafts(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : c.store.all("drafts")) {
            if (d.optString("siteId").equals(c.s("siteId"))) {
                JSONObject o = Json.copy(d);
                o.put("time", Times.sv(d.optLong("time")));
                if (o.optJSONObject("schemaReportType") == null) {
                    JSONObject rt = c.store.get("reportTypes", d.optString("reportTypeId"));
                    o.put("schemaReportType", rt == null ? new JSONObject() : rt);
                }
                out.put(o);
            }
        }
        return c.ok("drafts", out);
    }

    /** Creates (empty "_id") or updates a draft, and tells the site's other users. */
    static JSONObject saveDraft(Call c) throws JSONException {
        String id = c.s("_id");
        JSONObject d;
        if (id.isEmpty()) {
            d = c.store.put("drafts", Json.obj("reportRefId", c.store.newRef("DRF"), "userId", c.me()));
        } else {
            d = c.store.get("drafts", id);
            if (d == null) {
                return c.fail("Draft not found");
            }
        }
        String keep = d.optString("_id");
        String ref = d.optString("reportRefId");
        Json.merge(d, c.body);
        d.remove("apiKey");
        d.put("_id", keep).put("reportRefId", ref);
        d.put("customValues", Json.looseArray(c.body.opt("customValues")));
        d.put("time", Times.parseOr(c.s("time"), Times.now()));
        d.put("locationid", Json.first(c.body, "locationid", "locationId"));
        c.store.pushAll(c.store.usersAt(d.optString("siteId")), c.me(), Json.obj("key1", "newdraft"));
        return c.ok("_id", keep, "reportRefId", ref, "msg", "Draft saved");
    }

    /** Deletes a draft. */
    static JSONObject discardDraft(Call c) throws JSONException {
        JSONObject d = c.store.remove("drafts", c.s("draftId"));
        if (d == null) {
            return c.fail("Draft not found");
        }
        c.store.pushAll(c.store.usersAt(d.optString("siteId")), c.me(), Json.obj("isDraft", "true"));
        return c.ok("msg", "Draft discarded");
    }

    // ----------------------------------------------------------------------------- documents

    /** The site's document sections and the documents in them. */
    static JSONObject documents(Call c) throws JSONException {
        JSONArray sections = new JSONArray();
        JSONArray docs = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject s : c.store.all("sections")) {
            if (s.optString("siteId").equals(c.s("siteId"))) {
                ids.add(s.optString("_id"));
                sections.put(Json.obj("_id", s.optString("_id"), "name", s.optString("name"), "createdOn", Times.sv(s.optLong("createdOn"))));
            }
        }
        for (JSONObject d : c.store.all("documents")) {
            if (ids.contains(d.optString("sectionId"))) {
                JSONObject o = Json.copy(d);
                o.put("createdOn", Times.sv(d.optLong("createdOn")));
                JSONObject v = o.optJSONObject("currentVersion") == null ? new JSONObject() : o.optJSONObject("currentVersion");
                v.put("uploadedOn", Times.sv(v.optLong("uploadedOn", d.optLong("createdOn"))));
                v.put("attachments", Json.looseArray(v.opt("attachments")));
                o.put("currentVersion", v);
                docs.put(o);
            }
        }
        return c.ok("sections", sections, "documents", docs);
    }

    // ----------------------------------------------------------------------------- gallery

    /**
     * The media of the reports submitted on the selected day, grouped by checklist field:
     * picture, signature and video answers, plus images attached to any answer.
     */
    static JSONObject gallery(Call c) throws JSONException {
        List<String> mine = c.store.siteIds(c.user);
        List<String> sites = Json.strings(Json.looseArray(c.body.opt("siteIds")));
        if (sites.isEmpty()) {
            sites.add(c.s("siteId"));
        }
        List<String> locs = Json.strings(Json.looseArray(c.body.opt("locationId")));
        List<String> types = Json.strings(Json.looseArray(c.body.opt("reportTypeId")));
        long day = Times.dayOrToday(c.s("dateSelected"));
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject r : c.store.all("reports")) {
            if (!sites.contains(r.optString("siteId")) || !mine.contains(r.optString("siteId"))
                    || Times.startOfDay(r.optLong("time")) != day
                    || (!locs.isEmpty() && !locs.contains(r.optString("locationId")))
                    || (!types.isEmpty() && !types.contains(r.optString("reportTypeId")))) {
                continue;
            }
            for (JSONObject a : Json.objects(r.optJSONArray("customValues"))) {
                String type = a.optString("type");
                boolean media = type.equals("picture") || type.equals("signature") || type.equals("video");
                List<String> urls = media ? Json.strings(Json.looseArray(a.opt("value"))) : new ArrayList<>();
                List<String> att = Json.strings(Json.looseArray(a.opt("attImage")));
                if (urls.isEmpty() && att.isEmpty()) {
                    continue;
                }
                String key = r.optString("reportTypeId") + "|" + a.optString("_id");
                JSONObject g = groups.get(key);
                if (g == null) {
                    g = Json.obj("name", a.optString("label"), "customFieldId", a.optString("_id"),
                            "reportTypeId", r.optString("reportTypeId"), "type", media ? type : "picture", "images", new JSONArray());
                    groups.put(key, g);
                }
                boolean flag = flagged(c.store, r.optString("reportTypeId"), a);
                for (String u : urls) {
                    g.optJSONArray("images").put(galleryItem(r, u, u, flag, false));
                }
                for (String u : att) {
                    g.optJSONArray("images").put(galleryItem(r, u, a.optString("value"), flag, true));
                }
            }
        }
        JSONArray out = Json.arr(new ArrayList<>(groups.values()));
        return out.length() == 0 ? c.fail("No images to display", "images", out) : c.ok("images", out);
    }

    private static JSONObject galleryItem(JSONObject r, String url, String value, boolean flag, boolean att) throws JSONException {
        return Json.obj("url", url, "reportId", r.optString("_id"), "siteId", r.optString("siteId"),
                "locationId", r.optString("locationId").isEmpty() ? JSONObject.NULL : r.optString("locationId"),
                "value", value, "submittedBy", r.optString("userId"), "time", Times.fmt(r.optLong("time"), Routes.DISPLAY),
                "flag", flag ? "1" : "0", "isAttachment", Json.flag(att));
    }

    // ----------------------------------------------------------------------------- beats

    /** The check-ins and reports made at a location on a day, oldest first, as beat rows. */
    static JSONArray beatRows(Store st, JSONObject loc, long day) throws JSONException {
        List<JSONObject> visits = new ArrayList<>();
        for (String kind : new String[] {"checkins", "reports"}) {
            for (JSONObject v : st.all(kind)) {
                if (v.optString("locationId").equals(loc.optString("_id")) && Times.startOfDay(v.optLong("time")) == day) {
                    visits.add(v);
                }
            }
        }
        visits.sort(Comparator.comparingLong(v -> v.optLong("time")));
        JSONArray coords = loc.optJSONObject("loc") == null ? null : loc.optJSONObject("loc").optJSONArray("coordinates");
        JSONArray out = new JSONArray();
        for (JSONObject v : visits) {
            double lat = v.optDouble("lat", Double.NaN);
            double lng = v.optDouble("lng", Double.NaN);
            String diff = "";
            boolean alert = false;
            if (coords != null && coords.length() == 2 && !Double.isNaN(lat) && !Double.isNaN(lng)) {
                double m = metres(coords.optDouble(1), coords.optDouble(0), lat, lng);
                diff = Math.round(m) + " m";
                alert = m > BEAT_ALERT_METRES;
            }
            String typeId = v.optString("reportTypeId");
            out.put(Json.obj("reportTime", Times.fmt(v.optLong("time"), Routes.CLOCK), "alert", alert ? "1" : "0", "diff", diff,
                    "reportTypeId", typeId.isEmpty() ? JSONObject.NULL : typeId, "reportId", v.optString("_id"),
                    "reportName", typeId.isEmpty() ? "Check-in" : st.reportTypeName(typeId), "userName", st.name(v.optString("userId")),
                    "tagLoc", Json.obj("lat", coords == null ? "" : String.valueOf(coords.optDouble(1)),
                            "long", coords == null ? "" : String.valueOf(coords.optDouble(0))),
                    "reportLoc", Json.obj("lat", v.optString("lat"), "long", v.optString("lng"))));
        }
        return out;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The site's enabled locations with the day's beat rows of each. */
    static JSONObject beatLocations(Call c) throws JSONException {
        long day = Times.dayOrToday(c.s("date"));
        JSONArray out = new JSONArray();
        for (JSONObject l : c.store.all("locations")) {
            if (l.optString("siteId").equals(c.s("siteId")) && !l.optString("isDisabled").equals("true")) {
                JSONArray rows = beatRows(c.store, l, day);
                out.put(Json.obj("locationCode", l.optString("locationCode"), "nfcTag", l.optString("nfcTag"),
                        "address", l.optString("address"), "area", l.optString("area"), "city", l.optString("city"),
                        "licence", rows.length() == 0 ? "" : rows.getJSONObject(rows.length() - 1).optString("userName"),
                        "report", rows));
            }
        }
        return out.length() == 0 ? c.fail("No beat locations", "beatLocations", out) : c.ok("beatLocations", out);
    }

    /** The day's beat rows of one location. */
    static JSONObject beats(Call c) throws JSONException {
        JSONObject l = c.store.location(c.s("locationCode"), c.s("siteId"));
        if (l == null) {
            return c.fail("Location not found", "beats", new JSONArray());
        }
        return c.ok("beats", beatRows(c.store, l, Times.dayOrToday(c.s("date"))));
    }
}
