/*
 * Single-method callback for back presses that returns a boolean to its caller.
 */
package com.coloros.cloud.web;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
