package com.velranex.trackd.DataModels;

/**
 * One entry in a location's history list: an issue raised there (type 0) or a checklist report
 * submitted there (type 1). The type decides which screen a tap opens with the id.
 */
public class locationhistorymodel {

    private String id;
    private String titlename;
    private String refid;
    /**
     * The entry's time in milliseconds. A primitive long, so it is 0 rather
     * than null when unset.
     */
    private long timeinmillis;
    private String formattedtime;
    /**
     * The same time in a second display format, for the row's other time label.
     */
    private String timetwo;
    /**
     * 0 for an issue, 1 for a report.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    /**
     * Boxed so the history sorter can call compareTo on it.
     */
    public Long getTimeinmillis() {
        return timeinmillis;
    }

    public void setTimeinmillis(long timeinmillis) {
        this.timeinmillis = timeinmillis;
    }

    public String getFormattedtime() {
        return formattedtime;
    }

    public void setFormattedtime(String formattedtime) {
        this.formattedtime = formattedtime;
    }

    public String getTimetwo() {
        return timetwo;
    }

    public void setTimetwo(String timetwo) {
        this.timetwo = timetwo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
