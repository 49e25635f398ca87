/*
 * Plain data holder for one gallery row: each field has a getter and setter that read or replace
 * it with no checks, and the fields have no access modifier, so classes in the same package can
 * also set them directly.
 */
package com.velranex.trackd.Gallery.GalleryList;

import org.json.JSONArray;

public class imagesmodel {

    /**
     * Both values are kept as Strings, so callers compare them as text rather than as a boolean or
     * a number.
     */
    String isAttachment,mediatype;
    int rowNumber;
    boolean hideheader;
    /**
     * Like rowNumber, hideheader and prevrow, this primitive starts at its Java default (0 or
     * false) until a setter runs.
     */
    long id;
    String name;
    /**
     * Null until setImagesary is called. The setter stores the caller's reference, so later edits
     * to that array show through getImagesary.
     */
    JSONArray imagesary;
    boolean prevrow;
    String customFieldId,reportTypeId;

    public String getIsAttachment() {
        return isAttachment;
    }

    public void setIsAttachment(String isAttachment) {
        this.isAttachment = isAttachment;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public boolean isHideheader() {
        return hideheader;
    }

    public void setHideheader(boolean hideheader) {
        this.hideheader = hideheader;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isPrevrow() {
        return prevrow;
    }

    public void setPrevrow(boolean prevrow) {
        this.prevrow = prevrow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomFieldId() {
        return customFieldId;
    }

    public void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    public String getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(String reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public JSONArray getImagesary() {
        return imagesary;
    }

    public void setImagesary(JSONArray imagesary) {
        this.imagesary = imagesary;
    }

}
