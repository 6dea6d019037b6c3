/*
 * Orders File objects with directories before files, then by case-sensitive name; two of the same
 * kind, or paths that are neither, compare by name alone.
 */
package com.coloros.cloud.agent.gallery.db;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    FileNameComparator() {
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        File f1 = (File) arg0;
        File f2 = (File) arg1;
        if (f1.isDirectory() && f2.isFile()) {
            return -1;
        }
        if (f1.isFile() && f2.isDirectory()) {
            return 1;
        }
        return f1.getName().compareTo(f2.getName());
    }
}
