package com.coloros.cloud.share.download.model;

/**
 * Posted on the EventBus when the shared-album switch is turned off, after sharing is cancelled.
 * It carries no data.
 */
public class ShareSwitchOffEvent {
}
