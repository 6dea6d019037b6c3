/*
 * On each animation frame, this listener may cross-fade the text colors of two tabs and then
 * recomputes the indicator bounds on the SlidingTabStrip. The bounds come from start and end edges
 * and two widths. The strip's shared scrollFraction decides which of two formulas is used for each
 * frame.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.heytap.nearx.uikit.AppThemeManager;

/**
 * 指示器更新监听器
 * 封装 animator 的动画更新监听逻辑
 */
class TabIndicatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {final NearTabLayout.SlidingTabStrip tabState;
    final TextView textView;
    final int startRight;
    final NearTabLayout.TabView holder;
    final int endTextColor;
    final int startLeft;
    final int startTextColor;
    final int startWidth;
    final int endWidth;
    final int endLeft;
    final int endRight;

    TabIndicatorUpdateListener(NearTabLayout.SlidingTabStrip tabStrip, TextView textView, int startTextColor, NearTabLayout.TabView holder,
                               int endTextColor, int startLeft, int startRight, int startWidth, int endWidth, int endLeft, int endRight) {
        this.tabState = tabStrip;
        this.textView = textView;
        this.startTextColor = startTextColor;
        this.holder = holder;
        this.endTextColor = endTextColor;
        this.startLeft = startLeft;
        this.startRight = startRight;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.endLeft = endLeft;
        this.endRight = endRight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        int indicatorLeft;
        int indicatorRight;

        // The color fade is skipped under theme type two or when text animation is disabled.
        // textView fades from startTextColor toward the selected color, and holder's text fades
        // from endTextColor toward the normal color.
        if (!AppThemeManager.isTypeTwo() && tabState.tabLayout.textAnimationEnabled) {
            textView.setTextColor(((Integer) tabState.tabLayout.argbEvaluator.evaluate(fraction, startTextColor, tabState.tabLayout.selectedTextColor)).intValue());
            holder.textView.setTextColor(((Integer) tabState.tabLayout.argbEvaluator.evaluate(fraction, endTextColor, tabState.tabLayout.normalTextColor)).intValue());
        }


        // The first frame that sees a zero scrollFraction stores its own fraction there. Later
        // frames compare against that stored value.
        if(tabState.scrollFraction == 0.0f) {tabState.scrollFraction = fraction;}
        // While the fraction is above the stored value, the values grow from the start edges by
        // width times fraction. Otherwise they shrink toward the end edges, reaching endLeft minus
        // endRight and endRight at fraction 1.
        if(fraction - tabState.scrollFraction > 0.0f){
            indicatorLeft = (int) ((startLeft - startRight) + startWidth * fraction);
            indicatorRight = (int)(startRight + endWidth * fraction);
        } else {
            indicatorLeft = (int)((endLeft - endRight) - startWidth * (1.0f - fraction));
            indicatorRight = (int)(endRight - endWidth * (1.0f - fraction));
        }
        // indicatorRight is passed as the first argument and the sum of both computed values as
        // the second.
        tabState.setIndicatorBounds(indicatorRight, indicatorLeft + indicatorRight);
    }
}
