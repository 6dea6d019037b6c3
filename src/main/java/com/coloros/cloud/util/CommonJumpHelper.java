/*
 * Static helpers that open screens of this app and of other packages through intents. Methods that
 * start an activity from a plain Context add FLAG_ACTIVITY_NEW_TASK at least when that context is
 * not an Activity. Web pages get their URL from appendCommonParams before launch, and
 * applyModalAnimation then picks the transition. Some launches are wrapped in try/catch, so a
 * missing target is logged or ignored. Others let the exception reach the caller.
 */
package com.coloros.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.activity.BackupDetailActivity;
import com.coloros.cloud.activity.BackupSettingsActivityNew;
import com.coloros.cloud.activity.ContactSettingsActivity;
import com.coloros.cloud.activity.DialogActivity;
import com.coloros.cloud.activity.NoteSettingActivity;
import com.coloros.cloud.activity.StorageSettingsActivityNew;
import com.coloros.cloud.developer.DeveloperActivityNew;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.web.CloudWebActivity;
import com.coloros.cloud.web.CloudWebPayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonJumpHelper {
    private static final String TAG = "CommonJumpHelper";

    static {
        Uri.parse("file:///sdcard/temp.jpg");
        Uri.parse("file:///sdcard/temp_crop.jpg");
    }

    /**
     * 添加公用参数
     */
    public static String appendCommonParams(String url) {
        // An empty or null URL yields an empty string, not null, so callers always get a non-null
        // result.
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        // Every page opened through here gets the same keys: language tag, isOppoExp flag,
        // enter id, the statics flag and the brand.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("OCLOUD-LANG",  CloudDeviceInfo.getLanguageTag());
        //OCLOUD-EXP
        map.put("OCLOUD-EXP",  RuntimeEnvironment.isOppoExp);
        map.put("enter_id",  RuntimeEnvironment.getEnterId());

        map.put("statics",  true);
        // 当前的品牌
        map.put("OCLOUD-BRAND",CloudDeviceInfo.getBrand());

        // 拼接参数到url
        String ocloudUrl = com.android.ex.chips.util.CloudUtils.appendQueryParams(url,map);
        return ocloudUrl;
    }

    /**
     * Launches clz with enter_from set to from. Unlike jumpToActivityWithFrom, a null clz is not
     * checked here, and any launch exception reaches the caller.
     */
    public static void startClassActivity(Context context, Class<?> clz, String from) {
        if (context == null) {
            LogUtil2.info(TAG, "jumpToContact failed. activity is null.");
            return;
        }

        Intent intent = new Intent();
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // AndroidRuntimeException, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, clz);
        intent.putExtra("enter_from", from);
        context.startActivity(intent);
    }

    /**
     * Any exception from the launch, such as the activity not being declared, is swallowed without
     * logging.
     */
    public static void startDeveloperActivity(Activity activity) {
        if (activity == null) {
            LogUtil2.info(TAG, "startDeveloperActivity failed. activity is null.");
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setClass(activity, DeveloperActivityNew.class);
            activity.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Opens CloudWebPayActivity with the decorated URL in extra_url, the title, and the given list
     * as method_class_names. The modal check afterwards reads the undecorated url argument.
     */
    @Deprecated
    public static void startWebPayActivity(Context context, String url, String title,
            ArrayList<String> MethodClasseNames) {
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "jumpWebPayActivity url is empty or context is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, CloudWebPayActivity.class);
        intent.putExtra("extra_url", appendCommonParams(url));
        intent.putExtra("extra_head_view_title", title);
        intent.putStringArrayListExtra("method_class_names", MethodClasseNames);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Must come right after startActivity, because overridePendingTransition only affects the
        // transition that was just started.
        applyModalAnimation(context, url);
    }

    /**
     * Same steps as startWebPayActivity, but the target is CloudWebActivity.
     */
    @Deprecated
    public static void jumpWebActivity(Context context, String url, String title, ArrayList<String> MethodClasseNames) {
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "jumpWebActivity url is empty or context is null.");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, CloudWebActivity.class);
        intent.putExtra("extra_url", appendCommonParams(url));
        intent.putExtra("extra_head_view_title", title);
        intent.putStringArrayListExtra("method_class_names", MethodClasseNames);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        applyModalAnimation(context, url);
    }

    /**
     * Does nothing for a non-Activity context, since only an Activity can override its pending
     * transition. getBooleanQueryParameter treats "false" and "0" as false and any other present
     * value as true. So a URL ending in ?isModalPage=1 or ?isModalPage=true gets the modal open
     * animation, and a missing parameter defaults to false.
     */
    public static void applyModalAnimation(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean mIsModalPage = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mIsModalPage = Uri.parse(url).getBooleanQueryParameter("isModalPage", false);
            LogUtil2.debug(TAG, "mIsModalPage: " + mIsModalPage);
            //点击模态页面,调用动画
            if (mIsModalPage) {
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_home_exit);
            }
        }
    }

    /**
     * Copies every extra from intentBundle into the intent for DialogActivity. Only context is
     * null-checked here.
     */
    public static void jumpToDialog(Bundle intentBundle, Context context) {
        if (context == null) {
            LogUtil2.error(TAG, "jumpWebActivity intent is null or context is null. ");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, DialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtras(intentBundle);
        context.startActivity(intent);
    }

    /**
     * Returns true only when startActivity returns without throwing. It returns false, for
     * example, when no app handles ACTION_VIEW for the URI. A null context is not checked, but its
     * NullPointerException is raised inside the try, so the method returns false.
     */
    public static boolean openUrlInBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The enter id is added only when isOppoExp is false. Otherwise the URL is opened as
        // given.
        if (!RuntimeEnvironment.isOppoExp) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("enter_id", RuntimeEnvironment.getEnterId());
            url = com.android.ex.chips.util.CloudUtils.appendQueryParams(url, map);
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates with an empty enter_from, so the receiver sees "" rather than a missing extra.
     */
    public static void jumpToActivity(Context context, Class<?> clz) {
        jumpToActivityWithFrom(context, clz, "");
    }

    /**
     * A null context or class is ignored, and any launch exception is swallowed without logging.
     */
    public static void jumpToActivityWithFrom(Context context, Class<?> clz, String from) {
        if (context == null || clz == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(context, clz);
            intent.putExtra("enter_from", from);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * AlbumCountTask is queued on the worker pool before the launch. It therefore runs alongside
     * the gallery settings screen and still runs if that launch fails and is logged.
     */
    public static void jumpToGallery(Activity activity) {
        if (activity == null) {
            LogUtil2.info(TAG, "jumpToGallery failed. activity is null.");
            return;
        }
        ThreadUtils.runInBackground(new AlbumCountTask(activity));

        try {
            Intent intent = new Intent("oppo.intent.action.APP_SETTINGS");
            intent.setPackage("com.coloros.gallery3d");
            intent.putExtra("navigate_parent_package", "com.coloros.cloud");
            intent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(activity));
            intent.putExtra("gallery.setting_ocloud", true);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error(TAG, "jumpToGallery fail! e= " + e);
        }
    }

    /**
     * setFlags replaces all earlier flags, so FLAG_ACTIVITY_NEW_TASK must be added after it, as
     * done here. Swapping the order would drop NEW_TASK for non-Activity contexts.
     */
    public static void jumpToFamilyShare(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.oppo.user.familyshare.family.entry");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("jump_to_family_main_view", false);
            intent.setPackage("com.oppo.usercenter");
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error(TAG, "startUserCenterFamilySharePage error = " + e);
        }
    }

    /**
     * activity is not null-checked. A null one throws NullPointerException inside the try, which
     * is caught and logged.
     */
    public static void jumpToFindMyPhone(Activity activity) {
        try {
            Intent intent = new Intent("com.oppo.findmyphone.LAUNCHER");
            intent.setPackage("com.coloros.findmyphone");
            intent.putExtra("navigate_parent_package", activity.getPackageName());
            intent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(activity));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error(TAG, "jumpToFindMyPhone e=" + e);
        }
    }

    /**
     * Started for a result with request code 3026, so the caller's onActivityResult receives the
     * outcome under that code. info and isLatest travel as extra_backup_data and extra_is_latest.
     */
    public static void jumpToBackupDetail(Activity activity, GetUserDeviceResponse.DeviceEntity info, boolean isLatest) {
        if (activity == null) {
            LogUtil2.info(TAG, "jumpToMyStorage failed. activity is null.");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, BackupDetailActivity.class);
        intent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(activity));
        intent.putExtra("extra_backup_data", info);
        intent.putExtra("extra_is_latest", isLatest);
        activity.startActivityForResult(intent, 3026);
    }

    /**
     * The backup_count event is reported before the launch, so it is counted even if startActivity
     * then throws.
     */
    public static void jumpToBackupSettings(Activity activity, String from) {
        if (activity == null) {
            LogUtil2.info(TAG, "jumpToMyStorage failed. activity is null.");
            return;
        }
        // 上报统计事件
        com.android.ex.chips.util.CloudUtils.reportClusterEventCount("backup_count");
        Intent intent = new Intent();
        intent.setClass(activity, BackupSettingsActivityNew.class);
        intent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(activity));
        intent.putExtra("enter_from", from);
        activity.startActivity(intent);
    }

    /**
     * As with backup settings, storage_count is reported before the launch is attempted.
     */
    public static void jumpToMyStorage(Activity activity) {
        if (activity == null) {
            LogUtil2.info(TAG, "jumpToMyStorage failed. activity is null.");
            return;
        }
        // 上报统计事件
        com.android.ex.chips.util.CloudUtils.reportClusterEventCount("storage_count");
        Intent intent = new Intent();
        intent.setClass(activity, StorageSettingsActivityNew.class);
        intent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(activity));
        activity.startActivity(intent);
    }

    /**
     * Accepts any Context despite the parameter name, and adds FLAG_ACTIVITY_NEW_TASK for
     * non-Activity ones.
     */
    public static void jumpToContactSettings(Context activity, String from) {
        if (activity == null) {
            LogUtil2.info(TAG, "jumpToContact failed. activity is null.");
            return;
        }
        Intent intent = new Intent();
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setClass(activity, ContactSettingsActivity.class);
        intent.putExtra("enter_from", from);
        activity.startActivity(intent);
    }

    /**
     * extra_preview_mode is set to true on every launch from here.
     */
    public static void jumpToNoteSetting(Activity activity, String from) {
        if (activity == null) {
            LogUtil2.info(TAG, "jump2NoteSetting failed. activity is null.");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, NoteSettingActivity.class);
        intent.putExtra("enter_from", from);
        intent.putExtra("extra_preview_mode", true);
        activity.startActivity(intent);
    }

}
