package com.coloros.cloud.status;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers of CloudStatusProvider.call("get_cloud_status", ...): the status values of a module under
 * the keys of StatusKeys (ints: login 1/0, space 0 normal / 1 full, switch 1/0, last result code,
 * gallery switches 1/0 and big-file threshold from the gallery's global_status), and the on/off
 * state of all module switches. The client side is sdk.base.CloudStatusHelper.
 */
public class CloudStatusHelper {
    private static final String TAG = "CloudStatusHelper";

    private CloudStatusHelper() {
    }

    /**
     * "key" is true when every supported module's auto sync is on.
     */
    public static Bundle queryAllModuleIsOpen(Context context) {
        boolean allOpen = true;
        for (String module : SyncConfigManager.getSoftDeleteModules()) {
            if (SyncConfigManager.isModuleSupported(context, module)
                    && !PrefUtils.isAgentAutoSyncEnabled(context, module)) {
                allOpen = false;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("key", allOpen);
        return bundle;
    }

    /**
     * cloud_switch_enabled: any module's auto sync is on; backup_enabled: timed backup is on.
     */
    public static Bundle queryCloudSwitchAndBackupStatus(Context context) {
        boolean anyOpen = false;
        for (String module : SyncConfigManager.getSoftDeleteModules()) {
            if (PrefUtils.isAgentAutoSyncEnabled(context, module)) {
                anyOpen = true;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(StatusKeys.switchKeys[0], anyOpen);
        bundle.putBoolean(StatusKeys.switchKeys[1], PrefUtils.isTimingBackupEnabled(context));
        return bundle;
    }

    public static void openOneModuleSwitch(Context context, String module) {
        if (TextUtils.isEmpty(module)) {
            LogUtil2.error(TAG, "openOneModuleSwitch module is empty");
            return;
        }
        CloudSdkManager.getInstance().openOneModuleSyncSwitch(context, true, module);
    }

    /**
     * One int per known key; unknown keys are left out, so the client reads its default.
     */
    public static Bundle querySelect(Context context, String module, String[] keys) {
        Bundle bundle = new Bundle();
        for (String key : keys) {
            putValue(context, module, key, bundle);
        }
        return bundle;
    }

    /**
     * The main keys and the result code for every module, all keys for album; "key" lists the
     * keys answered.
     */
    public static Bundle queryAll(Context context, String module) {
        String[] keys = "album".equals(module) ? StatusKeys.allKeys
                : new String[]{StatusKeys.mainKeys[0], StatusKeys.mainKeys[1], StatusKeys.mainKeys[2],
                "key_sync_result_code"};
        Bundle bundle = new Bundle();
        List<String> answered = new ArrayList<>();
        for (String key : keys) {
            if (putValue(context, module, key, bundle)) {
                answered.add(key);
            }
        }
        bundle.putStringArray("key", answered.toArray(new String[0]));
        return bundle;
    }

    private static boolean putValue(Context context, String module, String key, Bundle bundle) {
        int value;
        switch (key) {
            case "key_login_state":
                value = AccountUtils.isLogin(context) ? 1 : 0;
                break;
            case "key_space_state":
                value = SpaceStatusChecker.isSpaceEnough(context) ? 0 : 1;
                break;
            case "key_sync_switch_state":
                if (module == null) {
                    return false;
                }
                if ("album".equals(module)) {
                    value = RuntimeEnvironment.isGallerySyncOpen() ? 1 : 0;
                } else if ("note".equals(module)) {
                    value = CloudUtils.getBigFileAutoSyncState(context, module) > 0 ? 1 : 0;
                } else {
                    value = PrefUtils.isAgentAutoSyncEnabled(context, module) ? 1 : 0;
                }
                break;
            case "key_sync_result_code":
                if (module == null) {
                    return false;
                }
                value = SpaceStatusChecker.getResultCode(context, module);
                break;
            case "key_gallery_backup_file":
            case "key_big_file_threshold":
            case "key_gallery_slimming":
                Long status = GalleryProviderUtils.getGlobalStatusMap(context, new String[]{key}).get(key);
                if (status == null) {
                    return false;
                }
                value = status.intValue();
                break;
            case "key_gallery_share_album":
                value = GalleryProviderUtils.isShareAlbum(context, false) ? 1 : 0;
                break;
            default:
                return false;
        }
        bundle.putInt(key, value);
        return true;
    }
}
