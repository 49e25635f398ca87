package com.velranex.trackd.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's SQLite store: a new install's schema, and upgrades from every stored version. */
@RunWith(RobolectricTestRunner.class)
public class TrakdDBTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetSingleton() throws Exception {
        Field f = TrakdDB.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        TrakdDB db = (TrakdDB) f.get(null);
        if (db != null) {
            db.close();
        }
        f.set(null, null);
    }

    @Test
    public void upgradeFromEachStoredVersionGivesTheTablesOfANewInstall() {
        // An upgrade reloads the users from the cached settings, as an installed app has them.
        new Global(context);
        Global.appPref.edit().putString("response", "{\"users\":[],\"sites\":[]}").commit();
        File file = context.getDatabasePath(TrakdDB.DATABASE_NAME);
        file.getParentFile().mkdirs();
        Map<String, TreeSet<String>> fresh = schema(new TrakdDB(context).getWritableDatabase());
        assertTrue(fresh.containsKey("reportDb") && fresh.containsKey("media"));
        for (int version = 76; version <= 87; version++) {
            context.deleteDatabase(TrakdDB.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            TrakdDB helper = new TrakdDB(context);
            helper.onCreate(old);
            // Take away, one by one, what the upgrade branch of this version adds, so the file
            // looks as that version left it.
            while (true) {
                String failure = null;
                old.beginTransaction();
                try {
                    helper.onUpgrade(old, version, TrakdDB.DATABASE_VERSION);
                } catch (SQLiteException e) {
                    failure = e.getMessage();
                } finally {
                    old.endTransaction();
                }
                if (failure == null) {
                    break;
                }
                Matcher column = Pattern.compile("ALTER TABLE (\\w+) ADD COLUMN\\s+(\\w+)").matcher(failure);
                Matcher table = Pattern.compile("CREATE TABLE\\s+(\\w+)").matcher(failure);
                if (column.find()) {
                    old.execSQL("ALTER TABLE " + column.group(1) + " DROP COLUMN " + column.group(2));
                } else if (table.find()) {
                    old.execSQL("DROP TABLE " + table.group(1));
                } else {
                    throw new AssertionError("upgrade from " + version + ": " + failure);
                }
            }
            // multisitedata had its last two counts only from 87 on (the 86 branch adds them),
            // so the file of an 84 or 85 lacks them as well.
            if (version >= 84 && version <= 86) {
                try (Cursor c = old.rawQuery("PRAGMA table_info(multisitedata)", null)) {
                    while (c.moveToNext()) {
                        assertFalse("multisitedata of " + version, c.getString(1).equals("totaladhoc"));
                    }
                }
            }
            old.setVersion(version);
            old.close();
            assertEquals("upgrade from " + version, fresh, schema(new TrakdDB(context).getWritableDatabase()));
        }
    }

    @Test
    public void previousDaySlotsCarryTheStatusOfTheirReport() {
        // Between midnight and 3 am the dashboard adds yesterday's late slots, each with the
        // status of the report made for it.
        new Global(context);
        Global.loginPref.edit().putString("Site", "site-a").commit();
        TrakdDB db = Global.trakdDB;
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.execSQL("INSERT INTO currentuser(userid,siteid,permissions,alldeptaccess,departments) VALUES ('u-me','site-a','false','true','')");
        sql.execSQL("INSERT INTO slots(id,scheduleid,slotid,locationid,slottype,department,createdoninms,isdeteled,siteid,"
                + "timeinseconds,holidaysetdays,holidays,skipmonths,nextslotseconds,locationcount) VALUES "
                + "('f-1','sc-1','sl-1','Nolocation','daily','dept-a','0','false','site-a',80000,'','','','na','0')");
        sql.execSQL("INSERT INTO reportstable(formattedid,scheduleid,slotid,scheduledon,status) VALUES ('f-1','sc-1','sl-1',?,'online')",
                new Object[]{Global.getPreviousday()});
        java.util.ArrayList<com.velranex.trackd.DataModels.slotmodel> slots = new java.util.ArrayList<>();
        db.getPreviousdaySlots(slots, "", "site-a", "", "", "", "", "" + System.currentTimeMillis(),
                0, 0, 0, "u-me", "'dept-a'", "");
        assertEquals(1, slots.size());
        assertEquals("online", slots.get(0).getSubmittedreportStatus());
    }

    @Test
    public void storedMessagesAndMediaAreListedAsStored() {
        new Global(context);
        TrakdDB db = Global.trakdDB;
        // A message archived by its maker lists under archived alone; one from another user, whose
        // answers of this user are not stored yet, lists as still to answer on the dashboard.
        db.insertmyMessages(message("msg-old", "true"));
        db.insertmyMessages(message("msg-new", "false"));
        java.util.List<com.velranex.trackd.Messaging.messagemodel> archived = db.getMessages("archived", "u-me");
        assertEquals(1, archived.size());
        assertEquals("msg-old", archived.get(0).getMessage_id());
        java.util.List<com.velranex.trackd.Messaging.messagemodel> open = db.getMessagesNewdash("createdbyothers", "u-me");
        assertEquals(1, open.size());
        assertEquals("msg-new", open.get(0).getMessage_id());
        // A large video kept for a message is found again by its file name.
        java.util.HashMap<String, String> media = new java.util.HashMap<>();
        media.put("mediafile", "/m/clip.mp4");
        media.put("msguid", "msg-new");
        db.insertlargemedianew(media);
        assertEquals(1, db.isLargeMediaSynced("clip.mp4"));
    }

    /** A task made by u-boss, sent to u-me. */
    private static java.util.HashMap<String, String> message(String id, String archived) {
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        m.put("message_id", id);
        m.put("createdby", "u-boss");
        m.put("archived", archived);
        m.put("type", "task");
        m.put("question", "[]");
        m.put("ccusers", "[]");
        m.put("timeinms", "1");
        return m;
    }

    /** Table name to its column names. */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null)) {
            while (t.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) {
                        columns.add(c.getString(1));
                    }
                }
                tables.put(t.getString(0), columns);
            }
        }
        db.close();
        return tables;
    }
}
