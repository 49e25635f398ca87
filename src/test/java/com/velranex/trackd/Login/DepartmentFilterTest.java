package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.velranex.trackd.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The first dashboard seeds the department filter with the departments the user may see. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentFilterTest {

    @Test
    public void firstDashboardSeedsTheFilterWithTheFieldUsersDepartments() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        assertEquals(set("dept-sec", "dept-fac"), filter("site-harbour"));
        assertEquals("no", prefs().getString("site-harbourfirsttime", ""));
    }

    @Test
    public void roleDecidesWhichDepartmentsAreAccessible() throws Exception {
        // A site admin and a viewer with access to all departments see every one of the site.
        AppHarness.signIn("7700900104", "4444");
        Set<String> all = filter("site-harbour");
        assertEquals(true, all.containsAll(set("dept-fac", "dept-sec", "dept-hs")));
        Steps.signOutLocally();
        prefs().edit().clear().commit();
        AppHarness.signIn("7700900103", "3333");
        assertEquals(all, filter("site-harbour"));
        // A field viewer gets the field and the viewer departments together.
        Steps.signOutLocally();
        prefs().edit().clear().commit();
        AppHarness.signIn("7700900106", "6666");
        assertEquals(set("dept-fac", "dept-hs"), filter("site-river"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DEPTFILTER", 0);
    }

    /** The site's department filter, once the dashboard's worker thread has seeded it. */
    private static Set<String> filter(String siteId) throws InterruptedException {
        for (int i = 0; i < 400 && prefs().getStringSet(siteId, new HashSet<String>()).isEmpty(); i++) {
            AppHarness.pump(100);
        }
        return prefs().getStringSet(siteId, new HashSet<String>());
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
