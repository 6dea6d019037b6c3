/*
 * Stand-in for the linear-motor waveform of the maker's phones (a platform extra, not in
 * Android): it only carries the effect type.
 */
package com.oppo.os;

public class WaveformEffect {
    private final int effectType;

    private WaveformEffect(int effectType) {
        this.effectType = effectType;
    }

    public static class Builder {
        private int effectType;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType);
        }
    }
}
