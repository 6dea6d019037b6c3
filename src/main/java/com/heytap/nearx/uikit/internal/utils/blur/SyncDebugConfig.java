package com.heytap.nearx.uikit.internal.utils.blur;

/**
 * The type the blur helpers are handed around as.
 */
public interface SyncDebugConfig {
}
