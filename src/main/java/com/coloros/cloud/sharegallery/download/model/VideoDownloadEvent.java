package com.coloros.cloud.sharegallery.download.model;

/**
 * EventBus event: a shared-album video has been downloaded, so the viewer hides its download
 * hint.
 */
public class VideoDownloadEvent {
}
