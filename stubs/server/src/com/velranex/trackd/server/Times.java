// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the stand-in server. Times are kept as epoch milliseconds in the store and
 * written out in the formats of {@link Routes}. Incoming times are parsed leniently, because the
 * app's exact patterns live in its {@code Global} and several callers send display texts.
 */
final class Times {

    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    /** Patterns tried in order on incoming text; the first that consumes the whole text wins. */
    private static final String[] PATTERNS = {
        Routes.SV_TIME, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "dd-MM-yyyy hh:mm a",
        "dd/MM/yyyy HH:mm", "dd MMM yyyy, hh:mm a", "dd MMM yyyy hh:mm a", "dd MMM yyyy HH:mm", "yyyy-MM-dd",
        Routes.DAY, "dd/MM/yyyy", "dd MMM yyyy", "dd MMM, yyyy", "MMM dd, yyyy", "EEE, dd MMM yyyy", "EEE dd MMM yyyy",
        "dd MMMM yyyy", "MM/dd/yyyy",
    };

    private Times() {
    }

    /** Current time; one place so that all "today" logic agrees. */
    static long now() {
        return System.currentTimeMillis();
    }

    /** Formats with a pattern in the JVM's default zone (the app parses in the device zone). */
    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** A server timestamp, or "" for a missing time (0 or less). */
    static String sv(long ms) {
        return ms > 0 ? fmt(ms, Routes.SV_TIME) : "";
    }

    /**
     * Parses any of the known forms, or epoch seconds/milliseconds given as digits.
     *
     * @return epoch milliseconds, or -1 when the text is empty or not a time
     */
    static long parse(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim();
        if (t.isEmpty() || t.equals("null")) {
            return -1;
        }
        if (t.matches("\\d{9,13}")) {
            long v = Long.parseLong(t);
            return t.length() <= 10 ? v * 1000 : v;
        }
        for (String p : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                return d.getTime();
            }
        }
        return -1;
    }

    /** Parses like {@link #parse} and falls back to {@code fallback} when that fails. */
    static long parseOr(String text, long fallback) {
        long v = parse(text);
        return v < 0 ? fallback : v;
    }

    /** Midnight (local) of the day holding {@code ms}. */
    static long startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Midnight of the given day text, or of today when the text is missing or unreadable. */
    static long dayOrToday(String text) {
        return startOfDay(parseOr(text, now()));
    }

    /** Midnight of the day {@code days} away from the day holding {@code ms} (DST-safe). */
    static long addDays(long ms, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(ms));
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** A calendar field (e.g. {@link Calendar#DAY_OF_MONTH}) of the day holding {@code ms}. */
    static int field(long ms, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c.get(field);
    }

    /** Day of the week as the app's slots number it: Sunday = 0 ... Saturday = 6. */
    static int weekday(long ms) {
        return field(ms, Calendar.DAY_OF_WEEK) - 1;
    }

    /** Which occurrence of its weekday the day is in its month (1..5), and its week of month. */
    static int nthOfMonth(long ms) {
        return (field(ms, Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
    }

    /**
     * Minutes after midnight of an "HH:mm" (or "hh:mm a") clock text, or -1 for an anytime slot
     * ("" or "0").
     */
    static int clockMinutes(String text) {
        if (text == null || text.isEmpty() || text.equals("0")) {
            return -1;
        }
        for (String p : new String[] {"HH:mm", "hh:mm a", "H:mm"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text.trim(), pos);
            if (d != null && pos.getIndex() == text.trim().length()) {
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            }
        }
        return -1;
    }
}
