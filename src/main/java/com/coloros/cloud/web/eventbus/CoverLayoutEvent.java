/*
 * Event payload pairing a show flag with a color string, posted through EventBus.
 */
package com.coloros.cloud.web.eventbus;

@Deprecated
public class CoverLayoutEvent {
    public boolean show;
    public String color;

    public CoverLayoutEvent(boolean show, String color) {
        this.show = show;
        this.color = color;
    }
}
