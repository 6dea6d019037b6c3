/*
 * Receives true when entered text fits within the length limit.
 */
package com.coloros.cloud.shareinput.listener;

public interface OnLimitStateListener {
    void onLimitStateChanged(boolean valid);
}
