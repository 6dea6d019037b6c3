package com.customer.feedback.sdk.util;

/**
 * Holds the upload listener for the feedback screen that is opened next.
 */
public final class HeaderInterface {
    private static volatile UploadListener sUploadListener;

    private HeaderInterface() {
    }

    public static void setUploadListener(UploadListener listener) {
        sUploadListener = listener;
    }
}
