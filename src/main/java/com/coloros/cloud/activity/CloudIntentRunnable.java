/*
 * Defers a start-for-result call: the intent and request code are fixed at construction, and
 * running it forwards both unchanged to startActivityForResultDirectly on the held activity.
 */
package com.coloros.cloud.activity;

import android.content.Intent;

/**
 * Passes an intent and request code on to CloudSettingsActivity.
 */
class CloudIntentRunnable implements Runnable {
    final CloudSettingsActivity activity;
    final Intent intent;
    final int requestCode;

    CloudIntentRunnable(CloudSettingsActivity activity, Intent intent, int requestCode) {
        this.activity = activity;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        activity.startActivityForResultDirectly(intent, requestCode);
    }
}
