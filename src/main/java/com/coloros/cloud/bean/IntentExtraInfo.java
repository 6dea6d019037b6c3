package com.coloros.cloud.bean;

/**
 * One intent extra described by a server page: its key, value type ("int", "boolean",
 * "String", ...) and value as text.
 */
public class IntentExtraInfo {
    private String key;
    private String type;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
