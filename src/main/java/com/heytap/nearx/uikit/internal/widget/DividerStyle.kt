/*
 * Contract for a divider look that supplies its style resource and color and applies them to an
 * ImageView.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.widget.ImageView

internal interface DividerStyle {

  fun getStyleResId(): Int

  fun applyDivider(context: Context, divider: ImageView, alpha: Int, enable: Boolean)
  fun getDividerColor(context: Context): Int
  fun isDividerEnabled(): Boolean
}
