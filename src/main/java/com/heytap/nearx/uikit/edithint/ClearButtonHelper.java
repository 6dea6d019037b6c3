/*
 * Drives a quick-delete icon at the end of a NearEditText. updateClearIcon runs from the text
 * watcher after each edit and shows the icon as the right compound drawable only while the helper
 * is enabled, the text is not empty and the field has focus. onTouchEvent hit-tests a strip on the
 * end side and clears the text on a press and release there, and the inner ClearButtonAccessHelper
 * exposes the icon as one virtual accessibility button with id 0. The state enabled, clearShown
 * and touchDown is shared by these paths. Touch, key and hover input the helper does not consume
 * goes to the edit text's callSuper methods.
 */
package com.heytap.nearx.uikit.edithint;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.utils.RtlUtils;
import com.heytap.nearx.uikit.widget.NearEditText;

import java.util.List;

public class ClearButtonHelper {
    /**
     * Intrinsic width of clearDrawable, used as both the width and the height of the square bounds
     * of clearDrawable and pressedDrawable.
     */
    private int clearIconSize;
    /**
     * Width of the touch strip in onTouchEvent. Only setDrawables sets it, from the end drawable's
     * bounds, so it stays 0 until then.
     */
    private int clearIconWidth;
    /**
     * True while this helper's icon is in place. It stops updateClearIcon from setting the same
     * drawables again, and it gates clearing in onTouchEvent.
     */
    private boolean clearShown;
    /**
     * Accessibility delegate that the constructor registers on the edit text.
     */
    private ClearButtonAccessHelper clearView;
    /**
     * Changed through setClearEnabled. While it is false, updateClearIcon does nothing and touch
     * and key events go straight to the edit text.
     */
    public boolean enabled;
    NearEditText editText;
    private int drawablePadding;
    private Context context;
    /**
     * Holds the simple class name; it also serves as the fallback accessibility content
     * description.
     */
    private String logTag = ClearButtonHelper.class.getSimpleName();
    /**
     * Set by an ACTION_DOWN on the shown icon; an up or outside event clears the text only while
     * it is set.
     */
    private boolean touchDown = false;
    private Drawable clearDrawable = null;
    private Drawable pressedDrawable = null;
    private ClearTextWatcher textWatcher = null;

    public void setOnClearListener(NearEditText.TextDeletedListener listener) {
    }

    /**
     * The icon shows only when the helper is enabled, the text is not empty and hasFocus is true.
     * setCompoundDrawables replaces all four drawables, so any other side is emptied.
     */
    public void updateClearIcon(boolean hasFocus) {
        if (!this.enabled) {
            return;
        }
        // Empty text removes every compound drawable, whatever the focus, and marks the icon
        // hidden.
        if (TextUtils.isEmpty(this.editText.getText().toString())) {
            this.editText.setCompoundDrawables(null, null, null, null);
            this.clearShown = false;
        } else if (hasFocus) {
            // Nothing is shown without a drawable, and an icon that is already shown is not set
            // again.
            if (this.clearDrawable != null && !this.clearShown) {
                this.editText.setCompoundDrawables(null, null, this.clearDrawable, null);
                this.clearShown = true;
            }
        } else if (this.clearShown) {
            // Losing focus while text remains removes the icon.
            this.editText.setCompoundDrawables(null, null, null, null);
            this.clearShown = false;
        }
    }


    private class ClearTextWatcher implements TextWatcher {
        private ClearTextWatcher() {
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            // Visibility is re-evaluated after every edit, with current focus passed as hasFocus.
            ClearButtonHelper.this.updateClearIcon(ClearButtonHelper.this.editText.hasFocus());
        }
    }

    public ClearButtonHelper(NearEditText editText, boolean clearEnabled) {
        this.clearShown = false;
        this.enabled = false;
        this.context = editText.getContext();
        this.editText = editText;
        this.clearView = new ClearButtonAccessHelper(this.editText);
        this.clearDrawable = editText.getQuickDeleteDrawable();
        this.pressedDrawable = DrawableUtils.getDrawable(this.context,
                R.drawable.nx_color_edit_text_delete_icon_pressed);
        // setClearEnabled sees enabled as false here, so a true argument always attaches the
        // watcher and sets the padding.
        setClearEnabled(clearEnabled);
        ViewCompat.setAccessibilityDelegate(editText, this.clearView);
        ViewCompat.setImportantForAccessibility(editText, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Makes accessibility services re-read the host node once the delegate is in place.
        this.clearView.invalidateRoot();
        Drawable drawable = this.clearDrawable;
        if (drawable != null) {
            // If the quick-delete drawable is null, clearIconSize stays 0 and pressedDrawable then
            // gets 0 by 0 bounds.
            this.clearIconSize = drawable.getIntrinsicWidth();
            this.clearDrawable.setBounds(0, 0, this.clearIconSize, this.clearIconSize);
        }
        Drawable drawable2 = this.pressedDrawable;
        if (drawable2 != null) {
            int i = this.clearIconSize;
            drawable2.setBounds(0, 0, i, i);
        }
    }

    private void clearText() {
        Editable text = this.editText.getText();
        // Deleting the text fires the watcher's afterTextChanged, which sees empty text and
        // removes the icon; setText then also sets the text to an empty string.
        text.delete(0, text.length());
        this.editText.setText("");
    }

    public void setClearEnabled(boolean enabled) {
        // The watcher is added at most once. Disabling clears the flag and hides a shown icon: the
        // watcher stays attached and the padding is kept.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.enabled) {
                if (this.textWatcher == null) {
                    this.textWatcher = new ClearTextWatcher();
                    this.editText.addTextChangedListener(this.textWatcher);
                }
                // The padding is read again and applied on each enable.
                this.drawablePadding = this.context.getResources().getDimensionPixelSize(
                        R.dimen.nx_edit_text_drawable_padding);
                this.editText.setCompoundDrawablePadding(this.drawablePadding);
            } else if (this.clearShown) {
                // Only the icon this helper set is removed; an operate button set since stays.
                if (this.editText.getCompoundDrawablesRelative()[2] == this.clearDrawable) {
                    this.editText.setCompoundDrawables(null, null, null, null);
                }
                this.clearShown = false;
            }
        }
    }

    /**
     * A null drawable is ignored. While the icon is shown, the new drawable appears only after the
     * icon is hidden and shown again, because clearShown stops updateClearIcon from setting it.
     */
    public void setClearDrawable(Drawable drawable) {
        if (drawable != null) {
            this.clearDrawable = drawable;
            this.clearIconSize = this.clearDrawable.getIntrinsicWidth();
            this.clearDrawable.setBounds(0, 0, this.clearIconSize, this.clearIconSize);
        }
    }

    public void setDrawables(Drawable start, Drawable top, Drawable end,
                      Drawable bottom) {
        // The jump-state flag stays raised across this drawable change; ResetJumpStateTask clears
        // it on a later pass of the view's message queue.
        this.editText.setJumpStateChanged(true);
        this.editText.setCompoundDrawablesRelative(start, top, end, bottom);
        this.editText.post(new ResetJumpStateTask(this));
        if (end != null) {
            // The width comes from the current bounds of the end drawable and sets the width of the touch
            // strip.
            this.clearIconWidth = end.getBounds().width();
        } else {
            this.clearIconWidth = 0;
        }
    }

    /**
     * Hit-tests a strip clearIconWidth wide on the end side. A down inside it while the icon is
     * shown arms touchDown; a later up or outside inside the strip clears the text. An up or
     * cancel disarms it.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        if (this.enabled
                && !TextUtils.isEmpty(this.editText.getText())
                && this.editText.hasFocus()) {
            // Local x at which the end strip starts in LTR. Example: width 600, right padding 24
            // and clearIconWidth 48 give 528, so only x above 528 counts as on the icon.
            int right = this.editText.getRight()
                    - this.editText.getLeft()
                    - this.editText.getPaddingRight()
                    - this.clearIconWidth;
            // When the view is narrower than the strip plus both paddings, the event is reported
            // as unhandled and the edit text does not receive it.
            if (this.editText.getWidth()
                    < this.clearIconWidth
                    + this.editText.getPaddingRight()
                    + this.editText.getPaddingLeft()) {
                return false;
            }
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            boolean isRtl = RtlUtils.isRtl(this.editText);
            // onIcon serves as a flag: 1 on the strip, 0 off it.
            char onIcon = 1;
            // Example for RTL: left padding 24 and clearIconWidth 48 put the strip at x below 72.
            if (isRtl) {
                // In RTL the icon sits on the left, up to left padding plus icon width.
                if (x >= this.editText.getPaddingLeft() + this.clearIconWidth) {
                    onIcon = 0;
                }
            } else if (x <= right) {
                onIcon = 0;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down on the strip while the icon shows is consumed and the edit text does
                    // not receive it.
                    if (onIcon != 0 && this.clearShown) {
                        this.touchDown = true;
                        handled = true;
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // An up clears only if the press started on the shown icon; an up on the icon
                    // after a down elsewhere goes to the edit text.
                    if (onIcon != 0 && this.clearShown && this.touchDown) {
                        clearText();
                        handled = true;
                    }
                    // Every up disarms the press, whether or not text was cleared.
                    this.touchDown = false;
                    if (handled) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.touchDown = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    // An armed ACTION_OUTSIDE on the strip clears the text the same way an up
                    // does.
                    if (onIcon != 0 && this.clearShown && this.touchDown) {
                        clearText();
                        this.touchDown = false;
                        handled = true;
                    }
                    if (handled) {
                        return true;
                    }
                    break;
            }
        }
        // Unconsumed events go to the edit text's default handling, and so does every event while
        // the helper is disabled, the text is empty or the field lacks focus.
        return this.editText.callSuperOnTouchEvent(motionEvent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While enabled, KEYCODE_DEL is still passed on but always reported as handled.
        if (!this.enabled || keyCode != KeyEvent.KEYCODE_DEL) {
            return this.editText.callSuperOnKeyDown(keyCode, keyEvent);
        }
        this.editText.callSuperOnKeyDown(keyCode, keyEvent);
        return true;
    }

    public boolean onHoverEvent(MotionEvent motionEvent) {
        // While the icon is visible, hover goes to the accessibility helper first; otherwise, or
        // if the helper does not consume it, the edit text handles it.
        return (!isClearVisible() || this.clearView == null || !this.clearView.dispatchHoverEvent(
                motionEvent)) ? this.editText.callSuperDispatchHoverEvent(motionEvent) : true;
    }

    /**
     * Uses the drawable's intrinsic width and not clearIconWidth, so the accessibility bounds can
     * differ from the touch strip. Example: width 600, right padding 24 and intrinsic width 40
     * give 536.
     */
    public int getClearIconLeft() {
        int iconWidth;
        if (this.clearDrawable != null) {
            iconWidth = this.clearDrawable.getIntrinsicWidth();
        } else {
            iconWidth = 0;
        }
        return
                (this.editText.getRight() - this.editText.getLeft())
                        - this.editText.getPaddingRight()
                        - iconWidth;
    }

    public boolean isClearVisible() {
        // This is the same test the icon display uses, with the view's focus in place of the hasFocus argument.
        if (this.enabled
                && !TextUtils.isEmpty(this.editText.getText().toString())
                && this.editText.hasFocus()) {
            return true;
        }
        return false;
    }

    public void setOnInputListener(NearEditText.OnTextDeletedListener onTextDeletedListener) {
    }


    /**
     * Exposes the icon as virtual view id 0 inside the edit text. Its bounds run from
     * getClearIconLeft to the right edge over the full height.
     */
    public class ClearButtonAccessHelper extends ExploreByTouchHelper implements View.OnClickListener {
        private View clearView = null;
        private Rect clearBounds = null;

        public ClearButtonAccessHelper(View view) {
            super(view);
            this.clearView = view;
            view.getContext();
        }

        private void updateBounds() {
            this.clearBounds = new Rect();
            this.clearBounds.left = ClearButtonHelper.this.getClearIconLeft();
            this.clearBounds.right = ClearButtonHelper.this.editText.getWidth();
            this.clearBounds.top = 0;
            this.clearBounds.bottom = ClearButtonHelper.this.editText.getHeight();
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            // Bounds are recomputed on each use, so they follow the current layout.
            updateBounds();
            // Integer.MIN_VALUE is ExploreByTouchHelper's invalid id, meaning no virtual view; it
            // is returned outside the bounds or while the icon is hidden.
            return
                    (x < ((float) this.clearBounds.left)
                            || x > ((float) this.clearBounds.right)
                            || y < ((float) this.clearBounds.top)
                            || y > ((float) this.clearBounds.bottom)
                            || !ClearButtonHelper.this.isClearVisible())
                            ? Integer.MIN_VALUE
                            : 0;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> list) {
            // The icon is listed as a virtual view only while it is visible.
            if (ClearButtonHelper.this.isClearVisible()) {
                list.add(0);
            }
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // Actions other than ACTION_CLICK are declined. A click on id 0 reports true even when
            // nothing is cleared.
            if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
                return false;
            }
            if (virtualViewId == 0 && ClearButtonHelper.this.isClearVisible()) {
                // Clearing through accessibility takes the same path as touch, so the watcher
                // removes the icon afterwards.
                ClearButtonHelper.this.clearText();
            }
            return true;
        }

        @Override
        protected void onPopulateEventForVirtualView(int i, AccessibilityEvent accessibilityEvent) {
            // Falls back to the class name as the description only when the event has neither text
            // nor a description.
            if (accessibilityEvent.getText().isEmpty()
                    && accessibilityEvent.getContentDescription() == null) {
                accessibilityEvent.setContentDescription(ClearButtonHelper.this.logTag);
            }
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId,
                                                    AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
            // Id 0 is announced as a clickable Button.
            if (virtualViewId == 0) {
                accessibilityNodeInfoCompat.setClassName(Button.class.getName());
                accessibilityNodeInfoCompat.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            }
            if (accessibilityNodeInfoCompat.getText() == null
                    && accessibilityNodeInfoCompat.getContentDescription() == null) {
                accessibilityNodeInfoCompat.setContentDescription(ClearButtonHelper.this.logTag);
            }
            if (virtualViewId == 0) {
                updateBounds();
            }
            // ExploreByTouchHelper needs bounds for every node it builds, so ids other than 0 get
            // an empty rectangle.
            accessibilityNodeInfoCompat.setBoundsInParent(virtualViewId == 0
                    ? this.clearBounds
                    : new Rect(0, 0, 0, 0));
        }
    }
}
