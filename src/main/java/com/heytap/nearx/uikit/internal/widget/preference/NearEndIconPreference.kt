/*
 * Reads a sub-summary string, an optional custom end icon, an end-icon type and title, summary and
 * sub-summary colours from the NearPreference styleable, then applies them to the row at each
 * bind. initAttributes must run before bindPreference for the XML values to be present. The
 * setters change single fields, which take effect at the next bind. At bind time a null colour
 * falls back to a library colour resource, and an empty sub-summary hides its view. The end icon
 * is the custom drawable if one was given, or else the one EndIconUpdater chooses from
 * endIconType.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils

internal class NearEndIconPreference : NearPreferenceHelper() {

    private var customEndIcon: Drawable? = null
    /**
     * Defaults to 0, for which EndIconUpdater shows no icon; only 1 and 2 select a drawable.
     */
    private var endIconType = 0
    private var subSummary: String? = null
    private var titleColor: ColorStateList? = null
    private var summaryColor: ColorStateList? = null
    private var subSummaryColor: ColorStateList? = null
    /**
     * Stays null until initAttributes runs; while null, bindPreference leaves the row background
     * unchanged.
     */
    private var backgroundResId: Int? = null

    override fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        super.initAttributes(context, attrs, defStyleAttr, defStyleRes)
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.NearPreference,
            defStyleAttr,
            defStyleRes
        )
        subSummary = a.getString(R.styleable.NearPreference_nxSubSummary)
        // Read here once; a non-null value makes bindPreference skip EndIconUpdater entirely.
        customEndIcon = DrawableUtils.getDrawable(context, a, R.styleable.NearPreference_nxCustomEndIcon)
        endIconType = a.getInt(R.styleable.NearPreference_nxEndIcon, 0)
        titleColor = a.getColorStateList(R.styleable.NearPreference_nxTitleColor)
        summaryColor = a.getColorStateList(R.styleable.NearPreference_nxSummaryColor)
        subSummaryColor = a.getColorStateList(R.styleable.NearPreference_nxSubSummaryColor)
        // Always this selector, whatever the XML says.
        backgroundResId = R.drawable.nx_color_preference_bg_selector
        // Every value is read before recycling, because a TypedArray cannot be used after
        // recycle().
        a.recycle()
    }

    override fun setTitleColor(color: ColorStateList) {
        titleColor = color
    }

    /**
     * Despite the method name, this stores the sub-summary line, not the summary.
     */
    override fun setSummaryText(subSummary: String?) {
        this.subSummary = subSummary
    }

    /**
     * The mode value becomes the end-icon type that EndIconUpdater reads, so 1 and 2 pick an icon
     * and other values show none.
     */
    override fun setLayoutMode(mode: Int) {
        endIconType = mode
    }

    override fun bindPreference(preference: Preference, holder: PreferenceViewHolder) {
        super.bindPreference(preference, holder)
        val subSummary = holder.findViewById(R.id.sub_summary)
        val endIcon = holder.findViewById(R.id.double_row_widget)
        val title = holder.findViewById(android.R.id.title)
        val summary = holder.findViewById(android.R.id.summary)
        // Reapplied on each bind, because recycled row views may carry another row's background.
        backgroundResId?.let { holder.itemView.setBackgroundResource(it) }
        val context = preference.context
        if (title is TextView) {
            if (titleColor != null) {
                title.setTextColor(titleColor)
            } else {
                title.setTextColor(getColorStateListCompat(context, R.color.nx_color_preference_title_color))
            }
        }
        if (summary is TextView) {
            if (summaryColor != null) {
                summary.setTextColor(summaryColor)
            } else {
                summary.setTextColor(getColorStateListCompat(context, R.color.nx_preference_secondary_text_color))
            }
        }
        if (subSummary is TextView) {
            // isEmpty is true for both null and "", so either value hides the sub-summary view.
            if (TextUtils.isEmpty(this.subSummary)) {
                subSummary.visibility = View.GONE
            } else {
                subSummary.visibility = View.VISIBLE
                subSummary.text = this.subSummary
                if (subSummaryColor != null) {
                    subSummary.setTextColor(subSummaryColor)
                } else {
                    subSummary.setTextColor(getColorStateListCompat(context, R.color.nx_preference_sub_summary_text_color))
                }
            }
        }
        if (endIcon is ImageView) {
            // The elvis branch runs only when customEndIcon is null, so a custom drawable always
            // wins over the type-based icon.
            customEndIcon?.let {
                endIcon.setImageDrawable(it)
            } ?: EndIconUpdater(this, endIcon, context).invoke()
        }
    }

    /**
     * Context.getColorStateList needs API 23 or newer.
     */
    private fun getColorStateListCompat(context: Context, colorResId: Int): ColorStateList {
        return context.getColorStateList(colorResId)
    }

    companion object {
        // Gives the default end icon logic access to the configured icon type
        @JvmStatic
        fun getEndIconType(preference: NearEndIconPreference): Int = preference.endIconType
    }
}
