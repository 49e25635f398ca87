package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The schedule information screen (Scheduleinfo) built from the schedules of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleinfoTest {

    /** Opens Scheduleinfo as the slot screens' "Show Schedule info" button does. */
    static Activity info(String scheduleId) throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), Scheduleinfo.class).putExtra("scheduleId", scheduleId));
    }

    @Test
    public void showsTheScheduleItsChecklistLocationsSlotsAndDepartment() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity info = info("sc-walk");

        String texts = Screens.texts(info);
        for (String shown : new String[] {"Schedule information", "Site Walk", "Walk the site and record its condition",
                "Daily Site Walk", "Main Entrance", "Plant Room", "Schedule PLAN: DAILY", "Facilities"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertEquals(4, ((LinearLayout) info.findViewById(R.id.ll_slots)).getChildCount());
    }

    @Test
    public void slotsAreDescribedByTheScheduleType() throws Exception {
        AppHarness.signIn("7700900105", "5555");

        // A weekly slot without a time is due any time on its weekday (the seed's is today).
        Activity weekly = info("sc-fire");
        String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        assertTrue(Screens.texts(weekly), Screens.texts(weekly).contains(today + " - Anytime"));
        assertTrue(Screens.texts(weekly).contains("Schedule PLAN: WEEKLY"));
        assertTrue(Screens.texts(weekly).contains("Health & Safety"));

        // An ad hoc schedule has neither slots nor locations to show.
        Activity adhoc = info("sc-incident");
        assertTrue(Screens.texts(adhoc).contains("Schedule PLAN: ADHOC"));
        assertEquals(View.GONE, adhoc.findViewById(R.id.ll_slots).getVisibility());
        assertEquals(View.GONE, adhoc.findViewById(R.id.tvlocationHeader).getVisibility());
    }
}
