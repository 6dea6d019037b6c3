/*
 * Dispatches system and app broadcasts to sync, account, OCR and gallery work. Time changes
 * refresh the recorded boot time once a day has passed and show the new-version notice. Logout and
 * login hand off to tasks. Removing or clearing a package starts a data-changed task for each
 * module whose data it holds, while adding one restarts restore for those modules. OCR, dictionary
 * and face-cluster broadcasts go to OcrManager or are re-sent to the Main service under new
 * actions.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.cover.core.LoginObserverRegistry;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.ocr.OcrManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.SyncExecutor;

import text.LogHelper;

public class ColorCloudReceiver extends BroadcastReceiver {
    private static final String TAG = "ColorCloudReceiver";

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        LogUtil2.info(TAG, "onReceive.");
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        LogUtil2.info(TAG, "onReceive action: " + action);

        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // more than one day after the recorded boot time
            if (CoverPrefUtils.isFirstReceive(ctx) && (System.currentTimeMillis() - CoverPrefUtils.getBootTime(ctx) > 86400000L)) {
                // Both conditions must hold: the flag is still set and a day has passed. Clearing
                // the flag here stops later time changes from entering this block again.
                CoverPrefUtils.setBootTime(ctx);
                CoverPrefUtils.setNotFirstReceive(ctx);
            }
            // Runs on every time or timezone change, whether or not the boot time was refreshed.
            CloudUtils.showNewVersionNotification(ctx);
        } else if ("oppo.intent.action.usercenter.ACCOUNT_LOGOUT".equals(action)) {
            LogUtil2.warning(TAG, "ACTION_OPPO_ACCOUNT_LOGOUT!");
            // Protection starts synchronously, before either logout task is queued.
            SelfProtectUtils.getInstance(ctx).startProtect("type_delete_data");
            // A missing extra counts as false.
            final boolean isClearUserData = intent.getBooleanExtra("com.oppo.usercenter.clean_data", false);
            // The persisted logout-check switch picks AccountLogoutTask or AccountLogoutSyncTask.
            // Both get the clear-data flag and run on SyncExecutor rather than inside onReceive.
            if (PersistPrefUtils.isLogoutCheckOpen(ctx)) {
                SyncExecutor.getInstance().execute(new AccountLogoutTask(this, isClearUserData));
            } else {
                SyncExecutor.getInstance().execute(new AccountLogoutSyncTask(this, isClearUserData));
            }
        } else if ("oppo.intent.action.usercenter.ACCOUNT_LOGIN".equals(action)) {
            // Requests an account update with zero delay, then registers a login task with
            // LoginObserverRegistry.
            AppComponentImpl.getInstance().getAccountHelper().postUpdateDelayed(0);
            LoginObserverRegistry.register(new AccountLoginTask(this));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            String pkgName = null;
            final boolean isPackageRemoved = Intent.ACTION_PACKAGE_REMOVED.equals(action);

            final Uri uri = intent.getData();
            if (null != uri) {
                // For a package URI, the scheme-specific part is the bare name, e.g.
                // "package:com.example.app" gives "com.example.app".
                pkgName = uri.getSchemeSpecificPart();
                LogUtil2.info(TAG, TAG + " package removed or cleared, pkgName = " + pkgName);
                // Each known package maps to the modules whose data it holds: both note packages
                // share one module, and all three browser packages cover bookmark and news.
                // Unlisted packages get no action, and unlike the add branch no isSupportedPackage
                // check is made.
                if ("com.android.providers.contacts".equals(pkgName)) {
                    clearModuleAnchor(ctx, "contact");
                    clearModuleAnchor(ctx, "calllogs");
                } else if ("com.android.providers.calendar".equals(pkgName)) {
                    clearModuleAnchor(ctx, "calendar");
                    clearModuleAnchor(ctx, "calendar_share");
                } else if ("com.nearme.note".equals(pkgName)) {
                    clearModuleAnchor(ctx, "note");
                } else if ("com.coloros.note".equals(pkgName)) {
                    clearModuleAnchor(ctx, "note");
                } else if ("com.android.browser".equals(pkgName)
                        || "com.coloros.browser".equals(pkgName)
                        || "com.nearme.browser".equals(pkgName)) {
                    clearModuleAnchor(ctx, "bookmark");
                    clearModuleAnchor(ctx, "news");
                } else if ("com.android.providers.telephony".equals(pkgName)) {
                    clearModuleAnchor(ctx, "sms");
                } else if ("com.android.providers.settings".equals(pkgName)) {
                    clearModuleAnchor(ctx, "setting");
                } else if ("com.oppo.launcher".equals(pkgName)) {
                    clearModuleAnchor(ctx, "app_layout");
                } else if ("com.coloros.soundrecorder".equals(pkgName)) {
                    clearModuleAnchor(ctx, "record");
                } else if ("com.coloros.wifibackuprestore".equals(pkgName)) {
                    clearModuleAnchor(ctx, "wifi");
                }
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String pkgName = null;
            final Uri uri = intent.getData();
            if (null != uri) {
                pkgName = uri.getSchemeSpecificPart();
                LogUtil2.warning(TAG, TAG + " package add, pkgName = " + pkgName);
                // A missing URI, an empty name, or a package SyncConfigManager does not support
                // ends handling here.
                if (TextUtils.isEmpty(pkgName) || !SyncConfigManager.isSupportedPackage(pkgName)) {
                    return;
                }
            } else {
                return;
            }

            // Same package-to-module table as the removal branch, but restoring sync instead of
            // clearing anchors.
            if ("com.android.providers.contacts".equals(pkgName)) {
                restoreModuleSync("contact");
                restoreModuleSync("calllogs");
            } else if ("com.android.providers.calendar".equals(pkgName)) {
                restoreModuleSync("calendar");
                restoreModuleSync("calendar_share");
            } else if ("com.nearme.note".equals(pkgName) || "com.coloros.note".equals(pkgName)) {
                restoreModuleSync("note");
            } else if ("com.android.browser".equals(pkgName)
                    || "com.coloros.browser".equals(pkgName)
                    || "com.nearme.browser".equals(pkgName)) {
                restoreModuleSync("bookmark");
                restoreModuleSync("news");
            } else if ("com.android.providers.telephony".equals(pkgName)) {
                restoreModuleSync("sms");
            } else if ("com.android.providers.settings".equals(pkgName)) {
                restoreModuleSync("setting");
            } else if ("com.oppo.launcher".equals(pkgName)) {
                restoreModuleSync("app_layout");
            } else if ("com.coloros.soundrecorder".equals(pkgName)) {
                restoreModuleSync("record");
            } else if ("com.coloros.wifibackuprestore".equals(pkgName)) {
                restoreModuleSync("wifi");
            }
        } else if ("com.coloros.cloud.action.UPDATE_SCENE_OCR_DATA".equals(action)) {
            OcrManager.getInstance().requestOcrData();
        } else if ("com.coloros.cloud.action.UPDATE_DICTIONARY_DATA".equals(action)) {
            OcrManager.getInstance().requestDictionaryData();
        } else if ("oppo.intent.action.gallery3d.FACE_CLUSTER_REQUEST_TRIGGER".equals(action)) {
            // The request trigger forwards no extras; Main receives only the new action.
            Intent groupIntent = new Intent(ctx, Main.class);
            groupIntent.setAction("oppo.intent.action.gallery3d.REQUEST_GROUP_TRIGGER");
            ctx.startService(groupIntent);
        } else if ("oppo.intent.action.gallery3d.FACE_CLUSTER_RESULT_TRIGGER".equals(action)) {
            Intent resultIntent = new Intent(ctx, Main.class);
            resultIntent.setAction("oppo.intent.action.gallery3d.REQUEST_RESULT_TRIGGER");
            // Three long extras default to -1 and four string extras default to null when absent,
            // so Main always receives every key whatever the sender set.
            resultIntent.putExtra("version", intent.getLongExtra("version", -1L));
            resultIntent.putExtra("enter_face_album_set_time", intent.getLongExtra("enter_face_album_set_time", -1L));
            resultIntent.putExtra("manual_face_time", intent.getLongExtra("manual_face_time", -1L));
            resultIntent.putExtra("face_sdk_version", intent.getStringExtra("face_sdk_version"));
            resultIntent.putExtra("face_cluster_version", intent.getStringExtra("face_cluster_version"));
            resultIntent.putExtra("face_verify_version", intent.getStringExtra("face_verify_version"));
            resultIntent.putExtra("face_detect_version", intent.getStringExtra("face_detect_version"));
            ctx.startService(resultIntent);
        } else if ("android.intent.action.USER_UNLOCKED".equals(action)) {
            // nothing is done on user unlock
        }
    }

    /**
     * Uses the application context from AppComponentImpl, not the receiver's. Restore starts only
     * for a logged-in account with auto sync enabled for this module, and the intent is limited to
     * this app's own package.
     */
    private void restoreModuleSync(String module) {
        LogHelper.logWithTag("restoreModuleSync module = ", module, TAG);
        final Context context = AppComponentImpl.getInstance().getContext();
        if (AccountUtils.isLogin(context) && PrefUtils.isAgentAutoSyncEnabled(context, module)) {
            Intent restoreIntent = new Intent("com.coloros.intent.action.module.restore");
            restoreIntent.setPackage("com.coloros.cloud");
            restoreIntent.putExtra("source.restore", 65536);
            restoreIntent.putExtra("module.restore", module);
            context.startService(restoreIntent);
        }
    }

    /**
     * Rejects a null context or an empty module, then starts one new thread per call running
     * ModuleDataChangedTask; removing the contacts provider, for example, starts two.
     */
    private void clearModuleAnchor(Context context, String module) {
        LogHelper.logWithTag("clearAnchor module =", module, TAG);
        if (context == null) {
            LogUtil2.error(TAG, "clearAnchor context is null");
            return;
        }
        if (TextUtils.isEmpty(module)) {
            LogUtil2.error(TAG, "clearAnchor module is empty");
            return;
        }
        new Thread(new ModuleDataChangedTask(this, module, context)).start();
    }

}
