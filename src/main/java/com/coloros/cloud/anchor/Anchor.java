/*
 * Value object for one row of the anchor table: row id, module, sync type and sync timestamp,
 * filled through setters by AnchorDbHelper.getLast. The sync type is written as an int but held
 * here as the string read back from the cursor. Its timestamp is exposed through Timestamped, and
 * toString joins all four fields for logging.
 */
package com.coloros.cloud.anchor;

import android.os.Parcel;
import android.os.Parcelable;

import text.LogHelper;

public class Anchor implements Parcelable, Timestamped {
    private long rowId;
    private String module;
    private String syncType;
    private long timestamp;

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @Override
    public String toString() {
        return LogHelper.newBuilder("Anchor: ").append(this.rowId).append(", ").append(this.module).append(", ").append(this.syncType).append(", ").append(this.timestamp).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
