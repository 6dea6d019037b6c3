/*
 * Drawable that paints a rounded rectangle as a fill and an outline, each with its own
 * state-dependent color, plus an optional shared tint filter and an overall alpha. Settings live
 * in a TintedPathState that newDrawable and mutate copy, while paints, paths and tint filters
 * belong to each drawable. Bounds changes and invalidateSelf mark the paths dirty, and draw
 * rebuilds both paths from the bounds and corner radius before painting. onStateChange and
 * setSolidColor resolve the colors for the current state into the paints.
 */
package com.heytap.nearx.uikit.widget.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.CloudUtils3;

public class TintedPathDrawable extends Drawable {

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scratch rectangle reused for every path rebuild.
     */
    private RectF bounds = new RectF();

    private Path fillPath = new Path();

    private Path strokePath = new Path();

    /**
     * Settings that several drawables can share until mutate gives this one its own copy.
     */
    private TintedPathState state;

    /**
     * Built from tintList and tintMode for the current state, and null when either is unset. Both
     * tint fields always hold the same instance.
     */
    @Nullable
    private PorterDuffColorFilter fillTintFilter;

    @Nullable
    private PorterDuffColorFilter strokeTintFilter;

    /**
     * When true, the next draw rebuilds both paths from the current bounds.
     */
    private boolean stateDirty;

    public TintedPathDrawable() {
        this(new TintedPathState());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // An explicit color filter replaces the tint filter instead of combining with it.
        fillPaint.setColorFilter(state.colorFilter != null ? state.colorFilter : fillTintFilter);
        final int prevFillAlpha = fillPaint.getAlpha();
        // Paint alpha is scaled by the drawable alpha for this draw only, e.g. paint 200 with
        // drawable 128 gives 100.
        fillPaint.setAlpha(modulateAlpha(prevFillAlpha, state.alpha));

        strokePaint.setStrokeWidth(state.strokeWidth);
        strokePaint.setColorFilter(state.colorFilter != null ? state.colorFilter : strokeTintFilter);
        final int prevStrokeAlpha = strokePaint.getAlpha();
        strokePaint.setAlpha(modulateAlpha(prevStrokeAlpha, state.alpha));

        // rebuild both rounded paths after a bounds or state change
        if (stateDirty) {
            Path path = strokePath;
            bounds.set(getBounds());
            CloudUtils3.buildUniformRoundedRectPath(path,
                    bounds, state.cornerRadius);
            strokePath = path;
            path = fillPath;
            bounds.set(getBounds());
            CloudUtils3.buildUniformRoundedRectPath(path,
                    bounds, state.cornerRadius);
            fillPath = path;
            stateDirty = false;
        }

        // Because && binds tighter than ||, the fill is drawn when its color is not transparent,
        // or whenever a fill tint filter exists.
        boolean useFillTint = fillPaint != null && fillPaint.getColor() != Color.TRANSPARENT
                || fillTintFilter != null;
        if (useFillTint) {
            canvas.drawPath(fillPath, fillPaint);
       }

        // The outline is drawn with a positive width and a non-transparent color, or whenever a
        // stroke tint filter exists.
        final boolean useStrokeTint = strokePaint != null
                && strokePaint.getStrokeWidth() > 0
                && strokePaint.getColor() != Color.TRANSPARENT || strokeTintFilter != null;
        if (useStrokeTint) {
            canvas.drawPath(strokePath, strokePaint);
       }

        // Restoring the alpha keeps the scaling from compounding on the next draw.
        fillPaint.setAlpha(prevFillAlpha);
        strokePaint.setAlpha(prevStrokeAlpha);
    }

    private int modulateAlpha(int alpha, int paintAlpha) {
        // With this scale, 255 maps to 256 so full opacity leaves alpha unchanged: 255 * 256 >>> 8
        // = 255, and a paint alpha of 0 gives 0.
        final int scale = paintAlpha + (paintAlpha >>> 7); // 256 instead of 255
        return (alpha * scale) >>> 8;
    }

    @Nullable
    @Override
    public ConstantState getConstantState() {
        // Returns the live shared state, so drawables made from it share these settings.
        return state;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateSelf() {
        // Every invalidation also forces a path rebuild; the tint setters call
        // super.invalidateSelf to redraw without one.
        stateDirty = true;
        super.invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Reports stateful when any color list depends on state, so the framework passes state
        // changes to onStateChange.
        return super.isStateful()
                || (state.tintList != null && state.tintList.isStateful())
                || (state.tintColors != null && state.tintColors.isStateful())
                || (state.strokeColors != null && state.strokeColors.isStateful())
                || (state.fillColors != null && state.fillColors.isStateful());
    }

    @NonNull
    @Override
    public Drawable mutate() {
        // Replaces the state with a copy so later setters affect only this drawable; the color
        // lists and filter in the copy are the same objects.
        state = new TintedPathState(state);
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // This only flags the paths; they are rebuilt in draw.
        stateDirty = true;
        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Resolves fill and stroke colors and the tint filter for the new state. It returns true
        // and redraws when a paint color changed or a tint is set.
        boolean colorChanged = false;
        if (state.fillColors != null) {
            final int color = fillPaint.getColor();
            // getColorForState falls back to the current paint color when no state matches, so no
            // change is reported.
            final int newColor = state.fillColors.getColorForState(stateSet, color);
            if (color != newColor) {
                fillPaint.setColor(newColor);
                colorChanged = true;
            }
        }
        if (state.strokeColors != null) {
            final int color = strokePaint.getColor();
            final int newColor = state.strokeColors.getColorForState(stateSet, color);
            if (color != newColor) {
                strokePaint.setColor(newColor);
                colorChanged = true;
            }
        }
        // While a tint is set, the filter is rebuilt on every state change, and a redraw is
        // reported even if the tint color stays the same.
        if (state.tintList != null && state.tintMode != null) {
            strokeTintFilter = createTintFilter(state.tintList, state.tintMode);
            fillTintFilter = strokeTintFilter;
            colorChanged = true;
        }
        if (colorChanged) {
            invalidateSelf();
        }
        // True tells the framework the drawable's appearance changed.
        return colorChanged;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // An equal value returns early and skips the redraw.
        if (state.alpha != alpha) {
            state.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Compared by reference, not by content.
        if (state.colorFilter != colorFilter) {
            state.colorFilter = colorFilter;
            invalidateSelf();
        }
    }

    @Override
    public void setTint(@ColorInt int tintColor) {
        // A single-color list resolves to the same color in every state.
        ColorStateList tint = ColorStateList.valueOf(tintColor);
        state.tintList = tint;
        strokeTintFilter = createTintFilter(tint, state.tintMode);
        fillTintFilter = strokeTintFilter;
        // Redraws without marking the paths dirty, since the tint does not change the geometry.
        super.invalidateSelf();
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        state.tintList = tint;
        strokeTintFilter = createTintFilter(tint, state.tintMode);
        fillTintFilter = strokeTintFilter;
        super.invalidateSelf();
    }

    @Override
    public void setTintMode(@Nullable PorterDuff.Mode tintMode) {
        state.tintMode = tintMode;
        // With a null mode or no tint list, both filters become null and the plain paint colors
        // are used.
        strokeTintFilter = createTintFilter(state.tintList, tintMode);
        fillTintFilter = strokeTintFilter;
        super.invalidateSelf();
    }

    @NonNull
    private PorterDuffColorFilter createTintFilter(@Nullable ColorStateList tint,
            @Nullable PorterDuff.Mode tintMode) {
        // Without both a tint and a mode, tinting is disabled.
        if (tint == null || tintMode == null) {
            return null;
        }
        // The tint color is resolved for the drawable's current state, with TRANSPARENT as the
        // fallback.
        final int color = tint.getColorForState(getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

    /**
     * Settings shared by drawables created from the same constant state. The fields are public and
     * are changed in place by the drawable's setters.
     */
    static final class TintedPathState extends ConstantState {
        public float cornerRadius;
        @Nullable
        public ColorFilter colorFilter = null;
        @Nullable
        public ColorStateList fillColors = null;
        @Nullable
        public ColorStateList strokeColors = null;
        @Nullable
        public ColorStateList tintColors = null;
        @Nullable
        public ColorStateList tintList = null;
        /**
         * SRC_IN by default, so a tint replaces the color of the drawn pixels and keeps their
         * coverage.
         */
        @Nullable
        public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
        /**
         * Range 0 to 255; 255 leaves the paint alpha as it is.
         */
        public int alpha = 255;
        public float strokeWidth;

        public TintedPathState() {
        }

        /**
         * Field-by-field copy in which color lists and the filter are shared references, not
         * clones.
         */
        public TintedPathState(TintedPathState orig) {
            colorFilter = orig.colorFilter;
            fillColors = orig.fillColors;
            strokeColors = orig.strokeColors;
            tintColors = orig.tintColors;
            tintList = orig.tintList;
            strokeWidth = orig.strokeWidth;
            cornerRadius = orig.cornerRadius;
            alpha = orig.alpha;
            tintMode = orig.tintMode;
        }

        @Override
        public int getChangingConfigurations() {
            // No configuration changes are reported as affecting this drawable.
            return 0;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            TintedPathDrawable pd = new TintedPathDrawable(this);
            // New drawables start dirty, so their first draw builds the paths.
            pd.stateDirty = true;
            return pd;
        }
    }

    /**
     * Only the paint styles are fixed here; colors, width and filters come from the state and the
     * setters.
     */
    public TintedPathDrawable(@NonNull TintedPathState state) {
        this.state = state;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Takes effect at the next path rebuild. No invalidate is issued here, so a bounds change or
     * invalidateSelf is needed before the new radius shows.
     */
    public void setCornerRadius(float radius){
        state.cornerRadius = radius;
    }

    /**
     * Sets a single fill color and applies it at once for the current state, redrawing only when a
     * paint color changed. Stroke colors are re-resolved as well.
     */
    public void setSolidColor(@ColorInt int solidColor) {
        ColorStateList solidColorStateList = ColorStateList.valueOf(solidColor);
        if (state.fillColors == solidColorStateList) {
            return;
        }
        state.fillColors = solidColorStateList;
        final int[] myState = getState();
        boolean colorChanged = false;
        if (state.fillColors != null) {
            final int color = fillPaint.getColor();
            final int newColor = state.fillColors.getColorForState(myState, color);
            if (color != newColor) {
                fillPaint.setColor(newColor);
                colorChanged = true;
            }
        }
        if (state.strokeColors != null) {
            final int color = strokePaint.getColor();
            final int newColor = state.strokeColors.getColorForState(myState, color);
            if (color != newColor) {
                strokePaint.setColor(newColor);
                colorChanged = true;
            }
        }
        if (colorChanged) {
            invalidateSelf();
        }
    }

    /**
     * Redraws but clears any pending path rebuild, so the next draw reuses the existing paths.
     */
    public void refreshDrawable() {
        stateDirty = false;
        super.invalidateSelf();
    }
}
