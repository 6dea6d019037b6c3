/*
 * Wrapper for one int, fixed at construction and read only through getValue.
 */
package com.coloros.cloud.share.model;

/**
 * int持有对象
 */
public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
