/*
 * Stand-in for the MultiType-FilePicker library (com.vincent.filepicker), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked file, handed back in the result Intent; its path is a readable local file. */
public class NormalFile implements Parcelable {

    private final String path;
    private final String name;
    private final long size;

    public NormalFile(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }

    /** Absolute path of the local file. */
    public String getPath() {
        return path;
    }

    /** The file name the user picked. */
    public String getName() {
        return name;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
    }

    public static final Creator<NormalFile> CREATOR = new Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
