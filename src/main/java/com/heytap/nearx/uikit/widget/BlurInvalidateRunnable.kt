/*
 * When run, invalidates the app bar layout of the given setup runnable, which forces a redraw.
 */
package com.heytap.nearx.uikit.widget

internal class BlurInvalidateRunnable(private val runnable: BlurSetupRunnable) : Runnable {
    override fun run() {
        runnable.appBarLayout.invalidate()
    }
}
