package com.oppo.ocloud.clouddisk;

/**
 * Tag type of the SyncInfo constructor used for rows read from the provider; no value is passed.
 */
final class SyncInfoMarker {
    private SyncInfoMarker() {
    }
}
