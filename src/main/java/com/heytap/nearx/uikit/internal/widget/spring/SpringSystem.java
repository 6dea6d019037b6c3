package com.heytap.nearx.uikit.internal.widget.spring;

import android.view.Choreographer;

import com.heytap.nearx.uikit.internal.widget.spring.core.Spring;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Creates springs and moves the active ones on every display frame until they rest.
 */
public class SpringSystem implements Choreographer.FrameCallback {

    private final CopyOnWriteArraySet<Spring> active = new CopyOnWriteArraySet<>();
    private long lastFrameNanos = -1;
    private boolean scheduled;

    public static SpringSystem create() {
        return new SpringSystem();
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    /** Starts moving the spring on the next frames. */
    public void activate(Spring spring) {
        active.add(spring);
        if (!scheduled) {
            scheduled = true;
            lastFrameNanos = -1;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        double seconds = lastFrameNanos < 0 ? 0.016 : (frameTimeNanos - lastFrameNanos) / 1e9;
        lastFrameNanos = frameTimeNanos;
        for (Spring spring : active) {
            if (!spring.advance(seconds)) {
                active.remove(spring);
            }
        }
        if (active.isEmpty()) {
            scheduled = false;
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
