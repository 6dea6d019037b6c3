/*
 * Holds sync items in four categories, add, delete, syncdelete and update, as a map from category
 * to a map of handle to value. The public methods all use one fixed handle, so through them each
 * category keeps at most one value, and a later put replaces the earlier one. A get returns null
 * when nothing was put.
 */
package com.coloros.cloud.agent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SyncData<T> {
    private static final String DEFAULT_KEY = "the_default";
    /**
     * Inner maps are created on the first put; a category absent from mData reads as null.
     */
    Map<String, Map<String, T>> mData = new HashMap();

    /**
     * Looks up the category map twice; a missing category and a missing handle both give null.
     */
    private T getAddData(String handle) {
        return this.mData.get("add") != null ? this.mData.get("add").get(handle) : null;
    }

    private Set<String> getAddKeySet() {
        Map<String, T> map = this.mData.get("add");
        return map != null ? map.keySet() : null;
    }

    private Set<String> getDelKeySet() {
        Map<String, T> map = this.mData.get("delete");
        return map != null ? map.keySet() : null;
    }

    private T getDeletedData(String handle) {
        return this.mData.get("delete") != null ? this.mData.get("delete").get(handle) : null;
    }

    private T getSyncDeletedData(String handle) {
        return this.mData.get("syncdelete") != null ? this.mData.get("syncdelete").get(handle) : null;
    }

    private T getUpdateData(String handle) {
        return this.mData.get("update") != null ? this.mData.get("update").get(handle) : null;
    }

    private Set<String> getUpdateKeySet() {
        Map<String, T> map = this.mData.get("update");
        return map != null ? map.keySet() : null;
    }

    /**
     * Creates the category map if needed and stores it back, which just replaces the map with
     * itself when it already existed.
     */
    private void putAddData(String handle, T t) {
        Map<String, T> map = this.mData.get("add");
        if (map == null) {
            map = new HashMap();
        }
        map.put(handle, t);
        this.mData.put("add", map);
    }

    private void putDeletedData(String handle, T t) {
        Map<String, T> map = this.mData.get("delete");
        if (map == null) {
            map = new HashMap();
        }
        map.put(handle, t);
        this.mData.put("delete", map);
    }

    private void putSyncDeletedData(String handle, T t) {
        Map<String, T> map = this.mData.get("syncdelete");
        if (map == null) {
            map = new HashMap();
        }
        map.put(handle, t);
        this.mData.put("syncdelete", map);
    }

    private void putUpdateData(String handle, T t) {
        Map<String, T> map = this.mData.get("update");
        if (map == null) {
            map = new HashMap();
        }
        map.put(handle, t);
        this.mData.put("update", map);
    }

    /**
     * Reads the single value stored under the default handle.
     */
    public T getAddData() {
        return getAddData(DEFAULT_KEY);
    }

    public T getDeletedData() {
        return getDeletedData(DEFAULT_KEY);
    }

    public T getSyncDeletedData() {
        return getSyncDeletedData(DEFAULT_KEY);
    }

    public T getUpdateData() {
        return getUpdateData(DEFAULT_KEY);
    }

    /**
     * Replaces any earlier add value, since the handle is always the same.
     */
    public void putAddData(T t) {
        putAddData(DEFAULT_KEY, t);
    }

    public void putDeletedData(T t) {
        putDeletedData(DEFAULT_KEY, t);
    }

    public void putSyncDeletedData(T t) {
        putSyncDeletedData(DEFAULT_KEY, t);
    }

    public void putUpdateData(T t) {
        putUpdateData(DEFAULT_KEY, t);
    }
}
