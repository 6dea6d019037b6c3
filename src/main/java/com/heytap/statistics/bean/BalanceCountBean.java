package com.heytap.statistics.bean;

import android.database.Cursor;

import com.heytap.statistics.config.SwitchConfig;
import text.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload Data class.
 */
public class BalanceCountBean extends DatabaseBean {

    /**
     *  Start time, end time.
     */
    private long startTime;
    private long endTime;

    /**
     *  Sent data, number of successes, number of failures.
     */
    private long postCount;
    private long successCount;
    private long failCount;

    /**
     * Sent channels.
     */
    private String channel;

    @Override
    public void readFromCursor(Cursor cursor) {
        // A null or closed cursor leaves the bean unchanged.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        long postCount = cursor.getLong(cursor.getColumnIndex("post_count"));
        long successCount = cursor.getLong(cursor.getColumnIndex("success_count"));
        long failCount = cursor.getLong(cursor.getColumnIndex("fail_count"));
        // The id column is read along with the counts, so one row restores the whole bean.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String channel = cursor.getString(cursor.getColumnIndex("channel"));
        setId(id);
        this.startTime = startTime;
        this.endTime = endTime;
        setPostCount(postCount);
        setSuccessCount(successCount);
        setFailCount(failCount);
        this.channel = channel;

    }

    /**
     * Set the number of failures.
     *
     * @param failCount The failure count.
     */
    public void setFailCount(long failCount) {
        this.failCount = failCount;
    }

    /**
     * Set the amount of sent data.
     *
     * @param postCount The posting count.
     */
    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    /**
     * Set the number of successes.
     *
     * @param successCount The success count.
     */
    public void setSuccessCount(long successCount) {
        this.successCount = successCount;
    }

    /**
     * Converts the counts to a JSON object.
     *
     * @return JSONObject.
     */
    public JSONObject toJson() {
        // Keys match the column names read in readFromCursor. A null channel removes its key,
        // since org.json drops mappings put with null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_time", startTime);
            jsonObject.put("end_time", endTime);
            jsonObject.put("post_count", postCount);
            jsonObject.put("success_count", successCount);
            jsonObject.put("fail_count", failCount);
            jsonObject.put("channel", channel);
            // The timestamp is taken at each conversion, so two calls give different values.
            if (SwitchConfig.uploadTimeEnabled) {
                jsonObject.put("request_upload_time", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            // On error, whatever keys were already put are returned.
            LogHelper.logError("convertToJsonObject error ", e, "BalanceCountBean");
        }
        return jsonObject;
    }

    /**
     * Get channel.
     *
     * @return channel.
     */
    public String getChannel() {
        return channel;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Gets the number of failures.
     *
     * @return the failCount.
     */
    public long getFailCount() {
        return failCount;
    }

    /**
     * Gets the amount of data sent.
     *
     * @return The postCount.
     */
    public long getPostCount() {
        return postCount;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Gets the number of successes.
     *
     * @return The successCount.
     */
    public long getSuccessCount() {
        return successCount;
    }

    /**
     * This constructor is for rows filled by readFromCursor.
     */
    public BalanceCountBean() {
    }

    /**
     * Counts start at 0 and are filled later through the setters.
     */
    public BalanceCountBean(long startTime, long endTime, String channel) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.channel = channel;
    }

    @Override
    public int getDataType() {
        // 1000 marks the upload count records.
        return 1000;
    }
}
