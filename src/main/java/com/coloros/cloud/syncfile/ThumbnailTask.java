package com.coloros.cloud.syncfile;

/**
 * Marker interface of the thumbnail downloaders (sync type 3 rows).
 */
interface ThumbnailTask {
}
