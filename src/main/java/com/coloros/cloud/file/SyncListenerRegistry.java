/*
 * Maps module names to their SyncFilesStore callbacks and guards every access with the instance
 * lock. Registering the same module again replaces the earlier store.
 */
package com.coloros.cloud.file;

import java.util.HashMap;
import java.util.Map;

public class SyncListenerRegistry {
    private volatile Map<String, SyncFilesStore> listeners = new HashMap<>();

    public synchronized void register(SyncFilesStore store, String module) {
        this.listeners.put(module, store);
    }

    public synchronized void unregister(SyncFilesStore store, String module) {
        // Removal goes by module alone and drops whichever store is registered under it.
        if (this.listeners.get(module) != null) {
            this.listeners.remove(module);
        }
    }

    /**
     * Reads while holding the lock.
     */
    public synchronized SyncFilesStore get(String module) {
        return this.listeners.get(module);
    }

    public synchronized void clear() {
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }

}
