/*
 * Wraps an AlertController that holds the title, message, buttons, list and custom view: the
 * dialog's methods forward to it, and onCreate has it set up the content. Builder fills an
 * AlertController.AlertParams against a context themed with the resolved dialog theme. create then
 * constructs the dialog with that theme and alert type, has the params apply themselves to the new
 * controller, and copies the cancel, dismiss and key settings onto the dialog. Theme ids pass
 * through resolveDialogTheme at each step, so 0 means the context theme's alertDialogTheme.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.animation.TextStyleHelper;

/**
 * The kit's alert dialog: title, message, up to three buttons, a list or a custom view, laid out
 * by {@link AlertController}. Built with {@link Builder}. The alert type picks one of the kit's
 * layouts (0 the style's own, 1-6 the delete / option layouts).
 */
public class NearAlertDialog extends AppCompatDialog implements DialogInterface {

    /**
     * Assigned in every constructor, so it is set for the dialog's whole lifetime.
     */
    final AlertController mAlert;

    protected NearAlertDialog(Context context) {
        this(context, 0);
    }

    protected NearAlertDialog(Context context, int themeResId) {
        // The theme is resolved before super, so the window and getContext() already carry it when
        // the controller is made.
        super(context, resolveDialogTheme(context, themeResId));
        mAlert = new AlertController(getContext(), this, getWindow());
    }

    protected NearAlertDialog(Context context, int themeResId, int alertType) {
        super(context, resolveDialogTheme(context, themeResId));
        // Only this constructor hands an alert type to the controller.
        mAlert = new AlertController(getContext(), this, getWindow(), alertType);
    }

    /**
     * The theme a dialog of the given theme id uses: the id itself when it names a style, else
     * the context theme's alertDialogTheme.
     */
    public static int resolveDialogTheme(Context context, int themeResId) {
        // The top byte of an Android resource id is its package id, so any real resource id is at
        // least 0x01000000: 0x7F0E0012 passes through, while 0 falls back to the theme attribute.
        if (((themeResId >>> 24) & 0xFF) >= 0x01) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        // If the theme defines no alertDialogTheme, the TypedValue keeps its unset resourceId and
        // this returns 0.
        return outValue.resourceId;
    }

    /** One of the three buttons (DialogInterface.BUTTON_*); null before the dialog is shown. */
    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    public ListView getListView() {
        return mAlert.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Both the window title and the controller's title get the text.
        mAlert.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }

    public void setView(View view) {
        mAlert.setView(view);
    }

    /** Sets a button before the dialog is shown. */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        mAlert.setButton(whichButton, text, listener, null);
    }

    /**
     * Shows the named buttons (DialogInterface.BUTTON_*; 0 names none) in regular weight instead of
     * bold. Call after show, once the buttons exist.
     */
    public void setButtonIsBold(int first, int second, int third) {
        for (int which : new int[]{first, second, third}) {
            // A 0 argument is skipped without a lookup, and a button that does not exist yet comes
            // back null and is skipped too.
            Button button = which == 0 ? null : mAlert.getButton(which);
            if (button != null) {
                TextStyleHelper.setBold(button, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ordered after super.onCreate, so the dialog's own setup is done before the controller
        // sets up its content.
        mAlert.setupDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller consumes never reach the dialog's default handling, such as
        // cancelling on back.
        if (mAlert.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAlert.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Collects what the dialog shows, then creates it.
     */
    public static class Builder {
        public final AlertController.AlertParams P;
        private final int mTheme;
        private int mAlertType;

        public Builder(Context context) {
            // The theme is resolved here and again in the other constructor; an already resolved
            // id passes straight through.
            this(context, resolveDialogTheme(context, 0));
        }

        public Builder(Context context, int themeResId) {
            // Wrapping the context in the resolved theme makes every getText and resource lookup
            // below, and the dialog built in create, use that theme.
            P = new AlertController.AlertParams(new android.view.ContextThemeWrapper(
                    context, resolveDialogTheme(context, themeResId)));
            // Kept as given, not resolved; create passes it on and the dialog resolves it again
            // against the themed context, so 0 still ends at an alertDialogTheme.
            mTheme = themeResId;
        }

        public Context getContext() {
            return P.mContext;
        }

        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(P.mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(P.mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setNeutralButton(P.mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            return setItems(P.mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            P.mItems = items;
            P.mItemClickListener = listener;
            return this;
        }

        public Builder setView(View view) {
            P.mView = view;
            // Clearing the layout resource id leaves the given view as the only custom content.
            P.mViewLayoutResId = 0;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            P.mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener listener) {
            P.mOnKeyListener = listener;
            return this;
        }

        /** The kit layout to use (1-6); 0 keeps the style's layout. */
        public Builder setDialogType(int alertType) {
            mAlertType = alertType;
            return this;
        }

        /** Where the dialog sits: Gravity.CENTER (default) or Gravity.BOTTOM. */
        public Builder setWindowGravity(int gravity) {
            P.mGravity = gravity;
            return this;
        }

        public NearAlertDialog create() {
            NearAlertDialog dialog = new NearAlertDialog(P.mContext, mTheme, mAlertType);
            // Everything the builder collected reaches the dialog's controller here, before the
            // dialog is shown.
            P.apply(dialog.mAlert);
            dialog.setCancelable(P.mCancelable);
            // Only a cancelable dialog is made cancelable on outside touch; a non-cancelable one
            // keeps the dialog's default for that.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // The cancel and dismiss listeners are set even when null, while the key listener is
            // set only when one was given.
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            return dialog;
        }

        public NearAlertDialog show() {
            // Each call builds a new dialog from the same params.
            NearAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
