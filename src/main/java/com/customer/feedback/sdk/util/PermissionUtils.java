/*
 * Requests the storage permissions, and on API 28 and lower the phone-state permission, for
 * FeedbackActivity. When the user has refused any of them with "don't ask again", it shows a
 * dialog leading to the app's settings page. checkRuntimePerssions works out which of these
 * permissions are not granted. It either requests them with PERMISSIONS_REQUEST or calls
 * doAfterGranted at once. The activity must pass its permission results to
 * requestPermissionsResult, which then calls the callback, shows the guide dialog, or finishes the
 * activity. The settings page is started with GUIDE_PERMISSIONS_CODE so the activity can recognize
 * the return from it.
 */
package com.customer.feedback.sdk.util;

import text.LogHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.customer.feedback.sdk.R;
import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.widget.FeedbackDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PermissionUtils {
    public static final int GUIDE_PERMISSIONS_CODE = 1002;
    private static final int PERMISSIONS_REQUEST = 1001;
    private static final String SP_KEY_CTA_DIALOG = "cta_dialog_should_show";
    private static final String SP_NAME = "local_config";
    /**
     * Name of a system feature, built when the class loads. It is read only by
     * isRuntimePermissionAlertSupport.
     */
    private static final String OP_RUNTIME_PERMISSION_ALERT_SUPPORT =
            Utils.transStringOp() + ".runtime.permission.alert.support";
    /**
     * The keys are the only permissions this class ever requests or reports. The values are string
     * resources naming each permission in the guide dialog.
     */
    private static final HashMap<String, Integer> PERMISSIONS_GUIDE_STRING = new HashMap<String, Integer>();

    static {
        PERMISSIONS_GUIDE_STRING.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.color_runtime_read_external_storage);
        PERMISSIONS_GUIDE_STRING.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.color_runtime_write_external_storage);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            PERMISSIONS_GUIDE_STRING.put(Manifest.permission.READ_PHONE_STATE, R.string.color_runtime_read_phone_state);
        }
    }

    private FeedbackActivity mActivity;
    private boolean mIsAlertSupport;
    private RuntimePermissionCallBack mCallBack;

    public PermissionUtils(FeedbackActivity activity, RuntimePermissionCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;

    }

    /**
     * An empty list, which includes the case where the package lookup failed, is treated as
     * everything granted, and the callback runs at once.
     */
    private void checkPermission(Activity activity) {
        final List<String> permissionsList = getPermissionRequestList(activity);
        if (!permissionsList.isEmpty()) {
            checkPermission(permissionsList);
        } else {
            if (mCallBack != null) mCallBack.doAfterGranted();
        }
    }

    /**
     * True only when the system feature is present and the stored flag is true. As a side effect
     * it caches the feature result in mIsAlertSupport.
     */
    private boolean getFirstState(Activity activity) {
        mIsAlertSupport = isRuntimePermissionAlertSupport(activity);
        boolean isFirst = isFirstEntry(activity);
        return mIsAlertSupport && isFirst;
    }

    @SuppressLint("NewApi")
    private List<String> getPermissionRequestList(Context context) {
        final List<String> permissionsList = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            List target = new ArrayList();
            List permissionList = Arrays.asList(permissions);
            for (String permission : PERMISSIONS_GUIDE_STRING.keySet()) {
                if (!permissionList.contains(permission))
                    target.add(permission);
            }
            target.addAll(permissionList);
            if (target != null && target.size() > 0) {
                Iterator item = target.iterator();
                while (item.hasNext()) {
                    String permission = (String) item.next();
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        if (PERMISSIONS_GUIDE_STRING.containsKey(permission))
                            permissionsList.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionsList;
    }

    /**
     * Opens the system app-details settings page for this package. If starting it throws, the
     * activity is finished instead.
     */
    private void intentAppdetails() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse(LogHelper.startBuilder("package:").append(mActivity.getPackageName()).toString()));
        try {
            mActivity.startActivityForResult(localIntent, GUIDE_PERMISSIONS_CODE);
        } catch (Exception e) {
            mActivity.finish();
        }
    }

    /**
     * Returns false when the flag has never been written.
     */
    private boolean isFirstEntry(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(SP_KEY_CTA_DIALOG, false);
    }

    /**
     * Joins the label of each denied guide permission with the caesura_sign separator, then
     * removes the trailing separator. For two labels A and B, "A sep B sep" becomes "A sep B".
     */
    private void showGuideSettingsDialog(ArrayList<String> deniedPermissions) {
        LogUtil.d("showGuideSettingsDialog2");
        new AlertDialog.Builder(mActivity);
        StringBuilder guideString = new StringBuilder();
        final String splitString = mActivity.getString(R.string.caesura_sign);
        for (final String permission : deniedPermissions) {
            if (PERMISSIONS_GUIDE_STRING.containsKey(permission)) {
                guideString.append(mActivity.getString(PERMISSIONS_GUIDE_STRING.get(permission)));
                guideString.append(splitString);
            }
        }
        if (guideString.length() > 0)
            guideString.delete(guideString.length() - splitString.length(), guideString.length());
        // A dialog fragment already present under this tag is reused, and only a newly created one
        // gets the listener set here. Title, content and buttons are set again either way.
        FeedbackDialogFragment alertDialog = (FeedbackDialogFragment) mActivity.getFragmentManager().findFragmentByTag("guideSettingDIALOG");
        if (alertDialog == null) {
            alertDialog = new FeedbackDialogFragment();
            alertDialog.setAlertDialogListener(new FeedbackDialogFragment.AlertDialogListener() {
                @Override
                public void onClickPositive() {
                    intentAppdetails();
                }

                @Override
                public void onClickNegative() {
                    mActivity.finish();
                }
            });
        }
        String appName = Utils.getAppName(mActivity.getApplicationContext());
        alertDialog.setmTitle(mActivity.getString(R.string.color_runtime_warning_dialog_title,appName));
        alertDialog.setmContent(mActivity.getString(R.string.color_runtime_warning_dialog_disc, mActivity.getString(R.string.feedback_app_name), guideString.toString()));
        alertDialog.setmPositive(mActivity.getString(R.string.color_runtime_warning_dialog_ok));
        alertDialog.setmNegative(mActivity.getString(R.string.color_runtime_warning_dialog_cancel));
        alertDialog.show(mActivity, "guideSettingDIALOG");
    }


    /**
     * Public entry point; all checking and requesting go through checkPermission(Activity).
     */
    public void checkRuntimePerssions() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        checkPermission(mActivity);
    }

    public boolean isRuntimePermissionAlertSupport(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature(OP_RUNTIME_PERMISSION_ALERT_SUPPORT);
    }

    /**
     * grantResults and permissions are walked in parallel by index, and denials of permissions
     * outside the guide map are ignored. shouldShowRequestPermissionRationale returning false
     * after a denial means the user chose "don't ask again". Example: READ denied with rationale
     * true and WRITE denied with rationale false gives a dialog listing only WRITE. If every
     * denial has rationale true, the activity simply finishes. An empty grantResults leaves
     * finished true, so the callback runs.
     */
    public void requestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        ArrayList<String> deniedPermissions = new ArrayList<>();
        ArrayList<String> mayDeniedPermissions = new ArrayList<>();
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                boolean finished = true;
                int i = 0;
                for (int localRequestCode : grantResults) {
                    if ((localRequestCode != PackageManager.PERMISSION_GRANTED) &&
                            PERMISSIONS_GUIDE_STRING.containsKey(permissions[i])) {
                        finished = false;
                        if (!mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                            deniedPermissions.add(permissions[i]);
                        } else {
                            mayDeniedPermissions.add(permissions[i]);
                        }

                    }
                    i++;
                }
                if (finished) {
                    if (mCallBack != null) {
                        mCallBack.doAfterGranted();
                    }
                } else {
                    if (!deniedPermissions.isEmpty()) {
                        showGuideSettingsDialog(deniedPermissions);
                    }else{
                        mActivity.finish();
                    }
                }
                return;
            }
        }
    }

    @SuppressLint("NewApi")
    private void checkPermission(final List<String> permissionsList) {
        String[] permissionsNeeded = new String[permissionsList.size()];
        for (int i = 0; i < permissionsList.size(); i++) {
            permissionsNeeded[i] = permissionsList.get(i);
        }
        mActivity.requestPermissions(permissionsNeeded, PERMISSIONS_REQUEST);
    }

    /**
     * Implemented by the caller and called once all guide permissions are granted, either at check
     * time or from requestPermissionsResult.
     */
    public interface RuntimePermissionCallBack {
        void doAfterGranted();
    }

}
