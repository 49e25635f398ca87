/*
 * Holds one document entry as separate string fields plus a raw JSON array of supporting
 * documents. Values are set and read only through the paired getters and setters.
 */
package com.velranex.trackd.Documents;

import org.json.JSONArray;

public class filesmodel {
    String fileid;
    String filename;
    String versionnumber;
    String createddate;
    String lastupdated;
    /**
     * A single string for the main document, set and read unchanged.
     */
    String maindoc;
    /**
     * The array is kept as given with no parsing. getSuppdocs returns the same reference, so
     * changes made through it show up here.
     */
    JSONArray suppdocs ;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }


    public JSONArray getSuppdocs() {
        return suppdocs;
    }

    public String getMaindoc() {
        return maindoc;
    }

    public void setMaindoc(String maindoc) {
        this.maindoc = maindoc;
    }

    public void setSuppdocs(JSONArray suppdocs) {
        this.suppdocs = suppdocs;
    }

    public String getCreateddate() {
        return createddate;
    }

    public String getFilename() {
        return filename;
    }

    public String getLastupdated() {
        return lastupdated;
    }

    public String getVersionnumber() {
        return versionnumber;
    }

    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }

    public void setVersionnumber(String versionnumber) {
        this.versionnumber = versionnumber;
    }
}
