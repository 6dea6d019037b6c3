/*
 * Common state for statistics events: the constructor fixes name, category, type and time,
 * priority starts at Integer.MAX_VALUE and can be changed later, and subclasses may fill the extra
 * map.
 */
package com.heytap.statistics.event;

import java.util.Map;

public abstract class BaseEvent {
    private int priority = Integer.MAX_VALUE;

    protected String category;
    protected Map extra = null;
    protected String name = "default";
    protected int type = 1;
    protected long time = 0;

    public BaseEvent(String name, String category, int type, long time) {
        this.category = category;
        this.name = name;
        this.type = type;
        this.time = time;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public long getTime() {
        return this.time;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * A problem is reported as a message and success as the literal string "true", so callers
     * compare the text rather than test a boolean.
     */
    public String validate() {
        if (this.category == null || this.name == null) {
            return "name or category is null!";
        }
        return "true";
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
