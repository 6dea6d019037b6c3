package com.coloros.cloud.sharing.album.model;

/**
 * EventBus event: the images of a shared album changed; an open album page queues its images for
 * sync again.
 */
public class ShareImageChangedEvent {
}
