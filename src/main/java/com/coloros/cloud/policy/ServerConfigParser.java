/*
 * Copies the parsed sync-policy JSON into SyncPolicy.settings: three HTTP timeouts from the
 * "sever_connect" object, and every entry of "auto_sync_switch" as a boolean stored under its own
 * key.
 */
package com.coloros.cloud.policy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ServerConfigParser extends AbstractJsonConfigParser {
    final SyncPolicy policy;

    ServerConfigParser(SyncPolicy policy, Context context) {
        super(context);
        this.policy = policy;
    }

    @Override
    protected void parseConfig(JsonObject rootConfig) {
        JsonObject serverConnect = rootConfig.getAsJsonObject("sever_connect");
        readLong(serverConnect, policy.settings, "http_connect_timeout");
        readLong(serverConnect, policy.settings, "http_read_timeout");
        readLong(serverConnect, policy.settings, "http_write_timeout");

        JsonObject autoSyncSwitch = rootConfig.getAsJsonObject("auto_sync_switch");
        // Each key of auto_sync_switch becomes a switch read by SyncPolicy.isSwitchOn, e.g. an
        // entry "x": true stores x=true.
        for (Map.Entry<String, JsonElement> entry : autoSyncSwitch.entrySet()) {
            String key = entry.getKey();
            readBoolean(autoSyncSwitch, policy.settings, key);
        }
    }
}
