/*
 * Turns a signed decimal-degree coordinate into EXIF GPS rational text, with the sign carried only
 * by the N/S or E/W reference letter.
 */
package com.coloros.cloud.agent.gallery.exif;

public class GpsUtils {
    /**
     * One buffer is shared by every call, which is why toGpsCoordinate is synchronized.
     */
    private static StringBuilder gpsBuilder = new StringBuilder(20);

    // Formats a coordinate as EXIF rationals "deg/1,min/1,sec*1000/1000,".
    public static synchronized String toGpsCoordinate(double coordinates) {
        coordinates = Math.abs(coordinates);
        int degree = (int) coordinates;
        double minutes = coordinates * 60.0d - degree * 60.0d;
        int minute = (int) minutes;
        // Seconds are kept in truncated thousandths; e.g. 12.5 gives degree 12, minutes 30.0,
        // second 0, so "12/1,30/1,0/1000,".
        int second = (int) ((minutes * 60.0d - minute * 60.0d) * 1000.0d);
        gpsBuilder.setLength(0);
        gpsBuilder.append(degree).append("/1,").append(minute).append("/1,").append(second).append("/1000,");
        return gpsBuilder.toString();
    }

    public static String latitudeRef(double latitude) {
        // Zero counts as north, just as zero longitude counts as east.
        return (latitude < 0.0d ? "S" : "N");
    }

    public static String longitudeRef(double longitude) {
        return (longitude < 0.0d ? "W" : "E");
    }
}
