package com.coloros.cloud.share.album.agent;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;

/**
 * The file info of a shared image, kept as JSON in the "file_info" column: orientation (0, 90,
 * 180, 270), width, height and where it was taken.
 */
public class OrientationHelper {
    public int orientation;
    public int width;
    public int height;
    public double latitude;
    public double longitude;

    public OrientationHelper() {
    }

    /** An unreadable or empty value gives an empty helper (orientation 0). */
    public static OrientationHelper parse(String json) {
        OrientationHelper helper = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                helper = CloudUtils.fromJson(json, OrientationHelper.class);
            } catch (Exception e) {
                helper = null;
            }
        }
        return helper != null ? helper : new OrientationHelper();
    }

    /** From a rotation in degrees; any value is brought into 0..359. */
    public static OrientationHelper from(int rotation) {
        OrientationHelper helper = new OrientationHelper();
        helper.setOrientation(rotation);
        return helper;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = ((orientation % 360) + 360) % 360;
    }
}
