package com.velranex.trackd.DataModels;

import org.json.JSONArray;

/**
 * One department row of the multi-site dashboard, with its counts across the sites in sitesarray.
 * The two totals are ints because the adapter divides them to get the submitted percentage; the
 * other counts are text shown as is.
 */
public class DeptGroupData {

    private String deptId;
    /**
     * The name shown in the row and matched by the search filter. The database fills it and
     * deptname with the same column; an empty groupname marks the hidden placeholder row at
     * index 0.
     */
    private String groupname;
    /**
     * Written from the database but not read back through this model; getGroupname is used for
     * display.
     */
    private String deptname;
    private JSONArray sitesarray;
    private int totaltoday;
    private int totalsubmitted;
    /**
     * No setter is called for departments, so this stays null and the adapter's null check skips
     * it; the percentage shown is computed from totalsubmitted and totaltoday instead.
     */
    private String schedulespercentage;
    private String missed;
    /**
     * Written from the database but not read back through this model.
     */
    private String pending;
    private String flags;
    private String openissues;
    private String reviewpending;
    private String submittedlate;
    private String adhoc;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    /**
     * Returns the caller's array itself, not a copy.
     */
    public JSONArray getSitesarray() {
        return sitesarray;
    }

    public void setSitesarray(JSONArray sitesarray) {
        this.sitesarray = sitesarray;
    }

    public int getTotaltoday() {
        return totaltoday;
    }

    public void setTotaltoday(int totaltoday) {
        this.totaltoday = totaltoday;
    }

    public int getTotalsubmitted() {
        return totalsubmitted;
    }

    public void setTotalsubmitted(int totalsubmitted) {
        this.totalsubmitted = totalsubmitted;
    }

    public String getSchedulespercentage() {
        return schedulespercentage;
    }

    public String getMissed() {
        return missed;
    }

    public void setMissed(String missed) {
        this.missed = missed;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getOpenissues() {
        return openissues;
    }

    public void setOpenissues(String openissues) {
        this.openissues = openissues;
    }

    public String getReviewpending() {
        return reviewpending;
    }

    public void setReviewpending(String reviewpending) {
        this.reviewpending = reviewpending;
    }

    public String getSubmittedlate() {
        return submittedlate;
    }

    public void setSubmittedlate(String submittedlate) {
        this.submittedlate = submittedlate;
    }

    public String getAdhoc() {
        return adhoc;
    }

    public void setAdhoc(String adhoc) {
        this.adhoc = adhoc;
    }
}
