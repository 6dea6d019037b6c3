package com.coloros.cloud.developer;

import java.util.Comparator;

/**
 * Keeps the sampled processes in a stable order from one sample to the next: by process name,
 * so the main process comes before its ":xxx" processes.
 */
class MemoryOrderComparator implements Comparator<DumpMemTask.ProcessInfo> {
    final DumpMemTask task;

    MemoryOrderComparator(DumpMemTask task) {
        this.task = task;
    }

    @Override
    public int compare(DumpMemTask.ProcessInfo a, DumpMemTask.ProcessInfo b) {
        return a.processName.compareTo(b.processName);
    }
}
