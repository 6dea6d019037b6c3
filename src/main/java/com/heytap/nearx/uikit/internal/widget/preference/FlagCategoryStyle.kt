/*
 * Category style that applies item padding only after setPaddingEnabled(true); until then
 * setItemPadding does nothing. setTitleColor never changes the title, and the top padding comes
 * from the shared support category dimension.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.res.ColorStateList
import androidx.annotation.DimenRes
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.spinner.CategoryDelegate

internal class FlagCategoryStyle : CategoryDelegate() {

    /**
     * Starts false, so padding calls made before setPaddingEnabled are dropped.
     */
    private var mPaddingEnabled = false

    @DimenRes
    override fun getPaddingTopResId(): Int {
        return R.dimen.NXsupport_preference_category_padding_top
    }

    override fun setPaddingEnabled(paddingEnabled: Boolean) {
        this.mPaddingEnabled = paddingEnabled
    }

    override fun setItemPadding(view: PreferenceViewHolder, start: Int, top: Int, end: Int, bottom: Int) {
        if (mPaddingEnabled) {
            view.itemView.setPaddingRelative(start, top, end, bottom)
        }
    }

    override fun setTitleColor(view: PreferenceViewHolder, color: ColorStateList) {}

}
