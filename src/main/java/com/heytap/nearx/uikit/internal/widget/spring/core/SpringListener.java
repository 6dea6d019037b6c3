package com.heytap.nearx.uikit.internal.widget.spring.core;

/**
 * Told as a spring moves: each step (update), when it starts moving (activate), when it settles
 * (at rest) and when its end value changes.
 */
public interface SpringListener {
    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringActivate(Spring spring);

    void onSpringEndStateChange(Spring spring);
}
