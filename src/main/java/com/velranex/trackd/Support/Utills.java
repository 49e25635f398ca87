package com.velranex.trackd.Support;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static hand-off slots shared between screens and helpers that run in the same process. They are
 * plain fields with no locking and nothing persists them, so a value is lost when the process is
 * killed and readers must cope with null.
 */
public class Utills {

    /**
     * Location codes that still have unsynced reports. The dashboard replaces the set on each
     * count pass and adds to it; null until the first pass.
     */
    public static HashSet<String> unsyncedLocs;

    /**
     * The slot picked on a list, set just before ScheduleLocations is started; ScheduleLocations
     * uses it only when it is non-null.
     */
    public static slotmodel slotWithLocations;

    /**
     * Today's processed schedules, replaced whole by SchedulesForToday and DashboardHelper after
     * each rebuild.
     */
    public static ArrayList<Schedule> processedScheduleListToday;

    /**
     * The schedule picked in SchedulesForToday, set just before ScheduleLocations is started.
     * Nothing reads it back yet: ScheduleLocations reads slotWithLocations instead.
     */
    public static Schedule scheduleWithLocations;
}
