/*
 * Implemented by both progress drawables: setters for stroke width, track color and arc color.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

interface SpinnerDelegate {

	fun setStrokeWidth(strokeWidth: Float)

	fun setTrackColor(bgColor: Int)

	fun setArcColor(arcColor: Int)
}
