package com.velranex.trackd.DataModels;

import org.json.JSONObject;

/**
 * One location of the current site, as shown in the location pickers. This is the app's own model,
 * not android.location.Location; code that needs both names the Android one in full. The
 * accessor names keep the callers' spelling (setlocid, setCordainates, ...).
 */
public class Location {

    private String locid;
    private String locName;
    private String locCode;
    private String address;
    private String area;
    private String city;
    private String incharge;
    private String unitname;
    /**
     * The location's coordinates object; an empty object when the stored value does not parse.
     * Callers pass it on as text with "" + getCordainates().
     */
    private JSONObject cordainates;

    public String getlocid() {
        return locid;
    }

    public void setlocid(String locid) {
        this.locid = locid;
    }

    public String getlocName() {
        return locName;
    }

    public void setlocName(String locName) {
        this.locName = locName;
    }

    public String getlocCode() {
        return locCode;
    }

    public void setlocCode(String locCode) {
        this.locCode = locCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIncharge() {
        return incharge;
    }

    public void setIncharge(String incharge) {
        this.incharge = incharge;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public JSONObject getCordainates() {
        return cordainates;
    }

    public void setCordainates(JSONObject cordainates) {
        this.cordainates = cordainates;
    }
}
