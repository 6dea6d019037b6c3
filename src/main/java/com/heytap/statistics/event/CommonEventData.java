package com.heytap.statistics.event;

/**
 * A plain event with name, category, type and time, recorded as a common event.
 */
public class CommonEventData extends BaseEvent {
    public CommonEventData(String name, String category, int type, long time) {
        super(name, category, type, time);
    }
}
