/*
 * Abstract base with no members; ImageRequest is the subclass the thumbnail runnable expects.
 */
package com.coloros.cloud.agent.gallery.db;

public abstract class ThumbRequest {
}
