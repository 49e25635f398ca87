// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small org.json helpers. They use only members that exist both in Android's org.json and in
 * org.json:json, and declare {@link JSONException}, which Android makes a checked exception.
 */
final class Json {

    private Json() {
    }

    /** An object from alternating keys and values; a null value is left out. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    /** An array of the given values. */
    static JSONArray arr(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    /** An array of the given list's values. */
    static JSONArray arr(List<?> values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    /** The objects of an array, skipping other elements; an absent array gives an empty list. */
    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * The texts of an array. Objects contribute their "_id", so ["u1"] and [{"_id":"u1"}] give
     * the same list.
     */
    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            String s = o != null ? o.optString("_id") : a.optString(i);
            if (s != null && !s.isEmpty() && !s.equals("null")) {
                out.add(s);
            }
        }
        return out;
    }

    /** Whether the array holds the text (or an object with that "_id"). */
    static boolean has(JSONArray a, String value) {
        return strings(a).contains(value);
    }

    /**
     * Reads a value that the app may send as an array, as the JSON text of an array, or as a
     * comma-separated text (queued rows keep arrays as text). Returns an empty array otherwise.
     */
    static JSONArray looseArray(Object v) {
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        if (v == null || v == JSONObject.NULL) {
            return new JSONArray();
        }
        String s = v.toString().trim();
        if (s.startsWith("[")) {
            try {
                return new JSONArray(s);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
        JSONArray a = new JSONArray();
        JSONObject one = looseObject(v);
        if (one != null) {
            a.put(one);
            return a;
        }
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty() && !part.trim().equals("null")) {
                a.put(part.trim());
            }
        }
        return a;
    }

    /** Reads a value that the app may send as an object or as its JSON text; null otherwise. */
    static JSONObject looseObject(Object v) {
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        String s = v.toString().trim();
        if (!s.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A deep copy, so that rendering never changes the stored object. */
    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** Copies every key of {@code from} into {@code to}. */
    static void merge(JSONObject to, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            to.put(k, from.get(k));
        }
    }

    /** "true" or "false", the way the app compares flags. */
    static String flag(boolean b) {
        return b ? "true" : "false";
    }

    /** First non-empty text among the object's keys, or "". */
    static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k);
            if (v != null && !v.isEmpty() && !v.equals("null")) {
                return v;
            }
        }
        return "";
    }
}
