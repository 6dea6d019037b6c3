package com.coloros.cloud.switchstate.http;

import com.google.gson.Gson;

/**
 * Body of the switch-state upload: app version, whether any switch is on, the module switches as
 * a JSON string, find-phone and timed-backup switches, and the local version stamp. The names
 * match the fields of ActiveDeviceDownloadResult.ValveSyncDeviceStateVo.
 */
public class ActiveDeviceUploadRequest {
    private String versionCode;
    private Integer cloudSyncStatus;
    private String modelCloudSyncStatus;
    private Integer searchStatus;
    private Integer backupStatus;
    private Long clientStamp;

    public ActiveDeviceUploadRequest(String versionCode, Integer cloudSyncStatus, String modelCloudSyncStatus,
                                     Integer searchStatus, Integer backupStatus, Long clientStamp) {
        this.versionCode = versionCode;
        this.cloudSyncStatus = cloudSyncStatus;
        this.modelCloudSyncStatus = modelCloudSyncStatus;
        this.searchStatus = searchStatus;
        this.backupStatus = backupStatus;
        this.clientStamp = clientStamp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
