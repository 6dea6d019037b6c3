/*
 * Commits a tab selection when the animation ends. It always stores the index as selectedPosition
 * and clears positionOffset. Only when the theme is not type two and text animation is enabled
 * does it snap textView to the selected color and holder's text to the normal color, the end
 * values of the color fade.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import com.heytap.nearx.uikit.AppThemeManager;

/**
 * 选择结束监听器
 * 封装 animator 的选择结束后的处理逻辑
 */
class TabSelectionResetListener extends AnimatorListenerAdapter {final NearTabLayout.SlidingTabStrip tabState;
    final int selectedIndex;
    final NearTabLayout.TabView holder;
    final TextView textView;

    TabSelectionResetListener(NearTabLayout.SlidingTabStrip tabStrip, int position, TextView textView, NearTabLayout.TabView holder) {
        this.tabState = tabStrip;
        this.selectedIndex = position;
        this.textView = textView;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        tabState.selectedPosition = selectedIndex;
        tabState.positionOffset = 0.0f;
        if (!AppThemeManager.isTypeTwo() && tabState.tabLayout.textAnimationEnabled) {
            textView.setTextColor(tabState.tabLayout.selectedTextColor);
            holder.textView.setTextColor(tabState.tabLayout.normalTextColor);
        }
    }
}
