package com.coloros.cloud.sdk.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for reading and observing cloud status through the
 * ocloudstatus content provider.
 */
public class CloudStatusHelper {
    public static final String TAG = "CloudStatusHelper";

    private static final String AUTHORITY = "ocloudstatus";
    /**
     * Base URI shared by every method; queries append "/cloud_status", while observers append a
     * module name or "common".
     */
    private static final String CONTENT_URI = "content://ocloudstatus";

    /**
     * Returned by the single-key query on bad input or a failed call, and stored in the map
     * results for keys the reply lacks.
     */
    private static final int ILLEGAL_RESULT = -1;
    /**
     * Request field for the key or keys, and also the reply field that holds boolean answers and,
     * for query_all, the array of returned key names.
     */
    private static final String PARAMS_KEY = "key";
    private static final String PARAMS_MODULE = "module";
    /**
     * Values passed as the arg of resolver.call to select the provider operation; a single-key
     * query passes null instead.
     */
    private static final String PARAMS_QUERY_ALL = "query_all";
    private static final String PARAMS_QUERY_ALL_MODULE_IS_OPEN = "query_all_module_is_open";
    private static final String PARAMS_QUERY_SELECT = "query_select";
    private static final String PARAMS_HAS_AGREE_USER_AGREEMENT = "has_agree_user_agreement";
    private static final String PARAMS_OPEN_ONE_MODULE_SWITCH = "open_one_module_switch";
    /**
     * Path segment that is always observed alongside the module's own segment; login and space
     * changes are published under it.
     */
    private static final String MODULE_COMMON = "common";
    private static final String PARAMS_QUERY_SUPPORT_MODULE_SWITCH_GUIDE = "query_support_module_switch_guide";

    /**
     * Both method constants hold the same value, so every call sends the same method name and
     * differs only in arg and extras.
     */
    private static final String METHOD = "get_cloud_status";
    private static final String METHOD_GET_CLOUD_STATUS = "get_cloud_status";

    public abstract static class CloudStatusObserver extends ContentObserver {
        public CloudStatusObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            onChange(uri.getPath());
        }

        public abstract void onChange(String path);
    }

    /**
     * Queries a single status value of a module.
     *
     * @param context for resolver query
     * @param module  module name for query; not sent for the login and space keys
     * @param key     for distinction
     * @return value
     * @see #query(Context, String, String[])
     */
    public static int query(Context context, String module, String key) {
        // A null context or an empty key returns -1 without contacting the provider; a null module
        // is allowed.
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "query context null or key null");
            return ILLEGAL_RESULT;
        }

        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            return ILLEGAL_RESULT;
        }

        Bundle bundle = new Bundle();
        // Login and space state are not tied to a module, so for those keys only "key" is sent;
        // e.g. key_space_state goes without "module".
        if (!key.equals(Key.LOGIN) && !key.equals(Key.SPACE)) {
            bundle.putString(PARAMS_MODULE, module);
        }
        bundle.putString(PARAMS_KEY, key);
        int ret = ILLEGAL_RESULT;
        ContentResolver resolver = context.getContentResolver();
        Bundle queryBundle;
        try {
            // The null arg selects the plain single-key lookup on the provider side.
            queryBundle = resolver.call(uri, METHOD, null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "query error : " + e.getMessage());
            return ILLEGAL_RESULT;
        }
        if (queryBundle != null) {
            // Bundle.getInt returns 0 when the reply lacks the key, so -1 only signals a null
            // reply or a thrown call, not a missing value.
            ret = queryBundle.getInt(key);
        }
        Log.d(TAG, "query value : " + ret);
        return ret;
    }

    /**
     * Queries the given status keys of a module.
     *
     * @param context to resolver request
     * @param module  module name for query
     * @param keys    used for key search
     * @return Map that real key and key-value
     * @see #query(Context, String, String)
     */
    public static Map<String, Integer> query(Context context, String module, String[] keys) {
        // A null or empty key array returns null rather than an empty map.
        if (context == null || keys == null || keys.length <= 0) {
            Log.e(TAG, "query params invalidate");
            return null;
        }

        Map<String, Integer> statusMap = null;
        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            return null;
        }

        Bundle params = new Bundle();
        // The whole array is sent under the single "key" field, and the reply carries one int per
        // key name.
        params.putStringArray(PARAMS_KEY, keys);
        params.putString(PARAMS_MODULE, module);
        int queryResult;
        ContentResolver resolver = context.getContentResolver();
        Bundle result;
        try {
            result = resolver.call(uri, METHOD, PARAMS_QUERY_SELECT, params);
        } catch (Exception e) {
            Log.e(TAG, "query error : " + e.getMessage());
            return null;
        }
        if (result != null) {
            // The map exists only when the provider replied; empty names are skipped and absent
            // values become -1, e.g. keys {"key_sync_switch_state", ""} yield one entry. A key
            // repeated in the array produces a single map entry.
            statusMap = new HashMap<>(keys.length);
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                queryResult = result.getInt(key, ILLEGAL_RESULT);
                Log.d(TAG, " query result key :" + key + " value:" + queryResult);
                statusMap.put(key, queryResult);
            }
        }
        return statusMap;
    }

    /**
     * Queries all status values of a module.
     *
     * @param context to resolver request
     * @param module  module name for query
     * @return Map that real key and key-value
     * @see #query(Context, String, String[])
     * @see #query(Context, String, String)
     */
    public static Map<String, Integer> queryAll(Context context, String module) {
        // Unlike the single-key query, the module is required here because the provider returns
        // that module's full key set.
        if (context == null || TextUtils.isEmpty(module)) {
            Log.e(TAG, "query params invalidate");
            return null;
        }

        Map<String, Integer> statusMap = null;
        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            return null;
        }

        Bundle params = new Bundle();
        params.putString(PARAMS_MODULE, module);
        int queryResult;
        ContentResolver resolver = context.getContentResolver();
        Bundle result;
        try {
            result = resolver.call(uri, METHOD, PARAMS_QUERY_ALL, params);
        } catch (Exception e) {
            Log.e(TAG, "queryAll error : " + e.getMessage());
            return null;
        }
        if (result != null) {
            statusMap = new HashMap<>();
            // The provider lists which keys it filled under "key"; each value is then read under
            // its own name.
            String[] keys = result.getStringArray(PARAMS_KEY);
            // A reply without the key array yields an empty map, not null, so callers can tell "no
            // data" apart from "call failed".
            if (keys != null && keys.length > 0) {
                for (String key : keys) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    queryResult = result.getInt(key, ILLEGAL_RESULT);
                    Log.d(TAG, " query result key :" + key + " value:" + queryResult);
                    statusMap.put(key, queryResult);
                }
            }
        }
        return statusMap;
    }

    /**
     * Whether all modules are open; true when it cannot be determined.
     */
    public static boolean queryAllIsOpen(Context context) {
        // Any failure answers true, so callers treat an unknown state as all modules open.
        if (context == null) {
            LogUtil.e(TAG, "query context invalidate");
            return true;
        }

        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        Bundle result;
        try {
            // No extras are sent; the answer covers all modules at once.
            result = resolver.call(uri, METHOD, PARAMS_QUERY_ALL_MODULE_IS_OPEN, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAll error : " + e.getMessage());
            return true;
        }
        if (result == null) {
            return true;
        } else {
            // getBoolean gives false when the provider omits the field.
            return result.getBoolean(PARAMS_KEY);
        }
    }

    /**
     * Whether the user has agreed to the user agreement
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasAgreeUserAgreement(Context context) {
        // This check and every other failure path answer false, which sends openCloudModuleSwitch
        // to the scheme jump.
        if (context == null) {
            Log.e(TAG, "hasAgreeUserAgreement context " +
                    "invalidate");
            return false;
        }

        boolean result = false;
        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            Log.e(TAG, "hasAgreeUserAgreement uri invalidate");
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        Bundle bundle = null;
        try {
            bundle = resolver.call(uri, METHOD_GET_CLOUD_STATUS,
                    PARAMS_HAS_AGREE_USER_AGREEMENT, null);
        } catch (Exception e) {
            // The exception does not return early; the bundle stays null and the method falls
            // through to the false result below.
            Log.e(TAG, "hasAgreeUserAgreement error : " + e.getMessage());
        }
        if (null == bundle) {
            result = false;
            return result;
        } else {
            return bundle.getBoolean(PARAMS_KEY);
        }
    }


    /**
     * Opens the module switch if the user agreement was accepted,
     * otherwise jumps by scheme
     *
     * @param context 上下文
     */
    public static void openCloudModuleSwitch(Context context, String loggingFrom) {
        // Turns the switch on directly only after agreement; otherwise hands off to
        // CloudJumpHelper with the same loggingFrom value.
        if (hasAgreeUserAgreement(context)) {
            openOneModuleSwitch(context, loggingFrom);
        } else {
            CloudJumpHelper.jumpByScheme(context, loggingFrom);
        }
    }

    /**
     * Only open the owner module
     *
     * @param context 上下文
     */
    public static void openOneModuleSwitch(Context context, String loggingFrom) {
        if (context == null) {
            Log.e(TAG, "openModuleCloudSwitch context invalidate");
            return;
        }

        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            Log.e(TAG, "openModuleCloudSwitch uri invalidate");
            return;
        }
        Bundle bundle = new Bundle();
        // The loggingFrom value is sent as the module name, so it picks which module's switch the
        // provider opens.
        bundle.putString(PARAMS_MODULE, loggingFrom);
        ContentResolver resolver = context.getContentResolver();
        try {
            // The reply is ignored and errors are only logged, so the caller gets no confirmation
            // that the switch changed.
            resolver.call(uri, METHOD_GET_CLOUD_STATUS, PARAMS_OPEN_ONE_MODULE_SWITCH, bundle);
        } catch (Exception e) {
            Log.e(TAG, "queryAll error : " + e.getMessage());
        }
    }

    /**
     * Query whether module supports the module switch guide
     *
     * @param context 上下文
     * @param module  模块名
     * @return 是否支持
     */
    public static boolean querySupportModuleSwitchGuide(Context context, String module) {
        // Only null is rejected; an empty module string is still sent to the provider.
        if (context == null || module == null) {
            Log.e(TAG, "query context or module invalidate");
            return false;
        }

        Uri uri = Uri.parse(CONTENT_URI + "/cloud_status");
        if (uri == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_MODULE, module);
        ContentResolver resolver = context.getContentResolver();
        Bundle result;
        try {
            result = resolver.call(uri, METHOD_GET_CLOUD_STATUS,
                    PARAMS_QUERY_SUPPORT_MODULE_SWITCH_GUIDE, bundle);
        } catch (Exception e) {
            Log.e(TAG, "queryAll error : " + e.getMessage());
            return false;
        }
        if (null == result) {
            return false;
        } else {
            // false when the reply lacks the field or, as above, on any failure.
            return result.getBoolean(PARAMS_KEY);
        }
    }


    /**
     * Registers a ContentObserver for status changes of the module
     * and of the common path
     *
     * @param context  context
     * @param module   need listen for changes module name
     * @param observer change callback
     * @return action result
     */
    public static boolean registerCloudStatusChange(Context context, String module,
                                                    CloudStatusObserver observer) {
        if (context == null || TextUtils.isEmpty(module) || observer == null) {
            return false;
        }

        Log.d(TAG, "registerCloudStatusChange pkgName:" + context.getPackageName());
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }

        Uri uri = Uri.withAppendedPath(Uri.parse(CONTENT_URI), module);
        Uri commonUri = Uri.withAppendedPath(Uri.parse(CONTENT_URI), MODULE_COMMON);
        try {
            // The same observer is registered on both URIs, so one callback sees both module and
            // common changes and must tell them apart by path.
            resolver.registerContentObserver(uri, true, observer);
            resolver.registerContentObserver(commonUri, true, observer);
        } catch (Exception e) {
            Log.e(TAG, "registerCloudStatusChange error : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Unregister a ContentObserver listener previously registered using {@link
     * #registerCloudStatusChange(Context, String, CloudStatusObserver)}.
     *
     * @param context  context
     * @param observer flag for register same interface
     * @return action result
     */
    public static boolean unRegisterCloudStatusChange(Context context, CloudStatusObserver observer) {
        if (context == null || observer == null) {
            return false;
        }

        Log.d(TAG, "unRegisterCloudStatusChange pkgName:" + context.getPackageName());
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        try {
            // Removing the observer detaches it from both URIs it was registered on, so the module
            // name is not needed here.
            resolver.unregisterContentObserver(observer);
        } catch (Exception e) {
            Log.e(TAG, "unRegisterCloudStatusChange error : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Public Constants
     */
    public interface Key {
        String LOGIN = "key_login_state";
        String SPACE = "key_space_state";
        String SYNC_RESULT = "key_sync_result_code";
        String SYNC_SWITCH = "key_sync_switch_state";
        String GALLERY_SLIMMING = "key_gallery_slimming";
        String GALLERY_SHARE_ALBUM = "key_gallery_share_album";
        String GALLERY_BACKUP_FILE = "key_gallery_backup_file";
        String GALLERY_BIGFILE_THRESHOLD = "key_big_file_threshold";
    }
    /**
     * Paths delivered to CloudStatusObserver.onChange(String); the /common ones arrive through the
     * common registration, and the others through a module segment such as "album" or "record".
     */
    public interface NotifyPath {
        String SPACE = "/common/space";
        String LOGIN = "/common/login";
        String GALLERY_SYNC = "/album/sync";
        String RECORD_SYNC = "/record/sync";
        String GALLERY_RESULT = "/album/result";
        String GALLERY_BIG_FILE = "/album/bigFile";
        String RECORD_RESULT = "/record/result";
        String GALLERY_SLIMMING = "/album/slimming";
        String GALLERY_SHARE = "/album/share";
    }
}
