/*
 * Holds one stored event row: a type string, a JSON body and its creation time. Its tag and id
 * serve as label and category, and its priority flag picks the data type. Beans are built in
 * memory for saving, or filled from a cursor when read back.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base event data class.
 */
public class BaseEventBean extends DatabaseBean {

    /**
     *  Extra data type.
     */
    private String type = "";

    /**
     *  Extra data.
     */
    private JSONObject body = null;

    /**
     * Extra data creating timestamp.
     */
    private long eventTime = 0;

    private String eventTag;

    private String eventId;

    /**
     * This flag is not read from the cursor, so a bean filled by readFromCursor reports data type
     * 9 and returns null for category and label.
     */
    private boolean highPriority = false;

    public BaseEventBean() {
    }

    public BaseEventBean(String type, JSONObject body, long createTime, String eventTag,
            String eventId) {
        this.type = type;
        this.body = body;
        this.eventTime = createTime;
        this.eventTag = eventTag;
        this.eventId = eventId;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    @Override
    public int getDataType() {
        // Type 17 marks a high-priority event, and 9 marks an ordinary one.
        return highPriority ? 17 : 9;
    }

    @Override
    public String getCategory() {
        return eventId;
    }

    @Override
    public String getLabel() {
        return eventTag;
    }

    public JSONObject getBody() {
        return body;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    /**
     * Gets the event data attached with upload timestamp.
     *
     * @return the body attached with the request timestamp.
     */
    public JSONObject getBodyWithRequestTime() {
        // Writes the current time into the held body object itself, so each call overwrites the
        // previous request_upload_time; if the body is null, null is returned.
        try {
            if (SwitchConfig.uploadTimeEnabled && body != null) {
                body.put("request_upload_time", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            Logger.error("BaseEventBean", "getRequestTimeBody error : " + e.getMessage());
        }
        return body;
    }

    /**
     *  Get the event data type.
     */
    public String getType() {
        return this.type;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        String type = cursor.getString(cursor
                .getColumnIndex("base_event_type"));
        String body = cursor.getString(
                cursor.getColumnIndex("base_event_body"));
        long eventTime = cursor
                .getLong(cursor.getColumnIndex("base_event_event_time"));
        JSONObject jsonObject = null;
        // A body that fails to parse is logged and left null, while the rest of the row is still
        // loaded.
        try {
            jsonObject = new JSONObject(body);
        } catch (Exception e) {
            Logger.logException("BaseEventBean", e);
        }

        this.type = type;
        this.body = jsonObject;
        this.eventTime = eventTime;
        // The priority slot holds the row's app_id column.
        setPriority(cursor.getInt(cursor.getColumnIndex("app_id")));
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }
}
