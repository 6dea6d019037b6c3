/*
 * Shows a list dialog asking whether to open a URI as audio, video, image, or with other apps as
 * text/plain, then launches a VIEW intent with the chosen MIME type. The click listener stores the
 * intent and the context in fields for startActivity to read. A video choice is launched 150 ms
 * later through a handler instead of immediately. If the launch fails, a toast is shown.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import androidx.annotation.NonNull;

import com.coloros.cloud.R;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

public class UnknownFilesDialog {
    /**
     * Delay in milliseconds before launching a video choice.
     */
    private static final int SHOW_UNKNOWN_FILES_DIALOG_TIMEOUT = 150;

    private static final int SHOW_UNKNOWN_FILES_DIALOG_MSG = 0;

    private Intent mIntent;

    private Context mContext;

    /**
     * Built with this instance; when the delayed message arrives, its handleMessage calls
     * startActivity on the referent it receives.
     */
    private DialogHandler mHandler = new DialogHandler(this);

    public void showUnknownFilesDialog(Context context, final Uri uri,
            final boolean openFlag) {
        mContext = context;
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.setMessage(R.string.msg_confirm_open_files);
        builder.setDialogType(3);
        builder.setNegativeButton(R.string.infoIncomplete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.P.mForceDismiss = true;
        CharSequence[] arrayFT = new CharSequence[4];
        arrayFT[0] = context.getString(R.string.msg_platform_audio);
        arrayFT[1] = context.getString(R.string.msg_platform_video);
        arrayFT[2] = context.getString(R.string.msg_platform_image);
        arrayFT[3] = context.getString(R.string.use_other_apps);
        DialogInterface.OnClickListener onClickListener;
        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A new intent replaces mIntent on every click; a pending video launch reads
                // mIntent when it fires, so a second click within 150 ms changes what that launch
                // opens.
                mIntent = new Intent();
                String mimetype;
                switch (which) {
                    case 0:
                        mimetype = "audio/*";
                        break;
                    case 1:
                        mimetype = "video/*";
                        break;
                    case 2:
                        mimetype = "image/*";
                        break;
                    // Both "other apps" (index 3) and any unexpected index use text/plain with
                    // NEW_TASK.
                    case 3:
                        mimetype = "text/plain";
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    default:
                        mimetype = "text/plain";
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                }

                // Read and write grants on the URI are added only when FileUtils.isNeededSdk28
                // reports true.
                if (FileUtils.isNeededSdk28()) {
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                mIntent.putExtra("oppo_filemanager_openflag", openFlag);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setDataAndType(uri, mimetype);
                // 选择视频时延迟启动
                if (which == 1) {
                    mHandler.sendEmptyMessageDelayed(SHOW_UNKNOWN_FILES_DIALOG_MSG,
                            SHOW_UNKNOWN_FILES_DIALOG_TIMEOUT);
                } else {
                    startActivity();
                }

            }
        };
        AlertController.AlertParams p = builder.P;
        p.mItems = arrayFT;
        p.mItemClickListener = onClickListener;
        builder.show();
    }

    /**
     * Does nothing while mContext is null, i.e. before any dialog was shown; any exception from
     * starting, such as no matching activity, shows the open-failed toast instead.
     */
    private void startActivity() {
        if (mContext != null) {
            try {
                mContext.startActivity(mIntent);
            } catch (Exception exception) {
                ToastUtils
                        .showToastById(mContext,
                                R.string.toast_open_fail);
            }
        }
    }

    private static class DialogHandler extends WeakHandler<UnknownFilesDialog> {

        public DialogHandler(UnknownFilesDialog unknownFilesDialog) {
            super(unknownFilesDialog);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull UnknownFilesDialog mReference) {
            mReference.startActivity();
        }
    }
}
