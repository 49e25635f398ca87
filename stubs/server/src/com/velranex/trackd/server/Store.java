// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's data, kept in memory and seeded from {@code seed.json}: one table of
 * JSON objects per kind (users, sites, reports, issues, ...), the uploaded files, the issued api
 * keys and the queued push messages. Times are stored as epoch milliseconds. It also holds the
 * lookups that several endpoints share (a user's sites, permissions and departments, locations,
 * the slots a schedule has on a day). Callers synchronize on the store.
 */
final class Store {

    /** Seed tables loaded as they are (objects keyed by "_id"). */
    static final String[] KINDS = {
        "users", "sites", "siteGroups", "departments", "locations", "reportTypes", "issueSettings",
        "holidaySets", "shiftSettings", "schedules", "sections", "documents", "reports", "drafts", "issues",
        "messages", "responses", "groups", "chats", "checkins", "tracks", "shifts",
    };

    /** Seed text like "@now-90m": a time relative to the server start, in minutes, hours or days. */
    private static final Pattern REL = Pattern.compile("@(now|clock)([+-]\\d+)([mhd])");

    final JSONObject client;
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> apiKeys = new HashMap<>();
    final List<JSONObject> mail = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, List<JSONObject>> outbox = new HashMap<>();
    private long counter;
    private int refCounter = 1000;

    /**
     * Loads the seed. "{files}" in the seed text becomes the files address, and relative time
     * tokens ("@now-2h", "@clock+60m", "@weekday", "@monthday", "@nth", "@today") become times of
     * the day the server runs, so that slots are due and issues overdue whenever it starts.
     */
    Store(String seedText, String filesUrl) throws JSONException {
        JSONObject seed = new JSONObject(seedText.replace("{files}", filesUrl));
        seed = (JSONObject) resolve(seed, Times.now());
        client = seed.optJSONObject("client") != null ? seed.optJSONObject("client") : new JSONObject();
        for (String kind : KINDS) {
            LinkedHashMap<String, JSONObject> t = new LinkedHashMap<>();
            for (JSONObject o : Json.objects(seed.optJSONArray(kind))) {
                if (o.optString("_id").isEmpty()) {
                    o.put("_id", newId());
                }
                t.put(o.optString("_id"), o);
            }
            tables.put(kind, t);
        }
        for (JSONObject f : Json.objects(seed.optJSONArray("files"))) {
            files.put(f.optString("name"), seedFile(f));
        }
        // Derived seed fields: a report's slot time, a conversation's last line.
        for (JSONObject r : all("reports")) {
            if (!r.has("scheduledOn")) {
                r.put("scheduledOn", Math.max(0, slotDue(r.optString("scheduleId"), r.optString("slotId"),
                        Times.startOfDay(r.optLong("time")))));
            }
        }
        for (JSONObject line : all("chats")) {
            JSONObject g = get("groups", line.optString("threadId"));
            if (g != null && (g.optJSONObject("lastResponse") == null
                    || g.optJSONObject("lastResponse").optLong("time") <= line.optLong("time"))) {
                g.put("lastResponse", line);
            }
        }
    }

    /** Replaces the relative time tokens of the seed, recursively. */
    private Object resolve(Object v, long now) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Iterator<String> keys = o.keys();
            List<String> names = new ArrayList<>();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            for (String k : names) {
                o.put(k, resolve(o.get(k), now));
            }
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, resolve(a.get(i), now));
            }
            return a;
        }
        if (!(v instanceof String) || !((String) v).startsWith("@")) {
            return v;
        }
        String s = (String) v;
        switch (s) {
            case "@weekday": return String.valueOf(Times.weekday(now));
            case "@monthday": return String.valueOf(Times.field(now, java.util.Calendar.DAY_OF_MONTH));
            case "@nth": return String.valueOf(Times.nthOfMonth(now));
            case "@today": return Times.fmt(now, Routes.DAY);
            default: break;
        }
        Matcher m = REL.matcher(s);
        if (!m.matches()) {
            return v;
        }
        long unit = m.group(3).equals("m") ? Times.MINUTE : m.group(3).equals("h") ? Times.HOUR : Times.DAY;
        long t = now + Long.parseLong(m.group(2)) * unit;
        if (m.group(1).equals("now")) {
            return t;
        }
        // A clock slot stays on today's date: clamp to 00:05 .. 23:55 and round to 5 minutes.
        long day = Times.startOfDay(now);
        t = Math.max(day + 5 * Times.MINUTE, Math.min(day + Times.DAY - 5 * Times.MINUTE, t));
        t = day + (t - day) / (5 * Times.MINUTE) * (5 * Times.MINUTE);
        return Times.fmt(t, "HH:mm");
    }

    /**
     * The bytes of a seeded file: {"name","text"} gives a UTF-8 text file, {"name","color"} a
     * small image of that colour (PNG, or JPEG when the name ends in .jpg), so that reference
     * images, gallery photos and documents of the seed resolve to real files.
     */
    private static byte[] seedFile(JSONObject f) {
        if (f.has("text")) {
            return f.optString("text").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.decode(f.optString("color", "#3366cc")));
        g.fillRect(0, 0, 160, 120);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(50, 30, 60, 60);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, f.optString("name").endsWith(".jpg") ? "jpg" : "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ----------------------------------------------------------------------------- tables

    /** The stored objects of a kind, in insertion order. */
    Collection<JSONObject> all(String kind) {
        return tables.get(kind).values();
    }

    /** One stored object, or null. */
    JSONObject get(String kind, String id) {
        return id == null ? null : tables.get(kind).get(id);
    }

    /** Stores an object, giving it a new "_id" when it has none. */
    JSONObject put(String kind, JSONObject o) throws JSONException {
        if (o.optString("_id").isEmpty()) {
            o.put("_id", newId());
        }
        tables.get(kind).put(o.optString("_id"), o);
        return o;
    }

    /** Removes an object; returns it, or null. */
    JSONObject remove(String kind, String id) {
        return tables.get(kind).remove(id);
    }

    /** The object of a kind whose client "uid" is given (uploads are de-duplicated by it). */
    JSONObject byUid(String kind, String uid) {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        for (JSONObject o : all(kind)) {
            if (uid.equals(o.optString("uid"))) {
                return o;
            }
        }
        return null;
    }

    /** A new Mongo-style id: 24 hex digits, seconds first, so ids sort by creation. */
    String newId() {
        return String.format("%08x%016x", Times.now() / 1000, ++counter);
    }

    /** A new human reference like "ISS-1001", shared counter over all kinds. */
    String newRef(String prefix) {
        return prefix + "-" + (++refCounter);
    }

    /** Issues a new api key for the user. */
    String newKey(String userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        apiKeys.put(key, userId);
        return key;
    }

    // ----------------------------------------------------------------------------- pushes

    /**
     * Queues a push data message for a user. Every value becomes text, as FCM data messages
     * carry only strings (nested objects as their JSON text).
     */
    void push(String userId, JSONObject data) throws JSONException {
        JSONObject msg = new JSONObject();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            msg.put(k, String.valueOf(data.get(k)));
        }
        outbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(msg);
    }

    /** Queues the same push for every listed user except {@code except}. */
    void pushAll(Collection<String> userIds, String except, JSONObject data) throws JSONException {
        for (String u : new LinkedHashSet<>(userIds)) {
            if (!u.equals(except) && get("users", u) != null) {
                push(u, data);
            }
        }
    }

    /** Takes (and forgets) the pushes queued for a user. */
    List<JSONObject> takePushes(String userId) {
        List<JSONObject> l = outbox.remove(userId);
        return l == null ? new ArrayList<>() : l;
    }

    // ----------------------------------------------------------------------------- users

    /** "First Last" of a user id, or "" when unknown. */
    String name(String userId) {
        JSONObject u = get("users", userId);
        return u == null ? "" : (u.optString("firstname") + " " + u.optString("lastname")).trim();
    }

    /** {_id, firstname, lastname} of a user id (empty names when unknown). */
    JSONObject brief(String userId) throws JSONException {
        JSONObject u = get("users", userId);
        return Json.obj("_id", userId == null ? "" : userId, "firstname", u == null ? "" : u.optString("firstname"),
                "lastname", u == null ? "" : u.optString("lastname"));
    }

    /** The user's permission entry for a site, or null. */
    JSONObject sitePerm(JSONObject user, String siteId) {
        for (JSONObject p : Json.objects(user.optJSONArray("sitePermissions"))) {
            if (p.optString("_id").equals(siteId)) {
                return p;
            }
        }
        return null;
    }

    /** The permission ids ("3", "4", "6", "7") the user holds at a site. */
    List<String> perms(JSONObject user, String siteId) {
        JSONObject p = sitePerm(user, siteId);
        return p == null ? new ArrayList<>() : Json.strings(p.optJSONArray("permissions"));
    }

    /** Whether the user holds any of the permission ids at the site. */
    boolean hasPerm(JSONObject user, String siteId, String... ids) {
        List<String> held = perms(user, siteId);
        for (String id : ids) {
            if (held.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the sites the user has any permission at. */
    List<String> siteIds(JSONObject user) {
        List<String> out = new ArrayList<>();
        for (JSONObject p : Json.objects(user.optJSONArray("sitePermissions"))) {
            if (!Json.strings(p.optJSONArray("permissions")).isEmpty()) {
                out.add(p.optString("_id"));
            }
        }
        return out;
    }

    /** The ids of the users holding any permission at the site. */
    List<String> usersAt(String siteId) {
        List<String> out = new ArrayList<>();
        for (JSONObject u : all("users")) {
            if (!perms(u, siteId).isEmpty()) {
                out.add(u.optString("_id"));
            }
        }
        return out;
    }

    /** The issuers and site admins of a site (they get review notifications). */
    List<String> supervisorsAt(String siteId) {
        List<String> out = new ArrayList<>();
        for (JSONObject u : all("users")) {
            if (hasPerm(u, siteId, "6", "7")) {
                out.add(u.optString("_id"));
            }
        }
        return out;
    }

    /**
     * The departments a user sees at a site: all of the site's when either "all departments"
     * flag is set, otherwise the union of the field-user and viewer lists.
     */
    Set<String> deptIds(JSONObject user, String siteId) {
        Set<String> out = new LinkedHashSet<>();
        JSONObject p = sitePerm(user, siteId);
        if (p == null) {
            return out;
        }
        if (p.optString("accessAllDept").equals("true") || p.optString("viewer_accessAllDept").equals("true")
                || hasPerm(user, siteId, "6", "7")) {
            for (JSONObject d : departmentsOf(siteId)) {
                out.add(d.optString("_id"));
            }
            return out;
        }
        out.addAll(Json.strings(p.optJSONArray("departments")));
        out.addAll(Json.strings(p.optJSONArray("viewer_departments")));
        return out;
    }

    // ----------------------------------------------------------------------------- site data

    /** Departments used at a site (a department with no "sites" list belongs to every site). */
    List<JSONObject> departmentsOf(String siteId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : all("departments")) {
            JSONArray sites = d.optJSONArray("sites");
            if (sites == null || sites.length() == 0 || Json.has(sites, siteId)) {
                out.add(d);
            }
        }
        return out;
    }

    /** {_id, name} of a department; an empty pair when unknown (the app needs an object). */
    JSONObject deptBrief(String id) throws JSONException {
        JSONObject d = get("departments", id);
        return Json.obj("_id", d == null ? "" : id, "name", d == null ? "" : d.optString("name"));
    }

    /** Finds a location by its id or by its tag code, preferring the given site. */
    JSONObject location(String idOrCode, String siteId) {
        if (idOrCode == null || idOrCode.isEmpty() || idOrCode.equals("Nolocation")) {
            return null;
        }
        JSONObject byId = get("locations", idOrCode);
        if (byId != null) {
            return byId;
        }
        JSONObject any = null;
        for (JSONObject l : all("locations")) {
            if (idOrCode.equalsIgnoreCase(l.optString("locationCode"))) {
                if (siteId == null || siteId.equals(l.optString("siteId"))) {
                    return l;
                }
                any = l;
            }
        }
        return any;
    }

    /** {_id, nfcTag, locationCode, address, area, city} of a location id, or null. */
    JSONObject locBrief(String id) throws JSONException {
        JSONObject l = get("locations", id);
        if (l == null) {
            return null;
        }
        return Json.obj("_id", id, "nfcTag", l.optString("nfcTag"), "locationCode", l.optString("locationCode"),
                "address", l.optString("address"), "area", l.optString("area"), "city", l.optString("city"),
                "loc", l.optJSONObject("loc"));
    }

    /** The name of a report type, or "" when unknown. */
    String reportTypeName(String id) {
        JSONObject rt = get("reportTypes", id);
        return rt == null ? "" : rt.optString("name");
    }

    /**
     * The slots of a schedule that are due on a day, each a copy with "dueMs" (-1 for an anytime
     * slot). It follows the schedule types the app knows: 1 daily, 2 weekly, 4 monthly (plans 1
     * date, 2 nth weekday, 3 anytime, 4 nth week), 5 one-time; adhoc (3) schedules have no slots.
     */
    List<JSONObject> slotsOn(JSONObject sch, long day) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String type = sch.optString("scheduleType");
        String plan = sch.optString("schedulePlan");
        if (type.equals("3") || sch.optString("isDeleted").equals("true")
                || sch.optLong("createdOn") >= day + Times.DAY) {
            return out;
        }
        String weekday = String.valueOf(Times.weekday(day));
        String monthday = String.valueOf(Times.field(day, java.util.Calendar.DAY_OF_MONTH));
        String nth = String.valueOf(Times.nthOfMonth(day));
        for (JSONObject slot : Json.objects(sch.optJSONArray("slots"))) {
            String d = slot.optString("day");
            boolean due;
            if (type.equals("1")) {
                due = true;
            } else if (type.equals("2")) {
                due = d.isEmpty() || d.equals(weekday);
            } else if (type.equals("4")) {
                due = plan.equals("1") ? slot.optString("date").equals(monthday)
                        : plan.equals("2") ? d.equals(weekday) && slot.optString("nthTime").equals(nth)
                        : plan.equals("4") ? slot.optString("nthWeek").equals(nth) : plan.equals("3");
            } else {
                due = type.equals("5") && Times.startOfDay(Times.parseOr(slot.optString("slotOn"), -1)) == day;
            }
            if (due) {
                JSONObject c = Json.copy(slot);
                int min = slot.optString("time").isEmpty() ? -1 : Times.clockMinutes(slot.optString("timeStr"));
                c.put("dueMs", min < 0 ? -1 : day + min * Times.MINUTE);
                out.add(c);
            }
        }
        return out;
    }

    /** The due time of a schedule's slot on a day, or -1 (anytime slot or not due that day). */
    long slotDue(String scheduleId, String slotId, long day) throws JSONException {
        JSONObject sch = get("schedules", scheduleId);
        if (sch == null) {
            return -1;
        }
        for (JSONObject s : slotsOn(sch, day)) {
            if (s.optString("_id").equals(slotId)) {
                return s.optLong("dueMs");
            }
        }
        return -1;
    }
}
