/*
 * Parcelable record returned by the service's getSafeFile: two int flags, a file length and four
 * strings. writeToParcel and readFromParcel share one field order, which differs from the
 * declaration order, and the Parcel constructor simply calls readFromParcel.
 */
package com.coloros.encryption;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {

    public static final Parcelable.Creator<ImageInfo> CREATOR = new ImageInfoCreator();
    private int match;
    private int delete;
    private long fileLength;
    private String path;
    private String md5;
    private String gid;
    private String source;

    public ImageInfo() {

    }

    public int describeContents() {
        return 0;
    }

    public boolean isMatch() {
        // True only for exactly 1; 0 and values such as 2 give false.
        return match == 1;
    }

    public boolean isDelete() {
        return delete == 1;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public String getGid() {
        return gid;
    }

    public String getSource() {
        return source;
    }

    public String toString() {
        return "match=" + match + ", delete=" + delete + ", path=" + path + ", md5=" + md5 + ", mSource=" + source + ", gid="
                + gid + ", file length=" + fileLength;
    }

    /**
     * The order is match, delete, path, md5, gid, fileLength, source; readFromParcel must read the
     * same sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(match);
        dest.writeInt(delete);
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeString(gid);
        dest.writeLong(fileLength);
        dest.writeString(source);
    }

    public ImageInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        match = source.readInt();
        delete = source.readInt();
        path = source.readString();
        md5 = source.readString();
        gid = source.readString();
        fileLength = source.readLong();
        // The parameter named source hides the field, so this is needed to store the string in the
        // field.
        this.source = source.readString();
    }

}
