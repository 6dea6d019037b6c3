/*
 * Carries one page visit record, built either directly from a type, JSON body and time, or from a
 * database row. readFromCursor parses the stored body text into a JSONObject and only then sets
 * the fields, so a row whose body does not parse leaves the bean unchanged. When the upload-time
 * switch is on, getRequestTimeBody stamps the current time onto that same body object before
 * returning it.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

import text.LogHelper;
import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PageVisitBean extends DatabaseBean {
    private String type;
    private JSONObject body;
    private long visitTime;

    public PageVisitBean() {
        this.type = "";
        this.body = null;
        this.visitTime = 0;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        String pageType = cursor.getString(cursor.getColumnIndex("page_visit_type"));
        String visitBody = cursor.getString(cursor.getColumnIndex("page_visit_body"));
        long eventTime = cursor.getLong(cursor.getColumnIndex("page_visit_event_time"));
        JSONObject visitBodyJSON = null;
        try {
            visitBodyJSON = new JSONObject(visitBody);
        } catch (Exception e) {
            Logger.logException("PageVisitBean", e);
            // Returning here also skips setId, so the id keeps its earlier value, which is 0 for a
            // freshly built bean.
            return;
        }
        this.type = pageType;
        this.body = visitBodyJSON;
        this.visitTime = eventTime;
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    public JSONObject getBody() {
        return this.body;
    }

    public long getVisitTime() {
        return this.visitTime;
    }

    public JSONObject getRequestTimeBody() {
        try {
            if (SwitchConfig.uploadTimeEnabled) {
                // This writes into the stored body itself, so repeated calls overwrite the same
                // key with the latest time.
                this.body.put("request_upload_time", System.currentTimeMillis());
            }
        } catch (JSONException jSONException) {
            Logger.error("PageVisitBean", LogHelper.builder("getRequestTimeBody error : ").append(jSONException.getMessage()).toString());
        }
        return this.body;
    }

    public String getPageType() {
        return this.type;
    }

    public PageVisitBean(String pageType, JSONObject json, long time) {
        this.type = pageType;
        this.body = json;
        this.visitTime = time;
    }

    @Override // com.heytap.statistics.bean.DatabaseBean
    public int getDataType() {
        return 3;
    }
}
