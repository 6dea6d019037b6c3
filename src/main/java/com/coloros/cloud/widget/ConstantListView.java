/*
 * ListView that measures its height to fit all of its items instead of scrolling within the
 * parent's height.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ConstantListView extends ListView {

    public ConstantListView(Context context) {
        super(context, null, 0);

    }

    public ConstantListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ConstantListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST spec's size, Integer.MAX_VALUE >> 2, fits in the spec's size bits and never
        // binds, so the list reports its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
