/*
 * Receives cloud config callbacks for one module and applies its temperature tip settings.
 * setShowTemplatureTip stamps the module's refresh time with the current clock, stores whether the
 * tip is hidden, and passes both size thresholds to SyncFilesLimitHelper. setSwitchState does
 * nothing.
 */
package com.coloros.cloud.file;

import com.coloros.cloud.cloudconfig.CloudConfig;
import com.coloros.cloud.util.LogUtil2;
import app.upload.crypto.CloudSettings;

class TemperatureTipListener implements CloudConfig.CloudCtrlListener {
    final CloudSyncFilesManager manager;
    final String module;

    TemperatureTipListener(CloudSyncFilesManager manager, String module) {
        this.manager = manager;
        this.module = module;
    }

    @Override // com.coloros.cloud.cloudconfig.CloudConfig.CloudCtrlListener
    public void setSwitchState(boolean state) {
    }

    @Override // com.coloros.cloud.cloudconfig.CloudConfig.CloudCtrlListener
    public void setShowTemplatureTip(boolean state, long uploadFileSize, long downloadFileSize) {
        LogUtil2.info("CloudSyncFilesManager", "isShowTempratureTip setSwitchStatus: " + state + ",uploadFileSize=" + uploadFileSize + ",downloadFileSize=" + downloadFileSize);
        CloudSettings.setRefreshShowTime(this.manager.mContext, this.module, System.currentTimeMillis());
        // The hidden flag is stored as the negation of state, so state true means the tip is
        // shown.
        CloudSettings.setTipHidden(this.manager.mContext, this.module, !state);
        SyncFilesLimitHelper.getInstance().updateLimitThresholdByCloudConfig(uploadFileSize, downloadFileSize);
    }
}
