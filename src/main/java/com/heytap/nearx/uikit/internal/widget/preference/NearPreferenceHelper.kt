/*
 * Holds styling shared by preferences. initAttributes reads the border, icon radius, title-icon
 * and assignment text attributes once, and bindPreference applies them to each bound view. The
 * icon corner radius stays between bounds derived from screen density, and it is recomputed from
 * the icon drawable's height whenever the icon view already has a size. Subclasses can override
 * the empty hooks for layout mode, style, title colour and summary text.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearRoundImageView

abstract class NearPreferenceHelper {

    /**
     * 是否需要边框
     */
    private var hasBorder: Boolean = false
    /**
     * 图标圆角
     */
    private var iconRadius: Int = 0
    /**
     * 最小圆角
     */
    private var minIconRadius: Int = 0
    /**
     * 最大圆角
     */
    private var maxIconRadius: Int = 0

    private var density: Float = 0.toFloat()

    var hasTitleIcon: Boolean = false

    open fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.NearPreference, defStyleAttr, defStyleRes)
        a.getBoolean(R.styleable.NearPreference_nxIsGroupMode, true)
        /**
         * 图标边框属性
         */
        hasBorder = a.getBoolean(R.styleable.NearPreference_nxIsBorder, false)

        // The fallback 14 is in pixels, and bindPreference may later replace this value.
        iconRadius = a.getDimensionPixelSize(R.styleable.NearPreference_nxIconRadius, 14)

        density = context.resources.displayMetrics.density
        // The radius bounds scale with density: at density 3 they are 14px and 36px.
        minIconRadius = (14 * density / 3).toInt()

        maxIconRadius = (36 * density / 3).toInt()
        hasTitleIcon = a.getBoolean(R.styleable.NearPreference_nxHasTitleIcon, false)

        assignmentText = a.getText(R.styleable.NXColorPreference_nxAssignment)
        a.recycle()
    }

    open fun bindPreference(preference: Preference, view: PreferenceViewHolder) {
        val iconFrame = view.findViewById(android.R.id.icon)
        if (iconFrame is NearRoundImageView) {
            // A zero height means the icon has not been laid out yet, so the radius from the
            // attributes or from the last bind is kept.
            if (iconFrame.getHeight() != 0) {
                val iconDrawable = iconFrame.getDrawable()
                if (iconDrawable != null) {
                    // The radius is a sixth of the drawable height, then clamped. At density 3 a
                    // 60px drawable gives 10, which is raised to 14, while a 144px drawable gives
                    // 24, which is kept.
                    iconRadius = iconDrawable.intrinsicHeight / 6
                    if (iconRadius < minIconRadius) {
                        iconRadius = minIconRadius
                    } else if (iconRadius > maxIconRadius) {
                        iconRadius = maxIconRadius
                    }
                }
            }
            iconFrame.setHasBorder(hasBorder)
            iconFrame.setBorderRectRadius(iconRadius)
        }
        val textView = view.findViewById(R.id.assignment)
        if (textView is TextView) {
            // The assignment view is hidden when its text is null or empty, so rows without it
            // take no space.
            if (!TextUtils.isEmpty(assignmentText)) {
                textView.text = assignmentText
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    open fun setLayoutMode(layoutMode: Int) {}

    open fun initStyle(
        context: Context,
        attrs: AttributeSet?,
        defStyleRes: Int
    ) {
    }

    open fun setTitleColor(titleColor: ColorStateList) {}

    open fun setSummaryText(summaryText: String?) {}

    private var assignmentText: CharSequence? = null

    /**
     * The layout counts as overlay mode exactly when the title icon attribute was set.
     */
    internal open fun isOverLayoutMode(): Boolean {
        return hasTitleIcon
    }

}
