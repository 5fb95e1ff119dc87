/*
 * Describes one index of a title and can be passed between components as a Parcelable. Gson fills
 * the display name and file name. The file path is not part of the JSON, so it has to be set with
 * setFilePath after loading. Once set, it survives parceling, because writeToParcel and the Parcel
 * constructor carry all three strings in the same order.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One index of a title (the table of contents, the main index, ...), read by Gson from an entry of
 * meta/indexlist.json. The file it names sits beside indexlist.json and holds the index's items in
 * the form Parser reads. The absolute path of that file is set when the list is loaded from disk.
 */
public class HierarchicalList implements Parcelable {
    @SerializedName("DisplayName")
    private String mDisplayName;
    @SerializedName("FileName")
    private String mFileName;

    /**
     * Because the field is transient, Gson neither reads nor writes it, so it stays null until
     * setFilePath is called.
     */
    private transient String mFilePath;

    HierarchicalList() {
    }

    protected HierarchicalList(Parcel in) {
        mDisplayName = in.readString();
        mFileName = in.readString();
        mFilePath = in.readString();
    }

    public static final Creator<HierarchicalList> CREATOR = new Creator<HierarchicalList>() {
        @Override
        public HierarchicalList createFromParcel(Parcel in) {
            return new HierarchicalList(in);
        }

        @Override
        public HierarchicalList[] newArray(int size) {
            return new HierarchicalList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, since a Parcel
        // holds values by position only.
        dest.writeString(mDisplayName);
        dest.writeString(mFileName);
        dest.writeString(mFilePath);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
