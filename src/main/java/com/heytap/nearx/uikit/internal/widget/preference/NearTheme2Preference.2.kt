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

/**
 * Binds a row with title, summary, an optional sub-summary row and an end icon. Any color left
 * unset falls back to a library color resource at bind time.
 */
class NearTheme2Preference : NearPreferenceHelper() {

    private var subSummary: String? = null
    private var endIconType = 0
    private var iconDrawable: Drawable? = null
    private var titleColor: ColorStateList? = null
    private var summaryColor: ColorStateList? = null
    private var subSummaryColor: ColorStateList? = null
    private var backgroundResId: Int? = null

    /**
     * Attributes missing from XML stay null. nxEndIcon defaults to 0, which shows no built-in end
     * icon.
     */
    override fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.initAttributes(context, attrs, defStyleAttr, defStyleRes)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearPreference, defStyleAttr, defStyleRes)
        subSummary = typedArray.getString(R.styleable.NearPreference_nxSubSummary)
        iconDrawable = DrawableUtils.getDrawable(context, typedArray, R.styleable.NearPreference_nxCustomEndIcon)
        endIconType = typedArray.getInt(R.styleable.NearPreference_nxEndIcon, 0)
        titleColor = typedArray.getColorStateList(R.styleable.NearPreference_nxTitleColor)
        summaryColor = typedArray.getColorStateList(R.styleable.NearPreference_nxSummaryColor)
        subSummaryColor = typedArray.getColorStateList(R.styleable.NearPreference_nxSubSummaryColor)
        // This is set on every call, so after initAttributes each bound row gets this selector
        // background.
        backgroundResId = R.drawable.nx_color_preference_bg_selector
        // All reads happen before recycle, because the array must not be read once it is recycled.
        typedArray.recycle()
    }

    override fun setTitleColor(color: ColorStateList) {
        titleColor = color
    }

    /**
     * This stores the text for the sub_summary row, not for android.R.id.summary.
     */
    override fun setSummaryText(summary: String?) {
        subSummary = summary
    }

    /**
     * The mode is kept as the end icon type: 1 is the next arrow and 2 is the more icon.
     */
    override fun setLayoutMode(mode: Int) {
        endIconType = mode
    }

    override fun bindPreference(preference: Preference, holder: PreferenceViewHolder) {
        super.bindPreference(preference, holder)
        // This stays null until initAttributes runs, and until then the row keeps its current
        // background.
        backgroundResId?.let { holder.itemView.setBackgroundResource(it) }
        // Any of these views may be missing from the layout. The type checks below skip a missing
        // one.
        val summary3 = holder.findViewById(R.id.sub_summary)
        val widgetFrame = holder.findViewById(R.id.double_row_widget)
        val title = holder.findViewById(android.R.id.title)
        val summary = holder.findViewById(android.R.id.summary)
        val context = preference.context

        if (title is TextView) {
            titleColor?.let { title.setTextColor(it) }
                ?: title.setTextColor(resolveColorStateList(context, R.color.nx_color_preference_title_color))
        }
        if (summary is TextView) {
            summaryColor?.let { summary.setTextColor(it) }
                ?: summary.setTextColor(resolveColorStateList(context, R.color.nx_preference_secondary_text_color))
        }

        if (summary3 is TextView) {
            // A null or empty text hides the row with GONE so it takes no space. Its color is
            // applied only when it is shown.
            if (TextUtils.isEmpty(subSummary)) {
                summary3.visibility = View.GONE
            } else {
                summary3.visibility = View.VISIBLE
                summary3.text = subSummary
                subSummaryColor?.let { summary3.setTextColor(it) }
                    ?: summary3.setTextColor(resolveColorStateList(context, R.color.nx_preference_sub_summary_text_color))
            }
        }
        if (widgetFrame is ImageView) {
            // A custom end icon always takes priority over endIconType.
            if (iconDrawable != null) {
                widgetFrame.setImageDrawable(iconDrawable)
            } else {
                EndIconUpdater(widgetFrame, context).invoke()
            }
        }
    }

    /**
     * The color is resolved against the preference's context, so themed selectors follow that
     * theme.
     */
    private fun resolveColorStateList(context: Context, colorResId: Int): ColorStateList {
        return context.getColorStateList(colorResId)
    }

    /**
     * endIconType is read when invoked, so a setLayoutMode call made before binding takes effect.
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
                    // This replaces the icon's layout params. At density 3.0 the margins become
                    // -12 px end and 48 px start, and toInt truncates toward zero.
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4f, context.resources.displayMetrics).toInt()
                    layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
                    iconView.layoutParams = layoutParams
                }
            }
        }
    }
}
