/*
 * Process-wide singleton holding a map from int keys to arbitrary values, created lazily on the
 * first getInstance call.
 */
package com.coloros.cloud.util;

import java.util.HashMap;
import java.util.Map;

public class ValueCache {
    public static volatile ValueCache instance;

    private ValueCache() {
        cache = new HashMap<>();
    }

    public static ValueCache getInstance() {
        // Double-checked locking; the volatile field lets other threads see the fully built
        // instance.
        if (instance == null) {
            synchronized (ValueCache.class) {
                if (instance == null) {
                    instance = new ValueCache();
                }
            }
        }
        return instance;
    }

    public void put(int key, Object value) {
        // Writes lock on the singleton itself, while reads through the public cache field don't
        // take this lock.
        synchronized (instance) {
            if (this.cache.get(key) != null) {
                this.cache.remove(Integer.valueOf(key));
            }
            this.cache.put(key, value);
        }
    }

    public Map cache = null;
}
