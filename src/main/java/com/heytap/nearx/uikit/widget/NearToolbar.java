package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.internal.widget.ToolbarDelegateCompact;
import com.heytap.nearx.uikit.internal.widget.ToolbarDelegateLegacy;
import com.heytap.nearx.uikit.internal.widget.ToolbarMenuHelper;

/**
 * The kit's toolbar: a Toolbar styled by the theme's toolbar helper, with an optional divider
 * line along its bottom edge.
 */
public class NearToolbar extends Toolbar {

    /** Whether the bottom divider is drawn (set by the theme helper from nxShowBottomDivider). */
    public boolean showBottomDivider;
    /** The bottom divider: its background fills the strip, its divider colour draws the line. */
    public final BottomDivider bottomDivider;
    /** Tallest a navigation or menu button may be, in px. */
    public int mMaxButtonHeight;
    /** The listener menu item clicks go to. */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener;

    private final ToolbarMenuHelper delegate;
    private int dividerMargin;
    private int bottomDividerHeight = 1;
    private boolean titleCenterStyle = false;
    private final boolean sameSide = false;

    public NearToolbar(Context context) {
        this(context, null);
    }

    public NearToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public NearToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bottomDivider = new BottomDivider(context);
        // The theme-2 look, or the compact one.
        delegate = AppThemeManager.isTypeTwo() ? new ToolbarDelegateLegacy() : new ToolbarDelegateCompact();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NearToolbar, defStyleAttr, 0);
        delegate.applyAttributes(this, a, attrs);
        a.recycle();
        setWillNotDraw(false);
    }

    @Override
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        super.setOnMenuItemClickListener(listener);
    }

    /** Insets the divider line from both ends. */
    public void setDividerMargin(int margin) {
        this.dividerMargin = margin;
        invalidate();
    }

    /** Height of the divider strip in px. */
    public void setBottomDividerHeight(int height) {
        this.bottomDividerHeight = height;
        requestLayout();
    }

    /** Makes the divider show from now on. */
    public void initBottomDivider() {
        showBottomDivider = true;
        invalidate();
    }

    /** Whether the title is centred between the navigation button and the menu. */
    public boolean getIsTitleCenterStyle() {
        return titleCenterStyle;
    }

    /** Centres the title in the bar (true) or leaves it after the navigation button (false). */
    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        if (this.titleCenterStyle != isTitleCenterStyle) {
            this.titleCenterStyle = isTitleCenterStyle;
            requestLayout();
        }
    }

    /** With a centred title: whether the menu items sit on the same side. */
    public boolean getIsSameSide() {
        return sameSide;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bottomDivider.layout(0, 0, r - l, bottomDividerHeight);
        if (titleCenterStyle && getTitle() != null) {
            // The title view is the Toolbar's own TextView child that shows getTitle().
            for (int i = 0; i < getChildCount(); i++) {
                android.view.View child = getChildAt(i);
                if (child instanceof android.widget.TextView && child.getVisibility() != GONE
                        && getTitle().equals(((android.widget.TextView) child).getText())) {
                    int shift = (r - l - child.getWidth()) / 2 - child.getLeft();
                    child.offsetLeftAndRight(shift);
                    break;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBottomDivider) {
            int save = canvas.save();
            canvas.translate(0, getHeight() - bottomDividerHeight);
            bottomDivider.setLineInset(dividerMargin);
            bottomDivider.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * The strip along the toolbar's bottom edge: its background colour, and a line of the divider
     * colour across it, inset by the divider margin.
     */
    public static class BottomDivider extends View {
        private final Paint paint = new Paint();
        private int lineInset;

        public BottomDivider(Context context) {
            super(context);
            paint.setColor(0x1F000000);
        }

        public void setDividerColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        void setLineInset(int inset) {
            this.lineInset = inset;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(lineInset, 0, getWidth() - lineInset, getHeight(), paint);
        }
    }

    /** Puts a view (a search view) into the bar with the given nav-button layout parameters. */
    public void attachView(android.view.View view, NavButtonParams params) {
        addView(view, params);
    }

    /** Layout parameters of the navigation button. */
    public static class NavButtonParams extends Toolbar.LayoutParams {
        public NavButtonParams(int width, int height) {
            super(width, height);
        }
    }
}
