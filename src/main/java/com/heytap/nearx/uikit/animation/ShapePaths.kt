/*
 * Builds rounded-rectangle paths with one radius for all corners. The Rect overload converts to
 * RectF and delegates, and each call fills a fresh Path.
 */
package com.heytap.nearx.uikit.animation

import android.graphics.Path
import com.coloros.cloud.util.CloudUtils3
import android.graphics.Rect
import android.graphics.RectF

/*
 * Render Path Calculation of Corner Border
 */
object ShapePaths {

    @JvmStatic
    fun createRoundRectPath(rect: Rect, radius: Float): Path {
        return createRoundRectPath(RectF(rect), radius)
    }

    @JvmStatic
    fun createRoundRectPath(rect: RectF, radius: Float): Path {
        return CloudUtils3.buildUniformRoundedRectPath(Path(), rect, radius)
    }
}
