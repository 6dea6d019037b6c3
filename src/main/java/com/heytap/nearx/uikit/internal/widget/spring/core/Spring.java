package com.heytap.nearx.uikit.internal.widget.spring.core;

import com.heytap.nearx.uikit.internal.widget.spring.SpringSystem;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A damped spring moving a value towards its end value. Its system advances it frame by frame
 * while it is not at rest.
 */
public class Spring {

    private static final double REST_THRESHOLD = 0.005;
    private static final double STEP = 0.001;
    private static final double MAX_DELTA = 0.064;

    private final SpringSystem system;
    private final CopyOnWriteArraySet<SpringListener> listeners = new CopyOnWriteArraySet<>();
    private SpringConfig config = new SpringConfig(40, 7);
    private double currentValue;
    private double endValue;
    private double velocity;
    private boolean wasAtRest = true;

    public Spring(SpringSystem system) {
        this.system = system;
    }

    public Spring setSpringConfig(SpringConfig config) {
        this.config = config;
        return this;
    }

    public Spring addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public Spring removeListener(SpringListener listener) {
        listeners.remove(listener);
        return this;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getEndValue() {
        return endValue;
    }

    /** Sets where the spring moves to and starts it moving. */
    public Spring setEndValue(double value) {
        if (endValue == value && isAtRest()) {
            return this;
        }
        endValue = value;
        for (SpringListener l : listeners) {
            l.onSpringEndStateChange(this);
        }
        system.activate(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) <= REST_THRESHOLD && Math.abs(endValue - currentValue) <= REST_THRESHOLD;
    }

    /**
     * Advances the spring by the elapsed seconds; returns true while it still moves.
     */
    public boolean advance(double seconds) {
        if (wasAtRest) {
            wasAtRest = false;
            for (SpringListener l : listeners) {
                l.onSpringActivate(this);
            }
        }
        double remaining = Math.min(seconds, MAX_DELTA);
        while (remaining > 0) {
            double dt = Math.min(STEP, remaining);
            double force = config.tension * (endValue - currentValue) - config.friction * velocity;
            velocity += force * dt;
            currentValue += velocity * dt;
            remaining -= dt;
        }
        boolean atRest = isAtRest();
        if (atRest) {
            currentValue = endValue;
            velocity = 0;
        }
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        if (atRest) {
            wasAtRest = true;
            for (SpringListener l : listeners) {
                l.onSpringAtRest(this);
            }
        }
        return !atRest;
    }
}
