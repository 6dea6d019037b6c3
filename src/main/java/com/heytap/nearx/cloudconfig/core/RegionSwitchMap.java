package com.heytap.nearx.cloudconfig.core;

// Maps Region ordinals to the case labels used when switching over a Region.
public final class RegionSwitchMap {
    public static final int[] regionCases = new int[Region.values().length];

    static {
        // Only CN gets case label 1; every other region keeps the default 0.
        regionCases[Region.CN.ordinal()] = 1;
    }
}
