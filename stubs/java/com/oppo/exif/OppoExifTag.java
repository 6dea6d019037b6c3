/*
 * Stand-in for the device maker's EXIF library (com.oppo.exif), which is not published. One EXIF
 * tag: its id (one of the OppoExifInterface.TAG_ constants) and its value.
 */
package com.oppo.exif;

public class OppoExifTag {
    private final int tagId;
    private final Object value;

    OppoExifTag(int tagId, Object value) {
        this.tagId = tagId;
        this.value = value;
    }

    public int getTagId() {
        return tagId;
    }

    public String getValueAsString() {
        return value == null ? null : String.valueOf(value);
    }
}
