/*
 * Guides an activity through granting a fixed set of four runtime permissions.
 * showPermissionDialog either starts PermissionRequestTask on a background thread right away or
 * first shows an explanation dialog listing the permission labels; the activity then forwards its
 * results to onRequestPermissionsResult. That method runs the GrantedCallback when all are granted
 * and finishes the activity on an ordinary denial. For permissions the system will no longer ask
 * about, it shows a second dialog whose buttons either open the permission screen or finish the
 * activity.
 */
package com.coloros.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import text.LogHelper;

import com.customer.feedback.sdk.R;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RuntimePermissionAlert {
    /**
     * Order matters: each entry pairs with the label id at the same index in permissionLabelIds,
     * and the static block builds permissionLabelMap from that pairing.
     */
    private static final String[] requiredPermissions = {"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Must be at least as long as requiredPermissions, or the static block throws
     * ArrayIndexOutOfBoundsException when the class loads.
     */
    private static final int[] permissionLabelIds = {R.string.color_backup_alert_permission_content, R.string.color_backup_alert_permission_operator, R.string.color_alert_permission_read_storage, R.string.color_alert_permission_write_storage};
    private static final HashMap<String, Integer> permissionLabelMap = new HashMap<>();
    /**
     * Package-private so the dialog listener classes can reach the activity and the callback. The
     * activity must be non-null, because the constructor reads a string from it.
     */
    Activity activity;
    GrantedCallback callback;
    private String separator;

    public interface GrantedCallback {
        void doAfterGranted();
    }

    public RuntimePermissionAlert(Activity activity, GrantedCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.separator = this.activity.getString(R.string.exchange_permission_name_separater);
    }

    static {
        for (int i = 0; i < requiredPermissions.length; i++) {
            // Example: index 2 maps READ_EXTERNAL_STORAGE to color_alert_permission_read_storage.
            // A permission missing from this map gets no label in the denial dialog.
            permissionLabelMap.put(requiredPermissions[i], Integer.valueOf(permissionLabelIds[i]));
        }
    }

    public void showPermissionDialog() {
        // Once the CTA dialog has been shown, the explanation dialog is skipped and the request
        // task runs directly. isMainThread records the calling thread for that task.
        if (PersistPrefUtils.isCtaDialogShown(this.activity)) {
            LogUtil2.info("RuntimePermissionAlert", "checkPermission");
            ThreadUtils.runInBackground(new PermissionRequestTask(this, this.activity, ThreadUtils.isMainThread()));
        } else if (AppConfig.isRuntimePermissionAlertSupported) {
            StringBuilder permissionsLabel = new StringBuilder();
            int size = permissionLabelIds.length;
            for (int i = 0; i < size; i++) {
                permissionsLabel.append(this.activity.getString(permissionLabelIds[i]));
                // Separators go only between labels, giving label0, sep, label1, sep, label2, sep,
                // label3, with none at the end.
                if (i != size - 1) {
                    permissionsLabel.append(this.separator);
                }
            }
            String title = this.activity.getString(R.string.color_runtime_dialog_title);
            String desc = this.activity.getString(R.string.color_runtime_dialog_disc, new Object[]{this.activity.getString(R.string.app_name), permissionsLabel.toString()});
            NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this.activity);
            builder.P.mTitle = title;
            builder.P.mMessage = desc;
            builder.setPositiveButton(R.string.color_runtime_dialog_ok, new PermissionGrantListener(this));
            builder.setNegativeButton(R.string.color_runtime_dialog_cancel, new DialogClickListener(this));
            builder.P.mOnKeyListener = new DialogKeyListener(this);
            // Not cancelable, so touching outside or default back handling can't dismiss it; only
            // the button and key listeners decide what happens.
            builder.P.mCancelable = false;
            builder.P.mForceDismiss = true;
            NearAlertDialog dialog = builder.create();
            dialog.show();
            // The message view exists only after show, so the centering has to come after it.
            View textMessage = dialog.findViewById(android.R.id.message);
            if (textMessage instanceof TextView) {
                ((TextView) textMessage).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else {
            ThreadUtils.runInBackground(new PermissionRequestTask(this, this.activity, ThreadUtils.isMainThread()));
        }
    }

    final void openAppPermissionSettings() {
        Intent permissionIntent = new Intent();
        permissionIntent.setAction("android.intent.action.MANAGE_APP_PERMISSIONS");
        permissionIntent.putExtra("android.intent.extra.PACKAGE_NAME", this.activity.getApplicationContext().getPackageName());
        // Request code 1002 lets the activity's onActivityResult recognise the return from the
        // settings screen.
        this.activity.startActivityForResult(permissionIntent, 1002);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil2.info("RuntimePermissionAlert", "requestPermissionsResult");
        boolean granted = true;
        // Only request code 1001 is examined. For any other code, granted stays true and the
        // callback runs without looking at the results.
        if (1001 == requestCode) {
            List<String> alwaysDeniedPermissions = new ArrayList<>();
            List<String> permissionListDenied = new ArrayList<>();
            int index = 0;
            // index walks permissions in step with grantResults, so both arrays must come from the
            // same request. An empty result leaves granted true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[index];
                    permissionListDenied.add(permission);
                    // After a denial, a false rationale means the system won't show the prompt
                    // again, so the user can only grant the permission in settings.
                    if (!this.activity.shouldShowRequestPermissionRationale(permission)) {
                        alwaysDeniedPermissions.add(permission);
                    }
                    granted = false;
                }
                index++;
            }
            // Example: READ_CONTACTS and WRITE_EXTERNAL_STORAGE are denied, and only the second
            // has no rationale. The dialog still lists both labels, because the message is built
            // from every denied permission.
            if (!alwaysDeniedPermissions.isEmpty()) {
                StringBuilder permissionsLabel = new StringBuilder();
                int size = permissionListDenied.size();
                for (int i = 0; i < size; i++) {
                    Integer permissionLabel = permissionLabelMap.get(permissionListDenied.get(i));
                    if (permissionLabel != null) {
                        permissionsLabel.append(this.activity.getString(permissionLabel.intValue()));
                        if (i != size - 1) {
                            permissionsLabel.append(this.separator);
                        }
                    }
                }
                String permissionDeniedMessage = permissionsLabel.toString();
                NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this.activity);
                builder.P.mTitle = this.activity.getString(R.string.color_runtime_warning_dialog_title, new Object[]{this.activity.getString(R.string.app_name)});
                builder.P.mMessage = this.activity.getString(R.string.color_runtime_warning_dialog_disc, new Object[]{this.activity.getString(R.string.app_name), permissionDeniedMessage});
                builder.setPositiveButton(R.string.color_runtime_warning_dialog_ok, new OpenSettingsClickListener(this));
                builder.setNegativeButton(R.string.color_runtime_warning_dialog_cancel, new FinishOnClickListener(this));
                builder.P.mCancelable = false;
                // Unlike the explanation dialog, Back here finishes the activity through
                // FinishOnBackKeyListener.
                builder.setOnKeyListener(new FinishOnBackKeyListener(this));
                builder.P.mForceDismiss = true;
                NearAlertDialog dialog = builder.create();
                dialog.show();
                View textMessage = dialog.findViewById(android.R.id.message);
                if (textMessage instanceof TextView) {
                    ((TextView) textMessage).setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } else if (!granted) {
                // Denied but still askable: the activity closes without a dialog, and the callback
                // is skipped because granted is false.
                this.activity.finish();
            }
        }
        if (granted) {
            GrantedCallback grantedCallback = this.callback;
            if (grantedCallback != null) {
                grantedCallback.doAfterGranted();
            }
        }
    }

    void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    final boolean checkMissingPermissions(Context context, List<String> permissionsToDeclare) {
        boolean hasAll = true;
        String[] requestedPermissions;
        try {
            // Scans every permission the manifest requests, not just requiredPermissions. A
            // missing package or an empty list counts as having everything and returns true.
            requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return hasAll;
        }
        if (requestedPermissions == null || requestedPermissions.length <= 0) {
            return hasAll;
        }
        for (String permission : requestedPermissions) {
            // QUERY_ALL_PACKAGES, and READ_CONTACTS below Android P, are treated as held without
            // checking.
            boolean hasPermission = context.checkSelfPermission(permission) == 0 || "android.permission.QUERY_ALL_PACKAGES".equals(permission) || isContactsPermissionSkipped(permission);
            if (!hasPermission) {
                // Only missing permissions that are also in requiredPermissions go into the
                // caller's list, but any missing declared permission makes the result false. The
                // list may be null when only the answer is needed.
                if (permissionsToDeclare != null && Arrays.asList(requiredPermissions).contains(permission)) {
                    permissionsToDeclare.add(permission);
                }
                hasAll = false;
            }
        }
        return hasAll;
    }

    public static boolean hasAllPermissions(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasAllPermission = true;
        try {
            // Same scan as checkMissingPermissions, but here a lookup failure returns false
            // instead of true, and each permission's state is logged.
            String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String permission : requestedPermissions) {
                    if (!"android.permission.QUERY_ALL_PACKAGES".equals(permission) && !isContactsPermissionSkipped(permission)) {
                        if (context.checkSelfPermission(permission) != 0) {
                            LogUtil2.warning("RuntimePermissionAlert", "checkSelfPermissions for false permissions = " + permission);
                            hasAllPermission = false;
                        } else {
                            LogUtil2.info("RuntimePermissionAlert", "checkSelfPermissions for true permissions = " + permission);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error("RuntimePermissionAlert", "checkSelfPermissions() failed. error = " + e.getMessage());
            hasAllPermission = false;
        } finally {
            // Runs after the catch, so it logs false when the package lookup failed.
            LogUtil2.warning("RuntimePermissionAlert", "checkSelfPermissions hasAllPermission = " + hasAllPermission);
        }
        return hasAllPermission;
    }

    public static void collectUngrantedPermissions(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                List<String> permissionsDeclare = new ArrayList<>();
                String[] packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (packageInfo != null && packageInfo.length > 0) {
                    for (String permission : packageInfo) {
                        // Exempt permissions are tested first, so checkSelfPermission is called
                        // only for the others.
                        boolean hasPermission = "android.permission.QUERY_ALL_PACKAGES".equals(permission) || isContactsPermissionSkipped(permission);
                        if (!hasPermission && context.checkSelfPermission(permission) != 0) {
                            permissionsDeclare.add(permission);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil2.error("RuntimePermissionAlert", LogHelper.newBuilder("grantRuntimePermission() failed. error = ").append(e.getMessage()).toString());
            }
        }
    }

    public static boolean hasRequiredPermissions(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasAllPermission = true;
        if (requiredPermissions != null && requiredPermissions.length > 0) {
            // Checks only the four fixed permissions, with no READ_CONTACTS exemption below
            // Android P, unlike the manifest scans above.
            for (String permission : requiredPermissions) {
                if (context.checkSelfPermission(permission) != 0) {
                    hasAllPermission = false;
                }
            }
        }
        LogUtil2.warning("RuntimePermissionAlert", "checkSelfPermissions hasAllPermission = " + hasAllPermission);
        return hasAllPermission;
    }

    private static boolean isContactsPermissionSkipped(String permission) {
        // Build.VERSION_CODES.P is API 28. On older releases, every check that calls this counts
        // READ_CONTACTS as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P && permission.equals("android.permission.READ_CONTACTS");
    }
}
