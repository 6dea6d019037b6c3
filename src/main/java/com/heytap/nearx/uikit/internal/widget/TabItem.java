package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tab declared in a layout inside a NearTabLayout: its text, icon or custom layout become a tab
 * of the layout; the view itself is never shown.
 */
public class TabItem extends View {

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.layout, android.R.attr.text};

    public final CharSequence text;
    public final Drawable icon;
    public final int customLayout;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        icon = a.getDrawable(0);
        customLayout = a.getResourceId(1, 0);
        text = a.getText(2);
        a.recycle();
    }
}
