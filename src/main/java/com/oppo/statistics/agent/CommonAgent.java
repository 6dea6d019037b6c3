/*
 * Turns a custom event's string map into a JSON string, wraps it with its tag and event ID in a
 * CommonBean and queues it through RecordHandler.addTask, optionally flagged for immediate upload;
 * a null or empty map becomes an empty JSON object.
 */
package com.oppo.statistics.agent;

import android.content.Context;

import com.oppo.statistics.data.CommonBean;
import com.oppo.statistics.record.RecordHandler;
import com.oppo.statistics.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义事件出口
 */
public class CommonAgent {

    public static JSONObject getCommonObject(Map<String, String> jsonMap) {
        if (jsonMap == null || jsonMap.isEmpty()) {
            return new JSONObject();
        }
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the error is logged under NearMeStatistics and the loop ends, so the
        // returned object keeps only the entries added before the failure.
        try {
            for (String key : jsonMap.keySet()) {
                jsonObject.put(key, jsonMap.get(key));
            }
        } catch (Exception ex) {
            LogUtil.e("NearMeStatistics", ex);
        }
        return jsonObject;
    }

    public static void recordCommon(Context context, String tag, String eventID, Map<String, String> map) {
        RecordHandler.addTask(context, new CommonBean(tag, eventID, getCommonObject(map).toString()));
    }

    public static void recordCommon(Context context, String tag, String eventID, Map<String, String> map, boolean uploadNow) {
        RecordHandler.addTask(context, new CommonBean(tag, eventID, getCommonObject(map).toString(), uploadNow));
    }
}
