package com.velranex.trackd.DataModels;

/**
 * One status an issue may be moved to, from the issue's availStatus list. The accessor names do
 * not pair up by spelling (setStatusId/getstatusid, setComment/getstatusComment): they are kept
 * as the callers write them, and each pair shares one field.
 */
public class IssueStatus {

    private String statusid;
    private String statusName;
    /**
     * The preset comment text that goes with this status; assignStatus sends it as "comment",
     * next to the user's own text.
     */
    private String statusComment;

    public String getstatusid() {
        return statusid;
    }

    public void setStatusId(String statusid) {
        this.statusid = statusid;
    }

    public String getstatusName() {
        return statusName;
    }

    public void setstatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getstatusComment() {
        return statusComment;
    }

    public void setComment(String statusComment) {
        this.statusComment = statusComment;
    }
}
