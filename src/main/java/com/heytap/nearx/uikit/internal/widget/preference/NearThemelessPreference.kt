package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.heytap.nearx.uikit.R

/**
 * Base of the preferences that draw the same in every app theme: a plain Preference, with no
 * theme helper binding its row.
 */
open class NearThemelessPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle
) : Preference(context, attrs, defStyleAttr)
