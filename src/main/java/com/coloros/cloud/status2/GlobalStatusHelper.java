/*
 * Lazily creates one shared holder for the shared-album sync support status and publishes that
 * status to the secure setting ocloud_album_share_support_state. On construction the status comes
 * from persisted preferences when the user is unlocked, falling back to a default that is 0 when
 * the RuntimeEnvironment flag checked here is set and 1 otherwise. updateValues, unless that flag
 * is set, persists and applies a new status only if it is 0 or 1 and republishes the current
 * status either way. Every publish of 0 also passes false to
 * GalleryProviderUtils.setGalleryShareAlbum.
 */
package com.coloros.cloud.status2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

public class GlobalStatusHelper {
    private static final String TAG = "GlobalStatusHelper";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile GlobalStatusHelper sInstance;
    private int enabledValue;
    private int disabledValue;
    private int currentStatus;

    private Context context;
    /**
     * In-memory status; it holds -1 until initLimitData assigns it, and stays -1 if preferences
     * are unavailable.
     */
    private StatusValues values;

    private GlobalStatusHelper(Context context) {
        enabledValue = 1;
        disabledValue = 0;
        currentStatus = enabledValue;
        this.context = context;
        values = new StatusValues();
        // Runs during construction, so getInstance needs CloudApplication.appContext set
        // beforehand and reads preferences and writes settings on the calling thread.
        initLimitData(context);
    }

    public static GlobalStatusHelper getInstance() {
        if (sInstance == null) {
            synchronized (GlobalStatusHelper.class) {
                if (sInstance == null) {
                    sInstance = new GlobalStatusHelper(CloudApplication.appContext);
                }
            }
        }
        return sInstance;
    }

    public void updateShareAlbumSwitchStatus() {
        int syncStatus = values.getShareAlbumSyncSupportStatus();
        LogUtil2.debug(TAG, "updateShareAlbumSwitchStatus syncStatus = " + syncStatus);
        Settings.Secure.putInt(CloudApplication.appContext.getContentResolver(), "ocloud_album_share_support_state", syncStatus);
        // Only the disabled value is pushed to the gallery; any other status leaves it untouched.
        if (syncStatus == disabledValue) {
            LogUtil2.info(TAG, "updateShareAlbumSwitchStatus setGalleryShareSyncState false.");
            GalleryProviderUtils.setGalleryShareAlbum(CloudApplication.appContext, false);
        }
    }

    public void initLimitData(Context context) {
        // Preferences are read only after the user unlocks; before that the default is used in
        // memory and not persisted.
        if (CloudDeviceInfo.isUserUnlocked(context)) {
            LogUtil2.info(TAG, "initLimitDataAfterUserUnlock start");
            currentStatus = RuntimeEnvironment.isOppoExp ? disabledValue : enabledValue;
            SharedPreferences sp = PersistPrefUtils.getSharedPreferences(context);
            // Returns before anything is published, leaving the in-memory status at -1.
            if (sp == null) {
                LogUtil2.info(TAG, "initLimitDataAfterUserUnlock failed. sp == null");
                return;
            }
            // Example: with the RuntimeEnvironment flag set and nothing stored, the status is 0,
            // which is written to the secure setting and passed on as false to
            // setGalleryShareAlbum.
            values.setShareAlbumSyncSupportStatus(sp.getInt("share_album_sync_support_status", currentStatus));
            if (LogUtil2.loggable) {
                values.logValues();
            }
            updateShareAlbumSwitchStatus();
        } else {
            LogUtil2.info(TAG, "initLimitDataDefault start");
            this.currentStatus = RuntimeEnvironment.isOppoExp ? disabledValue : enabledValue;
            values.setShareAlbumSyncSupportStatus(currentStatus);
            if (LogUtil2.loggable) {
                values.logValues();
            }
            updateShareAlbumSwitchStatus();
        }
    }

    public void updateValues(StatusValues statusValues) {
        if (statusValues == null) {
            LogUtil2.error(TAG, "updateValues, values is null.");
            return;
        } else if (RuntimeEnvironment.isOppoExp) {
            LogUtil2.debug(TAG, "updateValues() return, sIsOppoExp == true ");
            return;
        }
        LogUtil2.debug(TAG, "updateValues() values = ");
        statusValues.logValues();
        SharedPreferences sp = PersistPrefUtils.getSharedPreferences(context);
        // Without preferences the status is still applied and published, just not persisted.
        SharedPreferences.Editor editor = sp == null ? null : sp.edit();
        int syncStatus = statusValues.getShareAlbumSyncSupportStatus();
        // Example: a status of -1 from a fresh StatusValues is neither 0 nor 1, so the stored and
        // in-memory values stay as they were, yet the old status is still republished below.
        if (syncStatus == disabledValue || syncStatus == enabledValue) {
            if (editor != null) {
                editor.putInt("share_album_sync_support_status", syncStatus);
            }
            values.setShareAlbumSyncSupportStatus(syncStatus);
        }
        if (editor != null) {
            editor.apply();
        }
        values.logValues();
        updateShareAlbumSwitchStatus();
    }

    public static class StatusValues {
        private int shareAlbumSyncSupportStatus;

        public StatusValues() {
            // -1 is neither 0 nor 1, so updateValues rejects a StatusValues whose status was never
            // set.
            shareAlbumSyncSupportStatus = -1;
        }

        public void setShareAlbumSyncSupportStatus(int status) {
            shareAlbumSyncSupportStatus = status;
        }

        public void logValues() {
            String TAG = "GlobalStatusHelper";
            LogUtil2.info(TAG, "toStringTest, values[  mShareAlbumSyncSupportStatus = " + shareAlbumSyncSupportStatus + " }");
        }

        public int getShareAlbumSyncSupportStatus() {
            return shareAlbumSyncSupportStatus;
        }
    }
}
