/*
 * Holds one message's data, every field but colorcode as a String, with a getter and a setter for
 * each that only read or assign the field.
 */
package com.velranex.trackd.Messaging;

public class messagemodel {
    /**
     * Public as well as reachable through its accessors, so code can set it without setColorcode;
     * it is 0 until set.
     */
    public int colorcode;
    /**
     * These fields have package access, so classes in this package can read or write them
     * directly; each is null until set.
     */
    String uid, clientid, createdby, archived, department, sites, time, offline, label, question, type, attachment, attachmentreq, values, answertype, userResponse, usersanswered, userfraction, ccusers, attachmenttype, message_id, expiry, createdtime, responsePrivate, currentUserAnswered;

    public int getColorcode() {
        return colorcode;
    }

    /**
     * Any int is stored as given; no range is checked.
     */
    public void setColorcode(int colorcode) {
        this.colorcode = colorcode;
    }

    public String getMessage_id() {
        return message_id;
    }

    /**
     * Like every setter here, it stores the value as given, whether null, empty or anything else,
     * with no parsing or checks.
     */
    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getArchived() {
        return archived;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentreq() {
        return attachmentreq;
    }

    public void setAttachmentreq(String attachmentreq) {
        this.attachmentreq = attachmentreq;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getAnswertype() {
        return answertype;
    }

    public void setAnswertype(String answertype) {
        this.answertype = answertype;
    }


    public String getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }

    public String getUsersanswered() {
        return usersanswered;
    }

    public void setUsersanswered(String usersanswered) {
        this.usersanswered = usersanswered;
    }

    public String getUserfraction() {
        return userfraction;
    }

    public void setUserfraction(String userfraction) {
        this.userfraction = userfraction;
    }

    public String getCcusers() {
        return ccusers;
    }

    public void setCcusers(String ccusers) {
        this.ccusers = ccusers;
    }

    public String getAttachmenttype() {
        return attachmenttype;
    }

    public void setAttachmenttype(String attachmenttype) {
        this.attachmenttype = attachmenttype;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }

    public String getResponsePrivate() {
        return responsePrivate;
    }

    public void setResponsePrivate(String responsePrivate) {
        this.responsePrivate = responsePrivate;
    }

    public String getCurrentUserAnswered() {
        return currentUserAnswered;
    }

    public void setCurrentUserAnswered(String currentUserAnswered) {
        this.currentUserAnswered = currentUserAnswered;
    }

    /**
     * Returns whatever setQuestion last stored, or null if it was never called.
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }


}
