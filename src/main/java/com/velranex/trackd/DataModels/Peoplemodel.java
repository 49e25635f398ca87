package com.velranex.trackd.DataModels;

/**
 * One user in the people pickers of the chat screens. siteids is the comma-separated list of the
 * user's site ids from the database; sitenames is the readable text the screens build from it.
 */
public class Peoplemodel {

    private String userid;
    private String name;
    private String siteids;
    private String sitenames;
    /**
     * Index (0 to 2) of the avatar colour the lists cycle through; 0 until set.
     */
    private int colorcode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteids() {
        return siteids;
    }

    public void setSiteids(String siteids) {
        this.siteids = siteids;
    }

    public String getSitenames() {
        return sitenames;
    }

    public void setSitenames(String sitenames) {
        this.sitenames = sitenames;
    }

    public int getColorcode() {
        return colorcode;
    }

    public void setColorcode(int colorcode) {
        this.colorcode = colorcode;
    }
}
