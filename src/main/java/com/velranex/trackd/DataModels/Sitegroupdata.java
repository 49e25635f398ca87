package com.velranex.trackd.DataModels;

import org.json.JSONArray;

/**
 * One site-group row of the multi-site dashboard, with counts summed over the sites in
 * sitesarray. The counts are kept as text ready to show; schedulespercentage carries a trailing
 * "%" that the adapter strips before comparing.
 */
public class Sitegroupdata {

    /**
     * The name shown and matched by the search filter; an empty name marks the hidden placeholder
     * row at index 0.
     */
    private String groupname;
    private JSONArray sitesarray;
    private String schedulespercentage;
    private String flags;
    private String reviewpending;
    private String openissues;
    private String adhoc;
    private String missed;
    private String submittedlate;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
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

    public String getSchedulespercentage() {
        return schedulespercentage;
    }

    public void setSchedulespercentage(String schedulespercentage) {
        this.schedulespercentage = schedulespercentage;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getReviewpending() {
        return reviewpending;
    }

    public void setReviewpending(String reviewpending) {
        this.reviewpending = reviewpending;
    }

    public String getOpenissues() {
        return openissues;
    }

    public void setOpenissues(String openissues) {
        this.openissues = openissues;
    }

    public String getAdhoc() {
        return adhoc;
    }

    public void setAdhoc(String adhoc) {
        this.adhoc = adhoc;
    }

    public String getMissed() {
        return missed;
    }

    public void setMissed(String missed) {
        this.missed = missed;
    }

    public String getSubmittedlate() {
        return submittedlate;
    }

    public void setSubmittedlate(String submittedlate) {
        this.submittedlate = submittedlate;
    }
}
