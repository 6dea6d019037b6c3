/*
 * Keeps the value argument passed to its constructor and returns it from getValue.
 */
package com.coloros.cloud.share.model;

/**
 * String持有对象
 */
public class StringHolder {
    private String value;

    public StringHolder(boolean isOk, String value, long lastGallerySyncDate) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
