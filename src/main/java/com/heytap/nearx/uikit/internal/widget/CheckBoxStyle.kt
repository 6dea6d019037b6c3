/*
 * Contract for a style strategy that configures a NearCheckBox's look using a Context.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.widget.NearCheckBox

abstract class CheckBoxStyle {
    abstract fun applyCheckBoxStyle(context: Context, checkbox: NearCheckBox)
}
