/*
 * Lets a NearButton keep its own default background instead of painting one: init and background
 * drawing do nothing, the fill paint is left untouched, and color changes go straight to the
 * button, then invalidate so it redraws with them.
 */
package com.heytap.nearx.uikit.internal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.heytap.nearx.uikit.widget.NearButton

/**
 * 默认的实现，使用系统的background
 */
@SuppressLint("NewApi")
internal class ButtonDrawerDefault : ButtonDrawer() {

  override fun initButton(button: NearButton, context: Context) {
    //NO-OP
  }

  /**
   * The paint and dual mode flag are ignored; only the button is switched to its default
   * background.
   */
  override fun setFillPaint(button: NearButton, context: Context, fillPaint: Paint, isDualMode: Boolean) {
    button.useDefaultBackground(true)
  }

  override fun setDrawableColor(button: NearButton, context: Context, color: Int) {
    button.setDrawableColor(color)
    button.invalidate()
  }

  override fun setDisabledColor(button: NearButton, context: Context, color: Int) {
    button.setDisabledColor(color)
    button.invalidate()
  }

  override fun drawBackground(
      canvas: Canvas,
      paint: Paint,
      morphingL: Int,
      morphingT: Int,
      morphingR: Int,
      morphingB: Int,
      isDualMode: Boolean,
      ratio: Float
  ) {
    //NO-OP
  }

}
