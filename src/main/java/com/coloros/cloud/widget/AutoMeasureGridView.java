/*
 * GridView that ignores the parent's height limit and measures itself tall enough to hold every
 * row.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoMeasureGridView extends GridView {

    public AutoMeasureGridView(Context context) {
        super(context);
    }

    public AutoMeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMeasureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST spec's size, Integer.MAX_VALUE >> 2, still fits in the spec's size bits and
        // is far beyond any real grid, so the grid reports its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
