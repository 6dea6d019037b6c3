/*
 * Builds two agreement dialogs: a plain notice and one with a checkbox. Both inflate a layout and
 * pick a prompt string by RuntimeEnvironment.isOppoExp. highlightLicenseLinks turns the agreement
 * and privacy names inside the prompt into clickable spans. buildDialog then sets the title,
 * buttons, non-cancelable and force-dismiss flags, and a show listener. Every listener and span
 * created here receives the caller's DialogCallback, which is how clicks, checkbox changes and
 * showing reach the caller.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import text.LogHelper;

public class CloudDialogGenerator {

  public static NearAlertDialog createNoticeDialog(Context context, boolean custom, final DialogCallback callback) {
    String msg = getPromptText(context, false);
    View dialogView = View.inflate(context, R.layout.cloud_agreement_dialog_ext, null);
    highlightLicenseLinks(context, (TextView) dialogView.findViewById(R.id.message), msg, callback);
    return buildDialog(context, false, custom, callback, dialogView);
  }

  public static NearAlertDialog createCheckDialog(Context context, boolean custom, final DialogCallback callback) {
    final NearAlertDialog dialog;
    String msg = getPromptText(context, true);
    final View dialogView = View.inflate(context, R.layout.cloud_agreement_dialog, null);
    final InnerCheckBox checkBox = (NearCheckBox) dialogView.findViewById(R.id.cb_dialog);
    // The checkbox always starts unchecked, whatever the layout declares.
    checkBox.setState(InnerCheckBox.getUncheckedState());
    highlightLicenseLinks(context, (TextView) dialogView.findViewById(R.id.message), msg, callback);

    dialog = buildDialog(context, true, custom, callback, dialogView);
    // The state listener is attached only after the dialog exists, because it is constructed with
    // the dialog reference.
    checkBox.setOnStateChangeListener(new CheckBoxStateListener(dialog));
    return dialog;
  }

  private static String getPromptText(Context context, boolean needCheck) {
    // In the isOppoExp case one prompt is used whether or not a check is needed.
    if (RuntimeEnvironment.isOppoExp) {
      return context.getString(R.string.et_check_dialog_prompt);
    } else {
      return context.getString(needCheck ? R.string.check_dialog_prompt : R.string.notice_dialog_prompt);
    }
  }

  private static NearAlertDialog buildDialog(Context context, final boolean needCheck,
      final boolean custom, final DialogCallback callback, View dialogView) {
    NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
    String title = context.getString(R.string.check_dialog_title);
    AlertController.AlertParams params = builder.P;
    // title and content view
    params.mTitle = title;
    params.mView = dialogView;
    // No layout id is given, so the content comes from mView alone.
    params.mViewLayoutResId = 0;
    params.mHasViewSpacing = false;
    // negative and positive buttons
    builder.setNegativeButton(context.getString(R.string.backup_dialog_cancel),
        new NegativeClickListener(callback));
    builder.setPositiveButton(context.getString(R.string.notice_dialog_agen),
        new PositiveClickListener(callback));
    // not cancelable
    builder.P.mCancelable = false;
    // When custom is false, the positive button is set again with a null listener. This replaces
    // the PositiveClickListener, so that button no longer calls the callback itself.
    if (!custom) {
      builder.setPositiveButton(context.getString(R.string.notice_dialog_agen), null);
    }
    // force dismiss
    builder.P.mForceDismiss = true;
    NearAlertDialog dialog = builder.create();
    // The show listener gets needCheck, custom and the callback, so the same builder serves both
    // dialog kinds.
    dialog.setOnShowListener(new DialogShowListener(needCheck, dialog, custom, callback));
    return dialog;
  }

  private static void highlightLicenseLinks(Context context, TextView textView, String fmt,
      final DialogCallback callback) {
    SpannableString text = new SpannableString(fmt);
    String agreement = context.getString(R.string.account_agreement);
    String privacy;
    // In the isOppoExp case the user-term string is preferred, falling back to the privacy policy
    // string when it is empty.
    if (RuntimeEnvironment.isOppoExp) {
      privacy = context.getString(R.string.cloud_user_term);
      if (TextUtils.isEmpty(privacy)) {
        privacy = context.getString(R.string.cloud_privacy_policy);
      }
    } else {
      privacy = context.getString(R.string.cloud_privacy_policy);
    }
    // indexOf gives -1 when a name is absent from the prompt. For example, a 10-character
    // agreement name that is missing gives start -1 and end 9. setSpan then throws, and that link
    // is simply left unhighlighted.
    int start2 = fmt.indexOf(agreement);
    int end2 = start2 + agreement.length();
    int start3 = fmt.indexOf(privacy);
    int end3 = start3 + privacy.length();
    int color = CloudApplication.appContext.getColor(R.color.cloud_license_text);
    int highlightColor = CloudApplication.appContext.getColor(R.color.cloud_license_highlight_text);

    CancelClickListener span2 = new CancelClickListener(color, highlightColor, callback);
    ConfirmClickListener span3 = new ConfirmClickListener(color, highlightColor, callback);
    // Any failure here is swallowed silently, while the privacy span below logs only
    // IndexOutOfBoundsException.
    try {
      text.setSpan(span2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } catch (Exception e) {
    }

    try {
      text.setSpan(span3, start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } catch (IndexOutOfBoundsException e) {
      LogUtil2.error("CloudDialogGenerator", LogHelper.create("license no mark to highlight error:")
          .append(e.getMessage())
          .toString());
    }

    // A transparent highlight hides the TextView's own press highlight, so the spans' colors alone
    // show the press.
    textView.setHighlightColor(CloudApplication.appContext.getColor(android.R.color.transparent));
    textView.setText(text);
    // LinkTouchMethod sends touches to the spans. Without a movement method, the spans would not
    // receive clicks.
    textView.setMovementMethod(new LinkTouchMethod());
  }

  /**
   * The caller's hook into these dialogs. The same instance is passed to every listener and span
   * built here.
   */
  public interface DialogCallback {
    void onCheckChanged(boolean checked);

    void onDialogShown(boolean same, NearAlertDialog dialog);

    void onAgree();

    void onDisagree();

    void onCancelled();
  }
}
