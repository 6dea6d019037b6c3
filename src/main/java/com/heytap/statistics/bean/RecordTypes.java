package com.heytap.statistics.bean;

/**
 * Upload types handled by UploadThread: 1 app start, 2 user action, 3 page visit, 4 app log,
 * 5 exception, 7 special app start, 8 download action, 9/17 base events (17 real-time),
 * 10/11 common info (11 real-time), 1000 balance count.
 */
public final class RecordTypes {
    public static final Integer[] allTypes = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 17, 1000};
    public static final Integer[] realTimeTypes = {11, 17};

    private RecordTypes() {
    }
}
