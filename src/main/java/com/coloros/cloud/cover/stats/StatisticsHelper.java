/*
 * Builds analytics events and sends them through the StatisticsEntry library, and hands out one
 * shared multi-account statistics object. A caller creates an EventBuilder with a Context and
 * chains setters that fill the event's log tag, event id and string parameters. It then calls
 * report, which adds the enter id fallback and the app version before sending. getInstance and
 * getMultiAccountStatistics return the same lazily created object from apiCache.
 */
package com.coloros.cloud.cover.stats;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.cover.stats.nearme.NearMeMultiAccountStatistics;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.statistics.StatisticsEntry;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";

    /**
     * Holds a single NearMeMultiAccountStatistics under the "MultiAccountApi" key, reused after the first
     * call. Access is not synchronized.
     */
    private static final Map<String, Object> apiCache = new HashMap<>();

    /**
     * Created on the first call and returned from the cache after that.
     */
    public static NearMeMultiAccountStatistics getMultiAccountStatistics() {
        Object cached = apiCache.get("MultiAccountApi");
        if (cached != null) {
            return (NearMeMultiAccountStatistics) cached;
        }

        NearMeMultiAccountStatistics api = new NearMeMultiAccountStatistics();
        apiCache.put("MultiAccountApi", api);
        return api;
    }

    /**
     * The multi-account statistics API; same object as getMultiAccountStatistics().
     */
    public static NearMeMultiAccountStatistics getInstance() {
        return getMultiAccountStatistics();
    }

    /**
     * Holds one event: params becomes the event map, while logTag and eventId select the event.
     */
    private static class EventData {
        public Map<String, String> params = new HashMap<>();
        public String logTag;
        public String eventId;
    }

    public static class EventBuilder {
        private final Context context;
        /**
         * Public, so callers can read params or add to them directly before report.
         */
        public final EventData data;

        public EventBuilder(Context context) {
            this.context = context;
            data = new EventData();
        }

        /**
         * Each setter writes one named entry into params and returns this for chaining; setting
         * the same entry twice keeps the last value.
         */
        public EventBuilder setPageId(String pageId) {
            data.params.put("page_id", pageId);
            return this;
        }

        public EventBuilder setLogTag(String logTag) {
            data.logTag = logTag;
            return this;
        }

        public EventBuilder setEventId(String eventId) {
            data.eventId = eventId;
            return this;
        }

        public EventBuilder setResourceId(String resourceId) {
            data.params.put("resource_id", resourceId);
            return this;
        }

        public EventBuilder setExposureType(String type) {
            data.params.put("exposure_type", type);
            return this;
        }

        public EventBuilder setTime(long time) {
            data.params.put("time", String.valueOf(time));
            return this;
        }

        public EventBuilder setEnterId(String enterId) {
            data.params.put("enter_id", enterId);
            return this;
        }

        /**
         * Sends nothing when the builder was created with a null Context.
         */
        public void report() {
            Context ctx = context;
            EventData event = data;
            String logTag = event.logTag;
            String eventId = event.eventId;
            Map<String, String> params = event.params;

            if (ctx == null) {
                return;
            }
            // fall back to the globally recorded enter id
            if (TextUtils.isEmpty(params.get("enter_id"))) {
                params.put("enter_id", RuntimeEnvironment.getRawEnterId());
            }

            // Overwrites any cloud_version already in params. Because report changes the builder's
            // own map, a second report call sends the same, already filled map.
            params.put("cloud_version", CloudUtils3.getAppVersionName(ctx));
            if (LogUtil2.loggable) {
                LogUtil2.debug(TAG, " NearMeStatistics.onCommon-log_tag: " + logTag + " event_id: " + eventId + " eventMap: " + params);
            }

            // Passes the application context rather than the caller's context.
            StatisticsEntry.reportEvent(ctx.getApplicationContext(), logTag, eventId, params);
        }
    }
}
