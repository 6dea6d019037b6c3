/*
 * Immutable blur parameters made through the Builder. Each getter returns the value the builder
 * held when build was called. Without setter calls, the radius is 16, the downsample factor is 10,
 * and the overlay colour and process level are both 0.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

/**
 * How a view's background is blurred: blur radius, how much the frame is scaled down first, the
 * colour laid over the result and how many smoothing passes follow the blur.
 */
public class BlurConfig {

    private final int radius;
    private final int downsampleFactor;
    private final int overlayColor;
    private final int processLevel;

    private BlurConfig(Builder builder) {
        this.radius = builder.radius;
        this.downsampleFactor = builder.downsampleFactor;
        this.overlayColor = builder.overlayColor;
        this.processLevel = builder.processLevel;
    }

    public int getRadius() {
        return radius;
    }

    public int getDownsampleFactor() {
        return downsampleFactor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getProcessLevel() {
        return processLevel;
    }

    /**
     * Setters return the builder for chaining; build copies the current values, so later setter
     * calls do not change a config that is already built.
     */
    public static class Builder {
        private int radius = 16;
        private int downsampleFactor = 10;
        private int overlayColor;
        /**
         * Left at 0, SyncTask.process returns the frame with no extra smoothing passes.
         */
        private int processLevel;

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setDownsampleFactor(int downsampleFactor) {
            this.downsampleFactor = downsampleFactor;
            return this;
        }

        public Builder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder setProcessLevel(int processLevel) {
            this.processLevel = processLevel;
            return this;
        }

        public BlurConfig build() {
            return new BlurConfig(this);
        }
    }
}
