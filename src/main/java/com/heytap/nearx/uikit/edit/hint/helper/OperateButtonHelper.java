/*
 * Draws a pill-shaped button as the end compound drawable of a NearEditText and turns taps on it
 * into clicks. The constructor sets padding and text size from the display metrics, then the
 * enabled state. Each setter that can change the button's size calls refresh, which measures the
 * drawable again and installs it, or removes it when disabled, while keeping the other three
 * compound drawables. onTouchEvent must receive the edit text's touch events: pressedOnButton
 * carries the decision made on DOWN through the gesture, and any event the button does not claim
 * goes to callSuperOnTouchEvent.
 */
package com.heytap.nearx.uikit.edit.hint.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.nearx.uikit.widget.NearEditText;

/**
 * 操作按钮Helper: a small rounded button drawn at the end of a NearEditText (as its right compound
 * drawable). A tap that starts and ends on it calls the click listener; other touches go to the
 * edit text's normal handling.
 */
public class OperateButtonHelper {
    private final NearEditText editText;
    private final ButtonDrawable button = new ButtonDrawable();
    /**
     * Decides both whether the drawable is installed and whether isOnButton can report a hit.
     */
    private boolean buttonEnabled;
    /**
     * True from a DOWN inside the button until the following UP or CANCEL; while it is set, MOVE
     * events are consumed and never reach the edit text.
     */
    private boolean pressedOnButton;
    @Nullable
    private View.OnClickListener clickListener;

    public OperateButtonHelper(NearEditText editText, @Nullable AttributeSet attrs, boolean enabled) {
        this.editText = editText;
        float density = editText.getResources().getDisplayMetrics().density;
        // Padding is 8 dp by 4 dp; at density 3 that is 24 px on each side and 12 px above and
        // below.
        button.paddingH = (int) (8 * density);
        button.paddingV = (int) (4 * density);
        // Given in sp, so the default size follows the user's font scale.
        button.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F,
                editText.getResources().getDisplayMetrics()));
        button.textPaint.setColor(0xFFFFFFFF);
        button.backgroundPaint.setColor(0xFF2AD181);
        button.text = "OK";
        // Called last because refresh measures with the padding, text and text size set above.
        setButtonEnabled(enabled);
    }

    public void setButtonText(String text) {
        // Null is stored as empty text so updateBounds can still take its length; empty text gives
        // a button that is padding only.
        button.text = text == null ? "" : text;
        refresh();
    }

    public void setButtonTextColor(int color) {
        button.textPaint.setColor(color);
        // A colour does not change the size, so a redraw is enough and refresh is not needed.
        editText.invalidate();
    }

    public void setButtonBold(boolean bold) {
        button.textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        refresh();
    }

    public void setButtonTextSize(int textSize) {
        // Unlike the sp default, this value is used directly as pixels.
        button.textPaint.setTextSize(textSize);
        refresh();
    }

    public void setButtonBackgroundColor(int color) {
        button.backgroundPaint.setColor(color);
        editText.invalidate();
    }

    public void setButtonClickListener(@Nullable View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    /** Shows or removes the button; a disabled button takes no touches. */
    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
        refresh();
    }

    private void refresh() {
        // Read first so the start, top and bottom drawables survive the reinstall.
        Drawable[] drawables = editText.getCompoundDrawablesRelative();
        // Bounds must be set before installing, because the relative setter uses the drawable's
        // existing bounds.
        button.updateBounds();
        // TextView's relative setter, so NearEditText's setCompoundDrawables override is not involved.
        editText.setCompoundDrawablesRelative(drawables[0], drawables[1], buttonEnabled ? button : null, drawables[3]);
        editText.invalidate();
    }

    private boolean isOnButton(MotionEvent event) {
        if (!buttonEnabled) {
            return false;
        }
        // Only x is tested; the hit zone is the button's width inside the end padding. For
        // example, with a width of 600, right padding of 20 and a 100 px button, LTR hits are x ≥
        // 480.
        int width = button.getBounds().width();
        int end = editText.getWidth() - editText.getPaddingRight();
        boolean rtl = editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        float x = event.getX();
        return rtl ? x <= editText.getPaddingLeft() + width : x >= end - width;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The DOWN position decides the whole gesture.
                pressedOnButton = isOnButton(event);
                if (pressedOnButton) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedOnButton) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedOnButton) {
                    pressedOnButton = false;
                    // A click fires only if the UP also lands on the button; a drag off it still
                    // swallows the events but fires nothing.
                    if (isOnButton(event) && clickListener != null) {
                        clickListener.onClick(editText);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedOnButton) {
                    // A cancelled gesture clears the press without a click.
                    pressedOnButton = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return editText.callSuperOnTouchEvent(event);
    }

    /** The button: rounded background with centred text. */
    static final class ButtonDrawable extends Drawable {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rect = new RectF();
        final Rect textBounds = new Rect();
        String text = "";
        int paddingH;
        int paddingV;

        void updateBounds() {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Width is the measured text plus twice paddingH. Height is the font's
            // ascent-to-descent span plus twice paddingV, so it does not change with the glyphs
            // used.
            int width = (int) Math.ceil(textPaint.measureText(text)) + paddingH * 2;
            int height = (int) Math.ceil(fm.descent - fm.ascent) + paddingV * 2;
            setBounds(0, 0, width, height);
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size mirrors the bounds that updateBounds set.
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            rect.set(b);
            // A radius of half the height makes both ends fully round.
            float radius = b.height() / 2f;
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float x = b.left + (b.width() - textPaint.measureText(text)) / 2f;
            // Centres the font box and then moves down by -ascent to reach the baseline. For
            // example, with height 60, a span of 40 and ascent -32, y = 10 + 32 = 42.
            float y = b.top + (b.height() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            canvas.drawText(text, x, y, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            backgroundPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            backgroundPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Rounded ends leave transparent corners.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
