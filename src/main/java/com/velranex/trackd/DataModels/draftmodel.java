package com.velranex.trackd.DataModels;

import org.json.JSONObject;

/**
 * One saved checklist draft, as read from the local draft list. draftobj is the whole draft
 * document; the other fields are the row's own columns, kept as text.
 */
public class draftmodel {

    private String departmentid;
    private String checklistname;
    private String refid;
    private String time;
    private String userid;
    private JSONObject draftobj;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getChecklistname() {
        return checklistname;
    }

    public void setChecklistname(String checklistname) {
        this.checklistname = checklistname;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Keeps the caller's reference, so edits to the draft object elsewhere are visible here too.
     */
    public JSONObject getDraftobj() {
        return draftobj;
    }

    public void setDraftobj(JSONObject draftobj) {
        this.draftobj = draftobj;
    }
}
