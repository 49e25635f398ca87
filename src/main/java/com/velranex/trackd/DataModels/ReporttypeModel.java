package com.velranex.trackd.DataModels;

/**
 * One checklist type in the gallery filter. The list starts with a synthetic "All" entry whose id
 * is "786", which the filter adapters treat specially.
 */
public class ReporttypeModel {

    private String reporttypeid;
    private String reporttypename;

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

    public String getReporttypename() {
        return reporttypename;
    }

    public void setReporttypename(String reporttypename) {
        this.reporttypename = reporttypename;
    }
}
