package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.Sites;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The issuer's site list: tap a site, its settings load, the issuer dashboard opens. */
@RunWith(RobolectricTestRunner.class)
public class SiteListTest {

    @Test
    public void issuerPicksASiteAndReachesTheIssuerDashboard() throws Exception {
        Activity list = AppHarness.signIn("7700900102", "2222");
        assertEquals(SiteList.class, list.getClass());
        String shown = AppHarness.texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Harbour Point Office") && shown.contains("Riverside Depot"));
        ListView sites = list.findViewById(R.id.lvsites);
        int river = -1;
        for (int i = 0; i < sites.getAdapter().getCount(); i++) {
            if (((Sites) sites.getAdapter().getItem(i)).get_id().equals("site-river")) {
                river = i;
            }
        }
        sites.performItemClick(sites.getChildAt(river), river, river);
        Intent next = AppHarness.next(10000);
        assertEquals(DashboardIssuer.class.getName(), next.getComponent().getClassName());
        assertEquals("site-river", Global.loginPref.getString("Site", ""));
        assertEquals("true", Global.loginPref.getString("usertype", ""));
        assertEquals("Riverside Depot", Global.loginPref.getString("sitename", ""));
    }

    @Test
    public void aSiteWhoseIdIsOnlyPartOfTheUsersIsNotListed() throws Exception {
        AppHarness.signIn("7700900102", "2222");
        // A site that Ben has no rights on, whose id is the start of Riverside Depot's.
        Global.trakdDB.getWritableDatabase().execSQL("INSERT INTO sites (siteid, name) VALUES (?, ?)",
                new Object[] {"site-riv", "Riverbank Annex"});
        String shown = AppHarness.texts(Steps.open(SiteList.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Riverside Depot"));
        assertFalse(shown, shown.contains("Riverbank Annex"));
    }

    @Test
    public void listWithoutSitesLogsTheUserOut() throws Exception {
        AppHarness.start();
        Steps.open(SiteList.class);
        Intent next = AppHarness.next(1000);
        assertEquals(PinPhoneLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("no", Global.loginPref.getString("apikey", ""));
    }
}
