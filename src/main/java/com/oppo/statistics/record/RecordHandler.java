/*
 * Only CommonBean records are reported: their JSON map text is flattened by toMap into a string
 * map before the report, and any other kind of record is logged at debug level and dropped.
 */
package com.oppo.statistics.record;

import android.content.Context;

import com.heytap.statistics.StatisticsEntry;
import com.heytap.statistics.util.Logger;
import com.oppo.statistics.data.CommonBean;
import com.oppo.statistics.data.StatisticBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands records of the older statistics API to the statistics SDK: a common event is reported
 * through StatisticsEntry (stored, then uploaded by its strategy); uploadNow asks for the pending
 * upload at once.
 */
public final class RecordHandler {
    private static final String TAG = "RecordHandler";

    private RecordHandler() {
    }

    public static void addTask(Context context, StatisticBean bean) {
        // A null context or bean is dropped without any error reaching the caller.
        if (context == null || bean == null) {
            return;
        }
        if (bean instanceof CommonBean) {
            CommonBean common = (CommonBean) bean;
            // The event is still reported when its map text is empty or malformed, in which case
            // toMap gives an empty map.
            StatisticsEntry.reportEvent(context, common.getLogTag(), common.getEventID(), toMap(common.getLogMap()));
            if (common.getUploadNow()) {
                StatisticsEntry.uploadPending(context);
            }
        } else {
            Logger.debug(TAG, "record type %s not handled", bean.getDataType());
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, nested objects and arrays into their text, so every
                // value fits the string map.
                map.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            // The JSONObject constructor parses the whole text before any key is copied, so
            // malformed text gives an empty map and no exception.
            Logger.logException(TAG, e);
        }
        return map;
    }
}
