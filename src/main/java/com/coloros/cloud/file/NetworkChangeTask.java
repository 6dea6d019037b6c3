/*
 * Re-checks the network one second after a change and updates the manager's pending state to
 * match. If the check that excludes encrypted Wi-Fi passes and a pause is pending, it zeroes
 * download_retry_time_cancel, sets the gallery result code to 0 and sends a sync tick. If that
 * check fails, transfers are paused and mPendingFlag is set. The result code then becomes 5 if
 * checkNetWorkOk still passes, or 4 if it does not.
 */
package com.coloros.cloud.file;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

class NetworkChangeTask implements Runnable {
    final CloudSyncFilesManager manager;
    final int netWifiChange;

    NetworkChangeTask(CloudSyncFilesManager manager, int netWifiChange) {
        this.manager = manager;
        this.netWifiChange = netWifiChange;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // An interrupt only shortens the one-second wait; the check still runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.manager.checkNetWorkOkExcludeEncryptedWifi()) {
            LogUtil2.debug("CloudSyncFilesManager", "onNetworkChanged mNetWifiChange= okk");
            if (this.manager.mPendingFlag) {
                PrefUtils.putInt(((AppComponentImpl) this.manager.mCloudApp).getContext(), "download_retry_time_cancel", 0);
                LogUtil2.debug("CloudSyncFilesManager", "onNetworkChanged mNetWifiChange= okk2 mNetWifiChange" + this.netWifiChange);
                LogUtil2.debug("CloudSyncFilesManager", "onNetworkChanged mNetWifiChange=" + this.netWifiChange);
                GalleryProviderUtils.setSyncResultCode(this.manager.mContext, 0);
                this.manager.sendSyncTick();
            }
            // The flag is cleared whether or not a tick was sent, so only the first good check
            // after a failure sends one.
            this.manager.mPendingFlag = false;
            int code = CloudUtils.getMetaDataCode(this.manager.mContext, "album", 15);
            // An album metadata code of 4 or 5 is set back to 15; either way the task ends here.
            if (code == 4 || code == 5) {
                CloudUtils.setMetaDataCode(this.manager.mContext, "album", 15);
                return;
            }
            return;
        }
        LogUtil2.debug("CloudSyncFilesManager", "onNetworkChanged mNetWifiChange= not ok ");
        this.manager.mPendingFlag = true;
        this.manager.pauseTransfers(0, false);
        if (this.manager.checkNetWorkOk()) {
            GalleryProviderUtils.setSyncResultCode(this.manager.mContext, 5);
        } else {
            GalleryProviderUtils.setSyncResultCode(this.manager.mContext, 4);
        }
    }
}
