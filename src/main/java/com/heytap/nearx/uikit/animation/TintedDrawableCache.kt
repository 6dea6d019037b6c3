package com.heytap.nearx.uikit.animation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.SparseArray
import androidx.annotation.DrawableRes
import androidx.collection.LruCache
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.heytap.nearx.uikit.R
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Loads drawables and applies the library's tint lists and color filters,
 * with one instance per Context.
 */
class TintedDrawableCache private constructor(context: Context) {
    /**
     * Held weakly so the cache does not keep the context alive. Once it is collected, drawables
     * and tint lists come back null.
     */
    private val contextRef = WeakReference<Context>(context)
    private val tintLists = SparseArray<ColorStateList>()

    companion object TintedDrawableCacheFactory {
        // Values reference their context only weakly, so an entry can be dropped once its context
        // key is collected.
        private val instances = WeakHashMap<Context, TintedDrawableCache>()
        private val tintMode = PorterDuff.Mode.SRC_IN

        fun getInstance(context: Context): TintedDrawableCache {
            var cache: TintedDrawableCache? = instances[context]
            if (cache == null) {
                cache = TintedDrawableCache(context)
                instances[context] = cache
            }
            return cache
        }

        // Only the switch thumb gets MULTIPLY. Other tinted drawables keep the default tint mode.
        private fun defaultTintMode(resId: Int): PorterDuff.Mode? {
            return when (resId) {
                R.drawable.nx_support_abc_switch_thumb_material
                -> PorterDuff.Mode.MULTIPLY
                else
                -> null
            }
        }

        // Shared by all instances and limited to 6 filters. The least recently used entry is
        // evicted first.
        private val filterCache = ColorFilterCache(6)
    }


    /**
     * Loads a drawable and applies the tint known for it.
     *
     *
     * If `failIfNotKnown` is true and no tint is known for the drawable,
     * this method returns `null`.
     */
    @JvmOverloads
    fun getDrawable(@DrawableRes resId: Int, failIfNotKnown: Boolean = false): Drawable? {
        var drawable: Drawable? = null
        val context = contextRef.get()
        if (context != null) {
            drawable = ContextCompat.getDrawable(context, resId)//加载本地图片资源
        }
        // A null from a collected context or a failed load is returned as null.
        if (drawable != null) {
            // Now we need to mutate the drawable so that it affects all usages when we
            // need to color it. This MUST happen before we set the colour filter or
            // alpha as they will be applied to the Drawable itself.
            // 当我们需要给它们着色的时候，我们需要变异可拉伸的，这样已影响所有使用它们的地方。
            // 这必须发生在我们设置色彩过滤器或者alpha之前，因为它们将被应用于drawable本身。
            drawable = drawable.mutate()

            // First, let's see whether this resource has a tint color
            val tintList = getTintList(resId)
            if (tintList != null) {
                // First wrap the Drawable so we can tint it
                drawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTintList(drawable, tintList)

                // If the drawable has a tint, apply it using the tint mode specified
                // by this resource (or the default if one isn't present)
                val tintMode = defaultTintMode(resId)
                if (tintMode != null) {
                    DrawableCompat.setTintMode(drawable, tintMode)
                }

            } else {

                // Built as two layers loaded through this method. Both must load, or !! throws.
                // The layer is returned even when failIfNotKnown is true.
                if (resId == R.drawable.nx_support_abc_cab_background_top_material) {
                    val drawableBg = getDrawable(
                        R.drawable.nx_support_abc_cab_background_internal_bg,
                        false
                    )!!
                    val drawableTop = getDrawable(
                        R.drawable.nx_support_abc_cab_background_top_mtrl_alpha,
                        false
                    )!!
                    return LayerDrawable(arrayOf(drawableBg, drawableTop))
                } else {


                    // useLevelColor flags that a filter is known for this drawable.
                    var colorAttr = 0
                    var useLevelColor = 0
                    var alpha = -1

                    if (resId == R.drawable.nx_support_abc_list_divider_mtrl_alpha) {
                        colorAttr = android.R.attr.colorForeground
                        // 0.16 * 255 = 40.8, rounded to 41.
                        alpha = Math.round(0.16f * 255)
                        useLevelColor = 1
                    }
                    if (useLevelColor != 0) {
                        if (context != null) {
                            val themeColor = StateColors.resolveAttrColor(context, colorAttr)
                            val mode = tintMode

                            // Filters are reused by theme color and mode, so a filter is not built
                            // on every call.
                            var filter: PorterDuffColorFilter? = filterCache.getFilter(themeColor, mode)
                            if (filter == null) {
                                filter = PorterDuffColorFilter(themeColor, mode)
                                filterCache.putFilter(themeColor, mode, filter)
                            }
                            drawable.colorFilter = filter
                            if (alpha != -1)
                                drawable.alpha = alpha
                            useLevelColor = 1
                        }

                    }
                    // Unknown drawables come back mutated but untinted, unless failIfNotKnown is
                    // set.
                    if (useLevelColor == 0 && failIfNotKnown) {
                        drawable = null
                    }
                }
            }
        }
        return drawable
    }

    /**
     * Each tint list is built once per resource id per instance. Only the title bar back icon has
     * one.
     */
    private fun getTintList(@DrawableRes resId: Int): ColorStateList? {
        var tintList: ColorStateList? = null

        val context = contextRef.get()
        if (context != null) {
            // Try the cache first (if it exists)
            tintList = tintLists[resId]
            if (tintList == null) {

                when (resId) {
                    R.drawable.nx_ic_titlebar_back -> {
                        // ColorStateList takes the first matching set, so disabled outranks
                        // pressed. A focused, unpressed, enabled state matches none and falls back
                        // to the list's default color.
                        val colorStates = arrayOf(
                            StateColors.disabledStates,
                            StateColors.pressedStates,
                            StateColors.unpressedStates
                        )

                        val colors = intArrayOf(
                            StateColors.resolveColor(
                                context,
                                R.attr.NXcolorTintControlDisabled
                            ),
                            StateColors.resolveAttrColor(context, R.attr.NXcolorTintControlPressed),
                            StateColors.resolveAttrColor(context, R.attr.nxTintControlNormal)
                        )
                        tintList = ColorStateList(colorStates, colors)
                    }
                }

                // Unknown ids are not cached, so they go through the lookup again on each call.
                if (tintList != null) {
                    // Only cache it if one was created
                    tintLists.append(resId, tintList)
                }
            }
        }
        return tintList
    }

    private class ColorFilterCache(maxSize: Int) : LruCache<Int, PorterDuffColorFilter>(maxSize) {

        fun getFilter(primaryColor: Int, mode: PorterDuff.Mode): PorterDuffColorFilter? {
            // The key arithmetic wraps on Int overflow. putFilter must use the same formula for
            // hits to occur.
            return this[mode.hashCode() + (primaryColor + 31) * 31]
        }

        fun putFilter(
            primaryColor: Int,
            mode: PorterDuff.Mode,
            filter: PorterDuffColorFilter
        ): PorterDuffColorFilter? {
            return put(mode.hashCode() + (primaryColor + 31) * 31, filter)
        }

    }
}
