/*
 * Wraps the inherited startLogin so that, after login, the cloud-disk user and setting managers
 * are refreshed before the caller's callback runs.
 */
package com.nearme.clouddisk.util;

import android.content.Context;

import com.coloros.cloud.account.AccountUtils;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.UserMsgManager;

public class CdAccountUtils extends AccountUtils {

    private CdAccountUtils() {}

    public static void startLoginWithInitUser(Context context, final Runnable runnable) {
        startLogin(context, new Runnable() {
            @Override
            public void run() {
                // User info is initialised before the config update, and both before the caller's
                // runnable, which may be null.
                UserMsgManager.getInstance().init();
                CloudDiskSettingManager.getInstance().updateConfigIfNeed();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }
}
