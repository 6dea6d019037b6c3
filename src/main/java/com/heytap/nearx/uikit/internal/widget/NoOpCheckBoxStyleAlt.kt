/*
 * Checkbox style whose apply step leaves the checkbox unchanged.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.widget.NearCheckBox

class NoOpCheckBoxStyleAlt : CheckBoxStyle() {
    override fun applyCheckBoxStyle(context: Context, checkbox: NearCheckBox) { /* no-op */ }
}
