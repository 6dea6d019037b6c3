/*
 * Compares two String objects with String.compareTo, a case-sensitive ordering by character code.
 */
package com.coloros.cloud.agent.gallery.db;

import java.util.Comparator;

final class StringComparator implements Comparator {
    StringComparator() {
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return ((String) arg0).compareTo((String) arg1);
    }
}
