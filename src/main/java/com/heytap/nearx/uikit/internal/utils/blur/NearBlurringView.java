/*
 * Pairs this view with a content view. setBlurredView hands the content to a BlurringView and
 * moves a pre-draw listener onto the content's view tree, and onDraw passes the canvas and this
 * view's height to the BlurringView.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows the blurred picture of another view (the content) behind it.
 */
public class NearBlurringView extends View {

    View contentView;
    private final BlurringView blurringView;
    private final BlurPreDrawListener preDrawListener = new BlurPreDrawListener(this);

    public NearBlurringView(Context context) {
        this(context, null);
    }

    public NearBlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurringView = new BlurringView(this);
    }

    /** The view whose picture is blurred; null clears it. */
    public void setBlurredView(View view) {
        // The previous content's listener is removed before switching, so the replaced view stops
        // calling back. The isAlive check is needed because a dead ViewTreeObserver throws on use.
        if (contentView != null && contentView.getViewTreeObserver().isAlive()) {
            contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        contentView = view;
        blurringView.setBlurredView(view);
        // If the new view's observer is not alive, no listener is added.
        if (view != null && view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Blur drawing comes after the base View drawing.
        blurringView.draw(canvas, getHeight());
    }
}
