/*
 * Handles forced-sync broadcasts for the album module. A broadcast arriving within 2 seconds of
 * the last accepted one is dropped. Otherwise its time is stored under "receiveTime", the debug
 * flags are cleared, and the force_reason_type extra picks the action. Types 1 and 2 each record
 * an abort time and a status code before requesting a sync tick, and type 2 also clears the
 * current-date limit data. Type 3 resets a retry preference and sets status 5 before the tick.
 */
package com.coloros.cloud.agent.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.upload.crypto.CloudSettings;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.status.SpaceStatusChecker;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

/**
 * 相册模块强制同步广播接收器
 */
public class AlbumForceSyncDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.info(TAG, "point sync onReceive");
        if (intent == null) {
            LogUtil2.info(TAG, "intent = null ");
            return;
        }
        LogUtil2.info(TAG, "point sync onReceive action= " + intent.getAction());
        int forceReasonType = intent.getIntExtra("force_reason_type", 0);
        LogUtil2.debug(TAG, "FORCE_REASON_TYPE = " + forceReasonType);
        long nowTime = System.currentTimeMillis();
        long receiveTime = PrefUtils.getLong(context, "receiveTime", 0L);
        // Example: stored 10000, now 11500; the difference 1500 is under 2000, so the broadcast is
        // dropped and the stored time stays 10000. The window counts from the last accepted
        // broadcast, not the last received one.
        if (nowTime - receiveTime < 2000) {//2秒内重复收到的广播不再处理
            LogUtil2.warning(TAG, "too often AlbumForceSyncDataReceiver:" + forceReasonType);
            return;
        }
        PrefUtils.putLong(context, "receiveTime", nowTime);
        //弹出toast测试
        if (DeveloperRuntime.showForceSyncToast) {
            DeveloperRuntime.showForceSyncToast = false;
            Toast.makeText(context, "接收到强制同步的广播，FORCE_REASON_TYPE=" + forceReasonType, Toast.LENGTH_SHORT).show();
        }
        DeveloperRuntime.syncDebugFlag = false;
        DeveloperRuntime.restoreDebugFlag = false;
        // A missing extra gives 0, which matches no type, so only the debug flags are cleared.
        if (1 == forceReasonType) {
            CloudSettings.setAbortSyncTemperature(context, "album", System.currentTimeMillis());
            SpaceStatusChecker.updateStatus(AppComponentImpl.getInstance().getContext(), "album", 0, 18);
            CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).sendSyncTick();
        } else if (2 == forceReasonType) {
            CloudSettings.setAbortSyncConsume(context, "album", System.currentTimeMillis());
            SpaceStatusChecker.updateStatus(AppComponentImpl.getInstance().getContext(), "album", 0, 19);
            SyncFilesLimitHelper.getInstance().clearCurrentDateData();
            CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).sendSyncTick();
        }
        // This check stands apart from the chain above, but the values differ, so at most one
        // branch runs.
        if (3 == forceReasonType) {
            PrefUtils.putInt(AppComponentImpl.getInstance().getContext(), "download_retry_time_cancel", 0);
            SpaceStatusChecker.updateStatus(AppComponentImpl.getInstance().getContext(), "album", 0, 5);
            CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).sendSyncTick();
        }
    }

    private static final String TAG = "AlbumForceSyncDataReceiver";

}
