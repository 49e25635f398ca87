// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velranex.trackd.server.StandInServer.Call;
import com.velranex.trackd.server.StandInServer.Endpoint;

/**
 * Login, settings and account endpoints of the stand-in server. Login
 * checks the username (phone number or e-mail) and the PIN against the stored users and answers
 * with a new api key and the user's site permissions; the settings payload is built
 * from the stored sites, departments, locations, report types and schedules of the user's sites.
 */
final class AuthApi {

    private AuthApi() {
    }

    /** Adds the login, settings and account endpoints to the route table. */
    static void register(Map<String, Endpoint> r) {
        r.put(StandInServer.link("LoginLink"), AuthApi::login);
        r.put(StandInServer.link("loginppzlink"), AuthApi::loginSso);
        r.put(StandInServer.link("RegisterLink"),
            c -> c.fail("Licence registration is not available. Please log in with your PIN."));
        r.put(StandInServer.link("newSettingsLink"), AuthApi::settings);
        r.put(StandInServer.link("globalizationSettings"), c -> c.ok("wordOptions", wordOptions(c.store)));
        r.put(StandInServer.link("ForgotPinLink"), AuthApi::forgotPin);
        r.put(StandInServer.link("ChangePinLink"), AuthApi::changePin);
        r.put(StandInServer.link("logout"), AuthApi::logout);
    }

    /**
     * Finds a user by e-mail (any case) or by phone number: the digits must equal the stored
     * number, with or without its country code; a given ISD code must match the stored one.
     */
    static JSONObject findUser(Store store, String username, String isd) {
        String name = username == null ? "" : username.trim();
        String digits = name.replaceAll("\\D", "");
        String isdDigits = isd == null ? "" : isd.replaceAll("\\D", "");
        for (JSONObject u : store.all("users")) {
            if (name.contains("@")) {
                if (name.equalsIgnoreCase(u.optString("email"))) {
                    return u;
                }
                continue;
            }
            String phone = u.optString("phone").replaceAll("\\D", "");
            String uIsd = u.optString("isd").replaceAll("\\D", "");
            boolean isdOk = isdDigits.isEmpty() || isdDigits.equals(uIsd);
            if (!digits.isEmpty() && !phone.isEmpty()
                    && ((digits.equals(phone) && isdOk) || digits.equals(uIsd + phone))) {
                return u;
            }
        }
        return null;
    }

    /** PIN login: the app maps "Invalid Params", "User not found", "Invalid PIN" to its own texts. */
    static JSONObject login(Call c) throws JSONException {
        if (c.s("username").isEmpty() || c.s("pin").isEmpty()) {
            return c.fail("Invalid Params");
        }
        JSONObject u = findUser(c.store, c.s("username"), c.s("isd"));
        if (u == null) {
            return c.fail("User not found");
        }
        if (c.store.siteIds(u).isEmpty()) {
            return c.fail("Invalid User Access");
        }
        if (!u.optString("pin").equals(c.s("pin"))) {
            return c.fail("Invalid PIN");
        }
        return loggedIn(c, u);
    }

    /**
     * SSO login: the access token must be one a seeded user carries as "ssoToken" (there is no
     * identity provider here). A user without sites gets an empty permission list, as the app
     * expects.
     */
    static JSONObject loginSso(Call c) throws JSONException {
        for (JSONObject u : c.store.all("users")) {
            if (!c.s("accesstoken").isEmpty() && c.s("accesstoken").equals(u.optString("ssoToken"))) {
                return loggedIn(c, u);
            }
        }
        return c.fail("Unable to Login");
    }

    /** Issues the key, records the device's push token and answers the login reply. */
    private static JSONObject loggedIn(Call c, JSONObject u) throws JSONException {
        String key = c.store.newKey(u.optString("_id"));
        if (c.s("overwrite").equals("1") || u.optJSONArray("fcmTokens") == null) {
            u.put("fcmTokens", new JSONArray());
        }
        if (!c.s("fcmAndroid").isEmpty()) {
            u.optJSONArray("fcmTokens").put(c.s("fcmAndroid"));
        }
        u.put("device", Json.obj("imei", c.s("imei"), "model", c.s("model"), "manufacturer", c.s("manufacturer"),
                "version", c.s("version"), "appVersion", c.s("appVersion")));
        return c.ok("apiKey", key, "_id", u.optString("_id"), "name", c.store.name(u.optString("_id")),
                "sitePermissions", sitePermissions(c.store, u, null));
    }

    /**
     * The user's permission entries as the app reads them (with the user's names); only those of
     * {@code sites} when given.
     */
    static JSONArray sitePermissions(Store store, JSONObject u, List<String> sites) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : Json.objects(u.optJSONArray("sitePermissions"))) {
            if (sites != null && !sites.contains(p.optString("_id"))) {
                continue;
            }
            JSONObject e = Json.copy(p);
            JSONArray perms = new JSONArray();
            for (String id : Json.strings(p.optJSONArray("permissions"))) {
                perms.put(Json.obj("_id", id));
            }
            e.put("permissions", perms);
            e.put("firstname", u.optString("firstname"));
            e.put("lastname", u.optString("lastname"));
            for (String k : new String[] {"accessAllDept", "viewer_accessAllDept"}) {
                e.put(k, e.optString(k, "false"));
            }
            for (String k : new String[] {"departments", "viewer_departments"}) {
                e.put(k, Json.looseArray(e.opt(k)));
            }
            out.put(e);
        }
        return out;
    }

    /**
     * The settings payload of the caller: everything of the sites the caller has a permission
     * at. With "paramSpecific" only the named sections (plus versions and messages) are sent.
     */
    static JSONObject settings(Call c) throws JSONException {
        Store st = c.store;
        List<String> sites = st.siteIds(c.user);
        JSONObject all = c.ok("clientName", st.client.optString("name"),
                "appVersion", st.client.optString("appVersion", "8.0.2"),
                "minVersion", st.client.optString("minVersion", "1.0.0"),
                "messages", st.client.optJSONObject("messages") != null ? st.client.optJSONObject("messages") : new JSONObject(),
                "permissions", st.client.optJSONObject("permissions") != null ? st.client.optJSONObject("permissions") : new JSONObject(),
                "wordOptions", wordOptions(st));
        JSONArray siteArr = new JSONArray();
        JSONArray groups = new JSONArray();
        JSONArray depts = new JSONArray();
        JSONArray locations = new JSONArray();
        JSONArray schedules = new JSONArray();
        JSONArray users = new JSONArray();
        JSONArray holidaySets = new JSONArray();
        Set<String> deptIds = new java.util.LinkedHashSet<>();
        Set<String> typeIds = new java.util.LinkedHashSet<>();
        Set<String> holidayIds = new java.util.LinkedHashSet<>();
        for (String siteId : sites) {
            JSONObject s = st.get("sites", siteId);
            if (s != null) {
                siteArr.put(s);
            }
            for (JSONObject d : st.departmentsOf(siteId)) {
                deptIds.add(d.optString("_id"));
            }
        }
        for (JSONObject g : st.all("siteGroups")) {
            for (String s : Json.strings(g.optJSONArray("sites"))) {
                if (sites.contains(s)) {
                    groups.put(g);
                    break;
                }
            }
        }
        for (String id : deptIds) {
            JSONObject d = Json.copy(st.get("departments", id));
            JSONArray members = new JSONArray();
            for (JSONObject u : st.all("users")) {
                for (String siteId : sites) {
                    if (st.deptIds(u, siteId).contains(id)) {
                        members.put(u.optString("_id"));
                        break;
                    }
                }
            }
            d.put("users", members);
            d.put("isCommon", d.optString("isCommon", "false"));
            d.put("isCompliance", d.optString("isCompliance", "false"));
            depts.put(d);
        }
        for (JSONObject l : st.all("locations")) {
            if (sites.contains(l.optString("siteId"))) {
                locations.put(l);
            }
        }
        for (JSONObject sch : st.all("schedules")) {
            if (sites.contains(sch.optString("siteId"))) {
                JSONObject out = Json.copy(sch);
                out.put("createdOn", Times.sv(sch.optLong("createdOn")));
                out.put("deletedOn", Times.sv(sch.optLong("deletedOn")));
                out.put("isDeleted", sch.optString("isDeleted", "false"));
                out.put("holidays", Json.looseArray(sch.opt("holidays")));
                out.put("locations", Json.looseArray(sch.opt("locations")));
                schedules.put(out);
                typeIds.add(sch.optString("reportTypeId"));
                if (!sch.optString("holidaySet").isEmpty()) {
                    holidayIds.add(sch.optString("holidaySet"));
                }
            }
        }
        JSONArray types = new JSONArray();
        for (JSONObject rt : st.all("reportTypes")) {
            if (typeIds.contains(rt.optString("_id"))) {
                types.put(rt);
            }
        }
        for (String id : holidayIds) {
            if (st.get("holidaySets", id) != null) {
                holidaySets.put(st.get("holidaySets", id));
            }
        }
        for (JSONObject u : st.all("users")) {
            JSONArray perms = sitePermissions(st, u, sites);
            if (perms.length() > 0) {
                users.put(Json.obj("_id", u.optString("_id"), "firstname", u.optString("firstname"),
                        "lastname", u.optString("lastname"), "email", u.optString("email"), "sitePermissions", perms));
            }
        }
        JSONObject shift = new JSONObject();
        for (JSONObject sh : st.all("shiftSettings")) {
            if (sites.contains(sh.optString("siteId"))) {
                shift = sh;
                break;
            }
        }
        all.put("sites", siteArr).put("siteGroups", groups).put("departments", depts).put("users", users)
                .put("userProfile", Json.obj("sitePermissions", sitePermissions(st, c.user, null)))
                .put("locations", locations).put("report-types", types)
                .put("issue-settings", Json.arr(new java.util.ArrayList<>(st.all("issueSettings"))))
                .put("schedules", schedules).put("holidaySets", holidaySets).put("shiftSett", shift);
        JSONArray only = Json.looseArray(c.body.opt("paramSpecific"));
        if (only.length() == 0) {
            return all;
        }
        JSONObject part = c.ok("paramSpecific", only, "appVersion", all.opt("appVersion"),
                "minVersion", all.opt("minVersion"), "messages", all.opt("messages"));
        for (String k : Json.strings(only)) {
            if (all.has(k)) {
                part.put(k, all.get(k));
            }
        }
        return part;
    }

    /** The client's renamed UI terms. */
    static JSONObject wordOptions(Store st) {
        JSONObject w = st.client.optJSONObject("wordOptions");
        return w == null ? new JSONObject() : w;
    }

    /**
     * Forgotten PIN: sets a new random 4-digit PIN and "mails" it (kept in the store's outgoing
     * mail, which tests can read through {@link StandInServer#sentMail()}).
     */
    static JSONObject forgotPin(Call c) throws JSONException {
        if (c.s("username").isEmpty()) {
            return c.fail("Invalid Params");
        }
        JSONObject u = findUser(c.store, c.s("username"), c.s("isd"));
        if (u == null) {
            return c.fail("User not found");
        }
        String pin = String.format("%04d", new Random().nextInt(10000));
        u.put("pin", pin);
        c.store.mail.add(Json.obj("to", u.optString("email").isEmpty() ? u.optString("phone") : u.optString("email"),
                "subject", "Your new PIN", "text", pin + " is your new PIN."));
        return c.ok("msg", "A new PIN has been sent");
    }

    /** Changes the PIN; the current PIN is checked when given (a forced reset sends none). */
    static JSONObject changePin(Call c) throws JSONException {
        if (!c.s("currentPin").isEmpty() && !c.s("currentPin").equals(c.user.optString("pin"))) {
            return c.fail("Invalid PIN");
        }
        if (!c.s("changePin").matches("\\d{4}")) {
            return c.fail("Invalid Params");
        }
        c.user.put("pin", c.s("changePin"));
        return c.ok("msg", "PIN changed");
    }

    /** Logs out: the key stops working and the user's push tokens are cleared. */
    static JSONObject logout(Call c) throws JSONException {
        c.store.apiKeys.remove(c.s("apiKey"));
        c.user.put("fcmTokens", new JSONArray());
        return c.ok("msg", "Logged out");
    }
}
