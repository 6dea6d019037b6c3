/*
 * Mutable int box with a public field; the no-argument constructor leaves it 0.
 */
package com.coloros.cloud.share.model;

/**
 * int持有对象
 */
public class IntValue {
    public int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }
}
