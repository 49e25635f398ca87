package com.velranex.trackd.DataModels;

/**
 * One user in the issue assignee pickers. currentuser is "yes" for the user now selected and
 * "no" otherwise. The accessor names keep the callers' mixed case.
 */
public class Users {

    private String userid;
    private String userName;
    private String currentuser;

    public String getuserid() {
        return userid;
    }

    public void setuserid(String userid) {
        this.userid = userid;
    }

    public String getuserName() {
        return userName;
    }

    public void setuserName(String userName) {
        this.userName = userName;
    }

    public String getcurrentuser() {
        return currentuser;
    }

    public void setCurrentuser(String currentuser) {
        this.currentuser = currentuser;
    }
}
