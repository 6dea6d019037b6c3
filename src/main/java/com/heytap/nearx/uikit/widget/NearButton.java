/*
 * A button whose background is painted by a drawer chosen from the app theme type at construction.
 * The constructor reads nxOutlineShow and keeps the initial background, then lets the drawer set
 * up the button and its fill paint. onDraw has the drawer paint the background before the
 * superclass draws the text.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.widget.ButtonDrawer;
import com.heytap.nearx.uikit.internal.widget.ButtonDrawerDefault;
import com.heytap.nearx.uikit.internal.widget.GhostButtonStyle;
import com.heytap.nearx.uikit.internal.widget.InnerButton;
import com.heytap.nearx.uikit.internal.widget.OutlineButtonStyle;
import com.heytap.nearx.uikit.internal.widget.PlainButtonStyle;

/**
 * The kit's button. Its fill, outline and colours come from the drawer of the app theme; with the
 * nxOutlineShow attribute the drawer draws an outline instead of a fill.
 */
public class NearButton extends InnerButton {

    private final ButtonDrawer drawer;
    private final boolean outlined;
    private final Drawable backgroundDrawable;
    private final int outlineWidth = 0;

    public NearButton(Context context) {
        this(context, null);
    }

    public NearButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public NearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The first matching theme check wins, and with none matching the default drawer is used.
        // The choice stays fixed for the button's life.
        if (AppThemeManager.isTypeOne()) {
            drawer = new PlainButtonStyle();
        } else if (AppThemeManager.isTypeTwo()) {
            drawer = new OutlineButtonStyle();
        } else if (AppThemeManager.isTypeThree()) {
            drawer = new GhostButtonStyle();
        } else {
            drawer = new ButtonDrawerDefault();
        }
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NearButton, defStyleAttr, 0);
        outlined = a.getBoolean(R.styleable.NearButton_nxOutlineShow, false);
        a.recycle();
        // Taken before the drawer's setup, so it is the background that came from the style and
        // attributes.
        backgroundDrawable = getBackground();
        drawer.initButton(this, context);
        // Needs outlined, so the attribute has to be read first.
        drawer.setFillPaint(this, context, fillPaint, outlined);
    }

    /** The background the button was created with; the outline style puts it back. */
    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When isDefaultBackground() is true, the drawer paints nothing and only the superclass
        // draws.
        if (!isDefaultBackground()) {
            // Drawn before super.onDraw, so the text lands on top of the painted background.
            drawer.drawBackground(canvas, fillPaint, 0, 0, getWidth(), getHeight(), outlined, getRadius());
        }
        super.onDraw(canvas);
    }
}
