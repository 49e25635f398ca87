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
