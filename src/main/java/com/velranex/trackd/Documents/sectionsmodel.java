package com.velranex.trackd.Documents;

/**
 * One documents section. count is the number of documents in it, kept as text because it is only
 * shown; the creation date is kept as given.
 */
public class sectionsmodel {

    private String id;
    private String sectionname;
    private String createddate;
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public String getCreateddate() {
        return createddate;
    }

    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
