package com.velranex.trackd.DataModels;

/**
 * One entry of the chats and groups lists: a group chat or a one-to-one chat (isgroup "true" or
 * "false"), as read from the local chat-groups table. usersarray and the two last-response values
 * are JSON text that callers parse themselves. Unset values are null.
 */
public class Groupmodel {

    private String uid;
    private String groupid;
    private String createdby;
    private String groupname;
    private String createdon;
    private String usersarray;
    /**
     * Written from the database but not read back through this model.
     */
    private String status;
    private String isgroup;
    private String updatedtime;
    /**
     * The last response as stored on the group row.
     */
    private String lastresponse;
    /**
     * JSON text of the group's newest local chat line, "" when it has none, and null when that
     * line could not be read. Readers prefer it over lastresponse when it is non-empty.
     */
    private String lastresponsenew;
    private String receiverid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public String getUsersarray() {
        return usersarray;
    }

    public void setUsersarray(String usersarray) {
        this.usersarray = usersarray;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public String getUpdatedtime() {
        return updatedtime;
    }

    public void setUpdatedtime(String updatedtime) {
        this.updatedtime = updatedtime;
    }

    public String getLastresponse() {
        return lastresponse;
    }

    public void setLastresponse(String lastresponse) {
        this.lastresponse = lastresponse;
    }

    public String getLastresponsenew() {
        return lastresponsenew;
    }

    public void setLastresponsenew(String lastresponsenew) {
        this.lastresponsenew = lastresponsenew;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }
}
