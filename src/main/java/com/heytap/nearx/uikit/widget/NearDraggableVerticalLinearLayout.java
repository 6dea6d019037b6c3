package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout for a panel that can be dragged: a short grab bar is drawn centred in the
 * space above its content.
 */
public class NearDraggableVerticalLinearLayout extends LinearLayout {

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final float handleWidth;
    private final float handleHeight;
    private final float handleTop;

    public NearDraggableVerticalLinearLayout(Context context) {
        this(context, null);
    }

    public NearDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NearDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 32 * density;
        handleHeight = 4 * density;
        handleTop = 8 * density;
        handlePaint.setColor(0x33000000);
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), Math.round(handleTop * 2 + handleHeight)),
                getPaddingRight(), getPaddingBottom());
        setWillNotDraw(false);
    }

    /** The view the user grabs to drag the panel: the grab bar is drawn on this layout itself. */
    public NearDraggableVerticalLinearLayout getDragView() {
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = (getWidth() - handleWidth) / 2;
        handleRect.set(left, handleTop, left + handleWidth, handleTop + handleHeight);
        canvas.drawRoundRect(handleRect, handleHeight / 2, handleHeight / 2, handlePaint);
    }
}
