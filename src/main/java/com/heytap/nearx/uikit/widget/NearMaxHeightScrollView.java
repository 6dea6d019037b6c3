/*
 * A ScrollView whose height is capped by the nxScrollViewMaxHeight attribute, read once in pixels;
 * the default of 0 leaves measuring unchanged.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.heytap.nearx.uikit.R;

public class NearMaxHeightScrollView extends ScrollView {

    private int maxHeight; //最大高度

    public NearMaxHeightScrollView(Context context) {
        this(context, null);
    }

    public NearMaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearMaxHeightScrollView);
        // getDimensionPixelOffset truncates, so a dimension of 200.7 px becomes 200.
        maxHeight = typedArray.getDimensionPixelOffset(R.styleable.NearMaxHeightScrollView_nxScrollViewMaxHeight, 0);
        typedArray.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With a cap, the spec is always rewritten as AT_MOST the smaller of the cap and the
        // parent's size; for example, cap 600 with EXACTLY 1000 becomes AT_MOST 600, letting
        // shorter content shrink the view.
        if (maxHeight > 0) {
            int heightSpecMode = MeasureSpec.AT_MOST;
            int maxMeasureSpec = Math.min(maxHeight, heightSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxMeasureSpec, heightSpecMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface ScrollViewListener {
    }

    /**
     * 注册监听事件
     *
     * @param l
     */
    public void setScrollViewListener(ScrollViewListener l) {
    }
}
