/*
 * Holds one sync request's options in two Bundles, a request bundle and a default bundle. Each
 * getter reads the request bundle first, then the default bundle, then a fixed fallback. The
 * constructor puts the module name into the request bundle; setRequestBundle replaces that bundle
 * with a copy of the one given, which drops the module and any value set earlier by setSyncType or
 * setRequestSource unless the new bundle carries them, so those setters belong after it.
 */
package com.coloros.cloud.policy;

import text.LogHelper;

import android.os.Bundle;

import com.coloros.cloud.util.LogUtil2;

class SyncConfig {
    private Bundle requestBundle = new Bundle();
    private Bundle defaultBundle;

    SyncConfig(String module) {
        requestBundle.putString("module", module);
        defaultBundle = new Bundle();
    }

    void setRequestBundle(Bundle requestBundle) {
        this.requestBundle = new Bundle(requestBundle);
    }

    void setDefaultBundle(Bundle defaultBundle) {
        // A null argument keeps the current default bundle, which the constructor initialises to
        // an empty Bundle.
        if (defaultBundle != null) {
            this.defaultBundle = new Bundle(defaultBundle);
        }
    }

    public int getRequiredNetworkType() {
        // If neither bundle has the key, 2 is returned; e.g. a request without the key and a
        // default holding 1 gives 1.
        return requestBundle.getInt("requiredNetworkType",
                defaultBundle.getInt("requiredNetworkType",
                        2));
    }

    public int getRetryTimes() {
        LogUtil2.warning("SyncConfig", LogHelper.builder("hasSoftError syncRequest mDefault= ").append(defaultBundle == null ? "null" : "not null").toString());
        if (defaultBundle == null) return requestBundle.getInt("retryTimes", 1);
        // A request value wins; otherwise the default's value, otherwise 1.
        return requestBundle.getInt("retryTimes", defaultBundle.getInt("retryTimes", 1));
    }

    public boolean isRequiredCharging() {
        return requestBundle.getBoolean("requiredCharging",
                defaultBundle.getBoolean("requiredCharging", false));
    }

    public long getExecuteDelay() {
        // Bundle.getLong without a default returns 0 for a missing key, so the delay falls back to
        // 0.
        return requestBundle.getLong("executeDelay",
                defaultBundle.getLong("executeDelay"));
    }

    public String getRepeatRule() {
        // Bundle.getString without a default returns null, so a rule absent from both bundles
        // gives null.
        return requestBundle.getString("repeatRule",
                defaultBundle.getString("repeatRule"));
    }

    @Override
    public String toString() {
        StringBuilder sb = LogHelper.builder("----- SyncConfig -----\n", "MODULES : ");
        sb.append(requestBundle.getString("module")).append("\n");
        // An unset sync type prints -1 and an unset request source prints 0.
        sb.append("SYNC_TYPE : ").append(requestBundle.getInt("syncType", -1)).append("\n");
        sb.append("REQUEST_SOURCE : ").append(requestBundle.getInt("requestSource")).append("\n");
        sb.append("EXECUTE_DELAY : ").append(getExecuteDelay()).append("\n");
        sb.append("RETRY_TIMES : ").append(getRetryTimes()).append("\n");
        sb.append("REQUIRED_NETWORK_TYPE : ").append(getRequiredNetworkType()).append("\n");
        sb.append("REQUIRED_CHARGING : ").append(isRequiredCharging()).append("\n");
        sb.append("REPEAT_RULE : ");
        sb.append(getRepeatRule());
        sb.append("\n");
        sb.append("------ END ------\n");

        return sb.toString();
    }

    void setRequestSource(int requestSource) {
        requestBundle.putInt("requestSource", requestSource);
    }

    void setSyncType(int syncType) {
        requestBundle.putInt("syncType", syncType);
    }
}
