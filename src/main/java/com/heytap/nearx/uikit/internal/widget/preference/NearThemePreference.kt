/*
 * Binds a themed preference row. initAttributes reads sub-summary text, end icon settings, text
 * colors and a background selector into fields, the setters overwrite some of those fields, and
 * bindPreference applies them to the row's views. Each text color falls back to a library color
 * resource when no custom color is set. Fields are read only at bind time, so setter changes
 * appear on the next bind.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils

class NearThemePreference : NearPreferenceHelper() {

    private var subSummary: String? = null
    /**
     * This is 0 by default, and EndIconUpdater acts only on 1 and 2.
     */
    private var endIconType = 0
    private var iconDrawable: Drawable? = null
    private var titleColor: ColorStateList? = null
    private var summaryColor: ColorStateList? = null
    private var subSummaryColor: ColorStateList? = null
    private var backgroundResId: Int? = null

    override fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.initAttributes(context, attrs, defStyleAttr, defStyleRes)
        // Every value is read before the recycle below, because a recycled TypedArray must not be
        // used again.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearPreference, defStyleAttr, defStyleRes)
        subSummary = typedArray.getString(R.styleable.NearPreference_nxSubSummary)
        iconDrawable = DrawableUtils.getDrawable(context, typedArray, R.styleable.NearPreference_nxCustomEndIcon)
        endIconType = typedArray.getInt(R.styleable.NearPreference_nxEndIcon, 0)
        titleColor = typedArray.getColorStateList(R.styleable.NearPreference_nxTitleColor)
        summaryColor = typedArray.getColorStateList(R.styleable.NearPreference_nxSummaryColor)
        subSummaryColor = typedArray.getColorStateList(R.styleable.NearPreference_nxSubSummaryColor)
        // This is set unconditionally here, so a row bound after initAttributes gets this
        // selector; while the field is still null, bindPreference leaves the background alone.
        backgroundResId = R.drawable.nx_color_preference_bg_selector
        typedArray.recycle()
    }

    override fun setTitleColor(color: ColorStateList) {
        titleColor = color
    }

    /**
     * Writes the text for the sub_summary view, not for android.R.id.summary.
     */
    override fun setSummaryText(summary: String?) {
        subSummary = summary
    }

    /**
     * The mode is stored as the end icon type, which EndIconUpdater reads on the next bind.
     */
    override fun setLayoutMode(mode: Int) {
        endIconType = mode
    }

    override fun bindPreference(preference: Preference, holder: PreferenceViewHolder) {
        // Super runs first, so anything it sets on these views is then overwritten by the values
        // below.
        super.bindPreference(preference, holder)
        backgroundResId?.let { holder.itemView.setBackgroundResource(it) }
        val summaryView3 = holder.findViewById(R.id.sub_summary)
        val widgetFrame = holder.findViewById(R.id.double_row_widget)
        val titleView = holder.findViewById(android.R.id.title)
        val summaryView = holder.findViewById(android.R.id.summary)
        val context = preference.context

        // let returns Unit, which is non-null, so the elvis branch runs only when titleColor is
        // null and the default resource is used.
        if (titleView is TextView) {
            titleColor?.let { titleView.setTextColor(it) }
                ?: titleView.setTextColor(resolveColorStateList(context, R.color.nx_color_preference_title_color))
        }
        if (summaryView is TextView) {
            summaryColor?.let { summaryView.setTextColor(it) }
                ?: summaryView.setTextColor(resolveColorStateList(context, R.color.nx_preference_secondary_text_color))
        }

        if (summaryView3 is TextView) {
            // Null or empty text hides the view, and its color is then left untouched.
            if (TextUtils.isEmpty(subSummary)) {
                summaryView3.visibility = View.GONE
            } else {
                summaryView3.visibility = View.VISIBLE
                summaryView3.text = subSummary
                subSummaryColor?.let { summaryView3.setTextColor(it) }
                    ?: summaryView3.setTextColor(resolveColorStateList(context, R.color.nx_preference_sub_summary_text_color))
            }
        }
        if (widgetFrame is ImageView) {
            // A custom end icon always takes priority over endIconType. Otherwise type 1 shows the
            // next arrow, type 2 shows the more icon, and any other value leaves the image
            // unchanged.
            if (iconDrawable != null) {
                widgetFrame.setImageDrawable(iconDrawable)
            } else {
                EndIconUpdater(widgetFrame, context).invoke()
            }
        }
    }

    private fun resolveColorStateList(context: Context, colorResId: Int): ColorStateList {
        return context.getColorStateList(colorResId)
    }

    /**
     * This is an inner class, so invoke reads the outer endIconType at call time rather than at
     * construction.
     */
    inner class EndIconUpdater(
        private val iconView: ImageView,
        private val context: Context
    ) {
        operator fun invoke() {
            when (endIconType) {
                1 -> {
                    iconView.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_color_btn_next))
                }
                2 -> {
                    iconView.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_color_btn_more))
                    // New wrap_content params replace the view's existing ones, while type 1
                    // leaves the params as they are.
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // applyDimension gives pixels as a float and toInt truncates toward zero: at
                    // density 2.625, -4dp is -10.5 px, which becomes -10, and 16dp is 42 px.
                    layoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4f, context.resources.displayMetrics).toInt()
                    layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
                    iconView.layoutParams = layoutParams
                }
            }
        }
    }
}
