/*
 * Process-wide coordinator for the multi-account flow driven by push messages. A notice message
 * stores its content and starts NotifyDevicesTask, which saves devices and content and shows a
 * notification. getDevices and closeOtherDeviceAccount later read that state, reloading it from
 * preferences when memory is empty. A close message starts CloseSwitchTask, which calls
 * closeAllSwitches for this device.
 */
package com.coloros.cloud.multiaccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.multiuser.cache.MultiAccountModelCache;
import com.coloros.cloud.multiuser.protocol.DeviceListResponse.DeviceInfo;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import text.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiAccountManager {
    /**
     * Maps a two-character OS version prefix to the threshold used by isLowVersion. It is filled
     * once in the static block.
     */
    private static HashMap<String, Integer> mOsVersionMap = new HashMap();
    private static LazyValue<MultiAccountManager> mInstanceHolder = new MultiAccountManagerHolder();
    /**
     * Last notice content. It is set by handleNoticeMessage, snapshotted by NotifyDevicesTask,
     * restored from preferences by closeOtherDeviceAccount, and cleared by reset.
     */
    CloudMessage.Content content;
    /**
     * getDevices returns this same list object, and it is refilled in place. Holders of it
     * therefore see later setDevices and reset changes.
     */
    private ArrayList<DeviceInfo> devices = new ArrayList();
    final Context context;;

    static {
        mOsVersionMap.put("V7", Integer.valueOf(436));
        mOsVersionMap.put("V6", Integer.valueOf(346));
        mOsVersionMap.put("V5", Integer.valueOf(235));
    }

    MultiAccountManager(Context context) {
        this.context = context;
    }

    public static MultiAccountManager getInstance() {
        return mInstanceHolder.get();
    }

    public void reset() {
        this.devices.clear();
        this.content = null;
    }

    /**
     * Fills the empty cache from the JSON under key_multi_account_devices. Missing JSON or a null
     * parse returns the empty list. A stored empty array leaves it empty, so the next call parses
     * again.
     */
    public ArrayList<DeviceInfo> getDevices() {
        if (this.devices.size() == 0) {
            String jsonObject = PrefUtils.getString(this.context, "key_multi_account_devices", "");
            if (TextUtils.isEmpty(jsonObject)) {
                return this.devices;
            }
            Object DeviceListJsonObj = CloudUtils.fromJson(jsonObject, new DeviceListTypeToken(this).getType());
            if (DeviceListJsonObj == null) {
                return this.devices;
            }
            if (DeviceListJsonObj instanceof ArrayList) {
                this.devices.addAll((ArrayList) DeviceListJsonObj);
            }
        }
        return this.devices;
    }

    public void requestCheckMultiAccount() {
        LogUtil2.debug("MultiAccountManager", "requestForCheckIsMultiAccount=");
        // The persistent flag is set before the task is queued. While it stays true, later calls
        // queue nothing.
        if (AccountManager.getInstance(CloudApplication.appContext).isLoggedIn() && !PersistPrefUtils.getBooleanPref(CloudApplication.appContext, "key_is_open_cloud_switch", false)) {
            PersistPrefUtils.putBooleanPref(CloudApplication.appContext, "key_is_open_cloud_switch", true);
            ThreadUtils.runInBackground(new RequestDevicesTask(this));
        }
    }

    public void closeOtherDeviceAccount(String deviceSn) {
        LogHelper.logWithValue("requestCloseOtherDeviceAccount=", deviceSn, "MultiAccountManager");
        // In-memory content is lost on process restart, so it is restored from the params JSON
        // saved by NotifyDevicesTask. Without it, the request is dropped.
        if (this.content == null) {
            this.content = (CloudMessage.Content) CloudUtils.fromJson(PrefUtils.getString(this.context, "key_multi_account_params", null), new ContentTypeToken(this).getType());
            if (this.content == null) {
                LogUtil2.error("MultiAccountManager", "requestCloseOtherDeviceAccount mContent==null");
                return;
            }
        }
        // The final local fixes the param and version for the background request, even if reset or
        // a new notice changes the field afterwards.
        final CloudMessage.Content closeContent = this.content;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                CloudUtils.closeQuietly(MultiAccountModelCache.getModel().closeDeviceByNet(deviceSn, closeContent.getParam(), closeContent.getVersion()));
            }
        });
    }

    public void handleCloseMessage(CloudMessage cloudMessage) {
        LogUtil2.debug("MultiAccountManager", "handlePushMessageNotice");
        CloudMessage.Content content = cloudMessage.getContent();
        // Both param and version must be non-empty. The local variable leaves the stored notice
        // content untouched.
        if (content == null || TextUtils.isEmpty(content.getParam()) || TextUtils.isEmpty(content.getVersion())) {
            LogUtil2.error("MultiAccountManager", "handlePushMessageClose cloudMessage data has empty field ");
        } else {
            ThreadUtils.runInBackground(new CloseSwitchTask(this, content));
        }
    }

    /**
     * Replaces the contents, not the list object, so references from getDevices stay valid.
     */
    public void setDevices(ArrayList<DeviceInfo> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    public void handleNoticeMessage(CloudMessage cloudMessage) {
        LogUtil2.debug("MultiAccountManager", "handlePushMessageNotice");
        // The field is overwritten before validation, so an invalid message still replaces earlier
        // content in memory.
        this.content = cloudMessage.getContent();
        if (this.content == null || TextUtils.isEmpty(this.content.getParam()) || TextUtils.isEmpty(this.content.getVersion())) {
            LogUtil2.error("MultiAccountManager", "handlePushMessageNotice cloudMessage data has empty field ");
        } else {
            // NotifyDevicesTask reads this.content in its constructor, so it must be built after
            // the field is set.
            ThreadUtils.runInBackground(new NotifyDevicesTask(this));
        }
    }

    /**
     * Returns true when the numeric remote is below the threshold for osVersion's two-character
     * prefix. Example: V6.1 with remote 300 looks up V6, gets 346, and 300 < 346 gives true;
     * remote 400 gives false. Empty input, a one-character osVersion or an unknown prefix such as
     * V8 gives false.
     */
    public boolean isLowVersion(String osVersion, String remote) {
        int devVersion;
        LogUtil2.debug("MultiAccountManager", "isLowVersion");
        if (TextUtils.isEmpty(osVersion) || TextUtils.isEmpty(remote)) {
            LogUtil2.error("MultiAccountManager", "osVersion=null or remote==null");
            return false;
        }
        if (osVersion.length() < 2) {
            LogUtil2.error("MultiAccountManager", "osVersion length < 2 ");
            return false;
        }
        Integer v = mOsVersionMap.get(osVersion.substring(0, 2));
        if (v == null) {
            LogUtil2.error("MultiAccountManager", "osVersion error");
            return false;
        }
        try {
            devVersion = Integer.parseInt(remote);
        } catch (NumberFormatException e) {
            // A non-numeric remote becomes -1, which is below every mapped threshold, so a known
            // prefix then yields true.
            devVersion = -1;
            LogUtil2.error("MultiAccountManager", "NumberFormatException e ");
        }
        if (devVersion < v.intValue()) {
            return true;
        }
        return false;
    }

    /**
     * Disables timing backup and per-module auto sync locally. Calendar share and news are only
     * touched when their soft delete is supported. Gallery goes through setAutoSyncAlbum, a
     * broadcast, and a SwitchStateManager notice, in that order.
     */
    public void closeAllSwitches() {
        LogUtil2.warning("MultiAccountManager", "closeAllSwitch");
        com.coloros.cloud.util.CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "MultiAccountManager_closeAllSwitch", false);
        PrefUtils.setTimingBackupEnabled(CloudApplication.appContext, false, true);
        PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "contact", false, true);
        PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "calendar", false, true);
        if (SyncConfigManager.isCalendarSoftDeleteSupported(CloudApplication.appContext)) {
            PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "calendar_share", false, true);
        }
        PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "bookmark", false, true);
        if (SyncConfigManager.isNewsSoftDeleteSupported(CloudApplication.appContext)) {
            PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "news", false, true);
        }
        PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "wifi", false, true);
        PrefUtils.setAutoSyncEnabled(CloudApplication.appContext, "note", false, true);
        com.coloros.cloud.util.CloudUtils.setModuleSwitchStateWithInt(CloudApplication.appContext, "note", 0, true);
        GalleryProviderUtils.setAutoSyncAlbum(CloudApplication.appContext, true);
        // The broadcast is limited to the gallery package and to receivers holding the cloud
        // access permission; its extra carries the off state.
        Intent intent = new Intent("oppo.cloud.action.SET_MODULE_SWITCH_STATE");
        intent.setPackage("com.coloros.gallery3d");
        intent.putExtra("key_module_sync_state", false);
        CloudApplication.appContext.sendBroadcast(intent, "oppo.permission.cloud.ACCESS_CLOUD");
        SwitchStateManager.getInstance().onGalleryChanged();
    }
}
