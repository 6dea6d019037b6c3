package com.oppo.statistics;

import android.content.Context;

import com.oppo.statistics.agent.CommonAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the older statistics API. An event is a common record under the tag "event" whose
 * map holds the label.
 */
public final class NearMeStatistics {
    private static final String EVENT_TAG = "event";

    private NearMeStatistics() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> map = new HashMap<>();
        map.put("label", label == null ? "" : label);
        CommonAgent.recordCommon(context, EVENT_TAG, eventId, map);
    }

    public static void onCommon(Context context, String tag, String eventId, Map<String, String> map,
            boolean uploadNow) {
        CommonAgent.recordCommon(context, tag, eventId, map, uploadNow);
    }
}
