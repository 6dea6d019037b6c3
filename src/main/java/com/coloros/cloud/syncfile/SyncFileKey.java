/*
 * Hash key for a sync file built from type, path and identifier; category is stored but ignored by
 * equals and hashCode, so keys that differ only in category are equal. The fields are public and
 * mutable, so changing one after the key is put into a hashed collection changes its hash.
 */
package com.coloros.cloud.syncfile;

import java.util.Objects;

public class SyncFileKey {
    public volatile int type;
    public volatile String path;
    public volatile CloudSyncManager.SyncTask category;
    public volatile String identifier;
    public SyncFileKey(int fileType, String path, CloudSyncManager.SyncTask category, String columnDisname) {
        this.type = fileType;
        this.path = path;
        this.category = category;
        this.identifier = columnDisname;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof SyncFileKey) {
            SyncFileKey compareKey = (SyncFileKey) o;
            // Needs a non-null path and identifier on this key; a null on the other key just
            // compares unequal.
            return (this.type == compareKey.type) && (this.path.equals(compareKey.path)) && (this.identifier.equals(compareKey.identifier));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, path, identifier);
    }

    @Override
    public String toString() {
        return "[path:"+path+" type:"+type+" indentify:"+identifier +"]";
    }
}
