package com.customer.feedback.sdk.util;

/**
 * Set by the host app to be told about log uploads started from the feedback screen.
 */
public interface UploadListener {
}
