package com.heytap.nearx.uikit.internal.widget.spinner

import android.content.res.ColorStateList
import androidx.annotation.DimenRes
import androidx.preference.PreferenceViewHolder

/**
 * Theme-specific layout of a preference category row: its default top padding, whether item
 * padding applies, and the title colour.
 */
abstract class CategoryDelegate {

    @DimenRes
    abstract fun getPaddingTopResId(): Int

    abstract fun setPaddingEnabled(paddingEnabled: Boolean)

    abstract fun setItemPadding(view: PreferenceViewHolder, start: Int, top: Int, end: Int, bottom: Int)

    abstract fun setTitleColor(view: PreferenceViewHolder, color: ColorStateList)

    /**
     * Hook for a style that places the first category's default top padding itself. The styles
     * here take the top padding through setItemPadding, so the base does nothing.
     */
    open fun applyDefaultPaddingTop(view: PreferenceViewHolder, isFirstCategory: Boolean, defaultPaddingTop: Int) {
    }

    /** Hook like applyDefaultPaddingTop, for the resolved top padding. */
    open fun applyPaddingTop(view: PreferenceViewHolder, paddingTop: Int, isFirstCategory: Boolean) {
    }
}
