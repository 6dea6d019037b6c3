package com.coloros.cloud.share.download.event;

/**
 * EventBus event posted when every file of a shared-album save has finished.
 */
public class DownloadFinishedEvent {
}
