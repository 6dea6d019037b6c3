package com.heytap.statistics.bean;

import android.database.Cursor;

/**
 * The Exception data class.
 */
public class ExceptionBean extends DatabaseBean {

    /**
     * The exception event timestamp.
     */
    private long eventTime = 0;

    /**
     * Exception stack trace.
     */
    private String body = "";

    /**
     * Frequency of exceptions occurring.
     */
    private int count = 1;

    /**
     * App version number.
     */
    private String appVersion = "";

    /**
     * Defaults describe one occurrence with empty body and version.
     */
    public ExceptionBean() {
    }

    /**
     * Set exception body.
     *
     * @param body The stack trace text.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Set abnormal frequency.
     *
     * @param count The occurrence count.
     */
    public void setCount(int count) {
        // count defaults to 1, and ExceptionReportTask also sets 1 for each crash.
        this.count = count;
    }

    /**
     * Set the timestamp.
     *
     * @param createTime The event time.
     */
    public void setEventTime(long createTime) {
        this.eventTime = createTime;
    }

    /**
     * Set the app version name.
     *
     * @param appVersion The app version.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Get the app version.
     *
     * @return App version.
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Get the abnormal frequency.
     *
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     *  Timestamp.
     */
    public long getEventTime() {
        return this.eventTime;
    }

    /**
     * Exception body.
     *
     * @return The body.
     */
    public String getBody() {
        return body;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // There is no null check: the cursor must be non-null and positioned on a row.
        String body = cursor.getString(cursor
                .getColumnIndex("exception_body"));
        int count = cursor.getInt(cursor
                .getColumnIndex("exception_count"));
        long eventTime = cursor
                .getLong(cursor.getColumnIndex("exception_event_time"));
        String appVersion = cursor.getString(cursor
                .getColumnIndex("exception_app_version"));

        // Values go through the setters, so any future setter logic also applies to stored rows.
        setEventTime(eventTime);
        setCount(count);
        setBody(body);
        setAppVersion(appVersion);
        setId(cursor.getLong(cursor.getColumnIndex("_id")));

    }

    @Override
    public int getDataType() {
        // 5 marks exception records, the same type ExceptionReportTask checks before storing.
        return 5;
    }
}
