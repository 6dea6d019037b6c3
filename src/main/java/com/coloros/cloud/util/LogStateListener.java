package com.coloros.cloud.util;

import com.oplus.log.LogService;

/**
 * Told by the log SDK how an upload started by LogUtil2.uploadLogs ended; the outcome is logged.
 */
public class LogStateListener implements LogService.StateListener {
    private static final String TAG = "LogUtil";

    @Override
    public void onSuccess(String traceId) {
        LogUtil2.info(TAG, "upload success, traceId = " + traceId);
    }

    @Override
    public void onFailure(String traceId, String reason) {
        LogUtil2.warning(TAG, "upload failed, traceId = " + traceId + ", reason = " + reason);
    }
}
