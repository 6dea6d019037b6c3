/*
 * Builds NearAlertDialog instances by writing straight into the builder's P fields, then calls
 * create(). Each factory returns null when context is null and sets mForceDismiss before create().
 * The two- and three-button factories skip any button whose caption is empty. They also give a
 * captioned button with no listener a fallback that only calls dismiss(). The choice dialog sends
 * item taps through an ItemClickDispatchListener, which maps each item index to its own listener.
 */
package com.coloros.cloud.dialog;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

public class CloudDialogs {


    /**
     * Message, neutral caption and neutral listener are stored unchecked, so a null listener stays
     * null. A cancel button is always added.
     */
    public static NearAlertDialog createMessageDialog(Context context, String message, String neutralCaption,
                                        DialogInterface.OnClickListener neutralListener) {

        if (context == null) {
            return null;
        }

        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.P.mMessage = message;
        builder.setDialogType(2);
        builder.P.mNeutralButtonText = neutralCaption;
        builder.P.mNeutralButtonListener = neutralListener;

        // NoOpClickListener's onClick is empty, so tapping cancel runs no caller code.
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener());

        builder.P.mForceDismiss = true;
        return builder.create();
    }

    /**
     * The view wins over the message: with both given, the message is dropped.
     */
    public static NearAlertDialog createThreeButtonDialog(Context context, boolean cancelable, View view, String title, String message,
                                            String positiveCaption, DialogInterface.OnClickListener positiveListener, String negativeCaption,
                                            DialogInterface.OnClickListener negativeListener, String neutralCaption,
                                            DialogInterface.OnClickListener neutralListener, DialogInterface.OnCancelListener onCancelListener) {

        if (context == null) {
            return null;
        }

        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.P.mCancelable = cancelable;
        // With cancelable false, a passed onCancelListener is ignored.
        if (cancelable && onCancelListener != null) {
            builder.P.mOnCancelListener = onCancelListener;
        }
        if (!TextUtils.isEmpty(title)) {
            builder.P.mTitle = title;
            builder.P.mMaxTitleLines = 10;
        }
        if (view != null) {
            builder.P.mView = view;
            // The layout resource id is zeroed so the passed view object is what the builder
            // holds.
            builder.P.mViewLayoutResId = 0;
            builder.P.mHasViewSpacing = false;
        } else if (!TextUtils.isEmpty(message)) {
            builder.P.mMessage = message;
        }

        if (!TextUtils.isEmpty(positiveCaption)) {
            if (positiveListener == null) {
                // For example, caption "OK" with a null listener gets a DismissPositiveListener,
                // which dismisses the dialog on tap.
                positiveListener = new DismissPositiveListener();
            }
            builder.P.mPositiveButtonText = positiveCaption;
            builder.P.mPositiveButtonListener = positiveListener;
        }

        if (!TextUtils.isEmpty(negativeCaption)) {
            if (negativeListener == null) {
                // The fallback here is a DismissNeutralListener; like every fallback in this
                // class, it only calls dismiss().
                negativeListener = new DismissNeutralListener();
            }

            builder.P.mNegativeButtonText = negativeCaption;
            builder.P.mNegativeButtonListener = negativeListener;
        }

        if (!TextUtils.isEmpty(neutralCaption)) {
            if (neutralListener == null) {
                neutralListener = new DismissNegativeListener();
            }
            builder.P.mNeutralButtonText = neutralCaption;
            builder.P.mNeutralButtonListener = neutralListener;
        }

        builder.P.mForceDismiss = true;
        return builder.create();
    }

    /**
     * The parameters come in second, third, first order, but items are laid out as first, second,
     * third.
     */
    public static NearAlertDialog createChoiceDialog(Context context, boolean cancelable, boolean useDefaultColorStyle, String title,
                                       String secondChoiceCaption, DialogInterface.OnClickListener secondChoiceClickListener,
                                       String thirdChoiceCaption, DialogInterface.OnClickListener thirdChoiceClickListener,
                                       String firstChoiceCaption, DialogInterface.OnClickListener firstChoiceClickListener) {

        if (context == null) {
            return null;
        }
        // Index 0 is the first caption, 1 the second and 2 the third, and the dispatcher takes its
        // listeners in that same order. Captions are not checked, so a null one still takes its
        // slot.
        String[] titles = new String[]{firstChoiceCaption, secondChoiceCaption, thirdChoiceCaption};
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context, R.style.CloudAlertDialogTheme);
        ItemClickDispatchListener itemClickDispatchListener = new ItemClickDispatchListener(
                firstChoiceClickListener, secondChoiceClickListener, thirdChoiceClickListener);
        builder.P.mItems = titles;
        builder.P.mItemClickListener = itemClickDispatchListener;
        builder.P.mCancelable = cancelable;

        // Unlike the other factories, the title is set even when it is empty.
        builder.P.mTitle = title;
        builder.P.mMaxTitleLines = 10;
        if (useDefaultColorStyle) {
            // Only the middle item, index 1 (the second choice), gets color_red; the other two get
            // TRANSPARENT.
            int[] colors = new int[]{Color.TRANSPARENT,
                    context.getResources().getColor(R.color.color_red),
                    Color.TRANSPARENT};
            builder.P.mItemColors = colors;
        }

        builder.P.mForceDismiss = true;
        return builder.create();
    }

    /**
     * Same layout rules as the three-button dialog, but with the CloudAlertDialogTheme style and
     * no cancel listener.
     */
    public static NearAlertDialog createTwoButtonDialog(
            Context context, boolean cancelable, View view, String title, String message, String positiveCaption,
            DialogInterface.OnClickListener positiveListener, String negativeCaption,
            DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return null;
        }
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context,
                R.style.CloudAlertDialogTheme);
        builder.P.mCancelable = cancelable;
        if (!TextUtils.isEmpty(title)) {
            builder.P.mTitle = title;
            builder.P.mMaxTitleLines = 10;
        }
        if (view != null) {
            builder.P.mView = view;
            builder.P.mViewLayoutResId = 0;
            builder.P.mHasViewSpacing = false;
        } else if (!TextUtils.isEmpty(message)) {
            builder.P.mMessage = message;
        }

        if (!TextUtils.isEmpty(positiveCaption)) {
            if (null == positiveListener) {
                // A null listener with a non-empty caption falls back to one that only dismisses.
                positiveListener = new DismissPositiveOnlyListener();
            }
            builder.P.mPositiveButtonText = positiveCaption;
            builder.P.mPositiveButtonListener = positiveListener;
        }

        if (!TextUtils.isEmpty(negativeCaption)) {
            if (null == negativeListener) {
                negativeListener = new DismissNegativeOnlyListener();
            }
            builder.P.mNegativeButtonText = negativeCaption;
            builder.P.mNegativeButtonListener = negativeListener;
        }

        builder.P.mForceDismiss = true;
        return builder.create();
    }
}
