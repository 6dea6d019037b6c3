/*
 * Holds two event-recording methods, one taking an extra long value.
 */
package com.coloros.cloud.util;

public class ReportStub {
    public  void record(String eventId) {
        throw null;
    }

    public  void recordWithValue(String eventId, long value) {
        throw null;
    }
}
