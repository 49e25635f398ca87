package com.velranex.trackd.DataModels;

/**
 * Today's dashboard counts for one site, as stored for the multi-site dashboard. The counts are
 * ints (0 until set) because the dashboard adds them up across the sites of a group.
 */
public class multisitemodel {

    private String siteid;
    private int totalToday;
    private int totalScheduleSubmitted;
    private int totalMissed;
    /**
     * Written from the database but not read back through this model.
     */
    private int totalPending;
    private int totalFlagRaised;
    private int totalIssueOpened;
    private int totalReviewPending;
    private int totalsubmittedlate;
    private int totaladhoc;

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getTotalToday() {
        return totalToday;
    }

    public void setTotalToday(int totalToday) {
        this.totalToday = totalToday;
    }

    public int getTotalScheduleSubmitted() {
        return totalScheduleSubmitted;
    }

    public void setTotalScheduleSubmitted(int totalScheduleSubmitted) {
        this.totalScheduleSubmitted = totalScheduleSubmitted;
    }

    public int getTotalMissed() {
        return totalMissed;
    }

    public void setTotalMissed(int totalMissed) {
        this.totalMissed = totalMissed;
    }

    public void setTotalPending(int totalPending) {
        this.totalPending = totalPending;
    }

    public int getTotalFlagRaised() {
        return totalFlagRaised;
    }

    public void setTotalFlagRaised(int totalFlagRaised) {
        this.totalFlagRaised = totalFlagRaised;
    }

    public int getTotalIssueOpened() {
        return totalIssueOpened;
    }

    public void setTotalIssueOpened(int totalIssueOpened) {
        this.totalIssueOpened = totalIssueOpened;
    }

    public int getTotalReviewPending() {
        return totalReviewPending;
    }

    public void setTotalReviewPending(int totalReviewPending) {
        this.totalReviewPending = totalReviewPending;
    }

    public int getTotalsubmittedlate() {
        return totalsubmittedlate;
    }

    public void setTotalsubmittedlate(int totalsubmittedlate) {
        this.totalsubmittedlate = totalsubmittedlate;
    }

    public int getTotaladhoc() {
        return totaladhoc;
    }

    public void setTotaladhoc(int totaladhoc) {
        this.totaladhoc = totaladhoc;
    }
}
