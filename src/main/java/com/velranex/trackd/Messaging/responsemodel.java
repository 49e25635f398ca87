package com.velranex.trackd.Messaging;

import android.net.Uri;

/**
 * One line of a message's response thread (comments, logs, deletions and feedback), as read from
 * the local responses table, plus the "header" entry that opens each list. Values are kept as the
 * text the database gives; offlineUri stays null unless a local file is stored for the line.
 * MessageChat reads the lines back through the getters.
 */
public class responsemodel {

    private String uid;
    private String responseId;
    private String messageid;
    private String response;
    private String userid;
    /**
     * "header" for the entry that opens the list; otherwise the stored line type.
     */
    private String type;
    private String time;
    private String status;
    private String commenttime;
    private String actualtime;
    private String isDeleted;
    private Uri offlineUri;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

    public void setActualtime(String actualtime) {
        this.actualtime = actualtime;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setOfflineUri(Uri offlineUri) {
        this.offlineUri = offlineUri;
    }

    public String getResponse() {
        return response;
    }

    public String getUserid() {
        return userid;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public Uri getOfflineUri() {
        return offlineUri;
    }
}
