package com.heytap.statistics.agent;

import android.content.Context;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.BaseEventBean;
import com.heytap.statistics.body.EventBodyBuilder;
import com.heytap.statistics.event.CommonEventData;
import com.heytap.statistics.event.ExtraEvent;
import com.heytap.statistics.event.SimpleEvent;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.task.RecordThread;
import com.heytap.statistics.util.Logger;
import text.LogHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns validated events into base event records and queues them for storage.
 */
public class EventAgent {

    /**
     * Record the event with its key-value entries.
     *
     * @param context   The context.
     * @param baseEvent The event.
     */
    public static void recordBaseEvent(Context context, ExtraEvent baseEvent) {
        // validate returns text, and only "true" (any case) is accepted. Any other text is logged
        // as the reason.
        if ("true".equalsIgnoreCase(baseEvent.validate())) {
            // The priority travels in recordEkv's appId parameter. It ends up in
            // BaseEventBean.setPriority and in the real-time strategy lookup.
            int priority = baseEvent.getPriority();
            String name = baseEvent.getName();
            String category = baseEvent.getCategory();
            baseEvent.getType();
            long time = baseEvent.getTime();
            // The extra map becomes the key-value entries of the "ekv" body.
            Map<String, String> experiment = baseEvent.getExtra();
            recordEkv(context, priority, name, category, experiment, time);
        } else if (Logger.isDebugEnabled()) {
            Logger.debug("OnBaseEventAgent", "Invalid event data--%s", baseEvent.validate());
        }
    }

    /**
     * Record the event with key-value pairs.
     *
     * @param context   The context.
     * @param baseEvent The event.
     */
    public static void recordEkvEvent(Context context, SimpleEvent baseEvent) {
        // These are the same rules as recordBaseEvent, for SimpleEvent.
        if ("true".equalsIgnoreCase(baseEvent.validate())) {
            int priority = baseEvent.getPriority();
            String name = baseEvent.getName();
            String category = baseEvent.getCategory();
            baseEvent.getType();
            long time = baseEvent.getTime();
            Map<String, String> experiment = baseEvent.getExtra();
            recordEkv(context, priority, name, category, experiment, time);
        } else if (Logger.isDebugEnabled()) {
            Logger.debug("OnBaseEventAgent", "Invalid event data--%s", baseEvent.validate());
        }
    }

    /**
     * Record a common event.
     *
     * @param context         The context.
     * @param commonEventData The event.
     */
    public static void recordCommonEvent(Context context, CommonEventData commonEventData) {
        if ("true".equalsIgnoreCase(commonEventData.validate())) {
            int priority = commonEventData.getPriority();
            String name = commonEventData.getName();
            String category = commonEventData.getCategory();
            int type = commonEventData.getType();
            long time = commonEventData.getTime();
            // This timestamp is taken now, separate from the event's own time from getTime.
            String timestamp = CloudUtils3.getCurrentTimeString();
            JSONObject event = EventBodyBuilder
                    .buildCommonEvent(context, priority, name, category, type, timestamp, time);
            // Common events are stored with type "event", while key-value events use "ekv".
            saveEvent(context, priority, "event", event);
        } else if (Logger.isDebugEnabled()) {
            Logger.debug("OnBaseEventAgent", "Invalid event data--%s", commonEventData.validate());
        }
    }

    /**
     * Record the event with key-value pairs.
     *
     * @param context The context.
     * @param appId   The app id.
     * @param eventID The event id.
     * @param tag     The event label.
     * @param entries The entries.
     * @param eventTime  The event time.
     */
    private static void recordEkv(Context context, int appId, String eventID, String tag,
            Map<String, String> entries, long eventTime) {
        JSONObject event = EventBodyBuilder
                .buildEkvEvent(context, appId, eventID, tag, entries, eventTime);
        saveEvent(context, appId, "ekv", event);
    }

    /**
     * createTime is when the record is queued, not the event's time. Priority is passed in the
     * appId slot.
     */
    private static void saveEvent(Context context, int appId, String type, JSONObject body) {
        long createTime = System.currentTimeMillis();
        String eventTag = null;
        String eventId = null;
        // A null body leaves tag and id null. A missing "eventTag" throws before "eventID" is
        // read, so both stay null; a missing "eventID" alone keeps the tag.
        if (body != null) {
            try {
                eventTag = body.getString("eventTag");
                eventId = body.getString("eventID");
            } catch (JSONException e) {
                LogHelper.logError("JsonObject error: ", e, "OnBaseEventAgent");
            }
        }

        BaseEventBean event = new BaseEventBean(type, body, createTime, eventTag, eventId);
        event.setPriority(appId);
        // A real-time answer makes the bean report data type 17 instead of 9.
        boolean isRtTask = StrategyManager.getInstance(context).isRealTimeData(appId, eventTag, eventId);
        event.setHighPriority(isRtTask);
        // The record is only queued here; storage happens on the record thread.
        RecordThread.addTask(context, event);
    }

}
