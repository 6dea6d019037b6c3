/*
 * Holds one download-action row as twenty typed fields plus its id. The fields are filled only by
 * readFromCursor and read through getters. There are no setters, so a bean made with the default
 * constructor holds zeros and nulls until a cursor fills it, and its data type is always 8.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

public class DownloadActionBean extends DatabaseBean {

    private String network;

    private int appVersion;

    /**
     * Stored as an int, unlike the String eventId of BaseEventBean.
     */
    private int eventId;

    private long eventTime;

    private int downType;

    private long downSize;

    private int preDownStatus;

    private String downSeqId;

    private int downStatus;

    private long duration;

    private String fileName;

    /**
     * Kept as the raw int column value, with no conversion to boolean.
     */
    private int isStart;

    private int vipOpen;

    private String sourceName;

    private int sourceVersion;

    private String fileUrl;

    private long fileSize;

    private String fileType;

    private long downTime;

    private int reason;

    @Override
    public int getDataType() {
        // Fixed code 8 for every download-action bean, with no priority variant.
        return 8;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getDownSeqId() {
        return downSeqId;
    }

    public long getDownSize() {
        return downSize;
    }

    public int getPreDownStatus() {
        return preDownStatus;
    }

    public long getDownTime() {
        return downTime;
    }

    public int getDownType() {
        return downType;
    }

    public long getDuration() {
        return duration;
    }

    public int getEventId() {
        return eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getIsStart() {
        return isStart;
    }

    public String getNetwork() {
        return network;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public int getReason() {
        return reason;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceVersion() {
        return sourceVersion;
    }

    public int getVipOpen() {
        return vipOpen;
    }

    /**
     * There is no null or closed check here, so the cursor must be non-null and positioned on a
     * row before the reads below.
     */
    @Override
    public void readFromCursor(Cursor cursor) {

        // Each column is looked up by name, so the column order in the query does not matter;
        // getColumnIndex gives -1 for a name the cursor lacks.
        network = cursor.getString(cursor.getColumnIndex("download_action_network"));

        appVersion = cursor.getInt(cursor.getColumnIndex("download_action_appversion"));

        eventId = cursor.getInt(cursor.getColumnIndex("download_action_eventid"));

        // Time, size and duration columns are read as long, while status, type and version columns
        // are read as int; changing a column's storage type needs the matching field and getter
        // type here.
        eventTime = cursor.getLong(cursor.getColumnIndex("download_action_eventtime"));

        downSeqId = cursor.getString(cursor.getColumnIndex("download_action_downseqid"));

        preDownStatus = cursor.getInt(cursor.getColumnIndex("download_action_predownstatus"));

        downStatus = cursor.getInt(cursor.getColumnIndex("download_action_downstatus"));

        downType = cursor.getInt(cursor.getColumnIndex("download_action_downtype"));

        vipOpen = cursor.getInt(cursor.getColumnIndex("download_action_vipopen"));

        sourceName = cursor.getString(cursor.getColumnIndex("download_action_sourcename"));

        sourceVersion = cursor.getInt(cursor.getColumnIndex("download_action_sourceversion"));

        fileUrl = cursor.getString(cursor.getColumnIndex("download_action_fileurl"));

        fileSize = cursor.getLong(cursor.getColumnIndex("download_action_filesize"));

        fileType = cursor.getString(cursor.getColumnIndex("download_action_filetype"));

        downTime = cursor.getLong(cursor.getColumnIndex("download_action_downtime"));

        downSize = cursor.getLong(cursor.getColumnIndex("download_action_downsize"));

        duration = cursor.getLong(cursor.getColumnIndex("download_action_duration"));

        reason = cursor.getInt(cursor.getColumnIndex("download_action_reason"));

        isStart = cursor.getInt(cursor.getColumnIndex("download_action_isstart"));

        fileName = cursor.getString(cursor.getColumnIndex("download_action_filename"));

        // The row id is stored through the parent's setId rather than in a field of this class.
        setId(cursor.getLong(cursor.getColumnIndex
                ("_id")));

    }
}
