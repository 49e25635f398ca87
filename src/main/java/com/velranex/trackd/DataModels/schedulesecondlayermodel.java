/*
 * Holds the fields of one schedule entry: identifiers for department, slot, schedule, location,
 * report type and a submitted report, plus offline, timing, tag, flags and record-location values
 * and a JSONObject reference. Setters store arguments without checks or conversion and getters
 * hand them back unchanged. Unset String fields and the JSONObject therefore read as null, and
 * timeinseconds reads as 0. No method reads or derives one field from another, so keeping related
 * values consistent is left to the code that fills the object.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONObject;

public class schedulesecondlayermodel {

    private String department;
    private String slotid;
    private String submittedreportid;
    private String scheduleid;
    private String schedulename;
    private String reportname;
    /**
     * A String, not a boolean, so a test of it compares text, and null has to be handled as a
     * separate case.
     */
    private String offline;
    /**
     * Kept as text while timeinseconds below is an int, so a caller comparing or combining the two
     * must convert one side first.
     */
    private String nextslotseconds;
    private String scheduletype;
    private String locationid;
    /**
     * The only primitive field here, so it starts at 0 rather than null; reading it cannot tell an
     * unset value from a real 0.
     */
    private int timeinseconds;
    private String tag;
    private String reporttypeid;
    private String flagscount;
    private String recordlocation;

    public String getRecordlocation() {
        return recordlocation;
    }

    public void setRecordlocation(String recordlocation) {
        this.recordlocation = recordlocation;
    }

    public String getFlagscount() {
        return flagscount;
    }

    public void setFlagscount(String flagscount) {
        this.flagscount = flagscount;
    }
    /**
     * Its place among the methods makes no difference to Java; it starts as null like the other
     * object fields. setRepobj keeps the given reference, so later edits to that object are
     * visible through getRepobj.
     */
    private JSONObject repobj;

    public JSONObject getRepobj() {
        return repobj;
    }

    public void setRepobj(JSONObject repobj) {
        this.repobj = repobj;
    }

    public String getSubmittedreportid() {
        return submittedreportid;
    }

    public void setSubmittedreportid(String submittedreportid) {
        this.submittedreportid = submittedreportid;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getNextslotseconds() {
        return nextslotseconds;
    }

    public void setNextslotseconds(String nextslotseconds) {
        this.nextslotseconds = nextslotseconds;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

    public int getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(int timeinseconds) {
        this.timeinseconds = timeinseconds;
    }
}
