package com.velranex.trackd.DataModels;

/**
 * One entry of a time-filter list, shown by TimeFilterAdapter. Only the label is read; nothing
 * in the app sets it yet, so it stays null until a setter is added with a caller.
 */
public class TimeFilter {

    private String timeFilter;

    public String getTimeFilter() {
        return timeFilter;
    }
}
