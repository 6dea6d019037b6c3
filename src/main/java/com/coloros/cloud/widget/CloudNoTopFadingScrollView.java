/*
 * ScrollView that still draws the inherited bottom fading edge but never draws the top one.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CloudNoTopFadingScrollView extends ScrollView {
    public CloudNoTopFadingScrollView(Context context) {
        super(context);
    }

    public CloudNoTopFadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudNoTopFadingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 取消自己绘制top fading
     * @return float
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength means no top fade is drawn, even when content is scrolled out above.
        return 0;
    }
}
