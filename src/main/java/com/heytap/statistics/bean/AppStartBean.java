package com.heytap.statistics.bean;

import android.database.Cursor;

/**
 * The app launching data class.
 */
public class AppStartBean extends DatabaseBean {

    /**
     *  The account id.
     */
    private String ssoid = "0";

    /**
     * App starting timestamp.
     */
    private String startTime = "0";

    /**
     * Push id.
     */
    private String regId = "";

    /**
     * The no-argument form is for rows filled by readFromCursor.
     */
    public AppStartBean() {
    }

    /**
     * Set push id.
     *
     * @param regId The register id.
     */
    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * Gets the register id.
     *
     * @return The register id.
     */
    public String getRegId() {
        return regId;
    }

    /**
     * Gets the account id.
     *
     * @return The account id.
     */
    public String getSsoid() {
        return ssoid;
    }

    /**
     * Gets the starting time timestamp.
     *
     * @return the starting time timestamp.
     */
    public String getStartTime() {
        return startTime;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // There is no null check: the cursor must be non-null and positioned on a row.
        String ssoid = cursor.getString(cursor
                .getColumnIndex("app_start_ssoid"));
        String startTime = cursor.getString(cursor
                .getColumnIndex("app_start_time"));
        String regid = cursor.getString(cursor
                .getColumnIndex("app_start_regid"));
        this.ssoid = ssoid;
        this.startTime = startTime;
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // regId goes through its setter, while ssoid and startTime are assigned directly.
        setRegId(regid);
    }

    /**
     * The AppStartBean constructors.
     *
     * @param ssoid The account ssoid.
     * @param startTime The app starting time.
     */
    public AppStartBean(String ssoid, String startTime) {
        // regId stays "" unless setRegId is called.
        this.ssoid = ssoid;
        this.startTime = startTime;
    }

    @Override
    public int getDataType() {
        // 1 marks app start records.
        return 1;
    }
}
