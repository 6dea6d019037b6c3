/*
 * Null-safe emptiness check for object arrays.
 */
package com.nearme.clouddisk.util;

public class ArraysUtil {

    private ArraysUtil() {
    }

    public static <T> boolean isEmpty(T[] t) {
        return t == null || t.length == 0;
    }
}
