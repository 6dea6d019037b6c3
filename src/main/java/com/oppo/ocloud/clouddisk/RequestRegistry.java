/*
 * Maps task ids to TransferCallback objects. put replaces any earlier callback for the same id,
 * and remove drops an entry by id alone, ignoring its callback argument.
 */
package com.oppo.ocloud.clouddisk;

import java.util.HashMap;
import java.util.Map;

public class RequestRegistry {
    private volatile Map<String, TransferCallback> entries = new HashMap();

    public Map<String, TransferCallback> getEntries() {
        return this.entries;
    }

    public synchronized void remove(TransferCallback callback, String taskId) {
        if (this.entries.get(taskId) != null) {
            this.entries.remove(taskId);
        }
    }

    public synchronized void put(TransferCallback callback, String taskId) {
        this.entries.put(taskId, callback);
    }
}
