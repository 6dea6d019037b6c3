package com.heytap.nearx.uikit.widget.preference

import android.view.View

/**
 * Forwards any click on the view to prepareCategory for this category.
 */
internal class CategoryClickListener(private val category: NearGroupPreferenceCategory) : View.OnClickListener {

    override fun onClick(v: View?) {
        NearGroupPreferenceCategory.prepareCategory(category)
    }
}
