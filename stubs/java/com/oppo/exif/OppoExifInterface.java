/*
 * Stand-in for the device maker's EXIF library (com.oppo.exif), which is not published. It reads
 * and rewrites the EXIF tags the app uses (user comment, orientation, date, GPS) through the
 * androidx ExifInterface.
 */
package com.oppo.exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OppoExifInterface {
    public static final int TAG_USER_COMMENT = 1;
    public static final int TAG_ORIENTATION = 2;
    public static final int TAG_DATE_TIME = 3;

    private final Map<Integer, OppoExifTag> tags = new HashMap<>();
    private Long gpsTime;
    private double[] latLong;

    private static String name(int tagId) {
        switch (tagId) {
            case TAG_USER_COMMENT:
                return ExifInterface.TAG_USER_COMMENT;
            case TAG_ORIENTATION:
                return ExifInterface.TAG_ORIENTATION;
            case TAG_DATE_TIME:
                return ExifInterface.TAG_DATETIME;
            default:
                throw new IllegalArgumentException("unknown tag " + tagId);
        }
    }

    public void readExif(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        tags.clear();
        for (int id = TAG_USER_COMMENT; id <= TAG_DATE_TIME; id++) {
            String value = exif.getAttribute(name(id));
            if (value != null) {
                tags.put(id, new OppoExifTag(id, value));
            }
        }
    }

    public OppoExifTag getTag(int tagId) {
        return tags.get(tagId);
    }

    public OppoExifTag buildTag(int tagId, Object value) {
        name(tagId);
        return new OppoExifTag(tagId, value);
    }

    public void setTag(OppoExifTag tag) {
        tags.put(tag.getTagId(), tag);
    }

    /** Orientation values are degrees (0, 90, 180, 270), as the app passes them. */
    private static String orientationValue(String degrees) {
        switch (Integer.parseInt(degrees)) {
            case 90:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            case 180:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
            case 270:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
            default:
                return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
        }
    }

    public void addDateTimeStampTag(int tagId, long timeMillis, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        setTag(buildTag(tagId, format.format(new Date(timeMillis))));
    }

    public void addGpsDateTimeStampTag(long timeMillis) {
        gpsTime = timeMillis;
    }

    public void addGpsTags(double latitude, double longitude) {
        latLong = new double[] {latitude, longitude};
    }

    /** Writes the tags set on this object into the file at path. */
    public void forceRewriteExif(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        for (OppoExifTag tag : tags.values()) {
            String value = tag.getValueAsString();
            if (tag.getTagId() == TAG_ORIENTATION && value != null) {
                value = orientationValue(value);
            }
            exif.setAttribute(name(tag.getTagId()), value);
        }
        if (gpsTime != null) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("UTC"));
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, date.format(new Date(gpsTime)));
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, time.format(new Date(gpsTime)));
        }
        if (latLong != null) {
            exif.setLatLong(latLong[0], latLong[1]);
        }
        exif.saveAttributes();
    }
}
