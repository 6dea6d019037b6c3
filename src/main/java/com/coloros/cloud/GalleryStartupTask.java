/*
 * Runnable for gallery startup work, skipped entirely while CloudApplication.appContext is null.
 * It registers the gallery state receiver and marks gallery support. For a logged-in account, it
 * starts Main with the group resume action, which Main hands to a reset task. It then registers
 * saving mode, marks cloud integration, watches the find-phone state and deletes the trace log
 * file.
 */
package com.coloros.cloud;

import android.content.Intent;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.switchstate.SwitchStateManager;

class GalleryStartupTask implements Runnable {
    final CloudApplication application;

    GalleryStartupTask(CloudApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        if (CloudApplication.appContext != null) {
            GalleryProviderUtils.registerStateChangedReceiver(CloudApplication.appContext);
            GalleryProviderUtils.setSupport(CloudApplication.appContext, 1L);
            if (AccountUtils.isLogin(CloudApplication.appContext)) {
                Intent initIntent = new Intent(CloudApplication.appContext, Main.class);
                initIntent.setAction("oppo.intent.action.gallery3d.HANDLE_GROUP_RESUME");
                CloudApplication.appContext.startService(initIntent);
            }
            // 注册省电模式
            application.registerSavingMode();
            application.markCloudIntegrated();
            SwitchStateManager.getInstance().registerFindPhoneStateObserver(CloudApplication.appContext);
            // 删除调试log
            TraceLogger.getInstance(CloudApplication.appContext).deleteTraceFile();
        }
    }
}
