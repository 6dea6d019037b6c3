/*
 * Attaches a blurring view to the app bar layout at most once, and only while the initializer's
 * layout reference still resolves, then posts a redraw.
 */
package com.heytap.nearx.uikit.widget

import com.heytap.nearx.uikit.log.ErrorReporter
import com.heytap.nearx.uikit.internal.utils.blur.BlurringView

internal class BlurSetupRunnable(private val initializer: NearAppBarLayout.BlurInitializer, val appBarLayout: NearAppBarLayout) : Runnable {
    override fun run() {
        try {
            if (initializer.layoutReference.get() == null) {
                return
            }
            // This null check keeps repeated runs from creating a second blurring view.
            if (appBarLayout.colorBlurUtil == null) {
                val mMHRBlurringView = BlurringView(appBarLayout)
                // The reference is checked again after construction, so if it cleared in the
                // meantime, nothing is stored or posted.
                if (initializer.layoutReference.get() != null) {
                    mMHRBlurringView.setBlurredView(NearAppBarLayout.getBlurView(appBarLayout))
                    appBarLayout.colorBlurUtil = mMHRBlurringView
                    // The invalidate is posted to the view's queue, so it runs after the blur view
                    // has been stored.
                    appBarLayout.post(BlurInvalidateRunnable(this))
                }
            }
        } catch (th: Exception) {
            // Exceptions are reported here and are not rethrown out of run.
            ErrorReporter.report(th)
        }
    }
}
