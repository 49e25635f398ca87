/*
 * Holds every attribute of one slot row: schedule, site and location identifiers, timing values,
 * holiday, reopen and review settings, report identity, five int dashboard counts, several boolean
 * flags and two JSONObject references, one for a report and one for a draft. Setters assign
 * without validation or conversion and getters return the stored value, so unset Strings and
 * JSONObjects are null, ints are 0 and booleans are false. Every timing value here is a String, so
 * callers parse before doing arithmetic. rowtype is public, so it can change without any setter
 * call.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONObject;

public class slotmodel {

    private String locationid;
    private String siteid;
    /**
     * Uses a capital L, so its accessors are getRecordLocation and setRecordLocation, unlike
     * getRecordlocation in schedulesecondlayermodel; code copying between the two models has to
     * map these names by hand.
     */
    private String recordLocation;
    /**
     * This value, createdoninms and slottimeinms are Strings; arithmetic or ordering on them needs
     * parsing, such as Long.parseLong, with null and malformed text handled by the caller.
     */
    private String deletedoninms;
    private String day;
    private String week;
    private String date;
    private String tag;
    private String nextslotseconds;
    private String holidays;
    private String sloton;
    private String reviewreport;
    /**
     * A String here while schedulesecondlayermodel keeps timeinseconds as an int, so copying
     * between the two models requires parsing and a choice for null.
     */
    private String timeinseconds;
    private String id;
    private String scheduleid;
    private String slotid;
    private String slottimeinms;
    private String slottype;
    private String scheduletype;
    private String scheduleplan;
    private String skipmonths;
    private String schedulename;
    private String department;
    private String createdoninms;
    /**
     * A String rather than a boolean, so callers test it by comparing text.
     */
    private String isdeteled;
    private String holidayset;
    private String reopen;
    private String reporttypeid;
    private String holidaysetdays;
    private String reportname;
    private String reportid;
    /**
     * Each of the five dashboard counts is an int starting at 0, so a row whose counts were never
     * set looks the same as a row with zero of each. Only this one begins with a lowercase s, and
     * its setter assigns through this.
     */
    private int schDashmissedcount;
    /**
     * This field and the three capitalized counts after it are assigned by setters whose parameter
     * names differ from the field names, such as pendingcount, so those setters write the fields
     * without a this qualifier.
     */
    private int SchDashPendingcount;
    private int SchDashsubmittedcount;
    private int SchDashFlagscount;
    private int SchDashLocationscount;
    /**
     * setReportObj keeps the caller's JSONObject rather than a copy, so changes made to it
     * elsewhere afterwards are seen through getReportObj, and the reverse.
     */
    private JSONObject reportObj;
    private boolean canSubmitChecklist;
    /**
     * Like canSubmitChecklist and showmissed, false until set, so getIsexpired on a fresh instance
     * returns false.
     */
    private boolean isexpired;
    private boolean showmissed;
    /**
     * No access modifier, like draftobj, useriddraft, refidfordraft, times and reportunsynced. Code
     * in this package can assign these directly, skipping the setters.
     */
    String isreviewed;
    private String submittedreportStatus;
    private boolean twelveamchecklist;
    /**
     * An int, unlike the boolean flags above; it starts at 0, and the setter keeps any int value
     * passed to it.
     */
    private int ismissedDashboard;

    //for drafts
    JSONObject draftobj;
    String useriddraft;
    String refidfordraft;
    /**
     * Public, so code anywhere can assign it directly as well as through setRowtype; the accessor
     * pair adds no logic over the field.
     */
    public String rowtype;
    String times;

    public String getRowtype() {
        return rowtype;
    }

    public void setDraftobj(JSONObject draftobj) {
        this.draftobj = draftobj;
    }

    public JSONObject getDraftobj() {
        return draftobj;
    }

    public String getUseriddraft() {
        return useriddraft;
    }

    public void setUseriddraft(String useriddraft) {
        this.useriddraft = useriddraft;
    }

    public String getRefidfordraft() {
        return refidfordraft;
    }

    public void setRefidfordraft(String refidfordraft) {
        this.refidfordraft = refidfordraft;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    /**
     * Declared among the methods, which does not affect Java; it starts false, so isReportunsynced
     * returns false for a fresh instance.
     */
    boolean reportunsynced;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getSlottimeinms() {
        return slottimeinms;
    }

    public void setSlottimeinms(String slottimeinms) {
        this.slottimeinms = slottimeinms;
    }

    public String getSlottype() {
        return slottype;
    }

    public void setSlottype(String slottype) {
        this.slottype = slottype;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getScheduleplan() {
        return scheduleplan;
    }

    public void setScheduleplan(String scheduleplan) {
        this.scheduleplan = scheduleplan;
    }

    public String getSkipmonths() {
        return skipmonths;
    }

    public void setSkipmonths(String skipmonths) {
        this.skipmonths = skipmonths;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCreatedoninms() {
        return createdoninms;
    }

    public void setCreatedoninms(String createdoninms) {
        this.createdoninms = createdoninms;
    }

    public String getIsdeteled() {
        return isdeteled;
    }

    public void setIsdeteled(String isdeteled) {
        this.isdeteled = isdeteled;
    }

    public String getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(String recordLocation) {
        this.recordLocation = recordLocation;
    }

    public String getHolidayset() {
        return holidayset;
    }

    public void setHolidayset(String holidayset) {
        this.holidayset = holidayset;
    }

    public String getReopen() {
        return reopen;
    }

    public void setReopen(String reopen) {
        this.reopen = reopen;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSloton() {
        return sloton;
    }

    public void setSloton(String sloton) {
        this.sloton = sloton;
    }

    public String getReviewreport() {
        return reviewreport;
    }

    public void setReviewreport(String reviewreport) {
        this.reviewreport = reviewreport;
    }

    public String getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(String timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public String getHolidays() {
        return holidays;
    }

    public void setHolidays(String holidays) {
        this.holidays = holidays;
    }

    public String getDeletedoninms() {
        return deletedoninms;
    }

    public void setDeletedoninms(String deletedoninms) {
        this.deletedoninms = deletedoninms;
    }

    public String getHolidaysetdays() {
        return holidaysetdays;
    }

    public void setHolidaysetdays(String holidaysetdays) {
        this.holidaysetdays = holidaysetdays;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNextslotseconds() {
        return nextslotseconds;
    }

    public void setNextslotseconds(String nextslotseconds) {
        this.nextslotseconds = nextslotseconds;
    }

    public boolean isReportunsynced() {
        return reportunsynced;
    }

    public void setReportunsynced(boolean reportunsynced) {
        this.reportunsynced = reportunsynced;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    /**
     * Boolean getters here use both prefixes: getCanSubmitChecklist, getIsexpired and
     * getShowmissed use get, while isReportunsynced, isTwelveamchecklist and isShowmissed use is.
     * Callers must use the exact names.
     */
    public boolean getCanSubmitChecklist() {
        return canSubmitChecklist;
    }

    public void setCanSubmitChecklist(boolean canSubmitChecklist) {
        this.canSubmitChecklist = canSubmitChecklist;
    }

    public void setIsreviewed(String isreviewed) {
        this.isreviewed = isreviewed;
    }

    public String getisreviewed() {
        return isreviewed;
    }

    public boolean getIsexpired() {
        return isexpired;
    }

    public void setIsexpired(boolean isexpired) {
        this.isexpired = isexpired;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public JSONObject getReportObj() {
        return reportObj;
    }

    public void setReportObj(JSONObject reportObj) {
        this.reportObj = reportObj;
    }

    public int getSchDashmissedcount() {
        return schDashmissedcount;
    }

    public void setSchDashmissedcount(int schDashmissedcount) {
        this.schDashmissedcount = schDashmissedcount;
    }

    public int getSchDashPendingcount() {
        return SchDashPendingcount;
    }

    public void setSchDashPendingcount(int pendingcount) {
        SchDashPendingcount = pendingcount;
    }

    public int getSchDashsubmittedcount() {
        return SchDashsubmittedcount;
    }

    public void setSchDashsubmittedcount(int submittedcount) {
        SchDashsubmittedcount = submittedcount;
    }

    public int getSchDashFlagscount() {
        return SchDashFlagscount;
    }

    public void setSchDashFlagscount(int flagscount) {
        SchDashFlagscount = flagscount;
    }

    public int getSchDashLocationscount() {
        return SchDashLocationscount;
    }

    public void setSchDashLocationscount(int locationscount) {
        SchDashLocationscount = locationscount;
    }


    /**
     * isShowmissed and getShowmissed both read showmissed and always return the same value;
     * setShowmissed is the only method that writes it.
     */
    public boolean isShowmissed() {
        return showmissed;
    }

    public boolean isTwelveamchecklist() {
        return twelveamchecklist;
    }

    public void setTwelveamchecklist(boolean twelveamchecklist) {
        this.twelveamchecklist = twelveamchecklist;
    }

    public boolean getShowmissed() {
        return showmissed;
    }

    public void setShowmissed(boolean showmissed) {
        this.showmissed = showmissed;
    }
    public String getSubmittedreportStatus() {
        return submittedreportStatus;
    }

    public void setSubmittedreportStatus(String submittedreportStatus) {
        this.submittedreportStatus = submittedreportStatus;
    }
    public int getIsmissedDashboard() {
        return ismissedDashboard;
    }

    public void setIsmissedDashboard(int ismissedDashboard) {
        this.ismissedDashboard = ismissedDashboard;
    }

}
