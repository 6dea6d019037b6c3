package com.heytap.statistics.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.statistics.db.PreferenceStore;

import org.json.JSONObject;

/**
 * The device's registered id (oid) and its expiry, as answered by the register (15) and query
 * (16) requests, kept in the statistics preferences.
 * Answer: {"code":200,"data":{"id":..,"ts":..,"valid":..,"reason":..,"localExpire":ms,"remoteExpire":ms}}.
 */
public class OidConfig {
    /** A register request is not repeated within this time. */
    private static final long REGISTER_INTERVAL = 24L * 60 * 60 * 1000;
    /** Reason meaning "registered; only check validity with the server". */
    private static final int REASON_REGISTERED = 100;

    private final Context context;

    public OidConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getId() {
        return PreferenceStore.getString(context, "oid_id", "");
    }

    public long getTimestamp() {
        return PreferenceStore.getLong(context, "oid_ts", 0L);
    }

    public boolean hasOid() {
        return !TextUtils.isEmpty(getId());
    }

    /**
     * @param local true: the client's own re-check time; false: the server's validity time.
     */
    public boolean isExpired(boolean local) {
        long expire = PreferenceStore.getLong(context, local ? "oid_local_expire" : "oid_remote_expire", 0L);
        return System.currentTimeMillis() >= expire;
    }

    public int getRegisterReason() {
        return PreferenceStore.getInt(context, "oid_reason", REASON_REGISTERED);
    }

    public boolean isValid() {
        return PreferenceStore.getBoolean(context, "oid_valid", Boolean.TRUE);
    }

    /**
     * True once the server declared the id invalid: nothing is sent under it until it is
     * registered again.
     */
    public boolean isQuit() {
        return hasOid() && !isValid();
    }

    public boolean shouldRegister() {
        long last = PreferenceStore.getLong(context, "oid_register_time", 0L);
        return System.currentTimeMillis() - last >= REGISTER_INTERVAL;
    }

    public void markRegisterRequested() {
        PreferenceStore.setLong(context, "oid_register_time", System.currentTimeMillis());
    }

    /**
     * Applies a register (15) or query (16) answer; true when the server accepted the request.
     */
    public boolean updateFromResponse(int requestType, JSONObject response) {
        if (response == null || response.optInt("code") != 200) {
            return false;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return false;
        }
        if (requestType == 15) {
            String id = data.optString("id");
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            PreferenceStore.setString(context, "oid_id", id);
            PreferenceStore.setLong(context, "oid_ts", data.optLong("ts", System.currentTimeMillis()));
        }
        PreferenceStore.setBoolean(context, "oid_valid", data.optBoolean("valid", true));
        PreferenceStore.setInt(context, "oid_reason", data.optInt("reason", REASON_REGISTERED));
        long now = System.currentTimeMillis();
        PreferenceStore.setLong(context, "oid_local_expire", now + data.optLong("localExpire", REGISTER_INTERVAL));
        PreferenceStore.setLong(context, "oid_remote_expire", now + data.optLong("remoteExpire", 7 * REGISTER_INTERVAL));
        return true;
    }
}
