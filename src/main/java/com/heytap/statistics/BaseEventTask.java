/*
 * Runnable that stamps a stored priority onto an event and hands the event to the EventAgent
 * recorder matching its runtime type.
 */
package com.heytap.statistics;

import android.content.Context;

import com.heytap.statistics.agent.EventAgent;
import com.heytap.statistics.event.BaseEvent;
import com.heytap.statistics.event.CommonEventData;
import com.heytap.statistics.event.ExtraEvent;
import com.heytap.statistics.event.SimpleEvent;
import com.heytap.statistics.util.Logger;

final class BaseEventTask implements Runnable {
    final BaseEvent baseEvent;
    final Context context;
    final int priority;

    BaseEventTask(BaseEvent baseEvent, int priority, Context context) {
        this.baseEvent = baseEvent;
        this.priority = priority;
        this.context = context;
    }

    public void run() {
        Logger.debug("NearMeStatistics", "onBaseEvent");
        // The priority is set before dispatch so each recorder receives the event with it already
        // applied.
        this.baseEvent.setPriority(this.priority);
        // Types are tested in the order ExtraEvent, SimpleEvent, CommonEventData, and the first
        // match wins. Any other BaseEvent is only logged and dropped.
        if (this.baseEvent instanceof ExtraEvent) {
            EventAgent.recordBaseEvent(this.context, (ExtraEvent) this.baseEvent);
        } else if (this.baseEvent instanceof SimpleEvent) {
            EventAgent.recordEkvEvent(this.context, (SimpleEvent) this.baseEvent);
        } else if (this.baseEvent instanceof CommonEventData) {
            EventAgent.recordCommonEvent(this.context, (CommonEventData) this.baseEvent);
        } else {
            Logger.debug("NearMeStatistics", "Invalid event type!");
        }
    }
}
