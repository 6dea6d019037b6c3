/*
 * Holds a gallery file's orientation and MIME type as a small mutable pair, set in the constructor
 * and changeable through the setters.
 */
package com.coloros.cloud.sdk.stream;

/**
 * 图库文件扩展项
 */
public class ExtraInfoGallery {

    private int mOrientation;

    private String mMimeType;

    public ExtraInfoGallery(int orientation, String mimeType) {
        mOrientation = orientation;
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
