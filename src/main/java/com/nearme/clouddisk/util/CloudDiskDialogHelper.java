/*
 * Builds and shows the cloud-disk alert dialogs: a text-entry dialog for naming a directory, three
 * yes/no confirmation dialogs, and helpers to show and dismiss them. Each factory only constructs
 * the dialog. The caller then passes it to showAlertDialog, which shows it, prepares the R.id.edit
 * field if the layout has one, and applies the cd_theme colors to the panel and buttons. Button
 * presses reach the caller through one of three listener interfaces. These receive true for the
 * positive button and false for the negative one, or the dialog and its EditText for the entry
 * dialog.
 */
package com.nearme.clouddisk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.coloros.cloud.R;

import com.heytap.nearx.uikit.internal.widget.dialog.ColorGradientLinearLayout;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;

public class CloudDiskDialogHelper {
    private static final int EDIT_TEXT_MAX_LENGTH = 50;

    private CloudDiskDialogHelper() {
    }

    /**
     * ShowToast is suppressed because the Toasts below are created with makeText and handed to the
     * input filters without being shown here.
     */
    @SuppressLint("ShowToast")
    public static NearAlertDialog createDealDirDialog(Activity activity, String titile, final EditDialogPositiveListener onPositiveListener) {
        // The view is inflated without a parent and becomes the dialog body; the same view is
        // searched for R.id.edit below, so the layout must contain that id.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit, null);
        final NearAlertDialog alertDialog = SupportDialogCreator.createMessageDialog(activity, true, view, titile, null, ResourceUtil.getString(R.string.cd_save), null, ResourceUtil.getString(R.string.dialog_cancel), null, null, null, null);
        // create() runs before show so that getButton on the next lines can return the already
        // built positive button.
        alertDialog.create();
        final EditText editText = view.findViewById(R.id.edit);
        // -1 is DialogInterface.BUTTON_POSITIVE; the watcher below enables or disables this
        // button.
        final Button positiveButton = alertDialog.getButton(-1);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable text = editText.getText();
                // The text is trimmed before counting, so whitespace alone keeps the positive
                // button disabled: "   " gives len 0, while " a " gives 1.
                int len = text == null ? 0 : text.toString().trim().length();
                positiveButton.setEnabled(len > 0);
            }
        });
        // Input is capped at 50 characters, and emoji and characters rejected by the file-name
        // filter are blocked too; each filter gets its own prepared Toast.
        CloudDiskTextUtil.addLengthInputFilter(editText, 50, Toast.makeText(activity, R.string.length_limited_hint, Toast.LENGTH_SHORT));
        CloudDiskTextUtil.addEmojiInputFilter(editText, Toast.makeText(activity, R.string.tips_unsupport_emoji, Toast.LENGTH_SHORT));
        CloudDiskTextUtil.addIllgalFileNameInputFilter(editText, Toast.makeText(activity, R.string.tips_unsupport_emoji, Toast.LENGTH_SHORT));
        // The click listener is attached in onShow, once the dialog's buttons exist, and it
        // replaces the button's own click listener, so what a press does is left entirely to
        // onPositiveClick.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof NearAlertDialog) {
                    ((NearAlertDialog) dialog).getButton(-1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a null listener, pressing the positive button does nothing at
                            // all.
                            if (onPositiveListener != null) {
                                onPositiveListener.onPositiveClick(dialog, editText);
                            }
                        }
                    });
                }
            }
        });
        return alertDialog;
    }

    @TargetApi(23)
    public static NearAlertDialog createDialogCancelTraffic(Activity activity, final DialogListener mMobileListener) {
        // The title and force-dismiss flag are written straight into the builder's AlertParams P.
        // The negative button reports false and the positive button reports true; a null listener
        // leaves the clicks unreported.
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activity);
        String title = ResourceUtil.getString(R.string.cancel_traffic_title);
        AlertController.AlertParams params = builder.P;
        params.mTitle = title;
        params.mForceDismiss = true;
        builder.setMessage(R.string.cancel_traffic_summary);
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(false);
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(true);
                }
            }
        });
        return builder.create();
    }

    @TargetApi(23)
    public static NearAlertDialog createDialogLowStorage(Activity activity, final DialogListener mMobileListener) {
        // Same pattern as the traffic dialog: cancel reports false, and the storage-lack button
        // reports true.
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activity);
        String title = ResourceUtil.getString(R.string.dialog_title_storage_lack);
        builder.P.mTitle = title;
        builder.setMessage(R.string.dialog_message_storage_lack);
        builder.P.mForceDismiss = true;
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(false);
                }
            }
        });
        builder.setPositiveButton(R.string.dialog_button_storage_lack, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(true);
                }
            }
        });
        return builder.create();
    }

    @TargetApi(23)
    public static NearAlertDialog createDialogMobilePermission(Activity activity, final MobilePermissionDialogListener mMobileListener) {
        // The checkbox layout is used as the dialog body, but the box itself is set to GONE, so it
        // keeps whatever checked state it already has; both buttons still pass isChecked() to the
        // listener.
        View view = View.inflate(activity, R.layout.clouddisk_cb_checkbox, null);
        final CheckBox cetInputOne = view.findViewById(R.id.cetput_one);
        cetInputOne.setVisibility(View.GONE);
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activity);
        String title = ResourceUtil.getString(R.string.update_mobile_permision);
        AlertController.AlertParams params = builder.P;
        params.mTitle = title;
        params.mForceDismiss = true;
        params.mView = view;
        params.mViewLayoutResId = 0;
        params.mHasViewSpacing = false;
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(false, cetInputOne.isChecked());
                }
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mobile-data transfer is enabled in CloudDiskSettingManager only when the box is
                // checked. This happens before the listener runs, so the listener sees the setting
                // already saved.
                if (cetInputOne.isChecked()) {
                    CloudDiskSettingManager.getInstance().setEnableUseGprsTransfer(true);
                }
                if (mMobileListener != null) {
                    mMobileListener.onClickListener(true, cetInputOne.isChecked());
                }
            }
        });
        return builder.create();
    }

    /**
     * A null dialog, or one that is not showing, is left alone.
     */
    public static void dismissAlertDialog(NearAlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Passes no tip, so with isCleanWordWhileClear true the edit field is emptied.
     */
    public static void showAlertDialog(NearAlertDialog alertDialog, boolean isCleanWordWhileClear) {
        showAlertDialog(alertDialog, isCleanWordWhileClear, null);
    }

    /**
     * Shows the dialog with the field cleared and no tip.
     */
    public static void showAlertDialog(NearAlertDialog alertDialog) {
        showAlertDialog(alertDialog, true, null);
    }

    public static void showAlertDialog(NearAlertDialog alertDialog, boolean isCleanWordWhileClear, String tip) {
        // Nothing happens for a null or already showing dialog, so a second call does not reset
        // the field or the colors.
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
            // Only dialogs whose body has R.id.edit, such as the one from createDealDirDialog, get
            // the focus and text handling; other dialogs go straight to theming.
            EditText mEditDialogEditText = alertDialog.findViewById(R.id.edit);
            if (mEditDialogEditText != null) {
                mEditDialogEditText.requestFocus();
                // There are three cases. Clean with no tip empties the field. Clean with a tip,
                // e.g. "Photos", fills the field and selects all of it so typing replaces it. Not
                // clean keeps the old text and selects it if any is present.
                if (isCleanWordWhileClear) {
                    if (TextUtils.isEmpty(tip)) {
                        mEditDialogEditText.setText("");
                    } else {
                        mEditDialogEditText.setText(tip);
                        Selection.selectAll(mEditDialogEditText.getText());
                    }
                } else if (mEditDialogEditText.getText().length() > 0) {
                    Selection.selectAll(mEditDialogEditText.getText());
                }
                CloudDiskUiUtil.toggleInputWindow();
            }
            Context alertDialogContext = alertDialog.getContext();
            // The cast expects R.id.parentPanel to be a ColorGradientLinearLayout in the dialog;
            // the theme color is read from the dialog's own context resources.
            ColorGradientLinearLayout colorLayout = (ColorGradientLinearLayout) alertDialog.findViewById(R.id.parentPanel);
            colorLayout.setThemeColor(alertDialogContext.getResources().getColor(R.color.cd_theme));
            // Both buttons get the same cd_text_color_list state list; either button may be
            // absent, hence the null checks.
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(ResourceUtil.getColorStateList(R.color.cd_text_color_list));
            }
            button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(alertDialogContext.getResources().getColorStateList(R.color.cd_text_color_list));
            }
        }
    }

    /**
     * isSureCheck is true for the positive button and false for the negative one in both dialogs
     * that use this interface.
     */
    public interface DialogListener {
        void onClickListener(boolean isSureCheck);
    }

    /**
     * Called on each press of the entry dialog's positive button, with the dialog and its EditText
     * so the entered name can be read from the field.
     */
    public interface EditDialogPositiveListener {
        void onPositiveClick(DialogInterface dialog, EditText editText);
    }

    /**
     * The second flag is the hidden checkbox's state, passed for both buttons.
     */
    public interface MobilePermissionDialogListener {
        void onClickListener(boolean isSureCheck, boolean isDialogCheckBoxChecked);
    }
}
