/*
 * An event of type 1 and time 0 that carries a map of extra string values.
 */
package com.heytap.statistics.event;

import java.util.Map;
import java.util.UUID;

public class ExtraEvent extends BaseEvent {
    public ExtraEvent(String name, String category, Map<String, String> extra) {
        super(name, category, 1, 0);
        this.extra = extra;
        // The caller's map is tagged in place with a random dcsMsgId unless it already has one, so
        // a map reused across events keeps its first id.
        if (this.extra != null && !this.extra.containsKey("dcsMsgId")) {
            this.extra.put("dcsMsgId", String.valueOf(UUID.randomUUID()));
        }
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
