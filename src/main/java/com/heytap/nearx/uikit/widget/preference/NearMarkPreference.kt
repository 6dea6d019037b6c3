/*
 * A checkbox-style preference that shows its checked state as a mark at one of two places in the
 * row. The constructor reads the mark style, position, group mode, border, icon radius and
 * click-span settings from two styleable sets. It also fixes the icon-radius clamp range from the
 * screen density. Each bind shows only the mark view chosen by the style and copies the checked
 * state into it. It then picks the row background and sizes the icon's border radius, and when
 * enabled it makes links in the summary clickable.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.preference.PreferenceBackgrounds
import com.heytap.nearx.uikit.widget.NearRoundImageView

open class NearMarkPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.nxMarkPreferenceStyle) : CheckBoxPreference(context, attrs, defStyleAttr, 0) {

    private var showDivider = true
    /**
     * Read from nxPreferencePosition with a default of 3; onBindViewHolder uses it only when
     * isGroupMode is false.
     */
    private var position = 3
    /**
     * A value of 0 shows the view with id color_tail_mark, 1 shows the view with id
     * color_head_mark, and any other value hides both.
     */
    private var markStyle = 0
    private var isGroupMode = false
    private val isBorder: Boolean
    /**
     * Starts from the nxIconRadius attribute, whose default of 14 is raw pixels because
     * getDimensionPixelSize takes a pixel default. A bind replaces it from the drawable's height
     * once the icon view has been laid out.
     */
    private var iconRadius = 0
    private val enableClickSpan: Boolean
    private val density: Float
    private val minIconRadius: Int
    private val maxIconRadius: Int

    init {
        var a = context.obtainStyledAttributes(attrs, R.styleable.NXColorMarkPreference, defStyleAttr, 0)
        markStyle = a.getInt(R.styleable.NXColorMarkPreference_nxMarkStyle, 0)
        a.recycle()
        a = context.obtainStyledAttributes(attrs, R.styleable.NXColorPreference, defStyleAttr, 0)
        position = a.getInt(R.styleable.NXColorPreference_nxPreferencePosition, 3)
        showDivider = a.getBoolean(R.styleable.NXColorPreference_nxShowDivider, showDivider)
        isGroupMode = a.getBoolean(R.styleable.NXColorPreference_nxIsGroupMode, true)
        DrawableUtils.getDrawable(context, a, R.styleable.NXColorPreference_nxDividerDrawable)
        isBorder = a.getBoolean(R.styleable.NXColorPreference_nxIsBorder, false)
        iconRadius = a.getDimensionPixelSize(R.styleable.NXColorPreference_nxIconRadius, 14)
        enableClickSpan = a.getBoolean(R.styleable.NXColorPreference_nxEnalbeClickSpan, false)
        a.recycle()
        // The preference starts out checked.
        isChecked = true
        density = context.resources.displayMetrics.density
        // Clamp bounds for the derived radius: at density 3.0 they are 14 and 36 px, and at
        // density 2.0 they are 9 (9.33 truncated) and 24.
        minIconRadius = (14 * density / 3f).toInt()
        maxIconRadius = (36 * density / 3f).toInt()
    }

    public override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        val headCheckBox = view.findViewById(R.id.color_tail_mark)
        if (headCheckBox != null && headCheckBox is Checkable) {
            if (markStyle == 0) {
                headCheckBox.visibility = View.VISIBLE
                headCheckBox.isChecked = isChecked
            } else {
                headCheckBox.visibility = View.GONE
            }
        }
        val tailCheckBox = view.findViewById(R.id.color_head_mark)
        if (tailCheckBox != null && tailCheckBox is Checkable) {
            if (markStyle == 1) {
                tailCheckBox.visibility = View.VISIBLE
                tailCheckBox.isChecked = isChecked
            } else {
                tailCheckBox.visibility = View.GONE
            }
        }
        // Group mode, or a position outside 0..3, uses the group selector. This keeps the
        // backgrounds index in range. isGroupMode defaults to true, so per-position
        // backgrounds apply only when it is set false.
        if (isGroupMode || position < 0 || position > 3) {
            view.itemView.setBackgroundResource(R.drawable.nx_group_list_selector_item)
        } else {
            view.itemView.setBackgroundResource(PreferenceBackgrounds.backgrounds[position])
        }
        val iconView = view.findViewById(android.R.id.icon)
        if (iconView is NearRoundImageView) {
            // A height of 0 means the view hasn't been laid out yet, so the radius keeps its
            // previous value from the attribute or an earlier bind.
            if (iconView.height != 0) {
                val iconDrawable = (iconView as NearRoundImageView).drawable
                if (iconDrawable != null) {
                    // The radius is one sixth of the drawable's intrinsic height, then clamped. At
                    // density 3, a 120 px drawable gives 20, which stays, while a 60 px drawable
                    // gives 10, which is raised to 14.
                    iconRadius = iconDrawable.intrinsicHeight / 6
                    if (iconRadius < minIconRadius) {
                        iconRadius = minIconRadius
                    } else if (iconRadius > maxIconRadius) {
                        iconRadius = maxIconRadius
                    }
                }
            }
            iconView.setHasBorder(isBorder)
            iconView.setBorderRectRadius(iconRadius)
        }
        // This runs only when nxEnalbeClickSpan is set. LinkMovementMethod lets ClickableSpans in
        // the summary receive taps, and the transparent highlight hides the color drawn behind a
        // pressed link.
        if (enableClickSpan) {
            val summary = view.findViewById(android.R.id.summary)
            if (summary is TextView) {
                summary.highlightColor = context.resources.getColor(android.R.color.transparent)
                summary.movementMethod = LinkMovementMethod.getInstance()
                summary.setOnTouchListener(SummaryTouchListener(summary))
            }
        }
    }

}
