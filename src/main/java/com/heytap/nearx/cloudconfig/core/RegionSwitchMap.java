package com.heytap.nearx.cloudconfig.core;

// Maps AreaCode ordinals to the case labels used when switching over an AreaCode.
public final class RegionSwitchMap {
    public static final int[] regionCases = new int[AreaCode.values().length];

    static {
        // Only CN gets case label 1; every other region keeps the default 0.
        regionCases[AreaCode.CN.ordinal()] = 1;
    }
}
