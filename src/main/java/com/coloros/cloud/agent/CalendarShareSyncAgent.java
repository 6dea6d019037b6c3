/*
 * Registers the calendar_share module name with the sync agent proxy; performBackup is overridden
 * to do nothing, and all other behaviour is inherited from SyncAgentProxy.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

import com.coloros.cloud.policy.SyncResult;

/**
 * Calendar share module agent.
 */

public class CalendarShareSyncAgent extends SyncAgentProxy {

    public CalendarShareSyncAgent(String taskName, String startTime, String syncType, boolean isRecoverHistory) {
        super(taskName, startTime, syncType, isRecoverHistory);
    }

    @Override
    public void performBackup(Bundle data, SyncResult syncResult) {
        /* Do nothing */
    }

    @Override
    public String getModuleName() {
        return "calendar_share";
    }
}
