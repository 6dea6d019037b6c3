package com.coloros.cloud.push;

/**
 * Lock of the push handling: CloudUtils.handlePushMessage (com.android.ex.chips.util) holds this
 * class's lock, so push messages are handled one at a time. It has no state of its own.
 */
public final class PushHelper {
    private PushHelper() {
    }
}
