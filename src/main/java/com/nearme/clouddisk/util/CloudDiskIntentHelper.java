/*
 * Builds intents for the cloud disk's own screens and launches them. Web pages go through
 * jumpWebActivity, which adds the OCLOUD-* query parameters to the URL, starts
 * CloudDiskWebActivity and then applies the modal transition if the original URL asks for it. The
 * ...Safety starters check that the activity is alive and log ActivityNotFoundException instead of
 * throwing. The picker and choose-path/move launchers build their extras and start through those
 * starters with request codes 103 and 101. jump2PayWeb fetches its URL on a background thread and
 * opens it on the main thread.
 */
package com.nearme.clouddisk.util;

import com.coloros.cloud.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.nearme.clouddisk.activity.AlbumImgPickerActivity;
import com.nearme.clouddisk.activity.CloudDiskWebActivity;
import com.nearme.clouddisk.activity.CloudFileOperateActivity;
import com.nearme.clouddisk.activity.FileBrowserPickerActivity;
import com.nearme.clouddisk.activity.MediaFilePickerActivity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.LogHelper;

public class CloudDiskIntentHelper {

    private static final String TAG = "IntentUtil";
    private static final String IS_MODAL_PAGE = "isModalPage";

    private CloudDiskIntentHelper() {
    }

    /**
     * A null or empty url returns "" without building parameters. Otherwise url and the three
     * OCLOUD-* values are passed to CloudUtils.appendQueryParams.
     */
    private static String addUrlCommonParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("OCLOUD-LANG", CloudDeviceInfo.getLanguageTag());
        commonParams.put("OCLOUD-EXP", RuntimeEnvironment.isOppoExp);
        commonParams.put("OCLOUD-BRAND", CloudDeviceInfo.getBrand());
        // The appender used is the CloudUtils from com.android.ex.chips.util, not the
        // com.coloros.cloud.util one imported above; OCLOUD-EXP goes in as a Boolean, so the map
        // holds mixed value types.
        return com.android.ex.chips.util.CloudUtils.appendQueryParams(url, commonParams);
    }

    /**
     * 若为模态页面，则重写activity切换动画
     */
    public static void startActivityByModal(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only an Activity can override its transition, so other contexts are ignored.
        // overridePendingTransition applies to the startActivity call just made, which is why
        // jumpWebActivity calls this right after starting.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Uri uri = Uri.parse(url);
            // A missing parameter counts as false, and "false" or "0" also give false; e.g.
            // ...?isModalPage=true slides the new page in from the bottom.
            boolean modalPage = uri.getBooleanQueryParameter(IS_MODAL_PAGE, false);
            if (modalPage) {
                activity.overridePendingTransition(R.anim.cloud_activity_bottom_in, R.anim.cloud_activity_stay);
            }
        }
    }

    public static void jump2PayWeb(final Context context) {
        // The pay URL is read off the main thread and the page is opened back on the main thread;
        // an empty URL is only logged and nothing opens.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String url = DefaultURLFactory.getInstance().getWebPayUrl();
                LogUtil2.info(TAG, "jump2PayWeb = " + url);
                com.coloros.cloud.developer.sync.ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(url)) {
                            CloudUtils.openWebPageWithTitle(context, url, "", null);
                        }
                    }
                });
            }
        });
    }

    public static void jumpToMyStorage(Context context) {
        LogUtil2.info(TAG, "jumpToMyStorage");
        Intent intent = new Intent("com.heytap.cloud.action.STORAGE_SETTING");
        // The explicit package limits resolution to this app. NEW_TASK lets a non-Activity context
        // start the screen, and the screen is kept out of recents.
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void jumpToStorageUpPage(Context context, boolean isBackPay) {
        LogUtil2.debug(TAG, "jumpToStorageUpPage fail! autoPay= " + isBackPay);
        Intent upIntent = new Intent("com.heytap.cloud.STORAGE_UP");
        upIntent.setPackage(context.getPackageName());
        upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // autoPay is added only when isBackPay is true; otherwise the extra is absent.
        if (isBackPay) {
            upIntent.putExtra("autoPay", true);
        }
        context.startActivity(upIntent);
    }

    /**
     * Delegates with isCloudActionLicense false.
     */
    public static void jumpWebActivity(Context context, String url, String titileHint, ArrayList<String> classNameList) {
        jumpWebActivity(context, url, titileHint, classNameList, false);
    }

    public static void jumpWebActivity(Context context, String url, String titileHint, ArrayList<String> classNameList, boolean isCloudActionLicense) {
        // A null context or an empty url only logs and starts nothing.
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, CloudDiskWebActivity.class);
            // extra_url gets the URL with the common params added, while the modal check below
            // reads the original url.
            intent.putExtra("extra_url", addUrlCommonParams(url));
            intent.putExtra("extra_head_view_title", titileHint);
            if (isCloudActionLicense) {
                intent.putExtra("cloud_action_license", true);
            }
            intent.putStringArrayListExtra("method_class_names", classNameList);
            // NEW_TASK is needed when starting from a non-Activity context; an Activity starts the
            // page in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            startActivityByModal(context, url);
        } else {
            LogHelper.logConcat("jumpWebActivity url is empty or context is null. url = ", url, TAG);
        }
    }

    public static void startActivityForResultSafety(Activity activity, Intent data, int requestCode) {
        // A dead activity is logged and skipped, and a missing target activity is logged rather
        // than crashing the caller.
        if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
            LogUtil2.error(TAG, "The activity is not alive");
            return;
        }
        try {
            activity.startActivityForResult(data, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil2.error(TAG, String.valueOf(e));
        }
    }

    public static void startActivityForResultSafety(Fragment fragment, Intent data, int requestCode) {
        // A null fragment, or one whose activity is not alive, returns silently, without the log
        // the Activity variant writes.
        if (fragment == null) {
            return;
        } else if (!CloudDiskUtil.checkActivityIsAlive(fragment.getActivity())) {
            return;
        }
        try {
            fragment.startActivityForResult(data, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil2.error(TAG, String.valueOf(e));
        }
    }

    public static void startActivityForChoosePath(Activity activity, ArrayList<CloudFileEntity> navigationList, String fromPage) {
        // intent_operate_type is 2 here and 1 in startActivityForMove; both return under request
        // code 101.
        Intent intent = new Intent(activity, CloudFileOperateActivity.class);
        intent.putExtra("intent_operate_type", 2);
        intent.putExtra("from_page", fromPage);
        intent.putParcelableArrayListExtra("navigate_list", navigationList);
        startActivityForResultSafety(activity, intent, 101);
    }

    public static void startActivityForMove(Fragment fragment, String originPageId, ArrayList<String> nodeIds, ArrayList<CloudFileEntity> navigationList, String fromPage) {
        // A null fragment does nothing; otherwise the move extras include the ids to operate on
        // and the page they came from.
        if (fragment != null) {
            FragmentActivity fragmentActivity = fragment.getActivity();
            Intent intent = new Intent(fragmentActivity, CloudFileOperateActivity.class);
            intent.putExtra("intent_operate_type", 1);
            intent.putExtra("origin_page_id", originPageId);
            intent.putStringArrayListExtra("operate_ids", nodeIds);
            intent.putParcelableArrayListExtra("navigate_list", navigationList);
            intent.putExtra("from_page", fromPage);
            startActivityForResultSafety(fragment, intent, 101);
        }
    }

    /**
     * Same guards as the Fragment result starter, without a request code.
     */
    public static void startActivitySafety(Fragment fragment, Intent intent) {
        if (fragment == null) {
            return;
        } else if (!CloudDiskUtil.checkActivityIsAlive(fragment.getActivity())) {
            return;
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil2.error(TAG, String.valueOf(e));
        }
    }

    public static void startActivitySafety(Activity activity, Intent intent) {
        if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
            LogUtil2.error(TAG, "The activity is not alive");
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil2.error(TAG, String.valueOf(e));
        }
    }

    public static void startActivityForChooseImageFile(Fragment fragment, List<CloudFileEntity> originDataList) {
        // fragment must be non-null, since getActivity is called before any check. The list is
        // copied before reversing, so the caller's list keeps its order: [A, B, C] is sent as [C,
        // B, A].
        FragmentActivity fragmentActivity = fragment.getActivity();
        Intent intent = new Intent(fragmentActivity, AlbumImgPickerActivity.class);
        ArrayList<CloudFileEntity> data = new ArrayList<>(originDataList);
        Collections.reverse(data);
        // The copied ArrayList goes through putExtra(String, Serializable), unlike navigate_list,
        // which uses putParcelableArrayListExtra.
        intent.putExtra("key_entity_list", data);
        startActivityForResultSafety(fragment, intent, 103);
    }

    public static void startActivityForChooseMediaFile(Fragment fragment, int mediaType, List<CloudFileEntity> originDataList) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        Intent intent = new Intent(fragmentActivity, MediaFilePickerActivity.class);
        // media_type is passed through unchanged; the result comes back under request code 103,
        // like the other pickers.
        intent.putExtra("media_type", mediaType);
        ArrayList<CloudFileEntity> data = new ArrayList<>(originDataList);
        Collections.reverse(data);
        intent.putExtra("key_entity_list", data);
        startActivityForResultSafety(fragment, intent, 103);
    }

    public static void startActivityForChooseOtherFile(Fragment fragment, List<CloudFileEntity> originDataList) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        Intent intent = new Intent(fragmentActivity, FileBrowserPickerActivity.class);
        // Same reversed copy and request code 103 as the image and media pickers.
        ArrayList<CloudFileEntity> data = new ArrayList<>(originDataList);
        Collections.reverse(data);
        intent.putExtra("key_entity_list", data);
        startActivityForResultSafety(fragment, intent, 103);
    }
}
