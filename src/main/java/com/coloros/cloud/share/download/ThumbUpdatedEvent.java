/*
 * Empty EventBus event, posted here by ThumbPathCallback after a thumbnail's local path is saved.
 */
package com.coloros.cloud.share.download;

public class ThumbUpdatedEvent {
}
