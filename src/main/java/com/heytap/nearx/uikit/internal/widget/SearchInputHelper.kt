/*
 * Contract for styling a NearEditText used as a search input: init sets it up from XML attributes,
 * and the other members switch active and enabled state, refresh it, or give its default height.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import com.heytap.nearx.uikit.widget.NearEditText

interface SearchInputHelper {
    fun setActive(state: Boolean)

    fun setEnabled(enabled: Boolean)

    fun getDefaultHeight(context: Context): Int

    fun refresh()

    fun init(params: NearEditText, attrs: AttributeSet?, defStyleAttr: Int)
}
