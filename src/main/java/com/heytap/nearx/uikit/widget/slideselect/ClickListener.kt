/*
 * Handles a click on the trigger view by setting the list's trigger source to 1 and then asking
 * the outer view to show its list.
 */
package com.heytap.nearx.uikit.widget.slideselect

import android.view.View

import com.heytap.nearx.uikit.R

/**
 * 点击事件监听器
 */
internal class ClickListener(
  /**
   * 外部NearSlideSelectView
   */
  private val mNearSlideSelectView: NearSlideSelectView
) : View.OnClickListener {
  override fun onClick(v: View?) {
    val listView = mNearSlideSelectView.findCachedView(
        R.id.list_view
    ) as NearSelectListView
    listView.setTriggerSource(1)
    NearSlideSelectView.showList(mNearSlideSelectView)
  }
}
