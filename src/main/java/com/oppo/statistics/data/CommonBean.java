/*
 * Holds one custom event for recording: a tag, an event ID, the event's parameters already
 * serialized as a JSON string, and whether it should be uploaded at once; it reports data type 9.
 */
package com.oppo.statistics.data;

import text.LogHelper;

public class CommonBean implements StatisticBean {
    private String logTag = "";
    private String eventID = "";
    private String logMap = "";
    /**
     * Stays false unless the four-argument constructor or the setter changes it; the
     * three-argument constructor leaves it false.
     */
    private boolean uploadNow = false;

    public CommonBean(String logTag, String eventID, String logMap) {
        this.logTag = logTag;
        this.eventID = eventID;
        this.logMap = logMap;
    }

    public CommonBean(String logTag, String eventID, String logMap, boolean uploadNow) {
        this.logTag = logTag;
        this.logMap = logMap;
        this.eventID = eventID;
        this.uploadNow = uploadNow;
    }


    public String getEventID() {
        return eventID;
    }

    public String getLogMap() {
        return logMap;
    }

    public String getLogTag() {
        return logTag;
    }

    public boolean getUploadNow() {
        return uploadNow;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setLogMap(String logMap) {
        this.logMap = logMap;
    }

    public void setLogTag(String tag) {
        logTag = tag;
    }

    public void setUploadNow(boolean uploadNow) {
        this.uploadNow = uploadNow;
    }

    @Override
    public String toString() {
        // Puts type, upload flag, tag, event ID and map on one line separated by commas, unlike
        // the newline-separated form of the start and debug beans.
        StringBuilder stringBuilder = LogHelper.newBuilder(" type is :");
        stringBuilder.append(getDataType()).append(",");
        stringBuilder.append(" uploadNow is :").append(getUploadNow()).append(",");
        stringBuilder.append(" tag is :").append(getLogTag()).append(",");
        stringBuilder.append(" eventID is :").append(getEventID()).append(",");
        stringBuilder.append(" map is :").append(getLogMap());
        return stringBuilder.toString();
    }

    /**
     * Type 9 sets custom events apart from app start (1) and debug (12) items.
     */
    @Override
    public int getDataType() {
        return 9;
    }
}
