/*
 * Produces the JSON text of one reported event, stamps it with the current time, and copies a raw
 * Map's entries into a nested object as strings. A JSONException here is only logged, and whatever
 * was already put is still returned as text.
 */
package com.heytap.statistics.data;

import android.content.Context;

import com.heytap.statistics.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a reported event (StatisticsEntry.reportEvent): tag, id, the
 * reporting app id, the time and the entries under "map".
 */
public final class EventBodyBuilder {
    private EventBodyBuilder() {
    }

    public static String build(Context context, int appId, String eventTag, String eventId, Map eventContent) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("logTag", eventTag);
            json.put("eventID", eventId);
            json.put("eventTime", System.currentTimeMillis());
            JSONObject map = new JSONObject();
            if (eventContent != null) {
                for (Object o : eventContent.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if (entry.getKey() != null) {
                        // Keys and values go through String.valueOf, so any key type is accepted.
                        // A null value is stored as "" instead of dropping the key, so {"k": null}
                        // becomes {"k":""}.
                        map.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                    }
                }
            }
            json.put("map", map);
        } catch (JSONException e) {
            Logger.logException("EventBodyBuilder", e);
        }
        return json.toString();
    }
}
