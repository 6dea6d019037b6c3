package com.heytap.nearx.uikit.internal.widget;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Box background of an edit text in box mode (mode 2): a GradientDrawable with a gap cut out of
 * its outline where the collapsed hint sits.
 */
public class HintBoxDrawable extends GradientDrawable {
    private final Paint cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cutoutBounds = new RectF();
    private int savedLayer;

    public HintBoxDrawable() {
        cutoutPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cutoutPaint.setColor(Color.WHITE);
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public boolean hasCutout() {
        return !cutoutBounds.isEmpty();
    }

    public void setCutout(RectF bounds) {
        setCutout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    void setCutout(float left, float top, float right, float bottom) {
        if (left != cutoutBounds.left || top != cutoutBounds.top || right != cutoutBounds.right || bottom != cutoutBounds.bottom) {
            cutoutBounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

    public void clearCutout() {
        setCutout(0, 0, 0, 0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        boolean cut = hasCutout();
        if (cut) {
            savedLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        }
        super.draw(canvas);
        if (cut) {
            canvas.drawRect(cutoutBounds, cutoutPaint);
            canvas.restoreToCount(savedLayer);
        }
    }

    /**
     * Draws the hint of an edit text and moves it between the expanded place (inside the field)
     * and the collapsed place (the label above the text) by an expansion fraction. The text
     * layout and drawing are those of the material CollapsingTextHelper.
     */
    public static class CollapsingTextHelper {
        private final com.google.android.material.internal.CollapsingTextHelper helper;
        private final View view;
        private final Rect expandedBounds = new Rect();
        private final Rect collapsedBounds = new Rect();

        public CollapsingTextHelper(View view) {
            this.view = view;
            this.helper = new com.google.android.material.internal.CollapsingTextHelper(view);
        }

        public void setPositionInterpolator(TimeInterpolator interpolator) {
            helper.setPositionInterpolator(interpolator);
        }

        public void setTextSizeInterpolator(TimeInterpolator interpolator) {
            helper.setTextSizeInterpolator(interpolator);
        }

        public void setCollapsedGravity(int gravity) {
            helper.setCollapsedTextGravity(gravity);
        }

        public void setExpandedGravity(int gravity) {
            helper.setExpandedTextGravity(gravity);
        }

        public void setTypeface(Typeface typeface) {
            helper.setTypefaces(typeface);
        }

        public void setCollapsedTextSize(float textSize) {
            helper.setCollapsedTextSize(textSize);
            // The hint inside the field has the size of the field's text.
            helper.setExpandedTextSize(textSize);
        }

        public void setText(CharSequence text) {
            helper.setText(text);
        }

        /** Same as setText: the text this helper shows is the hint. */
        public void setHintText(CharSequence text) {
            helper.setText(text);
        }

        public CharSequence getText() {
            return helper.getText();
        }

        public void setCollapsedTextColor(ColorStateList colors) {
            if (colors != null) {
                helper.setCollapsedTextColor(colors);
            }
        }

        public void setExpandedTextColor(ColorStateList colors) {
            if (colors != null) {
                helper.setExpandedTextColor(colors);
            }
        }

        /** The colours of the collapsed label (the focused hint colours). */
        public ColorStateList getCurrentTextColors() {
            return helper.getCollapsedTextColor();
        }

        /** The label takes the focused colour while the field is focused and the normal one otherwise. */
        public void setStateColors(int normalColor, ColorStateList focusedColors) {
            int focused = focusedColors != null
                    ? focusedColors.getColorForState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, focusedColors.getDefaultColor())
                    : normalColor;
            helper.setCollapsedTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                    new int[]{focused, normalColor}));
        }

        public boolean setState(int[] state) {
            return helper.setState(state);
        }

        public float getTextHeight() {
            return helper.getCollapsedTextHeight();
        }

        public float getExpandedTextHeight() {
            return helper.getExpandedTextHeight();
        }

        /** Bounds of the hint label: from the expanded start, as wide and tall as the collapsed text. */
        public void getExpandedBounds(RectF bounds) {
            float width = helper.calculateCollapsedTextWidth();
            bounds.left = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? expandedBounds.right - width : expandedBounds.left;
            bounds.top = collapsedBounds.top;
            bounds.right = bounds.left + width;
            bounds.bottom = collapsedBounds.top + helper.getCollapsedTextHeight();
        }

        public void setCollapsedBounds(int left, int top, int right, int bottom) {
            collapsedBounds.set(left, top, right, bottom);
            helper.setCollapsedBounds(left, top, right, bottom);
        }

        public void setExpandedBounds(int left, int top, int right, int bottom) {
            expandedBounds.set(left, top, right, bottom);
            helper.setExpandedBounds(left, top, right, bottom);
        }

        public void setExpansionFraction(float fraction) {
            helper.setExpansionFraction(fraction);
        }

        public float getExpansionFraction() {
            return helper.getExpansionFraction();
        }

        public void recalculate() {
            helper.recalculate();
        }

        public void draw(Canvas canvas) {
            helper.draw(canvas);
        }
    }
}
