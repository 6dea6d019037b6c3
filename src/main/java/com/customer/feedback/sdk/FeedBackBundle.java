package com.customer.feedback.sdk;

import android.os.Bundle;

/**
 * Extras handed to the feedback screen when it is opened.
 */
public class FeedBackBundle {
    private final Bundle mBundle = new Bundle();

    public Bundle getBundle() {
        return mBundle;
    }
}
