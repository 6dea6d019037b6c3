package com.heytap.statistics.bean;

import android.database.Cursor;

import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Save the app log data data class.
 */
public class AppLogBean extends DatabaseBean {

    /**
     *  Extra log data type.
     */
    private String logType = "";

    /**
     *  Extra log data.
     */
    private JSONObject body = null;

    /**
     *  Extra data log timestamp.
     */
    private long eventTime = 0;

    @Override
    public void readFromCursor(Cursor cursor) {
        // A null cursor leaves every field at its default.
        if (cursor == null) {
            return;
        }
        String logType = cursor.getString(cursor
                .getColumnIndex("app_log_type"));
        String body = cursor.getString(cursor
                .getColumnIndex("app_log_body"));
        long eventTime = cursor.getLong(cursor
                .getColumnIndex("app_log_event_time"));
        // An unparsable body returns before any field is set, including the id, so the bean keeps
        // its defaults.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
        } catch (Exception e) {
            Logger.logException("AppLogBean", e);
            return;
        }
        this.body = jsonObject;
        this.logType = logType;
        this.eventTime = eventTime;
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /**
     * Get extra log data.
     *
     * @return The body.
     */
    public JSONObject getBody() {
        return body;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    /**
     * Gets the log data attached with upload timestamp.
     *
     * @return The body attached with the {@code request_upload_time} string.
     */
    public JSONObject getBodyWithRequestTime() {
        // This adds the key to the stored body object itself, so it stays there afterwards. Each
        // call replaces the previous timestamp.
        try {
            if (SwitchConfig.uploadTimeEnabled) {
                body.put("request_upload_time", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            Logger.error("AppLogBean", "getRequestTimeBody error : " + e.getMessage());
        }
        return body;
    }

    /**
     * Gets the log data type.
     *
     * @return The log type.
     */
    public String getLogType() {
        return logType;
    }

    @Override
    public int getDataType() {
        // 4 marks app log records.
        return 4;
    }
}
