package com.velranex.trackd.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.EditText;

import com.velranex.trackd.Activities.LicenceLogin;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.Trakd;
import com.velranex.trackd.Support.Utills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application and Splash routing (login, schedule notification, issue link). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsItsAnalyticsTracker() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Trakd);
        assertNotNull(Trakd.tracker());
    }

    @Test
    public void splashOpensTheLoginScreenAfterTwoSeconds() throws Exception {
        AppHarness.start();
        Steps.open(Splash.class);
        AppHarness.pump(1500);
        assertNull(AppHarness.nextStarted());
        Intent next = AppHarness.next(1000);
        assertEquals(PinPhoneLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scheduleNotificationOpensTheChecklistOrItsLocations() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        AppHarness.drain();
        String at = String.valueOf(System.currentTimeMillis() + 3_600_000L);
        // The extras Global.scheduleNotification puts on the notification's Splash intent.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), Splash.class)
                .putExtra("schedulenotification", "true").putExtra("locationpresent", "no")
                .putExtra("scheduleId", "sc-walk").putExtra("slotId", "slot-walk-3")
                .putExtra("reportTypeId", "rt-walk").putExtra("deptId", "dept-fac")
                .putExtra("schedulename", "Site Walk").putExtra("reportname", "Walk").putExtra("scheduledOn", at);
        AppHarness.launch(tap);
        Intent checklist = AppHarness.nextStarted();
        assertEquals(NewChecklist.class.getName(), checklist.getComponent().getClassName());
        assertEquals("sc-walk", checklist.getStringExtra("scheduleId"));
        assertEquals("slot-walk-3", checklist.getStringExtra("slotId"));
        assertEquals("false", checklist.getStringExtra("isTwelveAM"));
        assertEquals("" + Global.getScheduledOn(Global.trakdDB.gettimesinSecondsofSlot("slot-walk-3", "sc-walk")),
                checklist.getStringExtra("scheduledOn"));

        AppHarness.launch(tap.putExtra("locationpresent", "yes"));
        Intent locations = AppHarness.nextStarted();
        assertEquals(ScheduleLocations.class.getName(), locations.getComponent().getClassName());
        assertEquals("true", locations.getStringExtra("showsubmit"));
        assertEquals("slot-walk-3", Utills.slotWithLocations.getSlotid());
        assertEquals("sc-walk", Utills.slotWithLocations.getScheduleid());
    }

    @Test
    public void issueLinkOpensTheLoginScreenOrWithASessionTheConversation() throws Exception {
        AppHarness.start();
        // The link IssueConversation shares.
        Intent link = link("?issueId=issue-42");
        AppHarness.launch(link);
        // No session: the login screen, as on any start.
        Intent login = AppHarness.next(2500);
        assertEquals(PinPhoneLogin.class.getName(), login.getComponent().getClassName());

        Steps.signOutLocally();
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit()
                .putString("apikey", "key-1").putString("Site", "site-harbour").commit();
        AppHarness.launch(link);
        Intent conversation = AppHarness.nextStarted();
        assertEquals(IssueConversation.class.getName(), conversation.getComponent().getClassName());
        assertEquals("issue-42", conversation.getStringExtra("issueId"));
        assertEquals("1", conversation.getStringExtra("isRead"));
        assertEquals("site-harbour", Global.siteidforIssueconversation);
        // With a session and no slots stored yet, the first start also asks for the settings, once.
        assertFalse(Global.loginPref.getBoolean("enablesettings", true));
    }

    /** A link on app.tracker.example, resolved as Android resolves a tap on it: to Splash. */
    private static Intent link(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.tracker.example/" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(Splash.class.getName(), target.name);
        return link.setClassName(target.packageName, target.name);
    }

    /** Opens a link on a signed-out device and starts the login screen that Splash goes on to. */
    private static Activity loginFrom(String query) throws Exception {
        AppHarness.launch(link(query));
        Intent login = AppHarness.next(2500);
        assertEquals(PinPhoneLogin.class.getName(), login.getComponent().getClassName());
        return AppHarness.launch(login);
    }

    @Test
    public void signInLinksFillTheLoginScreenThatTheyName() throws Exception {
        AppHarness.start();
        Activity phone = loginFrom("?mobile=7700900103&pin=3333");
        assertEquals("7700900103", ((EditText) phone.findViewById(R.id.etMob)).getText().toString());
        assertEquals("3333", ((EditText) phone.findViewById(R.id.etpin)).getText().toString());

        loginFrom("?email=chloe%40example.com&pin=3333");
        Activity email = AppHarness.launch(AppHarness.nextStarted());
        assertTrue(email instanceof PinEmailLogin);
        assertEquals("chloe@example.com", ((EditText) email.findViewById(R.id.etemail)).getText().toString());

        loginFrom("?l=KX77-DV42&n=Dev%20Sharma");
        Activity licence = AppHarness.launch(AppHarness.nextStarted());
        assertTrue(licence instanceof LicenceLogin);
        assertEquals("KX77-DV42", ((EditText) licence.findViewById(R.id.etlicense)).getText().toString());
    }
}
