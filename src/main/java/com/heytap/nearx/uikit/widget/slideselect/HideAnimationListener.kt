/*
 * Listens to the fade-out animation that NearSlideSelectView.onFingerUp starts on the outer view.
 * When the fade begins, it reports the animating state and tells the list view an animation is in
 * progress, and it clears both when the fade ends.
 */
package com.heytap.nearx.uikit.widget.slideselect

import android.view.animation.Animation

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.slideselect.SlideAnimationListener

/**
 * 隐藏动画监听器
 */
class HideAnimationListener(
    /**
     * 外部NearSlideSelectView
     */
    private val mNearSlideSelectView: NearSlideSelectView
) : SlideAnimationListener() {

    /**
     * 动画开始时回调
     * @param animation 动画
     */
    override fun onAnimationStart(animation: Animation) {
        NearSlideSelectView.setAnimating(mNearSlideSelectView, true)
        val listView = mNearSlideSelectView.findCachedView(
            R.id.list_view
        ) as NearSelectListView
        listView.setAnimationPregress(true)

    }

    /**
     * 动画结束时回调
     *
     * @param animation 动画
     */
    override fun onAnimationEnd(animation: Animation) {
        NearSlideSelectView.setAnimating(mNearSlideSelectView, false)
        val listView = mNearSlideSelectView.findCachedView(
            R.id.list_view
        ) as NearSelectListView
        // This clears the flag that onAnimationStart set, so the list sees it as true only while
        // the fade-out runs.
        listView.setAnimationPregress(false)

    }
}
