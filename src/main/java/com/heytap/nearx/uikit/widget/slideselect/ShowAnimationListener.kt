/*
 * Listens to the fade-in animation that NearSlideSelectView.showList starts. When the fade begins,
 * it reports the animating state and marks the list view as animating, and it clears both when the
 * fade ends.
 */
package com.heytap.nearx.uikit.widget.slideselect

import android.view.animation.Animation

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.slideselect.SlideAnimationListener

/**
 * 显示动画监听器
 */
class ShowAnimationListener(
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
    // This clears the flag set at the start, so the list sees it as true only while the fade-in
    // runs.
    listView.setAnimationPregress(false)

  }
}
