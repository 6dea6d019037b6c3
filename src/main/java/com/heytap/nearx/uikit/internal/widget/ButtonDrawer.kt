package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.heytap.nearx.uikit.widget.NearButton

/**
 * 自定义Button样式的时候，用于绘制背景
 */
abstract class ButtonDrawer {

  /**
   * 初始化按钮样式
   */
  abstract fun initButton(btn: NearButton, ctx: Context)

  /**
   * 设置背景画笔
   */
  abstract fun setFillPaint(btn: NearButton, ctx: Context, fillPaint: Paint, isDualMode: Boolean)

  /**
   * 设置图片Icon颜色
   */
  abstract fun setDrawableColor(btn: NearButton, ctx: Context, color: Int)


  /**
   * 设置不可用状态颜色
   */
  abstract fun setDisabledColor(btn: NearButton, ctx: Context, color: Int)


  /**
   * 绘制背景
   */
  abstract fun drawBackground(
    canvas: Canvas,
    fillPaint: Paint,
    morphingL: Int,
    morphingT: Int,
    morphingR: Int,
    morphingB: Int,
    isDualMode: Boolean,
    ratio: Float
  )
}
