package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The site's settings (schedules, slots, locations, departments, users, flags) land on sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoadTest {

    @Test
    public void signingInStoresTheSiteSettings() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        assertEquals(4, Steps.rows("SELECT count(*) FROM schedulestable WHERE scheduleid IN (?,?,?,?) AND siteid=?",
                "sc-walk", "sc-patrol", "sc-fire", "sc-incident", "site-harbour"));
        assertEquals(0, Steps.rows("SELECT count(*) FROM schedulestable WHERE siteid=?", "site-river"));
        assertTrue(Steps.rows("SELECT count(*) FROM slots WHERE scheduleid=?", "sc-walk") >= 3);
        assertEquals(4, Steps.rows("SELECT count(*) FROM locations WHERE locid IN (?,?,?,?)",
                "loc-entrance", "loc-plant", "loc-carpark", "loc-roof"));
        assertEquals(0, Steps.rows("SELECT count(*) FROM locations WHERE locid IN (?,?)", "loc-loading", "loc-coldstore"));
        assertEquals(1, Steps.rows("SELECT count(*) FROM departments WHERE deptid=? AND deptname=?", "dept-sec", "Security"));
        assertEquals(1, Steps.rows("SELECT count(*) FROM currentuser WHERE siteid=? AND permissions=?", "site-harbour", "false"));
        // The users table is rebuilt on a thread of its own.
        String seedUsers = "SELECT count(*) FROM users WHERE siteid=? AND userid IN (?,?,?,?,?)";
        String[] args = {"site-harbour", "user-asha", "user-ben", "user-chloe", "user-dev", "user-elena"};
        for (int i = 0; i < 50 && Steps.rows(seedUsers, args) < 5; i++) {
            AppHarness.pump(100);
        }
        assertEquals(5, Steps.rows(seedUsers, args));
        assertEquals(0, Steps.rows("SELECT count(*) FROM users WHERE userid=?", "user-farid"));

        assertEquals("site-harbour", Global.loginPref.getString("Site", ""));
        assertEquals("false", Global.loginPref.getString("usertype", ""));
        assertEquals("Northwind Facilities", Global.loginPref.getString("clientName", ""));
        assertEquals("Harbour Point Office", Global.loginPref.getString("sitename", ""));
        assertEquals("1", Global.modulePrefs.getString("communication", ""));
        assertEquals("1", Global.modulePrefs.getString("workshift", ""));
        assertTrue(Global.appPref.getString("tasks", "").contains("In progress"));
        assertTrue(Global.loginPref.getString("lastSync", "").length() > 0);
    }
}
