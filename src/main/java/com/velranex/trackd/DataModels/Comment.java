package com.velranex.trackd.DataModels;

import android.net.Uri;

/**
 * One comment or review row shown in the checklist, schedule and issue conversations. The type
 * ("string", "img", "offline", ...) decides how a row is drawn, and userType "me" puts it on the
 * current user's side. Values are kept as given, and unset ones are null.
 */
public class Comment {

    private String comment;
    private String name;
    private String time;
    private String type;
    private String userType;
    private String groupdate;
    private String imgurl;
    private String mimetype;
    /**
     * Local file of a picture that is not uploaded yet. It is written by setOfflieUri and read by
     * getOfflineUri: the two names differ (the setter lacks an "n") because the callers spell them
     * that way, but they share this one field.
     */
    private Uri offlineUri;
    private String user;
    private String reportName;
    /**
     * Written by ChecklistCommentActivity but not read back through this model.
     */
    private String reportRefId;
    private String reportId;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String gettime() {
        return time;
    }

    public void settime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * The day heading the row is grouped under; adapters compare it with the previous row's to
     * decide whether to show a new date header.
     */
    public String getgroupdate() {
        return groupdate;
    }

    public void setGroupdate(String groupdate) {
        this.groupdate = groupdate;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public Uri getOfflineUri() {
        return offlineUri;
    }

    public void setOfflieUri(Uri offlineUri) {
        this.offlineUri = offlineUri;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportRefId(String reportRefId) {
        this.reportRefId = reportRefId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
