/*
 * Drives the floating hint, box outline and underline of a NearEditText. The constructor reads
 * styled attributes, builds a CollapsingTextHelper and a HintLabelDrawer, picks a box drawable
 * from backgroundMode (0 none, 1 underline, 2 box), and then registers a text watcher and a layout
 * listener. layoutHint sizes the box and the hint bounds, refreshHintState reacts to focus or
 * enabled changes by animating the hint's expansion fraction and the underline, and drawHint
 * paints the hint, box and lines. Fields such as hintCollapsed, lineExpanded, lineEnd and
 * lineAlpha carry state between these calls and the animator updater classes.
 */
package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.core.view.ViewCompat;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.widget.HintBoxDrawable;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.widget.NearEditText;

public class HintAnimHelper {
    /**
     * 0 draws no box, 1 draws an underline in drawHint, 2 draws boxDrawable as an outlined box;
     * other values behave like 0 in most switches.
     */
    private int backgroundMode;
    private GradientDrawable boxDrawable;
    /**
     * Working stroke width, overwritten by applyBoxStyle: 0 in underline mode, strokeWidthNormal
     * in box mode.
     */
    private int strokeWidth = 3;
    private int backgroundColor;
    ValueAnimator focusAnimator;
    CharSequence hintText;
    HintBoxDrawable.CollapsingTextHelper hintHelper;
    private Interpolator collapseInterpolator;
    private Interpolator expandInterpolator;
    private boolean hintEnabled;
    NearEditText editText;
    private RectF cutoutRect = new RectF();
    boolean animateHint = true;
    private boolean suppressHintAnimation;
    private int collapseDuration = 0;
    private int expandDuration = 0;
    /**
     * -1 means the top padding is computed by computeTopPadding; any other value is used as the
     * padding directly.
     */
    private int requestPaddingTop = -1;
    private boolean hintAnimationEnabled;
    private int strokeColorFocused;
    private int strokeColorDefault;
    private int strokeColorDisabled;
    private int linePaddingMiddle;
    private int linePaddingTop;
    private int linePaddingStart = 0;
    private int rectPaddingTop;
    private float cornerRadiusTopRight;
    private float cornerRadiusTopLeft;
    private float cornerRadiusBottomLeft;
    private float cornerRadiusBottomRight;
    private int strokeColorCurrent;
    private int strokeWidthNormal;
    private int labelCutoutPadding;
    /**
     * Set true when the expansion fraction was last set to 0 (empty text, no focus or disabled)
     * and false when it was set for the other case; without force, updateHintState skips a branch
     * whose state already matches.
     */
    private boolean hintCollapsed;
    /**
     * True while the focused underline is drawn across the field; refreshHintState uses it to
     * start the grow or fade animation only once per focus change.
     */
    boolean lineExpanded;
    /**
     * Alpha (0 to 255) applied to focusPaint before the focused underline is drawn.
     */
    int lineAlpha;
    /**
     * Right end in pixels of the focused underline, read by drawHint; 0 hides it.
     */
    int lineEnd;
    private ValueAnimator collapseAnimator;
    private ValueAnimator unfocusAnimator;
    private ColorStateList hintColors;
    private ColorStateList focusedHintColors;
    private HintLabelDrawer hintDrawer;
    private CharSequence hintCache;
    private Paint normalPaint;
    private Paint focusPaint;
    /**
     * Guard for refreshHintState: while true the method does nothing; it is set before the work
     * and a HintRefreshRunnable is posted at the end.
     */
    boolean animationStarted;
    private View.OnLayoutChangeListener layoutChangeListener = new HintLayoutChangeListener(this);
    private TextWatcher textWatcher = new HintTextChangeWatcher(this);

    /**
     * In underline mode the box stroke is set to 0 because the line is painted by drawHint; in box
     * mode the normal width is restored and, if no focused colour was set, one is taken from
     * focusedHintColors for the current drawable state, so focusedHintColors must not be null
     * then.
     */
    private void applyBoxStyle() {
        if (boxDrawable != null) {
            switch (backgroundMode) {
                case 1:
                    strokeWidth = 0;
                    break;
                case 2:
                    strokeWidth = strokeWidthNormal;
                    if (strokeColorFocused == 0) {
                        strokeColorFocused = focusedHintColors.getColorForState(editText.getDrawableState(), focusedHintColors.getDefaultColor());
                    }
            }

            // A zero current colour leaves the drawable's stroke untouched, e.g. before
            // updateStrokeColor has run.
            if (strokeWidth > -1 && strokeColorCurrent != 0) {
                boxDrawable.setStroke(strokeWidth, strokeColorCurrent);
            }

            boxDrawable.setCornerRadii(buildCornerRadii());
            editText.invalidate();
        }
    }

    /**
     * Returns null in mode 0, so callers dereference it only in modes 1 and 2.
     */
    private Drawable getBoxDrawable() {
        switch (backgroundMode) {
            case 1:
            case 2:
                return boxDrawable;
            case 0:
            default:
                return null;
        }
    }

    /**
     * Half the hint's text height, e.g. a 30 px hint gives 15; 0 when the hint is disabled.
     */
    public int getHintOffset() {
        return hintEnabled ? (int) (hintHelper.getTextHeight() / 2.0F) : 0;
    }

    /**
     * GradientDrawable takes eight values, an x and y radius for each corner in the order
     * top-left, top-right, bottom-right, bottom-left.
     */
    private float[] buildCornerRadii() {
        float[] radii = new float[8];
        radii[1] = radii[0] = cornerRadiusTopLeft;
        radii[3] = radii[2] = cornerRadiusTopRight;
        radii[5] = radii[4] = cornerRadiusBottomRight;
        radii[7] = radii[6] = cornerRadiusBottomLeft;
        return radii;
    }

    /**
     * A HintBoxDrawable, which can cut a gap for the label, is needed only for box mode with the
     * hint enabled; otherwise an existing drawable of either kind is kept and a plain
     * GradientDrawable is made only when none exists.
     */
    private void updateBoxDrawable() {
        if (backgroundMode == 0) {
            boxDrawable = null;
        } else if (backgroundMode == 2 && hintEnabled && !(boxDrawable instanceof HintBoxDrawable)) {
            boxDrawable = new HintBoxDrawable();
        } else if (boxDrawable == null) {
            boxDrawable = new GradientDrawable();
        }

        updateBoxBounds();
    }

    /**
     * The cutout is the hint's expanded bounds grown by labelCutoutPadding on every side, e.g.
     * padding 4 turns (10, 0, 60, 20) into (6, -4, 64, 24); isCutoutEnabled guarantees the cast to
     * HintBoxDrawable.
     */
    private void updateCutoutRect() {
        if (isCutoutEnabled()) {
            RectF cutoutBounds = cutoutRect;
            hintHelper.getExpandedBounds(cutoutBounds);
            cutoutBounds.left -= labelCutoutPadding;
            cutoutBounds.top -= labelCutoutPadding;
            cutoutBounds.right += labelCutoutPadding;
            cutoutBounds.bottom += labelCutoutPadding;
            ((HintBoxDrawable) boxDrawable).setCutout(cutoutBounds);
        }
    }

    /**
     * Box mode: rectPaddingTop plus half the hint height, e.g. 12 + 30 / 2 = 27. Underline mode:
     * linePaddingTop plus the expanded hint height plus linePaddingMiddle. Mode 0 adds no padding.
     */
    public int computeTopPadding() {
        switch (backgroundMode) {
            case 2:
                return rectPaddingTop + (int) (hintHelper.getTextHeight() / 2.0F);
            case 1:
                return linePaddingTop + (int) hintHelper.getExpandedTextHeight() + linePaddingMiddle;
            default:
                return 0;
        }
    }

    /**
     * Only the top padding changes; start, end and bottom are read back from the view and passed
     * through so they survive.
     */
    private void updatePaddings() {
        int paddingTop = requestPaddingTop == -1 ? computeTopPadding() : requestPaddingTop;
        int paddingStart;
        int paddingEnd;
        // Start and end paddings swap sides in right-to-left layouts
        paddingStart = editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? editText.getPaddingRight() : editText.getPaddingLeft();
        paddingEnd = editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? editText.getPaddingLeft() : editText.getPaddingRight();

        ViewCompat.setPaddingRelative(editText, paddingStart, paddingTop, paddingEnd, editText.getPaddingBottom());
    }

    /**
     * Order matters here: hintHelper and hintDrawer must exist before setHintText, setStrokeColors
     * and updateHintState use them, and hintEnabled must be read before setHintText because that
     * call is ignored while the hint is disabled.
     */
    public HintAnimHelper(NearEditText editText, AttributeSet attrs, int defStyleAttr, boolean editTextAnimEnable, int backgroundColor) {
        this.editText = editText;
        hintHelper = new HintBoxDrawable.CollapsingTextHelper(this.editText);
        this.backgroundColor = backgroundColor;
        hintDrawer = new HintLabelDrawer(this.editText);
        Context editContext = this.editText.getContext();
        hintHelper.setPositionInterpolator(new LinearInterpolator());
        hintHelper.setTextSizeInterpolator(new LinearInterpolator());
        hintHelper.setCollapsedGravity(Gravity.START | Gravity.TOP);
        collapseInterpolator = new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F);
        expandInterpolator = new PathInterpolator(0.0F, 0.0F, 0.1F, 1.0F);
        // Falls back to the line style when the theme gives no values.
        TypedArray tintTypedArray = editContext.obtainStyledAttributes(attrs, R.styleable.NearEditText, defStyleAttr, R.style.NX_Widget_EditText_HintAnim_Line);
        requestPaddingTop = (int) tintTypedArray.getDimension(R.styleable.NearEditText_nxRequestPaddingTop, -1.0F);
        hintEnabled = tintTypedArray.getBoolean(R.styleable.NearEditText_nxHintEnabled, false);
        // With the hint enabled the platform background is removed because the box or line is
        // painted by drawHint; otherwise the existing background is only tinted.
        if (hintEnabled) {
            this.editText.setBackgroundDrawable((Drawable) null);
        } else {
            Drawable drawable = this.editText.getBackground();
            if (drawable != null) {
                DrawableUtils.tintDrawable(drawable, backgroundColor);
                this.editText.setBackground(drawable);
            }
        }

        setHintText(tintTypedArray.getText(R.styleable.NearEditText_android_hint));
        hintAnimationEnabled = tintTypedArray.getBoolean(R.styleable.NearEditText_nxHintAnimationEnabled, true);
        rectPaddingTop = tintTypedArray.getDimensionPixelOffset(R.styleable.NearEditText_nxRectModePaddingTop, 0);
        // A single radius from the attribute is used for all four corners.
        cornerRadiusBottomRight = cornerRadiusBottomLeft = cornerRadiusTopLeft = cornerRadiusTopRight = tintTypedArray.getDimension(R.styleable.NearEditText_nxCornerRadius, 0.0F);
        strokeColorFocused = tintTypedArray.getColor(R.styleable.NearEditText_nxStrokeColor, backgroundColor);
        strokeWidth = tintTypedArray.getDimensionPixelOffset(R.styleable.NearEditText_nxStrokeWidth, 0);
        // Kept aside because applyBoxStyle overwrites strokeWidth per mode.
        strokeWidthNormal = strokeWidth;
        labelCutoutPadding = editContext.getResources().getDimensionPixelOffset(R.dimen.nx_text_input_label_cutout_padding);
        linePaddingTop = editContext.getResources().getDimensionPixelOffset(R.dimen.nx_text_input_line_padding_top);
        linePaddingMiddle = editContext.getResources().getDimensionPixelOffset(R.dimen.nx_text_input_line_padding_middle);
        editContext.getResources().getDimensionPixelOffset(R.dimen.nx_text_input_rect_padding_middle);
        int value = tintTypedArray.getInt(R.styleable.NearEditText_nxBackgroundMode, 0);
        // backgroundMode starts at 0, so a value of 0 makes no change here; updateBoxDrawable is
        // called again further down for that reason.
        setBackgroundMode(value);
        // One colour list from the attribute serves as both the normal and the focused hint
        // colours.
        if (tintTypedArray.hasValue(R.styleable.NearEditText_android_textColorHint)) {
            this.focusedHintColors = tintTypedArray.getColorStateList(R.styleable.NearEditText_android_textColorHint);
            this.hintColors = this.focusedHintColors;
        }

        strokeColorDefault = editContext.getResources().getColor(R.color.nx_text_input_stroke_color_default);
        strokeColorDisabled = editContext.getResources().getColor(R.color.nx_text_input_stroke_color_disabled);
        // setStrokeColors replaces focusedHintColors with what the helper reports after
        // setStateColors.
        setStrokeColors(strokeColorDefault, tintTypedArray.getColorStateList(R.styleable.NearEditText_nxStrokeColor));
        if (value == 2) {
            Typeface font = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            hintHelper.setTypeface(font);
        }

        int errorColor = tintTypedArray.getColor(R.styleable.NearEditText_nxEditTextErrorColor, editContext.getResources().getColor(R.color.nx_error_color_default));
        // Every attribute, including the error colour, is read before the array is recycled.
        tintTypedArray.recycle();
        normalPaint = new Paint();
        normalPaint.setColor(strokeColorDefault);
        normalPaint.setStrokeWidth(strokeWidth);
        focusPaint = new Paint();
        focusPaint.setColor(strokeColorFocused);
        focusPaint.setStrokeWidth(strokeWidth);
        // Box bounds are set here only if the view already has a width; otherwise layoutHint sets
        // them later.
        updateBoxDrawable();
        hintHelper.setCollapsedTextSize(this.editText.getTextSize());
        int gravity = this.editText.getGravity();
        // Collapsed hint keeps the horizontal gravity but sticks to the top
        hintHelper.setCollapsedGravity(gravity & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.TOP);
        hintHelper.setExpandedGravity(gravity);
        if (this.hintColors == null) {
            this.hintColors = this.editText.getHintTextColors();
        }

        // The platform hint is cleared so only the helper draws the hint text.
        if (hintEnabled) {
            this.editText.setHint((CharSequence) null);
            if (TextUtils.isEmpty(hintText)) {
                hintCache = getHintText();
                this.editText.setTopHint(hintCache);
                this.editText.setHint((CharSequence) null);
            }
        }

        // Places the hint at its starting position without animation; force applies it even though
        // no state was recorded yet.
        updateHintState(false, true);
        updatePaddings();
        // The drawer gets the final stroke width and mode, so this must follow setBackgroundMode
        // and the stroke width reads.
        hintDrawer.setup(errorColor, strokeWidth, backgroundMode, buildCornerRadii(), hintHelper);
        setHintAnimateEnabled(editTextAnimEnable);
        // Listeners are added last so their callbacks see a fully set up helper.
        this.editText.addTextChangedListener(this.textWatcher);
        this.editText.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    /**
     * Skipped while the view has not been laid out (right edge 0). In box mode the top edge sits
     * half a hint height down, e.g. a 30 px hint gives top 15, and in underline mode it sits at
     * linePaddingTop.
     */
    private void updateBoxBounds() {
        if (backgroundMode != 0 && boxDrawable != null && editText.getRight() != 0) {
            int top = 0;
            switch (backgroundMode) {
                case 1:
                    top = linePaddingTop;
                    break;
                case 2:
                    top = (int) (hintHelper.getTextHeight() / 2.0F);
            }

            int right = editText.getWidth();
            int bottom = editText.getHeight();
            boxDrawable.setBounds(0, top, right, bottom);
            applyBoxStyle();
        }
    }

    /**
     * Only box mode picks a colour here: disabled wins over focused, focused over default. In
     * underline mode the colours live in normalPaint and focusPaint instead.
     */
    private void updateStrokeColor() {
        if (boxDrawable != null && backgroundMode != 0) {
            if (backgroundMode == 2) {
                if (!editText.isEnabled()) {
                    strokeColorCurrent = strokeColorDisabled;
                } else if (editText.hasFocus()) {
                    strokeColorCurrent = strokeColorFocused;
                } else {
                    strokeColorCurrent = strokeColorDefault;
                }

                applyBoxStyle();
            }

        }
    }

    /**
     * The durations are fixed at 200 ms to collapse and 250 ms to expand, whatever the argument.
     */
    public void setHintAnimateEnabled(boolean enabled) {
        animateHint = enabled;
        collapseDuration = 200;
        expandDuration = 250;
    }

    /**
     * When false, updateHintState sets the expansion fraction at once instead of animating it.
     */
    public void setHintAnimationEnabled(boolean animationEnabled) {
        hintAnimationEnabled = animationEnabled;
    }

    public void setNormalPaint(Paint normalPaint) {
        this.normalPaint = normalPaint;
    }

    public void setFocusPaint(Paint focusPaint) {
        this.focusPaint = focusPaint;
    }

    /**
     * Disabling hands the hint text back to the platform hint when the latter is empty; enabling
     * removes the background and moves a non-empty platform hint into the top hint unless a hint
     * text already exists.
     */
    public void setHintEnabled(boolean enabled) {
        if (enabled != hintEnabled) {
            hintEnabled = enabled;
            CharSequence editTextHint;
            if (!hintEnabled) {
                if (!TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getHintText())) {
                    editText.setHint(hintText);
                }

                setHintText((CharSequence) null);
            } else {
                editText.setBackgroundDrawable((Drawable) null);
                editTextHint = editText.getHint();
                if (!TextUtils.isEmpty(editTextHint)) {
                    if (TextUtils.isEmpty(hintText)) {
                        editText.setTopHint(editTextHint);
                    }

                    editText.setHint((CharSequence) null);
                }
            }

        }
    }

    /**
     * Ignored while the hint is disabled or when the text is unchanged; the cutout is refreshed
     * only while hintCollapsed is false.
     */
    public void setHintText(CharSequence hintText) {
        if (hintEnabled && !TextUtils.equals(hintText, this.hintText)) {
            this.hintText = hintText;
            hintHelper.setText(hintText);
            if (!hintCollapsed) {
                updateCutoutRect();
            }

            if (hintDrawer != null) {
                hintDrawer.updateText(hintHelper);
            }

        }
    }

    public CharSequence getHintText() {
        return hintEnabled ? hintText : null;
    }

    /** After the text size changed: the hint takes the new size and is placed again without animation. */
    public void updateLabelState() {
        // Collapsed size follows the current text size, then positions are recomputed and applied
        // without animation.
        hintHelper.setCollapsedTextSize(editText.getTextSize());
        hintHelper.recalculate();
        updateHintState(false, true);
    }

    /** The hint text as set, also while the hint is disabled. */
    public CharSequence getHint() {
        return hintText;
    }

    /** The stroke colour the box or line has now (normal, focused or disabled). */
    public int getBoxStrokeColor() {
        return strokeColorCurrent;
    }

    /**
     * The stored focused colours are read back from the helper after it takes the new list.
     */
    public void setFocusedHintColors(ColorStateList colors) {
        hintHelper.setCollapsedTextColor(colors);
        focusedHintColors = hintHelper.getCurrentTextColors();
    }

    /**
     * Collapsed size and expanded colour are taken from the EditText's current text size and hint
     * colours.
     */
    public void resetHintColors() {
        hintHelper.setCollapsedTextSize(editText.getTextSize());
        hintColors = editText.getHintTextColors();
        hintHelper.setExpandedTextColor(editText.getHintTextColors());
    }

    /**
     * No-op when the colour is unchanged; normalPaint serves the underline and updateStrokeColor
     * the box.
     */
    public void setStrokeNormalColor(int strokeNormalColor) {
        if (strokeColorDefault != strokeNormalColor) {
            strokeColorDefault = strokeNormalColor;
            normalPaint.setColor(strokeNormalColor);
            updateStrokeColor();
        }
    }

    /**
     * No-op when the colour is unchanged; focusPaint serves the underline and updateStrokeColor
     * the box.
     */
    public void setStrokeFocusedColor(int strokeFocusedColor) {
        if (strokeColorFocused != strokeFocusedColor) {
            strokeColorFocused = strokeFocusedColor;
            focusPaint.setColor(strokeFocusedColor);
            updateStrokeColor();
        }
    }

    /**
     * updateHintState without force only reapplies colours and the drawer state unless the
     * collapsed state changes.
     */
    public void setStrokeColors(int strokeNormalColor, ColorStateList strokeFocusedColor) {
        hintHelper.setStateColors(strokeNormalColor, strokeFocusedColor);
        focusedHintColors = hintHelper.getCurrentTextColors();
        updateHintState(false, false);
        hintDrawer.setColors(strokeNormalColor, strokeFocusedColor);
    }

    /**
     * Setting the current mode again does nothing, so the drawable is not rebuilt.
     */
    public void setBackgroundMode(int mode) {
        if (mode != backgroundMode) {
            backgroundMode = mode;
            updateBoxDrawable();
        }

    }

    public int getStrokeFocusedColor() {
        return strokeColorFocused;
    }

    public HintLabelDrawer getHintDrawer() {
        return hintDrawer;
    }

    public void setLinePaddingTop(int linePaddingTop) {
        this.linePaddingTop = linePaddingTop;
    }

    public void setHintColors(ColorStateList colors) {
        hintColors = colors;
        hintHelper.setExpandedTextColor(colors);
    }

    public void setLinePaddingStart(int linePaddingStart) {
        this.linePaddingStart = linePaddingStart;
    }

    public void setSuppressHintAnimation(boolean suppressHintAnimation) {
        this.suppressHintAnimation = suppressHintAnimation;
    }

    public void setRequestPaddingTop(int requestPaddingTop) {
        this.requestPaddingTop = requestPaddingTop;
    }

    /**
     * Collapsed bounds are the content area inside the compound paddings; expanded bounds start at
     * boxTop: the box top in underline mode, the box top minus the hint offset in box mode (e.g.
     * 15 - 15 = 0), or the top padding otherwise.
     */
    public void layoutHint(boolean changed, int left, int top, int right, int bottom) {
        int compoundPaddingLeft;
        if (hintEnabled) {
            if (boxDrawable != null) {
                updateBoxBounds();
            }

            updatePaddings();
            compoundPaddingLeft = editText.getCompoundPaddingLeft();
            int paddingRight = editText.getWidth() - editText.getCompoundPaddingRight();
            int boxTop = 0;
            switch (backgroundMode) {
                case 1:
                    boxTop = getBoxDrawable().getBounds().top;
                    break;
                case 2:
                    boxTop = getBoxDrawable().getBounds().top - getHintOffset();
                    break;
                default:
                    boxTop = editText.getPaddingTop();
            }

            hintHelper.setCollapsedBounds(compoundPaddingLeft, editText.getCompoundPaddingTop(), paddingRight, editText.getHeight() - editText.getCompoundPaddingBottom());
            hintHelper.setExpandedBounds(compoundPaddingLeft, boxTop, paddingRight, editText.getHeight() - editText.getCompoundPaddingBottom());
            // Positions must be recomputed after both bounds change and before the cutout reads
            // the expanded bounds.
            hintHelper.recalculate();
            if (isCutoutEnabled() && !hintCollapsed) {
                updateCutoutRect();
            }

            hintDrawer.layout(hintHelper);
        }

    }

    /**
     * Skipped while the guard is set, while suppressHintAnimation is on, or when the context is a
     * finishing Activity. The hint is animated only if the view is laid out and enabled.
     */
    public void refreshHintState() {
        if (!hintEnabled) {
            editText.updateDrawableState();
        } else if (!animationStarted && !suppressHintAnimation && (!(editText.getContext() instanceof Activity) || !((Activity) editText.getContext()).isFinishing())) {
            animationStarted = true;
            editText.updateDrawableState();
            int[] state = editText.getDrawableState();
            boolean changed = false;
            updateHintState(ViewCompat.isLaidOut(editText) && editText.isEnabled(), false);
            if (backgroundMode == 1) {
                if (!editText.isEnabled()) {
                    // Disabled fields drop the focused underline at once with no animation.
                    lineEnd = 0;
                    lineExpanded = false;
                } else if (editText.hasFocus()) {
                    if (!lineExpanded) {
                        if (this.focusAnimator == null) {
                            this.focusAnimator = new ValueAnimator();
                            this.focusAnimator.setInterpolator(expandInterpolator);
                            this.focusAnimator.addUpdateListener(new FocusAnimatorUpdater(this));
                        }

                        this.focusAnimator.setDuration((long) expandDuration);
                        // A running fade is finished first so its updates cannot run against the
                        // new growth.
                        if (this.unfocusAnimator != null && this.unfocusAnimator.isRunning()) {
                            this.unfocusAnimator.end();
                        }

                        // Full alpha is restored because the previous fade may have left it at 0.
                        lineAlpha = 255;
                        // The underline can only be animated once the view has been measured
                        if (editText.getWidth() == 0) {
                            editText.post(new FocusStartRunnable(this));
                        } else {
                            // Grows the focused underline from 0 to the full width, e.g. 0 to 600
                            // px over 250 ms.
                            this.focusAnimator.setIntValues(new int[]{0, editText.getWidth()});
                            this.focusAnimator.start();
                            lineExpanded = true;
                        }
                    }
                } else if (lineExpanded) {
                    if (unfocusAnimator == null) {
                        unfocusAnimator = new ValueAnimator();
                        unfocusAnimator.setInterpolator(expandInterpolator);
                        unfocusAnimator.addUpdateListener(new UnfocusAnimatorUpdater(this));
                    }

                    unfocusAnimator.setDuration((long) expandDuration);
                    // Unfocusing fades the underline from 255 to 0 rather than shrinking it.
                    unfocusAnimator.setIntValues(new int[]{255, 0});
                    unfocusAnimator.start();
                    lineExpanded = false;
                }
            }

            updateBoxBounds();
            updateStrokeColor();
            if (hintHelper != null) {
                // The helper reports whether the new drawable state changed its colours; only then
                // is the view invalidated.
                changed = false | hintHelper.setState(state);
                hintDrawer.setDrawableState(state);
            }

            if (changed) {
                editText.invalidate();
            }

            editText.post(new HintRefreshRunnable(this));
        }
    }

    /**
     * Animates from the current fraction to endValue, e.g. 0.4 to 1.0; nothing happens when the
     * fraction is already there. The animator is reused and its duration refreshed on each call.
     */
    private void animateHintProgress(float endValue) {
        if (hintHelper.getExpansionFraction() != endValue) {
            if (collapseAnimator == null) {
                collapseAnimator = new ValueAnimator();
                collapseAnimator.setInterpolator(collapseInterpolator);
                collapseAnimator.addUpdateListener(new CollapseAnimatorUpdater(this));
            }

            collapseAnimator.setDuration((long) collapseDuration);
            collapseAnimator.setFloatValues(new float[]{hintHelper.getExpansionFraction(), endValue});
            collapseAnimator.start();
        }

    }

    /**
     * True only with the hint enabled, a non-empty hint text and a HintBoxDrawable, i.e. box mode.
     */
    public boolean isCutoutEnabled() {
        return hintEnabled && !TextUtils.isEmpty(hintText) && boxDrawable instanceof HintBoxDrawable;
    }

    /**
     * Colours: hintColors is the base, a disabled field uses the disabled stroke colour for both
     * states, and focus overrides the collapsed colour only. Empty text while unfocused or
     * disabled sets fraction 0; text or focus sets fraction 1, or 0 when animateHint is false.
     */
    public void updateHintState(boolean animate, boolean force) {
        boolean canBeExpanded = editText.isEnabled();
        boolean showAsOverlay = !TextUtils.isEmpty(editText.getText());
        if (hintColors != null) {
            hintHelper.setCollapsedTextColor(hintColors);
            hintHelper.setExpandedTextColor(hintColors);
        }

        if (!canBeExpanded) {
            hintHelper.setCollapsedTextColor(ColorStateList.valueOf(strokeColorDisabled));
            hintHelper.setExpandedTextColor(ColorStateList.valueOf(strokeColorDisabled));
        } else if (editText.hasFocus() && focusedHintColors != null) {
            hintHelper.setCollapsedTextColor(focusedHintColors);
        }

        if (!showAsOverlay && (!editText.isEnabled() || !editText.hasFocus())) {
            if (force || !hintCollapsed) {
                // A running animation is cancelled so it cannot overwrite the fraction set below.
                if (collapseAnimator != null && collapseAnimator.isRunning()) {
                    collapseAnimator.cancel();
                }

                if (animate && hintAnimationEnabled) {
                    animateHintProgress(0.0F);
                } else {
                    hintHelper.setExpansionFraction(0.0F);
                }

                if (isCutoutEnabled() && ((HintBoxDrawable) boxDrawable).hasCutout() && isCutoutEnabled()) {
                    ((HintBoxDrawable) boxDrawable).clearCutout();
                }

                // Records the state so later calls without force skip this branch.
                hintCollapsed = true;
            }
        } else if (force || hintCollapsed) {
            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                collapseAnimator.cancel();
            }

            if (animateHint) {
                if (animate && hintAnimationEnabled) {
                    animateHintProgress(1.0F);
                } else {
                    hintHelper.setExpansionFraction(1.0F);
                }
            } else {
                hintHelper.setExpansionFraction(0.0F);
            }

            // Cutout is recomputed because the label sits in the box outline in this state.
            hintCollapsed = false;
            if (isCutoutEnabled()) {
                updateCutoutRect();
            }
        }

        if (hintDrawer != null) {
            hintDrawer.updateState(hintHelper);
        }

    }

    public void drawHintLabel(Canvas canvas) {
        hintDrawer.draw(canvas);
    }

    /**
     * Null in mode 0; in modes 1 and 2 it is the bounds set by updateBoxBounds.
     */
    public Rect getBoxBounds() {
        return backgroundMode != 1 && backgroundMode != 2 ? null : getBoxDrawable().getBounds();
    }

    /**
     * The canvas is shifted by the scroll offsets so the hint, box and lines stay put while the
     * text scrolls. The hint is drawn when the text is empty or animateHint is true.
     */
    public void drawHint(Canvas canvas) {
        int count;
        int boxDrawableOffset;
        int lineOffsetEnd;
        if (hintEnabled) {
            count = canvas.save();
            canvas.translate((float) editText.getScrollX(), (float) editText.getScrollY());
            if (editText.getText().length() == 0 || animateHint) {
                if (!hintDrawer.isLabelMode()) {
                    hintHelper.draw(canvas);
                } else {
                    hintDrawer.draw(canvas, hintHelper);
                }
            }

            if (boxDrawable != null && backgroundMode == 2) {
                // A scrolled view gets its box bounds recomputed before the box is drawn.
                if (editText.getScrollX() != 0) {
                    updateBoxBounds();
                }

                boxDrawable.draw(canvas);
            }

            if (backgroundMode == 1) {
                // Line y is height minus half the normal stroke, rounded, e.g. stroke 3 gives 1.5
                // + 0.5 = 2, so the line sits 2 px above the bottom.
                boxDrawableOffset = (int) ((double) ((float) strokeWidthNormal / 2.0F) + 0.5D);
                lineOffsetEnd = editText.getHeight() - boxDrawableOffset;
                focusPaint.setAlpha(lineAlpha);
                if (!hintDrawer.isLabelMode()) {
                    canvas.drawLine((float) linePaddingStart, (float) lineOffsetEnd, (float) (editText.getWidth() - linePaddingStart), (float) lineOffsetEnd, normalPaint);
                    // The focused line's end is clamped to linePaddingStart, e.g. lineEnd 10 with
                    // start 16 gives 16, so it has zero length rather than running backwards.
                    canvas.drawLine((float) linePaddingStart, (float) lineOffsetEnd, (float) (lineEnd - linePaddingStart < 0 ? linePaddingStart : lineEnd - linePaddingStart), (float) lineOffsetEnd, focusPaint);
                } else {
                    hintDrawer.draw(canvas, linePaddingStart, lineOffsetEnd, editText.getWidth() - linePaddingStart, lineEnd - linePaddingStart < 0 ? linePaddingStart : lineEnd - linePaddingStart, normalPaint, focusPaint);
                }
            }

            // Restores the canvas saved before the scroll translation.
            canvas.restoreToCount(count);
        }

    }
}
