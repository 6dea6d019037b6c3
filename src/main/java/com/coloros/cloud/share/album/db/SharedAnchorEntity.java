/*
 * Holds the one value kept from a shared_anchor row, its sync timestamp, exposed through the
 * Timestamped interface.
 */
package com.coloros.cloud.share.album.db;

import com.coloros.cloud.anchor.Timestamped;

public class SharedAnchorEntity implements Timestamped {

    private long timestamp;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
