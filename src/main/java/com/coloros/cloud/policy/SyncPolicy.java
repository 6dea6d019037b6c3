/*
 * Process-wide enum singleton holding sync settings in a Bundle, filled by load through
 * ServerConfigParser. Until load runs, or for an absent key, switches read false and the timeouts
 * read 30, 60 and 60.
 */
package com.coloros.cloud.policy;

import android.content.Context;
import android.os.Bundle;

public enum SyncPolicy {
    sInstance;

    Bundle settings = new Bundle();

    public boolean isSwitchOn(String module) {
        return settings.getBoolean(module, false);
    }

    public long getHttpConnectTimeout() {
        return settings.getLong("http_connect_timeout", 30);
    }

    public long getHttpReadTimeout() {
        return settings.getLong("http_read_timeout", 60);
    }

    public long getHttpWriteTimeout() {
        return settings.getLong("http_write_timeout", 60);
    }

    void load(Context context) {
        ServerConfigParser parser = new ServerConfigParser(this, context);
        parser.applyConfig();
    }
}
