package com.velranex.trackd.DataModels;

/**
 * One location in the ad hoc checklist location list: its id, display name and location code,
 * kept as the text read from the database.
 */
public class locationsmodel {

    private String id;
    private String locname;
    private String loccode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocname() {
        return locname;
    }

    public void setLocname(String locname) {
        this.locname = locname;
    }

    public String getLoccode() {
        return loccode;
    }

    public void setLoccode(String loccode) {
        this.loccode = loccode;
    }
}
