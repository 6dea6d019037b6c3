/*
 * A draggable vertical layout whose measured height is capped by a maximum that DisplayUtils
 * computes from the screen. The cap is computed at construction and again whenever the orientation
 * flips. While the hosting activity is in multi-window mode, a LayoutHeightListener watches global
 * layout from attach until detach.
 */
package com.heytap.nearx.uikit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.heytap.nearx.uikit.utils.DisplayUtils;

public class NearMaxHeightDraggableVerticalLinearLayout extends NearDraggableVerticalLinearLayout {

    /**
     * Set only when attached in multi-window mode and cleared on detach, so a non-null value means
     * a listener is registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * 最大高度
     */
    int maxHeight = 0;

    int minHeight = 0;

    private boolean portrait;

    public NearMaxHeightDraggableVerticalLinearLayout(@NonNull Context context) {
        super(context);
        initMaxHeight();
    }

    public NearMaxHeightDraggableVerticalLinearLayout(@NonNull Context context, // NOTSONAR
                                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight();
    }

    public NearMaxHeightDraggableVerticalLinearLayout(@NonNull Context context, // NOTSONAR
                                                      @Nullable AttributeSet attrs,
                                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaxHeight();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NearMaxHeightDraggableVerticalLinearLayout(Context context, AttributeSet attrs, // NOTSONAR
                                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMaxHeight();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Other configuration changes, such as a locale change, keep the current cap.
        if (this.portrait != newPortrait) {
            this.portrait = newPortrait;
            maxHeight = DisplayUtils.getMaxHeight(getContext(), newConfig);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册布局监听
        Activity activity;
        // Without a resolvable activity, or outside multi-window mode, no layout listener is
        // registered.
        if ((activity = DisplayUtils.getActivity(getContext())) != null) {
            if (DisplayUtils.isInMultiWindowMode(activity)) {
                globalLayoutListener = new LayoutHeightListener(this);
                getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //反注册布局监听
        if (globalLayoutListener != null) {
            // Removing the listener before super and nulling the field stops a second detach from
            // removing it again.
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 高度不超过最大高度
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED spec is left alone; otherwise the size is capped and the mode kept, so
        // with maxHeight 1200, AT_MOST 2000 becomes AT_MOST 1200 and EXACTLY 800 stays EXACTLY
        // 800.
        if (maxHeight > 0 && heightMode != MeasureSpec.UNSPECIFIED) {
            int maxHeightSpec = Math.min(maxHeight, heightSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightSpec, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the maximum height.
     *
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * 使用最大高度来重置高度
     */
    public void applyMaxHeight() {
        // Requires layout params, which the view has once it is added to a parent or given params;
        // otherwise this throws NullPointerException.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = maxHeight;
        setLayoutParams(params);
    }

    /**
     * 完成对屏幕方向和最大高度值的初始化
     */
    protected void initMaxHeight() {
        // The orientation is recorded here so onConfigurationChanged can tell when it actually
        // changes.
        this.portrait = DisplayUtils.isPortrait(getContext());
        maxHeight = DisplayUtils.getMaxHeight(getContext(), null);
    }
}
