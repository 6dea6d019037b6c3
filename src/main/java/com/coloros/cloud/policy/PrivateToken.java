package com.coloros.cloud.policy;

/**
 * Marker type taken by the SyncRequest constructor that SyncRequestBuilder uses.
 */
class PrivateToken {
}
