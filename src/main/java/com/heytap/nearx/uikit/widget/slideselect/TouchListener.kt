/*
 * Tells a tap from a long-press drag on the trigger view. A press starts a 500 ms long-press timer
 * and records the time. A lift within 500 ms cancels the timer and opens the list as a tap, with
 * trigger source 1. A move after the timer fires opens the list as a drag, with trigger source 0,
 * and in drag mode events are forwarded to the list.
 */
package com.heytap.nearx.uikit.widget.slideselect

import android.view.MotionEvent
import android.view.View

import com.heytap.nearx.uikit.R

import java.util.Calendar

/**
 * 触摸事件监听器
 */
internal class TouchListener(
  /**
   * 外部NearSlideSelectView
   */
  private val mNearSlideSelectView: NearSlideSelectView
) : View.OnTouchListener {
  /**
   * 触摸事件回调
   *
   * @param v     点击事件响应的控件
   * @param event 触摸事件
   * @return true if the listener has consumed the event, false otherwise.
   */
  override fun onTouch(v: View?, event: MotionEvent): Boolean {
    when (event.action) {
      // Each press clears the long-press flag and enables the list, so the long-press state from
      // an earlier gesture does not carry over.
      MotionEvent.ACTION_DOWN -> {
        NearSlideSelectView.setLongPressed(mNearSlideSelectView, false)
        NearSlideSelectView.getHandler(mNearSlideSelectView).postDelayed(
            NearSlideSelectView.getLongPressRunnable(mNearSlideSelectView), 500
        )
        NearSlideSelectView.setTouchDownTime(
            mNearSlideSelectView,
            Calendar.getInstance().timeInMillis
        )
        val listView = mNearSlideSelectView.findCachedView(
            R.id.list_view
        ) as NearSelectListView
        listView.isEnabled = true
      }
      MotionEvent.ACTION_UP -> {
        val upTime = Calendar.getInstance().timeInMillis
        val down2upTime: Long =
          upTime - NearSlideSelectView.getTouchDownTime(mNearSlideSelectView)
        // Example: a press at t = 0 and a lift at t = 300 gives 300 ≤ 500, so this is a tap. A
        // longer hold does nothing on lift here.
        if (down2upTime <= 500) {
          NearSlideSelectView.getHandler(mNearSlideSelectView).removeCallbacks(
              NearSlideSelectView.getLongPressRunnable(mNearSlideSelectView)
          )
          val listView = mNearSlideSelectView.findCachedView(
              R.id.list_view
          ) as NearSelectListView
          listView.setTriggerSource(1)
          NearSlideSelectView.showList(mNearSlideSelectView)
        }
      }
      // Only a move after the 500 ms runnable has fired opens the list. The first such move sets
      // drag mode and first-down before the drag flag turns true.
      MotionEvent.ACTION_MOVE -> if (NearSlideSelectView.getLongPressed(
            mNearSlideSelectView
        )
      ) {
        if (!NearSlideSelectView.getSlideActive(
              mNearSlideSelectView
          )
        ) {
          val listView = mNearSlideSelectView.findCachedView(
              R.id.list_view
          ) as NearSelectListView
          listView.setTriggerSource(0)
          listView.setFirstDown(true)
        }
        NearSlideSelectView.showList(mNearSlideSelectView)
        NearSlideSelectView.setSlideActive(mNearSlideSelectView, true)
      }
      else -> {
      }
    }
    val listView = mNearSlideSelectView.findCachedView(
        R.id.list_view
    ) as NearSelectListView
    // In drag mode the event is forwarded to the list so it can follow the finger. This listener
    // always returns true, consuming every event.
    if (listView.getTriggerSource() == 0) {
      if (!NearSlideSelectView.getSlideActive(
              mNearSlideSelectView
          ) && event.action == MotionEvent.ACTION_MOVE
      ) {
        listView.setFirstDown(true)
      }
      listView.onTouchEvent(event)
    }
    return true
  }
}
