/*
 * Opens pages of the cloud app in one of two ways: an intent pinned to the cloud package with an
 * action chosen from a module name, or a view intent on a fixed custom-scheme URI. Most public
 * jump methods first check the context, then build the intent through makeCommonIntent or a URI
 * string and start it. They return false when the start throws and true otherwise. No state is
 * kept between calls.
 */
package com.coloros.cloud.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class CloudJumpHelper {
    private static final String TAG = "CloudJumpHelper";

    public interface Action {
        String CLOUD_MAIN = "com.coloros.intent.action.CLOUD_MAIN";
        String INSTRUCTION_PAGE = "com.coloros.cloud.action.CLOUD_INSTRUCTION_PAGE";
        String STORAGE_SETTING = "com.coloros.cloud.action.STORAGE_SETTING";
        String STORAGE_UP = "com.coloros.cloud.STORAGE_UP";
        String GALLERY_SETTING = "com.coloros.cloud.action.GALLERY_SETTING";
        String RECORD_SETTING = "com.coloros.cloud.action.RECORD_SETTING";
        String NOTE_SETTING = "com.coloros.cloud.action.NOTE_SETTING";
    }

    private static final String SCHEME_GUIDE_SWITCH =
        "htcloud://app.example/route?pageType=2&pageId=23&enter_from=";
    private static final String PARAMS_MODULE_SCHEME =
        "htcloud://app.example/route?pageType=2&pageId=24&module=";

    private static final String PATH_SETTING = "setting";
    private static final String EXTRA_PATH = "enter_path";
    private static final String EXTRA_MODULE = "module";

    /**
     * Returns true when the caller must stop, that is when the context is null, so callers treat a
     * true result as failure.
     */
    private static boolean ensureParams(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return true;
        }
        return false;
    }

    /**
     * Only the gallery, record and note modules get their own action; any other value, null or
     * empty included, opens CLOUD_MAIN. jumpMain and jumpModuleSetting share this mapping, so
     * "note" gives NOTE_SETTING from both, and only the enter_path extra tells them apart.
     */
    private static String getAction(String module) {
        if (CloudSdkConstants.Module.GALLERY.equals(module)) {
            return Action.GALLERY_SETTING;
        } else if (CloudSdkConstants.Module.RECORD.equals(module)) {
            return Action.RECORD_SETTING;
        } else if (CloudSdkConstants.Module.NOTE.equals(module)) {
            return Action.NOTE_SETTING;
        } else {
            return Action.CLOUD_MAIN;
        }
    }

    /**
     * The module is appended unencoded, so a null module becomes the text "null" in the query.
     */
    private static String getScheme(String module) {
        return PARAMS_MODULE_SCHEME + module;
    }

    public static boolean jumpAction(Context context, String action) {
        traceMethodCall(null, "jumpAction : " + action);
        if (ensureParams(context)) {
            return false;
        }

        return jumpCloud(context, makeCommonIntent(null, action));
    }

    /**
     * There is no context check here: a null context throws inside the try and is caught, so the
     * method returns false like any failed start.
     */
    public static boolean jumpByScheme(Context context, String module) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getScheme(module))));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "jump jumpByScheme error: " + e.getMessage());
            return false;
        }
    }

    private static boolean jumpCloud(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "jumpCloud error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the result of jumpAction, so callers get false when the page did not open.
     */
    public static boolean jumpCloudSpaceUpDatePage(Context context) {
        return jumpAction(context, Action.STORAGE_UP);
    }

    /**
     * Neither the context nor the start is guarded, so exceptions reach the caller, and the method
     * returns true whenever startActivity returns. enterFrom is appended to the query unencoded.
     */
    public static boolean jumpCloudguideSwitchPage(Context context, String enterFrom) {
        String path = SCHEME_GUIDE_SWITCH + enterFrom;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
        return true;
    }

    /**
     * Start main page
     *
     * @param module A specified module e.g. {@link CloudSdkConstants.Module#APP}.
     *               If value is empty, jump to the really main page.
     */
    public static boolean jumpMain(Context context, String module) {
        traceMethodCall(module, "jumpMain --> module: ");
        if (ensureParams(context)) {
            return false;
        }
        return jumpCloud(context, makeCommonIntent(module, getAction(module)));
    }

    /**
     * Start settings page
     *
     * @param module A specified module e.g. {@link CloudSdkConstants.Module#APP}.
     *               If value is empty, jump to the really main setting page.
     */
    public static boolean jumpModuleSetting(Context context, String module) {
        traceMethodCall(module, "jumpModuleSetting --> module: ");
        if (ensureParams(context)) {
            return false;
        }
        Intent intent = makeCommonIntent(module, getAction(module));
        intent.putExtra(EXTRA_PATH, PATH_SETTING);
        return jumpCloud(context, intent);
    }

    /**
     * Pinning the package limits resolution to the cloud app. The module extra is added only when
     * the module is non-empty, so an empty module leaves no module key on the intent.
     */
    private static Intent makeCommonIntent(String module, String action) {
        Intent intent = new Intent();
        intent.setPackage(CloudSdkConstants.OPPO_CLOUD_PACKAGE_NAME);
        intent.setAction(action);
        if (!TextUtils.isEmpty(module)) {
            intent.putExtra(EXTRA_MODULE, module);
        }
        return intent;
    }

    /**
     * The module is appended after the head even when it is null; jumpAction passes null, so its
     * log line ends in "null".
     */
    private static void traceMethodCall(String module, String logHead) {
        Log.d(TAG, logHead + module);
    }

}
