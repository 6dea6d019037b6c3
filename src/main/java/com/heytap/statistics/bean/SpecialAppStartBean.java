/*
 * Loads one special app start row: readFromCursor reads the app id, SSO id, start time and reg id
 * columns, keeps the strings in fields and the row's _id as the bean id.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

public class SpecialAppStartBean extends DatabaseBean {
    private String regId = "";
    private String ssoId = "0";
    private String startTime = "0";

    @Override // com.heytap.statistics.bean.DatabaseBean
    public void readFromCursor(Cursor cursor) {
        int appId = cursor.getInt(cursor.getColumnIndex("special_app_start_appId"));
        String ssoId = cursor.getString(cursor.getColumnIndex("special_app_start_ssoid"));
        String startTime = cursor.getString(cursor.getColumnIndex("special_app_start_time"));
        String regId = cursor.getString(cursor.getColumnIndex("special_app_start_regid"));
        this.ssoId = ssoId;
        this.startTime = startTime;
        // The app id is stored as the inherited priority rather than in a field of its own, so
        // callers read it back through getPriority.
        setPriority(appId);
        this.regId = regId;
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    public String getRegId() {
        return this.regId;
    }

    public String getSsoId() {
        return this.ssoId;
    }

    public String getStartTime() {
        return this.startTime;
    }

    @Override // com.heytap.statistics.bean.DatabaseBean
    public int getDataType() {
        return 7;
    }
}
