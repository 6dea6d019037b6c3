/*
 * Commits a finished tab change when its animation ends. It stores the target index as the strip's
 * selectedPosition and resets positionOffset to zero. It then sets final text colors, giving
 * oldHolder the layout's selected color and newHolder its normal color. Either color step is
 * skipped when that tab view has no text view.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TabColorResetListener extends AnimatorListenerAdapter {final NearTabLayout.SlidingTabStrip tabState;
    final int selectedIndex;
    final NearTabLayout.TabView oldHolder;
    final NearTabLayout.TabView newHolder;

    TabColorResetListener(NearTabLayout.SlidingTabStrip tabStrip, int position, NearTabLayout.TabView oldHolder, NearTabLayout.TabView newHolder) {
        this.tabState = tabStrip;
        this.selectedIndex = position;
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        tabState.selectedPosition = selectedIndex;
        tabState.positionOffset = 0.0f;
        if(oldHolder.textView != null) {oldHolder.textView.setTextColor(tabState.tabLayout.selectedTextColor);}
        if(newHolder.textView != null) {newHolder.textView.setTextColor(tabState.tabLayout.normalTextColor);}
    }
}
