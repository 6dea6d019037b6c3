/*
 * Binds a second-theme preference row. It reads colours, sub-summary text, paddings and a theme
 * icon from the NearPreference styleable. On each bind it reshapes the widget frame and applies
 * paddings, margins, colours and the background. initAttributes and initStyle fill the fields, and
 * bindPreference uses them. It calls super.bindPreference midway, after the icon and title colour
 * and before the background, checkbox and text steps. For a NearCheckBox row it paints the box's
 * grandparent by its state and installs a CheckBoxGroupStateListener that repaints on later
 * changes.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox
import com.heytap.nearx.uikit.internal.widget.ripple.RippleDrawableCompat
import com.heytap.nearx.uikit.widget.NearCheckBox

internal class NearTheme2Preference : NearPreferenceHelper() {

    private var iconDrawable: Drawable? = null
    private var titleColor: ColorStateList? = null
    private var subSummary: String? = null
    private var summaryColor: ColorStateList? = null
    private var subSummaryColor: ColorStateList? = null
    /**
     * Holds pixels; both horizontal paddings default to 20dp when absent.
     */
    private var paddingStart = 0
    private var paddingEnd = 0
    /**
     * Records whether XML set paddingStart; when false and the widget frame has children, bind
     * sets paddingEnd to 0.
     */
    private var hasPaddingStart = false
    /**
     * Top and bottom padding default to 0px.
     */
    private var paddingTop = 0
    private var paddingBottom = 0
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
        titleColor = a.getColorStateList(R.styleable.NearPreference_nxTitleColor)
        summaryColor = a.getColorStateList(R.styleable.NearPreference_nxSummaryColor)
        subSummaryColor = a.getColorStateList(R.styleable.NearPreference_nxSubSummaryColor)
        // With the attribute absent at density 2.75, the default is 20 × 2.75 = 55px.
        paddingStart = a.getDimensionPixelSize(
            R.styleable.NearPreference_android_paddingStart,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
        )
        // Checked separately because the default value cannot tell an explicit 20dp from a missing
        // attribute.
        hasPaddingStart = a.hasValue(R.styleable.NearPreference_android_paddingStart)
        paddingEnd = a.getDimensionPixelSize(
            R.styleable.NearPreference_android_paddingEnd,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
        )
        paddingTop =
            a.getDimensionPixelSize(R.styleable.NearPreference_android_paddingTop, 0)
        paddingBottom =
            a.getDimensionPixelSize(R.styleable.NearPreference_android_paddingBottom, 0)

        backgroundResId = R.drawable.nx_color_preference_bg_selector

        a.recycle()
    }

    override fun setTitleColor(color: ColorStateList) {
        titleColor = color
    }

    /**
     * Reads only the theme-2 icon, with defStyleRes 0; if it is non-null, bindPreference puts it
     * on the preference at every bind.
     */
    override fun initStyle(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.NearPreference,
            defStyleAttr,
            0
        ).run {
            iconDrawable = getDrawable(R.styleable.NearPreference_nxIconTheme2)
            recycle()
        }
    }

    override fun bindPreference(preference: Preference, holder: PreferenceViewHolder) {
        val title = holder.findViewById(android.R.id.title)
        val widgetFrame = holder.findViewById(android.R.id.widget_frame)
        val nearTheme1Preference = holder.findViewById(R.id.nx_theme1_preference)
        // The frame is adjusted only when it is a LinearLayout holding at least one widget; an
        // empty frame keeps its layout.
        if (widgetFrame is LinearLayout && widgetFrame.childCount > 0) {

            if (!hasPaddingStart) {
                // paddingEnd is a field, so this 0 persists into every later bind, including binds
                // where the frame is empty.
                paddingEnd = 0
            }

            // The margins are written into the existing params object without calling
            // setLayoutParams, so these writes by themselves request no new layout.
            if (widgetFrame.layoutParams is LinearLayout.LayoutParams) {

                (widgetFrame.layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8f, widgetFrame.resources.displayMetrics
                    ).toInt()
                }


                (widgetFrame.layoutParams as LinearLayout.LayoutParams).apply {
                    marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8f, widgetFrame.resources.displayMetrics
                    ).toInt()
                }

            }

            // A 45dp minimum in both directions gives the widget a square minimum area, for
            // example 135px at density 3.0.
            widgetFrame.minimumWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45f, widgetFrame.resources.displayMetrics
            ).toInt()
            widgetFrame.minimumHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45f, widgetFrame.resources.displayMetrics
            ).toInt()
            widgetFrame.gravity = Gravity.CENTER

            // A single child is centred with no side margins; with several children, each keeps
            // its own params.
            if (widgetFrame.childCount == 1) {
                (widgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER
                }
                (widgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = 0
                }
                (widgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).apply {
                    marginEnd = 0
                }
                if (widgetFrame.getChildAt(0) is LinearLayout) {
                    (widgetFrame.getChildAt(0) as LinearLayout).gravity = Gravity.CENTER
                }
            }
        }

        // Uses the padding fields, where paddingEnd may now be 0; the ?. call skips layouts
        // without this id.
        nearTheme1Preference?.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)

        nearTheme1Preference?.run {
            // The row is at least 64dp tall, for example 192px at density 3.0.
            minimumHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 64f, resources.displayMetrics
            ).toInt()
        }

        val iconFrame = holder.findViewById(android.R.id.icon)
        // The is-check is false for null, so iconFrame is smart-cast to non-null inside the block.
        if (iconFrame?.layoutParams is LinearLayout.LayoutParams) {

            (iconFrame.layoutParams as LinearLayout.LayoutParams).run {
                topMargin = 0
                bottomMargin = 0
            }
        }

        if (title is TextView) {
            if (titleColor != null) {
                title.setTextColor(titleColor)
            } else {
                title.setTextColor(
                    getColorStateListCompat(preference.context, R.color.nx_color_preference_title_color_theme2)
                )
            }
        }
        // Set before super.bindPreference runs, so the theme icon is already on the preference
        // during that call.
        iconDrawable?.let { preference.setIcon(it) }
        super.bindPreference(preference, holder)
        // The background is rebuilt on every bind as a ripple drawn in the pressed colour. Dark
        // mode uses an opaque black mask with mask alpha 1. Light mode uses a different mask
        // colour and never calls setMaskAlpha. Either way, this replaces the background that
        // earlier steps gave itemView.
        if (DarkModeUtils.isDarkMode(holder.itemView.context)) {
            val mRippleColor =
                ColorStateList.valueOf(holder.itemView.resources.getColor(R.color.NXtheme1_list_seletor_color_pressed))
            val mMask: ColorDrawable =
                ColorDrawable(0xFF000000.toInt())
            val drawable = RippleDrawableCompat(mRippleColor, mMask, null)
            drawable.setMaskAlpha(1f)
            holder.itemView.background = drawable
        } else {
            val mRippleColor =
                ColorStateList.valueOf(holder.itemView.resources.getColor(R.color.NXtheme1_list_seletor_color_pressed))
            val mMask: ColorDrawable =
                ColorDrawable(0xFFFAFAFA.toInt())
            holder.itemView.background = RippleDrawableCompat(mRippleColor, mMask, null)
        }

        val checkBox = holder.findViewById(android.R.id.checkbox)
        // Both parent levels must be Views for the grandparent casts below; that grandparent is
        // the view repainted by state.
        if (checkBox is NearCheckBox && checkBox.parent is View && checkBox.parent.parent is View) {
            val state = checkBox.state
            InnerCheckBox.getSelectAllState()
            // State 2 gets the select drawable and every other state the plain one, matching
            // CheckBoxGroupStateListener, so the first paint and later repaints agree.
            if (state == 2) {
                (checkBox.parent.parent as View).setBackgroundResource(R.drawable.nx_group_list_selector_item_select)
            } else {
                (checkBox.parent.parent as View).setBackgroundResource(R.drawable.nx_group_list_selector_item)
            }
            // Installed after the initial paint, so only later state changes go through the
            // listener.
            checkBox.setOnStateChangeWidgetListener(CheckBoxGroupStateListener(checkBox))
        }
        val summary: View? = holder.findViewById(android.R.id.summary)
        val slash: View? = holder.findViewById(R.id.slash)
        val statusText: View? = holder.findViewById(R.id.near_statusText)

        // Top margins of summary, slash and status text are zeroed, and the params are reassigned,
        // which requests a new layout.
        if (summary != null) {
            if (summary.layoutParams != null && summary.layoutParams is RelativeLayout.LayoutParams) {
                val params = summary.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = 0
                summary.layoutParams = params
            }
        }

        if (slash != null) {
            if (slash.layoutParams != null && slash.layoutParams is RelativeLayout.LayoutParams) {
                val params = slash.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = 0
                slash.layoutParams = params
            }
        }

        if (statusText != null) {
            if (statusText.layoutParams != null && statusText.layoutParams is RelativeLayout.LayoutParams) {
                val params = statusText.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = 0
                statusText.layoutParams = params
            }
        }

        val subSummary = holder.findViewById(R.id.sub_summary)

        val context = preference.context
        // The summary fallback uses the theme-2 secondary colour, while the sub-summary fallback
        // below uses the same colour as NearEndIconPreference.
        if (summary is TextView) {
            if (summaryColor != null) {
                summary.setTextColor(summaryColor)
            } else {
                summary.setTextColor(
                    getColorStateListCompat(context, R.color.nx_preference_secondary_text_color_theme2)
                )
            }
        }
        if (subSummary is TextView) {
            // Null or empty text hides the sub-summary, so a recycled row does not show stale
            // text.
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
    }

    /**
     * Like the other helper, this stores the sub-summary line rather than the summary.
     */
    override fun setSummaryText(subSummary: String?) {
        this.subSummary = subSummary
    }

    private fun getColorStateListCompat(context: Context, colorResId: Int): ColorStateList {
        return context.getColorStateList(colorResId)
    }
}
