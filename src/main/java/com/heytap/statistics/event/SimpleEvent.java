/*
 * An event whose protected constructor sets name and category to null and type and time to 0; its
 * validate also requires the extra map.
 */
package com.heytap.statistics.event;

import java.util.Map;

public class SimpleEvent extends BaseEvent {
    protected SimpleEvent() {
        super(null, null, 0, 0);
    }

    @Override // com.heytap.statistics.event.BaseEvent
    public String validate() {
        if (this.category == null || this.name == null || this.extra == null) {
            return "name,category or extra is null!";
        }
        return "true";
    }

    public Map<String, String> getExtra() {
        return this.extra;
    }
}
