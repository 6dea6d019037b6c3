/*
 * Exposes a single timestamp; Anchor implements it with its stored sync timestamp.
 */
package com.coloros.cloud.anchor;

public interface Timestamped {
    long getTimestamp();
}
