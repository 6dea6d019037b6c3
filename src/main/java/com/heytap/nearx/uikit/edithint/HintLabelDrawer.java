package com.heytap.nearx.uikit.edithint;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.heytap.nearx.uikit.internal.widget.HintBoxDrawable;
import com.heytap.nearx.uikit.widget.NearEditText;

/**
 * Draws the error state of a NearEditText ("label mode"): the hint, the underline (mode 1) or the
 * box outline (mode 2) take the error colour, and the hint shakes sideways and fades in when the
 * error is set. Editing the text ends the error state.
 */
public class HintLabelDrawer {
    private static final float[] SHAKE_DP = {0f, 8f, -8f, 5f, -5f, 2f, 0f};
    private static final long ERROR_DURATION = 300L;

    final NearEditText editText;
    /** Height of the text area, taken from the view when nothing was recorded yet. */
    float textHeight;
    /** Width of the current text in the view's paint. */
    float textWidth;
    /** Alpha of the error colour, 0 to 1. */
    float alpha = 1.0f;
    /** Sideways offset of the hint while it shakes, in px. */
    float offset;
    /** How far the colours have moved to the error colour, 0 to 1. */
    float progress;
    boolean animationEnabled = true;

    private boolean labelMode;
    private int errorColor;
    private int strokeWidth;
    private int backgroundMode;
    private float[] cornerRadii;
    private int normalColor;
    private ColorStateList focusedColors;
    private int[] drawableState;
    private HintBoxDrawable.CollapsingTextHelper hintHelper;
    private AnimatorSet errorAnimator;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint();
    private final RectF boxRect = new RectF();

    public HintLabelDrawer(NearEditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new HintTextWatcher(this));
    }

    public void setup(int errorColor, int strokeWidth, int backgroundMode, float[] cornerRadii,
                      HintBoxDrawable.CollapsingTextHelper hintHelper) {
        this.errorColor = errorColor;
        this.strokeWidth = strokeWidth;
        this.backgroundMode = backgroundMode;
        this.cornerRadii = cornerRadii;
        this.hintHelper = hintHelper;
        errorPaint.setStrokeWidth(strokeWidth);
    }

    public void setColors(int normalColor, ColorStateList focusedColors) {
        this.normalColor = normalColor;
        this.focusedColors = focusedColors;
    }

    public void setDrawableState(int[] state) {
        this.drawableState = state;
    }

    public void updateText(HintBoxDrawable.CollapsingTextHelper hintHelper) {
        this.hintHelper = hintHelper;
        if (labelMode) {
            editText.invalidate();
        }
    }

    public void updateState(HintBoxDrawable.CollapsingTextHelper hintHelper) {
        this.hintHelper = hintHelper;
        if (labelMode) {
            editText.invalidate();
        }
    }

    public void layout(HintBoxDrawable.CollapsingTextHelper hintHelper) {
        this.hintHelper = hintHelper;
        textHeight = editText.getHeight();
    }

    public boolean isLabelMode() {
        return labelMode;
    }

    /** Turns the error state on (with the shake when animation is on) or off. */
    public void setError(boolean error) {
        if (error == labelMode) {
            return;
        }
        if (errorAnimator != null && errorAnimator.isRunning()) {
            errorAnimator.cancel();
        }
        if (!error) {
            updateLabelState(false, false, true);
            return;
        }
        labelMode = true;
        if (!animationEnabled) {
            updateLabelState(true, true, true);
            resetLabelState(true);
            return;
        }
        float density = editText.getResources().getDisplayMetrics().density;
        float[] shake = new float[SHAKE_DP.length];
        for (int i = 0; i < shake.length; i++) {
            shake[i] = SHAKE_DP[i] * density;
        }
        ValueAnimator offsetAnimator = ValueAnimator.ofFloat(shake);
        offsetAnimator.addUpdateListener(new HintOffsetListener(this));
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.addUpdateListener(new HintProgressListener(this));
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.addUpdateListener(new HintAlphaListener(this));
        errorAnimator = new AnimatorSet();
        errorAnimator.playTogether(offsetAnimator, progressAnimator, alphaAnimator);
        errorAnimator.setDuration(ERROR_DURATION);
        errorAnimator.setInterpolator(new LinearInterpolator());
        errorAnimator.addListener(new HintAnimatorListener(this));
        errorAnimator.start();
    }

    /**
     * Sets the error state: labelMode on or off, the error colour fully applied or not, and
     * whether to redraw now.
     */
    void updateLabelState(boolean labelMode, boolean errorColored, boolean redraw) {
        this.labelMode = labelMode;
        this.progress = errorColored ? 1.0f : 0.0f;
        if (redraw) {
            editText.invalidate();
        }
    }

    /** Ends the shake: no offset, full alpha; redraws when asked. */
    void resetLabelState(boolean redraw) {
        this.offset = 0.0f;
        this.alpha = 1.0f;
        if (redraw) {
            editText.invalidate();
        }
    }

    private int currentErrorColor(int baseColor) {
        int a = Math.round(android.graphics.Color.alpha(errorColor) * alpha);
        int error = (errorColor & 0x00FFFFFF) | (a << 24);
        return blend(baseColor, error, progress);
    }

    private static int blend(int from, int to, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * f);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Box mode: the outline in the error colour over the normal box. */
    public void draw(Canvas canvas) {
        if (!labelMode || backgroundMode != 2) {
            return;
        }
        int inset = strokeWidth / 2;
        int top = hintHelper != null ? (int) (hintHelper.getTextHeight() / 2.0f) : 0;
        boxRect.set(inset + editText.getScrollX(), top + editText.getScrollY(),
                editText.getWidth() - inset + editText.getScrollX(), editText.getHeight() - inset + editText.getScrollY());
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setColor(currentErrorColor(normalColor));
        float radius = cornerRadii != null && cornerRadii.length > 0 ? cornerRadii[0] : 0f;
        canvas.drawRoundRect(boxRect, radius, radius, errorPaint);
    }

    /** The hint in the error colour, shifted by the shake offset. */
    public void draw(Canvas canvas, HintBoxDrawable.CollapsingTextHelper hintHelper) {
        int hintColor = focusedColors != null && drawableState != null
                ? focusedColors.getColorForState(drawableState, normalColor) : normalColor;
        layerPaint.setColorFilter(new PorterDuffColorFilter(currentErrorColor(hintColor), PorterDuff.Mode.SRC_IN));
        int count = canvas.saveLayer(0, 0, editText.getWidth() + editText.getScrollX(),
                editText.getHeight() + editText.getScrollY(), layerPaint);
        canvas.translate(offset, 0);
        hintHelper.draw(canvas);
        canvas.restoreToCount(count);
    }

    /** Line mode: the normal line and the focused part, both in the error colour. */
    public void draw(Canvas canvas, int startX, int y, int endX, int focusedEndX, Paint normalPaint, Paint focusPaint) {
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setStrokeWidth(normalPaint.getStrokeWidth());
        errorPaint.setColor(currentErrorColor(normalPaint.getColor()));
        canvas.drawLine(startX, y, endX, y, errorPaint);
        errorPaint.setStrokeWidth(focusPaint.getStrokeWidth());
        errorPaint.setColor(currentErrorColor(focusPaint.getColor()));
        canvas.drawLine(startX, y, focusedEndX, y, errorPaint);
    }
}
