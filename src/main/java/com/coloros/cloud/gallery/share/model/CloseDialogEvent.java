package com.coloros.cloud.gallery.share.model;

/**
 * Posted on the EventBus to close the share and download dialogs of the album screens. It carries
 * no data.
 */
public class CloseDialogEvent {
}
