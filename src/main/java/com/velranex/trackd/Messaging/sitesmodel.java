package com.velranex.trackd.Messaging;

/**
 * One entry of the site pickers: either a single site or a site group. label is the section
 * heading the entry is listed under ("Sites Group" for groups); sitelist is JSON array text of the
 * group's site ids, which callers parse themselves.
 */
public class sitesmodel {

    private String id;
    private String name;
    private String label;
    private String sitelist;
    /**
     * True for a site group, false (the default) for a single site. Set by setSiteGroup and read
     * by getisSiteGroup, as the callers spell them.
     */
    private boolean siteGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSitelist() {
        return sitelist;
    }

    public void setSitelist(String sitelist) {
        this.sitelist = sitelist;
    }

    public boolean getisSiteGroup() {
        return siteGroup;
    }

    public void setSiteGroup(boolean siteGroup) {
        this.siteGroup = siteGroup;
    }
}
