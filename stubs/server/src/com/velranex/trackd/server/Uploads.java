// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import com.sun.net.httpserver.HttpExchange;

/**
 * The file upload route of the stand-in server. The app's sync service uploads the queued media
 * files (photos, signatures, videos, attachments) whose final address the app computed in advance
 * as {@code filesUrl + fileName}; so every file is stored under its original name and served back
 * by GET at that address. Accepted forms: multipart/form-data (each part with a file name, field
 * "name" or "medianame" may rename a single file), or a raw body with the name in the query
 * ({@code ?name=}) or in an {@code X-File-Name} header. The api key comes from the query, a form
 * field or an {@code X-Api-Key} header.
 */
final class Uploads {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Uploads() {
    }

    /** Stores the uploaded file(s) and answers their addresses; 401 without a valid key. */
    static void serve(HttpExchange ex, byte[] raw, Map<String, String> query, Store store, StandInServer server)
            throws IOException, JSONException {
        if (!ex.getRequestMethod().equals("POST") && !ex.getRequestMethod().equals("PUT")) {
            StandInServer.send(ex, 405, Json.obj("status", "0", "msg", "POST the file"));
            return;
        }
        Map<String, String> fields = new HashMap<>(query);
        Map<String, byte[]> parts = new java.util.LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                multipart(raw, m.group(1), fields, parts);
            }
        } else {
            String name = fields.containsKey("name") ? fields.get("name") : ex.getRequestHeaders().getFirst("X-File-Name");
            if (name != null) {
                parts.put(name, raw);
            }
        }
        String key = fields.containsKey("apiKey") ? fields.get("apiKey") : ex.getRequestHeaders().getFirst("X-Api-Key");
        if (store.get("users", store.apiKeys.get(key)) == null) {
            StandInServer.send(ex, 401, Json.obj("status", "0", "error", "Unauthorized credentials"));
            return;
        }
        String rename = fields.containsKey("medianame") ? fields.get("medianame") : fields.get("name");
        if (parts.size() == 1 && rename != null && !rename.isEmpty()) {
            byte[] only = parts.values().iterator().next();
            parts.clear();
            parts.put(rename, only);
        }
        JSONArray saved = new JSONArray();
        for (Map.Entry<String, byte[]> p : parts.entrySet()) {
            String name = clean(p.getKey());
            if (name != null) {
                store.files.put(name, p.getValue());
                saved.put(Json.obj("name", name, "url", server.filesUrl() + name, "size", p.getValue().length));
            }
        }
        if (saved.length() == 0) {
            StandInServer.send(ex, 200, Json.obj("status", "0", "msg", "No file in the request", "files", saved));
            return;
        }
        StandInServer.send(ex, 200, Json.obj("status", "1", "name", saved.getJSONObject(0).optString("name"),
                "url", saved.getJSONObject(0).optString("url"), "files", saved));
    }

    /** The last path segment of a client file name, or null when it is empty or unsafe. */
    static String clean(String name) {
        if (name == null) {
            return null;
        }
        String n = name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1).trim();
        return n.isEmpty() || n.equals(".") || n.equals("..") ? null : n;
    }

    /** Splits a multipart body: parts with a file name go to {@code files}, others to {@code fields}. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            marks.add(i);
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delim.length + 2;
            int end = marks.get(k + 1) - 2;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split < 0 || split > end) {
                continue;
            }
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, end));
            Matcher fn = FILENAME.matcher(headers);
            Matcher nm = NAME.matcher(headers.replace("filename=", "f="));
            if (fn.find()) {
                files.put(fn.group(1), content);
            } else if (nm.find()) {
                fields.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** Index of the first {@code pat} in {@code data} at or after {@code from}, or -1. */
    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A content type from the file name's extension. */
    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain; charset=utf-8";
            case "csv": return "text/csv; charset=utf-8";
            case "json": return "application/json";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            default: return "application/octet-stream";
        }
    }
}
