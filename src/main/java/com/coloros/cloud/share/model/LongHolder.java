/*
 * Wrapper for one long, fixed at construction and read only through getValue.
 */
package com.coloros.cloud.share.model;

/**
 * long持有对象
 */
public class LongHolder {
    private long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
