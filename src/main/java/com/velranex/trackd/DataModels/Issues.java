package com.velranex.trackd.DataModels;

/**
 * One issue (or ticket) row in the issue lists and on the dashboard. section is the timeline group
 * ("Overdue", "Due Today", ...), duedate is the text shown for the due date, and actualdate is the
 * raw due date from the server. Values are kept as given, and unset ones are null.
 */
public class Issues {

    private String issueId;
    private String issueName;
    private String section;
    private String department;
    /**
     * Written from the server object but not read back through this model.
     */
    private String location;
    private String assignedto;
    private String raisedby;
    /**
     * Written from the server object but not read back through this model.
     */
    private String priority;
    /**
     * The list tab the issue was built for, e.g. "assign"; not read back through this model.
     */
    private String tab;
    /**
     * Set by setActualdate and read by getActualDueDate; the names differ as the callers spell
     * them.
     */
    private String actualdate;
    /**
     * Last activity time in milliseconds, kept as decimal text. The setter takes a long but the
     * getter returns text, because the list sorters compare it with String.compareTo (or assign it
     * to a String). Text order matches time order only while the values have the same number of
     * digits, which holds for millisecond times of this era.
     */
    private String lastrecentactivity;
    /**
     * "1" once the issue has been opened, "0" otherwise.
     */
    private String issueRead;
    private String status;
    private String duedate;
    /**
     * Heading text of the group the issue falls in; the spelling follows the callers.
     */
    private String seperatortag;
    private String createdate;

    public String getissueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAssignedto() {
        return assignedto;
    }

    public void setAssignedto(String assignedto) {
        this.assignedto = assignedto;
    }

    public String getRaisedby() {
        return raisedby;
    }

    public void setRaisedby(String raisedby) {
        this.raisedby = raisedby;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getActualDueDate() {
        return actualdate;
    }

    public void setActualdate(String actualdate) {
        this.actualdate = actualdate;
    }

    public String getLastrecentactivity() {
        return lastrecentactivity;
    }

    public void setLastrecentactivity(long lastrecentactivity) {
        this.lastrecentactivity = String.valueOf(lastrecentactivity);
    }

    public String getIssueRead() {
        return issueRead;
    }

    public void setIssueRead(String issueRead) {
        this.issueRead = issueRead;
    }

    public String getstatus() {
        return status;
    }

    public void setstatus(String status) {
        this.status = status;
    }

    public String getDuedate() {
        return duedate;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    public String getSeperatortag() {
        return seperatortag;
    }

    public void setSeperatortag(String seperatortag) {
        this.seperatortag = seperatortag;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
