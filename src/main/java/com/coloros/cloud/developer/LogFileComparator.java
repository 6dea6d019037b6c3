/*
 * Orders DumpMemTask.ProcessInfo entries by processName, alphabetically and ignoring case, so
 * "Alpha" sorts before "beta".
 */
package com.coloros.cloud.developer;

import java.util.Comparator;

class LogFileComparator implements Comparator<DumpMemTask.ProcessInfo> {
    LogFileComparator(DumpMemTask dumpMemTask) {
    }

    @Override
    public int compare(DumpMemTask.ProcessInfo lhs, DumpMemTask.ProcessInfo rhs) {
        return String.CASE_INSENSITIVE_ORDER.compare(lhs.processName, rhs.processName);
    }
}
