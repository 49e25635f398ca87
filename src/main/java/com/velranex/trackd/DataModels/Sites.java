package com.velranex.trackd.DataModels;

/**
 * One site the user may pick. The id accessors are named after the server's "_id" key.
 */
public class Sites {

    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
