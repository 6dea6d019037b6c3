/*
 * Holds one common-data row whose body is kept as a string. Its type is never empty once set
 * through setType, and its data type is 11 or 10 depending on priority.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils3;

/**
 * The common data data class.
 */
public class CommonInfoBean extends DatabaseBean {

    private String body;

    private String type;

    private String eventTag;

    private String eventId;

    private boolean highPriority = false;

    public CommonInfoBean(String eventTag, String eventId) {
        this.eventTag = eventTag;
        this.eventId = eventId;
    }

    public CommonInfoBean() {
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // A null or closed cursor leaves the bean unchanged.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        String body = cursor.getString(cursor.getColumnIndex("common_body"));
        // Bodies that are not plain JSON are stored encoded
        if (!CloudUtils3.isValidJson(body)) {
            body = CloudUtils3.decodeBase64Safe(body);
        }
        this.setBody(body);
        this.setType(cursor.getString(cursor.getColumnIndex("common_type")));
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setPriority(cursor.getInt(cursor.getColumnIndex("app_id")));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setType(String type) {
        // Null or empty input becomes "common", so getType never returns an empty value after this
        // setter runs.
        if (TextUtils.isEmpty(type)) {
            this.type = "common";
        } else {
            this.type = type;
        }
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    @Override
    public int getDataType() {
        // High priority gives 11 and ordinary priority gives 10; the flag is not restored from the
        // cursor, so beans read back always report 10.
        return highPriority ? 11 : 10;
    }

    @Override
    public String getCategory() {
        return eventId;
    }

    @Override
    public String getLabel() {
        return eventTag;
    }

    /**
     * Get public data.
     *
     * @return The body.
     */
    public String getBody() {
        return body;
    }

    /**
     * Get common data categories.
     *
     * @return The type.
     */
    public String getType() {
        return type;
    }

}
