package com.heytap.nearx.uikit.widget.preference

import android.view.MotionEvent
import android.view.View

internal class ParentInterceptTouchListener(private val preference: NearSwitchPreference) :
	View.OnTouchListener {

	override fun onTouch(v: View?, event: MotionEvent): Boolean {
		// Keep the parent from stealing touches while the summary is being interacted with
		if (event.action == MotionEvent.ACTION_DOWN) {
			v!!.parent.requestDisallowInterceptTouchEvent(true)
		}
		if (event.action == MotionEvent.ACTION_MOVE) {
			v!!.parent.requestDisallowInterceptTouchEvent(true)
		}
		// Parent interception is allowed again on ACTION_UP. Returning false leaves the touch to
		// the view itself.
		if (event.action == MotionEvent.ACTION_UP) {
			v!!.parent.requestDisallowInterceptTouchEvent(false)
		}
		return false
	}

}
