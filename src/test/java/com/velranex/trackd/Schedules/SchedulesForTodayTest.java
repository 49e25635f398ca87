package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Today's schedules of the old dashboard (SchedulesForToday); no app code fills its list. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesForTodayTest {

    @Test
    public void showsTodayAndNoScheduleToSubmit() throws Exception {
        AppHarness.signIn("7700900105", "5555");
        Activity today = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SchedulesForToday.class));

        String texts = Screens.texts(today);
        assertTrue(texts, texts.contains("Today's Schedule") && texts.contains("Today"));
        assertEquals(View.GONE, today.findViewById(R.id.lvschedules).getVisibility());
        assertEquals("No Schedules found", ((TextView) today.findViewById(R.id.tvError)).getText().toString());
    }
}
