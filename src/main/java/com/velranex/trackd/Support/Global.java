package com.velranex.trackd.Support;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Services.AppSettingsService;
import com.velranex.trackd.Services.DownloadImageService;
import com.velranex.trackd.Services.ScheduleSettingsService;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Services.UnsyncDataNotifier;
import com.velranex.trackd.Services.UserTrackService;
import com.velranex.trackd.ServicesJobIntent.AppSettingsServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.DownloadImageServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.ScheduleSettingServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.UserTrackServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.VideoCompresseionService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TimePicker;
import android.widget.Toast;
import com.TrakdCamera.CameraActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Adapter.DropDownAdapter;
import com.velranex.trackd.Checklist.ChecklListAttachActivity;
import com.velranex.trackd.Checklist.ChecklistAttachActivityDraft;
import com.velranex.trackd.DataModels.DropDown;
import com.velranex.trackd.Issues.NewIssue;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Random;

/**
 * The app-wide helper that almost every screen, service and receiver constructs with
 * {@code new Global(context)}. It holds:
 * <ul>
 * <li>the shared preference handles and the database helper (static, set by the constructor);</li>
 * <li>the date and time patterns of the app and the helpers that compute the day, week and month
 * values the schedule queries of {@link TrakdDB} compare with;</li>
 * <li>the server link names and {@link #formatLink(String)}, which puts them on the base address
 * kept in the {@code NetworkPref} preferences;</li>
 * <li>the loading and message dialogs, the app typefaces, the starters of the background services
 * and alarms, the static values screens hand to each other, and session accessors.</li>
 * </ul>
 * Static members that only compute (patterns, date helpers, links) work before any instance
 * exists; members that read preferences or the database need one constructor call first, which
 * every screen makes in onCreate.
 */
public class Global {

    private static final String TAG = "Global";

    /** The context this instance was built with; dialogs and instance helpers use it. */
    private final Context context;

    /**
     * The application context of the last constructor call. Static helpers that need a context
     * (links, word options, report ids, notification channels) use it.
     */
    private static Context appContext;

    // =============================================================================================
    // 0. Constructor
    // =============================================================================================

    /**
     * Keeps the context, (re)opens the static preference handles and the database helper, loads
     * the instance typefaces, refreshes the server links and fills the site map while it is empty. Callers rely on
     * the static side effects: Trakd.savePreferences builds an instance only so that
     * {@link #appPref} is set, SettingsExe and DownloadImageServiceJobIntent so that
     * {@link #trakdDB} is set, and ScheduleSecondLayer before its toolbar reads {@link #typeface}.
     */
    public Global(Context context) {
        this.context = context;
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;

        loginPref = context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        appPref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
        shiftPref = context.getSharedPreferences(PREF_SHIFT, Context.MODE_PRIVATE);
        modulePrefs = context.getSharedPreferences(PREF_MODULES, Context.MODE_PRIVATE);
        NetworkPref = context.getSharedPreferences(PREF_NETWORK, Context.MODE_PRIVATE);
        trakingPref = context.getSharedPreferences(PREF_TRACKING, Context.MODE_PRIVATE);

        trakdDB = TrakdDB.getInstance(context);

        typeface = loadFont(context, FONT_REGULAR, Typeface.NORMAL);
        typefacebold = loadFont(context, FONT_BOLD, Typeface.BOLD);
        typefacenormal = loadFont(context, FONT_LIGHT, Typeface.NORMAL);
        typefaceitalic = loadFont(context, FONT_ITALIC, Typeface.ITALIC);

        refreshLinks();
        ApiBase = getApiBase();

        if (sitesmap == null || sitesmap.isEmpty()) {
            try {
                sitesmap = trakdDB.getSitesMap();
            } catch (RuntimeException e) {
                Log.w(TAG, "sites map not loaded", e);
            }
        }
    }

    // =============================================================================================
    // 1. Preferences
    // =============================================================================================

    /** File of {@link #loginPref}; the code also opens it directly by this name. */
    private static final String PREF_LOGIN = "LoginPrefs";
    /**
     * File of {@link #appPref}. DraftsFieldPopulator reads "issueSettings" from "CustomSettings",
     * which SettingsExe writes through appPref, so both are the same file.
     */
    private static final String PREF_APP = "CustomSettings";
    /** File of {@link #shiftPref}; shiftNotification and the dashboards open "Shift" directly. */
    private static final String PREF_SHIFT = "Shift";
    /** File of {@link #modulePrefs}. */
    private static final String PREF_MODULES = "ModulePrefs";
    /** File of {@link #NetworkPref}; the tests and the start write the server base here. */
    private static final String PREF_NETWORK = "NetworkPref";
    /** File of {@link #trakingPref}; the location helpers open "Traking" directly. */
    private static final String PREF_TRACKING = "Traking";
    /** File of the multi-site dashboard counters ({@link #getmultisitecountspref()}). */
    private static final String PREF_MULTISITE_COUNTS = "MultiSiteCounts";
    /** File of the submitted-report key set ({@link #getReportIdSet()}). */
    private static final String PREF_REPORT_IDS = "ReportIds";
    /** File of the foreground flag ({@link #setAppStateForeground(Context)}). */
    private static final String PREF_APP_STATE = "AppState";

    /**
     * "LoginPrefs": userid, usertype, apikey ("no" when logged out), Site, sitename, name,
     * clientName, enableBeat, enableGps, lastSync, txnid, appVersion, minVersion...
     */
    public static SharedPreferences loginPref;
    /**
     * App-wide cache ("CustomSettings"): the settings response, issueSettings, tasks/approval,
     * per-site dashboard counters and cached lists.
     */
    public static SharedPreferences appPref;
    /** Shift state ("Shift"): shifttype ("1" running, "2" stopped), settings, start/stop times. */
    public static SharedPreferences shiftPref;
    /** Enabled modules of the current site ("communication", "workshift", "beat", ...: "1" on). */
    public static SharedPreferences modulePrefs;
    /**
     * Server address state ("NetworkPref"): "apibase" is the base every link is put on (see
     * {@link #formatLink(String)}).
     */
    public static SharedPreferences NetworkPref;
    /** Last location fix of the tracking helpers ("Traking"): latitude, longitude, time... */
    public static SharedPreferences trakingPref;

    /**
     * The multi-site dashboard counters written by {@link #saveallcounts} and read by
     * MultiSiteDashboard (schedulespercentage, reviewpending, openissues, flags, missed, adhoc,
     * submittedlate).
     */
    public static SharedPreferences getmultisitecountspref() {
        return requireAppContext().getSharedPreferences(PREF_MULTISITE_COUNTS, Context.MODE_PRIVATE);
    }

    /** The application context, or an error naming the missing constructor call. */
    private static Context requireAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("new Global(context) must run before this call");
        }
        return appContext;
    }

    // =============================================================================================
    // 2a. Date and time patterns
    // =============================================================================================

    /**
     * Server timestamps (times the server sends: report, issue, message, schedule createdOn...),
     * read in the device time zone.
     */
    public static final String svtimeFormat1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Timestamps the app creates and stores or sends (record times, due dates, expiries). */
    public static final String svtimeFormat2 = "yyyy-MM-dd HH:mm:ss";
    /** Clock time shown for today's messages and comments. */
    public static final String mobtimeFormat2 = "hh:mm a";
    /** Value of a checklist or issue "date" field (same text as the day key). */
    public static final String mobtimeFormat4 = "dd-MM-yyyy";
    /**
     * The day key: schedules, reports and cached counters are keyed by this text, and it is the
     * date-only form the server receives (fromDate, toDate, dateSelected).
     */
    public static final String mobtimeFormat5 = "dd-MM-yyyy";
    /** Beat patrol date label; BeatLocations parses it back as "dd MMMM yyyy". */
    public static final String mobtimeFormat6 = "dd MMMM yyyy";
    /** Date shown in the day switchers of the gallery and the multi-site dashboard. */
    public static final String mobtimeFormat7 = "dd MMM yyyy";
    /**
     * Date and clock time; NewMessage builds "dateparse" as dd-MM-yyyy plus " hh:mm a" and parses
     * it with this pattern.
     */
    public static final String mobtimeFormat9 = "dd-MM-yyyy hh:mm a";
    /** Value of a checklist or issue "datetime" field (24-hour picker). */
    public static final String mobtimeFormat11 = "dd-MM-yyyy HH:mm";
    /** Date and time shown for older messages, due dates and submissions. */
    public static final String mobtimeFormat12 = "dd MMM yyyy, hh:mm a";
    /** Date and time of a location history row. */
    public static final String mobtimeFormat13 = "dd MMM yyyy, hh:mm a";
    /** Last-sync and shift start/stop labels. */
    public static final String mobtimeFormat14 = "dd MMM yyyy, hh:mm a";
    /** Clock time with milliseconds, for timing log lines. */
    public static final String mobtimeFormat69 = "HH:mm:ss.SSS";
    /**
     * Date and time of message expiries and attachment comments; NewMessage stores the picked
     * expiry as "dd MMM yyyy" plus " hh:mm a".
     */
    public static final String mobtimeFormat77 = "dd MMM yyyy hh:mm a";
    /**
     * Sortable day (reportstable.scheduledonRev); the week and month bounds below use it so the
     * queries can compare them as text.
     */
    public static final String mobtimeFormat78 = "yyyy-MM-dd";

    // =============================================================================================
    // 5. Typefaces
    // =============================================================================================

    /** Asset of {@link #typeface}, the regular app font. */
    private static final String FONT_REGULAR = "FaktSoftPro-Normal.ttf";
    /** Asset of {@link #typefacebold}; the screens that load fonts themselves use it too. */
    private static final String FONT_BOLD = "FaktSoftPro-Bold.ttf";
    /** Asset of {@link #typefacenormal}, the light font; also loaded directly by some screens. */
    private static final String FONT_LIGHT = "FaktSoftPro-Light.ttf";
    /** Asset of {@link #typefaceitalic}. */
    private static final String FONT_ITALIC = "FaktSoftPro-Italic.ttf";

    /** Regular app font, set by the constructor. */
    public Typeface typeface;
    /** Bold app font, set by the constructor. */
    public Typeface typefacebold;
    /** Light ("normal" text) app font, set by the constructor. */
    public Typeface typefacenormal;
    /** Italic app font, set by the constructor. */
    public Typeface typefaceitalic;

    /** Fonts already loaded, so the 100+ constructor calls read each asset once. */
    private static final Map<String, Typeface> FONT_CACHE = new HashMap<>();

    /**
     * Loads a font from the asset root. A missing or unreadable asset gives the system font in
     * the given style, so a screen never fails because of a font.
     */
    private static Typeface loadFont(Context context, String asset, int fallbackStyle) {
        synchronized (FONT_CACHE) {
            Typeface font = FONT_CACHE.get(asset);
            if (font == null) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), asset);
                } catch (RuntimeException e) {
                    Log.w(TAG, "font asset " + asset + " not found, using the system font");
                    font = Typeface.create(Typeface.DEFAULT, fallbackStyle);
                }
                FONT_CACHE.put(asset, font);
            }
            return font;
        }
    }

    // =============================================================================================
    // 2b. Date and time helpers
    // =============================================================================================
    //
    // The schedule queries of TrakdDB compare these values with the slot columns written from the
    // settings: "day" is the weekday with Sunday = 0 ... Saturday = 6, "date" the day of the month
    // (1..31), "week" the nth occurrence of the weekday in the month (1..5, which is also the
    // "date-range week" 1-7 = 1, 8-14 = 2, ...), the month is 0-based (January = 0, see
    // TrakdDB.getSkipmonths), and times are seconds after local midnight. Reports carry
    // scheduledonRev in mobtimeFormat78, which the week and month bounds below are compared with.

    /** Milliseconds in a day. */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** 21:00 in seconds after midnight: the previous day's slots from then on stay visible until 3 AM. */
    private static final int NINE_PM_SECONDS = 21 * 60 * 60;
    /** Clock texts a slot "timeStr" may come in (the server sends "hh:mm a"). */
    private static final String[] CLOCK_PATTERNS = {"hh:mm a", "h:mm a", "HH:mm:ss", "HH:mm"};

    /** The current device time formatted with the pattern. */
    public static String getCurrTimeFormat(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Re-formats a time text from one pattern to another, both read in the device time zone.
     * When one server pattern fails the other is tried, because server times and app times meet
     * in the same fields. Returns null when the text does not parse (callers test for null).
     */
    public static String convertTimeFormat(String value, String fromPattern, String toPattern) {
        Date date = parseWith(value, fromPattern);
        return date == null ? null : new SimpleDateFormat(toPattern).format(date);
    }

    /** The current time in milliseconds. */
    public static long getCurrTimeinMillisecs() {
        return System.currentTimeMillis();
    }

    /** The current time in milliseconds, boxed. */
    public Long getCurrTimeinMillisecsNew() {
        return System.currentTimeMillis();
    }

    /** The current time in milliseconds; callers use it as a unique time stamp (file names). */
    public static long getCurrentTimeinMS() {
        return System.currentTimeMillis();
    }

    /** The current date and time. */
    public Date getCurrentDateTime() {
        return new Date();
    }

    /** Formats a time in milliseconds with the pattern. */
    public String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Parses a time text with the pattern (server patterns fall back to each other, as in
     * {@link #convertTimeFormat}) and returns its epoch milliseconds as text, the form the
     * database columns take. A text that does not parse gives "0", so rows keyed by it are still
     * written and sort first.
     */
    public static String getTimeinMilliseconds(String time, String pattern) {
        Date date = parseWith(time, pattern);
        return date == null ? "0" : String.valueOf(date.getTime());
    }

    /**
     * Moves a switcher date by {@code days} and returns it in the pattern it came in
     * (mobtimeFormat7 in the callers; mobtimeFormat5, 78 and 6 are accepted too). A text in none
     * of them is returned unchanged.
     */
    public static String changeDate(int days, String date) {
        for (String pattern : new String[]{mobtimeFormat7, mobtimeFormat5, mobtimeFormat78, mobtimeFormat6}) {
            Date parsed = parseWhole(date, pattern, Locale.getDefault());
            if (parsed != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(parsed);
                c.add(Calendar.DAY_OF_MONTH, days);
                return new SimpleDateFormat(pattern).format(c.getTime());
            }
        }
        return date;
    }

    /** Whether automatic (network) date and time is on: 1 on, 0 off; 1 when the setting is unset. */
    public int checkForAutomaticTime(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** Seconds since local midnight now. */
    public static int getCurrentTimeinseconds() {
        return secondsOfDay(Calendar.getInstance());
    }

    /**
     * Seconds since midnight one hour ago (may be negative just after midnight): timed slots at
     * or before it without a report count as missed.
     */
    public static int getCurrentTimeinsecondsMinusHour() {
        return getCurrentTimeinseconds() - 3600;
    }

    /** Same as {@link #getCurrentTimeinsecondsMinusHour()}; the missed counters use this name. */
    public static int getTimeinsecondsOneHourLess() {
        return getCurrentTimeinsecondsMinusHour();
    }

    /**
     * Start of the previous clock hour in seconds after midnight: the dashboard lists timed slots
     * from here up to {@link #getCurrentHourTimeinsecondsplusonehour()}.
     */
    public static int getCurrentHourTimeinsecondsminusonehour() {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1) * 3600;
    }

    /** Start of the next clock hour in seconds after midnight (see the method above). */
    public static int getCurrentHourTimeinsecondsplusonehour() {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) * 3600;
    }

    /** Today's weekday, Sunday = "0" ... Saturday = "6" (the slot "day" code). */
    public static String getCurrentDay() {
        return weekdayOf(today());
    }

    /** Today's week of the month (Calendar.WEEK_OF_MONTH); passed along but not filtered on. */
    public static String getCurrentWeek() {
        return String.valueOf(today().get(Calendar.WEEK_OF_MONTH));
    }

    /** Today's day of the month, "1".."31" (the slot "date"). */
    public static String getDateNumber() {
        return String.valueOf(today().get(Calendar.DAY_OF_MONTH));
    }

    /** The current month, 0-based ("0" = January), as the skipmonths filter expects. */
    public static String getCurrentMonth() {
        return String.valueOf(today().get(Calendar.MONTH));
    }

    /** Which occurrence of its weekday today is in the month, "1".."5" (the slot "week"). */
    public static String getnthday() {
        return nthOf(today());
    }

    /** Local midnight today in milliseconds; slots deleted after it still count today. */
    public static long getStartdaytimeinms() {
        return today().getTimeInMillis();
    }

    /**
     * Today's date-range week of the month: days 1-7 give "1", 8-14 "2" ... 29-31 "5". It is
     * matched with the week of "nth week" slots and the weekOfMonth of reports.
     */
    public static String getDateRangeWeek() {
        return nthOf(today());
    }

    /** First day of today's date-range week (the 1st, 8th, 15th, 22nd or 29th) in mobtimeFormat78. */
    public static String getDateRangeWeekstart() {
        return dateRangeWeekStart(today());
    }

    /**
     * Exclusive lower bound of this week (weeks start on Sunday) in mobtimeFormat78: the day
     * before the week's Sunday, so "scheduledonRev > bound" takes in the whole week.
     */
    public static String getStartOfWeekDate() {
        return weekBound(today());
    }

    /** Exclusive lower bound of this month in mobtimeFormat78: the last day of last month. */
    public static String getStartOfMonth() {
        return monthBound(today());
    }

    /** Yesterday as a day key (mobtimeFormat5). */
    public static String getPreviousday() {
        Calendar c = today();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return format(c, mobtimeFormat5);
    }

    /** Weekday code of a day key (mobtimeFormat5), as {@link #getCurrentDay()}. */
    public static String getCurrentDaySchDash(String date) {
        return weekdayOf(dayOf(date));
    }

    /** Week of the month of a day key, as {@link #getCurrentWeek()}. */
    public static String getCurrentWeekSchDash(String date) {
        return String.valueOf(dayOf(date).get(Calendar.WEEK_OF_MONTH));
    }

    /** Day of the month of a day key, as {@link #getDateNumber()}. */
    public static String getDateNumberSchDash(String date) {
        return String.valueOf(dayOf(date).get(Calendar.DAY_OF_MONTH));
    }

    /** 0-based month of a day key, as {@link #getCurrentMonth()}. */
    public static String getSchDashCurrentMonth(String date) {
        return String.valueOf(dayOf(date).get(Calendar.MONTH));
    }

    /** Occurrence of the weekday of a day key in its month, as {@link #getnthday()}. */
    public static String getSchDashgetnthday(String date) {
        return nthOf(dayOf(date));
    }

    /** Local midnight of a day key in milliseconds. */
    public static long getSchDashStartdaytimeinms(String date) {
        return dayOf(date).getTimeInMillis();
    }

    /**
     * "Now" for a selected day: the current time, but no later than the end of that day. Slots
     * created before it count on that day.
     */
    public static long getCurrTimeinMillisecsSchdash(String date) {
        long endOfDay = dayOf(date).getTimeInMillis() + DAY_MS - 1;
        return Math.min(System.currentTimeMillis(), endOfDay);
    }

    /**
     * The missed cut-off for a selected day in seconds after midnight: one hour ago for today,
     * the whole day (86400) for a past day and -1 (nothing yet) for a future day.
     */
    public static int getSchDashCurrentTimeinsecondsMinusHour(String date) {
        long start = dayOf(date).getTimeInMillis();
        long todayStart = today().getTimeInMillis();
        if (start < todayStart) {
            return 24 * 3600;
        } else if (start > todayStart) {
            return -1;
        }
        return getCurrentTimeinsecondsMinusHour();
    }

    /**
     * Exclusive week bound, as {@link #getStartOfWeekDate()}, for the week holding a day given in
     * mobtimeFormat78 (the callers convert their day key first).
     */
    public static String getSchDashStartOfWeekDate(String date) {
        Date parsed = tryParse(date, mobtimeFormat78);
        return weekBound(startOfDay(parsed == null ? System.currentTimeMillis() : parsed.getTime()));
    }

    /** Exclusive month bound, as {@link #getStartOfMonth()}, for the month of a day key. */
    public static String getSchDashStartOfmonth(String date) {
        return monthBound(dayOf(date));
    }

    /** Date-range week of a day key, as {@link #getDateRangeWeek()}. */
    public static String getSchDashDateRangeWeek(String date) {
        return nthOf(dayOf(date));
    }

    /** First day of the date-range week of a day key, as {@link #getDateRangeWeekstart()}. */
    public static String getSchDashDateRangeWeekstart(String date) {
        return dateRangeWeekStart(dayOf(date));
    }

    /**
     * The moment a slot is due today, in milliseconds as text: local midnight plus the slot's
     * seconds. NewChecklist reads it back as a number.
     */
    public static String getScheduledOn(String timeinseconds) {
        return String.valueOf(today().getTimeInMillis() + secondsToMillis(timeinseconds));
    }

    /** As {@link #getScheduledOn(String)} for yesterday (slots carried past midnight). */
    public static String getPrevDayScheduledOn(String timeinseconds) {
        Calendar c = today();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return String.valueOf(c.getTimeInMillis() + secondsToMillis(timeinseconds));
    }

    /**
     * The moment a clock text ("hh:mm a") falls on a day key, in milliseconds; the day's midnight
     * when the clock text does not parse.
     */
    public static long getCombinedDate(String timeStr, String day) {
        long midnight = dayOf(day).getTimeInMillis();
        try {
            return midnight + getTimeinseconds(timeStr) * 1000L;
        } catch (IllegalArgumentException e) {
            return midnight;
        }
    }

    /** 9 PM of a day key in milliseconds. */
    public static long getNinePMinMs(String day) {
        return dayOf(day).getTimeInMillis() + NINE_PM_SECONDS * 1000L;
    }

    /** 9 PM in seconds after midnight. */
    public static int getNinePMinSeconds() {
        return NINE_PM_SECONDS;
    }

    /**
     * Start of the previous-day window shown between midnight and 3 AM: yesterday at 9 PM, in
     * milliseconds. Slots deleted after it still show in that window.
     */
    public static long getPreviousdaystarttime() {
        Calendar c = today();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis() + NINE_PM_SECONDS * 1000L;
    }

    /** Whether it is between midnight and 3 AM, when yesterday's late slots are still offered. */
    public static boolean isTwelvetoThreeAmTime() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 3;
    }

    /** Same window as {@link #isTwelvetoThreeAmTime()}; the dashboard query uses this name. */
    public static boolean isTwelvetoThreeAmTimenew() {
        return isTwelvetoThreeAmTime();
    }

    /** Now plus {@code days} days, in svtimeFormat2 (issue due dates). */
    public String addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c, svtimeFormat2);
    }

    /** Now plus {@code hours} hours, in svtimeFormat2 (issue due dates). */
    public String addHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return format(c, svtimeFormat2);
    }

    /** Now plus {@code days} days in milliseconds (the latest date a picker offers). */
    public static long addDaysnewinms(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * Day count text for an issue's due date (server time, svtimeFormat1): "n day(s) overdue",
     * "Due today" or "Due in n day(s)", counted in calendar days. A text that is not a time is
     * returned as it is.
     */
    public String getNoOfDays(String dueDate) {
        Date due = parseWith(dueDate, svtimeFormat1);
        if (due == null) {
            due = tryParse(dueDate, mobtimeFormat12);
        }
        if (due == null) {
            due = tryParse(dueDate, mobtimeFormat5);
        }
        if (due == null) {
            return dueDate == null ? "" : dueDate;
        }
        long diff = today().getTimeInMillis() - startOfDay(due.getTime()).getTimeInMillis();
        int days = (int) Math.round(diff / (double) DAY_MS);
        if (days > 0) {
            return context.getString(R.string.global_days_overdue, days);
        } else if (days == 0) {
            return context.getString(R.string.global_due_today);
        }
        return context.getString(R.string.global_due_in_days, -days);
    }

    /**
     * Label for when a previous meter reading was entered, from the report time (server time):
     * "Entered on <mobtimeFormat12>". A text that is not a time is returned as it is.
     */
    public String TimetagforPrevValue(String time) {
        Date date = parseWith(time, svtimeFormat1);
        if (date == null) {
            return time == null ? "" : time;
        }
        return context.getString(R.string.global_entered_on, new SimpleDateFormat(mobtimeFormat12).format(date));
    }

    /**
     * Seconds after midnight of a slot clock text ("hh:mm a"; "HH:mm" and "HH:mm:ss" are accepted
     * too). Throws IllegalArgumentException for a text that is not a clock time, such as "" or
     * "0" of anytime slots; the slot loader catches it and keeps its default.
     */
    public static long getTimeinseconds(String timeStr) {
        if (timeStr != null) {
            String text = timeStr.trim();
            for (String pattern : CLOCK_PATTERNS) {
                for (Locale locale : new Locale[]{Locale.US, Locale.getDefault()}) {
                    Date parsed = parseWhole(text, pattern, locale);
                    if (parsed != null) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(parsed);
                        return secondsOfDay(c);
                    }
                }
            }
        }
        throw new IllegalArgumentException("not a clock time: " + timeStr);
    }

    /**
     * Next-slot seconds of a one-time slot: its clock time in seconds after midnight (the slot
     * date only decides whether the caller asks), or "na" when the clock text does not parse.
     */
    public static String getTimeinsecondsOnetime(String timeStr, String slotOn) {
        return secondsOrNa(timeStr);
    }

    /** Next-slot seconds of a monthly (specific date) slot, as {@link #getTimeinsecondsOnetime}. */
    public static String getTimeinsecondsnew(String timeStr, String date) {
        return secondsOrNa(timeStr);
    }

    /** Next-slot seconds of a monthly (nth weekday) slot, as {@link #getTimeinsecondsOnetime}. */
    public static String getTimeinsecondsnewmonthly(String timeStr, String today) {
        return secondsOrNa(timeStr);
    }

    /**
     * Daily slots in the order the slot loader needs (it reads the next slot's time from the
     * following element): timed slots by clock time, then anytime slots in their given order.
     * The day argument is not needed for that order.
     */
    public static JSONArray SortSlots(JSONArray slots, String day) {
        return sortSlots(slots, (a, b) -> Long.compare(slotClock(a), slotClock(b)));
    }

    /** Weekly slots by weekday ("day"), then clock time. */
    public static JSONArray SortWeeklySlots(JSONArray slots) {
        return sortSlots(slots, (a, b) -> {
            int byDay = Long.compare(slotNumber(a, "day"), slotNumber(b, "day"));
            return byDay != 0 ? byDay : Long.compare(slotClock(a), slotClock(b));
        });
    }

    /** Monthly specific-date slots by day of the month ("date"), then clock time. */
    public static JSONArray SortMonthlySlots(JSONArray slots) {
        return sortSlots(slots, (a, b) -> {
            int byDate = Long.compare(slotNumber(a, "date"), slotNumber(b, "date"));
            return byDate != 0 ? byDate : Long.compare(slotClock(a), slotClock(b));
        });
    }

    /** Monthly nth-weekday slots by occurrence ("nthTime"), weekday ("day"), then clock time. */
    public static JSONArray SortMonthlyWeeklySlots(JSONArray slots) {
        return sortSlots(slots, (a, b) -> {
            int byNth = Long.compare(slotNumber(a, "nthTime"), slotNumber(b, "nthTime"));
            if (byNth != 0) {
                return byNth;
            }
            int byDay = Long.compare(slotNumber(a, "day"), slotNumber(b, "day"));
            return byDay != 0 ? byDay : Long.compare(slotClock(a), slotClock(b));
        });
    }

    /**
     * One-time slots by their day ("slotOn", a day key), then clock time. A slotOn that is not a
     * day key sorts last; the day argument is not needed for the order.
     */
    public static JSONArray SortSlotsOneTime(JSONArray slots, String today) {
        return sortSlots(slots, (a, b) -> {
            int byDay = Long.compare(slotDay(a), slotDay(b));
            return byDay != 0 ? byDay : Long.compare(slotClock(a), slotClock(b));
        });
    }

    /**
     * Whether a schedule is due "any time" within a week or a month (weekly slots without a
     * weekday, monthly plans 3 and 4). Such reminders are shown even on holidays.
     */
    public boolean checkScheduleIsweeklyMonthlyAnytime(JSONObject schedule) {
        String type = schedule.optString("scheduleType");
        if (type.equals("4")) {
            String plan = schedule.optString("schedulePlan");
            return plan.equals("3") || plan.equals("4");
        }
        if (type.equals("2")) {
            JSONArray slots = schedule.optJSONArray("slots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.optJSONObject(i);
                if (slot != null && slot.optString("day").isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a list of department ids holds this id exactly (an id that is part of another one
     * does not count).
     */
    public static boolean containsDeptId(JSONArray ids, String deptid) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(deptid)) {
                return true;
            }
        }
        return false;
    }

    /** The same test on a stored list, the text of a JSON array; text that is no array holds none. */
    public static boolean containsDeptId(String ids, String deptid) {
        try {
            return containsDeptId(new JSONArray(ids), deptid);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Month names (English, full and short) to the app's 0-based month numbers, for skip-month
     * lists given by name.
     */
    public static HashMap<String, String> getMonthEquivalents() {
        HashMap<String, String> months = new HashMap<>();
        String[] names = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        for (int i = 0; i < names.length; i++) {
            months.put(names[i], String.valueOf(i));
            months.put(names[i].substring(0, 3), String.valueOf(i));
        }
        return months;
    }

    // ---- private date helpers ----

    /** Parses with a pattern in the device zone; server patterns fall back to each other. */
    private static Date parseWith(String value, String pattern) {
        Date date = tryParse(value, pattern);
        if (date == null && svtimeFormat1.equals(pattern)) {
            date = tryParse(value, svtimeFormat2);
        } else if (date == null && svtimeFormat2.equals(pattern)) {
            date = tryParse(value, svtimeFormat1);
        }
        return date;
    }

    /** SimpleDateFormat.parse as the callers use it; null instead of an exception. */
    private static Date tryParse(String value, String pattern) {
        if (value == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Strict parse that must use up the whole text; null otherwise. */
    private static Date parseWhole(String value, String pattern, Locale locale) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = f.parse(value, position);
        return date != null && position.getIndex() == value.length() ? date : null;
    }

    /** Local midnight of the day holding the time. */
    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Local midnight today. */
    private static Calendar today() {
        return startOfDay(System.currentTimeMillis());
    }

    /** Local midnight of a day key (mobtimeFormat5); today when the text is not a day key. */
    private static Calendar dayOf(String day) {
        Date parsed = tryParse(day, mobtimeFormat5);
        return startOfDay(parsed == null ? System.currentTimeMillis() : parsed.getTime());
    }

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** Weekday code, Sunday = "0". */
    private static String weekdayOf(Calendar day) {
        return String.valueOf(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }

    /** Occurrence of the weekday in the month, equal to the date-range week: "1".."5". */
    private static String nthOf(Calendar day) {
        return String.valueOf((day.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
    }

    /** The day before the Sunday that starts the day's week, in mobtimeFormat78. */
    private static String weekBound(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) - 1);
        return format(c, mobtimeFormat78);
    }

    /** The last day of the month before the day's month, in mobtimeFormat78. */
    private static String monthBound(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return format(c, mobtimeFormat78);
    }

    /** First day of the day's date-range week, in mobtimeFormat78. */
    private static String dateRangeWeekStart(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 * 7 + 1);
        return format(c, mobtimeFormat78);
    }

    /** Slot seconds given as text to milliseconds; 0 for a text that is not a number. */
    private static long secondsToMillis(String seconds) {
        try {
            return Long.parseLong(seconds.trim()) * 1000L;
        } catch (Exception e) {
            return 0L;
        }
    }

    private static String secondsOrNa(String timeStr) {
        try {
            return String.valueOf(getTimeinseconds(timeStr));
        } catch (IllegalArgumentException e) {
            return "na";
        }
    }

    /** The slots of the array in the given (stable) order. */
    private static JSONArray sortSlots(JSONArray slots, Comparator<JSONObject> order) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            if (slot != null) {
                list.add(slot);
            }
        }
        Collections.sort(list, order);
        JSONArray sorted = new JSONArray();
        for (JSONObject slot : list) {
            sorted.put(slot);
        }
        return sorted;
    }

    /** Clock seconds of a timed slot; anytime slots (empty "time") sort after all timed ones. */
    private static long slotClock(JSONObject slot) {
        if (slot.optString("time").isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            return getTimeinseconds(slot.optString("timeStr"));
        } catch (IllegalArgumentException e) {
            return Long.MAX_VALUE - 1;
        }
    }

    /** A numeric slot field; missing or non-numeric values sort last. */
    private static long slotNumber(JSONObject slot, String key) {
        try {
            return Long.parseLong(slot.optString(key).trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** Midnight of a one-time slot's day ("slotOn"); not a day key sorts last. */
    private static long slotDay(JSONObject slot) {
        Date day = tryParse(slot.optString("slotOn"), mobtimeFormat5);
        return day == null ? Long.MAX_VALUE : day.getTime();
    }

    // =============================================================================================
    // 3. Server links
    // =============================================================================================
    //
    // Every request goes to formatLink(Global.<link>). A link's value is its own name, which
    // formatLink appends to the base address kept in NetworkPref "apibase" (default: the string
    // resource api_base, a loopback address). The stand-in server is matched to these names.

    /** Key in {@link #NetworkPref} of the base every link is put on. */
    private static final String KEY_API_BASE = "apibase";
    /**
     * Key in {@link #NetworkPref} of the primary base while the backup base is in use, so that
     * switching back with {@code changeNetworkCall(firstlink)} restores it.
     */
    private static final String KEY_PRIMARY_BASE = "primarybase";
    /** Base used when no context or preference is available yet. */
    private static final String FALLBACK_BASE = "http://127.0.0.1:8080/app/";

    /**
     * The primary base address: the configured "apibase" (or the api_base resource). Login
     * screens switch back to it before every attempt. Refreshed by the constructor and by
     * {@link #changeNetworkCall(String)}.
     */
    public static String firstlink = FALLBACK_BASE;
    /**
     * The backup base address the login screens fail over to when a login through
     * {@link #firstlink} fails. It is the "/app/" path on the primary base's host, or the primary
     * base itself when that already contains "app"; the login screens stop failing over once the
     * base in use contains "app".
     */
    public static String backuplink = FALLBACK_BASE;
    /** The base address in use when this instance was built (LicenceLogin looks for "beta"). */
    public String ApiBase;

    public static String LoginLink = "login";
    public static String loginppzlink = "login/sso";
    public static String RegisterLink = "register";
    public static String newSettingsLink = "settings";
    public static String globalizationSettings = "settings/globalization";
    public static String ForgotPinLink = "pin/forgot";
    public static String ChangePinLink = "pin/change";
    public static String logout = "logout";
    public static String newDashboardApi = "dashboard/issues";
    public static String newgetReports = "reports";
    public static String MultiSIteData = "dashboard/multisite";
    public static String getreportbyid = "report";
    public static String getReportByid = "report/reviews";
    public static String GETCHECKLISTCOMMENTS = "reports/comments";
    public static String PrevReportDetails = "report/previous";
    public static String locationhistory = "location/history";
    public static String DraftList = "drafts";
    public static String SaveDraft = "draft/save";
    public static String Discarddraft = "draft/discard";
    public static String getMyIssues = "issues/mine";
    public static String getRaisedIssues = "issues/raised";
    public static String getDepartmentIssues = "issues/department";
    public static String closedIssueLink = "issues/closed";
    public static String getIssuesByLocation = "issues/location";
    public static String getIssueReportLink = "issue";
    public static String acceptIssueLink = "issue/accept";
    public static String assignIssue = "issue/assign";
    public static String changeStatus = "issue/status";
    public static String changeDueDate = "issue/due-date";
    public static String getTicketLink = "tickets";
    public static String closedTicketLink = "tickets/closed";
    public static String getTicketdetailLink = "ticket";
    public static String addTicketStatusLink = "ticket/status";
    public static String getMessages = "messages";
    public static String getresponses = "message/responses";
    public static String getExcelResponse = "message/export";
    public static String sendresponse = "chat/feedback";
    public static String groupchatlist = "chats/groups";
    public static String chatslist = "chats";
    public static String groupchatrespond = "chat/send";
    public static String Editgroup = "group/edit";
    public static String Removeusergroup = "group/remove-user";
    public static String getdocuments = "documents";
    public static String getgalleryImages = "gallery";
    public static String getbeatLocations = "beats/locations";
    public static String getbeats = "beats";

    /** The full address of a link: the base in use ({@link #getApiBase()}) followed by the link. */
    public static String formatLink(String link) {
        return getApiBase() + link;
    }

    /**
     * The base address in use: NetworkPref "apibase", else the api_base string resource. Every
     * server address of the app is built on it.
     */
    static String getApiBase() {
        if (NetworkPref == null && appContext != null) {
            NetworkPref = appContext.getSharedPreferences(PREF_NETWORK, Context.MODE_PRIVATE);
        }
        String fallback = defaultBase();
        return NetworkPref == null ? fallback : NetworkPref.getString(KEY_API_BASE, fallback);
    }

    /**
     * Makes {@code base} the base in use (NetworkPref "apibase"). The login screens call it with
     * {@link #firstlink} before each attempt and with {@link #backuplink} to fail over.
     * Passing firstlink goes back to the primary base as it is configured now, even when the
     * preference changed after firstlink was last read; passing backuplink remembers the primary
     * base so the next firstlink call restores it; any other address becomes the new primary.
     */
    public static void changeNetworkCall(String base) {
        if (NetworkPref == null) {
            if (appContext == null) {
                return;
            }
            NetworkPref = appContext.getSharedPreferences(PREF_NETWORK, Context.MODE_PRIVATE);
        }
        String primary = NetworkPref.getString(KEY_PRIMARY_BASE, getApiBase());
        SharedPreferences.Editor editor = NetworkPref.edit();
        if (base == null || base.equals(firstlink)) {
            editor.putString(KEY_API_BASE, primary).remove(KEY_PRIMARY_BASE);
        } else if (base.equals(backuplink) && !base.equals(primary)) {
            editor.putString(KEY_PRIMARY_BASE, primary).putString(KEY_API_BASE, base);
        } else {
            editor.putString(KEY_API_BASE, base).remove(KEY_PRIMARY_BASE);
        }
        editor.commit();
        refreshLinks();
    }

    /** Recomputes {@link #firstlink} and {@link #backuplink} from NetworkPref. */
    private static void refreshLinks() {
        String current = getApiBase();
        String primary = NetworkPref == null ? current : NetworkPref.getString(KEY_PRIMARY_BASE, current);
        firstlink = primary;
        backuplink = backupOf(primary);
    }

    /** The backup of a primary base: its host's "/app/" path, or the base itself if it has "app". */
    private static String backupOf(String primary) {
        if (primary.contains("app")) {
            return primary;
        }
        Uri uri = Uri.parse(primary);
        if (uri.getScheme() == null || uri.getEncodedAuthority() == null) {
            return primary + "app/";
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/app/";
    }

    /** The api_base string resource, or the loopback fallback before any constructor call. */
    private static String defaultBase() {
        if (appContext != null) {
            try {
                return appContext.getString(R.string.api_base);
            } catch (RuntimeException e) {
                Log.w(TAG, "api_base resource missing", e);
            }
        }
        return FALLBACK_BASE;
    }

    // =============================================================================================
    // 4. Dialogs
    // =============================================================================================

    /** The loading dialog of this instance (loadDialog / changeDialog / dismissAlertDialog). */
    private ProgressDialog progressDialog;

    /**
     * Shows this instance's loading dialog ("Please wait…") over the activity, replacing one that
     * is already showing. Nothing is shown over a finishing activity.
     */
    public void loadDialog(Activity activity, boolean cancelable) {
        dismissAlertDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.global_please_wait));
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (RuntimeException e) {
            Log.w(TAG, "loading dialog not shown", e);
        }
    }

    /** Changes the message of the loading dialog, if one was shown by this instance. */
    public void changeDialog(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /** Dismisses the loading dialog of this instance if it is showing. */
    public void dismissAlertDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "loading dialog not dismissed", e);
            }
            progressDialog = null;
        }
    }

    /** Shows a message with an OK button (server errors, validation messages). */
    public void errorDialog(String message, Activity activity) {
        showMessage(activity, activity == null ? null : activity.getString(R.string.app_name), message);
    }

    /** Shows a message (e.g. "No network available") with an OK button. */
    public static void showAlertDialog(Context context, Activity activity, String message) {
        showMessage(activity != null ? activity : context, null, message);
    }

    /** Same as {@link #showAlertDialog}, through an instance. */
    public void showAlertDialognew(Context context, Activity activity, String message) {
        showAlertDialog(context, activity, message);
    }

    /**
     * Tells the user that automatic date and time is off (see {@link #checkForAutomaticTime})
     * and offers the date settings.
     */
    public static void showTimesettingsAlert(Context context, Activity activity) {
        final Context ui = activity != null ? activity : context;
        if (!canShowDialog(ui)) {
            return;
        }
        new AlertDialog.Builder(ui)
                .setTitle(ui.getString(R.string.global_time_settings_title))
                .setMessage(ui.getString(R.string.global_time_settings_message))
                .setPositiveButton(ui.getString(R.string.global_settings), (dialog, which) -> {
                    dialog.dismiss();
                    openSettings(ui, Settings.ACTION_DATE_SETTINGS);
                })
                .setNegativeButton(ui.getString(R.string.global_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Tells the user when a slot can be submitted: its time label ({@code tag}) and the time left
     * ({@code diff}, e.g. "01 hrs 30 mins left").
     */
    public static void ScheduleTimeDialog(Context context, String tag, String diff) {
        if (!canShowDialog(context)) {
            return;
        }
        showMessage(context, context.getString(R.string.app_name),
                context.getString(R.string.global_schedule_time_message, tag, diff));
    }

    /**
     * Shows a field's help: its reference image (the downloaded copy when there is one, else the
     * address) and description.
     */
    public void loadInfoDialog(String imageRef, String description, Activity activity) {
        if (!canShowDialog(activity)) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 16);
        content.setPadding(pad, pad, pad, pad);
        if (imageRef != null && !imageRef.trim().isEmpty() && !imageRef.equals("null")) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 240)));
            String local = null;
            try {
                ArrayList<HashMap<String, String>> saved = trakdDB.getRefImageByUrl(imageRef);
                if (!saved.isEmpty() && !"nil".equals(saved.get(0).get("file"))) {
                    local = saved.get(0).get("file");
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "reference image lookup failed", e);
            }
            if (local != null && new File(local).exists()) {
                Picasso.with(activity).load(new File(local)).into(image);
            } else {
                Picasso.with(activity).load(imageRef).into(image);
            }
        }
        TextView text = new TextView(activity);
        text.setText(description == null ? "" : description);
        text.setTypeface(typeface);
        content.addView(text);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.global_information))
                .setView(content)
                .setPositiveButton(activity.getString(R.string.global_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Compares the app version with the versions the settings gave (LoginPrefs "minVersion" and
     * "appVersion"). Below minVersion a dialog that cannot be dismissed asks for an update;
     * below appVersion a dismissable notice is shown once per offered version. Nothing is shown
     * when the app's own version is unknown.
     */
    public void checkForVersionDialog(Activity activity) {
        if (!canShowDialog(activity) || loginPref == null) {
            return;
        }
        String current = getVersionName();
        if (current.isEmpty()) {
            return;
        }
        String minimum = loginPref.getString("minVersion", "");
        String latest = loginPref.getString("appVersion", "");
        if (!minimum.isEmpty() && compareVersions(current, minimum) < 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage(activity.getString(R.string.global_update_required, minimum))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.global_update), (dialog, which) -> openStore(activity))
                    .show();
        } else if (!latest.isEmpty() && compareVersions(current, latest) < 0
                && !latest.equals(loginPref.getString("versionNoticeShown", ""))) {
            loginPref.edit().putString("versionNoticeShown", latest).commit();
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage(activity.getString(R.string.global_update_available, latest))
                    .setPositiveButton(activity.getString(R.string.global_update), (dialog, which) -> openStore(activity))
                    .setNegativeButton(activity.getString(R.string.global_later), (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Explains which device setting blocks a shift action (airplane mode on, automatic time off,
     * mock locations on) and offers the matching settings screen; shows nothing when all three
     * are fine.
     */
    public void checkSetting(final Activity activity) {
        if (!canShowDialog(activity)) {
            return;
        }
        StringBuilder problems = new StringBuilder();
        String action = Settings.ACTION_SETTINGS;
        if (isAirplaneModeOn(activity)) {
            problems.append(activity.getString(R.string.global_airplane_on)).append('\n');
            action = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
        }
        if (checkForAutomaticTime(activity) != 1) {
            problems.append(activity.getString(R.string.global_auto_time_off)).append('\n');
            action = Settings.ACTION_DATE_SETTINGS;
        }
        if (isMockSettingsON(activity)) {
            problems.append(activity.getString(R.string.global_mock_on)).append('\n');
            action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
        }
        if (problems.length() == 0) {
            return;
        }
        final String settingsAction = action;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.global_device_settings_title))
                .setMessage(problems.toString().trim())
                .setPositiveButton(activity.getString(R.string.global_settings), (dialog, which) -> {
                    dialog.dismiss();
                    openSettings(activity, settingsAction);
                })
                .setNegativeButton(activity.getString(R.string.global_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    // ---- private dialog helpers ----

    /** A plain message dialog with an OK button. */
    private static void showMessage(Context context, String title, String message) {
        if (!canShowDialog(context)) {
            Log.i(TAG, "message not shown: " + message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.global_ok), (dialog, which) -> dialog.dismiss());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** Dialogs need a live activity window. */
    private static boolean canShowDialog(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void openSettings(Context context, String action) {
        try {
            context.startActivity(new Intent(action));
        } catch (RuntimeException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Opens the app's store page (market: link handled by the device's store, if any). */
    private static void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (RuntimeException e) {
            Log.w(TAG, "no store app", e);
        }
    }

    /** Compares dotted version texts number by number ("8.0.2" < "8.1"); non-digits are ignored. */
    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int cmp = Long.compare(versionPart(x, i), versionPart(y, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    // =============================================================================================
    // 6. Services, alarms and notifications
    // =============================================================================================

    /** Notification channel every notification of the app posts to (the receivers create it too). */
    private static final String CHANNEL_ID = "1001";
    /** Request codes of the shift alarms; deleteAllRecords and the menu look them up again. */
    public static final int SHIFT_START_REQUEST = 12;
    public static final int SHIFT_STOP_REQUEST = 13;
    /** Notification ids of the shift reminders. */
    private static final int SHIFT_START_NOTIFICATION = 454;
    private static final int SHIFT_STOP_NOTIFICATION = 455;

    /** Whether settings arrived by push while the app was in the background (see below). */
    private static boolean receivedSettingsBackground;

    /** Records that a screen of the app is in front (called from onResume). */
    public static void setAppStateForeground(Context context) {
        context.getSharedPreferences(PREF_APP_STATE, Context.MODE_PRIVATE).edit().putBoolean("foreground", true).commit();
    }

    /** Records that the app's screen went to the background (called from onPause/onStop). */
    public static void setAppStateBackground(Context context) {
        context.getSharedPreferences(PREF_APP_STATE, Context.MODE_PRIVATE).edit().putBoolean("foreground", false).commit();
    }

    /** True while a screen of the app is in front; push handling runs work at once then. */
    public boolean getAppState() {
        return context.getSharedPreferences(PREF_APP_STATE, Context.MODE_PRIVATE).getBoolean("foreground", false);
    }

    /** Remembers that settings must be reloaded when a screen comes back (push in background). */
    public static void setReceivedSettingsBackground(boolean received) {
        receivedSettingsBackground = received;
        if (appPref != null) {
            appPref.edit().putBoolean("receivedSettingsBackground", received).commit();
        }
    }

    /** See {@link #setReceivedSettingsBackground(boolean)}. */
    public static boolean getReceivedSettingsBackground() {
        return appPref != null ? appPref.getBoolean("receivedSettingsBackground", receivedSettingsBackground) : receivedSettingsBackground;
    }

    /** The login screen the app uses: PinPhoneLogin. */
    public static Intent startLoginActivityAccordingly(Context context) {
        return new Intent(context, PinPhoneLogin.class);
    }

    /** Starts the upload of the offline queues now: SyncServiceJobIntent from API 26, else SyncService. */
    public static void StartServiceAccordingly(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJobIntent.enqueueWork(context, new Intent(context, SyncServiceJobIntent.class));
        } else {
            startPlainService(context, SyncService.class);
        }
    }

    /** Refreshes the app settings: AppSettingsServiceJobIntent from API 26, else AppSettingsService. */
    public static void StartAppSettingsServiceAccordingly(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppSettingsServiceJobIntent.enqueueWork(context, new Intent(context, AppSettingsServiceJobIntent.class));
        } else {
            startPlainService(context, AppSettingsService.class);
        }
    }

    /** Takes one tracking fix: UserTrackServiceJobIntent from API 26, else UserTrackService. */
    public static void StartUserTrackServiceAccordingly(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UserTrackServiceJobIntent.enqueueWork(context, new Intent(context, UserTrackServiceJobIntent.class));
        } else {
            startPlainService(context, UserTrackService.class);
        }
    }

    /** Compresses the queued videos (VideoCompresseionService, a JobIntentService on every level). */
    public static void StartVideoServiceAccordingly(Context context) {
        VideoCompresseionService.enqueueWork(context, new Intent(context, VideoCompresseionService.class));
    }

    /**
     * Downloads the queued reference images: DownloadImageServiceJobIntent from API 26, else
     * DownloadImageService.
     */
    public static void StartDownLoadImageServiceAccordingly(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadImageServiceJobIntent.enqueueWork(context, new Intent(context, DownloadImageServiceJobIntent.class));
        } else {
            startPlainService(context, DownloadImageService.class);
        }
    }

    /**
     * Re-arms the schedule reminders and queues reference images: ScheduleSettingServiceJobIntent
     * from API 26, else ScheduleSettingsService.
     */
    public static void StartScheduleSettingsServiceAccordingly(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ScheduleSettingServiceJobIntent.enqueueWork(context, new Intent(context, ScheduleSettingServiceJobIntent.class));
        } else {
            startPlainService(context, ScheduleSettingsService.class);
        }
    }

    /**
     * Checks for unsynced rows after login (UnsyncDataNotifier; its JobIntent twin is an empty
     * stub, so the IntentService is used on every level).
     */
    public void UnsyncDataserviceTrigger() {
        startPlainService(context, UnsyncDataNotifier.class);
    }

    /** Puts a framework notification on the app channel (created on API 26+). */
    public static void getNotificationChannel(NotificationManager manager, Notification.Builder builder) {
        createChannel(manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
    }

    /** Puts a compat notification on the app channel (created on API 26+). */
    public static void getNotificationcompatChannel(NotificationManager manager, NotificationCompat.Builder builder) {
        createChannel(manager);
        builder.setChannelId(CHANNEL_ID);
    }

    /** Puts a compat notification on the app channel, creating the channel if needed. */
    public static void getNotificationcompatChannelBuilder(NotificationCompat.Builder builder) {
        if (appContext != null) {
            createChannel((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE));
        }
        builder.setChannelId(CHANNEL_ID);
    }

    /**
     * Sets the shift reminder alarms from the shift settings JSON (Shift "settings"): a daily
     * "start your shift" reminder at its "startTime" and a daily "stop your shift" reminder at its
     * "endTime" (clock texts such as "09:00 AM"). Both go to shiftNotification: the stop reminder
     * ("stopShiftNotify") only shows while a shift runs, the start reminder clears the previous
     * shift state. A plain number instead of JSON sets one stop reminder that many minutes from
     * now. The request codes are kept in shiftPref for deleteAllRecords.
     */
    public void TriggerShiftAlarm(String settings) {
        String text = settings == null ? "" : settings.trim();
        if (text.matches("\\d+")) {
            long at = System.currentTimeMillis() + Long.parseLong(text) * 60_000L;
            setShiftAlarm(SHIFT_STOP_REQUEST, "stopShiftNotify", SHIFT_STOP_NOTIFICATION, R.string.global_shift_stop_reminder, at, false);
            return;
        }
        try {
            JSONObject shift = new JSONObject(text);
            long start = nextClockTime(shift.optString("startTime"));
            long stop = nextClockTime(shift.optString("endTime"));
            if (start > 0) {
                setShiftAlarm(SHIFT_START_REQUEST, "startShiftNotify", SHIFT_START_NOTIFICATION, R.string.global_shift_start_reminder, start, true);
            }
            if (stop > 0) {
                setShiftAlarm(SHIFT_STOP_REQUEST, "stopShiftNotify", SHIFT_STOP_NOTIFICATION, R.string.global_shift_stop_reminder, stop, true);
            }
        } catch (JSONException e) {
            Log.w(TAG, "shift settings are not JSON: " + text);
        }
    }

    /**
     * Sets a reminder alarm (Receiver.ScheduleNotification) for every timed slot of the given
     * schedules that is due later today: daily slots, weekly slots on today's weekday, monthly
     * slots on today's date or nth weekday and one-time slots on today. The notification opens
     * Splash with the slot, which routes it to the checklist. Each alarm's id is stored with
     * TrakdDB.insertIssueNotification so that logout cancels it; setting it again replaces it.
     */
    public void scheduleNotification(JSONArray schedules) {
        if (schedules == null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar day = today();
        long midnight = day.getTimeInMillis();
        long now = System.currentTimeMillis();
        String dayKey = format(day, mobtimeFormat5);
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.optJSONObject(i);
            if (schedule == null || schedule.optString("isDeleted").equals("true")) {
                continue;
            }
            JSONArray slots = schedule.optJSONArray("slots");
            for (int k = 0; slots != null && k < slots.length(); k++) {
                JSONObject slot = slots.optJSONObject(k);
                if (slot == null || slot.optString("time").isEmpty() || !slotDueOn(schedule, slot, day)) {
                    continue;
                }
                long at;
                try {
                    at = midnight + getTimeinseconds(slot.optString("timeStr")) * 1000L;
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (at <= now) {
                    continue;
                }
                String scheduleId = schedule.optString("_id");
                String slotId = slot.optString("_id");
                int id = (scheduleId + slotId + dayKey).hashCode() & 0x7fffffff;

                Intent open = new Intent(context, Splash.class);
                open.putExtra("schedulenotification", "true");
                JSONArray locations = schedule.optJSONArray("locations");
                open.putExtra("locationpresent", locations != null && locations.length() > 0 ? "yes" : "no");
                open.putExtra("scheduleId", scheduleId);
                open.putExtra("slotId", slotId);
                open.putExtra("reportTypeId", schedule.optString("reportTypeId"));
                JSONArray departments = schedule.optJSONArray("departments");
                open.putExtra("deptId", departments == null ? "" : departments.optString(0));
                open.putExtra("schedulename", schedule.optString("name"));
                open.putExtra("reportname", trakdDB.getreportobj(schedule.optString("reportTypeId")).optString("name"));
                open.putExtra("scheduledOn", String.valueOf(at));
                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.global_schedule_due, schedule.optString("name"), slot.optString("timeStr")))
                        .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true);

                Intent alarm = new Intent(context, ScheduleNotification.class);
                alarm.putExtra(ScheduleNotification.NOTIFICATION_ID, id);
                alarm.putExtra(ScheduleNotification.NOTIFICATION, builder.build());
                alarm.putExtra(ScheduleNotification.SCHEDULEID, scheduleId);
                alarms.set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getBroadcast(context, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT));

                trakdDB.deleteIssueNotification(String.valueOf(id));
                trakdDB.insertIssueNotification(scheduleId + slotId, String.valueOf(id));
            }
        }
    }

    /** Cancels the reminder alarm stored for an issue and deletes its record. */
    public void cancelAndDeleteAlarm(String issueId, Context context) {
        String notifyId = trakdDB.getIssueNotificationid(issueId);
        if (notifyId != null && !notifyId.isEmpty()) {
            cancelNotificationAlarm(context, notifyId);
        }
        trakdDB.deleteIssueNotification(notifyId + "");
    }

    /**
     * Cancels the review-pending reminder of a report (alarm to ReviewPendingReceiver) and its
     * notification; both use {@link #hex2Decimal(String)} of the report id.
     */
    public void cancelReviewChecklistNotification(String reportId, Context context) {
        if (reportId == null) {
            return;
        }
        int id = hex2Decimal(reportId);
        Intent intent = new Intent(context, ReviewPendingReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Prepares the support-desk screens for the logged-in user. The support-desk library here is
     * a local stand-in that needs no set-up, so this only logs the user it was prepared for.
     */
    public static void initializeZenDesk(Context context) {
        if (loginPref != null) {
            Log.i(TAG, "support desk ready for " + loginPref.getString("name", "") + " (" + loginPref.getString("userid", "") + ")");
        }
    }

    // ---- private service and alarm helpers ----

    /** startService, logging instead of failing where background starts are not allowed. */
    private static void startPlainService(Context context, Class<?> service) {
        try {
            context.startService(new Intent(context, service));
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, service.getSimpleName() + " not started", e);
        }
    }

    /** Creates the app channel (API 26+), with the settings the receivers use. */
    private static void createChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            String name = (appContext != null ? appContext.getString(R.string.app_name) : "App") + " Notifications";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
        }
    }

    /** Next moment a clock text comes round (today if still ahead, else tomorrow); -1 if not a time. */
    private static long nextClockTime(String clock) {
        try {
            long at = today().getTimeInMillis() + getTimeinseconds(clock) * 1000L;
            return at > System.currentTimeMillis() ? at : at + DAY_MS;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** One shift reminder alarm to shiftNotification (daily when {@code repeat}). */
    private void setShiftAlarm(int requestCode, String shiftType, int notificationId, int textRes, long at, boolean repeat) {
        createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent open = startLoginActivityAccordingly(context);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setContentIntent(PendingIntent.getActivity(context, notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        Intent intent = new Intent(context, shiftNotification.class);
        intent.putExtra(shiftNotification.NOTIFICATION_ID, notificationId);
        intent.putExtra(shiftNotification.NOTIFICATION, notification);
        intent.putExtra(shiftNotification.SHIFTTYPE, shiftType);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeat) {
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY, pending);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, at, pending);
        }
        shiftPref.edit().putInt(shiftType, requestCode).commit();
    }

    /** Cancels a ScheduleNotification alarm by its stored id (request code). */
    private static void cancelNotificationAlarm(Context context, String notifyId) {
        try {
            int id = Integer.parseInt(notifyId.trim());
            Intent intent = new Intent(context, ScheduleNotification.class);
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad alarm id " + notifyId);
        }
    }

    /** Whether a timed slot of the schedule falls on the given day. */
    private static boolean slotDueOn(JSONObject schedule, JSONObject slot, Calendar day) {
        switch (schedule.optString("scheduleType")) {
            case "1":
                return true;
            case "2":
                return slot.optString("day").equals(weekdayOf(day));
            case "4":
                if (schedule.optString("schedulePlan").equals("1")) {
                    return slot.optString("date").equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                }
                return schedule.optString("schedulePlan").equals("2")
                        && slot.optString("nthTime").equals(nthOf(day))
                        && slot.optString("day").equals(weekdayOf(day));
            case "5":
                return slot.optString("slotOn").equals(format(day, mobtimeFormat5));
            default:
                return false;
        }
    }

    // =============================================================================================
    // 7. Static state shared between screens
    // =============================================================================================

    /** The database helper, set by every constructor call (TrakdDB.getInstance). */
    public static TrakdDB trakdDB;
    /** The flowing drawer of the screen in front; each screen sets it in onCreate/onResume. */
    public static LeftDrawerLayout mLeftDrawerLayout;
    /** User ids picked as recipients in the message pickers. */
    public static Set<String> userids = new HashSet<>();
    /** User ids picked as CC recipients of a new message. */
    public static HashSet<String> ccUsrSet = new HashSet<>();
    /**
     * User id to display name. Null until a messaging screen loads it from TrakdDB.getUsersMap
     * (those screens load it when it is null or empty).
     */
    public static HashMap<String, String> usersmap;
    /**
     * Site id to site name, loaded from the sites table by the constructor while it is empty
     * (after login; logout empties it again).
     */
    public static HashMap<String, String> sitesmap = new HashMap<>();
    /** Site chosen on the multi-site dashboard; the schedule screens and report requests use it. */
    public static String siteidfrommultisite = "";
    /** Site of the issue lists when it differs from the current site ("" = current site). */
    public static String siteidforissues = "";
    /** Site of the issue conversation screen's requests. */
    public static String siteidforIssueconversation = "";
    /** True while a dashboard load runs; only one runs at a time. */
    public static boolean DashboardProcessing;
    /** Report id handed to the report screens (ChecklistReport, DetailsFragment, ConversationFragment). */
    public static String loadreportId = "";
    /** Report name handed to ChecklistReport as its title. */
    public static String savereportname = "";
    /** Comment text handed along with a report. */
    public static String saveComments = "";
    /** Report type id to its "review" flag; rebuilt when the report types are stored. */
    public static HashMap<String, String> reporttypeReview = new HashMap<>();
    /** Search field of StartChat, read by its people and group tabs. */
    public static EditText etfilter;
    /** Search field of MessagesTabs, read by its chat and task tabs. */
    public static EditText etfiltermessagetab;
    /** Filter bar of MessagesTabs, shown or hidden by its tabs. */
    public static RelativeLayout filtermessagetabs;
    /** Filter bar of StartChat, shown by its people tab. */
    public static RelativeLayout filterlayoutglobal;
    /** Marks a second-layer schedule screen opened from the schedule dashboard. */
    public static final int ScheduleDashBoard = 1;
    /** Marks a second-layer schedule screen opened from anywhere else. */
    public static final int NotScheduleDashBoard = 0;
    /** Selected-users count label of MessageAssign. */
    public TextView tvusrcount;

    // =============================================================================================
    // 9. Session, user and site
    // =============================================================================================

    /** Submitted-report keys (schedule + slot + location), kept in memory and in "ReportIds". */
    private static HashSet<String> reportIds;

    /** The current site id (LoginPrefs "Site"), "no" when none is chosen (callers test matches("no")). */
    public String getSiteId() {
        return loginPref.getString("Site", "no");
    }

    /** The current site id, or "no" when none is chosen (callers test equals("no")). */
    public static String getSiteIdnew() {
        SharedPreferences prefs = loginPref != null ? loginPref
                : requireAppContext().getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return prefs.getString("Site", "no");
    }

    /** The session key sent as apiKey with every request; "no" when logged out. */
    public String getApikey() {
        return loginPref.getString("apikey", "no");
    }

    /** The current site's name (LoginPrefs "sitename"). */
    public String getSiteName() {
        return loginPref.getString("sitename", "");
    }

    /** The client (company) name from the settings. */
    public String getClientName() {
        return loginPref.getString("clientName", "");
    }

    /** The logged-in user's name (LoginPrefs "name"), "Trkd User" when unknown. */
    public String getFieldUserName() {
        return loginPref.getString("name", "Trkd User");
    }

    /**
     * A user's display name: from {@link #usersmap} when loaded, else from the users table; null
     * when the user is unknown (callers then show their own "No name" text).
     */
    public static String getUsernameFromUsermap(String userId) {
        String name = usersmap != null ? usersmap.get(userId) : null;
        if (name == null && trakdDB != null && userId != null) {
            name = trakdDB.getUsersname(userId);
        }
        return name;
    }

    /**
     * The transaction id of the session's offline records (LoginPrefs "txnid"). A shift start
     * writes a new one; when none is stored one is created and kept, so later records share it.
     */
    public String getTxnId() {
        String txnId = loginPref.getString("txnid", null);
        if (txnId == null || txnId.isEmpty()) {
            txnId = UUID.randomUUID().toString();
            loginPref.edit().putString("txnid", txnId).commit();
        }
        return txnId;
    }

    /** The issue type id: _id of the first issue settings entry, "notFound" without settings. */
    public String getIssueTypeId() {
        JSONObject settings = issueSettings();
        String id = settings == null ? "" : settings.optString("_id");
        return id.isEmpty() ? "notFound" : id;
    }

    /** Whether issue settings (with an issue type id) were received for the app. */
    public boolean checkIssueConfig() {
        return !getIssueTypeId().equals("notFound");
    }

    /**
     * The field definitions of the issue form (customValues of the first issue settings entry);
     * empty without settings. Stored settings that are not a JSON array throw, which NewIssue
     * catches.
     */
    public JSONArray getIssueCustomValues() throws JSONException {
        JSONObject settings = new JSONArray(appPref.getString("issueSettings", "[]")).optJSONObject(0);
        JSONArray fields = settings == null ? null : settings.optJSONArray("customValues");
        return fields != null ? fields : new JSONArray();
    }

    /** Whether GPS tracking is enabled for the current site (LoginPrefs "enableGps" = "1"). */
    public boolean enableTracking() {
        return loginPref.getString("enableGps", "0").equals("1");
    }

    /** Whether beat patrol is enabled for the current site (LoginPrefs "enableBeat" = "1"). */
    public boolean enableglobalBeat() {
        return loginPref.getString("enableBeat", "0").equals("1");
    }

    /**
     * Whether a shift start or stop needs a location scan: the shift settings say so
     * ("checkLocMandatory" = "true"). The scanned tag must then be the settings' start location
     * ("startNfcLoc") when they name one, else any location of the site.
     */
    public boolean checkLocMandatory() {
        JSONObject settings = shiftSettings();
        return settings != null && settings.optString("checkLocMandatory").equals("true");
    }

    /** Id of the shift settings in use ("_id" of Shift "settings"), "" without settings. */
    public String getShiftId() {
        JSONObject settings = shiftSettings();
        return settings == null ? "" : settings.optString("_id");
    }

    /** Latitude of the last stored fix (Traking "latitude"), 0.0 without one. */
    public double getLatitude() {
        return parseCoordinate(trakingPref.getString("latitude", "0.0"));
    }

    /** Longitude of the last stored fix (Traking "longitude"), 0.0 without one. */
    public double getLongitude() {
        return parseCoordinate(trakingPref.getString("longitude", "0.0"));
    }

    /** The device id sent at login (the IMEI is not readable by apps: ANDROID_ID is used). */
    public String getImei() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The app's version name, "" when unknown. */
    public String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's package name. */
    public static String getpackage(Context context) {
        return context.getPackageName();
    }

    /** Adds a submitted-report key (scheduleId + slotId + locationId or "Nolocation"). */
    public static synchronized void insertReportId(String key) {
        reportIdSet().add(key);
        storeReportIds();
    }

    /** A copy of the submitted-report keys. */
    public static synchronized HashSet<String> getReportIdSet() {
        return new HashSet<>(reportIdSet());
    }

    /** Replaces the submitted-report keys with the given ones. */
    public static synchronized void saveReportIds(Set<String> keys) {
        reportIdSet().clear();
        reportIdSet().addAll(keys);
        storeReportIds();
    }

    /** Forgets all submitted-report keys. */
    public static synchronized void deleteReportIds() {
        reportIdSet().clear();
        storeReportIds();
    }

    /**
     * Stores the multi-site dashboard totals in {@link #getmultisitecountspref()}: completion
     * percentage, review pending, open issues, flags, missed, ad hoc and submitted late.
     */
    public static void saveallcounts(String schedulesPercentage, String reviewPending, String openIssues,
                                     String flags, String missed, String adhoc, String submittedLate) {
        getmultisitecountspref().edit()
                .putString("schedulespercentage", schedulesPercentage)
                .putString("reviewpending", reviewPending)
                .putString("openissues", openIssues)
                .putString("flags", flags)
                .putString("missed", missed)
                .putString("adhoc", adhoc)
                .putString("submittedlate", submittedLate)
                .commit();
    }

    // ---- private session helpers ----

    /** First entry of appPref "issueSettings", or null. */
    private JSONObject issueSettings() {
        try {
            return new JSONArray(appPref.getString("issueSettings", "[]")).optJSONObject(0);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Shift "settings" JSON, or null. */
    private JSONObject shiftSettings() {
        String text = shiftPref.getString("settings", null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static double parseCoordinate(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0.0;
        }
    }

    /** The key set, loaded from "ReportIds" on first use. */
    private static HashSet<String> reportIdSet() {
        if (reportIds == null) {
            reportIds = new HashSet<>();
            if (appContext != null) {
                reportIds.addAll(appContext.getSharedPreferences(PREF_REPORT_IDS, Context.MODE_PRIVATE)
                        .getStringSet("ids", Collections.<String>emptySet()));
            }
        }
        return reportIds;
    }

    private static void storeReportIds() {
        if (appContext != null) {
            appContext.getSharedPreferences(PREF_REPORT_IDS, Context.MODE_PRIVATE).edit()
                    .putStringSet("ids", new HashSet<>(reportIdSet())).commit();
        }
    }

    // =============================================================================================
    // 10. Other helpers
    // =============================================================================================

    /** Prefix of the location code in the NFC tags' URI ("trakd://?id=<code>"). */
    private static final String TAG_URI_PREFIX = "trakd://?id=";

    /**
     * The client's word for a default UI term (e.g. "Issues" may read "Defects"), from the word
     * options of the settings (TrakdDB.getWordOption, language "en"); the term itself when the
     * client has no word for it.
     */
    public static String globalization(String word) {
        if (word == null) {
            return "";
        }
        if (trakdDB == null && appContext != null) {
            trakdDB = TrakdDB.getInstance(appContext);
        }
        if (trakdDB != null) {
            try {
                String replacement = trakdDB.getWordOption(word, "en");
                if (replacement != null && !replacement.isEmpty()) {
                    return replacement;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "word option lookup failed", e);
            }
        }
        return word;
    }

    /** Whether the device has a connected network. */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Records an analytics event; kept local as a log line (event, screen, detail). */
    public void addAnalytics(String event, Context context, String detail, String screen) {
        Log.i(TAG, "analytics: " + event + " | " + screen + " | " + detail);
    }

    /** The app's event bus (EventBus.getDefault()). */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    /**
     * Logs the user out on this device: cancels the schedule, issue and shift alarms and the
     * sync and tracking alarms, removes the downloaded reference pictures and the notifications,
     * empties every database table and every preference file except NetworkPref (the server
     * address), stores apikey "no", resets the static state and opens the login screen on a
     * cleared task. Callers run it on a 401 reply and on logout.
     */
    public void deleteAllRecords(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            for (HashMap<String, String> row : trakdDB.getAllNotifyIdsSchedules()) {
                cancelNotificationAlarm(app, row.get("notifyId"));
            }
            for (HashMap<String, String> row : trakdDB.getAllIssueNotifyIds()) {
                cancelNotificationAlarm(app, row.get("notificationId"));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "alarm ids not read", e);
        }
        cancelShiftAlarm(app, shiftPref.getInt("startShiftNotify", SHIFT_START_REQUEST));
        cancelShiftAlarm(app, shiftPref.getInt("stopShiftNotify", SHIFT_STOP_REQUEST));
        try {
            TrakdAlarmManager alarms = new TrakdAlarmManager();
            alarms.StopSyncService(app);
            alarms.StopUserTrackService(app);
        } catch (RuntimeException e) {
            Log.w(TAG, "sync and tracking alarms not stopped", e);
        }
        try {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (RuntimeException e) {
            Log.w(TAG, "notifications not cleared", e);
        }
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] refPics = pictures == null ? null : new File(pictures, app.getString(R.string.refPics)).listFiles();
        for (int i = 0; refPics != null && i < refPics.length; i++) {
            refPics[i].delete();
        }

        wipeTables();
        clearPreferences(app);
        loginPref.edit().putString("apikey", "no").commit();
        resetSharedState();

        dismissAlertDialog();
        Intent login = startLoginActivityAccordingly(app);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(login);
    }

    /**
     * Clears the per-site settings preferences before a site's settings are applied: the module
     * flags, which SettingsLoader writes again right after. The database is left alone, because
     * most callers apply cached settings without reloading it.
     */
    public void deleteAllRecordsForSettings(Context context) {
        context.getSharedPreferences(PREF_MODULES, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * An issue list row from a server issue object. {@code section} ("overdue", "today", "tom",
     * "nodate" or "laterdate") sets the due text and the separator; "overdue" and "today" also
     * set the section heading. {@code tab} is kept as given. A "read" of "0" becomes "1" when the
     * issue was opened here already (issueRead table).
     */
    public Issues addIssue(JSONObject issueObj, String section, String tab) {
        Issues issue = new Issues();
        String id = text(issueObj, "id", "_id");
        issue.setIssueName(text(issueObj, "title", "issueName"));
        issue.setIssueId(id);
        issue.setSection(issueObj.optString("timeline"));
        issue.setDepartment(text(issueObj, "department", "departmentId"));
        issue.setLocation(text(issueObj, "location", "locationId"));
        issue.setAssignedto(text(issueObj, "assignedTo", "assigned"));
        issue.setRaisedby(text(issueObj, "raisedBy", "raisedPerson"));
        issue.setPriority(issueObj.optString("priority"));
        issue.setTab(tab);
        issue.setActualdate(issueObj.optString("dueDate"));
        issue.setCreatedate(text(issueObj, "createdOn", "createdDate"));
        issue.setLastrecentactivity(Long.parseLong(getTimeinMilliseconds(
                text(issueObj, "lastActivityOn", "lastActivity", "updatedOn"), svtimeFormat1)));
        String read = issueObj.optString("read");
        if (read.equals("0") && !trakdDB.getIssueReadById(id).isEmpty()) {
            read = "1";
        }
        issue.setIssueRead(read);
        issue.setstatus(text(issueObj, "statusLabel", "status"));

        String dueText = issueObj.optString("duedate");
        if (dueText.isEmpty()) {
            String formatted = convertTimeFormat(issueObj.optString("dueDate"), svtimeFormat1, mobtimeFormat12);
            dueText = formatted != null ? formatted : issueObj.optString("dueDate");
        }
        if ("overdue".equals(section)) {
            issue.setSection("Overdue");
            issue.setDuedate("Due " + dueText);
            issue.setSeperatortag(context.getString(R.string.Overdue));
        } else if ("today".equals(section)) {
            issue.setSection("Due Today");
            issue.setDuedate(context.getString(R.string.Duetoday));
            issue.setSeperatortag(context.getString(R.string.Duetoday));
        } else if ("tom".equals(section)) {
            issue.setDuedate(context.getString(R.string.Duetomo));
            issue.setSeperatortag(context.getString(R.string.Duetomo));
        } else if ("nodate".equals(section)) {
            issue.setDuedate("");
        } else if ("laterdate".equals(section)) {
            issue.setDuedate(context.getString(R.string.due) + " " + dueText);
            issue.setSeperatortag(context.getString(R.string.due) + " " + context.getString(R.string.laterdate));
        }
        return issue;
    }

    /**
     * Adds one row per issue to the container (title, department and status, due text); a tap
     * opens the issue's conversation. {@code tag} is passed as its lastScreen.
     */
    public void addIssueRow(LinearLayout container, ArrayList<Issues> issues, final Activity activity, final String tag) {
        int pad = dp(activity, 12);
        for (final Issues issue : issues) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            TextView title = new TextView(activity);
            title.setText(issue.getIssueName());
            title.setTypeface(typefacebold);
            row.addView(title);

            TextView details = new TextView(activity);
            details.setText(join(issue.getDepartment(), issue.getstatus(), issue.getAssignedto()));
            details.setTypeface(typeface);
            row.addView(details);

            boolean overdue = "Overdue".equals(issue.getSection());
            TextView due = new TextView(activity);
            due.setText(overdue ? getNoOfDays(issue.getActualDueDate()) : issue.getDuedate());
            due.setTypeface(typefacenormal);
            row.addView(due);

            row.setOnClickListener(v -> {
                siteidforIssueconversation = getSiteId();
                Intent open = new Intent(activity, IssueConversation.class);
                open.putExtra("issueId", issue.getissueId());
                open.putExtra("isRead", "1".equals(issue.getIssueRead()) ? "1" : "0");
                open.putExtra("lastScreen", tag);
                activity.startActivity(open);
            });
            container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Whether a checklist may be opened now: always, unless the slot records the location
     * ("true"), which needs a location permission. When this returns false the callers ask for
     * the permission.
     */
    public static boolean allowChecklistSubmissionnew(String recordLocation, Activity activity) {
        return !"true".equalsIgnoreCase(recordLocation) || hasLocationPermission(activity);
    }

    /** As {@link #allowChecklistSubmissionnew}, reading recordLocation from the stored schedule. */
    public static boolean allowChecklistSubmission(String scheduleId, Activity activity) {
        String recordLocation = "false";
        try {
            HashMap<String, String> schedule = trakdDB.getschedulebyId(scheduleId);
            if (schedule != null && schedule.get("scheduleobj") != null) {
                recordLocation = new JSONObject(schedule.get("scheduleobj")).optString("recordLocation", "false");
            }
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "schedule " + scheduleId + " not read", e);
        }
        return allowChecklistSubmissionnew(recordLocation, activity);
    }

    /**
     * A file path for a picked content: the file of a file:// address, the media store's file
     * when it exists, else a copy in the cache folder. Null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "media store lookup failed for " + uri, e);
        }
        String type = resolver.getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "content not copied: " + uri, e);
            return null;
        }
    }

    /**
     * A number from hexadecimal text (a report id), used as notification id and request code.
     * Digits are accumulated as val = 16 * val + digit in int arithmetic, so long ids wrap;
     * characters that are not hex digits are skipped.
     */
    public static Integer hex2Decimal(String hex) {
        String digits = "0123456789ABCDEF";
        int value = 0;
        for (char c : (hex == null ? "" : hex).toUpperCase(Locale.US).toCharArray()) {
            int digit = digits.indexOf(c);
            if (digit >= 0) {
                value = 16 * value + digit;
            }
        }
        return value;
    }

    /** Whether airplane mode is on. */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Whether mock locations are allowed (the developer setting; always off from API 23). */
    public static boolean isMockSettingsON(Context context) {
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /** 1 when the GPS provider is on, else 0. */
    public int isGPSEnabled() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The location code payload of a scanned NFC tag, still encoded (see {@link #DecryptData}):
     * the part after "trakd://?id=" of the intent's data or of a URI record, else the text of a
     * text record. Null when the intent carries no tag data.
     */
    public String readTagData(Intent intent, Context context) {
        if (intent == null) {
            return null;
        }
        String payload = afterTagPrefix(intent.getDataString());
        if (payload != null) {
            return payload;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        for (int i = 0; messages != null && i < messages.length; i++) {
            if (!(messages[i] instanceof NdefMessage)) {
                continue;
            }
            for (NdefRecord record : ((NdefMessage) messages[i]).getRecords()) {
                Uri uri = record.toUri();
                payload = uri == null ? null : afterTagPrefix(uri.toString());
                if (payload != null) {
                    return payload;
                }
                String text = recordText(record);
                if (text != null && !text.isEmpty()) {
                    payload = afterTagPrefix(text);
                    return payload != null ? payload : text;
                }
            }
        }
        return null;
    }

    /**
     * Decodes the location code carried by an NFC tag. The tags' encoding is taken to be URL-safe
     * Base64 of the UTF-8 code (the plainest reading that the callers accept): the payload is
     * URL-decoded and, if it is canonical Base64 of printable text, that text is returned;
     * otherwise the payload is taken to be the plain code and returned as it is.
     */
    public static String DecryptData(String data) {
        if (data == null) {
            return null;
        }
        String text = data.trim();
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w(TAG, "tag payload not URL-encoded: " + text);
        }
        String unpadded = text.replace("=", "");
        for (int flags : new int[]{Base64.URL_SAFE | Base64.NO_WRAP, Base64.NO_WRAP}) {
            try {
                byte[] bytes = Base64.decode(text, flags);
                String again = Base64.encodeToString(bytes, flags | Base64.NO_PADDING);
                String decoded = new String(bytes, StandardCharsets.UTF_8);
                if (bytes.length > 0 && again.equals(unpadded) && isPrintable(decoded)) {
                    return decoded;
                }
            } catch (IllegalArgumentException e) {
                // not this alphabet
            }
        }
        return text;
    }

    /** Rotation of a JPEG from its EXIF orientation, in degrees (0, 90, 180 or 270). */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The short type name of a file address, compared by the callers with "jpeg", "png", "mp4",
     * "pdf", "xls"...: the lower-case extension, with "jpg" given as "jpeg". "" without one.
     */
    public static String getMimeType(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return extension.equals("jpg") ? "jpeg" : extension;
    }

    // ---- private helpers of this group ----

    /** Empties every table of the database (table names come from the schema). */
    private static void wipeTables() {
        synchronized (trakdDB) {
            SQLiteDatabase db = trakdDB.getWritableDatabase();
            List<String> tables = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name <> 'android_metadata' AND name NOT LIKE 'sqlite_%'", null)) {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            }
            db.beginTransaction();
            try {
                for (String table : tables) {
                    db.execSQL("DELETE FROM \"" + table.replace("\"", "\"\"") + "\"");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Clears every preference file of the app except NetworkPref. */
    private static void clearPreferences(Context context) {
        Set<String> names = new HashSet<>(Arrays.asList(PREF_LOGIN, PREF_APP, PREF_SHIFT, PREF_MODULES,
                PREF_TRACKING, PREF_MULTISITE_COUNTS, PREF_REPORT_IDS, PREF_APP_STATE, "DEPTFILTER",
                "ISSUESDEPTFILTER", "DEPTFILTERDRAFT", "Draft", "MessageData", "ChatPage", "IssueChatPage",
                "AttachmentPref", "Attachmentpref", "Docsprefs", "Tabcounts", "SitesDeptPref", "NewGroup",
                "RecentLocations", "Filterpref", "CREDENTIALS"));
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(".xml")) {
                names.add(files[i].substring(0, files[i].length() - 4));
            }
        }
        names.remove(PREF_NETWORK);
        for (String name : names) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** Forgets the static values of the logged-out session. */
    private static void resetSharedState() {
        usersmap = null;
        sitesmap = new HashMap<>();
        userids = new HashSet<>();
        ccUsrSet = new HashSet<>();
        siteidfrommultisite = "";
        siteidforissues = "";
        siteidforIssueconversation = "";
        loadreportId = "";
        savereportname = "";
        saveComments = "";
        DashboardProcessing = false;
        synchronized (Global.class) {
            reportIds = null;
        }
        setReceivedSettingsBackground(false);
    }

    /** Cancels a shift reminder alarm by its request code. */
    private static void cancelShiftAlarm(Context context, int requestCode) {
        Intent intent = new Intent(context, shiftNotification.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
    }

    /** Whether fine or coarse location access is granted. */
    private static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The first non-empty value among the keys; an object value gives its "name" (or "nfcTag",
     * or first and last name), as the issue objects carry departments, users and locations.
     */
    private static String text(JSONObject obj, String... keys) {
        for (String key : keys) {
            Object value = obj.opt(key);
            String result = "";
            if (value instanceof JSONObject) {
                JSONObject inner = (JSONObject) value;
                result = inner.optString("name");
                if (result.isEmpty()) {
                    result = inner.optString("nfcTag");
                }
                if (result.isEmpty()) {
                    result = (inner.optString("firstname") + " " + inner.optString("lastname")).trim();
                }
            } else if (value != null && value != JSONObject.NULL) {
                result = value.toString();
            }
            if (!result.isEmpty()) {
                return result;
            }
        }
        return "";
    }

    /** The non-empty parts joined with " · ". */
    private static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append(" · ");
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    /** The part after "trakd://?id=", or null when the text has no such prefix. */
    private static String afterTagPrefix(String text) {
        if (text == null) {
            return null;
        }
        int at = text.indexOf(TAG_URI_PREFIX);
        return at < 0 ? null : text.substring(at + TAG_URI_PREFIX.length());
    }

    /** Text of an NDEF text record (status byte, language code, then UTF-8 or UTF-16 text). */
    private static String recordText(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        int languageLength = payload[0] & 0x3F;
        if (1 + languageLength > payload.length) {
            return null;
        }
        Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
    }

    /** Whether every character is printable (no controls, no replacement characters). */
    private static boolean isPrintable(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) || c == '\uFFFD') {
                return false;
            }
        }
        return true;
    }

    // ---- checklist-form builders and attachment state ----

    // ---------------------------------------------------------------------------------------
    // Checklist-form builders and attachment state.
    //
    // A checklist answer is kept in a SharedPreferences file named reporttypeid + locationcode +
    // slotId (plain concatenation, so a null part reads "null"), the file NewChecklist,
    // ChecklListAttachActivity and NewIssue (through reporttypeissueid + reportloccode +
    // reportslotid) open. Issue forms keep theirs in a file named by the issue type id alone,
    // the file NewIssue opens as issuePrefs. Keys inside a file: fieldid (the answer),
    // fieldid + "Pos" (radio choice), fieldid + "path1".."path3" (pictures, videos, signature),
    // fieldid + "attpath1".."attpath3" and fieldid + "attComment" (attachment screen),
    // fieldid + "issueid" (an issue raised from the field). Every field row gets its position in
    // the form as view id, because the screens find a row again with findViewById(position).
    // ---------------------------------------------------------------------------------------

    /**
     * Request code of the photo capture a picture field started last. A tap sets it to the id of
     * the tapped slot's LinearLayout, so onActivityResult can find the slot again with
     * findViewById(requestCode). Slot ids stay below 65536, the request-code limit of
     * FragmentActivity.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1888;

    /**
     * Request code of the gallery pick an issue picture field started last. Like
     * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE it is also the id of the slot to fill, and NewIssue
     * sets it itself for images shared into the app.
     */
    public static int CAPTURE_GALLERYPIC = 1889;

    /**
     * Request code of the video capture a video field started last; also the id of the slot the
     * video goes into.
     */
    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 1890;

    /**
     * Request code of the attachment screens (ChecklListAttachActivity and
     * ChecklistAttachActivityDraft). The checklist screens reload saved answers
     * (fromSelect "false") when it returns RESULT_OK.
     */
    public static final int CAPTURE_ATTACHACTIVITY = 1891;

    /**
     * Request code NewIssue checks for a video or document picked into an issue slot; it is also
     * the id of the slot the file goes into.
     */
    public int CAPTURE_Video_orDoc_REQUEST_CODE = 1892;

    /**
     * Child index, inside the slot strip, of the slot to reveal after the pending capture, or
     * "noview" when the tapped slot was the last one allowed. Set by the slot taps, read and
     * cleared by the screens' onActivityResult.
     */
    public static String nextFocusedImage;

    /**
     * Preference key (fieldid + "path1".."path3") the pending capture is saved under. Set by the
     * slot taps, read and cleared by the screens' onActivityResult.
     */
    public static String imagepathview;

    /**
     * When an issue is raised from a checklist field, the key (reportfieldid + "attpath1".."3")
     * under which NewIssue also stores the issue's picture in the checklist's preference file,
     * so the picture becomes an attachment of that field. Null otherwise.
     */
    public static String reportimagepathview;

    /**
     * Slot id of the preference file a pending photo capture belongs to. NewChecklist saves the
     * result into reporttypeid + locationcode + SlotIDforPrefsInImage.
     */
    public static String SlotIDforPrefsInImage;

    /**
     * Slot id of the preference file a pending video capture belongs to. The checklist screens
     * save the result into reporttypeid + locationcode + SlotIDforPrefsInVideo.
     */
    public static String SlotIDforPrefsInVideo;

    /**
     * Slot id part of the preference file name the builders read and write. populateCustomFields
     * sets it for checklists, and the attachment screens set it before building their field.
     */
    public static String slotIdforprefs;

    /**
     * "true" while a checklist is opened fresh: builders then drop a field's stored answer,
     * comment and attachment paths before showing it. "false" (set by the screens on resume and
     * after an attachment screen or capture returns) makes the builders restore stored answers.
     */
    public static String fromSelect = "true";

    /**
     * Field id of the checklist field an issue is being raised from; NewIssue links the new issue
     * to it (fieldid + "issueid") and copies the issue name into its attachment comment.
     */
    public static String reportfieldid;

    /** Checklist (report type) id of the field an issue is being raised from. */
    public static String reporttypeissueid;

    /** Location code of the checklist an issue is being raised from; null when there is none. */
    public static String reportloccode;

    /** Slot id of the checklist an issue is being raised from. */
    public static String reportslotid;

    /**
     * True while an issue is being raised from a checklist field; the issue and location screens
     * then return to the checklist instead of the dashboard.
     */
    public static boolean RaiseIssueFromAttachment;

    /**
     * Whether the user may fill the draft being shown (set by NewChecklistDraft from the user's
     * departments; read by DraftsFieldPopulator). Global's own builders do not read it, because
     * NewChecklist never sets it.
     */
    public static boolean isFieldUserInChecklistDept = true;

    /** Set when ChecklistAttachActivityDraft is left with its Save button. */
    public static boolean fromChecklistAtchDraft;

    /**
     * "true" while AttachChecklistActivitry shows a picture full screen; ChecklistReport then
     * closes that picture on back instead of leaving.
     */
    public static String closePicFromFragment = "false";

    /** The image array of the gallery entry ImageSlider pages through. */
    public static JSONArray imagesgalleryarray;

    /**
     * Group ids of checklist field groups the user opened; mirrored in loginPref
     * "OpenGroupsChecklist" and reloaded from it by populateCustomFields.
     */
    public static HashSet<String> openGroupset = new HashSet<String>();

    /**
     * Group ids of checklist field groups the user closed; mirrored in loginPref
     * "ClosedGroupsChecklist" and reloaded from it by populateCustomFields.
     */
    public static HashSet<String> closedGroupset = new HashSet<String>();

    /** Page flag DraftsFieldPopulator passes when it builds the draft form itself. */
    public static final int Draftpopulatorpage = 1;

    /** Page flag ChecklistAttachActivityDraft passes when it builds one draft field. */
    public static final int Checklistattachdraftpage = 2;

    /** Message answer type of a free-text answer. */
    public static final String answerTypeText = "text";

    /** Message answer type of a single choice (also used for approvals and tasks). */
    public static final String answerTypeSingleselect = "radio";

    /** Message answer type of a multiple choice. */
    public static final String answerTypeMultiSelect = "checkbox";

    /** Message answer type of a date. */
    public static final String answerTypeDate = "date";

    /** Message answer type of a date and time. */
    public static final String answerTypeDatetime = "datetime";

    /** Message answer type of a number. */
    public static final String answerTypeNumber = "number";

    /**
     * Time of the previous report's meter readings, as the server sent it ("" when there is
     * none); NewChecklist fills it from the previous-report request.
     */
    public static String timeofprevreading;

    /**
     * Previous meter readings by field id, filled by NewChecklist from the previous report. The
     * meter-reading rows fall back on it when the checklist's preference file holds none.
     */
    public HashMap<String, String> PrevMeterMap = new HashMap<String, String>();

    /** Previous meter reading the checklist screens reset before loading the previous report. */
    public long previousMeterReading = 0L;

    /** File the last successful addSignatureToGallery call wrote; null after a failure. */
    public File mediaFile;

    /**
     * Number of image slots of the issue form's "issuePics" field, as text; NewIssue uses it to
     * decide whether an image shared into the app opens a further slot.
     */
    public String defaultvalueSHare = "3";

    /** First image slot of the issue form's "issuePics" field, filled by shared images. */
    public LinearLayout ll_photoView1share;

    /** Second image slot of the issue form's "issuePics" field. */
    public LinearLayout ll_photoView2share;

    /** Third image slot of the issue form's "issuePics" field. */
    public LinearLayout ll_photoView3share;

    /**
     * Field id, and preference file name, of the scan-code field whose scanner is open. The
     * scanner answers the screen's onActivityResult, which hands the code to addScannedRow. Static
     * because the screens may rebuild their Global between the tap and the result.
     */
    private static String scanFieldId;
    private static String scanPrefsName;

    /**
     * Opens (and creates on first write) the private SharedPreferences file called name. Every
     * checklist draft, issue draft and attachment screen keeps its answers in such a file.
     */
    public SharedPreferences savepref(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Whether a SharedPreferences file called name has been written to storage.
     */
    public boolean checkSharedPrefExist(String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(prefsDir, name + ".xml").exists();
    }

    /**
     * Empties the SharedPreferences file called name, so a submitted or abandoned checklist's
     * answers, attachment paths and previous readings do not come back. The (empty) file stays, so
     * handles other screens still hold keep working. A null name does nothing.
     */
    public void deleteSharedPref(String name) {
        if (name == null) {
            return;
        }
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Returns the public URL a file named fileName will have once the sync uploads it: the
     * server's files folder next to its API folder. With the API base "http://host/app/" the
     * result is "http://host/files/media/" + fileName, whose sixth '/'-separated part is the name
     * that the download services and the photo editor split it into. Answers store this URL, and
     * the local path goes to the media tables for upload.
     */
    public String getImageUploadUrl(String fileName) {
        String apiBase = formatLink("");
        String root = apiBase;
        if (root.endsWith("app/")) {
            root = root.substring(0, root.length() - "app/".length());
        }
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        return root + "files/media/" + fileName;
    }

    /**
     * Reveals the next empty slot of a photo or video strip after a capture filled the one before
     * it. A null slot (no further slot) does nothing.
     */
    public void loadNextImllView(LinearLayout slot) {
        if (slot != null) {
            slot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a random int from min to max, both included; randInt(1, 3) gives 1, 2 or 3. The
     * builders use it for view ids of photo strips and slots, which must be unique on screen.
     */
    public static int randInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Returns the name of the current site's location with code locCode, or locCode itself when
     * no such location is known. Callers compare the result with the code to spot unknown codes.
     */
    public String getLocationNameFromLocCode(String locCode) {
        if (locCode == null) {
            return null;
        }
        try {
            for (HashMap<String, String> location : trakdDB.getLocationbyCode(locCode, getSiteId())) {
                String name = location.get("locname");
                if (name != null && !name.isEmpty()) {
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locCode;
    }

    /**
     * Turns a slot's scheduled time in epoch milliseconds (as text) into the svtimeFormat2 text
     * stored with a submitted report. Text that is not a number is returned unchanged.
     */
    public String getscheduleSlottime(String scheduledOn) {
        try {
            long millis = Long.parseLong(scheduledOn.trim());
            return new SimpleDateFormat(svtimeFormat2).format(new Date(millis));
        } catch (Exception e) {
            return scheduledOn;
        }
    }

    /**
     * Shows label followed by a red asterisk, the mark of a required field.
     */
    public void setRequiredText(String label, TextView labelView) {
        String text = TextUtils.htmlEncode(label == null ? "" : label);
        labelView.setText(Html.fromHtml(text + " <font color=#ff0000>*</font>"));
    }

    /**
     * Like setRequiredText for a number field, adding its allowed range when the field has a
     * score: "Temperature (0 - 10) *" for score "10". A score of "0" means no limit.
     */
    public void setRequiredTextNumber(String label, TextView labelView, JSONObject field) {
        String text = label == null ? "" : label;
        String score = field == null ? "" : field.optString("score");
        if (score != null && !score.isEmpty() && !score.equals("0")) {
            text = text + " (0 - " + score + ")";
        }
        setRequiredText(text, labelView);
    }

    /**
     * Decides which of a field row's buttons show. On the attachment screens (infoFlag
     * "hideinfo") the row is the subject of the screen, so its own attach, info and raise-issue
     * buttons are hidden. Issue forms have neither attachments nor issues of their own. Callers
     * set the info button afterwards from the field's reference image and description.
     */
    public void checkInfoVisibility(RelativeLayout attachLayout, String infoFlag, String typeid,
                                    RelativeLayout infoLayout, TextView groupNameView,
                                    RelativeLayout raiseIssueLayout) {
        boolean hideButtons = "hideinfo".equals(infoFlag) || isIssueTypeId(typeid);
        if (attachLayout != null) {
            attachLayout.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        }
        if (raiseIssueLayout != null) {
            raiseIssueLayout.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        }
        if (infoLayout != null && "hideinfo".equals(infoFlag)) {
            infoLayout.setVisibility(View.GONE);
        }
        if (groupNameView != null) {
            groupNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks a radio option as the chosen one: checked, white text on the selection colour.
     */
    public void checkRadioButton(RadioButton radioButton, Activity activity) {
        radioButton.setChecked(true);
        radioButton.setTextColor(activity.getResources().getColor(R.color.white));
        radioButton.setBackgroundColor(activity.getResources().getColor(R.color.selorange));
    }

    /**
     * Returns every option of a radio group to the unchosen look: unchecked, primary-colour text
     * in a bordered box.
     */
    public void uncheckRadioButton(RadioGroup radioGroup, Activity activity) {
        if (radioGroup == null) {
            return;
        }
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton option = (RadioButton) child;
                option.setChecked(false);
                option.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
                option.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
            }
        }
    }

    /**
     * Toggles one option of a multiple-choice field and gives it the chosen or unchosen look.
     */
    public void checkMultiSelectable(CheckedTextView option, Activity activity) {
        option.setChecked(!option.isChecked());
        if (option.isChecked()) {
            option.setTextColor(activity.getResources().getColor(R.color.white));
            option.setBackgroundColor(activity.getResources().getColor(R.color.selorange));
        } else {
            option.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
            option.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
        }
    }

    /**
     * Shows value as a drop-down field's choice and gives the field the answered look. A null
     * value leaves the field as it is.
     */
    public void checkDropdown(TextView valueView, Activity activity, String value,
                              RelativeLayout dropdownLayout, ImageView arrow) {
        if (value == null) {
            return;
        }
        valueView.setText(value);
        valueView.setTextColor(activity.getResources().getColor(R.color.white));
        if (dropdownLayout != null) {
            dropdownLayout.setBackgroundColor(activity.getResources().getColor(R.color.selorange));
        }
        if (arrow != null) {
            arrow.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Gives a date or date-time value the answered look once a value is chosen or restored.
     */
    public void changeBackgroundView(TextView valueView, Activity activity) {
        valueView.setTextColor(activity.getResources().getColor(R.color.white));
        valueView.setBackgroundColor(activity.getResources().getColor(R.color.selorange));
    }

    /**
     * Saves a signature as a JPEG on white under the app's pictures folder (media/signatures) and
     * keeps the file in mediaFile. Returns false, with mediaFile null, when the bitmap is null or
     * the file cannot be written (for example without storage).
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        mediaFile = null;
        if (signature == null) {
            return false;
        }
        try {
            File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (pictures == null) {
                return false;
            }
            File folder = new File(pictures, context.getPackageName() + "/media/signatures");
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            File file = new File(folder, "Signature_" + System.currentTimeMillis() + ".jpg");
            Bitmap flat = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(flat);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(signature, 0, 0, null);
            FileOutputStream out = new FileOutputStream(file);
            try {
                flat.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            mediaFile = file;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the attachment screen of a draft field (comment, three photos, raise an issue) for
     * a result with CAPTURE_ATTACHACTIVITY. position is the field's one-based number as text,
     * defaultvalue its default, total the number of fields, type its field type and draftid the
     * draft whose preference file the screen edits. The slot id passed on is slotIdforprefs.
     */
    public void NavigateToAttachActityDraft1(Activity activity, String fieldid, String position,
                                             String defaultvalue, String typeid, String label, int total,
                                             String type, String locationcode, String draftid) {
        startAttachScreen(activity, ChecklistAttachActivityDraft.class, fieldid, position, defaultvalue,
                typeid, label, total, null, type, locationcode, draftid);
    }

    /**
     * As NavigateToAttachActityDraft1 for fields with options (radio, select); options is the
     * options' JSON array text, which the screen uses to build the field again.
     */
    public void NavigateToAttachActityDraft2(Activity activity, String fieldid, String position,
                                             String defaultvalue, String typeid, String label, int total,
                                             String options, String type, String locationcode, String draftid) {
        startAttachScreen(activity, ChecklistAttachActivityDraft.class, fieldid, position, defaultvalue,
                typeid, label, total, options, type, locationcode, draftid);
    }

    /**
     * As NavigateToAttachActityDraft2 for a checkbox field, whose defaults come as a JSON array
     * (sent as its text, "[]" when null).
     */
    public void NavigateToCheckboxAttachActityDraft3(Activity activity, String fieldid, String position,
                                                     JSONArray defaults, String typeid, String label, int total,
                                                     String options, String type, String locationcode,
                                                     String draftid) {
        String defaultvalue = defaults != null ? defaults.toString() : "[]";
        startAttachScreen(activity, ChecklistAttachActivityDraft.class, fieldid, position, defaultvalue,
                typeid, label, total, options, type, locationcode, draftid);
    }

    /**
     * Starts an attachment screen with the extras both screens read (fieldid, reporttypeid,
     * position as a one-based int, totalcount, defaultvalue, type, label, loccode, slotId, options
     * and, for drafts, draftid).
     */
    private void startAttachScreen(Activity activity, Class<?> screen, String fieldid, String position,
                                   String defaultvalue, String typeid, String label, int total,
                                   String options, String type, String locationcode, String draftid) {
        int oneBased = 1;
        try {
            oneBased = Integer.parseInt(position.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("fieldid", fieldid);
        intent.putExtra("reporttypeid", typeid);
        intent.putExtra("position", oneBased);
        intent.putExtra("totalcount", total);
        intent.putExtra("defaultvalue", defaultvalue);
        intent.putExtra("type", type);
        intent.putExtra("label", label);
        intent.putExtra("loccode", locationcode);
        // A draft's answers are filed under the slot its own screen was opened with (drafts come
        // without one), not under the slot of the last plain checklist that slotIdforprefs holds.
        intent.putExtra("slotId", screen == ChecklistAttachActivityDraft.class
                ? activity.getIntent().getStringExtra("slotId") : slotIdforprefs);
        if (options != null) {
            intent.putExtra("options", options);
        }
        if (draftid != null) {
            intent.putExtra("draftid", draftid);
        }
        activity.startActivityForResult(intent, CAPTURE_ATTACHACTIVITY);
        activity.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * Adds a scanned location code to the scan-code field whose scanner was opened last (codes
     * are a string set under the field id). The screen rebuilds its fields on resume, which shows
     * the new row. Without a pending scan, or with a null code, nothing happens.
     */
    public void addScannedRow(String code) {
        if (code == null || scanFieldId == null || scanPrefsName == null) {
            return;
        }
        SharedPreferences prefs = savepref(scanPrefsName);
        Set<String> codes = new LinkedHashSet<String>(prefs.getStringSet(scanFieldId, new LinkedHashSet<String>()));
        codes.add(code);
        prefs.edit().putStringSet(scanFieldId, codes).commit();
    }

    /**
     * Builds the rows of a checklist or issue form into llCustomFields, replacing what it held.
     * fields holds the field definitions (_id, label, type, values, defaultValue, required,
     * groupId, refImage, description, attImageReq, score, additional_fields), fieldCount is the
     * number shown after each field's number, typeID the report type (or the issue type),
     * locationCode and slotId name the preference file, fieldGroups the group names and
     * issueORchecklist is "checklist" or "issue". Consecutive fields with the same groupId go
     * into a collapsible group; a group is open or closed as the user left it (loginPref
     * "OpenGroupsChecklist"/"ClosedGroupsChecklist"), otherwise as "groupviewChecklist" says. On
     * issue forms the issueName, issueDesc and dueDate fields are left to NewIssue itself. The
     * views are built on the UI thread, so this may be called from a worker thread. An empty list
     * shows an error dialog.
     */
    public void populateCustomFields(final JSONArray fields, final LinearLayout llCustomFields, final Activity activity,
                                     final int fieldCount, final String typeID, final String locationCode,
                                     final JSONArray fieldGroups, final String slotId, final String issueORchecklist) {
        final boolean issueForm = isIssueTypeId(typeID);
        if (!issueForm) {
            // Issue forms keep their answers by issue type alone, so they leave the slot of a
            // checklist an issue is being raised from untouched.
            slotIdforprefs = slotId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llCustomFields.removeAllViews();
                int length = fields != null ? fields.length() : 0;
                if (length == 0) {
                    errorDialog("No Fields found to populate", activity);
                    return;
                }
                openGroupset = new HashSet<String>(loginPref.getStringSet("OpenGroupsChecklist", new HashSet<String>()));
                closedGroupset = new HashSet<String>(loginPref.getStringSet("ClosedGroupsChecklist", new HashSet<String>()));

                LinearLayout groupParent = null;
                LinearLayout groupChild = null;
                for (int i = 0; i < length; i++) {
                    JSONObject field = fields.optJSONObject(i);
                    if (field == null) {
                        continue;
                    }
                    String fieldid = field.optString("_id");
                    String type = field.optString("type");
                    String label = field.optString("label");
                    String refImage = field.optString("refImage");
                    String refDesc = field.optString("description");
                    boolean required = field.optBoolean("required");
                    String groupId = issueForm ? "" : field.optString("groupId");
                    boolean grouped = groupId != null && !groupId.isEmpty();
                    String previousGroup = i > 0 && fields.optJSONObject(i - 1) != null
                            ? fields.optJSONObject(i - 1).optString("groupId") : "";
                    String nextGroup = i + 1 < length && fields.optJSONObject(i + 1) != null
                            ? fields.optJSONObject(i + 1).optString("groupId") : "";
                    boolean groupStarts = grouped && !groupId.equals(previousGroup);
                    boolean groupEnds = grouped && !groupId.equals(nextGroup);
                    // The group heading, or "1" when this field opens no group; the builders
                    // take it as their group-name argument.
                    String groupName = groupStarts ? fieldGroupName(fieldGroups, groupId) : "1";
                    // "yes" on the last field of a group, "2" otherwise.
                    String groupEnd = groupEnds ? "yes" : "2";

                    if (groupStarts) {
                        groupParent = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.checklistgoupview, null);
                        groupChild = (LinearLayout) groupParent.findViewById(R.id.groupchild);
                        RelativeLayout groupHead = (RelativeLayout) groupParent.findViewById(R.id.grouphead);
                        groupHead.setTag(groupId);
                        TextView groupNameView = (TextView) groupParent.findViewById(R.id.groupname);
                        groupNameView.setText(groupName.equals("1") ? "" : groupName);
                        groupNameView.setTypeface(typeface);
                    }

                    RelativeLayout row = null;
                    String defaultValue = fieldDefaultValue(field);
                    if (type.equals("text")) {
                        if (!issueForm || (!fieldid.equals("issueName") && !fieldid.equals("issueDesc"))) {
                            row = AddTextField(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo", activity,
                                    locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                        }
                    } else if (type.equals("longText")) {
                        if (!issueForm || (!fieldid.equals("issueName") && !fieldid.equals("issueDesc"))) {
                            row = AddLongTextField(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo", activity,
                                    locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                        }
                    } else if (type.equals("number")) {
                        row = AddNumberField(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo", activity,
                                locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                    } else if (type.equals("date")) {
                        if (!fieldid.equals("dueDate")) {
                            row = AddDate(i, label, defaultValue, activity, fieldCount, fieldid, typeID, "showinfo",
                                    locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                        }
                    } else if (type.equals("datetime")) {
                        if (!fieldid.equals("dueDate")) {
                            row = AddDateTime(i, label, defaultValue, activity, fieldCount, fieldid, typeID, "showinfo",
                                    locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                        }
                    } else if (type.equals("radio")) {
                        if (hasOptions(field)) {
                            row = AddRadioGroup(i, label, defaultValue, field.optJSONArray("values"), activity, fieldCount,
                                    fieldid, typeID, "showinfo", locationCode, required, groupName, refImage, refDesc,
                                    groupEnd, field);
                        }
                    } else if (type.equals("picture")) {
                        row = AddPhotoGroup(i, label, defaultValue, activity, fieldCount, fieldid, typeID, "showinfo",
                                locationCode, required, groupName, refImage, refDesc, groupEnd, issueORchecklist, field);
                    } else if (type.equals("video")) {
                        row = AddVideoGroup(i, label, defaultValue, activity, fieldCount, fieldid, typeID, "showinfo",
                                locationCode, required, groupName, refImage, refDesc, groupEnd, issueORchecklist, field);
                    } else if (type.equals("select")) {
                        if (hasOptions(field)) {
                            row = AddDropDown(i, label, defaultValue, field.optJSONArray("values"), activity, fieldCount,
                                    fieldid, typeID, "showinfo", locationCode, required, groupName, refImage, refDesc,
                                    groupEnd, field);
                        }
                    } else if (type.equals("checkbox")) {
                        if (hasOptions(field)) {
                            row = AddCheckBox(i, label, field.optJSONArray("defaultValue"), field.optJSONArray("values"),
                                    activity, fieldCount, fieldid, typeID, "showinfo", locationCode, required, groupName,
                                    refImage, refDesc, groupEnd, field);
                        }
                    } else if (type.equals("rating")) {
                        row = AddStarRating(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo", activity,
                                locationCode, required, groupName, refImage, refDesc, groupEnd, field);
                    } else if (type.equals("scanCode")) {
                        row = AddScanedDetails(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo", activity,
                                locationCode, required, groupName, refImage, refDesc, groupEnd, true, field);
                    } else if (type.equals("signature")) {
                        row = addSignatureField(i, label, activity, fieldCount, fieldid, typeID, required, groupName,
                                locationCode);
                    } else if (type.equals("meterReading")) {
                        row = addMeterReadingField(i, label, defaultValue, fieldCount, fieldid, typeID, "showinfo",
                                activity, locationCode, required, groupName, refImage, refDesc,
                                field.optJSONArray("additional_fields"), field);
                    }

                    if (row != null) {
                        if (grouped && groupChild != null) {
                            groupChild.addView(row);
                        } else {
                            llCustomFields.addView(row);
                        }
                    }
                    if (groupEnds && groupParent != null) {
                        finishFieldGroup(groupParent, groupId, activity);
                        llCustomFields.addView(groupParent);
                        groupParent = null;
                        groupChild = null;
                    }
                }
            }
        });
    }

    /**
     * Opens or closes a finished field group as the user left it, or as loginPref
     * "groupviewChecklist" says for a group never toggled, and lets its head toggle it. Each
     * toggle is written back to loginPref so the next build keeps it.
     */
    private void finishFieldGroup(LinearLayout groupParent, String groupId, final Activity activity) {
        LinearLayout groupChild = (LinearLayout) groupParent.findViewById(R.id.groupchild);
        ImageView groupArrow = (ImageView) groupParent.findViewById(R.id.grouparrow);
        RelativeLayout groupHead = (RelativeLayout) groupParent.findViewById(R.id.grouphead);
        boolean open;
        if (openGroupset.contains(groupId)) {
            open = true;
        } else if (closedGroupset.contains(groupId)) {
            open = false;
        } else {
            open = loginPref.getString("groupviewChecklist", "expand").equals("expand");
        }
        groupChild.setVisibility(open ? View.VISIBLE : View.GONE);
        groupArrow.setImageDrawable(activity.getResources().getDrawable(open ? R.drawable.blackhawkup : R.drawable.blackhawkdown));
        groupHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View head) {
                LinearLayout parent = (LinearLayout) head.getParent();
                LinearLayout child = (LinearLayout) parent.findViewById(R.id.groupchild);
                ImageView arrow = (ImageView) parent.findViewById(R.id.grouparrow);
                String id = "" + head.getTag();
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                    arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkdown));
                    openGroupset.remove(id);
                    closedGroupset.add(id);
                } else {
                    child.setVisibility(View.VISIBLE);
                    arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkup));
                    closedGroupset.remove(id);
                    openGroupset.add(id);
                }
                loginPref.edit().putStringSet("OpenGroupsChecklist", new HashSet<String>(openGroupset)).commit();
                loginPref.edit().putStringSet("ClosedGroupsChecklist", new HashSet<String>(closedGroupset)).commit();
            }
        });
    }

    /**
     * Returns the groupName of the group whose _id is groupId, or "1" (no heading) when there is
     * none.
     */
    private String fieldGroupName(JSONArray fieldGroups, String groupId) {
        if (fieldGroups == null || groupId == null) {
            return "1";
        }
        for (int i = 0; i < fieldGroups.length(); i++) {
            JSONObject group = fieldGroups.optJSONObject(i);
            if (group != null && group.optString("_id").equals(groupId)) {
                return group.optString("groupName");
            }
        }
        return "1";
    }

    /**
     * Returns the first defaultValue entry of a field definition as text, or "nil" when there is
     * none. For a picture or video field it is the minimum number of files.
     */
    private String fieldDefaultValue(JSONObject field) {
        JSONArray defaults = field.optJSONArray("defaultValue");
        if (defaults != null && defaults.length() > 0) {
            String first = String.valueOf(defaults.opt(0));
            if (first.length() > 0) {
                return first;
            }
        }
        return "nil";
    }

    /**
     * Whether a choice field has a non-empty first option; fields without options are left out.
     */
    private boolean hasOptions(JSONObject field) {
        JSONArray values = field.optJSONArray("values");
        return values != null && values.length() > 0 && values.optString(0).length() > 0;
    }

    /**
     * Whether typeid is the issue type (the form NewIssue builds) rather than a checklist.
     */
    private boolean isIssueTypeId(String typeid) {
        return typeid != null && typeid.equals(getIssueTypeId());
    }

    /**
     * The preference file a field's answer lives in: the issue type's own file on issue forms,
     * otherwise typeid + locationcode + slotIdforprefs.
     */
    private String fieldPrefsName(String typeid, String locationcode) {
        if (isIssueTypeId(typeid)) {
            return typeid;
        }
        return typeid + locationcode + slotIdforprefs;
    }

    /**
     * Opens the preference file of fieldPrefsName.
     */
    private SharedPreferences fieldPrefs(String typeid, String locationcode) {
        return savepref(fieldPrefsName(typeid, locationcode));
    }

    /**
     * Site admins and viewers may look at a form but not fill it.
     */
    private boolean isReadOnlyUser() {
        String usertype = loginPref.getString("usertype", "");
        return usertype.equals("siteadmin") || usertype.equals("viewer");
    }

    /**
     * Drops a field's stored answer, attachment comment and attachment paths; used when
     * fromSelect is "true", which means the checklist is opened fresh.
     */
    private void clearStoredAnswer(SharedPreferences prefs, String fieldid) {
        prefs.edit()
                .remove(fieldid)
                .remove(fieldid + "attComment")
                .remove(fieldid + "attpath1")
                .remove(fieldid + "attpath2")
                .remove(fieldid + "attpath3")
                .commit();
    }

    /**
     * Raises an issue from a checklist field. The field's checklist, slot, field and location go
     * into reporttypeissueid, reportslotid, reportfieldid and reportloccode before the next
     * screen starts: NewIssue for a known location (with the location's id, name and code as
     * extras), or SelectLocation first when the checklist has no location code.
     */
    private void raiseIssueFromField(Activity activity, String typeid, String fieldid, String locationcode) {
        if (isReadOnlyUser()) {
            return;
        }
        try {
            RaiseIssueFromAttachment = true;
            reporttypeissueid = typeid;
            reportslotid = slotIdforprefs;
            reportfieldid = fieldid;
            Intent intent;
            if (locationcode != null && !locationcode.isEmpty()) {
                reportloccode = locationcode;
                intent = new Intent(activity, NewIssue.class);
                for (HashMap<String, String> location : trakdDB.getLocationbyCode(locationcode, getSiteId())) {
                    intent.putExtra("locId", location.get("locid"));
                    intent.putExtra("locName", location.get("locname"));
                    intent.putExtra("locCode", location.get("loccode"));
                }
            } else {
                reportloccode = null;
                intent = new Intent(activity, SelectLocation.class);
                intent.putExtra("navigate", "front");
                intent.putExtra("displayLocDetails", "false");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the parts every field row shares: label (with the required mark), "n/total" number,
     * typefaces, the raise-issue and attachment texts, the info button (shown when the field has
     * a reference image or description) and the raise-issue and attach buttons. On issue forms
     * the divider and number are hidden. Attach opens ChecklListAttachActivity for the field
     * (type, defaultvalue and options as the screen needs them to build the field again); it
     * does nothing for read-only users.
     */
    private void bindFieldRow(final View row, final Activity activity, final int index, final int total,
                              final String label, boolean required, final String typeid, String infoFlag,
                              final String refImage, final String refDesc, JSONObject rules,
                              final String fieldid, final String locationcode, final String defaultvalue,
                              final String type, final String options) {
        TextView labelView = (TextView) row.findViewById(R.id.fieldLabel);
        TextView numberView = (TextView) row.findViewById(R.id.fieldNo);
        TextView raiseIssueText = (TextView) row.findViewById(R.id.tvraiseissuetxt);
        TextView addImageText = (TextView) row.findViewById(R.id.tvaddimg);
        RelativeLayout raiseIssueLayout = (RelativeLayout) row.findViewById(R.id.textraiseissue);
        RelativeLayout attachLayout = (RelativeLayout) row.findViewById(R.id.attachlayout);
        RelativeLayout infoLayout = (RelativeLayout) row.findViewById(R.id.infolayout);
        TextView groupNameView = (TextView) row.findViewById(R.id.tvgroupname);
        View line = row.findViewById(R.id.viewLine);

        labelView.setTypeface(typefacebold);
        numberView.setTypeface(typefacebold);
        if (required) {
            setRequiredText(label, labelView);
        } else {
            labelView.setText(label);
        }
        numberView.setText((index + 1) + "/" + total);
        if (isIssueTypeId(typeid)) {
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            numberView.setVisibility(View.GONE);
        } else {
            numberView.setVisibility(View.VISIBLE);
        }

        raiseIssueText.setText(String.format(activity.getResources().getString(R.string.RaiseanIssue), globalization("Issue")));
        raiseIssueText.setTypeface(typefacenormal);
        addImageText.setTypeface(typefacenormal);
        if (rules != null && rules.optString("attImageReq").equals("true")) {
            addImageText.setText(activity.getResources().getString(R.string.imagecommentman));
        } else {
            addImageText.setText(activity.getResources().getString(R.string.imagecomment));
        }

        groupNameView.setTypeface(typeface);
        checkInfoVisibility(attachLayout, infoFlag, typeid, infoLayout, groupNameView, raiseIssueLayout);
        if (!"hideinfo".equals(infoFlag)
                && ((refImage != null && refImage.length() > 0) || (refDesc != null && refDesc.length() > 0))) {
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfoDialog(refImage, refDesc, activity);
            }
        });
        raiseIssueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raiseIssueFromField(activity, typeid, fieldid, locationcode);
            }
        });
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                startAttachScreen(activity, ChecklListAttachActivity.class, fieldid, "" + (index + 1),
                        defaultvalue, typeid, label, total, options, type, locationcode, null);
            }
        });
    }

    /**
     * Builds a one-line text field (layout_trakd_text). Typing stores the text under fieldid on
     * every change ("noValue" when emptied), and a stored text is shown again, except for the
     * issue form's issueName. index is the field's position (its view id), defaultValue the
     * field's default (not prefilled), total the number of fields, typeid the report type,
     * infoFlag "showinfo" or "hideinfo" (attachment screen), locationcode the checklist's
     * location, groupName the group heading or "1", refImage/refDesc the info dialog's content,
     * groupEnd "yes" on a group's last field and rules the field definition (attImageReq).
     */
    public RelativeLayout AddTextField(int index, String label, String defaultValue, int total, final String fieldid,
                                       String typeid, String infoFlag, Activity activity, String locationcode,
                                       boolean required, String groupName, String refImage, String refDesc,
                                       String groupEnd, JSONObject rules) {
        return addEditTextField(R.layout.layout_trakd_text, "text", index, label, defaultValue, total, fieldid, typeid,
                infoFlag, activity, locationcode, required, refImage, refDesc, rules);
    }

    /**
     * Builds a multi-line text field (layout_trakd_longtext); otherwise as AddTextField, with the
     * issue form's issueDesc never refilled.
     */
    public RelativeLayout AddLongTextField(int index, String label, String defaultValue, int total, final String fieldid,
                                           String typeid, String infoFlag, Activity activity, String locationcode,
                                           boolean required, String groupName, String refImage, String refDesc,
                                           String groupEnd, JSONObject rules) {
        return addEditTextField(R.layout.layout_trakd_longtext, "longText", index, label, defaultValue, total, fieldid,
                typeid, infoFlag, activity, locationcode, required, refImage, refDesc, rules);
    }

    /**
     * The text and long-text rows: the layout's fieldValue EditText stores its text under fieldid.
     */
    private RelativeLayout addEditTextField(int layoutId, String type, int index, String label, String defaultValue,
                                            int total, final String fieldid, String typeid, String infoFlag,
                                            Activity activity, String locationcode, boolean required,
                                            String refImage, String refDesc, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, type, null);

        EditText valueView = (EditText) row.findViewById(R.id.fieldValue);
        valueView.setTextColor(Color.parseColor("#4a4a4a"));
        String stored = prefs.getString(fieldid, "noValue");
        if (stored != null && !stored.equals("noValue") && !fieldid.equals("issueName") && !fieldid.equals("issueDesc")) {
            valueView.setText(stored);
        }
        storeAsTyped(valueView, prefs, fieldid);
        return row;
    }

    /**
     * Keeps a field's typed value under fieldid on every change ("noValue" when emptied), with
     * the cursor at the end; read-only users cannot edit it.
     */
    private void storeAsTyped(EditText valueView, final SharedPreferences prefs, final String fieldid) {
        valueView.setSelection(valueView.getText().length());
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefs.edit().putString(fieldid, s.length() != 0 ? s.toString() : "noValue").commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (isReadOnlyUser()) {
            valueView.setEnabled(false);
        }
    }

    /**
     * Builds a number field (layout_trakd_number). A field with a score (rules "score", "0"
     * meaning none) shows its range "(0 - score)" after the label; NewChecklist checks the range
     * on submit. The number is stored under fieldid on every change ("noValue" when emptied).
     * rules may be null. Parameters otherwise as AddTextField.
     */
    public RelativeLayout AddNumberField(int index, String label, String defaultValue, int total, final String fieldid,
                                         String typeid, String infoFlag, Activity activity, String locationcode,
                                         boolean required, String groupName, String refImage, String refDesc,
                                         String groupEnd, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_number, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "number", null);

        TextView labelView = (TextView) row.findViewById(R.id.fieldLabel);
        String score = rules == null ? "" : rules.optString("score");
        if (required) {
            setRequiredTextNumber(label, labelView, rules);
        } else if (score != null && !score.isEmpty() && !score.equals("0")) {
            labelView.setText(label + " (0 - " + score + ")");
        }

        EditText valueView = (EditText) row.findViewById(R.id.fieldValue);
        valueView.setTextColor(Color.parseColor("#4a4a4a"));
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "noValue");
            if (stored != null && !stored.equals("noValue")) {
                valueView.setText(stored);
            }
        }
        storeAsTyped(valueView, prefs, fieldid);
        return row;
    }

    /**
     * Builds a date field (layout_trakd_date). Tapping the value opens a date picker (dialog_date)
     * preset to the shown date, and the choice is stored under fieldid as mobtimeFormat4 text.
     * Parameters as AddTextField, with the activity after the default value.
     */
    public RelativeLayout AddDate(int index, String label, String defaultValue, final Activity activity, int total,
                                  final String fieldid, final String typeid, String infoFlag, final String locationcode,
                                  boolean required, String groupName, String refImage, String refDesc,
                                  String groupEnd, JSONObject rules) {
        return addDateValueField(R.layout.layout_trakd_date, "date", index, label, defaultValue, activity, total,
                fieldid, typeid, infoFlag, locationcode, required, refImage, refDesc, rules);
    }

    /**
     * Builds a date-and-time field (layout_trakd_datetime) whose picker (dialog_date_time) stores
     * mobtimeFormat11 text under fieldid. Parameters as AddDate.
     */
    public RelativeLayout AddDateTime(int index, String label, String defaultValue, final Activity activity, int total,
                                      final String fieldid, final String typeid, String infoFlag,
                                      final String locationcode, boolean required, String groupName, String refImage,
                                      String refDesc, String groupEnd, JSONObject rules) {
        return addDateValueField(R.layout.layout_trakd_datetime, "datetime", index, label, defaultValue, activity,
                total, fieldid, typeid, infoFlag, locationcode, required, refImage, refDesc, rules);
    }

    /**
     * The date and date-time rows: the layout's fieldValue TextView shows the stored value and
     * opens the matching picker.
     */
    private RelativeLayout addDateValueField(int layoutId, final String type, int index, String label,
                                             String defaultValue, final Activity activity, int total,
                                             final String fieldid, String typeid, String infoFlag,
                                             String locationcode, boolean required, String refImage,
                                             String refDesc, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, type, null);

        final TextView valueView = (TextView) row.findViewById(R.id.fieldValue);
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "noValue");
            if (stored != null && !stored.equals("noValue") && !stored.isEmpty()) {
                valueView.setText(stored);
                changeBackgroundView(valueView, activity);
            }
        }
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                pickDateForField(valueView, activity, prefs, fieldid, type.equals("datetime"));
            }
        });
        return row;
    }

    /**
     * Shows a date picker (with a time picker when withTime), preset to the value shown or to
     * now. OK shows the choice, gives the value the answered look and stores it under fieldid;
     * Cancel changes nothing.
     */
    private void pickDateForField(final TextView valueView, final Activity activity, final SharedPreferences prefs,
                                  final String fieldid, final boolean withTime) {
        final String pattern = withTime ? mobtimeFormat11 : mobtimeFormat4;
        View dialogView = activity.getLayoutInflater().inflate(withTime ? R.layout.dialog_date_time : R.layout.dialog_date, null);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        final TimePicker timePicker = withTime ? (TimePicker) dialogView.findViewById(R.id.timePicker1) : null;
        Calendar shown = Calendar.getInstance();
        String text = valueView.getText().toString();
        if (text.length() > 0) {
            try {
                shown.setTime(new SimpleDateFormat(pattern).parse(text));
            } catch (ParseException e) {
                // Not a stored value (for example the layout's prompt): start from now.
            }
        }
        datePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(shown.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(shown.get(Calendar.MINUTE));
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setTitle(withTime ? "Select Date and time" : "Select Date");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar chosen = Calendar.getInstance();
                if (timePicker != null) {
                    chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                } else {
                    chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                String value = new SimpleDateFormat(pattern).format(chosen.getTime());
                valueView.setText(value);
                changeBackgroundView(valueView, activity);
                prefs.edit().putString(fieldid, value).commit();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a single-choice field (layout_trakd_radiogroup, one layout_single_radio per
     * option). The chosen option's text is stored under fieldid and fieldid + "Pos", and the
     * stored choice is checked again when the row is rebuilt. A null options array gives a row
     * without options. Parameters as AddTextField, plus the options after the default value.
     */
    public RelativeLayout AddRadioGroup(int index, String label, String defaultValue, JSONArray options,
                                        final Activity activity, int total, final String fieldid, String typeid,
                                        String infoFlag, String locationcode, boolean required, String groupName,
                                        String refImage, String refDesc, String groupEnd, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_radiogroup, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "radio", options != null ? options.toString() : null);

        final RadioGroup radioGroup = (RadioGroup) row.findViewById(R.id.group);
        radioGroup.setId(89578 + index + 1);
        String stored = null;
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
            prefs.edit().remove(fieldid + "Pos").commit();
        } else {
            stored = prefs.getString(fieldid + "Pos", prefs.getString(fieldid, null));
        }
        int count = options != null ? options.length() : 0;
        for (int i = 0; i < count; i++) {
            RadioButton option = (RadioButton) activity.getLayoutInflater().inflate(R.layout.layout_single_radio, radioGroup, false);
            String text = options.optString(i);
            option.setText(text);
            option.setId(index + i + 1 + 1273);
            option.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
            option.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
            radioGroup.addView(option);
            // Read-only users see the choice but cannot change it; a disabled option ignores taps.
            option.setEnabled(!isReadOnlyUser());
            if (stored != null && stored.equals(text)) {
                checkRadioButton(option, activity);
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton chosen = (RadioButton) v;
                    uncheckRadioButton(radioGroup, activity);
                    String value = chosen.getText().toString();
                    prefs.edit().putString(fieldid, value).putString(fieldid + "Pos", value).commit();
                    checkRadioButton(chosen, activity);
                }
            });
        }
        return row;
    }

    /**
     * Builds a picture field (layout_trakd_takephoto) with up to three image slots, stored under
     * fieldid + "path1".."path3" (a local path, or an https URL for an uploaded image). Tapping a
     * slot opens the camera; on issue forms it first offers gallery or camera (dialog_take_pic).
     * Before the camera or gallery starts, the tap stores the slot id as request code
     * (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE / CAPTURE_GALLERYPIC), the next slot to reveal
     * (nextFocusedImage), the key (imagepathview) and the slot of the preference file
     * (SlotIDforPrefsInImage); the screen's onActivityResult reads them. noOfImage is the minimum
     * number of images of a required field (shown as "MIN n"); on issue forms it also caps the
     * slots. The issue form's "issuePics" slots are published in ll_photoView1share..3 and
     * defaultvalueSHare for images shared into the app. issueORchecklist is "checklist" or
     * "issue". Other parameters as AddTextField.
     */
    public RelativeLayout AddPhotoGroup(int index, String label, String noOfImage, final Activity activity, int total,
                                        final String fieldid, final String typeid, String infoFlag,
                                        String locationcode, boolean required, String groupName, String refImage,
                                        String refDesc, String groupEnd, String issueORchecklist, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_takephoto, null);
        row.setId(index);
        SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, noOfImage, "picture", null);
        if (required) {
            TextView labelView = (TextView) row.findViewById(R.id.fieldLabel);
            labelView.setText(Html.fromHtml("<font color=#9b9b9b>" + TextUtils.htmlEncode(label == null ? "" : label)
                    + " (MIN " + TextUtils.htmlEncode(String.valueOf(noOfImage)) + ")</font> <font color=#ff0000> * </font>"));
        }

        final boolean issueForm = isIssueTypeId(typeid);
        final int maxImages = issueForm ? imageSlotCount(noOfImage) : 3;
        LinearLayout strip = (LinearLayout) row.findViewById(R.id.imLayoutHorizontal);
        strip.setId(randInt(1000, 11000));
        LinearLayout[] slots = {
                (LinearLayout) row.findViewById(R.id.photoView1),
                (LinearLayout) row.findViewById(R.id.photoView2),
                (LinearLayout) row.findViewById(R.id.photoView3)};
        slots[0].setId(randInt(12000, 30000));
        slots[1].setId(randInt(30000, 45000));
        slots[2].setId(randInt(45000, 65000));
        ImageView[] photos = {
                (ImageView) row.findViewById(R.id.photo1),
                (ImageView) row.findViewById(R.id.photo2),
                (ImageView) row.findViewById(R.id.photo3)};
        TextView[] paths = {
                (TextView) row.findViewById(R.id.tvpath1),
                (TextView) row.findViewById(R.id.tvpath2),
                (TextView) row.findViewById(R.id.tvpath3)};
        TextView[] urls = {
                (TextView) row.findViewById(R.id.tvurl1),
                (TextView) row.findViewById(R.id.tvurl2),
                (TextView) row.findViewById(R.id.tvurl3)};
        slots[0].setVisibility(View.VISIBLE);
        slots[1].setVisibility(View.GONE);
        slots[2].setVisibility(View.GONE);

        for (int n = 0; n < 3; n++) {
            bindPhotoSlot(activity, photos[n], n + 1, maxImages, fieldid, issueForm);
            String saved = prefs.getString(fieldid + "path" + (n + 1), "NotSaved");
            if (saved == null || saved.isEmpty() || saved.equals("NotSaved") || saved.equals("no")) {
                continue;
            }
            try {
                if (saved.startsWith("http://") || saved.startsWith("https://")) {
                    Picasso.with(activity).load(saved).fit().into(photos[n]);
                    urls[n].setText(saved);
                } else {
                    File file = new File(saved);
                    Picasso.with(activity).load(file).fit().into(photos[n]);
                    urls[n].setText(getImageUploadUrl(file.getName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            paths[n].setText(saved);
            slots[n].setVisibility(View.VISIBLE);
            if (n + 1 < 3 && n + 1 < maxImages) {
                slots[n + 1].setVisibility(View.VISIBLE);
            }
        }

        if ("issuePics".equals(fieldid)) {
            defaultvalueSHare = String.valueOf(maxImages);
            ll_photoView1share = slots[0];
            ll_photoView2share = slots[1];
            ll_photoView3share = slots[2];
        }
        return row;
    }

    /**
     * Number of image slots an issue picture field offers: its default value when that is 1 to 3,
     * otherwise 3.
     */
    private int imageSlotCount(String noOfImage) {
        try {
            int count = Integer.parseInt(noOfImage.trim());
            if (count >= 1 && count <= 3) {
                return count;
            }
        } catch (Exception e) {
            // "nil" or another non-number: all slots.
        }
        return 3;
    }

    /**
     * Lets a tap on image slot number slot (1 to 3) capture a photo for it; on issue forms the
     * user first chooses gallery or camera.
     */
    private void bindPhotoSlot(final Activity activity, ImageView photo, final int slot, final int maxImages,
                               final String fieldid, final boolean issueForm) {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                final int slotViewId = ((ViewGroup) v.getParent()).getId();
                final String next = slot >= 3 || slot >= maxImages ? "noview" : String.valueOf(slot);
                final String key = fieldid + "path" + slot;
                if (!issueForm) {
                    startPhotoCapture(activity, slotViewId, next, key, false, false);
                    return;
                }
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                        .setView(dialogView).setCancelable(true).create();
                TextView header = (TextView) dialogView.findViewById(R.id.dialogHeader);
                TextView gallery = (TextView) dialogView.findViewById(R.id.btngallery);
                TextView camera = (TextView) dialogView.findViewById(R.id.btncamera);
                header.setTypeface(typefacebold);
                gallery.setTypeface(typeface);
                camera.setTypeface(typeface);
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        dialog.dismiss();
                        startPhotoCapture(activity, slotViewId, next, key, true, true);
                    }
                });
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        dialog.dismiss();
                        startPhotoCapture(activity, slotViewId, next, key, false, true);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Records the pending capture (request code = slot view id, next slot, preference key, slot
     * of the preference file, and on an issue form raised from a checklist field that field's
     * attachment key, so NewIssue also attaches the picture to the field) and starts the camera
     * or the gallery for a result.
     */
    private void startPhotoCapture(Activity activity, int slotViewId, String next, String key, boolean fromGallery,
                                   boolean issueForm) {
        fromSelect = "false";
        nextFocusedImage = next;
        imagepathview = key;
        SlotIDforPrefsInImage = slotIdforprefs;
        if (issueForm && reporttypeissueid != null && reportfieldid != null && key.length() > 0) {
            reportimagepathview = reportfieldid + "attpath" + key.charAt(key.length() - 1);
        } else {
            reportimagepathview = null;
        }
        if (fromGallery) {
            CAPTURE_GALLERYPIC = slotViewId;
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pick, CAPTURE_GALLERYPIC);
        } else {
            CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = slotViewId;
            activity.startActivityForResult(new Intent(activity, CameraActivity.class), CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Builds a video field (layout_trakd_takephoto) with up to three video slots, stored under
     * fieldid + "path1".."path3" ("NotSaved" when empty). Tapping an empty slot records the
     * capture (CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = slot view id, nextFocusedImage,
     * imagepathview, SlotIDforPrefsInVideo) and starts the video camera for at most a minute;
     * tapping a filled slot offers to watch or remove the video (videooptions). fieldNo is the
     * minimum number of videos of a required field. groupEnd "yes" darkens the divider of a
     * group's last field. Other parameters as AddPhotoGroup.
     */
    public RelativeLayout AddVideoGroup(int index, String label, String fieldNo, final Activity activity, int total,
                                        final String fieldid, String typeid, String infoFlag, String locationcode,
                                        boolean required, String groupName, String refImage, String refDesc,
                                        String groupEnd, String issueORchecklist, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_takephoto, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, fieldNo, "video", null);
        if (required) {
            TextView labelView = (TextView) row.findViewById(R.id.fieldLabel);
            labelView.setText(Html.fromHtml("<font color=#9b9b9b>" + TextUtils.htmlEncode(label == null ? "" : label)
                    + " (MIN " + TextUtils.htmlEncode(String.valueOf(fieldNo)) + ")</font> <font color=#ff0000> * </font>"));
        }
        View line = row.findViewById(R.id.viewLine);
        if ("yes".equals(groupEnd) && line != null) {
            line.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
        }

        LinearLayout strip = (LinearLayout) row.findViewById(R.id.imLayoutHorizontal);
        strip.setId(randInt(1000, 11000));
        final LinearLayout[] slots = {
                (LinearLayout) row.findViewById(R.id.photoView1),
                (LinearLayout) row.findViewById(R.id.photoView2),
                (LinearLayout) row.findViewById(R.id.photoView3)};
        slots[0].setId(randInt(12000, 30000));
        slots[1].setId(randInt(30000, 45000));
        slots[2].setId(randInt(45000, 65000));
        final ImageView[] thumbs = {
                (ImageView) row.findViewById(R.id.photo1),
                (ImageView) row.findViewById(R.id.photo2),
                (ImageView) row.findViewById(R.id.photo3)};
        final TextView[] paths = {
                (TextView) row.findViewById(R.id.tvpath1),
                (TextView) row.findViewById(R.id.tvpath2),
                (TextView) row.findViewById(R.id.tvpath3)};
        final TextView[] urls = {
                (TextView) row.findViewById(R.id.tvurl1),
                (TextView) row.findViewById(R.id.tvurl2),
                (TextView) row.findViewById(R.id.tvurl3)};
        slots[0].setVisibility(View.VISIBLE);
        slots[1].setVisibility(View.GONE);
        slots[2].setVisibility(View.GONE);

        for (int n = 0; n < 3; n++) {
            final int slot = n + 1;
            final String key = fieldid + "path" + slot;
            thumbs[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReadOnlyUser()) {
                        return;
                    }
                    String saved = prefs.getString(key, "NotSaved");
                    if (saved == null || saved.equals("NotSaved")) {
                        int slotViewId = ((ViewGroup) v.getParent()).getId();
                        fromSelect = "false";
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = slotViewId;
                        nextFocusedImage = slot >= 3 ? "noview" : String.valueOf(slot);
                        imagepathview = key;
                        SlotIDforPrefsInVideo = slotIdforprefs;
                        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                        activity.startActivityForResult(capture, slotViewId);
                    } else {
                        showVideoOptions(activity, prefs, key, thumbs[slot - 1], paths[slot - 1], urls[slot - 1]);
                    }
                }
            });
            String saved = prefs.getString(key, "NotSaved");
            if (saved == null || saved.isEmpty() || saved.equals("NotSaved")) {
                continue;
            }
            thumbs[n].setImageDrawable(activity.getResources().getDrawable(R.drawable.issue_vid));
            paths[n].setText(saved);
            urls[n].setText(saved.startsWith("http://") || saved.startsWith("https://")
                    ? saved : getImageUploadUrl(new File(saved).getName()));
            slots[n].setVisibility(View.VISIBLE);
            if (n + 1 < 3) {
                slots[n + 1].setVisibility(View.VISIBLE);
            }
        }
        return row;
    }

    /**
     * Offers to watch a slot's video (a local copy is played from media/ucvideos, where the
     * checklist screens copy captures) or to remove it from the slot (the key becomes "NotSaved";
     * the file stays).
     */
    private void showVideoOptions(final Activity activity, final SharedPreferences prefs, final String key,
                                  final ImageView thumb, final TextView path, final TextView url) {
        final android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.videooptions);
        TextView watch = (TextView) dialog.findViewById(R.id.tvwatchvideo);
        TextView delete = (TextView) dialog.findViewById(R.id.tvdeletevideo);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String saved = prefs.getString(key, "NotSaved");
                Uri uri;
                if (saved.startsWith("http://") || saved.startsWith("https://")) {
                    uri = Uri.parse(saved);
                } else {
                    File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            + "/" + activity.getPackageName() + "/media/ucvideos");
                    uri = FileProvider.getUriForFile(activity, "com.velranex.trackd", new File(folder, saved.substring(saved.lastIndexOf("/") + 1)));
                }
                try {
                    Intent play = new Intent(Intent.ACTION_VIEW, uri);
                    play.setDataAndType(uri, "video/*");
                    play.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(play);
                } catch (Exception e) {
                    Toast.makeText(activity, "No app available to play the video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putString(key, "NotSaved").commit();
                thumb.setImageDrawable(null);
                path.setText("");
                url.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds a drop-down field (layout_trakd_dropdown). Tapping it lists the options in a
     * filterable dialog (dialog_list_autosuggest); the chosen option is shown and stored under
     * fieldid, and a stored choice is shown again. A null options array gives a field that only
     * says there are no options. Parameters as AddRadioGroup.
     */
    public RelativeLayout AddDropDown(int index, String label, String defaultValue, final JSONArray options,
                                      final Activity activity, int total, final String fieldid, String typeid,
                                      String infoFlag, String locationcode, boolean required, String groupName,
                                      String refImage, String refDesc, String groupEnd, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_dropdown, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "select", options != null ? options.toString() : null);

        final RelativeLayout dropdownLayout = (RelativeLayout) row.findViewById(R.id.dropdownlayout);
        final ImageView arrow = (ImageView) row.findViewById(R.id.imageView);
        final TextView valueView = (TextView) row.findViewById(R.id.tvdropdown);
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "NotSaved");
            if (stored != null && !stored.equals("NotSaved") && !stored.equals("noValue")) {
                checkDropdown(valueView, activity, stored, dropdownLayout, arrow);
            }
        }
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                showDropdownChoices(valueView, activity, prefs, fieldid, options, dropdownLayout, arrow);
            }
        });
        return row;
    }

    /**
     * Lists a drop-down field's options (the shown one marked) in a dialog whose text box filters
     * them; a tap shows and stores the option.
     */
    private void showDropdownChoices(final TextView valueView, final Activity activity, final SharedPreferences prefs,
                                     final String fieldid, JSONArray options, final RelativeLayout dropdownLayout,
                                     final ImageView arrow) {
        ArrayList<DropDown> choices = new ArrayList<DropDown>();
        int count = options != null ? options.length() : 0;
        for (int i = 0; i < count; i++) {
            DropDown choice = new DropDown();
            choice.setOptionName(options.optString(i));
            choice.setCurrentoption(valueView.getText().toString().equals(options.optString(i)) ? "yes" : "no");
            choices.add(choice);
        }
        if (choices.isEmpty()) {
            Toast.makeText(activity, "No values in dropdown Available", Toast.LENGTH_SHORT).show();
            return;
        }
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_list_autosuggest, null);
        TextView header = (TextView) dialogView.findViewById(R.id.dialogHeader);
        header.setText("Select a Value ");
        header.setTypeface(typefacebold);
        EditText filter = (EditText) dialogView.findViewById(R.id.autosuggest);
        ListView list = (ListView) dialogView.findViewById(R.id.dialogList);
        final DropDownAdapter adapter = new DropDownAdapter(activity, choices);
        list.setAdapter(adapter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setView(dialogView).setCancelable(true).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // This dialog's adapter holds what the filter left, in display order.
                String value = ((DropDown) adapter.getItem(position)).getOptionName();
                checkDropdown(valueView, activity, value, dropdownLayout, arrow);
                prefs.edit().putString(fieldid, value).commit();
            }
        });
        dialog.show();
    }

    /**
     * Builds a multiple-choice field (layout_trakd_checkboxgroup, one
     * layout_trakd_checkedtextview per option). The checked options are stored under fieldid
     * joined by commas ("A,B"; "noValue" when none), and stored choices are checked again.
     * defaults is the field's defaultValue array, handed to the attachment screen. A null options
     * array gives a row without options. Other parameters as AddRadioGroup.
     */
    public RelativeLayout AddCheckBox(int index, String label, JSONArray defaults, JSONArray options,
                                      final Activity activity, int total, final String fieldid, String typeid,
                                      String infoFlag, String locationcode, boolean required, String groupName,
                                      String refImage, String refDesc, String groupEnd, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_checkboxgroup, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaults != null ? defaults.toString() : "[]", "checkbox",
                options != null ? options.toString() : null);

        final LinearLayout optionList = (LinearLayout) row.findViewById(R.id.checkboxgroup);
        List<String> storedChoices = new ArrayList<String>();
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "NotSaved");
            if (stored != null && !stored.equals("NotSaved") && !stored.equals("noValue")) {
                for (String choice : stored.replace("[", "").replace("]", "").split(",")) {
                    storedChoices.add(choice.trim());
                }
            }
        }
        int count = options != null ? options.length() : 0;
        for (int j = 0; j < count; j++) {
            CheckedTextView option = (CheckedTextView) activity.getLayoutInflater()
                    .inflate(R.layout.layout_trakd_checkedtextview, optionList, false);
            String text = options.optString(j);
            option.setText(text);
            option.setId(index + j + 1 + 673);
            option.setChecked(false);
            option.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
            option.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
            if (storedChoices.contains(text)) {
                checkMultiSelectable(option, activity);
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReadOnlyUser()) {
                        return;
                    }
                    checkMultiSelectable((CheckedTextView) v, activity);
                    saveCheckedItems(optionList, prefs, fieldid);
                }
            });
            optionList.addView(option);
        }
        saveCheckedItems(optionList, prefs, fieldid);
        return row;
    }

    /**
     * Stores the checked options of a multiple-choice field under fieldid, comma-joined, or
     * "noValue" when none is checked.
     */
    private void saveCheckedItems(LinearLayout optionList, SharedPreferences prefs, String fieldid) {
        List<String> checked = new ArrayList<String>();
        for (int i = 0; i < optionList.getChildCount(); i++) {
            View child = optionList.getChildAt(i);
            if (child instanceof CheckedTextView && ((CheckedTextView) child).isChecked()) {
                checked.add(((CheckedTextView) child).getText().toString());
            }
        }
        prefs.edit().putString(fieldid, checked.isEmpty() ? "noValue" : TextUtils.join(",", checked)).commit();
    }

    /**
     * Builds a star-rating field (layout_trakd_starrating). The rating is stored under fieldid as
     * float text ("3.5") on every change and shown again on rebuild. Parameters as AddTextField.
     */
    public RelativeLayout AddStarRating(int index, String label, String defaultValue, int total, final String fieldid,
                                        String typeid, String infoFlag, Activity activity, String locationcode,
                                        boolean required, String groupName, String refImage, String refDesc,
                                        String groupEnd, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_starrating, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "rating", null);

        RatingBar ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
        try {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(activity.getResources().getColor(R.color.starfullyselected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(activity.getResources().getColor(R.color.starpartialyselected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(activity.getResources().getColor(R.color.starnotselected), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            // A progress drawable that is not a three-layer LayerDrawable keeps its own colours.
        }
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "noValue");
            if (stored != null && !stored.equals("noValue")) {
                try {
                    ratingBar.setRating(Float.parseFloat(stored));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                prefs.edit().putString(fieldid, rating + "").commit();
            }
        });
        if (isReadOnlyUser()) {
            ratingBar.setIsIndicator(true);
        }
        return row;
    }

    /**
     * Builds a scan-code field (layout_trakd_scan): "tap to scan" opens BarcodeScannerActivity for
     * a result with request code 0, and the screen hands the scanned code to addScannedRow. The
     * codes are a string set under fieldid, listed one per row (scannedrow) with the location's
     * name (an unknown code shows the unknown-location icon) and a trash button that removes it.
     * tapScanVisible false hides the scan button (the attachment screen only lists the codes).
     * Other parameters as AddTextField.
     */
    public RelativeLayout AddScanedDetails(int index, String label, String defaultValue, int total, final String fieldid,
                                           String typeid, String infoFlag, final Activity activity,
                                           String locationcode, boolean required, String groupName, String refImage,
                                           String refDesc, String groupEnd, boolean tapScanVisible, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_scan, null);
        row.setId(index);
        final String prefsName = fieldPrefsName(typeid, locationcode);
        final SharedPreferences prefs = savepref(prefsName);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "scanCode", null);

        LinearLayout tapScan = (LinearLayout) row.findViewById(R.id.laytapscan);
        if (!tapScanVisible) {
            tapScan.setVisibility(View.GONE);
        }
        tapScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                fromSelect = "false";
                scanFieldId = fieldid;
                scanPrefsName = prefsName;
                activity.startActivityForResult(new Intent(activity, BarcodeScannerActivity.class), 0);
                activity.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
            return row;
        }
        final LinearLayout codeList = (LinearLayout) row.findViewById(R.id.layscannedData);
        final Set<String> codes = new LinkedHashSet<String>(prefs.getStringSet(fieldid, new LinkedHashSet<String>()));
        for (final String code : codes) {
            final LinearLayout codeRow = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.scannedrow, null);
            TextView icon = (TextView) codeRow.findViewById(R.id.blackicon);
            TextView details = (TextView) codeRow.findViewById(R.id.tvLdetails);
            TextView trash = (TextView) codeRow.findViewById(R.id.trash);
            String name = getLocationNameFromLocCode(code);
            if (name == null || name.equals(code)) {
                icon.setBackground(activity.getResources().getDrawable(R.drawable.unknownloc));
                details.setText(code);
            } else {
                details.setText(name);
            }
            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReadOnlyUser()) {
                        return;
                    }
                    codes.remove(code);
                    codeList.removeView(codeRow);
                    prefs.edit().putStringSet(fieldid, new LinkedHashSet<String>(codes)).commit();
                }
            });
            codeList.addView(codeRow);
        }
        return row;
    }

    /**
     * Builds a signature field (layout_trakd_signature) for populateCustomFields. Signing saves
     * the pad as a JPEG (addSignatureToGallery) and stores its path under fieldid + "path1";
     * Clear stores "NotSaved". A stored local signature is drawn back into the pad, an uploaded
     * one (URL) is shown as an image. If the file cannot be written, the pad is cleared and the
     * app's settings page opens so storage can be allowed.
     */
    private RelativeLayout addSignatureField(int index, String label, final Activity activity, int total,
                                             final String fieldid, String typeid, boolean required, String groupName,
                                             String locationcode) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_signature, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        final String key = fieldid + "path1";

        TextView labelView = (TextView) row.findViewById(R.id.fieldLabel);
        TextView numberView = (TextView) row.findViewById(R.id.fieldNo);
        labelView.setTypeface(typefacebold);
        numberView.setTypeface(typefacebold);
        if (required) {
            setRequiredText(label, labelView);
        } else {
            labelView.setText(label);
        }
        numberView.setText((index + 1) + "/" + total);
        if (isIssueTypeId(typeid)) {
            View line = row.findViewById(R.id.viewLine);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            numberView.setVisibility(View.GONE);
        }
        TextView groupNameView = (TextView) row.findViewById(R.id.tvgroupname);
        groupNameView.setTypeface(typeface);
        groupNameView.setVisibility(View.GONE);
        row.findViewById(R.id.infolayout).setVisibility(View.GONE);

        final SignaturePad pad = (SignaturePad) row.findViewById(R.id.sign);
        final ImageView uploaded = (ImageView) row.findViewById(R.id.ivsignature);
        final TextView pathView = (TextView) row.findViewById(R.id.tvpath);
        final TextView urlView = (TextView) row.findViewById(R.id.tvurl);
        Button clear = (Button) row.findViewById(R.id.clearpad);
        Button save = (Button) row.findViewById(R.id.savepad);
        save.setVisibility(View.GONE);
        uploaded.setVisibility(View.GONE);
        pad.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));

        pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                if (addSignatureToGallery(pad.getSignatureBitmap())) {
                    pathView.setText(mediaFile.getPath());
                    urlView.setText(getImageUploadUrl(mediaFile.getName()));
                    prefs.edit().putString(key, mediaFile.getPath()).commit();
                } else {
                    pad.clear();
                    Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settings.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(settings);
                    Toast.makeText(activity, "Unable to store signature.Please check app permissions", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClear() {
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnlyUser()) {
                    return;
                }
                pad.clear();
                pathView.setText("");
                urlView.setText("");
                prefs.edit().putString(key, "NotSaved").commit();
            }
        });
        if (isReadOnlyUser()) {
            pad.setEnabled(false);
        }

        String saved = prefs.getString(key, "NotSaved");
        if (saved != null && (saved.startsWith("http://") || saved.startsWith("https://"))) {
            pad.setVisibility(View.GONE);
            uploaded.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(saved).fit().into(uploaded);
            urlView.setText(saved);
        } else if (saved != null && !saved.equals("NotSaved") && !saved.isEmpty()) {
            final File file = new File(saved);
            pad.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            pad.setSignatureBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            pathView.setText(saved);
            urlView.setText(getImageUploadUrl(file.getName()));
        }
        return row;
    }

    /**
     * Builds a meter-reading field (layout_trakd_meterreading) for populateCustomFields. It shows
     * the previous reading (the "meterobject" JSON and "time" NewChecklist stores in the
     * checklist's preference file, else PrevMeterMap and timeofprevreading; "N/A" when there is
     * none), stores the typed reading under fieldid ("noValue" when emptied) and, when the reading
     * rose, shows the consumption with the unit taken from additionalFields[0].values[0].
     */
    private RelativeLayout addMeterReadingField(int index, String label, String defaultValue, int total,
                                                final String fieldid, String typeid, String infoFlag,
                                                Activity activity, String locationcode, boolean required,
                                                String groupName, String refImage, String refDesc,
                                                JSONArray additionalFields, JSONObject rules) {
        RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_trakd_meterreading, null);
        row.setId(index);
        final SharedPreferences prefs = fieldPrefs(typeid, locationcode);
        bindFieldRow(row, activity, index, total, label, required, typeid, infoFlag, refImage, refDesc, rules,
                fieldid, locationcode, defaultValue, "number", null);

        final TextView previousValue = (TextView) row.findViewById(R.id.readingvalue);
        TextView previousTime = (TextView) row.findViewById(R.id.tventereddate);
        final TextView consumptionLabel = (TextView) row.findViewById(R.id.tvconsumption);
        final TextView consumptionValue = (TextView) row.findViewById(R.id.tvsubtractedvalue);
        final TextView consumptionNote = (TextView) row.findViewById(R.id.tvsubtracted);
        TextView previousLabel = (TextView) row.findViewById(R.id.tvprevreading);
        previousLabel.setTypeface(typeface);
        previousValue.setTypeface(typefacebold);
        previousTime.setTypeface(typefaceitalic);
        consumptionLabel.setTypeface(typeface);
        consumptionValue.setTypeface(typefacebold);
        consumptionNote.setTypeface(typefaceitalic);
        consumptionLabel.setVisibility(View.GONE);
        consumptionValue.setVisibility(View.GONE);
        consumptionNote.setVisibility(View.GONE);

        String unit = "";
        JSONObject linked = additionalFields != null ? additionalFields.optJSONObject(0) : null;
        if (linked != null && linked.optJSONArray("values") != null && linked.optJSONArray("values").length() > 0) {
            unit = linked.optJSONArray("values").optString(0);
        }
        final String unitText = unit;

        String previous = "";
        String previousAt = prefs.getString("time", "");
        try {
            previous = new JSONObject(prefs.getString("meterobject", "{}")).optString(fieldid);
        } catch (JSONException e) {
            // "no" (no previous report) or other text: no stored readings.
        }
        if ((previous == null || previous.isEmpty()) && PrevMeterMap != null && PrevMeterMap.get(fieldid) != null) {
            previous = PrevMeterMap.get(fieldid);
            previousAt = timeofprevreading != null ? timeofprevreading : "";
        }
        if (previous != null && !previous.isEmpty() && !previous.equals("no") && !previous.equals("NA")) {
            previousValue.setText(previous);
            previousTime.setText(TimetagforPrevValue(previousAt));
        } else {
            previousValue.setText("N/A");
            previousTime.setVisibility(View.GONE);
        }

        EditText valueView = (EditText) row.findViewById(R.id.fieldValue);
        valueView.setTextColor(Color.parseColor("#4a4a4a"));
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    prefs.edit().putString(fieldid, "noValue").commit();
                    consumptionLabel.setVisibility(View.GONE);
                    consumptionValue.setVisibility(View.GONE);
                    consumptionNote.setVisibility(View.GONE);
                    return;
                }
                prefs.edit().putString(fieldid, s.toString()).commit();
                double reading;
                double previousReading = 0;
                try {
                    reading = Double.parseDouble(s.toString());
                    if (!previousValue.getText().toString().equals("N/A")) {
                        previousReading = Double.parseDouble(previousValue.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                boolean rose = reading > previousReading;
                consumptionLabel.setVisibility(rose ? View.VISIBLE : View.GONE);
                consumptionValue.setVisibility(rose ? View.VISIBLE : View.GONE);
                consumptionNote.setVisibility(rose ? View.VISIBLE : View.GONE);
                if (rose) {
                    consumptionValue.setText((reading - previousReading) + " " + unitText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if ("true".equals(fromSelect)) {
            clearStoredAnswer(prefs, fieldid);
        } else {
            String stored = prefs.getString(fieldid, "noValue");
            if (stored != null && !stored.equals("noValue")) {
                valueView.setText(stored);
            }
        }
        valueView.setSelection(valueView.getText().length());
        if (isReadOnlyUser()) {
            valueView.setEnabled(false);
        }
        return row;
    }
}
