/*
 * Forwards any window insets dispatched to the view straight to the held app bar layout, and
 * returns whatever insets that layout's handler gives back.
 */
package com.heytap.nearx.uikit.widget

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class AppBarInsetsListener(private val appBarLayout: NearAppBarLayout) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View?,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        return appBarLayout.applyWindowInsetsCompat(insets)
    }
}
