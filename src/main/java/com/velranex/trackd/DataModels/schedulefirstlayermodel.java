/*
 * Carries one summary row for a schedule as plain mutable state: text identifiers and names, four
 * count values held as text, a schedule type and a JSONObject reference. Each setter stores its
 * argument without checks and each getter returns the field as stored, so any field a caller never
 * sets reads as null.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONObject;

public class schedulefirstlayermodel {

    private String department;
    private String scheduleid;
    private String slotid;
    private String schedulename;
    private String reportname;
    /**
     * This count and the three around it are Strings, so a caller that sums or compares them must
     * parse them first and decide what null or non-numeric text means.
     */
    private String missedcount;
    private String reviewpendingcount;
    private String flagscount;
    private String submittedcount;
    private String Scheduletype;

    /**
     * Package-private, so code in the same package can read or replace it without the accessors;
     * setReportobj keeps the caller's object itself, so later edits to that JSONObject show
     * through getReportobj.
     */
    JSONObject reportobj;

    public JSONObject getReportobj() {
        return reportobj;
    }

    public void setReportobj(JSONObject reportobj) {
        this.reportobj = reportobj;
    }

    public String getScheduletype() {
        return Scheduletype;
    }

    /**
     * Assigns the capitalized field Scheduletype; the parameter differs in case, so no this
     * qualifier is needed to tell them apart.
     */
    public void setScheduletype(String scheduletype) {
        Scheduletype = scheduletype;
    }


    public String getSubmittedcount() {
        return submittedcount;
    }

    public void setSubmittedcount(String submittedcount) {
        this.submittedcount = submittedcount;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public String getMissedcount() {
        return missedcount;
    }

    public void setMissedcount(String missedcount) {
        this.missedcount = missedcount;
    }

    public String getReviewpendingcount() {
        return reviewpendingcount;
    }

    public void setReviewpendingcount(String reviewpendingcount) {
        this.reviewpendingcount = reviewpendingcount;
    }

    public String getFlagscount() {
        return flagscount;
    }

    public void setFlagscount(String flagscount) {
        this.flagscount = flagscount;
    }
}
