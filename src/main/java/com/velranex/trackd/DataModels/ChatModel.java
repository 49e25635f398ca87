package com.velranex.trackd.DataModels;

import android.net.Uri;

/**
 * One line of a chat conversation, as read from the local chats table or built on the device for a
 * line that has not been sent yet. Every value except offlineuri is kept as the text it was given
 * (flags such as isDeleted and isgroup are "true"/"false" strings), and anything left unset is
 * null, so callers check for null before comparing.
 */
public class ChatModel {

    private String uid;
    private String chatid;
    /**
     * JSON array text of the line's content; callers parse it with new JSONArray(...).
     */
    private String response;
    private String receiverid;
    private String senderuserid;
    /**
     * The line kind, e.g. "feedback" or "systemlogs". Upper-case accessors match the callers.
     */
    private String type;
    /**
     * The next seven fields are written from the database row; only time and groupid are read
     * back (by SyncService, which uploads the line). The rest are kept so a row copied into the
     * model carries all of its columns.
     */
    private String time;
    private String status;
    private String timeinms;
    private String responsePrivate;
    private String deleteSync;
    private String deletedTime;
    private String groupid;
    private String commentTime;
    /**
     * Local file of an attachment that is not uploaded yet; null for lines without one.
     */
    private Uri offlineuri;
    private String synctime;
    private String isDeleted;
    private String isgroup;
    private String logType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getSenderuserid() {
        return senderuserid;
    }

    public void setSenderuserid(String senderuserid) {
        this.senderuserid = senderuserid;
    }

    public String getTYPE() {
        return type;
    }

    public void setTYPE(String type) {
        this.type = type;
    }

    /**
     * Send time of the line (svtimeFormat2 for a line made on the device).
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setTimeinms(String timeinms) {
        this.timeinms = timeinms;
    }

    public Uri getOfflineuri() {
        return offlineuri;
    }

    public void setOfflineuri(Uri offlineuri) {
        this.offlineuri = offlineuri;
    }

    public String getSynctime() {
        return synctime;
    }

    public void setSynctime(String synctime) {
        this.synctime = synctime;
    }

    public void setResponsePrivate(String responsePrivate) {
        this.responsePrivate = responsePrivate;
    }

    public void setDeleteSync(String deleteSync) {
        this.deleteSync = deleteSync;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    /**
     * Server id of the group for a group line; a one-to-one line holds a local key instead.
     */
    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * Null for ordinary lines; only system log lines carry a log type.
     */
    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }
}
