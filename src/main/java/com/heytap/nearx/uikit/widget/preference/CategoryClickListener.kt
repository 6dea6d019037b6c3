package com.heytap.nearx.uikit.widget.preference

import android.view.View

/**
 * Forwards any click on the view to performCategoryClick for this category.
 */
internal class CategoryClickListener(private val category: NearCategoryPreferenceCategory) : View.OnClickListener {

    override fun onClick(v: View?) {
        NearCategoryPreferenceCategory.performCategoryClick(category)
    }
}
