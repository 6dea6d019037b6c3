package com.coloros.cloud.share.download.model;

/**
 * Posted on the EventBus when the shared-album screen was opened from its notification; the album
 * pages refresh on it. It carries no data.
 */
public class NotifyOpenedEvent {
}
