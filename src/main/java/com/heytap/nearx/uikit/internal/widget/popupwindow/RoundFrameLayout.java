/*
 * Clips the frame and its children to a rounded rectangle whose radius can change after creation.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame whose content is clipped to rounded corners.
 */
public class RoundFrameLayout extends FrameLayout {

    private int radius;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The field is read at each outline query, so the default radius of 0 gives square
                // corners until setRadius is called.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /** Corner radius in px. */
    public void setRadius(int radius) {
        this.radius = radius;
        // Makes the view query the provider again; otherwise the clip keeps the previous radius.
        invalidateOutline();
    }
}
