package com.coloros.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.agent.SyncAgent;
import com.coloros.cloud.agent.gallery.AlbumSyncDataChangedReceiver;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.banner.BannerItem;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncPolicy;
import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;
import com.coloros.cloud.switchstate.SwitchStateManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * record preferences utilities
 *
 */
public class PrefUtils extends PrefUtilBase {

    private static final String TAG = "PrefUtils";

    /**
     * The preferences file and its editor are cached in static fields on first use, so the Context
     * passed to later calls only matters for the first one. Every put and clear in this class goes
     * through the single shared editor.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Created lazily by getEditor and reused for the life of the process. The synchronized methods
     * lock PrefUtils.class, but the other put methods use this same editor without that lock.
     */
    private static SharedPreferences.Editor editor;

    public static final String KEY_RECOVERY_APP_LAYOUT_NOT_DOWNLOAD_APP_TIPS = "key_recovery_app_layout_not_download_app_tips";

    public static final String KEY_CONTACTS_RECOVERY_PROCESS_TYPE = "key_contacts_recovery_process_type";

    public static final String KEY_SETTING_MANUAL_RECOVERY_NEED_IMEI = "key_setting_manual_recovery_need_imei";

    public static final String KEY_LAST_GET_WEB_CLOUD_DNS_TIME = "key_last_get_web_cloud_dns_time";

    public static final String KEY_WEB_CLOUD_DNS = "key_web_cloud_dns";

    /**
     * Prefix only. The module name is appended, so "gallery" is stored under
     * "key_home_popup_window_gallery".
     */
    public static final String KEY_HOME_POPUP_WINDOW = "key_home_popup_window_";

    public static final String KEY_WHITE_DOMAIN_TIME = "key_white_domain_time";

    public static final String KEY_WHITE_DOMAIN_LIST = "key_white_domain_list";

    public static final String KEY_SHOW_BANNER = "key_show_banner";

    public static final String KEY_BANNER_VERSION = "key_banner_version";

    public static final String KEY_BANNER_INTERVAL = "key_banner_interval";

    public static final String KEY_BANNER_LIST = "key_banner_list";

    public static final String KEY_GALLERY_GPRS_SYNC_STATE = "key_gallery_gprs_sync_state";

    public static final String KEY_GALLERY_BACKUP_FILE = "key_gallery_backup_file";

    public static final String KEY_GALLERY_SLIMMING = "key_gallery_slimming";

    public static final String KEY_GALLERY_LAST_CLEAR_ENCRYPTION_TIME = "key_gallery_last_clear_encryption_time";

    public static final String KEY_GALLERY_LAST_SLIM_TIME = "key_gallery_last_slim_time";

    public static final String KEY_ALL_SHARED_ALBUM_INFO = "key_get_all_shared_album_info";

    public static final String KEY_LAST_SHOW_FAMILY_SHARE_TIPS_TIME = "key_last_show_family_share_tips_time";

    public static final String KEY_PREV_UPLOAD_TIME = "key_prev_upload_time";

    public static final String KEY_BACKUP_FAIL_TRY_TIMES = "key_backup_fail_try_times";

    public static final String KEY_SWITCH_STATE_RANDOM_ALARM_DATE = "key_switch_state_random_alarm_date";

    public static final String KEY_MAX_FREE_SPACE_TO_APPLY = "key_max_free_space_to_apply";

    public static final String KEY_MIN_FILE_SIZE_TO_APPLY = "key_min_file_size_to_apply";

    public static final String KEY_REAL_TIME_OCR_PUBLIC_KEY = "key_real_time_ocr_public_key";

    public static final String KEY_RANDOM_ALARM_DATE = "key_random_alarm_date";

    /**
     * This key holds a string, written by setSyncAlarmDate.
     */
    public static final String KEY_SYNC_ALARM_DATE = "KEY_SYNC_ALARM_DATE";

    /**
     * Used both as a plain string key by setSyncAlarmTime and as the prefix for the per-flag long
     * keys in setSyncAlarmTimeFor. With an empty flag, both resolve to the same key.
     */
    public static final String KEY_SYNC_ALARM_TIME = "KEY_SYNC_ALARM_TIME";

    public static final String KEY_SAVE_BATCH = "key_save_batch";

    public static final String KEY_ACCOUNT_LOGIN_STATE = "key_account_login_state";

    public static final String KEY_LAST_SYNC_ADDED_TIME = "last_sync_added_time";

    public static final String MANUAL_BACKUP_REQUIRED_NETWORK_TYPE = "manual_backup_required_network_type";

    public static final String MANUAL_BACKUP_ERROR_MODULES = "manual_backup_error_modules";

    public static final String MANUAL_BACKUP_ERROR_TIPS = "manual_backup_error_tips";

    public static final String MANUAL_BACKUP_AUTO_PAUSE_MODULES = "manual_backup_auto_pause_modules";

    public static final String MANUAL_BACKUP_AUTO_PAUSE_PROGRESS = "manual_backup_auto_pause_progress";

    public static final String MANUAL_BACKUP_AUTO_PAUSE_COMPLETE_COUNT = "manual_backup_auto_pause_complete_count";

    public static final String PUBLIC_KEY = "public_key";

    public static final String TIMING_BACKUP_ENABLED = "timing_backup_enabled";

    public static final String IS_AUTO_SYNC_ALBUM = "auto_sync_album";

    /**
     * Suffix appended to a module id, so "contact" becomes "contact_recovery_done".
     */
    public static final String RECOVERY_DONE_KEY = "_recovery_done";

    /**
     * Suffix for syncType 0 in putSyncLastTime and getSyncLastTime, so "contact" becomes
     * "contactBackup".
     */
    public static final String LAST_SYNC_BACKUP_KEY = "Backup";

    /**
     * Suffix for syncType 1, so "contact" becomes "contactRecovery".
     */
    public static final String LAST_SYNC_RECOVERY_KEY = "Recovery";

    /**
     * Prefix for per-module auto sync flags, for example "auto_sync_contact".
     */
    public static final String AUTO_SYNC_PREFIX = "auto_sync_";

    /**
     * get recovery apps layout not download app tips
     *
     * @param context context
     * @return tips string
     */
    public static String getRecoveryAppLayoutNotDownloadAppTips(Context context) {
        return getString(context, KEY_RECOVERY_APP_LAYOUT_NOT_DOWNLOAD_APP_TIPS, "");
    }

    /**
     * get setting manual recovery need imei
     *
     * @param context context
     * @return imei
     */
    public static synchronized String getSettingManualRecoveryNeedImei(Context context) {
        return getString(context, KEY_SETTING_MANUAL_RECOVERY_NEED_IMEI, "");
    }

    /**
     * getWebCloudDns
     *
     * @param context context
     * @return webcloud dns
     */
    public static String getWebCloudDns(Context context) {
        return getString(context, KEY_WEB_CLOUD_DNS, "");
    }

    /**
     * get last get web cloud dns time
     *
     * @param context context
     * @return last get webcloud dns time
     */
    public static long getLastGetWebCloudDnsTime(Context context) {
        // -1 means the DNS has never been fetched and stored.
        return getLong(context, KEY_LAST_GET_WEB_CLOUD_DNS_TIME, -1L);
    }

    /**
     * getHomePopupWindowTime
     *
     * @param context context
     * @param module module
     * @return HomePopupWindowTime
     */
    public static long getHomePopupWindowTime(Context context, String module) {
        // A null context yields -1, the same value as a module whose time was never stored.
        if (context == null) {
            return -1;
        }
        return getLong(context, KEY_HOME_POPUP_WINDOW + module, -1);
    }

    /**
     * getWhiteDomainList
     *
     * @param context context
     * @return white domain set
     */
    public static Set<String> getWhiteDomainList(Context context) {
        // Returns null, not an empty set, when the list has never been stored.
        return getStringSet(context, KEY_WHITE_DOMAIN_LIST, null);
    }

    /**
     * getWhiteDomainTime
     *
     * @param context context
     * @return white domain time
     */
    public static long getWhiteDomainTime(Context context) {
        return getLong(context, KEY_WHITE_DOMAIN_TIME, 0);
    }

    /**
     * get banner message
     *
     * @param context context
     * @return GetBannerResult object
     */
    public static GetHomeBannerResponse.GetHomeBannerResult getHomeBannerConfig(Context context) {
        // When nothing is stored, the banner is shown with a 3000 interval and mBanners is left as
        // the default of a new result.
        GetHomeBannerResponse.GetHomeBannerResult result = new GetHomeBannerResponse.GetHomeBannerResult();
        result.mIsShow = getBoolean(context, KEY_SHOW_BANNER, true);
        result.mInterval = getInt(context, KEY_BANNER_INTERVAL, 3000);

        Set<String> set = getStringSet(context, KEY_BANNER_LIST, null);
        if (set == null || set.isEmpty()) {
            return result;
        }

        // Each entry is stored by setBannerConfig as "index|imageUrl|linkUrl|appType". Trailing
        // empty fields are dropped by split, so "0|a.png||" gives 2 parts and "0|a.png|b|" gives
        // 3.
        final String splitRegex = "\\|";
        final int pos0 = 0;
        final int pos1 = 1;
        final int pos2 = 2;
        final int pos3 = 3;
        // The stored set has no order, so each banner is placed by its stored index. Indices must
        // run from 0 to size - 1. A slot whose index fails to parse stays null in the returned
        // list.
        GetHomeBannerResponse.BannerEntity[] tmpBanner = new GetHomeBannerResponse.BannerEntity[set.size()];
        int idx;
        for (String bannerItem:set) {
            final String[] split = bannerItem.split(splitRegex);
            try {
                idx = Integer.parseInt(split[pos0]);
            } catch (NumberFormatException ne) {
                LogUtil2.error(TAG, "[getBannerConfig] Error occurred while parsing banner at " + split[pos0]);
                continue;
            }

            GetHomeBannerResponse.BannerEntity banner = new GetHomeBannerResponse.BannerEntity();
            banner.mImageUrl = split[pos1];
            // pos3 equals 3: the link is present with 3 or 4 parts, and appType only with 4.
            if (split.length == pos3 || split.length == 4) {
                banner.mLinkUrl = split[pos2];
            }
            if (split.length == 4) {
                banner.appType = split[pos3];
            }
            tmpBanner[idx] = banner;
        }

        result.mBanners = Arrays.asList(tmpBanner);
        return result;
    }

    /**
     * get banner message
     *
     * @param context context
     * @return banner version，default is 0
     */
    public static long getBannerVersion(Context context) {
        return getLong(context, KEY_BANNER_VERSION, 0L);
    }

    /**
     * is timing backup enabled
     *
     * @param context context
     * @return isTimingBackBackupEnabled
     */
    public static boolean isTimingBackupEnabled(Context context) {
        return getBoolean(context, TIMING_BACKUP_ENABLED, false);
    }

    /**
     * is auto sync album
     *
     * @param context context
     * @return isAutoSyncAlbum
     */
    public static boolean isAutoSyncAlbum(Context context) {
        return getBoolean(context, IS_AUTO_SYNC_ALBUM, false);
    }

    /**
     * is gallery gprs sync enabled
     *
     * @param context context
     * @return isGalleryGprsSyncEnabled
     */
    public static boolean isGalleryGprsSyncEnabled(Context context) {
        return getBoolean(context, KEY_GALLERY_GPRS_SYNC_STATE, false);
    }

    /**
     * is gallery backup file on
     *
     * @param context context
     * @return isGalleryBackupFile
     */
    public static boolean isGalleryBackupFile(Context context) {
        return getBoolean(context, KEY_GALLERY_BACKUP_FILE, false);
    }

    /**
     * is gallery slimming on
     *
     * @param context context
     * @return isGallerySlimming
     */
    public static boolean isGallerySlimming(Context context) {
        return getBoolean(context, KEY_GALLERY_SLIMMING, false);
    }

    /**
     * get gallery last clear encryption time
     *
     * @param context context
     * @param defValue default value
     * @return gallery last clear encryption time
     */
    public static long getGalleryLastClearEncryptionTime(Context context, long defValue) {
        return getLong(context, KEY_GALLERY_LAST_CLEAR_ENCRYPTION_TIME, defValue);
    }

    /**
     * get gallery last slim time
     * @param context context
     * @param defValue default value
     * @return gallery last slim time
     */
    public static long getGallerySlimTime(Context context, long defValue) {
        return getLong(context, KEY_GALLERY_LAST_SLIM_TIME, defValue);
    }

    /**
     * get all shared album info timestamp
     *
     * @param context context
     * @return timestamp
     */
    public static long getAllSharedAlbumInfoTime(Context context) {
        return getLong(context, KEY_ALL_SHARED_ALBUM_INFO, -1);
    }

    /**
     * set all shared album info timestamp
     *
     * @param context context
     * @param time timestamp
     */
    public static void setAllSharedAlbumInfoTime(Context context, long time) {
        putLong(context, KEY_ALL_SHARED_ALBUM_INFO, time);
    }

    /**
     * get last show family share tips time
     *
     * @param context context
     * @return family share tips time
     */
    public static long getLastShowFamilyShareTipsTime(Context context) {
        return getLong(context, KEY_LAST_SHOW_FAMILY_SHARE_TIPS_TIME, 0);
    }

    /**
     * set last show family share tips time
     *
     * @param context context
     * @param time time
     */
    public static void setLastShowFamilyShareTipsTime(Context context, long time) {
        putLong(context, KEY_LAST_SHOW_FAMILY_SHARE_TIPS_TIME, time);
    }

    /**
     * get prev upload time
     *
     * @param context context
     * @return upload time
     */
    public static Long getPrevUploadTime(Context context) {
        // The long is boxed, so the result is never null. It is 0 when unset.
        return getLong(context, KEY_PREV_UPLOAD_TIME, 0);
    }

    /**
     * get key backup fail try times
     * @param context context
     * @return fail try times
     */
    public static int getBackupFailTryTimes(Context context) {
        return getInt(context, KEY_BACKUP_FAIL_TRY_TIMES, 0);
    }

    /**
     * get switch state random alarm date
     * @param context context
     * @return date
     */
    public static synchronized String getSwitchStateRandomAlarmDate(Context context) {
        return getString(context, KEY_SWITCH_STATE_RANDOM_ALARM_DATE, "");
    }

    /**
     * get max free space to apply
     * @param context context
     * @return max free space
     */
    public static String getMaxFreeSpaceToApply(Context context) {
        return getString(context, KEY_MAX_FREE_SPACE_TO_APPLY, "");
    }

    /**
     * get min file size to apply
     * @param context context
     * @return min file size
     */
    public static String getMinFileSizeToApply(Context context) {
        return getString(context, KEY_MIN_FILE_SIZE_TO_APPLY, "");
    }

    /**
     * get real time ocr public key
     *
     * @param context context
     * @param defValue the default value
     * @return public key
     */
    public static synchronized String getRealTimeOcrPublicKey(Context context, String defValue) {
        return getString(context, KEY_REAL_TIME_OCR_PUBLIC_KEY, defValue);
    }

    /**
     * get last sync added time
     *
     * @param context context
     * @return last added time
     */
    public static long getLastSyncAddedTime(Context context) {
        return getLong(context, KEY_LAST_SYNC_ADDED_TIME, 0);
    }

    /**
     * getSyncAlarmDate
     *
     * @param context context
     * @return sync alarm date
     */
    public static synchronized String getSyncAlarmDate(Context context) {
        if (context == null) {
            return "";
        }
        return getString(context, KEY_SYNC_ALARM_DATE, "");
    }

    /**
     * getSyncAlarmTime
     *
     * @param context context
     * @return sync alarm time
     */
    public static synchronized String getSyncAlarmTime(Context context) {
        return getString(context, KEY_SYNC_ALARM_TIME, "");
    }

    /**
     * get sync alarm time for
     *
     * @param context context
     * @param strflag strflag
     * @return time of sync alarm
     */
    public static synchronized long getSyncAlarmTimeFor(Context context, String strflag) {
        return getLong(context, KEY_SYNC_ALARM_TIME + strflag, 0L);
    }

    public static int getSaveBatch(Context context) {
        // -1 when no batch value has been stored.
        return getInt(context, KEY_SAVE_BATCH, -1);
    }

    /**
     * get setting public key
     *
     * @param context context
     * @return public key
     */
    public static String getPublicKey(Context context) {
        // null as the default marks "never stored", which selects the built-in key below. An empty
        // stored string is returned as it is.
        String publickey = getString(context, PUBLIC_KEY, null);
        if (publickey == null) {
            publickey = "305c300d06092a864886f70d0101010500034b003048024100a323a0d84a9e9aade3b78145d69c7203a5098aa4048bea0732e44536a463cff7073efd118726a5ddcb27ad4aa28ba0a64604193359fe97c48ac5cd2a81beb82f0203010001";
        }
        // The key is masked before it is logged.
        LogUtil2.debug(TAG, "getPublicKey " + CloudUtils2.maskString(publickey));
        return publickey;
    }

    /**
     * get manual backup required network type
     *
     * @param context context
     * @return network type, default 2
     */
    public static int getManualBackupRequiredNetworkType(Context context) {
        // Returned when no type has been saved.
        final int networkType = 2;
        return getInt(context, MANUAL_BACKUP_REQUIRED_NETWORK_TYPE, networkType);
    }

    /**
     * get manual backup error tips
     *
     * @param context context
     * @return error tips
     */
    public static String getManualBackupErrorTips(Context context) {
        // The default is read from the application context, not the argument, so it is available
        // even when context is null.
        String defaultTip = CloudApplication.appContext.getString(R.string.manual_backup_network_modified_error);
        if (context == null) {
            return defaultTip;
        }
        return getString(context, MANUAL_BACKUP_ERROR_TIPS, defaultTip);
    }

    /**
     * get manual backup error modules
     *
     * @param context context
     * @return error modules
     */
    public static Set<String> getManualBackupErrorModules(Context context) {
        return getStringSet(context, MANUAL_BACKUP_ERROR_MODULES, null);
    }

    /**
     * get manual backup pause modules
     *
     * @param context context
     * @return auto pause modules
     */
    public static Set<String> getManualBackupAutoPauseModules(Context context) {
        return getStringSet(context, MANUAL_BACKUP_AUTO_PAUSE_MODULES, null);
    }

    /**
     * get manual backup auto pause progress
     *
     * @param context context
     * @return auto pause progress
     */
    public static int getManualBackupAutoPauseProgress(Context context) {
        return getInt(context, MANUAL_BACKUP_AUTO_PAUSE_PROGRESS, 0);
    }

    /**
     * get manual backup auto pause complete count
     *
     * @param context context
     * @return auto pause complete count
     */
    public static int getManualBackupAutoPauseCompleteCount(Context context) {
        return getInt(context, MANUAL_BACKUP_AUTO_PAUSE_COMPLETE_COUNT, 0);
    }

    /**
     * 是否自动同步某个模块的数据
     *
     * @param context context
     * @param moduleId moduleId
     * @return isAutoSyncEnabled
     */
    public static boolean isAgentAutoSyncEnabled(Context context, String moduleId) {
        // Unsupported modules always report false, whatever value is stored for them.
        if (!SyncConfigManager.isModuleSupported(context, moduleId)) {
            LogUtil2.warning(TAG, "isAgentAutoSyncEnabled module=" + moduleId
                    + ", not installed");
            return false;
        }
        // When the user has never set the flag, the SyncPolicy switch state decides.
        boolean defVal = SyncPolicy.sInstance.isSwitchOn(moduleId);
        boolean isAutoSync = getBoolean(context, AUTO_SYNC_PREFIX + moduleId,
            defVal);
        LogUtil2.warning(TAG, "isAgentAutoSyncEnabled module=" + moduleId + ", isEnabled = " + isAutoSync + ", defVal = " + defVal);
        return isAutoSync;
    }

    /**
     * 是否自动同步某个模块的数据, 不检查模块是否支持
     *
     * @param context context
     * @param moduleId moduleId
     * @return isAutoSyncEnabled
     */
    public static boolean isAutoSyncEnabledWithDefault(Context context, String moduleId) {
        // Same lookup as isAgentAutoSyncEnabled but without the module support check, so an
        // unsupported module can still report true. It logs under the same message.
        boolean defVal = SyncPolicy.sInstance.isSwitchOn(moduleId);
        boolean isAutoSync = getBoolean(context, AUTO_SYNC_PREFIX + moduleId,
            defVal);
        LogUtil2.warning(TAG, "isAgentAutoSyncEnabled module=" + moduleId + ", isEnabled = " + isAutoSync + ", defVal = " + defVal);
        return isAutoSync;
    }

    /**
     * getEditor
     *
     * @param context context
     * @return sharedpreferences.editor
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        // Built once and then reused. If the preferences cannot be obtained, this stays null and
        // is retried on the next call.
        if (editor == null) {
            SharedPreferences sp = getSharedPreferences(context);
            if (sp != null) {
                editor = sp.edit();
            }
        }
        return editor;
    }

    /**
     * getSharedPreferences
     *
     * @param context context
     * @return sharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // All values in this class live in the "_sync_info" file. Once cached, that file is used
        // whatever context is passed later.
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(context, "_sync_info");
        }
        return sharedPreferences;
    }

    /**
     * get string from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to be read
     * @param def     default value when the specified key does not exist
     * @return return the value corresponding to the specified key from the user profile file
     */
    public static String getString(Context context, String key, String def) {
        return PrefUtilBase.getString(getSharedPreferences(context), key, def);
    }

    /**
     * get int from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to be read
     * @param def     default value when the specified key does not exist
     * @return return the value corresponding to the specified key from the user profile file
     */
    public static int getInt(Context context, String key, int def) {
        return PrefUtilBase.getInt(getSharedPreferences(context), key, def);
    }

    /**
     * get long from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to be read
     * @param def     default value when the specified key does not exist
     * @return return the value corresponding to the specified key from the user profile file
     */
    public static long getLong(Context context, String key, long def) {
        return PrefUtilBase.getLong(getSharedPreferences(context), key, def);
    }

    /**
     * get boolean from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to be read
     * @param def     default value when the specified key does not exist
     * @return return the value corresponding to the specified key from the user profile file
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return PrefUtilBase.getBoolean(getSharedPreferences(context), key, def);
    }

    /**
     * set string from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to set
     * @param value   value to set
     */
    public static void putString(Context context, String key, String value) {
        PrefUtilBase.putString(getEditor(context), key, value);
    }

    /**
     * set int from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to set
     * @param value   value to set
     */
    public static void putInt(Context context, String key, int value) {
        PrefUtilBase.putInt(getEditor(context), key, value);
    }

    /**
     * set long from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to set
     * @param value   value to set
     */
    public static void putLong(Context context, String key, long value) {
        PrefUtilBase.putLong(getEditor(context), key, value);
    }

    /**
     * set boolean from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to set
     * @param value   value to set
     */
    public static void putBoolean(Context context, String key, boolean value) {
        PrefUtilBase.putBoolean(getEditor(context), key, value);
    }

    /**
     * set set<string> from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to set
     * @param value   value to set
     */
    public static void putStringSet(Context context, String key, Set<String> value) {
        PrefUtilBase.putStringSet(getEditor(context), key, value);
    }

    /**
     * get set<string> from sharedpreference file with the specified key
     *
     * @param context context of caller
     * @param key     key to be read
     * @param def     default value when the specified key does not exist
     * @return return the value corresponding to the specified key from the user profile file
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> def) {
        return PrefUtilBase.getStringSet(getSharedPreferences(context), key, def);
    }

    /**
     * set sync last time
     *
     * @param context context
     * @param moduleId moduleId
     * @param syncType syncType
     * @param time time
     */
    public static void putSyncLastTime(Context context, String moduleId, int syncType, long time) {
        // An empty or null module is rejected, because the key would then be just the suffix.
        if (TextUtils.isEmpty(moduleId)) {
            LogUtil2.error(TAG, "putSyncLastTime error, module == null");
            return;
        }
        // syncType 0 stores under moduleId + "Backup" and 1 under moduleId + "Recovery". Any other
        // type stores under the bare moduleId.
        String suffix = syncType == 0
                ? LAST_SYNC_BACKUP_KEY : (syncType == 1 ? LAST_SYNC_RECOVERY_KEY : "");
        putLong(context, moduleId + suffix, time);
    }

    /**
     * get sync last time
     *
     * @param context context
     * @param moduleId moduleId
     * @param syncType syncType
     * @return time
     */
    public static long getSyncLastTime(Context context, String moduleId, int syncType) {
        // Returns 0, the same value as "never synced", for an empty module.
        if (TextUtils.isEmpty(moduleId)) {
            LogUtil2.error(TAG, "getSyncLastTime error, module == null");
            return 0;
        }
        String strFlag = "";
        if (syncType == 0) {
            strFlag = LAST_SYNC_BACKUP_KEY;
        } else if (syncType == 1) {
            strFlag = LAST_SYNC_RECOVERY_KEY;
        }
        String key = moduleId + strFlag;
        long lastTime = getLong(context, key, 0);
        long currentTime = System.currentTimeMillis();
        // A stored time later than now is clamped to now and written back. For example, a stored
        // 2000 with current time 1500 stores and returns 1500. The value 0 is left alone.
        if (lastTime != 0 && lastTime > currentTime) {
            putLong(context, key, currentTime);
            lastTime = currentTime;
        }
        return lastTime;
    }

    /**
     * Clear value of specified key
     *
     * @param context context of caller
     * @param key     key to be deleted
     */
    public static void clearPreference(Context context, String key) {
        PrefUtilBase.clearPreference(getEditor(context), key);
    }

    /**
     * Set last sync added time
     *
     * @param context context
     * @param time last time
     */
    public static void setLastSyncAddedTime(Context context, long time) {
        putLong(context, KEY_LAST_SYNC_ADDED_TIME, time);
    }

    /**
     * set gallery last clear encryption time
     *
     * @param context context
     * @param time time
     */
    public static void setGalleryLastClearEncryptionTime(Context context, long time) {
        putLong(context, KEY_GALLERY_LAST_CLEAR_ENCRYPTION_TIME, time);
    }

    /**
     * set next slimming time
     *
     * @param context context
     * @param time time
     */
    public static void setGalleryLastSlimTime(Context context, long time) {
        putLong(context, KEY_GALLERY_LAST_SLIM_TIME, time);
    }

    /**
     * save the last millisecond of today under the given key
     *
     * @param context context
     * @param key key
     */
    public static void saveTodayEndTime(Context context, String key) {
        // Calendar.getInstance uses the default time zone and locale, so the end of day is
        // 23:59:59.999 local time.
        Calendar calendar = Calendar.getInstance();
        final int hour = 23;
        final int minute = 59;
        final int second = 59;
        final int millisecond = 999;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        long todayEndTime = calendar.getTimeInMillis();

        LogUtil2.info(TAG, "[saveTodayEndTime] " + key + " today end time = " + todayEndTime);
        putLong(context, key, todayEndTime);
    }

    /**
     * Determine whether custom conditions are met
     *
     * @param context context
     * @param key key
     * @return expired or not today
     */
    public static boolean isTodayExpired(Context context, String key) {
        // A missing key reads as 0, so a key never saved by saveTodayEndTime always counts as
        // expired.
        long dayEndTime = getLong(context, key, 0);
        LogUtil2.info(TAG, "[getLastDayEndTime] " + key + " last day end time = " + dayEndTime);

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        LogUtil2.info(TAG, "[isTodayExpired] " + key + " last time = " + dayEndTime + ", current time = " + currentTime);
        // Stays false from the saveTodayEndTime call until local midnight, then turns true.
        if (dayEndTime < currentTime) {
            return true;
        }
        return false;
    }

    /**
     * set manual backup required network type
     *
     * @param context context
     * @param networkType network type
     */
    public static void setManualBackupRequiredNetworkType(Context context, int networkType) {
        putInt(context, MANUAL_BACKUP_REQUIRED_NETWORK_TYPE, networkType);
    }

    /**
     * clear manual backup error modules
     *
     * @param context context
     */
    public static void clearManualBackupErrorModules(Context context) {
        clearPreference(context, MANUAL_BACKUP_ERROR_MODULES);
    }

    /**
     * add manual backup pause modules
     *
     * @param context context
     * @param moduleId module id
     */
    public static void addManualBackupAutoPauseModule(Context context, String moduleId) {
        // Empty ids are ignored. Adding an id already in the set leaves it unchanged.
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        // The set read back is copied into a new HashSet before adding, so the instance held by
        // the preferences is not changed in place and the put receives a new object.
        Set<String> set = getStringSet(context, MANUAL_BACKUP_AUTO_PAUSE_MODULES, null);
        if (set == null) {
            set = new HashSet<>();
        } else {
            set = new HashSet<>(set);
        }
        set.add(moduleId);
        putStringSet(context, MANUAL_BACKUP_AUTO_PAUSE_MODULES, set);
    }

    /**
     * clear manual backup pause modules
     *
     * @param context context
     */
    public static void clearManualBackupAutoPauseModules(Context context) {
        clearPreference(context, MANUAL_BACKUP_AUTO_PAUSE_MODULES);

    }

    /**
     * set manual backup pause progress
     *
     * @param context context
     * @param progress pause progress
     */
    public static void setManualBackupAutoPauseProgress(Context context, int progress) {
        putInt(context, MANUAL_BACKUP_AUTO_PAUSE_PROGRESS, progress);

    }

    /**
     * clear manual backup pause progress
     *
     * @param context context
     */
    public static void clearManualBackupAutoPauseProgress(Context context) {
        clearPreference(context, MANUAL_BACKUP_AUTO_PAUSE_PROGRESS);

    }

    /**
     * set manual backup pause complete count
     *
     * @param context context
     * @param count complete count
     */
    public static void setManualBackupAutoPauseCompleteCount(Context context, int count) {
        putInt(context, MANUAL_BACKUP_AUTO_PAUSE_COMPLETE_COUNT, count);

    }

    /**
     * clear manual backup pause complete count
     *
     * @param context context
     */
    public static void clearManualBackupAutoPauseCompleteCount(Context context) {
        clearPreference(context, MANUAL_BACKUP_AUTO_PAUSE_COMPLETE_COUNT);
    }

    /**
     * set first recovery module done after login.
     *
     * @param context context
     * @param moduleId moduleId
     */
    public static void setRecoveryDone(Context context, String moduleId, boolean isRecoveryDone) {
        // Empty ids are ignored here, but isRecoveryDone does not check, so a null id there reads
        // "null_recovery_done".
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        String key = moduleId + RECOVERY_DONE_KEY;
        putBoolean(context, key, isRecoveryDone);
    }

    /**
     * Whether recovery has been performed for the module after login.
     *
     * @param context context
     * @param moduleId moduleId
     * @return isDone {@code true/} has been recovered, {@code false/}
     */
    public static boolean isRecoveryDone(Context context, String moduleId) {
        String key = moduleId + RECOVERY_DONE_KEY;
        return getBoolean(context, key, false);
    }

    /**
     * set timing backup state
     *
     * @param context context
     * @param enabled {@code true} on, {@code false} off
     */
    public static void setTimingBackupEnabled(Context context, boolean enabled, boolean notifySwitchState) {
        // The flag is stored first, then reported, and only then is SwitchStateManager told, as 1
        // for on and 0 for off.
        putBoolean(context, TIMING_BACKUP_ENABLED, enabled);
        CloudUtils.reportSwitchChange(context, TIMING_BACKUP_ENABLED, "PrefUtil_setTimingBackupEnabled", enabled);
        if (notifySwitchState) {
            LogUtil2.debug(TAG, "onTimingBackupSwitchChange:" + enabled);
            SwitchStateManager.getInstance().onTimingBackupChanged(enabled ? 1 : 0);
        }
    }

    /**
     * set home popup window time
     *
     * @param context context
     * @param module module
     * @param timeMillis time
     */
    public static void setHomePopupWindowTime(Context context, String module, long timeMillis) {
        // Null context is a no-op, which matches getHomePopupWindowTime returning -1.
        if (context == null) {
            return;
        }
        putLong(context, KEY_HOME_POPUP_WINDOW + module, timeMillis);
    }

    /**
     * set white domain list
     *
     * @param context context
     * @param domainSet domainSet
     */
    public static void setWhiteDomainList(Context context, Set<String> domainSet) {
        if (com.android.ex.chips.util.CloudUtils.isEmpty(domainSet)) {
            return;
        }

        putStringSet(context, KEY_WHITE_DOMAIN_LIST, domainSet);
    }

    /**
     * set white domain time
     *
     * @param context context
     * @param time time
     */
    public static void setWhiteDomainTime(Context context, long time) {
        putLong(context, KEY_WHITE_DOMAIN_TIME, time);
    }

    /**
     * set webcloud dns ang time
     *
     * @param context context
     * @param dns webcloud dns
     */
    public static void setWebCloudDnsAndTime(Context context, String dns) {
        // The fetch time is taken from the clock at save time and written before the DNS value.
        putLong(context, KEY_LAST_GET_WEB_CLOUD_DNS_TIME, System.currentTimeMillis());
        putString(context, KEY_WEB_CLOUD_DNS, dns);
    }

    /**
     * Set the banner config
     *
     * @param context context of caller
     * @param show show banner
     * @param interval switch interval
     * @param version version
     * @param items banner item list
     */
    public static void setBannerConfig(Context context, boolean show, int interval, long version, final List<BannerItem> items) {
        // Scalar fields are written even when the item list produces no entries.
        putBoolean(context, KEY_SHOW_BANNER, show);
        putLong(context, KEY_BANNER_VERSION, version);
        putInt(context, KEY_BANNER_INTERVAL, interval);

        final Set<String> set;
        if (com.android.ex.chips.util.CloudUtils.isEmpty(items)) {
            set = null;
        } else {
            // pos records list order, because the HashSet loses it. getHomeBannerConfig puts each
            // entry back by that index. Two items with equal fields still stay distinct because
            // their indices differ.
            set = new HashSet<>();
            int pos = 0;
            for (BannerItem item : items) {
                // This mutates the caller's BannerItem, leaving linkUrl as "" rather than null.
                if (item.linkUrl == null) {
                    item.linkUrl = "";
                }
                // Example: item 0 with image "a.png", no link and no appType is stored as
                // "0|a.png||".
                set.add(pos++ + "|" + item.imageUrl + "|" + item.linkUrl + "|" + (item.appType != null ? item.appType : ""));
            }
        }
        putStringSet(context, KEY_BANNER_LIST, set);
    }

    /**
     * Set whether auto sync of a module is enabled.
     *
     * @param context context of caller
     * @param moduleId module id
     * @param isEnabled enabled or not
     * @param notifySwitchState whether to notify the switch state manager
     */
    public static void setAutoSyncEnabled(Context context, String moduleId, boolean isEnabled, boolean notifySwitchState) {
        // The log line runs before the empty-id check, so rejected calls are still logged.
        LogUtil2.warning(TAG, "setAutoSyncEnabled  module" + moduleId + " enable =" + isEnabled);

        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        // Unsupported modules are left untouched: nothing is stored, reported or notified.
        if (!SyncConfigManager.isModuleSupported(context, moduleId)) {
            LogUtil2.warning(TAG, "setAutoSyncEnabled Failed: module = " + moduleId + ", isModuleSupportedAutoSync = false");
            return;
        }

        // Soft-supported modules other than "note" also get their module switch state set through
        // CloudUtils before the local flag is written.
        if (SyncConfigManager.isSoftSupportModule(moduleId) && !"note".equals(moduleId)) {
            //同步标志位
            CloudUtils.reportSwitchChange(context, moduleId, "PrefUtil_setAutoSyncEnabled#SettingsUtils", isEnabled);
            CloudUtils.setModuleSwitchState(context, moduleId, isEnabled, false);
        }
        // Order: store the flag, report it, tell the module's agent if one is registered, then
        // optionally notify SwitchStateManager.
        putBoolean(context, AUTO_SYNC_PREFIX + moduleId, isEnabled);
        //同步标志位
        CloudUtils.reportSwitchChange(context, moduleId, "PrefUtil_setAutoSyncEnabled", isEnabled);

        SyncAgent agent = AppComponentImpl.getInstance().getAgentManager().getAgent(moduleId);
        if (agent != null) {
            agent.onAutoSyncEnabled(isEnabled);
        }

        if (notifySwitchState) {
            SwitchStateManager manager = SwitchStateManager.getInstance();
            int index = -1;
            // Only these five module ids map to a SwitchStateManager callback. Any other id sends
            // no notification even when notifySwitchState is true.
            switch (moduleId) {
                case "contact":
                    index = 0;
                    break;
                case "calendar":
                    index = 1;
                    break;
                case "note":
                    index = 2;
                    break;
                case "bookmark":
                    index = 3;
                    break;
                case "wifi":
                    index = 4;
                    break;
                default:
                    break;
            }

            switch (index) {
                case 0:
                    LogUtil2.debug(TAG, "onContactSwitchStateChange:" + isEnabled);
                    manager.onContactChanged(isEnabled ? 1 : 0);
                    break;
                case 1:
                    LogUtil2.debug(TAG, "onCalendarSwitchStateChange:" + isEnabled);
                    manager.onCalendarChanged(isEnabled ? 1 : 0);
                    break;
                case 2:
                    LogUtil2.debug(TAG, "onNoteSwitchStateChange:" + isEnabled);
                    manager.onNoteChanged(isEnabled ? 1 : 0);
                    break;
                case 3:
                    LogUtil2.debug(TAG, "onBookmarkSwitchStateChange:" + isEnabled);
                    manager.onBookmarkChanged(isEnabled ? 1 : 0);
                    break;
                case 4:
                    LogUtil2.debug(TAG, "onWifiSwitchStateChange:" + isEnabled);
                    manager.onWifiChanged(isEnabled ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set whether auto sync album is enabled.
     *
     * @param context the context of caller
     * @param status {true} auto sync  album enabled, {@code false} auto sync album disabled
     */
    public static void setAutoSyncAlbum(Context context, boolean status) {
        putBoolean(context, IS_AUTO_SYNC_ALBUM, status);
    }

    /**
     * set Setting manual recovery need imei
     *
     * @param context context
     * @param value value
     */
    public static synchronized void setSettingManualRecoveryNeedImei(Context context, String value) {
        putString(context, KEY_SETTING_MANUAL_RECOVERY_NEED_IMEI, value);
    }

    /**
     * set recovery apps layout not download app tips
     *
     * @param context context
     * @param tips tips
     */
    public static void setRecoveryAppLayoutNotDownloadAppTips(Context context, String tips) {
        putString(context, KEY_RECOVERY_APP_LAYOUT_NOT_DOWNLOAD_APP_TIPS, tips);
    }

    /**
     * set gallery gprs sync state, open or close gprs sync.
     *
     * @param context context
     * @param enable set
     */
    public static void setGalleryGprsSyncState(Context context, boolean enable, boolean notifyGallery) {
        putBoolean(context, KEY_GALLERY_GPRS_SYNC_STATE, enable);

        // The gallery provider is written only when asked. The switch intent below is sent either
        // way.
        if (notifyGallery) {
            GalleryProviderUtils.setGprsSyncState(context, enable);
        }
        sendGallerySwitchBroadcast(context, KEY_GALLERY_GPRS_SYNC_STATE, enable);
    }

    /**
     * set gallery auto backup file state, open or close auto backup file.
     *
     * @param context context
     * @param enable set
     */
    public static void setGalleryBackupFile(Context context, boolean enable, boolean notifyGallery) {
        putBoolean(context, KEY_GALLERY_BACKUP_FILE, enable);

        if (notifyGallery) {
            GalleryProviderUtils.setGalleryBackupFile(context, enable);
        }
        // Enabling queues a sync task with type 1. Disabling queues nothing.
        if (enable) {
            AlbumSyncDataChangedReceiver.postSyncTask(1, context);
        }
        sendGallerySwitchBroadcast(context, KEY_GALLERY_BACKUP_FILE, enable);
    }

    /**
     * set gallery slimming state, open or close slimming.
     *
     * @param context context
     * @param enable set
     */
    public static void setGallerySlimming(Context context, boolean enable, boolean notifyGallery) {
        putBoolean(context, KEY_GALLERY_SLIMMING, enable);
        if (notifyGallery) {
            GalleryProviderUtils.setGallerySlimming(context, enable);
        }
        sendGallerySwitchBroadcast(context, KEY_GALLERY_SLIMMING, enable);
    }

    /**
     * send gallery switch broadcast
     *
     * @param context context
     * @param key sharedpreference key
     * @param enable switch state
     */
    public static void sendGallerySwitchBroadcast(Context context, String key, boolean enable) {
        // Null context or empty key sends nothing.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sharedpreference_key", key);
        bundle.putBoolean("switch_state", enable);
        // Despite the method name, this is delivered with startService, not as a broadcast. The
        // package is set so the service intent is explicit, which Android requires for starting
        // services from API 21 on.
        Intent intent = new Intent("com.coloros.cloud.action.gallery_switch_changed");
        intent.setPackage("com.coloros.cloud");
        intent.putExtra("gallery_switch_bundle", bundle);
        context.startService(intent);
    }

    /**
     * set random alarm date
     * @param context context
     * @param date date
     */
    public static synchronized void setRandomAlarmDate(Context context, String date) {
        putString(context, KEY_RANDOM_ALARM_DATE, date);
    }

    /**
     * set sync alarm date
     * @param context context
     * @param date date of seting sync alarm
     */
    public static synchronized void setSyncAlarmDate(Context context, String date) {
        putString(context, KEY_SYNC_ALARM_DATE, date);
    }

    /**
     * set sync alarm time
     * @param context context
     * @param time time of set alarm
     */
    public static synchronized void setSyncAlarmTime(Context context, String time) {
        putString(context, KEY_SYNC_ALARM_TIME, time);
    }

    /**
     * set sync alarm time for
     * @param context context
     * @param strFlag flag
     * @param time time
     */
    public static synchronized void setSyncAlarmTimeFor(Context context, String strFlag, long time) {
        putLong(context, KEY_SYNC_ALARM_TIME + strFlag, time);
    }

    /**
     * set contacts recovery process type
     *
     * @param context context
     * @param processType processType
     */
    public static synchronized void setContactsRecoveryProcessType(Context context, String processType) {
        LogUtil2.warning(TAG, "setContactsRecoveryProcessType() processType = " + processType);
        putString(context, KEY_CONTACTS_RECOVERY_PROCESS_TYPE, processType);
    }

    /**
     * set manual backup error modules
     *
     * @param context context
     * @param moduleId module id
     */
    public static void addManualBackupErrorModule(Context context, String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        Set<String> set = getStringSet(context, MANUAL_BACKUP_ERROR_MODULES, null);
        if (set == null) {
            set = new HashSet<>();
        } else {
            set = new HashSet<>(set);
        }
        set.add(moduleId);
        putStringSet(context, MANUAL_BACKUP_ERROR_MODULES, set);
    }

    /**
     * set manual backup error tips
     *
     * @param context context
     * @param tips tips
     */
    public static void setManualBackupErrorTips(Context context, String tips) {
        // Empty tips fall back to the default message, so this path never stores an empty string.
        if (TextUtils.isEmpty(tips)) {
            tips = CloudApplication.appContext.getString(R.string.manual_backup_network_modified_error);
        }
        putString(context, MANUAL_BACKUP_ERROR_TIPS, tips);
    }

    /**
     * set encrypted public key
     * @param context context
     * @param key public key
     */
    public static void setPublicKey(Context context, String key) {
        putString(context, PUBLIC_KEY, key);
    }

    /**
     * reset settings value
     *
     * @param context context
     */
    public static void resetSettingsValue(Context context) {
        // Every key in the "_sync_info" file is cleared, then the login and module switch states
        // in Settings.System are zeroed. context must not be null, because its content resolver is
        // used.
        PrefUtilBase.clearAll(getEditor(context));

        LogUtil2.warning("SettingsUtils", "reSetSettingsValue");
        Settings.System.putInt(context.getContentResolver(),
            "ocloud_login_state", 0);

        LogUtil2.warning("SettingsUtils", "reSetModuleStateSettingsValue");
        Settings.System.putInt(context.getContentResolver(), "ocloud_contacts_state", 0);
        Settings.System.putInt(context.getContentResolver(), "ocloud_note_switch_state", 0);
        Settings.System.putInt(context.getContentResolver(), "ocloud_bookmark_switch_state", 0);
        Settings.System.putInt(context.getContentResolver(), "ocloud_news_switch_state", 0);
        Settings.System.putInt(context.getContentResolver(), "ocloud_calendar_switch_state", 0);
    }

    /**
     * set login state
     *
     * @param context context
     * @param state state
     */
    public static void setLoginState(Context context, boolean state) {
        // The flag is written in three places, in this order: the local preference,
        // Settings.System ("ocloud_login_state" as 1 or 0), and the gallery provider.
        putBoolean(context, KEY_ACCOUNT_LOGIN_STATE, state);

        LogUtil2.warning("SettingsUtils", "setLoginStateSettingsValue");
        Settings.System.putInt(context.getContentResolver(),
            "ocloud_login_state", state ? 1 : 0);
        GalleryProviderUtils.setAccountLoginState(context, state);
    }

    /**
     * Set backup fail tyr times
     *
     * @param context context
     * @param value backup fail try times
     */
    public static void setBackupFailTryTimes(Context context, int value) {
        putInt(context, KEY_BACKUP_FAIL_TRY_TIMES, value);
    }

    /**
     * Set switch state random alarm date
     *
     * @param context context
     * @param date date
     */
    public static synchronized void setSwitchStateRandomAlarmDate(Context context, String date) {
        putString(context, KEY_SWITCH_STATE_RANDOM_ALARM_DATE, date);
    }

    /**
     * set real time ocr public key
     *
     * @param context context
     * @param value public key
     */
    public static synchronized void setRealTimeOcrPublicKey(Context context, String value) {
        putString(context, KEY_REAL_TIME_OCR_PUBLIC_KEY, value);
    }
}
