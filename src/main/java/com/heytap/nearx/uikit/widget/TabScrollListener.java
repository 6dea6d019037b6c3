/*
 * Scrolls the NearTabLayout horizontally to each animated value, keeping the vertical scroll at
 * zero. The cast requires the animator to produce Integer values.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;

/**
 * 滚动监听器
 */
class TabScrollListener implements ValueAnimator.AnimatorUpdateListener {final NearTabLayout layout;
    TabScrollListener(NearTabLayout layout) {this.layout = layout;}

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.scrollTo(((Integer)animation.getAnimatedValue()).intValue(), 0);
    }
}
