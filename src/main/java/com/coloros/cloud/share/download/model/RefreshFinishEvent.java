package com.coloros.cloud.share.download.model;

/**
 * Posted on the EventBus when the shared-album page has finished refreshing. It carries no data.
 */
public class RefreshFinishEvent {
}
