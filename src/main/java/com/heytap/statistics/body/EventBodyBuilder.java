/*
 * Turns one event's fields into a JSONObject in one of two shapes: a flat one with a type and a
 * timestamp string, or one whose extra key-value pairs sit in a nested object. Both methods log
 * the error and return null when a JSONException is thrown, so callers must handle a null body.
 */
package com.heytap.statistics.body;

import android.content.Context;

import com.heytap.statistics.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the stored body of a single base event. Both forms carry "eventTag" (the category) and
 * "eventID" (the name), which EventAgent reads back.
 */
public final class EventBodyBuilder {
    private EventBodyBuilder() {
    }

    /**
     * The timestamp string and the eventTime number are both stored as given; no clock is read
     * here.
     */
    public static JSONObject buildCommonEvent(Context context, int appId, String eventId, String eventTag,
            int type, String timestamp, long eventTime) {
        try {
            JSONObject event = new JSONObject();
            event.put("appId", appId);
            event.put("eventID", eventId);
            event.put("eventTag", eventTag);
            event.put("type", type);
            event.put("timestamp", timestamp);
            event.put("eventTime", eventTime);
            return event;
        } catch (JSONException e) {
            Logger.logException("EventBodyBuilder", e);
            return null;
        }
    }

    /**
     * The key-value entries go under "ekv"; null keys are skipped.
     */
    public static JSONObject buildEkvEvent(Context context, int appId, String eventId, String eventTag,
            Map<String, String> entries, long eventTime) {
        try {
            JSONObject event = new JSONObject();
            event.put("appId", appId);
            event.put("eventID", eventId);
            event.put("eventTag", eventTag);
            event.put("eventTime", eventTime);
            JSONObject ekv = new JSONObject();
            if (entries != null) {
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    // JSONObject.put throws on a null name, so skipping null keys keeps one bad
                    // entry from failing the whole event. A null value makes put remove the key,
                    // so such entries are left out as well.
                    if (entry.getKey() != null) {
                        ekv.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            event.put("ekv", ekv);
            return event;
        } catch (JSONException e) {
            Logger.logException("EventBodyBuilder", e);
            return null;
        }
    }
}
