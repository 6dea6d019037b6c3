package com.coloros.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.coloros.cloud.widget.CloudDialogGenerator;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

/**
 * The network connection statement: the app goes online only after the user agreed to it. The
 * agreement is kept in PersistPrefUtils and is set only by the user's tap on agree.
 */
public class NetworkStatementHelper {
    private static final String TAG = "NetworkStatementHelper";

    private NearAlertDialog dialog;

    public static boolean isAgreed(Context context) {
        return context != null && PersistPrefUtils.isNetworkStatementShown(context);
    }

    /**
     * Shows the statement while it has not been agreed. With checkRequired the user must tick the
     * box before agree is enabled. The callback (may be null) hears the answer: onAgree after the
     * agreement is stored, onDisagree, or onCancelled when the dialog goes away unanswered.
     */
    public void showStatementDialog(Activity activity, boolean checkRequired,
            CloudDialogGenerator.DialogCallback callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || isAgreed(activity)) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        StatementCallback statementCallback = new StatementCallback(activity.getApplicationContext(), callback);
        dialog = checkRequired
                ? CloudDialogGenerator.createCheckDialog(activity, false, statementCallback)
                : CloudDialogGenerator.createNoticeDialog(activity, false, statementCallback);
        dialog.setOnCancelListener(statementCallback);
        statementCallback.dialog = dialog;
        dialog.show();
    }

    /**
     * Shows the statement only while it has not been agreed.
     */
    public void showStatement(Activity activity, boolean checkRequired) {
        if (!isAgreed(activity)) {
            showStatementDialog(activity, checkRequired, null);
        }
    }

    /**
     * Drops the dialog of an earlier round so the next show builds a fresh one.
     */
    public void resetState() {
        dismissDialog();
        dialog = null;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil2.error(TAG, "dismissDialog failed. error = " + e);
            }
        }
    }

    public void dismiss() {
        dismissDialog();
    }

    private static class StatementCallback implements CloudDialogGenerator.DialogCallback,
            DialogInterface.OnCancelListener {
        private final Context context;
        private final CloudDialogGenerator.DialogCallback callback;
        NearAlertDialog dialog;

        StatementCallback(Context context, CloudDialogGenerator.DialogCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onCheckChanged(boolean checked) {
            if (callback != null) {
                callback.onCheckChanged(checked);
            }
        }

        /**
         * The agree button: the agreement is stored, the dialog closes and the caller hears the
         * ticked box (onCheckChanged(true)), then onAgree.
         */
        @Override
        public void onDialogShown(boolean agreed, NearAlertDialog shownDialog) {
            if (agreed) {
                PersistPrefUtils.markNetworkStatementShown(context);
            }
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
            if (callback != null) {
                if (agreed) {
                    callback.onCheckChanged(true);
                    callback.onAgree();
                } else {
                    callback.onDisagree();
                }
            }
        }

        @Override
        public void onAgree() {
            onDialogShown(true, dialog);
        }

        @Override
        public void onDisagree() {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onDisagree();
            }
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                callback.onCancelled();
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            onCancelled();
        }
    }
}
