package com.coloros.cloud.switchstate.http;

/**
 * Answer of the switch-state download: a code (200 on success) and the stored device state.
 */
public class ActiveDeviceDownloadResult {
    private int code;
    private ValveSyncDeviceStateVo data;

    public int getCode() {
        return code;
    }

    public ValveSyncDeviceStateVo getData() {
        return data;
    }

    /**
     * The switches stored on the server; dataValid is false while nothing was uploaded.
     */
    public static class ValveSyncDeviceStateVo {
        private boolean dataValid;
        private long clientStamp;
        private Integer backupStatus;
        private Integer searchStatus;
        private String modelCloudSyncStatus;

        public boolean getDataValid() {
            return dataValid;
        }

        public long getClientStamp() {
            return clientStamp;
        }

        public Integer getBackupStatus() {
            return backupStatus;
        }

        public Integer getSearchStatus() {
            return searchStatus;
        }

        public String getModelCloudSyncStatus() {
            return modelCloudSyncStatus;
        }
    }
}
