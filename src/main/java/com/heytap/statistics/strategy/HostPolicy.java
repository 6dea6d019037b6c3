package com.heytap.statistics.strategy;

/**
 * Which upload-host family the device uses: A (export ROM, "eDefault" host), B (other devices,
 * "wDefault"), C (domestic ROM, "cDefault"). At most one is set.
 */
abstract class HostPolicy {
    boolean policyA;
    boolean policyB;
    boolean policyC;

    boolean isPolicyAEnabled() {
        return policyA;
    }

    boolean isPolicyBEnabled() {
        return policyB;
    }
}
