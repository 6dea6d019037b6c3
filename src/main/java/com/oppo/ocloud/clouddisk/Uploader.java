package com.oppo.ocloud.clouddisk;

/**
 * Marker interface implemented by file uploaders.
 */
public interface Uploader {
}
