package com.velranex.trackd.DataModels;

import org.json.JSONArray;

/**
 * One schedule, or one due slot of a schedule, in the dashboard and schedule lists. The same class
 * serves both: a processed schedule carries its slots and settings (processedSlots, settSlots,
 * scheduleType, schedulePlan), and each listed slot built from it carries the ids, names and
 * display text. Object fields start null and numbers at 0.
 */
public class Schedule {

    private String id;
    private String scheduleId;
    private String slotId;
    private String schedulename;
    private String reportName;
    private String reportTypeId;
    private String deptId;
    /**
     * The slot's kind from the server ("0", "2", ...), read back as text.
     */
    private String type;
    private String slottype;
    /**
     * An int here, unlike the String scheduletype of slotmodel; 2 marks weekly and 4 monthly
     * schedules.
     */
    private int scheduleType;
    private String schedulePlan;
    /**
     * The slots worked out for the day, each a JSON object; null until the schedule is
     * processed.
     */
    private JSONArray processedSlots;
    /**
     * The slots as configured on the schedule.
     */
    private JSONArray settSlots;
    /**
     * The configured location ids; left null when the schedule has none.
     */
    private JSONArray settLoc;
    /**
     * Slot time in milliseconds, or a small sort rank (1 to 4) for whole-day items. A primitive
     * long, so an item whose rank was never set sorts as 0 rather than failing on null.
     */
    private long slotInMillis;
    private String slotTimeStr;
    /**
     * The countdown or "Submit ..." text shown for the slot.
     */
    private String slotTimehrs;
    private String scheduledon;
    private String showsubmit;
    /**
     * "1" when the slot can be submitted now, "0" otherwise; text, unlike slotmodel's boolean.
     */
    private String canSubmitChecklist;
    /**
     * Written but not read back through this model.
     */
    private boolean reportSynced;
    /**
     * "true" for a slot carried over from the previous day; written but not read back through
     * this model.
     */
    private String twelveAm;
    private String locId;
    private String locName;
    private String locCode;
    /**
     * Slot time of day in seconds; 0 means no time is set.
     */
    private int timeinseconds;
    /**
     * Id of the reminder notification stored with the schedule row.
     */
    private String notifyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(String reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSlottype() {
        return slottype;
    }

    public void setSlottype(String slottype) {
        this.slottype = slottype;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getSchedulePlan() {
        return schedulePlan;
    }

    public void setSchedulePlan(String schedulePlan) {
        this.schedulePlan = schedulePlan;
    }

    public JSONArray getProcessedSlots() {
        return processedSlots;
    }

    public void setProcessedSlots(JSONArray processedSlots) {
        this.processedSlots = processedSlots;
    }

    public JSONArray getSettSlots() {
        return settSlots;
    }

    public void setSettSlots(JSONArray settSlots) {
        this.settSlots = settSlots;
    }

    /**
     * Returns the caller's array itself, not a copy.
     */
    public JSONArray getSettLoc() {
        return settLoc;
    }

    public void setSettLoc(JSONArray settLoc) {
        this.settLoc = settLoc;
    }

    /**
     * Boxed so the list sorters can call compareTo on it.
     */
    public Long getSlotInMillis() {
        return slotInMillis;
    }

    public void setSlotInMillis(long slotInMillis) {
        this.slotInMillis = slotInMillis;
    }

    public String getSlotTimeStr() {
        return slotTimeStr;
    }

    public void setSlotTimeStr(String slotTimeStr) {
        this.slotTimeStr = slotTimeStr;
    }

    public String getSlotTimehrs() {
        return slotTimehrs;
    }

    public void setSlotTimehrs(String slotTimehrs) {
        this.slotTimehrs = slotTimehrs;
    }

    public String getScheduledon() {
        return scheduledon;
    }

    public void setScheduledon(String scheduledon) {
        this.scheduledon = scheduledon;
    }

    public String getShowsubmit() {
        return showsubmit;
    }

    public void setShowsubmit(String showsubmit) {
        this.showsubmit = showsubmit;
    }

    public String getCanSubmitChecklist() {
        return canSubmitChecklist;
    }

    public void setCanSubmitChecklist(String canSubmitChecklist) {
        this.canSubmitChecklist = canSubmitChecklist;
    }

    public void setReportSynced(boolean reportSynced) {
        this.reportSynced = reportSynced;
    }

    public void setTwelveAm(String twelveAm) {
        this.twelveAm = twelveAm;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getLocCode() {
        return locCode;
    }

    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    public int getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(int timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }
}
