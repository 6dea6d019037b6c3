package com.coloros.cloud.sharing.album.model;

/**
 * EventBus event: the files waiting for transfer changed; an open album page queues its images
 * for sync again.
 */
public class SyncFileChangedEvent {
}
