/*
 * ScrollView whose height is capped by the CloudMaxHeightScrollView max-height attribute. Every
 * constructor chains to the three-argument one, which reads the cap once. onMeasure then passes
 * that cap as the only height limit.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.coloros.cloud.R;

/**
 * 继承于ScrollView, 增加自定义最大高度设置
 */

public class CloudMaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public CloudMaxHeightScrollView(Context context) {
        this(context, null);
    }

    public CloudMaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudMaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CloudMaxHeightScrollView);

        // The attribute defaults to 100 px when unset. The one-argument constructor also passes
        // through here with null attrs.
        maxHeight = a.getDimensionPixelSize(0, 100);

        // The TypedArray must be recycled after the value is read. maxHeight keeps the copied int.
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined. With maxHeight 300 px inside a 200
        // px slot, the view is still measured up to 300 px.
        int heightMesure = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMesure);

    }
}
